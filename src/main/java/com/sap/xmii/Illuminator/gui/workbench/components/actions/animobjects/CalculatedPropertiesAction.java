/*
 * Opens the calculated-property editor for the current animated object. The dialog gets both the
 * object's plain properties and its calculated properties, plus four true flags. After the dialog
 * closes, the SVG canvas is redrawn whether or not OK was pressed. Only OK marks the file as
 * changed.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.animobjects;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.IWorkbenchAction;
import com.sap.xmii.Illuminator.gui.workbench.core.AnimatedObjectInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;
import com.sap.xmii.xacute.editors.animation.dialogs.CalculatedPropertyEditorDialog;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class CalculatedPropertiesAction extends IWorkbenchAction {
    public CalculatedPropertiesAction() {
        putValue(AbstractAction.NAME, Workbench.getLocalizer().getLabel("XMIT_CALC_PROPERTIES"));
        putValue(AbstractAction.SMALL_ICON, WorkbenchIcons.CALCULATED_PROPERTIES_ICON);
    }

    protected boolean doWork() throws Throwable {

        // If the current file is not an AnimatedObjectInfo, this cast throws ClassCastException.
        AnimatedObjectInfo file = (AnimatedObjectInfo)FileHolder.getInstance().getCurrentFile();
        CalculatedPropertyEditorDialog dialog =
                new CalculatedPropertyEditorDialog((JFrame)getParentWindow(),
                file.getAnimatedObject().getProperties(),
                file.getAnimatedObject().getCalculatedProperties(),
                Workbench.getLocalizer().getLabel("XMIT_CALC_PROPERTIES"),
                true, true, true, true);
        // For read-only files the editor opens disabled.
        dialog.setEnabled(!file.isReadOnly());
        dialog.show();
        // The redraw runs after both OK and cancel, so the canvas shows whatever state the dialog
        // left behind.
        file.refreshSVGCanvas();
        if (dialog.wasOKPressed())
            file.setHasChanges(true);

        finish();
        return true;

    }
}
