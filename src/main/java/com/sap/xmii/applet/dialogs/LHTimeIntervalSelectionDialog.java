package com.sap.xmii.applet.dialogs;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.gui.common.DateFormatConstants;
import com.sap.xmii.applet.calendar.CalendarDialog;
import com.sap.xmii.applet.common.BaseApplet;
import com.sap.xmii.applet.common.JNoFormatNumericTextField;
import com.sap.xmii.applet.query.DataQuery;
import com.sap.xmii.applet.util.AppletUIUtilities;
import com.sap.xmii.applet.util.UrlBuilder;
import com.sap.xmii.common.ui.CommonLocalizer;
import com.sap.xmii.common.ui.JAButton;
import com.sap.xmii.common.ui.dialogs.AppletOKCancelDialog;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

/**
 * This Dialog class is used for Data Source, to get the time and intervals
 *
 */
public class LHTimeIntervalSelectionDialog extends AppletOKCancelDialog implements ItemListener
{
	// Labels
    private JLabel timeZoneWarningLabel  = null;
    private JLabel lblStartDate = null;
    private JAButton btnStartDate = null;
    private JAButton btnClearStartDate = null;
    private JLabel lblEndDate = null;
    private JAButton btnEndDate = null;
    private JLabel lblDateFormat = null;
    private JAButton btnClearEndDate = null;
    private JLabel lblDuration = null;
    private JLabel lblTimePeriod = null;
    private JLabel lblTime = null;
    private JAButton btnClearTimePeriod = null;
    private JLabel lblSchedule = null;
    private JAButton btnClearSchedule = null;
    private JCheckBox chkUseLocaleFormat = null;

    // Text fields
    private JTextField tfStartDate = new JTextField("MM/DD/YYYY HH:MM:SS AM");
    private JTextField tfEndDate = new JTextField("MM/DD/YYYY HH:MM:SS AM");
    private JNoFormatNumericTextField itfDuration = new JNoFormatNumericTextField(0.0, 6, 10, false);
    private JComboBox choiceDurationUnits = new JComboBox();
    private JComboBox choiceDateFormat = new JComboBox();
    private JTextField tfTime = new JTextField(32);

    // Lists
    private JList browserTimePeriods;
    private JList browserSchedules;

    // Data members
    private DataQuery target;
    private BaseApplet parentApplet;
    private String lastDateFormat;

    
    private class DescribedListModel extends AbstractListModel
    {        
        /**
         * The model keeps the given list itself and fires no change events. Changing the list
         * afterwards is not shown in the JList.
         */
        private List<DescribedItem> list;
        
        public DescribedListModel(List<DescribedItem> list)
        {
            super();
            this.list = list;
        }
                        
        public Object getElementAt(int index)
        {
            return list.get(index);
        }
        
        public int getSize()
        {
            return list.size();
        }
    }
    
    
    private class  DescribedList extends JList
    {   
        public DescribedList(List<DescribedItem> items)
        {
            super(new DescribedListModel(items));
        }
        
        /**
         * Selects the item whose value equals the given object; items that are not
         * <code>DescribedItem</code>s are compared directly. A value that is not
         * found clears the selection. <code>shouldScroll</code> is ignored.
         */
        @Override
        public void setSelectedValue(Object anObject, boolean shouldScroll)
        {
            int targetIdx = -1;
            int n = this.getModel().getSize();
            for (int i = 0; i < n && anObject != null; i++)
            {
                Object item = this.getModel().getElementAt(i);
                if (item instanceof DescribedItem)
                {
                    // Matching is against the item's value, not its displayed description. Callers
                    // pass stored values such as the target's time period or schedule.
                    if (anObject.equals( ((DescribedItem)item).getValue() ) )
                    {
                        targetIdx = i;
                        break;
                    }
                }
                else
                {
                    if (anObject.equals(item))
                    {
                        targetIdx = i;
                        break;
                    }
                }
            }
            // If nothing matched, or the value was null, the index stays -1, and selecting index
            // -1 clears the selection.
            super.setSelectedIndex(targetIdx);
        }
    }

    /**
     * Allows the use to select start and end date as well as the various other
     * time intervals, etc in a dialog box
     * @param applet
     * @param Res
     */
    public LHTimeIntervalSelectionDialog(BaseApplet applet, CommonLocalizer Res) 
    {
        super(LHUtilFunctions.getFrame(applet), Res.getLabel("XTIT_SELECT_TIME_INTVL"), Res);
        // parentApplet must be set before the lists are built. getTimePeriods and getSchedules use
        // its service connection.
        parentApplet = applet;
        setSize(520,500);
        setModal(true);
        setResizable(true);
        // Both lists are filled from server queries while the dialog is being constructed, not
        // when it is shown.
        browserTimePeriods = new DescribedList(getTimePeriods());
        browserSchedules   = new DescribedList(getSchedules());
        choiceDurationUnits.addItem(  "None"    );
        choiceDurationUnits.addItem(  "Seconds" );
        choiceDurationUnits.addItem(  "Minutes" );
        choiceDurationUnits.addItem(  "Hours"   );
        choiceDurationUnits.addItem(  "Days"    );
        choiceDurationUnits.setToolTipText(Res.getLabel("XFLD_DURATION_UNITS"));

        // The dates cannot be typed in. They change only through the calendar dialogs, the clear
        // buttons and format conversion, which keeps them parseable.
        tfStartDate.setEditable(false);
        tfEndDate.setEditable(false);

        List<String> formats = DateFormatConstants.getAllFormats();
        // The combo holds the predefined formats. initializeContents may append the target's own
        // format if selecting it fails.
        choiceDateFormat.setModel(new DefaultComboBoxModel(formats.toArray()));
        timeZoneWarningLabel  = new JLabel(Res.getLabel("XMSG_ALL_TIMES_IN_SERVER_TZ"));
        lblStartDate          = new JLabel(Res.getLabel("XFLD_START_DATE"));
        btnStartDate          = new JAButton(Res.getLabel("XBUT_CHG_SD"));
        btnClearStartDate     = new JAButton(Res.getLabel("XBUT_CLEAR"));
        lblEndDate            = new JLabel(Res.getLabel("XFLD_END_DATE"));
        btnEndDate            = new JAButton(Res.getLabel("XBUT_CHG_ED"));
        lblDateFormat         = new JLabel(Res.getLabel("XFLD_DATE_FORMAT"));
        btnClearEndDate       = new JAButton(Res.getLabel("XBUT_CLEAR"));
        lblDuration           = new JLabel(Res.getLabel("XFLD_DURATION"));
        lblTimePeriod       = new JLabel(Res.getLabel("XFLD_TIME_PERIOD"));
        lblTime             = new JLabel(Res.getLabel("XFLD_TIME"));
        btnClearTimePeriod  = new JAButton(Res.getLabel("XBUT_CLEAR"));
        lblSchedule         = new JLabel(Res.getLabel("XFLD_SCHEDULE"));
        btnClearSchedule    = new JAButton(Res.getLabel("XBUT_CLEAR"));
        chkUseLocaleFormat = new JCheckBox(Res.getLabel("XCKL_USE_LOCALE_FORMAT"));
        btnStartDate.addActionListener(this);
        btnEndDate.addActionListener(this);
        btnClearStartDate.addActionListener(this);
        btnClearEndDate.addActionListener(this);
        choiceDateFormat.addItemListener(this);
        btnClearTimePeriod.addActionListener(this);
        btnClearSchedule.addActionListener(this);
        chkUseLocaleFormat.addActionListener(this);

        setLayout(new GridBagLayout());
        GridBagConstraints x = new GridBagConstraints();

        Dimension textFieldSize = new Dimension(160, 24);
        Dimension bigboxSize = new Dimension(300,80);
        tfStartDate.setPreferredSize(textFieldSize);
        tfEndDate.setPreferredSize(textFieldSize);

        JScrollPane tpPane = new JScrollPane(browserTimePeriods);
        JScrollPane schPane = new JScrollPane(browserSchedules);

        tpPane.setPreferredSize(bigboxSize);
        schPane.setPreferredSize(bigboxSize);

        JPanel startButtons = new JPanel();
        startButtons.add(btnStartDate);
        startButtons.add(btnClearStartDate);
        JPanel endButtons = new JPanel();
        endButtons.add(btnEndDate);
        endButtons.add(btnClearEndDate);

        x.weightx = 0.01;
        x.weighty = 0.01;
        x.anchor = GridBagConstraints.FIRST_LINE_START;
        x.insets = new Insets(2, 2, 2, 2);
        x.gridy = 0;
        // The warning spans all three columns of the grid.
        x.gridwidth = 3;
        x.fill = GridBagConstraints.HORIZONTAL;
        x.weightx = 0.6;
        x.anchor = GridBagConstraints.CENTER;
        add(timeZoneWarningLabel, x);

        x.gridy++;
        x.gridwidth = 1;
        add(lblStartDate, x);
        x.fill = GridBagConstraints.HORIZONTAL;
        x.weightx = 0.60;
        lblStartDate.setLabelFor(tfStartDate);
        add(tfStartDate, x);
        x.fill = GridBagConstraints.NONE;
        x.weightx = 0.39;
        add(startButtons, x);

        x.weightx = 0.01;
        x.weighty = 0.01;
        x.gridy++;
        x.weightx = 0.01;
        add(lblEndDate, x);
        x.fill = GridBagConstraints.HORIZONTAL;
        x.weightx = 0.60;
        lblEndDate.setLabelFor(tfEndDate);
        add(tfEndDate, x);
        x.fill = GridBagConstraints.NONE;
        x.weightx = 0.39;
        add(endButtons, x);

        x.weightx = 0.01;
        x.weighty = 0.01;
        x.gridy++;
        add(lblDateFormat, x);
        x.gridwidth = 3;
        lblDateFormat.setLabelFor(choiceDateFormat);
        x.anchor = GridBagConstraints.LINE_START;
        add(choiceDateFormat, x);

        x.weightx = 0.01;
        x.weighty = 0.01;
        x.gridy++;
        x.gridwidth = 3;
        x.anchor = GridBagConstraints.CENTER;
        add(chkUseLocaleFormat, x);

        x.gridy++;
        x.anchor = GridBagConstraints.CENTER;
        x.gridwidth = 1;
        add(lblDuration, x);
        x.fill = GridBagConstraints.HORIZONTAL;
        lblDuration.setLabelFor(itfDuration);
        add(itfDuration, x);
        x.fill = GridBagConstraints.NONE;
        x.gridwidth = 1;
        add(choiceDurationUnits, x);

        // Time field
        x.gridy++;
        x.gridwidth = 1;
        add(lblTime, x);
        x.gridwidth = 2;
        x.fill = GridBagConstraints.HORIZONTAL;
        lblTime.setLabelFor(tfTime);
        add(tfTime, x);
        x.fill = GridBagConstraints.NONE;

        x.weightx = 0.01;
        x.weighty = 0.01;
        x.gridy++;
        x.gridwidth = 1;
        add(lblTimePeriod, x);
        x.fill = GridBagConstraints.BOTH;
        x.gridwidth = 2;
        // Only the two lists get a vertical weight of 1.0, so extra height goes to them.
        x.weighty = 1.0;
        lblTimePeriod.setLabelFor(browserTimePeriods);
        add(tpPane, x);
        x.fill = GridBagConstraints.NONE;
        x.weightx = 0.01;
        x.weighty = 0.01;
        x.gridy++;
        x.gridwidth = 3;
        x.anchor = GridBagConstraints.CENTER;
        add(btnClearTimePeriod, x);

        x.anchor = GridBagConstraints.FIRST_LINE_START;
        x.weightx = 0.01;
        x.weighty = 0.01;
        x.gridy++;
        x.gridwidth = 1;
        add(lblSchedule, x);
        x.gridwidth = 2;
        x.weighty = 1.0;
        x.fill = GridBagConstraints.BOTH;
        lblSchedule.setLabelFor(browserSchedules);
        add(schPane, x);
        x.fill = GridBagConstraints.NONE;
        x.weightx = 0.01;
        x.weighty = 0.01;
        x.gridy++;
        x.gridwidth = 3;
        x.anchor = GridBagConstraints.CENTER;
        add(btnClearSchedule, x);

        x.anchor = GridBagConstraints.FIRST_LINE_START;
        x.weightx = 0.01;
        x.weighty = 0.01;
        x.gridy++;
        x.gridwidth = 3;
        // okPanel is placed last, spanning all three columns below the schedule list.
        add(okPanel, x);

        // pack sizes the dialog to its contents. show later resizes it to 550 by 550.
        pack();
    }

    /**
     * Copies the target's values and the applet's locale settings into the controls. It requires
     * that show has already set the target.
     */
    public void initializeContents()
    {
        // Time range
        String sd = target.getStartDate();
        String ed = target.getEndDate();

        // The warning is shown only when the applet is not set to use the server time zone.
        timeZoneWarningLabel.setVisible(!parentApplet.isUseServerTimeZone());
        tfStartDate.setText(sd);
        tfEndDate.setText(ed);

        // Duration
        itfDuration.setText((int) target.getDuration());

        // Date format
        lastDateFormat = target.getDateFormat();
        boolean useLocaleFormat = parentApplet.isUseLocaleFormat();
        try
        {
            // Get locale format
            if (useLocaleFormat)
            {
                // show locale format in dropdown
                DateFormat formatter = parentApplet.getDateFormatter();
                // The cast assumes the applet's formatter is a SimpleDateFormat. Any failure here
                // goes to the fallback below.
                String pattern = ((SimpleDateFormat)formatter).toPattern();
                choiceDateFormat.setSelectedItem(pattern);
                // Update the start and end dates
                checkSDandED(useLocaleFormat, target.getDateFormat(), pattern);
            }
            else
            {
                DefaultComboBoxModel formatModel = (DefaultComboBoxModel)choiceDateFormat.getModel();
                if (target.getDateFormat() != null && formatModel.getIndexOf(target.getDateFormat()) < 0)
                {
                    formatModel.addElement(target.getDateFormat());
                }
                choiceDateFormat.setSelectedItem(target.getDateFormat());
            }
        }
        catch (Exception e)
        {
            // fall back to the target's own format
            ((DefaultComboBoxModel)choiceDateFormat.getModel()).addElement(target.getDateFormat());
            choiceDateFormat.setSelectedItem(target.getDateFormat());    
        }

        // time
        tfTime.setText(target.getTime());

        // time periods
        browserTimePeriods.setSelectedValue(target.getTimePeriod(), true);

        // Schedules
        browserSchedules.setSelectedValue(target.getSchedule(), true);

        // Duration units
        String strUnits = target.getDurationUnits();
        // "None" is preselected, so a unit code other than S, M, H or D, for example "N", shows as
        // None.
        choiceDurationUnits.setSelectedItem("None");
        if (strUnits.equalsIgnoreCase("S"))
        {
            choiceDurationUnits.setSelectedItem("Seconds");
        }
        if (strUnits.equalsIgnoreCase("M"))
        {
            choiceDurationUnits.setSelectedItem("Minutes");
        }
        if (strUnits.equalsIgnoreCase("H"))
        {
            choiceDurationUnits.setSelectedItem("Hours");
        }
        if (strUnits.equalsIgnoreCase("D"))
        {
            choiceDurationUnits.setSelectedItem("Days");
        }
        
        // The checkbox is set before the combo is enabled or disabled, because the enabled state
        // is read from it.
        chkUseLocaleFormat.setSelected(useLocaleFormat);
        choiceDateFormat.setEnabled(!chkUseLocaleFormat.isSelected());
    }

    /**
     * This method does nothing, because the <code>initializeContents()</code> method
     * actually sets the local data.
     */
    public void getCurrentSettings() { }

    /**
     * Writes the controls back into the target and the applet's date format settings.
     */
    public void updateSettings()
    {
        //Date format
        boolean useLocalFmt = chkUseLocaleFormat.isSelected();
        if (useLocalFmt)
        {
            // In locale mode, the applet's explicit format is cleared and the locale flag governs
            // formatting.
            parentApplet.setDateFormat(null);   //Set the applet's dateformat to null
            parentApplet.setUseLocaleFormat(useLocalFmt);
        }
        else
        {   
            parentApplet.setUseLocaleFormat(useLocalFmt);
            parentApplet.setDateFormat( (String)choiceDateFormat.getSelectedItem() );
        }
        
        // This must follow the applet setters. The target takes whatever format the applet reports
        // after the update, not the combo value directly.
        target.setDateFormat(parentApplet.getDateFormat());
            
        // time periods
        DescribedItem  dsTimePeriod = (DescribedItem)browserTimePeriods.getSelectedValue();
        if(dsTimePeriod == null)
        {
            target.setTimePeriod(null);
        }
        else
        {
            target.setTimePeriod(dsTimePeriod.getValue());
        }
        
        //Schedules list
        DescribedItem dsSchedule = (DescribedItem)browserSchedules.getSelectedValue();
        if(dsSchedule == null)
        {
            target.setSchedule(null);
        }
        else
        {
            target.setSchedule(dsSchedule.getValue());
        }

        // Time
        String strTime = tfTime.getText();

        // Duration etc
        String strUnits      = (String) choiceDurationUnits.getSelectedItem();
        // Only the first letter of the unit is stored: "None" becomes "N", "Seconds" "S",
        // "Minutes" "M", "Hours" "H" and "Days" "D". initializeContents maps S, M, H and D back to
        // these labels, so the two lists must keep distinct first letters.
        target.setDurationUnits(strUnits.substring(0, 1));
        target.setDuration(itfDuration.getInt());
        target.setTime(strTime);

        // Start and end date
        String SD = tfStartDate.getText();
        target.setStartDate(SD);
        target.setEndDate(tfEndDate.getText());
    }

    /**
     * Reformats the start and end dates when a new date format is selected.
     *
     * @param evt
     */
    @Override
    public void itemStateChanged(ItemEvent evt)
    {
        // A combo box fires DESELECTED for the old item as well as SELECTED for the new one.
        // Reacting only to SELECTED converts the dates once per change.
        if (evt.getSource() == choiceDateFormat && evt.getStateChange() == ItemEvent.SELECTED)
        {
            // Update the start and end dates if changed
            String strOldFormat = lastDateFormat;
            String strNewFormat = (String) choiceDateFormat.getSelectedItem();
            checkSDandED(false, strOldFormat, strNewFormat);
            // The new format is remembered by the dialog only after the conversion, so the conversion
            // still sees the previous format as "old". The next change then treats this one as the old format.
            lastDateFormat = strNewFormat;
        }
    }

    @Override
    public void actionPerformed(ActionEvent evt)
    {
        // The base class handles its own buttons first. The checks below only react to this
        // dialog's controls.
        super.actionPerformed(evt);
        if (evt.getSource() == btnStartDate)
        {
            Calendar cal = Calendar.getInstance();
            // The field text is parsed with the format currently in effect, locale or combo, so
            // the calendar opens on the shown date.
            long lSD = TimeUtil.stringToTime(tfStartDate.getText(), getCurrentDateFormat());
            if (lSD != Long.MIN_VALUE)
            {
                cal.setTimeInMillis(lSD);
            }
            CalendarDialog dialog = new CalendarDialog(LHUtilFunctions.getFrame(this), localizer, cal, true);
            dialog.setVisible(true);
            if (dialog.wasOKPressed())
            {
                // The chosen date is written back in that same current format, keeping the field
                // consistent with the combo or locale setting.
                tfStartDate.setText(TimeUtil.calendarToStringFormatted(dialog.getSelectedCalendar(), getCurrentDateFormat()));
            }
        }
        else if (evt.getSource() == btnEndDate)
        {
            Calendar cal = Calendar.getInstance();
            long lED = TimeUtil.stringToTime(tfEndDate.getText(), getCurrentDateFormat());
            if (lED != Long.MIN_VALUE)
            {
                cal.setTimeInMillis(lED);
            }
            CalendarDialog dialog = new CalendarDialog(LHUtilFunctions.getFrame(this), localizer, cal, true);
            dialog.setVisible(true);
            if (dialog.wasOKPressed())
            {
                tfEndDate.setText(TimeUtil.calendarToStringFormatted(dialog.getSelectedCalendar(), getCurrentDateFormat()));
            }
        }
        else if (evt.getSource() == btnClearStartDate)
        {
            tfStartDate.setText("");
        }
        else if (evt.getSource() == btnClearEndDate)
        {
            tfEndDate.setText("");
        }
        else if (evt.getSource() == btnClearTimePeriod)
        {
            browserTimePeriods.clearSelection();
        }
        else if (evt.getSource() == btnClearSchedule)
        {
            browserSchedules.clearSelection();
        }
        else if (evt.getSource() == chkUseLocaleFormat)
        {
            boolean useLocaleFormat = chkUseLocaleFormat.isSelected();
            choiceDateFormat.setEnabled(!useLocaleFormat);
            // Update the start and end dates
            checkSDandED(useLocaleFormat, target.getDateFormat(), (String)choiceDateFormat.getSelectedItem());
        }
    }
    
    /**
     * Returns the pattern used to read and write the date fields right now.
     */
    private String getCurrentDateFormat()
    {
        // When the checkbox is set, the pattern is the locale's medium date and time pattern. This
        // is the same pattern checkSDandED writes, so dates it produced parse again here.
        if(chkUseLocaleFormat.isSelected())
        {
            DateFormat localeFormatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, getLocale());
            return ((SimpleDateFormat)localeFormatter).toPattern();
        }
        return (String)choiceDateFormat.getSelectedItem();
    }

    /**
     * Reformats the start and end dates. With the locale format the dates are
     * parsed with the locale, new or old format, in that order, and written in
     * the locale format. Otherwise they are parsed with the locale, old or new
     * format, in that order, and written in the new format.
     * @param useLocaleFormat
     * @param oldFormat
     * @param newFormat
     */
    private void checkSDandED(boolean useLocaleFormat, String oldFormat, String newFormat)
    {
        DateFormat localeFormatter = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, getLocale());
        String localeFormat = ((SimpleDateFormat)localeFormatter).toPattern();

        //Get the SD and ED from text fields
        String sSD = tfStartDate.getText();
        String sED = tfEndDate.getText();
        String tSD = null;
        String tED = null;

        // locale format
        if (useLocaleFormat)
        {
            // SD
            if (!StringUtil.isNullOrEmpty(sSD))
            {
                //First check if it matches locale format. Else assume it
                //matches the format in combo and convert that.
                long lSD = TimeUtil.stringToTime(sSD, localeFormat);
                // With the locale format on, the text is tried as the locale pattern first, then
                // the newly chosen pattern, then the old one. A result of Long.MIN_VALUE is
                // treated as "did not parse" and moves on to the next pattern.
                if (lSD == Long.MIN_VALUE)
                {
                    lSD = TimeUtil.stringToTime(sSD, newFormat);
                }

                //If both locale format and new format do not match the SD,
                // try the old format
                if(lSD == Long.MIN_VALUE)
                {
                    lSD = TimeUtil.stringToTime(sSD, oldFormat);
                }

                // The result is always written in the locale's medium date and time pattern,
                // whichever pattern actually matched.
                tSD = localeFormatter.format(new Date(lSD));
            }

            // ED
            if (!StringUtil.isNullOrEmpty(sED))
            {
                //First check if it matches locale format. Else assume it
                //matches the format in combo and convert that.
                long lED = TimeUtil.stringToTime(sED, localeFormat);
                if (lED == Long.MIN_VALUE)
                {
                    lED = TimeUtil.stringToTime(sED, newFormat);
                }

                //If both locale format and new format do not match the ED,
                // try the old format
                if(lED == Long.MIN_VALUE)
                {
                    lED = TimeUtil.stringToTime(sED, oldFormat);
                }

                tED = localeFormatter.format(new Date(lED));
            }
        }
        else  //standard format
        {
        // Calculate the new start date
            if (!StringUtil.isNullOrEmpty(sSD))
            {
                //Check if the SD matches the locale format
                long lSD = TimeUtil.stringToTime(sSD, localeFormat);
                //If does not match locale format, then compare with old format and new format respectively
                if (lSD == Long.MIN_VALUE)
                {
                    lSD = TimeUtil.stringToTime(sSD, oldFormat);    //check for old format first
                }
                if (lSD == Long.MIN_VALUE)
                {
                    lSD = TimeUtil.stringToTime(sSD, newFormat);    //In case the old format didnot match but new format does
                }

                // The result is written in the newly selected pattern, so the field follows the
                // combo box.
                tSD = TimeUtil.timeToFormattedString(lSD, newFormat);
            }

            // Calculate the new end date
            if (!StringUtil.isNullOrEmpty(sED))
            {
                //Check if the ED matches the locale format
                long lED = TimeUtil.stringToTime(sED, localeFormat);
                //If does not match locale format, then compare with old format and new format respectively
                if (lED == Long.MIN_VALUE)
                {
                    lED = TimeUtil.stringToTime(sED, oldFormat);    //check for old format first
                }
                if (lED == Long.MIN_VALUE)
                {
                    lED = TimeUtil.stringToTime(sED, newFormat);    //In case the old format didnot match but new format does
                }

                tED = TimeUtil.timeToFormattedString(lED, newFormat);
            }
        }

        // The debug guard keeps the string concatenation from running when debug logging is off.
        if(parentApplet.getLogger().isDebug())
        {
            parentApplet.getLogger().debug("Converting " + sSD + " to " + tSD);
            parentApplet.getLogger().debug("Converting " + sED + " to " + tED);
        }

        //Set the SD and ED if not null/empty
        if (!StringUtil.isNullOrEmpty(tSD))
        {
            tfStartDate.setText(tSD);
        }

        if (!StringUtil.isNullOrEmpty(tED))
        {
            tfEndDate.setText(tED);
        }
    }

    /**
     * Sets the intial data for this dialog, called by the caller before
     * presenting to user.
     *
     * @param t
     */
    public void show(DataQuery t)
    {
        // The target must be assigned before initializeContents, which reads every value from it.
        // addNotify creates the native peer before the size is set.
        addNotify();
        setSize(550, 550);
        target = t;
        // Set up screen
        initializeContents();
        super.show();
    }

    /*================================================================================================*/

    /**
     * Gets all the time periods for the list
     * @return list of time periods
     */
    private List<DescribedItem> getTimePeriods()
    {
        //Get the url
        UrlBuilder urlbuilder = new UrlBuilder( parentApplet.getServiceConnection() );
        urlbuilder.addParameter("Connector", "Illuminator");//$NON-NLS-1$//$NON-NLS-2$
        urlbuilder.addParameter("Mode", "TimePeriodList");//$NON-NLS-1$//$NON-NLS-2$
        urlbuilder.addParameter("Service", "SystemInfo");//$NON-NLS-1$//$NON-NLS-2$
        // At most 250 time periods are requested, so further entries never appear in the list.
        urlbuilder.addParameter("RowCount", "250");//$NON-NLS-1$//$NON-NLS-2$
        

        return AppletUIUtilities.getDescribedItemList(urlbuilder);

    }

    /**
     * Builds schedule list - used to show all Schedules.
     * This method sends the server a query to get the names of all the schedules.
     */
    private List<DescribedItem> getSchedules()
    {
        //Get the url
    	UrlBuilder urlbuilder = new UrlBuilder( parentApplet.getServiceConnection() );
        urlbuilder.addParameter("Connector", "Illuminator");//$NON-NLS-1$//$NON-NLS-2$
        urlbuilder.addParameter("Mode", "ScheduleList");//$NON-NLS-1$//$NON-NLS-2$
        urlbuilder.addParameter("Service", "SystemInfo");//$NON-NLS-1$//$NON-NLS-2$
        // The same limit of 250 rows applies to schedules.
        urlbuilder.addParameter("RowCount", "250");//$NON-NLS-1$//$NON-NLS-2$
        
        return AppletUIUtilities.getDescribedItemList(urlbuilder);
    }
}
