/*
 * Runs one scheduled job at once on behalf of the caller. The job is chosen by numeric ID or, when
 * no ID is given, by a File path plus TaskName looked up through CronManager.getJobList. Once the
 * job is confirmed to exist, it is passed to CronManager.run with the request's username.
 */
package com.sap.xmii.Illuminator.services.scheduler;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.scheduler.CronManager;
import com.sap.xmii.scheduler.Job;

import java.util.Iterator;

/**
 * Supports the scheduler Run mode
 */
public class Run implements IRequestProcessor {

  /* (non-Javadoc)
   * @see com.sap.xmii.Illuminator.common.IRequestProcessor#processRequest(com.sap.xmii.Illuminator.system.QueryData)
   */
  public void processRequest(QueryData data) {
    IDataConsumer builder = data.getBuilder();
    
    try {
      String id = data.getParameters().getParameter("ID");
      String fullPath = data.getParameters().getParameter("File");
      String taskName = data.getParameters().getParameter("TaskName");
      // -1 marks that no job has been found yet; any negative value is rejected further down.
      long jobId = -1;
      if(!StringUtil.isNullOrEmpty(id)) {
        jobId = Long.parseLong(id);
      } else if((!StringUtil.isNullOrEmpty(fullPath)) && (!StringUtil.isNullOrEmpty(taskName))) {
      	java.util.List<Job> jobList = CronManager.getJobList(fullPath);
      	Iterator<Job> jobIter = jobList.iterator();
      	// Every job for the file is checked, so if several share the trimmed task name, the last
      	// match wins.
      	while (jobIter.hasNext()) {
      		Job job = jobIter.next();
      		String jobName = job.getName();
      		if (!StringUtil.isNullOrEmpty(jobName) && jobName.equals(taskName.trim())) {
      			jobId = job.getId();
      		}
      	}
      	if (jobId == -1) {
      		throw new Exception("There is currently no job in the scheduler for this file path and job name: " + fullPath + ", " + taskName.trim());
      	}
      } else {
        throw new Exception ("No job information was specified");
      }
      // Catches a negative ID given directly. For example, ID=-5 parses to -5 and fails here with
      // No job id could be found.
      if (jobId < 0) {
        throw new Exception ("No job id could be found");
      }
      Job job = CronManager.get(jobId);
      if (job == null) {
        throw new Exception ("Job " + jobId + " does not exist");
      }
      
      String user = data.getUsernameFromRequest();
      // Callers without a username are recorded as RunService.
      if(user == null) {
        user = "RunService";
      }
      
      CronManager.run(job, user);
      data.getMessageStore().addMessage("Successful");
      
      builder.QueryBegin();
      builder.QueryComplete();
    } catch(Exception e) {
      data.getMessageStore().addFatalMessage("Unable to execute job, " + e);
      builder.QueryBegin();
      builder.QueryComplete();
    }
  }
}
