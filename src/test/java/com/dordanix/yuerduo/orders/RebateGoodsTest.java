package com.dordanix.yuerduo.orders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordanix.yuerduo.R;
import com.dordanix.yuerduo.activity.order.ChooseRebateGoodsListActivity;
import com.dordanix.yuerduo.bean.GoodsBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import server.Store;

// Redeem the rebate for goods, limited to min(balance, order amount × percent).
@RunWith(RobolectricTestRunner.class)
public class RebateGoodsTest extends OrdersTestBase {
    @Test
    public void picksGoodsWithinTheRebateAndReturnsThem() throws Exception {
        ArrayList<GoodsBean> goods = new ArrayList<>();
        for (Map<String, Object> g : Store.where("goods", "storeId", 1)) goods.add(bean(g, GoodsBean.class));
        Intent start = new Intent(RuntimeEnvironment.getApplication(), ChooseRebateGoodsListActivity.class)
                .putExtra("goodsList", goods).putExtra("rebatePercent", 10.0).putExtra("overRebate", false)
                .putExtra("rebateBalance", 200.0).putExtra("allGoodsMoney", 240.0).putExtra("hidePrice", false)
                .putExtra("customerId", "101").putExtra("storeId", "101").putExtra("memberType", "1");
        ChooseRebateGoodsListActivity screen = Robolectric.buildActivity(ChooseRebateGoodsListActivity.class, start).setup().get();
        assertEquals("￥24.00", ((TextView) screen.findViewById(R.id.tv_available_money)).getText().toString());

        LinearLayout content = screen.findViewById(R.id.layout_goods_content);
        View water = null;
        for (int i = 0; i < content.getChildCount(); i++)
            if (((GoodsBean) content.getChildAt(i).getTag()).goodsId == 1) water = content.getChildAt(i);
        water.findViewById(R.id.iv_goods_add).performClick();
        water.findViewById(R.id.iv_goods_add).performClick();
        assertEquals("您选择的商品已经超出优惠金额", ShadowToast.getTextOfLatestToast());
        assertEquals("1", ((TextView) water.findViewById(R.id.tv_count)).getText().toString());

        screen.findViewById(R.id.btn_ok).performClick();
        awaitCalls();
        Intent result = shadowOf(screen).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        @SuppressWarnings("unchecked") List<GoodsBean> chosen = (List<GoodsBean>) result.getSerializableExtra("selectGoodsList");
        assertEquals(1, chosen.size());
        assertEquals(24.0, result.getDoubleExtra("total", 0), 0.001);
    }
}
