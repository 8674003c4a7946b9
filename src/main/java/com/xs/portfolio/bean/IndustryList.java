/*
 * Holds an array of IndustryDTO entries with a getter and a setter.
 */
package com.xs.portfolio.bean;

public class IndustryList{
	
	private IndustryDTO[] industries;

	public IndustryDTO[] getIndustries() {
		return industries;
	}

	public void setIndustries(IndustryDTO[] industries) {
		this.industries = industries;
	}

}
