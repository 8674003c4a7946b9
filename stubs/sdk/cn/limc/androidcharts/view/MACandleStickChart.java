/*
 * Stand-in for limc androidcharts cn.limc.androidcharts.view.MACandleStickChart: candles (red up,
 * green down) with moving-average lines over them, on the StickChart grid; the range drawn takes
 * in the lines' points over the candles shown.
 */
package cn.limc.androidcharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import cn.limc.androidcharts.entity.DateValueEntity;
import cn.limc.androidcharts.entity.IStickEntity;
import cn.limc.androidcharts.entity.LineEntity;
import cn.limc.androidcharts.entity.OHLCEntity;

import java.util.List;

public class MACandleStickChart extends StickChart {
    private List<LineEntity<DateValueEntity>> linesData;

    public MACandleStickChart(Context context) {
        super(context);
    }

    public MACandleStickChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<LineEntity<DateValueEntity>> getLinesData() { return linesData; }
    public void setLinesData(List<LineEntity<DateValueEntity>> lines) { linesData = lines; invalidate(); }

    @Override
    protected double[] widenRange(int from, int count, double[] range) {
        if (linesData == null) return range;
        for (LineEntity<DateValueEntity> line : linesData) {
            List<DateValueEntity> points = line.getLineData();
            for (int i = from; points != null && i < from + count && i < points.size(); i++) {
                range[0] = Math.min(range[0], points.get(i).getValue());
                range[1] = Math.max(range[1], points.get(i).getValue());
            }
        }
        return range;
    }

    @Override
    protected void drawData(Canvas canvas, RectF r, int from, int count, float slot) {
        for (int i = 0; i < count; i++) {
            IStickEntity s = stickData.get(from + i);
            if (!(s instanceof OHLCEntity)) continue;
            OHLCEntity e = (OHLCEntity) s;
            float x = r.left + i * slot, mid = x + slot / 2;
            // Colours are fixed here: red when close is above open, green when below, gray when
            // equal. The library's candle chart lets these colours be set.
            paint.setColor(e.getClose() > e.getOpen() ? Color.RED : e.getClose() < e.getOpen() ? Color.GREEN : Color.GRAY);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(1);
            canvas.drawLine(mid, valueToY(e.getHigh(), r), mid, valueToY(e.getLow(), r), paint);
            paint.setStyle(Paint.Style.FILL);
            float top = valueToY(Math.max(e.getOpen(), e.getClose()), r), bottom = valueToY(Math.min(e.getOpen(), e.getClose()), r);
            canvas.drawRect(x + 1, top, x + Math.max(slot - 1, 2), Math.max(bottom, top + 1), paint);
        }
        if (linesData == null) return;
        paint.setStyle(Paint.Style.STROKE);
        for (LineEntity<DateValueEntity> line : linesData) {
            List<DateValueEntity> points = line.getLineData();
            if (points == null) continue;
            Path path = new Path();
            boolean started = false;
            for (int i = 0; i < count && from + i < points.size(); i++) {
                float x = r.left + i * slot + slot / 2, y = valueToY(points.get(from + i).getValue(), r);
                if (started) path.lineTo(x, y); else path.moveTo(x, y);
                started = true;
            }
            paint.setColor(line.getLineColor());
            paint.setStrokeWidth(line.getmLineWidth());
            canvas.drawPath(path, paint);
        }
        paint.setStrokeWidth(1);
    }
}
