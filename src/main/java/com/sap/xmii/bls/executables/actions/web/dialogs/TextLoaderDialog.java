/*
 * Extends the HTML loader dialog with a choice of text encoding, saved in the action's "Encoding"
 * static input. load lets the parent build and fill its own panels, then moves the OK/Cancel row
 * down one place to insert an encoding row above it; saveData lets the parent save its fields and
 * then adds the encoding.
 */
package com.sap.xmii.bls.executables.actions.web.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchPanel;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Sample generation, its confirmation prompt and the reset come unchanged from HTMLLoaderDialog;
 * only the title key differs.
 */
public class TextLoaderDialog extends HTMLLoaderDialog {
  private static final long serialVersionUID = 1L;

  /** The encoding */
  private JComboBox encoding = new JComboBox(DEFAULT_ENCODING_LIST);

  /** default list of encodings */
  public static final String[] DEFAULT_ENCODING_LIST = new String[] { "UTF-8", "UTF-16LE", "UTF-16", "UCS-2", "UNICODE", "UTF-16BE", "windows-1252", "UTF-7",
      "US-ASCII", "US", "ASCII" };

  /**
   * The error and confirmation dialogs inherited from HTMLLoaderDialog use this key as their
   * caption.
   */
  @Override
  public String getTitleLabel() {
    return "XTIT_TEXT_LOADER_DIALOG"; //$NON-NLS-1$
  }

  @Override
  protected void saveData() {
    // The parent's inputs are saved before the encoding is added.
    try {
      super.saveData();
      IActionConfiguration config = this.getConfiguration();
      config.setStaticInput("Encoding", new VariantData(encoding.getSelectedItem())); //$NON-NLS-1$
    } catch (DataConversionException e) {
      ConsoleLogger.error(e);
    }
  }

  @Override
  protected void load() {
    // The parent lays out the content pane with the main panel in row 0, the login panel in row 1
    // and, as the third component added, the OK/Cancel panel in row 2.
    super.load();

    // Layout this panel
    JPanel encodingPanel = new WorkbenchPanel(new GridBagLayout());
    GridBagConstraints c = new GridBagConstraints();
    c.insets = ActionUtilities.standardSquareInsets;

    // Layout the widgets on the panel
    c.gridy = 0;

    c.weightx = 0.1;
    c.anchor = GridBagConstraints.LINE_START;
    encodingPanel.add(Workbench.getLocalizer().getJLabel("XFLD_ENCODING", encoding), c);

    c.weightx = 0.9;
    // Same fixed preferred size as the credential alias box in the parent's login panel.
    encoding.setPreferredSize(new Dimension(180, 23));
    encodingPanel.add(encoding, c);

    // insert the encoding panel before the OK/Cancel panel
    GridBagLayout l = (GridBagLayout) this.getContentPane().getLayout();
    // Asking the layout for the constraints of the content pane itself gives a fresh constraints
    // object; only the fields set below matter.
    GridBagConstraints d = l.getConstraints(this.getContentPane());
    // Index 2 is the third component the parent added, the OK/Cancel panel; the removal depends on
    // the parent adding exactly two panels before it.
    Component okCancel = this.getContentPane().getComponent(2);
    this.getContentPane().remove(2);

    // The encoding panel takes row 2 and the OK/Cancel panel moves to row 3, keeping the right-end
    // anchor the parent gave it.
    d.gridy = 2;
    d.weightx = 1.0;
    d.fill = GridBagConstraints.BOTH;
    d.anchor = GridBagConstraints.LINE_START;
    this.getContentPane().add(encodingPanel, d);
    d.gridy++;
    d.weightx = 1.0;
    d.weighty = 0.1;
    d.anchor = GridBagConstraints.LINE_END;
    d.fill = GridBagConstraints.NONE;
    this.getContentPane().add(okCancel, d);
    // The taller size, 350 instead of the parent's 300, leaves room for the extra row.
    this.setSize(650, 350);

    IActionConfiguration config = this.getConfiguration();
    try {
      // A stored encoding that is not in the list leaves the first entry, UTF-8, selected, and
      // saving writes that back.
      this.encoding.setSelectedItem(config.getStaticInput("Encoding").stringValue());
    } catch (DataConversionException e) {
      ConsoleLogger.error(e);
    }
  }
}
