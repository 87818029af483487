package com.dordanix.yuerduo.orders;

import static org.junit.Assert.assertEquals;

import com.dordanix.yuerduo.constant.URLConstant;
import com.dordanix.yuerduo.net.GsonHttpCallback;
import com.dordanix.yuerduo.net.HttpCall;
import com.dordanix.yuerduo.net.ResultHolder;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

// Rules the order jobs rest on: an empty cart, a missing invoice title, approving or merging twice are refused.
@RunWith(RobolectricTestRunner.class)
public class OrderRulesTest extends OrdersTestBase {
    static String failure(String url, Map<String, String> params) throws Exception {
        String[] msg = {null};
        HttpCall.INSTANCE.request(RuntimeEnvironment.getApplication(), url, params, new GsonHttpCallback<Object>() {
            @Override
            public void onSuccess(ResultHolder<Object> result) {
                msg[0] = "ok";
            }

            @Override
            public void onFailure(String m, int errorCode) {
                msg[0] = m;
            }
        });
        awaitCalls();
        return msg[0];
    }

    @Test
    public void refusals() throws Exception {
        assertEquals("请选择商品", failure(URLConstant.INSTANCE.getCONFIRM_ORDER(), Map.of("memberId", "101", "goodsJson", "[]")));
        assertEquals("缺少参数 invoiceTitle", failure(URLConstant.INSTANCE.getADD_ORDER(), Map.of("customerId", "101", "addressId", "1",
                "goodsJson", "[{\"goodsId\":1,\"count\":2}]", "needInvoice", "true")));
        assertEquals("只能审核已提交的订单", failure(URLConstant.INSTANCE.getORDER_EXAMINE_LIST(), Map.of("orderIds[]", "3", "operationId", "1")));
        assertEquals("ok", failure(URLConstant.INSTANCE.getDISTRIBUTION_SAVE(), Map.of("orderIds[]", "1")));
        assertEquals("SO2026000001已合单", failure(URLConstant.INSTANCE.getDISTRIBUTION_SAVE(), Map.of("orderIds[]", "1")));
    }
}
