/*
 * Holds what the user fills in before starting a guess, every value as a String. It is
 * Serializable, so it can be passed through Java serialization, for example as an Intent extra.
 */
package com.xs.portfolio.bean;

import java.io.Serializable;

/**
 * 发起竞猜前填写的数据, 全部以文本保存
 */
public class GuessCommitData implements Serializable {

	/**
	 * 股票/组合/用户的id
	 */
	private String id;

	/**
	 * 0 股票, 1 组合, 2 用户
	 */
	private String type;

	private String description;

	/**
	 * Held as text, with no date format checked here.
	 */
	private String endDate;

	/**
	 * Like change and the rates, it is held as text and is not checked as a number.
	 */
	private String amount;

	private String change;

	/**
	 * agreeRate and disagreeRate are separate strings, and nothing here links one to the other.
	 */
	private String agreeRate;

	private String disagreeRate;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getChange() {
		return change;
	}

	public void setChange(String change) {
		this.change = change;
	}

	public String getAgreeRate() {
		return agreeRate;
	}

	public void setAgreeRate(String agreeRate) {
		this.agreeRate = agreeRate;
	}

	public String getDisagreeRate() {
		return disagreeRate;
	}

	public void setDisagreeRate(String disagreeRate) {
		this.disagreeRate = disagreeRate;
	}
}
