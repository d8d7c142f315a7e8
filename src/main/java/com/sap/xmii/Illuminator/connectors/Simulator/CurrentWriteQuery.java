/*
 * Writes values supplied as request parameters into the selected tags, saves each written tag
 * through SimulatorDAO, and returns one row that echoes what was written, stamped with the
 * simulator's end time. Each tag is handled on its own. Parse errors, read-only tags and database
 * failures add a fatal message to the message store but do not stop the loop, so every analog,
 * discrete and string tag still gets a column. The output layout matches CurrentQuery: the
 * metadata plus the date-time column, then the timestamp and one value per tag.
 */
package com.sap.xmii.Illuminator.connectors.Simulator;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.simulator.DateTimeTag;
import com.sap.xmii.Illuminator.simulator.SimulatorDAO;
import com.sap.xmii.Illuminator.simulator.Tag;
import com.sap.xmii.Illuminator.simulator.TagCollection;
import com.sap.xmii.Illuminator.system.QueryData;

import java.sql.SQLException;

public class CurrentWriteQuery extends Query {
    private boolean _IsDataQuery = true;

    @Override
    public boolean isDataQuery() {
        return _IsDataQuery;
    }

    public CurrentWriteQuery(Simulator sim) {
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
        long stamp = DTTag.getEndTime();
        myBuilder.DataBegin();
        myBuilder.PrintTimestamp(stamp);
        for (int i = 0; i < iCols; i++) {
            Tag t = tagArray[i];
            double dValue = Double.MIN_VALUE;
            // The value to write is passed as "TagValue.<column index of the tag>"
            int originalIndex = data.getParameters().getColumnNames().getIndex(t.getName());
            String indexedValue = data.getParameters().getParameter("TagValue." + originalIndex);
            if (indexedValue == null) {
                // A missing parameter becomes the empty string, which fails to parse for numeric
                // tags and is stored as it is for writable string tags.
                indexedValue = "";
            }

            if (t.getType() == Tag.ANALOG_TYPE) {
                // The broad catch covers everything from parsing through the write, so any
                // exception there, not only a NumberFormatException, is reported as an invalid
                // value, and the printed value is whatever dValue held at that point.
                try {
                    dValue = Double.parseDouble(indexedValue);

                    if (t.getWritable()) {
                        t.setStoredValue(dValue);
                        try {
                            SimulatorDAO.updateTag(t);
                        } catch (SQLException serr) {
                            data.getMessageStore().addFatalMessage(
                                    "Attempt To Write To Tag failed because: " + serr.toString() + " for tag " + t.getName());
                        }
                    } else {
                        // Read-only tags are not written.
                        dValue = Double.MIN_VALUE;
                        // Read-only analog tags echo Double.MIN_VALUE, the same value printed for
                        // input that cannot be parsed.
                        data.getMessageStore().addFatalMessage("Attempt To Write To ReadOnly Tag: " + t.getName());
                    }
                } catch (Exception eParse) {
                    data.getMessageStore().addFatalMessage(
                            "Invalid Data Value [" + indexedValue + "] for Tag: " + t.getName());
                }
                myBuilder.PrintDouble(dValue);
            }

            if (t.getType() == Tag.DISCRETE_TYPE) {
                int iValue = Integer.MIN_VALUE;
                try {
                    dValue = Double.parseDouble(indexedValue);
                    // Input is normalized before it is stored: "2.5" stores and prints 1, while
                    // "0" or "0.0" stores 0.
                    if (dValue == 0) {
                        iValue = 0;
                    } else {
                        iValue = 1;
                    }
                    if (t.getWritable()) {
                        t.setStoredValue(iValue);
                        try {
                            SimulatorDAO.updateTag(t);
                        } catch (SQLException serr) {
                            data.getMessageStore().addFatalMessage(
                                    "Attempt To Write To Tag failed because: " + serr.toString() + " for tag " + t.getName());
                        }
                    } else {
                        // Read-only tags are not written.
                        data.getMessageStore().addFatalMessage("Attempt To Write To ReadOnly Tag: " + t.getName());
                    }
                } catch (Exception eParse) {
                    data.getMessageStore().addFatalMessage(
                            "Invalid Data Value [" + indexedValue + "] for Tag: " + t.getName());
                }
                // Unlike an analog tag, a read-only discrete tag still echoes the normalized 0 or
                // 1; Integer.MIN_VALUE is printed only when parsing fails.
                myBuilder.PrintInteger(iValue);
            }
            if (t.getType() == Tag.STRING_TYPE) {
                if (t.getWritable()) {
                    // String values are stored with no conversion, including the empty string that
                    // stands for a missing parameter.
                    t.setStoredValue(indexedValue);
                    try {
                        SimulatorDAO.updateTag(t);
                    } catch (SQLException serr) {
                        data.getMessageStore().addFatalMessage(
                                "Attempt To Write To Tag failed because: " + serr.toString() + " for tag " + t.getName());
                    }
                } else {
                    // Read-only tags are not written.
                    indexedValue = "---";
                    data.getMessageStore().addFatalMessage("Attempt To Write To ReadOnly Tag: " + t.getName());
                }
                // Echoes the stored text for writable tags and "---" for read-only ones.
                myBuilder.PrintString(indexedValue);
            }
        }
        myBuilder.DataEnd();
        myBuilder.DatasetEnd();

    }

}
