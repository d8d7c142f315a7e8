/*
 * Holds the configuration of an XML action: a value-source reference, its output data and a
 * read-only count. The constructor seeds the output with a sample one-column, two-row document so
 * the output layout is available before a run. Renames of referenced objects are carried into the
 * value source, and configuration is edited through the shared action dialog helper.
 */
package com.sap.xmii.xacute.actions.xml;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.xacute.actions.ActionReflectionBase;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.AbstractActionHelper;
import com.sap.xmii.xacute.core.INameChangeListener;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;

import java.awt.Window;
import java.sql.Types;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Distinct extends ActionReflectionBase implements INameChangeListener {

        private String _valuesource = "";
        private int _count = 0;
        private XMLDataType _output = new XMLDataType();

        public Distinct() {
                        // The sample document replaces the empty default set on the field.
                        _output = new XMLDataType(GetSampleDocument(), false, false);
        }

        public String GetIconPath() {
                return null;
        }

        public XMLDataType getOutput() {
                return _output;
        }

        public void setOutput(XMLDataType value) {
                _output = value;
        }
        public String getValueSource() {
                return _valuesource;
        }

        public int getCount() {
                return _count;
        }

        public void setValueSource(String value) {
                _valuesource = value;
        }

        /**
         * Builds a Rowset with one CHAR column named Item and two rows holding XXX and YYY; both
         * timestamps passed to the document are the current time.
         */
        public Document GetSampleDocument() {
                Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(), LHUtilFunctions.now());
                Element eRowset = IllumXmlUtilities.addRowset(doc);
                IllumXmlUtilities.addMetaDataItem(doc, eRowset, "Item", "Item", Types.CHAR, 0, 0);
                Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
                IllumXmlUtilities.addItem(doc, eRow, "Item", "XXX");
                eRow = IllumXmlUtilities.addRow(doc, eRowset);
                IllumXmlUtilities.addItem(doc, eRow, "Item", "YYY");
                return doc;
        }

        /**
         * Method that needs to be implemented to handle name change issues
         */
        public void PropagateNameChange(String OldName, String NewName) {
                // Substring replace, so every occurrence of OldName is rewritten, including inside
                // longer names.
                _valuesource = LHUtilFunctions.stringReplace(_valuesource, OldName, NewName);
        }

    public int ShowConfigurationDialog(Window parentWindow, Transaction transaction, Step step) {
        // The helper binds the dialog to this action, the transaction and the step; the dialog's
        // result code is returned unchanged.
        AbstractActionDialog dialog = AbstractActionHelper.getInstance(parentWindow, this, XPathDialog.class,
                        transaction, step);
                return dialog.ShowDialog();
        }
}
