/*
 * Holds one received comment: its author, avatar URL, text, creation time, source and the like and
 * dislike counts.
 */
package com.xs.portfolio.bean;

/**
 * 评论
 */
public class CommentsData {

	/**
	 * Primitive ids and counts read 0 when absent from the data.
	 */
	private long id;

	private long userId;

	private String userName;

	/**
	 * 头像Url
	 */
	private String face;

	private String content;

	/**
	 * Kept as text, with no parsing here.
	 */
	private String createTime;

	private String source;

	/**
	 * 赞的数量
	 */
	private int like;

	/**
	 * 踩的数量
	 */
	private int dislike;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getUserId() {
		return userId;
	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getFace() {
		return face;
	}

	public void setFace(String face) {
		this.face = face;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * Read as stored. Nothing here changes a count when a vote is cast.
	 */
	public int getLike() {
		return like;
	}

	public void setLike(int like) {
		this.like = like;
	}

	public int getDislike() {
		return dislike;
	}

	public void setDislike(int dislike) {
		this.dislike = dislike;
	}
}
