/*
 * Returns the scheduler's own history entries as a dataset of timestamp, user and status. They are
 * fetched from CronManagerDAO for the query's start and end times and may be narrowed by a User
 * parameter.
 */
package com.sap.xmii.Illuminator.services.scheduler;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.scheduler.CronManagerDAO;
import com.sap.xmii.scheduler.SchedulerHistoryInfo;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Supports scheduler history mode
 */
public class SchedulerHistory implements IRequestProcessor {


  /* (non-Javadoc)
   * @see com.sap.xmii.Illuminator.common.IRequestProcessor#processRequest(com.sap.xmii.Illuminator.system.QueryData)
   */
  public void processRequest(QueryData data) {
    IDataConsumer builder = data.getBuilder();
    
    ResultSet rs = null;
    try {
      String user = null;
      // An error while reading User is ignored, and user stays null, which is passed on to the DAO
      // as it is.
      try {
        user = data.getParameters().getParameter("User");
      } catch(Throwable t) {
        // ignore
      }
      long lbegin = data.getQueryTimes().getStartTime();
      long lend = data.getQueryTimes().getEndTime();
      
      java.util.List<SchedulerHistoryInfo> list = CronManagerDAO.getSchedulerHistory(user, new Timestamp(lbegin), new Timestamp(lend));
    
      // Three columns; each loop iteration prints exactly one value per column, in this order.
      MetaData[] myMetaData = MetaDataGenerator.generate(new String[]{"History", "User", "Status"},
          new int[]{Types.TIMESTAMP, Types.CHAR, Types.CHAR});

      builder.QueryBegin();
      builder.DatasetStart();
      builder.ProcessMetaData(myMetaData);
      
      for(SchedulerHistoryInfo info : list) {
        builder.DataBegin();

        builder.PrintTimestamp(info.getHistory());
        
        builder.PrintString(info.getUser());
        builder.PrintString(info.getStatus());
        
        builder.DataEnd();
      }
      
      builder.DatasetEnd();
      
      builder.QueryComplete();
    } catch(Exception e) {
      // Errors from the DAO or the builder end here as a fatal message on an empty query.
      data.getMessageStore().addFatalMessage("Unable to process request, " + e);
      builder.QueryBegin();
      builder.QueryComplete();
    } finally {
      // Closing is guarded by a null check, and any error from close is swallowed so that it never
      // escapes processRequest.
      try {
        if(rs != null) {
          rs.close();
        }
      } catch(Exception e) {}
    }
  }
}
