/*
 * Draws one circle per page of a ViewFlow, filled for the current page and outlined for the rest.
 * ViewFlow hands itself over through setViewFlow and calls onSwitched after each page change. The
 * dot count comes from the flow's getViewsCount, and the lit dot is the switched position modulo
 * that count.
 */
package com.teltador.xingdyg.viewflow;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * ViewFlow 的圆点指示器：每页一个点，当前页为实心点
 */
public class CircleFlowIndicator extends View implements FlowIndicator {
    /**
     * 4 dp in pixels; the dot spacing, the view size and the stroke width all derive from it.
     */
    private final float radius;
    private final Paint activePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint inactivePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewFlow viewFlow;
    private int position;

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        radius = 4 * getResources().getDisplayMetrics().density;
        activePaint.setColor(Color.parseColor("#F35C85"));
        inactivePaint.setStyle(Paint.Style.STROKE);
        // The outline is a third of the radius. onDraw shrinks outlined circles by half the stroke
        // so that their outer edge matches a filled dot.
        inactivePaint.setStrokeWidth(radius / 3);
        inactivePaint.setColor(Color.GRAY);
    }

    private int getCount() {
        // With no flow attached the count is 0, so the view measures to its padding only and draws
        // nothing.
        return viewFlow == null ? 0 : viewFlow.getViewsCount();
    }

    @Override
    public void setViewFlow(ViewFlow viewFlow) {
        this.viewFlow = viewFlow;
        // The dot count may change with the new flow, so the size is measured again.
        requestLayout();
        invalidate();
    }

    @Override
    public void onSwitched(View view, int position) {
        this.position = position;
        invalidate();
    }

    // 圆点只在翻页时移动
    @Override
    public void onScrolled(int h, int v, int oldh, int oldv) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int count = getCount();
        // Each dot gets a 4r slot. At radius 8 px, 3 dots need 96 px plus padding, and the height
        // is 2r plus 2, i.e. 18 px.
        int width = (int) (count * 4 * radius) + getPaddingLeft() + getPaddingRight();
        int height = (int) (2 * radius + 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int count = getCount();
        if (count == 0) {
            return;
        }
        // 点间距 4r，整体居中
        float left = (getWidth() - count * 4 * radius) / 2 + 2 * radius;
        float cy = getHeight() / 2f;
        // The flow's position can run past the dot count; with 3 dots, position 7 lights dot 1.
        int active = position % count;
        for (int i = 0; i < count; i++) {
            float cx = left + i * 4 * radius;
            canvas.drawCircle(cx, cy, i == active ? radius : radius - inactivePaint.getStrokeWidth() / 2,
                    i == active ? activePaint : inactivePaint);
        }
    }
}
