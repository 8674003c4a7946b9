/*
 * Holds the outcome of one draw. score, label and award have setters only. idx, surplus, message
 * and imageUrl can also be read.
 */
package com.xs.portfolio.bean;

/**
 * 一次抽奖的结果
 */
public class LotteryUnit {

	/**
	 * 中奖项的序号
	 */
	private int idx;

	private int score;

	/**
	 * 剩余金币
	 */
	private int surplus;

	private String label;

	private String award;

	/**
	 * Text shown for the result, stored as given.
	 */
	private String message;

	private String imageUrl;

	public int getIdx() {
		return idx;
	}

	public void setIdx(int idx) {
		this.idx = idx;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public int getSurplus() {
		return surplus;
	}

	public void setSurplus(int surplus) {
		this.surplus = surplus;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public void setAward(String award) {
		this.award = award;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}
}
