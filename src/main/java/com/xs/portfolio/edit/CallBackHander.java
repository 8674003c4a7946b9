/*
 * Host contract for the step fragments: move between steps, and hold the portfolio DTO and details
 * that the steps share.
 */
package com.xs.portfolio.edit;

import com.xs.portfolio.bean.NewPortfolioDTO;
import com.xs.portfolio.bean.PortFolioDetails;

public interface CallBackHander {
	public void goToNextStep();
	
	public void goToPreviousStep();
	
	public void setCachedPortFolio(NewPortfolioDTO pf);
	
	public NewPortfolioDTO getCachedPortFolio();
	
	public void setCachedPortFolioDetails(PortFolioDetails pf);
	
	public PortFolioDetails getCachedPortFolioDetails();
}
