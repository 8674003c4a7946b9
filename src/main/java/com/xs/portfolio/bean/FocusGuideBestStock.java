/*
 * Holds one suggested stock (id, name, code and reason) as an entry in the guess-you-like feed. It
 * fills the FocusGuideInfo contract with the stock id as its key and no image.
 */
package com.xs.portfolio.bean;

/**
 * 猜你喜欢股票GUG
 */
public class FocusGuideBestStock implements FocusGuideInfo{
	
	private long stockId;
	private String stockName;
	private String stockCode;
	private String reason;
	
	public void setStockId(long stockId) {
        this.stockId = stockId;
    }

    public void setStockName(String stockName) {
        this.stockName = stockName;
    }

    public void setStockCode(String stockCode) {
        this.stockCode = stockCode;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public long getstockId()
	{
		return stockId;
	}
	public String getStockName()
	{
		return stockName;
	}
	public String getStockCode()
	{
		return stockCode;
	}
	public String getReason()
	{
		return reason;
	}

	@Override
	public String getImagePath() {
		// Always null, so anything showing this entry must cope with a missing image path.
		return null;
	}

	@Override
	public long getId() {
		// Same value as getstockId, exposed through the shared interface.
		return stockId;
	}
}
