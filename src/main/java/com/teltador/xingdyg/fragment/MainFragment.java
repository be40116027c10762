/*
 * Builds the shop home screen. On the first view creation it injects views through xUtils, sets up
 * a main-thread Handler, configures the search box and both list layouts, and replays a stored
 * login if one exists. The home data request is sent from onResume until one reply succeeds. That
 * reply, tagged 100 in msg.arg1, fills the banner, occasion row, popular grid and two featured
 * images through refreshView. The login reply, tagged 200, saves or clears the stored user. Taps
 * on menus, images and buttons open list, search, message or wardrobe screens, passing a string
 * "type" extra to ClothesListActivity.
 */
package com.teltador.xingdyg.fragment;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.teltador.xingdyg.ClothesListActivity;
import com.teltador.xingdyg.MsgOrHelpActivity;
import com.teltador.xingdyg.MyClothesActivity;
import com.teltador.xingdyg.R;
import com.teltador.xingdyg.SearchActivity;
import com.teltador.xingdyg.adapter.ChangheMFAdapter;
import com.teltador.xingdyg.adapter.MainViewFlowAdapter;
import com.teltador.xingdyg.adapter.RenQiDanPinAdapter;
import com.teltador.xingdyg.data.UserManager;
import com.teltador.xingdyg.http.HttpHelper;
import com.teltador.xingdyg.http.ResposeModle;
import com.teltador.xingdyg.utils.KeyBoardUtils;
import com.teltador.xingdyg.utils.ToastUtils;
import com.teltador.xingdyg.viewflow.CircleFlowIndicator;
import com.teltador.xingdyg.viewflow.ViewFlow;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.yzl.adapterandautolayout.MultiItemTypeAdapter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_main)
public class MainFragment extends Fragment {

    /**
     * The root view is built once and kept, so the fragment's views, adapters and loaded data
     * survive being detached and reattached.
     */
    private View mView;
    /**
     * getData and autoLogin both send their replies here, so it must exist before either request
     * is sent.
     */
    private Handler handler;


    @ViewInject(R.id.viewflowindic_main_frg)
    private CircleFlowIndicator indicator;
    @ViewInject(R.id.viewflow_main_frg)
    private ViewFlow viewFlow;
    @ViewInject(R.id.gridlist_main_frg)
    private RecyclerView recyclerView;
    @ViewInject(R.id.renqi_rv_main_frg)
    private RecyclerView renqiRV;
    /**
     * Holds the parsed home payload and is null until the first successful reply. refreshView and
     * its helpers read its "slide", "occasion", "product" and "theme" entries.
     */
    private Map<String, Object> data;


    private ChangheMFAdapter changheMFAdapter;
    @ViewInject(R.id.img1_xinptj_main_frg)
    private ImageButton img1_XP;
    @ViewInject(R.id.img2_xinptj_main_frg)
    private ImageButton img2_XP;
    @ViewInject(R.id.keyword_search_et_main_frg)
    private EditText keyWordET;
    private ScrollView mainScrollView;

    /**
     * Stays false until a home reply parses, so every onResume retries the request. Once it is
     * true, no further reload happens.
     */
    private boolean getDataSucess = false;
    /**
     * Kept as a field because the item click listener looks up the tapped row's id and name by
     * adapter position.
     */
    private List<Map<String, String>> changheData;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates and wires up the view; later calls reuse mView.
        if (mView == null) {
            mView = x.view().inject(this, inflater, container);
            // Runs before autoLogin so the login reply has a handler to reach.
            initHandler();
            initVew();
            if (UserManager.isLogin()) {
                autoLogin();
            }
        }
        // A cached view still attached to its previous container must be detached first, because
        // Android throws when a view that already has a parent is added again.
        if (mView.getParent() != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
        }
        return mView;

    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume follows onCreateView, so the handler is ready by the time the request is sent.
        if (!getDataSucess) {
            getData();
        }
    }

    /**
     * Re-sends the stored phone number and password; the handler processes the reply under code
     * 200.
     */
    private void autoLogin() {
        Map<String, String> httpData = new HashMap<>();
        httpData.put("phonenumb", UserManager.getUserInfo("user_moble"));
        httpData.put("password", UserManager.getUserInfo("user_password"));
        HttpHelper.postRequest(getContext(), "https://www.shop.example/yimeng/user/login/", httpData, handler, 200, 1);

    }

    private void initVew() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // Occasions scroll in a single horizontal row, while the popular list below uses a
        // two-column grid.
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        renqiRV.setLayoutManager(new GridLayoutManager(getContext(), 2));
        keyWordET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Enter keys arrive with a non-null event and IME actions with a null one, hence
                // the null check before reading the key code.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {//点击搜索
                    // do search, once per press: a hardware Enter also sends its key-up
                    if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                        startSearchActivity();
                    }
                    // Both key-down and key-up are reported as handled, so the EditText performs
                    // no default Enter action.
                    handled = true;
                }
                return handled;
            }
        });
        keyWordET.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // 此处为得到焦点时的处理内容
                    KeyBoardUtils.openKeybord(keyWordET, getContext());
                } else {
                    // 此处为失去焦点时的处理内容
                    KeyBoardUtils.closeKeybord(keyWordET, getContext());
                }
            }
        });
    }

    private void startSearchActivity() {
        // isEmpty checks only the length, so text made of spaces still starts a search.
        if (TextUtils.isEmpty(keyWordET.getText())) {
            ToastUtils.showShort(getContext(), "关键字不能为空");
        } else {
            KeyBoardUtils.closeKeybord(keyWordET, getContext());
            Intent intent = new Intent();
            intent.setClass(getContext(), ClothesListActivity.class);
            intent.putExtra("keyword", keyWordET.getText().toString());
            // ClothesListActivity receives the keyword together with type "6".
            intent.putExtra("type", "6");
            startActivity(intent);
        }
    }

    private void initHandler() {
        // Created without a Looper, it binds to the thread running onCreateView, which is the main
        // thread, so handleMessage may touch views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.arg1 == 100) {
                    //主界面信息
                    ResposeModle modle;
                    // handleErrorMessage returns null for a failed reply. In that case nothing
                    // changes and getDataSucess stays false, so the next onResume retries.
                    modle = HttpHelper.handleErrorMessage(getContext(), msg);
                    if (modle != null) {
                        data = (Map<String, Object>) modle.getData();
                        refreshView();
                        getDataSucess = true;
                    }
                }
                if (msg.arg1 == 200) {
                    // The variant without a toast keeps a failed background login silent; a null
                    // result clears the session through logout.
                    ResposeModle modle = HttpHelper.handleErrorMessageNoToast(getContext(), msg);
                    if (modle == null) {
                        UserManager.logout();
                    } else {
                        Map<String, Object> userData = (Map<String, Object>) modle.getData();
                        // The server's keys are converted to the local key names before saving.
                        UserManager.saveUserInfo(UserManager.convertLoginKeysMap(userData));
                    }
                }

            }
        };

    }

    /**
     * Rebuilds every section from data, and each call replaces the existing adapters.
     */
    private void refreshView() {
        initViewFlow();
        initGridView();
        initRV();
        xpData = (List<Map<String, String>>) data.get("theme");
        // Only the first two theme entries set an image. For example, with a single entry img2_XP
        // keeps its layout image, and any entries past the second are ignored.
        for (int i = 0; i < xpData.size(); i++) {
            if (i == 0) {
                ImageLoader.getInstance().displayImage(
                        xpData.get(0).get("image"),
                        new ImageViewAware(img1_XP));

            } else if (i == 1) {
                ImageLoader.getInstance().displayImage(
                        xpData.get(1).get("image"),
                        new ImageViewAware(img2_XP));
            }
        }

    }

    /**
     * Sent with no parameters; the reply reaches the handler under code 100.
     */
    private void getData() {
        HttpHelper.getRequest(getContext(), "http://www.shop.example/yimeng/index/index", null, handler, 100, 1);
    }


    //人气单品数据
    private void initRV() {
        List<Map<String, String>> rqData = (List<Map<String, String>>) data.get("product");
        renqiRV.setAdapter(new RenQiDanPinAdapter(getContext(), rqData));
        // Nested scrolling is turned off so the grid moves with the enclosing page instead of
        // scrolling on its own.
        renqiRV.setNestedScrollingEnabled(false);
    }


    private void initGridView() {
        changheData = (List<Map<String, String>>) data.get("occasion");
        changheMFAdapter = new ChangheMFAdapter(getContext(), R.layout.item_changhe_rv_main_frg, changheData);
        changheMFAdapter.setOnItemClickListener(new MultiItemTypeAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, Object o, int position) {

                Intent intent = new Intent();
                intent.setClass(getContext(), ClothesListActivity.class);
                intent.putExtra("type", "3");//1.人气单品，2.最新上市，3.场合，4。新品推荐
                // The position comes from the adapter and indexes the same changheData list the
                // adapter was built from.
                intent.putExtra("id", changheData.get(position).get("id"));
                intent.putExtra("title", changheData.get(position).get("name"));
                startActivity(intent);
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, Object o, int position) {
                return false;
            }
        });
        recyclerView.setAdapter(changheMFAdapter);
    }

    private void initViewFlow() {
        //数据 ： 图片链接 + 图片次序
        List<Map<String, String>> Data;
        Data = (List<Map<String, String>>) data.get("slide");
        MainViewFlowAdapter adapter = new MainViewFlowAdapter(getContext(), Data);
        viewFlow.setFlowIndicator(indicator);
        // Slides switch every 5000 ms.
        viewFlow.setTimeSpan(5000); // 设置图片切换时间间隔
        viewFlow.setSelection(0); // 设置初始位置
        viewFlow.startAutoFlowTimer(); // 启动自动播放
        viewFlow.setAdapter(adapter);
        // The side buffer equals the slide count; for example, 4 slides give a buffer of 4.
        viewFlow.setmSideBuffer(Data.size()); // 实际图片张数

    }

    @Event(value = {R.id.renqi_view_main_frg,
            R.id.shangxin_view_main_frg,
            R.id.leimu_view_main_frg,
            R.id.kefu_view_main_frg})
    private void onChanghDPMenuClick(View view) {
        switch (view.getId()) {
            // Types 1 and 2 are sent without id or title extras, unlike the occasion and featured
            // taps.
            case R.id.renqi_view_main_frg:
                Intent rqIntent = new Intent();
                rqIntent.setClass(getContext(), ClothesListActivity.class);
                rqIntent.putExtra("type", "1");//1.人气单品，2.最新上市，3.场合
                startActivity(rqIntent);
                break;
            case R.id.shangxin_view_main_frg:
                Intent sxIntent = new Intent();
                sxIntent.setClass(getContext(), ClothesListActivity.class);
                sxIntent.putExtra("type", "2");//1.人气单品，2.最新上市，3.场合
                startActivity(sxIntent);
                break;
            case R.id.leimu_view_main_frg:
                Intent lmIntent = new Intent();
                lmIntent.setClass(getContext(), SearchActivity.class);
                startActivity(lmIntent);
                break;
            case R.id.kefu_view_main_frg:
                // ACTION_DIAL only opens the dialer with the number filled in, so it needs no
                // CALL_PHONE permission.
                Intent callIntent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:000-00000000"));
                callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(callIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Filled by refreshView from the "theme" entry. It is null before the first load, which is why
     * onXPTJ checks both null and size.
     */
    private List<Map<String, String>> xpData;

    @Event(value = {R.id.img1_xinptj_main_frg,
            R.id.img2_xinptj_main_frg})
    private void onXPTJ(View view) {
        switch (view.getId()) {
            case R.id.img1_xinptj_main_frg:
                // The size check covers a theme list shorter than the tapped slot; for example,
                // with one entry the second image does nothing.
                if (xpData != null && xpData.size() >= 1) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), ClothesListActivity.class);
                    intent.putExtra("type", "4");//1.人气单品，2.最新上市，3.场合，4。新品推荐
                    intent.putExtra("id", xpData.get(0).get("id"));
                    startActivity(intent);
                }

                break;
            case R.id.img2_xinptj_main_frg:
                if (xpData != null && xpData.size() >= 2) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), ClothesListActivity.class);
                    intent.putExtra("type", "4");//1.人气单品，2.最新上市，3.场合，4。新品推荐
                    intent.putExtra("id", xpData.get(1).get("id"));
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    @Event({R.id.searchBtn_main_frg})
    private void search(View view) {

        startSearchActivity();
    }


    @Event(value = {R.id.msg_but_main_frg,
            R.id.my_clothes_but_main_frg
    })
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.msg_but_main_frg:
                // Both buttons require a logged-in user; otherwise only a toast is shown.
                if (!UserManager.isLogin()) {
                    ToastUtils.showShort(getContext(), "请先登录");
                } else {
                    Intent msgIntent = new Intent();
                    msgIntent.setClass(getContext(), MsgOrHelpActivity.class);
                    msgIntent.putExtra("type", "1");
                    startActivity(msgIntent);
                }
                break;
            case R.id.my_clothes_but_main_frg:
                if (!UserManager.isLogin()) {
                    ToastUtils.showShort(getContext(), "请先登录");
                } else {
                    Intent myClothesIntent = new Intent();
                    myClothesIntent.setClass(getContext(), MyClothesActivity.class);
                    startActivity(myClothesIntent);
                }
            default:
                break;
        }
    }


    /**
     * Request code shared by callPhonePermission and onRequestPermissionsResult for the CALL_PHONE
     * request.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 900;

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case REQUEST_EXTERNAL_STORAGE: {
                // Only the first result is read, which matches the single permission requested.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    //用户同意
                    callPhone();
                } else {
                    ToastUtils.showShort(getActivity(), "授权失败");
                }
                return;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Below API 23, permissions are granted at install, so the call goes straight through. From
     * API 23 on, callPhone runs at once only if CALL_PHONE is already held; otherwise it runs
     * after the grant arrives in onRequestPermissionsResult.
     */
    private void callPhonePermission() {
        // 判断SDK版本，大于等于23才需要处理权限
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //检测是否有拨打电话的权限
            int checkCallPhonePermission = ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CALL_PHONE);
            if (checkCallPhonePermission != PackageManager.PERMISSION_GRANTED) {
                //没有拨打电话的权限，申请
                ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.CALL_PHONE}, REQUEST_EXTERNAL_STORAGE);
            } else {
                //已经拥有拨打电话的权限
                callPhone();
            }
        } else {
            //如果不大于等于23才需要执行的代码
            callPhone();
        }

    }

    /**
     * @description: 调用电话系统
     */
    private void callPhone() {
        Uri uri = Uri.parse("tel:10086");
        // ACTION_CALL places the call directly and therefore needs CALL_PHONE granted.
        Intent it = new Intent(Intent.ACTION_CALL, uri);
        startActivity(it);
    }

}
