/*
 * Query action of document type "SQLQuery" that inherits all other behaviour from
 * IlluminatorQueryObject and configures itself by building an IlluminatorQueryObjectDialog through
 * AbstractActionHelper, returning that dialog's ShowDialog result.
 */
package com.sap.xmii.xacute.actions.illuminator.queries;

import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.AbstractActionHelper;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;

import java.awt.Window;

/**
 * This is a class that implements an SQL query - uses the query object dialog/gui
 */
public class IlluminatorSQLQueryObject extends IlluminatorQueryObject {
    public IlluminatorSQLQueryObject() {

    }

    public String GetDocType() {
        return "SQLQuery";
    }

    public int ShowConfigurationDialog(Window wi, Transaction tx, Step action) {
        AbstractActionDialog xmlQueryObjectDialog = AbstractActionHelper.getInstance(wi, this, IlluminatorQueryObjectDialog.class, tx, action);

        return xmlQueryObjectDialog.ShowDialog();
    }

}
