/*
 * Holds a portfolio while it is being built: a face bitmap, stock categories, themes, an integer
 * position ratio and a progress value. Callers adjust the ratio one step at a time through the
 * increase and decrease methods.
 */
package com.xs.portfolio.bean;

import android.graphics.Bitmap;

import java.util.List;

public class NewPortfolio extends PortFolioBase {

	Bitmap pFace;
	List<CategoryStockData> lvGeneralData;

	int investRatio; // 仓位占比
	List<ThemeDTO> pThemeList;
	/**
	 * The overridden progress accessors read and write this field.
	 */
	int progress;

	public Bitmap getpFace() {
		return pFace;
	}

	public void setpFace(Bitmap pFace) {
		this.pFace = pFace;
	}

	public List<CategoryStockData> getLvGeneralData() {
		return lvGeneralData;
	}

	public void setLvGeneralData(List<CategoryStockData> lvGeneralData) {
		this.lvGeneralData = lvGeneralData;
	}

	/**
	 * Overrides the inherited progress accessors so they use this class's own progress field.
	 */
	@Override
	public int getProgress() {
		return progress;
	}

	@Override
	public void setProgress(int progress) {
		this.progress = progress;
	}

	public int getInvestRatio() {
		return investRatio;
	}

	public void setInvestRatio(int investRatio) {
		this.investRatio = investRatio;
	}

	public void decreaseInvestRation() {
		// Moves by exactly one; this class applies no lower or upper bound.
		investRatio -= 1;
	}

	public void increaseInvestRation() {
		// Moves by exactly one; this class applies no lower or upper bound.
		investRatio += 1;
	}

	public List<ThemeDTO> getpThemeList() {
		return pThemeList;
	}

	public void setpThemeList(List<ThemeDTO> pThemeList) {
		this.pThemeList = pThemeList;
	}

}
