package com.sap.xmii.Illuminator.connectors.OpenConnector;

/**
 * Supplies the column names configured for history queries.
 */
public class HistoryQueryGroup implements IQueryGroup {
  private Parameters historyParams;
  
  public HistoryQueryGroup(Parameters params) {
    historyParams = params;
  }
  
  /**
   * @return the name column
   */
  @Override
  public String getNameColumn() {
    return historyParams.strHistoryNameColumn;
  }

  /**
   * @return the time column
   */
  @Override
  public String getTimeColumn() {
    return historyParams.strHistoryTimeColumn;
  }

  /**
   * @return the value column
   */
  @Override
  public String getValueColumn() {
    return historyParams.strHistoryValueColumn;
  }
}
