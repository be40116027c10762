/*
 * A settings screen whose menu rows open the advice, change-password and bind-phone screens. The
 * exit row finishes this screen with result code 201. The xUtils @Event annotation sends all four
 * row clicks to one handler, which switches on the view id. The title bar's back arrow finishes
 * without setting a result.
 */
package com.teltador.xingdyg;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.readystatesoftware.systembartint.SystemBarTintManager;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_configure)
public class ConfigureActivity extends Activity {

    /**
     * 标题
     */
    @ViewInject(R.id.title_config_activity)
    private View titleBar;
    private ImageView titleImg_left;
    private ImageView titleImg_right;
    private TextView titleTV;

    /**
     * Only finishActivity passes this value to setResult, and it sets it to 201 first.
     */
    private int resultCode = 202;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection also binds the @Event click handler, so the menu rows respond only after this
        // call.
        x.view().inject(this);
        setSystemBar();
        initTitle();
    }

    /**
     * The four ids listed here must match the cases below, or a row's click will not arrive.
     */
    @Event(value = {R.id.advise_config_activity, R.id.alterpwd_config_activity, R.id.boundphone_config_activity,
            R.id.exit_but_config_activity})
    private void onMenuClick(View view) {

        switch (view.getId()) {
            case R.id.advise_config_activity:
                startActivity(AdviseActivity.class);
                break;
            case R.id.alterpwd_config_activity:
                startActivity(AlterPwdActivity.class);
                break;
            case R.id.boundphone_config_activity:
                startActivity(BoundPhoneActivity.class);
                break;
            case R.id.exit_but_config_activity:
                finishActivity();
                break;
            default:
                break;
        }
    }

    /**
     * A private overload that builds an explicit intent for the given class; it is separate from
     * Activity.startActivity(Intent), which it calls.
     */
    private void startActivity(Class target) {
        Intent intent = new Intent();
        intent.setClass(this, target);
        startActivity(intent);
    }

    private void setSystemBar() {
        // The translucent status flag needs API 19, so older devices get only the tint.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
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
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Setting or clearing only this bit leaves the window's other flags as they were.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    //-----------------------初始化标题栏
    private void initTitle() {
        titleImg_left = (ImageView) titleBar.findViewById(R.id.leftimg_custom_title);
        titleImg_left.setVisibility(View.VISIBLE);
        // The back arrow calls finish() without setResult, so the caller gets the default
        // cancelled result, not 201 or 202.
        titleImg_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleImg_right = (ImageView) titleBar.findViewById(R.id.rightimg_custom_title);
        titleImg_right.setVisibility(View.GONE);
        titleTV = (TextView) titleBar.findViewById(R.id.title_custom_title);
        titleTV.setText("设置");
    }

    private void finishActivity() {
        // The exit row is the only path that reports 201 to the activity that started this one.
        resultCode = 201;
        setResult(resultCode);
        finish();
    }
}
