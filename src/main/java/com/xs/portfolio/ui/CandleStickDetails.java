/*
 * Shows a stock's price history as a candlestick chart with moving-average lines above a volume
 * bar chart, with two rows of toggle buttons. onCreate starts an asynchronous GET for daily price
 * records, then fills vol from the bundled day_json and configures the volume chart straight away.
 * When the response arrives, its records replace ohlc, and initMACandleStickChart builds three
 * moving averages from them and configures the candle chart. The fields ohlc and vol are the state
 * shared between the loaders and the chart setup methods, so each list must be filled before its
 * chart is set up. The two group-button handlers only swap background drawables.
 */
package com.xs.portfolio.ui;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import cn.limc.androidcharts.entity.DateValueEntity;
import cn.limc.androidcharts.entity.IStickEntity;
import cn.limc.androidcharts.entity.LineEntity;
import cn.limc.androidcharts.entity.ListChartData;
import cn.limc.androidcharts.entity.OHLCEntity;
import cn.limc.androidcharts.entity.StickEntity;
import cn.limc.androidcharts.view.MACandleStickChart;
import cn.limc.androidcharts.view.StickChart;

import com.alibaba.fastjson.JSON;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.xs.portfolio.AppContext;
import com.xs.portfolio.R;
import com.xs.portfolio.bean.StockData;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity whose charts, button references and data lists live in instance fields. These fields
 * are filled during onCreate and by the network callback, and are then read by the click handlers,
 * so none of them is usable before onCreate has run.
 */
public class CandleStickDetails extends Activity {
	/**
	 * Public, non-final mode codes running 0 to 3, covering intraday, day, week and month charts.
	 * Because they are not final, any class can reassign them at runtime, and every Activity
	 * instance sees the change.
	 */
	public static int CHART_MODE_DIVISION = 0;
	public static int CHART_MODE_ONE_K = 1;
	public static int CHART_MODE_WEEK_K = 2;
	public static int CHART_MODE_MONTH_K = 3;
	
	/**
	 * Set only inside initMACandleStickChart, so it stays null until a successful network response
	 * or a SuccessResponse has been handled.
	 */
	MACandleStickChart macandlestickchart;
	StickChart stickchart;
	/**
	 * Candle entries read by initMA and initMACandleStickChart. initMA casts every element to
	 * OHLCEntity, so only OHLCEntity objects may be put here even though the declared element type
	 * is the wider IStickEntity. Each loader replaces the list with a new one rather than
	 * appending to it.
	 */
	List<IStickEntity> ohlc; 
	/**
	 * Volume entries for the lower chart. initStickChart reads vol.size() for the stick cap, so
	 * vol must be filled by initVOLmy or initVOL before that method runs.
	 */
	List<IStickEntity> vol; 
	/**
	 * Starts as the one-day K mode. No shown method changes it.
	 */
	private int chartMode = CHART_MODE_ONE_K; //图表模式
	
	/**
	 * Base URL taken from the JVM system property, falling back to the built-in default host when
	 * the property is absent. It must end with a slash, because the paths below are appended to it
	 * without one.
	 */
	private String Url_Host = System.getProperty("portfolio.kline.host", "http://203.0.113.10:8081/");
	/**
	 * Built once during field initialisation by plain concatenation, so it depends on Url_Host
	 * being declared above it; if the two were reordered, the prefix would be the text "null".
	 * Later changes to Url_Host do not reach this string. The query fixes the stock code and the
	 * start and end dates.
	 */
	private String Url_One_K = 
			Url_Host + "data/stock/kline?stockcode=600096&startdate=20140102&enddate=20140402";
	/**
	 * Intraday history query with the same Url_Host prefix. Its stock code and day are fixed in
	 * the string.
	 */
	private String Url_History = 
			Url_Host + "data/stock/market/history?stockcode=000012&date=20141226";
	/**
	 * Tag passed with the request to AppContext.addToRequestQueue, which lets requests from this
	 * screen be grouped under one label.
	 */
	private String requestTag = "CandleStickDetails";
	/**
	 * Holds the most recent request from getDataFromNetwork so that onDestroy can cancel it. It is
	 * replaced on each call, so an earlier request would no longer be reachable for cancelling.
	 */
	private StringRequest pendingRequest;
	/**
	 * Bottom period buttons, looked up by initButton. onGroupButtonClick dereferences all four of
	 * them, so that method must not run before initButton.
	 */
	private Button bottom_division;
	private Button bottom_one_day_k;
	private Button bottom_week_k;
	private Button bottom_month_k;
	
	/**
	 * Right-side buttons, forming two independent pairs: no_rehabi with after_rehabi, and volume
	 * with macd. onRightGroupButtonClick compares the clicked view against these references by
	 * identity.
	 */
	private Button right_no_rehabi;
	private Button right_after_rehabi;
	private Button right_volume;
	private Button right_macd;
	/**
	 * setContentView must come first, because every init method looks its views up with
	 * findViewById. The request is only queued here. Volley delivers the response on the main
	 * thread, so it cannot run until onCreate returns, and the candle chart is therefore always
	 * configured after the volume chart and the buttons.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.candle_stick_details);
		// Starts loading candle data. A response arriving later rebuilds ohlc and configures the
		// candle chart, and it does not touch vol or the volume chart.
		getDataFromNetwork();

		// Must run before initStickChart, which reads vol.size() and hands vol to the chart. The
		// volume bars come from the bundled day_json, not from the network response.
		initVOLmy();
		initStickChart();
		// Fills the button fields that the group click handlers read. A click handled before this
		// line would hit null references.
		initButton();
	}
	
	/**
	 * Builds a GET StringRequest for Url_One_K and enqueues it through the application's
	 * AppContext. The success listener turns the JSON array text into OHLC entries and then
	 * configures the candle chart. The error listener does nothing, so after a failure ohlc keeps
	 * its earlier value and the candle chart stays unconfigured.
	 */
	void getDataFromNetwork(){
		AppContext appContext = (AppContext)getApplication();
		StringRequest stringRequest = new StringRequest(Request.Method.GET, Url_One_K , 
				new Response.Listener<String>() {
	                @Override
	                public void onResponse(String response) {
	            		// fastjson maps each array element onto a StockData by property name, so
	            		// the response must be a JSON array whose keys match StockData's
	            		// properties, as in day_json.
	            		List<StockData> stocks = JSON.parseArray( response , StockData.class);
	            		// A fresh list replaces ohlc, so repeated responses do not pile entries
	            		// up. The order of the array is kept, and initMA relies on it for its
	            		// sliding window.
	            		ohlc = new ArrayList<IStickEntity>();
	            		for(int i=0; i < stocks.size(); i++){
	            			StockData oneStock = stocks.get(i);
	            			ohlc.add(new OHLCEntity(oneStock.getOpenPrice(), oneStock.getHighPrice(),
	            					oneStock.getLowPrice(), oneStock.getClosePrice(), oneStock.getDate()));

	            		}
	            		// Configures the chart only after ohlc is complete, because the moving
	            		// averages and the stick cap are both computed from it.
	            		initMACandleStickChart();
	                }
		        }, new Response.ErrorListener() {
	                // Failures are swallowed, leaving macandlestickchart null and the candle area
	                // without data or settings.
	                @Override
	                public void onErrorResponse(VolleyError error) {
	                }
		        });
		// Stored before enqueuing, so onDestroy can reach the request even if the activity is
		// closed while the request is still in flight.
		pendingRequest = stringRequest;
		appContext.addToRequestQueue(stringRequest, requestTag);
	}
	
	/**
	 * Looks up the eight buttons in the layout set by onCreate. Any id missing from that layout
	 * yields null, which the click handlers would then dereference.
	 */
	private void initButton(){
		bottom_division = (Button)findViewById(R.id.time_division);
		bottom_one_day_k = (Button)findViewById(R.id.one_day_k);
		bottom_week_k = (Button)findViewById(R.id.week_k);
		bottom_month_k = (Button)findViewById(R.id.month_k);
		
		right_no_rehabi = (Button)findViewById(R.id.no_rehabi);
		right_after_rehabi = (Button)findViewById(R.id.after_rehabi);
		right_volume = (Button)findViewById(R.id.volume);
		right_macd = (Button)findViewById(R.id.macd);
	}

	/**
	 * Builds ohlc from the bundled day_json the same way the network callback does, giving one
	 * OHLCEntity per record from open, high, low, close and date, in array order. It only fills
	 * the list; configuring the chart is a separate call.
	 */
	private void initOHLCofMy(){
		List<StockData> stocks = JSON.parseArray( day_json , StockData.class);
		ohlc = new ArrayList<IStickEntity>();
		for(int i=0; i < stocks.size(); i++){
			StockData oneStock = stocks.get(i);
			ohlc.add(new OHLCEntity(oneStock.getOpenPrice(), oneStock.getHighPrice(),
					oneStock.getLowPrice(), oneStock.getClosePrice(), oneStock.getDate()));

		}
	}
	
	/**
	 * Parses the bundled day_json and builds one volume stick per record, in array order. The 60
	 * records in day_json give 60 sticks, so initStickChart caps the visible count at 52.
	 */
	private void initVOLmy(){
		List<StockData> stocks = JSON.parseArray( day_json , StockData.class);
		vol = new ArrayList<IStickEntity>();
		for(int i=0; i < stocks.size(); i++){
			StockData oneStock = stocks.get(i);
			// The volume becomes the stick's first value and 0.0 its second, so each bar rises
			// from zero to the day's volume.
			vol.add(new StickEntity(oneStock.getVolume(), 0.0, oneStock.getDate()));
		}
	}
	
	/**
	 * Fills ohlc with a fixed series of candles in ascending date order, taking open, high, low,
	 * close and an eight-digit date for each. ohlc1 starts empty and nothing is added to it before
	 * the final addAll.
	 */
	private void initOHLC() {
		List<IStickEntity> ohlc1 = new ArrayList<IStickEntity>();
		ohlc = new ArrayList<IStickEntity>();
		
		ohlc.add(new OHLCEntity(986,1015.0,977.0,1003,20130424));
		ohlc.add(new OHLCEntity(1000.0,1007,982,991,20130425));
		ohlc.add(new OHLCEntity(996,1001,985,988,20130426));
		ohlc.add(new OHLCEntity(977,986,966,982,20130502));
		ohlc.add(new OHLCEntity(987.0,1017,983,1001,20130503));
		ohlc.add(new OHLCEntity(1003.0,1021,997,1013,20130506));
		ohlc.add(new OHLCEntity(1009,1010,998,1006,20130507));
		ohlc.add(new OHLCEntity(1012.0,1020,1001,1005,20130508));
		ohlc.add(new OHLCEntity(1006.0,1008,989,997,20130509));
		ohlc.add(new OHLCEntity(993.0,1006 ,989 ,1003 ,20130510));
		ohlc.add(new OHLCEntity(1002.0,1011 ,993 ,1002 ,20130513));
		ohlc.add(new OHLCEntity(1003.0,1005 ,993 ,997 ,20130514));
		ohlc.add(new OHLCEntity(998.0,1002 ,993 ,999 ,20130515));
		ohlc.add(new OHLCEntity(999.0,1016 ,984 ,1015 ,20130516));
		ohlc.add(new OHLCEntity(1015.0,1028 ,1005 ,1024 ,20130517));
		ohlc.add(new OHLCEntity(1026.0,1054 ,1020 ,1041 ,20130520));
		ohlc.add(new OHLCEntity(1038.0,1042 ,1024 ,1034 ,20130521));
		ohlc.add(new OHLCEntity(1033.0,1038 ,1028 ,1036 ,20130522));
		ohlc.add(new OHLCEntity(1029.0,1033 ,1015 ,1015 ,20130523));
		ohlc.add(new OHLCEntity(1020.0,1028 ,1010 ,1020 ,20130524));
		ohlc.add(new OHLCEntity(1021.0,1033 ,1018 ,1029 ,20130527));
		ohlc.add(new OHLCEntity(1030.0,1056 ,1025 ,1055 ,20130528));
		ohlc.add(new OHLCEntity(1058.0,1062 ,1051 ,1052 ,20130529));
		ohlc.add(new OHLCEntity(1048.0,1062 ,1047 ,1054 ,20130530));
		ohlc.add(new OHLCEntity(1056.0,1062 ,1046 ,1047 ,20130531));
		ohlc.add(new OHLCEntity(997.0,1001 ,981 ,984 ,20130603));
		ohlc.add(new OHLCEntity(989.0,989 ,970 ,974 ,20130604));
		ohlc.add(new OHLCEntity(974.0,977 ,960 ,965 ,20130605));
		ohlc.add(new OHLCEntity(961.0,967 ,942 ,945 ,20130606));
		ohlc.add(new OHLCEntity(951.0,957 ,932 ,935 ,20130607));
		ohlc.add(new OHLCEntity(925.0,925 ,891 ,902 ,20130613));
		ohlc.add(new OHLCEntity(907.0,907 ,898 ,902 ,20130614));
		ohlc.add(new OHLCEntity(905.0,910 ,896 ,901 ,20130617));
		ohlc.add(new OHLCEntity(905.0,912 ,901 ,907 ,20130618));
		ohlc.add(new OHLCEntity(905.0,905 ,882 ,889 ,20130619));
		ohlc.add(new OHLCEntity(886.0,886 ,840 ,842 ,20130620));
		ohlc.add(new OHLCEntity(831.0,847 ,822 ,828 ,20130621));
		ohlc.add(new OHLCEntity(829.0,829 ,750 ,752 ,20130624));
		ohlc.add(new OHLCEntity(745.0,784 ,718 ,780 ,20130625));
		ohlc.add(new OHLCEntity(790.0,795 ,763 ,777 ,20130626));
		ohlc.add(new OHLCEntity(785.0,792 ,770 ,788 ,20130627));
		ohlc.add(new OHLCEntity(782.0,830 ,776 ,828 ,20130628));
		ohlc.add(new OHLCEntity(822.0,827 ,807 ,817 ,20130701));
		ohlc.add(new OHLCEntity(818.0,822 ,795 ,815 ,20130702));
		ohlc.add(new OHLCEntity(810.0,811 ,797 ,804 ,20130703));
		ohlc.add(new OHLCEntity(806.0,828 ,802 ,812 ,20130704));
		ohlc.add(new OHLCEntity(811.0,822 ,808 ,811 ,20130705));
		ohlc.add(new OHLCEntity(800.0,805 ,790 ,791 ,20130708));
		ohlc.add(new OHLCEntity(792.0,796 ,788 ,792 ,20130709));
		ohlc.add(new OHLCEntity(795.0,813 ,790 ,811 ,20130710));
		ohlc.add(new OHLCEntity(817.0,892 ,817 ,886 ,20130711));
		ohlc.add(new OHLCEntity(876.0,885 ,843 ,849 ,20130712));
		ohlc.add(new OHLCEntity(855.0,871 ,841 ,856 ,20130715));
		ohlc.add(new OHLCEntity(852.0,855 ,841 ,854 ,20130716));
		ohlc.add(new OHLCEntity(852.0,855 ,838 ,845 ,20130717));
		ohlc.add(new OHLCEntity(841.0,845 ,816 ,820 ,20130718));
		ohlc.add(new OHLCEntity(822.0,824 ,802 ,803 ,20130719));
		ohlc.add(new OHLCEntity(790.0,799 ,782 ,795 ,20130722));
		ohlc.add(new OHLCEntity(799.0,823 ,794 ,814 ,20130723));
		ohlc.add(new OHLCEntity(804.0,809 ,790 ,800 ,20130724));
		ohlc.add(new OHLCEntity(802.0,811 ,796 ,802 ,20130725));
		ohlc.add(new OHLCEntity(798.0,801 ,794 ,797 ,20130726));
		ohlc.add(new OHLCEntity(790.0,790 ,771 ,774 ,20130729));
		ohlc.add(new OHLCEntity(778.0,796 ,774 ,784 ,20130730));
		ohlc.add(new OHLCEntity(791.0,802 ,782 ,786 ,20130731));
		ohlc.add(new OHLCEntity(792.0,802 ,787 ,799 ,20130801));
		ohlc.add(new OHLCEntity(806.0,812 ,797 ,798 ,20130802));
		ohlc.add(new OHLCEntity(798.0,807 ,795 ,806 ,20130805));
		ohlc.add(new OHLCEntity(803.0,808 ,798 ,803 ,20130806));
		ohlc.add(new OHLCEntity(803.0,814 ,800 ,801 ,20130807));
		ohlc.add(new OHLCEntity(801.0,807 ,795 ,799 ,20130808));
		ohlc.add(new OHLCEntity(805.0,808 ,796 ,801 ,20130809));
		ohlc.add(new OHLCEntity(804.0,832 ,801 ,831 ,20130812));
		ohlc.add(new OHLCEntity(830.0,843 ,827 ,842 ,20130813));
		ohlc.add(new OHLCEntity(844.0,853 ,830 ,831 ,20130814));
		ohlc.add(new OHLCEntity(831.0,837 ,820 ,822 ,20130815));
		ohlc.add(new OHLCEntity(817.0,904 ,815 ,831 ,20130816));
		ohlc.add(new OHLCEntity(824.0,850 ,823 ,845 ,20130819));
		ohlc.add(new OHLCEntity(842.0,878 ,839 ,851 ,20130820));
		ohlc.add(new OHLCEntity(853.0,858 ,837 ,845 ,20130821));
		ohlc.add(new OHLCEntity(841.0,862 ,840 ,844 ,20130822));
		ohlc.add(new OHLCEntity(854.0,863 ,825 ,842 ,20130823));
		ohlc.add(new OHLCEntity(845.0,878 ,840 ,874 ,20130826));
		ohlc.add(new OHLCEntity(875.0,905 ,870 ,895 ,20130827));
		ohlc.add(new OHLCEntity(888.0,915 ,879 ,900 ,20130828));
		ohlc.add(new OHLCEntity(911.0,921 ,886 ,892 ,20130829));
		ohlc.add(new OHLCEntity(886.0,905 ,876 ,899 ,20130830));
		ohlc.add(new OHLCEntity(911.0,929 ,895 ,897 ,20130902));
		ohlc.add(new OHLCEntity(896.0,912 ,889 ,909 ,20130903));
		ohlc.add(new OHLCEntity(904.0,924 ,903 ,914 ,20130904));
		ohlc.add(new OHLCEntity(919.0,919 ,906 ,913 ,20130905));
		ohlc.add(new OHLCEntity(915.0,987 ,912 ,957 ,20130906));
		ohlc.add(new OHLCEntity(1028.0,1053 ,1018 ,1053 ,20130909));
		ohlc.add(new OHLCEntity(1100.0,1149 ,1077 ,1140 ,20130910));
		ohlc.add(new OHLCEntity(1121.0,1147 ,1120 ,1127 ,20130911));
		ohlc.add(new OHLCEntity(1130.0,1240 ,1116 ,1225 ,20130912));
		ohlc.add(new OHLCEntity(1208.0,1227 ,1173 ,1191 ,20130913));
		ohlc.add(new OHLCEntity(1200.0,1202 ,1123 ,1149 ,20130916));
		ohlc.add(new OHLCEntity(1141.0,1148 ,1077 ,1083 ,20130917));
		ohlc.add(new OHLCEntity(1095.0,1119 ,1083 ,1100 ,20130918));
		ohlc.add(new OHLCEntity(1105.0,1120 ,1080 ,1118 ,20130923));
		ohlc.add(new OHLCEntity(1119.0,1120 ,1057 ,1081 ,20130924));
		ohlc.add(new OHLCEntity(1074.0,1118 ,1069 ,1078 ,20130925));
		ohlc.add(new OHLCEntity(1075.0,1076 ,1007 ,1017 ,20130926));
		ohlc.add(new OHLCEntity(1011.0,1033 ,1005 ,1024 ,20130927));
		ohlc.add(new OHLCEntity(1034.0,1037 ,1002 ,1009 ,20130930));
		ohlc.add(new OHLCEntity(1003.0,1033 ,988 ,1023 ,20131008));
		ohlc.add(new OHLCEntity(1010.0,1046 ,1007 ,1027 ,20131009));
		ohlc.add(new OHLCEntity(1030.0,1035 ,993 ,998 ,20131010));
		ohlc.add(new OHLCEntity(1010.0,1065 ,1000 ,1055 ,20131011));
		ohlc.add(new OHLCEntity(1045.0,1050 ,1025 ,1029 ,20131014));
		ohlc.add(new OHLCEntity(1030.0,1035 ,1002 ,1011 ,20131015));
		ohlc.add(new OHLCEntity(1009.0,1009 ,982 ,991 ,20131016));
		ohlc.add(new OHLCEntity(1001.0,1007 ,981 ,982 ,20131017));
		ohlc.add(new OHLCEntity(982.0,1006 ,980 ,988 ,20131018));
		ohlc.add(new OHLCEntity(995.0,1016 ,980 ,1012 ,20131021));
		ohlc.add(new OHLCEntity(1011.0,1011 ,986 ,993 ,20131022));
		ohlc.add(new OHLCEntity(995.0,1035 ,991 ,1002 ,20131023));
		ohlc.add(new OHLCEntity(996.0,1016 ,982 ,998 ,20131024));
		ohlc.add(new OHLCEntity(1001.0,1026 ,999 ,1007 ,20131025));
		ohlc.add(new OHLCEntity(1008.0,1022 ,992 ,1015 ,20131028));
		ohlc.add(new OHLCEntity(1022.0,1069 ,1018 ,1048 ,20131029));
		ohlc.add(new OHLCEntity(1048.0,1062 ,1031 ,1059 ,20131030));
		ohlc.add(new OHLCEntity(1058.0,1060 ,1031 ,1033 ,20131031));
		ohlc.add(new OHLCEntity(1032.0,1053 ,1023 ,1042 ,20131101));
		ohlc.add(new OHLCEntity(1048.0,1054 ,1026 ,1030 ,20131104));

		
        ohlc.addAll(ohlc1);
	}

	/**
	 * Builds a fixed volume series whose entries are written newest first, then stores them in vol
	 * reversed, so that vol ends up oldest first like ohlc.
	 */
	private void initVOL() {
		List<IStickEntity> stick = new ArrayList<IStickEntity>();
		stick.add(new StickEntity(406000,0,20110825));
		stick.add(new StickEntity(232000,0,20110824));
		stick.add(new StickEntity(355000,0,20110823));
		stick.add(new StickEntity(437000,0,20110822));
		stick.add(new StickEntity(460000,0,20110819));		
		stick.add(new StickEntity(422000,0,20110818));
		stick.add(new StickEntity(502000,0,20110817));
		stick.add(new StickEntity(509000,0,20110816));
		stick.add(new StickEntity(110000,0,20110815));
		stick.add(new StickEntity(110000,0,20110812));		
		stick.add(new StickEntity(310000,0,20110811));
		stick.add(new StickEntity(210000,0,20110810));
		stick.add(new StickEntity(211000,0,20110809));
		stick.add(new StickEntity(577000,0,20110808));
		stick.add(new StickEntity(493000,0,20110805));
		stick.add(new StickEntity(433000,0,20110804));
		stick.add(new StickEntity(479000,0,20110803));
		stick.add(new StickEntity(360000,0,20110802));
		stick.add(new StickEntity(437000,0,20110801));
		stick.add(new StickEntity(504000,0,20110729));
		stick.add(new StickEntity(520000,0,20110728));
		stick.add(new StickEntity(494000,0,20110727));
		stick.add(new StickEntity(312000,0,20110726));
		stick.add(new StickEntity(424000,0,20110725));
		stick.add(new StickEntity(557000,0,20110722));
		stick.add(new StickEntity(596000,0,20110721));
		stick.add(new StickEntity(311000,0,20110720));
		stick.add(new StickEntity(312000,0,20110719));
		stick.add(new StickEntity(312000,0,20110718));
		stick.add(new StickEntity(312000,0,20110715));
		stick.add(new StickEntity(410000,0,20110714));
		stick.add(new StickEntity(311000,0,20110713));
		stick.add(new StickEntity(210000,0,20110712));
		stick.add(new StickEntity(410000,0,20110711));
		stick.add(new StickEntity(214000,0,20110708));
		stick.add(new StickEntity(312000,0,20110707));
		stick.add(new StickEntity(212000,0,20110706));
		stick.add(new StickEntity(414000,0,20110705));
		stick.add(new StickEntity(310000,0,20110704));
		stick.add(new StickEntity(210000,0,20110701));
		stick.add(new StickEntity(190000,0,20110630));
		stick.add(new StickEntity(210000,0,20110629));
		stick.add(new StickEntity(116000,0,20110628));
		stick.add(new StickEntity(142000,0,20110627));
		stick.add(new StickEntity(524000,0,20110624));
		stick.add(new StickEntity(246000,0,20110623));
		stick.add(new StickEntity(432000,0,20110622));
		stick.add(new StickEntity(352000,0,20110621));
		stick.add(new StickEntity(243000,0,20110620));
		stick.add(new StickEntity(165000,0,20110617));
		stick.add(new StickEntity(554000,0,20110616));
		stick.add(new StickEntity(552000,0,20110615));
		stick.add(new StickEntity(431000,0,20110614));
		stick.add(new StickEntity(317000,0,20110613));
		stick.add(new StickEntity(512000,0,20110610));
		stick.add(new StickEntity(283000,0,20110609));
		stick.add(new StickEntity(144000,0,20110608));
		stick.add(new StickEntity(273000,0,20110607));
		stick.add(new StickEntity(278000,0,20110603));
		stick.add(new StickEntity(624000,0,20110602));
		stick.add(new StickEntity(217000,0,20110601));
		stick.add(new StickEntity(116000,0,20110531));
		stick.add(new StickEntity(191000,0,20110530));
		stick.add(new StickEntity(204000,0,20110527));
		stick.add(new StickEntity(236000,0,20110526));
		stick.add(new StickEntity(421000,0,20110525));
		stick.add(new StickEntity(114000,0,20110524));
		stick.add(new StickEntity(403000,0,20110523));
		stick.add(new StickEntity(205000,0,20110520));
		stick.add(new StickEntity(328000,0,20110519));
		stick.add(new StickEntity(109000,0,20110518));
		stick.add(new StickEntity(286000,0,20110517));
		stick.add(new StickEntity(103000,0,20110516));
		stick.add(new StickEntity(114000,0,20110513));
		stick.add(new StickEntity(107000,0,20110512));
		stick.add(new StickEntity(106000,0,20110511));
		stick.add(new StickEntity(146000,0,20110510));
		stick.add(new StickEntity(105000,0,20110509));
		stick.add(new StickEntity(312000,0,20110506));
		stick.add(new StickEntity(530000,0,20110505));
		stick.add(new StickEntity(275000,0,20110504));
		stick.add(new StickEntity(432000,0,20110503));

		// Walks from the last index down to 0 through i - 1. With 82 entries, i runs from 82 to 1,
		// so stick index 81 becomes vol[0] and stick index 0 becomes vol[81].
		vol = new ArrayList<IStickEntity>();
		for (int i = stick.size(); i > 0; i--) {
			vol.add(stick.get(i - 1));
		}

	}

	/**
	 * Returns one moving-average point for every entry in ohlc, using close prices and the entry
	 * dates. For fewer than `days` points it averages everything seen so far; after that it keeps
	 * a running total over the last `days` closes. Example with days = 5 and closes 16.16, 15.96,
	 * 15.42, 15.66, 15.51, 15.26: the points are 16.16, 16.06, 15.847, 15.8, 15.742, and then
	 * (78.71 + 15.26 - 16.16) / 5 = 15.562. ohlc must be filled with OHLCEntity objects before
	 * this is called.
	 */
	private List<DateValueEntity> initMA(int days) {
		List<DateValueEntity> MAValues = null;
		// A period below 2 returns null instead of a list, so callers passing 0 or 1 hand the
		// chart a null line.
		if (days < 2) {
			return MAValues;
		}

		MAValues = new ArrayList<DateValueEntity>();
		float total = 0.0f;
		float result = 0.0f;
		// One output per input, so the line has exactly as many points as ohlc and lines up with
		// the candles by index. An empty ohlc gives an empty list.
		for (int i = 0; i < ohlc.size(); i++) {
			float closeData = (float)((OHLCEntity)ohlc.get(i)).getClose();
			// Warm-up branch: the divisor is i + 1, the number of closes added so far. With days =
			// 10 and only 7 candles, every point takes this branch and the whole line is a
			// cumulative mean.
			if(i < days){
				total = total + closeData;
				result = total/((float)i + 1.0f);
			} else{
				// Sliding step: the close that falls out of the window, at index i - days, is
				// subtracted as the new one is added, so each point costs O(1) instead of
				// re-summing. The total is a float and is updated by addition and subtraction, so
				// rounding error can build up over long series.
				total = total + closeData - (float)((OHLCEntity)ohlc.get(i - days)).getClose();
				result = total/((float)days);
			}
			// Each average takes the date of the candle at the same index.
			MAValues.add(new DateValueEntity(result, ohlc.get(i).getDate()));
		}

		return MAValues;
	}


	/**
	 * Looks up the candle chart, builds MA5, MA10 and MA25 from ohlc, and applies axis, grid,
	 * padding, font and data settings. Several setters are called twice, and the later call wins:
	 * the background ends up white, latitude and longitude fonts end up opaque black, and the Y
	 * title width ends up as the candle_stick_y_width dimension instead of 50. The visible stick
	 * count is min(ohlc.size(), 52), so 60 records show 52 and 30 records show 30. The Y range is
	 * fixed at 200 to 1200.
	 */
	private void initMACandleStickChart() {
		macandlestickchart = (MACandleStickChart) findViewById(R.id.macandlestickchart);
		List<LineEntity<DateValueEntity>> lines = new ArrayList<LineEntity<DateValueEntity>>();
		
		Resources rs = getResources();

		// 5天均线
		LineEntity<DateValueEntity> MA5 = new LineEntity<DateValueEntity>();
		MA5.setTitle("MA5");
		MA5.setLineColor(rs.getColor(R.color.ma5_color));
		// Each initMA call walks the whole of ohlc, so the three lines cost three passes over the
		// data.
		MA5.setLineData(initMA(5));
		lines.add(MA5);

		// 10天均线
		LineEntity<DateValueEntity> MA10 = new LineEntity<DateValueEntity>();
		MA10.setTitle("MA10");
		MA10.setLineColor(rs.getColor(R.color.ma10_color));
		MA10.setLineData(initMA(10));
		lines.add(MA10);
		// 25天均线
		LineEntity<DateValueEntity> MA25 = new LineEntity<DateValueEntity>();
		MA25.setTitle("MA25");
		// MA25 takes its color from the ma20_color resource.
		MA25.setLineColor(rs.getColor(R.color.ma20_color));
		MA25.setLineData(initMA(25));
		lines.add(MA25);

		// x轴的颜色
		macandlestickchart.setAxisXColor(Color.LTGRAY);
		// y轴的颜色
		macandlestickchart.setAxisYColor(Color.LTGRAY);
		// 纬线的颜色
		macandlestickchart.setLatitudeColor(Color.GRAY);
		// 经线的颜色
		macandlestickchart.setLongitudeColor(Color.GRAY);
		// 边框颜色
		macandlestickchart.setBorderColor(Color.LTGRAY);

		// 经度数据字体颜色
		macandlestickchart.setLongitudeFontColor(Color.WHITE);
		// 纬度数据字体颜色
		macandlestickchart.setLatitudeFontColor(Color.WHITE);

		// 横轴要显示的最大数据点数量（最多52条）
		macandlestickchart.setMaxSticksNum(ohlc.size()>52?52:ohlc.size());
		// 设置纬线最大值(与坐标轴相对应的默认最大值)
		macandlestickchart.setMaxValue(1200.0);
		// 设置纬线最小值(与坐标轴相对应的默认最小值)
		macandlestickchart.setMinValue(200.0);

		// Turns on axis titles and grid lines in both directions. The latitude and longitude
		// colors and fonts set above apply to these lines.
		macandlestickchart.setDisplayLongitudeTitle(true);
		macandlestickchart.setDisplayLatitudeTitle(true);
		macandlestickchart.setDisplayLatitude(true);
		macandlestickchart.setDisplayLongitude(true);
		
		// 背景顏色
		macandlestickchart.setBackgroundColor(Color.BLACK);
		// chart数据区域内边距
		macandlestickchart.setDataQuadrantPaddingTop(5);
		// Equal padding of 5 on all four sides of the data area.
		macandlestickchart.setDataQuadrantPaddingBottom(5);
		macandlestickchart.setDataQuadrantPaddingLeft(5);
		macandlestickchart.setDataQuadrantPaddingRight(5);

		// Y轴标题区域的宽度
		macandlestickchart.setAxisYTitleQuadrantWidth(50);
		// X轴标题区域的高度
		macandlestickchart.setAxisXTitleQuadrantHeight(20);
		// X轴显示的位置（底部）
		macandlestickchart.setAxisXPosition(1);

		// Y轴显示的位置（右侧）
		macandlestickchart.setAxisYPosition(8);

		// 添加均图线
		macandlestickchart.setLinesData(lines);
		// 添加柱状条数据
		macandlestickchart.setStickData(new ListChartData<IStickEntity>(ohlc));
		
		//是否显示边框 
		macandlestickchart.setDisplayBorder(false);
		//背景色 
		macandlestickchart.setBackgroundColor(Color.WHITE);
		
		//纬度字体颜色
		macandlestickchart.setLatitudeFontColor(0xff000000);
		// Replaces the white font color set earlier with opaque black (ARGB 0xff000000) and sets
		// size 20. This matches the background, which has by now been switched from black to
		// white.
		macandlestickchart.setLatitudeFontSize(20);
		//经度字体颜色
		macandlestickchart.setLongitudeFontColor(0xff000000);
		// Same black color and size 20 for the date labels along the X axis.
		macandlestickchart.setLongitudeFontSize(20);
		//是否在触摸时在Y轴显示当前数据
		macandlestickchart.setDisplayCrossYOnTouch(false);
		//YTitle的宽度
		macandlestickchart.setAxisYTitleQuadrantWidth(getResources().getDimension(R.dimen.candle_stick_y_width));
		//是否纬度变虚线
		macandlestickchart.setDashLatitude(false);
		// Both sets of grid lines are drawn solid.
		macandlestickchart.setDashLongitude(false);
		
		// Widths are set on the same LineEntity objects that were passed to setLinesData above.
		MA5.setmLineWidth(2.0f);
		MA10.setmLineWidth(2.0f);
		MA25.setmLineWidth(2.0f);
	}

	/**
	 * Configures the volume chart from vol, which must already be filled. It sets two latitude and
	 * three longitude lines, a 100 to 10000 value range, and at most 52 visible sticks. Dates are
	 * read as yyyyMMdd and shown as yyyy/MM/dd. The Y labels use the pattern #,##0.00, which
	 * groups thousands and keeps two decimals, so 1234.5 shows as 1,234.50.
	 */
	private void initStickChart() {

		stickchart = (StickChart) findViewById(R.id.stickchart);

		// x轴的颜色
		stickchart.setAxisXColor(Color.LTGRAY);
		// y轴的颜色
		stickchart.setAxisYColor(Color.LTGRAY);
		// 纬线的颜色
		stickchart.setLatitudeColor(Color.GRAY);
		// 经线的颜色
		stickchart.setLongitudeColor(Color.GRAY);
		// 边框颜色
		stickchart.setBorderColor(Color.LTGRAY);

		// 经度数据字体颜色
		stickchart.setLongitudeFontColor(Color.WHITE);
		// 纬度数据字体颜色
		stickchart.setLatitudeFontColor(Color.WHITE);

		// chart数据区域内边距
		stickchart.setDataQuadrantPaddingTop(6);
		// Top padding of 6 and 1 on the other sides, which is tighter than the candle chart's 5 on
		// all sides.
		stickchart.setDataQuadrantPaddingBottom(1);
		stickchart.setDataQuadrantPaddingLeft(1);
		stickchart.setDataQuadrantPaddingRight(1);

		// Y轴标题区域的宽度
		stickchart.setAxisYTitleQuadrantWidth(50);
		// X轴标题区域的高度
		stickchart.setAxisXTitleQuadrantHeight(20);
		// X轴显示的位置（底部）
		stickchart.setAxisXPosition(1);

		// Y轴显示的位置（右侧）
		stickchart.setAxisYPosition(8);

		// 显示纬线条数
		stickchart.setLatitudeNum(2);
		// 显示经线条数
		stickchart.setLongitudeNum(3);
		// 横轴要显示的最大数据点数量（最多52条）
		stickchart.setMaxSticksNum(vol.size()>52?52:vol.size());
		// 设置纬线最大值
		stickchart.setMaxValue(10000);
		// 设置纬线最小值
		stickchart.setMinValue(100);
		
		// 设置经度是否显示标题（设置显示数据内容的日期是否显示在标题）
		stickchart.setDisplayLongitudeTitle(true);
		// 设置纬度度是否显示标题(设置纬度显示数据内容的坐标轴是否显示在标题)
		stickchart.setDisplayLatitudeTitle(true);
		// 是否显示纬线
		stickchart.setDisplayLatitude(true);
		// 是否显示经线
		stickchart.setDisplayLongitude(true);

		// 背景顏色
		stickchart.setBackgroundColor(Color.BLACK);
		// 数据倍率
		stickchart.setDataMultiple(100);
		// Y轴数值格式
		stickchart.setAxisYDecimalFormat("#,##0.00");
		// 时间显示格式化为 year/month/date
		stickchart.setAxisXDateTargetFormat("yyyy/MM/dd");
		// The source format must match the eight-digit date values in vol. A date in any other
		// shape will not parse into the target format.
		stickchart.setAxisXDateSourceFormat("yyyyMMdd");
		// 添加柱状条数据
		stickchart.setStickData(new ListChartData<IStickEntity>(vol));
	}
	
	/**
	 * Click target for the close control; it ends the activity, which leads to onDestroy.
	 */
	public void onClickClose(View v){
		 finish();
	}

	/**
	 * Cancels the pending request before the superclass teardown. A cancelled Volley request does
	 * not deliver its response, so the success listener cannot then run initMACandleStickChart
	 * against a destroyed activity. Without a request, pendingRequest is null and nothing is
	 * cancelled.
	 */
	@Override
	protected void onDestroy() {
		if (pendingRequest != null) {
			pendingRequest.cancel();
		}
		super.onDestroy();
	}
	
	/**
	 * Radio-style highlight for the four bottom period buttons. All four are reset to the gray
	 * drawable, then the clicked view gets the white one. It only changes backgrounds; it does not
	 * change chartMode or reload data.
	 */
	public void onGroupButtonClick(View v){
		Drawable highLight = this.getResources().getDrawable(R.drawable.white);
		Drawable normal    = this.getResources().getDrawable(R.drawable.gray);
		
		// Resetting must come before highlighting. In the reverse order, the clicked button would
		// be set white and then immediately turned gray again.
		bottom_division.setBackgroundDrawable(normal);
		bottom_one_day_k.setBackgroundDrawable(normal);
		bottom_week_k.setBackgroundDrawable(normal);
		bottom_month_k.setBackgroundDrawable(normal);
		
		// Any view can be passed in. A view outside the four buttons gets highlighted while all
		// four are left gray.
		v.setBackgroundDrawable(highLight);
	}
	
	/**
	 * Highlights within two separate pairs. Clicking one button of a pair whitens it and grays its
	 * partner, and the other pair keeps its state, so one button from each pair can be highlighted
	 * at once. Views that are not one of the four buttons change nothing.
	 */
	public void onRightGroupButtonClick(View v){
		Drawable highLight = this.getResources().getDrawable(R.drawable.white);
		Drawable normal    = this.getResources().getDrawable(R.drawable.gray);
		// Compares by reference against the fields set in initButton, so the handler has to
		// receive those same view objects.
		if(v == right_no_rehabi){
			right_no_rehabi.setBackgroundDrawable(highLight);
			right_after_rehabi.setBackgroundDrawable(normal);
		} else if(v == right_after_rehabi){
			right_no_rehabi.setBackgroundDrawable(normal);
			right_after_rehabi.setBackgroundDrawable(highLight);
		} else if(v == right_volume){
			// The volume/macd pair is handled the same way as the first pair, without touching it.
			right_volume.setBackgroundDrawable(highLight);
			right_macd.setBackgroundDrawable(normal);
		} else if(v == right_macd){
			right_volume.setBackgroundDrawable(normal);
			right_macd.setBackgroundDrawable(highLight);
		}
	}
	
	/**
	 * Error listener that ignores every failure.
	 */
	class ErrorResponse implements Response.ErrorListener {
		@Override
		public void onErrorResponse(VolleyError error) {
		}
	}

	/**
	 * Listener for a JSON array response. It rebuilds ohlc from each object's openPrice,
	 * highPrice, lowPrice, closePrice and date keys, then configures the candle chart, in the same
	 * way as the StringRequest path in getDataFromNetwork.
	 */
	class SuccessResponse implements Response.Listener<JSONArray> {

		@Override
		public void onResponse(JSONArray response) {
			Message msg = new Message();
			// ohlc is replaced before parsing, so an array in which every element fails still
			// leaves an empty list, not the previous data.
			ohlc = new ArrayList<IStickEntity>();
			for (int i = 0; i < response.length(); i++) {
				// The try covers one element, so an object that lacks a key or has a non-numeric
				// price is printed and skipped, and the rest are still charted.
				try {
					JSONObject jsonObj = response.getJSONObject(i);
					// The date arrives as a string and is turned into an int with
					// Integer.parseInt. A non-numeric date throws NumberFormatException, which the
					// JSONException catch does not handle.
					ohlc.add(new OHLCEntity(jsonObj.getDouble("openPrice"),
							jsonObj.getDouble("highPrice"), 
							jsonObj.getDouble("lowPrice"), 
							jsonObj.getDouble("closePrice"),
							Integer.parseInt(jsonObj.getString("date"))));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Runs once after all elements, with whatever entries parsed successfully.
			initMACandleStickChart();
		}
	}
	
	
	/**
	 * A single bundled record in the StockData shape: change percent, open, high, low, close, a
	 * yyyyMMdd date string and a volume written in exponent form.
	 */
	public static String sigal_json = "[{\"changePercent\":-3.37,\"closePrice\":8.6,\"date\":\"20140130\""
			+",\"highPrice\":9.1,\"lowPrice\":8.06,\"openPrice\":8.92,\"volume\":8.15353E7}]";

	/**
	 * Three bundled records in the same shape as day_json, with one record per period and volumes
	 * in exponent form. JSON treats these as ordinary numbers.
	 */
	public static String week_json = "[{\"changePercent\":-3.37,\"closePrice\":8.6,\"date\":\"20140130\""
			+",\"highPrice\":9.1,\"lowPrice\":8.06,\"openPrice\":8.92,\"volume\":8.15353E7},"
			+"{\"changePercent\":12.56,\"closePrice\":9.68,\"date\":\"20140228\",\"highPrice\":10.02,"
			+"\"lowPrice\":8.53,\"openPrice\":8.55,\"volume\":1.35512297E8},{\"changePercent\":-7.02,\"closePrice\":9,"
			+"\"date\":\"20140331\",\"highPrice\":10.25,\"lowPrice\":8.82,\"openPrice\":9.68,\"volume\":1.80827577E8}]";

	/**
	 * The 60 bundled daily records, in ascending date order, that initVOLmy and initOHLCofMy
	 * parse. Each one has changePercent, closePrice, an eight-digit yyyyMMdd date string,
	 * highPrice, lowPrice, openPrice and volume. Some volumes are written in exponent form and
	 * read as the same numbers as plain integers. Ascending order matters, because initMA treats
	 * list order as time order.
	 */
	public static String day_json = "[{\"changePercent\":1,\"closePrice\":16.16,\"date\":\"20140102\""
			+",\"highPrice\":16.36,\"lowPrice\":15.83,\"openPrice\":16.03,\"volume\":4379073},"
			+"{\"changePercent\":-1.24,\"closePrice\":15.96,\"date\":\"20140103\",\"highPrice\":16.14,"
			+"\"lowPrice\":15.74,\"openPrice\":16.05,\"volume\":2781502},{\"changePercent\":-3.38,"
			+"\"closePrice\":15.42,\"date\":\"20140106\",\"highPrice\":16.34,\"lowPrice\":15.24,"
			+"\"openPrice\":15.96,\"volume\":3740886},{\"changePercent\":1.56,\"closePrice\":15.66,"
			+"\"date\":\"20140107\",\"highPrice\":15.8,\"lowPrice\":15.37,\"openPrice\":15.37,"
			+"\"volume\":2299105},{\"changePercent\":-0.96,\"closePrice\":15.51,\"date\":\"20140108\","
			+"\"highPrice\":15.85,\"lowPrice\":15.42,\"openPrice\":15.75,\"volume\":2420470},"
			+"{\"changePercent\":-1.61,\"closePrice\":15.26,\"date\":\"20140109\",\"highPrice\":15.71,"
			+"\"lowPrice\":15.15,\"openPrice\":15.46,\"volume\":2968932},{\"changePercent\":-1.64,"
			+"\"closePrice\":15.01,\"date\":\"20140110\",\"highPrice\":15.48,\"lowPrice\":14.95,"
			+"\"openPrice\":15.24,\"volume\":2676653},{\"changePercent\":-2.07,\"closePrice\":14.7,"
			+"\"date\":\"20140113\",\"highPrice\":15.15,\"lowPrice\":14.49,\"openPrice\":14.99,"
			+"\"volume\":3797176},{\"changePercent\":1.02,\"closePrice\":14.85,\"date\":\"20140114\","
			+"\"highPrice\":14.86,\"lowPrice\":14.56,\"openPrice\":14.59,\"volume\":1882192},"
			+"{\"changePercent\":0,\"closePrice\":14.85,\"date\":\"20140115\",\"highPrice\":15.19,"
			+"\"lowPrice\":14.74,\"openPrice\":14.86,\"volume\":1760718},{\"changePercent\":1.08,"
			+"\"closePrice\":15.01,\"date\":\"20140116\",\"highPrice\":15.01,\"lowPrice\":14.74,"
			+"\"openPrice\":14.88,\"volume\":2740264},{\"changePercent\":4.8,\"closePrice\":15.73,"
			+"\"date\":\"20140117\",\"highPrice\":16.36,\"lowPrice\":15.55,\"openPrice\":15.6,"
			+"\"volume\":1.3782995E7},{\"changePercent\":0.57,\"closePrice\":15.82,\"date\":\"20140120\","
			+"\"highPrice\":16.01,\"lowPrice\":15.44,\"openPrice\":15.6,\"volume\":5165297},"
			+"{\"changePercent\":-0.38,\"closePrice\":15.76,\"date\":\"20140121\",\"highPrice\":15.91,"
			+"\"lowPrice\":15.58,\"openPrice\":15.82,\"volume\":3488005},{\"changePercent\":1.71,"
			+"\"closePrice\":16.03,\"date\":\"20140122\",\"highPrice\":16.12,\"lowPrice\":15.74,"
			+"\"openPrice\":15.74,\"volume\":5764947},{\"changePercent\":0.94,\"closePrice\":16.18,"
			+"\"date\":\"20140123\",\"highPrice\":16.28,\"lowPrice\":15.91,\"openPrice\":16,"
			+"\"volume\":4798236},{\"changePercent\":-0.93,\"closePrice\":16.03,\"date\":\"20140124\","
			+"\"highPrice\":16.25,\"lowPrice\":15.98,\"openPrice\":16.18,\"volume\":4411528},"
			+"{\"changePercent\":-2.31,\"closePrice\":15.66,\"date\":\"20140127\",\"highPrice\":16,"
			+"\"lowPrice\":15.64,\"openPrice\":15.83,\"volume\":4548263},{\"changePercent\":1.21,"
			+"\"closePrice\":15.85,\"date\":\"20140128\",\"highPrice\":15.87,\"lowPrice\":15.62,"
			+"\"openPrice\":15.73,\"volume\":2541199},{\"changePercent\":-0.32,\"closePrice\":15.8,"
			+"\"date\":\"20140129\",\"highPrice\":15.91,\"lowPrice\":15.64,\"openPrice\":15.73,"
			+"\"volume\":2788124},{\"changePercent\":-2.15,\"closePrice\":15.46,\"date\":\"20140130\","
			+"\"highPrice\":15.94,\"lowPrice\":15.39,\"openPrice\":15.8,\"volume\":4175113},"
			+"{\"changePercent\":1.29,\"closePrice\":15.66,\"date\":\"20140207\",\"highPrice\":15.71,"
			+"\"lowPrice\":15.33,\"openPrice\":15.37,\"volume\":3293127},{\"changePercent\":3.77,"
			+"\"closePrice\":16.25,\"date\":\"20140210\",\"highPrice\":16.27,\"lowPrice\":15.66,"
			+"\"openPrice\":15.66,\"volume\":8218123},{\"changePercent\":1.29,\"closePrice\":16.46,"
			+"\"date\":\"20140211\",\"highPrice\":16.82,\"lowPrice\":16.32,\"openPrice\":16.32,"
			+"\"volume\":1.2136393E7},{\"changePercent\":2,\"closePrice\":16.79,\"date\":\"20140212\","
			+"\"highPrice\":16.93,\"lowPrice\":16.37,\"openPrice\":16.52,\"volume\":9280467},"
			+"{\"changePercent\":-2.14,\"closePrice\":16.43,\"date\":\"20140213\",\"highPrice\":16.97,"
			+"\"lowPrice\":16.41,\"openPrice\":16.72,\"volume\":8427075},{\"changePercent\":0.97,"
			+"\"closePrice\":16.59,\"date\":\"20140214\",\"highPrice\":16.66,\"lowPrice\":16.34,"
			+"\"openPrice\":16.37,\"volume\":6094055},{\"changePercent\":0.24,\"closePrice\":16.63,"
			+"\"date\":\"20140217\",\"highPrice\":16.86,\"lowPrice\":16.46,\"openPrice\":16.77,"
			+"\"volume\":7218737},{\"changePercent\":5.47,\"closePrice\":17.54,\"date\":\"20140218\","
			+"\"highPrice\":17.9,\"lowPrice\":16.54,\"openPrice\":16.63,\"volume\":1.6212869E7},"
			+"{\"changePercent\":-0.91,\"closePrice\":17.38,\"date\":\"20140219\",\"highPrice\":17.56,"
			+"\"lowPrice\":17.2,\"openPrice\":17.29,\"volume\":7106083},{\"changePercent\":0.4,"
			+"\"closePrice\":17.45,\"date\":\"20140220\",\"highPrice\":18.01,\"lowPrice\":17.25,"
			+"\"openPrice\":17.25,\"volume\":1.1203691E7},{\"changePercent\":0.34,\"closePrice\":17.51,"
			+"\"date\":\"20140221\",\"highPrice\":17.9,\"lowPrice\":17.2,\"openPrice\":17.43,"
			+"\"volume\":8518676},{\"changePercent\":-0.51,\"closePrice\":17.42,\"date\":\"20140224\","
			+"\"highPrice\":17.69,\"lowPrice\":16.91,\"openPrice\":17.69,\"volume\":7940191},"
			+"{\"changePercent\":-3.33,\"closePrice\":16.84,\"date\":\"20140225\",\"highPrice\":17.81,"
			+"\"lowPrice\":16.64,\"openPrice\":17.61,\"volume\":9218035},{\"changePercent\":-0.3,"
			+"\"closePrice\":16.79,\"date\":\"20140226\",\"highPrice\":17.18,\"lowPrice\":16.39,"
			+"\"openPrice\":16.73,\"volume\":5943425},{\"changePercent\":0.18,\"closePrice\":16.82,"
			+"\"date\":\"20140227\",\"highPrice\":17.18,\"lowPrice\":16.75,\"openPrice\":16.97,"
			+"\"volume\":7190277},{\"changePercent\":3.45,\"closePrice\":17.4,\"date\":\"20140228\","
			+"\"highPrice\":17.52,\"lowPrice\":16.55,\"openPrice\":16.73,\"volume\":7511073},"
			+"{\"changePercent\":1.95,\"closePrice\":17.74,\"date\":\"20140303\",\"highPrice\":17.94,"
			+"\"lowPrice\":17.29,\"openPrice\":17.4,\"volume\":9473091},{\"changePercent\":0.9,"
			+"\"closePrice\":17.9,\"date\":\"20140304\",\"highPrice\":17.92,\"lowPrice\":17.38,"
			+"\"openPrice\":17.45,\"volume\":8920553},{\"changePercent\":-0.61,\"closePrice\":17.79,"
			+"\"date\":\"20140305\",\"highPrice\":18.12,\"lowPrice\":17.58,\"openPrice\":17.96,"
			+"\"volume\":8693252},{\"changePercent\":-2.08,\"closePrice\":17.42,\"date\":\"20140306\","
			+"\"highPrice\":17.76,\"lowPrice\":17.2,\"openPrice\":17.67,\"volume\":5129280},"
			+"{\"changePercent\":-1.15,\"closePrice\":17.22,\"date\":\"20140307\",\"highPrice\":17.76,"
			+"\"lowPrice\":17.18,\"openPrice\":17.76,\"volume\":5247956},{\"changePercent\":-5.46,"
			+"\"closePrice\":16.28,\"date\":\"20140310\",\"highPrice\":17.08,\"lowPrice\":16.14,"
			+"\"openPrice\":17.08,\"volume\":8229084},{\"changePercent\":0.55,\"closePrice\":16.37,"
			+"\"date\":\"20140311\",\"highPrice\":16.52,\"lowPrice\":16.1,\"openPrice\":16.27,"
			+"\"volume\":5000085},{\"changePercent\":-1.28,\"closePrice\":16.16,\"date\":\"20140312\","
			+"\"highPrice\":16.46,\"lowPrice\":15.85,\"openPrice\":16.32,\"volume\":4458959},"
			+"{\"changePercent\":1.11,\"closePrice\":16.34,\"date\":\"20140313\",\"highPrice\":16.84,"
			+"\"lowPrice\":16.1,\"openPrice\":16.1,\"volume\":6548765},{\"changePercent\":-0.98,"
			+"\"closePrice\":16.18,\"date\":\"20140314\",\"highPrice\":16.41,\"lowPrice\":16.12,"
			+"\"openPrice\":16.19,\"volume\":3361600},{\"changePercent\":1.98,\"closePrice\":16.5,"
			+"\"date\":\"20140317\",\"highPrice\":16.54,\"lowPrice\":16.18,\"openPrice\":16.3,"
			+"\"volume\":3252700},{\"changePercent\":0,\"closePrice\":16.5,\"date\":\"20140318\","
			+"\"highPrice\":16.59,\"lowPrice\":16.37,\"openPrice\":16.5,\"volume\":3555943},"
			+"{\"changePercent\":8.73,\"closePrice\":17.94,\"date\":\"20140319\",\"highPrice\":18.06,"
			+"\"lowPrice\":16.32,\"openPrice\":16.5,\"volume\":1.9787353E7},{\"changePercent\":-3.85,"
			+"\"closePrice\":17.25,\"date\":\"20140320\",\"highPrice\":17.78,\"lowPrice\":17.22,"
			+"\"openPrice\":17.52,\"volume\":1.4337517E7},{\"changePercent\":3.65,\"closePrice\":17.88,"
			+"\"date\":\"20140321\",\"highPrice\":18.06,\"lowPrice\":17.09,\"openPrice\":17.18,"
			+"\"volume\":1.343186E7},{\"changePercent\":0.11,\"closePrice\":17.9,\"date\":\"20140324\","
			+"\"highPrice\":18.28,\"lowPrice\":17.7,\"openPrice\":17.88,\"volume\":1.1845257E7},"
			+"{\"changePercent\":-1.62,\"closePrice\":17.61,\"date\":\"20140325\",\"highPrice\":17.88,"
			+"\"lowPrice\":17.54,\"openPrice\":17.83,\"volume\":5877313},{\"changePercent\":2.56,"
			+"\"closePrice\":18.06,\"date\":\"20140326\",\"highPrice\":18.42,\"lowPrice\":17.63,"
			+"\"openPrice\":17.72,\"volume\":1.1858368E7},{\"changePercent\":-0.78,\"closePrice\":17.92,"
			+"\"date\":\"20140327\",\"highPrice\":18.26,\"lowPrice\":17.7,\"openPrice\":17.79,"
			+"\"volume\":8302967},{\"changePercent\":-0.89,\"closePrice\":17.76,\"date\":\"20140328\","
			+"\"highPrice\":18.26,\"lowPrice\":17.54,\"openPrice\":17.87,\"volume\":8176042},"
			+"{\"changePercent\":-8.9,\"closePrice\":16.18,\"date\":\"20140331\",\"highPrice\":17.61,"
			+"\"lowPrice\":16.01,\"openPrice\":17.61,\"volume\":1.5339632E7},{\"changePercent\":-2.16,"
			+"\"closePrice\":15.83,\"date\":\"20140401\",\"highPrice\":16.03,\"lowPrice\":15.42,"
			+"\"openPrice\":16,\"volume\":1.2679166E7},{\"changePercent\":-0.06,\"closePrice\":15.82,"
			+"\"date\":\"20140402\",\"highPrice\":15.91,\"lowPrice\":15.6,\"openPrice\":15.74,"
			+"\"volume\":7164806}]";

	/**
	 * Bundled intraday records with one entry per minute. Each holds avgPrice, curPrice, a percent
	 * value quoted as a string instead of a number, an HHmm time string and volume. Times run
	 * through the morning session, jump over the midday break, and continue to the close, so the
	 * minutes are not contiguous. A consumer would have to parse percent from text.
	 */
	public static String history = "[{\"avgPrice\":8.58,\"curPrice\":8.58,\"percent\":\"-0.010381\",\"time\":\"0930\""
			+",\"volume\":41900},{\"avgPrice\":8.57,\"curPrice\":8.56,\"percent\":\"-0.012687\",\"time\":\"0931\""
			+",\"volume\":486600},{\"avgPrice\":8.56,\"curPrice\":8.54,\"percent\":\"-0.014994\",\"time\":\"0932\""
			+",\"volume\":97200},{\"avgPrice\":8.56,\"curPrice\":8.56,\"percent\":\"-0.012687\",\"time\":\"0933\""
			+",\"volume\":249500},{\"avgPrice\":8.564,\"curPrice\":8.58,\"percent\":\"-0.010381\",\"time\":\"0934\""
			+",\"volume\":111947},{\"avgPrice\":8.565,\"curPrice\":8.57,\"percent\":\"-0.011534\",\"time\":\"0935\""
			+",\"volume\":106100},{\"avgPrice\":8.566,\"curPrice\":8.57,\"percent\":\"-0.011534\",\"time\":\"0936\""
			+",\"volume\":115731},{\"avgPrice\":8.565,\"curPrice\":8.56,\"percent\":\"-0.012687\",\"time\":\"0937\""
			+",\"volume\":187500},{\"avgPrice\":8.564,\"curPrice\":8.56,\"percent\":\"-0.012687\",\"time\":\"0938\""
			+",\"volume\":96200},{\"avgPrice\":8.564,\"curPrice\":8.56,\"percent\":\"-0.012687\",\"time\":\"0939\""
			+",\"volume\":114400},{\"avgPrice\":8.564,\"curPrice\":8.56,\"percent\":\"-0.012687\",\"time\":\"0940\""
			+",\"volume\":229002},{\"avgPrice\":8.563,\"curPrice\":8.56,\"percent\":\"-0.012687\",\"time\":\"0941\""
			+",\"volume\":167976},{\"avgPrice\":8.565,\"curPrice\":8.58,\"percent\":\"-0.010381\",\"time\":\"0942\""
			+",\"volume\":473976},{\"avgPrice\":8.566,\"curPrice\":8.59,\"percent\":\"-0.009227\",\"time\":\"0943\""
			+",\"volume\":193401},{\"avgPrice\":8.568,\"curPrice\":8.59,\"percent\":\"-0.009227\",\"time\":\"0944\""
			+",\"volume\":156128},{\"avgPrice\":8.569,\"curPrice\":8.59,\"percent\":\"-0.009227\",\"time\":\"0945\""
			+",\"volume\":245772},{\"avgPrice\":8.571,\"curPrice\":8.59,\"percent\":\"-0.009227\",\"time\":\"0946\""
			+",\"volume\":185992},{\"avgPrice\":8.572,\"curPrice\":8.59,\"percent\":\"-0.009227\",\"time\":\"0947\""
			+",\"volume\":208008},{\"avgPrice\":8.572,\"curPrice\":8.58,\"percent\":\"-0.010381\",\"time\":\"0948\""
			+",\"volume\":98899},{\"avgPrice\":8.573,\"curPrice\":8.58,\"percent\":\"-0.010381\",\"time\":\"0949\""
			+",\"volume\":69600},{\"avgPrice\":8.573,\"curPrice\":8.58,\"percent\":\"-0.010381\",\"time\":\"0950\""
			+",\"volume\":134916},{\"avgPrice\":8.573,\"curPrice\":8.58,\"percent\":\"-0.010381\",\"time\":\"0951\""
			+",\"volume\":193001},{\"avgPrice\":8.574,\"curPrice\":8.6,\"percent\":\"-0.008074\",\"time\":\"0952\""
			+",\"volume\":205692},{\"avgPrice\":8.575,\"curPrice\":8.6,\"percent\":\"-0.008074\",\"time\":\"0953\""
			+",\"volume\":119308},{\"avgPrice\":8.576,\"curPrice\":8.59,\"percent\":\"-0.009227\",\"time\":\"0954\""
			+",\"volume\":75400},{\"avgPrice\":8.576,\"curPrice\":8.58,\"percent\":\"-0.010381\",\"time\":\"0955\""
			+",\"volume\":159400},{\"avgPrice\":8.577,\"curPrice\":8.59,\"percent\":\"-0.009227\",\"time\":\"0956\""
			+",\"volume\":129300},{\"avgPrice\":8.577,\"curPrice\":8.59,\"percent\":\"-0.009227\",\"time\":\"0957\""
			+",\"volume\":62900},{\"avgPrice\":8.577,\"curPrice\":8.58,\"percent\":\"-0.010381\",\"time\":\"0958\""
			+",\"volume\":137400},{\"avgPrice\":8.577,\"curPrice\":8.56,\"percent\":\"-0.012687\",\"time\":\"0959\""
			+",\"volume\":169100},{\"avgPrice\":8.576,\"curPrice\":8.56,\"percent\":\"-0.012687\",\"time\":\"1000\""
			+",\"volume\":325400},{\"avgPrice\":8.575,\"curPrice\":8.55,\"percent\":\"-0.013841\",\"time\":\"1001\""
			+",\"volume\":133922},{\"avgPrice\":8.574,\"curPrice\":8.54,\"percent\":\"-0.014994\",\"time\":\"1002\""
			+",\"volume\":65700},{\"avgPrice\":8.574,\"curPrice\":8.55,\"percent\":\"-0.013841\",\"time\":\"1003\""
			+",\"volume\":146578},{\"avgPrice\":8.573,\"curPrice\":8.57,\"percent\":\"-0.011534\",\"time\":\"1004\""
			+",\"volume\":118200},{\"avgPrice\":8.573,\"curPrice\":8.56,\"percent\":\"-0.012687\",\"time\":\"1005\""
			+",\"volume\":16700},{\"avgPrice\":8.573,\"curPrice\":8.57,\"percent\":\"-0.011534\",\"time\":\"1006\""
			+",\"volume\":76200},{\"avgPrice\":8.573,\"curPrice\":8.57,\"percent\":\"-0.011534\",\"time\":\"1007\""
			+",\"volume\":76900},{\"avgPrice\":8.573,\"curPrice\":8.59,\"percent\":\"-0.009227\",\"time\":\"1008\""
			+",\"volume\":152100},{\"avgPrice\":8.574,\"curPrice\":8.59,\"percent\":\"-0.009227\",\"time\":\"1009\""
			+",\"volume\":94000},{\"avgPrice\":8.574,\"curPrice\":8.59,\"percent\":\"-0.009227\",\"time\":\"1010\""
			+",\"volume\":168200},{\"avgPrice\":8.575,\"curPrice\":8.59,\"percent\":\"-0.009227\",\"time\":\"1011\""
			+",\"volume\":44600},{\"avgPrice\":8.575,\"curPrice\":8.6,\"percent\":\"-0.008074\",\"time\":\"1012\""
			+",\"volume\":235364},{\"avgPrice\":8.575,\"curPrice\":8.59,\"percent\":\"-0.009227\",\"time\":\"1013\""
			+",\"volume\":41300},{\"avgPrice\":8.576,\"curPrice\":8.59,\"percent\":\"-0.009227\",\"time\":\"1014\""
			+",\"volume\":110700},{\"avgPrice\":8.576,\"curPrice\":8.59,\"percent\":\"-0.009227\",\"time\":\"1015\""
			+",\"volume\":72100},{\"avgPrice\":8.576,\"curPrice\":8.59,\"percent\":\"-0.009227\",\"time\":\"1016\""
			+",\"volume\":148600},{\"avgPrice\":8.576,\"curPrice\":8.57,\"percent\":\"-0.011534\",\"time\":\"1017\""
			+",\"volume\":71736},{\"avgPrice\":8.576,\"curPrice\":8.58,\"percent\":\"-0.010381\",\"time\":\"1018\""
			+",\"volume\":90764},{\"avgPrice\":8.576,\"curPrice\":8.58,\"percent\":\"-0.010381\",\"time\":\"1019\""
			+",\"volume\":50000},{\"avgPrice\":8.576,\"curPrice\":8.58,\"percent\":\"-0.010381\",\"time\":\"1020\""
			+",\"volume\":270400},{\"avgPrice\":8.577,\"curPrice\":8.59,\"percent\":\"-0.009227\",\"time\":\"1021\""
			+",\"volume\":73700},{\"avgPrice\":8.577,\"curPrice\":8.59,\"percent\":\"-0.009227\",\"time\":\"1022\""
			+",\"volume\":87500},{\"avgPrice\":8.577,\"curPrice\":8.59,\"percent\":\"-0.009227\",\"time\":\"1023\""
			+",\"volume\":132300},{\"avgPrice\":8.578,\"curPrice\":8.6,\"percent\":\"-0.008074\",\"time\":\"1024\""
			+",\"volume\":138400},{\"avgPrice\":8.578,\"curPrice\":8.59,\"percent\":\"-0.009227\",\"time\":\"1025\""
			+",\"volume\":263599},{\"avgPrice\":8.578,\"curPrice\":8.58,\"percent\":\"-0.010381\",\"time\":\"1026\""
			+",\"volume\":113501},{\"avgPrice\":8.578,\"curPrice\":8.59,\"percent\":\"-0.009227\",\"time\":\"1027\""
			+",\"volume\":111100},{\"avgPrice\":8.578,\"curPrice\":8.6,\"percent\":\"-0.008074\",\"time\":\"1028\""
			+",\"volume\":513700},{\"avgPrice\":8.579,\"curPrice\":8.59,\"percent\":\"-0.009227\",\"time\":\"1029\""
			+",\"volume\":37800},{\"avgPrice\":8.579,\"curPrice\":8.59,\"percent\":\"-0.009227\",\"time\":\"1030\""
			+",\"volume\":53200},{\"avgPrice\":8.579,\"curPrice\":8.58,\"percent\":\"-0.010381\",\"time\":\"1031\""
			+",\"volume\":180300},{\"avgPrice\":8.579,\"curPrice\":8.58,\"percent\":\"-0.010381\",\"time\":\"1032\""
			+",\"volume\":59100},{\"avgPrice\":8.579,\"curPrice\":8.58,\"percent\":\"-0.010381\",\"time\":\"1033\""
			+",\"volume\":188500},{\"avgPrice\":8.579,\"curPrice\":8.58,\"percent\":\"-0.010381\",\"time\":\"1034\""
			+",\"volume\":38100},{\"avgPrice\":8.579,\"curPrice\":8.58,\"percent\":\"-0.010381\",\"time\":\"1035\""
			+",\"volume\":89400},{\"avgPrice\":8.579,\"curPrice\":8.58,\"percent\":\"-0.010381\",\"time\":\"1036\""
			+",\"volume\":103200},{\"avgPrice\":8.579,\"curPrice\":8.57,\"percent\":\"-0.011534\",\"time\":\"1037\""
			+",\"volume\":157500},{\"avgPrice\":8.579,\"curPrice\":8.57,\"percent\":\"-0.011534\",\"time\":\"1038\""
			+",\"volume\":83400},{\"avgPrice\":8.579,\"curPrice\":8.58,\"percent\":\"-0.010381\",\"time\":\"1039\""
			+",\"volume\":63000},{\"avgPrice\":8.579,\"curPrice\":8.57,\"percent\":\"-0.011534\",\"time\":\"1040\""
			+",\"volume\":58670},{\"avgPrice\":8.578,\"curPrice\":8.57,\"percent\":\"-0.011534\",\"time\":\"1041\""
			+",\"volume\":66900},{\"avgPrice\":8.578,\"curPrice\":8.57,\"percent\":\"-0.011534\",\"time\":\"1042\""
			+",\"volume\":79566},{\"avgPrice\":8.578,\"curPrice\":8.56,\"percent\":\"-0.012687\",\"time\":\"1043\""
			+",\"volume\":103000},{\"avgPrice\":8.578,\"curPrice\":8.57,\"percent\":\"-0.011534\",\"time\":\"1044\""
			+",\"volume\":91400},{\"avgPrice\":8.578,\"curPrice\":8.57,\"percent\":\"-0.011534\",\"time\":\"1045\""
			+",\"volume\":130600},{\"avgPrice\":8.578,\"curPrice\":8.56,\"percent\":\"-0.012687\",\"time\":\"1046\""
			+",\"volume\":42500},{\"avgPrice\":8.577,\"curPrice\":8.56,\"percent\":\"-0.012687\",\"time\":\"1047\""
			+",\"volume\":78800},{\"avgPrice\":8.577,\"curPrice\":8.58,\"percent\":\"-0.010381\",\"time\":\"1048\""
			+",\"volume\":95200},{\"avgPrice\":8.577,\"curPrice\":8.57,\"percent\":\"-0.011534\",\"time\":\"1049\""
			+",\"volume\":66400},{\"avgPrice\":8.577,\"curPrice\":8.58,\"percent\":\"-0.010381\",\"time\":\"1050\""
			+",\"volume\":140800},{\"avgPrice\":8.578,\"curPrice\":8.59,\"percent\":\"-0.009227\",\"time\":\"1051\""
			+",\"volume\":115400},{\"avgPrice\":8.578,\"curPrice\":8.58,\"percent\":\"-0.010381\",\"time\":\"1052\""
			+",\"volume\":69399},{\"avgPrice\":8.578,\"curPrice\":8.58,\"percent\":\"-0.010381\",\"time\":\"1053\""
			+",\"volume\":38500},{\"avgPrice\":8.578,\"curPrice\":8.57,\"percent\":\"-0.011534\",\"time\":\"1054\""
			+",\"volume\":50900},{\"avgPrice\":8.578,\"curPrice\":8.58,\"percent\":\"-0.010381\",\"time\":\"1055\""
			+",\"volume\":57500},{\"avgPrice\":8.577,\"curPrice\":8.57,\"percent\":\"-0.011534\",\"time\":\"1056\""
			+",\"volume\":66600},{\"avgPrice\":8.578,\"curPrice\":8.58,\"percent\":\"-0.010381\",\"time\":\"1057\""
			+",\"volume\":72900},{\"avgPrice\":8.578,\"curPrice\":8.6,\"percent\":\"-0.008074\",\"time\":\"1058\""
			+",\"volume\":650700},{\"avgPrice\":8.578,\"curPrice\":8.64,\"percent\":\"-0.00346\",\"time\":\"1059\""
			+",\"volume\":671739},{\"avgPrice\":8.579,\"curPrice\":8.63,\"percent\":\"-0.004614\",\"time\":\"1100\""
			+",\"volume\":368600},{\"avgPrice\":8.579,\"curPrice\":8.61,\"percent\":\"-0.00692\",\"time\":\"1101\""
			+",\"volume\":154700},{\"avgPrice\":8.58,\"curPrice\":8.61,\"percent\":\"-0.00692\",\"time\":\"1102\""
			+",\"volume\":169270},{\"avgPrice\":8.58,\"curPrice\":8.61,\"percent\":\"-0.00692\",\"time\":\"1103\""
			+",\"volume\":207800},{\"avgPrice\":8.58,\"curPrice\":8.61,\"percent\":\"-0.00692\",\"time\":\"1104\""
			+",\"volume\":251800},{\"avgPrice\":8.581,\"curPrice\":8.62,\"percent\":\"-0.005767\",\"time\":\"1105\""
			+",\"volume\":190700},{\"avgPrice\":8.581,\"curPrice\":8.6,\"percent\":\"-0.008074\",\"time\":\"1106\""
			+",\"volume\":340230},{\"avgPrice\":8.581,\"curPrice\":8.61,\"percent\":\"-0.00692\",\"time\":\"1107\""
			+",\"volume\":76400},{\"avgPrice\":8.581,\"curPrice\":8.59,\"percent\":\"-0.009227\",\"time\":\"1108\""
			+",\"volume\":217500},{\"avgPrice\":8.582,\"curPrice\":8.6,\"percent\":\"-0.008074\",\"time\":\"1109\""
			+",\"volume\":63622},{\"avgPrice\":8.582,\"curPrice\":8.61,\"percent\":\"-0.00692\",\"time\":\"1110\""
			+",\"volume\":57000},{\"avgPrice\":8.582,\"curPrice\":8.6,\"percent\":\"-0.008074\",\"time\":\"1111\""
			+",\"volume\":72200},{\"avgPrice\":8.582,\"curPrice\":8.6,\"percent\":\"-0.008074\",\"time\":\"1112\""
			+",\"volume\":9800},{\"avgPrice\":8.583,\"curPrice\":8.62,\"percent\":\"-0.005767\",\"time\":\"1113\""
			+",\"volume\":157155},{\"avgPrice\":8.583,\"curPrice\":8.62,\"percent\":\"-0.005767\",\"time\":\"1114\""
			+",\"volume\":100800},{\"avgPrice\":8.583,\"curPrice\":8.62,\"percent\":\"-0.005767\",\"time\":\"1115\""
			+",\"volume\":122000},{\"avgPrice\":8.584,\"curPrice\":8.62,\"percent\":\"-0.005767\",\"time\":\"1116\""
			+",\"volume\":71148},{\"avgPrice\":8.584,\"curPrice\":8.63,\"percent\":\"-0.004614\",\"time\":\"1117\""
			+",\"volume\":134600},{\"avgPrice\":8.584,\"curPrice\":8.62,\"percent\":\"-0.005767\",\"time\":\"1118\""
			+",\"volume\":76100},{\"avgPrice\":8.585,\"curPrice\":8.63,\"percent\":\"-0.004614\",\"time\":\"1119\""
			+",\"volume\":79800},{\"avgPrice\":8.585,\"curPrice\":8.62,\"percent\":\"-0.005767\",\"time\":\"1120\""
			+",\"volume\":15900},{\"avgPrice\":8.585,\"curPrice\":8.62,\"percent\":\"-0.005767\",\"time\":\"1121\""
			+",\"volume\":32000},{\"avgPrice\":8.586,\"curPrice\":8.61,\"percent\":\"-0.00692\",\"time\":\"1122\""
			+",\"volume\":62982},{\"avgPrice\":8.586,\"curPrice\":8.61,\"percent\":\"-0.00692\",\"time\":\"1123\""
			+",\"volume\":71918},{\"avgPrice\":8.586,\"curPrice\":8.61,\"percent\":\"-0.00692\",\"time\":\"1124\""
			+",\"volume\":160182},{\"avgPrice\":8.586,\"curPrice\":8.61,\"percent\":\"-0.00692\",\"time\":\"1125\""
			+",\"volume\":93700},{\"avgPrice\":8.586,\"curPrice\":8.6,\"percent\":\"-0.008074\",\"time\":\"1126\""
			+",\"volume\":11794},{\"avgPrice\":8.586,\"curPrice\":8.6,\"percent\":\"-0.008074\",\"time\":\"1127\""
			+",\"volume\":54900},{\"avgPrice\":8.587,\"curPrice\":8.6,\"percent\":\"-0.008074\",\"time\":\"1128\""
			+",\"volume\":70506},{\"avgPrice\":8.587,\"curPrice\":8.59,\"percent\":\"-0.009227\",\"time\":\"1129\""
			+",\"volume\":44200},{\"avgPrice\":8.587,\"curPrice\":8.6,\"percent\":\"-0.008074\",\"time\":\"1130\""
			+",\"volume\":200},{\"avgPrice\":8.587,\"curPrice\":8.6,\"percent\":\"-0.008074\",\"time\":\"1300\""
			+",\"volume\":217550},{\"avgPrice\":8.587,\"curPrice\":8.59,\"percent\":\"-0.009227\",\"time\":\"1301\""
			+",\"volume\":27800},{\"avgPrice\":8.587,\"curPrice\":8.59,\"percent\":\"-0.009227\",\"time\":\"1302\""
			+",\"volume\":54560},{\"avgPrice\":8.587,\"curPrice\":8.6,\"percent\":\"-0.008074\",\"time\":\"1303\""
			+",\"volume\":38206},{\"avgPrice\":8.587,\"curPrice\":8.59,\"percent\":\"-0.009227\",\"time\":\"1304\""
			+",\"volume\":24500},{\"avgPrice\":8.587,\"curPrice\":8.6,\"percent\":\"-0.008074\",\"time\":\"1305\""
			+",\"volume\":18000},{\"avgPrice\":8.587,\"curPrice\":8.59,\"percent\":\"-0.009227\",\"time\":\"1306\""
			+",\"volume\":18555},{\"avgPrice\":8.587,\"curPrice\":8.6,\"percent\":\"-0.008074\",\"time\":\"1307\""
			+",\"volume\":151101},{\"avgPrice\":8.587,\"curPrice\":8.62,\"percent\":\"-0.005767\",\"time\":\"1308\""
			+",\"volume\":73230},{\"avgPrice\":8.588,\"curPrice\":8.62,\"percent\":\"-0.005767\",\"time\":\"1309\""
			+",\"volume\":85900},{\"avgPrice\":8.588,\"curPrice\":8.62,\"percent\":\"-0.005767\",\"time\":\"1310\""
			+",\"volume\":67700},{\"avgPrice\":8.588,\"curPrice\":8.62,\"percent\":\"-0.005767\",\"time\":\"1311\""
			+",\"volume\":64300},{\"avgPrice\":8.588,\"curPrice\":8.62,\"percent\":\"-0.005767\",\"time\":\"1312\""
			+",\"volume\":193000},{\"avgPrice\":8.589,\"curPrice\":8.62,\"percent\":\"-0.005767\",\"time\":\"1313\""
			+",\"volume\":59100},{\"avgPrice\":8.589,\"curPrice\":8.62,\"percent\":\"-0.005767\",\"time\":\"1314\""
			+",\"volume\":80700},{\"avgPrice\":8.589,\"curPrice\":8.63,\"percent\":\"-0.004614\",\"time\":\"1315\""
			+",\"volume\":68600},{\"avgPrice\":8.589,\"curPrice\":8.62,\"percent\":\"-0.005767\",\"time\":\"1316\""
			+",\"volume\":123700},{\"avgPrice\":8.59,\"curPrice\":8.61,\"percent\":\"-0.00692\",\"time\":\"1317\""
			+",\"volume\":19100},{\"avgPrice\":8.59,\"curPrice\":8.62,\"percent\":\"-0.005767\",\"time\":\"1318\""
			+",\"volume\":111650},{\"avgPrice\":8.59,\"curPrice\":8.61,\"percent\":\"-0.00692\",\"time\":\"1319\""
			+",\"volume\":32100},{\"avgPrice\":8.59,\"curPrice\":8.61,\"percent\":\"-0.00692\",\"time\":\"1320\""
			+",\"volume\":65900},{\"avgPrice\":8.59,\"curPrice\":8.61,\"percent\":\"-0.00692\",\"time\":\"1321\""
			+",\"volume\":84100},{\"avgPrice\":8.59,\"curPrice\":8.61,\"percent\":\"-0.00692\",\"time\":\"1322\""
			+",\"volume\":34220},{\"avgPrice\":8.59,\"curPrice\":8.61,\"percent\":\"-0.00692\",\"time\":\"1323\""
			+",\"volume\":21700},{\"avgPrice\":8.591,\"curPrice\":8.6,\"percent\":\"-0.008074\",\"time\":\"1324\""
			+",\"volume\":240100},{\"avgPrice\":8.591,\"curPrice\":8.59,\"percent\":\"-0.009227\",\"time\":\"1325\""
			+",\"volume\":145700},{\"avgPrice\":8.591,\"curPrice\":8.59,\"percent\":\"-0.009227\",\"time\":\"1326\""
			+",\"volume\":95500},{\"avgPrice\":8.591,\"curPrice\":8.6,\"percent\":\"-0.008074\",\"time\":\"1327\""
			+",\"volume\":114500},{\"avgPrice\":8.591,\"curPrice\":8.59,\"percent\":\"-0.009227\",\"time\":\"1328\""
			+",\"volume\":111500},{\"avgPrice\":8.591,\"curPrice\":8.6,\"percent\":\"-0.008074\",\"time\":\"1329\""
			+",\"volume\":76508},{\"avgPrice\":8.591,\"curPrice\":8.6,\"percent\":\"-0.008074\",\"time\":\"1330\""
			+",\"volume\":42700},{\"avgPrice\":8.591,\"curPrice\":8.6,\"percent\":\"-0.008074\",\"time\":\"1331\""
			+",\"volume\":110700},{\"avgPrice\":8.591,\"curPrice\":8.6,\"percent\":\"-0.008074\",\"time\":\"1332\""
			+",\"volume\":117400},{\"avgPrice\":8.591,\"curPrice\":8.61,\"percent\":\"-0.00692\",\"time\":\"1333\""
			+",\"volume\":40700},{\"avgPrice\":8.591,\"curPrice\":8.62,\"percent\":\"-0.005767\",\"time\":\"1334\""
			+",\"volume\":209828},{\"avgPrice\":8.591,\"curPrice\":8.61,\"percent\":\"-0.00692\",\"time\":\"1335\""
			+",\"volume\":105072},{\"avgPrice\":8.591,\"curPrice\":8.62,\"percent\":\"-0.005767\",\"time\":\"1336\""
			+",\"volume\":131100},{\"avgPrice\":8.592,\"curPrice\":8.62,\"percent\":\"-0.005767\",\"time\":\"1337\""
			+",\"volume\":83900},{\"avgPrice\":8.592,\"curPrice\":8.61,\"percent\":\"-0.00692\",\"time\":\"1338\""
			+",\"volume\":94900},{\"avgPrice\":8.592,\"curPrice\":8.61,\"percent\":\"-0.00692\",\"time\":\"1339\""
			+",\"volume\":54700},{\"avgPrice\":8.592,\"curPrice\":8.62,\"percent\":\"-0.005767\",\"time\":\"1340\""
			+",\"volume\":342800},{\"avgPrice\":8.592,\"curPrice\":8.62,\"percent\":\"-0.005767\",\"time\":\"1341\""
			+",\"volume\":100800},{\"avgPrice\":8.592,\"curPrice\":8.63,\"percent\":\"-0.004614\",\"time\":\"1342\""
			+",\"volume\":104000},{\"avgPrice\":8.593,\"curPrice\":8.63,\"percent\":\"-0.004614\",\"time\":\"1343\""
			+",\"volume\":98700},{\"avgPrice\":8.593,\"curPrice\":8.63,\"percent\":\"-0.004614\",\"time\":\"1344\""
			+",\"volume\":151000},{\"avgPrice\":8.593,\"curPrice\":8.63,\"percent\":\"-0.004614\",\"time\":\"1345\""
			+",\"volume\":234300},{\"avgPrice\":8.593,\"curPrice\":8.63,\"percent\":\"-0.004614\",\"time\":\"1346\""
			+",\"volume\":57261},{\"avgPrice\":8.594,\"curPrice\":8.63,\"percent\":\"-0.004614\",\"time\":\"1347\""
			+",\"volume\":257339},{\"avgPrice\":8.594,\"curPrice\":8.63,\"percent\":\"-0.004614\",\"time\":\"1348\""
			+",\"volume\":52000},{\"avgPrice\":8.594,\"curPrice\":8.63,\"percent\":\"-0.004614\",\"time\":\"1349\""
			+",\"volume\":415361},{\"avgPrice\":8.594,\"curPrice\":8.63,\"percent\":\"-0.004614\",\"time\":\"1350\""
			+",\"volume\":370839},{\"avgPrice\":8.594,\"curPrice\":8.63,\"percent\":\"-0.004614\",\"time\":\"1351\""
			+",\"volume\":58700},{\"avgPrice\":8.595,\"curPrice\":8.64,\"percent\":\"-0.00346\",\"time\":\"1352\""
			+",\"volume\":331261},{\"avgPrice\":8.595,\"curPrice\":8.63,\"percent\":\"-0.004614\",\"time\":\"1353\""
			+",\"volume\":236200},{\"avgPrice\":8.595,\"curPrice\":8.63,\"percent\":\"-0.004614\",\"time\":\"1354\""
			+",\"volume\":144639},{\"avgPrice\":8.595,\"curPrice\":8.62,\"percent\":\"-0.005767\",\"time\":\"1355\""
			+",\"volume\":125100},{\"avgPrice\":8.595,\"curPrice\":8.62,\"percent\":\"-0.005767\",\"time\":\"1356\""
			+",\"volume\":127100},{\"avgPrice\":8.595,\"curPrice\":8.62,\"percent\":\"-0.005767\",\"time\":\"1357\""
			+",\"volume\":148000},{\"avgPrice\":8.596,\"curPrice\":8.61,\"percent\":\"-0.00692\",\"time\":\"1358\""
			+",\"volume\":17100},{\"avgPrice\":8.596,\"curPrice\":8.61,\"percent\":\"-0.00692\",\"time\":\"1359\""
			+",\"volume\":109400},{\"avgPrice\":8.596,\"curPrice\":8.62,\"percent\":\"-0.005767\",\"time\":\"1400\""
			+",\"volume\":66300},{\"avgPrice\":8.596,\"curPrice\":8.64,\"percent\":\"-0.00346\",\"time\":\"1401\""
			+",\"volume\":346200},{\"avgPrice\":8.596,\"curPrice\":8.63,\"percent\":\"-0.004614\",\"time\":\"1402\""
			+",\"volume\":81000},{\"avgPrice\":8.596,\"curPrice\":8.64,\"percent\":\"-0.00346\",\"time\":\"1403\""
			+",\"volume\":336380},{\"avgPrice\":8.597,\"curPrice\":8.65,\"percent\":\"-0.002307\",\"time\":\"1404\""
			+",\"volume\":318800},{\"avgPrice\":8.597,\"curPrice\":8.66,\"percent\":\"-0.001153\",\"time\":\"1405\""
			+",\"volume\":506400},{\"avgPrice\":8.597,\"curPrice\":8.66,\"percent\":\"-0.001153\",\"time\":\"1406\""
			+",\"volume\":202450},{\"avgPrice\":8.598,\"curPrice\":8.66,\"percent\":\"-0.001153\",\"time\":\"1407\""
			+",\"volume\":192400},{\"avgPrice\":8.598,\"curPrice\":8.65,\"percent\":\"-0.002307\",\"time\":\"1408\""
			+",\"volume\":188700},{\"avgPrice\":8.598,\"curPrice\":8.67,\"percent\":\"0.0\",\"time\":\"1409\""
			+",\"volume\":223300},{\"avgPrice\":8.599,\"curPrice\":8.67,\"percent\":\"0.0\",\"time\":\"1410\""
			+",\"volume\":86100},{\"avgPrice\":8.599,\"curPrice\":8.66,\"percent\":\"-0.001153\",\"time\":\"1411\""
			+",\"volume\":181200},{\"avgPrice\":8.599,\"curPrice\":8.66,\"percent\":\"-0.001153\",\"time\":\"1412\""
			+",\"volume\":207542},{\"avgPrice\":8.6,\"curPrice\":8.66,\"percent\":\"-0.001153\",\"time\":\"1413\""
			+",\"volume\":279600},{\"avgPrice\":8.6,\"curPrice\":8.66,\"percent\":\"-0.001153\",\"time\":\"1414\""
			+",\"volume\":98200},{\"avgPrice\":8.6,\"curPrice\":8.66,\"percent\":\"-0.001153\",\"time\":\"1415\""
			+",\"volume\":79100},{\"avgPrice\":8.601,\"curPrice\":8.66,\"percent\":\"-0.001153\",\"time\":\"1416\""
			+",\"volume\":122600},{\"avgPrice\":8.601,\"curPrice\":8.66,\"percent\":\"-0.001153\",\"time\":\"1417\""
			+",\"volume\":176100},{\"avgPrice\":8.601,\"curPrice\":8.66,\"percent\":\"-0.001153\",\"time\":\"1418\""
			+",\"volume\":153400},{\"avgPrice\":8.601,\"curPrice\":8.66,\"percent\":\"-0.001153\",\"time\":\"1419\""
			+",\"volume\":249800},{\"avgPrice\":8.602,\"curPrice\":8.66,\"percent\":\"-0.001153\",\"time\":\"1420\""
			+",\"volume\":62200},{\"avgPrice\":8.602,\"curPrice\":8.66,\"percent\":\"-0.001153\",\"time\":\"1421\""
			+",\"volume\":163801},{\"avgPrice\":8.602,\"curPrice\":8.66,\"percent\":\"-0.001153\",\"time\":\"1422\""
			+",\"volume\":83300},{\"avgPrice\":8.603,\"curPrice\":8.66,\"percent\":\"-0.001153\",\"time\":\"1423\""
			+",\"volume\":44500},{\"avgPrice\":8.603,\"curPrice\":8.66,\"percent\":\"-0.001153\",\"time\":\"1424\""
			+",\"volume\":55000},{\"avgPrice\":8.603,\"curPrice\":8.66,\"percent\":\"-0.001153\",\"time\":\"1425\""
			+",\"volume\":390900},{\"avgPrice\":8.604,\"curPrice\":8.67,\"percent\":\"0.0\",\"time\":\"1426\""
			+",\"volume\":92200},{\"avgPrice\":8.604,\"curPrice\":8.66,\"percent\":\"-0.001153\",\"time\":\"1427\""
			+",\"volume\":89400},{\"avgPrice\":8.604,\"curPrice\":8.66,\"percent\":\"-0.001153\",\"time\":\"1428\""
			+",\"volume\":101100},{\"avgPrice\":8.604,\"curPrice\":8.65,\"percent\":\"-0.002307\",\"time\":\"1429\""
			+",\"volume\":99201},{\"avgPrice\":8.605,\"curPrice\":8.66,\"percent\":\"-0.001153\",\"time\":\"1430\""
			+",\"volume\":249176},{\"avgPrice\":8.605,\"curPrice\":8.66,\"percent\":\"-0.001153\",\"time\":\"1431\""
			+",\"volume\":82600},{\"avgPrice\":8.605,\"curPrice\":8.65,\"percent\":\"-0.002307\",\"time\":\"1432\""
			+",\"volume\":259700},{\"avgPrice\":8.605,\"curPrice\":8.65,\"percent\":\"-0.002307\",\"time\":\"1433\""
			+",\"volume\":185954},{\"avgPrice\":8.605,\"curPrice\":8.65,\"percent\":\"-0.002307\",\"time\":\"1434\""
			+",\"volume\":161000},{\"avgPrice\":8.606,\"curPrice\":8.66,\"percent\":\"-0.001153\",\"time\":\"1435\""
			+",\"volume\":160400},{\"avgPrice\":8.606,\"curPrice\":8.65,\"percent\":\"-0.002307\",\"time\":\"1436\""
			+",\"volume\":88100},{\"avgPrice\":8.606,\"curPrice\":8.65,\"percent\":\"-0.002307\",\"time\":\"1437\""
			+",\"volume\":106900},{\"avgPrice\":8.606,\"curPrice\":8.66,\"percent\":\"-0.001153\",\"time\":\"1438\""
			+",\"volume\":201000},{\"avgPrice\":8.607,\"curPrice\":8.65,\"percent\":\"-0.002307\",\"time\":\"1439\""
			+",\"volume\":277268},{\"avgPrice\":8.607,\"curPrice\":8.65,\"percent\":\"-0.002307\",\"time\":\"1440\""
			+",\"volume\":120400},{\"avgPrice\":8.607,\"curPrice\":8.64,\"percent\":\"-0.00346\",\"time\":\"1441\""
			+",\"volume\":109000},{\"avgPrice\":8.607,\"curPrice\":8.65,\"percent\":\"-0.002307\",\"time\":\"1442\""
			+",\"volume\":102900},{\"avgPrice\":8.607,\"curPrice\":8.64,\"percent\":\"-0.00346\",\"time\":\"1443\""
			+",\"volume\":89700},{\"avgPrice\":8.607,\"curPrice\":8.65,\"percent\":\"-0.002307\",\"time\":\"1444\""
			+",\"volume\":469500},{\"avgPrice\":8.608,\"curPrice\":8.68,\"percent\":\"0.001153\",\"time\":\"1445\""
			+",\"volume\":1041752},{\"avgPrice\":8.608,\"curPrice\":8.67,\"percent\":\"0.0\",\"time\":\"1446\""
			+",\"volume\":269300},{\"avgPrice\":8.608,\"curPrice\":8.68,\"percent\":\"0.001153\",\"time\":\"1447\""
			+",\"volume\":272000},{\"avgPrice\":8.609,\"curPrice\":8.69,\"percent\":\"0.002307\",\"time\":\"1448\""
			+",\"volume\":317400},{\"avgPrice\":8.609,\"curPrice\":8.69,\"percent\":\"0.002307\",\"time\":\"1449\""
			+",\"volume\":177825},{\"avgPrice\":8.609,\"curPrice\":8.68,\"percent\":\"0.001153\",\"time\":\"1450\""
			+",\"volume\":282910},{\"avgPrice\":8.61,\"curPrice\":8.68,\"percent\":\"0.001153\",\"time\":\"1451\""
			+",\"volume\":202065},{\"avgPrice\":8.61,\"curPrice\":8.67,\"percent\":\"0.0\",\"time\":\"1452\""
			+",\"volume\":142300},{\"avgPrice\":8.61,\"curPrice\":8.67,\"percent\":\"0.0\",\"time\":\"1453\""
			+",\"volume\":161400},{\"avgPrice\":8.61,\"curPrice\":8.68,\"percent\":\"0.001153\",\"time\":\"1454\""
			+",\"volume\":133370},{\"avgPrice\":8.611,\"curPrice\":8.67,\"percent\":\"0.0\",\"time\":\"1455\""
			+",\"volume\":271800},{\"avgPrice\":8.611,\"curPrice\":8.67,\"percent\":\"0.0\",\"time\":\"1456\""
			+",\"volume\":186600},{\"avgPrice\":8.611,\"curPrice\":8.67,\"percent\":\"0.0\",\"time\":\"1457\""
			+",\"volume\":32700},{\"avgPrice\":8.611,\"curPrice\":8.67,\"percent\":\"0.0\",\"time\":\"1458\""
			+",\"volume\":0},{\"avgPrice\":8.612,\"curPrice\":8.67,\"percent\":\"0.0\",\"time\":\"1459\""
			+",\"volume\":0},{\"avgPrice\":8.612,\"curPrice\":8.67,\"percent\":\"0.0\",\"time\":\"1500\""
			+",\"volume\":415130}]";
}
