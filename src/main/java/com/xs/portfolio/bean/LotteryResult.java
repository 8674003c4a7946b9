/*
 * Holds one line of the winners list. userId, awardLabel and date have setters only, so they can
 * be filled in but not read back through this class. awardName, mobile and nikeName can also be
 * read.
 */
package com.xs.portfolio.bean;

/**
 * 中奖名单的一项
 */
public class LotteryResult {

	private long userId;

	private String awardLabel;

	private String awardName;

	private String mobile;

	private String nikeName;

	/**
	 * Held as text, with no parsing.
	 */
	private String date;

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public void setAwardLabel(String awardLabel) {
		this.awardLabel = awardLabel;
	}

	public String getAwardName() {
		return awardName;
	}

	public void setAwardName(String awardName) {
		this.awardName = awardName;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getNikeName() {
		return nikeName;
	}

	public void setNikeName(String nikeName) {
		this.nikeName = nikeName;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
