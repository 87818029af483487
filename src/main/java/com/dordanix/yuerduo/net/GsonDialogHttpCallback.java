package com.dordanix.yuerduo.net;

import android.app.Activity;

import com.dorbeza.lightdialog.progress.ProgressHUD;

// A GsonHttpCallback that shows a ProgressHUD with the given text from the start of the request until onFinish.
public class GsonDialogHttpCallback<T> extends GsonHttpCallback<T> {
    protected final Activity activity;
    protected final ProgressHUD mSVProgressHUD;
    private final String message;

    public GsonDialogHttpCallback(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
        mSVProgressHUD = new ProgressHUD(activity);
    }

    public ProgressHUD getMSVProgressHUD() {
        return mSVProgressHUD;
    }

    @Override
    public void onStart() {
        mSVProgressHUD.showWithStatus(message, ProgressHUD.SVProgressHUDMaskType.Black);
    }

    @Override
    public void onFinish() {
        mSVProgressHUD.dismiss();
    }
}
