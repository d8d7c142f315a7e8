package com.sap.xmii.bobj.crystal.url;

import com.sap.xmii.bobj.crystal.util.StringUtilities;
import com.sap.xmii.bobj.crystal.util.Tracer;
import com.sap.xmii.bobj.crystal.util.XMLUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Lists the queries inside a folder and its subfolders.
 *  
 * This return document from this class will have one rowset with these ten columns.
 * 
 */
public class FolderQueryBrowser extends MIIURLProcessor {
	private static final String CATALOG="Catalog";
	private static final String LISTALLQUERIES="LoadFilesInsideFolderAndSubfolders";
	private static final String CLASS="Class";
	private static final String FOLDER="Folder";
	private static final String OBJECTNAME="ObjectName";
	private static final String PATH="FilePath";

	private static final String TABLECAT="TABLE_CAT";
	private static final String TABLESCHEM="TABLE_SCHEM";
	public static final String TABLENAME="TABLE_NAME";
	private static final String TABLETYPE="TABLE_TYPE";
	private static final String REMARKS="REMARKS";
	private static final String TYPECAT="TYPE_CAT";
	private static final String TYPESCHEMA="TYPE_SCHEMA";
	private static final String TYPENAME="TYPE_NAME";
	private static final String SELFREF="SELF_REFERENCING_COL_NAME";
	private static final String REFGEN="REF_GENERATION";

	private Tracer tracerInst;
	private String catalog;
	private String schema;
	private String errorMsgForException = "";	//When errors arise, we will prepare a string to be put in an XMIIException
	
	/**
	 * Stores some information passed to the constructor
	 * 
	 * @param con
	 *            Contains information regarding the XMII Service.
	 * @param catalog
	 *            user passed catalog (a folder, one of their queries is inside this)
	 * 
	 */
	public FolderQueryBrowser(URLConnection con,String catalog) {
		super(con);
		tracerInst = Tracer.getInstance();
		this.catalog=catalog;
	}


	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.xmii.bobj.crystal.url.MIIURLProcessor#getServiceName()
	 */
	public String      getServiceName() {
		return CATALOG;
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.xmii.bobj.crystal.url.MIIURLProcessor#getMode()
	 */
	public String      getMode() {
		return LISTALLQUERIES;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.xmii.bobj.crystal.url.MIIURLProcessor#getAdditionalServiceParameters()
	 */
	public String      getAdditionalServiceParameters() {
		StringBuffer        buf = new StringBuffer();
		if (catalog==null)	    {
			
			MIIURLProcessor.addQueryParameter2Buffer( buf, CLASS, "Query", false); //$NON-NLS-1$ //$NON-NLS-2$
		}
		else	{
			
			MIIURLProcessor.addQueryParameter2Buffer( buf, CLASS, "Query", true); //$NON-NLS-1$ //$NON-NLS-2$
            MIIURLProcessor.addQueryParameter2Buffer( buf, FOLDER, catalog, false); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		return buf.toString();
	}






	/*
	 * WRITES XML FOR: rowset - columns - column - attributes - the ten table columns
	 */
	public void fillReturnDocumentColumnMetaData(Document doc) {
		tracerInst.traceDebug("FolderQueryBrowser::Inside fillReturnDocumentColumnMetaData"); //$NON-NLS-1$
		//Add column statements for the ten columns we are returning in the ResultSet
		Element columns = XMLUtilities.getColumnsElementFromFirstRowset(doc);
		XMLUtilities.addNewColumnItem(doc, columns, TABLECAT, java.sql.Types.CHAR); 
		XMLUtilities.addNewColumnItem(doc, columns, TABLESCHEM, java.sql.Types.CHAR); 
		XMLUtilities.addNewColumnItem(doc, columns, TABLENAME, java.sql.Types.CHAR); 
		XMLUtilities.addNewColumnItem(doc, columns, TABLETYPE, java.sql.Types.CHAR); 
		XMLUtilities.addNewColumnItem(doc, columns, REMARKS, java.sql.Types.CHAR); 
		XMLUtilities.addNewColumnItem(doc, columns, TYPECAT, java.sql.Types.CHAR); 
		XMLUtilities.addNewColumnItem(doc, columns, TYPESCHEMA, java.sql.Types.CHAR); 
		XMLUtilities.addNewColumnItem(doc, columns, TYPENAME, java.sql.Types.CHAR); 
		XMLUtilities.addNewColumnItem(doc, columns, SELFREF, java.sql.Types.CHAR); 
		XMLUtilities.addNewColumnItem(doc, columns, REFGEN, java.sql.Types.CHAR); 
		//print progress to log
		tracerInst.traceDebug("FolderQueryBrowser::Leave method fillReturnDocumentColumnMetaData"); //$NON-NLS-1$
	}

	/*
	 * SUPER CLASS METHOD (non-Javadoc)
	 * 
	 * @see com.sap.xmii.bobj.crystal.url.MIIURLProcessor#fillColumnMetaData(org.w3c.dom.Document,
	 *      org.w3c.dom.Document)
	 */
	public void fillColumnMetaData(Document xMIIResult, Document doc) {
	}


	/* 
	 * Add a new row to the resultSet.
	 */
	public void addNewRow(Document resultDoc,String catalog,String schema,String table)	{
		tracerInst.traceDebug("FolderQueryBrowser::Adding new row:::"+XMLUtilities.documentToString(resultDoc));
		Element outputRowset = XMLUtilities.getRowsetElementFromFirstRowset(resultDoc);
		//Create a new blank row for the output document
		Element newRow = XMLUtilities.addNewRow(resultDoc, outputRowset);

		//the TABLE CATALOG is the passed catalog
		XMLUtilities.addNewRowElement(resultDoc, newRow, TABLECAT, catalog); //$NON-NLS-1$ //$NON-NLS-2$

		//the TABLE SCHEMA
		XMLUtilities.addNewRowElement(resultDoc, newRow, TABLESCHEM, "---"); 
		
		//the TABLE NAME is the passed table
		XMLUtilities.addNewRowElement(resultDoc, newRow, TABLENAME, table); //$NON-NLS-1$ //$NON-NLS-2$

		//the TABLE TYPE
		XMLUtilities.addNewRowElement(resultDoc, newRow, TABLETYPE, "TABLE");
		
		//the REMARKS
		XMLUtilities.addNewRowElement(resultDoc, newRow, REMARKS, "---");

		//the TYPECAT
		XMLUtilities.addNewRowElement(resultDoc, newRow, TYPECAT, "---"); 

		//the TYPE SCHEMA
		XMLUtilities.addNewRowElement(resultDoc, newRow, TYPESCHEMA, "---"); 
		
		//the TYPE NAME
		XMLUtilities.addNewRowElement(resultDoc, newRow, TYPENAME, "---"); 

		//the SELFREF
		XMLUtilities.addNewRowElement(resultDoc, newRow, SELFREF, "---");
		
		//the REFGEN
		XMLUtilities.addNewRowElement(resultDoc, newRow, REFGEN, "---");
		
		
		
		tracerInst.traceDebug("FolderQueryBrowser::Leaving method addNewRow::" + XMLUtilities.documentToString(resultDoc));		 //$NON-NLS-1$
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.xmii.bobj.crystal.url.MIIURLProcessor#buildResultSetRows(org.w3c.dom.Document,
	 *      org.w3c.dom.Document)
	 */
	public void buildResultSetRows(Document xMIIResponse, Document resultDoc) {
         String tableName="";
		//Get all the rows
		Element[] rows = XMLUtilities.getRowsFromFirstRowset(xMIIResponse);

		for (int i = 0; i < rows.length; i++) {
			//get the path of the object and object level, the latter to put in the table name
			String path=XMLUtilities.getRowSingleElementValue(rows[i],PATH);
			String objectName=StringUtilities.stripExtensionFromxMIIObject(XMLUtilities.getRowSingleElementValue(rows[i],OBJECTNAME));
		   //if any of them are null we ignore the row	
			if(objectName!=null && path!=null)	{
			if (path.indexOf('/') > -1) {
				// return path without base.
				 tableName = path.substring(path.indexOf('/') + 1)+"/"+objectName;
				tracerInst.traceDebug("XMLStatement:Got tablename"+path+" "+objectName);
			}
			else	{		
				tableName = objectName;
				tracerInst.traceDebug("XMLStatement:Got tablename"+path+" "+objectName);
			}
			addNewRow(resultDoc,catalog,schema,tableName);
		}
		
			}
	}
}
