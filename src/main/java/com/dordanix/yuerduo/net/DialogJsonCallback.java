package com.dordanix.yuerduo.net;

import android.app.Activity;

import com.dorbeza.lightdialog.progress.ProgressHUD;
import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

// Parses the whole reply as T (e.g. BaseApi) and reports on the main thread, with a ProgressHUD showing meanwhile.
public class DialogJsonCallback<T> implements Callback {
    protected final Activity activity;
    private final ProgressHUD hud;
    private final String message;

    public DialogJsonCallback(Activity activity, String message) {
        this.activity = activity;
        this.message = message;
        hud = new ProgressHUD(activity);
    }

    public void onStart() {
        hud.showWithStatus(message, ProgressHUD.SVProgressHUDMaskType.Black);
    }

    public void onResponse(T data) {
    }

    public void onError(Call call, Exception e, int id) {
    }

    @Override
    public void onFailure(Call call, IOException e) {
        GsonHttpCallback.onMain(() -> {
            try {
                onError(call, e, 0);
            } finally {
                hud.dismiss();
            }
        });
    }

    @Override
    public void onResponse(Call call, Response response) {
        T data;
        try (ResponseBody body = response.body()) {
            data = new Gson().fromJson(body.string(), GsonHttpCallback.typeArgument(getClass()));
        } catch (Exception e) {
            onFailure(call, e instanceof IOException ? (IOException) e : new IOException(e));
            return;
        }
        GsonHttpCallback.onMain(() -> {
            try {
                if (call.isCanceled()) onError(call, new IOException("Canceled"), 0);
                else onResponse(data);
            } finally {
                hud.dismiss();
            }
        });
    }
}
