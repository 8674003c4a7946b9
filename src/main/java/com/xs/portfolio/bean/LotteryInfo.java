/*
 * Serializable holder for a list of LotteryClass entries, a float score and a theme string.
 */
package com.xs.portfolio.bean;

import java.io.Serializable;
import java.util.List;

public class LotteryInfo implements Serializable {

	/**
	 * A fixed serialVersionUID keeps stored or passed instances readable after compatible changes
	 * to this class, as long as the value stays the same.
	 */
	private static final long serialVersionUID = 3884462844481529018L;
	
	private List<LotteryClass> list;
	private float score;
	private String theme;
	
	public List<LotteryClass> getList() {
		return list;
	}
	public void setList(List<LotteryClass> list) {
		this.list = list;
	}
	public void setScore(float score) {
		this.score = score;
	}
	public float getScore() {
		return score;
	}
	public void setTheme(String theme) {
		this.theme = theme;
	}
	public String getTheme() {
		return theme;
	}
	
	
}
