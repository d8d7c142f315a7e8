package com.sap.xmii.bobj.crystal.url;

import com.sap.xmii.bobj.crystal.jdbc.XMLResultSet;
import com.sap.xmii.bobj.crystal.util.Tracer;
import com.sap.xmii.bobj.crystal.util.XMLUtilities;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Lists the columns of a query.
 * 
 * This return document from this class will have one rowset with these 22 columns.
      <column name = "TABLE_CAT" type = "1"/>
      <column name = "TABLE_SCHEM" type = "1"/>
      <column name = "TABLE_NAME" type = "1"/>
      <column name = "COLUMN_NAME" type = "1"/>
      <column name = "DATA_TYPE" type = "5"/>
      <column name = "TYPE_NAME" type = "1"/>
      <column name = "COLUMN_SIZE" type = "4"/>
      <column name = "BUFFER_LENGTH" type = "4"/>
      <column name = "DECIMAL_DIGITS" type = "4"/>
      <column name = "NUM_PREC_RADIX" type = "4"/>
      <column name = "NULLABLE" type = "4"/>
      <column name = "REMARKS" type = "1"/>
      <column name = "COLUMN_DEF" type = "1"/>
      <column name = "SQL_DATA_TYPE" type = "4"/>
      <column name = "SQL_DATETIME_SUB" type = "4"/>
      <column name = "CHAR_OCTET_LENGTH" type = "4"/>
      <column name = "ORDINAL_POSITION" type = "4"/>
      <column name = "IS_NULLABLE" type = "1"/>
      <column name = "SCOPE_CATALOG" type = "1"/>
      <column name = "SCOPE_SCHEMA" type = "1"/>
      <column name = "SCOPE_TABLE" type = "1"/>
      <column name = "SOURCE_DATA_TYPE" type = "5"/>
 */
public class QueryColumnBrowser extends MIIURLProcessor {
	private static final String QUERY="QueryTemplate";
	private static final String ILLUMINATOR="Illuminator";
	private static final String ROWCOUNT="RowCount";

	private static final String TABLECAT="TABLE_CAT";
	private static final String TABLESCHEM="TABLE_SCHEM";
	private static final String TABLENAME="TABLE_NAME";
	public static final String COLUMNNAME="COLUMN_NAME";
	private static final String DATATYPE="DATA_TYPE";
	private static final String TYPENAME="TYPE_NAME";
	private static final String COLUMNSIZE="COLUMN_SIZE";
	private static final String BUFFERLENGTH="BUFFER_LENGTH";
	private static final String DECIMALDIGITS="DECIMAL_DIGITS";
	private static final String NUMPRECRADIX="NUM_PREC_RADIX";
	private static final String  NULLABLE="NULLABLE";
	private static final String REMARKS="REMARKS";
	private static final String COLUMNDEF="COLUMN_DEF";
	private static final String SQLDATATYPE="SQL_DATA_TYPE";
	private static final String SQLDATETIMESUB="SQL_DATETIME_SUB";
	private static final String CHAROCTETLENGTH="CHAR_OCTET_LENGTH";
	private static final String ORDINALPOS="ORDINAL_POSITION";
	private static final String ISNULLABLE="IS_NULLABLE";
	private static final String SCOPECAT="SCOPE_CATALOG";
	private static final String SCOPESCHEM="SCOPE_SCHEMA";
	private static final String SCOPETABLE="SCOPE_TABLE";
	private static final String SOURCEDATATYPE="SOURCE_DATA_TYPE";
	private static final String CR_SERVICE_NAME = "CrystalReportService";
	private static final String SERVICE="Service";
	private String queryName;
	private String catalog;
	private String schema;
	private Tracer tracerInst;
	private String errorMsgForException = "";	//When errors arise, we will prepare a string describing them

    
	/**
	 * Stores some information passed to the constructor
	 * 
	 * @param con
	 *            Contains information regarding the XMII Service.
	 * @param catalog
	 *            user passed catalog (a folder, one of their queries is inside this)
	 * @param schema
	 *            user passed schema
	 * @param queryName
	 *            the query whose columns are listed
	 * 
	 */
	public QueryColumnBrowser(URLConnection con,String catalog,String schema,String queryName) {
		super(con);
		tracerInst = Tracer.getInstance();
		this.catalog=catalog;
		this.schema=schema;
		this.queryName=queryName;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.xmii.bobj.crystal.url.MIIURLProcessor#getServiceName()
	 */
	public String      getServiceName() {
		return ILLUMINATOR;
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.xmii.bobj.crystal.url.MIIURLProcessor#getMode()
	 */
	public String      getMode() {
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.xmii.bobj.crystal.url.MIIURLProcessor#getAdditionalServiceParameters()
	 */
	public String      getAdditionalServiceParameters() {
		StringBuffer        buf = new StringBuffer();
			MIIURLProcessor.addQueryParameter2Buffer( buf, QUERY, queryName, true); //$NON-NLS-1$ //$NON-NLS-2$
			MIIURLProcessor.addQueryParameter2Buffer( buf, ROWCOUNT, "1", true); //$NON-NLS-1$ //$NON-NLS-2$
		    //append current service
		    MIIURLProcessor.addQueryParameter2Buffer( buf, SERVICE , CR_SERVICE_NAME   , false ); //$NON-NLS-1$ //$NON-NLS-2$
		
		return buf.toString();
	}





	/*
	 * SUPER CLASS METHOD (non-Javadoc)
	 * 
	 * @see com.sap.xmii.bobj.crystal.url.MIIURLProcessor#fillColumnMetaData(org.w3c.dom.Document,
	 *      org.w3c.dom.Document)
	 */
	public void fillColumnMetaData(Document xMIIResult, Document doc) {
		tracerInst.traceDebug("Query Column Browser: enter method fillColumnMetaData()");
		fillReturnDocumentColumnMetaData(doc);
	}


	/*
	 * WRITES XML FOR: rowset - columns - column - attributes   
	 * <column name="TABLE_CAT" type="1"/>
      <column name = "TABLE_SCHEM" type = "1"/>
      <column name = "TABLE_NAME" type = "1"/>
      <column name = "COLUMN_NAME" type = "1"/>
      <column name = "DATA_TYPE" type = "5"/>
      <column name = "TYPE_NAME" type = "1"/>
      <column name = "COLUMN_SIZE" type = "4"/>
      <column name = "BUFFER_LENGTH" type = "4"/>
      <column name = "DECIMAL_DIGITS" type = "4"/>
      <column name = "NUM_PREC_RADIX" type = "4"/>
      <column name = "NULLABLE" type = "4"/>
      <column name = "REMARKS" type = "1"/>
      <column name = "COLUMN_DEF" type = "1"/>
      <column name = "SQL_DATA_TYPE" type = "4"/>
      <column name = "SQL_DATETIME_SUB" type = "4"/>
      <column name = "CHAR_OCTET_LENGTH" type = "4"/>
      <column name = "ORDINAL_POSITION" type = "4"/>
      <column name = "IS_NULLABLE" type = "1"/>
      <column name = "SCOPE_CATALOG" type = "1"/>
      <column name = "SCOPE_SCHEMA" type = "1"/>
      <column name = "SCOPE_TABLE" type = "1"/>
      <column name = "SOURCE_DATA_TYPE" type = "5"/> 
	 */
	public void fillReturnDocumentColumnMetaData(Document doc) {
		tracerInst.traceDebug("Query Column Browser: enter method fillReturnDocumentColumnMetaData()");
		Element columns = XMLUtilities.getColumnsElementFromFirstRowset(doc);
		XMLUtilities.addNewColumnItem(doc, columns, TABLECAT, java.sql.Types.CHAR); 
		XMLUtilities.addNewColumnItem(doc, columns, TABLESCHEM, java.sql.Types.CHAR); 
		XMLUtilities.addNewColumnItem(doc, columns, TABLENAME, java.sql.Types.CHAR); 
		XMLUtilities.addNewColumnItem(doc, columns, COLUMNNAME, java.sql.Types.CHAR); 
		XMLUtilities.addNewColumnItem(doc, columns, DATATYPE, java.sql.Types.SMALLINT); 
		XMLUtilities.addNewColumnItem(doc, columns, TYPENAME, java.sql.Types.CHAR); 
		XMLUtilities.addNewColumnItem(doc, columns, COLUMNSIZE, java.sql.Types.INTEGER); 
		XMLUtilities.addNewColumnItem(doc, columns, BUFFERLENGTH, java.sql.Types.INTEGER); 
		XMLUtilities.addNewColumnItem(doc, columns, DECIMALDIGITS, java.sql.Types.INTEGER); 
		XMLUtilities.addNewColumnItem(doc, columns, NUMPRECRADIX, java.sql.Types.INTEGER);
		XMLUtilities.addNewColumnItem(doc, columns, NULLABLE, java.sql.Types.INTEGER);
		XMLUtilities.addNewColumnItem(doc, columns, REMARKS, java.sql.Types.CHAR); 
		XMLUtilities.addNewColumnItem(doc, columns, COLUMNDEF, java.sql.Types.CHAR); 
		XMLUtilities.addNewColumnItem(doc, columns, SQLDATATYPE, java.sql.Types.INTEGER);
		XMLUtilities.addNewColumnItem(doc, columns, SQLDATETIMESUB, java.sql.Types.INTEGER); 
		XMLUtilities.addNewColumnItem(doc, columns, CHAROCTETLENGTH, java.sql.Types.INTEGER); 
		XMLUtilities.addNewColumnItem(doc, columns, ORDINALPOS, java.sql.Types.INTEGER); 
		XMLUtilities.addNewColumnItem(doc, columns, ISNULLABLE, java.sql.Types.CHAR); 
		XMLUtilities.addNewColumnItem(doc, columns, SCOPECAT, java.sql.Types.CHAR); 
		XMLUtilities.addNewColumnItem(doc, columns, SCOPESCHEM, java.sql.Types.CHAR); 
		XMLUtilities.addNewColumnItem(doc, columns, SCOPETABLE, java.sql.Types.CHAR); 
		XMLUtilities.addNewColumnItem(doc, columns, SOURCEDATATYPE, java.sql.Types.SMALLINT); 
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.xmii.bobj.crystal.url.MIIURLProcessor#buildResultSetRows(org.w3c.dom.Document,
	 *      org.w3c.dom.Document)
	 */
	public void buildResultSetRows(Document xMIIResponse, Document resultDoc) {
		tracerInst.traceDebug("Query Column Browser: enter method buildResultSetRows()");
 
		//create a new document with empty rowSet and column that will hold the metadata from the query
		Document scrXML =XMLUtilities.defineEmptyRowsetAndColumnsIllumDoc();
        
		//Fill the column meta data of this document, will be used to identify the metadata when we create the
		//rowset object
		SingleQueryExecutionProcessor.fillColumnMetaData(xMIIResponse,scrXML,queryName,null);
		/* Add the columns, rows and metadata to the xmlc object 
		 * the purpose is to create a result set and then retrieve the metadata
		 */
		XMLResultSet responseResultSet=new XMLResultSet(null,scrXML);
		//will be building the structure of the xml we need for the resultSet.
		Element outputRowset = XMLUtilities.getRowsetElementFromFirstRowset(resultDoc);
	   try {	
		//the number of columns in our metadata result set is the easy way to find out the number of rows we need in our
		//result setrows in the document we are going to build
		for (int i = 0; i < responseResultSet.getMetaData().getColumnCount(); i++) {
			//Create a new blank row for the output document
			Element row = XMLUtilities.addNewRow(resultDoc, outputRowset);
			
			XMLUtilities.addNewRowElement(resultDoc, row,TABLECAT, catalog); 
			
			//a null schema is written as "---"
			if (null==schema)	
				schema="---";
			XMLUtilities.addNewRowElement(resultDoc, row,TABLESCHEM, schema); 
			
			XMLUtilities.addNewRowElement(resultDoc, row,TABLENAME, queryName); 
			
			XMLUtilities.addNewRowElement(resultDoc, row,COLUMNNAME, responseResultSet.getMetaData().getColumnName(i+1)); 
			
			XMLUtilities.addNewRowElement(resultDoc, row,DATATYPE, Integer.toString(responseResultSet.getMetaData().getColumnType(i+1))); 
			
			XMLUtilities.addNewRowElement(resultDoc, row,TYPENAME, responseResultSet.getMetaData().getColumnTypeName(i+1)); 
			
			XMLUtilities.addNewRowElement(resultDoc, row,COLUMNSIZE, Integer.toString(responseResultSet.getMetaData().getPrecision(i+1))); 
			
			XMLUtilities.addNewRowElement(resultDoc, row,BUFFERLENGTH, "0"); 
			
			XMLUtilities.addNewRowElement(resultDoc, row,DECIMALDIGITS, Integer.toString(responseResultSet.getMetaData().getScale(i+1))); 
			
			XMLUtilities.addNewRowElement(resultDoc, row,NUMPRECRADIX, "10"); 
			
			XMLUtilities.addNewRowElement(resultDoc, row,NULLABLE, Integer.toString(ResultSetMetaData.columnNullable));
			
			XMLUtilities.addNewRowElement(resultDoc, row,REMARKS, "---"); 
			
			XMLUtilities.addNewRowElement(resultDoc, row,COLUMNDEF, "---"); 
			
			XMLUtilities.addNewRowElement(resultDoc, row,SQLDATATYPE, "0"); 
			
			XMLUtilities.addNewRowElement(resultDoc, row,SQLDATETIMESUB, "0"); 
			
			XMLUtilities.addNewRowElement(resultDoc, row,CHAROCTETLENGTH, Integer.toString(responseResultSet.getMetaData().getColumnDisplaySize(i+1))); 
			
			XMLUtilities.addNewRowElement(resultDoc, row,ORDINALPOS, Integer.toString(i+1)); 
			
			XMLUtilities.addNewRowElement(resultDoc, row,ISNULLABLE, "YES"); 
			
			XMLUtilities.addNewRowElement(resultDoc, row,SCOPECAT,"---"); 
			
			XMLUtilities.addNewRowElement(resultDoc, row,SCOPESCHEM, "---"); 
			
			XMLUtilities.addNewRowElement(resultDoc, row,SCOPETABLE, "---"); 
			
			XMLUtilities.addNewRowElement(resultDoc, row,SOURCEDATATYPE,"NA");         
			
			 
		}
	  } 
	  catch(SQLException sqlex) {
		  errorMsgForException = "Error while building the ResultSet Rows" + sqlex.getMessage();
		  tracerInst.traceError(errorMsgForException);
	  }
	  tracerInst.traceDebug("Query Column Browser: leave method buildResultSetRows()");
	}
}
