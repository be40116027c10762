/*
 * Shared base for simple text lists. Every row inflates item_text_listview, and a subclass's texts
 * method turns one data map into the three strings for the title, right and lower text. V is the
 * map's value type: String or Object in the subclasses.
 */
package com.teltador.xingdyg.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.teltador.xingdyg.R;

import java.util.List;
import java.util.Map;

/**
 * 文字行列表（item_text_listview：标题、右侧文字、下方文字），子类给出每行的三段文字
 */
public abstract class TextRowAdapter<V> extends BaseAdapter {

    private LayoutInflater mInflater;
    /**
     * The list is held by reference, so edits to the caller's list appear after
     * notifyDataSetChanged.
     */
    private List<Map<String, V>> data;

    public TextRowAdapter(Context context, List<Map<String, V>> data) {
        this.data = data;
        mInflater = LayoutInflater.from(context);
    }

    /** 标题、右侧文字、下方文字 */
    protected abstract String[] texts(Map<String, V> item);

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing parent with attachToRoot false keeps the layout's own params without adding
            // the row to the parent a second time.
            convertView = mInflater.inflate(R.layout.item_text_listview, parent, false);
        }
        // The array must hold at least three entries, or the indexing below throws.
        String[] texts = texts(data.get(position));
        ((TextView) convertView.findViewById(R.id.title_tv_item_text_listview)).setText(texts[0]);
        ((TextView) convertView.findViewById(R.id.right_tv_item_text_listview)).setText(texts[1]);
        ((TextView) convertView.findViewById(R.id.sub_tv_item_text_listview)).setText(texts[2]);
        return convertView;
    }
}
