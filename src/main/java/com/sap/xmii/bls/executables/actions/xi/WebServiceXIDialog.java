/*
 * Adds a second credential alias to the inherited web service dialog. The constructor creates and
 * fills the remote alias combo box, and addToAuthenticationPanel appends it as a labelled row
 * after the superclass rows. load and saveData round-trip it through the RemoteCredentialAlias
 * static input, alongside the inherited CredentialAlias.
 */
package com.sap.xmii.bls.executables.actions.xi;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.bls.executables.actions.webservice.dialogs.WebServiceActionDialog;
import com.sap.xmii.bls.sdk.IActionConfiguration;

import java.awt.GridBagConstraints;

import javax.swing.JComboBox;
import javax.swing.JPanel;

/**
 * Dialog used for configuring the SOAP post action with XI. Two sets of credentials are provided in this dialog:
 * one for Web Service authentication and one for XI authentication. 
 * 
 */
public class WebServiceXIDialog extends WebServiceActionDialog  {
	
	private static final long serialVersionUID =1l;

	/**
	 * Separate from the inherited credentialAliasBox; saved under RemoteCredentialAlias.
	 */
	private JComboBox remoteCredentialAliasBox;
	
	/**
	 * Creates a new instance of {@link WebServiceXIDialog}
	 */
	public WebServiceXIDialog() {

		super(500, 700, "XTIT_WEB_SERVICE_WIZARD", false, false, false);
		this.helpKey = "wb_xmii_appl_act_soap_xi";
		remoteCredentialAliasBox = new JComboBox();
		// Filled here, before load selects the stored alias, so the stored value can match an
		// entry in the list.
		populateCredentialAlias(remoteCredentialAliasBox);
	}

	/*
	 * (non-Javadoc)
	 * @see com.sap.xmii.bls.executables.actions.webservice.dialogs.WebServiceActionDialog#addToAuthenticationPanel(javax.swing.JPanel, java.awt.GridBagConstraints)
	 */
	protected JPanel addToAuthenticationPanel(JPanel authenticationPanel, GridBagConstraints constraints) {
		
		// Lets the superclass add its rows first and uses the panel it returns; the new row goes
		// one gridy below the last row the superclass left in the constraints.
		authenticationPanel = super.addToAuthenticationPanel(authenticationPanel, constraints);
		constraints.gridy ++;

		constraints.weightx = 0.1;
		constraints.fill = GridBagConstraints.NONE;
		authenticationPanel.add(this.localizer.getJLabel("XFLD_REMOTE_CREDENTIAL_ALIAS", remoteCredentialAliasBox), constraints);

		constraints.weightx = 0.9;
		constraints.fill = GridBagConstraints.HORIZONTAL;
		authenticationPanel.add(remoteCredentialAliasBox, constraints);
		
		return authenticationPanel;
	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.xmii.bls.executables.actions.webservice.dialogs.WebServiceActionDialog#load()
	 */
	@Override
	protected void load() {

		super.load();
		IActionConfiguration config = this.getConfiguration();
		try {
			remoteCredentialAliasBox.setSelectedItem(config.getStaticInput("RemoteCredentialAlias").stringValue());
		} catch (DataConversionException ex) {
			// A DataConversionException while reading RemoteCredentialAlias is logged and leaves
			// the box at its current selection.
			ConsoleLogger.error("Error intializing dialog", ex);
		}

	}
	
	/*
	 * (non-Javadoc)
	 * @see com.sap.xmii.bls.executables.actions.webservice.dialogs.WebServiceActionDialog#saveData()
	 */
	@Override
	protected void saveData() {

		super.saveData();
		IActionConfiguration config = getConfiguration();
		// Written after the superclass save, so this value replaces any CredentialAlias the
		// superclass stored.
		config.setStaticInput("CredentialAlias", new VariantData((String) credentialAliasBox.getSelectedItem()));
		config.setStaticInput("RemoteCredentialAlias", new VariantData((String) remoteCredentialAliasBox.getSelectedItem()));
	}


}
