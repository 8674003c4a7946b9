/*
 * Holds the text and creation time of one post, both as strings; the time is never parsed here, so
 * its format is whatever the source supplies.
 */
package com.xs.portfolio.bean;

/**
 * 说说详情
 */
public class TwitterDetail {

	private String content;

	private String createdDate;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public void setCreatedDate(String createdDate) {
		this.createdDate = createdDate;
	}
}
