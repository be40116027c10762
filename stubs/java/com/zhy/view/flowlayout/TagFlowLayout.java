package com.zhy.view.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the zhy FlowLayout library: a FlowLayout of the adapter's tag views. A tap
 * selects the tag (setSelected, single choice; a second tap clears it) and calls the listener.
 */
public class TagFlowLayout extends FlowLayout {
    private OnTagClickListener listener;
    private View selected;

    public interface OnTagClickListener {
        boolean onTagClick(View view, int position, FlowLayout parent);
    }

    public TagFlowLayout(Context context) {
        super(context);
    }

    public TagFlowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTagClickListener(OnTagClickListener listener) {
        this.listener = listener;
    }

    public <T> void setAdapter(TagAdapter<T> adapter) {
        removeAllViews();
        selected = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            final int position = i;
            View tag = adapter.getView(this, i, adapter.getItem(i));
            tag.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Allows a single selection; the library's TagFlowLayout allows any number
                    // unless setMaxSelectCount caps it.
                    if (selected != null && selected != v) {
                        selected.setSelected(false);
                    }
                    v.setSelected(!v.isSelected());
                    selected = v.isSelected() ? v : null;
                    // Called with no null check, where the library skips the call when no listener
                    // is set.
                    listener.onTagClick(v, position, TagFlowLayout.this);
                }
            });
            addView(tag);
        }
    }
}
