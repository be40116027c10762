/*
 * A ListView that reports the height of all its rows, so a scrolling parent shows the whole list
 * instead of a clipped window.
 */
package com.teltador.xingdyg.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 放在 ScrollView 中的 ListView：测量全部行，整体显示
 */
public class ScrollViewContentListView extends ListView {

    public ScrollViewContentListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A measure spec stores its size in 30 bits, so MAX_VALUE shifted right by two is the
        // largest AT_MOST bound; with it, ListView measures every row.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
