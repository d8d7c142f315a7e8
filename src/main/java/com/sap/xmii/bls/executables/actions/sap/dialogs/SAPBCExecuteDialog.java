/*
 * Adds an auto-commit checkbox, stored as the "AutoCommit" static input, to the BC configuration
 * dialog. load and saveData call the parent first and then handle the extra input. buildLayout
 * replaces the parent's layout with the same rows plus an auto-commit row. Because the parent's
 * load calls buildLayout, this override is the one that runs.
 */
package com.sap.xmii.bls.executables.actions.sap.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Reuses all of the parent's fields, alias handling and listener; only the extra checkbox is added
 * here.
 */
public class SAPBCExecuteDialog extends SAPBCConfigDialog
{

	private static final long serialVersionUID = 1L;

	/**
	 * Created by a field initializer, which runs after the parent constructor. It is still ready
	 * in time, because layout happens in load and not in the constructor.
	 */
	private JCheckBox autoCommitBox = new JCheckBox(Workbench.getLocalizer().getLabel("XCKL_AUTO_COMMIT_TRANS"));

	public SAPBCExecuteDialog()
	{
		// Uses the same size and title key as the parent's default constructor.
		super(600, 500, "XTIT_SAP_BC_IFACE_CONFIG");
	}

	@Override
	protected void load()
	{
		// The parent's load lays out the dialog through the overridden buildLayout and fills the
		// shared fields before the checkbox value is set.
		super.load();
		IActionConfiguration config = getConfiguration();
		try
		{
			// On a conversion failure the checkbox keeps its unchecked initial state.
			autoCommitBox.setSelected(config.getStaticInput("AutoCommit").booleanValue());
		}
		catch (DataConversionException e)
		{
			ConsoleLogger.error("Unable to populate data", e);
		}
	}

	@Override
	protected void saveData()
	{
		// The parent writes the shared inputs first, and its Integer.parseInt calls can throw
		// before AutoCommit is written.
		super.saveData();
		IActionConfiguration config = getConfiguration();
		config.setStaticInput("AutoCommit", new VariantData(autoCommitBox.isSelected()));
	}

	@Override
	protected void buildLayout()
	{
		Localizer localizer = Workbench.getLocalizer();
		JPanel serverDetailsPanel = new GroupPanel(new GridBagLayout());
		serverDetailsPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer()
				.getLabel("XGRP_SAP_SERVER_DETAILS")));

		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.standardSquareInsets;
		c.gridy = 0;
		c.anchor = GridBagConstraints.LINE_START;
		// Uses a column weight of 1.0 where the parent uses 0.5. The rows otherwise match the
		// parent's.
		c.weightx = 1.0;
		serverDetailsPanel.add(new JLabel(localizer.getLabel("XFLD_CONNECTION_ALIAS")), c);
		serverDetailsPanel.add(connectionAliasBox, c);
		c.gridy++;
		serverDetailsPanel.add(new JLabel(localizer.getLabel("XFLD_SAP_BC_SERVER")), c);
		serverDetailsPanel.add(bcServerField, c);
		c.gridy++;
		serverDetailsPanel.add(new JLabel(localizer.getLabel("XFLD_SAP_BC_CONNECT_PORT")), c);
		serverDetailsPanel.add(bcServerPortField, c);
		c.gridy++;
		serverDetailsPanel.add(useSSLBox, c);
		c.gridy++;
		serverDetailsPanel.add(new JLabel(localizer.getLabel("XFLD_SAP_LOGICAL_SYS_NAME")), c);
		serverDetailsPanel.add(sapLogicalSystemNameField, c);
		c.gridy++;
		serverDetailsPanel.add(new JLabel(localizer.getLabel("XFLD_SAP_BC_LOGICAL_SYS_NAME")), c);
		serverDetailsPanel.add(bcLogicalSystemNameField, c);
		c.gridy++;
		serverDetailsPanel.add(new JLabel(localizer.getLabel("XFLD_SAP_SERVER_ALIAS")), c);
		serverDetailsPanel.add(sapServerAliasField, c);
		c.gridy++;
		c.insets = new Insets(20, 5, 5, 5);
		serverDetailsPanel.add(new JLabel(localizer.getLabel("XFLD_RESPONSE_TIMEOUT_SECONDS")), c);
		serverDetailsPanel.add(responseTimeoutField, c);
		c.gridy++;
		serverDetailsPanel.add(
				localizer.getJLabel("XFLD_CREDENTIAL_ALIAS", credentialAliasBox),
				c);
		serverDetailsPanel.add(credentialAliasBox, c);
		c.gridy++;
		// The auto-commit checkbox takes the last row, below the credential alias.
		serverDetailsPanel.add(autoCommitBox, c);

		getContentPane().setLayout(new GridBagLayout());

		// Configuration
		GridBagConstraints d = new GridBagConstraints();
		d.gridy = 0;
		d.weightx = 1.0;
		d.weighty = 1.0;
		d.fill = GridBagConstraints.BOTH;
		getContentPane().add(serverDetailsPanel, d);

		d.gridy = 1;

		// Panel to house the controls
		d.weighty = 0.0;
		d.fill = GridBagConstraints.NONE;
		d.anchor = GridBagConstraints.LINE_END;
		// The OK/Cancel panel sits in the content pane's second row, right-aligned, without
		// stretching.
		SAPBCConfigDialog.createOKCancelPanel(this, d);
	}

}
