/*
 * An action that merges every rowset of a transaction XML document, located by _source, into a
 * single rowset. Columns are gathered by their Name attribute across all rowsets, and the first
 * definition of each name is kept. One output row is built per row of the first rowset, copying
 * from each rowset's row at the same position any child element whose name that row does not have
 * yet. The result goes to _output; a missing source or an exception leaves an empty XMLDataType
 * and returns false.
 */
package com.sap.xmii.xacute.actions.xml;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.xacute.actions.ActionReflectionBase;
import com.sap.xmii.xacute.core.Globals;
import com.sap.xmii.xacute.core.ILog;
import com.sap.xmii.xacute.core.INameChangeListener;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class Normalize extends ActionReflectionBase implements INameChangeListener{
	/**
	 * Reference resolved through TransactionUtilities.GetXmlDocument; PropagateNameChange rewrites
	 * it when a name changes.
	 */
	private String _source = "";
	private XMLDataType _output = new XMLDataType();
	
	@Override
	public String GetIconPath() {	
		return null;
	}
	
	public XMLDataType getOutput() {
		return _output;
	}
	
	public void setOutput(XMLDataType value) {
		this._output = value;
	}
	
	public String getSource() {
		return _source;
	}
	
	public void setSource(String value) {
		_source = value;
	}
	
	/**
	 * @param parentWindow Parent Window
	 * @param transaction Transaction
	 * @param step Step
	 * Create the Dialog 
	 */
	@Override
	public int ShowConfigurationDialog(Window parentWindow, Transaction transaction, Step step) {
		// A Dialog parent uses the Dialog constructor; every other window is cast to Frame.
		NormalizeDialog xmlDialog = null;
		if (parentWindow instanceof Dialog)
		{
			xmlDialog = new NormalizeDialog((Dialog)parentWindow, this, transaction, step, getSource());
		}
		else
		{
			xmlDialog = new NormalizeDialog((Frame)parentWindow, this, transaction, step, getSource());
		}	
		
		xmlDialog.show();
		
		return 0;
	}
	
    
    /**
     * Returns true and sets _output to the merged document; otherwise it returns false and _output
     * is left empty.
     */
    public boolean NormalizeDocument(Transaction transaction, ILog log) {
		try {
			//Go through rowsets, find all unique parent columns
			//	Add columns and rowset to document
			//
			//Go through rowsets, create rows
			//	for each row, keep the first value found per column name
			
			Document doc = XMLHandler.createDocument();
			Document docSource = TransactionUtilities.GetXmlDocument(Globals.getInstance(), transaction, this._source);
			if (docSource != null) {
				 Element eRoot = docSource.getDocumentElement();
				 
                // copy the source root element without its children
                Element eRowsets= (Element) doc.importNode(eRoot, false);
				
				
				doc.appendChild(eRowsets);
				Element eRowset = IllumXmlUtilities.addRowset(doc, log);			
				Element eColumns = IllumXmlUtilities.addColumns(doc, eRowset, log);
				NodeList nlRowsets = IllumXmlUtilities.getRowsetsFromDocument(docSource);
				int nRowsets = nlRowsets.getLength();
				// Example: rowsets with columns A,B and B,C give columns A,B,C, and B keeps its
				// definition from the first rowset.
				ArrayList alRootColumns = new ArrayList();
				for (int i = 0; i < nRowsets; i++) {
					Element eChildRowset = (Element)nlRowsets.item(i);
					NodeList nlColumns = IllumXmlUtilities.getColumnListFromRowset(eChildRowset);
					int nColumns = nlColumns.getLength();
					for (int j = 0; j < nColumns; j++) {
						Element elColumn = (Element)nlColumns.item(j);
						String sColName = elColumn.getAttribute("Name");
						if (!(alRootColumns.contains(sColName))) {
							alRootColumns.add(sColName);
							eColumns.appendChild(doc.importNode(elColumn, true));
						} 
					}
				}
				// The first rowset sets the row count. If it has 2 rows and another rowset has 3,
				// only 2 output rows are built and the third row is dropped.
				Element eFirstRowset = IllumXmlUtilities.getFirstRowsetFromRowsets(eRoot);
				NodeList nlRootRows = IllumXmlUtilities.getRowsFromRowset(eFirstRowset);
				
				// Row lists are looked up once per rowset rather than once per output row.
				NodeList[] nlDetailRows = new NodeList[nRowsets];
				for (int nRowset = 0; nRowset < nRowsets; nRowset++) {
					nlDetailRows[nRowset] = IllumXmlUtilities.getRowsFromRowset((Element)(nlRowsets.item(nRowset)));
				}
				int nRows = nlRootRows.getLength();
				for (int nRow = 0; nRow < nRows; nRow++) {
					Element eRow = IllumXmlUtilities.addRow(doc, eRowset, log);
					ArrayList alRowColumns = new ArrayList();
					for (int nRowset = 0; nRowset < nRowsets; nRowset++) {
						// A rowset with fewer rows adds nothing to the later output rows.
						if (nRow < nlDetailRows[nRowset].getLength()) {
							NodeList nlValues = nlDetailRows[nRowset].item(nRow).getChildNodes();
							int nValues = nlValues.getLength();
							for (int i = 0; i < nValues; i++) {
								Element eValue = null;
								// Non-element children such as whitespace text are logged at debug
								// level and skipped.
								if(nlValues.item(i) instanceof Element)
									eValue = (Element)(nlValues.item(i));
								else
								{
									if(LOG.isDebugEnabled())
										LOG.debug("Normalize action found and cannot process: "+nlValues.item(i));
								}
								if(eValue!=null)
								{
								String sColName = eValue.getNodeName();
								if(LOG.isDebugEnabled())
									LOG.debug("Normalize action scolName is "+sColName+" for nRows"+nRow+" with value "+eValue);
								// Example: A=1,B=2 from the first rowset and B=9,C=3 from the
								// second give a row with A=1, B=2, C=3.
								if (!(alRowColumns.contains(sColName))) {
									alRowColumns.add(sColName);
									eRow.appendChild(doc.importNode(eValue, true));
								}
								
								}
							}
						}
					}
				}
				this._output = new XMLDataType(doc, false, false);
				return true;
		} else {
			if (log != null) {
				log.error("Normalize Source Was Invalid");
			}
			this._output = new XMLDataType();
			return false;
		}
	} catch (Exception ex) {
		// Any failure is logged to both the system log and the transaction log, and the output is
		// reset.
		LOG.systemWarning("Normalize Failed: " + ex.toString());
		if (log != null) {
			log.error("Normalize Failed: " + ex.toString());
		}
		this._output = new XMLDataType();
		return false;
		}
	}
    /*
	 * Replaces the old Key with the new Key in the Source
	 * */
	@Override
	public void PropagateNameChange(String OldName, String NewName)
	{
		// Replaces the old name with the new one as plain text anywhere in _source.
		this._source = LHUtilFunctions.stringReplace(_source, OldName, NewName);
	}




}
