/*
 * Shows the finish page after a portfolio is created and offers the next steps for it. The
 * portfolio id, name and image URL arrive as intent extras in onCreate and are kept in fields,
 * which the button handlers reuse to open the ticket request screen, to share the portfolio, or to
 * return to the main screen on its own-portfolio tab. The back key follows the same route as the
 * back button.
 */
package com.xs.portfolio.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.xs.portfolio.MainActivity;
import com.xs.portfolio.R;
import com.xs.portfolio.bean.PortFolioDetails;
import com.xs.portfolio.services.ShareService;
import com.xs.portfolio.ui.wanted.AddWantedActivity;
import com.xs.portfolio.util.StringUtils;

public class CPFinshiActivity extends Activity {

	TextView portNameTxv;
	Long pId;
	PortFolioDetails portFolioDetails;
	String pName;
	String pImageUrl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.create_portfolio_finish_page);
		// Defaults to 0 when the extra is missing, so later handlers pass 0 rather than null.
		pId = getIntent().getLongExtra("portfolio_id",0);
		pName = getIntent().getStringExtra("portfolio_name");
		pImageUrl = getIntent().getStringExtra("portfolio_img");
		portNameTxv = (TextView) findViewById(R.id.finish_portfolio_txt2);
		// A blank name leaves the layout's default text in place.
		if(StringUtils.isNotBlank(pName))	portNameTxv.setText(pName);
	}

	public void onClickBack(View view) {
		Intent intent = new Intent(this, MainActivity.class);
		// Asks the main screen to open on its own-portfolio tab instead of its default tab.
		intent.putExtra(MainActivity.FRAGMENT_INDEX, MainActivity.FRAGMENT_INDEX_MYPORFOLIO);
		startActivity(intent);
	}

	public void applyTicket(View v) {
		Intent intent = new Intent(this, AddWantedActivity.class);
		intent.putExtra("portfolioId", pId);
		intent.putExtra("portfolioName", pName);
		intent.putExtra("imgUrl", pImageUrl);
		// Passes the portfolio's id, name and image under the keys the ticket screen reads, and
		// closes this page through the helper.
		UIHelper.showActivityWithFinish(this, intent);
	}

	public void onShare(View v) {
		ShareService.instance().sharePortfolio(this, pName, pImageUrl, pId);
	}

	public void onTicketSupport(View view) {
	}

	@Override
	public void onBackPressed() {
		// Passing null is acceptable because onClickBack never reads its view argument.
		onClickBack(null);
	}
}
