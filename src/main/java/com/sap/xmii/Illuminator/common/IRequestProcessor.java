package com.sap.xmii.Illuminator.common;

import com.sap.xmii.Illuminator.system.QueryData;

/**
 * This interface shall be implemented by classes wanting to process parameters
 * passed on from the presentation tier.
 */
public interface IRequestProcessor {

  /**
   * Add new query to request and execute it.
   */
  public void processRequest(QueryData theQueryData);
}
