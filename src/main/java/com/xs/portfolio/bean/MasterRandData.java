/*
 * Holds one ranking entry point: a title, a position and a flag, as plain fields with accessors.
 */
package com.xs.portfolio.bean;

/**
 * 排行榜入口
 */
public class MasterRandData {

	private String title;

	/**
	 * 位置, 从 1 开始
	 */
	private int postion;

	/**
	 * 是否热门
	 */
	private boolean hostFlag;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getPostion() {
		return postion;
	}

	public void setPostion(int postion) {
		this.postion = postion;
	}

	/**
	 * Named isHostFlag, so bean conventions see the property hostFlag.
	 */
	public boolean isHostFlag() {
		return hostFlag;
	}

	public void setHostFlag(boolean hostFlag) {
		this.hostFlag = hostFlag;
	}
}
