/*
 * Changes the user's password after checking the three entries on the device. A save tap hides the
 * keyboard on all three fields, then runs the checks in a fixed order and stops at the first
 * failure with its own toast: old password empty, new empty, confirmation empty, confirmation
 * different from new. Only when all pass are the three values posted, and the Handler from
 * initHandler shows the server's message and closes the screen. The title bar's left image closes
 * it without posting.
 */
package com.teltador.xingdyg;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltador.xingdyg.http.HttpHelper;
import com.teltador.xingdyg.http.ResposeModle;
import com.teltador.xingdyg.utils.KeyBoardUtils;
import com.teltador.xingdyg.utils.ToastUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_alter_pwd)
public class AlterPwdActivity extends Activity{

    /**
     * Created in onCreate so it exists before save can hand it to postRequest.
     */
    private Handler handler;

    //标题栏
    @ViewInject(R.id.title_alterpwd_activity)
    private View titleBar;
    private ImageView titleImg_left;
    private TextView titleTV;
    private ImageView titleImg_right;
    //标题栏-End
    @ViewInject(R.id.oldpwd_alterpwd_activity)
    private EditText oldpwd;

    @ViewInject(R.id.newpwd_alterpwd_activity)
    private EditText newpwd;

    @ViewInject(R.id.confirmpwd_alterpwd_activity)
    private EditText confirmpwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        setSystemBar();
        initTitle();
        initHandler();
    }

    @Event(R.id.save_alterpwd_activity)
    private void save(View view){
        KeyBoardUtils.closeKeybord(oldpwd, this);
        KeyBoardUtils.closeKeybord(newpwd, this);
        KeyBoardUtils.closeKeybord(confirmpwd, this);
        // Each branch is reached only when every earlier check passed, so an empty old password is
        // reported even if the new entries also disagree.
        if (TextUtils.isEmpty(oldpwd.getText())) {
            ToastUtils.showShort(this, "请输入原密码");
        }else if (TextUtils.isEmpty(newpwd.getText())) {
            ToastUtils.showShort(this, "请输入新密码");
        }else if(TextUtils.isEmpty(confirmpwd.getText())){
            ToastUtils.showShort(this, "请确认新密码");
        } else if (!confirmpwd.getText().toString().equals(newpwd.getText().toString())) {
            ToastUtils.showShort(this, "两次密码输入不一致");
        }else {
            Map<String, String> httpData = new HashMap<>();
            httpData.put("password", oldpwd.getText().toString());
            httpData.put("new_password", newpwd.getText().toString());
            // The confirmation is sent along with the new password, even though the two were
            // already found equal here.
            httpData.put("confirm_password", confirmpwd.getText().toString());
            HttpHelper.postRequest(this, "https://www.shop.example/app/my/user_password_edit", httpData, handler, 100, 1);
        }
    }

    private void initHandler() {
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {

                // Responses are handled only when arg1 is 100, matching the value passed in save.
                if (msg.arg1 == 100) {
                    ResposeModle modle = HttpHelper.handleErrorMessage(AlterPwdActivity.this.getBaseContext(), msg);
                    // On null from handleErrorMessage the screen stays open and the entries remain
                    // for another attempt.
                    if (modle != null) {
                        ToastUtils.showShort(AlterPwdActivity.this, modle.getMessage());
                        finish();
                    }
                }
            }
        };
    }

    private void setSystemBar(){
        // The translucent status flag is applied only from API 19; the tint setup then runs on
        // every version.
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
        // Setting uses OR and clearing uses AND with the inverted bit, so other window flags keep
        // their state; setAttributes applies the result.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void initTitle(){
        titleImg_left = (ImageView) titleBar.findViewById(R.id.leftimg_custom_title);
        titleImg_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleImg_left.setVisibility(View.VISIBLE);
        titleImg_right = (ImageView) titleBar.findViewById(R.id.rightimg_custom_title);
        titleImg_right.setVisibility(View.GONE);
        titleTV = (TextView) titleBar.findViewById(R.id.title_custom_title);
        titleTV.setText("修改密码");
    }
}
