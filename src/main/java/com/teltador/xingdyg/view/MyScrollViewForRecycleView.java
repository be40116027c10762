/*
 * NestedScrollView that takes over any vertical drag beyond the touch slop, so child lists do not
 * consume it and the whole page scrolls together.
 */
package com.teltador.xingdyg.view;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 包含 RecyclerView 的 ScrollView：竖直拖动由 ScrollView 处理，子 view 的高度不受屏幕限制
 */
public class MyScrollViewForRecycleView extends NestedScrollView {
    /**
     * The minimum movement in pixels that counts as a drag, scaled for the device.
     */
    private final int touchSlop;
    private float downY;

    public MyScrollViewForRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            // Raw screen Y is used so the start point is not shifted by this view's own scrolling.
            downY = e.getRawY();
        } else if (e.getAction() == MotionEvent.ACTION_MOVE && Math.abs(e.getRawY() - downY) > touchSlop) {
            // For example, with a slop of 16, a 20px move from the down point is intercepted,
            // while a 10px move still goes to the children.
            return true;
        }
        return super.onInterceptTouchEvent(e);
    }
}
