/*
 * Carries a new stock request: the asking user, a portfolio reference, the coin offer, the request
 * itself as JSON text and a coordinate.
 */
package com.xs.portfolio.bean;

/**
 * 发布求股的参数, 字段名即请求参数名
 */
public class RequriedStockQuestionDTO {

	private Long userId;

	/**
	 * Boxed like userId, so it is null until set.
	 */
	private Long portfolioId;

	private String portfolioName;

	private String portfolioImgUrl;

	/**
	 * 悬赏金币
	 */
	private Integer offerCoinNumber;

	/**
	 * 需求, JSON 文本
	 */
	private String content;

	/**
	 * A nested object that is null until set. Its own fields may each be null.
	 */
	private Coordinate coordinate;

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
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

	public String getPortfolioImgUrl() {
		return portfolioImgUrl;
	}

	public void setPortfolioImgUrl(String portfolioImgUrl) {
		this.portfolioImgUrl = portfolioImgUrl;
	}

	/**
	 * Boxed, so an unset offer is null, not 0.
	 */
	public Integer getOfferCoinNumber() {
		return offerCoinNumber;
	}

	public void setOfferCoinNumber(Integer offerCoinNumber) {
		this.offerCoinNumber = offerCoinNumber;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Coordinate getCoordinate() {
		return coordinate;
	}

	public void setCoordinate(Coordinate coordinate) {
		this.coordinate = coordinate;
	}
}
