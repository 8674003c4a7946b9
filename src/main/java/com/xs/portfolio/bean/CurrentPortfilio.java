/*
 * Extends the portfolio base with two integer counts, bullNumber and bearNumber, exposed through
 * plain accessors.
 */
package com.xs.portfolio.bean;

public class CurrentPortfilio extends PortFolioBase {
	
	private int bullNumber;
	private int bearNumber;
	
	public int getBullNumber() {
		return bullNumber;
	}
	public void setBullNumber(int bullNumber) {
		this.bullNumber = bullNumber;
	}
	public int getBearNumber() {
		return bearNumber;
	}
	public void setBearNumber(int bearNumber) {
		this.bearNumber = bearNumber;
	}

}
