/*
 * Extends the portfolio base with an int index and a cumulative profit that is null until set.
 */
package com.xs.portfolio.bean;

public class MasterData extends PortFolioBase {
	int idx;
	Double mSumProfit;

	public Double getmSumProfit() {
		return mSumProfit;
	}

	public void setmSumProfit(Double mSumProfit) {
		this.mSumProfit = mSumProfit;
	}

	public int getIdx() {
		return idx;
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}
	
	
}
