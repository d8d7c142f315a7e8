/*
 * Lets the user view or edit the description of the animated object in the current file through a
 * dialog. The current file from FileHolder is cast to AnimatedObjectInfo, so that type is
 * required. The dialog is disabled for read-only files. Only an OK press writes the new
 * description back and marks the file as changed.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.animobjects;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.IWorkbenchAction;
import com.sap.xmii.Illuminator.gui.workbench.core.AnimatedObjectInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;
import com.sap.xmii.xacute.editors.animation.components.AnimatedObjectDescriptionDialog;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class AnimatedObjectDescriptionAction extends IWorkbenchAction {
    public AnimatedObjectDescriptionAction() {
        // The localized label and the icon are stored as Swing action properties, which menu items
        // and buttons built from this action display.
        putValue(AbstractAction.NAME, Workbench.getLocalizer().getLabel("XCOL_DESCRIPTION"));
        putValue(AbstractAction.SMALL_ICON, WorkbenchIcons.ANIMATED_OBJECT_ICON);
    }

    protected boolean doWork() throws Throwable {
        AnimatedObjectInfo file = (AnimatedObjectInfo)
                FileHolder.getInstance().getCurrentFile();
        AnimatedObjectDescriptionDialog diDialog =
                new AnimatedObjectDescriptionDialog(
                        (JFrame)getParentWindow(),
                        file.getAnimatedObject());
        // For read-only files the dialog is opened with setEnabled(false).
        diDialog.setEnabled(!file.isReadOnly());
        diDialog.show();
        // On cancel, neither the description nor the change flag is touched.
        if (diDialog.bWasOKPressed) {
            String description = diDialog.getDescription();
            file.getAnimatedObject().setDescription(description);
            file.setHasChanges(true);
        }

        finish();
        return true;

    }

}
