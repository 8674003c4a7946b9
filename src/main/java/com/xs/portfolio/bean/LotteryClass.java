/*
 * Holds one prize slot on the lottery wheel. It is Serializable, so it can be passed through Java
 * serialization.
 */
package com.xs.portfolio.bean;

import java.io.Serializable;

/**
 * 抽奖转盘上的一个奖项
 */
public class LotteryClass implements Serializable {

	private int idx;

	private String label;

	/**
	 * 中奖后是否需要分享
	 */
	private boolean share;

	public int getIdx() {
		return idx;
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	/**
	 * Named getShare rather than isShare, and bean conventions read the property share.
	 */
	public boolean getShare() {
		return share;
	}

	public void setShare(boolean share) {
		this.share = share;
	}
}
