/*
 * Holds one community item and has getters only. Nothing in the class sets a field, so the values
 * are whatever the object was built with.
 */
package com.xs.portfolio.bean;

/**
 * 社区信息, type 1 为新闻
 */
public class SocialInfo {

	/**
	 * Reads 0 when never filled.
	 */
	private int type;

	private String title;

	private String name;

	private String subname;

	private String pubDate;

	/**
	 * newsTitle and newsContent sit beside title and name, and nothing here chooses between them.
	 */
	private String newsTitle;

	private String newsContent;

	public int getType() {
		return type;
	}

	public String getTitle() {
		return title;
	}

	public String getName() {
		return name;
	}

	public String getSubname() {
		return subname;
	}

	public String getPubDate() {
		return pubDate;
	}

	public String getNewsTitle() {
		return newsTitle;
	}

	public String getNewsContent() {
		return newsContent;
	}
}
