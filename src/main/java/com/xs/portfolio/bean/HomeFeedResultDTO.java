/*
 * Wraps one page of home feed items together with paging values for the next request. nextEndTime
 * and retieveUserId are Long objects, so they can be null when absent.
 */
package com.xs.portfolio.bean;

import java.util.List;

public class HomeFeedResultDTO {
	private List<HomeFeed> homeFeedList;
	private Long nextEndTime;
	private Long retieveUserId;
	/**
	 * The accessor for this field is named isIsheaderadd, after its name.
	 */
	private boolean isheaderadd;
	
	public List<HomeFeed> getHomeFeedList() {
		return homeFeedList;
	}
	public void setHomeFeedList(List<HomeFeed> homeFeedList) {
		this.homeFeedList = homeFeedList;
	}
	public Long getNextEndTime() {
		return nextEndTime;
	}
	public void setNextEndTime(Long nextEndTime) {
		this.nextEndTime = nextEndTime;
	}
	public Long getRetieveUserId() {
		return retieveUserId;
	}
	public void setRetieveUserId(Long retieveUserId) {
		this.retieveUserId = retieveUserId;
	}
	public boolean isIsheaderadd() {
		return isheaderadd;
	}
	public void setIsheaderadd(boolean isheaderadd) {
		this.isheaderadd = isheaderadd;
	}
	
	
}
