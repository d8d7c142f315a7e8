/*
 * Extends a SOAP web-service action with a second set of remote credentials plus keystore and
 * certificate names, read and written through named parameters. Set first passes each name to the
 * superclass, then stores the five remote or certificate names in fields. Get prefers the
 * superclass value and falls back to those fields only when that value is null or empty.
 * getOutgoingXml reads the same fields when it makes the SOAP call, so values set before the call
 * decide which user, password, keystore and certificate are used.
 */
package com.sap.xmii.xacute.actions.xi;

import com.sap.lhcommon.webservice.SoapClient;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.AbstractActionHelper;
import com.sap.xmii.xacute.actions.webservice.WebServiceAction;
import com.sap.xmii.xacute.actions.webservice.WebServiceXIActionDialog;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.core.TypeInfo;

import java.awt.Window;
import java.util.List;

import org.w3c.dom.Element;

/**
 * This class is an extension of the regular WebServiceAction, with a second set of remote credentials
 * and keystore/certificate settings for the SOAP call.
 */
public class WebServiceXIAction extends WebServiceAction {
//Additional Members
	private String remoteUserName = "";
	private String remotePassword = "";   
    private String remoteCredentialAlias = "";
	private String keystoreName = "";
	private String certificateName = "";
//Methods
	public int ShowConfigurationDialog(Window parentWindow, Transaction transaction, Step step) {
		AbstractActionDialog dialog = AbstractActionHelper.getInstance(parentWindow, this, WebServiceXIActionDialog.class, transaction, step);
		dialog.setTitle(Workbench.getLocalizer().getLabel ("XTIT_SOAP_XI_ACTION") );
		// The dialog's result code is returned whether or not OK was pressed.
		int result = dialog.ShowDialog();
		if (dialog.wasOKPressed()) {
			;
		}
		return result;
	}//ShowConfigurationDialog

	/**
	 * @return Returns the remotePassword.
	 */
	public String getRemotePassword() {
		return remotePassword;
	}

	/**
	 * @param password The remotePassword to set.
	 */
	public void setRemotePassword(final String password) {
		this.remotePassword = password;
	}



	/**
	 * The remote password replaces the caller's password only when a non-empty remote user name is
	 * present; otherwise the passed username and password are used unchanged.
	 */
	protected Element getOutgoingXml(String URL, String soapAction, String username, String password,
			int timeout, List incomingXmlList, boolean trace ) throws Exception {

		// Use the second set of remote credentials.
		if (this.remoteUserName!= null && remoteUserName.length() > 0) {
			username = remoteUserName;
			password = remotePassword;
		}

		// Only the URL, action, credentials, timeout, incoming XML list, trace flag, keystore and
		// certificate come from the caller or this action; the remaining arguments are fixed
		// literals.
		return SoapClient.invoke(URL, soapAction, username, password, false, null, timeout, incomingXmlList,
				trace, null, null, this.getKeystoreName(), this.getCertificateName(), false);
	}	


	/**
	 * Order matters: Inputs copies these ten names to the front of its result, so the configured
	 * inputs start at index 10.
	 */
	protected static final String[] INPUTS = {
		"UserName",
		"Password",
        "CredentialAlias",
		"RemoteUserName",
		"RemotePassword",
		"RemoteCredentialAlias",
		"KeystoreName",
		"CertificateName",
		"Timeout",
		"Trace"
	};

	/**
	 * OUTPUTS has eleven names. For example, with 2 configured inputs and 3 outputs, Outputs
	 * returns 16 names: inputs at indexes 11–12 and outputs at 13–15.
	 */
	protected static final String[] OUTPUTS = {
		"UserName",
		"Password",
        "CredentialAlias",
		"RemoteUserName",
		"RemotePassword",
		"RemoteCredentialAlias",
		"KeystoreName",
		"CertificateName",
		"Timeout",
		"Trace",
        "Success"
	};

	public String[] Inputs(Transaction tx) {
        int defaultInputsSize = INPUTS.length;
		// With 2 configured inputs the array holds 12 names, and the configured names sit at
		// indexes 10 and 11.
		String[] names = new String[defaultInputsSize+_inputs.size()];
        for (int i = 0, n=INPUTS.length; i < n; i++) {
            names[i] = INPUTS[i];
        }
        for (int i = 0; i < _inputs.size(); i++) {
            names[i + defaultInputsSize] = (_inputs.getContextItem(i)).getName();
        }
		return names;
	}//Inputs

	/**
	 * The array holds OUTPUTS, then the configured inputs, then the configured outputs. The offset
	 * is taken from OUTPUTS, so the first input name follows "Success".
	 */
	public String[] Outputs(Transaction tx) {
        int defaultOutputsSize = OUTPUTS.length;
		String[] names = new String[_inputs.size() + _outputs.size() + OUTPUTS.length];
        for (int i = 0, n=OUTPUTS.length; i < n; i++) {
            names[i] = OUTPUTS[i];
        }
        for (int i = 0; i < _inputs.size(); i++) {
            names[i + defaultOutputsSize] = (_inputs.getContextItem(i)).getName();
        }
        for (int i = 0; i < _outputs.size(); i++) {
            names[i + _inputs.size() + defaultOutputsSize] = (_outputs.getContextItem(i)).getName();
        }
		return names;
	}//Outputs

	/**
	 * Names are compared exactly and are case-sensitive. A matching name given a non-String value
	 * fails at the cast with a ClassCastException.
	 */
	public void Set(Transaction tx, String name, Object value) {
		super.Set(tx, name, value);
		if(name.equals("RemoteUserName"))
			remoteUserName = (String)value;
		else if(name.equals("RemotePassword"))
			remotePassword = (String)value;
		else if(name.equals("RemoteCredentialAlias"))
            remoteCredentialAlias = (String)value;
		else if(name.equals("KeystoreName"))
			keystoreName = (String)value;
		else if(name.equals("CertificateName"))
			certificateName = (String)value;
	}

	public Object Get(Transaction tx, String name) {
		Object obj = super.Get(tx, name);
		// A non-empty superclass value wins even for the five names handled below; an empty string
		// is treated as no value.
		if(obj!=null && !obj.equals(""))
			return obj;
		// Names this class does not handle return the superclass result, which here is null or
		// empty.
		if(name.equals("RemoteUserName"))
			return remoteUserName;
		else if(name.equals("RemotePassword"))
			return remotePassword;
		else if(name.equals("RemoteCredentialAlias"))
            return remoteCredentialAlias;
		else if(name.equals("KeystoreName"))
			return keystoreName;
		else if(name.equals("CertificateName"))
			return certificateName;
		else
			return obj;
	}//Get

	/**
	 * Any name not listed below gets XMLDataType, including CredentialAlias, RemoteCredentialAlias
	 * and every configured input or output name.
	 */
	public TypeInfo GetTypeInfo(Transaction tx, String name) {
		TypeInfo tinfo = new TypeInfo();
		tinfo.setName(name);
		if (name.equals("Timeout")) {
		tinfo.setType(Integer.class);
		} else if (name.equals("Success") || name.equals("Trace")) {
		tinfo.setType(Boolean.class);
		} else if (name.equals("UserName") || name.equals("RemoteUserName")) {
		tinfo.setType(String.class); // Specifies the user name of the authenticating user.
		} else if (name.equals("RemotePassword") || name.equals("Password") ) {
			tinfo.setType(String.class);
		} else if (name.equals("KeystoreName") || name.equals("CertificateName")) {
			tinfo.setType(String.class); // Specifies the name of the keystore or certificate.
		} else {
		tinfo.setType(XMLDataType.class);
		}
		return tinfo;
	}//GetTypeInfo

	public String getRemoteCredentialAlias() {
		return remoteCredentialAlias;
	}
	/**
	 * These setters write the same fields that Set fills and that Get falls back to.
	 */
	public void setRemoteCredentialAlias(String remoteCredentialAlias) {
		this.remoteCredentialAlias = remoteCredentialAlias;
	}
	public String getKeystoreName() {
		return keystoreName;
	}
	public void setKeystoreName(final String value) {
		keystoreName = value;
	}
	public String getCertificateName() {
		return certificateName;
	}
	public void setCertificateName(final String value) {
		certificateName = value;
	}
}//WebServiceXIAction
