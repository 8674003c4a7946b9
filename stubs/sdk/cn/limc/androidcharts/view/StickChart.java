/*
 * Stand-in for limc androidcharts cn.limc.androidcharts.view.StickChart: keeps the stick data and
 * draws grid, axis titles and the last maxSticksNum sticks, scaled to the range of the sticks shown
 * (as limc's own range calculation does); the set minValue and maxValue are the axis's defaults,
 * used while there is no stick. The x-axis date titles that would overlap one drawn before are left out.
 */
package cn.limc.androidcharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import cn.limc.androidcharts.entity.IChartData;
import cn.limc.androidcharts.entity.IStickEntity;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class StickChart extends View {
    public static final int AXIS_X_POSITION_BOTTOM = 1, AXIS_X_POSITION_TOP = 2;
    public static final int AXIS_Y_POSITION_LEFT = 4, AXIS_Y_POSITION_RIGHT = 8;

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected IChartData<IStickEntity> stickData;
    protected int axisXColor = Color.RED, axisYColor = Color.RED, latitudeColor = Color.RED, longitudeColor = Color.RED;
    protected int borderColor = Color.RED, longitudeFontColor = Color.WHITE, latitudeFontColor = Color.RED;
    protected int latitudeFontSize = 12, longitudeFontSize = 12, maxSticksNum, latitudeNum = 4, longitudeNum = 3;
    protected int axisXPosition = AXIS_X_POSITION_BOTTOM, axisYPosition = AXIS_Y_POSITION_LEFT, dataMultiple = 1;
    protected int stickColor = Color.YELLOW;
    /** The set range, the axis's defaults; shownMin and shownMax, the range drawn. */
    protected double maxValue, minValue, shownMin, shownMax;
    protected boolean displayLongitudeTitle = true, displayLatitudeTitle = true, displayLatitude = true, displayLongitude = true;
    protected boolean displayBorder = true, dashLatitude = true, dashLongitude = true, displayCrossYOnTouch = true;
    protected float paddingTop, paddingBottom, paddingLeft, paddingRight, axisYTitleQuadrantWidth = 16, axisXTitleQuadrantHeight = 16;
    protected String axisYDecimalFormat = "#,##0", axisXDateTargetFormat = "yyyy/MM/dd", axisXDateSourceFormat = "yyyyMMdd";

    public StickChart(Context context) {
        super(context);
    }

    public StickChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IChartData<IStickEntity> getStickData() { return stickData; }
    public void setStickData(IChartData<IStickEntity> data) { stickData = data; invalidate(); }
    public void setAxisXColor(int c) { axisXColor = c; }
    public void setAxisYColor(int c) { axisYColor = c; }
    public void setLatitudeColor(int c) { latitudeColor = c; }
    public void setLongitudeColor(int c) { longitudeColor = c; }
    public void setBorderColor(int c) { borderColor = c; }
    public void setLongitudeFontColor(int c) { longitudeFontColor = c; }
    public void setLatitudeFontColor(int c) { latitudeFontColor = c; }
    public void setLatitudeFontSize(int size) { latitudeFontSize = size; }
    public void setLongitudeFontSize(int size) { longitudeFontSize = size; }
    public void setMaxSticksNum(int n) { maxSticksNum = n; }
    public void setMaxValue(double v) { maxValue = v; }
    public void setMinValue(double v) { minValue = v; }
    public void setLatitudeNum(int n) { latitudeNum = n; }
    public void setLongitudeNum(int n) { longitudeNum = n; }
    public void setDataMultiple(int m) { dataMultiple = m; }
    public void setDisplayLongitudeTitle(boolean b) { displayLongitudeTitle = b; }
    public void setDisplayLatitudeTitle(boolean b) { displayLatitudeTitle = b; }
    public void setDisplayLatitude(boolean b) { displayLatitude = b; }
    public void setDisplayLongitude(boolean b) { displayLongitude = b; }
    public void setDisplayBorder(boolean b) { displayBorder = b; }
    public void setDashLatitude(boolean b) { dashLatitude = b; }
    public void setDashLongitude(boolean b) { dashLongitude = b; }
    /**
     * This stub only stores the flag and has no touch handling; limc's chart draws a cross line
     * where the chart is touched.
     */
    public void setDisplayCrossYOnTouch(boolean b) { displayCrossYOnTouch = b; }
    public void setDataQuadrantPaddingTop(float p) { paddingTop = p; }
    public void setDataQuadrantPaddingBottom(float p) { paddingBottom = p; }
    public void setDataQuadrantPaddingLeft(float p) { paddingLeft = p; }
    public void setDataQuadrantPaddingRight(float p) { paddingRight = p; }
    public void setAxisYTitleQuadrantWidth(float w) { axisYTitleQuadrantWidth = w; }
    public void setAxisXTitleQuadrantHeight(float h) { axisXTitleQuadrantHeight = h; }
    public void setAxisXPosition(int p) { axisXPosition = p; }
    public void setAxisYPosition(int p) { axisYPosition = p; }
    public void setAxisYDecimalFormat(String f) { axisYDecimalFormat = f; }
    public void setAxisXDateTargetFormat(String f) { axisXDateTargetFormat = f; }
    public void setAxisXDateSourceFormat(String f) { axisXDateSourceFormat = f; }

    /** Index of the first stick shown: the last maxSticksNum sticks are displayed. */
    protected int displayFrom() {
        return stickData == null ? 0 : Math.max(0, stickData.size() - slots());
    }

    protected int slots() {
        return maxSticksNum > 0 ? maxSticksNum : Math.max(1, stickData == null ? 1 : stickData.size());
    }

    protected float valueToY(double v, RectF r) {
        double range = shownMax - shownMin == 0 ? 1 : shownMax - shownMin;
        return (float) (r.bottom - (v - shownMin) / range * r.height());
    }

    /** Sets shownMin and shownMax to the range of what is shown, with a margin; the set values when nothing is. */
    protected void fitRange(int from, int count) {
        double lo = Double.POSITIVE_INFINITY, hi = Double.NEGATIVE_INFINITY;
        for (int i = from; i < from + count; i++) {
            lo = Math.min(lo, stickData.get(i).getLow());
            hi = Math.max(hi, stickData.get(i).getHigh());
        }
        double[] range = widenRange(from, count, new double[]{lo, hi});
        lo = range[0];
        hi = range[1];
        if (!(lo <= hi)) {
            shownMin = minValue;
            shownMax = maxValue;
            return;
        }
        double margin = hi > lo ? (hi - lo) * 0.05 : Math.max(Math.abs(hi) * 0.05, 1);
        shownMin = lo >= 0 ? Math.max(0, lo - margin) : lo - margin;
        shownMax = hi + margin;
    }

    /** Widens the range {low, high} of the sticks shown by what else is drawn over them. */
    protected double[] widenRange(int from, int count, double[] range) {
        return range;
    }

    private String formatDate(int date) {
        try {
            return new SimpleDateFormat(axisXDateTargetFormat).format(new SimpleDateFormat(axisXDateSourceFormat).parse(String.valueOf(date)));
        } catch (Exception e) {
            return String.valueOf(date);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth(), h = getHeight();
        boolean yRight = axisYPosition == AXIS_Y_POSITION_RIGHT, xTop = axisXPosition == AXIS_X_POSITION_TOP;
        float qLeft = yRight ? 0 : axisYTitleQuadrantWidth, qRight = yRight ? w - axisYTitleQuadrantWidth : w;
        float qTop = xTop ? axisXTitleQuadrantHeight : 0, qBottom = xTop ? h : h - axisXTitleQuadrantHeight;
        RectF data = new RectF(qLeft + paddingLeft, qTop + paddingTop, qRight - paddingRight, qBottom - paddingBottom);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        if (displayBorder) {
            paint.setColor(borderColor);
            canvas.drawRect(0, 0, w - 1, h - 1, paint);
        }
        int from = displayFrom(), count = stickData == null ? 0 : stickData.size() - from;
        fitRange(from, count);
        paint.setTextSize(latitudeFontSize);
        for (int i = 0; latitudeNum > 0 && i <= latitudeNum; i++) {
            float y = data.bottom - data.height() * i / latitudeNum;
            if (displayLatitude) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setColor(latitudeColor);
                paint.setPathEffect(dashLatitude ? new DashPathEffect(new float[]{3, 3}, 0) : null);
                canvas.drawLine(qLeft, y, qRight, y, paint);
                paint.setPathEffect(null);
            }
            if (displayLatitudeTitle) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(latitudeFontColor);
                paint.setTextAlign(yRight ? Paint.Align.LEFT : Paint.Align.RIGHT);
                double v = (shownMin + (shownMax - shownMin) * i / latitudeNum) / dataMultiple;
                canvas.drawText(new DecimalFormat(axisYDecimalFormat).format(v), yRight ? qRight + 2 : qLeft - 2, y + latitudeFontSize / 3f, paint);
            }
        }
        for (int i = 0; displayLongitude && longitudeNum > 0 && i <= longitudeNum; i++) {
            float x = data.left + data.width() * i / longitudeNum;
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(longitudeColor);
            paint.setPathEffect(dashLongitude ? new DashPathEffect(new float[]{3, 3}, 0) : null);
            canvas.drawLine(x, qTop, x, qBottom, paint);
            paint.setPathEffect(null);
        }
        if (displayLongitudeTitle && count > 0) drawDateTitles(canvas, data, from, count, xTop ? qTop - 4 : qBottom + longitudeFontSize);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(axisXColor);
        canvas.drawLine(0, xTop ? qTop : qBottom, w, xTop ? qTop : qBottom, paint);
        paint.setColor(axisYColor);
        canvas.drawLine(yRight ? qRight : qLeft, 0, yRight ? qRight : qLeft, h, paint);
        canvas.save();
        canvas.clipRect(data);
        drawData(canvas, data, from, count, data.width() / slots());
        canvas.restore();
    }

    /**
     * Draws the dates at the longitude lines, the first at the left end and the last at the right
     * end first, then those between, leaving out each that would run into one already drawn.
     */
    private void drawDateTitles(Canvas canvas, RectF data, int from, int count, float y) {
        paint.setTextSize(longitudeFontSize);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(longitudeFontColor);
        paint.setTextAlign(Paint.Align.LEFT);
        List<float[]> drawn = new ArrayList<float[]>();
        for (int k = 0; longitudeNum > 0 && k <= longitudeNum; k++) {
            int i = k == 0 ? 0 : k == 1 ? longitudeNum : k - 1;
            String title = formatDate(stickData.get(from + Math.min(count - 1, Math.round((float) i * slots() / longitudeNum))).getDate());
            // at least the width of as many digits of this size, also where the host measures no glyphs
            float x = data.left + data.width() * i / longitudeNum, width = Math.max(paint.measureText(title), title.length() * longitudeFontSize * 0.55f);
            float left = i == 0 ? x : i == longitudeNum ? x - width : x - width / 2, gap = longitudeFontSize / 2f;
            boolean free = true;
            for (float[] d : drawn) free &= left + width + gap <= d[0] || d[1] + gap <= left;
            if (!free) continue;
            drawn.add(new float[]{left, left + width});
            canvas.drawText(title, left, y, paint);
        }
    }

    /** Draws sticks from low to high, one per slot. */
    protected void drawData(Canvas canvas, RectF r, int from, int count, float slot) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(stickColor);
        for (int i = 0; i < count; i++) {
            IStickEntity e = stickData.get(from + i);
            float x = r.left + i * slot;
            canvas.drawRect(x + 1, valueToY(e.getHigh(), r), x + Math.max(slot - 1, 2), valueToY(e.getLow(), r), paint);
        }
    }
}
