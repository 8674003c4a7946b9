/*
 * Holds one stock entry with an industry weight, name, index string, category and current ratio.
 * Identity for equals and hashCode comes from the inherited id alone.
 */
package com.xs.portfolio.bean;

/**
 * 股票信息
 *
 */
public class StockItem extends Entity{
	private double industryWeight;//行业权重
	private String  itmeName;
	private String  index;
	private int category;//分类
	
	/**所占比例**/
	private double current_ratio;
	
	/**分类名称**/
	private String categoryName;
	
	
	
	public double getIndustryWeight() {
		return industryWeight;
	}

	public void setIndustryWeight(double industryWeight) {
		this.industryWeight = industryWeight;
	}

	public String getItmeName() {
		return itmeName;
	}

	public void setItmeName(String itmeName) {
		this.itmeName = itmeName;
	}

	public String getIndex() {
		return index;
	}

	public void setIndex(String index) {
		this.index = index;
	}

	public int getCategory() {
		return category;
	}

	public void setCategory(int category) {
		this.category = category;
	}

	public double getCurrent_ratio() {
		return current_ratio;
	}

	public void setCurrent_ratio(double current_ratio) {
		this.current_ratio = current_ratio;
	}

	public String getCategoryName() {
		return categoryName;
	}

	public void setCategoryName(String categoryName) {
		this.categoryName = categoryName;
	}

	/**
	 * The hash is derived from the id alone, matching the fields compared in equals.
	 */
	@Override
	public int hashCode()
	{
		return String.valueOf(id).hashCode();
	}
	
	/**
	 * Two items with the same id are equal even if their names or ratios differ, so a HashSet
	 * keeps only one of them. null and objects that are not StockItem give false through the
	 * instanceof check, and the empty o == this branch returns that check's true.
	 */
	@Override
	public boolean equals(Object o)
	{
		boolean ret = o instanceof StockItem;
		if(o == this)
		{
			
		}else if(ret)
		{
			// compare fields
			StockItem item = (StockItem)o;
			ret = true;
			ret = ret && (this.id == item.getId());
		}
		
		return ret;
	}
}
