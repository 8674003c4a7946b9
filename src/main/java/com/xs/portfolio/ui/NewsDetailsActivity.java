/*
 * Shows the details of one item whose id and type come from the launching intent: a twitter item
 * is loaded through TwitterService, anything else through StockInfoService. Both callbacks close
 * the progress dialog, fill the date and an HTML web view, and finish the screen when the result
 * is null. Only the stock item sets a source link and shows the button that opens it.
 */
package com.xs.portfolio.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.xs.portfolio.R;
import com.xs.portfolio.bean.StockInfo;
import com.xs.portfolio.bean.TwitterDetail;
import com.xs.portfolio.enums.EntityType;
import com.xs.portfolio.persistence.BaseActivity;
import com.xs.portfolio.services.StockInfoService;
import com.xs.portfolio.services.TwitterService;
import com.xs.portfolio.web.Function;

public class NewsDetailsActivity extends BaseActivity {
	public final static String NEWS_ID = "news_id";
	public final static String NEWS_TYPE = "news_type";
	public final static String USER_NAME = "user_name";

	ImageButton back;
	TextView title;
	TextView content;
	TextView new_title;
	TextView date_resource;
	Button gotoResource;

	WebView webView;
	String id;
	String type;

	/**
	 * Source link of the loaded stock item; it stays null for twitter items, so the source button
	 * then does nothing.
	 */
	String url = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_newsdetails);
		title = (TextView) this.findViewById(R.id.title);

		back = (ImageButton) this.findViewById(R.id.back);
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				NewsDetailsActivity.this.finish();
			}
		});

		this.gotoResource = (Button) this.findViewById(R.id.gotoResource);
		// Hidden until a stock item arrives with its link.
		this.gotoResource.setVisibility(View.INVISIBLE);
		this.gotoResource.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (url != null) {
					// ACTION_VIEW hands the link to whichever installed app handles that URI.
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					startActivity(intent);
				}
			}
		});

		new_title = (TextView) this.findViewById(R.id.new_title);
		date_resource = (TextView) this.findViewById(R.id.date_resource);
		content = (TextView) this.findViewById(R.id.content);
		webView = (WebView) this.findViewById(R.id.html_content);

		// The id is read as a long, default 0, and turned into text for the service calls, e.g. 42
		// becomes "42".
		this.id = String.valueOf(getIntent().getLongExtra(NEWS_ID, 0));
		this.type = getIntent().getStringExtra(NEWS_TYPE);
		// With no type or an unknown type, the title is left as laid out and loadDetial takes the
		// stock branch.
		if (EntityType.announce.name().equals(type)) {
			this.title.setText(R.string.title_activity_announcedetail);
		} else if (EntityType.twitter.name().equals(type)) {
			String userName = getIntent().getStringExtra(USER_NAME);
			this.title.setText(getString(R.string.title_activity_twitter, userName));
		}

		loadDetial();
	}

	private void loadDetial() {
		this.showProgressDialog();
		if (EntityType.twitter.name().equals(type)) {
			TwitterService.instance().detail(this, id, twitterFun);
		} else {
			StockInfoService.instance().detail(this, id, resultFun);
		}
	}

	/**
	 * Field initializers run when the activity object is built, so both callbacks exist before
	 * onCreate calls loadDetial.
	 */
	Function<TwitterDetail> twitterFun = new Function<TwitterDetail>() {
		@Override
		public void apply(TwitterDetail info) {
			if (info != null) {
				dismissProgressDialog();
				new_title.setVisibility(View.GONE);
				date_resource.setText(info.getCreatedDate());
				// A null base URL loads the HTML as data with no base for relative links.
				webView.loadDataWithBaseURL(null, info.getContent(), "text/html", "utf-8", null);
			} else {
				dismissProgressDialog();
				finish();
			}
		}
	};

	Function<StockInfo> resultFun = new Function<StockInfo>() {
		@Override
		public void apply(StockInfo info) {
			if (info != null) {
				dismissProgressDialog();
				new_title.setText(info.getTitle());
				date_resource.setText(info.getDate());
				webView.loadDataWithBaseURL(null, info.getContent(), "text/html",
						"utf-8", null);
				url = info.getUrl();
				gotoResource.setVisibility(View.VISIBLE);
			} else {
				dismissProgressDialog();
				finish();
			}
		}
	};

}
