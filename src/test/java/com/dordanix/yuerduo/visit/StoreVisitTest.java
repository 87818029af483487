package com.dordanix.yuerduo.visit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;

import com.dordanix.yuerduo.R;
import com.dordanix.yuerduo.activity.visit.AssetInspectionAddActivity;
import com.dordanix.yuerduo.activity.visit.AssetInspectionDetailListActivity;
import com.dordanix.yuerduo.activity.visit.AssetInspectionListActivity;
import com.dordanix.yuerduo.activity.visit.MyVisitIndexActivity;
import com.dordanix.yuerduo.activity.visit.VisitDetailActivity;
import com.dordanix.yuerduo.activity.visit.VisitDetailNewActivity;
import com.dordanix.yuerduo.activity.visit.VisitInfoActivity;
import com.dordanix.yuerduo.activity.visit.VisitRecordDteailActivity;
import com.dordanix.yuerduo.activity.visit.VisitTemporaryListActivityNew;
import com.dordanix.yuerduo.bean.ChannelRelationBean;
import com.dordanix.yuerduo.bean.LocalVisitInfoBean;
import com.dordanix.yuerduo.constant.URLConstant;
import com.dordanix.yuerduo.extention.anko.BillKt;
import com.dordanix.yuerduo.extention.bill.pagerbill.PagerBillActivity;
import com.dordanix.yuerduo.net.GsonHttpCallback;
import com.dordanix.yuerduo.net.HttpCall;
import com.dordanix.yuerduo.util.PreferenceUtil;
import com.dordanix.yuerduo.widget.camera.CameraLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import server.Store;

// Store visits: pick a customer, resume a visit, fill and end it, inspect the store's assets, view an asset record.
@RunWith(RobolectricTestRunner.class)
public class StoreVisitTest extends VisitTestBase {
    /** The visit form of a customer, started from its info screen as the customer list starts it. */
    private static VisitDetailNewActivity visitForm(int channelid) throws Exception {
        ChannelRelationBean customer = new ChannelRelationBean();
        customer.id = String.valueOf(channelid);
        customer.channelid = channelid;
        VisitInfoActivity info = open(VisitInfoActivity.class, new Intent().putExtra("customer", customer).putExtra("title", "随机拜访"));
        info.findViewById(R.id.bt_start_visit).performClick();
        awaitCalls();
        return next(info, VisitDetailNewActivity.class);
    }

    private static RecyclerView items(Activity form) {
        return form.findViewById(R.id.recyclerView_visit_list);
    }

    @Test
    public void randomVisitFindsACustomerByNameAndStartsItsVisit() throws Exception {
        signIn();
        giveFix(30.2802, 120.1303);
        MyVisitIndexActivity index = open(MyVisitIndexActivity.class, new Intent().putExtra("title", "门店巡检"));
        row(index.findViewById(R.id.recyclerView), 2).performClick();
        VisitTemporaryListActivityNew list = next(index, VisitTemporaryListActivityNew.class);
        assertEquals("随机拜访", text(list, R.id.topBar_title));
        ((EditText) list.findViewById(R.id.et_search)).setText("好又多");
        assertEquals(1, list.getAdapterLocal().getDataList().size());
        assertEquals("好又多商贸", text(row(list.getRecyclerView(), 0), R.id.tv_title));
        assertTrue(text(row(list.getRecyclerView(), 0), R.id.tv_distance).matches("\\d+米|[\\d.]+千米"));
        row(list.getRecyclerView(), 0).performClick();
        VisitInfoActivity info = next(list, VisitInfoActivity.class);
        assertEquals("好又多商贸", text(info, R.id.label1));
        assertEquals("开始拜访", text(info, R.id.bt_start_visit));
        assertEquals("陈列整齐", text(info, R.id.visitPreSummary_Tv));
        info.findViewById(R.id.bt_start_visit).performClick();
        awaitCalls();
        Intent form = shadowOf(info).getNextStartedActivity();
        assertEquals(VisitDetailNewActivity.class.getName(), form.getComponent().getClassName());
        assertEquals(2, ((ChannelRelationBean) form.getSerializableExtra("channel")).channelid);
        assertFalse(form.getStringExtra("timeLong").isEmpty());
    }

    @Test
    public void aVisitLeftWithoutEndingIsResumedWithItsSavedItems() throws Exception {
        signIn();
        giveFix(30.2501, 120.1702);
        VisitDetailNewActivity form = visitForm(1);
        row(items(form), 0).performClick();
        PagerBillActivity bill = next(form, PagerBillActivity.class);
        find(bill.getWindow().getDecorView(), CameraLayout.class).getFileList().add(photo());
        assertTrue(clickText(bill.getWindow().getDecorView(), "完成"));
        giveBack(form, bill);
        ShadowInstrumentation.getInstrumentation().callActivityOnStop(form); // the home key
        awaitCalls();

        VisitTemporaryListActivityNew list = open(VisitTemporaryListActivityNew.class, new Intent().putExtra("flag", 1).putExtra("title", "随机拜访"));
        assertTrue(clickInDialog("是"));
        VisitDetailActivity resumed = next(list, VisitDetailActivity.class);
        assertEquals("华联超市有限公司", text(resumed, R.id.topBar_title));
        assertEquals(items(form).getAdapter().getItemCount(), items(resumed).getAdapter().getItemCount());
        assertEquals("已完成", text(row(items(resumed), 0), R.id.tv_state));
        assertEquals("未完成", text(row(items(resumed), 1), R.id.tv_state));
    }

    @Test
    public void aVisitEndsOnlyWithItsRequiredPhotoAndIsStoredWithIt() throws Exception {
        signIn();
        giveFix(30.2501, 120.1702);
        VisitDetailNewActivity form = visitForm(1);
        int visits = Store.table("visits").size();
        form.findViewById(R.id.bt_end_visit).performClick();
        assertEquals("必需项未完成，不能结束", ShadowToast.getTextOfLatestToast());

        row(items(form), 0).performClick();
        PagerBillActivity bill = next(form, PagerBillActivity.class);
        find(bill.getWindow().getDecorView(), CameraLayout.class).getFileList().add(photo());
        assertTrue(clickText(bill.getWindow().getDecorView(), "完成"));
        giveBack(form, bill);
        assertEquals("已完成", text(row(items(form), 0), R.id.tv_state));

        form.findViewById(R.id.bt_end_visit).performClick();
        awaitCalls();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        assertEquals(visits + 1, Store.table("visits").size());
        Map<String, Object> visit = last("visits");
        assertEquals(1, ((Number) visit.get("channelId")).intValue());
        Map<?, ?> define = (Map<?, ?>) ((Map<?, ?>) ((List<?>) ((Map<?, ?>) ((Map<?, ?>) ((List<?>) visit.get("visitList")).get(0))
                .get("billDefine")).get("itemList")).get(0)).get("define");
        assertEquals(1, ((List<?>) define.get("data")).size());
        assertNull(PreferenceUtil.INSTANCE.find(form, "1", LocalVisitInfoBean.class));
    }

    @Test
    public void assetsAreInspectedWithBeforeAndAfterPhotosAndSubmittedTogether() throws Exception {
        signIn();
        giveFix(30.2501, 120.1702);
        VisitDetailNewActivity form = visitForm(1);
        row(items(form), 2).performClick();
        AssetInspectionListActivity list = next(form, AssetInspectionListActivity.class);
        assertEquals(2, list.getAdapterLocal().getDataList().size());
        assertEquals("未巡检", text(row(list.getRecyclerView(), 0), R.id.tv_type));
        list.findViewById(R.id.topBar_right_button).performClick();
        assertEquals("还有未巡检的设施", ShadowToast.getTextOfLatestToast());

        for (int i = 0; i < 2; i++) {
            row(list.getRecyclerView(), i).performClick();
            AssetInspectionAddActivity add = next(list, AssetInspectionAddActivity.class);
            add.getCameraBefore().getFileList().add(photo());
            add.getCameraAfter().getFileList().add(photo());
            add.getQualifedTv().performClick();
            assertTrue(clickInDialog("已达标"));
            ((EditText) add.getMemoTv()).setText("柜门完好" + i);
            assertTrue(clickText(add.getWindow().getDecorView(), "提交"));
            giveBack(list, add);
        }
        assertEquals("已巡检", text(row(list.getRecyclerView(), 1), R.id.tv_type));
        int before = Store.table("visit_asset_records").size();
        list.findViewById(R.id.topBar_right_button).performClick();
        awaitCalls();

        assertEquals(before + 2, Store.table("visit_asset_records").size());
        Map<String, Object> record = last("visit_asset_records");
        assertEquals("柜门完好1", record.get("memo"));
        assertEquals(1, ((Number) record.get("qualified")).intValue());
        assertEquals(1, ((List<?>) record.get("afterPictureList")).size());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        giveBack(form, list);
        assertEquals("已完成", text(row(items(form), 2), R.id.tv_state));
    }

    @Test
    public void anAssetRecordOfAPastVisitOpensReadOnly() throws Exception {
        signIn();
        HttpCall.INSTANCE.post(RuntimeEnvironment.getApplication(), URLConstant.INSTANCE.getSAVE_VISIT_ASSET_RECORD(),
                Map.of("saveList", "[{\"id\":1,\"assetNumber\":\"ZD-0501\",\"qualified\":1,\"memo\":\"柜门已修\",\"beforePicture\":\"b1\",\"afterPicture\":\"a1\"}]"),
                Map.of("b1", List.of(photo()), "a1", List.of(photo())), new GsonHttpCallback<Object>() {});
        awaitCalls();
        Object recordId = last("visit_asset_records").get("id");
        Map<String, Object> assetItem = Map.of("id", "13", "title", "资产巡检", "finished", true,
                "billDefine", Map.of("billType", "asset", "updateAssetRecordList", List.of(recordId)));
        Map<String, Object> visit = new LinkedHashMap<>(Map.of("staffId", 1, "channelId", 1, "storeName", "华联超市有限公司", "roleType", "",
                "visitTime", System.currentTimeMillis(), "visitEndTime", System.currentTimeMillis(), "state", 0, "visitList", List.of(assetItem)));
        Object visitId = Store.insert("visits", visit).get("id");

        VisitRecordDteailActivity detail = open(VisitRecordDteailActivity.class,
                new Intent().putExtra("id", String.valueOf(visitId)).putExtra("storeName", "华联超市有限公司"));
        row(items(detail), 0).performClick();
        AssetInspectionDetailListActivity records = next(detail, AssetInspectionDetailListActivity.class);
        assertEquals("ZD-0501", text(row(records.getRecyclerView(), 0), R.id.tv_title));
        row(records.getRecyclerView(), 0).performClick();
        AssetInspectionAddActivity add = next(records, AssetInspectionAddActivity.class);
        assertEquals("已达标", add.getQualifedTv().getText().toString());
        assertEquals("柜门已修", add.getMemoTv().getText().toString());
        assertFalse(clickText(add.getWindow().getDecorView(), "提交"));
    }
}
