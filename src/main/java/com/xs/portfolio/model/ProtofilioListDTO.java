/*
 * A page of ProtofilioDTO results that keeps its items in its own protofilioList field, read and
 * written through plain accessors.
 */
package com.xs.portfolio.model;

import java.util.List;

public class ProtofilioListDTO extends PageDataDTO<ProtofilioDTO> {
  
    
  private List<ProtofilioDTO> protofilioList;

  public List<ProtofilioDTO> getProtofilioList() {
    return protofilioList;
  }

  public void setProtofilioList(List<ProtofilioDTO> protofilioList) {
    this.protofilioList = protofilioList;
  }
}
