/*
 * Carries one information item about a stock as a mutable bean with accessors and no logic. Its
 * kind is a StockInfoType value. The publish time stays a string, so callers parse it themselves.
 */
package com.xs.portfolio.bean;

import com.xs.portfolio.enums.StockInfoType;

/**
 * 个股资讯: 新闻/公告/研报
 */
public class StockInfo {

	private long id;

	private String title;

	/**
	 * Null until set; a caller that switches on the type must handle null first.
	 */
	private StockInfoType type;

	private String url;

	private String content;

	/**
	 * Boxed, unlike id, so it can be null; unboxing a null from getStockId into an int throws
	 * NullPointerException.
	 */
	private Integer stockId;

	private String stockName;

	/**
	 * Name and code are kept apart from stockId, and nothing here keeps the three consistent.
	 */
	private String stockCode;

	/**
	 * yyyy-MM-dd HH:mm:ss
	 */
	private String date;

	/**
	 * Counts of likes and of diskLike votes; primitive ints, so they read as 0 when never set.
	 */
	private int likeNumber;

	private int diskLikeNumber;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public StockInfoType getType() {
		return type;
	}

	public void setType(StockInfoType type) {
		this.type = type;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Integer getStockId() {
		return stockId;
	}

	public void setStockId(Integer stockId) {
		this.stockId = stockId;
	}

	public String getStockName() {
		return stockName;
	}

	public void setStockName(String stockName) {
		this.stockName = stockName;
	}

	public String getStockCode() {
		return stockCode;
	}

	public void setStockCode(String stockCode) {
		this.stockCode = stockCode;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public int getLikeNumber() {
		return likeNumber;
	}

	public void setLikeNumber(int likeNumber) {
		this.likeNumber = likeNumber;
	}

	public int getDiskLikeNumber() {
		return diskLikeNumber;
	}

	public void setDiskLikeNumber(int diskLikeNumber) {
		this.diskLikeNumber = diskLikeNumber;
	}
}
