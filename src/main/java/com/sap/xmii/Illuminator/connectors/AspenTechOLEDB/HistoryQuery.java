package com.sap.xmii.Illuminator.connectors.AspenTechOLEDB;

import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.common.MetaDataUtilities;
import com.sap.xmii.Illuminator.connectors.OLEDB.UDCQuery;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.system.QueryTimes;

import java.util.Date;
import java.util.HashMap;

/**
 *<p>Title: HistoryQuery</p>
 *<p>Description: Performs history queries on an IP21 OLEDB connection.
 * One SQL query is built per tag; its time and value columns are passed
 * on to the query builder as a timestamp column and a value column.</p>
 */
public final class HistoryQuery extends Query implements IRequestProcessor, IDataConsumer {

    private QueryData data;
    private MetaData currentTagMetaData;
    private int nCol = 0;
    private int nRow = 0;
    private int nMaxRows = 0;

    public HistoryQuery(IP21OLEDB connector) {
        super(connector);
    }

    /**
     * Runs one history query per tag through a UDC query, with this object
     * as the data consumer.
     *
     * @param qdata the query data
     */
    public void processRequest(QueryData qdata) {
        data = qdata;
        boolean bHadWhere = false;
        data.getBuilder().QueryBegin();
        MetaData[] mydata = getMetaData();

        String[] saTags = MetaDataUtilities.getTagNames(mydata);
        int seconds = getSeconds(data);

        if (saTags != null) {
            int max = saTags.length;
            QueryTimes qtimes = data.getQueryTimes();
            for (int x = 0; x < max; x++) {
                String sQuery = null;
                String sCurTag = saTags[x];

                String strTable = getConnector().getParameters().strHistoryTable.trim();
                String strNameColumn = getConnector().getParameters().strHistoryNameColumn;
                String strValueColumn = getConnector().getParameters().strHistoryValueColumn;
                String strTimeColumn = getConnector().getParameters().strHistoryTimeColumn;
                String strQualityColumn = getConnector().getParameters().strHistoryQualityColumn;
                String strPeriodColumn = getConnector().getParameters().strHistoryPeriodColumn;

                if (strTable.equals("")) {
                    // SELECT <TIME COLUMN>,<VALUE COLUMN> FROM "<TAGNAME>"
                    sQuery = "SELECT " + strTimeColumn + "," + strValueColumn + " FROM \"" + escapeIdentifier(sCurTag) + "\"";
                    bHadWhere = false;
                } else {
                    // SELECT <TIME COLUMN>,<VALUE COLUMN> FROM <TABLENAME> WHERE <NAME COLUMN>='<TAGNAME>'
                    String sTagLiteral = escapeLiteral(sCurTag);
                    if (strTable.indexOf(" ") >= 0) {
                        sQuery = "SELECT " + strTimeColumn + "," + strValueColumn + " FROM \"" + escapeIdentifier(strTable) + "\" WHERE " + strNameColumn + "='" + sTagLiteral + "'";
                    } else {
                        sQuery = "SELECT " + strTimeColumn + "," + strValueColumn + " FROM " + strTable + " WHERE " + strNameColumn + "='" + sTagLiteral + "'";
                    }
                    bHadWhere = true;
                }
                if (bHadWhere) {
                    sQuery = sQuery.concat(" AND ");
                } else {
                    sQuery = sQuery.concat(" WHERE ");
                }
                sQuery = sQuery.concat(strTimeColumn + " >='" + getConnector().getParameters().getStartDate() + "' AND " + strTimeColumn + " <='" + getConnector().getParameters().getEndDate() + "'");
                if (seconds > 0) {
                    if (!strPeriodColumn.equals("")) {
                        sQuery = sQuery.concat(" AND (" + strPeriodColumn + "='" + TimeUtil.SecondsToString(seconds) + "')");
                    }
                }
                sQuery = sQuery.concat(" ORDER BY " + strTimeColumn);
                HashMap params = new HashMap();
                params.put("MODE", "QUERY");
                params.put("QUERY", sQuery.toString());
                params.put("ROWCOUNT", String.valueOf(getConnector().getParameters().getRowCount()));
                params.put("STARTDATE", String.valueOf(qtimes.getStartTime() / 1000));
                params.put("ENDDATE", String.valueOf(qtimes.getEndTime() / 1000));

                nCol = 0;
                nRow = 0;
                nMaxRows = getConnector().getParameters().getRowCount();
                currentTagMetaData = mydata[x];

                UDCQuery query = new UDCQuery(getConnector().getUDCParameters());
                query.doQuery(this, data, params);
            }
        }
        data.getBuilder().QueryComplete();
    }

    /**
     * Doubles single quotes so the value can be used inside a SQL string literal.
     */
    private static String escapeLiteral(String value) {
        if (value == null) {
            return value;
        }
        return value.replace("'", "''");
    }

    /**
     * Doubles double quotes so the value can be used inside a quoted SQL identifier.
     */
    private static String escapeIdentifier(String value) {
        if (value == null) {
            return value;
        }
        return value.replace("\"", "\"\"");
    }

    /**
     * Returns the resolution in seconds. If no resolution is set, it is derived
     * from the query duration and the row count, with a minimum of one second.
     *
     * @param data the query data
     * @return the resolution in seconds
     */
    private int getSeconds(QueryData data) {

        int iNewSeconds = -1;
        int iRowcount = getConnector().getParameters().getRowCount();
        int seconds = getConnector().getParameters().getResolution();
        if (seconds <= 0) {
            int iDiffSeconds = data.getQueryTimes().getDurationSeconds();
            double avg = (double) iDiffSeconds;
            if (iRowcount > 1) {
                avg = iDiffSeconds / (iRowcount - 1);
            }
            iNewSeconds = (int) Math.floor(avg);
            if (iNewSeconds == 0) {
                iNewSeconds = 1;
            }
        } else {
            iNewSeconds = seconds;
        }
        return iNewSeconds;
    }

    private MetaData[] processMetaData(MetaData originalMD) {
        MetaData[] metaD = new MetaData[2];
        MetaData dateMD = new MetaData("DateTime");
        dateMD.setSQLDataType(java.sql.Types.TIMESTAMP);
        metaD[0] = dateMD;
        metaD[1] = originalMD;
        return metaD;
    }
    // ************************************ IDataConsumer THINGS:
    ////////////////////////////////////////////////////////////////

    /**
     * Start of query marker
     * Does nothing in this class.
     */
    public void QueryBegin() {
    }

    /**
     * Start of data marker
     * Will send data marker to the query builder.
     */
    public void DataBegin() {
        data.getBuilder().DataBegin();
    }

    /**
     * Start of Data set marker <br>
     * Will send DatasetStart at this point. <br>
     */
    public void DatasetStart() {
        data.getBuilder().DatasetStart();
    }

    /**
     * End of Data set marker <br>
     * Will send DatasetEnd at this point. <br>
     */
    public void DatasetEnd() {
        data.getBuilder().DatasetEnd();
    }

    /**
     * End of data marker <br>
     * Will send DataEnd at this point. <br>
     */
    public void DataEnd() {
        data.getBuilder().DataEnd();
    }

    /**
     * End of query set marker <br>
     * Does nothing at this point. <br>
     */
    public void QueryComplete() {
    }

    /**
     * Used to render an error block <br>
     * Will send error at this point. <br>
     */
    public void QueryError(String strError) {
        data.getBuilder().QueryError(strError);
    }

    /**
     * Will pass metadata to the query builder. <br>
     * @param metaData Array of metadata for columns of current dataset.
     */
    public void ProcessMetaData(MetaData[] metaData) {
        MetaData[] curData = processMetaData(currentTagMetaData);
        curData[1].setSQLDataType(metaData[1].getSQLDataType());
        data.getBuilder().ProcessMetaData(curData);
    }

    public void PrintByte(byte value) {
        if (nCol == 1) {
            data.getBuilder().PrintByte(value);
        }
        nCol = ++nCol % 2;
    }

    public void PrintInteger(int value) {

        if (nCol == 1) {
            data.getBuilder().PrintInteger(value);
        }
        nCol = ++nCol % 2;

    }

    public void PrintFloat(float value) {

        if (nCol == 1) {
            data.getBuilder().PrintFloat(value);
        }
        nCol = ++nCol % 2;

    }

    public void PrintDouble(double value) {

        if (nCol == 1) {
            data.getBuilder().PrintDouble(value);
        }
        nCol = ++nCol % 2;

    }

    public void PrintLong(long value) {

        if (nCol == 1) {
            data.getBuilder().PrintLong(value);
        }
        nCol = ++nCol % 2;
    }

    public void PrintTimestamp(long value) {
        data.getBuilder().PrintTimestamp(value);
        nCol = ++nCol % 2;
    }

    public void PrintString(String text) {
        if (nCol == 1) {
            data.getBuilder().PrintString(text);
        } else {
            try {
                Date dt = TimeUtil.stringToDate(text, connector.getParameters().getDateFormat());
                data.getBuilder().PrintTimestamp(dt.getTime());
            } catch (Throwable t) {
                data.getBuilder().PrintString("NA");
            }
        }
        nCol = ++nCol % 2;

    }

    public void PrintText(String text) {
        PrintString(text);
    }
}
