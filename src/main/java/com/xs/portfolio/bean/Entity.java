package com.xs.portfolio.bean;

/**
 * 实体基类, id 为主键
 */
public class Entity {

	protected long id;

	/**
	 * 缓存键, 由子类写入 Parcel
	 */
	protected String cacheKey;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}
}
