/*
 * Opens the link editor for the current animated object, passing it the file's SVG canvas. The
 * canvas is redrawn once the dialog closes, and the file is marked as changed when the dialog
 * reports changes.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.animobjects;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.IWorkbenchAction;
import com.sap.xmii.Illuminator.gui.workbench.core.AnimatedObjectInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;
import com.sap.xmii.xacute.editors.animation.dialogs.AnimationLinkEditorDialog;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class LinkEditorAction extends IWorkbenchAction {
    public LinkEditorAction() {
        putValue(AbstractAction.NAME, Workbench.getLocalizer().getLabel("XMIT_LINKS"));
        putValue(AbstractAction.SMALL_ICON, WorkbenchIcons.DEFINE_LINKS_ICON);
    }

    protected boolean doWork() throws Throwable {
        AnimatedObjectInfo file = (AnimatedObjectInfo)FileHolder.getInstance().getCurrentFile();
		AnimationLinkEditorDialog leDialog =
                new AnimationLinkEditorDialog((JFrame)getParentWindow(),
                                              file.getSVGCanvas(),
                                              file.getAnimatedObject());
        // For read-only files the editor opens disabled.
        leDialog.setEnabled(!file.isReadOnly());
		leDialog.show();

		file.refreshSVGCanvas();
		// Unlike the property actions, the change flag here comes from the dialog's
		// getHasChanges() and not from whether OK was pressed.
		if (leDialog.getHasChanges()) {
			file.setHasChanges(true);
		}

        finish();
        return true;

    }

}
