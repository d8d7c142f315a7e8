package com.sap.xmii.Illuminator.connectors.InSQL;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.system.QueryData;

/**
 * Mode=HistoryEvent: every stored value of each tag between the start and end date (delta
 * retrieval), one dataset a tag, the same query as the PCo connector's default view.
 */
public final class HistoryEventQuery extends Query implements IRequestProcessor {

	public HistoryEventQuery(InSQL insql) {
		super(insql);
	}

	/** Runs the query for the tags of the current tag type, as TagRetrieveQueryPCo does for its view. */
	public void processRequest(QueryData data) {
		TagRetrieveQueryPCo query = new TagRetrieveQueryPCo(insql);
		query.setTagType(tag);
		query.setMetaData(mydata);
		query.doHistoryEventQuery(data);
	}
}
