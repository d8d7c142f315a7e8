/*
 * Row of seven check boxes, Sunday through Saturday, used by the schedule editors to pick days of
 * the week. Box index i matches the SUNDAY..SATURDAY constants, and getSelectedDays and
 * setSelectedDays exchange those zero-based indices. getDayPattern turns the checked boxes into a
 * comma list, numbered from 1, for the day-of-week field of a schedule pattern.
 */
package com.sap.xmii.xacute.scheduler;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchCheckBox;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public class DayOfWeekPanel extends JPanel {

    /**
     * Zero-based indices into dayBoxes, in the same order the boxes are laid out.
     */
    public static final int SUNDAY = 0;
    public static final int MONDAY = 1;
    public static final int TUESDAY = 2;
    public static final int WEDNESDAY = 3;
    public static final int THURSDAY = 4;
    public static final int FRIDAY = 5;
    public static final int SATURDAY = 6;

    private JCheckBox[] dayBoxes = new WorkbenchCheckBox[7];

    public DayOfWeekPanel() {
        super();

        for(int i = 0; i < dayBoxes.length; i++) {
            dayBoxes[i] = new WorkbenchCheckBox();
        }

        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(2, 2, 2, 2);
        c.gridx = 0;
        c.gridy = 0;

        // Each day takes one grid column, with its box in row 0 and its localized label in row 1.
        add(dayBoxes[0], c);
        c.gridy = 1;
        add(Workbench.getLocalizer().getJLabel("XCOL_SUN", dayBoxes[0]), c);
        c.gridx++;
        c.gridheight = 1;
        c.gridy = 0;
        add(dayBoxes[1], c);
        c.gridy = 1;
        add(Workbench.getLocalizer().getJLabel("XCOL_MON", dayBoxes[1]), c);
        c.gridx++;
        c.gridy = 0;
        add(dayBoxes[2], c);
        c.gridy = 1;
        add(Workbench.getLocalizer().getJLabel("XCOL_TUE", dayBoxes[2]), c);
        c.gridx++;
        c.gridy = 0;
        add(dayBoxes[3], c);
        c.gridy = 1;
        add(Workbench.getLocalizer().getJLabel("XCOL_WED", dayBoxes[3]), c);
        c.gridx++;
        c.gridy = 0;
        add(dayBoxes[4], c);
        c.gridy = 1;
        add(Workbench.getLocalizer().getJLabel("XCOL_THU", dayBoxes[4]), c);
        c.gridx++;
        c.gridy = 0;
        add(dayBoxes[5], c);
        c.gridy = 1;
        add(Workbench.getLocalizer().getJLabel("XCOL_FRI", dayBoxes[5]), c);
        c.gridx++;
        c.gridy = 0;
        add(dayBoxes[6], c);
        c.gridy = 1;
        add(Workbench.getLocalizer().getJLabel("XCOL_SAT", dayBoxes[6]), c);
    }

    public Integer[] getSelectedDays() {
        List<Integer> selectedList = new ArrayList<Integer>();
        for(int i = 0; i < dayBoxes.length; i++) {
            if(dayBoxes[i].isSelected())
                selectedList.add(i);
        }
        return selectedList.toArray(new Integer[0]);
    }

    private void deselectAllDays() {
        for(int i = 0; i < dayBoxes.length; i++) {
            dayBoxes[i].setSelected(false);
        }
    }

    public void selectAllDays() {
        for(int i = 0; i < dayBoxes.length; i++) {
            dayBoxes[i].setSelected(true);
        }
    }

    /**
     * Clears every box first, so the array replaces the selection instead of adding to it. Null
     * entries and values outside 0..6 are skipped; for example, {1, 9, null} checks only Monday.
     */
    public void setSelectedDays(Integer[] days) {
        deselectAllDays();
        for(int i = 0, len = days.length; i < len; i++) {
            Integer day = days[i];
            if(day != null && day >= 0 && day < dayBoxes.length)
                dayBoxes[day].setSelected(true);
        }
    }

    public String getDayPattern() {
        String dow = "";
        for(int i = 0; i < dayBoxes.length; i++) {
            if(dayBoxes[i].isSelected()) {
                if(dow.length() > 0)
                    dow += ",";
                // Adds one to the index: Sunday (0) becomes 1 and Saturday (6) becomes 7, so
                // Monday and Friday checked give "2,6".
                dow += i+1;
            }
        }
        // all seven days selected ("1,2,3,4,5,6,7")
        if(dow.length() == 13)
            dow = "*";
        // With nothing checked, the result is the empty string.
        return dow;
    }
}
