/*
 * Shows a two-column grid of goods from the goods_list endpoint, filtered by the "type" extra:
 * popular, new, by occasion, by theme, combined search or keyword search. Pull-down reloads page 1
 * and pull-up asks for the next page. Both go through getData, which posts with request code 100
 * for refresh or 200 for load-more. The Handler from initHandler parses each reply into dataTemp
 * and merges it into the adapter's list through setData. The extras are read in onCreate before
 * initTitle and getData use them, and the handler must exist before the first request is sent.
 */
package com.teltador.xingdyg;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltador.xingdyg.adapter.ClothesListAdapter;
import com.teltador.xingdyg.http.HttpHelper;
import com.teltador.xingdyg.http.ResposeModle;
import com.teltador.xingdyg.utils.ToastUtils;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.PullableRecyclerView;
import com.orhanobut.logger.Logger;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_clo_list)
public class ClothesListActivity extends Activity {

    /**
     * Receives the HTTP replies; getData passes it to every request, so it must be assigned before
     * the first load.
     */
    private Handler handler;

    private String type;
    /**
     * One-based page number sent as "p"; load-more raises it before requesting and the handler
     * lowers it again when that page fails or comes back empty.
     */
    private int page = 1;
    @ViewInject(R.id.rl_clo_list_act)
    private PullToRefreshLayout rl;
    @ViewInject(R.id.rv_clo_list_act)
    private PullableRecyclerView rv;
    /**
     * The list the adapter was built with; it is changed in place and never replaced, so
     * notifyDataSetChanged sees every change.
     */
    private List<Map<String, Object>> data;
    /**
     * Holds the items of the latest reply only, until setData copies them into data and clears it.
     */
    private List<Map<String, Object>> dataTemp;
    private ClothesListAdapter adapter;

    @ViewInject(R.id.title_advise_activity)
    private View titleBar;
    private ImageView titleImg_left;
    private ImageView titleImg_right;
    private TextView titleTV;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before any @ViewInject field (rl, rv, titleBar) is used below.
        x.view().inject(this);
        setSystemBar();
        // Every later branch compares this string with equals(), so the activity expects the
        // "type" extra to be present.
        type = getIntent().getExtras().getString("type");
        // A combined search carries all of its filters as extras; they are read once here and
        // reused on every page request.
        if (type.equals("5")) {
            Bundle params = getIntent().getExtras();
            cType = params.getString("goods_rela");
            changhe = params.getString("goods_occasion");
            style = params.getString("goods_style");
            size = params.getString("goods_size");
            stock = params.getString("stock");
            keyword = params.getString("keyword");
            Logger.d(cType + "--" + changhe + "--" + style + "--" + size + "--" + stock + "--" + keyword);
        }
        if (type.equals("6"))
            keyword = getIntent().getExtras().getString("keyword");

        // initTitle reads keyword for type 6, so it runs after the extras above are stored.
        initTitle();
        initView();
        // Must come before autoRefresh, which starts the first getData call and passes the handler
        // along.
        initHandler();
        rl.autoRefresh();
    }

    private void initView() {
        rl.setPullDownEnable(true);
        rl.setPullUpEnable(true);
        rl.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A refresh always starts again from the first page; loadType 1 makes the reply
                // replace the list.
                page = 1;
                getData(1);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // Example: after pages 1 and 2 are shown, page becomes 3 and that page is
                // requested with loadType 2.
                page++;
                getData(2);
            }
        });
        // Span count 2 gives two items per row.
        GridLayoutManager manager = new GridLayoutManager(this, 2);
        rv.setLayoutManager(manager);
        data = new ArrayList<>();
        adapter = new ClothesListAdapter(this, data);
        rv.setAdapter(adapter);
    }

    /**
     * Filters for type 5 and the keyword for type 6; they default to "" so the emptiness checks in
     * getData hold for other types.
     */
    private String cType = "";
    private String changhe = "";
    private String style = "";
    private String size = "";
    private String stock = "";
    private String keyword = "";

    // type代码：  1-人气	2-上新	3-场合	4-潮装扮	5-综合搜索  6-关键字搜索
    private void getData(int loadType) {
        // Builds the POST body from the type; for type 5 only filters that are non-empty are sent,
        // so an unset filter does not narrow the search.
        Map<String, String> httpData = new HashMap<>();
        if (type.equals("1")) {
            httpData.put("goods_hot", "1");
        } else if (type.equals("2")) {
            httpData.put("goods_new", "1");
        } else if (type.equals("3")) {
            // Types 3 and 4 read the "id" extra again on every request rather than caching it.
            String temp = getIntent().getExtras().getString("id");
            httpData.put("goods_occasion", temp);
        } else if (type.equals("4")) {
            String temp = getIntent().getExtras().getString("id");
            httpData.put("goods_theme", temp);
        } else if (type.equals("5")) {
            if (!TextUtils.isEmpty(cType)) {
                httpData.put("goods_rela", cType);
            }
            if (!TextUtils.isEmpty(changhe)) {
                httpData.put("goods_occasion", changhe);
            }
            if (!TextUtils.isEmpty(keyword)) {
                httpData.put("keyword", keyword);
            }
            if (!TextUtils.isEmpty(size)) {
                httpData.put("goods_size", size);
            }
            if (!TextUtils.isEmpty(style)) {
                httpData.put("goods_style", style);
            }
            if (!TextUtils.isEmpty(stock)) {
                // The screen's "stock" filter goes to the server under the key "inventory".
                httpData.put("inventory", stock);
            }
        } else if (type.equals("6")) {
            httpData.put("keyword", keyword);
        }
        // Sent as text; for example page 3 becomes "3".
        httpData.put("p", "" + page);
        // The request code picks the reply path in the handler: 100 replaces the list and 200
        // appends to it.
        if (loadType == 1)
            HttpHelper.postRequest(this, "http://shop.example/api/product/goods_list", httpData, handler, 100, 0);
        else
            HttpHelper.postRequest(this, "http://shop.example/api/product/goods_list", httpData, handler, 200, 0);
    }

    private void setData(int mode) {
        // Mode 1 (refresh) drops the old items first; mode 2 (load-more) keeps them and appends.
        if (mode == 1)
            data.clear();
        for (int i = 0; i < dataTemp.size(); i++) {
            data.add(dataTemp.get(i));
        }
        adapter.notifyDataSetChanged();
        // Clearing afterwards empties the list object taken from the reply, so its items survive
        // only in data.
        dataTemp.clear();
    }

    // 处理消息并显示数据
    private void initHandler() {
        // The handler tells the two reply kinds apart by msg.arg1, which matches the 100 or 200
        // code passed to postRequest.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.arg1 == 100) {
                    // A null model means handleErrorMessage rejected the reply; the refresh is
                    // then closed with code 1.
                    ResposeModle modle = HttpHelper.handleErrorMessage(getBaseContext(), msg);
                    try {
                        if (modle != null) {
                            // An unchecked cast; if the payload is not a list of maps, the catch
                            // below shows the "no data" toast.
                            dataTemp = (List<Map<String, Object>>) modle.getData();
                            if (dataTemp == null || dataTemp.size() == 0) {
                                ToastUtils.showShort(ClothesListActivity.this, "没有数据");
                            } else {
                                setData(1);
                            }
                            // Code 0 is sent whenever a model came back, even when it held no
                            // items and only the toast was shown.
                            rl.refreshFinish(0);
                        } else {
                            rl.refreshFinish(1);
                        }
                    } catch (Exception e) {
                        ToastUtils.showShort(getBaseContext(), "没有数据");
                        // refreshFinish is wrapped a second time because it can throw here too,
                        // and that would escape the handler.
                        try {
                            rl.refreshFinish(1);
                        } catch (Exception ee) {
                            Logger.e("PullToRefreshLayout is finishing");
                        }
                    }
                }
                // A load-more reply does not clear the list; on an empty or failed page the page
                // counter is stepped back so the next pull asks for the same page again.
                if (msg.arg1 == 200) {
                    ResposeModle modle = HttpHelper.handleErrorMessage(getBaseContext(), msg);
                    if (modle != null) {
                        try {
                            // A cast failure is swallowed, and dataTemp then keeps its earlier
                            // value, which setData left empty.
                            dataTemp = (List<Map<String, Object>>) modle.getData();
                        } catch (Exception e) {
                        }
                        if (dataTemp == null || dataTemp.size() == 0) {
                            rl.loadmoreFinish(3);
                            // Example: page 4 is requested, the reply has no items, so page
                            // returns to 3 and the list is unchanged.
                            page--;
                        } else {
                            setData(2);
                            rl.loadmoreFinish(0);
                        }
                    } else {
                        // No model came back, so nothing is appended and the page number is rolled
                        // back as well.
                        rl.loadmoreFinish(1);
                        page--;
                    }
                }
            }
        };
    }

    private void initTitle() {
        titleImg_left = (ImageView) titleBar.findViewById(R.id.leftimg_custom_title);
        titleImg_left.setVisibility(View.VISIBLE);
        titleImg_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        titleImg_right = (ImageView) titleBar.findViewById(R.id.rightimg_custom_title);
        titleImg_right.setVisibility(View.GONE);
        titleTV = (TextView) titleBar.findViewById(R.id.title_custom_title);
        // The title follows the same type codes as getData; type 3 takes its title from the
        // "title" extra and type 6 shows the search keyword itself.
        if (type.equals("1")) {
            titleTV.setText("人气");
        } else if (type.equals("2")) {
            titleTV.setText("上新");
        } else if (type.equals("3")) {
            titleTV.setText(getIntent().getExtras().getString("title"));
        } else if (type.equals("4")) {
            // Theme id "4" gets its own heading, and every other theme id shares the generic one.
            if (getIntent().getExtras().getString("id").equals("4")) {
                titleTV.setText("人气推荐");
            } else {
                titleTV.setText("潮装扮");
            }
        } else if (type.equals("5")) {
            titleTV.setText("综合搜索");
        } else if (type.equals("6")) {
            titleTV.setText(keyword);
        }

    }


    private void setSystemBar() {
        // The translucent status flag exists only from API 19, matching the @TargetApi on
        // setTranslucentStatus.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        // The same fixed tint colour is used for both the status bar and the navigation bar.
        tintManager.setTintColor(Color.parseColor("#F35C85"));
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            // Only this flag bit is set or cleared; the window's other flags are kept.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
