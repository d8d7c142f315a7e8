package com.sap.xmii.Illuminator.connectors.InSQL;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.system.QueryData;

/**
 * Mode=Current: the latest stored value of each tag from the live table, one dataset a tag,
 * the same query as the PCo connector's SelectedView=Current.
 */
public final class CurrentQuery extends Query implements IRequestProcessor {

	public CurrentQuery(InSQL insql) {
		super(insql);
	}

	/** Runs the query for the tags of the current tag type, as TagRetrieveQueryPCo does for its view. */
	public void processRequest(QueryData data) {
		TagRetrieveQueryPCo query = new TagRetrieveQueryPCo(insql);
		query.setTagType(tag);
		query.setMetaData(mydata);
		query.doCurrentQuery(data);
	}
}
