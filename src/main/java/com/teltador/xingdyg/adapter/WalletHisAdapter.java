/*
 * Shows each wallet record's remark as the title, its money on the right and its time below.
 * Object values are converted with toString, so a missing key throws.
 */
package com.teltador.xingdyg.adapter;

import android.content.Context;

import java.util.List;
import java.util.Map;

/**
 * 钱包收支记录列表
 */
public class WalletHisAdapter extends TextRowAdapter<Object> {

    public WalletHisAdapter(Context context, List<Map<String, Object>> data) {
        super(context, data);
    }

    @Override
    protected String[] texts(Map<String, Object> item) {
        return new String[]{item.get("remark").toString(), item.get("money").toString(), item.get("time").toString()};
    }
}
