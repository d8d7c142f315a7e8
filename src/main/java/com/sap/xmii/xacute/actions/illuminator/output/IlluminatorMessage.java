/*
 * Action holding a document reference and a message string through plain get and set accessors. On
 * a rename, PropagateNameChange replaces the old name in the document reference.
 */
package com.sap.xmii.xacute.actions.illuminator.output;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.xmii.xacute.actions.ActionReflectionBase;
import com.sap.xmii.xacute.core.INameChangeListener;

public class IlluminatorMessage extends ActionReflectionBase implements INameChangeListener
{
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
	public void PropagateNameChange(final String OldName, final String NewName)
	{
		// Only the document reference is updated; the message is left as it is.
		_illumdoc = LHUtilFunctions.stringReplace(_illumdoc, OldName, NewName);
	}
}
