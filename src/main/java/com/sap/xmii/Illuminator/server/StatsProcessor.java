/*
 * Computes the requested statistics over one series of samples and emits them as a one-row dataset
 * through the IDataConsumer of the QueryData. Requested names are checked against
 * Statistics.getStatistics once, in the constructor. Each processData overload feeds a new
 * StatsBuilder from a result set or from parallel arrays. It then adds a bad-valued sample at
 * endtime, so the last good value is weighted up to the end of the range, and calls printIt.
 */
package com.sap.xmii.Illuminator.server;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.common.Statistics;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.builder.DataPrinter;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Vector;

/**
 * Responsible for calculating and printing statistics for a RS. Each
 * requested statistics is in a different column with the original column name
 * prefixed with the statistic name.
 */
public final class StatsProcessor
{
	/**
	 * An object used for logging.
	 */
	private static final Logger LOG = new Logger(StatsProcessor.class,
			LogCategory.CONNECTOR);

	/**
	 * Supplies the output builder, the message store and the TotalizerFactor parameter.
	 */
	private QueryData data;

	/**
	 * The requested stats.
	 */
	private String[] m_Statistics;

	/**
	 * Creates a new StatsProcessor for the specified QueryData object.
	 * 
	 * @param data
	 *            a QueryData object that receives the calculated statistics.
	 */
	public StatsProcessor(QueryData data, String[] statistics)
	{
		this.data = data;
		// Unknown names are dropped, so the list may be shorter than the input, or even empty.
		this.m_Statistics = validateStats(statistics);
	}

	private MetaData[] preProcessMetaData(MetaData[] originalMD)
	{
		// One column per statistic per source column, plus DateTime first. Example: sources A and
		// B with stats [Min, Max] give DateTime, Min_A, Max_A, Min_B, Max_B, as iSorder cycles and
		// iTagIndex moves on at each wrap.
		int iCols = originalMD.length * m_Statistics.length;
		MetaData[] myMetaData = new MetaData[iCols + 1];

		int iSorder = 0;
		int iTagIndex = 0;
		myMetaData[0] = this.createDateColumn();
		for (int i = 0; i < iCols; i++)
		// i + 1 accounts for the date column
		{
			if (iSorder >= m_Statistics.length)
			{
				iSorder = 0;
				iTagIndex++;
			}
			if (iTagIndex >= originalMD.length)
			{
				iTagIndex = 0;
			}
			MetaData MD = originalMD[iTagIndex];
			String slabel = MD.getColumnName();
			int colType = MD.getInternalDataType();
			String Desc = MD.getColumnDescription();
			float fmin = (float) MD.getMinRange();
			float fmax = (float) MD.getMaxRange();
			String sColHead = m_Statistics[iSorder];
			String newName = sColHead + "_" + slabel;
			iSorder++;

			MetaData newMD = new MetaData(newName);
			newMD.setInternalDataType(colType);
			// Every statistic column is reported as DOUBLE; the internal type, description and
			// range come from the source column.
			newMD.setSQLDataType(java.sql.Types.DOUBLE);
			newMD.setSourceColumn(slabel);
			newMD.setColumnDescription(Desc);
			newMD.setMinRange(fmin);
			newMD.setMaxRange(fmax);
			myMetaData[i + 1] = newMD;
		}

		return myMetaData;
	}

	private MetaData createDateColumn()
	{
		MetaData MD = new MetaData("DateTime");
		MD.setSQLDataType(java.sql.Types.TIMESTAMP);
		return MD;
	}

	// Returns an array of validated statistics
	private String[] validateStats(String[] InputStats)
	{
		Vector goodVals = new Vector();
		Vector badVals = new Vector();

		String[] allStats = Statistics.getStatistics();

		for (int x = 0; x < InputStats.length; x++)
		{
			boolean isValid = false;
			String input = InputStats[x];
			for (int i = 0; i < allStats.length; i++)
			{
				String original = allStats[i];
				// Matching ignores case but keeps the caller's spelling; duplicates in the input
				// are kept as separate columns.
				if (input.equalsIgnoreCase(original))
				{
					goodVals.addElement(input);
					isValid = true;
				}
			}
			if (!isValid)
				badVals.addElement(input);
		}

		String[] newStats = new String[goodVals.size()];
		for (int i = 0, length = newStats.length; i < length; i++)
		{
			newStats[i] = (String) goodVals.elementAt(i);
		}

		// Invalid names are only logged; construction never fails because of them.
		for (int i = 0, size = badVals.size(); i < size; i++)
		{
			String val = (String) badVals.elementAt(i);
			String msg = "Statistic " + val + " " + "is not supported";
			LOG.error(msg);
		}

		return newStats;
	}

	/**
	 * Processes the given result set of timestamp and value columns.
	 */
	public void processData(ResultSet rs, MetaData[] metadata, long starttime,
			long endtime)
	{
		try
		{
			if (rs != null)
			{
				ResultSetMetaData rsmd = rs.getMetaData();
				int icols = rsmd.getColumnCount();
				int[] ColTypes = new int[icols];
				for (int i = 0; i < icols; i++)
					ColTypes[i] = rsmd.getColumnType(i + 1);
				StatsBuilder statsBuilder = new StatsBuilder(starttime, endtime);

				while (rs.next())
				{
					// Column 1 must be a timestamp; a SQL NULL here makes TS null and getTime
					// throws NullPointerException, which this catch does not handle.
					Timestamp TS = rs.getTimestamp(1);
					long ltime = TS.getTime();
					double value = DataPrinter.convertToDouble(ColTypes[1], rs, 2);
					statsBuilder.addValue(ltime, value);
				}
				// Example: last good value 10 at 50 s and endtime 60 s add 100 to the totalizer.
				// The bad marker keeps this sample out of the count.
				statsBuilder.addValue(endtime, Double.MIN_VALUE);
				printIt(statsBuilder, this.data, metadata);
			}
		}
		catch (SQLException ex)
		{
			// SQL failures are logged and handed to ErrorHandler; nothing is printed for this
			// dataset.
			LOG.fatal(ex);
			ErrorHandler.handleError(this, ex);
		}
	}

	// process it with Status
	public void processData(ResultSet rs, MetaData[] metadata, long starttime,
			long endtime, int nGoodStatus)
	{
		try
		{
			if (rs != null)
			{
				ResultSetMetaData rsmd = rs.getMetaData();
				int icols = rsmd.getColumnCount();
				int[] ColTypes = new int[icols];
				for (int i = 0; i < icols; i++)
					ColTypes[i] = rsmd.getColumnType(i + 1);
				int nStatus = 0;
				StatsBuilder statsBuilder = new StatsBuilder(starttime, endtime);

				while (rs.next())
				{
					Timestamp TS = rs.getTimestamp(1);
					long ltime = TS.getTime();
					nStatus = rs.getInt(2);
					// Column 2 is the status and column 3 the value. A row whose status is not
					// nGoodStatus becomes a bad value, which also removes the interval after it
					// from the time-weighted figures.
					double value = DataPrinter.convertToDouble(ColTypes[2], rs, 3);
					if (nStatus != nGoodStatus)
						value = Double.MIN_VALUE;
					statsBuilder.addValue(ltime, value);
				}
				statsBuilder.addValue(endtime, Double.MIN_VALUE);
				printIt(statsBuilder, this.data, metadata);
			}
		}
		catch (SQLException ex)
		{
			LOG.fatal(ex);
			ErrorHandler.handleError(this, ex);
		}
	}

	// process it from Float array
	public void processData(float[] fValues, long[] lTimes,
			MetaData[] metadata, long starttime, long endtime)
	{
		StatsBuilder statsBuilder = new StatsBuilder(starttime, endtime);
		// lTimes must be at least as long as fValues, or indexing throws
		// ArrayIndexOutOfBoundsException.
		int nRows = fValues.length;
		for (int j = 0; j < nRows; j++)
		{
			long ltime = lTimes[j];
			double value = (double) fValues[j];
			statsBuilder.addValue(ltime, value);
		}

		statsBuilder.addValue(endtime, Double.MIN_VALUE);
		printIt(statsBuilder, this.data, metadata);
	}

	// process it from Double array
	public void processData(double[] dValues, long[] lTimes,
			MetaData[] metadata, long starttime, long endtime)
	{
		StatsBuilder statsBuilder = new StatsBuilder(starttime, endtime);
		int nRows = dValues.length;
		for (int j = 0; j < nRows; j++)
		{
			long ltime = lTimes[j];
			double value = dValues[j];
			statsBuilder.addValue(ltime, value);
		}

		statsBuilder.addValue(endtime, Double.MIN_VALUE);
		printIt(statsBuilder, this.data, metadata);
	}

	public void printIt(StatsBuilder statsBuilder, QueryData data,
			MetaData[] metadata)
	{
		// Every processData overload adds the endtime sample first, so from there this is always
		// true. NO_STATS_DATA appears only when a caller passes an unused builder.
		if (statsBuilder.isInitialized())
		{
			// The totalizer is scaled by the TotalizerFactor parameter, default 1.0. Example: tot
			// 120 with factor 0.5 prints 60.
			double tot = statsBuilder.getTotalizer() * getFactor();
			MetaData[] curData = preProcessMetaData(metadata);
			IDataConsumer myBuilder = data.getBuilder();
			myBuilder.DatasetStart();
			myBuilder.ProcessMetaData(curData);
			myBuilder.DataBegin();
			// After the trailing sample the last time is endtime, so the single row is stamped
			// with the end of the range.
			myBuilder.PrintTimestamp(statsBuilder.getLastTime());
			for (int i = 0, length = m_Statistics.length; i < length; i++)
			{
				String stat = m_Statistics[i];
				// Values are printed in m_Statistics order, matching the column order that
				// preProcessMetaData gives the first source column.
				if (stat.equalsIgnoreCase("Min"))
				{
					myBuilder.PrintDouble(statsBuilder.getMin());
				}
				else if (stat.equalsIgnoreCase("Max"))
				{
					myBuilder.PrintDouble(statsBuilder.getMax());
				}
				else if (stat.equalsIgnoreCase("Avg"))
				{
					myBuilder.PrintDouble(statsBuilder.getAverage());
				}
				else if (stat.equalsIgnoreCase("TWA"))
				{
					myBuilder.PrintDouble(statsBuilder.getTWA());
				}
				else if (stat.equalsIgnoreCase("SDV"))
				{
					myBuilder.PrintDouble(statsBuilder.getSD());
				}
				else if (stat.equalsIgnoreCase("TOT"))
				{
					myBuilder.PrintDouble(tot);
				}
				else
				{
					// A name accepted by Statistics but not handled here prints the bad-value
					// marker instead.
					myBuilder.PrintDouble(Double.MIN_VALUE);
				}
			}
			myBuilder.DataEnd();
			myBuilder.DatasetEnd();
		}
		else
		{
			data.getMessageStore().addMessage("NO_STATS_DATA");
		}
	}

	private double getFactor()
	{
		double factor = 1.0;
		String sFactor = data.getParameters()
				.getParameter("TotalizerFactor");
		if (sFactor != null)
		{
			// Non-numeric text throws NumberFormatException, which is not caught here or in
			// printIt.
			Double Dfactor = Double.valueOf(sFactor);
			factor = Dfactor.doubleValue();
		}
		return factor;
	}

	/**
	 * Throws a <code>CloneNotSupportedException</code>.
	 */
	public final Object clone() throws CloneNotSupportedException
	{
		// Instances share their QueryData, so copying is refused.
		throw new CloneNotSupportedException();
	}
}
