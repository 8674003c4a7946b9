/*
 * Pairs an answer session id with its list of Question objects. The list stays null until set.
 */
package com.xs.portfolio.bean;

import java.util.List;

/**
 * 试卷: 一次答题的会话和题目
 */
public class PaperDetail {

	private int sessionId;

	private List<Question> questions;

	public int getSessionId() {
		return sessionId;
	}

	public void setSessionId(int sessionId) {
		this.sessionId = sessionId;
	}

	public List<Question> getQuestions() {
		return questions;
	}

	public void setQuestions(List<Question> questions) {
		this.questions = questions;
	}
}
