/*
 * Switches one scheduled job off by ID. It looks the job up in CronManager, clears its enabled
 * flag and saves it under the requesting session's username. A failure in any step becomes a fatal
 * message on an empty query response.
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

/**
 * Supports the Scheduler disable mode
 */
public class Disable implements IRequestProcessor {
  private static final Logger LOG = new Logger(Disable.class);
  
  /* (non-Javadoc)
   * @see com.sap.xmii.Illuminator.common.IRequestProcessor#processRequest(com.sap.xmii.Illuminator.system.QueryData)
   */
  public void processRequest(QueryData data) {
    IDataConsumer builder = data.getBuilder();
    try {
      String id = data.getParameters().getParameter("ID");
      
      if(StringUtil.isNullOrEmpty(id)) {
        throw new Exception("No job id was specified");
      }
      
      long jobId = Long.parseLong(id);
      
      Job job = CronManager.get(jobId);
      // A well-formed ID with no matching job is turned into an exception so that it shares the
      // error path.
      if(job == null) {
        throw new Exception("Job does not exist");
      }
      
      // Only an enabled job is updated, so disabling a job that is already off writes nothing yet
      // still reports Successful.
      if(job.isEnabled()) {
        job.setEnabled(false);
        CronManager.update(job, SessionHandler.getUsername(data.getRequest()));
      }
      
      data.getMessageStore().addMessage("Successful");
      builder.QueryBegin();
      builder.QueryComplete();
    } catch (Exception e) {
      LOG.error("Unable to process request", e);
      data.getMessageStore().addFatalMessage("Unable to disable job, " + e);
      builder.QueryBegin();
      builder.QueryComplete();
    }
    
  }

}
