/*
 * A page of AdjustmentDTO results that keeps its items in its own adjustmentList field, read and
 * written through plain accessors.
 */
package com.xs.portfolio.model;

import java.util.List;

public class AdjustmentListDTO extends PageDataDTO<AdjustmentDTO>{

  private List<AdjustmentDTO> adjustmentList;

  public List<AdjustmentDTO> getAdjustmentList() {
    return adjustmentList;
  }

  public void setAdjustmentList(List<AdjustmentDTO> adjustmentList) {
    this.adjustmentList = adjustmentList;
  }

}
