package com.dordanix.yuerduo.net;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

// The reply envelope as the callbacks hand it over; fromJson parses one whose element class is known only at runtime.
public class ResultHolder<T> extends BaseModel<T> {

    public static <T> ResultHolder<T> fromJson(String json, Class<?> cls) {
        return new Gson().fromJson(json, TypeToken.getParameterized(ResultHolder.class, cls).getType());
    }
}
