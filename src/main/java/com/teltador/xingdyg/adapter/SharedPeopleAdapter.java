/*
 * Shows each referred person's nickname, time and mobile number. The values are Objects, so each
 * is converted with toString, and a missing key throws.
 */
package com.teltador.xingdyg.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 我推荐的人列表
 */
public class SharedPeopleAdapter extends TextRowAdapter<Object> {

    public SharedPeopleAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    protected String[] texts(Map<String, Object> item) {
        return new String[]{item.get("nickname").toString(), item.get("time").toString(), item.get("mobile").toString()};
    }
}
