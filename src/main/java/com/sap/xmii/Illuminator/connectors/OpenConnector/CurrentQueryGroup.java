package com.sap.xmii.Illuminator.connectors.OpenConnector;

/**
 * Supplies the column names configured for current-value queries.
 */
public class CurrentQueryGroup implements IQueryGroup {
  private Parameters currentParams;
  
  public CurrentQueryGroup(Parameters params) {
    currentParams = params; 
  }
  
  /**
   * @return the name column
   */
  @Override
  public String getNameColumn() {
    return currentParams.strCurrentNameColumn;
  }

  /**
   * @return the time column
   */
  @Override
  public String getTimeColumn() {
    return currentParams.strCurrentTimeColumn;
  }

  /**
   * @return the value column
   */
  @Override
  public String getValueColumn() {
    return currentParams.strCurrentValueColumn;
  }
}
