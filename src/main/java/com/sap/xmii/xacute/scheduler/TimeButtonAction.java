/*
 * Swing action labelled Time that opens a calendar dialog over the frame of the clicked component.
 * When the user confirms, it writes the chosen time of day into the given text field as HH:mm:ss;
 * on cancel the field is left unchanged.
 */
package com.sap.xmii.xacute.scheduler;

import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.util.DateUtils;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.CalendarDialog;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.Calendar;

import javax.swing.AbstractAction;
import javax.swing.JTextField;

public class TimeButtonAction extends AbstractAction
{
	private JTextField timeField;
	
	public TimeButtonAction(JTextField timeField)
	{
		super.putValue(AbstractAction.NAME, "Time");
		this.timeField = timeField;
	}

	@Override
	public void actionPerformed(ActionEvent e)
	{
		CalendarDialog dialog = new CalendarDialog(GUIUtils.getFrame((Component) e.getSource()), null, false, true);
		dialog.setVisible(true);
        if (dialog.bWasOKPressed)
        {
			Calendar displayCalendar = dialog.getSelectedCalendar();
			timeField.setText( DateUtils.convertCalendarToString(displayCalendar, "HH:mm:ss"));
		}
	}
}
