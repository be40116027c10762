/*
 * Builds a two-column grid whose first row is a header holding an auto-rotating ViewFlow and a
 * button. The grid adapter shares sData with the fragment and is wrapped in
 * HeaderAndFooterWrapper, so list changes are announced through the wrapper. initView wires
 * everything once per cached view, and initViewFlow then fills both the banner and the grid with
 * fixed entries. Pull-to-refresh and load-more are both switched off.
 */
package com.teltador.xingdyg.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.teltador.xingdyg.R;
import com.teltador.xingdyg.adapter.ShowViewFlowAdapter;
import com.teltador.xingdyg.viewflow.CircleFlowIndicator;
import com.teltador.xingdyg.viewflow.ViewFlow;
import com.jingchen.pulltorefresh.PullToRefreshLayout;
import com.jingchen.pulltorefresh.PullableRecyclerView;
import com.yzl.adapterandautolayout.CommonAdapter;
import com.yzl.adapterandautolayout.ViewHolder;
import com.zhy.adapter.recyclerview.wrapper.HeaderAndFooterWrapper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

@ContentView(R.layout.fragment_show)
public class ShowFragment extends Fragment {

    /**
     * Built once and reused, so the list and banner survive being detached and reattached.
     */
    private View mainV;
    @ViewInject(R.id.rl_show_frg)
    private PullToRefreshLayout rl;
    @ViewInject(R.id.rv_show_frg)
    private PullableRecyclerView rv;
    private List<Map<String, Object>> sData;
    private CommonAdapter<Map<String, Object>> mAdapter;
    private HeaderAndFooterWrapper mHeaderAndFooterWrapper;
    private Handler handler;
    private View headerV;
    private ViewFlow viewFlow;
    private CircleFlowIndicator indicator;
    private List<Map<String, Object>> dataTemp;
    private Button mainBut;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(mainV==null){
            mainV = x.view().inject(this,inflater,container);
            initView();
            initHandler();
        }
        // Detaches the cached view from its old container, since Android refuses to add a view
        // that still has a parent.
        if(mainV.getParent()!=null){
            ViewGroup parent = (ViewGroup) mainV.getParent();
            if(parent!=null){
                parent.removeView(mainV);
            }
        }
        return mainV;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView(){
        rl.setPullUpEnable(false); //禁止加载更多
        rl.setPullDownEnable(false); //禁止刷新
        rl.setOnPullListener(new PullToRefreshLayout.OnPullListener() {
            @Override
            public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
            }

            @Override
            public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

            }

        });

        rv.setLayoutManager(new GridLayoutManager(getContext(),2));
        sData = new ArrayList<>();
        // convert binds nothing, so each row shows item_show_frg exactly as inflated.
        mAdapter = new CommonAdapter<Map<String,Object>>(getContext(),R.layout.item_show_frg,sData) {
            @Override
            protected void convert(ViewHolder holder, Map<String, Object> stringObjectMap, int position) {

            }
        };
        // The wrapper shifts item positions by the header count: with one header, sData index 0
        // appears at adapter position 1.
        mHeaderAndFooterWrapper = new HeaderAndFooterWrapper<>(mAdapter);
        // Inflated with a null parent so the wrapper can attach it as its own row.
        headerV = LayoutInflater.from(getContext()).inflate(R.layout.header_show_frg,null);
        viewFlow = (ViewFlow) headerV.findViewById(R.id.viewflow_show_frg);
        indicator = (CircleFlowIndicator) headerV.findViewById(R.id.viewflowindic_show_frg);
        mainBut = (Button) headerV.findViewById(R.id.but_show_frg);
        mainBut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        mHeaderAndFooterWrapper.addHeaderView(headerV);
        // The wrapper, not mAdapter, is set on the list so that the header row appears.
        rv.setAdapter(mHeaderAndFooterWrapper);
        initViewFlow();

    }

    private void initViewFlow(){
        List<Map<String, String>> Data = new ArrayList<>();
        Map<String, String> item;
        // Three banner entries are added, so the side buffer below becomes 3.
        for (int i = 0; i < 3; i++){
            item = new HashMap<>();
            item.put("url", "aaaaaaaaaa");
            item.put("title", "aaaaaaaaaa");
            Data.add(item);
        }
        ShowViewFlowAdapter adapter = new ShowViewFlowAdapter(getContext(), Data);
        viewFlow.setFlowIndicator(indicator);
        // Slides change every 2000 ms.
        viewFlow.setTimeSpan(2000); // 设置图片切换时间间隔
        viewFlow.setSelection(0); // 设置初始位置
        viewFlow.startAutoFlowTimer(); // 启动自动播放
        viewFlow.setAdapter(adapter);
        viewFlow.setmSideBuffer(Data.size()); // 实际图片张数


        // Adds four grid entries to the list that mAdapter shares.
        for(int i=0;i<4;i++){
            Map<String, Object> showItem = new HashMap<>();
            showItem.put("url", "aaaaaaaaaa");
            showItem.put("title", "aaaaaaaaaa");
            sData.add(showItem);
        }
        // The change is announced through the wrapper, because that is the adapter the list
        // observes.
        mHeaderAndFooterWrapper.notifyDataSetChanged();
    }


    private void initHandler(){

    }

    private void getData(){

    }

    private void setDataToView(){

    }

}
