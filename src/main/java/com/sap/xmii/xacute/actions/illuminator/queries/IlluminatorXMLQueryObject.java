package com.sap.xmii.xacute.actions.illuminator.queries;

import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.AbstractActionHelper;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;

import java.awt.Window;

/**
 * This is a class that implements an XML query - it implements the same interface and API call
 * as the SQLQuery, and Query, and uses the query object dialog gui
 **/
public class IlluminatorXMLQueryObject extends IlluminatorQueryObject{

    public IlluminatorXMLQueryObject() {
    }

    /**
     * This document type is passed to the template chooser in the dialog, so only matching
     * templates are offered.
     */
    public String GetDocType() {
        return "XMLQuery";
    }

    public int ShowConfigurationDialog(Window wi, Transaction tx, Step action) {
        AbstractActionDialog xmlQueryObjectDialog = AbstractActionHelper.getInstance(wi, this, IlluminatorQueryObjectDialog.class, tx, action);

        return xmlQueryObjectDialog.ShowDialog();
    }
}
