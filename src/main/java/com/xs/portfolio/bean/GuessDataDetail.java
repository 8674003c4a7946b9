/*
 * Serializable holder for one guess entry: its id, title and author, the viewer's joined and agree
 * state, whether it is finished, numeric amounts, a countdown and the agree and disagree rates.
 * Because it is Serializable, instances can be passed whole, for example as Intent extras.
 */
package com.xs.portfolio.bean;

import java.io.Serializable;

public class GuessDataDetail implements Serializable {
	private long id;
	private String title;
	private String nickName;
	private long userId;

	private boolean joined;
	private boolean agree;
	private boolean finished;

	private int change;
	private int amount;
	private int coin;

	/**
	 * Stored as a primitive, while its accessors use Long.
	 */
	private long countdown;
	private double agreeRate;
	private double disagreeRate;

	public double getAgreeRate() {
		return agreeRate;
	}

	public void setAgreeRate(double agreeRate) {
		this.agreeRate = agreeRate;
	}

	public void setAmount(int amount) {
		this.amount = amount;
	}

	public int getAmount() {
		return amount;
	}

	public int getChange() {
		return change;
	}

	public void setChange(int change) {
		this.change = change;
	}

	/**
	 * Boxes the primitive field, so this never returns null.
	 */
	public Long getCountdown() {
		return countdown;
	}

	/**
	 * Unboxing a null argument throws NullPointerException.
	 */
	public void setCountdown(Long countdown) {
		this.countdown = countdown;
	}

	public double getDisagreeRate() {
		return disagreeRate;
	}

	public void setDisagreeRate(double disagreeRate) {
		this.disagreeRate = disagreeRate;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	/**
	 * Boxes the primitive field, so this never returns null.
	 */
	public Long getUserId() {
		return userId;
	}

	/**
	 * Unboxing a null argument throws NullPointerException.
	 */
	public void setUserId(Long userId) {
		this.userId = userId;
	}

	/**
	 * Boolean accessors here use the get prefix, not is, so bean-style tools that look for
	 * isJoined will not find them.
	 */
	public boolean getJoined() {
		return joined;
	}

	public void setJoined(boolean joined) {
		this.joined = joined;
	}

	public boolean getAgree() {
		return agree;
	}

	public void setAgree(boolean agree) {
		this.agree = agree;
	}

	public boolean getFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public int getCoin() {

		return coin;
	}

	public void setCoin(int coin) {
		this.coin = coin;
	}

}
