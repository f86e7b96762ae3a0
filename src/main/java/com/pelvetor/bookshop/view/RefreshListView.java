package com.pelvetor.bookshop.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A list with pull-to-refresh at its top and load-more at its end. Pulling the first row down
 * past the header's height and letting go calls onRefresh; reaching the end (or tapping the
 * footer) calls onLoadMore. Both stay busy until stopRefresh / stopLoadMore.
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {

    public interface RefreshListViewListener extends com.pelvetor.bookshop.view.RefreshListViewListener {
    }

    public interface OnRefreshListener extends RefreshListViewListener {
    }

    public interface RefreshListener extends RefreshListViewListener {
    }

    private static final float PULL_RATIO = 2f;

    private com.pelvetor.bookshop.view.RefreshListViewListener listener;
    private OnScrollListener outerScrollListener;

    private LinearLayout header;
    private TextView headerText;
    private ProgressBar headerProgress;
    private int headerHeight;
    private boolean pullRefreshEnable = true;
    private boolean refreshing;
    private float lastY = -1;

    private LinearLayout footer;
    private TextView footerText;
    private ProgressBar footerProgress;
    private boolean pullLoadEnable;
    private boolean loading;
    private boolean loadOver;
    private boolean footerAdded;

    public RefreshListView(Context context) {
        super(context);
        init(context);
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public RefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private LinearLayout bar(Context context, TextView text, ProgressBar progress) {
        LinearLayout l = new LinearLayout(context);
        l.setOrientation(LinearLayout.HORIZONTAL);
        l.setGravity(Gravity.CENTER);
        progress.setVisibility(View.GONE);
        l.addView(progress, new LinearLayout.LayoutParams(dp(20), dp(20)));
        text.setPadding(dp(8), 0, 0, 0);
        l.addView(text);
        return l;
    }

    private void init(Context context) {
        headerHeight = dp(50);
        headerText = new TextView(context);
        headerProgress = new ProgressBar(context);
        header = bar(context, headerText, headerProgress);
        header.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
        addHeaderView(header, null, false);

        footerText = new TextView(context);
        footerProgress = new ProgressBar(context);
        footer = bar(context, footerText, footerProgress);
        footer.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, headerHeight));
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        footerText.setText("加载更多");
        super.setOnScrollListener(this);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (pullLoadEnable && !footerAdded) {
            addFooterView(footer, null, false);
            footerAdded = true;
        }
        super.setAdapter(adapter);
    }

    public void setRefreshListViewListener(com.pelvetor.bookshop.view.RefreshListViewListener l) {
        listener = l;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnable = enable;
        if (!enable) {
            setHeaderHeight(0);
        }
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnable = enable;
        if (enable && !footerAdded) {
            addFooterView(footer, null, false);
            footerAdded = true;
        } else if (!enable && footerAdded) {
            removeFooterView(footer);
            footerAdded = false;
        }
        loading = false;
        loadOver = false;
        footerProgress.setVisibility(View.GONE);
        footerText.setText("加载更多");
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void stopRefresh() {
        refreshing = false;
        headerProgress.setVisibility(View.GONE);
        setHeaderHeight(0);
    }

    public void stopLoadMore() {
        loading = false;
        loadOver = false;
        footerProgress.setVisibility(View.GONE);
        footerText.setText("加载更多");
    }

    /** The footer tells that everything has been loaded. */
    public void footIsOver() {
        stopLoadMore();
        loadOver = true;
        footerText.setText("已加载完毕");
    }

    /** The footer tells that loading failed; a tap tries again. */
    public void footIsUnNormal() {
        stopLoadMore();
        footerText.setText("加载失败，点击重试");
    }

    private void startLoadMore() {
        if (!pullLoadEnable || loading || loadOver || refreshing) {
            return;
        }
        loading = true;
        footerProgress.setVisibility(View.VISIBLE);
        footerText.setText("正在加载…");
        if (listener != null) {
            listener.onLoadMore();
        }
    }

    private void setHeaderHeight(int height) {
        AbsListView.LayoutParams lp = (AbsListView.LayoutParams) header.getLayoutParams();
        lp.height = Math.max(0, height);
        header.setLayoutParams(lp);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!pullRefreshEnable || refreshing) {
            return super.onTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (lastY < 0) {
                    lastY = ev.getRawY();
                }
                float dy = ev.getRawY() - lastY;
                lastY = ev.getRawY();
                int current = header.getLayoutParams().height;
                if (getFirstVisiblePosition() == 0 && (dy > 0 || current > 0)) {
                    setHeaderHeight(current + (int) (dy / PULL_RATIO));
                    headerText.setText(header.getLayoutParams().height >= headerHeight ? "松开刷新" : "下拉刷新");
                    return true;
                }
                break;
            default:
                lastY = -1;
                if (header.getLayoutParams().height >= headerHeight) {
                    refreshing = true;
                    setHeaderHeight(headerHeight);
                    headerProgress.setVisibility(View.VISIBLE);
                    headerText.setText("正在刷新…");
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else {
                    setHeaderHeight(0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        outerScrollListener = l;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && getLastVisiblePosition() >= getCount() - 1 && footerAdded) {
            startLoadMore();
        }
        if (outerScrollListener != null) {
            outerScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (outerScrollListener != null) {
            outerScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
