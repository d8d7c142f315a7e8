/*
 * Answers with the mode names that the scheduler service factory accepts, one row per name under a
 * ModeName column.
 */
package com.sap.xmii.Illuminator.services.scheduler;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.server.ListProcessor;
import com.sap.xmii.Illuminator.system.QueryData;

/**
 * Supports the ModeList mode
 */
public class ModeList implements IRequestProcessor {
  
  /* (non-Javadoc)
   * @see com.sap.xmii.Illuminator.common.IRequestProcessor#processRequest(com.sap.xmii.Illuminator.system.QueryData)
   */
  public void processRequest(QueryData data) {
    IDataConsumer builder = data.getBuilder();
    ListProcessor LP = new ListProcessor(builder);
    builder.QueryBegin();
    // The names come in the order of the factory's array, so a mode added there appears here too.
    LP.processData(SchedulerServiceFactory.getModes(), "ModeName");
    builder.QueryComplete();
  }

}
