/*
 * Shows twelve month check boxes in a six-column grid and turns the checked ones into a month list
 * for a schedule pattern. The constructor fills monthBoxes and lays them out, and getMonthPattern
 * reads the same array in index order. The number written to the pattern for each box is therefore
 * its array index, as given by the month constants. selectAllMonths checks every box, which makes
 * getMonthPattern return "*".
 */
package com.sap.xmii.xacute.scheduler;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchCheckBox;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class SelectMonthPanel extends JPanel
{
	/**
	 * Zero-based indexes into monthBoxes. getMonthPattern writes these values, so January appears
	 * as 0 and December as 11.
	 */
	public static final int JANUARY = 0;
	public static final int FEBRUARY = 1;
	public static final int MARCH = 2;
	public static final int APRIL = 3;
	public static final int MAY = 4;
	public static final int JUNE = 5;
	public static final int JULY = 6;
	public static final int AUGUST = 7;
	public static final int SEPTEMBER = 8;
	public static final int OCTOBER = 9;
	public static final int NOVEMBER = 10;
	public static final int DECEMBER = 11;

	private JCheckBox[] monthBoxes = new JCheckBox[12];

	public SelectMonthPanel()
	{
		int n = 12;
		for( int i=0; i<n; i++ )
		{
			monthBoxes[i] = new WorkbenchCheckBox();
		}
		
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 2);

		// Each column holds two months six apart. Row 0 has the box for the first month and row 1
		// its localized label; row 2 has the box for the month six later and row 3 its label. This
		// column is January and July; the last one is June and December.
		c.gridx = 0;		
		c.gridy = 0;		
		add(monthBoxes[JANUARY], c);
		c.gridy++;		
		add(Workbench.getLocalizer().getJLabel("XCKL_JAN", monthBoxes[JANUARY]), c);
		c.gridy++;		
		add(monthBoxes[JULY], c);
		c.gridy++;		
		add(Workbench.getLocalizer().getJLabel("XCKL_JUL", monthBoxes[JULY]), c);

		// The same four rows, one column to the right. The later columns set gridy explicitly,
		// which gives the same rows as the increments above.
		c.gridx++;		
		c.gridy = 0;		
		add(monthBoxes[FEBRUARY], c);
		c.gridy = 1;		
		add(Workbench.getLocalizer().getJLabel("XCKL_FEB", monthBoxes[FEBRUARY]), c);
		c.gridy = 2;		
		add(monthBoxes[AUGUST], c);
		c.gridy = 3;		
		add(Workbench.getLocalizer().getJLabel("XCKL_AUG", monthBoxes[AUGUST]), c);

		c.gridx++;		
		c.gridy = 0;		
		add(monthBoxes[MARCH], c);
		c.gridy = 1;		
		add(Workbench.getLocalizer().getJLabel("XCKL_MAR", monthBoxes[MARCH]), c);
		c.gridy = 2;		
		add(monthBoxes[SEPTEMBER], c);
		c.gridy = 3;		
		add(Workbench.getLocalizer().getJLabel("XCKL_SEP", monthBoxes[SEPTEMBER]), c);

		c.gridx++;		
		c.gridy = 0;		
		add(monthBoxes[APRIL], c);
		c.gridy = 1;		
		add(Workbench.getLocalizer().getJLabel("XCKL_APR", monthBoxes[APRIL]), c);
		c.gridy = 2;		
		add(monthBoxes[OCTOBER], c);
		c.gridy = 3;		
		add(Workbench.getLocalizer().getJLabel("XCKL_OCT", monthBoxes[OCTOBER]), c);

		c.gridx++;		
		c.gridy = 0;		
		add(monthBoxes[MAY], c);
		c.gridy = 1;		
		add(Workbench.getLocalizer().getJLabel("XCKL_MAY", monthBoxes[MAY]), c);
		c.gridy = 2;		
		add(monthBoxes[NOVEMBER], c);
		c.gridy = 3;		
		add(Workbench.getLocalizer().getJLabel("XCKL_NOV", monthBoxes[NOVEMBER]), c);

		c.gridx++;		
		c.gridy = 0;		
		add(monthBoxes[JUNE], c);
		c.gridy = 1;		
		add(Workbench.getLocalizer().getJLabel("XCKL_JUN", monthBoxes[JUNE]), c);
		c.gridy = 2;		
		add(monthBoxes[DECEMBER], c);
		c.gridy = 3;		
		add(Workbench.getLocalizer().getJLabel("XCKL_DEC", monthBoxes[DECEMBER]), c);
	}

	/**
	 * Builds a comma-separated list of the checked indexes in ascending order, for example "0,2"
	 * when January and March are checked, and an empty string when none are.
	 */
	public String getMonthPattern()
	{
		String month= "";
		for( int i=0; i<12; i++ )
		{
			if( monthBoxes[i].isSelected() )
			{
				if( month.length()>0 )
				{
					month += ",";
				}
				month += i;
			}
		}
		// all twelve months selected ("0,1,...,11")
		if( month.length()==25 )
		{
			// Only the full list reaches 25 characters: ten one-digit indexes, two two-digit ones
			// and eleven commas. So when every month is checked, the list becomes the wildcard.
			month = "*";
		}
		return month;
	}

	/**
	 * Checks every box and clears none, so calling this before getMonthPattern yields "*".
	 */
	public void selectAllMonths()
	{
		for( int i=0; i<12; i++ ) 
		{
			monthBoxes[i].setSelected( true );
		}

	}
}
