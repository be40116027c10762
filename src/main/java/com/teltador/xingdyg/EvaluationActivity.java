/*
 * Shows the goods-evaluation screen: the title bar, a list of goods in a list view that fits
 * inside a scroll view, and a text box for the review. The list is filled from locally built
 * sample maps passed to GoodsEvaListAdapter, and no request is made in this class.
 */
package com.teltador.xingdyg;

import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.teltador.xingdyg.adapter.GoodsEvaListAdapter;
import com.teltador.xingdyg.view.ScrollViewContentListView;
import com.readystatesoftware.systembartint.SystemBarTintManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_evaluation)
public class EvaluationActivity extends Activity {

    /**
     * 标题
     */
    @ViewInject(R.id.leftimg_title_evaluation_activity)
    private ImageView titleImg_left;
    @ViewInject(R.id.text_title_evaluation_activity)
    private TextView titleTV;

    /**
     * A list view subclass meant to sit inside the screen's scroll view.
     */
    @ViewInject(R.id.goods_lv_eva_Act)
    private ScrollViewContentListView goodsLV;    //商品列表
    /**
     * Holds the review text; this class binds it but never reads it.
     */
    @ViewInject(R.id.eva_et_eva_Act)
    private EditText evaET;    //商品评价

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before initTitle and initData, which use the bound views.
        x.view().inject(this);
        setSystemBar();
        initTitle();
        initData();
    }

    /**
     * Builds two entries with the keys the adapter reads: goodname, goodprice, goodsize and
     * goodnumb.
     */
    private void initData() {
        List<Map<String, String>> data = new ArrayList<>();
        for (int i = 0; i < 2; i++) {
            Map<String, String> temp = new HashMap<>();
            temp.put("goodname", "时尚连衣裙");
            // The index is put in front of the text; for i = 1 the price string is "1200.00" and
            // the count is "1".
            temp.put("goodprice", i + "200.00");
            temp.put("goodsize", "S");
            temp.put("goodnumb", "" + i);
            data.add(temp);
        }
        // The adapter gets the finished list once, so it needs no later notify call.
        GoodsEvaListAdapter adapter = new GoodsEvaListAdapter(this, data);
        goodsLV.setAdapter(adapter);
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
            // Only this bit is set or cleared; the window's other flags are kept.
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }


    //-----------------------初始化标题栏
    private void initTitle() {
        // Unlike the other screens, this title bar's views are injected directly instead of being
        // looked up inside an included layout.
        titleImg_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        titleImg_left.setVisibility(View.VISIBLE);
        // The title comes from a string resource rather than from literal text.
        titleTV.setText(getResources().getString(R.string.title_activity_evaluation));
    }
}
