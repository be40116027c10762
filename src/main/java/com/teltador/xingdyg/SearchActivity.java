/*
 * Builds a search filter screen with five tag rows (type, occasion, style, size, stock) and a
 * keyword box; each row allows at most one choice. Stock options are built locally. The other four
 * rows are filled once the category request's reply reaches the handler and setDataToView. Each
 * row stores its choice as a list index, with -1 meaning none. search() turns those indexes into
 * ids or names and starts ClothesListActivity with one extra per filter, using an empty string for
 * any row left unselected.
 */
package com.teltador.xingdyg;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.teltador.xingdyg.adapter.flowlayout.ClothesTypeFlowAdapter;
import com.teltador.xingdyg.adapter.flowlayout.ClothesTypeTypeFlowAdapter;
import com.teltador.xingdyg.http.HttpHelper;
import com.teltador.xingdyg.http.ResposeModle;
import com.teltador.xingdyg.utils.KeyBoardUtils;
import com.readystatesoftware.systembartint.SystemBarTintManager;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.activity_search)
public class SearchActivity extends Activity {


    @ViewInject(R.id.type_fl_search_act)
    private TagFlowLayout typeFL;
    @ViewInject(R.id.changhe_fl_search_act)
    private TagFlowLayout changheFL;
   @ViewInject(R.id.style_fl_search_act)
    private TagFlowLayout styleFL;
    @ViewInject(R.id.size_fl_search_act)
    private TagFlowLayout sizeFL;
    @ViewInject(R.id.stock_fl_search_act)
    private TagFlowLayout stockFL;
    @ViewInject(R.id.keyword_search_et_search_act)
    private EditText keywordET;

    private ClothesTypeTypeFlowAdapter typeAdapter;
    private ClothesTypeFlowAdapter changheAdapter;
    private ClothesTypeFlowAdapter styleAdapter;
    private ClothesTypeFlowAdapter sizeAdapter;
    private ClothesTypeFlowAdapter stockAdapter;

    /**
     * Filled by setDataToView from the server reply, except stockData, which initView builds. Each
     * list is null until then.
     */
    private  List<Map<String,String>> typeData;
    private  List<Map<String,String>> changheData;
    private  List<Map<String,String>> styleData;
    private  List<Map<String,String>> sizeData;
    private  List<Map<String,String>> stockData;

    private Handler handler;

    /**
     * The selected index in the matching list, or -1 for no choice. An index is only set from a
     * click listener that is installed after its list is assigned, so any value other than -1
     * points into a loaded list.
     */
    private int seltypePosition = -1;
    private int selChanghePosition = -1;
    private int selStylePosition = -1;
    private int selSizePosition = -1;
    private int selStockPosition = -1;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.view().inject(this);
        setSystemBar();
        initView();
        // The handler must exist before getData runs, because the request is given this field.
        initHandler();
        getData();
    }

    private void initView() {
        keywordET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // The Done action or an Enter key event closes the keyboard and consumes the
                // event. Anything else returns false so the default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE
                        || (event != null
                        && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    KeyBoardUtils.closeKeybord(keywordET,SearchActivity.this);
                    handled = true;
                }
                return handled;
            }
        });
        // Fixed stock choices: id 1 for in stock, 2 for out of stock, 0 for all. The order of
        // these entries sets their positions in the stock row.
        stockData = new ArrayList<Map<String, String>>();
        Map<String, String> temp = new HashMap<String, String>();
        temp.put("name", "有库存");
        temp.put("id","1");
        stockData.add(temp);
        Map<String, String> temp1 = new HashMap<String, String>();
        temp1.put("name", "无库存");
        temp1.put("id","2");
        stockData.add(temp1);
        Map<String, String> temp2 = new HashMap<String, String>();
        temp2.put("name", "所有");
        temp2.put("id","0");
        stockData.add(temp2);

        stockAdapter = new ClothesTypeFlowAdapter(SearchActivity.this,stockData);
        stockFL.setAdapter(stockAdapter);
        stockFL.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Tapping the selected tag again clears the choice, and tapping another tag
                // replaces it. For example, tapping position 0 gives 0, tapping 0 again gives -1,
                // then tapping 2 gives 2.
                if(selStockPosition == position){
                    selStockPosition = -1;
                }else {
                    selStockPosition = position;
                }
                return true;
            }
        });
    }
    private void initHandler() {
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                // Only tag 100, the category reply, is handled. A null from handleErrorMessage
                // means failure, and the four server rows stay empty.
                if(msg.arg1 == 100){
                    ResposeModle resposeModle = HttpHelper.handleErrorMessage(getBaseContext(),msg);
                    if(resposeModle != null){
                       // The cast relies on the reply data being a map whose entries are lists of
                       // string maps.
                       Map<String,Object> data = (Map<String, Object>) resposeModle.getData();
                        setDataToView(data);
                    }
                }
            }
        };
    }

    private void setDataToView(Map<String, Object> data){
        // Each row reads its own key from the reply: cate_list, cate_occasion, cate_style and
        // cate_size.
        typeData = (List<Map<String, String>>) data.get("cate_list");
        changheData = (List<Map<String, String>>) data.get("cate_occasion");
        styleData = (List<Map<String, String>>) data.get("cate_style");
        sizeData = (List<Map<String, String>>) data.get("cate_size");

        // The type row uses its own adapter class; the other three share ClothesTypeFlowAdapter
        // with the stock row.
        typeAdapter = new ClothesTypeTypeFlowAdapter(SearchActivity.this,typeData);
        typeFL.setAdapter(typeAdapter);
        typeFL.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Works the same toggle as the stock row: a repeat tap resets to -1, and a tap on
                // a new tag replaces the choice.
                if(seltypePosition == position){
                    seltypePosition = -1;
                }else {
                    seltypePosition = position;
                }
                return true;
            }
        });

        changheAdapter = new ClothesTypeFlowAdapter(SearchActivity.this,changheData);
        changheFL.setAdapter(changheAdapter);
        changheFL.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Occasion choice toggles the same way; its index feeds goods_occasion in
                // search().
                if(selChanghePosition == position){
                    selChanghePosition = -1;
                }else {
                    selChanghePosition = position;
                }
                return true;
            }
        });

        styleAdapter = new ClothesTypeFlowAdapter(SearchActivity.this,styleData);
        styleFL.setAdapter(styleAdapter);
        styleFL.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Style choice toggles the same way; its index feeds goods_style in search().
                if(selStylePosition == position){
                    selStylePosition = -1;
                }else {
                    selStylePosition = position;
                }
                return true;
            }
        });

        sizeAdapter = new ClothesTypeFlowAdapter(SearchActivity.this,sizeData);
        sizeFL.setAdapter(sizeAdapter);
        sizeFL.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
            @Override
            public boolean onTagClick(View view, int position, FlowLayout parent) {
                // Size choice toggles the same way; search() sends the entry's name rather than an
                // id.
                if(selSizePosition == position){
                    selSizePosition = -1;
                }else {
                    selSizePosition = position;
                }
                return true;
            }
        });
    }

    @Event(R.id.back_search_act)
    private void onClick(View view){
        switch (view.getId()){
            case R.id.back_search_act:
                finish();
                break;
        }
    }
    private void getData(){
        // Posts with no parameters. Tag 100 routes the reply through the handler to setDataToView.
        HttpHelper.postRequest(this, "http://www.shop.example/yimeng/product/goods_category_all", null, handler, 100, 1);
    }

    /**
     * Tapping either the top frame or the search button runs the same search.
     */
    @Event({R.id.frame_top_search_act,R.id.search_btn_search_act})
    private void search(View view){
        Intent intent = new Intent();
        intent.setClass(SearchActivity.this,ClothesListActivity.class);
        // The "type" extra is always 5 for searches started from this screen.
        intent.putExtra("type","5");
        if(selStockPosition !=-1){
            intent.putExtra("stock",stockData.get(selStockPosition).get("id").toString());
        }else {
            intent.putExtra("stock","");
        }
        // The type filter sends the entry's first_id, size sends its name, and the other rows send
        // id. For example, picking stock position 1 sends "2".
        if(seltypePosition !=-1){
            intent.putExtra("goods_rela",typeData.get(seltypePosition).get("first_id").toString());
        }else {
            intent.putExtra("goods_rela","");
        }
        if(selChanghePosition !=-1){
            intent.putExtra("goods_occasion",changheData.get(selChanghePosition).get("id").toString());
        }else {
            intent.putExtra("goods_occasion","");
        }
        if(selStylePosition !=-1){
            intent.putExtra("goods_style",styleData.get(selStylePosition).get("id").toString());
        }else {
            intent.putExtra("goods_style","");
        }
        if(selSizePosition !=-1){
            intent.putExtra("goods_size",sizeData.get(selSizePosition).get("name").toString());
        }else {
            intent.putExtra("goods_size","");
        }
        if(selStockPosition !=-1){
            intent.putExtra("stock",stockData.get(selStockPosition).get("id").toString());
        }else {
            intent.putExtra("stock","");
        }
        // An empty keyword is sent as "" rather than left out, matching the unselected filters.
        if(!TextUtils.isEmpty(keywordET.getText())) {
            intent.putExtra("keyword", keywordET.getText().toString());
        }else {
            intent.putExtra("keyword","");
        }
        intent.setClass(SearchActivity.this,ClothesListActivity.class);
        startActivity(intent);
    }

    private void setSystemBar(){
        // Translucent status is only requested on API 19 and up. The tint applies to both bars on
        // every level.
        if(Build.VERSION.SDK_INT>=19) {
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
        // The flag is set or cleared on the window's attributes, then written back so the window
        // applies the change.
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }
}
