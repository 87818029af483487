// Stand-in for DraggableRecyclerView (com.dorbeza.draggablerecyclerview): only the members this app calls.
package com.dorbeza.draggablerecyclerview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorbeza.draggablerecyclerview.progressindicator.indicator.BaseIndicatorController;
import com.dorbeza.draggablerecyclerview.progressindicator.indicator.SemiCircleSpinIndicator;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A RecyclerView with pull-to-refresh and load-more. The adapter set is wrapped: the header views come
 * first (the refresh header is headerViews[0]), then the adapter's items, then the load-more footer.
 * Changes the adapter reports redraw the whole list, so callers' positions need no header offset.
 */
public class DraggableRecyclerView extends RecyclerView {
    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();

        /** Called when the list goes away while a refresh is still running. */
        default void onCancelRefresh() {
        }
    }

    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE + 1000;

    private final List<View> headerViews = new ArrayList<>();
    private final LinearLayout refreshHeader;
    private final TextView refreshText;
    private final IndicatorView refreshIndicator;
    private final View footer;
    private final LinearLayout footerBox;
    private final int refreshHeight;
    private LoadingListener loadingListener;
    private Adapter<ViewHolder> inner;
    private boolean refreshing;
    private boolean loadingMore;
    private float lastY = -1;

    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            if (getAdapter() != null) getAdapter().notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            onChanged();
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            onChanged();
        }
    };

    public DraggableRecyclerView(Context context) {
        this(context, null);
    }

    public DraggableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        refreshHeight = (int) (56 * density);
        refreshHeader = new LinearLayout(context);
        refreshHeader.setGravity(Gravity.CENTER);
        refreshHeader.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        refreshIndicator = new IndicatorView(context, density);
        refreshHeader.addView(refreshIndicator, new LinearLayout.LayoutParams((int) (24 * density), (int) (24 * density)));
        refreshText = new TextView(context);
        refreshText.setPadding((int) (8 * density), 0, 0, 0);
        refreshHeader.addView(refreshText);
        headerViews.add(refreshHeader);

        LinearLayout footerRow = new LinearLayout(context);
        footerRow.setGravity(Gravity.CENTER);
        int pad = (int) (8 * density);
        footerRow.setPadding(pad, pad, pad, pad);
        footerRow.addView(new ProgressBar(context), new LinearLayout.LayoutParams((int) (20 * density), (int) (20 * density)));
        TextView footerText = new TextView(context);
        footerText.setText("正在加载...");
        footerText.setPadding(pad, 0, 0, 0);
        footerRow.addView(footerText);
        footerRow.setVisibility(GONE);
        footerBox = new LinearLayout(context);
        footerBox.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footerBox.addView(footerRow, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        footer = footerRow;
    }

    public List<View> getHeaderViews() {
        return Collections.unmodifiableList(headerViews);
    }

    public void setLoadingListener(LoadingListener listener) {
        loadingListener = listener;
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setAdapter(Adapter adapter) {
        if (inner != null) inner.unregisterAdapterDataObserver(observer);
        inner = adapter;
        if (inner != null) inner.registerAdapterDataObserver(observer);
        super.setAdapter(inner == null ? null : new WrapAdapter());
    }

    /** Shows the refreshing header and calls onRefresh, unless a refresh is already running. */
    public void forceRefresh() {
        if (loadingListener == null || refreshing) return;
        refreshing = true;
        setHeaderHeight(refreshHeight);
        refreshText.setText("正在刷新...");
        refreshIndicator.controller.startAnimation();
        scrollToPosition(0);
        loadingListener.onRefresh();
    }

    public void refreshComplete() {
        refreshing = false;
        refreshIndicator.controller.stopAnimation();
        setHeaderHeight(0);
    }

    public void loadMoreComplete() {
        loadingMore = false;
        footer.setVisibility(GONE);
    }

    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = refreshHeader.getLayoutParams();
        params.height = Math.max(0, height);
        refreshHeader.setLayoutParams(params);
        if (!refreshing) refreshText.setText(height >= refreshHeight ? "松开刷新" : "下拉刷新");
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        boolean canPull = loadingListener != null && !refreshing;
        switch (e.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = e.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY == -1) lastY = e.getRawY();
                float dy = e.getRawY() - lastY;
                lastY = e.getRawY();
                int height = refreshHeader.getLayoutParams().height;
                if (canPull && !canScrollVertically(-1) && (dy > 0 || height > 0)) {
                    setHeaderHeight((int) (height + dy / 2));
                    return true;
                }
                break;
            default:
                lastY = -1;
                if (canPull && refreshHeader.getLayoutParams().height > 0) {
                    if (refreshHeader.getLayoutParams().height >= refreshHeight) forceRefresh();
                    else setHeaderHeight(0);
                }
        }
        return super.onTouchEvent(e);
    }

    /** Scrolling down to the last item starts one load-more, until loadMoreComplete. */
    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        if (dy <= 0 || loadingListener == null || refreshing || loadingMore || inner == null
                || inner.getItemCount() == 0 || !(getLayoutManager() instanceof LinearLayoutManager)) return;
        int last = ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition();
        if (last >= headerViews.size() + inner.getItemCount() - 1) {
            loadingMore = true;
            footer.setVisibility(VISIBLE);
            loadingListener.onLoadMore();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (refreshing && loadingListener != null) {
            refreshComplete();
            loadingListener.onCancelRefresh();
        }
        super.onDetachedFromWindow();
    }

    private static final class Holder extends ViewHolder {
        Holder(View itemView) {
            super(itemView);
        }
    }

    private final class WrapAdapter extends Adapter<ViewHolder> {
        private boolean isItem(int position) {
            return position >= headerViews.size() && position < headerViews.size() + inner.getItemCount();
        }

        @Override
        public int getItemCount() {
            return headerViews.size() + inner.getItemCount() + 1;
        }

        @Override
        public int getItemViewType(int position) {
            if (position < headerViews.size()) return TYPE_HEADER + position;
            if (!isItem(position)) return TYPE_FOOTER;
            return inner.getItemViewType(position - headerViews.size());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == TYPE_FOOTER) return new Holder(footerBox);
            if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + headerViews.size()) {
                return new Holder(headerViews.get(viewType - TYPE_HEADER));
            }
            return inner.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            if (isItem(position)) inner.onBindViewHolder(holder, position - headerViews.size());
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position, List<Object> payloads) {
            if (isItem(position)) inner.onBindViewHolder(holder, position - headerViews.size(), payloads);
        }
    }

    /** Draws the refresh spinner through a SemiCircleSpinIndicator. */
    private static final class IndicatorView extends View {
        final BaseIndicatorController controller = new SemiCircleSpinIndicator();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        IndicatorView(Context context, float density) {
            super(context);
            controller.setTarget(this);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3 * density);
            paint.setColor(Color.GRAY);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            controller.draw(canvas, paint);
        }
    }
}
