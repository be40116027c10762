/*
 * Shows each tracking entry's "context" as the title and its "time" on the right. The lower text
 * slot is always set to empty.
 */
package com.teltador.xingdyg.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 物流跟踪列表
 */
public class LogisticListAdapter extends TextRowAdapter<String> {

    public LogisticListAdapter(Context context, List<Map<String, String>> data) {
        super(context, data);
    }

    @Override
    protected String[] texts(Map<String, String> item) {
        return new String[]{item.get("context"), item.get("time"), ""};
    }
}
