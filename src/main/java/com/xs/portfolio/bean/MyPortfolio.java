/*
 * Extends the portfolio base with an integer type, which defaults to 0.
 */
package com.xs.portfolio.bean;

public class MyPortfolio extends PortFolioBase {
	int type = 0;

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	
}
