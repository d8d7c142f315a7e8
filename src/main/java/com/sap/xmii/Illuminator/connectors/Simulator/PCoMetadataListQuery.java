/*
 * Lists every PCoSimulatorMetadata entry as a row of name and type under a fixed two-column
 * layout. A request must still select at least one tag, although the rows themselves do not depend
 * on the tags, so the output is the same for any non-empty selection.
 */
package com.sap.xmii.Illuminator.connectors.Simulator;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.simulator.TagCollection;
import com.sap.xmii.Illuminator.system.QueryData;

import java.sql.Types;

public class PCoMetadataListQuery extends Query {
    public PCoMetadataListQuery(Simulator connector) {
        super(connector);
    }

    @Override
    public void doQuery(TagCollection tags, QueryData data) {
        // A null or empty tag collection yields a fatal message and no dataset.
        if (tags == null || tags.getCount() <= 0) {
            data.getMessageStore().addFatalMessage("NO_TAGS_SELECTED");
            return;
        }
        MetaData[] mydata = getMetaData();
        IDataConsumer myBuilder = data.getBuilder();
        myBuilder.DatasetStart();
        myBuilder.ProcessMetaData(mydata);
        // Rows follow the enum's declaration order, one per constant.
        for (PCoSimulatorMetadata metadata : PCoSimulatorMetadata.values()) {
            myBuilder.DataBegin();
            myBuilder.PrintString(metadata.getName());
            myBuilder.PrintString(metadata.getType());
            myBuilder.DataEnd();
        }
        myBuilder.DatasetEnd();
    }

    @Override
    public boolean isDataQuery() {
        return true;
    }

    /**
     * Two columns, Name and Type, both LONGVARCHAR with range 0 to 1.
     */
    private MetaData[] getMetaData() {
        MetaData[] metadata = new MetaData[2];

        MetaData name = new MetaData();
        name.setColumnName("Name");
        name.setSourceColumn("Name");
        name.setSQLDataType(Types.LONGVARCHAR);
        name.setColumnDescription("");
        name.setMinRange(0);
        name.setMaxRange(1);

        MetaData type = new MetaData();
        type.setColumnName("Type");
        type.setSourceColumn("Type");
        type.setSQLDataType(Types.LONGVARCHAR);
        type.setColumnDescription("");
        type.setMinRange(0);
        type.setMaxRange(1);

        metadata[0] = name;
        metadata[1] = type;
        return metadata;
    }
}
