/*
 * Carries paging and sorting parameters for list requests and derives the record offset and the
 * page count from them. UserService.wareHouse passes one to put to add its values to the request.
 */
package com.xs.portfolio.services;

import java.io.Serializable;

/**
 * 分页参数: 页码从 1 开始, 每页 pageSize 条, totalRecords 由服务器返回
 */
public class Paginator implements Serializable {

	/**
	 * Defaults of 20 rows per page and page 1 apply until the setters change them.
	 */
	private int pageSize = 20;

	private int pageIndex = 1;

	private String sort;

	private String dir;

	private int totalRecords;

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageIndex() {
		return pageIndex;
	}

	public void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public int getTotalRecords() {
		return totalRecords;
	}

	public void setTotalRecords(int totalRecords) {
		this.totalRecords = totalRecords;
	}

	/**
	 * 当前页第一条记录的下标(从 0 开始)
	 */
	public int getStartIndex() {
		// Page 3 at 20 per page gives (3 - 1) * 20 = 40; pageIndex must be at least 1 for the
		// offset to be non-negative.
		return (pageIndex - 1) * pageSize;
	}

	/**
	 * 总页数
	 */
	public int getTotalPages() {
		// Ceiling division: 41 records at 20 per page give (41 + 19) / 20 = 3, 40 give 2, 0 give
		// 0; pageSize must be positive or this divides by zero.
		return (totalRecords + pageSize - 1) / pageSize;
	}
}
