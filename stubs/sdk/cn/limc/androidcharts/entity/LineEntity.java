/* Stand-in for limc androidcharts cn.limc.androidcharts.entity.LineEntity: one line (e.g. an MA line) of a chart. */
package cn.limc.androidcharts.entity;

import android.graphics.Color;

import java.util.List;

public class LineEntity<T extends DateValueEntity> {
    private String title;
    private int lineColor = Color.WHITE;
    private List<T> lineData;
    private float mLineWidth = 1f;

    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public int getLineColor() { return lineColor; }
    public void setLineColor(int color) { lineColor = color; }
    public List<T> getLineData() { return lineData; }
    public void setLineData(List<T> data) { lineData = data; }
    public float getmLineWidth() { return mLineWidth; }
    public void setmLineWidth(float width) { mLineWidth = width; }
}
