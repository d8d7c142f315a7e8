/*
 * Lets the user pick the JCo session a session action refers to and stores the choice in the
 * SourceSession static input. load lays out a single labelled combo box, fills it through
 * DialogUtil from the configuration using a fixed identifier, then selects the stored session;
 * saveData writes the selected entry back.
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

public class SAPJCOSessionDialog extends BaseConfigurationDialog {
	private static final long serialVersionUID = 1L;
	/**
	 * Created with the dialog and left empty until load fills it.
	 */
	private JComboBox sessionField = new JComboBox();

	public SAPJCOSessionDialog() {
		super(450, 120, "XFLD_JCO_SESSION_ACTION");
	}

	@Override
	protected void load() {
		buildLayout();
		// If reading SourceSession fails, the error is only logged and the box keeps the selection
		// it had after being filled. A stored name missing from the list leaves the selection
		// unchanged, since the box is not editable.
		try {
			IActionConfiguration config = getConfiguration();
			DialogUtil.populateAccompanimentDataList(config, "3da3f18c-9d54-43d7-a665-538953879b75", sessionField);
			sessionField.setSelectedItem(config.getStaticInput("SourceSession").stringValue());
		} catch (DataConversionException e) {
			ConsoleLogger.error("Unable to load dialog data", e);
		}
	}

	@Override
	protected void saveData() {
		IActionConfiguration config = getConfiguration();
		// String.valueOf turns no selection into the text "null", which is then stored.
		config.setStaticInput("SourceSession", new VariantData(String.valueOf(sessionField.getSelectedItem())));
	}

	private void buildLayout() {
		JPanel sessionPanel = new GroupPanel(new GridBagLayout());
		sessionPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XTIT_SESSION_DETAILS")));

		{
			GridBagConstraints c = new GridBagConstraints();
			c.insets = ActionUtilities.standardSquareInsets;
			c.gridy = 0;
			c.weightx = 0.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.LINE_START;
			sessionPanel.add(Workbench.getLocalizer().getJLabel("XFLD_JCO_SESSION_ACTION", sessionField), c);

			c.weightx = 1.0;
			c.fill = GridBagConstraints.HORIZONTAL;
			sessionPanel.add(sessionField, c);
		}

		getContentPane().setLayout(new GridBagLayout());

		// The session panel takes all spare space, and the OK/Cancel row sits right-aligned
		// beneath it.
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
		createOKCancelPanel(this, d);
	}
}
