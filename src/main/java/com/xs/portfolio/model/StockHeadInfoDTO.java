/*
 * Carries one stock's quote summary: identity, prices, ratios and a follow flag. The numeric
 * fields are boxed, so any of them is null when never set, and unboxing such a value into a
 * primitive throws a NullPointerException.
 */
package com.xs.portfolio.model;

public class StockHeadInfoDTO {

  private String name;

  private String stockCode;

  private Double peRatio;

  private Double openPrice;

  private Double closePrice;

  private Double lowestPrice;

  private Double volume;// 成交量

  private Double capitalization;// 市值

  private Double pb;// 市净率

  private Double current;

  private Double change;

  private Double percentage;

  /**
   * Kept as a string exactly as set; nothing here parses it.
   */
  private String time;

  private Double highPrice;

  private Double netassets;// 每股净资产

  /**
   * Defaults to false when never set.
   */
  private boolean follower;
  
  /**
   * Boxed, so it stays null until set, unlike follower.
   */
  private Integer stockId;
  

  public String getName() {
    return name;
  }

  /**
   * The parameter is named stockName but it fills name, read back by getName.
   */
  public void setName(String stockName) {
    this.name = stockName;
  }

  public String getStockCode() {
    return stockCode;
  }

  public void setStockCode(String stockCode) {
    this.stockCode = stockCode;
  }

  public Double getPeRatio() {
    return peRatio;
  }

  public void setPeRatio(Double peRatio) {
    this.peRatio = peRatio;
  }

  public Double getOpenPrice() {
    return openPrice;
  }

  public void setOpenPrice(Double openPrice) {
    this.openPrice = openPrice;
  }

  public Double getClosePrice() {
    return closePrice;
  }

  public void setClosePrice(Double closePrice) {
    this.closePrice = closePrice;
  }

  public Double getLowestPrice() {
    return lowestPrice;
  }

  public void setLowestPrice(Double lowestPrice) {
    this.lowestPrice = lowestPrice;
  }

  public Double getVolume() {
    return volume;
  }

  public void setVolume(Double volume) {
    this.volume = volume;
  }

  public Double getCapitalization() {
    return capitalization;
  }

  public void setCapitalization(Double capitalization) {
    this.capitalization = capitalization;
  }

  public Double getPb() {
    return pb;
  }

  public void setPb(Double pb) {
    this.pb = pb;
  }

  public Double getCurrent() {
    return current;
  }

  /**
   * The parameter is named currentPrice but it fills current, read back by getCurrent.
   */
  public void setCurrent(Double currentPrice) {
    this.current = currentPrice;
  }

  public Double getChange() {
    return change;
  }

  public void setChange(Double change) {
    this.change = change;
  }

  public Double getPercentage() {
    return percentage;
  }

  public void setPercentage(Double percentage) {
    this.percentage = percentage;
  }

  public String getTime() {
    return time;
  }

  public void setTime(String time) {
    this.time = time;
  }

  public Double getHighPrice() {
    return highPrice;
  }

  public void setHighPrice(Double highPrice) {
    this.highPrice = highPrice;
  }

  public Double getNetassets() {
    return netassets;
  }

  public void setNetassets(Double netassets) {
    this.netassets = netassets;
  }

  public boolean isFollower() {
    return follower;
  }

  public void setFollower(boolean follower) {
    this.follower = follower;
  }

  public Integer getStockId() {
    return stockId;
  }

  public void setStockId(Integer stockId) {
    this.stockId = stockId;
  }
}
