/*
 * Keeps one static SharedPreferences handle for the private "setup" store; it stays null until
 * initSharedPreferences is called with a Context, and the private constructor stops instantiation.
 */
package com.teltador.xingdyg.Preferences;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 参数保存类
 */
public class Preferences {
    private static SharedPreferences appPrefenrences;

    // preferences字段
    private final static String SETUP_FILENAME = "setup";// 配置文件
    private final static String USER_FILENAME = "userinfo";// 配置文件

    // 获取配置文件对应的SharedPreferences
    public static void initSharedPreferences(Context context) {
        appPrefenrences = context.getSharedPreferences(SETUP_FILENAME, Context.MODE_PRIVATE);
    }

    private Preferences() {
    }
}
