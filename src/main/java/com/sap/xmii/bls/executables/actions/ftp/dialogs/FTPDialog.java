/*
 * Shared base for the FTP action dialogs: it owns the alias, server, port, timeout and mode
 * widgets and the logic that links them. load fixes the call order: the subclass lays out the
 * widgets, both alias lists are fetched from the catalog, then the subclass reads its saved values
 * and ends in populateCommonFields. When the connection alias resolves to stored FTP properties,
 * the connection widgets show those values and are disabled; otherwise they are editable and
 * filled from static inputs. After loading, changing the alias re-runs that choice in
 * itemStateChanged.
 */
package com.sap.xmii.bls.executables.actions.ftp.dialogs;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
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
import com.sap.xmii.xacute.editors.shared.components.JNumericTextField;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JTextField;

public abstract class FTPDialog extends BaseConfigurationDialog implements ItemListener {

	/**
	 * Index 0 holds the blank entry that populateConnectionAlias adds first; later items are FTP
	 * alias names.
	 */
	protected JComboBox connectionAliasBox;
	protected JComboBox credentialAliasBox = new JComboBox();
	protected JTextField serverField;
	protected JTextField portField;
	protected JNumericTextField connectionTimeoutField;	
	protected JComboBox ftpModeBox;

	/**
	 * Index 0, Binary, is the mode chosen when the selected alias does not resolve.
	 */
	private static final String[] ftpModes = { "Binary", "ASCII" };

	protected FTPDialog(int initialWidth, int initialHeight, String title) {
		super(initialWidth, initialHeight, title);
		connectionAliasBox = new JComboBox();
		serverField = new WorkbenchTextField(10);
		portField = new JNoFormatNumericTextField(3);
		connectionTimeoutField = new JNumericTextField(5);		
		ftpModeBox = new JComboBox(ftpModes);
	}

	protected abstract void buildLayout();

	protected abstract void populateFields();

	/**
	 * Widgets are placed before the lists are filled, and populateFields runs last so the alias
	 * items it selects already exist.
	 */
	protected void load() {
		buildLayout();
		populateCredentialAlias(credentialAliasBox);
		populateConnectionAlias(connectionAliasBox);
		populateFields();
	}

	protected void saveConnectionAndCredentials() {
		IActionConfiguration config = getConfiguration();
		String connectionAlias = null;

		// Index 0 is the blank entry and -1 means no selection; both store a null alias, so only a
		// real name is saved.
		if (connectionAliasBox.getSelectedIndex() > 0) {
			connectionAlias = String.valueOf(connectionAliasBox.getSelectedItem());
		}

		String credentialAlias = null;

		if (credentialAliasBox.getSelectedIndex() > 0) {
			credentialAlias = String.valueOf(credentialAliasBox.getSelectedItem());
		}

		config.setStaticInput("ConnPropAlias", new VariantData(connectionAlias));
		config.setStaticInput("CredentialAlias", new VariantData(credentialAlias));
	}

	public void itemStateChanged(ItemEvent e) {
		// Runs for every item event, selected or deselected, and reads the box's current selection
		// rather than the event's item.
		String connAlias = String.valueOf(connectionAliasBox.getSelectedItem());
		FTPConnProperties props = getFTPConnectionProperties(connAlias);
		// A null result, from a blank alias or a failed lookup, makes the details editable; a
		// resolved alias locks them to its stored values.
		boolean fieldEnabled = props == null;

		serverField.setEnabled(fieldEnabled);
		portField.setEnabled(fieldEnabled);
		connectionTimeoutField.setEnabled(fieldEnabled);		
		ftpModeBox.setEnabled(fieldEnabled);

		if (fieldEnabled) {
			// Switching to an unresolved alias clears the fields and resets the mode to Binary,
			// rather than keeping the previous alias's values.
			serverField.setText("");
			portField.setText("");
			connectionTimeoutField.setText("");
			ftpModeBox.setSelectedIndex(0);
		} else {
			serverField.setText(props.getServer());
			portField.setText(String.valueOf(props.getPort()));
			connectionTimeoutField.setText(String.valueOf(props.getConnectionTimeout()));
			ftpModeBox.setSelectedItem(props.getMode());
		}
	}

	protected void populateCommonFields() throws DataConversionException {
		IActionConfiguration config = getConfiguration();
		String connAlias = config.getStaticInput("ConnPropAlias").stringValue();
		FTPConnProperties props = getFTPConnectionProperties(connAlias);
		boolean fieldEnabled = props == null;
		serverField.setEnabled(fieldEnabled);
		portField.setEnabled(fieldEnabled);
		connectionTimeoutField.setEnabled(fieldEnabled);		
		ftpModeBox.setEnabled(fieldEnabled);

		if (fieldEnabled) {
			// Leaves the box with nothing selected, which saveConnectionAndCredentials later turns
			// into a null alias.
			connectionAliasBox.setSelectedIndex(-1);
			serverField.setText(config.getStaticInput("FTPServer").stringValue());
			portField.setText(String.valueOf(config.getStaticInput("FTPPort").intValue()));
			connectionTimeoutField.setText(String.valueOf(config.getStaticInput("ConnectionTimeout").intValue()));
		} else {
			// Only this branch reads the alias's mode; the branch above leaves ftpModeBox as the
			// subclass set it.
			connectionAliasBox.setSelectedItem(connAlias);
			serverField.setText(props.getServer());
			portField.setText(String.valueOf(props.getPort()));
			connectionTimeoutField.setText(String.valueOf(props.getConnectionTimeout()));
			ftpModeBox.setSelectedItem(props.getMode());
		}
		String credentialAlias = config.getStaticInput("CredentialAlias").stringValue();
		credentialAliasBox.setSelectedItem(credentialAlias);
		// Attached only after every programmatic selection above, so those selections do not fire
		// itemStateChanged and overwrite the loaded values with alias data or blanks.
		connectionAliasBox.addItemListener(this);
	}

	private void populateCredentialAlias(JComboBox combo) {
		try {
			// The blank first entry lets the user choose no credential alias; the box is then left
			// with nothing selected.
			combo.addItem("");
			String[] alias = ClientCatalogUtilities.getCredentialAliasList(HostConnection.getServiceConnection(), CredentialType.BLS);
			for (int i = 0; i < alias.length; i++) {
				combo.addItem(alias[i]);
			}
			combo.setSelectedIndex(-1);
		} catch (Exception e) {
			// A catalog failure is only logged; the box keeps the entries added before it, at
			// least the blank one.
			ConsoleLogger.error("Unable to populate credential alias names", e);
		}
	}

	private void populateConnectionAlias(JComboBox combo) {
		try {
			combo.addItem("");
			String[] alias = ClientCatalogUtilities.getConnectionAliasList(HostConnection.getServiceConnection(), RemoteConnectionType.FTP);
			for (int i = 0; i < alias.length; i++) {
				combo.addItem(alias[i]);
			}
		} catch (Exception e) {
			ConsoleLogger.error("Unable to populate connection alias names", e);
		}
	}

	private static FTPConnProperties getFTPConnectionProperties(String alias) {
		FTPConnProperties props = null;
		// Null or empty names skip the catalog lookup, and a lookup exception is logged; both
		// cases return null.
		if (!StringUtil.isNullOrEmpty(alias)) {
			try {
				props = (FTPConnProperties) ClientCatalogUtilities.getConnectionInfo(HostConnection.getServiceConnection(), RemoteConnectionType.FTP, alias);
			} catch (Exception e) {
				ConsoleLogger.error("Unable to populate connection properties", e);
			}
		}
		return props;
	}
}
