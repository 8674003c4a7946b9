/*
 * Carries one answer to a stock request: the answering user, the question, a portfolio by id, name
 * and image, and the reason. The recommended stocks are sent as JSON text in content.
 */
package com.xs.portfolio.bean;

/**
 * 回答求股的参数, 字段名即请求参数名
 */
public class RequriedStockAnswerDTO {

	private Long userId;

	/**
	 * 问题id
	 */
	private Long questionid;

	/**
	 * A primitive long, unlike the boxed ids beside it, so it reads 0 rather than null when unset.
	 */
	private long portfolioId;

	private String reason;

	private String portfolioName;

	private String portfolioImgUrl;

	/**
	 * 推荐的股票, JSON 文本
	 */
	private String content;

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	/**
	 * The accessors keep the field's lower-case spelling, so the property is questionid.
	 */
	public Long getQuestionid() {
		return questionid;
	}

	public void setQuestionid(Long questionid) {
		this.questionid = questionid;
	}

	public long getPortfolioId() {
		return portfolioId;
	}

	public void setPortfolioId(long portfolioId) {
		this.portfolioId = portfolioId;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public String getPortfolioName() {
		return portfolioName;
	}

	public void setPortfolioName(String portfolioName) {
		this.portfolioName = portfolioName;
	}

	public String getPortfolioImgUrl() {
		return portfolioImgUrl;
	}

	public void setPortfolioImgUrl(String portfolioImgUrl) {
		this.portfolioImgUrl = portfolioImgUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
