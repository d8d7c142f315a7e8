package com.sap.xmii.Illuminator.connectors.Simulator;

import java.sql.Types;

import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.simulator.TagCollection;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

/**
 * Base class for simulator queries.
 * It receives a list of tags, then adds meta-data / reformats them for output.
 * 
 *  
 */
public abstract class Query {

	protected static final Logger LOG = new Logger(Query.class, LogCategory.CONNECTOR);
	/**
	 * The connector whose simulator clock and settings this query reads.
	 */
	protected Simulator sim;
	
	public Query(Simulator connector) {
		sim = connector;
	}
	public abstract void doQuery(TagCollection tags, QueryData data);

	public abstract boolean isDataQuery();
	
	public Simulator getConnector() {
		return sim;
	}

	/**
	 * Given a list of column metadata, return an array of
	 * Strings that contain the column names.
	 * 
	 * @param metadata a array of MetaData objects
	 * @return the list of tag names as a array of Strings
	 */
	protected String[] getTagsNames(MetaData[] metadata) {
		// Null input gives null, not an empty array.
		String[] names = null;
		if(metadata != null) {
			int size = metadata.length;
			names = new String[size];
			for (int i = 0; i < size; i++) {
				MetaData MD = metadata[i];
				names[i] = MD.getColumnName();
			}
		}
		return names;
	}
	
	/* 
	 * Prepends a DateTime timestamp column to the given metadata.
	 */
	protected MetaData[] addDateTime(MetaData[] originalMD){
		// Index 0 holds the timestamp, so element i of the input moves to i+1; doQuery in
		// subclasses relies on this offset.
		MetaData[] newData = new MetaData[originalMD.length + 1];
		MetaData MD = new MetaData("DateTime");
		MD.setSQLDataType(Types.TIMESTAMP);
		newData[0] = MD;
		for(int i = 1; i < newData.length; i++){
			newData[i] = originalMD[i-1];
		}
		return newData;
	}
	
	@Override
	public final Object clone() throws CloneNotSupportedException {
		// Queries hold a connector reference and cannot be cloned.
		throw new CloneNotSupportedException();
	}
}
