package com.jingchen.pulltorefresh;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Stand-in for the jingchen pull-to-refresh library: a PullableListView that shows all its rows,
 * for use inside a ScrollView.
 */
public class PullableListViewAdaperScrollView extends PullableListView {

    public PullableListViewAdaperScrollView(Context context) {
        super(context);
    }

    public PullableListViewAdaperScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
