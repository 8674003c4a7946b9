/*
 * Holds the texts and links for an invitation share: title, description, page URL and image URL.
 */
package com.xs.portfolio.bean;

/**
 * 邀请分享的内容, title 中的 xxxxx 替换为邀请码
 */
public class ShareInfo {

	private String title;

	private String desc;

	private String url;

	private String imgUrl;

	/**
	 * Returns the title exactly as stored. No code replacement happens in this class.
	 */
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
