// Stand-in for the AMap search SDK (com.amap.api.services): answers the districts of the district table (Districts) whose
// adcode or name is the keyword, with no outline data.
package com.amap.api.services.district;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;

public class DistrictSearch {
    public interface OnDistrictSearchListener {
        void onDistrictSearched(DistrictResult result);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());
    private DistrictSearchQuery query = new DistrictSearchQuery();
    private OnDistrictSearchListener listener;

    public DistrictSearch(Context context) { }

    public DistrictSearchQuery getQuery() { return query; }
    public void setQuery(DistrictSearchQuery query) { this.query = query; }
    public void setOnDistrictSearchListener(OnDistrictSearchListener listener) { this.listener = listener; }

    /** The districts the keyword names; each boundary, when asked for, is a single empty outline (no points). */
    public void searchDistrictAnsy() {
        final DistrictSearchQuery q = query;
        handler.post(() -> {
            ArrayList<DistrictItem> found = new ArrayList<>();
            for (Districts.Row d : Districts.byKeyword(q.getKeywords()))
                found.add(new DistrictItem(d.name(), q.isShowBoundary() ? new String[]{""} : new String[0]));
            if (listener != null) listener.onDistrictSearched(new DistrictResult(found));
        });
    }
}
