package com.dordanix.yuerduo.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.TypeVariable;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Parses the reply into ResultHolder<T> (T taken from the subclass's type argument) and reports on the main thread:
 * onSuccess when result is 1, else onFailure(msg, errorCode); onFailure(msg, -1) for a transport failure, an
 * unreadable body or a cancelled call; onFinish after either.
 */
public class GsonHttpCallback<T> implements Callback {

    /** Called by HttpCall on the caller's thread before the request is sent. */
    public void onStart() {
    }

    public void onSuccess(ResultHolder<T> result) {
        onSuccess((BaseModel<T>) result);
    }

    public void onSuccess(BaseModel<T> result) {
    }

    public void onFailure(String msg, int errorCode) {
    }

    public void onFinish() {
    }

    /** The element type of data/dataList; a subclass that knows a runtime class returns it. */
    protected Type elementType() {
        return typeArgument(getClass());
    }

    @Override
    public void onFailure(Call call, IOException e) {
        deliver(call, null, "网络连接失败");
    }

    @Override
    public void onResponse(Call call, Response response) {
        ResultHolder<T> result = null;
        try (ResponseBody body = response.body()) {
            result = new Gson().fromJson(body.string(), TypeToken.getParameterized(ResultHolder.class, elementType()).getType());
        } catch (Exception ignored) {
        }
        deliver(call, result, "数据解析失败");
    }

    private void deliver(Call call, ResultHolder<T> result, String failure) {
        onMain(() -> {
            try {
                if (call.isCanceled()) onFailure("请求已取消", -1);
                else if (result == null) onFailure(failure, -1);
                else if (result.getResult() == 1) onSuccess(result);
                else onFailure(result.getMsg() == null ? "" : result.getMsg(), result.getErrorCode());
            } finally {
                onFinish();
            }
        });
    }

    static void onMain(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    /** The first concrete type argument met walking up from cls (Object if none). */
    static Type typeArgument(Class<?> cls) {
        for (Class<?> c = cls; c != null; c = c.getSuperclass()) {
            Type sup = c.getGenericSuperclass();
            if (sup instanceof ParameterizedType) {
                Type t = ((ParameterizedType) sup).getActualTypeArguments()[0];
                if (!(t instanceof TypeVariable)) return t;
            }
        }
        return Object.class;
    }
}
