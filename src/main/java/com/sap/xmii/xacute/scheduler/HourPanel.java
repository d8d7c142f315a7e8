/*
 * Swing editor for schedules that repeat within the day: it chooses which hours run, which minutes
 * run within those hours, and on which weekdays. It turns the choice into a six-field pattern of
 * seconds, minutes, hours, day of month, month and day of week. Two radio groups pick the hour
 * mode and the minute mode, each with number combo boxes, and an embedded DayOfWeekPanel supplies
 * the day field. getPattern reads only the selected indices of the combo boxes, so it depends on
 * the number ranges the constructor loads into them.
 */
package com.sap.xmii.xacute.scheduler;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;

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

public class HourPanel extends EditorPanel {

    /**
     * Hour modes are every hour, a from-to hour range, or every N hours. The three share
     * hourGroup, so exactly one is selected once the constructor sets the default.
     */
    private JRadioButton everyHourButton =               new JRadioButton(Workbench.getLocalizer().getLabel("XRBL_EVERY_HOUR"));
    private JRadioButton fromHourButton =               new JRadioButton(Workbench.getLocalizer().getLabel("XRBL_FROM_HOUR"));
    private JRadioButton everySpecificHourButton = new JRadioButton(Workbench.getLocalizer().getLabel("XRBL_EVERY_XX_HOURS"));
    private JComboBox startHourBox;
    private JComboBox endHourBox;
    private JComboBox hoursBox;



    /**
     * Minute modes within a running hour are every minute, one fixed minute, every N minutes, or a
     * from-to minute range.
     */
    private JRadioButton everyMinuteButton;
    private JRadioButton atMinuteButton;
    private JRadioButton everySpecificMinuteButton;
    private JRadioButton fromMinToMinButton;

    private JComboBox startMinBox;
    private JComboBox endMinBox;
    private JComboBox atMinuteBox;
    private JComboBox minutesBox;
    
    private DayOfWeekPanel dayOfWeekPanel;

    public HourPanel() {
        super();

        ButtonGroup hourGroup = new ButtonGroup();
        hourGroup.add(everyHourButton);
        hourGroup.add(everySpecificHourButton);
        hourGroup.add(fromHourButton);

        everyMinuteButton = new JRadioButton(Workbench.getLocalizer().getLabel("XRBL_EVERY_MINUTE"));
        atMinuteButton = new JRadioButton(Workbench.getLocalizer().getLabel("XRBL_AT_MINUTE"));
        everySpecificMinuteButton = new JRadioButton(Workbench.getLocalizer().getLabel("XRBL_EVERY_XX_MINUTES"));
        fromMinToMinButton = new JRadioButton(Workbench.getLocalizer().getLabel("XRBL_FROM_MINUTE"));
        ButtonGroup minGroup = new ButtonGroup();
        minGroup.add(everyMinuteButton);
        minGroup.add(atMinuteButton);
        minGroup.add(everySpecificMinuteButton);
        minGroup.add(fromMinToMinButton);

        startHourBox = new SmallNumberComboBox();
        endHourBox = new SmallNumberComboBox();
        hoursBox = new SmallNumberComboBox();

        minutesBox = new SmallNumberComboBox();
        startMinBox = new SmallNumberComboBox();
        endMinBox = new SmallNumberComboBox();
        atMinuteBox = new SmallNumberComboBox();

        dayOfWeekPanel = new DayOfWeekPanel();

        // Hour boxes hold 0..23, so a selected index equals the hour. DefaultComboBoxModel selects
        // the first element added, so each box starts at its lowest value.
        int lastStartHour = 23;
        for(int i = 0; i <= lastStartHour; i++)
            ((DefaultComboBoxModel)startHourBox.getModel()).addElement(i);

        int lastEndHour = 23;
        for(int i = 0; i <= lastEndHour; i++)
            ((DefaultComboBoxModel)endHourBox.getModel()).addElement(i);

        // Intervals start at 1, so getPattern adds one to the index: index 2 means every 3 hours.
        int maxHour = 12;
        for(int i = 1; i <= maxHour; i++)
            ((DefaultComboBoxModel)hoursBox.getModel()).addElement(i);

        int maxMinutes = 30;
        for(int i = 1; i <= maxMinutes; i++)
            ((DefaultComboBoxModel)minutesBox.getModel()).addElement(i);

        // Start, end and fixed-minute boxes hold 0..59, so a selected index equals the minute.
        int lastMinute = 59;
        for(int i = 0; i <= lastMinute; i++) {
            ((DefaultComboBoxModel)startMinBox.getModel()).addElement(i);
            ((DefaultComboBoxModel)endMinBox.getModel()).addElement(i);
            ((DefaultComboBoxModel)atMinuteBox.getModel()).addElement(i);
        }


        setLayout(new GridBagLayout());

        GridBagConstraints x = new GridBagConstraints();
        x.weightx = 1.0;
        x.weighty = 1.0;
        x.anchor = GridBagConstraints.FIRST_LINE_START;
        x.fill = GridBagConstraints.HORIZONTAL;

        JPanel secondPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.anchor = GridBagConstraints.LINE_START;
        c.insets = new Insets(2, 2, 2, 2);

        JLabel to_hour = Workbench.getLocalizer().getJLabel("XFLD_TO_HOUR", endHourBox);

        secondPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XGRP_PERFORM_TASK")));
        c.weightx = 1;
        // The every-hour option spans the four columns used by the from-hour row below (button,
        // start box, label, end box).
        c.gridwidth = 4;                    /// 4 columns

        secondPanel.add(everyHourButton, c);

        c.gridy++;
        c.gridwidth = 1;

        secondPanel.add(everySpecificHourButton, c);
        c.gridwidth = 3;
        secondPanel.add(hoursBox, c);
        // The combo boxes have no visible label of their own, so each takes the text of its radio
        // button or label as its accessible name.
        hoursBox.getAccessibleContext().setAccessibleName(everySpecificHourButton.getText());

         c.gridy++;
         c.gridwidth = 1;
        secondPanel.add(fromHourButton,c);
        secondPanel.add(startHourBox, c);
        startHourBox.getAccessibleContext().setAccessibleName(fromHourButton.getText());
        secondPanel.add(to_hour, c);
        secondPanel.add(endHourBox, c);
        endHourBox.getAccessibleContext().setAccessibleName(to_hour.getText());

        x.gridy = 0;
        add(secondPanel, x);

        JPanel thirdPanel = new JPanel(new GridBagLayout());
        thirdPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XGRP_WITHIN_THE_HOUR_RUN")));
        GridBagConstraints d = new GridBagConstraints();
        d.gridy = 0;
        d.anchor = GridBagConstraints.LINE_START;
        d.weightx = 1.0;
        d.insets = new Insets(2, 2, 2, 2);
        thirdPanel.add(everyMinuteButton, d);
        d.gridy++;
        thirdPanel.add(atMinuteButton, d);
        thirdPanel.add(atMinuteBox, d);
        atMinuteBox.getAccessibleContext().setAccessibleName(atMinuteButton.getText());
        d.gridy++;
        thirdPanel.add(everySpecificMinuteButton, d);
        thirdPanel.add(minutesBox, d);
        minutesBox.getAccessibleContext().setAccessibleName(everySpecificMinuteButton.getText());
        d.gridy++;
        thirdPanel.add(fromMinToMinButton, d);
        thirdPanel.add(startMinBox, d);
        startMinBox.getAccessibleContext().setAccessibleName(fromMinToMinButton.getText());
        JLabel endMinLabel = Workbench.getLocalizer().getJLabel("XFLD_TO_MINUTE", endMinBox);
        thirdPanel.add(endMinLabel, d);
        thirdPanel.add(endMinBox, d);
        endMinBox.getAccessibleContext().setAccessibleName(endMinLabel.getText());

        x.gridy++;
        add(thirdPanel, x);

        x.gridy++;
        dayOfWeekPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XGRP_ON_DAYS")));
        add(dayOfWeekPanel, x);
        // All days start checked, which getDayPattern reports as "*".
        dayOfWeekPanel.selectAllDays();


        // These defaults give the pattern "0 * * * * *". Without them no radio button would be
        // selected, and getPattern would quietly take both from-to branches, yielding "0 0 0 * *
        // *".
        everyHourButton.setSelected(true);
        everyMinuteButton.setSelected(true);

    }

    public String getPattern() {
        String hour = "";
        String min = "";
        // Seconds are fixed at 0, so the task fires at the start of each matching minute.
        String sec = "0";
        if(everyHourButton.isSelected()) {
            hour = "*";
        } else if(everySpecificHourButton.isSelected()) {
            hour = "*/"+(hoursBox.getSelectedIndex() + 1);
        } else {
            // For from-to hours, equal ends give a single hour and an ordered pair gives a range;
            // for example, 8 to 17 gives "8-17".
            int startIdx = startHourBox.getSelectedIndex();
            int endIdx = endHourBox.getSelectedIndex();
            if(startIdx == endIdx) {
                hour = String.valueOf(startIdx);
            } else if(startIdx > endIdx) {
                // range wraps past midnight
                if(endIdx == 0)
                    hour = String.valueOf(endIdx);
                else
                    hour = "0-"+endIdx;
                // The early piece (starting at 0) and the late piece (ending at 23) are joined by
                // a comma, and a one-hour piece is written as a single number. So 22 to 2 gives
                // "0-2,22-23", 23 to 0 gives "0,23", and 5 to 0 gives "0,5-23".
                hour += ",";
                if(startIdx == 23)
                    hour += startIdx;
                else
                    hour += startIdx+"-23";
                
            } else {
                hour += startIdx+"-"+endIdx;
            }
        }
        if(everyMinuteButton.isSelected()) {
            min = "*";
        } else if(atMinuteButton.isSelected()) {
            // For a fixed minute, the index equals the minute, so index 15 yields "15" and the
            // task runs once in each matching hour.
            min = String.valueOf(atMinuteBox.getSelectedIndex());
        } else if(everySpecificMinuteButton.isSelected()) {
            min = "*/"+(minutesBox.getSelectedIndex() + 1);
        } else {
            int minstart = startMinBox.getSelectedIndex();
            int minend = endMinBox.getSelectedIndex();
            if(minstart == minend) {
                min = String.valueOf(minstart);
            } else if(minstart > minend) {
                if(minend == 0)
                    min = String.valueOf(minend);
                else
                    min = "0-"+minend;
                // Minute ranges wrap around the hour the same way: 50 to 10 gives "0-10,50-59",
                // and 59 to 0 gives "0,59".
                min += ",";
                if(minstart == 59)
                    min += minstart;
                else
                    min += minstart+"-59";
            } else {
                min = minstart + "-" + minend;
            }
        }
        String dom = "*";
        String month = "*";
        String dow = dayOfWeekPanel.getDayPattern();
        return sec + " " + min + " " + hour + " " + dom + " " + month + " " + dow;
    }
}
