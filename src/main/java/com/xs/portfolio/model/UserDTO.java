/*
 * Holds the signed-in user's id, keys, display data, coin count, remaining money and monthly
 * ratio, as UserService.signup and signin parse them from the reply text.
 */
package com.xs.portfolio.model;

/**
 * 登录用户: signin / signup / thirdPartyLogin 返回
 */
public class UserDTO {

	/**
	 * Primitive long, so a reply without an id leaves it at 0.
	 */
	private long userID;

	/**
	 * Both keys are kept as plain strings and returned unchanged by their getters.
	 */
	private String userKey;

	private String secretKey;

	private String nickName;

	private String avatarUrl;

	/**
	 * coin is boxed and stays null when the reply lacks it, while leftMoney and monthRatio are
	 * primitives that read as 0 in that case.
	 */
	private Integer coin;

	private double leftMoney;

	/**
	 * 月收益率
	 */
	private float monthRatio;

	public long getUserID() {
		return userID;
	}

	public void setUserID(long userID) {
		this.userID = userID;
	}

	public String getUserKey() {
		return userKey;
	}

	public void setUserKey(String userKey) {
		this.userKey = userKey;
	}

	public String getSecretKey() {
		return secretKey;
	}

	public void setSecretKey(String secretKey) {
		this.secretKey = secretKey;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public String getAvatarUrl() {
		return avatarUrl;
	}

	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}

	public Integer getCoin() {
		return coin;
	}

	public void setCoin(Integer coin) {
		this.coin = coin;
	}

	public double getLeftMoney() {
		return leftMoney;
	}

	public void setLeftMoney(double leftMoney) {
		this.leftMoney = leftMoney;
	}

	public float getMonthRatio() {
		return monthRatio;
	}

	public void setMonthRatio(float monthRatio) {
		this.monthRatio = monthRatio;
	}
}
