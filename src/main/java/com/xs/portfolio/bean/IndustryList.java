package com.xs.portfolio.bean;

/**
 * Holds an array of industries; the getter returns the same array, not a copy.
 */
public class IndustryList{
	
	private Industry[] industries;

	public Industry[] getIndustries() {
		return industries;
	}

	public void setIndustries(Industry[] industries) {
		this.industries = industries;
	}

}
