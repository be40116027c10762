package com.zhy.view.flowlayout;

import android.view.View;

import java.util.List;

/**
 * Stand-in for the zhy FlowLayout library: gives a TagFlowLayout one view a tag.
 */
public abstract class TagAdapter<T> {
    private final List<T> datas;

    /**
     * There is no notifyDataChanged or setSelectedList, so list changes show only when setAdapter
     * runs again.
     */
    public TagAdapter(List<T> datas) {
        this.datas = datas;
    }

    public int getCount() {
        return datas.size();
    }

    public T getItem(int position) {
        return datas.get(position);
    }

    public abstract View getView(FlowLayout parent, int position, T t);
}
