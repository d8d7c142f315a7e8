/*
 * Swing editor that builds a six-field schedule pattern (seconds, minutes, hours, day of month,
 * month, day of week) for a task run once a day at a fixed time. The constructor lays out a time
 * group and a day-choice group of three mutually exclusive radio buttons plus a DayOfWeekPanel.
 * getPattern later reads the time text and the chosen option to assemble the string, leaving day
 * of month and month as wildcards.
 */
package com.sap.xmii.xacute.scheduler;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class DailyPanel extends EditorPanel {

    private JTextField timeField = new JTextField(15);
    private JButton timeButton;
    private JRadioButton everyDayButton;
    private JRadioButton weekdaysButton;
    private JRadioButton onSelectedDaysButton;
    private DayOfWeekPanel dayOfWeekPanel;

    public DailyPanel () {
        super();
        // The field cannot be typed into; it is handed to the TimeButtonAction, and getPattern
        // reads its text as colon-separated hours, minutes and seconds.
        timeField.setEditable(false);
        timeButton = new JButton(new TimeButtonAction(timeField));
        everyDayButton = new JRadioButton(Workbench.getLocalizer().getLabel("XRBL_EVERY_DAY"));
        weekdaysButton = new JRadioButton(Workbench.getLocalizer().getLabel("XRBL_WEEK_DAYS"));
        onSelectedDaysButton = new JRadioButton(Workbench.getLocalizer().getLabel("XRBL_ON_DAYS"));
        ButtonGroup daysGroup = new ButtonGroup();
        daysGroup.add(everyDayButton);
        daysGroup.add(weekdaysButton);
        daysGroup.add(onSelectedDaysButton);
        dayOfWeekPanel = new DayOfWeekPanel();

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new GridBagLayout());
        GridBagConstraints x = new GridBagConstraints();
        x.weightx = 1.0;
        x.weighty = 0.01;
        x.anchor = GridBagConstraints.FIRST_LINE_START;
        x.fill = GridBagConstraints.HORIZONTAL;
        JPanel secondPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.anchor = GridBagConstraints.LINE_START;
        c.weightx = 1;
        c.insets = new Insets(2, 2, 2, 2);

        secondPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XGRP_RUN_TASK_AT")));
        secondPanel.add(timeField, c);
        secondPanel.add(timeButton, c);

        x.gridy = 0;
        mainPanel.add(secondPanel, x);

        JPanel thirdPanel = new JPanel(new GridBagLayout());
        thirdPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XGRP_WITHIN_THE_HOUR_RUN")));
        GridBagConstraints d = new GridBagConstraints();
        d.anchor = GridBagConstraints.LINE_START;
        d.weightx = 0.1;
        d.gridy = 0;
        thirdPanel.add(everyDayButton, d);

        d.gridy = 1;
        thirdPanel.add(weekdaysButton, d);

        d.gridy = 2;
        d.anchor = GridBagConstraints.FIRST_LINE_START;
        d.weighty = 0.1;
        thirdPanel.add(onSelectedDaysButton, d);
        // Uses the same row and constraints as the radio button, so the day boxes sit to its
        // right.
        thirdPanel.add(dayOfWeekPanel, d);

        x.gridy = 1;

        mainPanel.add(thirdPanel, x);

        add(mainPanel);



        // Sets a visible default. With no button selected, getPattern would still fall through to
        // its every-day branch, but the UI would show no option chosen.
        everyDayButton.setSelected(true);


    }

    public String getPattern () {
        String timeText = timeField.getText();
        String hour = "00";
        String min = "00";
        String sec = "00";
        if(!StringUtil.isNullOrEmpty(timeText)) {
            // Missing parts keep their "00" default, and parts are copied as typed. For example,
            // "08:30" gives hour "08", minute "30" and second "00", producing "00 30 08 * * *" for
            // every day.
            String time[] = timeText.split(":");
            if(time.length >= 1)
                hour = time[0];
            if(time.length >= 2)
                min = time[1];
            if(time.length >= 3)
                sec = time[2];
        }
        String dom = "*";
        String dow = "*";
        String month = "*";

        if(weekdaysButton.isSelected()) {
            // Day numbers follow DayOfWeekPanel.getDayPattern, where Sunday is 1 and Saturday is
            // 7, so 2-6 covers Monday to Friday.
            dow = "2-6";
        } else if(onSelectedDaysButton.isSelected()) {
            dow = dayOfWeekPanel.getDayPattern();
        } else {
            dow = "*";
        }

        return sec + " " + min + " " + hour + " " + dom + " " + month + " " + dow;
    }
}
