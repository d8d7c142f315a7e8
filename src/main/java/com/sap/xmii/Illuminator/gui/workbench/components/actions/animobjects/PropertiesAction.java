/*
 * Opens the property editor on the properties of the current animated object, with four true
 * flags. The SVG canvas is redrawn after the dialog closes, and the file is marked as changed only
 * if OK was pressed.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.actions.animobjects;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.actions.actions.IWorkbenchAction;
import com.sap.xmii.Illuminator.gui.workbench.core.AnimatedObjectInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;
import com.sap.xmii.xacute.editors.animation.dialogs.PropertyEditorDialog;

import javax.swing.AbstractAction;
import javax.swing.JFrame;

public class PropertiesAction extends IWorkbenchAction {
    public PropertiesAction() {
        putValue(AbstractAction.NAME, Workbench.getLocalizer().getLabel("XMIT_PROPERTIES"));
        putValue(AbstractAction.SMALL_ICON, WorkbenchIcons.PROPERTIES_ICON);
    }

    protected boolean doWork() throws Throwable {
        AnimatedObjectInfo file = (AnimatedObjectInfo)FileHolder.getInstance().getCurrentFile();
		PropertyEditorDialog dialog =
                new PropertyEditorDialog((JFrame)getParentWindow(),
                                         file.getAnimatedObject().getProperties(),
                                         Workbench.getLocalizer().getLabel("XMIT_PROPERTIES"),
										 true, true, true, true);
        // For read-only files the editor opens disabled, so its values can be viewed but not
        // changed there.
        dialog.setEnabled(!file.isReadOnly());
		dialog.show();

		// The redraw comes before the OK check, so the canvas is redrawn on cancel as well.
		file.refreshSVGCanvas();
		if (dialog.wasOKPressed()) {
			file.setHasChanges(true);
		}

        finish();
        return true;

    }

}
