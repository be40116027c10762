/*
 * Loads the signed-in user's body measurements from the server into five text fields and posts
 * edited values back. onCreate injects views, styles the bars and title, and builds the Handler.
 * Only then does it call initData, because the request reports back through that Handler. Both
 * requests share the one Handler and are told apart by msg.arg1: 100 for the fetch and 200 for the
 * save. A successful fetch fills the fields from the response map, and a successful save closes
 * the screen.
 */
package com.teltador.xingdyg;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltador.xingdyg.data.UserManager;
import com.teltador.xingdyg.http.HttpHelper;
import com.teltador.xingdyg.http.ResposeModle;
import com.teltador.xingdyg.utils.ToastUtils;
import com.orhanobut.logger.Logger;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_body_info)
public class BodyInfoActivity extends Activity {
    @ViewInject(R.id.title_bodyinfo_activity)
    private View titleBar;
    private ImageView titleImg_left,titleImg_right;
    private TextView titleTV;

    @ViewInject(R.id.bodyheight_bodyinfo_activity)
    private EditText bodyHeighttET;
    @ViewInject(R.id.bodyweight_bodyinfo_activity)
    private EditText bodyWeightET;
    @ViewInject(R.id.bodybust_bodyinfo_activity)
    private EditText bodybustET;
    @ViewInject(R.id.bodyhipline_bodyinfo_activity)
    private EditText bodyHiplineET;
    @ViewInject(R.id.bodywaist_bodyinfo_activity)
    private EditText bodyWaisttET;

    /**
     * Receives request results on the main thread, since it is created in onCreate. It must exist
     * before initData or saveBodyInfo post, because HttpHelper is handed this reference.
     */
    private Handler handler;
    /**
     * The last fetched response map, keyed by lowercase names such as userheight. It stays null
     * until a fetch succeeds.
     */
    private Map<String, Object> data;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fills the @ViewInject fields. titleBar and the EditTexts are null before this, so every
        // later step depends on it.
        x.view().inject(this);
        setSystemBar();
        initTitle();
        initView();
        initData();
    }

    private void initData() {
        Map<String, String> httpData = new HashMap<>();
        httpData.put("userid", UserManager.getUserInfo("user_id"));
        // Tag 100 routes the reply to the fetch branch of the handler.
        HttpHelper.postRequest(this, "http://www.shop.example/yimeng/my/user_figure", httpData, handler, 100, 1);
    }

    private void initView() {
        handler =new Handler(){
            @Override
            public void handleMessage(android.os.Message msg) {
                // A null model from handleErrorMessage is treated as a failed fetch and shown as a
                // toast. If the data payload is not a map, for example a string, the cast throws
                // and is only logged, so the fields stay empty.
                if (msg.arg1 == 100) {
                    ResposeModle modle = HttpHelper.handleErrorMessage(BodyInfoActivity.this, msg);
                    if(modle != null){
                        try {
                            data = (Map<String, Object>) modle.getData();
                            setDataToView();
                        }catch (Exception e){
                            Logger.e("string can not cast map");
                        }
                    }else {
                        ToastUtils.showShort(BodyInfoActivity.this,"获取信息失败");
                    }
                }
                // Save result: a non-null model shows a success toast and finishes the activity,
                // while a null model shows nothing in this branch.
                if (msg.arg1 == 200) {
                    ResposeModle modle = HttpHelper.handleErrorMessage(BodyInfoActivity.this, msg);
                    if (modle != null) {
                        ToastUtils.showShort(BodyInfoActivity.this,"修改成功");
                        finish();
                    }
                }
            }
        };
    }

    private void setDataToView() {
        // A map without userid is treated as no stored figure, so the fields keep whatever they
        // hold. Objects.toString turns a missing or null value into an empty string, so an absent
        // userbust leaves that field blank rather than showing "null".
        if(data == null || data.get("userid") == null)return;
        bodyHeighttET.setText(Objects.toString(data.get("userheight"), ""));
        bodyWeightET.setText(Objects.toString(data.get("userweight"), ""));
        bodybustET.setText(Objects.toString(data.get("userbust"), ""));
        bodyHiplineET.setText(Objects.toString(data.get("userhipline"), ""));
        bodyWaisttET.setText(Objects.toString(data.get("userwaist"), ""));

    }

    /**
     * Sends all five fields exactly as typed, including empty strings, under capitalised keys that
     * differ from the lowercase keys read back. Tag 200 routes the reply to the save branch.
     */
    @Event(R.id.save_bodyinfo_activity)
    private void saveBodyInfo(View view){
        Map<String, String> httpData = new HashMap<>();
        httpData.put("UserHeight",bodyHeighttET.getText().toString());
        httpData.put("UserWeight",bodyWeightET.getText().toString());
        httpData.put("UserBust",bodybustET.getText().toString());
        httpData.put("UserWaist",bodyWaisttET.getText().toString());
        httpData.put("UserHipline",bodyHiplineET.getText().toString());
        HttpHelper.postRequest(this, "http://www.shop.example/yimeng/my/user_edit_figure", httpData, handler, 200, 1);
    }

    private void setSystemBar() {
        // The translucent status flag exists from API 19, so older versions only get the tint
        // manager.
        if (Build.VERSION.SDK_INT >= 19) {
            this.setTranslucentStatus(true);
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
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    private void initTitle() {
        // The title bar is an included layout, so its children are looked up inside titleBar. The
        // left image closes the screen and the right one is hidden.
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
        titleTV.setText("身材信息");

    }
}
