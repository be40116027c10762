/*
 * Starts an activity of the given class, copying every entry of extras as a string extra. A null
 * map starts it with no extras.
 */
package com.teltador.xingdyg.utils;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

public class ActivityUtil {

    // 打开界面，extras 为 null 时不带参数
    public static void startActivity(Context context, Class<?> cls, Map<String, String> extras) {
        Intent intent = new Intent(context, cls);
        if (extras != null) {
            for (Map.Entry<String, String> entry : extras.entrySet()) {
                intent.putExtra(entry.getKey(), entry.getValue());
            }
        }
        context.startActivity(intent);
    }
}
