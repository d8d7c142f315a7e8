/*
 * Wraps a DateTimeSelectorPanel in an OK/Cancel dialog so the user can pick a date and time,
 * starting from a given Calendar, and returns the panel's selection. Each constructor stores the
 * start date and options, then calls build. build creates the panel, lays it out above the OK
 * panel and sizes the window. The JDialog-parented constructor always leaves showOnlyTimeControls
 * false.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.dialogs;

import com.sap.xmii.applet.calendar.DateTimeSelectorPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.Calendar;

import javax.swing.JDialog;
import javax.swing.JFrame;

public class CalendarDialog extends WorkbenchOKCancelDialog
{
	private DateTimeSelectorPanel dateTimePanel = null;
	private boolean showClearButton = true;
	private boolean showOnlyTimeControls = false;
	private Calendar originalDate = null;
	
	public CalendarDialog(JFrame parentFrame, Calendar originalDate, boolean showClearButton)
	{
		super(parentFrame);

		this.originalDate = originalDate;
		this.showClearButton = showClearButton;
		
		build();
	}
	
	public CalendarDialog(JDialog parentDialog, Calendar originalDate, boolean showClearButton)
	{
		super(parentDialog);
		
		this.originalDate = originalDate;
		this.showClearButton = showClearButton;	
		
		build();
		
	}
	
	public CalendarDialog(JFrame parentFrame, Calendar originalDate, boolean showClearButton, boolean showOnlyTimeControls)
	{
		super(parentFrame);

		this.originalDate = originalDate;
		this.showClearButton = showClearButton;
		this.showOnlyTimeControls = showOnlyTimeControls;
		
		build();
	}
	
	private void build()
	{
		this.setTitle(this.localizer.getLabel("XTIT_CALENDAR"));
		
		// The panel receives this dialog, the start date, the clear-button and time-only flags,
		// and the localizer. The remaining flags are fixed and passed the same way in every case.
		this.dateTimePanel = new DateTimeSelectorPanel(
						this, 
						originalDate, 
						null, 
						showClearButton, 
						true, 
						true, 
						true, 
						true,
						true, 
						true, 
						true, 
						false, 
						true, 
						showOnlyTimeControls,
						this.localizer);
		
		this.dateTimePanel.layoutComponents();
		
		this.dateTimePanel.updatePanel();	
		
		/************************************
		 * Layout the Dialog
		 ************************************/
		this.getContentPane().setLayout(new GridBagLayout());
		
		GridBagConstraints layoutConstraints = new GridBagConstraints();
		
		layoutConstraints.gridy = 0;
		layoutConstraints.anchor = GridBagConstraints.CENTER;
		layoutConstraints.insets = new Insets(2, 2, 2, 2);
		layoutConstraints.weightx = 1.0;
		layoutConstraints.weighty = 1.0;
		layoutConstraints.fill = GridBagConstraints.BOTH;
		layoutConstraints.gridwidth = 2;
		
		getContentPane().add(this.dateTimePanel, layoutConstraints);
		
		layoutConstraints.gridy++;
		layoutConstraints.anchor = GridBagConstraints.LAST_LINE_END;
		layoutConstraints.weightx = 0.01;
		layoutConstraints.weighty = 0.0;
		layoutConstraints.fill = GridBagConstraints.NONE;
		layoutConstraints.gridwidth = 2;
		
		this.getContentPane().add(this.okPanel, layoutConstraints);
		
		// A time-only panel gets a wider, shorter window (375 by 275) than the full date and time
		// panel (275 by 350).
		if(showOnlyTimeControls)
		{
			this.setSize(375, 275);
		}
		else
		{
			this.setSize(275, 350);
		}
	}
	
	/**
	 * Reads the selection straight from the panel, which build must have created; every
	 * constructor calls build.
	 */
	public Calendar getSelectedCalendar()
	{
		return this.dateTimePanel.getSelectedCalendar();
	}
}
