package com.dordanix.yuerduo.extention;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbeza.lightdialog.picker.TimePickerView;
import com.dordanix.yuerduo.BaseServerTest;
import com.dordanix.yuerduo.constant.URLConstant;
import com.dordanix.yuerduo.extention.anko.BillKt;
import com.dordanix.yuerduo.extention.anko.DateLineDefaultInit;
import com.dordanix.yuerduo.extention.anko.InputLineInit;
import com.dordanix.yuerduo.extention.anko.SelectLineInit;
import com.dordanix.yuerduo.net.GsonHttpCallback;
import com.dordanix.yuerduo.net.HttpCall;
import com.dordanix.yuerduo.widget.BillLayout;
import com.dordanix.yuerduo.widget.camera.CameraLayout;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kotlin.Pair;
import kotlin.Unit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

// A bill{} form filled in (input, select, date, photo) and committed reaches the server with its values and photo.
@RunWith(RobolectricTestRunner.class)
public class BillFormTest extends BaseServerTest {
    public static class FormActivity extends Activity {
        BillLayout bill;
        CameraLayout camera;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            setContentView(root);
            bill = BillKt.bill(root, content -> {
                BillKt.billInput(content, "缺陷描述", "请输入", null, false, "defectDesc", true, InputLineInit.INSTANCE);
                BillKt.billSelect(content, "缺陷等级", "请选择", true,
                        List.of(new Pair<>("1", "一般"), new Pair<>("2", "严重")), "defectLevelId", SelectLineInit.INSTANCE);
                BillKt.billDate(content, "发现日期", "", null, "findDate", TimePickerView.Type.YEAR_MONTH_DAY, "yyyy-MM-dd",
                        DateLineDefaultInit.INSTANCE);
                BillKt.billCamera(content, "现场照片", true, "imgList", (c, line) -> {
                    camera = c;
                    return Unit.INSTANCE;
                });
                return Unit.INSTANCE;
            });
            BillKt.commit(root, "提交", "commit", button -> {
                button.setOnClickListener(v -> BillKt.commitBill(this, URLConstant.INSTANCE.getGET_DEFECTS_REPORT(),
                        bill.formatData(), Map.of("remark", "路边"), new GsonHttpCallback<Object>() {}));
                return Unit.INSTANCE;
            });
        }

        TextView value(String key, int id) {
            return bill.findViewWithTag(key).findViewById(id);
        }
    }

    private static void clickText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) view.performClick();
        else if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) clickText(((ViewGroup) view).getChildAt(i), text);
    }

    @Test
    public void filledFormReachesServerWithValuesAndPhoto() throws Exception {
        HttpCall.INSTANCE.request(org.robolectric.RuntimeEnvironment.getApplication(),
                URLConstant.INSTANCE.getLOGIN(), Map.of("loginName", "zhangsan", "password", "123456"), new GsonHttpCallback<Object>() {});
        awaitCalls();
        FormActivity activity = Robolectric.buildActivity(FormActivity.class).setup().get();

        ((EditText) activity.value("defectDesc", BillKt.ID_BILL_LINE_TEXT)).setText("杆塔倾斜");
        activity.value("defectLevelId", BillKt.ID_BILL_LINE_SELECT).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "严重");
        activity.value("findDate", BillKt.ID_BILL_LINE_TEXT).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        activity.camera.getFileList().add(photo);
        clickText(activity.getWindow().getDecorView(), "提交");
        awaitCalls();

        List<Map<String, Object>> rows = server.Store.table("defects");
        Map<String, Object> row = rows.get(rows.size() - 1);
        assertEquals("杆塔倾斜", row.get("defectDesc"));
        assertEquals("2", row.get("defectLevelId"));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(new Date()), row.get("findDate"));
        assertEquals("路边", row.get("remark"));
        assertEquals(1, ((List<?>) ((Map<?, ?>) row.get("files")).get("imgList")).size());
        assertEquals(1L, ((Number) row.get("memberId")).longValue());
    }
}
