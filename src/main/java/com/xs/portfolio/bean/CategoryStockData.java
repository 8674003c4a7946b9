/*
 * Groups a category's stock items and keeps its share of the total position. That share can be set
 * directly or recomputed from the items, and the industry weight is taken from the first stock in
 * the list.
 */
package com.xs.portfolio.bean;

import java.util.List;

public class CategoryStockData extends Entity {
	private int mCategory = -1;
	private String categoryName;
	private double categoryRatio; // 占总仓位比
	private double industryWeight;
	private List<StockItem> stockList; // 个股列表

	public CategoryStockData(int category) {
		mCategory = category;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	public double getCategoryRatio() {
		return categoryRatio;
	}

	/**
	 * Resets the stored ratio, then sums each item's current_ratio: items at 0.2 and 0.3 give 0.5,
	 * and a null or empty list gives 0.
	 */
	public double reCalCategoryRatio() {
		categoryRatio = 0;
		if (stockList != null && stockList.size() != 0) {
			for (StockItem s : stockList) {
				categoryRatio += s.getCurrent_ratio();
			}

		}
		return categoryRatio;
	}

	public void setCategoryRatio(double categoryRatio) {
		this.categoryRatio = categoryRatio;
	}
	public void setCategoryRatio(String categoryRatio) {
		// Double.valueOf throws NumberFormatException for non-numeric text and
		// NullPointerException for null.
		this.categoryRatio = Double.valueOf(categoryRatio);
	}

	public List<StockItem> getStockList() {
		return stockList;
	}

	public void setStockList(List<StockItem> stockList) {
		this.stockList = stockList;
		// A null or empty list leaves industryWeight at its previous value; otherwise only the
		// first item's weight is used.
		if (stockList != null && stockList.size() > 0) {
			StockItem si=stockList.get(0);
			industryWeight = si.getIndustryWeight();
		}
	}

	public int getCategory() {
		return mCategory;
	}

	public void setCategory(int category) {
		this.mCategory = category;
	}

	public double getIndustryWeight() {
		return industryWeight;
	}
}
