/*
 * Returns the run history of one scheduled job as a single dataset. The job ID, a row count and
 * the query's start and end times are passed to CronManager.getHistory. Each returned
 * JobHistoryInfo becomes one row, with its values printed in the column order declared in the
 * metadata.
 */
package com.sap.xmii.Illuminator.services.scheduler;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.scheduler.CronManager;
import com.sap.xmii.scheduler.JobHistoryInfo;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.Iterator;

/**
 * Supports the scheduler History mode
 */
public class History implements IRequestProcessor {

  
  /* (non-Javadoc)
   * @see com.sap.xmii.Illuminator.common.IRequestProcessor#processRequest(com.sap.xmii.Illuminator.system.QueryData)
   */
  public void processRequest(QueryData data) {
    IDataConsumer builder = data.getBuilder();
    
    try {
      // A missing or non-numeric ID throws NumberFormatException, which ends in the fatal-message
      // path below.
      long jobId = Long.parseLong(data.getParameters().getParameter("ID"));
      int rowcount = 100;
      // RowCount is optional. If it is absent or unparseable, the catch swallows the error and 100
      // is passed on; for example, RowCount=abc gives 100.
      try {
        rowcount = Integer.parseInt(data.getParameters().getParameter("RowCount"));
      } catch(Throwable t) {
        // ignore
      }
      long lbegin = data.getQueryTimes().getStartTime();
      long lend = data.getQueryTimes().getEndTime();
      
      java.util.List list = CronManager.getHistory(jobId, rowcount, new Timestamp(lbegin), new Timestamp(lend));
    
      // Seven columns. The Print calls in the loop must keep exactly this order and count, or
      // values land under the wrong headings.
      MetaData[] myMetaData = MetaDataGenerator.generate(new String[]{"DateTime", "System", "Status", "Duration", "Text", "System", "ThreadName"},
          new int[]{Types.TIMESTAMP, Types.CHAR, Types.CHAR, Types.INTEGER, Types.CHAR, Types.CHAR, Types.CHAR});

      builder.QueryBegin();
      builder.DatasetStart();
      builder.ProcessMetaData(myMetaData);
      
      Iterator i = list.iterator();
      while(i.hasNext()) {
        JobHistoryInfo info = (JobHistoryInfo) i.next();
        builder.DataBegin();

        builder.PrintTimestamp(info.getRuntime().getTime());
        
        builder.PrintString(info.getSystem());
        builder.PrintString(info.getStatus().toString());
        builder.PrintLong(info.getDuration());
        builder.PrintString(info.getText());
        builder.PrintString(info.getSystem());
        builder.PrintString(info.getThreadName());
        
        builder.DataEnd();
      }
      
      builder.DatasetEnd();
      
      builder.QueryComplete();
    } catch(Exception e) {
      data.getMessageStore().addFatalMessage("Unable to process request, " + e);
      builder.QueryBegin();
      builder.QueryComplete();
    }
  }
}
