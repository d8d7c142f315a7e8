package com.sap.xmii.Illuminator.spc;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.qualityPortal.QualityPortalManager;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.io.DataInputStream;
import java.io.IOException;
import java.sql.Types;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class contains common methods used in the Illuminator SPC package.
 */
public class SPCUtil
{
    private static final Logger LOG = new Logger(SPCUtil.class, LogCategory.SPC);

    private static final String BINARY_CONTENT_INDICATOR = "&Content-Type=raw/binary";

    /**
     * A private constructor, because this is a utility class
     */
    private SPCUtil()
    {

    }

    /**
    * Convert a String to a double.
    *
    * @param sValue Value to parse
    * @return double of String value parsed if success, or Double.NaN if failed
    */
    public static double parseDouble(String sValue)
    {
        // NaN is the failure result: it comes back when both parsers reject the text or when
        // sValue is null.
        double value = Double.NaN;

        try
        {
            // The locale-fixed English format accepts grouping like "1,234.5" the same way on
            // every server. Its parse stops at the first character it cannot use, so "12abc" gives
            // 12.
            value = DecimalFormat.getNumberInstance(Locale.ENGLISH).parse(sValue).doubleValue();
        }
        catch (final Exception exParse)
        {
            try
            {
                // This fallback only runs when the format parse throws, for example on text with
                // no leading number.
                value = Double.parseDouble(sValue);
            }
            catch (final Exception e)
            {
                //doesn't matter, we tried
            }
        }
        return value;
    }

    /**
     * Loads the Specification Limits for the given chart
     * @param conn
     * @param params
     * @param chartType
     * @param upperChart
     * @return the loaded spec limits
     */
    static SPCSpecificationLimits querySpecLimits(ServiceConnection conn, SPCParameters params, SPCChartType chartType,
            boolean upperChart)
    {
        String template = "";
        if (upperChart)
        {
            template = params.getStringParameter("SpecificationLimitSource");
        }
        else
        {
            template = params.getStringParameter("LowerSpecificationLimitSource");
        }

        if (template == null || template.equals(""))
        {
            return null;
        }

        SPCSpecificationLimits specification;
        // Without a timestamp column, points cannot be matched to time periods, so only a single
        // limit set is kept.
        if (params.getStringParameter("TimestampColumn") == null)
        {
            //if there is no timestamp column, we should have one spec limit; no transistions
            specification = SPCSpecificationLimitsFactory.createSingleSpecificationLimits();
        }
        else if (chartType.getUpperChartType() == SPCChartType.BOX_WHISKER
                || chartType.getUpperChartType() == SPCChartType.HISTOGRAM)
        {
            //these chart types use one spec limit; no transistions
            specification = SPCSpecificationLimitsFactory.createSingleSpecificationLimits();
        }
        else
        {
            final boolean enableSpecLimitTr = params
                    .getBooleanParameter("EnableSpecificationLimitTransitions");
            specification = SPCSpecificationLimitsFactory.createSpecificationLimits(enableSpecLimitTr);
        }

        if (LOG.isDebugEnabled())
        {
            LOG.debug("Querying Specification Limits using template " + template);
        }

        try
        {
            String pv;
            final StringBuffer sPostData = new StringBuffer();

            sPostData.append("QueryTemplate=");
            sPostData.append(IllumWebUtil.urlEncode(template));

            // Query parameters are read from slots 1 through 8 only. Any slot left unset is
            // skipped entirely, so its number is missing from the post.
            for (int i = 1; i <= 8; i++)
            {
                pv = null;
                if (upperChart)
                {
                    pv = params.getStringParameter("SpecificationLimitParam." + i);
                }
                else
                {
                    pv = params.getStringParameter("LowerSpecificationLimitParam." + i);
                }

                if (pv != null)
                {
                    sPostData.append("&Param.");
                    sPostData.append(Integer.toString(i));
                    sPostData.append('=');
                    sPostData.append(IllumWebUtil.urlEncode(pv));
                }
            }
            sPostData.append(BINARY_CONTENT_INDICATOR);

            byte bDatasetValid, bRecordValid;
            int nSuccessCode;

            // The binary reply is read strictly in order: a status int, two longs that are
            // skipped, then datasets. Reading even one field out of order throws every later value
            // off.
            final DataInputStream iStrm = conn.post("Illuminator", sPostData.toString(),
                    "application/x-www-form-urlencoded");

            nSuccessCode = iStrm.readInt();
            iStrm.readLong();
            iStrm.readLong();

            // On a negative status the reply holds one byte and then the error text. The method
            // then gives up and returns null instead of the limits object.
            if (nSuccessCode < 0)
            {
                iStrm.readByte();
                LOG.error(iStrm.readUTF());
                return null;
            }

            bDatasetValid = iStrm.readByte();

            while (bDatasetValid == 1)
            {
                final MetaData[] colMetaData = readMetaData(iStrm);

                bRecordValid = iStrm.readByte();
                while (bRecordValid == 1)
                {
                    final long time = iStrm.readLong();
                    // Columns 1 to 3 are read as LSL, target and USL. The metadata must therefore
                    // list at least four columns, with column 0 being the timestamp.
                    final double dLSL = readDouble(colMetaData[1].getSQLDataType(),
                            iStrm);
                    final double dTarget = readDouble(colMetaData[2]
                            .getSQLDataType(), iStrm);
                    final double dUSL = readDouble(colMetaData[3].getSQLDataType(),
                            iStrm);

                    bRecordValid = iStrm.readByte();
                    // Note the argument order: USL comes before target and LSL, which is the
                    // reverse of the read order.
                    specification.add(time, dUSL, dTarget, dLSL, upperChart);
                }
                bDatasetValid = iStrm.readByte();
            }

            if (nSuccessCode > 0)
            {
                readMessages(iStrm);
            }

            iStrm.close();
        }
        catch (final Exception e)
        {
            // A read failure part-way through still returns whatever limits were added before the
            // failure.
            LOG.error("Error while querying spec limits for " + template, e);
        }

        return specification;
    }

    /**
     * Determines the Control Limits for the given chart
     * @param conn
     * @param isUpper
     * @param params
     * @return the array of control limits
     */
    public static SPCControlLimit[] determineControlLimits(ServiceConnection conn, boolean isUpper, SPCParameters params)
    {
        SPCControlLimit[] limits = null;
        final String prefix = isUpper ? "Upper" : "Lower";

        //should we calculate control limits - if so leave the limits blank
        //that will signal to the chart renderer it should handle this
        final boolean bCalculateControlLimits = params.getBooleanParameter(prefix + "CalculateControlLimits");
        // Returning null here tells the renderer to calculate the limits itself.
        if (bCalculateControlLimits)
        {
            if (LOG.isDebugEnabled())
            {
                LOG.debug("Using " + prefix + " calculated control limits");
            }
            return null;
        }

        //see if there is enough info to control limits from server
        final String uclColumn = params.getStringParameter(prefix + "UCLColumn");
        final String cclColumn = params.getStringParameter(prefix + "CLColumn");
        final String lclColumn = params.getStringParameter(prefix + "LCLColumn");

        //we have a UCL, CL, LCL column - we should have them already, don't recalc them; nothing to do here
        if (!StringUtil.isNullOrEmpty(uclColumn) && !StringUtil.isNullOrEmpty(cclColumn)
                && !StringUtil.isNullOrEmpty(lclColumn))
        {
            if (LOG.isDebugEnabled())
            {
                LOG.debug(prefix
                        + " chart control limit columns were specified, control limits should come from dataset");
            }
            return null;
        }

        limits = queryControlLimits(conn, prefix, params);
        if (limits == null || limits.length == 0)
        {
            //there are user define values for the control limits
            //define a one period limit for the entire chart

            final double UCL = params.getDoubleParameter(prefix + "UCL");
            final double CCL = params.getDoubleParameter(prefix + "CL");
            final double LCL = params.getDoubleParameter(prefix + "LCL");

            //if user param values are not set, then we won't render the limits; if they do not set the limits to something, we won't show them
            if (UCL == CCL && UCL == LCL)
            {
                return limits;
            }

            // Long.MIN_VALUE as the start date makes this single period cover every timestamp in
            // the mapping loop.
            final long start = Long.MIN_VALUE;
            limits = new SPCControlLimit[1];
            limits[0] = new SPCControlLimit(start, LCL, CCL, UCL);

            if (LOG.isDebugEnabled())
            {
                LOG.debug("Using " + prefix + " control limits from parameters, " + limits[0]);
            }

            return limits;
        }

        if (LOG.isDebugEnabled())
        {
            LOG.debug("Retrieving " + prefix + " control limits from query");
        }

        // With no timestamps, only the last queried limit is kept. Its start date of -1 means it
        // is treated as one period for the whole chart.
        if (params.getStringParameter("TimestampColumn") == null)
        {
            //there is no timestamp column to map the control limits to, we will use the last control limit
            //as the one control limit period
            final SPCControlLimit[] querylimits = limits;

            limits = new SPCControlLimit[1];
            limits[0] = querylimits[querylimits.length - 1];
            // This changes the queried object itself; no copy is made.
            limits[0].setStartDate(-1);

            if (LOG.isDebugEnabled())
            {
                LOG.debug("No timestamps, using last limit as the active limit, " + limits[0]);
            }
        }
        else
        {
            if (LOG.isDebugEnabled())
            {
                LOG.debug("Mapping control limits to points, " + limits.length + " control limits loaded");
            }
        }

        return limits;
    }

    /**
     * Map the loaded Control Limits to the specific points
     * @param dataset
     * @param limits
     * @param isUpper
     * @param isReversePointOrder
     */
    static void mapLimitsToPoints(SPCDataSet dataset, SPCControlLimit[] limits, boolean isUpper,
            boolean isReversePointOrder)
    {
        if (limits == null || limits.length == 0)
        {
            return;
        }

        // The limits are expected to be in ascending start-date order. In forward order, walking
        // both lists from the end gives each point the latest limit that starts at or before its
        // timestamp. Points earlier than every start date stay unset.
        if (!isReversePointOrder)
        {
            //loop through control limits backwards, applying the last control limit first
            //we will work our way back to the beginning in time, applying limits as we go
            int index = dataset.size() - 1;
            for (int i = limits.length - 1; i >= 0; i--)
            {
                // Only the point index ever moves backwards, so the whole pass costs O(points +
                // limits).
                while (index >= 0 && limits[i].getStartDate() <= dataset.get(index).getTimestamp())
                {
                    if (isUpper)
                    {
                        dataset.get(index).setUpperControlLimit(limits[i]);
                    }
                    else
                    {
                        dataset.get(index).setLowerControlLimit(limits[i]);
                    }
                    index--;
                }
            }
        }
        else
        {
            // Here the points run newest-first from index 0, so the index goes forward while the
            // limits are still walked from the last one.
            int index = 0;

            for (int i = limits.length - 1; i >= 0; i--)
            {
                while (index < dataset.size() && limits[i].getStartDate() <= dataset.get(index).timestamp)
                {
                    if (isUpper)
                    {
                        dataset.get(index).setUpperControlLimit(limits[i]);
                    }
                    else
                    {
                        dataset.get(index).setLowerControlLimit(limits[i]);
                    }

                    index++;
                }
            }

        }
    }

    /**
     * Loads the control limits for the chart attribute
     * @param conn
     * @param prefix
     * @param params
     * @return the array of loaded control limits
     */
    private static SPCControlLimit[] queryControlLimits(ServiceConnection conn, String prefix, SPCParameters params)
    {
        final String template = params.getStringParameter(prefix + "ControlLimitSource");
        if (template == null || template.equals(""))
        {
            return null;
        }

        final ArrayList<SPCControlLimit> limits = new ArrayList<SPCControlLimit>();

        if (LOG.isDebugEnabled())
        {
            LOG.debug("Querying " + prefix + " Control Limits using template " + template);
        }

        try
        {
            String pv;
            // The raw offset plus one hour whenever DST is in force right now. For UTC+1 in summer
            // that is 7200000 ms, applied to every start time, including ones from winter.
            long lTimeOffset = TimeZone.getDefault().getRawOffset(); //offset from GMT
            if (TimeZone.getDefault().inDaylightTime(new Date()))
            {
                lTimeOffset = lTimeOffset + 3600000;
            }

            final StringBuffer sPostData = new StringBuffer();

            sPostData.append("QueryTemplate=");
            sPostData.append(IllumWebUtil.urlEncode(template));

            for (int i = 1; i <= 8; i++)
            {
                pv = params.getStringParameter(prefix + "ControlLimitParam." + i);

                if (pv != null)
                {
                    sPostData.append("&Param.");
                    sPostData.append(Integer.toString(i));
                    sPostData.append('=');
                    sPostData.append(IllumWebUtil.urlEncode(pv));
                }
            }

            sPostData.append(BINARY_CONTENT_INDICATOR);

            byte bDatasetValid, bRecordValid;
            int nSuccessCode;

            final DataInputStream iStrm = conn.post("Illuminator", sPostData.toString(),
                    "application/x-www-form-urlencoded");

            nSuccessCode = iStrm.readInt();
            iStrm.readLong();
            iStrm.readLong();

            // Unlike the spec query, an error status here yields an empty array, not null. The
            // caller then falls back to the parameter limits.
            if (nSuccessCode < 0)
            {
                iStrm.readByte();
                LOG.error(iStrm.readUTF());
                iStrm.close();
                return limits.toArray(new SPCControlLimit[0]);
            }

            bDatasetValid = iStrm.readByte();

            while (bDatasetValid == 1)
            {
                final MetaData[] colMetaData = readMetaData(iStrm);

                bRecordValid = iStrm.readByte();
                while (bRecordValid == 1)
                {
                    long lStartTime;
                    double dLCL, dCL, dUCL;

                    lStartTime = iStrm.readLong();
                    dLCL = readDouble(colMetaData[1].getSQLDataType(), iStrm);
                    dCL = readDouble(colMetaData[2].getSQLDataType(), iStrm);
                    dUCL = readDouble(colMetaData[3].getSQLDataType(), iStrm);

                    // Long.MIN_VALUE marks an open start and is not shifted, which also keeps the
                    // subtraction from overflowing.
                    if (lStartTime != Long.MIN_VALUE)
                    {
                        lStartTime = lStartTime - lTimeOffset;
                    }

                    final SPCControlLimit controlLimit = new SPCControlLimit(lStartTime, dLCL, dCL, dUCL);
                    limits.add(controlLimit);

                    bRecordValid = iStrm.readByte();
                }
                bDatasetValid = iStrm.readByte();
            }

            if (nSuccessCode > 0)
            {
                readMessages(iStrm);
            }

            iStrm.close();
        }
        catch (final Exception e)
        {
            LOG.error("Error while querying control limits for " + template, e);
        }

        return limits.toArray(new SPCControlLimit[0]);
    }

    /**
     * This method queries Suppressed Points for the given chart
     * @param sChartName
     * @return List the list of suppressed points
     */
    public static List<String> querySuppressedPoints(String sChartName)
    {
        if (sChartName == null || sChartName.equals(""))
        {
            return null;
        }

        List<String> points = null;

        try
        {
            points = QualityPortalManager.getSuppressedPoints(sChartName);
        }
        catch (final Exception e)
        {
            LOG.error("Error while querying supressed points", e);
        }
        return points;
    }

    /**
     * This method queries Commentted Points for the given chart
     *
     * @param sChartName
     * @param sChartType
     * @return List the list of commented points
     */
    public static List<String> queryCommentPoints(String sChartName, String sChartType)
    {
        if (sChartName == null || sChartName.equals(""))
        {
            return null;
        }

        if (sChartType == null || sChartType.equals(""))
        {
            return null;
        }

        List<String> points = null;

        try
        {
            points = QualityPortalManager.getCommentPointKeys(sChartName, sChartType);
        }
        catch (final Exception e)
        {
            LOG.error("Error while querying comment points", e);
        }
        return points;
    }

    /**
     * Helper method for reading the log messages generated by the query service
     *
     * @param iStrm
     * @throws IOException
     */
    private static void readMessages(DataInputStream iStrm) throws IOException
    {
        final int nMsgs = iStrm.readInt();
        int msg;
        for (msg = 0; msg < nMsgs; msg++)
        {
            LOG.info(iStrm.readUTF());
        }
    }

    /**
     * Helper method for reading the meta data for a query result set
     * @param dataStrm
     * @throws IOException
     * @return MetaData array
     */
    private static MetaData[] readMetaData(final DataInputStream dataStrm) throws IOException
    {
        int col;

        final int nCols = dataStrm.readInt();
        final MetaData[] colMetaData = new MetaData[nCols];

        for (col = 0; col < nCols; col++)
        {
            colMetaData[col] = new MetaData();

            colMetaData[col].setColumnName(dataStrm.readUTF());
            colMetaData[col].setSourceColumn(dataStrm.readUTF());
            colMetaData[col].setColumnDescription(dataStrm.readUTF());

            colMetaData[col].setSQLDataType(dataStrm.readInt());
            colMetaData[col].setMinRange(dataStrm.readDouble());
            colMetaData[col].setMaxRange(dataStrm.readDouble());
        }

        return colMetaData;
    }

    /**
     * Helper method for reading a double value from the data stream
     * @param dataType
     * @param iStrm
     * @throws IOException
     * @return double value of column data
     */
    private static double readDouble(int dataType, DataInputStream iStrm) throws IOException
    {
        double value = Double.NaN;

        switch (dataType)
        {
            case Types.FLOAT:
            case Types.REAL:
                value = iStrm.readFloat();
                // Each type has a sentinel meaning missing, and it becomes NaN. For floats the
                // sentinel is Float.MIN_VALUE, the smallest positive value, not the most negative
                // one.
                if (value == Float.MIN_VALUE)
                {
                    value = Double.NaN;
                }
                break;
            case Types.DOUBLE:
            case Types.NUMERIC:
            case Types.DECIMAL:
                value = iStrm.readDouble();
                if (value == Double.MIN_VALUE)
                {
                    value = Double.NaN;
                }
                break;

            case Types.INTEGER:
            case Types.TINYINT:
            case Types.BIT:
            case Types.SMALLINT:
                value = iStrm.readInt();
                if (value == Integer.MIN_VALUE)
                {
                    value = Double.NaN;
                }
                break;

            case Types.BIGINT:
                value = iStrm.readLong();
                if (value == Long.MIN_VALUE)
                {
                    value = Double.NaN;
                }
                break;

            // An unknown type reads no bytes at all, so every later field in the stream is
            // misread.
            default:
                //illegal data type, value is not long, double, float, int; we don't know what to do here
                break;
        }
        return value;
    }

    /**
     * Helper method to seperate the dataset into datasets which have dynamic spec limits
     * @param dataset
     * @param enabledSpecLimitTransition
     * @return SPCDataSet[] array of DataSet for dynamic spec limits
     */
    static SPCDataSet[] determineDataSets(SPCDataSet dataset, boolean enabledSpecLimitTransition)
    {
        if (dataset == null)
        {
            return null;
        }

        // Splitting only happens when transitions are on and there are at least two entries.
        // Otherwise the original dataset comes back as the only element, not as a copy.
        if (!enabledSpecLimitTransition || dataset.size() <= 1)
        {
            return new SPCDataSet[] { dataset };
        }

        final ArrayList<SPCDataSet> list = new ArrayList<SPCDataSet>();

        SPCDataSet newDataset;
        SPCDataEntry entry = dataset.get(0);
        SPCSpecificationLimit upperSpecLimit = null, lowerSpecLimit = null;
        SPCControlLimit upperCtrlLimit = null, lowerCtrlLimit = null;

        int startIndex = 0, endIndex = 0;
        for (int i = 0; i < dataset.size(); i++)
        {
            entry = dataset.get(i);

            // The first entry starts the first segment, so its limits become the reference.
            if (i == 0)
            {
                upperSpecLimit = entry.getUpperSpecificationLimit();
                lowerSpecLimit = entry.getLowerSpecificationLimit();
                upperCtrlLimit = entry.getUpperControlLimit();
                lowerCtrlLimit = entry.getLowerControlLimit();
                endIndex++;
                continue;
            }

            // A segment ends when any of the four limits changes; the last segment is added after
            // the loop. The entry that triggers the change is not copied into the ending segment.
            if (!equals(upperSpecLimit, entry.getUpperSpecificationLimit())
                    || !equals(lowerSpecLimit, entry.getLowerSpecificationLimit())
                    || !equals(upperCtrlLimit, entry.getUpperControlLimit())
                    || !equals(lowerCtrlLimit, entry.getLowerControlLimit()))
            {
                newDataset = new SPCDataSet(endIndex - startIndex);
                for (int k = startIndex; k < endIndex; k++)
                {
                    newDataset.setDataEntry(k - startIndex, dataset.get(k));
                }

                list.add(newDataset);

                startIndex = endIndex;
                // The entry that changed the limits sets the reference for the new segment.
                upperSpecLimit = entry.getUpperSpecificationLimit();
                lowerSpecLimit = entry.getLowerSpecificationLimit();
                upperCtrlLimit = entry.getUpperControlLimit();
                lowerCtrlLimit = entry.getLowerControlLimit();
            }
            endIndex++;
        }

        newDataset = new SPCDataSet(endIndex - startIndex);
        for (int k = startIndex; k < endIndex; k++)
        {
            newDataset.setDataEntry(k - startIndex, dataset.get(k));
        }
        list.add(newDataset);

        return list.toArray(new SPCDataSet[0]);
    }

    /**
     * Helper method comparing two {@link SPCSpecificationLimit} objects
     * @param spec1
     * @param spec2
     * @return boolean returns true, if the values of both objects are the same
     */
    private static boolean equals(SPCSpecificationLimit spec1, SPCSpecificationLimit spec2)
    {
        if (spec1 == spec2)
        {
            return true;
        }
        if (spec1 == null || spec2 == null)
        {
            return false;
        }
        return spec1.getLSL() == spec2.getLSL() && spec1.getTarget() == spec2.getTarget()
                && spec1.getUSL() == spec2.getUSL();
    }

    /**
    * Helper method comparing two {@link SPCControlLimit} objects
    * @param obj1
    * @param obj2
    * @return boolean returns true, if the values of both objects are the same
    */
    private static boolean equals(SPCControlLimit obj1, SPCControlLimit obj2)
    {
        if (obj1 == obj2)
        {
            return true;
        }
        if (obj1 == null || obj2 == null)
        {
            return false;
        }

        // The NaN flags must match on each side first, because NaN == NaN is false. Two unset
        // limits would otherwise count as different and split the data.
        if (Double.isNaN(obj1.getLower()) != Double.isNaN(obj2.getLower())
                || Double.isNaN(obj1.getCenter()) != Double.isNaN(obj2.getCenter())
                || Double.isNaN(obj1.getUpper()) != Double.isNaN(obj2.getUpper()))
        {
            return false;
        }

        //NaN values on both sides count as equal
        return (obj1.getLower() == obj2.getLower() || Double.isNaN(obj1.getLower()))
                && (obj1.getCenter() == obj2.getCenter() || Double.isNaN(obj1.getCenter()))
                && (obj1.getUpper() == obj2.getUpper() || Double.isNaN(obj1.getUpper()));
    }
}
