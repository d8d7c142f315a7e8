/*
 * Lists the secondary values a PCo simulator can report, as a two-column dataset with one row per
 * PCoSimulatorSecondary constant giving its name and type text. It answers only when at least one
 * tag is selected. Otherwise it records a fatal NO_TAGS_SELECTED message and emits nothing. The
 * contents of the selected tags are never read.
 */
package com.sap.xmii.Illuminator.connectors.Simulator;

import java.sql.Types;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.simulator.TagCollection;
import com.sap.xmii.Illuminator.system.QueryData;

public class PCoSecondaryListQuery extends Query {

	public PCoSecondaryListQuery(Simulator connector) {
		super(connector);
	}

	public void doQuery(TagCollection tags, QueryData data) {
		if (tags != null && tags.getCount() > 0) {
			// Metadata is sent after DatasetStart and before any DataBegin. The column order, Name
			// then Type, must match the two PrintString calls made for each row.
			MetaData[] mydata = getMetaData();
			IDataConsumer myBuilder = data.getBuilder();
			myBuilder.DatasetStart();
			myBuilder.ProcessMetaData(mydata);
			for (PCoSimulatorSecondary metadata : PCoSimulatorSecondary
					.values()) {
				myBuilder.DataBegin();
				myBuilder.PrintString(metadata.getName());
				myBuilder.PrintString(metadata.getType());
				myBuilder.DataEnd();
			}
			myBuilder.DatasetEnd();
		} else {
			data.getMessageStore().addFatalMessage("NO_TAGS_SELECTED");
		}
	}

	/**
	 * Returning true makes PCoSimulator route this query through processDataQuery rather than
	 * processNameQuery.
	 */
	public boolean isDataQuery() {
		return true;
	}

	private MetaData[] getMetaData() {
		MetaData[] metadata = new MetaData[2];
		MetaData name = new MetaData();
		name.setColumnName("Name");
		name.setSourceColumn("Name");
		name.setSQLDataType(Types.LONGVARCHAR);
		name.setColumnDescription("");
		name.setMinRange(0.0);
		name.setMaxRange(1.0);

		MetaData type = new MetaData();
		type.setColumnName("Type");
		type.setSourceColumn("Type");
		type.setSQLDataType(Types.LONGVARCHAR);
		type.setColumnDescription("");
		type.setMinRange(0.0);
		type.setMaxRange(1.0);

		metadata[0] = name;
		metadata[1] = type;
		return metadata;
	}

}
