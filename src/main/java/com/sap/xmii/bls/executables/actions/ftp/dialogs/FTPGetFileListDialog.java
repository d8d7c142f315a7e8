/*
 * Provides the configuration dialog for an FTP file-listing action. It lays out inputs for
 * connection alias, server, port, timeout, credential alias, remote folder and mask. It copies
 * those inputs into the action configuration's static inputs and back. It also fills the
 * "FileList" output with a sample rowset. initialize and a confirmed showGenerationDialog both go
 * through generate, which wraps a lazily built static sample document that every instance shares,
 * while clear resets FileList to empty XML.
 */
package com.sap.xmii.bls.executables.actions.ftp.dialogs;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.bls.sdk.IReferenceDocumentGenerator;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.common.ui.CommonLocalizer;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.sql.Types;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * This class represents the list FTP content dialog.
 *
 */
public class FTPGetFileListDialog extends FTPDialog implements IReferenceDocumentGenerator {
  /**
   * The Constant serialVersionUID.
   */
  private static final long serialVersionUID = 1L;

  /**
   * The remote folder field.
   */
  private JTextField remoteFolderField = new WorkbenchTextField(10);

  /**
   * The remote mask field.
   */
  private JTextField remoteMaskField = new WorkbenchTextField(10);

  /**
   * Constructor.
   */
  public FTPGetFileListDialog() {
    super(450, 325, "XTIT_FTP_LISTING_CONFIG");
  }

  @Override
  protected void saveData() {
    // The configuration is fetched once and reused for every write. The shared connection and
    // credential saving runs before the individual fields are written.
    IActionConfiguration config = getConfiguration();

    saveConnectionAndCredentials();

    config.setStaticInput("FTPServer",
        new VariantData(serverField.getText()));
    // An empty port, as clearing the alias leaves it, is not written; the stored port is kept.
    try {
      // Text such as "2121" is stored as the int 2121, while non-numeric text makes
      // Integer.valueOf throw NumberFormatException. The catch wraps only this write, so the
      // folder, mask and timeout below are still saved after the error is logged.
      config.setStaticInput("FTPPort",
          new VariantData(Integer.valueOf(portField.getText()).intValue()));
    } catch (NumberFormatException nfe) {
      ConsoleLogger.error("Unable to save port", nfe);
    }
    config.setStaticInput("RemoteFolder",
        new VariantData(remoteFolderField.getText()));
    config.setStaticInput("Mask",
        new VariantData(remoteMaskField.getText()));
    // The timeout is written as whatever integer the timeout field's getInt returns.
    config.setStaticInput("ConnectionTimeout",
        new VariantData(connectionTimeoutField.getInt()));
  }

  @Override
  protected void populateFields() {
    IActionConfiguration config = getConfiguration();
    try {
      // All reads share one try block. If the folder value fails to convert, the mask and the
      // common fields are left unpopulated as well.
      remoteFolderField.setText(config.getStaticInput("RemoteFolder").stringValue());
      remoteMaskField.setText(config.getStaticInput("Mask").stringValue());
      populateCommonFields();

    } catch (DataConversionException e) {
      ConsoleLogger.error("Unable to populate fields", e);
    }
  }

  @Override
  protected void buildLayout() {
    CommonLocalizer localizer = Workbench.getLocalizer();

    JPanel mainPanel = new JPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();

    // The row counter starts at 0 and is incremented before the first add, so the first visible
    // row sits at grid row 1. gridx is never set, so it stays RELATIVE and each component lands to
    // the right of the label added just before it.
    c.gridy = 0;
    c.insets = ActionUtilities.standardSquareInsets;
    c.gridy++;

    // Every row follows the same pattern: the label takes 0.1 of the spare width and the input
    // takes 0.9.
    c.weightx = 0.1d;
    c.anchor = GridBagConstraints.LINE_START;
    c.fill = GridBagConstraints.NONE;
    mainPanel.add(localizer.getJLabel("XFLD_CONNECTION_ALIAS", connectionAliasBox), c);

    c.weightx = 0.9d;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.LINE_START;
    // The alias boxes keep fill NONE, so they stay at their preferred width, unlike the text
    // fields, which stretch horizontally.
    mainPanel.add(connectionAliasBox, c);

    c.gridy = c.gridy + 1;

    c.weightx = 0.1d;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.LINE_START;
    // The anchor is not reset here and stays LINE_START from earlier rows. Reusing c is fine
    // because GridBagLayout copies the constraints on each add.
    mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_FTP_SERVER", serverField, KeyEvent.VK_S), c);

    c.weightx = 0.9d;
    c.fill = GridBagConstraints.HORIZONTAL;
    mainPanel.add(serverField, c);

    c.gridy = c.gridy + 1;

    c.weightx = 0.1d;
    c.fill = GridBagConstraints.NONE;
    mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_PORT", portField, KeyEvent.VK_P), c);

    c.weightx = 0.9d;
    c.fill = GridBagConstraints.HORIZONTAL;
    mainPanel.add(portField, c);

    c.gridy = c.gridy + 1;

    c.weightx = 0.1d;
    c.fill = GridBagConstraints.NONE;
    mainPanel.add(localizer.getJLabel("XFLD_CONNECTION_TIMEOUT", connectionTimeoutField, KeyEvent.VK_T), c);

    c.weightx = 0.9d;
    c.fill = GridBagConstraints.HORIZONTAL;
    mainPanel.add(connectionTimeoutField, c);

    c.gridy = c.gridy + 1;

    c.weightx = 0.1d;
    c.anchor = GridBagConstraints.LINE_START;
    c.fill = GridBagConstraints.NONE;
    mainPanel.add(localizer.getJLabel("XFLD_CREDENTIAL_ALIAS", credentialAliasBox), c);

    c.weightx = 0.9d;
    c.fill = GridBagConstraints.NONE;
    c.anchor = GridBagConstraints.LINE_START;
    mainPanel.add(credentialAliasBox, c);

    c.gridy = c.gridy + 1;

    c.weightx = 0.1d;
    c.fill = GridBagConstraints.NONE;
    mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_FOLDER", remoteFolderField, KeyEvent.VK_F), c);

    c.weightx = 0.9d;
    c.fill = GridBagConstraints.HORIZONTAL;
    mainPanel.add(remoteFolderField, c);

    c.gridy = c.gridy + 1;

    c.weightx = 0.1d;
    c.fill = GridBagConstraints.NONE;
    mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_MASK", remoteMaskField, KeyEvent.VK_M), c);

    c.weightx = 0.9d;
    c.fill = GridBagConstraints.HORIZONTAL;
    mainPanel.add(remoteMaskField, c);

    // The content pane has two rows. The main panel takes all the spare space in both directions,
    // and the button row below it has weighty 0 so it never grows vertically.
    getContentPane().setLayout(new GridBagLayout());
    GridBagConstraints e = new GridBagConstraints();
    e.insets = ActionUtilities.standardSquareInsets;
    e.gridy = 0;
    e.weightx = 1;
    e.weighty = 1;
    e.fill = GridBagConstraints.BOTH;
    getContentPane().add(mainPanel, e);

    e.gridy = e.gridy + 1;
    e.weightx = 1;
    e.weighty = 0;
    e.fill = GridBagConstraints.NONE;
    e.anchor = GridBagConstraints.LINE_END;
    // The OK/Cancel panel is placed with the modified constraints, at row 1 and aligned to the
    // line end.
    createOKCancelPanel(this, e);
  }

  @Override
  public void clear(IActionConfiguration configuration) {
    try {
      // FileList is always assigned: if building an empty XMLDataType throws, an empty VariantData
      // is stored instead.
      configuration.setStaticInput("FileList",
          new VariantData(new XMLDataType()));
    } catch (DataConversionException e) {
      configuration.setStaticInput("FileList", new VariantData());
    }
  }

  @Override
  public boolean generate(IActionConfiguration configuration) {
    VariantData fileList = null;
    try {
      // Conversion failure falls back to an empty VariantData, and the method returns true in
      // either case.
      fileList = new VariantData(new XMLDataType(getSampleDocument(), false, false));
    } catch (DataConversionException e) {
      fileList = new VariantData();
    }
    configuration.setStaticInput("FileList", fileList);
    return true;
  }

  // Cached DataSet
  private static Document sampleDocument = null;

  /**
   * This is a convenience routine that generates and returns the sample output document. It takes the basic document
   * from IllumXmlUtilities and appends the rowset with the parameter info
   *
   * @return The sample output document
   */
  public static final Document getSampleDocument() {
    // The document is built only on the first call. Its timestamps therefore reflect that first
    // call, not the current one.
    if (sampleDocument == null) {
      sampleDocument = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(), LHUtilFunctions.now());

      Element eRowset = IllumXmlUtilities.addRowset(sampleDocument);
      // Three columns are declared in the rowset metadata before any rows are added: Name as CHAR,
      // Date as TIMESTAMP and Size as INTEGER.
      IllumXmlUtilities.addMetaDataItem(sampleDocument, eRowset, "Name", "Name", Types.CHAR, 0.0, 0.0);
      IllumXmlUtilities.addMetaDataItem(sampleDocument, eRowset, "Date", "Date", Types.TIMESTAMP, 0.0, 0.0);
      IllumXmlUtilities.addMetaDataItem(sampleDocument, eRowset, "Size", "Size", Types.INTEGER, 0.0, 100.0);

      // Two example rows follow, each with the current time and a size of 10000.
      Element eRow = IllumXmlUtilities.addRow(sampleDocument, eRowset);
      IllumXmlUtilities.addItem(sampleDocument, eRow, "Name", "FileName.txt");
      IllumXmlUtilities.addItem(sampleDocument, eRow, "Date", LHUtilFunctions.now());
      IllumXmlUtilities.addItem(sampleDocument, eRow, "Size",
          java.lang.Integer.toString(10000));

      eRow = IllumXmlUtilities.addRow(sampleDocument, eRowset);
      IllumXmlUtilities.addItem(sampleDocument, eRow, "Name", "FileName2.txt");
      IllumXmlUtilities.addItem(sampleDocument, eRow, "Date", LHUtilFunctions.now());
      IllumXmlUtilities.addItem(sampleDocument, eRow, "Size",
          java.lang.Integer.toString(10000));
    }

    // Later calls return this same Document instance, so any change a caller makes to it is seen
    // by every later caller.
    return sampleDocument;
  }

  @Override
  public void showGenerationDialog(Window parentWindow, IActionConfiguration configuration) {
    // The confirm dialog offers Yes, No and Cancel. Only Yes regenerates; No, Cancel or closing
    // the dialog leaves FileList unchanged.
    int dialogButton = JOptionPane.showConfirmDialog(parentWindow,
        Workbench.getLocalizer().getMessage("GENERATE_SAP_DOCS"));

    if (dialogButton == JOptionPane.YES_OPTION) {
      generate(configuration);
    }
  }

  @Override
  public boolean initialize(IActionConfiguration configuration) {
    // A newly initialized configuration gets the sample FileList, and this always returns true
    // because generate does.
    return generate(configuration);
  }
}
