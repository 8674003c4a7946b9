/*
 * Holds one answer as listed under a stock request: who answered, the recommended portfolio, the
 * reason, the stocks as JSON text, the up and down counts and the adopted flag.
 */
package com.xs.portfolio.bean;

/**
 * 求股回答列表的一项
 */
public class RequriedStockAnswerListDTO {

	/**
	 * Boxed ids stay null when absent from the data.
	 */
	private Long answerId;

	private Long userId;

	private String userName;

	private String profileImageUrl;

	private Long portfolioId;

	private String portfolioName;

	private String portfolioImageUrl;

	private String reason;

	/**
	 * 推荐的股票, JSON 文本
	 */
	private String content;

	/**
	 * Kept as text, unlike RequriedStockQuestionListDTO.createdDate, which is a Date.
	 */
	private String createDate;

	/**
	 * Starts at 0, so a new or partly filled object reports 0 instead of null. setUpCount(null)
	 * still stores null, and downCount behaves the same way.
	 */
	private Integer upCount = 0;

	private Integer downCount = 0;

	/**
	 * 是否已被采纳
	 */
	private boolean used;

	public Long getAnswerId() {
		return answerId;
	}

	public void setAnswerId(Long answerId) {
		this.answerId = answerId;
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

	public String getPortfolioImageUrl() {
		return portfolioImageUrl;
	}

	public void setPortfolioImageUrl(String portfolioImageUrl) {
		this.portfolioImageUrl = portfolioImageUrl;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreateDate() {
		return createDate;
	}

	public void setCreateDate(String createDate) {
		this.createDate = createDate;
	}

	public Integer getUpCount() {
		return upCount;
	}

	public void setUpCount(Integer upCount) {
		this.upCount = upCount;
	}

	public Integer getDownCount() {
		return downCount;
	}

	public void setDownCount(Integer downCount) {
		this.downCount = downCount;
	}

	/**
	 * Named isUsed, so bean conventions see the property used.
	 */
	public boolean isUsed() {
		return used;
	}

	public void setUsed(boolean used) {
		this.used = used;
	}
}
