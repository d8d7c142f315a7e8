package com.sap.xmii.xacute.actions.illuminator.output;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.xmii.xacute.actions.ActionReflectionBase;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.AbstractActionHelper;
import com.sap.xmii.xacute.core.INameChangeListener;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;

import java.awt.Window;

/**
 * This action creates a new Rowset within
 * illuminator document's Rootset
 */
public class IlluminatorRowset extends ActionReflectionBase implements INameChangeListener {

    public String GetIconPath() {
        return null;
    }
    /**
     * store illuminator document
     */
    private String _illumdoc = ""; // document name (input)

    public IlluminatorRowset() {
    }

    /**
     * get illuminator document
     */
    public String getIlluminatorDocument() {
        return _illumdoc;
    }

    /**
     * set illuminator document
     */
    public void setIlluminatorDocument(String value) {
        _illumdoc = value;
    }

    /**
     * Show configuration dialog
     *
     * @param parentWindow parent
     * @param trans        trans-action
     * @param step         step in trans-action
     * @return the dialog result
     */
    public int ShowConfigurationDialog(Window parentWindow, Transaction trans, Step step) {
        AbstractActionDialog dialog = AbstractActionHelper.getInstance(parentWindow,
                                                                       this,
                                                                       IlluminatorDocumentSelectionDialog.class,
                                                                       trans,
                                                                       step);
        // Unlike IlluminatorRow, there is no column cache here, so nothing needs resetting after
        // OK.
        return dialog.ShowDialog();
    }

    /**
     * propagate name change - replace old with new object if
     * it apperes in illuminator doc
     *
     * @param OldName prev. name
     * @param NewName new name
     */
    public void PropagateNameChange(String OldName, String NewName) {
        // Plain substring replacement, so any occurrence of OldName inside the reference is
        // rewritten.
        _illumdoc = LHUtilFunctions.stringReplace(_illumdoc, OldName, NewName);
    }
}
