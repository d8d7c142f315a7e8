/*
 * Combines two XML documents named by reference strings into one output: the whole root element of
 * the first is copied, and the rowsets of the second are appended under it. CombineDocuments
 * resolves both references against the transaction, replaces the output on every call and reports
 * success as a boolean, logging only when a log is given. PropagateNameChange keeps both
 * references in step when a referenced name changes.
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
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Union extends ActionReflectionBase implements INameChangeListener {
    /**
     * References resolved by TransactionUtilities.GetXmlDocument; both start empty.
     */
    private String _source1 = "";
    private String _source2 = "";
    private XMLDataType _output = new XMLDataType();

    public String GetIconPath() {
        return null;
    }

    public XMLDataType getOutput() {
        return this._output;
    }

    public void setOutput(XMLDataType value) {
        this._output = value;
    }

    public String getSource1() {
        return this._source1;
    }

    public void setSource1(String value) {
        this._source1 = value;
    }

    public String getSource2() {
        return this._source2;
    }

    public void setSource2(String value) {
        this._source2 = value;
    }

    /**
     * Example: if the first root holds two rowsets and the second document yields three, the new
     * root ends with five, with the second's three last. Nodes are deep-imported, so neither
     * source document is modified.
     */
    public boolean CombineDocuments(Transaction transaction, ILog log) {
        try {
            Document doc = XMLHandler.createDocument();
            Document docSource1 = TransactionUtilities.GetXmlDocument(Globals.getInstance(), transaction, this._source1);
            Document docSource2 = TransactionUtilities.GetXmlDocument(Globals.getInstance(), transaction, this._source2);
            if (docSource1 != null && docSource2 != null) {
                Element eRowsets = (Element)doc.importNode(docSource1.getDocumentElement(), true);
                doc.appendChild(eRowsets);
                NodeList nlChildRowsets = IllumXmlUtilities.getRowsetsFromDocument(docSource2);
                int nChildren = nlChildRowsets.getLength();

                for(int i = 0; i < nChildren; ++i) {
                    Node nChildRowset = nlChildRowsets.item(i);
                    Node ndCopiedChild = doc.importNode(nChildRowset, true);
                    eRowsets.appendChild(ndCopiedChild);
                }

                this._output = new XMLDataType(doc, false, false);
                return true;
            } else {
                // A missing source or any exception leaves an empty output instead of the previous
                // one and returns false.
                this._output = new XMLDataType();
                if (log != null) {
                    log.error("Union: Invalid Xml Sources");
                }

                return false;
            }
        } catch (Exception ex) {
            this._output = new XMLDataType();
            if (log != null) {
                log.error("Union Failed: " + ex.getMessage());
            }

            return false;
        }
    }

    /**
     * Runs both references through stringReplace with the old and new names so they follow a
     * rename.
     */
    public void PropagateNameChange(String OldName, String NewName) {
        this._source1 = LHUtilFunctions.stringReplace(this._source1, OldName, NewName);
        this._source2 = LHUtilFunctions.stringReplace(this._source2, OldName, NewName);
    }
}
