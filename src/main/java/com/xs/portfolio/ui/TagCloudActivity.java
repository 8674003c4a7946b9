/*
 * Displays a cloud of 15 keywords drawn at random from a fixed pool and lets the user reshuffle
 * it. The in and out buttons and fast vertical flings both clear the flow, feed a fresh random
 * set, and show it with mode 1 or 2. Tapping a keyword sends a VIEW intent that opens a web search
 * for its text.
 */
package com.xs.portfolio.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.xs.portfolio.R;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.persistence.KeywordsFlow;

import java.util.Random;

public class TagCloudActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String TAG = "TagCloudActivity";

	private Button btnIn;
	private Button btnOut;

	private KeywordsFlow keywordsFlow;
	public String[] keywords = { "腾讯", "新浪", "阿里巴巴", "光伏", "物联网", "微信", "OS X",
			"MacBook Air", "平板电脑", "网易", "百度", "笔记本", "闪存", "Thinkpad", "神雕侠侣",
			"蘑菇街", "地图", "导航", "MIUI", "HTC", "通讯录", "房地产", "平安", "安全", "3D",
			"美女", "万科", "京东", "淘宝", "联想", "微信", "捕鱼达人", "支付宝", "美团", "大众点评",
			"汽车之家", "物流", "网游App", "互联网", "高德", "脸部识别", "Chrome", "Safari",
			"指纹识别", "穿戴设备", "iPhone", "智能手表", "小米", "三星" };

	private GestureDetector mGestureDetector;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_tag_cloud);

		btnIn = (Button) findViewById(R.id.in);
		btnOut = (Button) findViewById(R.id.out);
		btnIn.setOnClickListener(this);
		btnOut.setOnClickListener(this);

		keywordsFlow = (KeywordsFlow) findViewById(R.id.keywordsflow);
		keywordsFlow.setDuration(800l);
		// Keyword taps arrive at onClick, where they fall into the TextView branch.
		keywordsFlow.setOnItemClickListener(this);
		feedKeywordsFlow(keywordsFlow, keywords);
		keywordsFlow.go2Show(1);

		// 手势检测：上下快速滑动时切换关键字的放大和缩小
		mGestureDetector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// GestureDetector reports velocity in pixels per second; below 100 the
						// fling is consumed but does nothing.
						if (Math.abs(velocityY) < 100) {
							// Ignore slow gestures
							return true;
						}

						// Needs more than 200 px of vertical travel: starting at y 500 and ending
						// at 800 gives 300, a downward fling that zooms out.
						if ((e2.getRawY() - e1.getRawY()) > 200) { // Fling down
							zoomOut();
						} else if ((e1.getRawY() - e2.getRawY()) > 200) { // Fling up
							zoomIn();
						} else {
							return super.onFling(e1, e2, velocityX, velocityY);
						}
						return true;
					}
				});
	}

	/* 为KeywordsFlow添加keywords(String[])中随机选取的元素，通过keywordFlow.feedKeyword(keyword) */
	private static void feedKeywordsFlow(KeywordsFlow keywordsFlow,
			String[] arr) {
		Random random = new Random();
		for (int i = 0; i < 15; i++) {
			// Picks with replacement, so one keyword can appear more than once among the 15; an
			// empty array would make nextInt throw.
			int ran = random.nextInt(arr.length);
			String tmp = arr[ran];
			keywordsFlow.feedKeyword(tmp);
		}
	}

	/*
	 * 点击事件处理，如果是按钮，分别是图标放大和缩小的消息处理；如果是TextView，那么直接搜它的标签打开浏览器
	 * 
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick(View v) {
		// The buttons are tested first because Button is a TextView subclass and would otherwise
		// be handled as a keyword.
		if (v == btnIn) {
			zoomIn();
		} else if (v == btnOut) {
			zoomOut();
		} else if (v instanceof TextView) {
			String keyword = ((TextView) v).getText().toString();
			Intent intent = new Intent();
			intent.setAction("android.intent.action.VIEW");
			intent.addCategory("android.intent.category.DEFAULT");
			// The keyword's text is appended to a fixed search address.
			intent.setData(Uri.parse("http://www.google.com.hk/#q=" + keyword));
			startActivity(intent);
		}
	}

	/*
	 * keywordsFlow中的手势事件，交给onFling来处理 @see
	 * android.app.Activity#onTouchEvent(android.view.MotionEvent)
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		// The detector only observes the event; the value returned is still the base class's.
		return super.onTouchEvent(event);
	}

	/* 图标放大，调用keywordsFlow的go2Show */
	private void zoomIn() {
		// Both zoom methods follow the same steps: rubKeywords, refill, go2Show. They differ only
		// in the mode passed to go2Show.
		keywordsFlow.rubKeywords();
		feedKeywordsFlow(keywordsFlow, keywords);
		keywordsFlow.go2Show(1);
	}

	/* 图标缩小，调用keywordsFlow的go2Show */
	private void zoomOut() {
		keywordsFlow.rubKeywords();
		feedKeywordsFlow(keywordsFlow, keywords);
		keywordsFlow.go2Show(2);
	}
}
