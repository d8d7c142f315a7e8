/*
 * Looks a job up by ID, sets it enabled and saves it with the requesting user's name. The result
 * is reported as Successful or as a fatal message on an empty query response.
 */
package com.sap.xmii.Illuminator.services.scheduler;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.scheduler.CronManager;
import com.sap.xmii.scheduler.Job;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

public class Enable implements IRequestProcessor {
  private static final Logger LOG = new Logger(Enable.class);
  
  
  /* (non-Javadoc)
   * @see com.sap.xmii.Illuminator.common.IRequestProcessor#processRequest(com.sap.xmii.Illuminator.system.QueryData)
   */
  public void processRequest (QueryData data) {
    IDataConsumer builder = data.getBuilder();

    try {
      String id = data.getParameters().getParameter("ID");
      
      if(StringUtil.isNullOrEmpty(id)) {
        throw new Exception("No job id was specified");
      }
      
      // A non-numeric ID throws NumberFormatException here and is reported through the catch, like
      // the explicit checks above.
      long jobId = Long.parseLong(id);
      
      Job job = CronManager.get(jobId);
      if(job == null) {
        throw new Exception("Job does not exist");
      }
      
      // Skipped when the job is already enabled, so repeated calls change nothing and still end in
      // Successful.
      if(!job.isEnabled()) {
        job.setEnabled(true);
        CronManager.update(job, SessionHandler.getUsername(data.getRequest()));
      }
      
      data.getMessageStore().addMessage("Successful");
      builder.QueryBegin();
      builder.QueryComplete();
    } catch (Exception e) {
      LOG.error("unable to enable job", e);
      data.getMessageStore().addFatalMessage("Unable to enable job, " + e);
      builder.QueryBegin();
      builder.QueryComplete();
    }
  }
}
