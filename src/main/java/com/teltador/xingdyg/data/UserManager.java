/*
 * Keeps the logged-in user's fields as strings in the private "userinfo" preferences file. All
 * methods are static and need init first. Login data passes through convertLoginKeysMap and then
 * saveUserInfo, and isLogin only checks for a stored user_id.
 */
package com.teltador.xingdyg.data;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

/**
 * 用户信息，保存在 SharedPreferences "userinfo" 中
 */
public class UserManager {
    private static SharedPreferences sp;

    // 登录接口的字段 -> 本地保存的字段
    private static final String[][] LOGIN_KEYS = {
            {"id", "user_id"}, {"mobile", "user_moble"}, {"level", "user_level"},
            {"recommend_code", "user_recommend_code"}, {"nickname", "user_nick_name"}, {"image", "user_img"}};

    // 在 MyApplication.onCreate 中调用
    public static void init(Context context) {
        sp = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
    }

    public static boolean isLogin() {
        // Absent keys read as the empty string, so an empty stored user_id also counts as logged
        // out.
        return !getUserInfo("user_id").isEmpty();
    }

    public static String getUserInfo(String key) {
        return sp.getString(key, "");
    }

    public static void saveUserInfo(String key, String value) {
        // apply writes to disk asynchronously, but later reads in this process see the new value
        // at once.
        sp.edit().putString(key, value).apply();
    }

    public static void saveUserInfo(Map<String, String> info) {
        // A single editor for all entries produces one write.
        SharedPreferences.Editor editor = sp.edit();
        for (Map.Entry<String, String> entry : info.entrySet()) {
            editor.putString(entry.getKey(), entry.getValue());
        }
        editor.apply();
    }

    public static Map<String, String> convertLoginKeysMap(Map<String, Object> data) {
        Map<String, String> info = new HashMap<>();
        for (String[] keys : LOGIN_KEYS) {
            Object value = data.get(keys[0]);
            // Absent or null fields are skipped, so their earlier stored values remain. For
            // example, {id:5, mobile:null} yields only user_id="5".
            if (value != null) {
                info.put(keys[1], value.toString());
            }
        }
        return info;
    }

    public static void logout() {
        // clear removes every key in the file, not only the login fields.
        sp.edit().clear().apply();
    }
}
