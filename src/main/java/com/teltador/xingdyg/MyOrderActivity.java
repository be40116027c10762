/*
 * Lists the user's orders page by page in a pull-to-refresh list. Pulling down resets page to 1
 * and requests with code 100, whose reply replaces the rows; pulling up increments page and
 * requests with code 200, whose reply appends. Each reply passes through dataTemp into data, the
 * list the adapter holds, before the layout is told the refresh or load has finished. onCreate
 * runs initHandler and initView before autoRefresh because the first refresh needs both the
 * handler and the adapter.
 */
package com.teltador.xingdyg;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltador.xingdyg.adapter.OrderListAdapter;
import com.teltador.xingdyg.http.HttpHelper;
import com.teltador.xingdyg.http.ResposeModle;
import com.teltador.xingdyg.http.URL;
import com.teltador.xingdyg.utils.ToastUtils;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.PullableListView;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 我的订单界面
 */
@ContentView(R.layout.activity_my_order)
public class MyOrderActivity extends Activity {
    @ViewInject(R.id.rl_my_order_act)
    private PullToRefreshLayout rl;
    @ViewInject(R.id.lv_my_order_act)
    private PullableListView lv;
    @ViewInject(R.id.leftimg_title_myorder_activity)
    private ImageView titleImg_left;
    @ViewInject(R.id.text_title_myorder_activity)
    private TextView titleTV;

    private OrderListAdapter adapter;
    private List<Map<String, Object>> data;
    /**
     * Holds only the latest page; updateList copies it into data and then empties it.
     */
    private List<Map<String, Object>> dataTemp;
    private Handler handler;
    /**
     * One-based page number sent as "p". It is incremented before a load-more request and
     * decremented only when that reply is an error, so the next pull asks for the same page; an
     * empty page leaves it incremented.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        setSystemBar();
        initTitle();
        initHandler();
        initView();
        rl.autoRefresh();
    }

    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Refresh reply: a non-empty page replaces the rows, while an empty one only shows
                // a toast and keeps the old rows. refreshFinish gets 0 after a usable reply and 1
                // after an error.
                if (msg.arg1 == 100) {
                    ResposeModle model = HttpHelper.handleErrorMessage(MyOrderActivity.this, msg);
                    if (model != null) {
                        // A data value that is not a list falls back to an empty list and is
                        // treated as having no orders.
                        try {
                            dataTemp = (List<Map<String, Object>>) model.getData();
                        } catch (Exception e) {
                            dataTemp = new ArrayList<Map<String, Object>>();
                        }
                        if (dataTemp != null && dataTemp.size() > 0) {
                            updateList(1);
                        } else {
                            ToastUtils.showShort(MyOrderActivity.this, "您还没有订单");
                        }
                        rl.refreshFinish(0);
                    } else {
                        rl.refreshFinish(1);
                    }
                } else if (msg.arg1 == 200) {
                    ResposeModle model = HttpHelper.handleErrorMessage(MyOrderActivity.this, msg);
                    if (model != null) {
                        try {
                            dataTemp = (List<Map<String, Object>>) model.getData();
                        } catch (Exception e) {
                            dataTemp = new ArrayList<Map<String, Object>>();
                        }
                        if (dataTemp != null && dataTemp.size() > 0) {
                            updateList(2);
                            // Load-more finishes with 0 when rows were added, 3 when the page was
                            // empty and 1 on error.
                            rl.loadmoreFinish(0);
                        } else {
                            rl.loadmoreFinish(3);
                        }
                    } else {
                        page--;
                        rl.loadmoreFinish(1);
                    }
                }
            }
        };
    }

    /**
     * 更新数据
     *
     * @param type 1为刷新，清空原数据；其他为加载更多
     */
    private void updateList(int type) {
        // Type 1 clears first so a refresh replaces the rows; any other type appends. For example,
        // 10 rows plus a 5-row page give 15.
        if (type == 1)
            data.clear();
        for (int i = 0; i < dataTemp.size(); i++) {
            data.add(dataTemp.get(i));
        }
        adapter.notifyDataSetChanged();
        dataTemp.clear();
    }

    private void initView() {
        rl.setPullDownEnable(true);
        rl.setPullUpEnable(true);
        rl.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                page = 1;
                getData(1);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                page++;
                getData(2);
            }
        });
        // data is assigned only here and never replaced, because the adapter keeps this reference
        // and later updates mutate it in place.
        data = new ArrayList<Map<String, Object>>();
        adapter = new OrderListAdapter(this, data);
        lv.setAdapter(adapter);
    }

    /**
     * 获取数据
     *
     * @param type 1为刷新，其他为加载更多
     */
    private void getData(int type) {
        Map<String, String> httpData = new HashMap<String, String>();
        httpData.put("p", String.valueOf(page));
        // Type 1 uses request code 100 and any other type uses 200, which selects the branch in
        // handleMessage.
        if (type == 1)
            HttpHelper.postRequest(this, URL.MY_ORDER, httpData, handler, 100, 0);
        else
            HttpHelper.postRequest(this, URL.MY_ORDER, httpData, handler, 200, 0);
    }

    /**
     * 设置系统状态栏和导航栏
     */
    private void setSystemBar() {
        // The translucent flag needs API 19, so older versions get only the tint.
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
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }

        win.setAttributes(winParams);

    }

    /**
     * 标题的初始化
     */
    private void initTitle() {
        // The left title image acts as a back button and finishes the activity.
        titleImg_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleImg_left.setVisibility(View.VISIBLE);
        titleTV.setText("我的订单");
    }
}
