/*
 * Redraws the SVG canvas of the current file and ends the action. The object and its change flag
 * are not modified.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.animobjects;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.IWorkbenchAction;
import com.sap.xmii.Illuminator.gui.workbench.core.AnimatedObjectInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;

import javax.swing.AbstractAction;

public class PreviewAction extends IWorkbenchAction {
    public PreviewAction() {
        putValue(AbstractAction.NAME, Workbench.getLocalizer().getLabel("XMIT_PREVIEW"));
        putValue(AbstractAction.SMALL_ICON, WorkbenchIcons.PREVIEW_ICON);
    }

    protected boolean doWork() throws Throwable {

        // If the current file is not an AnimatedObjectInfo, this cast throws ClassCastException.
        AnimatedObjectInfo file = (AnimatedObjectInfo)
                FileHolder.getInstance().getCurrentFile();
        file.refreshSVGCanvas();

        finish();
        return true;

    }

}
