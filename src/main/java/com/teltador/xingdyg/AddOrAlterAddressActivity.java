/*
 * Collects a delivery address, either new or prefilled for editing, and posts it to the server.
 * The launching intent's "tag" extra picks the mode: 2 means edit, so the stored id and the other
 * fields are read from extras and shown, while any other value leaves id empty and the form blank.
 * Saving checks that all four fields are filled, sends them with the id, and waits for the Handler
 * built in initHandler; on a usable response it toasts, sets resultCode to 901 and closes. The
 * overridden finish reports resultCode to the caller on every exit path, so a back press or the
 * tag error still returns 902.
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
import com.lljjcoder.citypickerview.widget.CityPickerView;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.HashMap;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_add_or_alter_address)
public class AddOrAlterAddressActivity extends Activity{

    /**
     * Mode read from the "tag" extra; 2 selects editing, and both initTitle and the response
     * handler branch on it.
     */
    private int startTag;

    /**
     * Address id sent with every save; it stays "" when adding, so the server receives an empty id
     * for a new address.
     */
    private String id;
    private String addresseename;
    private String address;

    /**
     * Created on the first tap of the region field and kept for later taps, so the listener and
     * styling are set only once.
     */
    private CityPickerView cityPickerView;

    // 返回给上一界面的结果码，保存成功时为901
    private int resultCode = 902;

    private Handler handler;

    //标题栏
    @ViewInject(R.id.title_addoralteraddress_activity)
    private View titleBar;
    private ImageView titleImg_left;
    private TextView titleTV;
    private ImageView titleImg_right;
    //标题栏-End

    @ViewInject(R.id.username_addoralteraddress_activity)
    private EditText userNameET;

    @ViewInject(R.id.phone_addoralteraddress_activity)
    private EditText phoneET;

    @ViewInject(R.id.provice_addoralteraddress_activity)
    private TextView proviceTV;

    @ViewInject(R.id.details_addoralteraddress_activity)
    private EditText detailsET;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before any @ViewInject field is touched, since the edit branch below
        // writes into those views.
        x.view().inject(this);
        setSystemBar();
        id = "";
        // A tag that is present but empty toasts an internal error and closes with result 902; a
        // tag that isn't an integer makes parseInt throw.
        if (TextUtils.isEmpty(getIntent().getExtras().get("tag").toString())) {
            ToastUtils.showShort(this,"程序内部错误");
            finish();
            return;
        }
        startTag = Integer.parseInt(getIntent().getExtras().get("tag").toString());

        // The region text is filled from the same string that save sends back as
        // Province_City_AreaName, so an unchanged edit resubmits it as it was.
        if (startTag == 2) {
            id = getIntent().getExtras().getString("id");
            addresseename = getIntent().getExtras().getString("addresseename");
            address = getIntent().getExtras().getString("address");

            userNameET.setText(addresseename);
            detailsET.setText(address);
            phoneET.setText(getIntent().getExtras().getString("phone"));
            proviceTV.setText(getIntent().getExtras().getString("province_city_areaname"));
        }

        initTitle(startTag);

        initHandler();
    }

    private void initHandler() {
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // handleErrorMessage yields the parsed response or null; on null nothing happens
                // here and the form stays open for another try.
                ResposeModle modle = HttpHelper.handleErrorMessage(AddOrAlterAddressActivity.this.getBaseContext(), msg);
                if (modle != null) {
                    if (startTag == 2) {
                        ToastUtils.showShort(AddOrAlterAddressActivity.this, "修改成功");
                    }else {
                        ToastUtils.showShort(AddOrAlterAddressActivity.this, "添加成功");
                    }
                    // Set before finish so the overridden finish passes 901 to the caller, telling
                    // it a save went through.
                    resultCode = 901;
                    finish();

                }
            }
        };
    }

    @Event(R.id.save_addoralteraddress_activity)
    private void save(View view) {
        // When any field is empty the tap is ignored without a message.
        if (confirmData()) {
            Map<String, String> httpData = new HashMap<>();
            httpData.put("id", id);
            httpData.put("Province_City_AreaName", proviceTV.getText().toString());
            httpData.put("Address", detailsET.getText().toString());
            httpData.put("ContactMobile", phoneET.getText().toString());
            httpData.put("AddresseeName", userNameET.getText().toString());
            // Adding and editing use the same endpoint; only the id value differs between them.
            HttpHelper.postRequest(this, "http://www.shop.example/app/my/user_address_edit", httpData, handler, 100, 1);
        }
    }

    /**
     * 验证数据
     * */
    private boolean confirmData(){
        // TextUtils.isEmpty checks only length, so a field holding just spaces counts as filled.
        return !TextUtils.isEmpty(detailsET.getText())
                && !TextUtils.isEmpty(phoneET.getText())
                && !TextUtils.isEmpty(userNameET.getText())
                && !TextUtils.isEmpty(proviceTV.getText());
    }

    @Event(R.id.provice_addoralteraddress_activity)
    private void selectCity(View view){
        // Keyboards are closed first so no soft keyboard stays open behind the picker.
        KeyBoardUtils.closeKeybord(phoneET, this);
        KeyBoardUtils.closeKeybord(userNameET, this);
        KeyBoardUtils.closeKeybord(detailsET, this);
        KeyBoardUtils.closeKeybord(phoneET, this);
        if (cityPickerView == null) {
            cityPickerView = new CityPickerView(AddOrAlterAddressActivity.this);
            cityPickerView.setOnCityItemClickListener(new CityPickerView.OnCityItemClickListener() {
                @Override
                public void onSelected(String... citySelected) {
                    // The listener expects at least four entries; only the first three are joined,
                    // with no separator, so "A","B","C","D" shows as "ABC".
                    String province = citySelected[0];
                    String city = citySelected[1];
                    String district = citySelected[2];
                    String town = citySelected[3];
                    proviceTV.setText(province + city + district);
                }
            });
            // 设置字体颜色
            cityPickerView.setTextColor(Color.BLACK);
            // 设置字体大小
            cityPickerView.setTextSize(22);
            // 设置可见item
            cityPickerView.setVisibleItems(7);
            cityPickerView.setIsCyclic(false);
        }
        cityPickerView.show();
    }

    /**
     * Tag 2 titles the screen for editing and any other value for adding; the left image closes
     * the screen and the right one is hidden.
     */
    private void initTitle(int tag){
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
        if (tag == 2) {
            titleTV.setText("编辑地址");
        }else {
            titleTV.setText("新增地址");
        }

    }

    /**
     * On API 19 and above the status bar is made translucent first, then both system bars are
     * tinted with the fixed color.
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
        // The flag is set or cleared on the attributes object, and setAttributes must follow for
        // the window to apply the change.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    @Override
    public void finish() {
        // Every close, including the back image and the tag error in onCreate, reports whatever
        // resultCode holds at that moment.
        setResult(resultCode);
        super.finish();
    }
}
