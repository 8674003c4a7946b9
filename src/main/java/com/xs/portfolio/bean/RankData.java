/*
 * Holds one row of a ranking list: the ranked item's id and name, its owner, an image, the rank, a
 * numeric value and a creation date.
 */
package com.xs.portfolio.bean;

/**
 * 排行榜的一项
 */
public class RankData {

	/**
	 * Both id and userId are kept. As primitives, each reads 0 when absent.
	 */
	private long id;

	private long userId;

	private String userName;

	private String name;

	private String imageUrl;

	/**
	 * 名次, 从 1 开始
	 */
	private int rank;

	/**
	 * A double, stored without rounding. Any formatting is left to whoever shows it.
	 */
	private double value;

	/**
	 * Kept as text, with no parsing.
	 */
	private String createDate;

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

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public double getValue() {
		return value;
	}

	public void setValue(double value) {
		this.value = value;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}
}
