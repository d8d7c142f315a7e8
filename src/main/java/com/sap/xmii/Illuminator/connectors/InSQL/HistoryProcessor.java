package com.sap.xmii.Illuminator.connectors.InSQL;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.builder.DataPrinter;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Writes the rows of an InSQL history query ("SELECT DateTime, tag1, tag2 ... FROM ...History")
 * as one dataset: a DateTime column followed by one column per tag.
 */
public class HistoryProcessor {

	private static final Logger LOG = new Logger(HistoryProcessor.class, LogCategory.CONNECTOR);

	private InSQL connector;

	public HistoryProcessor(InSQL insql) {
		connector = insql;
	}

	/**
	 * The date column comes first, then the tags in the order of the SELECT list.
	 */
	private MetaData[] preProcessMetaData(MetaData[] tags) {
		MetaData[] metaD = new MetaData[tags.length + 1];
		metaD[0] = createDateColumn();
		System.arraycopy(tags, 0, metaD, 1, tags.length);
		return metaD;
	}

	private MetaData createDateColumn() {
		MetaData MD = new MetaData("DateTime");
		MD.setSQLDataType(java.sql.Types.TIMESTAMP);
		return MD;
	}

	/**
	 * Writes the dataset; rows beyond the row count of the request are read but not printed. The
	 * column types come from the result set, which holds the date column and then the tags.
	 */
	public void processData(ResultSet rs, MetaData[] tags, QueryData data) {
		try {
			MetaData[] curData = preProcessMetaData(tags);
			int iCols = Math.min(rs.getMetaData().getColumnCount(), curData.length);
			int[] oAllTypes = new int[iCols];
			for (int i = 0; i < iCols; i++) {
				oAllTypes[i] = rs.getMetaData().getColumnType(i + 1);
				curData[i].setSQLDataType(oAllTypes[i]);
			}

			IDataConsumer myBuilder = data.getBuilder();
			myBuilder.DatasetStart();
			myBuilder.ProcessMetaData(curData);

			int MaxRows = connector.getParameters().getRowCount();
			int rowcounter = 0;
			while (rs.next()) {
				if (rowcounter < MaxRows) {
					myBuilder.DataBegin();
					for (int i = 1; i <= iCols; i++) {
						DataPrinter.PrintData(oAllTypes[i - 1], rs, i, myBuilder);
					}
					myBuilder.DataEnd();
				}
				rowcounter++;
			}
			myBuilder.DatasetEnd();
		} catch (SQLException ex) {
			LOG.error("Error processing history data", ex);
			ErrorHandler.handleError(this, ex);
		}
	}
}
