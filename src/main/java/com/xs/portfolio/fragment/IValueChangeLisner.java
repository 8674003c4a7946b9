package com.xs.portfolio.fragment;

import android.view.View;

/**
 * The value always arrives as a String, whatever the widget's own type.
 */
public interface IValueChangeLisner {
	/**
	 * 数值变化后，作出响应，依此都能得到当前选择后的值数据
	 * 
	 * @param v
	 *            作为父窗体View，通过View得到使用变化的组件的变化
	 * @param value
	 */
	public void onValueChanged(View v, String value);
}
