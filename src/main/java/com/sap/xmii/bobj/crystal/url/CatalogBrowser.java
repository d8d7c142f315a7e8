package com.sap.xmii.bobj.crystal.url;

import com.sap.xmii.bobj.crystal.util.Tracer;
import com.sap.xmii.bobj.crystal.util.XMLUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Lists the catalogs (folders) of the XMII content.
 * 
 * This return document from this class will have one rowset with one column.
 *  - 1st column - TABLE_CAT
 * Information regarding what this column will contain is given in fillReturnDocumentColumnMetaData
 * 
 *  
 */
public class CatalogBrowser extends MIIURLProcessor {
	private Tracer tracerInst;
	private String errorMsgForException = "";	//When errors arise, we will prepare a string to be put in an XMIIException

	/**
	 * Stores some information passed to the constructor
	 * 
	 * @param con
	 *            Contains information regarding the XMII Service.
	 * 
	 */
	public CatalogBrowser(URLConnection con) {
		super(con);
		tracerInst = Tracer.getInstance();
		tracerInst.traceDebug("Catalog Browser : constructor()");
	}




	/*
	 * WRITES XML FOR: rowset - columns - column - attributes - TABLE_CAT
	 */
	private void fillReturnDocumentColumnMetaData(Document doc) {
		tracerInst.traceDebug("Catalog Browser : enter method fillReturnDocumentColumnMetaData()"); //$NON-NLS-1$
		//Add column statement for the one column we are returning in the ResultSet
		Element columns = XMLUtilities.getColumnsElementFromFirstRowset(doc);
		XMLUtilities.addNewColumnItem(doc, columns, "TABLE_CAT", java.sql.Types.CHAR); //$NON-NLS-1$

		//print progress to log
		tracerInst.traceDebug("Catalog Browser : leave method fillReturnDocumentColumnMetaData()" + XMLUtilities.documentToString(doc)); //$NON-NLS-1$
	}

	/*
	 * SUPER CLASS METHOD (non-Javadoc)
	 * 
	 * @see com.sap.xmii.bobj.crystal.url.MIIURLProcessor#fillColumnMetaData(org.w3c.dom.Document,
	 *      org.w3c.dom.Document)
	 */
	public void fillColumnMetaData(Document xMIIResult, Document doc) {
		fillReturnDocumentColumnMetaData(doc);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.xmii.bobj.crystal.url.MIIURLProcessor#buildResultSetRows(org.w3c.dom.Document,
	 *      org.w3c.dom.Document)
	 */
	public void buildResultSetRows(Document xMIIResponse, Document resultDoc) {
		tracerInst.traceDebug("Catalog Browser : enter method buildResultSetRows()"); //$NON-NLS-1$
		//Will be building the structure of the xml we need for the resultSet.
		Element outputRowset = XMLUtilities.getRowsetElementFromFirstRowset(resultDoc);

		//Get all the rows
		Element[] rows = XMLUtilities.getRowsFromFirstRowset(xMIIResponse);

		for (int i = 0; i < rows.length; i++) {
			//Create a new blank row for the output document
			Element row = XMLUtilities.addNewRow(resultDoc, outputRowset);

			//get the FolderName out of the row
			XMLUtilities.addNewRowElement(resultDoc, row, "TABLE_CAT", XMLUtilities.getRowSingleElementValue(rows[i], "FolderName")); //$NON-NLS-1$ //$NON-NLS-2$

		}

		tracerInst.traceDebug("Catalog Browser : leave method buildResultSetRows()"); //$NON-NLS-1$
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.xmii.bobj.crystal.url.MIIURLProcessor#getServiceName()
	 */
	public String      getServiceName() {
		return "Catalog";
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.xmii.bobj.crystal.url.MIIURLProcessor#getMode()
	 */
	public String      getMode() {
		return "ListFolders";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.xmii.bobj.crystal.url.MIIURLProcessor#getAdditionalServiceParameters()
	 */
	public String      getAdditionalServiceParameters() {
		StringBuffer        buf = new StringBuffer();
		MIIURLProcessor.addQueryParameter2Buffer( buf, "Type", "Content", false); //$NON-NLS-1$ //$NON-NLS-2$
		return buf.toString();
	}
}
