/*
 * Stacks its children as the header text at index 0, the footer at 1 and the content at 2, which
 * must implement Pullable, and onLayout shifts all three by one offset. A move counts half its
 * distance, and a release beyond 60 dp starts a refresh or load at once. A listener must already
 * be set. Result texts show for one second before the offset resets.
 */
package com.jingchen.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Stand-in for the jingchen pull-to-refresh library: holds one Pullable content view with a header
 * text above and a footer text below it. A drag past a threshold at the content's top calls
 * onRefresh, at its bottom onLoadMore; the texts show the state. No animation.
 */
public class PullToRefreshLayout extends ViewGroup {
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;
    public static final int NO_MORE = 3;

    private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;

    private final TextView header;
    private final TextView footer;
    private final float threshold;
    private OnPullListener listener;
    private boolean pullDown = true, pullUp = true, dragging;
    private int state = IDLE;
    // 空闲时内容的位移：拖动中或显示结果时
    private float offset, lastY;

    private final Runnable hide = new Runnable() {
        @Override
        public void run() {
            if (!dragging) {
                offset = 0;
                requestLayout();
            }
        }
    };

    public interface OnPullListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = 60 * getResources().getDisplayMetrics().density;
        header = addText(context, "下拉刷新");
        footer = addText(context, "上拉加载更多");
    }

    private TextView addText(Context context, String text) {
        TextView tv = new TextView(context);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setPadding(0, 30, 0, 30);
        addView(tv, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        return tv;
    }

    public void setOnPullListener(OnPullListener listener) {
        this.listener = listener;
    }

    public void setPullDownEnable(boolean enable) {
        pullDown = enable;
    }

    public void setPullUpEnable(boolean enable) {
        pullUp = enable;
    }

    public void autoRefresh() {
        state = REFRESHING;
        header.setText("正在刷新");
        requestLayout();
        listener.onRefresh(this);
    }

    private void loadMore() {
        state = LOADING;
        footer.setText("正在加载");
        requestLayout();
        listener.onLoadMore(this);
    }

    public void refreshFinish(int result) {
        finish(header, result == SUCCEED ? "刷新成功" : "刷新失败");
    }

    public void loadmoreFinish(int result) {
        finish(footer, result == SUCCEED ? "加载成功" : result == NO_MORE ? "没有更多了" : "加载失败");
    }

    // 显示结果，一秒后收起
    private void finish(TextView tv, String text) {
        tv.setText(text);
        if (state != IDLE) {
            offset = state == REFRESHING ? header.getMeasuredHeight() : -footer.getMeasuredHeight();
        }
        state = IDLE;
        requestLayout();
        postDelayed(hide, 1000);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                if (offset != 0) {
                    offset = 0;
                    requestLayout();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = (ev.getY() - lastY) / 2;
                lastY = ev.getY();
                Pullable content = (Pullable) getChildAt(2);
                if (state != IDLE) {
                    break;
                }
                if (offset > 0 || offset == 0 && dy > 0 && pullDown && content.canPullDown()) {
                    offset = Math.max(0, offset + dy);
                } else if (offset < 0 || offset == 0 && dy < 0 && pullUp && content.canPullUp()) {
                    offset = Math.min(0, offset + dy);
                }
                if (offset != 0) {
                    if (!dragging) {
                        header.setText("下拉刷新");
                        footer.setText("上拉加载更多");
                        dragging = true;
                    }
                    requestLayout();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    ev.setAction(MotionEvent.ACTION_CANCEL);
                    if (offset >= threshold) {
                        autoRefresh();
                    } else if (offset <= -threshold) {
                        loadMore();
                    }
                    offset = 0;
                    requestLayout();
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        measureChildren(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int off = state == REFRESHING ? header.getMeasuredHeight()
                : state == LOADING ? -footer.getMeasuredHeight() : (int) offset;
        int w = r - l;
        View content = getChildAt(2);
        int h = content.getMeasuredHeight();
        header.layout(0, off - header.getMeasuredHeight(), w, off);
        content.layout(0, off, w, off + h);
        footer.layout(0, off + h, w, off + h + footer.getMeasuredHeight());
    }
}
