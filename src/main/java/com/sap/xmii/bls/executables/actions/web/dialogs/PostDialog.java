/*
 * Edits the static inputs of the HTTP post action: URL, post data, encoding, content type,
 * timeout, credential alias, keystore and certificate names, and the destination-service, PI-post
 * and auto-encode flags. load first lets the parent load its buffering settings, then builds the
 * layout and copies each stored input into its widget; saveData mirrors this, saving the buffering
 * data first and then writing every widget back. Each input is read and written under the same key
 * in both methods, so a key renamed in one must be renamed in the other.
 */
package com.sap.xmii.bls.executables.actions.web.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.bls.executables.actions.common.DataBufferingDialog;
import com.sap.xmii.bls.executables.actions.common.DestinationServicePanel;
import com.sap.xmii.bls.executables.actions.common.DialogUtil;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.components.JNumericTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Configuration dialog for the HTTP post action
 */
public class PostDialog extends DataBufferingDialog {

  // ***************************************
  // Constants
  // ***************************************

  public static final String[] DEFAULT_ENCODING_LIST = new String[] { "UTF-8", "UTF-16LE", "UTF-16", "UCS-2", "UNICODE", "UTF-16BE", "windows-1252", "UTF-7",
      "US-ASCII", "US", "ASCII" };

  /** The serial version id */
  private static final long serialVersionUID = 1L;

  // ***************************************
  // Members
  // ***************************************

  // ***************************************
  // The InputField of the dialog
  // ***************************************

  /** The URL TextField of the post */
  private JTextField urlAddressField = new WorkbenchTextField(20);

  /** The post data text field of the post */
  private JTextField postDocumentField = new WorkbenchTextField(20);

  /** The encoding selection combo box */
  private JComboBox encodingBox = new JComboBox(DEFAULT_ENCODING_LIST);

  /** The credential alias selection combo box */
  private JComboBox credentialAliasBox = new JComboBox();

  /** The Conent-Type text field of the post */
  private JTextField contentTypeField = new WorkbenchTextField(40);

  /** The Use Destination Service checkbox */
  private JCheckBox useDestinationServiceBox;

  /** The PI Post checkbox */
  private JCheckBox isPostPI;

  /** The response timeout text field for post */
  private JNumericTextField responseTimeoutField = new JNumericTextField(10);

  /** The Auto Encode Box */
  private JCheckBox autoEncodeBox;

  /** The Certificate Key Store panel */
  private DestinationServicePanel keyStorePanel = new DestinationServicePanel();

  // ***************************************
  // Construction
  // ***************************************

  public PostDialog() {

    // The parent is given the size, 650 by 700, and the localizer key of the title; the checkboxes
    // are created after it because their labels come from the Workbench localizer.
    super(650, 700, "XTIT_ADV_HTTP_POST_CONFIG");

    // create the destination service checkbox
    this.useDestinationServiceBox = new JCheckBox(Workbench.getLocalizer().getLabel("XCKL_USE_DEST_SERVICE"));

    // create the PI Post box
    this.isPostPI = new JCheckBox(Workbench.getLocalizer().getLabel("XCKL_POST_TO_PI"));

    // create the auto encode box
    this.autoEncodeBox = new JCheckBox(Workbench.getLocalizer().getLabel("XCKL_AUTO_ENCODE"));
  }

  // ***************************************
  // Public Methods
  // ***************************************

  /**
   * Create the main panel of the dialog
   */
  public void layoutMainPanel() {

    // *************************
    // Create the Post panel
    // *************************

    JPanel mainPanel = new GroupPanel(new GridBagLayout());
    // GroupPanel holds the fields of the post; its titled border names the group.
    mainPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XGRP_HTTP_POST_DETAILS")));

    GridBagConstraints c = new GridBagConstraints();
    // One constraints object is reused for every cell, so each add must set every property it
    // depends on, since values left from the previous cell carry over.
    c.insets = ActionUtilities.standardSquareInsets;

    // Layout the widgets on the panel
    c.gridy = 0;

    // gridx stays RELATIVE, so within a row each add lands right of the previous one: the label
    // goes in column 0 with a small weight and the field goes in column 1.
    c.weightx = 0.1;
    c.anchor = GridBagConstraints.LINE_START;
    c.fill = GridBagConstraints.NONE;
    mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_URL", urlAddressField,
        'U'), c);

    // The field takes most of the spare width and stretches across it, while the label keeps its
    // natural size.
    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.CENTER;
    mainPanel.add(urlAddressField, c);

    // Incrementing gridy starts a new row; the label and field pattern repeats for post data,
    // encoding and content type.
    c.gridy++;
    c.weightx = 0.1;
    c.anchor = GridBagConstraints.LINE_START;
    c.fill = GridBagConstraints.NONE;
    mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_POST_DOCUMENT",
        postDocumentField, 'D'), c);

    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.CENTER;
    mainPanel.add(postDocumentField, c);

    c.gridy++;
    c.weightx = 0.1;
    c.anchor = GridBagConstraints.LINE_START;
    c.fill = GridBagConstraints.NONE;
    mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_ENCODING", encodingBox,
        'E'), c);

    c.weightx = 1.0;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.CENTER;
    mainPanel.add(encodingBox, c);

    c.gridy++;
    c.weightx = 0.1;
    c.anchor = GridBagConstraints.LINE_START;
    c.fill = GridBagConstraints.NONE;
    mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_CONTENT_TYPE", contentTypeField,
        'C'), c);

    // A weight of 0.9 here instead of 1.0 only changes how spare width is shared within this row's
    // field column.
    c.weightx = 0.9;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.CENTER;
    mainPanel.add(contentTypeField, c);


    c.gridy++;
    c.weightx = 0.1;
    c.anchor = GridBagConstraints.LINE_START;
    c.fill = GridBagConstraints.NONE;
    mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_RESPONSE_TIMEOUT_SECONDS",
        responseTimeoutField, 'T'), c);

    // fill NONE keeps the timeout field at its own ten-column width instead of stretching it like
    // the fields above.
    c.weightx = 0.9;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.LINE_START;
    mainPanel.add(responseTimeoutField, c);

    // Each checkbox gets a row of its own in column 0.
    c.gridy++;
    c.weightx = 1.0;
    c.anchor = GridBagConstraints.LINE_START;
    c.fill = GridBagConstraints.NONE;
    mainPanel.add(this.useDestinationServiceBox, c);

    c.gridy++;
    c.weightx = 1.0;
    c.anchor = GridBagConstraints.LINE_START;
    c.fill = GridBagConstraints.NONE;
    mainPanel.add(this.isPostPI, c);

    c.gridy++;
    c.weightx = 1.0;
    c.anchor = GridBagConstraints.LINE_START;
    c.fill = GridBagConstraints.NONE;
    mainPanel.add(this.autoEncodeBox, c);

    // layout the dialog panels in the dialog
    getContentPane().setLayout(new GridBagLayout());

    // Content pane rows from top: buffering panel, post details, basic auth, keystore, then
    // OK/Cancel; weighty shares spare height 0.2, 0.5, 0.1, 0.1 and 0.1 among them.
    GridBagConstraints d = new GridBagConstraints();
    d.gridy = 0;
    d.weighty = 0.2;
    d.fill = GridBagConstraints.BOTH;
    // The buffering panel is added with the default weightx of 0.
    getContentPane().add(this.getDataBufferingPanel(), d);
    d.gridy++;
    d.weightx = 1.0;
    d.weighty = 0.5;
    d.fill = GridBagConstraints.BOTH;
    getContentPane().add(mainPanel, d);
    d.gridy++;
    d.weightx = 1.0;
    d.weighty = 0.1;
    d.fill = GridBagConstraints.BOTH;
    getContentPane().add(this.createBasicAuthPanel(), d);
    d.gridy++;
    d.weightx = 1.0;
    d.weighty = 0.1;
    d.fill = GridBagConstraints.BOTH;
    getContentPane().add(this.keyStorePanel, d);
    d.gridy++;
    d.weightx = 1.0;
    d.weighty = 0.1;
    // The OK/Cancel row is not stretched and sits at the right end of its cell.
    d.anchor = GridBagConstraints.LINE_END;
    d.fill = GridBagConstraints.NONE;
    DataBufferingDialog.createOKCancelPanel(this, d);

    // pack sizes the dialog to the preferred sizes of the panels just added.
    pack();
  }

  /**
   * Builds the group holding only the credential alias label and combo box, which load fills.
   */
  private JPanel createBasicAuthPanel() {

    // create an orientation panel which will be added to the main panel
    JPanel basicAuthTypePanel = new JPanel();
    basicAuthTypePanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XGRP_BASIC_AUTH_TYPE")));
    basicAuthTypePanel.setLayout(new GridBagLayout());

    GridBagConstraints c = new GridBagConstraints();
    c.insets = ActionUtilities.standardSquareInsets;

    // Layout the widgets on the panel
    c.gridy = 0;

    // The row starts at 1 rather than 0; with a single row in this panel the placement is the
    // same.
    c.gridy++;
    c.weightx = 0.1;
    c.anchor = GridBagConstraints.LINE_START;
    c.fill = GridBagConstraints.NONE;
    basicAuthTypePanel.add(Workbench.getLocalizer().getJLabel("XFLD_CREDENTIAL_ALIAS", credentialAliasBox), c);

    c.weightx = 0.9;
    c.fill = GridBagConstraints.HORIZONTAL;
    c.anchor = GridBagConstraints.CENTER;
    basicAuthTypePanel.add(credentialAliasBox, c);

    return basicAuthTypePanel;
  }

  /**
   * The order matters: the parent's load runs first, the widgets are laid out next, and only then
   * are they filled from the configuration.
   */
  @Override
  protected void load() {

    super.load();

    this.layoutMainPanel();

    // A DataConversionException on any input is logged and skips every assignment after it, so the
    // widgets below that one keep their defaults.
    try {
      IActionConfiguration config = getConfiguration();

      // load the credential aliases
      DialogUtil.populateCredentialAlias(credentialAliasBox);

      // Set the data from the configuration data
      this.urlAddressField.setText(config.getStaticInput("URL").stringValue());
      // A non-editable JComboBox ignores setSelectedItem for a value not in its list, so an
      // encoding outside DEFAULT_ENCODING_LIST leaves the first entry selected, and saving then
      // writes that entry back.
      this.encodingBox.setSelectedItem(config.getStaticInput("Encoding").stringValue());
      this.contentTypeField.setText(config.getStaticInput("ContentType").stringValue());
      // The timeout is read as a string here and written back in saveData as an int from the
      // numeric field.
      this.responseTimeoutField.setText(config.getStaticInput("Timeout").stringValue());
      this.postDocumentField.setText(config.getStaticInput("PostData").stringValue());
      this.credentialAliasBox.setSelectedItem(config.getStaticInput("CredentialAlias").stringValue());
      this.autoEncodeBox.setSelected(config.getStaticInput("AutoEncode").booleanValue());
      // the keystore information
      this.keyStorePanel.setKeystoreName(config.getStaticInput("KeystoreName").stringValue());
      this.keyStorePanel.setCertificateName(config.getStaticInput("CertificateName").stringValue());
      this.useDestinationServiceBox.setSelected(config.getStaticInput("UseDestinationService").booleanValue());
      this.isPostPI.setSelected(config.getStaticInput("isPiPost").booleanValue());
    } catch (DataConversionException ex) {
      ConsoleLogger.error(ex);
    }

  }

  /**
   * Mirrors load: the parent saves the buffering data first, then each widget is written to the
   * input load read it from.
   */
  @Override
  protected void saveData() {

    // save the buffering data
    super.saveData();

    // Set the data from the dialog
    try {
      IActionConfiguration config = getConfiguration();

      // If a conversion fails, it is logged and the inputs after the failing one are not written,
      // while those written before it stay changed.
      config.setStaticInput("Timeout", new VariantData(this.responseTimeoutField.getInt()));

      // update the URL
      config.setStaticInput("URL", new VariantData(urlAddressField.getText()));
      // encoding
      config.setStaticInput("Encoding", new VariantData(encodingBox.getSelectedItem()));
      // set the content type
      config.setStaticInput("ContentType", new VariantData(contentTypeField.getText()));
      // set the post data
      config.setStaticInput("PostData", new VariantData(this.postDocumentField.getText()));

      // update the certificate information
      config.setStaticInput("CertificateName", new VariantData(this.keyStorePanel.getCertificateName()));
      // Keystore and certificate names come from the key store panel as plain strings.
      config.setStaticInput("KeystoreName", new VariantData(this.keyStorePanel.getKeystoreName()));

      // Destination Service attributes
      config.setStaticInput("UseDestinationService", new VariantData(this.useDestinationServiceBox.isSelected()));
      config.setStaticInput("isPiPost", new VariantData(this.isPostPI.isSelected()));

      // auto encode
      config.setStaticInput("AutoEncode", new VariantData(this.autoEncodeBox.isSelected()));

      // the selected Credential Alias
      String credentialAlias = null;
      // getSelectedIndex is -1 when nothing is selected.
      int selectedAliasIndex = credentialAliasBox.getSelectedIndex();

      // Only an index above 0 is stored as the alias; index 0 or -1 both save null, so the first
      // entry of the list is never saved as an alias.
      if (selectedAliasIndex > 0) {
        credentialAlias = String.valueOf(credentialAliasBox.getSelectedItem());
      }
      config.setStaticInput("CredentialAlias", new VariantData(credentialAlias));
    } catch (DataConversionException e) {
      ConsoleLogger.error(e);
    }

  }
}
