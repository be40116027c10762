package com.lljjcoder.citypickerview.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the lljjcoder CityPicker library: show() pops up three NumberPickers (province,
 * city, district) over citypicker.txt ("province city district code" a line); the confirm button
 * gives the listener province, city, district and the district's code.
 */
public class CityPickerView {
    private final Context context;
    private final List<String[]> rows = new ArrayList<String[]>();
    private OnCityItemClickListener listener;
    private int textColor = Color.BLACK;
    private float textSize = 18;
    private boolean cyclic = true;

    public interface OnCityItemClickListener {
        void onSelected(String... citySelected);
    }

    public CityPickerView(Context context) {
        this.context = context;
        // Loads the whole table once, from citypicker.txt on the class path, one space-separated
        // row per line; the library reads its own bundled city data instead.
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(
                    getClass().getClassLoader().getResourceAsStream("citypicker.txt"), StandardCharsets.UTF_8));
            String line;
            while ((line = reader.readLine()) != null) {
                rows.add(line.split(" "));
            }
            reader.close();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    public void setOnCityItemClickListener(OnCityItemClickListener listener) {
        this.listener = listener;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setTextSize(float sp) {
        textSize = sp;
    }

    // NumberPicker 的可见行数固定，这里不用
    public void setVisibleItems(int count) {
    }

    public void setIsCyclic(boolean cyclic) {
        this.cyclic = cyclic;
    }

    public void show() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout row = new LinearLayout(context);
        final NumberPicker[] pickers = new NumberPicker[3];
        for (int i = 0; i < 3; i++) {
            final int level = i;
            pickers[i] = new NumberPicker(context);
            pickers[i].setTextColor(textColor);
            pickers[i].setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                    context.getResources().getDisplayMetrics()));
            pickers[i].setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
                @Override
                public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                    if (level < 2) {
                        fill(pickers, level + 1);
                    }
                }
            });
            row.addView(pickers[i], new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        fill(pickers, 0);
        root.addView(row);
        Button confirm = new Button(context);
        confirm.setText("确定");
        root.addView(confirm);
        final PopupWindow popup = new PopupWindow(root, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popup.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] picked = picked(pickers, 3);
                for (String[] r : rows) {
                    if (Arrays.asList(r).subList(0, 3).equals(Arrays.asList(picked))) {
                        listener.onSelected(r);
                    }
                }
                popup.dismiss();
            }
        });
        popup.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
    }

    // 按前几级的选择填入第level级，并带动后面的级
    private void fill(NumberPicker[] pickers, int level) {
        List<String> parents = Arrays.asList(picked(pickers, level));
        Set<String> names = new LinkedHashSet<String>();
        for (String[] r : rows) {
            if (Arrays.asList(r).subList(0, level).equals(parents)) {
                names.add(r[level]);
            }
        }
        NumberPicker picker = pickers[level];
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.size() - 1);
        picker.setDisplayedValues(names.toArray(new String[0]));
        picker.setValue(0);
        picker.setWrapSelectorWheel(cyclic);
        if (level < 2) {
            fill(pickers, level + 1);
        }
    }

    private String[] picked(NumberPicker[] pickers, int count) {
        String[] picked = new String[count];
        for (int i = 0; i < count; i++) {
            picked[i] = pickers[i].getDisplayedValues()[pickers[i].getValue()];
        }
        return picked;
    }
}
