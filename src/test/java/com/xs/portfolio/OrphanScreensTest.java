/*
 * Opens two activities straight from an intent and checks what they show. The candlestick screen
 * is compared with the kline JSON the test server returns for one stock and date range. Its volume
 * chart is compared with the activity's bundled day JSON. The tag-cloud screen's word views are
 * checked, along with the view intent a tapped word starts. The drawing checks render each view
 * into a bitmap, then read pixel colours or the shadow canvas's history of drawn text.
 */
package com.xs.portfolio;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens nothing starts: the K-line chart and the theme tag cloud. */
@RunWith(AppRunner.class)
public class OrphanScreensTest {

    @Test
    public void klineChartDrawsTheCandlesTheServerAnswers() throws Exception {
        Activity chart = Screens.open(new Intent(RuntimeEnvironment.getApplication(), CandleStickDetails.class));
        MACandleStickChart candles = (MACandleStickChart) chart.findViewById(R.id.macandlestickchart);
        // The chart has no stick data until its asynchronous load answers, so nothing is read
        // before that.
        Screens.waitFor(() -> candles.getStickData() != null);

        JSONArray bars;
        // The expected bars are read straight from the server for the same stock and range, so the
        // assertions follow whatever data it serves rather than fixed numbers.
        try (InputStream in = new URL(AppRunner.server().host()
                + "data/stock/kline?stockcode=600096&startdate=20140102&enddate=20140402").openStream()) {
            bars = JSON.parseArray(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
        assertTrue(bars.size() > 25);
        assertEquals(bars.size(), candles.getStickData().size());
        // Only the first and last bars are compared field by field; the size check above covers
        // the rest.
        for (int i : new int[]{0, bars.size() - 1}) {
            OHLCEntity candle = (OHLCEntity) candles.getStickData().get(i);
            assertEquals(bars.getJSONObject(i).getIntValue("date"), candle.getDate());
            assertEquals(bars.getJSONObject(i).getDoubleValue("closePrice"), candle.getClose(), 1e-9);
            assertEquals(bars.getJSONObject(i).getDoubleValue("openPrice"), candle.getOpen(), 1e-9);
        }
        assertEquals(20140402, candles.getStickData().get(bars.size() - 1).getDate());
        // Three line series are expected, and the third must have one point per bar: 40 bars give
        // a 40-point line.
        assertEquals(3, candles.getLinesData().size());
        assertEquals(bars.size(), candles.getLinesData().get(2).getLineData().size());
        // the volume sticks come from the bundled day_json
        StickChart volume = (StickChart) chart.findViewById(R.id.stickchart);
        assertEquals(JSON.parseArray(CandleStickDetails.day_json).size(), volume.getStickData().size());

        // each chart fits what it shows: the candles are in view, the volume sticks are of their own heights
        Bitmap candlesSeen = Bitmap.createBitmap(candles.getWidth(), candles.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(candlesSeen);
        candles.draw(canvas);
        // Red and green pixels must both appear somewhere over the candle chart's whole height.
        assertTrue(pixels(candlesSeen, Color.RED, 0, candles.getHeight()) > 0 && pixels(candlesSeen, Color.GREEN, 0, candles.getHeight()) > 0);
        Bitmap volumeSeen = Bitmap.createBitmap(volume.getWidth(), volume.getHeight(), Bitmap.Config.ARGB_8888);
        volume.draw(new Canvas(volumeSeen));
        // Rows 10 and 60 are counted across the full width. A tall stick crosses both rows but a
        // short one only row 60. So high > 0 means some stick reaches near the top, and high < low
        // / 2 means most sticks are shorter.
        int high = pixels(volumeSeen, Color.YELLOW, 10, 11), low = pixels(volumeSeen, Color.YELLOW, 60, 61);
        assertTrue(high + " / " + low, high > 0 && high < low / 2);
        // and the dates under the candles don't run into each other (a date's 10 characters are at least 10 half font sizes wide)
        List<ShadowCanvas.TextHistoryEvent> dates = new ArrayList<ShadowCanvas.TextHistoryEvent>();
        // Only drawn text containing "/" counts as a date label.
        for (int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++)
            if (shadowOf(canvas).getDrawnTextEvent(i).text.contains("/")) dates.add(shadowOf(canvas).getDrawnTextEvent(i));
        dates.sort((a, b) -> Float.compare(a.x, b.x));
        assertTrue(dates.size() > 0);
        for (int i = 1; i < dates.size(); i++)
            assertTrue(dates.get(i).text + " at " + dates.get(i).x, dates.get(i).x >= dates.get(i - 1).x + dates.get(i - 1).text.length() * 20 / 2f);
    }

    /** How many pixels of rows [from, to) have that colour. */
    private static int pixels(Bitmap b, int color, int from, int to) {
        int n = 0;
        // Counts exact colour matches only; anti-aliased edge pixels in other shades are not
        // counted.
        for (int y = from; y < to; y++) for (int x = 0; x < b.getWidth(); x++) if (b.getPixel(x, y) == color) n++;
        return n;
    }

    @Test
    public void tagCloudShowsThemeWordsAndATapSearchesTheWord() {
        TagCloudActivity cloud = (TagCloudActivity) Screens.open(new Intent(RuntimeEnvironment.getApplication(), TagCloudActivity.class));
        KeywordsFlow flow = (KeywordsFlow) cloud.findViewById(R.id.keywordsflow);
        // Waits until exactly 15 word views exist; the text of each must be one of the activity's
        // keywords.
        Screens.waitFor(() -> flow.getChildCount() == 15);
        for (int i = 0; i < flow.getChildCount(); i++) {
            assertTrue(Arrays.asList(cloud.keywords).contains(((TextView) flow.getChildAt(i)).getText().toString()));
        }

        View first = flow.getChildAt(0);
        // The out button replaces the words. A new set of 15 whose first child is a different view
        // object shows the set was rebuilt.
        cloud.findViewById(R.id.out).performClick();
        Screens.waitFor(() -> flow.getChildCount() == 15 && flow.getChildAt(0) != first);

        TextView word = (TextView) flow.getChildAt(3);
        word.performClick();
        Intent search = Screens.nextStarted(cloud);
        assertEquals(Intent.ACTION_VIEW, search.getAction());
        // The tap starts a view intent whose data is the search URL prefix followed by the word's
        // text.
        assertEquals("http://www.google.com.hk/#q=" + word.getText(), search.getDataString());
    }
}
