package com.sap.xmii.xacute.actions.xml;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.xmii.xacute.actions.ActionReflectionBase;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.AbstractActionHelper;
import com.sap.xmii.xacute.core.INameChangeListener;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;

import java.awt.Window;

/**
 *	A class which represents the aggregator action, holding min, max, average,
 *	standard deviation, total and count of a value source.
 */
public class Aggregator extends ActionReflectionBase implements INameChangeListener {

	/**
	 * Expression naming the value to aggregate; PropagateNameChange rewrites the names inside it.
	 */
	private String _valuesource = "";

    /** Holds value of property min. */
    private double _min = Double.MAX_VALUE;

    /** Holds value of property max. */
    private double _max = Double.MIN_VALUE;

    /** Holds value of property average. */
    private double _average = 0.0;

    /** Holds value of property stdDev. */
    private double _stddev = 0.0;

    /** Holds value of property total. */
    private double _total = 0.0;
    
    /** Holds value of property count. */
    private int _count = 0;

	/**
	 * Running sum of squares, kept next to _total so a standard deviation can be derived from the
	 * count, total and sum of squares.
	 */
	private double _totalsquared = 0.0;
	
	public String GetIconPath() {
		return null;
	}

    /**
     * Getter for property min.
     * @return Value of property min.
     */
    public double getMin() {
        return _min;
    }

    /**
     * Setter for property Min.
     * @param value New value of property Min.
     */
    public void setMin(double value) {
        _min = value;
    }

	/**
     * Setter for property Max.
     * @param value New value of property Max.
     */
    public void setMax(double value) {
        _max = value;
    }

    /**
     * Getter for property Max.
     * @return Value of property Max.
     */
    public double getMax() {
        return _max;
    }

    /**
     * Setter for property Average.
     * @param value New value of property Average.
     */
    public void setAverage(double value) {
        _average = value;
    }

    /**
     * Getter for property Average.
     * @return Value of property Average.
     */
    public double getAverage() {
        return _average;
    }
    
    /**
     * Setter for property StdDev.
     * @param value New value of property StdDev.
     */
    public void setStdDev(double value) {
        _stddev = value;
    }

    /**
     * Getter for property StdDev.
     * @return Value of property StdDev.
     */
    public double getStdDev() {
        return _stddev;
    }
    
    /**
     * Setter for property count.
     * @param value New value of property count.
     */
    public void setCount(int value) {
        _count = value;
    }

    /**
     * Getter for property count.
     * @return Value of property count.
     */
    public int getCount() {
        return _count;
    }
    
    /**
     * Setter for property Total.
     * @param value New value of property Total.
     */
    public void setTotal(double value) {
        _total = value;
    }

    /**
     * Getter for property Total.
     * @return Value of property Total.
     */
    public double getTotal() {
        return _total;
    }

    /** Getter for property valuesource.
     * @return Value of property valuesource.
     *
     */
    public String getValueSource() {
        return _valuesource;
    }
    
    /** Setter for property valuesource.
     */
    public void setValueSource(String value) {
        _valuesource = value;
    }
    

	/**
	 * 	Cascades a name change into the value source expression.
	 */
	public void PropagateNameChange( String OldName, String NewName ) {
		// Plain text replacement over the whole expression, so every occurrence of OldName
		// changes, including one inside a longer name.
		_valuesource = LHUtilFunctions.stringReplace(_valuesource, OldName, NewName);
	}

	public int ShowConfigurationDialog(Window parentWindow, Transaction transaction, Step step) {
    	// The configuration dialog used here is the shared XPathDialog.
    	AbstractActionDialog dialog = AbstractActionHelper.getInstance(parentWindow, this, XPathDialog.class, transaction, step );
    	return dialog.ShowDialog();
	}

}
