/*
 * Builds the shared part of an SFTP action configuration dialog: connection and credential alias
 * pickers, server, port, timeout, known hosts, proxy and trace controls. It moves their values to
 * and from the action configuration's static inputs. Subclasses supply the layout and their own
 * fields. load() runs the layout, fills both alias lists from the server catalog, then lets the
 * subclass populate fields, ending in populateCommonFields. An alias that resolves to stored FTP
 * properties fills and locks server and port, while a blank or unresolvable alias unlocks them.
 */
package com.sap.xmii.bls.executables.actions.sftp.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.applet.common.JNoFormatNumericTextField;
import com.sap.xmii.bls.sdk.BaseConfigurationDialog;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.storage.connections.FTPConnProperties;
import com.sap.xmii.storage.connections.RemoteConnectionType;
import com.sap.xmii.storage.credentials.CredentialType;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;

public abstract class SFTPDialog extends BaseConfigurationDialog implements ItemListener {

	/**
	 * The connection box holds a blank entry at index 0 followed by FTP connection aliases; the
	 * credential box holds a blank entry followed by BLS credential aliases.
	 */
	protected JComboBox connectionAliasBox;
	protected JComboBox credentialAliasBox;
    protected JTextField serverField;
    protected JTextField portField;
    protected JTextField timeout;
    protected JTextField knownHosts;
    protected JCheckBox useServerProxy;
    protected JCheckBox trace;
	protected JLabel lbl_timeout;
	protected JLabel lbl_knownHosts;
	protected JLabel lbl_useServerProxy;
	protected JLabel lbl_trace;

	public SFTPDialog(int width, int height, String title) {
		super(width, height, title);

		credentialAliasBox = new JComboBox();
		connectionAliasBox = new JComboBox();

		serverField = new WorkbenchTextField(10);
		portField = new JNoFormatNumericTextField(3);
		timeout = new JNoFormatNumericTextField(3);
		knownHosts = new WorkbenchTextField();
		useServerProxy = new JCheckBox();
		trace = new JCheckBox();
		lbl_timeout = new JLabel("Timeout");
		lbl_knownHosts = new JLabel("Known Hosts");
		lbl_useServerProxy = new JLabel("Use Proxy");
		lbl_trace = new JLabel("Trace");
	}

	protected abstract void buildLayout();

	protected abstract void populateFields();

	/**
	 * Order matters: both alias boxes must be filled before populateFields, because selecting a
	 * saved alias on a non-editable JComboBox has no effect while that item is not yet in the
	 * list.
	 */
	protected void load() {
		buildLayout();
		populateCredentialAlias(credentialAliasBox);
		populateConnectionAlias(connectionAliasBox);
		populateFields();
	}

	/**
	 * Each alias is saved as null when the blank entry (index 0) or nothing (index -1) is
	 * selected, so only a real entry, such as one at index 2, is stored by name. Timeout is stored
	 * as raw text.
	 */
	protected void saveCommonFields() {
		IActionConfiguration config = getConfiguration();
		
		// index 0 is the blank entry, meaning no alias
		String connectionAlias = null;
		if (connectionAliasBox.getSelectedIndex() > 0) {
			connectionAlias = String.valueOf(connectionAliasBox.getSelectedItem());
		}

		String credentialAlias = null;
		if (credentialAliasBox.getSelectedIndex() > 0) {
			credentialAlias = String.valueOf(credentialAliasBox.getSelectedItem());
		}

		config.setStaticInput("ConnPropAlias", new VariantData(connectionAlias));
		config.setStaticInput("CredentialAlias", new VariantData(credentialAlias));
		config.setStaticInput("Timeout", new VariantData(this.timeout.getText()));
		config.setStaticInput("KnownHosts", new VariantData(this.knownHosts.getText()));
		config.setStaticInput("UseServerProxy", new VariantData(this.useServerProxy.isSelected()));
		config.setStaticInput("Trace", new VariantData(this.trace.isSelected()));
	}


	/**
	 * Runs on both the deselect and the select event of a switch and recomputes from the current
	 * selection each time, so both passes end in the same state. Picking an alias with stored
	 * properties copies its server and port and disables both fields; picking the blank entry
	 * enables and empties them.
	 */
	public void itemStateChanged(ItemEvent e) {
		String connAlias = String.valueOf(connectionAliasBox.getSelectedItem());
		FTPConnProperties props = getFTPConnectionProperties(connAlias);
		boolean fieldEnabled = (props == null);
		serverField.setEnabled(fieldEnabled);
		portField.setEnabled(fieldEnabled);

		if (fieldEnabled) {
			serverField.setText("");
			portField.setText("");
		} else {
			serverField.setText(props.getServer());
			portField.setText(String.valueOf(props.getPort()));
		}
	}

	protected void populateCommonFields() throws DataConversionException {
		IActionConfiguration config = getConfiguration();
		String connAlias = config.getStaticInput("ConnPropAlias").stringValue();
		FTPConnProperties props = getFTPConnectionProperties(connAlias);
		boolean fieldEnabled = (props == null);
		serverField.setEnabled(fieldEnabled);
		portField.setEnabled(fieldEnabled);

		if (fieldEnabled) {
			// With no stored properties the alias selection is cleared, even when a saved alias
			// name is present.
			connectionAliasBox.setSelectedIndex(-1);
			serverField.setText(config.getStaticInput("FTPServer").stringValue());
			portField.setText(String.valueOf(config.getStaticInput("FTPPort").intValue()));
		} else {
			connectionAliasBox.setSelectedItem(connAlias);
			serverField.setText(props.getServer());
			portField.setText(String.valueOf(props.getPort()));
		}

		// A saved credential alias that is not in the list leaves the box with no selection.
		String credentialAlias = config.getStaticInput("CredentialAlias").stringValue();
		credentialAliasBox.setSelectedItem(credentialAlias);

		// Attached only after the programmatic selections above, so loading does not fire
		// itemStateChanged and wipe the server and port just read from the configuration.
		connectionAliasBox.addItemListener(this);

		timeout.setText(config.getStaticInput("Timeout").stringValue());
		knownHosts.setText(config.getStaticInput("KnownHosts").stringValue());

		useServerProxy.setSelected(config.getStaticInput("UseServerProxy").booleanValue());
		trace.setSelected(config.getStaticInput("Trace").booleanValue());
	}

	private void populateCredentialAlias(JComboBox combo) {
		try {
			combo.addItem("");
			String[] alias = ClientCatalogUtilities.getCredentialAliasList(HostConnection.getServiceConnection(),
                    CredentialType.BLS);
			
			for (int i = 0; i < alias.length; i++) {
				combo.addItem(alias[i]);
			}
			// Leaves the blank entry unselected until populateCommonFields restores the saved
			// credential; on a catalog failure only the blank entry may remain.
			combo.setSelectedIndex(-1);

		} catch (Exception e) {
			System.out.println("Unable to populate credential alias names " + e.getLocalizedMessage());
		}
	}

	private void populateConnectionAlias(JComboBox combo) {

		try {
			// Adding the first item to an empty JComboBox selects it, so this box starts on the
			// blank entry at index 0.
			combo.addItem("");
			String[] alias = ClientCatalogUtilities.getConnectionAliasList(HostConnection.getServiceConnection(),
					RemoteConnectionType.FTP);
			for (int i = 0; i < alias.length; i++) {
				combo.addItem(alias[i]);
			}
		} catch (Exception e) {
			System.out.println("Unable to populate connection alias names " + e.getLocalizedMessage());
		}
	}

	/**
	 * Returns null without a server call for a null or empty alias, and null when the lookup
	 * throws, after printing the message.
	 */
	private static FTPConnProperties getFTPConnectionProperties(String alias) {
		FTPConnProperties props = null;

		if (!StringUtil.isNullOrEmpty(alias)) {
			try {
				props = (FTPConnProperties) ClientCatalogUtilities.getConnectionInfo(
						HostConnection.getServiceConnection(), RemoteConnectionType.FTP, alias);
			} catch (Exception e) {
				System.out.println("Unable to populate connection properties " + e.getLocalizedMessage());
			}
		}
		return props;
	}
}
