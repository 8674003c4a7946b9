/*
 * Carries one stock-recommendation request shown in the portfolio screen: the owning portfolio's
 * id, image and name, its themes, vote and answer counts, the coin offer and two ratio figures. It
 * is a plain holder with getters and setters and no logic between them.
 */
package com.xs.portfolio.bean;

/**
 * 组合界面--求荐股单个问题对象
 *
 */
public class RequriedStockQuestionDetailDTO {
	// 属于哪个组合（ID）
	private Long portfolioId;
	// 属于哪个组合（头像）
	private String  portfolioImageUrl;
	// 属于哪个组合(组合名称)
	private String  portfolioName;
	// 现在的求荐股所属组合风格
	private String  themes;
	// 求荐股问题投看多人数
	private Integer votedBullcount = 0;
	// 求荐股问题投看空人数
	private Integer votedBearCount = 0;
	// 标题
	private String  content;
	// 回答个数
	private Integer answerNumber = 0;
	// 提供的悬赏金额
	private Integer  offerCoinNumber = 0 ;
	
	/**
	 * Defaults to false, and so does follower below, until a setter changes them.
	 */
	private boolean useAnswer = false;
	
	private boolean follower;
	
	/**所占比例**/
	private Double concentRatio;
	
	/**跟踪误差**/
	private Double trackError;

	/**
	 * portfolioId is a boxed Long and is null until set, so unboxing it into a long before
	 * setPortfolioId has been called throws.
	 */
	public Long getPortfolioId() {
		return portfolioId;
	}

	public void setPortfolioId(Long portfolioId) {
		this.portfolioId = portfolioId;
	}

	public String getPortfolioImageUrl() {
		return portfolioImageUrl;
	}

	public void setPortfolioImageUrl(String portfolioImageUrl) {
		this.portfolioImageUrl = portfolioImageUrl;
	}

	public String getThemes() {
		return themes;
	}

	public void setThemes(String themes) {
		this.themes = themes;
	}

	/**
	 * The count fields start at a boxed 0, so their getters return 0 rather than null until set;
	 * passing null to a setter makes its getter return null.
	 */
	public Integer getVotedBullcount() {
		return votedBullcount;
	}

	public void setVotedBullcount(Integer votedBullcount) {
		this.votedBullcount = votedBullcount;
	}

	public Integer getVotedBearCount() {
		return votedBearCount;
	}

	public void setVotedBearCount(Integer votedBearCount) {
		this.votedBearCount = votedBearCount;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Integer getAnswerNumber() {
		return answerNumber;
	}

	public void setAnswerNumber(Integer answerNumber) {
		this.answerNumber = answerNumber;
	}

	public Integer getOfferCoinNumber() {
		return offerCoinNumber;
	}

	public void setOfferCoinNumber(Integer offerCoinNumber) {
		this.offerCoinNumber = offerCoinNumber;
	}

	public String getPortfolioName() {
		return portfolioName;
	}

	public void setPortfolioName(String portfolioName) {
		this.portfolioName = portfolioName;
	}

	public boolean isUseAnswer() {
		return useAnswer;
	}

	public void setUseAnswer(boolean useAnswer) {
		this.useAnswer = useAnswer;
	}

	public boolean isFollower() {
		return follower;
	}

	public void setFollower(boolean follower) {
		this.follower = follower;
	}

	/**
	 * Unlike the counts, concentRatio and trackError have no initial value and return null until
	 * they are set.
	 */
	public Double getConcentRatio() {
		return concentRatio;
	}

	public void setConcentRatio(Double concentRatio) {
		this.concentRatio = concentRatio;
	}

	public Double getTrackError() {
		return trackError;
	}

	public void setTrackError(Double trackError) {
		this.trackError = trackError;
	}
	
	
	
}
