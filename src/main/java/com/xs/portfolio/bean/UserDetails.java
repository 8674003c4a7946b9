package com.xs.portfolio.bean;

import java.util.List;

/**
 * 
 * 用户详细信息
 */
public class UserDetails extends Entity {
	
	/**
	 * 用户姓名
	 */
	private String userName;

	/**
	 * 头像Url
	 */
	private String face;
	private Integer style;
	/**
	 * 粉丝数
	 */
	private int fans;

	/**
	 * 关注组合数
	 */
	private int follower;
	/**
	 * 交易次数
	 */
	private int transcation;
	/**
	 * 用户当前年收益率
	 */
	private float protfilioOfYear;

	/**
	 * 用户当前月收益率
	 */
	private float protfilioOfMonth;
	/**
	 * 最高的盈利
	 */
	private float maxProfit;
	/**
	 * 最高的亏损
	 */
	private float maxDeficit;
	/**
	 * 倾向的组合风格
	 */
	private int portfolioStyle;
	/**
	 * 风险评级
	 */
	private String riskRank;

	/**
	 * 创建了几个组合
	 */
	private int cratedPortfilio;
	/**
	 * 金币数量
	 */
	private Integer coin;

	/**
	 * 自我介绍
	 */
	private String intro;
	/**
	 * 用户的投资风格
	 */
	private List<ThemeDTO> theme;
	/**
	 * 行业
	 */
	private String industry;

	/**
	 * 行业Id
	 */
	private long industryId;
	/**
	 * 用户的生日
	 */
	private String birthDate;
	/**
	 * 关注状态
	 */
	private boolean beFollower;

	private double leftMoney;
	
	/**仿真状态的总资产**/
	private Double asset;
	
	/**
	 * 是否在线
	 */
	private boolean beOnline;
	/**
	 * isOnline and setOnline read and write beOnline. The accessor names differ from the field
	 * name.
	 */
	public boolean isOnline(){
		return beOnline;
	}
	public void setOnline(boolean isOnline){
		this.beOnline = isOnline;
	}
	/**
	 * @return the userName
	 */
	public String getUserName() {
		return userName;
	}

	/**
	 * @param userName
	 *            the userName to set
	 */
	public void setUserName(String userName) {
		this.userName = userName;
	}

	/**
	 * @return the face
	 */
	public String getFace() {
		return face;
	}

	/**
	 * @param face
	 *            the face to set
	 */
	public void setFace(String face) {
		this.face = face;
	}

	/**
	 * @return the fans
	 */
	public int getFans() {
		return fans;
	}

	/**
	 * @param fans
	 *            the fans to set
	 */
	public void setFans(int fans) {
		this.fans = fans;
	}

	/**
	 * @return the follower
	 */
	public int getFollower() {
		return follower;
	}

	/**
	 * @param follower
	 *            the follower to set
	 */
	public void setFollower(int follower) {
		this.follower = follower;
	}

	public int getTranscation() {
		return transcation;
	}

	public void setTranscation(int transcation) {
		this.transcation = transcation;
	}

	/**
	 * @return the protfilioOfYear
	 */
	public float getProtfilioOfYear() {
		return protfilioOfYear;
	}

	/**
	 * @param protfilioOfYear
	 *            the protfilioOfYear to set
	 */
	public void setProtfilioOfYear(float protfilioOfYear) {
		this.protfilioOfYear = protfilioOfYear;
	}

	/**
	 * @return the protfilioOfMonth
	 */
	public float getProtfilioOfMonth() {
		return protfilioOfMonth;
	}

	/**
	 * @param protfilioOfMonth
	 *            the protfilioOfMonth to set
	 */
	public void setProtfilioOfMonth(float protfilioOfMonth) {
		this.protfilioOfMonth = protfilioOfMonth;
	}

	/**
	 * @return the theme
	 */
	public List<ThemeDTO> getTheme() {
		return theme;
	}

	/**
	 * @param theme
	 *            the theme to set
	 */
	public void setTheme(List<ThemeDTO> theme) {
		this.theme = theme;
	}

	/**
	 * @return the maxProfit
	 */
	public float getMaxProfit() {
		return maxProfit;
	}

	/**
	 * @param maxProfit
	 *            the maxProfit to set
	 */
	public void setMaxProfit(float maxProfit) {
		this.maxProfit = maxProfit;
	}

	/**
	 * @return the maxDeficit
	 */
	public float getMaxDeficit() {
		return maxDeficit;
	}

	/**
	 * @param maxDeficit
	 *            the maxDeficit to set
	 */
	public void setMaxDeficit(float maxDeficit) {
		this.maxDeficit = maxDeficit;
	}

	/**
	 * @return the portfolioStyle
	 */
	public int getPortfolioStyle() {
		return portfolioStyle;
	}

	/**
	 * @param portfolioStyle
	 *            the portfolioStyle to set
	 */
	public void setPortfolioStyle(int portfolioStyle) {
		this.portfolioStyle = portfolioStyle;
	}

	/**
	 * @return the riskRank
	 */
	public String getRiskRank() {
		return riskRank;
	}

	/**
	 * @param riskRank
	 *            the riskRank to set
	 */
	public void setRiskRank(String riskRank) {
		this.riskRank = riskRank;
	}

	/**
	 * @return the cratedPortfilio
	 */
	public int getCratedPortfilio() {
		return cratedPortfilio;
	}

	/**
	 * @param cratedPortfilio
	 *            the cratedPortfilio to set
	 */
	public void setCratedPortfilio(int cratedPortfilio) {
		this.cratedPortfilio = cratedPortfilio;
	}

	/**
	 * @return the coin
	 */
	public Integer getCoin() {
		// coin is an Integer and is null until set, unlike the int counters such as fans, follower
		// and transcation, which start at 0.
		return coin;
	}

	/**
	 * @param coin
	 *            the coin to set
	 */
	public void setCoin(Integer coin) {
		this.coin = coin;
	}

	/**
	 * @return the intro
	 */
	public String getIntro() {
		return intro;
	}

	/**
	 * @param intro
	 *            the intro to set
	 */
	public void setIntro(String intro) {
		this.intro = intro;
	}

	/**
	 * style is a nullable Integer and is null until set. portfolioStyle, by contrast, is a
	 * primitive int that defaults to 0.
	 */
	public Integer getStyle() {
		return style;
	}

	public void setStyle(Integer style) {
		this.style = style;
	}

	public String getBirthDate() {
		return birthDate;
	}

	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}

	/**
	 * Boxes the primitive field, so this never returns null.
	 */
	public Long getIndustryId() {
		return industryId;
	}

	/**
	 * Unboxes the argument. Passing null throws NullPointerException and leaves industryId
	 * unchanged.
	 */
	public void setIndustryId(Long industryId) {
		this.industryId = industryId;
	}

	public String getIndustry() {
		return industry;
	}

	public void setIndustry(String industry) {
		this.industry = industry;
	}

	/**
	 * beFollower is the boolean follow state. getFollower returns the separate int field follower.
	 */
	public boolean isBeFollower() {
		return beFollower;
	}

	public void setBeFollower(boolean beFollower) {
		this.beFollower = beFollower;
	}

	public double getLeftMoney() {
		return leftMoney;
	}

	public void setLeftMoney(double leftMoney) {
		this.leftMoney = leftMoney;
	}
	/**
	 * asset is a nullable Double and is null until set. leftMoney is a primitive double that
	 * defaults to 0.
	 */
	public Double getAsset() {
		return asset;
	}
	
	public void setAsset(Double asset) {
		this.asset = asset;
	}

}
