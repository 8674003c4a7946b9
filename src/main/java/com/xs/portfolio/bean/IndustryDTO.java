/*
 * Holds one industry node. pid refers to the parent, and children holds nodes of the same type, so
 * a list of roots can be walked recursively.
 */
package com.xs.portfolio.bean;

import java.util.List;

/**
 * 行业, children 为下级行业
 */
public class IndustryDTO {

	private Long id;

	/**
	 * 上级行业id
	 */
	private Long pid;

	private String name;

	/**
	 * Null until set, and nothing in this class fills it.
	 */
	private List<IndustryDTO> children;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public Long getPid() {
		return pid;
	}

	public void setPid(Long pid) {
		this.pid = pid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<IndustryDTO> getChildren() {
		return children;
	}

	public void setChildren(List<IndustryDTO> children) {
		this.children = children;
	}
}
