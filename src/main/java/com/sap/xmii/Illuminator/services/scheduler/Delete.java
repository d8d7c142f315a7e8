/*
 * Deletes one scheduled job by numeric ID through CronManager and reports the result only as a
 * message on an otherwise empty query response.
 */
package com.sap.xmii.Illuminator.services.scheduler;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.scheduler.CronManager;
import com.sap.xmii.system.Logger;

/**
 * Supports the Scheduler Delete mode
 */
public class Delete implements IRequestProcessor {
  private static final Logger LOG = new Logger(Delete.class);
  
  /* (non-Javadoc)
   * @see com.sap.xmii.Illuminator.common.IRequestProcessor#processRequest(com.sap.xmii.Illuminator.system.QueryData)
   */
  public void processRequest(QueryData data) {
    IDataConsumer builder = data.getBuilder();
    try {
      String id = data.getParameters().getParameter("ID");
      // A missing or empty ID fails here, and a non-numeric one fails at Long.parseLong with
      // NumberFormatException. Both cases end in the catch below.
      if(StringUtil.isNullOrEmpty(id)) {
        throw new Exception("No job id was specified");
      }
      long jobId = Long.parseLong(id);
      
      CronManager.delete(jobId);
      data.getMessageStore().addMessage("Successful");
      builder.QueryBegin();
      builder.QueryComplete();
    } catch (Exception e) {
      LOG.error("unable to delete job", e);
      data.getMessageStore().addFatalMessage("Unable to delete job, " + e);
      // The error path still opens and closes the query, so the caller gets the same empty
      // response shape, carrying a fatal message instead of Successful.
      builder.QueryBegin();
      builder.QueryComplete();
    }
  }
}
