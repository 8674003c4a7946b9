/*
 * Holds one prize the user won, with the time and title as text.
 */
package com.xs.portfolio.bean;

/**
 * 用户的中奖记录
 */
public class LotteryAward {

	private String time;

	private String title;

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
