/*
 * Stand-in for MPAndroidChart 1.x com.github.mikephil.charting.charts.LineChart: keeps the data
 * and draws it plainly (grid, one line per data set, labels); no touch gestures.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.XLabels;

import java.util.List;

public class LineChart extends View {
    /** getPaint index of the grid paint. */
    public static final int PAINT_GRID = 3;
    private static final int PAINT_RENDER = 0, PAINT_TEXT = 1, PAINT_INFO = 2;

    private final Paint[] paints = new Paint[4];
    private final XLabels xLabels = new XLabels();
    private LineData data;
    private String noDataText = "No chart data available.", unit = "", description = "";
    /**
     * touchEnabled, dragEnabled and scaleEnabled are stored but never read, since this chart
     * handles no touches, unlike MPAndroidChart, which drags and pinch-zooms.
     */
    private boolean drawUnits = true, startAtZero = true, touchEnabled = true, dragEnabled = true, scaleEnabled = true;
    private boolean drawVerticalGrid = true, drawXLabels = true, drawYValues = true;

    public LineChart(Context context) {
        this(context, null);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        float d = getResources().getDisplayMetrics().density;
        for (int i = 0; i < paints.length; i++) paints[i] = new Paint(Paint.ANTI_ALIAS_FLAG);
        paints[PAINT_RENDER].setStyle(Paint.Style.STROKE);
        paints[PAINT_TEXT].setTextSize(10 * d);
        paints[PAINT_INFO].setTextSize(12 * d);
        paints[PAINT_INFO].setColor(Color.rgb(247, 189, 51));
        paints[PAINT_INFO].setTextAlign(Paint.Align.CENTER);
        paints[PAINT_GRID].setStyle(Paint.Style.STROKE);
        paints[PAINT_GRID].setColor(Color.GRAY);
    }

    public Paint getPaint(int which) { return paints[which]; }
    public XLabels getXLabels() { return xLabels; }
    public LineData getData() { return data; }
    public void setNoDataText(String text) { noDataText = text; }
    public void setUnit(String unit) { this.unit = unit; }
    public void setDrawUnitsInChart(boolean enabled) { drawUnits = enabled; }
    public void setStartAtZero(boolean enabled) { startAtZero = enabled; }
    public void setTouchEnabled(boolean enabled) { touchEnabled = enabled; }
    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }
    public void setScaleEnabled(boolean enabled) { scaleEnabled = enabled; }
    public void setDrawVerticalGrid(boolean enabled) { drawVerticalGrid = enabled; }
    public void setDrawXLabels(boolean enabled) { drawXLabels = enabled; }
    public void setDrawYValues(boolean enabled) { drawYValues = enabled; invalidate(); }
    public void setDescription(String desc) { description = desc; invalidate(); }

    public void setData(LineData data) {
        this.data = data;
        invalidate();
    }

    public void clear() {
        data = null;
        invalidate();
    }

    /** Shows the whole data set (this chart never zooms). */
    public void fitScreen() {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getYValCount() == 0) {
            canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paints[PAINT_INFO]);
            return;
        }
        Paint text = paints[PAINT_TEXT], render = paints[PAINT_RENDER];
        float th = text.getTextSize(), bottomLabels = xLabels.getPosition() == XLabels.XLabelPosition.BOTTOM ? 1 : 0;
        float left = getPaddingLeft() + text.measureText("-00000.00" + unit), right = getWidth() - getPaddingRight() - th;
        float top = getPaddingTop() + th * (drawXLabels && bottomLabels == 0 ? 2 : 1);
        float bottom = getHeight() - getPaddingBottom() - th * (drawXLabels && bottomLabels == 1 ? 2 : 1) - th;
        float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
        for (LineDataSet set : data.getDataSets()) {
            for (Entry e : set.getYVals()) {
                min = Math.min(min, e.getVal());
                max = Math.max(max, e.getVal());
            }
        }
        if (startAtZero) { min = Math.min(0, min); max = Math.max(0, max); }
        if (max == min) max = min + 1;
        int count = Math.max(data.getXVals().size(), 2);
        float xStep = (right - left) / (count - 1), yScale = (bottom - top) / (max - min);
        text.setColor(Color.BLACK);
        text.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i <= 4; i++) {
            float y = bottom - (bottom - top) * i / 4;
            canvas.drawLine(left, y, right, y, paints[PAINT_GRID]);
            canvas.drawText(String.format("%.2f", min + (max - min) * i / 4) + (drawUnits ? unit : ""), left - th / 2, y + th / 3, text);
        }
        if (drawVerticalGrid) {
            for (int i = 0; i < count; i++) canvas.drawLine(left + i * xStep, top, left + i * xStep, bottom, paints[PAINT_GRID]);
        }
        text.setTextAlign(Paint.Align.CENTER);
        for (LineDataSet set : data.getDataSets()) {
            List<Entry> vals = set.getYVals();
            Path path = new Path();
            for (int i = 0; i < vals.size(); i++) {
                float x = left + vals.get(i).getXIndex() * xStep, y = bottom - (vals.get(i).getVal() - min) * yScale;
                if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
            }
            render.setStyle(Paint.Style.STROKE);
            render.setColor(set.getColor());
            render.setStrokeWidth(set.getLineWidth());
            canvas.drawPath(path, render);
            render.setStyle(Paint.Style.FILL);
            render.setColor(set.getCircleColor());
            for (Entry e : vals) {
                float x = left + e.getXIndex() * xStep, y = bottom - (e.getVal() - min) * yScale;
                if (set.isDrawCirclesEnabled()) canvas.drawCircle(x, y, set.getLineWidth() * 2, render);
                if (drawYValues) canvas.drawText(String.format("%.2f", e.getVal()) + (drawUnits ? unit : ""), x, y - th / 2, text);
            }
        }
        if (drawXLabels) {
            text.setColor(xLabels.getTextColor());
            List<String> xVals = data.getXVals();
            int every = Math.max(1, (int) Math.ceil(xVals.size() * text.measureText("00000000") / (right - left)));
            float y = bottomLabels == 1 ? bottom + th * 1.5f : top - th / 2;
            for (int i = 0; i < xVals.size(); i += every) {
                boolean first = i == 0, last = i + every >= xVals.size() && i == xVals.size() - 1;
                text.setTextAlign(xLabels.isAvoidFirstLastClippingEnabled() && first ? Paint.Align.LEFT
                        : xLabels.isAvoidFirstLastClippingEnabled() && last ? Paint.Align.RIGHT : Paint.Align.CENTER);
                canvas.drawText(xVals.get(i), left + i * xStep, y, text);
            }
        }
        text.setColor(Color.BLACK);
        text.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description, right, getHeight() - getPaddingBottom() - th / 3, text);
    }
}
