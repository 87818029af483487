package com.dordanix.yuerduo.widget.camera;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.dordanix.yuerduo.bean.AttachmentBean;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A grid of photos: uploaded images (fileUrlList) first, then photos taken here (fileList), then an add tile
 * while editable. Java, so that callers can use both setEditable(..)/isEditable and setParams(..)/params.
 */
public class CameraLayout extends LinearLayout {
    private final ArrayList<File> fileList = new ArrayList<>();
    private final ArrayList<AttachmentBean> fileUrlList = new ArrayList<>();
    private final CameraLayoutAdapter cameraLayoutAdapter;
    private HashMap<String, Object> params = new HashMap<>();
    private boolean editable = true;

    public CameraLayout(Context context) {
        this(context, null);
    }

    public CameraLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CameraLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 4));
        recyclerView.setNestedScrollingEnabled(false);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // The adapter shares these list objects, so setParams refills them in place.
        cameraLayoutAdapter = new CameraLayoutAdapter(fileList, fileUrlList, this);
        cameraLayoutAdapter.setEditable(editable);
        recyclerView.setAdapter(cameraLayoutAdapter);
    }

    public ArrayList<File> getFileList() {
        return fileList;
    }

    public CameraLayoutAdapter getCameraLayoutAdapter() {
        return cameraLayoutAdapter;
    }

    public HashMap<String, Object> getParams() {
        return params;
    }

    /**
     * "data" (or, without it, "dataCache") replaces the local files; "urlJsonList" replaces the uploaded images;
     * "maxNum" is read when adding. A missing key keeps the list as it is.
     */
    public void setParams(HashMap<String, Object> params) {
        this.params = params;
        Object data = params.get("data") instanceof List ? params.get("data") : params.get("dataCache");
        if (data instanceof List) {
            List<File> files = new ArrayList<>();
            // Entries are Files, paths, or the maps Gson leaves for Files read back from JSON.
            for (Object o : (List<?>) data) {
                Object path = o instanceof Map ? ((Map<?, ?>) o).get("path") : o;
                if (path != null) files.add(o instanceof File ? (File) o : new File(path.toString()));
            }
            fileList.clear();
            fileList.addAll(files);
        }
        Object urls = params.get("urlJsonList");
        if (urls instanceof List) {
            Gson gson = new Gson();
            List<AttachmentBean> urlData = gson.fromJson(gson.toJson(urls), new TypeToken<List<AttachmentBean>>() {}.getType());
            fileUrlList.clear();
            fileUrlList.addAll(urlData);
        }
        cameraLayoutAdapter.notifyDataSetChanged();
    }

    public boolean isEditable() {
        return editable;
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
        cameraLayoutAdapter.setEditable(editable);
        cameraLayoutAdapter.notifyDataSetChanged();
    }
}
