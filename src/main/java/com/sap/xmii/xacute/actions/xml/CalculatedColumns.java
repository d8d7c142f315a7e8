package com.sap.xmii.xacute.actions.xml;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.xml.DataTypes;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.xacute.actions.ActionReflectionBase;
import com.sap.xmii.xacute.core.Context;
import com.sap.xmii.xacute.core.ContextItem;
import com.sap.xmii.xacute.core.Globals;
import com.sap.xmii.xacute.core.INameChangeListener;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 *	A class which represents the calculated columns action, which adds columns
 *	described by column specifications to a source document.
 */
public class CalculatedColumns extends ActionReflectionBase implements INameChangeListener {

    /** Holds value of property source. */
    private String _source = "";

    /** Holds value of property output. */
    private XMLDataType _output = new XMLDataType();
    
    /** Holds value of property columnspecs. */
    private Context _columnspecs = new Context();
    
	public String GetIconPath() {
		return null;
	}

    /** Getter for property output.
     * @return Value of property output.
     *
     */
    public XMLDataType getOutput() {
        return _output;
    }
    
    /** Setter for property output.
     */
    public void setOutput(XMLDataType value) {
        _output = value;
    }
    /** Getter for property source.
     * @return Value of property source.
     *
     */
    public String getSource() {
        return _source;
    }
    
    /** Setter for property source.
     */
    public void setSource(String value) {
        _source = value;
    }
    
    /** Getter for property columnspecs.
     * @return Value of property columnspecs.
     *
     */
    public Context getColumnSpecifications() {
        return _columnspecs;
    }
    
    /** Setter for property columnspecs.
     */
    public void setColumnSpecifications(Context value) {
        _columnspecs = value;
    }

	/**
	 * 	Creates a test document based on the source document, with the calculated
	 * 	columns added to the metadata and an "NA" value in each row.
	 */
	public void CreateSampleOutput(Transaction transaction) {
		//Try to acquire the source document
		try {
			// Builds a copy of the source document, so the source is not modified.
			Document doc = XMLHandler.createDocument();
			Document docInput = TransactionUtilities.GetReferenceDocument(transaction, TransactionUtilities.GetXmlObject( Globals.getInstance(), transaction, _source));
			if (docInput != null) {
				Element eRowsets = (Element)doc.importNode(docInput.getDocumentElement(), true);
				doc.appendChild(eRowsets);
				// Only the first Rowset gets the new metadata columns, while every row found in
				// the document gets the values.
				Element eRowset = XMLHandler.getElementByTagName( eRowsets, "Rowset" );
				int nColumns = _columnspecs.size();
				for (int i=0; i<nColumns; i++) {
					ContextItem column = _columnspecs.getContextItem(i);
					// Each column spec's type is mapped through a type index to an SQL type, and
					// its min and max ranges carry over into the metadata.
					IllumXmlUtilities.addMetaDataItem(doc, eRowset, column.getName(), column.getName(), DataTypes.getSQLDataType( DataTypes.getDataTypeIndex( column.getType() )), column.getMinRange(), column.getMaxRange() );
				} //for each column
				NodeList nlRows = IllumXmlUtilities.getRowsFromDocument( doc );
				int nRows = nlRows.getLength();
				for (int i=0; i<nRows; i++) {
					Element eRow = (Element)nlRows.item(i);
					for (int col=0; col<nColumns; col++) {
						ContextItem column = _columnspecs.getContextItem(col);
						// Each row gets the placeholder value "NA" for every calculated column, in
						// the same order as the metadata.
						IllumXmlUtilities.addItem(doc, eRow, column.getName(), "NA");
					}
				} //for each row
			} // if doc not null
			//Set the XMLDataType
			_output = new XMLDataType(doc, false, false);
		} //try
		catch (Exception ex) {
			// Any failure resets the output to an empty XMLDataType and is not reported further.
			_output = new XMLDataType();
		} //catch
	}//CreateSampleOutput
	
	/**
	 * 	Cascades a name change into the source expression.
	 */
	public void PropagateNameChange( String OldName, String NewName ) {
		// Plain text replacement over the whole source expression, so every occurrence of OldName
		// changes, including one inside a longer name.
		_source = LHUtilFunctions.stringReplace(_source, OldName, NewName);
	}

}
