/*
 * Defines the query action for the "PCoQuery" document type. It overrides the icon with its own
 * workbench icon and opens the shared query configuration dialog through the action helper,
 * returning that dialog's result code.
 */
package com.sap.xmii.xacute.actions.illuminator.queries;

import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;
import com.sap.xmii.xacute.actions.shared.AbstractActionHelper;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;

import java.awt.Image;
import java.awt.Window;

public class IlluminatorPCoQueryObject extends IlluminatorQueryObject {

    @Override
	public String GetDocType() {
        return "PCoQuery";
    }

    @Override
    public Image LoadIcon() {
        return WorkbenchIcons.PCoQUERY_ACTION_ICON.getImage();
    }

    @Override
    public int ShowConfigurationDialog(Window parentWindow, Transaction transaction, Step step) {
        return AbstractActionHelper.getInstance(parentWindow, this, IlluminatorQueryObjectDialog.class, transaction, step).ShowDialog();
    }
}
