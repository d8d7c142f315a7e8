/*
 * Supplies the history-event name, time and value column names from the shared Parameters object,
 * so that HistoryProcessor can locate the timestamp and value columns in a history-event result
 * set.
 */
package com.sap.xmii.Illuminator.connectors.OpenConnector;

public class HistoryEventQueryGroup implements IQueryGroup {
  private Parameters historyEventParams;
  
  public HistoryEventQueryGroup(Parameters params) {
    historyEventParams = params;
  }
  
  /**
   * @return the name column
   */
  @Override
  public String getNameColumn() {
    return historyEventParams.strHistoryEventNameColumn;
  }

  /**
   * @return the time column
   */
  @Override
  public String getTimeColumn() {
    return historyEventParams.strHistoryEventTimeColumn;
  }

  /**
   * @return the value column
   */
  @Override
  public String getValueColumn() {
    return historyEventParams.strHistoryEventValueColumn;
  }
}
