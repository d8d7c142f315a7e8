package com.sap.xmii.Illuminator.templates;

import java.sql.ResultSet;

/**
 * a wrapper class to contain the resultset and a flag telling whether the rs
 * supports concurrency.
 */
public class DBQueryResult {

  /**
   * Holds the result set without closing it; the caller owns its lifecycle.
   */
  ResultSet resultset;
  boolean supportsRSConcurrency = false;
  
  public DBQueryResult( ResultSet rs, boolean supportsConcurrency) {
    this.resultset = rs;
    this.supportsRSConcurrency = supportsConcurrency;
  }

  public ResultSet getResultset() {
    return resultset;
  }

  public void setResultset(ResultSet resultset) {
    this.resultset = resultset;
  }

  public boolean isSupportsRSConcurrency() {
    return supportsRSConcurrency;
  }

  public void setSupportsRSConcurrency(boolean supportsRSConcurrency) {
    this.supportsRSConcurrency = supportsRSConcurrency;
  }
  
}
