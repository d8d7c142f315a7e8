/*
 * Lists every job known to CronManager as one dataset of eleven columns, from ID and name through
 * to server and thread. When the scheduler is not running on the cluster, a message says so, but
 * the jobs are listed anyway. Any failure is logged and turned into a fatal message on an empty
 * response.
 */
package com.sap.xmii.Illuminator.services.scheduler;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.scheduler.CronManager;
import com.sap.xmii.scheduler.Job;
import com.sap.xmii.system.Logger;

import java.sql.Types;
import java.util.Iterator;

/**
 * Supports the Scheduler list mode
 */
public class List implements IRequestProcessor {
  private static final Logger LOG = new Logger(List.class);
  
  /* (non-Javadoc)
   * @see com.sap.xmii.Illuminator.common.IRequestProcessor#processRequest(com.sap.xmii.Illuminator.system.QueryData)
   */
  public void processRequest(QueryData data) {
    IDataConsumer builder = data.getBuilder();
    
    try {
      java.util.List<Job> list = CronManager.list();
      MetaData[] myMetaData = MetaDataGenerator.generate(new String[]{"ID", "Name", "Description", "Pattern", "ClassName", "NextRunTime", "Status", "FileID", "FullName", "Server", "ThreadName"},
          new int[]{Types.INTEGER, Types.CHAR, Types.CHAR, Types.CHAR, Types.CHAR, Types.TIMESTAMP, Types.CHAR, Types.INTEGER, Types.CHAR, Types.CHAR, Types.CHAR});

      builder.QueryBegin();
      builder.DatasetStart();
      builder.ProcessMetaData(myMetaData);
      
      // Checked after the dataset has started, and it only adds a message, so a stopped scheduler
      // still returns the full job table.
      if(!CronManager.getInstance().isRunningOnCluster()) {
        data.getMessageStore().addMessage("Scheduler is currently stopped");
      }
      
      Iterator<Job> i = list.iterator();
      while(i.hasNext()) {
        Job job = i.next();
        builder.DataBegin();

        builder.PrintLong(job.getId());
        
        builder.PrintString(job.getName());
        builder.PrintString(job.getDescription());
        builder.PrintString(job.getPattern());
        builder.PrintString(job.getWorkerClassName());
        // A job without a next run time is printed as Long.MIN_VALUE, so the column still receives
        // a timestamp value.
        builder.PrintTimestamp(job.getNextRunTime() != null ? job.getNextRunTime().getTime() : Long.MIN_VALUE);
        builder.PrintString(job.getState().toString());
        builder.PrintLong(job.getFileId());

        // The columns up to FullName match the import mode's layout. Server and ThreadName are
        // extra here and must be printed last to match the metadata.
        builder.PrintString(job.getFullPath());
        
        builder.PrintString(job.getServerName());
        builder.PrintString(job.getThreadName());
        
        builder.DataEnd();
      }
      
      builder.DatasetEnd();
      
      builder.QueryComplete();
    } catch(Exception e) {
      LOG.error("Unable to generate scheduled job list", e);
      data.getMessageStore().addFatalMessage("Unable to process request, " + e);
      builder.QueryBegin();
      builder.QueryComplete();
    }
  }
}
