/*
 * Computes statistics for each requested tag over each of a configured number of time intervals.
 * For every tag and interval it builds a SELECT of time and value columns, runs it through
 * UDCQuery with this object as the data consumer, and collects the returned points into a fresh
 * StatsBuilder. StatsProcessor then prints the statistics for that interval. The Print callbacks
 * share lLastTime and statsBuilder, so each row must deliver its timestamp before its value, and
 * each query's rows must arrive before doQuery returns. The output builder's begin and complete
 * calls are made directly here, because the framing callbacks are empty.
 */
package com.sap.xmii.Illuminator.connectors.AspenTechOLEDB;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.common.MetaDataUtilities;
import com.sap.xmii.Illuminator.common.Statistics;
import com.sap.xmii.Illuminator.connectors.OLEDB.UDCQuery;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.server.StatsBuilder;
import com.sap.xmii.Illuminator.server.StatsProcessor;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.system.QueryTimes;

import java.util.HashMap;

public final class StatsQuery extends Query
	implements IRequestProcessor, IDataConsumer
{
	/**
	 * Timestamp of the row being read, set by PrintTimestamp and used by every numeric Print
	 * method; the SELECT puts the time column first so this is set before the value arrives.
	 */
	private long lLastTime;

	private long[] statsIntervals;

	/**
	 * Replaced for every tag and interval pair; callbacks add into whichever builder is current,
	 * so rows from each doQuery call land in the interval just created.
	 */
	private StatsBuilder statsBuilder;

	private QueryData data;

	public StatsQuery(IP21OLEDB connector)
	{
		super(connector);
	}

	public void processRequest(QueryData data)
	{
		this.data = data;

		String sSQL = null;
		String sStartDate = null;
		String sEndDate = null;

		String strTable = getConnector().getParameters().strHistoryEventTable;
		String strNameColumn = getConnector().getParameters().strHistoryEventNameColumn;
		String strValueColumn = getConnector().getParameters().strHistoryEventValueColumn;
		String strTimeColumn = getConnector().getParameters().strHistoryEventTimeColumn;
		String strQualityColumn = getConnector().getParameters().strHistoryEventQualityColumn;

		statsIntervals = new long[getConnector().getParameters().getIntervals()];

		MetaData[] mydata = getMetaData();
		String[] sAllTags = MetaDataUtilities.getTagNames(mydata);
		long[][] timeArray = null;

		QueryTimes qtimes = data.getQueryTimes();
		long lbegin = qtimes.getStartTime();
		long lend = qtimes.getEndTime();

		try
		{
			// Row i holds interval i as [start, end], the form read below; any failure here is
			// reported as INVALID_DATE before anything is written to the output builder.
			timeArray = TimeUtil.getTimeIntervals(lbegin, lend, getConnector().getParameters().getIntervals());
		}
		catch (Exception e)
		{
			throw new LHException("INVALID_DATE", e.getMessage());
		}

		// Begin and complete wrap all tags and intervals once; with no tags, only this pair is
		// emitted.
		data.getBuilder().QueryBegin();

		if (sAllTags != null)
		{
			String Method = getConnector().getParameters().getMethod();

			String[] sStats;
			StatsProcessor SP;

			// The method parameter is a comma-separated list of statistic names; when it is
			// absent, every statistic from Statistics.getStatistics() is used.
			if (Method != null)
				sStats = StringUtil.parsetoArray(Method, ",");
			else
				sStats = Statistics.getStatistics();

			SP = new StatsProcessor(data, sStats);

			int max = sAllTags.length;

			for (int x = 0; x < max; x++)
			{
				// A one-element array, so each printIt call reports only the current tag.
				MetaData[] metaD = new MetaData[1];
				metaD[0] = MetaDataUtilities.getElement(sAllTags[x], mydata);

				for (int i = 0; i < getConnector().getParameters().getIntervals(); i++)
				{
					statsBuilder = new StatsBuilder(timeArray[i][0], timeArray[i][1]);
					sStartDate = TimeUtil.timeToFormattedString(timeArray[i][0], getConnector().getParameters().strDateConversionFormat);
					sEndDate = TimeUtil.timeToFormattedString(timeArray[i][1], getConnector().getParameters().strDateConversionFormat);
					// Embedded double quotes are doubled so the tag name stays a single quoted
					// identifier, e.g. a"b becomes "a""b" in the FROM clause.
					String tagIdentifier = (sAllTags[x] == null) ? null : sAllTags[x].replace("\"", "\"\"");
					// Both bounds are inclusive, so a sample stamped exactly on a shared boundary
					// is counted in both adjacent intervals; ORDER BY gives the builder points in
					// ascending time.
					sSQL = "SELECT " + strTimeColumn + "," + strValueColumn + " FROM \"" + tagIdentifier + "\"" + " WHERE " + strTimeColumn + " >='" + sStartDate + "'" + " AND " + strTimeColumn + "<= '" + sEndDate + "'" + " ORDER BY " + strTimeColumn;

					HashMap params = new HashMap();
					params.put("MODE", "QUERY");
					params.put("QUERY", sSQL.toString());
					params.put("ROWCOUNT", String.valueOf(getConnector().getParameters().getRowCount()));
					// The interval bounds are also passed as raw numbers, alongside the formatted
					// strings embedded in the SQL.
					params.put("STARTDATE", String.valueOf(timeArray[i][0]));
					params.put("ENDDATE", String.valueOf(timeArray[i][1]));

					UDCQuery query = new UDCQuery(getConnector().getUDCParameters());
					query.doQuery(this, data, params);
					// After the query returns, a point at the interval's end with value
					// Double.MIN_VALUE (the smallest positive double) is added, so the builder
					// holds at least this point even when no rows came back.
					statsBuilder.addValue(timeArray[i][1], Double.MIN_VALUE);
					SP.printIt(statsBuilder, data, metaD);
				}
			}
		}

		data.getBuilder().QueryComplete();
	}

	public void QueryBegin()
	{
	}

	public void DataBegin()
	{
	}

	public void DatasetStart()
	{
	}

	public void DatasetEnd()
	{
	}

	public void DataEnd()
	{
	}

	public void QueryComplete()
	{
	}

	public void QueryError(String strError)
	{
	}

	public void ProcessMetaData(MetaData[] metaData)
	{
	}

	/**
	 * Each numeric callback widens its value and records it at lLastTime.
	 */
	public void PrintByte(byte value)
	{
		statsBuilder.addValue(lLastTime, value);
	}

	public void PrintInteger(int value)
	{
		statsBuilder.addValue(lLastTime, value);
	}

	public void PrintFloat(float value)
	{
		statsBuilder.addValue(lLastTime, value);
	}

	public void PrintDouble(double value)
	{
		statsBuilder.addValue(lLastTime, value);
	}

	public void PrintLong(long value)
	{
		statsBuilder.addValue(lLastTime, value);
	}

	public void PrintTimestamp(long value)
	{
		lLastTime = value;
	}

	/**
	 * String cells are ignored, so a value column returned as text adds no points.
	 */
	public void PrintString(String text)
	{
	}

	public void PrintText(String text)
	{
	}
}
