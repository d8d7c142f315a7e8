/*
 * Shows the SVG content of the current animated object in a dialog, which is disabled for
 * read-only files. The action then ends without redrawing the canvas or touching the change flag.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.animobjects;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.IWorkbenchAction;
import com.sap.xmii.Illuminator.gui.workbench.core.AnimatedObjectInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;
import com.sap.xmii.xacute.editors.animation.dialogs.SVGContentDialog;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class ViewSVGAction extends IWorkbenchAction {
    public ViewSVGAction() {
        putValue(AbstractAction.NAME, Workbench.getLocalizer().getLabel("XMIT_VIEW_SVG"));
        putValue(AbstractAction.SMALL_ICON, WorkbenchIcons.VIEW_SVG_ICON);
    }

    protected boolean doWork() throws Throwable {

        // If the current file is not an AnimatedObjectInfo, this cast throws ClassCastException.
        AnimatedObjectInfo file = (AnimatedObjectInfo)FileHolder.getInstance().getCurrentFile();
        SVGContentDialog svgDialog =
                new SVGContentDialog((JFrame)getParentWindow(),
                                     file.getAnimatedObject());
        // For read-only files the dialog opens disabled.
        svgDialog.setEnabled(!file.isReadOnly());
        svgDialog.show();

        finish();
        return true;

    }
}
