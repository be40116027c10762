package com.teltador.xingdyg.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Thin wrappers that show a toast at once, short or long; call them from a thread with a Looper.
 */
public class ToastUtils {

    public static void showShort(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public static void showLong(Context context, CharSequence message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }
}
