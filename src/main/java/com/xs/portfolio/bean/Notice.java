/*
 * Holds one announcement: title, content, date and link, all kept as strings with no parsing.
 */
package com.xs.portfolio.bean;

/**
 * 公告
 */
public class Notice {

	private String title;

	private String content;

	private String date;

	/**
	 * The link target, stored as given.
	 */
	private String href;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getHref() {
		return href;
	}

	public void setHref(String href) {
		this.href = href;
	}
}
