/*
 * Modal OK/Cancel dialog that wraps an MDOScheduleEditorPanel and fills it with the given tasks;
 * callers read the results through getEditorPanel.
 */
package com.sap.xmii.mdo.gui;

import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog;
import com.sap.xmii.xacute.scheduler.TaskInfo;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.util.List;

public class MDOScheduleEditorDialog extends WorkbenchOKCancelDialog {
    private MDOScheduleEditorPanel panel = new MDOScheduleEditorPanel();

    public MDOScheduleEditorDialog(Frame parent, List<TaskInfo> tasks) {
        super(parent);
        this.setLayout(new BorderLayout());
        this.add(panel, BorderLayout.CENTER);
        this.add(okPanel, BorderLayout.PAGE_END);
        pack();
        // The fixed size replaces the one computed by pack.
        setSize(850, 650);
        panel.getUITaskList().requestFocus();
        panel.populate(tasks);
    }

    public MDOScheduleEditorPanel getEditorPanel() {
        return panel;
    }
}
