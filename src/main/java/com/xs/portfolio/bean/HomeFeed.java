/*
 * Holds one home feed item as plain fields with getters and setters. Nothing here derives one
 * field from another. The ids are boxed Longs that may be null. feedType, time, the two counts and
 * flevel are primitives that read 0 when absent.
 */
package com.xs.portfolio.bean;

/**
 * 首页动态. c 开头为内容, f 开头为发布者(用户或股票), ref 为关联组合
 */
public class HomeFeed {

	/**
	 * 1 SOCIAL, 2 INFO, 3 TRADE
	 */
	private int feedType;

	/**
	 * Boxed, so it is null when the item carries no content id.
	 */
	private Long cId;

	private String cTitle;

	/**
	 * EntityType 的名称
	 */
	private String cType;

	private String cUrl;

	/**
	 * The body text, kept apart from cTitle.
	 */
	private String content;

	/**
	 * Boxed like cId and refId, so it is null when there is no publisher id.
	 */
	private Long fId;

	private String fName;

	private String fCode;

	private String fUrl;

	/**
	 * 毫秒
	 */
	private long time;

	private int likeNumber;

	private int diskLikeNumber;

	private int flevel;

	private Long refId;

	private String refUrl;

	private String source;

	public int getFeedType() {
		return feedType;
	}

	public void setFeedType(int feedType) {
		this.feedType = feedType;
	}

	/**
	 * Accessor names keep the lower-case prefix. Under bean introspection getcId maps to the
	 * property cId, and the other c and f accessors follow the same pattern.
	 */
	public Long getcId() {
		return cId;
	}

	public void setcId(Long cId) {
		this.cId = cId;
	}

	public String getcTitle() {
		return cTitle;
	}

	public void setcTitle(String cTitle) {
		this.cTitle = cTitle;
	}

	public String getcType() {
		return cType;
	}

	public void setcType(String cType) {
		this.cType = cType;
	}

	public String getcUrl() {
		return cUrl;
	}

	public void setcUrl(String cUrl) {
		this.cUrl = cUrl;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public Long getfId() {
		return fId;
	}

	public void setfId(Long fId) {
		this.fId = fId;
	}

	public String getfName() {
		return fName;
	}

	public void setfName(String fName) {
		this.fName = fName;
	}

	public String getfCode() {
		return fCode;
	}

	public void setfCode(String fCode) {
		this.fCode = fCode;
	}

	public String getfUrl() {
		return fUrl;
	}

	public void setfUrl(String fUrl) {
		this.fUrl = fUrl;
	}

	/**
	 * Stored as a raw long, with no conversion to a date here.
	 */
	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public int getLikeNumber() {
		return likeNumber;
	}

	public void setLikeNumber(int likeNumber) {
		this.likeNumber = likeNumber;
	}

	public int getDiskLikeNumber() {
		return diskLikeNumber;
	}

	public void setDiskLikeNumber(int diskLikeNumber) {
		this.diskLikeNumber = diskLikeNumber;
	}

	public int getFlevel() {
		return flevel;
	}

	public void setFlevel(int flevel) {
		this.flevel = flevel;
	}

	public Long getRefId() {
		return refId;
	}

	public void setRefId(Long refId) {
		this.refId = refId;
	}

	public String getRefUrl() {
		return refUrl;
	}

	public void setRefUrl(String refUrl) {
		this.refUrl = refUrl;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}
}
