/*
 * Holds two maps from string keys to float ratios, one for the user and one for the index; both
 * stay null until set.
 */
package com.xs.portfolio.model;

import java.util.Map;

public class ProtofilioStatisticsDTO {

  private Map<String, Float> userRatio;

  private Map<String, Float> indexRatio;

  public Map<String, Float> getUserRatio() {
    return userRatio;
  }

  public void setUserRatio(Map<String, Float> userRatio) {
    this.userRatio = userRatio;
  }

  public Map<String, Float> getIndexRatio() {
    return indexRatio;
  }

  public void setIndexRatio(Map<String, Float> indexRatio) {
    this.indexRatio = indexRatio;
  }
}
