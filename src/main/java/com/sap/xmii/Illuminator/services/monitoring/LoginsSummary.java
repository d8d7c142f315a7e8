/*
 * Reports login counts as rows of a recorded timestamp and a total through the request's builder.
 * A non-empty UserName parameter selects that user's login statistics; otherwise the query's start
 * and end times bound a login summary from the monitoring data manager. Both paths emit the same
 * column layout in the order query begin, dataset start, metadata, rows, dataset end, query
 * complete. A MonitoringException is logged and stored as a fatal message, and the builder still
 * gets a begin/complete pair with no dataset.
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
import com.sap.xmii.monitoring.LoginStats;
import com.sap.xmii.monitoring.LoginSummary;
import com.sap.xmii.monitoring.MonitoringDataManager;
import com.sap.xmii.monitoring.MonitoringException;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.sql.Types;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

/**
 * This class provides a summary of logins over a period of time.
 * 
 */
public class LoginsSummary implements IRequestProcessor
{
  private static final Logger LOG = new Logger(LoginsSummary.class,
      LogCategory.SERVICE);

  /**
   * The column metadata is shared by both paths, and every row must print a timestamp and then a
   * long in this order to line up with it.
   */
  private static MetaData[] myMetaData = MetaDataGenerator.generate(
      new String[] { "RecordedDate", "TotalLogins" }, //$NON-NLS-1$ //$NON-NLS-2$
      new int[] { Types.TIMESTAMP, Types.BIGINT });

  /**
   * This provides the logic to determine if a request is per user or within a specific time frame.
   */
  @Override
  public void processRequest(QueryData wrapper)
  {
    String username = WebUtil.getParameter(wrapper.getRequest(), "UserName"); //$NON-NLS-1$

    // An empty UserName counts the same as an absent one and falls through to the time-window
    // summary.
    if (!StringUtil.isNullOrEmpty(username))
    {
      processUserRequest(wrapper, username);
    } else
    {
      processTimeBasedRequest(wrapper);
    }
  }

  /**
   * This provides the logic to return a summary of logins over a period of time.
   */
  private void processTimeBasedRequest(QueryData wrapper)
  {
    QueryTimes qt = wrapper.getQueryTimes();
    // The query's millisecond bounds are wrapped in calendars in the default time zone, because
    // the data manager takes Calendar bounds.
    Calendar fromDate = new GregorianCalendar();
    fromDate.setTimeInMillis(qt.getStartTime());

    Calendar toDate = new GregorianCalendar();
    toDate.setTimeInMillis(qt.getEndTime());

    IBuilder builder = wrapper.getBuilder();
    try
    {
      List<LoginSummary> list = MonitoringDataManager.getLoginSummary(fromDate, toDate);

      // The metadata goes in after the dataset starts and before any row, so columns are known
      // before data arrives; an empty list yields a dataset with no rows.
      builder.QueryBegin();
      builder.DatasetStart();

      builder.ProcessMetaData(myMetaData);

      for (LoginSummary summary : list)
      {
        builder.DataBegin();
        // Summary entries carry a Calendar, so it is turned into epoch milliseconds here; the
        // per-user path reads milliseconds directly.
        builder.PrintTimestamp(summary.getRecordedTime().getTimeInMillis());
        builder.PrintLong(summary.getTotalLogins());
        builder.DataEnd();
      }

      builder.DatasetEnd();
      builder.QueryComplete();
    } catch (MonitoringException e)
    {
    	
      String msg = "Unable to get login summary information, " + e.getMessage(); //$NON-NLS-1$      
      LOG.error(msg, e);
      
      // The fatal message tells the caller why the result is empty, and the begin/complete pair
      // still closes the query.
      wrapper.getMessageStore().addFatalMessage(msg);
      builder.QueryBegin();
      builder.QueryComplete();
    }
  }

  /**
   * This provides the logic to return a summary of logins for a particular user.
   */
  private void processUserRequest(QueryData wrapper, String username)
  {
    IBuilder builder = wrapper.getBuilder();
    try
    {
      // The query times are not applied on this path; every login entry the manager returns for
      // the user is written.
      List<LoginStats> list = MonitoringDataManager.getLogins(username);

      builder.QueryBegin();
      builder.DatasetStart();

      builder.ProcessMetaData(myMetaData);

      for (LoginStats stats : list)
      {
        builder.DataBegin();
        builder.PrintTimestamp(stats.getRecordedTimeInMillis());
        builder.PrintLong(stats.getTotalLogins());
        builder.DataEnd();
      }

      builder.DatasetEnd();
      builder.QueryComplete();
    } catch (MonitoringException e)
    {
    	
      String msg = "Unable to get login summary information for username " + username
          + ", " + e.getMessage(); //$NON-NLS-1$
      
      LOG.error(msg, e);
      wrapper.getMessageStore().addFatalMessage(msg);
      builder.QueryBegin();
      builder.QueryComplete();
    }
  }
}
