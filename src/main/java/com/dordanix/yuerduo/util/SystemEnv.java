package com.dordanix.yuerduo.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.dordanix.yuerduo.bean.ChannelRelationBean;
import com.dordanix.yuerduo.bean.LocationBean;
import com.dordanix.yuerduo.bean.LocationRelatedBean;
import com.dordanix.yuerduo.bean.UserBean;
import com.dordanix.yuerduo.bean.UserLocationStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/** The app state kept on the device (as JSON in SharedPreferences): the signed-in user and the location state. */
public final class SystemEnv {
    private static final Gson GSON = new Gson();
    private static final String LOGIN = "login";
    private static final String LATEST_LOCATION = "latestSuccessLocation";
    private static final String LOCAL_LOCATIONS = "localLocationRelatedData";
    private static final String LOCATION_STRATEGY = "userLocationStrategy";
    private static final String IN_THE_AREA = "userIsInTheArea";
    private static final String CHANNEL_VISIT = "channelVisitInfo";
    private static final String UPLOAD_TIME = "autoUploadPositionTime";

    private SystemEnv() {
    }

    private static SharedPreferences prefs(Context ctx) {
        return ctx.getSharedPreferences("system_env", Context.MODE_PRIVATE);
    }

    private static <T> T read(Context ctx, String key, Type type) {
        String json = prefs(ctx).getString(key, null);
        return json == null ? null : GSON.<T>fromJson(json, type);
    }

    /** A null value removes the key. */
    private static void write(Context ctx, String key, Object value) {
        SharedPreferences.Editor editor = prefs(ctx).edit();
        if (value == null) editor.remove(key);
        else editor.putString(key, GSON.toJson(value));
        editor.apply();
    }

    /** The signed-in user, or null. */
    public static UserBean getLogin(Context ctx) {
        return read(ctx, LOGIN, UserBean.class);
    }

    /** Stores the signed-in user; null signs out. */
    public static void saveLogin(Context ctx, UserBean user) {
        write(ctx, LOGIN, user);
    }

    public static LocationBean getLatestSuccessLocation(Context ctx) {
        return read(ctx, LATEST_LOCATION, LocationBean.class);
    }

    public static void saveLatestSuccessLocation(Context ctx, LocationBean location) {
        write(ctx, LATEST_LOCATION, location);
    }

    /** Location records not yet uploaded; never null. */
    public static ArrayList<LocationRelatedBean> getLocalLocationRelatedData(Context ctx) {
        ArrayList<LocationRelatedBean> list = read(ctx, LOCAL_LOCATIONS, new TypeToken<ArrayList<LocationRelatedBean>>() {}.getType());
        return list == null ? new ArrayList<LocationRelatedBean>() : list;
    }

    public static void saveLocalLocationRelatedData(Context ctx, List<LocationRelatedBean> list) {
        write(ctx, LOCAL_LOCATIONS, list);
    }

    public static UserLocationStrategy getUserLocationStrategy(Context ctx) {
        return read(ctx, LOCATION_STRATEGY, UserLocationStrategy.class);
    }

    public static void saveUserLocationStrategy(Context ctx, UserLocationStrategy strategy) {
        write(ctx, LOCATION_STRATEGY, strategy);
    }

    /** 2 inside a work area, 1 outside, null not known yet. */
    public static Integer getUserIsInTheArea(Context ctx) {
        return read(ctx, IN_THE_AREA, Integer.class);
    }

    public static void saveUserIsInTheArea(Context ctx, Integer inTheArea) {
        write(ctx, IN_THE_AREA, inTheArea);
    }

    /** The customer being visited automatically, or null. */
    public static ChannelRelationBean getChannelVisitInfo(Context ctx) {
        return read(ctx, CHANNEL_VISIT, ChannelRelationBean.class);
    }

    public static void saveChannelVisitInfo(Context ctx, ChannelRelationBean channel) {
        write(ctx, CHANNEL_VISIT, channel);
    }

    public static void deleteChannelVisitInfo(Context ctx) {
        write(ctx, CHANNEL_VISIT, null);
    }

    /** Time (ms) of the last automatic position upload, or null. */
    public static Long getAutoUploadPositionTime(Context ctx) {
        return read(ctx, UPLOAD_TIME, Long.class);
    }

    public static void updateAutoUploadPositionTime(Context ctx) {
        write(ctx, UPLOAD_TIME, System.currentTimeMillis());
    }
}
