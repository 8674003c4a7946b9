/*
 * Adds a status code and an added flag to StockItem. Neither has a setter, so other classes can
 * read them but not change them through this class.
 */
package com.xs.portfolio.bean;

/**
 * 股票搜索结果
 */
public class StockSeachResult extends StockItem {

	/**
	 * 1 涨停
	 */
	private int status;

	/**
	 * 是否已添加
	 */
	private boolean add;

	public int getStatus() {
		return status;
	}

	public boolean isAdd() {
		return add;
	}
}
