/*
 * Adds to UserDTO a map from integer keys to boolean flags, a follow flag, a list of ThemeDTO and
 * two int counters.
 */
package com.xs.portfolio.model;

import com.xs.portfolio.bean.ThemeDTO;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AnonymousUserDTO extends UserDTO{
 
  
  /**
   * Starts as an empty map, so the getter returns a non-null map unless setAuthz is given null;
   * the setter replaces the map rather than merging into it.
   */
  private Map<Integer,Boolean> authz=new HashMap<Integer, Boolean>();

  public Map<Integer,Boolean> getAuthz() {
    return authz;
  }

  public void setAuthz(Map<Integer,Boolean> authz) {
    this.authz = authz;
  }  
  
  private boolean  beFollower;

  public boolean isBeFollower() {
    return beFollower;
  }

  public void setBeFollower(boolean beFollower) {
    this.beFollower = beFollower;
  }
  private List<ThemeDTO> themes;
  private int cratedPortfilio;
  private int transcation;
  
  public int getCratedPortfilio() {
    return cratedPortfilio;
  }

  public void setCratedPortfilio(int cratedPortfilio) {
    this.cratedPortfilio = cratedPortfilio;
  }

  public List<ThemeDTO> getThemes() {
    return themes;
  }

  public void setThemes(List<ThemeDTO> themes) {
    this.themes = themes;
  }

  public int getTranscation() {
    return transcation;
  }

  public void setTranscation(int transcation) {
    this.transcation = transcation;
  }
  
}
