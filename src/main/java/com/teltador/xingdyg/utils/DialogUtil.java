/*
 * Builds a loading dialog with no title, a spinning image and an optional message. The newest
 * dialog is kept in a static field so cancleLoadingDialog can close it later. Callers show the
 * returned dialog themselves.
 */
package com.teltador.xingdyg.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltador.xingdyg.R;

/**
 * "正在加载" 对话框
 */
public class DialogUtil {
    /**
     * Only the most recently created dialog is tracked; creating another replaces the reference.
     */
    private static Dialog loadingDialog;

    public static Dialog createLoadingDialog(Context context, String msg) {
        View view = View.inflate(context, R.layout.dialog_loading, null);
        ImageView img = (ImageView) view.findViewById(R.id.loading_img_dialog);
        img.startAnimation(AnimationUtils.loadAnimation(context, R.anim.loading_animation));
        // A null or empty msg keeps the layout's default tip text.
        if (!TextUtils.isEmpty(msg)) {
            ((TextView) view.findViewById(R.id.tip_tv_dialog)).setText(msg);
        }
        loadingDialog = new Dialog(context);
        loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        loadingDialog.setContentView(view);
        return loadingDialog;
    }

    public static void cancleLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
