package com.xs.portfolio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import cn.limc.androidcharts.entity.OHLCEntity;
import cn.limc.androidcharts.view.MACandleStickChart;
import cn.limc.androidcharts.view.StickChart;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.xs.portfolio.persistence.KeywordsFlow;
import com.xs.portfolio.ui.CandleStickDetails;
import com.xs.portfolio.ui.TagCloudActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The screens nothing starts: the K-line chart (job 37) and the theme tag cloud (job 38). */
@RunWith(AppRunner.class)
public class OrphanScreensTest {

    @Test
    public void klineChartDrawsTheCandlesTheServerAnswers() throws Exception {
        Activity chart = Screens.open(new Intent(RuntimeEnvironment.getApplication(), CandleStickDetails.class));
        MACandleStickChart candles = (MACandleStickChart) chart.findViewById(R.id.macandlestickchart);
        Screens.waitFor(() -> candles.getStickData() != null);

        JSONArray bars;
        try (InputStream in = new URL(AppRunner.server().host()
                + "data/stock/kline?stockcode=600096&startdate=20140102&enddate=20140402").openStream()) {
            bars = JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertTrue(bars.size() > 25);
        assertEquals(bars.size(), candles.getStickData().size());
        for (int i : new int[]{0, bars.size() - 1}) {
            OHLCEntity candle = (OHLCEntity) candles.getStickData().get(i);
            assertEquals(bars.getJSONObject(i).getIntValue("date"), candle.getDate());
            assertEquals(bars.getJSONObject(i).getDoubleValue("closePrice"), candle.getClose(), 1e-9);
            assertEquals(bars.getJSONObject(i).getDoubleValue("openPrice"), candle.getOpen(), 1e-9);
        }
        assertEquals(20140402, candles.getStickData().get(bars.size() - 1).getDate());
        assertEquals(3, candles.getLinesData().size());
        assertEquals(bars.size(), candles.getLinesData().get(2).getLineData().size());
        // the volume sticks come from the bundled day_json
        StickChart volume = (StickChart) chart.findViewById(R.id.stickchart);
        assertEquals(JSON.parseArray(CandleStickDetails.day_json).size(), volume.getStickData().size());
        candles.draw(new Canvas(Bitmap.createBitmap(480, 300, Bitmap.Config.ARGB_8888)));
        volume.draw(new Canvas(Bitmap.createBitmap(480, 150, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void tagCloudShowsThemeWordsAndATapSearchesTheWord() {
        TagCloudActivity cloud = (TagCloudActivity) Screens.open(new Intent(RuntimeEnvironment.getApplication(), TagCloudActivity.class));
        KeywordsFlow flow = (KeywordsFlow) cloud.findViewById(R.id.keywordsflow);
        Screens.waitFor(() -> flow.getChildCount() == 15);
        for (int i = 0; i < flow.getChildCount(); i++) {
            assertTrue(Arrays.asList(cloud.keywords).contains(((TextView) flow.getChildAt(i)).getText().toString()));
        }

        View first = flow.getChildAt(0);
        cloud.findViewById(R.id.out).performClick();
        Screens.waitFor(() -> flow.getChildCount() == 15 && flow.getChildAt(0) != first);

        TextView word = (TextView) flow.getChildAt(3);
        word.performClick();
        Intent search = Screens.nextStarted(cloud);
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        assertEquals("http://www.google.com.hk/#q=" + word.getText(), search.getDataString());
    }
}
