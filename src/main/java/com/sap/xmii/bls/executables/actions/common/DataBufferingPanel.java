package com.sap.xmii.bls.executables.actions.common;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.bls.sdk.DataBufferingProcessType;
import com.sap.xmii.common.ui.CommonLocalizer;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.components.JNumericTextField;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;

/**
 * <p> Common data buffering panel definition for buffering control
 * in BLS actions that can fail </p>
 */
public class DataBufferingPanel extends GroupPanel {
    /**
     * Version ID Generated
     */
    private static final long serialVersionUID = 1L;

    /**
     * These labels are read once, when the class loads. getProcessingMode maps the selected item
     * back to a mode by comparing it with them, so the combo items must be these exact strings.
     */
    private static final String processingTypeLabel = Workbench.getLocalizer().getLabel("XGRP_PROC_TYPE");
    private static final String synchronousButtonLabel = Workbench.getLocalizer().getLabel("XFLD_SYNC_TYPE");
    private static final String asyncErrorButtonLabel = Workbench.getLocalizer().getLabel("XFLD_ERROR_TYPE");
    private static final String asyncButtonLabel = Workbench.getLocalizer().getLabel("XFLD_ASYNC_TYPE");

    /**
     * how many days the data will be retained
     */
    private JNumericTextField daysRetentionField = new JNumericTextField(10);

    /**
     * how many time we are going to retry the procedure
     */
    private JNumericTextField maxRetryCountField = new JNumericTextField(10);

    /**
     * the time periods between the retry intervals
     */
    private JNumericTextField retryIntervalField = new JNumericTextField(10);

    /**
     * the action process type
     */
    private JComboBox processingModeBox = new JComboBox(new String[]{synchronousButtonLabel, asyncErrorButtonLabel,
            asyncButtonLabel});

    /**
     * if the buffered data have to be tried immediately
     */
    private JCheckBox retryImmediatelyBox;

    /**
     * <p> Constructor </p>
     *
     * @param localizer Common localizer for component labeling
     */
    public DataBufferingPanel(CommonLocalizer localizer) {
        // This label is looked up through the localizer passed to the constructor, while the mode
        // labels use the Workbench localizer.
        retryImmediatelyBox = new JCheckBox(localizer.getLabel("XCKL_RETRY_IMMEDIATELY"));

        setLayout(new GridBagLayout());
        //modify the layout
        setBorder(BorderFactory.createTitledBorder(localizer.getLabel("XFLD_DATA_BUFFER_CONFIG")));

        // All rows share this one constraints object, so the row is moved on with gridy++ before
        // each new row.
        GridBagConstraints c = new GridBagConstraints();
        c.insets = ActionUtilities.standardSquareInsets;
        c.gridy = 0;
        c.gridx = 0;
        c.weightx = 0.1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;

        // days retained
        c.gridx = 0;
        add(localizer.getJLabel("XFLD_DAYS_RETAINED",
                daysRetentionField), c);
        c.gridx = 1;
        add(daysRetentionField, c);

        // max retry count
        c.gridy++;
        c.gridx = 0;
        add(localizer.getJLabel("XFLD_MAX_RETRY_COUNT", maxRetryCountField),
                c);
        c.gridx = 1;
        add(maxRetryCountField, c);

        // retry interval
        c.gridy++;
        c.gridx = 0;
        add(localizer.getJLabel("XFLD_RETRY_INTVL",
                retryIntervalField), c);
        c.gridx = 1;
        add(retryIntervalField, c);


        // processing type
        JLabel label = new JLabel(processingTypeLabel);
        label.setLabelFor(processingModeBox);
        c.gridy++;
        c.gridx = 0;
        // Set back to 1 here because the checkbox row below widens it to 2.
        c.gridwidth = 1;
        add(label, c);
        c.gridx = 1;
        add(processingModeBox, c);

        // retry immediately
        c.gridy++;
        c.gridx = 0;
        // The checkbox spans both columns because it has no separate label.
        c.gridwidth = 2;
        add(retryImmediatelyBox, c);
    }

    /**
     * Getter method for 'daysRetetion' parameter
     *
     * @return The value for 'daysRetetion' parameter
     */
    public int getDaysRetention() {
        return daysRetentionField.getInt();
    }

    /**
     * Getter method for maxRetryCountField parameter.
     *
     * @return The value for maxRetryCount parameter.
     */
    public int getMaxRetryCount() {
        return maxRetryCountField.getInt();
    }

    /**
     * Getter method for 'retryInterval'.
     *
     * @return The value for 'retryInterval'.
     */
    public long getRetryInterval() {
        return retryIntervalField.getLong();
    }

    /**
     * Getter method for 'processingMode'
     *
     * @return The value for 'processingMode'. Value will be the value of one of:
     *         STATIC,	ASYNC_ON_ERROR,	PURE_ASYNC or UNKNOWN_TYPE
     */
    public int getProcessingMode() {
        // Throws NullPointerException if no item is selected. Text that matches none of the labels
        // maps to UNKNOWN_TYPE.
        String processingMode = processingModeBox.getSelectedItem().toString();
        DataBufferingProcessType type = DataBufferingProcessType.UNKNOWN_TYPE;
        if (processingMode.equals(DataBufferingPanel.synchronousButtonLabel))
            type = DataBufferingProcessType.STATIC;
        else if (processingMode.equals(DataBufferingPanel.asyncErrorButtonLabel))
            type = DataBufferingProcessType.ASYNC_ON_ERROR;
        else if (processingMode.equals(DataBufferingPanel.asyncButtonLabel))
            type = DataBufferingProcessType.PURE_ASYNC;
        return type.getValue();
    }

    /**
     * Setter method for 'daysRetention'.
     *
     * @param val The value for 'daysRetention'.
     */
    public void setDaysRetention(int val) {
        daysRetentionField.setText(val);
    }

    /**
     * Setter method for 'maxRetryCount'.
     *
     * @param val The value for 'maxRetryCount'.
     */
    public void setMaxRetryCount(int val) {
        maxRetryCountField.setText(val);
    }

    /**
     * Setter method for retryInterval.
     *
     * @param val The value for retryInterval parameter.
     */
    public void setRetryInterval(long val) {
        retryIntervalField.setText(val);
    }

    /**
     * <p> Setter method for 'processingMode' parameter. </p>
     * <p> Maps support constants found in the DataBufferingProcessType
     * enumerator class to GUI relevant 'processingMode' values </p>
     *
     * @param val Value of 'processingMode' parameter.
     */
    public void setProcessingMode(int val) {
        // If the value maps to no known type, the switch falls to default and the synchronous
        // entry stays selected.
        String item = DataBufferingPanel.synchronousButtonLabel;
        DataBufferingProcessType type = DataBufferingProcessType.getEnum(val);
        switch (type) {
            case STATIC:
                item = DataBufferingPanel.synchronousButtonLabel;
                break;
            case ASYNC_ON_ERROR:
                item = DataBufferingPanel.asyncErrorButtonLabel;
                break;
            case PURE_ASYNC:
                item = DataBufferingPanel.asyncButtonLabel;
                break;
            default:
                break;
        }
        processingModeBox.setSelectedItem(item);
    }

    /**
     * Overridden so that enabling or disabling the panel reaches each input control, and not just
     * the panel itself.
     */
    @Override
    public void setEnabled(boolean val) {
        daysRetentionField.setEnabled(val);
        maxRetryCountField.setEnabled(val);
        retryIntervalField.setEnabled(val);
        processingModeBox.setEnabled(val);
        retryImmediatelyBox.setEnabled(val);
    }

    /**
     * Setter method for 'retryImmediately'.
     *
     * @param val The value for 'retryImmediately'.
     */
    public void setRetryImmediately(boolean val) {
        retryImmediatelyBox.setSelected(val);
    }

    /**
     * Getter method for 'retryImmediately'
     *
     * @return The value for 'retryImmediately'.
     */
    public boolean getRetryImmediately() {
        return retryImmediatelyBox.isSelected();
    }
}
