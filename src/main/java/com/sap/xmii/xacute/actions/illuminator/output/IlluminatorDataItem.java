package com.sap.xmii.xacute.actions.illuminator.output;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.xmii.xacute.actions.ActionReflectionBase;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.AbstractActionHelper;
import com.sap.xmii.xacute.core.INameChangeListener;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;

import java.awt.Window;

/**
 * Action holding a document reference and the name and value of one data item of an Illuminator
 * output; all three start as empty strings.
 */
public class IlluminatorDataItem extends ActionReflectionBase implements INameChangeListener
{
	private String _illumdoc = "";
	private String _name = "";
	private String _value = "";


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


	public String getName()
	{
		return _name;
	}


	public void setName(final String value)
	{
		_name = value;
	}


	public String getValue()
	{
		return _value;
	}


	public void setValue(final String value)
	{
		_value = value;
	}


	@Override
	public int ShowConfigurationDialog(Window parentWindow, Transaction transaction, Step step)
	{
		AbstractActionDialog dialog = AbstractActionHelper.getInstance(parentWindow, this, IlluminatorDataItemDialog.class, transaction, step);

		return dialog.ShowDialog();
	}


	/**
	 * Only the document reference follows a rename; the name and value are left unchanged.
	 */
	@Override
	public void PropagateNameChange(final String OldName, final String NewName)
	{
		_illumdoc = LHUtilFunctions.stringReplace(_illumdoc, OldName, NewName);
	}
}
