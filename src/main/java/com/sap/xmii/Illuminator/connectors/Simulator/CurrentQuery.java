/*
 * Produces a single-row snapshot of the selected tags at the simulator's end time. The column
 * layout comes from the tag metadata plus the date-time column added by addDateTime. The row
 * starts with the timestamp and then holds one value per tag, in tag order. Writable tags report
 * their stored value, while read-only tags have their value generated by the tag for that instant.
 */
package com.sap.xmii.Illuminator.connectors.Simulator;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.simulator.DateTimeTag;
import com.sap.xmii.Illuminator.simulator.Tag;
import com.sap.xmii.Illuminator.simulator.TagCollection;
import com.sap.xmii.Illuminator.system.QueryData;

public class CurrentQuery extends Query {
    private boolean _IsDataQuery = true;

    @Override
    public boolean isDataQuery() {
        return _IsDataQuery;
    }

    public CurrentQuery(Simulator sim) {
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
        DateTimeTag DTTag = sim.getDateTime();
        // The end time of the simulator's date-time tag is both the printed timestamp and the
        // instant handed to read-only tags, so every value in the row refers to one moment.
        long stamp = DTTag.getEndTime();
        myBuilder.DataBegin();
        myBuilder.PrintTimestamp(stamp);
        for (int i = 0; i < iCols; i++) {
            Tag t = tagArray[i];
            // type 1: double
            if (t.getType() == Tag.ANALOG_TYPE) {
                double dValue = Double.MIN_VALUE;
                if (t.getWritable()) {
                    dValue = t.getStoredDouble();
                } else {
                    // Asks for position 1 of a one-row series at the stamp, which is the same call
                    // HistoryQuery makes when MaxRows is 1.
                    dValue = t.getDoubleValue(1, 1, stamp);
                }
                myBuilder.PrintDouble(dValue);
            }

            // type 0: boolean, printed as 0 or 1
            if (t.getType() == Tag.DISCRETE_TYPE) {
                int iValue = Integer.MIN_VALUE;
                if (t.getWritable()) {
                    double dValue = t.getStoredDouble();
                    // Any nonzero value maps to 1, so 0.0 prints 0 while 0.4 or -3 print 1.
                    if (dValue == 0) {
                        iValue = 0;
                    } else {
                        iValue = 1;
                    }
                } else {
                    double dValue = t.getDoubleValue(1, 1, stamp);
                    if (dValue == 0) {
                        iValue = 0;
                    } else {
                        iValue = 1;
                    }
                }
                myBuilder.PrintInteger(iValue);
            }
            // type 2: string
            if (t.getType() == Tag.STRING_TYPE) {
                if (t.getWritable()) {
                    myBuilder.PrintString(t.getStoredString());
                } else {
                    myBuilder.PrintString(t.getStringValue(1, 1, stamp));
                }
            }
        }
        myBuilder.DataEnd();
        myBuilder.DatasetEnd();

    }

}
