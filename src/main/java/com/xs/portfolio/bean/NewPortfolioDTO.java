/*
 * Holds the data for a new or edited portfolio: the face bitmap and whether it was uploaded, the
 * stock categories, themes, an integer position ratio, progress, an optional source portfolio id
 * and an optional invest amount. The ratio changes one step at a time through the increase and
 * decrease methods.
 */
package com.xs.portfolio.bean;

import android.graphics.Bitmap;

import java.util.List;

public class NewPortfolioDTO extends PortFolioBase {

	Bitmap pFace;
	List<CategoryStockData> lvGeneralData;

	int investRatio; // 仓位占比
	List<ThemeDTO> pThemeList;
	/**
	 * Used by the overriding getProgress and setProgress rather than by the inherited accessors.
	 */
	int progress;
    /**
     * Starts false; only setUploadFace changes it.
     */
    private boolean uploadFace = false;
	
	//The id of the original portfolio.
	private Long originalPortfolioId;
	
	/**
	 * Null unless set; callers that unbox it must check for null first.
	 */
	private Double investMoney;
	
	public void setUploadFace(boolean uploaded) {
	    this.uploadFace = uploaded;
	}
	
	
	  public boolean isUploadFace() {
        return uploadFace;
    }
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

	public Long getOriginalPortfolioId() {
		return originalPortfolioId;
	}

	public void setOriginalPortfolioId(Long originalPortfolioId) {
		this.originalPortfolioId = originalPortfolioId;
	}

	public Double getInvestMoney() {
		return investMoney;
	}

	public void setInvestMoney(Double investMoney) {
		this.investMoney = investMoney;
	}

}
