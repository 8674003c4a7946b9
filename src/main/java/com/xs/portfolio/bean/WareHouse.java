/*
 * Groups the stocks touched by one position change of a portfolio under the portfolio name and the
 * time of the change. Each stock is a WareHouseItem holding its weight before and after.
 * UserService.wareHouse parses a JSON array of these objects per page.
 */
package com.xs.portfolio.bean;

import java.util.List;

/**
 * 调仓记录: 一个组合一次调仓的股票
 */
public class WareHouse {

	private String wareHouseName;

	private String tuneTime;

	/**
	 * Null until set; the list is stored by reference, not copied.
	 */
	private List<WareHouseItem> whits;

	public String getWareHouseName() {
		return wareHouseName;
	}

	public void setWareHouseName(String wareHouseName) {
		this.wareHouseName = wareHouseName;
	}

	public String getTuneTime() {
		return tuneTime;
	}

	public void setTuneTime(String tuneTime) {
		this.tuneTime = tuneTime;
	}

	public List<WareHouseItem> getWhits() {
		return whits;
	}

	public void setWhits(List<WareHouseItem> whits) {
		this.whits = whits;
	}

	/**
	 * Static nested, so it can be created without an enclosing WareHouse; it carries one stock's
	 * name, code and two ratios.
	 */
	public static class WareHouseItem {

		private String stockName;

		private String stockCode;

		/**
		 * oldRatio and tunedRatio are floats whose difference is the change, for example 0.10 to
		 * 0.25 is a rise of 0.15; the units are whatever the server sends.
		 */
		private float oldRatio;

		private float tunedRatio;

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

		public float getOldRatio() {
			return oldRatio;
		}

		public void setOldRatio(float oldRatio) {
			this.oldRatio = oldRatio;
		}

		public float getTunedRatio() {
			return tunedRatio;
		}

		public void setTunedRatio(float tunedRatio) {
			this.tunedRatio = tunedRatio;
		}
	}
}
