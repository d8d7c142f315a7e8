/*
 * Action holding a document reference and a message string, exposed through get and set accessors.
 * Its configuration dialog is IlluminatorMessageDialog, created through AbstractActionHelper and
 * shown with ShowDialog. When something is renamed, PropagateNameChange replaces the old name in
 * the document reference.
 */
package com.sap.xmii.xacute.actions.illuminator.output;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.xmii.xacute.actions.ActionReflectionBase;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.AbstractActionHelper;
import com.sap.xmii.xacute.core.INameChangeListener;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;

import java.awt.Window;

public class IlluminatorFatalError extends ActionReflectionBase implements INameChangeListener
{
	/**
	 * Both strings start empty rather than null.
	 */
	private String _illumdoc = "";
	private String _message = "";


	@Override
	public String GetIconPath()
	{
		return null;
	}


	public String getIlluminatorDocument()
	{
		return _illumdoc;
	}


	public void setIlluminatorDocument(final String value)
	{
		_illumdoc = value;
	}


	public String getMessage()
	{
		return _message;
	}


	public void setMessage(final String value)
	{
		_message = value;
	}


	@Override
	public int ShowConfigurationDialog(Window parentWindow, Transaction transaction, Step step)
	{
		// The dialog is built for this action and the given transaction and step, and ShowDialog's
		// result is returned to the caller.
		AbstractActionDialog dialog = AbstractActionHelper.getInstance(parentWindow, this, IlluminatorMessageDialog.class, transaction, step);

		return dialog.ShowDialog();
	}


	@Override
	public void PropagateNameChange(final String OldName, final String NewName)
	{
		// Only the document reference is rewritten; the message text keeps any old name.
		_illumdoc = LHUtilFunctions.stringReplace(_illumdoc, OldName, NewName);
	}
}
