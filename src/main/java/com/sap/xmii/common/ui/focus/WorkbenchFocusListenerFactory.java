/*
 * Chooses a focus listener for a Swing component by its runtime type: tables get a
 * TableFocusListener, GroupPanel instances get a GroupFocusListener, and every other component
 * gets a WorkbenchFocusListener.
 */
package com.sap.xmii.common.ui.focus;

import java.awt.event.FocusListener;

import javax.swing.JComponent;
import javax.swing.JTable;

public class WorkbenchFocusListenerFactory
{
	private WorkbenchFocusListenerFactory ()
	{ 
	}

	/**
	 * A null argument fails both instanceof tests and so falls through to a WorkbenchFocusListener
	 * built around null.
	 */
	public static synchronized FocusListener createListener(JComponent showFocusComp)
	{
		if (showFocusComp instanceof JTable)
		{
			return new TableFocusListener((JTable)showFocusComp);	
		}
		else
		{
			if (showFocusComp instanceof GroupPanel)
			{
				return new GroupFocusListener(showFocusComp);	
			}			
			return new WorkbenchFocusListener(showFocusComp);			
		}	
	}	
	
	///////////////////////////////////////////////////////////////////////////
	// singleton implementation
	/////////////////////////////////////////////////////////////////////////
	private static WorkbenchFocusListenerFactory instance = null;

	static
	{
		instance = new WorkbenchFocusListenerFactory();
	}

}
