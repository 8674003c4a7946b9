package com.xs.portfolio.bean;

/**
 * 猜你喜欢
 */
public interface FocusGuideInfo {
	/**
	 * 获取图片路径
	 * @return
	 */
	String getImagePath();
	/**
	 * 获取主键id
	 * @return
	 */
	long getId();
}
