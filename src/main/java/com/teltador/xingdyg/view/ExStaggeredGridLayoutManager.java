/*
 * Staggered grid manager that forces auto-measure on, so the RecyclerView's height can wrap all
 * its items, for example inside a scroll view.
 */
package com.teltador.xingdyg.view;

import android.support.v7.widget.StaggeredGridLayoutManager;

/**
 * 放在 ScrollView 中的瀑布流：自动测量下 RecyclerView 先布局全部条目，高度随内容
 */
public class ExStaggeredGridLayoutManager extends StaggeredGridLayoutManager {

    public ExStaggeredGridLayoutManager(int spanCount, int orientation) {
        super(spanCount, orientation);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }
}
