/*
 * Holds one entry in the stock request list: its id, the asker and avatar, the portfolio, the
 * request JSON, the answer count, the coin offer and the creation date.
 */
package com.xs.portfolio.bean;

import java.util.Date;

/**
 * 求股列表的一项
 */
public class RequriedStockQuestionListDTO {

	private Long rstockId;

	private Long userId;

	private String userName;

	private String profileImageUrl;

	private Long portfolioId;

	private String portfolioName;

	/**
	 * 需求, JSON 文本
	 */
	private String content;

	/**
	 * A primitive, so it reads 0 when absent. offerCoinNumber is boxed and stays null instead.
	 */
	private int answerNumber;

	private Integer offerCoinNumber;

	/**
	 * Held as a java.util.Date, unlike the text dates on the other beans.
	 */
	private Date createdDate;

	public Long getRstockId() {
		return rstockId;
	}

	public void setRstockId(Long rstockId) {
		this.rstockId = rstockId;
	}

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getProfileImageUrl() {
		return profileImageUrl;
	}

	public void setProfileImageUrl(String profileImageUrl) {
		this.profileImageUrl = profileImageUrl;
	}

	public Long getPortfolioId() {
		return portfolioId;
	}

	public void setPortfolioId(Long portfolioId) {
		this.portfolioId = portfolioId;
	}

	public String getPortfolioName() {
		return portfolioName;
	}

	public void setPortfolioName(String portfolioName) {
		this.portfolioName = portfolioName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getAnswerNumber() {
		return answerNumber;
	}

	public void setAnswerNumber(int answerNumber) {
		this.answerNumber = answerNumber;
	}

	public Integer getOfferCoinNumber() {
		return offerCoinNumber;
	}

	public void setOfferCoinNumber(Integer offerCoinNumber) {
		this.offerCoinNumber = offerCoinNumber;
	}

	/**
	 * Returns the stored Date object itself, so changing it through the getter changes this item.
	 */
	public Date getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}
}
