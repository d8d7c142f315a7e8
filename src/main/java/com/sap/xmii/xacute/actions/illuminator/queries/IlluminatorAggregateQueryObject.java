/*
 * Ties the aggregate query action to the document type "AggregateQuery" and opens the shared query
 * configuration dialog through the action helper, returning that dialog's result code.
 */
package com.sap.xmii.xacute.actions.illuminator.queries;

import com.sap.xmii.xacute.actions.shared.AbstractActionHelper;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;

import java.awt.Window;

public class IlluminatorAggregateQueryObject extends IlluminatorQueryObject {

    @Override
	public String GetDocType() {
        return "AggregateQuery";
    }

    @Override
    public int ShowConfigurationDialog(Window parentWindow, Transaction transaction, Step step) {
        return AbstractActionHelper.getInstance(parentWindow, this, IlluminatorQueryObjectDialog.class, transaction, step).ShowDialog();
    }
}
