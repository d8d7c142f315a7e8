package com.sap.xmii.Illuminator.tools.builder;

import com.sap.lhcommon.common.VariantData;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.bobj.crystal.sql.ColumnSelector;
import com.sap.xmii.bobj.crystal.sql.SelectStatement;
import com.sap.xmii.bobj.crystal.sql.TableFilter;
import com.sap.xmii.protocol.Property;
import com.sap.xmii.protocol.ProtocolException;
import com.sap.xmii.protocol.ProtocolReader;
import com.sap.xmii.protocol.ProtocolWriter;
import com.sap.xmii.protocol.ResultModel;
import com.sap.xmii.protocol.ResultModelUtils;
import com.sap.xmii.protocol.Table;
import com.sap.xmii.system.Logger;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.OutputStream;

/**
 * Builds the xMII protocol, for the transformation to CRXML
 */
public class CRXMLBuilder extends xMIIProtocolBuilder {
	
	/**
	 * Writes the protocol into an in-memory buffer first, then reads it back, filters it and
	 * writes it to the parent's own output stream.
	 */
	private static final Logger LOG = new Logger(CRXMLBuilder.class);	
	
	private String selectStatement = null; 
	private ByteArrayOutputStream outputStream = null;
	private OutputStream finalResultStream = null; 
	
	private String queryTemplate = null;

	/**
	 * Constructor for the class 
	 * @param ParentData QueryData of the parent query
	 * @param outputStream String Result Stream
	 */
	public CRXMLBuilder(QueryData ParentData, OutputStream outputStream ) throws ProtocolException
	{
	  super(ParentData, outputStream);
	  
	  // The filtered result goes to the parent's stream, not the one handed to the superclass.
	  finalResultStream = ParentData.getOutputStream(); 
	  // The stream passed in must be a ByteArrayOutputStream, or this cast throws
	  // ClassCastException.
	  this.outputStream = (ByteArrayOutputStream)outputStream;
	  queryTemplate = ParentData.getParameters().getParameter("QueryTemplate");	  
	  this.selectStatement = ParentData.getParameters().getParameter("SelectStatement");
	}
	
	/**
	 * Flushed the data from the ProtocolBuilder to 
	 * the required stream.
	 */
	protected void flushStream() throws Exception {
		// The superclass flush must run first so the buffer holds the whole protocol before it is
		// read back.
		super.flushStream();
		
		//create an input stream to hold the array of bytes 
		DataInputStream inputStream = 
			new DataInputStream(new BufferedInputStream(new ByteArrayInputStream(outputStream.toByteArray())));
		
		ProtocolReader protReader = new ProtocolReader(inputStream);
		ResultModel resultSetModel = (ResultModel)protReader.getDataModel();
		
		//Add the Table Name to the Resultset Model since we are dealing with a single Table in CR 
		resultSetModel.getProperties().put("tableName", 
				new Property("TableName",new VariantData(queryTemplate)));			
		
		// All tables are merged into one, since the select is applied to a single table named
		// after the query template.
		resultSetModel.firstTable();
		ResultModel combinedResModel = ResultModelUtils.combineTables(resultSetModel, false);
		combinedResModel.firstTable();
		Table filteredTable = filterResult(combinedResModel);
		// Tables are replaced while the model's properties, including tableName, are kept for the
		// writer.
		resultSetModel.removeAllTables();
		resultSetModel.addTable(filteredTable);			
		
		//write the result set for the intended Output stream 
		ProtocolWriter protWriter = 
			new ProtocolWriter(new DataOutputStream(finalResultStream));
		
		protWriter.writeData(resultSetModel);
		finalResultStream.flush();
	}   
	
	/* 
	 * Filters the result set to produce the correct types and format 
	 */
	private Table filterResult(ResultModel completeData) throws Exception 
	{		
		Table rsTable = null; 
		try
		{
			SelectStatement selstmnt = 
				SelectStatement.getSelectStatement(selectStatement);
			
			rsTable = TableFilter.filterSingleTable(completeData, selstmnt);
			// The statement is split on single spaces, so sql[1] is the token after the first
			// space, for example "*" in "SELECT * FROM T". A statement without a space throws
			// ArrayIndexOutOfBoundsException.
			String[] sql = selectStatement.split(" ");
			
			if(sql != null && sql.length > 0 &&  !sql[1].equals("*") )
			{
				// Column selection runs only when the select list is not "*"; the table name comes
				// from the property set in flushStream.
				rsTable = ColumnSelector.select(
						completeData.getProperties().get("tableName")
						.getValue().stringValue(),
						rsTable,selstmnt);
			}
		}
		catch (ProtocolException ex2) 
		{
			LOG.error("Error while filtering the result set ",ex2);
			throw ex2;			
		}			
		catch (Exception ex) 
		{
			LOG.error("Error while filtering the result set ",ex);
			throw ex;			
		}
		
		return rsTable; 
	} 	
}
