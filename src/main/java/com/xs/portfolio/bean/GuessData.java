/*
 * Holds one guess list entry: its id, title, author, whether the user has joined, the time left
 * and the creation time.
 */
package com.xs.portfolio.bean;

/**
 * 竞猜列表的一项
 */
public class GuessData {

	/**
	 * An int, unlike the long ids on the other beans.
	 */
	private int id;

	private String title;

	private String nickName;

	/**
	 * Boxed, so it stays null when absent.
	 */
	private Long userId;

	/**
	 * 当前用户是否已参与
	 */
	private boolean joined;

	/**
	 * 剩余时间(毫秒), 0 表示已结束
	 */
	private long countdown;

	private String createTime;

	public int getId() {
		return id;
	}

	public void setId(int id) {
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

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	/**
	 * Named getJoined rather than isJoined, and bean conventions still map it to the property
	 * joined.
	 */
	public boolean getJoined() {
		return joined;
	}

	public void setJoined(boolean joined) {
		this.joined = joined;
	}

	public long getCountdown() {
		return countdown;
	}

	public void setCountdown(long countdown) {
		this.countdown = countdown;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}
}
