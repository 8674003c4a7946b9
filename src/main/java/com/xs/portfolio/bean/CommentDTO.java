/*
 * Carries the values for posting one comment as plain fields with getters and setters.
 */
package com.xs.portfolio.bean;

/**
 * 发表评论的参数, 字段名即请求参数名
 */
public class CommentDTO {

	/**
	 * Boxed, so it stays null until set. toHomepage is a primitive and reads false when never set.
	 */
	private Long userId;

	/**
	 * 被评论对象的id
	 */
	private Long commentedId;

	/**
	 * 被评论对象的类型, EntityType 的名称
	 */
	private String type;

	/**
	 * The comment text itself, with no length or blank check here.
	 */
	private String content;

	/**
	 * 来源客户端
	 */
	private String source;

	/**
	 * 是否同时转发到首页
	 */
	private boolean toHomepage;

	public Long getUserId() {
		return userId;
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	public Long getCommentedId() {
		return commentedId;
	}

	public void setCommentedId(Long commentedId) {
		this.commentedId = commentedId;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	/**
	 * Named isToHomepage, so bean conventions see the property as toHomepage.
	 */
	public boolean isToHomepage() {
		return toHomepage;
	}

	public void setToHomepage(boolean toHomepage) {
		this.toHomepage = toHomepage;
	}
}
