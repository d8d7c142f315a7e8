/*
 * Edits a single setting, the SourceSession static input, through one combo box. load builds the
 * layout, fills the combo from the accompaniment data list under the same fixed key the function
 * dialog uses, and selects the stored name. saveData writes the selected item back as text.
 */
package com.sap.xmii.bls.executables.actions.sap.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.bls.executables.actions.common.DialogUtil;
import com.sap.xmii.bls.sdk.BaseConfigurationDialog;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * A UI dialog class to consturct action configuration for SAP JRA Session
 * action.
 */
public class SAPJRASessionDialog extends BaseConfigurationDialog {
    /**
     * Serial version.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Holds session field.
     */
    private JComboBox sessionField;

    /**
     * Default constructor.
     */
    public SAPJRASessionDialog() {
	// The dialog is 450 by 120. The combo is created here so that load can lay it out and fill it.
	super(450, 120, "XFLD_JRA_SESSION_ACTION");
	this.sessionField = new JComboBox();
    }

    /**
     * Loads configuration into the dialog.
     * 
     * @see com.sap.xmii.bls.sdk.BaseConfigurationDialog#load()
     */
    protected void load() {
	// Unlike the function dialog, this load does not call a base-class load first. If
	// SourceSession cannot be converted, the error is logged and the combo stays filled, but
	// without the stored selection.
	buildLayout();
	try {
	    IActionConfiguration config = getConfiguration();
	    DialogUtil.populateAccompanimentDataList(config, "b82348c6-063c-4e69-a522-8f3f2e96f528", this.sessionField);
	    this.sessionField.setSelectedItem(config.getStaticInput("SourceSession").stringValue());
	} catch (DataConversionException e) {
	    ConsoleLogger.error("Unable to load dialog data", e); //$NON-NLS-1$
	}
    }

    /**
     * Saves the data into the configuration.
     * 
     * @see com.sap.xmii.bls.sdk.BaseConfigurationDialog#saveData()
     */
    protected void saveData() {
	IActionConfiguration config = getConfiguration();
	// String.valueOf stores the text "null" when nothing is selected, rather than throwing.
	config.setStaticInput("SourceSession", new VariantData(String.valueOf(this.sessionField.getSelectedItem())));
    }

    /**
     * Helper method to build the layout.
     */
    private void buildLayout() {
	// General panel
	JPanel sessionPanel = new GroupPanel(new GridBagLayout());
	// Row 0 holds the label and the combo, with only the combo taking horizontal weight. In the
	// content pane, the session panel takes all the extra height, while the OK/Cancel row below
	// has zero vertical weight and sits at the line end.
	sessionPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XTIT_SESSION_DETAILS"))); //$NON-NLS-1$
	GridBagConstraints c = new GridBagConstraints();
	c.insets = ActionUtilities.standardSquareInsets;
	c.gridy = 0;
	c.weightx = 0D;
	c.fill = GridBagConstraints.NONE;
	c.anchor = GridBagConstraints.LINE_START;
	sessionPanel.add(Workbench.getLocalizer().getJLabel("XFLD_JRA_SESSION_NAME", this.sessionField), c); //$NON-NLS-1$
	c.weightx = 1D;
	c.fill = GridBagConstraints.HORIZONTAL;
	sessionPanel.add(this.sessionField, c);

	// Add the panels to the dialog
	getContentPane().setLayout(new GridBagLayout());
	GridBagConstraints d = new GridBagConstraints();
	d.gridy = 0;
	d.weightx = 1.0;
	d.weighty = 1.0;
	d.fill = GridBagConstraints.BOTH;
	getContentPane().add(sessionPanel, d);

	d.gridy = 1;
	d.weighty = 0.0;
	d.fill = GridBagConstraints.NONE;
	d.anchor = GridBagConstraints.LINE_END;
	BaseConfigurationDialog.createOKCancelPanel(this, d);
    }
}
