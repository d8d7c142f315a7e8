/*
 * Returns message-processing statistics for the query's time window as eight columns per row:
 * recorded time, server name and six counts. The Server request parameter is read and passed to
 * the data manager together with the window bounds. Rows are written between query begin, dataset
 * start and metadata on one side and dataset end and query complete on the other. A
 * MonitoringException is logged and stored as a fatal message, and only a begin/complete pair is
 * written.
 */
package com.sap.xmii.Illuminator.services.monitoring;

import com.sap.lhcommon.util.WebUtil;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.system.QueryTimes;
import com.sap.xmii.Illuminator.tools.builder.IBuilder;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.monitoring.MessageStats;
import com.sap.xmii.monitoring.MonitoringDataManager;
import com.sap.xmii.monitoring.MonitoringException;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.sql.Types;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Monitoring Statistics search page
 */
public class Messages implements IRequestProcessor
{
  private static final Logger LOG = new Logger(Logins.class, LogCategory.SERVICE);

  /**
   * Column order and types here fix the print order in the row loop: one timestamp, one string,
   * then six longs.
   */
  private static  MetaData[] myMetaData =
    MetaDataGenerator.generate(new String[] {"RecordedDate", "ServerName", //$NON-NLS-1$  //$NON-NLS-2$
                                             "TotalReceived", "ProcessingErrors", //$NON-NLS-1$ //$NON-NLS-2$
                                             "ProcessingException", "NoRuleDefined", //$NON-NLS-1$ //$NON-NLS-2$
                                             "MappedCategory", "TotalDuplicate"}, //$NON-NLS-1$ //$NON-NLS-2$
      new int[] {Types.TIMESTAMP, Types.CHAR, Types.BIGINT, Types.BIGINT, Types.BIGINT, Types.BIGINT, Types.BIGINT, Types.BIGINT});

  /**
   * This contains the logic for finding the criteria of the search
   */
  @Override
  public void processRequest(QueryData wrapper)
  {
    QueryTimes qt = wrapper.getQueryTimes();
    // The start and end milliseconds become default-zone calendars for the data manager.
    Calendar fromDate = new GregorianCalendar();
    fromDate.setTimeInMillis(qt.getStartTime());

    Calendar toDate = new GregorianCalendar();
    toDate.setTimeInMillis(qt.getEndTime());

    IBuilder builder = wrapper.getBuilder();
    try
    {
      // The server value is passed exactly as the request gives it, with no emptiness check,
      // unlike the user name in the other services.
      String serverName = WebUtil.getParameter(wrapper.getRequest(), "Server"); //$NON-NLS-1$

      List<MessageStats> list = MonitoringDataManager.getMessageSummary(fromDate, toDate, serverName);

      builder.QueryBegin();
      builder.DatasetStart();

      builder.ProcessMetaData(myMetaData);

      for (MessageStats stats : list)
      {
        // Each row prints its cells in metadata order; ProcessingErrors takes its value from
        // getProcessingError.
        builder.DataBegin();
        builder.PrintTimestamp(stats.getRecordedTimeInMillis());
        builder.PrintString(stats.getServerName());
        builder.PrintLong(stats.getTotalReceived());
        builder.PrintLong(stats.getProcessingError());
        builder.PrintLong(stats.getProcessingException());
        builder.PrintLong(stats.getNoRuleDefined());
        builder.PrintLong(stats.getMappedCategory());
        builder.PrintLong(stats.getTotalDuplicate());
        builder.DataEnd();
      }

      builder.DatasetEnd();
      builder.QueryComplete();
    } catch (MonitoringException e)
    {
      
      String msg = "Unable to get message statisticsinformation, " + e.getMessage(); //$NON-NLS-1$
      LOG.error(msg, e);

      // The empty query after the fatal message still closes the builder's query.
      wrapper.getMessageStore().addFatalMessage(msg);
      builder.QueryBegin();
      builder.QueryComplete();
    }
  }
}
