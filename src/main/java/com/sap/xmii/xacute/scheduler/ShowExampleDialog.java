/*
 * Dialog that previews a schedule pattern: it parses the pattern with CronTime and shows its
 * English wording above a list of the next twenty run times from now. Both constructors store the
 * pattern before calling layoutObjects, which reads it. If parsing or any later step throws, the
 * dialog shows only the exception's message, or a fixed text when that message is empty.
 */
package com.sap.xmii.xacute.scheduler;

import com.sap.lhcommon.util.DateUtils;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog;
import com.sap.xmii.scheduler.CronTime;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;

public class ShowExampleDialog extends WorkbenchOKCancelDialog
{

	private String pattern;

	public ShowExampleDialog(Frame frame, String pattern)
	{
		super(frame, Workbench.getLocalizer().getLabel("XTIT_SCHEDULE_EXAMPLE"));
		
		this.pattern = pattern;
		// ATTACH ALL FIELDS TO DIALOG
		layoutObjects();
	}

	public ShowExampleDialog(Dialog dialog, String pattern)
	{
		super(dialog, Workbench.getLocalizer().getLabel("XTIT_SCHEDULE_EXAMPLE"), true);
	
		this.pattern = pattern;
		// ATTACH ALL FIELDS TO DIALOG
		layoutObjects();
	}
	
	@Override
	protected void init()
	{
		super.init();
	}
	
	/**
	 * Called once from each constructor. Both branches set their own GridBagLayout and end in
	 * pack, so the dialog is sized to whichever content was added.
	 */
	private void layoutObjects()
	{
		try
		{
			CronTime crontime = new CronTime(pattern);
			String english = crontime.toEnglish();

			Calendar next = new GregorianCalendar();
			next = crontime.nextRunTime(System.currentTimeMillis());
			
			DefaultListModel model = new DefaultListModel();
			int n=20;
			// Each entry is the current run time formatted as text. The next one is computed from
			// that entry's milliseconds, so the list holds twenty successive runs.
			for( int i=0; i<n; i++ )
			{
				model.addElement( DateUtils.convertCalendarToString( next, "yyyy-MM-dd'T'HH:mm:ss") );
				next = crontime.nextRunTime( next.getTimeInMillis() );
			}

			JLabel mainLabel = new JLabel(english);
			JList exampleList = new JList(model);

		    setLayout( new GridBagLayout() );
			GridBagConstraints c = new GridBagConstraints();
			c.insets = ActionUtilities.mediumSquareInsets;
			c.anchor = GridBagConstraints.LINE_START;

			// Row 0 gets the heading and the description. With gridx left at its default of
			// RELATIVE, the second add lands to the right of the first.
			c.gridy=0;
			c.fill=GridBagConstraints.HORIZONTAL;
			c.weightx=1.0D; c.weighty=0.0D;
			add( Workbench.getLocalizer().getJLabel("XFLD_FREQUENCY", mainLabel), c);
			add( mainLabel, c );

			c.gridy=1;
			// The heading for the list spans both columns used by row 0.
			c.gridwidth=2;
			add( Workbench.getLocalizer().getJLabel("XFLD_UPCOMING_TIMES", exampleList), c );

			c.gridy=2;
			// The list's scroll pane fills both directions and, with weighty 1 against 0 for the
			// rows above, takes any extra height when the dialog grows.
			c.fill=GridBagConstraints.BOTH;
			c.weightx=1.0D; c.weighty=1.0D;
			add(new JScrollPane(exampleList), c );
			
		} catch (Exception e)
		{
			String text = e.getLocalizedMessage();
			if( StringUtil.isNullOrEmpty(text) )
			{
				// Used when the exception carries no message, so the label still has text.
				text = "Invalid pattern, example could not be displayed";
			}
			JLabel mainLabel = new JLabel(text);

		    setLayout( new GridBagLayout() );
			GridBagConstraints c = new GridBagConstraints();
			c.insets = ActionUtilities.mediumSquareInsets;

			c.gridy=0;
			c.fill=GridBagConstraints.BOTH;
			c.weightx=1.0D; c.weighty=1.0D;
			add( mainLabel, c );
		}
		
		pack();
	}

}
