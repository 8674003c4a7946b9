/*
 * Presents an investor as a FocusGuideInfo. getId gives the user id and getImagePath gives the
 * profile image URL.
 */
package com.xs.portfolio.bean;

/**
 * 猜你喜欢的投资高手
 */
public class FocusGuideInvestMaster implements FocusGuideInfo {

	/**
	 * Read only through getId. There is no getUserId.
	 */
	private long userId;

	private String nickName;

	/**
	 * Read only through getImagePath.
	 */
	private String profileImageUrl;

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getNickName() {
		return nickName;
	}

	public void setNickName(String nickName) {
		this.nickName = nickName;
	}

	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}

	/**
	 * 头像
	 */
	@Override
	public String getImagePath() {
		return profileImageUrl;
	}

	/**
	 * 用户id
	 */
	@Override
	public long getId() {
		return userId;
	}
}
