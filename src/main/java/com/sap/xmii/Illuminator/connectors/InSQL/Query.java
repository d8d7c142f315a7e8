/*
 * Abstract base for one request mode. It holds the connector and, for data queries, the tag type
 * and tag metadata that the caller sets before each processRequest call.
 */
package com.sap.xmii.Illuminator.connectors.InSQL;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

public abstract class Query implements IRequestProcessor {

	protected static final Logger LOG = new Logger(Query.class,
			LogCategory.CONNECTOR);

	protected InSQL insql;

	protected TagType tag;

	/**
	 * Replaced for each tag type in turn, so it is meaningful only during the matching
	 * processRequest call.
	 */
	protected MetaData[] mydata;

	public Query(InSQL connector) {
		this.insql = connector;
	}

	public void setMetaData(MetaData[] myData) {
		this.mydata = myData;
	}

	public MetaData[] getMetaData() {
		return mydata;
	}

	public void setTagType(TagType tType) {
		this.tag = tType;
	}

	public TagType getTagType() {
		return tag;
	}

	public InSQL getConnector() {
		return insql;
	}

	/**
	 * Returns column names in metadata order, or null when metadata is null.
	 */
	protected String[] getTagsNames(MetaData[] metadata) {

		String[] names = null;

		if (metadata != null) {			
			int size = metadata.length;
			names = new String[size];

			for (int i = 0; i < size; i++) {
				MetaData MD = metadata[i];
				names[i] = MD.getColumnName();
			}
		}

		return names;
	}

	/**
	 * Always throws, so no query instance can be cloned.
	 */
	public final Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}

}
