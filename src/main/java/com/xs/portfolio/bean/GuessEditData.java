/*
 * Adds an end date, a type and a description to GuessDataDetail as public fields that callers
 * access directly.
 */
package com.xs.portfolio.bean;

import java.io.Serializable;

public class GuessEditData extends GuessDataDetail implements Serializable{
	public String endDate;
	public int type;
	public String description;
}
