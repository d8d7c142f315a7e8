/*
 * Column entry that extends DescribedItem's name and description with numeric bounds, an SQL type
 * code and a default value. The constructor parses min, max and the type from strings, and each
 * one keeps -1 when its string is null or empty. Equality and hashing combine the inherited value
 * with the SQL type.
 */
package com.sap.xmii.applet.dialogs;

import com.sap.lhcommon.util.StringUtil;

/*
 * Represents a Column which consists of a name and description
 */
public class ColumnDescribedItem extends DescribedItem {
	
	private int SQLDataType = -1;
	private double min = -1;
	private double max = -1;
	private String defaultValue;
    
	
	/**
	 * Non-numeric strings make Double.valueOf or Integer.parseInt throw NumberFormatException,
	 * which ends construction.
	 */
	public ColumnDescribedItem(String name, String desc, String min, String max, String sqlDataType, String defaultValue) {
    	super(name, desc);
    	if (!StringUtil.isNullOrEmpty(min))
    		this.min = Double.valueOf(min);
    	if (!StringUtil.isNullOrEmpty(max))
    		this.max = Double.valueOf(max);
    	if (!StringUtil.isNullOrEmpty(sqlDataType))
    		this.SQLDataType = Integer.parseInt(sqlDataType);
    	this.defaultValue = defaultValue;
    }

	public int getSQLDataType() {
		return SQLDataType;
	}
	
	public void setSQLDataType(int dataType){
		this.SQLDataType = dataType;
	}

	public double getMin() {
		return min;
	}

	public void setMin(double min) {
		this.min = min;
	}

	public double getMax() {
		return max;
	}

	public void setMax(double max) {
		this.max = max;
	}
	
	public String toString(){
	    return this.getName();
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	
	/**
	 * Two columns are equal only when both their values and their SQL types match. Any other
	 * object is compared by its String.valueOf text against this column's value. equals(null)
	 * returns true only when this column's value is null.
	 */
	public boolean equals(Object obj){
		if (obj == null && this.getValue() == null)
			return true;
		else if (obj != null && this.getValue() != null){
			boolean eq = false;
			if (obj instanceof ColumnDescribedItem){
				eq = (this.getValue().equals(((ColumnDescribedItem)obj).getValue()) 
						&& this.SQLDataType == ((ColumnDescribedItem)obj).getSQLDataType());
			} else{
				eq = this.getValue().equals(String.valueOf(obj));
			}
			return eq;
		}else
			return false;
	}

	@Override
	public int hashCode() { 
		// The value's hash is multiplied by the type code. For the default type -1 this gives the
		// negated hash, and columns with equal values but different types get different hashes.
		return this.getValue().hashCode() * this.SQLDataType;
	}
	
}
