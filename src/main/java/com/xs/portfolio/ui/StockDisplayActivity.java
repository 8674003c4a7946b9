package com.xs.portfolio.ui;

import com.xs.portfolio.persistence.BaseActivity;

/**
 * 
 * 个股行情统一处理基类, 只用于个股展示
 * 
 */

public class StockDisplayActivity extends BaseActivity {

	/**
	 * 获取更多涨跌比，行情排名信息
	 * 
	 * 此方法不需要子类实现 （@return 恒false）
	 */
	public boolean isRatioButtonClickable() {
		// Always false here. Subclasses override it to enable the ratio button.
		return false;
	}

	/**
	 * 打开行情信息列表激活
	 * 
	 * 此方法不需要子类实现
	 */
	public void OnClickByRatioButton(int postion, int checkedId) {
	}

}
