/*
 * Fills each comment row with the commenter's name as the title, its time on the right and its
 * content underneath, through TextRowAdapter.
 */
package com.teltador.xingdyg.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 衣服详情的评论列表
 */
public class PinLunAdapter extends TextRowAdapter<String> {

    public PinLunAdapter(Context context, List<Map<String, String>> data) {
        super(context, data);
    }

    @Override
    protected String[] texts(Map<String, String> item) {
        return new String[]{item.get("name"), item.get("time"), item.get("content")};
    }
}
