/*
 * Holds the settings of one Illuminator output column: a document reference string, a name, a
 * description, a numeric min/max range and a java.sql.Types code for its data type, with a getter
 * and setter for each. IlluminatorColumnConfigurationDialog edits these values and is opened
 * through ShowConfigurationDialog. PropagateNameChange keeps the document reference in step when a
 * referenced name changes.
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
import java.sql.Types;

public class IlluminatorColumn extends ActionReflectionBase implements INameChangeListener
{

	private String _illumdoc = "";

        private String _name = "";

        private String _description = "";

        /**
         * The default range runs from 0 to 100, and the setters store each value as given without
         * comparing the minimum to the maximum.
         */
        private double _minrange = 0;
    
        private double _maxrange = 100;
    
        /**
         * Defaults to Types.CHAR, which the configuration dialog shows as String. That dialog maps
         * only CHAR, INTEGER, DOUBLE and TIMESTAMP to choices.
         */
        private int _sqldatatype = Types.CHAR;

	public IlluminatorColumn()
	{
	}

	public String GetIconPath()
	{
		return null;
	}

	public String getIlluminatorDocument()
	{
		return _illumdoc;
	}

	public void setIlluminatorDocument(String value)
	{
		_illumdoc = value;
	}

        public String getName()
        {
            return _name;
        }
        
        public void setName(String value)
        {
            _name = value;
        }
    
        public String getDescription()
        {
            return _description;
        }
        
        public void setDescription(String value)
        {
            _description = value;
        }
        
        public double getMinRange()
        {
            return _minrange;
        }
        
        public void setMinRange(double value)
        {
            _minrange = value;
        }

        public double getMaxRange()
        {
            return _maxrange;
        }
        
        public void setMaxRange(double value)
        {
            _maxrange = value;
        }
    
        public int getSQLDataType()
        {
            return _sqldatatype;
        }
        
        public void setSQLDataType(int value)
        {
            _sqldatatype = value;
        }
        
	/**
	 * Rewrites only the stored document reference with LHUtilFunctions.stringReplace, swapping
	 * OldName for NewName so a renamed object stays referenced. The name, description, range and
	 * type are left unchanged.
	 */
	public void PropagateNameChange(String OldName, String NewName)
	{
		_illumdoc = LHUtilFunctions.stringReplace(_illumdoc, OldName, NewName);
	}
        
    /**
     * Obtains the dialog from AbstractActionHelper for this action, transaction and step, then
     * returns whatever code ShowDialog yields.
     */
    public int ShowConfigurationDialog(Window parentWindow, Transaction transaction, Step step)
    {
        AbstractActionDialog dialog = AbstractActionHelper.getInstance(parentWindow,
        this, IlluminatorColumnConfigurationDialog.class, transaction, step);
            return dialog.ShowDialog();
    }
}
