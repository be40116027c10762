/*
 * Shows the wallet's income or expense records in a pull-to-refresh list, loaded page by page from
 * the server. onCreate injects views, builds the handler and the adapter, then starts a refresh. A
 * pull-down resets page to 1 and calls getData(1), which clears the list, while a pull-up advances
 * page and calls getData(2). getData posts type and page with result code 100 or 200, and the
 * handler branches on that code, appending returned rows to the shared data list through
 * setDataToView. The income and expense buttons change type and refresh again.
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
import android.widget.Button;

import com.teltador.xingdyg.adapter.WalletHisAdapter;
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
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 钱包收支记录
 */
@ContentView(R.layout.activity_wallet_his)
public class WalletHisActivity extends Activity {
    @ViewInject(R.id.rl_whis_act)
    private PullToRefreshLayout rl;//下拉框
    @ViewInject(R.id.lv_whis_act)
    private PullableListView lv;//记录列表
    @ViewInject(R.id.income_but_wallet_his_act)
    private Button inComeBut;//收入按钮
    @ViewInject(R.id.outlay_but_wallet_his_act)
    private Button outLayBut;//支出按钮

    private Handler handler;

    /**
     * Backing list handed to hisAdapter in initView; it is only cleared and appended to, never
     * reassigned, so the adapter keeps showing this same list.
     */
    private List<Map<String, Object>> data;//listView的data
    private WalletHisAdapter hisAdapter;
    /**
     * Latest page from the server, cast from the response data in the handler and read by
     * setDataToView.
     */
    private List<Map<String, Object>> dataTemp;//获取到的网络data
    private int page = 1;//刷新页码
    /**
     * Sent as the type parameter by getData; onClick sets it to 1 or 2 before refreshing.
     */
    private int type = 1;//1为收入 2为支出

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        setSystemBar();//状态栏
        initHandler();//初始化handler
        // initView must run before the refresh below, since getData clears data and notifies
        // hisAdapter, both created there.
        initView();
        rl.autoRefresh();
    }

    private void initView() {
        //下拉刷新
        rl.setPullDownEnable(true);
        rl.setPullUpEnable(true);
        rl.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
                // A pull-down starts over: page goes back to 1, and getData(1) empties the list
                // before the request.
                page = 1;
                getData(1);
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
                // The page counts up on every pull-up (a failed one steps it back), and only
                // onRefresh sets it back to 1.
                page++;
                getData(2);
            }
        });
        data = new ArrayList<Map<String, Object>>();
        hisAdapter = new WalletHisAdapter(this,data);
        lv.setAdapter(hisAdapter);
    }

    private void initHandler() {
        handler = new Handler() {
            public void handleMessage(Message msg) {
                // Code 100 answers a refresh. A non-null model from handleErrorMessage ends the
                // refresh with state 0 even if the cast or append throws, which only shows a
                // toast; a null model ends it with state 1.
                if (msg.arg1 == 100) { //刷新操作返回的结果
                    ResposeModle resposeModle = HttpHelper.handleErrorMessage(getBaseContext(), msg);
                    if (resposeModle != null) {
                        try {
                            dataTemp = (List<Map<String, Object>>) resposeModle.getData();
                            setDataToView();
                        } catch (Exception e) {
                            ToastUtils.showShort(WalletHisActivity.this,"\u6ca1\u6709\u6570\u636e");
                        }
                        //刷新成功
                        rl.refreshFinish(0);
                    } else {
                        //刷新失败
                        rl.refreshFinish(1);
                    }
                } else if (msg.arg1 == 200) { //加载更多操作返回的结果
                    // Code 200 answers a load-more. A null or empty page ends with state 3 and
                    // leaves the list as it is. On either failure path page is stepped back: a
                    // failed request for page 3 leaves page at 2, so the next pull-up asks for
                    // page 3 again.
                    ResposeModle resposeModle = HttpHelper.handleErrorMessage(getBaseContext(), msg);
                    if (resposeModle != null) {
                        try {
                            dataTemp = (List<Map<String, Object>>) resposeModle.getData();
                            if (dataTemp == null || dataTemp.size() == 0) {
                                rl.loadmoreFinish(3);
                            } else {
                                setDataToView();
                                rl.loadmoreFinish(3);
                            }
                        } catch (Exception e) {
                            ToastUtils.showShort(WalletHisActivity.this,"\u6ca1\u6709\u6570\u636e");
                            //加载失败
                            page--;
                            rl.loadmoreFinish(1);
                        }
                    } else {
                        //加载失败
                        page--;
                        rl.loadmoreFinish(1);
                    }
                } else {
                    //加载失败
                    rl.loadmoreFinish(1);
                }
            }
        };
    }

    //将返回数据放入视图中
    private void setDataToView() {
        // Null data only shows a toast. Otherwise each row is appended in server order after the
        // rows already shown, and the adapter is told to redraw once.
        if(dataTemp == null){
            ToastUtils.showShort(WalletHisActivity.this, "\u6ca1\u6709\u6570\u636e");
        }else{
            for(int i = 0;i < dataTemp.size();i++){
                data.add(dataTemp.get(i));
            }
            hisAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Switching tabs highlights the chosen button, sets type and starts a refresh, which resets
     * page and clears the old tab's rows.
     */
    @Event({R.id.back_wallet_his_act,R.id.outlay_but_wallet_his_act,R.id.income_but_wallet_his_act})
    private void onClick(View view) {
        switch (view.getId()) {
            case R.id.back_wallet_his_act://返回
                finish();
                break;
            case R.id.income_but_wallet_his_act://收入记录
                inComeBut.setBackgroundResource(R.drawable.bg_but_solid_blue);
                outLayBut.setBackgroundResource(R.drawable.bg_but_stoke_black);
                type = 1;
                rl.autoRefresh();
                break;
            case R.id.outlay_but_wallet_his_act://支出记录
                outLayBut.setBackgroundResource(R.drawable.bg_but_solid_blue);
                inComeBut.setBackgroundResource(R.drawable.bg_but_stoke_black);
                type = 2;
                rl.autoRefresh();
                break;
        }
    }

    /**
     * tag 1 means refresh and tag 2 means load-more. On refresh the list is emptied and redrawn
     * before the request, so stale rows vanish at once. The request then carries type and page;
     * for example, the third page of expenses sends type=2 and p=3 with code 200.
     */
    private void getData(int tag) {
        if(tag == 1){
            data.clear();
            hisAdapter.notifyDataSetChanged();
        }
        final int TAG = 0;
        Map<String,String> httpData = new HashMap<String,String>();
        httpData.put("type",String.valueOf(type));//类型
        httpData.put("p",String.valueOf(page));//页码
        if(tag == 1){
            HttpHelper.postRequest(this, URL.WALLET_HIS, httpData, handler, 100, TAG);
        }else{
            HttpHelper.postRequest(this, URL.WALLET_HIS, httpData, handler, 200, TAG);
        }
    }

    /**
     * 设置状态栏样式
     */
    private void setSystemBar() {
        // 初始化状态栏
        if (Build.VERSION.SDK_INT >= 19) {
            // FLAG_TRANSLUCENT_STATUS exists from API 19, so the flag is only set there; the tint
            // manager below then tints the status and navigation bars.
            setTranslucentStatus(true);
        }
        SystemBarTintManager tintManager = new SystemBarTintManager(this);
        tintManager.setStatusBarTintEnabled(true);
        tintManager.setNavigationBarTintEnabled(true);
        // 自己定义顶部菜单栏的颜色
        tintManager.setTintColor(Color.parseColor("#F35C85"));
    }

    @TargetApi(19)
    private void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        // OR-ing sets only this flag bit, and AND-ing with its complement clears only it, leaving
        // the window's other flags intact; setAttributes applies the change.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
