package com.dordanix.yuerduo.office;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dordanix.yuerduo.BaseServerTest;
import com.dordanix.yuerduo.R;
import com.dordanix.yuerduo.activity.LadingCodeUseActivity;
import com.dordanix.yuerduo.activity.ask.ActorTreeUseContactActivity;
import com.dordanix.yuerduo.activity.channel.ChannelNoticeReadActivity;
import com.dordanix.yuerduo.activity.cloudDisk.CloudDiskDetailActivity;
import com.dordanix.yuerduo.activity.cloudDisk.CloudDiskListActivity;
import com.dordanix.yuerduo.bean.ApproverBean;
import com.dordanix.yuerduo.bean.CloudFileBean;
import com.dordanix.yuerduo.extention.anko.ID_VALUE;
import com.dorbeza.zxing.ScanHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import server.Store;

@RunWith(RobolectricTestRunner.class)
public class OfficeTest extends BaseServerTest {
    @Before
    public void signInFirst() throws Exception {
        signIn();
    }

    /** The last view in the tree showing text (the filter panel's 筛选 comes after the floating button's). */
    static View withText(View v, String text) {
        View found = v instanceof TextView && text.equals(((TextView) v).getText().toString()) ? v : null;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View child = withText(((ViewGroup) v).getChildAt(i), text);
                if (child != null) found = child;
            }
        return found;
    }

    /** The laid-out rows of a list screen that hold view id (the refresh header and load-more footer do not). */
    static List<View> rows(RecyclerView list, int id) {
        AttendanceTest.layout(list);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) if (list.getChildAt(i).findViewById(id) != null) rows.add(list.getChildAt(i));
        return rows;
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private ActorTreeUseContactActivity openApprovers(String instructionType) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActorTreeUseContactActivity.class)
                .putExtra("instructionType", instructionType).putExtra("passPowerType", "1");
        ActorTreeUseContactActivity activity = Robolectric.buildActivity(ActorTreeUseContactActivity.class, intent).setup().get();
        awaitCalls();
        return activity;
    }

    /** Job 23: approvers sorted by pinyin, filtered by spelling; a tap returns the staff id and name. */
    @Test
    public void pickAnApprover() throws Exception {
        ActorTreeUseContactActivity activity = openApprovers("1");
        ListView list = activity.findViewById(R.id.lv_sort);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("陈主管", ((ApproverBean) list.getAdapter().getItem(0)).staffName);
        ((EditText) activity.findViewById(R.id.et_search)).setText("zong");
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("赵总", ((ApproverBean) list.getAdapter().getItem(0)).staffName);
        list.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(new ID_VALUE("13", "赵总"), shadowOf(activity).getResultIntent().getSerializableExtra("data"));
    }

    @Test
    public void noApproverForTheInstructionType() throws Exception {
        ActorTreeUseContactActivity activity = openApprovers("9");
        assertEquals(View.VISIBLE, activity.findViewById(R.id.state_mask).getVisibility());
        assertEquals("没有审批人", text(activity.getWindow().getDecorView(), R.id.tv_mask));
    }

    /** Job 24: the company's files newest first, filtered by date; a tap opens the detail with its attachments. */
    @Test
    public void findAndReadACloudFile() throws Exception {
        CloudDiskListActivity activity = Robolectric.buildActivity(CloudDiskListActivity.class).setup().get();
        awaitCalls();
        assertEquals("企业云库", text(activity.getWindow().getDecorView(), R.id.topBar_title));
        assertEquals(3, activity.getAdapterLocal().getItemCount());
        activity.findViewById(R.id.layout_message_start_date).performClick();
        activity.pvTime.setTime(new SimpleDateFormat("yyyy-MM-dd").parse("2024-04-01"));
        withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
        ((EditText) activity.findViewById(R.id.et_title)).setText("陈列");
        withText(activity.getWindow().getDecorView(), "筛选").performClick();
        awaitCalls();
        assertEquals("2024-04-01", activity.getParam().get("startTime"));
        assertEquals(1, activity.getAdapterLocal().getItemCount());

        withText(activity.getWindow().getDecorView(), "重置").performClick();
        awaitCalls();
        assertEquals(3, activity.getAdapterLocal().getItemCount());
        rows(activity.getRecyclerView(), R.id.tv_title_small).get(0).performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(3, ((CloudFileBean) detail.getSerializableExtra("data")).id);
        CloudDiskDetailActivity detailActivity = Robolectric.buildActivity(CloudDiskDetailActivity.class, detail).setup().get();
        awaitCalls();
        View root = detailActivity.getWindow().getDecorView();
        assertEquals("新员工培训手册", text(root, R.id.tv_title));
        assertEquals("文件类型：培训资料", text(root, R.id.tv_fileType));
        assertEquals(View.VISIBLE, root.findViewById(R.id.iv).getVisibility());
        assertNotNull(withText(root, "training.txt"));
    }

    @Test
    public void anotherCompanysFileIsNotShown() throws Exception {
        CloudFileBean other = new CloudFileBean();
        other.id = 4;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CloudDiskDetailActivity.class).putExtra("data", other);
        CloudDiskDetailActivity activity = Robolectric.buildActivity(CloudDiskDetailActivity.class, intent).setup().get();
        awaitCalls();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_content).getVisibility());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertNotNull(withText(alert.getWindow().getDecorView(), "文件不存在"));
    }

    /** Job 25: who has read notice 1, with the id as an Int extra or as FunctionBean's string. */
    @Test
    public void seeWhoReadANotice() throws Exception {
        for (Intent intent : new Intent[]{
                new Intent(RuntimeEnvironment.getApplication(), ChannelNoticeReadActivity.class).putExtra("noticeId", 1),
                new Intent(RuntimeEnvironment.getApplication(), ChannelNoticeReadActivity.class).putExtra("noticeId", "1")}) {
            ChannelNoticeReadActivity activity = Robolectric.buildActivity(ChannelNoticeReadActivity.class, intent).setup().get();
            awaitCalls();
            List<View> rows = rows(activity.getRecyclerView(), R.id.tv_staff_name);
            assertEquals(3, rows.size());
            assertEquals("张三", text(rows.get(0), R.id.tv_staff_name));
            assertEquals("已读 2024-05-10 09:12", text(rows.get(0), R.id.tv_read_state));
            assertEquals("未读", text(rows.get(1), R.id.tv_read_state));
        }
    }

    private LadingCodeUseActivity openLading() {
        return Robolectric.buildActivity(LadingCodeUseActivity.class).setup().get();
    }

    /** Job 26: a typed code shows its goods, then is redeemed once. */
    @Test
    public void redeemATypedPickupCode() throws Exception {
        LadingCodeUseActivity activity = openLading();
        ((EditText) activity.findViewById(R.id.et_code)).setText("A1B2C3D4");
        activity.findViewById(R.id.btn_commit).performClick();
        awaitCalls();
        LinearLayout goods = activity.findViewById(R.id.ll_goods_list);
        assertEquals(2, goods.getChildCount());
        assertEquals("悦尔多纯净水550ml", text(goods.getChildAt(0), R.id.tv_goods_name));
        assertEquals("x12", text(goods.getChildAt(0), R.id.tv_goods_num));
        assertEquals("确认提货", text(activity.getWindow().getDecorView(), R.id.btn_commit));
        activity.findViewById(R.id.btn_commit).performClick();
        awaitCalls();
        assertEquals("提货成功", ShadowToast.getTextOfLatestToast());
        assertEquals("", text(activity.getWindow().getDecorView(), R.id.et_code));
        assertEquals(0, goods.getChildCount());
        assertEquals(true, Store.find("lading_codes", "extractCode", "A1B2C3D4").get("used"));
    }

    @Test
    public void scannedUsedOrShortCodesAreRefused() throws Exception {
        LadingCodeUseActivity activity = openLading();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        activity.findViewById(R.id.btn_scan).performClick();
        Intent scan = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ScanHelper.ACTION_SCAN, scan.getAction());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(ScanHelper.SCAN_RESULT, "1234"));
        assertEquals("二维码格式不正确", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.btn_commit).performClick();
        assertEquals("请录入8位提货码", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra(ScanHelper.SCAN_RESULT, "88886666"));
        assertEquals("88886666", text(activity.getWindow().getDecorView(), R.id.et_code));
        activity.findViewById(R.id.btn_commit).performClick();
        awaitCalls();
        assertEquals("提货码已使用", ShadowToast.getTextOfLatestToast());
        assertEquals("查询", text(activity.getWindow().getDecorView(), R.id.btn_commit));
    }
}
