/*
 * Filters the first table of a result model by the WHERE conditions of a parsed select statement.
 * The table's name is read from the model properties and resolved to the statement's table and
 * alias. The conditions for that table are grouped by column. Every row is then kept only if each
 * condition on each column matches the row's value in that column.
 */
package com.sap.xmii.bobj.crystal.sql;

import com.sap.lhcommon.common.VariantData;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.bobj.crystal.error.XMIIException;
import com.sap.xmii.bobj.crystal.util.Tracer;
import com.sap.xmii.protocol.ResultModel;
import com.sap.xmii.protocol.Table;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class TableFilter {
	private static Tracer tracerInst = Tracer.getInstance();
	private static String errorMsgForException="";
	
	
	private TableFilter(){}
	
	public static Table filterSingleTable(ResultModel rsModel,SelectStatement stat) throws Exception{
		// Moves the model to its first table so that getTable returns it.
		rsModel.firstTable();
		Table rsTable  = rsModel.getTable();
		Table resultTable   = new Table(rsTable.getMetaData());

		//If no where statement exists no filter on document is necessary
		if(!stat.isWhereFiltersExist())
		{
			tracerInst.traceDebug("TableFilter:filterSingleTable:Returning Table since no filetr exists");
			// The unfiltered source table itself is returned, not the empty copy.
			return rsTable;
		}

		//Find the table name of the document
		String tableName = null;
		// The name is looked up only when the table has columns, so a table without columns ends
		// in the exception below.
		if(rsTable.getMetaData().getCount()>0)
			tableName=rsModel.getProperties().get("tableName").getValue().stringValue();
		if(tableName==null)
		{
			errorMsgForException="Document filter.filterSingleTable: No table name found in document";
			tracerInst.traceError(errorMsgForException);
			throw new XMIIException(errorMsgForException);
		}
		SelectTable tab = stat.getTableForTableName(tableName);
		if(tab==null)
		{
			errorMsgForException="Document filter.filterSingleTable: No matching table name exists in select statment";
			tracerInst.traceError(errorMsgForException);
			throw new XMIIException(errorMsgForException);
		}
		String tableAlias = tab.getAlias();
		SelectWhereStatementComponent[] comps = stat.getWhereParametersForTablename(tableName);
		//Group the where elements by column 
		HashMap columnMap = new HashMap();
		for(int i=0;i<comps.length;i++)
		{
			ArrayList list;
			if(columnMap.containsKey(comps[i].getColumnName()))
			{
				 list = (ArrayList)columnMap.get(comps[i].getColumnName());
			}
			else{
				list = new ArrayList();
			}
			list.add(comps[i]);
			columnMap.put(comps[i].getColumnName(), list);
		}
		 rsTable.firstRow();
		// Row data is read from the table cursor, so the cursor has to be rewound first and
		// advanced at the end of each pass.
		for (int i=0;i < rsTable.getRowCount();i++){
			ArrayList<VariantData> row = rsTable.getRowData();
			boolean match = true; //=> insert row?
			Iterator it = columnMap.keySet().iterator();
			// All conditions are effectively AND-joined: the first failing condition ends the
			// checks for the row.
			while(it.hasNext() && match){
				//get each column value
				String columnName = (String)it.next();
				// Column names are resolved case-insensitively, and a column with conditions that
				// is absent from the table raises SQLException.
				String columnValue = (row.get(findColumnByName(Arrays.asList(rsTable.getMetaData().getMetaDataArray()),columnName))).stringValue();
				// A null value skips every check for that column, so the row can still be kept.
				if(columnValue!=null){
					//get all where clause check elements for this column				
					ArrayList list = (ArrayList)columnMap.get(columnName);
					for(int j=0;j<list.size();j++){
						SelectWhereStatementComponent comp = (SelectWhereStatementComponent)list.get(j);
						if(!comp.matches(tableAlias, columnName, columnValue))
						{
							match=false;
							break;
						}
					}
				}
			}
			//all comparisons were true
			if(match)
				resultTable.addRow(row);
			rsTable.nextRow();
		}
		// Marks the result table complete after all rows have been added.
		resultTable.finishedReading();
		tracerInst.traceDebug("TableFilter:filterSingleTable:DocumentFilter.filter Filter result :"+resultTable.getRowCount());
		return resultTable;
	}
	
	//search a list of MetaData columns and return the index,
	//throws an SQLException if no column with the given name is found
	public static int findColumnByName(List columnList, String name) throws SQLException{		
		int pos = -1;
		for(int i=0;i<columnList.size();i++){
			MetaData metaData = (MetaData)columnList.get(i);
			String currentColName = metaData.getColumnName();
			if (currentColName.equalsIgnoreCase(name)){
				pos = i;
				break;
			}
		}
		if (pos ==-1){
			errorMsgForException = "Column with name "+ name +" could not be found in ResultSetMetaData.findColumnByName";
			tracerInst.traceError (errorMsgForException);
			throw new SQLException(errorMsgForException);
		}
		return pos;
	}
}
