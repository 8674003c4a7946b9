/*
 * Wraps a list of StockHeadInfoDTO quotes that can be replaced whole or grown one item at a time.
 */
package com.xs.portfolio.model;

import java.util.ArrayList;
import java.util.List;

public class StockHeadInfoResultDTO {
  
  private List<StockHeadInfoDTO> quotes;

  public List<StockHeadInfoDTO> getQuotes() {
    return quotes;
  }

  public void setQuotes(List<StockHeadInfoDTO> quotes) {
    this.quotes = quotes;
  }
  
  /**
   * Creates the list on first use, so adding works even if quotes was never set; a list given to
   * setQuotes is appended to directly.
   */
  public  void addHeadInfo(StockHeadInfoDTO stockHeadInfoDTO){
    if(quotes==null){
      quotes=new ArrayList<StockHeadInfoDTO>();
    }
    quotes.add(stockHeadInfoDTO);
  }
}
