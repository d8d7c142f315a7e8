/*
 * Reports the node count from SchedulerUtils.checkNodes as a message on an empty query response.
 */
package com.sap.xmii.Illuminator.services.scheduler;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.scheduler.SchedulerUtils;

public class Status implements IRequestProcessor {

  public void processRequest(QueryData data) {
    IDataConsumer builder = data.getBuilder();
    
    try {
      int nodes = SchedulerUtils.checkNodes();
      
      // The count is sent as text rather than as a dataset value; for example, 2 nodes becomes the
      // message 2.
      data.getMessageStore().addMessage(String.valueOf(nodes));
      
      builder.QueryBegin();
      builder.QueryComplete();
    } catch(Exception e) {
      data.getMessageStore().addFatalMessage("Unable to start scheduler, " + e);
      builder.QueryBegin();
      builder.QueryComplete();
    }
  }
}
