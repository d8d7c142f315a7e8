/*
 * Answers a history request with one dataset per tag instead of one shared dataset, followed by an
 * optional dataset of metadata values. Each tag dataset holds the date-time column, the tag's
 * value column and one column for each recognized secondary named in the comma-separated
 * SelectedSecondaries parameter. The comma-separated SelectedMetadata parameter drives the
 * trailing dataset, which has a TagName column and one column per metadata name. Every tag must be
 * a PCoSimulatorTag, since each one is cast before use. Unlike the parent's doQuery, no top or
 * offset adjustment is applied to the row count.
 */
package com.sap.xmii.Illuminator.connectors.Simulator;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.simulator.DateTimeTag;
import com.sap.xmii.Illuminator.simulator.PCoSimulatorTag;
import com.sap.xmii.Illuminator.simulator.Tag;
import com.sap.xmii.Illuminator.simulator.TagCollection;
import com.sap.xmii.Illuminator.system.QueryData;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class PCoHistoryQuery extends HistoryQuery {
    public PCoHistoryQuery(Simulator sim) {
        super(sim);
    }

    @Override
    public void doQuery(TagCollection tags, QueryData data) {
        // An empty tag selection yields only a fatal message and no datasets.
        if (tags.getCount() == 0) {
            data.getMessageStore().addFatalMessage("NO_TAGS_SELECTED");
            return;
        }
        String selectedSecondary = data.getParameters().getParameter("SelectedSecondaries");
        String selectedMetadata = data.getParameters().getParameter("SelectedMetadata");
        List<String> secondaryList = new ArrayList<String>();
        List<String> metadataList = new ArrayList<String>();
        if (!StringUtil.isNullOrEmpty(selectedSecondary)) {
            // Names are split on commas without trimming, so "A, B" yields "A" and " B". A
            // secondary name for which getEnumValue returns null is dropped from the columns,
            // while metadata names are used as given.
            String[] selSecondary = selectedSecondary.split(",");
            secondaryList = Arrays.asList(selSecondary);
        }
        if (!StringUtil.isNullOrEmpty(selectedMetadata)) {
            String[] selMetadata = selectedMetadata.split(",");
            metadataList = Arrays.asList(selMetadata);
        }
        IDataConsumer myBuilder = data.getBuilder();

        // one rowset per tag
        for (Tag tag : tags.getTags()) {
            PCoSimulatorTag t = (PCoSimulatorTag) tag;
            myBuilder.DatasetStart();
            MetaData[] metadataArray = addDateTime(getMetaData(t, secondaryList));
            myBuilder.ProcessMetaData(metadataArray);
            // RowCount is read directly, so each tag dataset has at most MaxRows rows, each
            // stamped with DTTag.getTimeStamp(rowcounter, MaxRows).
            int MaxRows = data.getParameters().getParameter(Integer.class, "RowCount");
            int rowcounter = 0;
            DateTimeTag DTTag = sim.getDateTime();
            long stamp = data.getQueryTimes().getStartTime();
            // As in HistoryQuery, the end-time test compares the stamp of the previously printed
            // row.
            for (rowcounter = 0; rowcounter < MaxRows && stamp <= data.getQueryTimes().getEndTime(); rowcounter++) {
                stamp = DTTag.getTimeStamp(rowcounter, MaxRows);
                myBuilder.DataBegin();
                myBuilder.PrintTimestamp(stamp);

                //data
                if (t.getType() == Tag.ANALOG_TYPE) {
                    double dValue = t.getDoubleValue(MaxRows, rowcounter + 1, stamp);
                    myBuilder.PrintDouble(dValue);
                }

                else if (t.getType() == Tag.DISCRETE_TYPE) {
                    int iValue = Integer.MIN_VALUE;
                    double dValue = t.getDoubleValue(MaxRows, rowcounter + 1, stamp);
                    if (dValue == 0) {
                        iValue = 0;
                    } else {
                        iValue = 1;
                    }
                    myBuilder.PrintInteger(iValue);
                }

                else if (t.getType() == Tag.STRING_TYPE) {
                    myBuilder.PrintString(t.getStringValue(MaxRows, rowcounter + 1, stamp));
                }

                //secondary data
                if (secondaryList != null) {
                    for (String secondaryName : secondaryList) {
                        PCoSimulatorSecondary secondary = PCoSimulatorSecondary.getEnumValue(secondaryName);
                        if (secondary != null) {
                            myBuilder.PrintString(secondary.getValue());
                        }
                    }
                }

                myBuilder.DataEnd();
            }

            myBuilder.DatasetEnd();
        }

        // rowset with the selected metadata of every tag
        if (metadataList != null && metadataList.size() > 0) {

            myBuilder.DatasetStart();
            MetaData[] metadataArrayForMetadata = getMetaDataForPCoMetadataRowset(metadataList);
            myBuilder.ProcessMetaData(metadataArrayForMetadata);

            for (Tag tag : tags.getTags()) {
                myBuilder.DataBegin();
                PCoSimulatorTag t = (PCoSimulatorTag) tag;
                String name = null;
                // Uses the display name when present and the tag name otherwise, matching the
                // column name used in that tag's own dataset.
                if (!StringUtil.isNullOrEmpty(t.getDisplayName())) {
                    name = t.getDisplayName();
                }
                else {
                    name = t.getName();
                }
                myBuilder.PrintString(name); //TagName
                for (String metadata : metadataList) {
                    // The printed value depends only on the metadata name, so every tag row
                    // carries the same metadata values.
                    myBuilder.PrintString(PCoSimulatorMetadata.getValue(metadata));
                }
                myBuilder.DataEnd();
            }

            myBuilder.DatasetEnd();
        }
    }

    /**
     * Builds the column list for one tag dataset: the tag's value column first, then one column
     * per recognized secondary in request order. The value column's SQL type follows the tag type:
     * DOUBLE for analog and any unknown type, INTEGER for discrete, CHAR for string. Its range
     * comes from the tag's min and max.
     */
    private MetaData[] getMetaData(PCoSimulatorTag tag, List<String> secondaryList) {
        List<MetaData> metadataList = new ArrayList<MetaData>();
        String name = null;
        if (!StringUtil.isNullOrEmpty(tag.getDisplayName())) {
            name = tag.getDisplayName();
        }
        else {
            name = tag.getName();
        }
        MetaData MD = new MetaData(name);
        MD.setColumnDescription(name);
        if (tag.getType() == Tag.ANALOG_TYPE) {
            MD.setSQLDataType(Types.DOUBLE);
        }
        else if (tag.getType() == Tag.DISCRETE_TYPE) {
            MD.setSQLDataType(Types.INTEGER);
        }
        else if (tag.getType() == Tag.STRING_TYPE) {
            MD.setSQLDataType(Types.CHAR);
        }
        else {
            MD.setSQLDataType(Types.DOUBLE);
        }
        MD.setMaxRange(tag.getMax());
        MD.setMinRange(tag.getMin());
        MD.setSourceColumn(name);
        metadataList.add(MD);

        if (secondaryList != null) {
            for (String secondaryName : secondaryList) {
                PCoSimulatorSecondary secondary = PCoSimulatorSecondary.getEnumValue(secondaryName);
                if (secondary != null) {
                    // Secondary columns are named "<tag>_<secondary>" and described as "<tag> :
                    // <secondary>", so secondary "Q" on tag "T1" gives column T1_Q described as
                    // "T1 : Q"; each keeps the tag's name as its source column.
                    MetaData MDForSecondary = new MetaData(name + "_" + secondaryName);
                    MDForSecondary.setColumnDescription(name + " : " + secondaryName);
                    if (secondary.getType().equals("Integer")) {
                        MDForSecondary.setSQLDataType(Types.INTEGER);
                    }
                    else if (secondary.getType().equals("LongVarChar")) {
                        MDForSecondary.setSQLDataType(Types.CHAR);
                    }

                    MDForSecondary.setMaxRange(0);
                    MDForSecondary.setMinRange(0);
                    MDForSecondary.setSourceColumn(name);
                    metadataList.add(MDForSecondary);
                }
            }
        }

        MetaData[] metadata = new MetaData[metadataList.size()];
        return metadataList.toArray(metadata);
    }

    /**
     * Builds the metadata dataset's columns: a TagName column followed by one VARCHAR column per
     * requested name, in order, each with range 0 to 1.
     */
    private MetaData[] getMetaDataForPCoMetadataRowset(List<String> metadataNamesList) {
        List<MetaData> metadataList = new ArrayList<MetaData>();

        if (metadataNamesList != null && metadataNamesList.size() > 0) {
            MetaData MD = new MetaData("TagName");
            MD.setColumnDescription("TagName");
            MD.setSQLDataType(Types.VARCHAR);
            MD.setMaxRange(1);
            MD.setMinRange(0);
            MD.setSourceColumn("TagName");
            metadataList.add(MD);

            for (String metadata : metadataNamesList) {
                MetaData MDMetadata = new MetaData(metadata);
                MDMetadata.setColumnDescription(metadata);
                MDMetadata.setSQLDataType(Types.VARCHAR);
                MDMetadata.setMaxRange(1);
                MDMetadata.setMinRange(0);
                MDMetadata.setSourceColumn(metadata);
                metadataList.add(MDMetadata);
            }
        }
        // The array holds the TagName column plus one column per name, so two requested names give
        // three columns.
        MetaData[] metadata = new MetaData[metadataNamesList.size() + 1];
        return metadataList.toArray(metadata);
    }
}
