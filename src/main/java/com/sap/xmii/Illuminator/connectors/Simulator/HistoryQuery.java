/*
 * Generates a time series for the selected tags between the query's start and end times. The row
 * budget comes from the RowCount parameter, adjusted by DBQuery.determineRowCount for the
 * request's top and offset. Each emitted row carries a timestamp from the simulator's date-time
 * tag and one value per tag, generated for that row's position. The same budget is passed to the
 * tags, so values are spread over the full series length.
 */
package com.sap.xmii.Illuminator.connectors.Simulator;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.simulator.DateTimeTag;
import com.sap.xmii.Illuminator.simulator.Tag;
import com.sap.xmii.Illuminator.simulator.TagCollection;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.templates.DBQuery;

public class HistoryQuery extends Query {
    private boolean _IsDataQuery = true;

    @Override
    public boolean isDataQuery() {
        return _IsDataQuery;
    }

    public HistoryQuery(Simulator sim) {
        super(sim);
    }

    @Override
    public void doQuery(TagCollection tags, QueryData data) {
        MetaData[] mydata = addDateTime(tags.getMetaData());
        Tag[] tagArray = tags.getTags();
        int iCols = tagArray.length;
        IDataConsumer myBuilder = data.getBuilder();
        myBuilder.DatasetStart();

        myBuilder.ProcessMetaData(mydata);
        int MaxRows = data.getParameters().getParameter(Integer.class, "RowCount");
        int top = data.getParameters().getTop();
        int offset = data.getParameters().getOffset();
        // The adjusted count both bounds the loop and is the series length handed to
        // DTTag.getTimeStamp and to the tags.
        MaxRows = DBQuery.determineRowCount(top, offset, MaxRows);
        int rowcounter = 0;
        DateTimeTag DTTag = sim.getDateTime();
        long stamp = data.getQueryTimes().getStartTime();
        int offsetCounter = 0;
        // The loop stops after MaxRows rows or once stamp passes the query end time. Stamp starts
        // at the query start and afterwards holds the timestamp of the last printed row, so the
        // end-time test is made on the previous row.
        for (rowcounter = 0; rowcounter < MaxRows && stamp <= data.getQueryTimes().getEndTime(); rowcounter++) {
            // Skip the first "offset" rows
            if ((offset > 0) && (offsetCounter < offset)) {
                // Skipped rows still use up rowcounter, so with offset 3 the first printed row
                // uses index 3, the tags get position 4, and at most MaxRows - 3 rows are printed.
                offsetCounter++;
            } else {
                stamp = DTTag.getTimeStamp(rowcounter, MaxRows);
                myBuilder.DataBegin();
                myBuilder.PrintTimestamp(stamp);
                for (int i = 0; i < iCols; i++) {
                    Tag t = tagArray[i];

                    if (t.getType() == Tag.ANALOG_TYPE) {
                        // Positions passed to tags are one-based: rowcounter 0 requests position 1
                        // of MaxRows.
                        double dValue = t.getDoubleValue(MaxRows, rowcounter + 1, stamp);
                        myBuilder.PrintDouble(dValue);
                    }

                    if (t.getType() == Tag.DISCRETE_TYPE) {
                        int iValue = Integer.MIN_VALUE;
                        double dValue = t.getDoubleValue(MaxRows, rowcounter + 1, stamp);
                        if (dValue == 0) {
                            iValue = 0;
                        } else {
                            iValue = 1;
                        }
                        myBuilder.PrintInteger(iValue);
                    }
                    if (t.getType() == Tag.STRING_TYPE) {
                        myBuilder.PrintString(t.getStringValue(MaxRows, rowcounter + 1, stamp));
                    }
                }
                myBuilder.DataEnd();
            }
        }
        myBuilder.DatasetEnd();
    }

}
