package com.dordanix.yuerduo.finance;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.dordanix.yuerduo.BaseServerTest;
import com.dordanix.yuerduo.activity.common.CommonListActivity;

// Shared by the finance tests: the text a list row shows.
abstract class FinanceTestBase extends BaseServerTest {
    static View row(CommonListActivity<?> activity, int position) {
        RecyclerView list = activity.getRecyclerView();
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list.findViewHolderForAdapterPosition(activity.getRecyclerView().getHeaderViews().size() + position).itemView;
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
