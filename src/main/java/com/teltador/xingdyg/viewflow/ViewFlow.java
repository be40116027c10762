/*
 * A horizontal pager that keeps only a window of child views around the current adapter position,
 * laid side by side one view-width apart, and moves between them by scrolling. On release, touch
 * handling picks a page through snapTo, which rebuilds the window with fill and animates the
 * scroll. The auto-flow Runnable reposts itself on the Handler and calls snapTo for the next
 * position. mFirstIndex maps child indexes to adapter positions, so it must change together with
 * the children, and only fill changes it.
 */
package com.teltador.xingdyg.viewflow;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * 横向翻页控件：一页一个 adapter 条目，左右滑动翻页，可自动轮播。
 * 只创建当前页和两侧各 mSideBuffer 页，adapter 的条目数可以很大(循环轮播)。
 */
public class ViewFlow extends AdapterView<Adapter> {

    public interface ViewSwitchListener {
        void onSwitched(View view, int position);
    }

    private Adapter mAdapter;
    /**
     * The adapter position of the current page; it is also stored while the adapter is missing or
     * empty, so it applies once data arrives.
     */
    private int mCurrentAdapterIndex;
    private int mFirstIndex;// 第一个子 view 对应的 adapter 位置
    // 两侧保留的页数；调用处传入实际图片张数，指示器按它画点
    private int mSideBuffer = 1;
    private FlowIndicator mIndicator;
    /**
     * The auto-flow interval in milliseconds, read on every repost, so setTimeSpan takes effect
     * from the next tick.
     */
    private long mTimeSpan = 3000;
    private final Handler mHandler = new Handler();
    /**
     * Kept so that a new snap, selection or drag can cancel the running scroll animation.
     */
    private ValueAnimator mAnimator;
    private final int mTouchSlop;
    private float mDownX;
    private float mDownY;
    /**
     * The scroll position when a drag begins; drag moves are applied relative to it.
     */
    private int mDownScrollX;
    private boolean mDragging;

    private final Runnable mAutoFlow = new Runnable() {
        @Override
        public void run() {
            // The tick is skipped during a drag or with fewer than two items but is always
            // reposted, so it keeps running until stopAutoFlowTimer; the modulo wraps from the
            // last position back to 0.
            if (mAdapter != null && mAdapter.getCount() > 1 && !mDragging) {
                snapTo((mCurrentAdapterIndex + 1) % mAdapter.getCount());
            }
            mHandler.postDelayed(this, mTimeSpan);
        }
    };

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public Adapter getAdapter() {
        return mAdapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        mAdapter = adapter;
        // The old children came from the previous adapter, so they are dropped and the window is
        // rebuilt around the stored position.
        removeAllViewsInLayout();
        setSelection(mCurrentAdapterIndex);
    }

    @Override
    public View getSelectedView() {
        // The child index is the adapter position minus mFirstIndex; getChildAt gives null when
        // that index is outside the children.
        return getChildAt(mCurrentAdapterIndex - mFirstIndex);
    }

    @Override
    public int getSelectedItemPosition() {
        return mCurrentAdapterIndex;
    }

    @Override
    public void setSelection(int position) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            mCurrentAdapterIndex = position;
            return;
        }
        stopScroll();
        // Positions past the end clamp to the last item.
        fill(Math.min(position, mAdapter.getCount() - 1));
        // getWidth is 0 before the first layout; onLayout scrolls to the current page again once
        // the width is known.
        scrollTo((mCurrentAdapterIndex - mFirstIndex) * getWidth(), 0);
    }

    public void setFlowIndicator(FlowIndicator flowIndicator) {
        mIndicator = flowIndicator;
        mIndicator.setViewFlow(this);
    }

    public void setTimeSpan(long timeSpan) {
        mTimeSpan = timeSpan;
    }

    public void startAutoFlowTimer() {
        // Removing first leaves a single pending tick even when the timer is started twice.
        mHandler.removeCallbacks(mAutoFlow);
        mHandler.postDelayed(mAutoFlow, mTimeSpan);
    }

    public void stopAutoFlowTimer() {
        mHandler.removeCallbacks(mAutoFlow);
    }

    public void setmSideBuffer(int sideBuffer) {
        mSideBuffer = sideBuffer;
        // With data, the window is rebuilt at the new size; without data, only the value is
        // stored.
        if (mAdapter != null && mAdapter.getCount() > 0) {
            setSelection(mCurrentAdapterIndex);
        }
    }

    // 实际页数(指示器的点数)
    public int getViewsCount() {
        // The same value sets the window size in fill and the indicator's dot count.
        return mSideBuffer;
    }

    /**
     * 创建 position 两侧 mSideBuffer 页，已有的页直接复用
     */
    private void fill(int position) {
        // With count 10 and buffer 1, position 5 gives first 4 and last 6 (three pages); position
        // 0 gives first 0 and last 1.
        int first = Math.max(0, position - mSideBuffer);
        // Computed as long so that position plus buffer cannot overflow int before it is clamped
        // to the last index.
        int last = (int) Math.min(mAdapter.getCount() - 1L, (long) position + mSideBuffer);
        View[] views = new View[last - first + 1];
        for (int i = first; i <= last; i++) {
            // Still indexed against the previous mFirstIndex, which is why mFirstIndex is updated
            // only after this loop.
            int old = i - mFirstIndex;
            // Pages already in the old window keep their view; new ones are built without a
            // convertView.
            views[i - first] = old >= 0 && old < getChildCount() ? getChildAt(old) : mAdapter.getView(i, null, this);
        }
        // Reused views must be detached before they can be added again at their new index.
        removeAllViewsInLayout();
        for (View view : views) {
            LayoutParams lp = view.getLayoutParams();
            addViewInLayout(view, -1, lp != null ? lp : generateDefaultLayoutParams(), true);
        }
        mFirstIndex = first;
        mCurrentAdapterIndex = position;
        requestLayout();
        invalidate();
        if (mIndicator != null) {
            // Called after both indexes are updated, so getSelectedView returns the new page.
            mIndicator.onSwitched(getSelectedView(), position);
        }
    }

    /**
     * 切换到 position，从当前显示位置滚动过去
     */
    private void snapTo(int position) {
        int width = getWidth();
        int old = mCurrentAdapterIndex;
        // Measured against the old page's slot before fill shifts the children, so a partial drag
        // keeps its distance.
        int offset = getScrollX() - (old - mFirstIndex) * width;
        if (position != old) {
            fill(position);
        }
        int target = (position - mFirstIndex) * width;
        stopScroll();
        // When the old page survives in the new window, scrolling resumes from where it showed.
        // With width 1000, old 5, first 4 and scrollX 1300, the offset is 300; after fill(6) first
        // is 5, so the scroll animates from 300 to 1000.
        if (old >= mFirstIndex && old - mFirstIndex < getChildCount()) {
            int from = (old - mFirstIndex) * width + offset;
            scrollTo(from, 0);
            mAnimator = ValueAnimator.ofInt(from, target).setDuration(300);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    scrollTo((Integer) animation.getAnimatedValue(), 0);
                }
            });
            mAnimator.start();
        } else {
            // The old page has left the window, as when auto-flow wraps from the last item to 0,
            // so the scroll jumps without animation.
            scrollTo(target, 0);
        }
    }

    private void stopScroll() {
        if (mAnimator != null) {
            mAnimator.cancel();
        }
    }

    @Override
    protected void onScrollChanged(int h, int v, int oldh, int oldv) {
        super.onScrollChanged(h, v, oldh, oldv);
        if (mIndicator != null) {
            mIndicator.onScrolled(h, v, oldh, oldv);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width is taken from the spec whatever its mode, and each page gets exactly that
        // width.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int height = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.measure(childWidthSpec, heightMeasureSpec);
            height = Math.max(height, child.getMeasuredHeight());
        }
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Child i spans i*width to (i+1)*width, so scrollX k*width shows child k.
            child.layout(i * width, 0, (i + 1) * width, child.getMeasuredHeight());
        }
        // Layout must not snap the scroll back during a drag or an animation.
        if (!mDragging && (mAnimator == null || !mAnimator.isRunning())) {
            scrollTo((mCurrentAdapterIndex - mFirstIndex) * width, 0);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - mDownX);
                // Only a mostly horizontal move beyond the touch slop is taken from the children;
                // vertical scrolls stay with them.
                if (dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
                    beginDrag(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mDragging = false;
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mAdapter == null || getChildCount() == 0) {
            return false;
        }
        int width = getWidth();
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startTouch(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(ev.getX() - mDownX) > mTouchSlop) {
                    beginDrag(ev);
                }
                if (mDragging) {
                    int x = mDownScrollX - (int) (ev.getX() - mDownX);
                    // Clamped between the first and the last child, so a drag cannot go past the
                    // window's ends.
                    scrollTo(Math.max(0, Math.min(x, (getChildCount() - 1) * width)), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // 拖过 1/4 页宽翻到下一页/上一页，否则回到当前页
                int offset = getScrollX() - (mCurrentAdapterIndex - mFirstIndex) * width;
                int position = mCurrentAdapterIndex;
                // With width 1000, a release more than 250 px forward moves to the next page and
                // one more than 250 px back moves to the previous page. Anything in between snaps
                // back, and the adapter's ends stay put.
                if (offset > width / 4 && position < mAdapter.getCount() - 1) {
                    position++;
                } else if (offset < -width / 4 && position > 0) {
                    position--;
                }
                // Cleared before snapTo so that onLayout may reposition the scroll again.
                mDragging = false;
                snapTo(position);
                break;
        }
        return true;
    }

    private void startTouch(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mDragging = false;
    }

    // 开始横向拖动：停止滚动动画，父 view 不再拦截
    private void beginDrag(MotionEvent ev) {
        stopScroll();
        // Reset to the current touch point so the page follows from here instead of jumping by the
        // slop distance.
        mDownX = ev.getX();
        mDownScrollX = getScrollX();
        mDragging = true;
        // Keeps a scrolling parent from taking over the rest of the gesture.
        getParent().requestDisallowInterceptTouchEvent(true);
    }
}
