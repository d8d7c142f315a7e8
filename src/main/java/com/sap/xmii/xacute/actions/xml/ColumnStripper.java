package com.sap.xmii.xacute.actions.xml;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.xacute.actions.ActionReflectionBase;
import com.sap.xmii.xacute.core.Globals;
import com.sap.xmii.xacute.core.INameChangeListener;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * An action for deleting columns from a document by name.
 * 
 */
public class ColumnStripper extends ActionReflectionBase implements INameChangeListener {
	/**
	 * All fields start empty rather than null because the code calls equals on the names and hands
	 * the source on for lookup.
	 */
	private String _source = ""; //$NON-NLS-1$
	private XMLDataType _output = new XMLDataType();
	private String _columnname1 = ""; //$NON-NLS-1$
    private String _columnname2 = ""; //$NON-NLS-1$
    private String _columnname3 = ""; //$NON-NLS-1$
    private String _columnname4 = ""; //$NON-NLS-1$
    private String _columnname5 = ""; //$NON-NLS-1$
    private String _columnname6 = ""; //$NON-NLS-1$
    private String _columnname7 = ""; //$NON-NLS-1$
    /**
     * Eight slots match the eight rows of the configuration dialog.
     */
    private String _columnname8 = ""; //$NON-NLS-1$
	
	/**
	 * Gets an icon to display.
	 * 
	 * @return Path to an icon, always null
	 */
	public String GetIconPath() {
		return null;
	}
	
	public ColumnStripper() {
        super();
	}
	
	/**
	 * Gets the result document of the action
	 * 
	 * @return The condensed XML document
	 * 		<li>A valid {@link XMLDataType} object
	 */
	public XMLDataType getOutput() {
		return _output;	
	}
	
	/**
	 * Sets the output of the action
	 * 
	 * @param value
	 *            XML data to use as the output of the action.
	 */
	public void setOutput(XMLDataType value) {
		_output = value;	
	}
	
    
	/**
	 * Gets the path to the source xml object.
	 *
	 * @return Path to the source document
	 * 		<li>A valid XACUTE reference string
	 */
	public String getSource() {
		return _source;
	}
	
    /**
	 * Sets the path to the source document.
	 *
	 * @param value
	 *            Path to the source document
	 *            <li>Any string
	 */
	public void setSource(String value) {
		_source = value;
	}
	
	/**
     * Get the first column's name to remove
	 *
	 * @return First Column's name
	 */
	public String getColumnName1() {
		return _columnname1;
	}

	/**
	 * Set the name of the first column to remove
	 *
	 * @param value
	 *            Column's name
	 */
	public void setColumnName1(String value) {
		_columnname1 = value;
	}
	
    /** Get the second column's name to remove
     *
     * @return Second Column's name
     */
    public String getColumnName2() {
        return _columnname2;
    }

    /**
     * Set the name of the second column to remove
     *
     * @param value
     *            Column's name
     */
    public void setColumnName2(String value) {
        _columnname2 = value;
    }

    /** Get the third column's name to remove
     *
     * @return Third Column's name
     */
    public String getColumnName3() {
        return _columnname3;
    }

    /**
     * Set the name of the third column to remove
     *
     * @param value
     *            Column's name
     */
    public void setColumnName3(String value) {
        _columnname3 = value;
    }

    /** Get the fourth column's name to remove
     *
     * @return Fourth Column's name
     */
    public String getColumnName4() {
        return _columnname4;
    }

    /**
     * Set the name of the fourth column to remove
     *
     * @param value
     *            Column's name
     */
    public void setColumnName4(String value) {
        _columnname4 = value;
    }

    /** Get the fifth column's name to remove
     *
     * @return fifth Column's name
     */
    public String getColumnName5() {
        return _columnname5;
    }

    /**
     * Set the name of the fifth column to remove
     *
     * @param value
     *            Column's name
     */
    public void setColumnName5(String value) {
        _columnname5 = value;
    }
    
    /** Get the sixth column's name to remove
     *
     * @return sixth Column's name
     */
    public String getColumnName6() {
        return _columnname6;
    }

    /**
     * Set the name of the sixth column to remove
     *
     * @param value
     *            Column's name
     */
    public void setColumnName6(String value) {
        _columnname6 = value;
    }
    
    /** Get the seventh column's name to remove
     *
     * @return seventh Column's name
     */
    public String getColumnName7() {
        return _columnname7;
    }

    /**
     * Set the name of the seventh column to remove
     *
     * @param value
     *            Column's name
     */
    public void setColumnName7(String value) {
        _columnname7 = value;
    }
    
    /** Get the eighth column's name to remove
     *
     * @return Eighth Column's name
     */
    public String getColumnName8() {
        return _columnname8;
    }

    /**
     * Set the name of the Eighth column to remove
     *
     * @param value
     *            Column's name
     */
    public void setColumnName8(String value) {
        _columnname8 = value;
    }
    
	/**
	 * Gathers the configured names in slot order, skipping empty slots; duplicates are kept.
	 */
	public ArrayList GetNamesArray() {
		ArrayList alNames = new ArrayList();
		if (!_columnname1.equals("")) {
			alNames.add(_columnname1);
		}
		if (!_columnname2.equals("")) {
			alNames.add(_columnname2);
		}
		if (!_columnname3.equals("")) {
			alNames.add(_columnname3);
		}
		if (!_columnname4.equals("")) {
			alNames.add(_columnname4);
		}
		if (!_columnname5.equals("")) {
			alNames.add(_columnname5);
		}
		if (!_columnname6.equals("")) {
			alNames.add(_columnname6);
		}
		if (!_columnname7.equals("")) {
			alNames.add(_columnname7);
		}
		if (!_columnname8.equals("")) {
			alNames.add(_columnname8);
		}
		return alNames;
	}
	
	/**
	 * Builds a one-row template: the source's root, its first rowset and its column definitions,
	 * minus the named columns, with a blank row for the rest. For example, with columns A, B, C
	 * and names B, X, the output has columns A and C and one row with empty A and C items.
	 */
	public void CreateSampleOutput(Transaction transaction) {
        try {
            Document doc = XMLHandler.createDocument();
			Document docInput = TransactionUtilities.GetReferenceDocument(
            		transaction,
                    TransactionUtilities
                            .GetXmlObject(Globals.getInstance(), transaction, _source));
			if (docInput != null) {
				// Shallow import copies the element and its attributes but none of its rows or
				// other children.
				Element eRowsets = (Element) doc.importNode(
					docInput.getDocumentElement(), false);
				doc.appendChild((Node) eRowsets);
				Element eRowset = (Element) doc
					.importNode(IllumXmlUtilities
							.getFirstRowsetFromDocument(docInput), false);
				eRowsets.appendChild((Node) eRowset);

				// Deep import so every column definition comes along before the named ones are
				// removed.
				Element eColumns = (Element) doc.importNode(IllumXmlUtilities
						.getColumnsFromDocument(docInput), true);			
				eRowset.appendChild(eColumns);
				ArrayList alNames = GetNamesArray();
				int nNames = alNames.size();
				ArrayList alColumnsToDelete = new ArrayList();
				NodeList nlColumns = IllumXmlUtilities
						.getColumnListFromColumns(eColumns);
				int nCols = nlColumns.getLength();
				int nCol = 0;
				for (int col = 0; col < nNames; col++) {
					String sName = (String) alNames.get(col);
					// Only the first column with a matching name is marked; a name that matches
					// nothing is ignored.
					for (nCol = 0; nCol < nCols; nCol++) {
						Element eColumn = (Element) nlColumns.item(nCol);
						String sColName = eColumn.getAttribute("Name"); //$NON-NLS-1$
						if (sColName.equals(sName)) {
							alColumnsToDelete.add(eColumn);
							break;
						}
					}
				}
				// Removal is deferred until after matching so the live NodeList is not changed
				// while it is being scanned.
				int nColsToRemove = alColumnsToDelete.size();
				for (nCol = 0; nCol < nColsToRemove; nCol++) {
					eColumns.removeChild((Node) alColumnsToDelete.get(nCol));
				}
				Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
				// The column list is read again because the earlier one was taken before removal.
				nlColumns = IllumXmlUtilities.getColumnListFromColumns(eColumns);
				nCols = nlColumns.getLength();
				for (int i = 0; i < nCols; i++) {
					Element eColumn = (Element) nlColumns.item(i);
					boolean bFound = false;
					// Recheck against the names keeps any column not removed earlier out of the
					// row when it shares a name that was removed.
					for (int col = 0; col < nNames; col++) {
						String sName = (String) alNames.get(col);
						if (eColumn.getAttribute("Name").equals(sName)) {
							bFound = true;
							break;
						}
					}
					if (!bFound) {
						IllumXmlUtilities.addItem(doc, eRow, eColumn
								.getAttribute("Name"), ""); //$NON-NLS-1$
					}
				}
			}
			_output = (new XMLDataType(doc, false, false));
		} catch (Exception ex) {
            LOG.systemWarning(
					"ColumnAlias: error: " + ex.getMessage());
			_output = (new XMLDataType());
		}
	}

	/**
	 * Only the source reference is rewritten when an object is renamed; column names stay as they
	 * are.
	 */
	public void PropagateNameChange(String OldName, String NewName) {
		_source = LHUtilFunctions.stringReplace(_source, OldName, NewName);
	}
}
