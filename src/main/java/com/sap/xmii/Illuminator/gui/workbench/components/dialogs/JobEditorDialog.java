/*
 * Dialog tied to a scheduler job; its parent frame is found from any component through
 * GUIUtils.getFrame. setJob returns at once for a null job and otherwise runs layoutObjects.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.dialogs;

import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.scheduler.Job;

import java.awt.Component;

import javax.swing.JCheckBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Dialog for editing a scheduler job.
 */
public class JobEditorDialog extends WorkbenchOKCancelDialog {
  private JTextField nameField;
  private JTextArea descriptionField;
  private JCheckBox enabledBox;
  private JTextField patternField;

  public JobEditorDialog(Component parentComponent) {
    super(GUIUtils.getFrame(parentComponent));
  }

  public void setJob(Job job) {
    try {
      if (job == null)
        return;
      this.layoutObjects();
    } catch (Exception ex) {
      // Any exception from the layout step is logged to the console and not rethrown to the
      // caller.
      ConsoleLogger.error(ex);
    }
  }

  private void layoutObjects() {

  }

  public Job getJob() {
    return null;
  }


}
