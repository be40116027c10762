/*
 * Shows the image strings passed in the starting Intent as a swipeable ViewFlow with a circle
 * indicator, opened at a given position. onCreate reads the data and index extras, then
 * setViewFlow binds the adapter and selects that position.
 */
package com.teltador.xingdyg;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.teltador.xingdyg.adapter.PhotoShowVFAdapter;
import com.teltador.xingdyg.viewflow.CircleFlowIndicator;
import com.teltador.xingdyg.viewflow.ViewFlow;

import java.util.List;

/**
 * 图片流展示界面
 */
public class PhotoShowActivity extends AppCompatActivity {
    private ViewFlow viewFlow;
    private CircleFlowIndicator circleFlowIndicator;
    private List<String> data;
    private int index;//要显示的图片所在的位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_show);
        viewFlow = (ViewFlow) findViewById(R.id.viewflow_photo_show_act);
        circleFlowIndicator = (CircleFlowIndicator) findViewById(R.id.viewflowindic_photo_show_act);
        if (data != null) {
            data.clear();
        }
        // The "data" extra must be a serializable list of strings and "index" an int; without a
        // data extra, data is null and setViewFlow's size call throws.
        data = (List<String>) getIntent().getSerializableExtra("data");
        index = getIntent().getExtras().getInt("index");
        setViewFlow();
    }

    public void setViewFlow() {
        PhotoShowVFAdapter adapter = new PhotoShowVFAdapter(this, data);
        viewFlow.setFlowIndicator(circleFlowIndicator);
        viewFlow.setAdapter(adapter);
        // The side buffer is sized to the whole list, and the auto-flow timer is stopped after the
        // starting position is selected.
        viewFlow.setmSideBuffer(data.size());
        viewFlow.setSelection(index);
        viewFlow.stopAutoFlowTimer();
    }

    /**
     * 返回按钮
     */
    public void back(View v) {
        finish();
    }
}
