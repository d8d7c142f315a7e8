/*
 * Reports per-user request statistics: recorded time, user name, number of requests and rows
 * returned. A non-empty UserName parameter fetches that user's statistics; otherwise the query's
 * start and end times bound statistics for all users. Both paths hand their list to writeList,
 * which owns the builder sequence from query begin to query complete. A MonitoringException is
 * logged and stored as a fatal message, and only a begin/complete pair is written.
 */
package com.sap.xmii.Illuminator.services.monitoring;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.system.QueryTimes;
import com.sap.xmii.Illuminator.tools.builder.IBuilder;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.monitoring.MonitoringDataManager;
import com.sap.xmii.monitoring.MonitoringException;
import com.sap.xmii.monitoring.UserStats;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.sql.Types;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * Monitoring Users search page 
 *
 */
public class UserQuery implements IRequestProcessor
{

  private static final Logger LOG = new Logger(UserQuery.class, LogCategory.SERVICE);

  /**
   * The row loop in writeList must print a timestamp, a string and two longs in this order to
   * match these columns.
   */
  private static MetaData[] myMetaData =
    MetaDataGenerator.generate(new String[] {"RecordedDate", "Username", "NumberRequests", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                                           "RowsReturned"}, //$NON-NLS-1$
                      new int[] {Types.TIMESTAMP, Types.CHAR, Types.BIGINT, Types.BIGINT});

  /**
   * This contains the logic to find the criteria of search
   */
  @Override
  public void processRequest(QueryData wrapper)
  {
    String username = WebUtil.getParameter(wrapper.getRequest(), "UserName"); //$NON-NLS-1$

    // A null or empty user name selects the time-window path, so a blank parameter gives all
    // users' statistics.
    if (StringUtil.isNullOrEmpty(username))
    {
      processTimeBasedRequest(wrapper);
    }
    else
    {
      processUserRequest(wrapper, username);
    }
  }


  /**
   * The query's millisecond bounds become default-zone calendars because the data manager takes
   * Calendar bounds.
   */
  private void processTimeBasedRequest(QueryData wrapper)
  {
    QueryTimes qt = wrapper.getQueryTimes();
    Calendar fromDate = new GregorianCalendar();
    fromDate.setTimeInMillis(qt.getStartTime());

    Calendar toDate = new GregorianCalendar();
    toDate.setTimeInMillis(qt.getEndTime());

    IBuilder builder = wrapper.getBuilder();
    try
    {
      // The fetch runs before writeList, so a failure leaves the builder untouched until the catch
      // block writes its empty query.
      List<UserStats> list = MonitoringDataManager.getUserStats(fromDate, toDate);

      writeList(builder, list);
    }
    catch (MonitoringException e)
    {
      String msg = "Unable to get user statistics, " + e.getMessage(); //$NON-NLS-1$

      LOG.error(msg, e);
      wrapper.getMessageStore().addFatalMessage(msg);
      // Begin then complete with no dataset, so the query is still closed after the fatal message.
      builder.QueryBegin();
      builder.QueryComplete();
    }
  }


  /**
   * The query times are not read on this path; every entry the manager returns for the user is
   * written.
   */
  private void processUserRequest(QueryData wrapper, String username)
  {
    IBuilder builder = wrapper.getBuilder();
    try
    {
      List<UserStats> list = MonitoringDataManager.getUserStats(username);

      writeList(builder, list);
    }
    catch (MonitoringException e)
    {
      String msg = "Unable to get user statistics for username " + username + ", " //$NON-NLS-1$ //$NON-NLS-2$
          + e.getMessage();

      LOG.error(msg, e);
      wrapper.getMessageStore().addFatalMessage(msg);
      builder.QueryBegin();
      builder.QueryComplete();
    }
  }

  /**
   * Both request paths share this writer, so they emit identical column layouts and the same call
   * order.
   */
  private void writeList(IBuilder builder, List<UserStats> list)
  {
    builder.QueryBegin();
    builder.DatasetStart();

    builder.ProcessMetaData(myMetaData);

    // An empty list still produces a dataset with metadata and no rows.
    for (UserStats stats : list)
    {
      builder.DataBegin();
      builder.PrintTimestamp(stats.getRecordedTimeInMillis());
      builder.PrintString(stats.getUsername());
      builder.PrintLong(stats.getNumberRequests());
      builder.PrintLong(stats.getRowsReturned());
      builder.DataEnd();
    }

    builder.DatasetEnd();
    builder.QueryComplete();
  }

}
