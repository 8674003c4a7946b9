/*
 * Describes one entry of a test paper list: id, name, a type string, a flag string and the best
 * score, stored without validation.
 */
package com.xs.portfolio.bean;

/**
 * 试卷列表的一项
 */
public class TestPaper {

	/**
	 * Primitive int, so an id that was never set reads as 0 rather than null.
	 */
	private int id;

	private String name;

	/**
	 * paper 或 test
	 */
	private String type;

	private String flag;

	/**
	 * 最好成绩
	 */
	private int bestScores;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFlag() {
		return flag;
	}

	public void setFlag(String flag) {
		this.flag = flag;
	}

	public int getBestScores() {
		return bestScores;
	}

	public void setBestScores(int bestScores) {
		this.bestScores = bestScores;
	}
}
