/*
 * Pairs one current ranking entry with a ranking list; the list starts empty, so getList returns
 * non-null unless setList(null) is called.
 */
package com.xs.portfolio.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜数据实体
 *
 */
public class RankResData {

	RankData current;
	List<RankData> list=new ArrayList<RankData>();
	public RankData getCurrent() {
		return current;
	}
	public void setCurrent(RankData current) {
		this.current = current;
	}
	public List<RankData> getList() {
		return list;
	}
	public void setList(List<RankData> list) {
		this.list = list;
	}
	
	
	
}
