/*
 * Edits the static inputs of an SAP BC interface action in a Swing dialog. load() builds the
 * layout, fills the credential and connection alias boxes, then calls populateFields(). If the
 * stored connection alias resolves to catalog properties, the server fields show those values and
 * are disabled; otherwise they are enabled and show the stored inputs. itemStateChanged() applies
 * the same rule whenever the user picks another alias. saveData() writes the alias boxes and field
 * texts back to the configuration.
 */
package com.sap.xmii.bls.executables.actions.sap.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.applet.common.JNoFormatNumericTextField;
import com.sap.xmii.bls.executables.actions.common.DialogUtil;
import com.sap.xmii.bls.sdk.BaseConfigurationDialog;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.storage.connections.BCConnProperties;
import com.sap.xmii.storage.connections.RemoteConnectionType;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.components.JNumericTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SAPBCConfigDialog extends BaseConfigurationDialog
		implements ItemListener
{
	private static final long serialVersionUID = 1L;

	protected JComboBox connectionAliasBox;
	protected JComboBox credentialAliasBox = new JComboBox();
	protected JTextField bcServerField;
	protected JTextField bcServerPortField;
	protected JTextField sapLogicalSystemNameField;
	protected JTextField bcLogicalSystemNameField;
	protected JTextField sapServerAliasField;
	protected JTextField responseTimeoutField;
	protected JCheckBox useSSLBox;

	public SAPBCConfigDialog()
	{
		// Default 600 by 500 size; the title is a localizer key, not display text.
		this(600, 500, "XTIT_SAP_BC_IFACE_CONFIG");
	}

	protected SAPBCConfigDialog(int initialWidth, int initialHeight, String title)
	{
		super(initialWidth, initialHeight, title);

		connectionAliasBox = new JComboBox();
		bcServerField = new WorkbenchTextField(20);
		bcServerPortField = new JNoFormatNumericTextField(10);
		sapLogicalSystemNameField = new WorkbenchTextField(20);
		bcLogicalSystemNameField = new WorkbenchTextField(20);
		sapServerAliasField = new WorkbenchTextField(20);
		responseTimeoutField = new JNumericTextField(8.0, 10, 20, false);
		useSSLBox = new JCheckBox(Workbench.getLocalizer().getLabel("XCKL_USE_SSL"));

	}

	@Override
	protected void load()
	{
		// Order matters: populateFields() selects entries in both boxes, so they must already be
		// filled, and the boxes must already be on the panel.
		buildLayout();
		DialogUtil.populateCredentialAlias(credentialAliasBox);
		DialogUtil.populateConnectionAlias(connectionAliasBox, RemoteConnectionType.BC);
		populateFields();
	}

	@Override
	protected void saveData()
	{
		IActionConfiguration config = getConfiguration();
		String connectionAlias = null;
		// Both index 0 and -1 (nothing selected) store a null alias, so the first entry never
		// counts as a chosen alias.
		if (connectionAliasBox.getSelectedIndex() > 0)
			connectionAlias = String.valueOf(connectionAliasBox.getSelectedItem());
		String credentialAlias = null;
		if (credentialAliasBox.getSelectedIndex() > 0)
			credentialAlias = String.valueOf(credentialAliasBox.getSelectedItem());

		config.setStaticInput("ConnPropAlias", new VariantData(connectionAlias));
		config.setStaticInput("CredentialAlias", new VariantData(credentialAlias));
		config.setStaticInput("BCServer", new VariantData(bcServerField.getText()));
		// When the port text is empty, no BCServerPort input is written, so any earlier stored
		// value stays. Otherwise the text is parsed as an int.
		if (!StringUtil.isNullOrEmpty(bcServerPortField.getText()))
			config.setStaticInput("BCServerPort", new VariantData(Integer.parseInt(bcServerPortField.getText())));
		config.setStaticInput("SAPLogicalSystemName", new VariantData(sapLogicalSystemNameField.getText()));
		config.setStaticInput("BCLogicalSystemName", new VariantData(bcLogicalSystemNameField.getText()));
		config.setStaticInput("SAPServerAlias", new VariantData(sapServerAliasField.getText()));
		// UseSSL is written on every save, unlike port and timeout.
		config.setStaticInput("UseSSL", new VariantData(useSSLBox.isSelected()));
		// Same rule as the port: an empty timeout leaves the stored Timeout input untouched.
		if (!StringUtil.isNullOrEmpty(responseTimeoutField.getText()))
			config.setStaticInput("Timeout", new VariantData(Integer.parseInt(responseTimeoutField.getText())));
	}

	private void populateFields()
	{
		IActionConfiguration config = getConfiguration();
		try
		{
			// An unset or unresolvable alias gives null props below, which means the manual-entry
			// state.
			String connAlias = config.getStaticInput("ConnPropAlias").stringValue();
			BCConnProperties props = getBCConnectionProperties(connAlias);
			// True when there is no catalog entry to copy from, so the user must type the values.
			// sapServerAliasField is not part of this toggle and stays editable.
			boolean fieldEnabled = props == null;
			bcServerField.setEnabled(fieldEnabled);
			bcServerPortField.setEnabled(fieldEnabled);
			sapLogicalSystemNameField.setEnabled(fieldEnabled);
			bcLogicalSystemNameField.setEnabled(fieldEnabled);
			useSSLBox.setEnabled(fieldEnabled);
			responseTimeoutField.setEnabled(fieldEnabled);
			if (fieldEnabled)
			{
				// Clears the alias box so saveData() stores a null ConnPropAlias until the user
				// picks one.
				connectionAliasBox.setSelectedIndex(-1);
				bcServerField.setText(config.getStaticInput("BCServer").stringValue());
				bcServerPortField.setText(config.getStaticInput("BCServerPort").stringValue());
				sapLogicalSystemNameField
						.setText(config.getStaticInput("SAPLogicalSystemName").stringValue());
				bcLogicalSystemNameField
						.setText(config.getStaticInput("BCLogicalSystemName").stringValue());
				sapServerAliasField.setText(config.getStaticInput("SAPServerAlias").stringValue());
				useSSLBox.setSelected(config.getStaticInput("UseSSL").booleanValue());
				responseTimeoutField.setText(config.getStaticInput("Timeout").stringValue());
			}
			else
			{
				// For a non-editable JComboBox, an item that is not in the list leaves the
				// selection unchanged.
				connectionAliasBox.setSelectedItem(connAlias);
				bcServerField.setText(props.getServer());
				bcServerPortField.setText(String.valueOf(props.getPort()));
				sapLogicalSystemNameField.setText(String.valueOf(props.getSAPLogicalSystemName()));
				bcLogicalSystemNameField.setText(String.valueOf(props.getBCLogicalSystemName()));
				sapServerAliasField.setText(String.valueOf(props.getServerAlias()));
				useSSLBox.setSelected(props.isSSL());
				responseTimeoutField.setText(String.valueOf(props.getReadTimeout()));

			}
			String credentialAlias = config.getStaticInput("CredentialAlias").stringValue();
			credentialAliasBox.setSelectedItem(credentialAlias);
			// The listener is added only after the programmatic selections above. Otherwise those
			// selections would fire itemStateChanged() and reset the fields just filled. If a
			// DataConversionException is thrown first, the listener is never added.
			connectionAliasBox.addItemListener(this);
		}
		catch (DataConversionException e)
		{
			ConsoleLogger.error("Unable to populate data", e);
		}
	}

	@Override
	public void itemStateChanged(ItemEvent e)
	{
		// JComboBox fires a DESELECTED and then a SELECTED event for one change. The body ignores
		// the event and reads only the current selection, so both calls leave the same result.
		String connAlias = String.valueOf(connectionAliasBox.getSelectedItem());
		BCConnProperties props = getBCConnectionProperties(connAlias);
		boolean fieldEnabled = props == null;
		bcServerField.setEnabled(fieldEnabled);
		bcServerPortField.setEnabled(fieldEnabled);
		sapLogicalSystemNameField.setEnabled(fieldEnabled);
		bcLogicalSystemNameField.setEnabled(fieldEnabled);
		useSSLBox.setEnabled(fieldEnabled);
		responseTimeoutField.setEnabled(fieldEnabled);
		// Unlike populateFields(), picking an alias with no properties blanks every field instead
		// of restoring stored inputs. Example: switching from a catalog alias to the first entry
		// empties the port, and saveData() then skips BCServerPort.
		if (fieldEnabled)
		{
			bcServerField.setText("");
			bcServerPortField.setText("");
			sapLogicalSystemNameField.setText("");
			bcLogicalSystemNameField.setText("");
			sapServerAliasField.setText("");
			useSSLBox.setSelected(false);
			responseTimeoutField.setText("");
		}
		else
		{
			bcServerField.setText(props.getServer());
			bcServerPortField.setText(String.valueOf(props.getPort()));
			sapLogicalSystemNameField.setText(String.valueOf(props.getSAPLogicalSystemName()));
			bcLogicalSystemNameField.setText(String.valueOf(props.getBCLogicalSystemName()));
			sapServerAliasField.setText(String.valueOf(props.getServerAlias()));
			useSSLBox.setSelected(props.isSSL());
			responseTimeoutField.setText(String.valueOf(props.getReadTimeout()));
		}

	}

	/**
	 * Builds a two-column grid. gridx stays RELATIVE, so within one gridy row the label lands left
	 * of its component.
	 */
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
		c.weightx = 0.5;
		serverDetailsPanel.add(new JLabel(localizer.getLabel("XFLD_CONNECTION_ALIAS")), c);
		serverDetailsPanel.add(connectionAliasBox, c);
		c.gridy++;
		serverDetailsPanel.add(new JLabel(localizer.getLabel("XFLD_SAP_BC_SERVER")), c);
		serverDetailsPanel.add(bcServerField, c);
		c.gridy++;
		serverDetailsPanel.add(new JLabel(localizer.getLabel("XFLD_SAP_BC_CONNECT_PORT")), c);
		serverDetailsPanel.add(bcServerPortField, c);
		c.gridy++;
		// The checkbox carries its own text, so it is the only cell in its row.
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
		// The 20-pixel top inset sets the timeout row apart. It also applies to the credential
		// alias row, because c is not reset.
		c.insets = new Insets(20, 5, 5, 5);
		serverDetailsPanel.add(new JLabel(localizer.getLabel("XFLD_RESPONSE_TIMEOUT_SECONDS")), c);
		serverDetailsPanel.add(responseTimeoutField, c);

		c.gridy++;
		// Credential Alias
		serverDetailsPanel.add(
				localizer.getJLabel("XFLD_CREDENTIAL_ALIAS", credentialAliasBox),
				c);
		serverDetailsPanel.add(credentialAliasBox, c);

		getContentPane().setLayout(new GridBagLayout());

		// Configuration
		GridBagConstraints d = new GridBagConstraints();
		// Row 0 of the content pane holds the details panel and takes all extra space in both
		// directions.
		d.gridy = 0;
		d.weightx = 1.0;
		d.weighty = 1.0;
		d.fill = GridBagConstraints.BOTH;
		getContentPane().add(serverDetailsPanel, d);

		// Row 1 does not stretch and is anchored right. These constraints are handed to
		// createOKCancelPanel() for the button row.
		d.gridy = 1;
		d.weighty = 0.0;
		d.fill = GridBagConstraints.NONE;
		d.anchor = GridBagConstraints.LINE_END;

		BaseConfigurationDialog.createOKCancelPanel(this, d);

	}

	/**
	 * Get a BC Connection Properties based on the connection alias
	 *
	 * @param alias alias string
	 * @return BCConnProperties
	 */
	private BCConnProperties getBCConnectionProperties(String alias)
	{
		// Returns null for a null or empty alias and for any failure in the lookup, including a
		// result of another connection type, since the cast sits inside the try. Callers read null
		// as "enter the values by hand".
		BCConnProperties props = null;
		if (!StringUtil.isNullOrEmpty(alias))
		{
			try
			{
				// Asks the server catalog over the service connection on every call, so each alias
				// change in the box triggers a remote lookup.
				props = (BCConnProperties) ClientCatalogUtilities.getConnectionInfo(
						HostConnection.getServiceConnection(),
						RemoteConnectionType.BC, alias);
			}
			catch (Exception e)
			{
				ConsoleLogger.error("Unable to load connection properties", e);
			}
		}
		return props;
	}
}
