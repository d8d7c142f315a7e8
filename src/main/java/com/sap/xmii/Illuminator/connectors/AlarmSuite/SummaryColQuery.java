/*
 * Answers a column-list request by printing each SummaryColumns name through a ListProcessor under
 * the heading ColumnName.
 */
package com.sap.xmii.Illuminator.connectors.AlarmSuite;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.server.ListProcessor;
import com.sap.xmii.Illuminator.system.QueryData;

public final class SummaryColQuery extends Query implements IRequestProcessor {
	public SummaryColQuery(AlarmSuite alarmsuite) {
		super(alarmsuite);
	}
	public void processRequest(QueryData data) {
		ListProcessor LP = new ListProcessor(data.getBuilder());
		new SummaryColumns();
		LP.processData(SummaryColumns.Columns, "ColumnName");
	}
}
