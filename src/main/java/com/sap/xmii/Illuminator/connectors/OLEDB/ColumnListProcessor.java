/*
 * Asks the UDC service for the columns of one table: the table name is the column group from the
 * connector's database parameters, sent with mode COLUMNLIST through a UDCQuery that fills the
 * request's builder.
 */
package com.sap.xmii.Illuminator.connectors.OLEDB;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.system.QueryData;

import java.util.HashMap;

public class ColumnListProcessor extends Processor
{

	public ColumnListProcessor(OLEDB connector)
	{
		super(connector);
	}

	public void processRequest(QueryData data) 
	{
		//get the Group Name
		String tableName = connector.getDBParameters().getColGroup();
		// A null or empty group ends the request before any socket is opened.
		if(StringUtil.isNullOrEmpty(tableName))
			throw new LHException("NO_TABLE_NAME_ERROR");

		//build execution context
		HashMap params = new HashMap();
		params.put("MODE", "COLUMNLIST");
		params.put("TABLENAME", tableName);

		//do query
		UDCQuery query = new UDCQuery(connector.getUDCParameters());
		query.doQuery(data, params);
	}

}
