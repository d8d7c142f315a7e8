/*
 * Lets the user pick the SVG object for the current animated object. On OK, the selected full path
 * becomes the object's SVG object name, the canvas is redrawn with the object, and the file is
 * marked as changed. Cancel changes nothing.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.animobjects;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.IWorkbenchAction;
import com.sap.xmii.Illuminator.gui.workbench.core.AnimatedObjectInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;
import com.sap.xmii.xacute.editors.shared.dialogs.SVGObjectSelectionDialog;

import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.KeyStroke;

public class SelectSvgAction extends IWorkbenchAction {
    public SelectSvgAction() {
        putValue(AbstractAction.NAME, Workbench.getLocalizer().getLabel("XMIT_SELECT_SVG"));
        putValue(AbstractAction.SMALL_ICON, WorkbenchIcons.SELECT_SVG_ICON);
        // Binds Ctrl+V as the keyboard accelerator for this action.
        putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke.getKeyStroke(KeyEvent.VK_V, KeyEvent.CTRL_MASK));
    }

    protected boolean doWork() throws Throwable {
        AnimatedObjectInfo file = (AnimatedObjectInfo)FileHolder.getInstance().getCurrentFile();

        // The dialog receives the object's current SVG object name and false as its third
        // argument.
        SVGObjectSelectionDialog dialog =
                new SVGObjectSelectionDialog((JFrame)getParentWindow(),
                                             file.getAnimatedObject().getSVGObjectName(),
                                             false);
        dialog.setEnabled(!file.isReadOnly());
        dialog.show();

        if (dialog.wasOKPressed()) {
            file.getAnimatedObject().setSVGObjectName(dialog.getSelectedFullPath());
            // This redraws through the canvas with the object, not through
            // file.refreshSVGCanvas(), and only after OK.
            file.getSVGCanvas().refreshSVGCanvas(file.getAnimatedObject());
            file.setHasChanges(true);
        }

        finish();
        return true;

    }

}
