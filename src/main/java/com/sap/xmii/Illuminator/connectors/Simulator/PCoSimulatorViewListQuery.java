/*
 * Answers the view list request with a fixed two-column dataset of Name and IsStandard, holding
 * the rows Current, Event and Interpolate, each marked "1". No tag or parameter is read. Because
 * isDataQuery is false, PCoSimulator sends this query through processNameQuery. Event and
 * Interpolate are the SelectedView values that PCoSimulator maps to History mode during a tag
 * retrieve.
 */
package com.sap.xmii.Illuminator.connectors.Simulator;

import java.sql.Types;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.simulator.TagCollection;
import com.sap.xmii.Illuminator.system.QueryData;

/**
 * Processes the "Views" list query for a PCo simulator connection.
 *  
 */
public class PCoSimulatorViewListQuery extends Query {

    
	public PCoSimulatorViewListQuery(Simulator connector) {
		super(connector);
	}
	/*
		This function prepares the response containing the list of views 
		available to execute
	*/
    public void doQuery(TagCollection tags, QueryData data)
    {
		MetaData[] mydata = getMetaData();
		IDataConsumer myBuilder=data.getBuilder();
	
		myBuilder.DatasetStart();
        myBuilder.ProcessMetaData(mydata);
        
        // Each row prints its values in the column order set by getMetaData: the name first, then
        // the IsStandard flag. The flag is written as the text "1" even though that column is
        // declared BOOLEAN.
        myBuilder.DataBegin();
        myBuilder.PrintString("Current");
        myBuilder.PrintString("1");
        myBuilder.DataEnd();
        
		myBuilder.DataBegin();
        myBuilder.PrintString("Event");
        myBuilder.PrintString("1");
        myBuilder.DataEnd();
        
        myBuilder.DataBegin();
        myBuilder.PrintString("Interpolate");
        myBuilder.PrintString("1");
        myBuilder.DataEnd();
        
        myBuilder.DatasetEnd();        
    }
    
//	This function indicates if the execution mode is a Data Query. 
	
	public boolean isDataQuery(){
		return false;
}
		
	/**
	 * The column order here fixes the print order in doQuery, so reordering or adding a column
	 * means changing every row written there.
	 */
	private MetaData[] getMetaData(){
		MetaData[] metadata = new MetaData[2];
		MetaData name= new MetaData();
		name.setColumnName("Name");
		name.setSourceColumn("Name");
		name.setSQLDataType(Types.LONGVARCHAR);
		name.setColumnDescription("");
		name.setMinRange(0.0);
		name.setMaxRange(1.0);
	
		MetaData isStandard= new MetaData();
		isStandard.setColumnName("IsStandard");
		isStandard.setSourceColumn("IsStandard");
		isStandard.setSQLDataType(Types.BOOLEAN);
		isStandard.setColumnDescription("");
		isStandard.setMinRange(0.0);
		isStandard.setMaxRange(1.0);

		metadata[0] = name;
		metadata[1] = isStandard;
		
		return metadata;
	}
    
}
