package com.sap.xmii.Illuminator.connectors.OpenConnector;

/**
 * A group identifier for the various queries that the connectors can perform.
 * 
 * @see com.sap.xmii.Illuminator.connectors.OpenConnector
 */
public interface IQueryGroup {

  /**
   * @return the value column
   */
  String getValueColumn();

  /**
   * @return the time column
   */
  String getTimeColumn();

  /**
   * @return the name column
   */
  String getNameColumn();

}
