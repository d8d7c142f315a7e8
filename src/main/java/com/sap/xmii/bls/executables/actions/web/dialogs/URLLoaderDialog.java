/*
 * Configures a loader action that reads from a URL, storing the source URL, timeout, auto-encode
 * flag and credential alias as the action's static inputs. load lays out the widgets and then
 * fills them from the configuration; saveData writes them back under the same keys and asks
 * whether to trim whitespace around the URL before storing it. Subclasses call these methods
 * through super and rely on the order in which the content pane's panels are added.
 */
package com.sap.xmii.bls.executables.actions.web.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.bls.executables.actions.common.DialogUtil;
import com.sap.xmii.bls.sdk.BaseConfigurationDialog;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.components.JNumericTextField;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class URLLoaderDialog extends BaseConfigurationDialog {

  private static final long serialVersionUID = 1L;

  /** The source URL text field */
  private JTextField sourceURLField = new WorkbenchTextField(5);

  /** The response timeout text field */
  private JNumericTextField responseTimeoutField = new JNumericTextField(5);

  /**
   * Filled with the available aliases in load; its first entry is never saved as an alias.
   */
  private JComboBox credentialAliasBox;

  private JCheckBox autoEncode = new JCheckBox();

  public URLLoaderDialog() {
    super(650, 300, "XTIT_LOADER_CONFIG");
    this.credentialAliasBox = new JComboBox();
  }

  /**
   * Each label sits in its own row above its field, unlike the two-column layout of the post
   * dialog.
   */
  private void layoutMainPanel() {
    // Config panel
    JPanel mainPanel = new WorkbenchPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = ActionUtilities.standardSquareInsets;

    // Layout the widgets on the panel
    c.gridy = 0;

    c.weightx = 1.0;
    c.anchor = GridBagConstraints.LINE_START;
    c.fill = GridBagConstraints.NONE;
    // One constraints object is reused, so each cell sets its weight, anchor and fill again to
    // avoid carrying over values from the previous one.
    mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_URL", sourceURLField, 'U'), c);

    c.gridy++;

    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.CENTER;
    // Only the URL field stretches across the width; the timeout field and the checkbox keep their
    // natural size.
    mainPanel.add(sourceURLField, c);

    c.gridy++;

    c.weightx = 1.0;
    c.anchor = GridBagConstraints.LINE_START;
    c.fill = GridBagConstraints.NONE;
    mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_RESPONSE_TIMEOUT_SECONDS", responseTimeoutField, 'T'), c);

    c.gridy++;

    c.weightx = 1.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.LINE_START;
    mainPanel.add(responseTimeoutField, c);

    c.gridy++;
    c.weightx = 1.0;
    c.anchor = GridBagConstraints.LINE_START;
    c.fill = GridBagConstraints.NONE;
    mainPanel.add(Workbench.getLocalizer().getJLabel("XCKL_AUTO_ENCODE", autoEncode), c);

    c.gridy++;
    c.weightx = 1.0;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.LINE_START;
    mainPanel.add(autoEncode, c);

    // Create the login panel
    JPanel loginPanel = new GroupPanel(new GridBagLayout());
    loginPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XGRP_LOGIN_CREDENTIALS_OPT")));

    // A fresh constraints object keeps the main panel's row count and settings from leaking into
    // the login panel.
    c = new GridBagConstraints();
    c.insets = ActionUtilities.standardSquareInsets;

    // Layout the widgets on the panel
    c.gridy = 0;

    c.weightx = 0.1;
    c.anchor = GridBagConstraints.LINE_START;
    loginPanel.add(Workbench.getLocalizer().getJLabel("XFLD_CREDENTIAL_ALIAS", credentialAliasBox), c);

    c.weightx = 0.9;
    // A fixed preferred size keeps the combo box width independent of the aliases it lists.
    credentialAliasBox.setPreferredSize(new Dimension(180, 23));
    loginPanel.add(credentialAliasBox, c);

    // layout the dialog panels in the dialog
    getContentPane().setLayout(new GridBagLayout());

    // Content pane rows: main panel (weighty 0.6), login panel (0.3) and OK/Cancel (0.1).
    // Subclasses such as TextLoaderDialog expect OK/Cancel to be the third component added.
    GridBagConstraints d = new GridBagConstraints();
    d.gridy = 0;
    d.weightx = 1.0;
    d.weighty = 0.6;
    d.fill = GridBagConstraints.BOTH;
    getContentPane().add(mainPanel, d);
    d.gridy++;
    d.weightx = 1.0;
    d.weighty = 0.3;
    d.fill = GridBagConstraints.BOTH;
    getContentPane().add(loginPanel, d);
    d.gridy++;
    d.weightx = 1.0;
    d.weighty = 0.1;
    d.anchor = GridBagConstraints.LINE_END;
    d.fill = GridBagConstraints.NONE;
    createOKCancelPanel(this, d);
  }

  @Override
  protected void load() {

    // The layout is built before the widgets are filled, so the components exist in the pane by
    // the time they get values.
    this.layoutMainPanel();

    IActionConfiguration config = this.getConfiguration();
    // If any conversion throws, it is logged and the assignments after it are skipped.
    try {
      // load the credential aliases
      DialogUtil.populateCredentialAlias(credentialAliasBox);
      this.sourceURLField.setText(config.getStaticInput("SourceUrl").stringValue());
      // Unlike PostDialog, the timeout is read as an int and unwrapped before it is set on the
      // numeric field.
      this.responseTimeoutField.setText(config.getStaticInput("Timeout").intValue().intValue());
      this.autoEncode.setSelected(config.getStaticInput("AutoEncode").booleanValue());
      // Called after the list is populated; a stored alias not in the list leaves the current
      // selection unchanged.
      this.credentialAliasBox.setSelectedItem(config.getStaticInput("CredentialAlias").stringValue());
    } catch (DataConversionException e) {
      ConsoleLogger.error(e);

    }
  }

  @Override
  protected void saveData() {
    // No try block here, so a failure in a write propagates to the caller, unlike in load.
    IActionConfiguration config = this.getConfiguration();
    config.setStaticInput("Timeout", new VariantData(this.responseTimeoutField.getInt()));
    config.setStaticInput("AutoEncode", new VariantData(this.autoEncode.isSelected()));

    // ask whether surrounding whitespace should be removed from the URL
    String source = this.sourceURLField.getText();
    String trimmed = source.trim();
    if (!trimmed.equals(source)) {
      int result = WorkbenchOptionPane.showConfirmDialog(this, this.getLocalizer().getLabel(
          "XMSG_URLLOADER_URL_HAS_WHITESPACE_AT_START_OR_END"), this.getLocalizer().getLabel("XTIT_QUESTION_DIALOG"),
          JOptionPane.YES_NO_OPTION);
      if (result == JOptionPane.YES_OPTION) {
        source = trimmed;
      }
    }
    config.setStaticInput("SourceUrl", new VariantData(source));

    // the selected Credential Alias
    String credentialAlias = null;
    int selectedAliasIndex = this.credentialAliasBox.getSelectedIndex();

    // Index 0 and -1 (no selection) both store null; only a later entry is saved as the alias.
    if (selectedAliasIndex > 0) {
      credentialAlias = String.valueOf(this.credentialAliasBox.getSelectedItem());
    }
    config.setStaticInput("CredentialAlias", new VariantData(credentialAlias));
  }
}
