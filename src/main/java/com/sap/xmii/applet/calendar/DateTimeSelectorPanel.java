/*
 * Builds a Swing date and time picker: a year and month header, a six-row grid of 42 day toggle
 * buttons, and optional time controls (a spinner, hour and quarter-hour buttons, a 0–1440 minute
 * slider, and Now, Today and Clear buttons). Every control reads and writes one shared Calendar,
 * displayCalendar. Edit handlers change it in place, and the ones that call the panel's
 * firePropertyChange pass that same object as a "calendar" event, so listeners receive the live
 * instance rather than a copy. The constructor must create the components before it adds
 * listeners, lays them out and queues the first refresh. layoutComponents and updatePanel both run
 * on the Swing event thread through invokeLater, and updateDayButtons places the month into the
 * grid using the locale's first day of the week.
 */
package com.sap.xmii.applet.calendar;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.applet.common.AppletOptionPane;
import com.sap.xmii.applet.common.DisplayPropertyConsumer;
import com.sap.xmii.common.ui.CommonLocalizer;
import com.sap.xmii.common.ui.JAButton;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.Date;
import java.util.Dictionary;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.TimeZone;

import javax.swing.AbstractAction;
import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.JTextField;
import javax.swing.JToggleButton;
import javax.swing.KeyStroke;
import javax.swing.SpinnerDateModel;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.FontUIResource;

/**
 * Extends JPanel, so callers can embed the panel directly and register PropertyChangeListeners for
 * CALENDAR_PROPERTY on it.
 */
public class DateTimeSelectorPanel extends JPanel implements  DisplayPropertyConsumer {

    /**
     * Name of the bound property fired on edits. Clear fires it with a null new value, and every
     * other call on the panel passes displayCalendar. The old value is always null, so
     * Component.firePropertyChange never drops the event as "unchanged", even when the same object
     * is fired again.
     */
    public static final String CALENDAR_PROPERTY = "calendar";

    /**
     * One border instance shared by the weekday header and by every day row that holds at least
     * one day of the shown month.
     */
    private static final  Border GRAY_BORDER = BorderFactory.createLineBorder(Color.GRAY);

    /**
     * The slider value is minutes since midnight, in the range 0..1440. For example, 13:30 is
     * 13*60+30 = 810.
     */
    private static final int MAX_SLIDER_UNITS = 24 * 60; //24 hours in minutes

    /**
     * Seven localized weekday labels, indexed 0 = Sunday through 6 = Saturday, which is
     * Calendar.DAY_OF_WEEK minus one. buildCalendarPanel rotates them so the header starts at
     * firstDayOfWeek.
     */
    private String DAY_ABBV[] = null;


    private JComboBox monthsBox = null;

    /**
     * Shows the year as text only. It is made read-only, so the year changes only through the year
     * buttons and the other controls, and then updatePanel rewrites it.
     */
    private JTextField yearsField = null;
    private JSpinner timeSpinner = null;
    private JSlider timeSlider = null;

    private LabelListener errorLabel = null;

    /**
     * The single Calendar that all controls edit in place, and that getSelectedCalendar and the
     * events hand out. setSelectedCalendar replaces this reference, so after that call the
     * caller's own object is the one being edited.
     */
    private Calendar displayCalendar = null;

    /**
     * Set by Clear: getSelectedCalendar answers null while displayCalendar stays for the controls
     * to work on; the next calendar fired by an edit, or setSelectedCalendar, ends it.
     */
    private boolean cleared = false;


    /**
     * Filled by buildCalendarPanel. It has the same length as DAY_ABBV, so there are seven labels.
     */
    private JLabel[] dayLabels = null;

    /**
     * Six rows are enough for any month. A 31-day month whose 1st lands in the seventh column
     * takes one cell in row 0 and 30 more cells, which is 1 + 5 rows, where the last row holds two
     * days.
     */
    private static final int CALENDAR_ROWS = 6;

    /**
     * One label per grid row, showing the WEEK_OF_YEAR of that row. Each call to
     * buildCalendarPanel replaces them.
     */
    private JLabel[] weekNumberLabels = new JLabel[CALENDAR_ROWS];

    //there will be 6 rows, with 7 possible columns
    private JPanel[] dayPanels = new JPanel[CALENDAR_ROWS];
   
    //an invisible button to unselect all active buttons
    private JToggleButton offscreenButton = null;
    //the buttons that represent each day
    private JToggleButton[] dayButtons = null;

    private JButton nowButton = null;

    private JButton todayButton = null;
    private JButton clearButton = null;


    private JButton prevYearButton = null;
    private JButton nextYearButton = null;

    private JButton prevMonthButton = null;
    private JButton nextMonthButton = null;

    private JButton prevHourButton = null;
    private JButton nextHourButton = null;

    private JButton prevQuarterButton = null;
    private JButton nextQuarterButton = null;


    /**
     * Most of these flags are read only while layoutComponents, getYearMonthPanel,
     * buildCalendarPanel or buildTimePanel run. Their setters just store the value, so a change
     * shows on screen only after the next layoutComponents call. showErrorLabel is also read at
     * each parse error, to choose between the inline label and a dialog.
     */
    private boolean showErrorLabel = false;
    private boolean showTimeControls = false;
    private boolean showTimeSlider = false;
    private boolean showTodayButton = false;
    private boolean showMonthButtons = false;
    private boolean showTimeButtons = true;
    private boolean showWeekNumbers = false;
    private boolean showNowButton = false;
    private boolean rigidSizing = true;
    private boolean showOnlyTimeControls = false;

    private CommonLocalizer localizer = null;

    /**
     * The flexible layout reads this component's width to widen the day grid beyond 380 pixels. A
     * null value keeps the width at 380.
     */
    private Component parentComponent = null;

    /**
     * The zone given to the constructor, which may be null. The Now button prefers it over
     * displayCalendar's own zone.
     */
    private TimeZone tz = null;

    private Locale locale = null;
    
    /**
     * Holds a Calendar day constant from SUNDAY (1) to SATURDAY (7). Both the rotation of the
     * header and the column of the 1st in updateDayButtons are computed from it.
     */
    private int firstDayOfWeek = Calendar.SUNDAY;

    /**
     * Every show flag is stored before any component is built, because createComponents and the
     * layout code branch on them. When originalDate is given, only its instant is copied, so this
     * panel never edits the caller's Calendar.
     */
    public DateTimeSelectorPanel(Component parent, Calendar originalDate, TimeZone zone, boolean showClearButton, boolean showTimeControls,
                                 boolean showTodayButton, boolean showWeekNumbers, boolean showErrorLabel,
                                 boolean showTimeSlider, boolean showMonthButtons, boolean showTimeButtons,
                                 boolean rigidSizing, boolean showNowButton, boolean showOnlyTimeControls, CommonLocalizer localizer) {
        super();

        this.parentComponent = parent;

        this.localizer = localizer;

        this.showTimeControls = showTimeControls;
        this.showTodayButton = showTodayButton;
        this.showWeekNumbers = showWeekNumbers;
        this.showErrorLabel = showErrorLabel;
        this.showTimeSlider = showTimeSlider;
        this.showMonthButtons = showMonthButtons;
        this.showTimeButtons = showTimeButtons;
        this.showNowButton = showNowButton;
        this.rigidSizing = rigidSizing;
        this.showOnlyTimeControls = showOnlyTimeControls;

        // If the localizer supplies no locale, English is used, both for the panel and for the
        // Calendar built below.
        locale = localizer.getLocale();
        if (locale == null)
            locale = Locale.ENGLISH;

        setLocale(locale);
       
        // Both branches build a Calendar in the given zone, or in the default zone when zone is
        // null, so its first day of week follows the locale.
        if (originalDate == null) {
            if (zone != null)
                displayCalendar = Calendar.getInstance(zone,locale);
            else
                displayCalendar = Calendar.getInstance(locale);
        } else {
            //set the default calendar
            if (zone != null)
                displayCalendar = Calendar.getInstance(zone,locale);
            else
                displayCalendar = Calendar.getInstance(locale);
            // Only the instant is copied. The field values are then read in this calendar's zone,
            // so the same instant can fall on a different day than it does in originalDate's own
            // zone.
            displayCalendar.setTimeInMillis(originalDate.getTimeInMillis());
            if (zone != null)
                displayCalendar.setTimeZone(zone);

        }
        // Taken from the calendar just built, so the grid's week start follows the locale, and it
        // stays fixed even if setSelectedCalendar later swaps the calendar.
        firstDayOfWeek = displayCalendar.getFirstDayOfWeek();
        tz = zone;

        // The order matters: addListeners and layoutComponents use components that
        // createComponents has just made, and they would meet null fields if run earlier.
        createComponents(showClearButton);
        addListeners();
        layoutComponents();
     
        // invokeLater runs tasks in the order they are queued, so the layout task queued above has
        // already built the day buttons when this refresh runs.
        updatePanel();
    }

    /**
     * Creates the UI components and initializes UI properties
     */
    private void createComponents(boolean showClearButton) {
        // The labels are listed Sunday first, so that index = Calendar.DAY_OF_WEEK - 1 holds in
        // buildCalendarPanel.
        DAY_ABBV = new String[]{localizer.getLabel("XCOL_SUN"), localizer.getLabel("XCOL_MON"), localizer.getLabel("XCOL_TUE"),
                                localizer.getLabel("XCOL_WED"), localizer.getLabel("XCOL_THU"), localizer.getLabel("XCOL_FRI"),
                                localizer.getLabel("XCOL_SAT")};

        // Index 0..11 matches Calendar.MONTH (JANUARY is 0), so the month listener uses the
        // selected index directly as the month value.
        final String[] MONTHS = {localizer.getLabel("XLST_JANUARY"), localizer.getLabel("XLST_FEBRUARY"),
                           localizer.getLabel("XLST_MARCH"), localizer.getLabel("XLST_APRIL"), localizer.getLabel("XLST_MAY"),
                           localizer.getLabel("XLST_JUNE"), localizer.getLabel("XLST_JULY"), localizer.getLabel("XLST_AUGUST"),
                           localizer.getLabel("XLST_SEPTEMBER"), localizer.getLabel("XLST_OCTOBER"), localizer.getLabel("XLST_NOVEMBER"),
                           localizer.getLabel("XLST_DECEMBER")};

        monthsBox = new JComboBox(MONTHS);
        monthsBox.setToolTipText(localizer.getLabel("XGRP_MONTHS"));

        // Four columns fit a four-digit year.
        yearsField = new JTextField(4); //a standard calendar YYYY value

        yearsField.setEditable(false);
        yearsField.setToolTipText(localizer.getLabel("XFLD_YEAR"));

        dayLabels = new JLabel[DAY_ABBV.length];

        // The spinner is built in the display calendar's zone. Its model must be a
        // SpinnerDateModel, because the change listener below casts it to one.
        timeSpinner = new TimeSpinner(displayCalendar.getTimeZone());

        // 720 minutes is noon. This is only the starting value, because updatePanel soon sets the
        // slider from displayCalendar.
        int defaultValue = 12*60;
        timeSlider = new JSlider(JSlider.HORIZONTAL, 0, MAX_SLIDER_UNITS, defaultValue);
        Hashtable<Integer,JLabel> labelTable = new Hashtable<Integer,JLabel>();
        // Puts a label every 120 minutes, 13 in all. Each key is in minutes and each text is in
        // hours, so key 840 reads "14" and key 1440 reads "24".
        for (int i = 0, max=MAX_SLIDER_UNITS; i <= max; i += 120) {
            int label = i/60;
            labelTable.put(new Integer(i), new JLabel(String.valueOf(label)));
        }
        timeSlider.setLabelTable(labelTable);
        //set chunks as 120 minutes apart
        timeSlider.setMajorTickSpacing(120);
        timeSlider.setPaintLabels(true);
        timeSlider.setPaintTicks(true);

        // Acts only once a drag has finished. It maps the minute value to hour and minute, keeps
        // the current seconds (except at the two ends of the slider), and writes only the fields
        // that differ.
        timeSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                JSlider slider = (JSlider)e.getSource();
                if (!slider.getValueIsAdjusting()) {
                    final int value = slider.getValue();
                    int currentHour = displayCalendar.get(Calendar.HOUR_OF_DAY);
                    int currentMinute = displayCalendar.get(Calendar.MINUTE);
                    int currentSecond = displayCalendar.get(Calendar.SECOND);

                    int hour;
                    int minutes;
                    int seconds;

                    // Writing hour 24 would roll the calendar to midnight of the next day, so the
                    // top of the slider stands for the last second of the same day instead.
                    if (value == MAX_SLIDER_UNITS) {
                        //this is 24 hours
                        hour = 23;
                        minutes = 59;
                        seconds = 59;
                    } else {
                        // For example, value 810 gives hour 13 and minute 30.
                        hour = value/60;
                        minutes = value % 60;
                        //if we were at 0, re-set seconds to 0 as well
                        seconds = currentSecond;
                        // At the left end the time becomes exactly 00:00:00.
                        if (value == 0)
                            seconds = 0;
                    }

                    boolean madeChange = false;

                    if (currentHour != hour) {
                        displayCalendar.set(Calendar.HOUR_OF_DAY, hour);
                        madeChange = true;
                    }
                    if (currentMinute != minutes) {
                        displayCalendar.set(Calendar.MINUTE, minutes);
                        madeChange = true;
                    }
                    if (currentSecond != seconds) {
                        displayCalendar.set(Calendar.SECOND, seconds);
                        madeChange = true;
                    }

                    // After the event, the spinner is moved to match. The spinner's own listener
                    // then finds equal fields and fires nothing, so the two controls do not keep
                    // updating each other.
                    if (madeChange) {
                        firePropertyChange(CALENDAR_PROPERTY, null, displayCalendar);
                        updateTimeSpinner();
                    }
                }
            }
        });

        // Applies the typed time when the spinner's text field loses focus
        ((JSpinner.DefaultEditor)timeSpinner.getEditor()).getTextField().addFocusListener(new FocusListener(){
        // Rebuilds a time from the typed text on displayCalendar's current date and pushes it into
        // the spinner, whose change listener then copies the changed fields. The text must split
        // on ":" into at least three integer parts, or parseInt or the array index throws.
        public void focusLost(FocusEvent e) {
            ConsoleLogger.debug("inside focusLost");
            Object ChangedValue =  ((JSpinner.DefaultEditor)timeSpinner.getEditor()).getTextField().getText();
            // cal1 is a fresh calendar in the display zone. cal2 is the display calendar itself,
            // not a copy, and it is only read here.
            Calendar cal1 = Calendar.getInstance(displayCalendar.getTimeZone());
            Calendar cal2 = displayCalendar;

            String  currVal = ChangedValue.toString();
            String[] values = currVal.split(":"); //Splits HH:MM:SS into HH, MM and SS

            int hour = Integer.parseInt(values[0]);
            int min = Integer.parseInt(values[1]);
            int sec = Integer.parseInt(values[2]);
            int Day = cal2.get(Calendar.DAY_OF_MONTH);
            int Month = cal2.get(Calendar.MONTH);
            int Year = cal2.get(Calendar.YEAR);

            // set() leaves cal1's milliseconds at those of the current moment. That is harmless,
            // because the spinner listener compares only hours, minutes and seconds.
            cal1.set(Year, Month, Day, hour, min, sec);
            Date date1 = cal1.getTime();

            timeSpinner.setValue(date1);
        }

        public void focusGained(FocusEvent e) {}
        });

        // Copies only the hour, minute and second fields that differ, so the date part of
        // displayCalendar is never taken from the spinner's Date. For example, if the spinner
        // shows 09:15:00 and the calendar holds 09:00:00, only MINUTE is set, to 15.
        timeSpinner.addChangeListener(new ChangeListener()
        {
            public void stateChanged(ChangeEvent e) {
                Date date = ((SpinnerDateModel)timeSpinner.getModel()).getDate();
                Calendar cal = Calendar.getInstance(displayCalendar.getTimeZone());
                cal.setTime(date);

                int currentHour = displayCalendar.get(Calendar.HOUR_OF_DAY);
                int currentMinute = displayCalendar.get(Calendar.MINUTE);
                int currentSecond = displayCalendar.get(Calendar.SECOND);

                int assignedHour = cal.get(Calendar.HOUR_OF_DAY);
                int assignedMinute = cal.get(Calendar.MINUTE);
                int assignedSecond = cal.get(Calendar.SECOND);

                /*
                 *   The following code checks to see which field has changed,
                 *   so that we adjust only those fields and not all fields on
                 *   the calendar
                 */

                boolean madeChange = false;

                if (assignedHour != currentHour) {
                    displayCalendar.set(Calendar.HOUR_OF_DAY, assignedHour);
                    madeChange = true;
                }
                if (assignedMinute != currentMinute) {
                    displayCalendar.set(Calendar.MINUTE, assignedMinute);
                    madeChange = true;
                }
                if (assignedSecond != currentSecond) {
                    displayCalendar.set(Calendar.SECOND, assignedSecond);
                    madeChange = true;
                }
                
                // The slider follows the spinner. updateTimeSlider sets it only when the minute
                // value really differs.
                if (madeChange) {
                    firePropertyChange(CALENDAR_PROPERTY, null, displayCalendar);
                    updateTimeSlider();
                }
            }
        });

        todayButton = new JButton(localizer.getLabel("XBUT_TODAY"));

        nowButton = new JButton(localizer.getLabel("XBUT_NOW"));
        clearButton = new JButton(localizer.getLabel("XBUT_CLEAR"));
        // Today and Now are always created. The layout decides whether they are added, while the
        // Clear button's visibility is fixed here from the constructor argument.
        clearButton.setVisible(showClearButton);

        // Each IconButton takes its icon and tooltip from the action's SMALL_ICON and
        // SHORT_DESCRIPTION values.
        prevYearButton = new IconButton(new PreviousYearAction());
        nextYearButton = new IconButton(new NextYearAction());

        prevMonthButton = new IconButton(new PreviousMonthAction());
        nextMonthButton = new IconButton(new NextMonthAction());

        prevHourButton = new IconButton(new PreviousHourAction());
        nextHourButton = new IconButton(new NextHourAction());

        prevQuarterButton = new IconButton(new PreviousQuarterAction());
        nextQuarterButton = new IconButton(new NextQuarterAction()); 
        
 
        //set the default label
        errorLabel = new LabelListener();
        errorLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // The label listens to the spinner's "parseException" property. A new value that is an
        // Exception shows the error, and any other value clears it.
        timeSpinner.addPropertyChangeListener("parseException", errorLabel);
    }

    /**
     * Adds listeners to the UI components
     */
    private void addListeners() {
        // JComboBox fires this listener for user choices and also when updatePanel calls
        // setSelectedIndex. So a programmatic month change also sets the month, fires an event and
        // redraws the day grid here.
        monthsBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                int selectedMonthIdx = monthsBox.getSelectedIndex();

                /*
                 * Clamp the day of month so that it fits into the newly selected month
                 * before the month is changed.
                 */
                int cDay = displayCalendar.get(Calendar.DAY_OF_MONTH);
                	// dd is the length of February in the shown year: 29 in a leap year, 28
                	// otherwise.
                	int dd=28;
                	int cYear = displayCalendar.get(Calendar.YEAR);
                	GregorianCalendar gc = new GregorianCalendar();
                	boolean leapYear = gc.isLeapYear(cYear);
                	if(leapYear){
             	       dd=29;
                	}
                	// The day is clamped before the month changes, because the calendar is
                	// lenient. Setting April while the day is 31 would otherwise resolve to the
                	// 1st of May. For example, on the 31st in a leap year, choosing February first
                	// moves the day to 29, and choosing June moves it to 30.
                	if(cDay>dd){
                		switch (selectedMonthIdx){
                		case Calendar.FEBRUARY: {
                				displayCalendar.set(Calendar.DAY_OF_MONTH, dd);
                				break;
                				}
                		case Calendar.APRIL: 
                		case Calendar.JUNE: 
                		case Calendar.SEPTEMBER: 
                		case Calendar.NOVEMBER:
                			displayCalendar.set(Calendar.DAY_OF_MONTH, Math.min(cDay, 30));
                			break;
                		default:
                			displayCalendar.set(Calendar.DAY_OF_MONTH, cDay);
                		}
                	}
                	
                	// The month is set after the clamp, so the calendar resolves to a day inside
                	// the chosen month.
                	displayCalendar.set(Calendar.MONTH, selectedMonthIdx);
                firePropertyChange(CALENDAR_PROPERTY, null, displayCalendar);
                // Only the grid is redrawn here. The year field and the time controls are
                // unaffected by a month change.
                updateDayButtons();
            }
        });

        // Today moves only the date to today's date in the display zone. The hour, minute and
        // second that were already set are kept.
        todayButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Calendar tempToday = Calendar.getInstance(displayCalendar.getTimeZone());
                int todayMonth = tempToday.get(Calendar.MONTH);
                int todayDay = tempToday.get(Calendar.DAY_OF_MONTH);
                int todayYear = tempToday.get(Calendar.YEAR);

                displayCalendar.set(Calendar.MONTH, todayMonth);
                displayCalendar.set(Calendar.DAY_OF_MONTH, todayDay);
                displayCalendar.set(Calendar.YEAR, todayYear);
                firePropertyChange(CALENDAR_PROPERTY, null, displayCalendar);

                updatePanel();
            }
        });

        // Now replaces the whole instant with the current moment. setTime keeps displayCalendar's
        // own zone, so fields are read in that zone, and tz only affects the temporary calendar.
        nowButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Calendar tempToday = Calendar.getInstance();
                if (tz == null)
                    tempToday.setTimeZone(displayCalendar.getTimeZone());
                else tempToday.setTimeZone(tz);

                displayCalendar.setTime(tempToday.getTime());
                firePropertyChange(CALENDAR_PROPERTY, null, displayCalendar);

                updatePanel();
                // This moves the slider at once. The refresh queued by updatePanel sets it again
                // later on the event thread.
                updateTimeSlider();
            }
        });

        clearButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // displayCalendar is left as it is, so the controls keep showing the last date
                // while getSelectedCalendar answers null.
                cleared = true;  //reset it
                firePropertyChange(CALENDAR_PROPERTY, null, null);
            }
        });
    }

    /**
     * Creates a sub-panel to display the year buttons for navigating, and the months pull-down menu.
     * @return a sub-panel for the year and months navigation buttons.
     */
    private JPanel getYearMonthPanel() {
        // Places everything in one GridBag row, left to right: previous year, optional previous
        // month, month box, year field, optional next month, next year. A 2-pixel right inset
        // separates the items, and the last one has none.
        JPanel subPanel = new JPanel(new GridBagLayout());

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.insets = new Insets(0,0,0,2);
        constraints.ipadx= 0;
        subPanel.add(prevYearButton, constraints);
        if (showMonthButtons) {
            subPanel.add(prevMonthButton, constraints);
        }
        constraints.ipadx= 0;
        subPanel.add(monthsBox, constraints);

        yearsField.setMinimumSize(new Dimension(40,20));
        yearsField.setPreferredSize(new Dimension(50,22));
        subPanel.add(yearsField, constraints);

        if (showMonthButtons) {
            subPanel.add(nextMonthButton, constraints);
        }
        constraints.insets = new Insets(0,0,0,0);
        subPanel.add(nextYearButton, constraints);
        return subPanel;
    }

    /**
     * Lays out the components on the panel.
     */
    public synchronized void layoutComponents() {
        // Only the queuing is synchronized. The work runs later on the event thread, clears the
        // panel and rebuilds it in one of three modes: time controls only, flexible GridBag (when
        // rigidSizing is off), or fixed pixel positions with a null layout.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                removeAll();

                // The grid is built in every mode, even the time-only one where it is not added,
                // because updateDayButtons reads the day buttons, week labels and row panels it
                // creates.
                calPanel = buildCalendarPanel();

                if (showOnlyTimeControls) {
                    //drop the time slider labels in the compact layout
                    if (timeSlider != null)
                        timeSlider.setLabelTable(null);       
                    // The slider labels must be removed before buildTimePanel runs, because it
                    // picks a slider height of 30 instead of 45 when the label table is null.
                    JPanel timePanel = buildTimePanel();
                    int height = 20;
                    if (showTimeSlider) height = 50;
                    else height = 20;
                    timePanel.setBounds(5,150,180,height);
                    add(timePanel);
                    todayButton.setVisible(false);
                } else if (!rigidSizing) {
                    setLayout(new GridBagLayout());
                    GridBagConstraints c = new GridBagConstraints();
                    c.gridy = 0;
                    c.weightx = .01;
                    c.anchor = GridBagConstraints.PAGE_START;

                    if (showErrorLabel) {
                        Dimension fixedErrorSize = new Dimension(380,42);
                        errorLabel.setMinimumSize(fixedErrorSize);
                        errorLabel.setPreferredSize(fixedErrorSize);
                        errorLabel.setMaximumSize(fixedErrorSize);
                        add(errorLabel, c);
                    }
                    c.gridy++;
                    add(getYearMonthPanel(), c);
                    c.gridy++;
                    Dimension fixedSize = null;
                    // The grid is at least 380 pixels wide and grows to the parent's width, with a
                    // fixed height of 170. For example, a 500-pixel parent gives a 500x170 grid.
                    int width = 380;
                    
                    if (parentComponent != null) {
                        
                        int parentWidth = parentComponent.getWidth();
   
                            if (parentWidth > width)
                                width = parentWidth;
                    }
                    
                    fixedSize = new Dimension(width,170);
                    
                    calPanel.setPreferredSize(fixedSize);
                    calPanel.setMaximumSize(fixedSize);
                    c.insets = new Insets(2,0,2,0);
                    add(calPanel, c);

                    if (showTimeControls) {
                        JPanel timePanel = buildTimePanel();
                        c.gridy++;
                        add(timePanel, c);
                    }
                } else {
                    // With a null layout, each part gets absolute bounds 180 pixels wide: header
                    // at y 1 (height 20), grid at y 22 (height 123), and time panel at y 150
                    // (height 50 with the slider, 20 without).
                    setLayout(null);
                    monthsBox.setSize(100, 19);
                    monthsBox.setMinimumSize(new Dimension(100,19));
                    monthsBox.setPreferredSize(new Dimension(100,19));
                    monthsBox.setMaximumSize(new Dimension(100,19));

                    JPanel yearMonthPanel = getYearMonthPanel();
                    yearMonthPanel.setBounds(5,1,180,20);
                    add(yearMonthPanel);

                    calPanel.setBounds(5,22,180,123);
                    calPanel.setMinimumSize(new Dimension(180,123));                
                    calPanel.setPreferredSize(new Dimension(180,123));
                    calPanel.setMaximumSize(new Dimension(180,123));
                    add(calPanel);

                    if (showTimeControls) {
                        //drop the time slider labels in the fixed-size layout
                        if (timeSlider != null)
                            timeSlider.setLabelTable(null);
                        // calPanel's bounds are already set to 180 wide at this point, so
                        // buildTimePanel sizes the slider to 180 pixels instead of the 320
                        // fallback.
                        JPanel timePanel = buildTimePanel();
                        int height = 20;
                        if (showTimeSlider) height = 50;
                        else height = 20;
                        timePanel.setBounds(5,150,180,height);
                        add(timePanel);
                    }
                }
            }
        });
    }

    /**
     * The most recently built grid. buildTimePanel matches the slider to its width, and
     * addMouseListener attaches listeners to it.
     */
    private JPanel calPanel = null;

    /**
     * Creates a new Calendar Panel within a GridBagLayout.
     * @return a new Calendar Panel within a set of sub-Panels.
     */
    private synchronized JPanel buildCalendarPanel() {
        JPanel dayLabelPanel = new JPanel(new GridLayout(1,7));
        dayLabelPanel.setBorder(GRAY_BORDER);
        for (int i = 0; i < dayLabels.length; i++){
            dayLabels[i] = new JLabel(DAY_ABBV[i]);
            dayLabels[i].setHorizontalAlignment(SwingConstants.CENTER);
        }
                
        //We'll show Sunday, Monday, Tuesday...
        int marker = (firstDayOfWeek - 1); //by default, we start with Sunday

        for (int i = 0; i < dayLabels.length; i++) { //this is a static 0-6
            dayLabelPanel.add(dayLabels[marker]);
            marker++;
            if (marker >= 7)
                marker = 0;
        }

        // The group allows at most one selected day. offscreenButton joins the group but is never
        // added to a panel, and clicking it deselects every visible day.
        ButtonGroup dayGroup = new ButtonGroup();

        // 42 buttons means six weeks of seven days.
        dayButtons = new JToggleButton[42]; //up to 6 weeks of 7 days in each week
        offscreenButton = new JToggleButton("");
        dayGroup.add(offscreenButton);



        // New row panels and week labels are made on every build, so components from an earlier
        // build are never reused.
        for (int i = 0; i < CALENDAR_ROWS; i++) {
            dayPanels[i] = new JPanel(new GridLayout(1,7));
            weekNumberLabels[i] = new JLabel(String.valueOf(i));
            weekNumberLabels[i] = new WeekNumberLabel(String.valueOf(i));
        }

        int panelMarker = 0;
        //after every 7th button we move on to the next row
        int buttonCount = dayButtons.length;
        // A new row starts after each button whose 1-based number is a multiple of 7. After i = 6
        // the marker becomes 1, so button 7 opens row 1. The increment after i = 41 happens after
        // the last add, so the index never reaches 6 while it is used.
        for (int i = 0; i < buttonCount; i++) {
            dayButtons[i] = new DayButton();
            // Newly built buttons receive the mouse listener stored by addMouseListener.
            if (appletMouseListener != null) {
                dayButtons[i].addMouseListener(appletMouseListener);
            }
            dayGroup.add(dayButtons[i]);
            dayPanels[panelMarker].add(dayButtons[i]);
            int temp = i+1;
            if ((temp >= 7) && (temp % 7 == 0)) {
                //we have just added the 7th entry, we're moving to the next row
                panelMarker++;
            }
        }

        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());

        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.gridwidth = 1;
        c.anchor = GridBagConstraints.PAGE_START;
        c.weighty = .01;
        c.weightx = .01;
        c.fill = GridBagConstraints.VERTICAL;

        // With week numbers, column 0 holds the labels and the header gets an empty cell there.
        // Without them, each day row spans two columns.
        if (showWeekNumbers) {
            panel.add(new JLabel(""), c);
        }
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(dayLabelPanel, c);
        // The 2-pixel right inset applies to every week row added below.
        c.insets = new Insets(0,0,0,2);

        for (int i = 0; i < CALENDAR_ROWS; i++) {
            c.gridy++;
            if (showWeekNumbers) {
                c.gridwidth = 1;
                c.weightx = .01;
                c.fill = GridBagConstraints.NONE;
                panel.add(weekNumberLabels[i], c);
            }
            else
                c.gridwidth = 2;

            c.weightx = 1;
            c.fill = GridBagConstraints.HORIZONTAL;

            panel.add(dayPanels[i], c);
        }
        return panel;
    }

    /**
     * Creates the time panel using a GridBagLayout.
     * @return a panel for showing the time controls: the time spinner with the optional hour and quarter
     * buttons, the optional now and today buttons, and the optional time slider.
     */
    private synchronized JPanel buildTimePanel() {
        // The inner row is: previous hour, previous quarter, spinner fixed at 100x19, next
        // quarter, next hour. The four buttons appear only when showTimeButtons is true.
        JPanel subPanel = new JPanel();
        subPanel.setLayout(new GridBagLayout());
        GridBagConstraints d = new GridBagConstraints();

        d.insets = new Insets(0,0,0,2);

        if (showTimeButtons) {
            subPanel.add(prevHourButton, d);
            subPanel.add(prevQuarterButton, d);
        }
        Dimension fixedSize = new Dimension(100,19);
        timeSpinner.setMinimumSize(fixedSize);
        timeSpinner.setPreferredSize(fixedSize);
        timeSpinner.setMaximumSize(fixedSize);
        subPanel.add(timeSpinner, d);
        if (showTimeButtons) {
            subPanel.add(nextQuarterButton, d);
            subPanel.add(nextHourButton, d);
        }

        d.insets = new Insets(0,0,0,0);
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.insets = new Insets(0, 2, 1, 0);
        c.weightx = 1;
        // Row 0 holds Now at the left and Today at the right. Each has weightx 1, so the two share
        // the width.
        if (isShowNowButton()) {
            c.anchor = GridBagConstraints.FIRST_LINE_START;
            c.fill = GridBagConstraints.NONE;
            panel.add(nowButton, c);
        }
        if (isShowTodayButton()) {
            c.anchor = GridBagConstraints.FIRST_LINE_END;
            c.fill = GridBagConstraints.NONE;
            panel.add(todayButton, c);
        }

        // gridwidth is changed only after the buttons are added, so only the rows below span both
        // button columns.
        if ((isShowNowButton()) && (isShowTodayButton()))
            c.gridwidth = 2;
        else
            c.gridwidth = 1;

        c.gridy++;
        c.anchor = GridBagConstraints.CENTER;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(subPanel, c);
        
        if (isShowTimeSlider()) {
            c.gridy++;
            c.weightx = 1;
            c.fill = GridBagConstraints.NONE;
            Dimension minSize = null;
            fixedSize = null;
            
            /* The label table may have been removed, so the height depends on
             * whether the slider currently shows labels
             */
            
            Dictionary dict = timeSlider.getLabelTable();

            // The slider is 45 pixels tall with labels and 30 without. Its width follows the grid
            // when the grid is wider than 100 pixels, and otherwise it is 320. The minimum is 180
            // wide.
            int height = 45;
            if (dict == null) //if there are no labels, then the slider should take up less height
                height = 30;

            minSize = new Dimension(180,height);
            if ((calPanel != null) && (calPanel.getWidth() > 100))
                fixedSize = new Dimension(calPanel.getWidth(), height);
            else
                fixedSize = new Dimension(320,height);
            timeSlider.setMinimumSize(minSize);
            timeSlider.setPreferredSize(fixedSize);
            timeSlider.setMaximumSize(fixedSize);
            panel.add(timeSlider, c);
        }
        return panel;
    }

    /**
     * Updates each UI component to reflect the current date and time.
     */
    public synchronized void updatePanel() {
        // The year text is rewritten only when it differs. When the month differs,
        // setSelectedIndex triggers the month listener, which redraws the grid. Otherwise
        // updateDayButtons is called directly, so the grid is redrawn once either way.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                String originalYear = yearsField.getText();
                String currentYear = String.valueOf(displayCalendar.get(Calendar.YEAR));
                if ((currentYear != null) && (!currentYear.equals(originalYear)))
                    yearsField.setText(currentYear);
                int originalIdx = monthsBox.getSelectedIndex();
                int monthIdx = displayCalendar.get(Calendar.MONTH);
               
             
                
                if (originalIdx != monthIdx){
                    monthsBox.setSelectedIndex(monthIdx);
                }else{

                	updateDayButtons();
                }
                
                updateTimeSpinner();
                updateTimeSlider();
            }
        });
    }

    /**
     * Updates the time spinner to reflect the current date and time.
     */
    private void updateTimeSpinner() {
        // Setting the model fires the spinner's change listener, which fires nothing when the time
        // fields already match displayCalendar.
        timeSpinner.getModel().setValue(displayCalendar.getTime());
    }

    /**
     * Updates the time slider to reflect the current date and time.
     */
    private void updateTimeSlider() {
        // Seconds are dropped, so 18:45:30 gives 18*60+45 = 1125. The value is set only when it
        // differs, to avoid a needless change event.
        int hour = displayCalendar.get(Calendar.HOUR_OF_DAY);
        int minute = displayCalendar.get(Calendar.MINUTE);
        
        int newVal = hour * 60 + minute; //number of minutes in the time passed
        int originalVal = timeSlider.getValue();
        if (originalVal != newVal)
            timeSlider.setValue(newVal);
    }

    /**
     * Updates the days button for this calendar
     */
    private void updateDayButtons() {
        // Without a calendar, the hidden button is clicked so that no visible day stays selected.
        if (displayCalendar == null) {
            offscreenButton.doClick();
            return;
        }
                                         
        // Today's date is taken in the display zone, to decide which button gets the outline.
        Calendar tempToday = Calendar.getInstance(displayCalendar.getTimeZone(), locale);
        int todayMonth = tempToday.get(Calendar.MONTH);
        int todayDay = tempToday.get(Calendar.DAY_OF_MONTH);
        int todayYear = tempToday.get(Calendar.YEAR);

        // Works on a clone, so moving to the 1st and stepping through days never changes
        // displayCalendar.
        Calendar temp = (Calendar)displayCalendar.clone();

        temp.set(Calendar.DAY_OF_MONTH, 1);
        
        int dayOfWeek = temp.get(Calendar.DAY_OF_WEEK);
        int firstDayAdjustment = dayOfWeek;//according to our buttons, 1 == Sunday, 7 == Saturday
   
        //we need to offset this number (since we use SUNDAY as default, but can be changed to MONDAY, etc
        firstDayAdjustment = dayOfWeek - (firstDayOfWeek - 1);
        
        if (firstDayAdjustment > 7)
            firstDayAdjustment = 1;
        else if (firstDayAdjustment < 1)
            firstDayAdjustment += 7;

        int maxDays = temp.getActualMaximum(Calendar.DAY_OF_MONTH);

        int day = displayCalendar.get(Calendar.DAY_OF_MONTH);
        //set the day
        boolean foundDay = false;
        boolean foundMax = false; //this tells us that we've gone beyond the number of days for this month,
        //so the rest of the days we add to the calendar are really just for the next month
        int dayMarker = -1;
        //the next month count is used to show next months days that are already found in the calendar only.
        //we pad this calendar with a few days for next month, but not as many as we need, so we disable them.
        // This is the count variable to do that.
        int nextMonthCount = 1;


        if (dayButtons != null) {
            int buttonCount = dayButtons.length;
            // Every button is first blanked and disabled. From the 1st's column on, the days
            // 1..maxDays are numbered and enabled. The buttons after that count on as 1, 2, ... of
            // the next month and stay disabled.
            for (int i = 0; i < buttonCount; i++) {
                if (dayButtons[i] != null) {
                    dayButtons[i].setText("");
                    dayButtons[i].setEnabled(false);
                    int marker = i+1;

                    if (marker == firstDayAdjustment) {
                        foundDay = true;
                    }
                    // dayMarker is compared before it is assigned to this button. The outline also
                    // requires the shown month and year to be today's month and year.
                    if ((todayDay == dayMarker) &&
                        (displayCalendar.get(Calendar.MONTH) == todayMonth) &&
                        (displayCalendar.get(Calendar.YEAR) == todayYear)) {
                        dayButtons[i].setBorderPainted(true);
                    } else {
                        dayButtons[i].setBorderPainted(false);
                    }
                    if (foundDay) {
                        // For example, in a 30-day month, once day 30 is placed dayMarker is 31,
                        // so every later button becomes next-month text.
                        if ((!foundMax) && (dayMarker > maxDays))
                            foundMax = true;

                        if (foundMax) {
                            dayButtons[i].setText(String.valueOf(nextMonthCount));
                            nextMonthCount++;
                        } else {
                            if (dayMarker == -1) dayMarker = 1;
                            dayButtons[i].setText(String.valueOf(dayMarker));
                            dayButtons[i].setEnabled(true);
                            dayMarker++;
                        }
                    }
                }
            }
        }

        //we will also add the previous month's last days to paint last month's days, but disabled
        temp.add(Calendar.DAY_OF_MONTH, (firstDayAdjustment - 1) * -1);
        if (dayButtons != null) {
            for (int i = 0; i < firstDayAdjustment; i++) {
                if (dayButtons[i].getText().length() == 0) {
                    dayButtons[i].setText(String.valueOf(temp.get(Calendar.DAY_OF_MONTH)));
                    temp.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
        }

        //we also have to update the week numbers. Reset it
        temp = (Calendar)displayCalendar.clone();
        temp.set(Calendar.DAY_OF_MONTH, 1);
        for (int i = 0; i < CALENDAR_ROWS; i++) {
            weekNumberLabels[i].setText(String.valueOf(temp.get(Calendar.WEEK_OF_YEAR)));
            temp.add(Calendar.WEEK_OF_YEAR, 1);
        }

        //rows without any day of the current month get their week number and day texts cleared

        for (int i = 0; i < CALENDAR_ROWS; i++) {
            // Rows with no enabled button hold only days of a neighbouring month, so they are
            // blanked and drawn without a border. For example, a 28-day month starting in column 1
            // fills rows 0 to 3, and rows 4 and 5 are cleared.
            Component[] comp = dayPanels[i].getComponents();
            boolean isEnabled = false;
            for (int j = 0; j < comp.length; j++) {
                // The cast holds because buildCalendarPanel puts only DayButtons into the row
                // panels.
                DayButton button = (DayButton)comp[j];
                if (button.isEnabled()) {
                    isEnabled = true;
                    break;
                }
            }
            if (!isEnabled) {
                weekNumberLabels[i].setText("");
                for (int j = 0; j < comp.length; j++) {
                    DayButton button = (DayButton)comp[j];
                    button.setText("");
                }
                dayPanels[i].setBorder(BorderFactory.createEmptyBorder());
            } else {
                dayPanels[i].setBorder(DateTimeSelectorPanel.GRAY_BORDER);
            }
            weekNumberLabels[i].setVisible(true);
            dayPanels[i].setVisible(true);
        }

        // Only enabled buttons are matched, so a leading or trailing "1" from a neighbouring month
        // is never selected. Selecting the match moves the group's selection to it.
        int n = dayButtons.length;
        for (int i = 0; i < n; i++) {
            if (dayButtons[i].isEnabled()) {
                String val = dayButtons[i].getText();
                if (val.equals(String.valueOf(day))) {
                    dayButtons[i].setSelected(true);
                }
            }  
        }
    }

    /**
     * @return the current Calendar that is displayed in this panel, or null after Clear
     */
    public Calendar getSelectedCalendar() {
        // Returns the live object that the panel keeps editing, not a snapshot.
        return cleared ? null : displayCalendar;
    }

    /**
     * Sets the Calendar for this panel
     * @param calendar the calendar to set
     */
    public void setSelectedCalendar(Calendar calendar) {
        // Stores the reference itself. tz, firstDayOfWeek and the layout are not recomputed from
        // it.
        this.displayCalendar = calendar;
        cleared = false;
        updatePanel();
    }

    /**
     * A calendar fired by an edit ends the cleared state that Clear began.
     */
    @Override
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        // Only a non-null calendar ends the cleared state, so Clear's own null event leaves the
        // flag set.
        if (newValue != null && CALENDAR_PROPERTY.equals(propertyName))
            cleared = false;
        super.firePropertyChange(propertyName, oldValue, newValue);
    }


    /**
     * implements the listener that is fired when a day button is pressed
     */
    private class DayButtonListener implements ActionListener {

        /**
         * Works only when the click left the button selected, and ignores empty text. Only
         * DAY_OF_MONTH changes, so a click keeps the month, year and time, and the grid is not
         * redrawn.
         */
        public void actionPerformed(ActionEvent e) {
            AbstractButton selectedButton = (AbstractButton)e.getSource();
            if (selectedButton.isSelected()) {
                String selectedDay = selectedButton.getText();
                if ((selectedDay != null) && (selectedDay.length() > 0)) {
                    displayCalendar.set(Calendar.DAY_OF_MONTH, Integer.valueOf(selectedDay).intValue());
                    firePropertyChange(CALENDAR_PROPERTY, null, displayCalendar);             
                }

            }
        }
    }

    /**
     * implements the listener that is fired when a day button changes between its selected and deselected states in order
     * to paint the text of the selected day in red
     */
    private class SelectionListener implements ChangeListener {

        /**
         * This also fires when updateDayButtons selects a button, so the red text follows
         * programmatic selection too.
         */
        public void stateChanged(ChangeEvent e) {
            AbstractButton button = (AbstractButton)e.getSource();
            if (button.isSelected()) {
                button.setForeground(Color.red);
            } else {
                button.setForeground(Color.black);
            }
        }
    }

    /**
     * implements the action that is fired when the left keyboard button is pressed
     */
    private class MoveLeftAction extends AbstractAction {

        /**
         * Steps one button left, wrapping from index 0 to 41, and keeps moving left past disabled
         * buttons. This ends because a shown month always has enabled days.
         */
        public void actionPerformed(ActionEvent e) {
            //move left
            Object src = e.getSource();

            int maxElements = dayButtons.length;
            int lastElement = maxElements - 1;
            int targetIdx = -1;
            for (int i = 0; i < maxElements; i++) {
                JToggleButton btn = dayButtons[i];
                if (src == btn) {
                    if (i == 0)
                        targetIdx = lastElement;
                    else
                        targetIdx = i - 1;
                }
            }
            // The loop wraps below 0 back to the last index.
            while (!dayButtons[targetIdx].isEnabled()) {
                targetIdx--;
                if (targetIdx < 0)
                    targetIdx = lastElement;
            }
            dayButtons[targetIdx].grabFocus();
        }
    }

    /**
     * implements the action that is fired when the up keyboard button is pressed
     */
    private class MoveUpAction extends AbstractAction {

        /**
         * Steps back a row at a time until it reaches an enabled button. Moving by 7 modulo 42
         * stays in the same column, and every column holds at least four days of any month, so the
         * loop ends.
         */
        public void actionPerformed(ActionEvent e) {
            //move up
            Object src = e.getSource();

            int maxElements = dayButtons.length;

            int srcIdx = -1;
            for (int i = 0; i < maxElements; i++) {
                JToggleButton btn = dayButtons[i];
                if (src == btn)
                    srcIdx = i;
            }
            int targetIdx = back7Days(srcIdx);
            while (!dayButtons[targetIdx].isEnabled()) {
                targetIdx = back7Days(targetIdx);
            }
            dayButtons[targetIdx].grabFocus();
        }
    }

    /**
     * implements the action that is fired when the down keyboard button is pressed
     */
    private class MoveDownAction extends AbstractAction {

        /**
         * Works like MoveUpAction in the other direction, stepping 7 positions at a time modulo 42
         * until it reaches an enabled button.
         */
        public void actionPerformed(ActionEvent e) {
            //move down
            Object src = e.getSource();

            int maxElements = dayButtons.length;

            int srcIdx = -1;
            for (int i = 0; i < maxElements; i++) {
                JToggleButton btn = dayButtons[i];
                if (src == btn)
                    srcIdx = i;
            }
            int targetIdx = ahead7Days(srcIdx);
            while (!dayButtons[targetIdx].isEnabled()) {
                targetIdx = ahead7Days(targetIdx);
            }
            dayButtons[targetIdx].grabFocus();
        }
    }

    /**
     * implements the action that is fired when the right keyboard button is pressed
     */
    private class MoveRightAction extends AbstractAction {

        /**
         * Steps one button right, wrapping to 0, and keeps moving right past disabled buttons.
         */
        public void actionPerformed(ActionEvent e) {
            //move right
            Object src = e.getSource();

            int maxElements = dayButtons.length;
            int lastElement = maxElements - 1;
            int targetIdx = -1;
            for (int i = 0; i < maxElements; i++) {
                JToggleButton btn = dayButtons[i];
                if (src == btn) {
                    if (i == lastElement)
                        targetIdx = 0;
                    else
                        targetIdx = i + 1;
                }
            }
            while (!dayButtons[targetIdx].isEnabled()) {
                targetIdx++;
                if (targetIdx  == lastElement)
                    targetIdx = 0;
            }
            dayButtons[targetIdx].grabFocus();
        }
    }

    /**
     * returns the index of the day button 7 positions back, wrapping around at the start
     */
    private int back7Days(int srcIdx) {
        // 0 --> 35
        int targetIdx = 0;
        // Takes one step back here and six more in the loop, wrapping below 0 to 41. For example,
        // index 3 gives 2, 1, 0, 41, 40, 39, 38, which is (3 - 7 + 42) mod 42.
        if (srcIdx == 0)
            targetIdx = dayButtons.length - 1;
        else
            targetIdx = srcIdx - 1;
        // count runs from 1 to 6, so count % 7 is never 0, and the loop always takes six steps.
        for (int count = 1; count < 7; count ++) {
            if (count % 7 == 0)
                break; //looped around
            targetIdx--;
            if (targetIdx < 0)
                targetIdx = dayButtons.length - 1;
        }
        return targetIdx;
    }

    /**
     * returns the index of the day button 7 positions ahead, wrapping around at the end
     */
    private int ahead7Days(int srcIdx) {
        int targetIdx = 0;
        // Takes seven steps forward with wrapping. For example, 40 gives 41, 0, 1, 2, 3, 4, 5,
        // which is (40 + 7) mod 42.
        if (srcIdx == dayButtons.length - 1)
            targetIdx = 0;
        else
            targetIdx = srcIdx + 1;
        for (int count = 1; count < 7; count++) {
            if (count % 7 == 0)
                break; //looped around
            targetIdx++;
            if (targetIdx > dayButtons.length - 1)
                targetIdx = 0;
        }
        return targetIdx;
    }

    /**
     * Implements the action used to go back one year
     */
    private class PreviousYearAction extends AbstractAction {
        public PreviousYearAction() {
            putValue(SMALL_ICON, CalendarIcons.DOUBLE_REW_ICON);
            putValue(SHORT_DESCRIPTION, localizer.getLabel("XBUT_PREV_YEAR"));
        }
        public void actionPerformed(ActionEvent e) {
            // Calendar.add clamps the day when it does not exist in the target year, so the 29th
            // of February becomes the 28th.
            displayCalendar.add(Calendar.YEAR, -1);
            DateTimeSelectorPanel.this.firePropertyChange(CALENDAR_PROPERTY, null, displayCalendar);
            updatePanel();
        }
    }

    /**
     * Implements the action used to go forward one year
     */
    private class NextYearAction extends AbstractAction {
        public NextYearAction() {
            putValue(SMALL_ICON, CalendarIcons.DOUBLE_FWD_ICON);
            putValue(SHORT_DESCRIPTION, localizer.getLabel("XBUT_NEXT_YEAR"));
        }

        public void actionPerformed(ActionEvent e) {
            // As with the previous year action, a 29th of February becomes the 28th when the next
            // year is not a leap year.
            displayCalendar.add(Calendar.YEAR, 1);
            DateTimeSelectorPanel.this.firePropertyChange(CALENDAR_PROPERTY, null, displayCalendar);
            updatePanel();
        }
    }


    /**
     * Implements the action used to go back one month
     */
    private class PreviousMonthAction extends AbstractAction {
        public PreviousMonthAction() {
            putValue(SMALL_ICON, CalendarIcons.REW_ICON);
            putValue(SHORT_DESCRIPTION, localizer.getLabel("XBUT_PREV_MONTH"));
        }
        public void actionPerformed(ActionEvent e) {
            // Calendar.add keeps the day inside the new month. For example, the 31st of March
            // moves to the last day of February.
            displayCalendar.add(Calendar.MONTH, -1);
            firePropertyChange(CALENDAR_PROPERTY, null, displayCalendar);
            updatePanel();
        }
    }

    /**
     * Implements the action used to go forward one month
     */
    private class NextMonthAction extends AbstractAction {
        public NextMonthAction() {
            putValue(SMALL_ICON, CalendarIcons.FWD_ICON);
            putValue(SHORT_DESCRIPTION, localizer.getLabel("XBUT_NEXT_MONTH"));
        }

        public void actionPerformed(ActionEvent e) {
            // The 31st of January moves to the last day of February, because add clamps the day to
            // the new month's length.
            displayCalendar.add(Calendar.MONTH, 1);
            firePropertyChange(CALENDAR_PROPERTY, null, displayCalendar);
            updatePanel();
        }
    }

    /**
     * Implements the action used to go back one hour
     */
    private class PreviousHourAction extends AbstractAction {
        public PreviousHourAction() {
            putValue(SMALL_ICON, CalendarIcons.DOUBLE_REW_ICON);
            putValue(SHORT_DESCRIPTION, localizer.getLabel("XBUT_PREV_HOUR"));
        }
        public void actionPerformed(ActionEvent e) {
            // Adding to HOUR carries into the date, so 00:30 moves to 23:30 of the previous day.
            // updatePanel then redraws the grid for that day.
            displayCalendar.add(Calendar.HOUR, -1);
            DateTimeSelectorPanel.this.firePropertyChange(CALENDAR_PROPERTY, null, displayCalendar);
            updatePanel();
        }
    }

    /**
     * Implements the action used to go forward one quarter hour
     */
    private class NextQuarterAction extends AbstractAction {
        public NextQuarterAction() {
            putValue(SMALL_ICON, CalendarIcons.FWD_ICON);
            putValue(SHORT_DESCRIPTION, localizer.getLabel("XBUT_NEXT_QUARTER"));
        }

        public void actionPerformed(ActionEvent e) {
            // The addition carries into the hour and the date. For example, 23:50 becomes 00:05 of
            // the next day.
            displayCalendar.add(Calendar.MINUTE, 15);
            DateTimeSelectorPanel.this.firePropertyChange(CALENDAR_PROPERTY, null, displayCalendar);
            updatePanel();
        }
    }

    /**
     * Implements the action used to go back one quarter hour
     */
    private class PreviousQuarterAction extends AbstractAction {
        public PreviousQuarterAction() {
            putValue(SMALL_ICON, CalendarIcons.REW_ICON);
            putValue(SHORT_DESCRIPTION, localizer.getLabel("XBUT_PREV_QUARTER"));
        }
        public void actionPerformed(ActionEvent e) {
            // For example, 00:10 becomes 23:55 of the previous day, and the grid follows after
            // updatePanel.
            displayCalendar.add(Calendar.MINUTE, -15);
            DateTimeSelectorPanel.this.firePropertyChange(CALENDAR_PROPERTY, null, displayCalendar);
            updatePanel();
        }
    }

    /**
     * Implements the action used to go forward one hour
     */
    private class NextHourAction extends AbstractAction {
        public NextHourAction() {
            putValue(SMALL_ICON, CalendarIcons.DOUBLE_FWD_ICON);
            putValue(SHORT_DESCRIPTION, localizer.getLabel("XBUT_NEXT_HOUR"));
        }
        public void actionPerformed(ActionEvent e) {
            // Carries into the next day after 23:00, just as the previous-hour action does toward
            // the day before.
            displayCalendar.add(Calendar.HOUR, 1);
            DateTimeSelectorPanel.this.firePropertyChange(CALENDAR_PROPERTY, null, displayCalendar);
            updatePanel();
        }
    }

    /**
     * Implements a small button that shows the icon of its navigation action
     */
    private class IconButton extends JAButton {
        public IconButton(Action action) {
            super(action);
            customize();
        }

        public void customize() {
            // The preferred size is 17x15 and the maximum is 24x17, so layouts can grow the icon
            // buttons only slightly.
            Dimension pref = new Dimension(17, 15);
            Dimension max = new Dimension(24, 17);

            setMinimumSize(pref);
            setPreferredSize(pref);
            setMaximumSize(max);
        }
    }

    /**
     * Implements a Week Number Label which shows the week number for the row's first day in a calendar
     */
    private class WeekNumberLabel extends JLabel {
        public WeekNumberLabel(String text) {
            super(text);
            // Uses the same sizes as DayButton, so the week labels line up with the day cells of
            // their row.
            Dimension min = new Dimension(20,15);
            Dimension pref = new Dimension(25, 17);
            setMinimumSize(min);
            setPreferredSize(pref);
            setMaximumSize(pref);
        }
    }

    /**
     * Implements a Day Button which is a toggle button that may be used to flag the current date in a calendar
     */
    private class DayButton extends JToggleButton {
        /**
         * Each button gets its own listener and action instances, bound in its own input and
         * action maps.
         */
        public DayButton() {

            Dimension min = new Dimension(20, 15);
            Dimension pref = new Dimension(25, 17);
            setMinimumSize(min);
            setPreferredSize(pref);
            setMaximumSize(pref);

            ActionListener buttonListener = new DayButtonListener();
            ChangeListener changeListener = new SelectionListener();
            Action moveUp = new MoveUpAction();
            Action moveDown = new MoveDownAction();
            Action moveLeft = new MoveLeftAction();
            Action moveRight = new MoveRightAction();

            // The 3-pixel blue border is set here but drawn only while borderPainted is true,
            // which updateDayButtons turns on for today's button.
            setBorderPainted(false);
            setContentAreaFilled(false);

            setBorder(BorderFactory.createLineBorder(Color.blue, 3));

            addActionListener(buttonListener);
            addChangeListener(changeListener);

            // The arrow keys act only while this button has focus. They move focus between day
            // buttons without changing the selection.
            getInputMap(JToggleButton.WHEN_FOCUSED)
                    .put(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0), "moveFocusUp");

            getActionMap().put("moveFocusUp", moveUp);

            getInputMap(JToggleButton.WHEN_FOCUSED)
                    .put(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0), "moveFocusDown");

            getActionMap().put("moveFocusDown", moveDown);

            getInputMap(JToggleButton.WHEN_FOCUSED)
                    .put(KeyStroke.getKeyStroke(KeyEvent.VK_LEFT, 0), "moveFocusLeft");

            getActionMap().put("moveFocusLeft", moveLeft);

            getInputMap(JToggleButton.WHEN_FOCUSED)
                    .put(KeyStroke.getKeyStroke(KeyEvent.VK_RIGHT, 0), "moveFocusRight");

            getActionMap().put("moveFocusRight", moveRight);
        }
    }

    /**
     * implements a JLabel that can respond to the form PropertyChangeEvent. If the value is an exception, then it shows
     * an error text and icon (or a warning dialog) so that the user knows that there is an invalid string value.
     */
    private class LabelListener extends JLabel implements PropertyChangeListener {

        /**
         * Stores the original background color of this label to return to in the
         * event of a valid value rather than an invalid one.
         */
        private Color originalColor = null;

        /**
         * Implements the method for respoding to property change events.
         * @param evt
         */
        public void propertyChange(PropertyChangeEvent evt) {
            // An Exception value shows the error, either inline when showErrorLabel is true or as
            // a warning dialog otherwise. Any other value restores the label.
            Object obj = evt.getNewValue();
            if (obj instanceof Exception) { //this is an invalid value
                if (isShowErrorLabel()) {
                    // The background is captured only at the first error. If a clear comes before
                    // any error, setBackground(null) makes the label use its parent's background.
                    if (originalColor == null)
                        originalColor = getBackground();
                    setBackground(Color.WHITE);
                    setText("<html><p>" + localizer.getError("XERR_INVALID_TIME_FORMAT") + "</p></HTML>");
                    setIcon(CalendarIcons.ERROR_ON_DATE_ICON);
                }
                else {
                    //show a modal popup dialog instead
                    AppletOptionPane.showWarningDialog(LHUtilFunctions.getFrame(this),
                        "<html><p>" + localizer.getError("XERR_INVALID_TIME_FORMAT") + "</p></HTML>",
                        localizer.getLabel( "XTIT_WARNING_DIALOG"),
                        Locale.getDefault(), localizer);        
                }
                                           
            } else {
                // Removes the text and icon, so the label shows nothing until the next parse
                // error.
                setBackground(originalColor);
                setIcon(null);
                setText("");
            } 
           
        }
    }

    /**
     * The size is only stored here. Fonts change only when setFontSize is called.
     */
    private int fontSize = 11;

    /**
     * Sets the font size of this calendar.
     * @param size sets the font size for the entire calendar.
     */
    public void setCalendarFontSize(int size) {
        setFontSize(size);
    }

    /**
     * Returns the font size of this calendar.
     * @return an <code>int</code> describing the calendar's font size.
     */
    public int getCalendarFontSize() {
        return getFontSize();
    }

     /**
      * UIManager.put changes the look-and-feel defaults for the whole application, not only this
      * panel. Components that already exist keep their fonts until their UI is reinstalled, which
      * is why the three text buttons get setFont directly.
      */
     public void setFontSize(int size) {
         fontSize = size;

         //all JButton controls should show only BOLD at 9 point regardless of system font settings
         Object obj = UIManager.get("Button.font");
         // Requires the look and feel to define Button.font, because its family name is reused for
         // both fonts. It is read before being overwritten, so later calls reuse the same family.
         Font originalTextFont = (Font)obj;
         Font textfont =  new FontUIResource(originalTextFont.getFontName(), Font.PLAIN, size);

         // Text buttons are bold at 9 points whatever the size argument is. The other control
         // types get a plain font at the requested size.
         Font buttonFont = new FontUIResource(originalTextFont.getFontName(), Font.BOLD, 9);
         UIManager.put("Button.font", buttonFont);
         todayButton.setFont(buttonFont);
         nowButton.setFont(buttonFont);
         clearButton.setFont(buttonFont);

        UIManager.put("controlFont", textfont);

        UIManager.put("ToggleButton.font", textfont);
        UIManager.put("RadioButton.font", textfont);
        UIManager.put("CheckBox.font", textfont);

        UIManager.put("ColorChooser.font", textfont);
        UIManager.put("ComboBox.font", textfont);
        UIManager.put("Label.font", textfont);
        UIManager.put("List.font", textfont);

        UIManager.put("OptionPane.font", textfont);

        UIManager.put("Panel.font", textfont);
        UIManager.put("ProgressBar.font", textfont);
        UIManager.put("ScrollPane.font", textfont);
        UIManager.put("Viewport.font", textfont);
        UIManager.put("TabbedPane.font", textfont);

        UIManager.put("Table.font", textfont);
        UIManager.put("TableHeader.font", textfont);

        UIManager.put("TextField.font", textfont);
        UIManager.put("FormattedTextField.font", textfont);
        UIManager.put("Spinner.font", textfont);
        UIManager.put("Slider.font", textfont);

        UIManager.put("PasswordField.font", textfont);
        UIManager.put("TextArea.font", textfont);
        UIManager.put("TextPane.font", textfont);
        UIManager.put("EditorPane.font", textfont);

        UIManager.put("TitledBorder.font", textfont);

        UIManager.put("ToolBar.font", textfont);
        UIManager.put("ToolTip.font", textfont);
        UIManager.put("Tree.font", textfont);

        repaint();

     }

    public int getFontSize() {
        return fontSize;
    }

    public boolean isShowTimeControls() {
        return showTimeControls;
    }

    public void setShowTimeControls(boolean showTimeControls) {
        this.showTimeControls = showTimeControls;
    }

    public boolean isShowTimeSlider() {
        return showTimeSlider;
    }

    public void setShowTimeSlider(boolean showTimeSlider) {
        this.showTimeSlider = showTimeSlider;
    }

    public boolean isShowTodayButton() {
        return showTodayButton;
    }

    public void setShowTodayButton(boolean showTodayButton) {
        this.showTodayButton = showTodayButton;
    }

    public boolean isShowErrorLabel() {
        return showErrorLabel;
    }

    public void setShowErrorLabel(boolean showErrorLabel) {
        this.showErrorLabel = showErrorLabel;
    }

    public boolean isShowMonthButtons() {
        return showMonthButtons;
    }

    public void setShowMonthButtons(boolean showMonthButtons) {
        this.showMonthButtons = showMonthButtons;
    }

    public boolean isShowTimeButtons() {
        return showTimeButtons;
    }

    public void setShowTimeButtons(boolean showTimeButtons) {
        this.showTimeButtons = showTimeButtons;
    }

    public boolean isShowWeekNumbers() {
        return showWeekNumbers;
    }

    public void setShowWeekNumbers(boolean showWeekNumbers) {
        this.showWeekNumbers = showWeekNumbers;
    }

    private MouseListener appletMouseListener = null;

    /**
     * Adds a mouse listener for this component
     */
    @Override
    public void addMouseListener(MouseListener l)
    {
        // Only the latest listener is stored, so with several calls only the last one reaches day
        // buttons that are rebuilt later. Buttons that already exist get every listener.
        super.addMouseListener(l);
        // calPanel and dayButtons exist only after the layout has run at least once. The listener
        // is stored so that rebuilt day buttons receive it as well.
        if (calPanel != null)
            calPanel.addMouseListener(l);
        int n = (dayButtons != null) ? dayButtons.length : 0;
        for (int i = 0; i < n; i++) {
            dayButtons[i].addMouseListener(l);
        }
        appletMouseListener = l;
    }

    public boolean isRigidSizing() {
        return rigidSizing;
    }

    public void setRigidSizing(boolean rigidSizing) {
        this.rigidSizing = rigidSizing;
    }

    public boolean isShowNowButton() {
        return showNowButton;
    }

    public void setShowNowButton(boolean showNowButton) {
        this.showNowButton = showNowButton;
    }

    /**
     * Returns the live slider, so callers can add listeners or change its range directly.
     */
    public JSlider getTimeSlider() {
        return timeSlider;
    }
}
