/*
 * Pairs a theme id with its text; it is Serializable so Java serialisation can write it, and
 * UserProfileDTO holds a list of these.
 */
package com.xs.portfolio.bean;

import java.io.Serializable;

/**
 * 主题
 */
public class ThemeDTO implements Serializable {

	private Integer id;

	private String theme;

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}
}
