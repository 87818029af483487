package com.dordanix.yuerduo.net;

import android.app.Activity;

// The callback of uploads: shows its own ProgressHUD with the given text while the upload runs.
public class GsonProgressHttpCallback<T> extends GsonDialogHttpCallback<T> {

    public GsonProgressHttpCallback(Activity activity, String message) {
        super(activity, message);
    }
}
