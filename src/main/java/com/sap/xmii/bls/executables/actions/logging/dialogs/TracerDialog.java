/*
 * Configuration dialog for a tracing action with two inputs: a level chosen from
 * LoggingActions.getLevels() and a multi-line message. load lays out the form above an OK/Cancel
 * row, then fills it from the static inputs Level and Message; saveData writes both back under the
 * same keys.
 */
package com.sap.xmii.bls.executables.actions.logging.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.CustomTextArea;
import com.sap.xmii.bls.executables.actions.logging.LoggingActions;
import com.sap.xmii.bls.sdk.BaseConfigurationDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.JPanel;

public class TracerDialog extends BaseConfigurationDialog {

  private static final long serialVersionUID = 1L;

  /**
   * The level list is copied into the combo box once, when the dialog is constructed, not on each
   * load.
   */
  private JComboBox levelBox = new JComboBox(LoggingActions.getLevels().toArray());
  private CustomTextArea messageField = new CustomTextArea(4, 10);

  public TracerDialog() {
    super(475, 250);
  }

  @Override
  protected void load() {

    JPanel mainPanel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.gridy = 0;
    c.insets = ActionUtilities.standardSquareInsets;
    c.weightx = 0.1D;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.LINE_START;
    mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_LEVEL", levelBox, KeyEvent.VK_L), c);
    c.weightx = 0.9D;
    c.fill = GridBagConstraints.HORIZONTAL;
    mainPanel.add(levelBox, c);
    c.gridy++;
    c.weightx = 0.1D;
    c.fill = GridBagConstraints.NONE;
    // Top anchor keeps the message label level with the first line of the text area.
    c.anchor = GridBagConstraints.FIRST_LINE_START;
    mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_MESSAGE", messageField, KeyEvent.VK_M), c);
    c.anchor = GridBagConstraints.LINE_START;
    c.weightx = 0.9D;
    // Only the message row has vertical weight, so it alone grows when the dialog is made taller.
    c.weighty = 0.5D;
    c.fill = GridBagConstraints.BOTH;
    mainPanel.add(new WorkbenchScrollPane(messageField), c);

    // Add main panel to dialog
    this.getContentPane().setLayout(new GridBagLayout());
    GridBagConstraints e = new GridBagConstraints();
    e.insets = ActionUtilities.standardSquareInsets;
    e.gridy = 0;
    e.weightx = 1.0D;
    e.weighty = 1.0D;
    e.fill = GridBagConstraints.BOTH;
    this.getContentPane().add(mainPanel, e);
    e.gridy++;
    e.weightx = 1.0D;
    e.weighty = 0.0D;
    e.fill = GridBagConstraints.NONE;
    e.anchor = GridBagConstraints.LINE_END;
    this.createOKCancelPanel(this, e);

    // Fill up the dialog with loaded data
    String level = "INFO";
    String message = "";

    // On a conversion failure the defaults stay: level INFO and an empty message.
    try {
      level = this.getConfiguration().getStaticInput("Level").stringValue();
    } catch (DataConversionException dce) {
    }
    try {
      message = this.getConfiguration().getStaticInput("Message").stringValue();
    } catch (DataConversionException dce) {
    }

    // The non-editable combo box ignores a stored level that is not in its list, keeping the
    // current selection.
    this.levelBox.setSelectedItem(level);
    this.messageField.setText(message);
  }

  @Override
  protected void saveData() {
    this.getConfiguration()
        .setStaticInput("Message", new VariantData(this.messageField.getText()));
    this.getConfiguration()
        .setStaticInput("Level", new VariantData(this.levelBox.getSelectedItem().toString()));
  }
}
