package com.dordanix.yuerduo.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dordanix.yuerduo.BaseServerTest;
import com.dordanix.yuerduo.R;
import com.dordanix.yuerduo.activity.store.PleteChannelListNewActivity;
import com.dordanix.yuerduo.activity.store.StoreAddActivity;
import com.dordanix.yuerduo.activity.store.StoreAreaActivity;
import com.dordanix.yuerduo.bean.PleteChannelBean;
import com.dordanix.yuerduo.bean.QuDaoType;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class StoreCompletionTest extends BaseServerTest {
    public static void clickRow(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 1600);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    private StoreAddActivity openForm(PleteChannelBean channel) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreAddActivity.class).putExtra("channelData", channel).putExtra("type", 1);
        StoreAddActivity form = Robolectric.buildActivity(StoreAddActivity.class, intent).setup().get();
        awaitCalls();
        return form;
    }

    /** The seeded channel, put back to "to complete" (tests share the server's store). */
    private static PleteChannelBean channel(int channelId) {
        Map<String, Object> row = Store.find("plete_channels", "channelId", channelId);
        row.put("isPerfect", 1);
        row.put("activation", 0);
        row.remove("repeat");
        return new com.google.gson.Gson().fromJson(new com.google.gson.Gson().toJson(row), PleteChannelBean.class);
    }

    /** Job 13: the two tabs list channels to complete and stores to activate; a row opens the store form. */
    @Test
    public void tabsListTheirChannelsAndARowOpensTheForm() throws Exception {
        signIn();
        channel(201);
        PleteChannelListNewActivity list = Robolectric.buildActivity(PleteChannelListNewActivity.class).setup().get();
        awaitCalls();
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        assertEquals(1, rows.getAdapter().getItemCount());
        list.findViewById(R.id.tab_business_info).performClick();
        awaitCalls();
        assertEquals("待激活门店列表", ((TextView) list.findViewById(R.id.topBar_title)).getText().toString());
        assertEquals(2, rows.getAdapter().getItemCount());
        clickRow(rows, 0);
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(StoreAddActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("type", 0));
        assertEquals(201, ((PleteChannelBean) next.getSerializableExtra("channelData")).getChannelId());
    }

    /** Jobs 14 + 15: the owner's mobile is verified by SMS code, the pickers answer, and the completed store is stored. */
    @Test
    public void completesAStoreWithAVerifiedOwnerMobile() throws Exception {
        signIn();
        StoreAddActivity form = openForm(channel(201));
        assertEquals("万家便利", form.getTvCompanyName().getText().toString());
        assertEquals("上城片区", form.getTvArea().getText().toString());

        form.getTvStoreOwnerPhone().setText("13900000201");
        form.findViewById(R.id.btn_code_send).performClick();
        awaitCalls();
        List<Map<String, Object>> sms = Store.where("sms_codes", "mobile", "13900000201");
        ((EditText) form.findViewById(R.id.et_verify_code)).setText("" + sms.get(sms.size() - 1).get("code"));
        awaitCalls();
        assertTrue(form.isVerifyCodeCorrect());

        form.getTvType().performClick();
        QuDaoType type = new QuDaoType();
        type.id = 2;
        type.name = "便利店";
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("channelType", type));
        form.getTvMap().performClick();
        shadowOf(form).receiveResult(shadowOf(form).getNextStartedActivity(), Activity.RESULT_OK, new Intent()
                .putExtra("amap", "浙江省杭州市上城区清泰街10号").putExtra("location", "浙江省杭州市上城区").putExtra("address", "清泰街10号")
                .putExtra("lat", 30.25).putExtra("lon", 120.17).putExtra("province", "浙江省").putExtra("city", "杭州市").putExtra("district", "上城区"));
        assertEquals("便利店", form.getTvType().getText().toString());
        assertEquals("清泰街10号", form.getTvAddress().getText().toString());

        form.getBtnCommit().performClick();
        awaitCalls();
        assertEquals("请拍摄门头照片", ShadowToast.getTextOfLatestToast());
        File photo = File.createTempFile("door", ".jpg");
        HashMap<String, Object> photos = new HashMap<>();
        photos.put("data", new ArrayList<>(List.of(photo)));
        form.getCamera().setParams(photos);
        form.getBtnCommit().performClick();
        awaitCalls();
        assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());
        Map<String, Object> stored = Store.find("plete_channels", "channelId", 201);
        assertEquals(0, ((Number) stored.get("isPerfect")).intValue());
        assertEquals(1, ((Number) stored.get("activation")).intValue());
        assertEquals("2", stored.get("typeId"));
        assertEquals("3", stored.get("salesAreaId"));
        assertEquals("13900000201", stored.get("storeOwnerPhone"));
        assertEquals("清泰街10号", stored.get("address"));
    }

    /** Job 15: a wrong code is refused. */
    @Test
    public void wrongCodeIsRefused() throws Exception {
        signIn();
        StoreAddActivity form = openForm(channel(201));
        form.getTvStoreOwnerPhone().setText("13900000999");
        form.findViewById(R.id.btn_code_send).performClick();
        awaitCalls();
        String code = "" + Store.where("sms_codes", "mobile", "13900000999").get(0).get("code");
        ((EditText) form.findViewById(R.id.et_verify_code)).setText(code.equals("00000") ? "11111" : "00000");
        awaitCalls();
        assertEquals("验证码输入错误", ShadowToast.getTextOfLatestToast());
        assertTrue(!form.isVerifyCodeCorrect());
    }

    /** Job 15: a mobile an activated store owns is PHONE_EXIST; 是 marks this store a duplicate and closes the form. */
    @Test
    public void takenMobileMarksTheStoreADuplicate() throws Exception {
        signIn();
        StoreAddActivity form = openForm(channel(201));
        form.getTvStoreOwnerPhone().setText("13800000203");
        form.findViewById(R.id.btn_code_send).performClick();
        awaitCalls();
        assertTrue(Store.where("sms_codes", "mobile", "13800000203").isEmpty());
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "是");
        awaitCalls();
        assertEquals(1, ((Number) Store.find("plete_channels", "channelId", 201).get("repeat")).intValue());
        assertTrue(form.isFinishing());
    }

    static boolean clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view.performClick();
        if (view instanceof android.view.ViewGroup)
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++)
                if (clickText(((android.view.ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    /** Job 14: texts typed before the screen is recreated come back once the form is rebuilt. */
    @Test
    public void recreatedFormKeepsTypedTexts() throws Exception {
        signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreAddActivity.class).putExtra("channelData", channel(201));
        org.robolectric.android.controller.ActivityController<StoreAddActivity> controller = Robolectric.buildActivity(StoreAddActivity.class, intent).setup();
        awaitCalls();
        controller.get().getTvBak().setText("周末营业");
        controller.recreate();
        awaitCalls();
        assertEquals("周末营业", controller.get().getTvBak().getText().toString());
    }

    /** Job 14: the sales area picker lists the areas and returns the ticked one. */
    @Test
    public void areaPickerReturnsTheTickedArea() throws Exception {
        signIn();
        StoreAreaActivity pick = Robolectric.buildActivity(StoreAreaActivity.class).setup().get();
        awaitCalls();
        android.widget.ListView list = (android.widget.ListView) ((android.view.ViewGroup) ((android.view.ViewGroup) pick.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        assertEquals(2, list.getAdapter().getCount());
        pick.findViewById(R.id.topBar_right_button).performClick();
        assertEquals("请选择业务区域", ShadowToast.getTextOfLatestToast());
        list.setItemChecked(1, true);
        pick.findViewById(R.id.topBar_right_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(pick).getResultCode());
        assertEquals("西湖片区", ((com.dordanix.yuerduo.bean.SalesAreaBean) shadowOf(pick).getResultIntent().getSerializableExtra("data")).name);
    }
}
