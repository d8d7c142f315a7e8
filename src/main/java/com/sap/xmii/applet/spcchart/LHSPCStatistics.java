package com.sap.xmii.applet.spcchart;

import java.util.Vector;

/**
 * Keeps statistic names and values in two parallel vectors; entry i of one always pairs with entry
 * i of the other, so both must be changed together.
 */
public class LHSPCStatistics {
	
	//used to hold lists which map statistics calcuation names to values
	private Vector vNames = new Vector(); 
	private Vector vValues = new Vector();

	//Constructor
	public LHSPCStatistics() {
		}

	//Reset the list contents
	public void resetList() {
		this.vNames = new Vector();
		this.vValues = new Vector();
	}

	//Adds a new item to the list of statistics	
	public void addItem(String sName, double dValue) {
		
		
		vNames.addElement(sName);
		vValues.addElement(new Double(dValue));
		
	}

	//Gets an item from the list based on its key
	public double getItem(String sItem) {
		
		// Linear, case-insensitive search; with duplicate names the first one added wins.
		for (int i=0;i < vNames.size();i++) {
			
			String sName = (String) vNames.elementAt(i);
			if (sName.equalsIgnoreCase(sItem)) {
				
				return ((Double) vValues.elementAt(i)).doubleValue();
			}
		}
		// Returns -1.0 when the name is not found, which cannot be told apart from a stored value
		// of -1.0.
		return -1.0;
		
	}
	
	//Returns the name of the statistic at an index
	public String getName(int i) {
		// Indexes are 1-based: valid range is 1 to getItemCount(), and 0 or out-of-range gives an
		// empty name.
		if (i > 0 && i <= vNames.size()) {
			return (String) vNames.elementAt(i - 1);
		}
		return "";
	}
	
	//returns the value of the statistic at an index
	public double getValue(int i) {
		
		if (i > 0 && i <= vValues.size()) {
			Double d = (Double) vValues.elementAt(i - 1);
			return d.doubleValue();
		}
		
		// Out-of-range index returns Double.MIN_VALUE, the smallest positive double, not a
		// negative sentinel.
		return Double.MIN_VALUE;
	}
	
	//returns the number of items in list
	public int getItemCount() {
		return vNames.size();
	}
}
