/*
 * Shows the user's collected clothes in a two-column staggered grid and up to three selected
 * clothes in fixed slots, and sets the main button according to the user level. Every server call
 * goes through HttpHelper.postRequest with one shared Handler. The request code passed in comes
 * back as msg.arg1, and handleMessage routes on it: 100 is the selected list, 200 the collection,
 * 300 a selected delete, 800 a collection delete and 900 an add. The collection loads once in
 * onCreate, while the selection reloads on each onResume and after each delete or add. Collection
 * deletes arrive as EventBus events, so registration in onCreate is paired with unregistration in
 * onDestroy.
 */
package com.teltador.xingdyg;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltador.xingdyg.adapter.HaveClothesRVAdapter;
import com.teltador.xingdyg.data.UserManager;
import com.teltador.xingdyg.eventbus.DeleteMyCollectionEvent;
import com.teltador.xingdyg.http.HttpHelper;
import com.teltador.xingdyg.http.ResposeModle;
import com.teltador.xingdyg.http.URL;
import com.teltador.xingdyg.utils.ToastUtils;
import com.teltador.xingdyg.view.ExStaggeredGridLayoutManager;
import com.teltador.xingdyg.view.MyScrollViewForRecycleView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的衣服界面
 */
@ContentView(R.layout.activity_my_clothes)
public class MyClothesActivity extends AppCompatActivity {
    /**
     * Shown in place of the matching confirm button when that slot's status is not "1"; a click
     * goes through delSelClothes to a delete request for that slot's item.
     */
    @ViewInject(R.id.delet_sel_1_but_item_selected_mcf)
    private Button del_1_But;//删除第一件已选择的衣服
    @ViewInject(R.id.delet_sel_2_but_item_selected_mcf)
    private Button del_2_But;
    @ViewInject(R.id.delet_sel_3_but_item_selected_mcf)
    private Button del_3_But;
    @ViewInject(R.id.joinmemeb_but_mcf)
    private Button mainBut;//租赁按钮

    @ViewInject(R.id.have_my_clothes_v_mycloth_act)
    private View haveMyClothesV;//有我的衣服收藏的view
    @ViewInject(R.id.havenumb_mcf)
    private TextView haveNumbTV;//我收藏的衣服数量

    @ViewInject(R.id.img_sel_1_item_selected_mcf)
    private ImageView img_1_IV;//已选择的第一件衣服图片
    @ViewInject(R.id.size_sel_1_tv_item_selected_mcf)
    private TextView size_1_TV;//已选择的第一件衣服尺码

    @ViewInject(R.id.img_sel_2_item_selected_mcf)
    private ImageView img_2_IV;
    @ViewInject(R.id.size_sel_2_tv_item_selected_mcf)
    private TextView size_2_TV;

    @ViewInject(R.id.img_sel_3_item_selected_mcf)
    private ImageView img_3_IV;
    @ViewInject(R.id.size_sel_3_tv_item_selected_mcf)
    private TextView size_3_TV;

    @ViewInject(R.id.selected_numb_tv_mcf)
    private TextView seletedNumbTV;//已选衣服的数量
    @ViewInject(R.id.max_numb_tv_mcf)
    private TextView maxNumbTV;//可选择最多的衣服数量

    /**
     * Visible only while the slot's item has status "1"; otherwise the slot's delete button takes
     * its place.
     */
    @ViewInject(R.id.comfirm_1_but_item_selected_mcf)
    private Button confirm_1_But;//确认按钮
    @ViewInject(R.id.comfirm_2_but_item_selected_mcf)
    private Button confirm_2_But;
    @ViewInject(R.id.comfirm_3_but_item_selected_mcf)
    private Button confirm_3_But;

    @ViewInject(R.id.scroll_v_my_clothes_act)
    private MyScrollViewForRecycleView scrollView;//滚动view

    /**
     * setSelectData shows the first N of the three slot views for a list of N items and hides the
     * rest.
     */
    @ViewInject(R.id.sel_1_v)
    private View selV_1;//第一个选择的衣服view，默认没有时隐藏
    @ViewInject(R.id.sel_2_v)
    private View selV_2;
    @ViewInject(R.id.sel_3_v)
    private View selV_3;

    @ViewInject(R.id.no_my_clothes_v_mycloth_act)
    private View noMyClothesV;//没有收藏的衣服
    @ViewInject(R.id.have_rv_mcf)
    private RecyclerView haveRV;//收藏的衣服列表

    @ViewInject(R.id.no_sel_clothes_my_clothes_act)
    private TextView noSelClothesV;//没有选择的衣服

    /**
     * Count of selected items whose status is not "1", reset to zero and recounted on each
     * setSelectData; joinMemb refuses to continue while it is 0.
     */
    private int selClothesCount = 0;
    private Map<String, Object> selData;//已选择衣服的数据map
    private Map<String, Object> myData;//我收藏的衣服的数据map
    /**
     * Indexed by slot: the delete button of slot i sends the id of element i, so this must match
     * what setSelectData last drew.
     */
    private List<Map<String, String>> selListData;//已选择衣服的列表数据
    /**
     * The same list object is handed to HaveClothesRVAdapter, so removing from it and calling
     * notifyDataSetChanged updates the grid; it stays null until a non-zero collection has loaded.
     */
    private List<Map<String, String>> myListData;//我收藏的衣服的列表数据

    private HaveClothesRVAdapter haveClothesRVAdapter;//我收藏的衣服列表的适配器

    private Handler handler;//处理http请求返回内容的handler
    /**
     * Read once in onCreate and defaulted to "0" when empty; "0" makes the main button open
     * JoinMembActivity.
     */
    private String userLevel;//用户等级

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);//xutils框架的注解初始化
        EventBus.getDefault().register(this);//注册Eventbus,以便于删除我的收藏时回调
        userLevel = UserManager.getUserInfo("user_level");//获取用户等级
        if (TextUtils.isEmpty(userLevel)) {//初始化用户等级
            userLevel = 0 + "";
        }
        // Both branches show 3 for now; setSelectData later replaces it with the server's
        // total_number.
        if (userLevel.equals("0")) {//根据用户等级设置按钮文字
            maxNumbTV.setText("3");
            mainBut.setText("开通会员");
        } else {
            maxNumbTV.setText("3");
            mainBut.setText("确认并立即配送");
        }
        setSystemBar();//设置透明状态栏
        initHandler();//初始化handler
        getMyClothesData();//获取我的收藏衣服信息
        scrollView.smoothScrollTo(10, 10);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and on every return to the foreground, so the selected slots are
        // refetched each time the screen is shown again.
        getSelClothesData();//获取已选择衣服信息
    }

    /**
     * 初始化handler
     */
    private void initHandler() {
        // The no-argument Handler binds to the Looper of the thread that creates it, here the main
        // thread in onCreate, so handleMessage may touch views.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // A null model means handleErrorMessage judged the reply an error, and no branch
                // runs for any request code.
                ResposeModle modle = HttpHelper.handleErrorMessage(MyClothesActivity.this, msg);//处理请求返回信息
                if (modle != null) {
                    if (msg.arg1 == 100) {//请求时传入的参数100,已选择衣服数据
                        // The unchecked cast needs the data to be a map holding total_number,
                        // count and goods, as setSelectData reads them.
                        selData = (Map<String, Object>) modle.getData();
                        setSelectData();
                    } else if (msg.arg1 == 200) {//我的收藏衣服数据
                        myData = (Map<String, Object>) modle.getData();
                        setMyData();
                    } else if (msg.arg1 == 300) {//删除已选择衣服数据成功后
                        ToastUtils.showShort(MyClothesActivity.this, modle.getMessage());
                        getSelClothesData();
                    } else if (msg.arg1 == 800) {//删除我收藏的衣服数据成功
                        ResposeModle delModle = HttpHelper.handleErrorMessage(MyClothesActivity.this, msg);
                        if (delModle != null) {
                            // msg.what carries the position that onEvent set, and remove(int)
                            // removes by index, so the row at that position goes. The count shown
                            // then comes from the local size without a refetch.
                            myListData.remove(msg.what);//删除本地我的收藏列表数据
                            haveNumbTV.setText(myListData.size() + "");
                            haveClothesRVAdapter.notifyDataSetChanged();
                            if (myListData.isEmpty()) {
                                noMyClothesV.setVisibility(View.VISIBLE);
                                haveMyClothesV.setVisibility(View.GONE);
                            }
                        }
                    } else if (msg.arg1 == 900) {//添加我的收藏衣服数据成功后走
                        ToastUtils.showShort(MyClothesActivity.this, "添加成功");
                        getSelClothesData();
                    }
                }
            }
        };
    }

    /**
     * 设置我的收藏衣服数据到界面
     */
    private void setMyData() {
        // The cast needs count to be stored as a Double; for example, 4.0 becomes 4.
        Double a = (Double) myData.get("count");
        int count = a.intValue();
        // With a count of zero, no adapter is created and myListData stays null.
        if (count == 0) {//根据有没有收藏衣服设置是否显示对应的view
            noMyClothesV.setVisibility(View.VISIBLE);
            haveMyClothesV.setVisibility(View.GONE);
        } else {
            haveNumbTV.setText(count + "");
            // Each call builds a new two-column vertical layout manager and a new adapter.
            ExStaggeredGridLayoutManager haveManager = new ExStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            haveRV.setLayoutManager(haveManager);
            haveRV.setItemAnimator(new DefaultItemAnimator());
            myListData = (List<Map<String, String>>) myData.get("goods");
            // The activity's handler goes into the adapter, so the messages the adapter posts
            // through it land in handleMessage.
            haveClothesRVAdapter = new HaveClothesRVAdapter(MyClothesActivity.this, myListData, handler);
            haveRV.setAdapter(haveClothesRVAdapter);
        }
    }

    /**
     * 设置已选择衣服数据
     */
    private void setSelectData() {
        // Re-enabled first, with its text, so a button that was disabled by an earlier full
        // selection recovers when the count drops.
        mainBut.setEnabled(true);
        mainBut.setText(userLevel.equals("0") ? "开通会员" : "确认并立即配送");
        // Both this line and the parse below need total_number's text to be a plain integer such
        // as "3".
        maxNumbTV.setText(selData.get("total_number").toString());
        int totalNumber = Integer.parseInt(selData.get("total_number").toString());
        // The server's count drives the number shown and the final check, while the slots drawn
        // follow the size of the goods list, so the two are read separately.
        Double selConut = (Double) selData.get("count");
        int count = selConut.intValue();
        seletedNumbTV.setText(String.valueOf(count));//设置已选择的衣服数量
        selListData = null;
        int selCount = 0;
        // If goods is missing (size() on null throws) or is not a list, the catch leaves an empty
        // list with selCount 0, so the empty-state view is shown.
        try {
            selListData = (List<Map<String, String>>) selData.get("goods");
            selCount = selListData.size();
        } catch (Exception e) {
            selListData = new ArrayList<Map<String, String>>();
        }
        selClothesCount = 0;
        // Only sizes 0 to 3 are drawn; a longer list matches no case, which leaves the slot views
        // as they were and selClothesCount at 0.
        switch (selCount) {
            case 0:
                selV_1.setVisibility(View.GONE);
                selV_2.setVisibility(View.GONE);
                selV_3.setVisibility(View.GONE);
                noSelClothesV.setVisibility(View.VISIBLE);
                break;
            case 1:
                selV_1.setVisibility(View.VISIBLE);
                selV_2.setVisibility(View.GONE);
                selV_3.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(selListData.get(0).get("image"), new ImageViewAware(img_1_IV));
                size_1_TV.setText(selListData.get(0).get("size"));
                // Status "1" shows confirm; any other value shows delete and adds one to
                // selClothesCount. For example, statuses "1", "0", "2" in case 3 give one confirm,
                // two deletes and a count of 2.
                if (selListData.get(0).get("status").equals("1")) {
                    confirm_1_But.setVisibility(View.VISIBLE);
                    del_1_But.setVisibility(View.GONE);
                } else {
                    selClothesCount++;
                    confirm_1_But.setVisibility(View.GONE);
                    del_1_But.setVisibility(View.VISIBLE);
                }
                noSelClothesV.setVisibility(View.GONE);
                break;
            case 2:
                selV_1.setVisibility(View.VISIBLE);
                selV_2.setVisibility(View.VISIBLE);
                selV_3.setVisibility(View.GONE);
                ImageLoader.getInstance().displayImage(selListData.get(0).get("image"), new ImageViewAware(img_1_IV));
                size_1_TV.setText(selListData.get(0).get("size"));
                ImageLoader.getInstance().displayImage(selListData.get(1).get("image"), new ImageViewAware(img_2_IV));
                size_2_TV.setText(selListData.get(1).get("size"));
                if (selListData.get(0).get("status").equals("1")) {
                    confirm_1_But.setVisibility(View.VISIBLE);
                    del_1_But.setVisibility(View.GONE);
                } else {
                    selClothesCount++;
                    confirm_1_But.setVisibility(View.GONE);
                    del_1_But.setVisibility(View.VISIBLE);
                }
                if (selListData.get(1).get("status").equals("1")) {
                    confirm_2_But.setVisibility(View.VISIBLE);
                    del_2_But.setVisibility(View.GONE);
                } else {
                    selClothesCount++;
                    confirm_2_But.setVisibility(View.GONE);
                    del_2_But.setVisibility(View.VISIBLE);
                }
                noSelClothesV.setVisibility(View.GONE);
                break;
            case 3:
                selV_1.setVisibility(View.VISIBLE);
                selV_2.setVisibility(View.VISIBLE);
                selV_3.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().displayImage(selListData.get(0).get("image"), new ImageViewAware(img_1_IV));
                size_1_TV.setText(selListData.get(0).get("size"));
                ImageLoader.getInstance().displayImage(selListData.get(1).get("image"), new ImageViewAware(img_2_IV));
                size_2_TV.setText(selListData.get(1).get("size"));
                ImageLoader.getInstance().displayImage(selListData.get(2).get("image"), new ImageViewAware(img_3_IV));
                size_3_TV.setText(selListData.get(2).get("size"));
                if (selListData.get(0).get("status").equals("1")) {
                    confirm_1_But.setVisibility(View.VISIBLE);
                    del_1_But.setVisibility(View.GONE);
                } else {
                    selClothesCount++;
                    confirm_1_But.setVisibility(View.GONE);
                    del_1_But.setVisibility(View.VISIBLE);
                }
                if (selListData.get(1).get("status").equals("1")) {
                    confirm_2_But.setVisibility(View.VISIBLE);
                    del_2_But.setVisibility(View.GONE);
                } else {
                    selClothesCount++;
                    confirm_2_But.setVisibility(View.GONE);
                    del_2_But.setVisibility(View.VISIBLE);
                }
                if (selListData.get(2).get("status").equals("1")) {
                    confirm_3_But.setVisibility(View.VISIBLE);
                    del_3_But.setVisibility(View.GONE);
                } else {
                    selClothesCount++;
                    confirm_3_But.setVisibility(View.GONE);
                    del_3_But.setVisibility(View.VISIBLE);
                }
                noSelClothesV.setVisibility(View.GONE);
                break;
        }
        // Only level "1" users get the disabled button, and only when the selected count equals
        // total_number exactly and every slot is already in an order.
        if (UserManager.getUserInfo("user_level").equals("1") && count == totalNumber && selClothesCount == 0) {//会员已选满最大数量时禁用按钮
            mainBut.setText("已达到最大租衣数");
            mainBut.setEnabled(false);
        }
    }

    /**
     * 获取已选择衣服的数据
     */
    private void getSelClothesData() {
        // Sends no parameters; the reply comes back with arg1 100 and is drawn by setSelectData.
        HttpHelper.postRequest(this, URL.MY_CHOTHES_SELECT, null, handler, 100, 1);
    }

    /**
     * 获取我收藏的衣服的数据
     */
    private void getMyClothesData() {
        // The reply comes back with arg1 200 and goes to setMyData.
        HttpHelper.postRequest(this, URL.MY_CHOTHES_LIST, null, handler, 200, 1);
    }

    /**
     * 删除已选择衣服
     */
    @Event({R.id.delet_sel_1_but_item_selected_mcf, R.id.delet_sel_2_but_item_selected_mcf, R.id.delet_sel_3_but_item_selected_mcf})
    private void delSelClothes(View view) {
        // Maps each slot's delete button to a zero-based index into selListData.
        switch (view.getId()) {
            case R.id.delet_sel_1_but_item_selected_mcf:
                deleteSelData(0);
                break;
            case R.id.delet_sel_2_but_item_selected_mcf:
                deleteSelData(1);
                break;
            case R.id.delet_sel_3_but_item_selected_mcf:
                deleteSelData(2);
                break;
        }
    }

    /**
     * 删除已选择的衣服请求
     *
     * @param position 删除已选择衣服列表的第几个衣服，从0开始
     */
    private void deleteSelData(int position) {
        Map<String, String> map = new HashMap<String, String>();
        // The button exists only for drawn slots, so the position is in range while selListData is
        // unchanged; the 300 reply shows the server message and refetches the selection.
        map.put("id", selListData.get(position).get("id"));
        HttpHelper.postRequest(this, URL.DELETE_SEL_CLOTHES, map, handler, 300, 1);
    }

    /**
     * 参加会员，或者选择衣服，根据用户等级
     */
    @Event(R.id.joinmemeb_but_mcf)
    private void joinMemb(View view) {
        // Level "0" always goes to JoinMembActivity, whatever is selected.
        if (userLevel.equals("0")) {
            Intent intent = new Intent();
            intent.setClass(MyClothesActivity.this, JoinMembActivity.class);
            startActivity(intent);
        } else {
            // Both the drawn server count and selClothesCount must be non-zero to reach
            // ConfirmOderActivity; each check shows the same toast.
            if (seletedNumbTV.getText().toString().equals("0")) {
                ToastUtils.showShort(MyClothesActivity.this, "请先选择要租赁的衣服");
                return;
            }
            if (selClothesCount == 0) {
                ToastUtils.showShort(MyClothesActivity.this, "请先选择要租赁的衣服");
                return;
            }
            Intent intent = new Intent();
            intent.setClass(MyClothesActivity.this, ConfirmOderActivity.class);
            startActivity(intent);
        }
    }

    /**
     * EventBus回调用于删除我的收藏
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(DeleteMyCollectionEvent deleteMyCollectionEvent) {
        // positon indexes myListData; a whole Message is passed so the position rides along in
        // what, while arg1 800 routes the reply in handleMessage.
        Map<String, String> httpData = new HashMap<String, String>();
        httpData.put("id", myListData.get(deleteMyCollectionEvent.positon).get("id"));
        Message msg = new Message();
        msg.what = deleteMyCollectionEvent.positon;
        msg.arg1 = 800;
        HttpHelper.postRequest(this, URL.DELET_COLLECT, httpData, handler, msg, 1);
    }

    /**
     * 返回按钮
     */
    @Event(R.id.back_iv_mcf)
    private void bakc(View view) {
        finish();
    }

    /**
     * 设置状态栏和底部导航栏
     */
    private void setSystemBar() {
        // FLAG_TRANSLUCENT_STATUS exists only from API 19, so older versions skip it; the tint
        // manager is set up on every version.
        if (Build.VERSION.SDK_INT >= 19) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        tintManager.setTintColor(Color.parseColor("#F35C85"));
    }

    /**
     * Sets or clears only the translucent-status bit, keeps the other window flags, and writes the
     * changed attributes back to the window.
     */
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

    @Override
    protected void onDestroy() {
        // Unregistering before super pairs with the register in onCreate, so no later event
        // reaches this destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
