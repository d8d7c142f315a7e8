package com.sap.xmii.Illuminator.connectors.InSQL;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.system.QueryData;

/**
 * Mode=History: the values of the tags at evenly spaced times between the start and end date
 * (cyclic retrieval), the same query as the PCo connector's SelectedView=Interpolate.
 */
public final class HistoryQuery extends Query implements IRequestProcessor {

	public HistoryQuery(InSQL insql) {
		super(insql);
	}

	/** Runs the query for the tags of the current tag type, as TagRetrieveQueryPCo does for its view. */
	public void processRequest(QueryData data) {
		TagRetrieveQueryPCo query = new TagRetrieveQueryPCo(insql);
		query.setTagType(tag);
		query.setMetaData(mydata);
		query.doHistoryQuery(data);
	}
}
