/*
 * Holds one daily bar of a stock: an int date plus open, high, low and close prices and volume,
 * each a double. The setters store any value without checks, so the high and low bound the other
 * prices only if whoever fills the bean supplies them that way.
 */
package com.xs.portfolio.bean;

/**
 * 日K线数据
 */
public class StockData {

	/**
	 * 日期, 如 20140102
	 */
	private int date;

	private double openPrice;

	private double highPrice;

	private double lowPrice;

	private double closePrice;

	/**
	 * Volume is a double, not an integer count, so fractional values pass through unchanged.
	 */
	private double volume;

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public double getOpenPrice() {
		return openPrice;
	}

	public void setOpenPrice(double openPrice) {
		this.openPrice = openPrice;
	}

	public double getHighPrice() {
		return highPrice;
	}

	public void setHighPrice(double highPrice) {
		this.highPrice = highPrice;
	}

	public double getLowPrice() {
		return lowPrice;
	}

	public void setLowPrice(double lowPrice) {
		this.lowPrice = lowPrice;
	}

	public double getClosePrice() {
		return closePrice;
	}

	public void setClosePrice(double closePrice) {
		this.closePrice = closePrice;
	}

	public double getVolume() {
		return volume;
	}

	public void setVolume(double volume) {
		this.volume = volume;
	}
}
