/*
 * Models one style-test question and its selectable answers, where the checked flag on each Answer
 * is the only record of what was chosen. initAnswer restores checked flags from saved ids, and
 * getAnswerId and hasAnswered read them back.
 */
package com.xs.portfolio.bean;

import java.util.List;

/**
 * 风格测试问题
 *
 */
public class Question {

	/**
	 * 问题ID
	 */
	private int qid;
	private String name;
	
	//答案
	private List<Answer> answers;
	/**
	 * 初始化答案选择情况
	 */
	public void initAnswer(List<Integer> answerIds)
	{
		// Only sets flags and never clears them, so answers checked before the call stay checked;
		// answers must be non-null here. Each int aid is boxed for contains, so it matches equal
		// Integer ids.
		for(Answer ans:answers)
		{
			if(answerIds.contains(ans.getAid()))
			{
				ans.setChecked(true);
			}
		}
	}
	/**
	 * 根据问题获取已经选择的答案ID，未选择时返回-1
	 */
	public int getAnswerId()
	{
		// Returns the first checked aid in list order: if the answers with aids 3 and 5 are both
		// checked, the result is 3.
		int ret=-1;
		if (answers != null) {
			for (Answer ans: answers) {
				if(ans.isChecked())
				{
					ret=ans.getAid();
					break;
				}
			}
		}
		return ret;
	}
	
	public boolean hasAnswered(){
		boolean hasAnswered = false;
		if(answers != null){
			for(Answer ans : answers){
				if(ans.isChecked()){
					hasAnswered = true;
					break;
				}
			}
		}
		return hasAnswered;
	}
	
	public List<Answer> getAnswers() {
		return answers;
	}


	public void setAnswers(List<Answer> answers) {
		this.answers = answers;
	}


	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public int getQid() {
		return qid;
	}

	public void setQid(int qid) {
		this.qid = qid;
	}
	
	
	public static class Answer
	{
		private int aid;
		private String name;
		private boolean isChecked;
		
		private String stockPercent;
		
		public int getAid() {
			return aid;
		}
		public void setAid(int aid) {
			this.aid = aid;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public void setStockPercent(String stockPercent) {
			this.stockPercent = stockPercent;
		}
		public String getStockPercent() {
			return stockPercent;
		}
		public boolean isChecked() {
			return isChecked;
		}
		public void setChecked(boolean isChecked) {
			this.isChecked = isChecked;
		}
		
		
		
		
	}
}
