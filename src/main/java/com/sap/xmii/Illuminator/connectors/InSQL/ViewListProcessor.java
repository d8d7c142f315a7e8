/*
 * Emits one dataset with the columns Name and IsStandard and three rows: Current, Event and
 * Interpolate, each with IsStandard set to 1. These are the SelectedView values that
 * TagRetrieveQueryPCo dispatches on, where Event falls through to its default branch.
 */
package com.sap.xmii.Illuminator.connectors.InSQL;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.QueryData;

import java.sql.Types;

/**
 * Returns the fixed list of view names that can be queried
 * through the InSQL connector.
 *
 */
public class ViewListProcessor extends Query implements IRequestProcessor {
  
  public ViewListProcessor(InSQL insql){
		super(insql);
	}
	
	public void processRequest(QueryData data) {

			IDataConsumer builder = data.getBuilder();
			builder.DatasetStart();
			builder.ProcessMetaData(createMetaData());
			builder.DataBegin();
			builder.PrintString("Current");
			builder.PrintString("1");
			builder.DataEnd();
			builder.DataBegin();
			builder.PrintString("Event");
			builder.PrintString("1");
			builder.DataEnd();
			builder.DataBegin();
			builder.PrintString("Interpolate");
			builder.PrintString("1");
			builder.DataEnd();
			builder.DatasetEnd();

	}
	
	/**
	 * Only IsStandard is given a SQL type, BOOLEAN; processRequest supplies its value as the
	 * string 1.
	 */
	public MetaData[] createMetaData(){
	
  		MetaData[] metaData = new MetaData[2];
		MetaData mdata = new MetaData("Name");
  		mdata.setSourceColumn("Name");
  		metaData[0] = mdata;
  		mdata = new MetaData("IsStandard");
  		mdata.setSourceColumn("IsStandard");
  		mdata.setSQLDataType(Types.BOOLEAN);
  		metaData[1] = mdata;
		return metaData;
	}

}
