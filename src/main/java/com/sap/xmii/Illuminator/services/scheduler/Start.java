/*
 * Starts the scheduler through CronManager on behalf of the requesting user, or of StartService
 * when the request has no username. It reports Successful or a fatal message on an empty query
 * response.
 */
package com.sap.xmii.Illuminator.services.scheduler;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.scheduler.CronManager;

/**
 * Supports scheduler start mode
 */
public class Start implements IRequestProcessor {

  /* (non-Javadoc)
   * @see com.sap.xmii.Illuminator.common.IRequestProcessor#processRequest(com.sap.xmii.Illuminator.system.QueryData)
   */
  public void processRequest(QueryData data) {
    IDataConsumer builder = data.getBuilder();
    
    try {
      String user = data.getUsernameFromRequest();
      if(user == null) {
        user = "StartService";
      }
      
      CronManager.startScheduler(user);
      data.getMessageStore().addMessage("Successful");
      
      // Both paths open and close the query with no dataset, so the outcome travels only as a
      // message.
      builder.QueryBegin();
      builder.QueryComplete();
    } catch(Exception e) {
      data.getMessageStore().addFatalMessage("Unable to start scheduler, " + e);
      builder.QueryBegin();
      builder.QueryComplete();
    }

  }

}
