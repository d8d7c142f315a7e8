/*
 * Builds the Monthly tab of the schedule pattern editor and turns its choices into a six-field
 * pattern string. The constructor does three things: it fills three combo boxes whose item order
 * getPattern depends on, it groups the two day-mode radio buttons so that only one can be
 * selected, and it stacks a run-time box, a day box and a month selector. getPattern reads the
 * time field, the selected day mode and the month selector when it is called. It joins them as
 * seconds, minutes, hours, day of month, month and day of week.
 */
package com.sap.xmii.xacute.scheduler;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchComboBox;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class MonthlyPanel extends EditorPanel {
    /**
     * The user cannot type here. timeButton's action is handed this field, and getPattern splits
     * its text on colons.
     */
    private JTextField timeField = new JTextField(15);
    private JButton timeButton;
    private JRadioButton dayButton;
    private JComboBox dayBox;
    private JRadioButton dayOfMonthButton;
    private JComboBox firstBox;
    private JComboBox dayOfWeekBox;
    private SelectMonthPanel monthPanel;

    public MonthlyPanel() {
        timeField.setEditable(false);
        timeButton = new JButton(new TimeButtonAction(timeField));
        dayButton = new JRadioButton(Workbench.getLocalizer().getLabel("XRBL_DAY"));
        dayOfMonthButton = new JRadioButton();
        // The group makes the two modes exclusive, so getPattern can decide by dayButton alone;
        // when it is not selected, the weekday-occurrence mode applies.
        ButtonGroup bg = new ButtonGroup();
        bg.add(dayButton);
        bg.add(dayOfMonthButton);
        dayBox = new SmallNumberComboBox();

        // Items are the Integers 1 to 31 in order, so getPattern takes the day number as selected
        // index plus one; index 14 gives day 15.
        int n = 31;
        for (int i = 1; i <= n; i++) {
            ((DefaultComboBoxModel) dayBox.getModel()).addElement(i);
        }
        // Order matters: getPattern maps index 0 to 4 onto days 1-7, 8-14, 15-21, 22-28 and 29-31.
        firstBox = new WorkbenchComboBox();
        ((DefaultComboBoxModel) firstBox.getModel()).addElement(Workbench.getLocalizer().getLabel("XLST_FIRST"));
        ((DefaultComboBoxModel) firstBox.getModel()).addElement(Workbench.getLocalizer().getLabel("XLST_SECOND"));
        ((DefaultComboBoxModel) firstBox.getModel()).addElement(Workbench.getLocalizer().getLabel("XLST_THIRD"));
        ((DefaultComboBoxModel) firstBox.getModel()).addElement(Workbench.getLocalizer().getLabel("XLST_FOURTH"));
        ((DefaultComboBoxModel) firstBox.getModel()).addElement(Workbench.getLocalizer().getLabel("XLST_FIFTH"));
        // Sunday is added first, so selected index plus one gives 1 for Sunday through 7 for
        // Saturday in the day-of-week field.
        dayOfWeekBox = new WorkbenchComboBox();
        ((DefaultComboBoxModel) dayOfWeekBox.getModel()).addElement(Workbench.getLocalizer().getLabel("XLST_SUNDAY"));
        ((DefaultComboBoxModel) dayOfWeekBox.getModel()).addElement(Workbench.getLocalizer().getLabel("XLST_MONDAY"));
        ((DefaultComboBoxModel) dayOfWeekBox.getModel()).addElement(Workbench.getLocalizer().getLabel("XLST_TUESDAY"));
        ((DefaultComboBoxModel) dayOfWeekBox.getModel()).addElement(Workbench.getLocalizer().getLabel("XLST_WEDNESDAY"));
        ((DefaultComboBoxModel) dayOfWeekBox.getModel()).addElement(Workbench.getLocalizer().getLabel("XLST_THURSDAY"));
        ((DefaultComboBoxModel) dayOfWeekBox.getModel()).addElement(Workbench.getLocalizer().getLabel("XLST_FRIDAY"));
        ((DefaultComboBoxModel) dayOfWeekBox.getModel()).addElement(Workbench.getLocalizer().getLabel("XLST_SATURDAY"));
        monthPanel = new SelectMonthPanel();
        monthPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XGRP_MONTHS")));
        JPanel mainPanel;
        JPanel secondPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.anchor = GridBagConstraints.LINE_START;
        c.weightx = 1;
        c.insets = new Insets(2, 2, 2, 2);

        secondPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XGRP_RUN_TASK_AT")));
        secondPanel.add(timeField, c);
        secondPanel.add(timeButton, c);
        JPanel thirdPanel = new JPanel(new GridBagLayout());
        GridBagConstraints d = new GridBagConstraints();
        d.gridy = 0;
        d.anchor = GridBagConstraints.LINE_START;
        d.weightx = 1;
        d.insets = new Insets(2, 2, 2, 2);
        thirdPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XGRP_DAY_TO_RUN")));
        JPanel firstInnerPanel = new JPanel();
        firstInnerPanel.add(dayButton);
        firstInnerPanel.add(dayBox);
        thirdPanel.add(firstInnerPanel, d);
        d.gridy += 1;
        JPanel secondInnerPanel = new JPanel();
        secondInnerPanel.add(dayOfMonthButton);
        secondInnerPanel.add(firstBox);
        secondInnerPanel.add(dayOfWeekBox);

        thirdPanel.add(secondInnerPanel, d);
        mainPanel = new JPanel(new GridBagLayout());
        GridBagConstraints x = new GridBagConstraints();
        x.weightx = 1;
        x.weighty = 0.01;
        x.anchor = GridBagConstraints.FIRST_LINE_START;
        x.fill = GridBagConstraints.BOTH;
        x.gridy = 0;
        mainPanel.add(secondPanel, x);
        x.gridy += 1;
        mainPanel.add(thirdPanel, x);
        x.gridy += 1;
        mainPanel.add(monthPanel, x);

        add(mainPanel);
        // These defaults let a fresh panel give a complete pattern: day mode, all months, and day
        // 1, since a DefaultComboBoxModel selects the first item added to it.
        dayButton.setSelected(true);
        monthPanel.selectAllMonths();
    }

    public String getPattern() {
        // Each time part defaults to "00", so an empty field yields midnight.
        String hour = "00";
        String min = "00";
        String sec = "00";
        String timeText = timeField.getText();
        if (!StringUtil.isNullOrEmpty(timeText)) {
            // Missing parts keep their default; "14:30" gives hour 14, minute 30 and second 00.
            String time[] = timeText.split(":");
            if (time.length >= 1) {
                hour = time[0];
            }
            if (time.length >= 2) {
                min = time[1];
            }
            if (time.length >= 3) {
                sec = time[2];
            }
        }
        // Both stay "*" unless a mode sets them, so day mode leaves the day of week open.
        String dom = "*";
        String dow = "*";
        if (dayButton.isSelected()) {
            dom = String.valueOf(dayBox.getSelectedIndex() + 1);
        } else {
            // Each ordinal becomes the seven-day block in which that occurrence of a weekday must
            // fall; second Tuesday gives dom "8-14" with dow 3. An index outside 0 to 4 leaves dom
            // as "*".
            int daytype = firstBox.getSelectedIndex();
            if (daytype == 0) {
                dom = "1-7";
            }
            if (daytype == 1) {
                dom = "8-14";
            }
            if (daytype == 2) {
                dom = "15-21";
            }
            if (daytype == 3) {
                dom = "22-28";
            }
            if (daytype == 4) {
                dom = "29-31";
            }
            dow = String.valueOf(dayOfWeekBox.getSelectedIndex() + 1);
        }
        String month = monthPanel.getMonthPattern();

        // Example: time 14:30 on the second Tuesday gives "00 30 14 8-14 ", then the month
        // pattern, then " 3".
        return sec + " " + min + " " + hour + " " + dom + " " + month + " " + dow;
    }
}
