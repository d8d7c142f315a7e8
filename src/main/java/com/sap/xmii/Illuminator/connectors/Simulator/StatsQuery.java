/*
 * Produces statistics for each requested tag over one or more time intervals by generating
 * simulated samples and passing them to a StatsProcessor. The query range is split into
 * IntervalCount intervals. For every tag and interval, RowCount samples are taken at timestamps
 * spread by a DateTimeTag over that interval. One processData call per tag per interval receives
 * the values, times, that tag's metadata and the interval bounds.
 */
package com.sap.xmii.Illuminator.connectors.Simulator;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.common.Statistics;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.server.StatsProcessor;
import com.sap.xmii.Illuminator.simulator.DateTimeTag;
import com.sap.xmii.Illuminator.simulator.Tag;
import com.sap.xmii.Illuminator.simulator.TagCollection;
import com.sap.xmii.Illuminator.system.QueryData;

/**
 * This implements the statistics query
 */
public class StatsQuery extends Query {
  private boolean _IsDataQuery = true;

  @Override
  public boolean isDataQuery() {
    return _IsDataQuery;
  }

  public StatsQuery(final Simulator sim) {
    super(sim);
  }

  /**
   * This performs the statistics calculation.
   */
  @Override
  public void doQuery(final TagCollection tags, final QueryData data) {

    addDateTime(tags.getMetaData());

    final Tag[] tagArray = tags.getTags();

    final String Intervals = data.getParameters().getParameter("IntervalCount");
    // A missing or non-numeric IntervalCount leaves one interval covering the whole range.
    int iIntervals = 1; //default
    try {
      if (Intervals != null) {
        iIntervals = Integer.parseInt(Intervals);
      }
    } catch (final NumberFormatException e) {
      //ignore
    }

    final long[] statsIntervals = new long[iIntervals];
    long[][] timeArray = null;
    try {
      final long lbegin = data.getQueryTimes().getStartTime();
      final long lend = data.getQueryTimes().getEndTime();
      // With IntervalCount "4", the range is split into four [start, end] pairs, indexed
      // timeArray[i][0] and timeArray[i][1].
      timeArray = TimeUtil.getTimeIntervals(lbegin, lend, iIntervals);
    } catch (final Exception e) {
      ErrorHandler.handleError(this, "INVALID_DATE", e.getMessage());
    }

    // loop on tags, then time intervals
    final int iCols = tagArray.length;

    final int MaxRows = data.getParameters().getParameter(Integer.class,"RowCount").intValue();

    final String Method = data.getParameters().getParameter("Method");
    String[] sStats;
    if (Method != null) {
      // Method is a comma-separated list of statistic names. Without it, every statistic from
      // Statistics.getStatistics is computed.
      sStats = StringUtil.parsetoArray(Method, ",");
    } else {
      sStats = Statistics.getStatistics();
    }

    int rowcounter = 0;
    final StatsProcessor SP = new StatsProcessor(data, sStats);

    for (int t = 0; t < iCols; t++) {
      final Tag tag = tagArray[t];

      // Assumes metadata entries line up with tag positions, so entry t describes tagArray[t].
      final MetaData[] mdata = {tags.getMetaData()[t]};

      for (int i = 0; i < iIntervals; i++) {
        final long lstart = timeArray[i][0];
        final long lend = timeArray[i][1];

        final DateTimeTag DTTag = sim.getDateTime(lstart, lend);
        final double[] values = new double[MaxRows];
        final long[] times = new long[MaxRows];
        for (rowcounter = 0; rowcounter < MaxRows; rowcounter++) {
          final long stamp = DTTag.getTimeStamp(rowcounter, MaxRows);
          times[rowcounter] = stamp;
          // The sample index passed to the tag is 1-based, while the timestamp index is 0-based.
          // With RowCount 60, each interval yields 60 samples and four intervals give four
          // processData calls per tag.
          final double dValue = tag.getDoubleValue(MaxRows, rowcounter + 1, stamp);
          values[rowcounter] = dValue;
        }
        SP.processData(values, times, mdata, lstart, lend);
      }
    }
  }
}
