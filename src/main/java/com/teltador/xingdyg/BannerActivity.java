/*
 * Shows one full-screen image whose address arrives in the "imgurl" extra, with a loading dialog
 * while it downloads. ImageLoader fills imgV through an ImageViewAware and reports progress to the
 * listener, which opens the dialog on start and closes it on completion or failure, adding a
 * network error toast for failure. Tapping imgbt closes the activity.
 */
package com.teltador.xingdyg;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.teltador.xingdyg.utils.DialogUtil;
import com.teltador.xingdyg.utils.ToastUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_banner)
public class BannerActivity extends Activity{

    @ViewInject(R.id.img)
    private ImageView imgV;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views must be injected before imgV is handed to the loader.
        x.view().inject(this);
        setSystemBar();
        ImageLoader.getInstance().displayImage(getIntent().getExtras().getString("imgurl"),
                new ImageViewAware(imgV),
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        // The dialog opened here is closed by the completion and failure callbacks
                        // below.
                        DialogUtil.createLoadingDialog(BannerActivity.this,"");
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        DialogUtil.cancleLoadingDialog();
                        ToastUtils.showShort(BannerActivity.this,"网络错误");
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        DialogUtil.cancleLoadingDialog();
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
    }
    private void setSystemBar(){
        // The translucent status flag needs API 19; the tint color is set on every version.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#F35C85"));
    }
    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // setAttributes has to run after the flag change for the window to pick it up.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Event(R.id.imgbt)
    private void back(View view){
        finish();
    }
}
