/*
 * Sends the user's feedback text to the server and closes once the response is accepted. The
 * submit tap hides the keyboard, rejects empty text with a toast, and otherwise posts the text
 * under FeedBackContent with handler as the callback; that Handler shows the server's own message
 * and finishes the activity. The title bar's left image also closes the screen.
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

@ContentView(R.layout.activity_advise)
public class AdviseActivity extends Activity{

    /**
     * Built in initHandler during onCreate, before any submit can pass it to postRequest.
     */
    private Handler handler;

    //标题栏
    @ViewInject(R.id.title_advise_activity)
    private View titleBar;
    private ImageView titleImg_left;
    private TextView titleTV;
    private ImageView titleImg_right;
    //标题栏-End

    @ViewInject(R.id.content_advise_activity)
    private EditText content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        setSystemBar();
        initTitle();
        initHandler();
    }

    private void initHandler(){
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {

                // Only messages whose arg1 equals 100, the same value given to postRequest in
                // save, are handled; others are dropped.
                if (msg.arg1 == 100) {
                    ResposeModle modle = HttpHelper.handleErrorMessage(AdviseActivity.this.getBaseContext(), msg);
                    // A null result from handleErrorMessage keeps the screen open so the text can
                    // be sent again.
                    if (modle != null) {
                        ToastUtils.showShort(AdviseActivity.this,modle.getMessage());
                        finish();
                    }
                }
            }
        };
    }

    @Event(R.id.submit_advise_activity)
    private void save(View view){
        // The keyboard is hidden before validation so it doesn't cover the toast that may follow.
        KeyBoardUtils.closeKeybord(content, this);
        // Only an empty field is rejected; text made of spaces alone is still sent.
        if (TextUtils.isEmpty(content.getText())) {
            ToastUtils.showShort(this, "内容不能为空");
        }else {
            Map<String, String> httpData = new HashMap<>();
            httpData.put("FeedBackContent", content.getText().toString());
            HttpHelper.postRequest(this, "http://www.shop.example/app/my/user_feedback", httpData, handler, 100, 1);
        }
    }

    /**
     * Tinting follows the translucent flag on API 19 and up; on older versions only the tint
     * manager is configured.
     */
    private void setSystemBar(){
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
        // Flags are edited on the attributes object and setAttributes pushes them back to the
        // window.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * The right image is hidden and the left one closes the screen without sending anything.
     */
    private void initTitle(){
        titleImg_left = (ImageView) titleBar.findViewById(R.id.leftimg_custom_title);
        titleImg_left.setVisibility(View.VISIBLE);
        titleImg_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleImg_right = (ImageView) titleBar.findViewById(R.id.rightimg_custom_title);
        titleImg_right.setVisibility(View.GONE);
        titleTV = (TextView) titleBar.findViewById(R.id.title_custom_title);
        titleTV.setText("用户反馈");
    }
}
