/*
 * Builds the Seconds tab of the pattern editor, a schedule that runs every N seconds over all
 * hours or an hour range, on chosen weekdays. The constructor fills the hour and seconds combo
 * boxes, whose item values getPattern reads back, and sets the defaults to every hour and all
 * days. getPattern returns six fields: seconds, minutes, hours, day of month, month and day of
 * week. Minutes, day of month and month are always "*".
 */
package com.sap.xmii.xacute.scheduler;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchComboBox;
import com.sap.xmii.Illuminator.logging.LHException;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

public class SecondsPanel extends EditorPanel {
    private JRadioButton everyHourButton = new JRadioButton(Workbench.getLocalizer().getLabel("XRBL_EVERY_HOUR"));
    private JRadioButton fromHourButton = new JRadioButton(Workbench.getLocalizer().getLabel("XRBL_FROM_HOUR"));
    private JComboBox startHourBox;
    private JComboBox endHourBox;
    private JComboBox secondsBox;
    private DayOfWeekPanel dayOfWeekPanel;

    public SecondsPanel() {
        ButtonGroup hourGroup = new ButtonGroup();
        hourGroup.add(everyHourButton);
        hourGroup.add(fromHourButton);
        startHourBox = new WorkbenchComboBox();
        endHourBox = new WorkbenchComboBox();
        secondsBox = new WorkbenchComboBox();
        dayOfWeekPanel = new DayOfWeekPanel();

        // Start hours run 0 to 22 and end hours 1 to 23, so a range can never start at 23 or end
        // at 0.
        int n = 22;
        for (int i = 0; i <= n; i++) {
            ((DefaultComboBoxModel) startHourBox.getModel()).addElement(i);
        }
        int n1 = 23;
        for (int i = 1; i <= n1; i++) {
            ((DefaultComboBoxModel) endHourBox.getModel()).addElement(i);
        }
        // Items run 1 to 59; getPattern uses selected index plus one, which equals the shown
        // value.
        int n2 = 59;
        for (int i = 1; i <= n2; i++) {
            ((DefaultComboBoxModel) secondsBox.getModel()).addElement(i);
        }

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new GridBagLayout());
        GridBagConstraints x = new GridBagConstraints();
        x.weightx = 1;
        x.weighty = 0.01;
        x.anchor = GridBagConstraints.FIRST_LINE_START;
        x.fill = GridBagConstraints.HORIZONTAL;
        JPanel secondPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.anchor = GridBagConstraints.LINE_START;
        c.weightx = 1;
        c.insets = new Insets(2, 2, 2, 2);
        secondPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XGRP_PERFORM_TASK")));
        secondPanel.add(everyHourButton, c);
        c.gridy += 1;
        secondPanel.add(fromHourButton, c);
        secondPanel.add(startHourBox, c);
        // The combo boxes get the text of the button or label beside them as their accessible
        // names.
        startHourBox.getAccessibleContext().setAccessibleName(fromHourButton.getText());
        javax.swing.JLabel endHourLabel = Workbench.getLocalizer().getJLabel("XFLD_TO_HOUR", endHourBox);
        secondPanel.add(endHourLabel, c);
        secondPanel.add(endHourBox, c);
        endHourBox.getAccessibleContext().setAccessibleName(endHourLabel.getText());
        x.gridy = 0;
        mainPanel.add(secondPanel, x);
        JPanel thirdPanel = new JPanel();
        thirdPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XGRP_WITHIN_THE_HOUR_RUN")));
        javax.swing.JLabel secondsLabel = Workbench.getLocalizer().getJLabel("XRBL_EVERY_XX_SECONDS", secondsBox);
        thirdPanel.add(secondsLabel);
        thirdPanel.add(secondsBox);
        secondsBox.getAccessibleContext().setAccessibleName(secondsLabel.getText());
        x.gridy += 1;
        mainPanel.add(thirdPanel, x);
        x.gridy += 1;
        dayOfWeekPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XGRP_ON_DAYS")));
        mainPanel.add(dayOfWeekPanel, x);
        add(mainPanel);
        // With these defaults and the first seconds item selected, getPattern yields "* * * * * "
        // followed by the day pattern for all days.
        this.everyHourButton.setSelected(true);
        this.dayOfWeekPanel.selectAllDays();
    }

    protected String getPattern() {
        String hour = "";
        String min = "*";
        String sec = "0";
        if (this.everyHourButton.isSelected()) {
            hour = "*";
        } else {
            // The models hold autoboxed Integers, so these casts hold. Equal hours are allowed, so
            // 5 to 5 gives "5-5"; 20 to 8 throws.
            int fromHour = ((Integer) startHourBox.getSelectedItem()).intValue();
            int endHour = ((Integer) endHourBox.getSelectedItem()).intValue();
            if (fromHour > endHour) {
                throw new LHException("FROMHOUR_IS_GREATER_THAN_TOHOUR");
            }
            hour = fromHour + "-" + endHour;
        }
        if (secondsBox.getSelectedIndex() > 0) {
            sec = "*/" + (secondsBox.getSelectedIndex() + 1);
        } else {
            sec = "*";
        }
        String dom = "*";
        String month = "*";
        return sec + " " + min + " " + hour + " " + dom + " " + month + " " + dayOfWeekPanel.getDayPattern();
    }
}
