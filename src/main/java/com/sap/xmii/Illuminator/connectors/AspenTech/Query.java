/*
 * Base for the connector's request processors: it holds the owning IP21 connector and the tag
 * metadata a subclass reads while processing. Metadata must be set through setMetaData before
 * processing, and cloning is refused.
 */
package com.sap.xmii.Illuminator.connectors.AspenTech;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

public abstract class Query implements IRequestProcessor {
	
	protected static final Logger LOG = new Logger(Query.class, LogCategory.CONNECTOR);
	
	private IP21 connector;
	private MetaData[] mydata;

	public Query (IP21 parent) {
		connector = parent;
	}

	public void setMetaData (MetaData[] data)
	{
		mydata = data;
	} 
	
	public MetaData[] getMetaData()
	{
		return mydata;
	}
	
	protected IP21 getConnector()
	{
		return connector;
	}
	
	@Override
	public final Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}
}
