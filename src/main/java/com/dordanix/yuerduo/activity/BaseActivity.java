package com.dordanix.yuerduo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dordanix.yuerduo.util.SystemEnv;
import com.dordanix.yuerduo.util.UnCheckLogin;
import com.dordanix.yuerduo.widget.camera.CameraUnregisterEvent;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * Base of the app's screens: the title passed as the "title" extra, listeners for activity and
 * permission results, and the sign-in check.
 */
public class BaseActivity extends FragmentActivity {
    private String titleStr;
    private final List<Function3<Integer, String[], int[], Unit>> permissionRequestListeners = new ArrayList<>();
    private final List<Function3<Integer, Integer, Intent, Unit>> activityResultListeners = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleStr = getIntent().getStringExtra("title");
        if (!getClass().isAnnotationPresent(UnCheckLogin.class) && SystemEnv.getLogin(this) == null) {
            onNotSignedIn();
        }
    }

    /** Called from onCreate when no user is signed in and the class has no @UnCheckLogin: opens the sign-in screen. */
    protected void onNotSignedIn() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // the photo and video adapters of this screen leave the EventBus
        EventBus.getDefault().post(new CameraUnregisterEvent(hashCode()));
    }

    public String getTitleStr() {
        return titleStr;
    }

    public void setTitleStr(String titleStr) {
        this.titleStr = titleStr;
    }

    /** Each gets (requestCode, permissions, grantResults) of every permission result. */
    public List<Function3<Integer, String[], int[], Unit>> getPermissionRequestListeners() {
        return permissionRequestListeners;
    }

    /** Each gets (requestCode, resultCode, data) of every activity result. */
    public List<Function3<Integer, Integer, Intent, Unit>> getActivityResultListeners() {
        return activityResultListeners;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        for (Function3<Integer, Integer, Intent, Unit> l : new ArrayList<>(activityResultListeners)) {
            l.invoke(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (Function3<Integer, String[], int[], Unit> l : new ArrayList<>(permissionRequestListeners)) {
            l.invoke(requestCode, permissions, grantResults);
        }
    }

    public void hideSoftInput() {
        View focus = getCurrentFocus();
        if (focus == null) focus = getWindow().getDecorView();
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (imm != null) imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }
}
