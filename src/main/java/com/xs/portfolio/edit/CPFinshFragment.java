/*
 * Final page of the portfolio flow. It shows the cached portfolio's name when that is not blank,
 * and offers sharing and a wanted request using the same id, name and head icon. Back, by button
 * or by the system key, moves the host to its next step.
 */
package com.xs.portfolio.edit;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.xs.portfolio.R;
import com.xs.portfolio.bean.PortFolioDetails;
import com.xs.portfolio.services.ShareService;
import com.xs.portfolio.ui.UIHelper;
import com.xs.portfolio.ui.wanted.AddWantedActivity;
import com.xs.portfolio.util.StringUtils;

public class CPFinshFragment extends StepFragment {

	TextView portNameTxv;
	String pName;
	String pImageUrl;
	Long pId;

	PortFolioDetails portFolioDetails;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragView = inflater.inflate(R.layout.create_portfolio_finish_page, container, false);
		callBack = (CallBackHander) getActivity();
		mPortFolioDetails = callBack.getCachedPortFolioDetails();
		// The host must have details cached before this page is created; the id, name and icon
		// read here are reused by applyTicket and onShare.
		pId = mPortFolioDetails.getId();
		pName = mPortFolioDetails.getName();
		pImageUrl = mPortFolioDetails.getHeadIcon();

		portNameTxv = (TextView) findViewById(R.id.finish_portfolio_txt2);
		if (StringUtils.isNotBlank(pName)) {
			portNameTxv.setText(pName);
		}
		return fragView;
	}

	public void onClickBack(View view) {
		callBack.goToNextStep();
	}

	public void onTicketSupport(View view) {

	}

	public void onBackPressed() {
		onClickBack(null);
	}

	public void applyTicket(View view) {
		Intent intent = new Intent(getActivity(),AddWantedActivity.class);
		intent.putExtra("portfolioId",pId);
		intent.putExtra("portfolioName",pName);
		intent.putExtra("imgUrl", pImageUrl);
		// Starts AddWantedActivity with the id, name and icon as extras, through UIHelper's
		// show-and-finish helper.
		UIHelper.showActivityWithFinish(getActivity(), intent);
	}

	public void onShare(View view) {
		ShareService.instance().sharePortfolio(getActivity(),pName,pImageUrl,pId);
	}
}
