package com.sap.xmii.Illuminator.gui.workbench.components;

import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.CalendarDialog;
import com.sap.xmii.applet.calendar.DateEvent;
import com.sap.xmii.applet.calendar.DateListener;
import com.sap.xmii.common.ui.TinyButton;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * A date and time field: the date in the panel's format, typed in or picked with the "..."
 * button from a calendar dialog. An empty field means no date. Each date the user enters is
 * passed to the DateListeners; dates set by the program are not.
 */
public class CalendarPanel extends JPanel {

    private static final long serialVersionUID = 1L;

    private Component parent;
    private Locale locale;
    private boolean showClearButton;
    private SimpleDateFormat dateFormat;
    private Calendar calendar;

    private JTextField dateField;
    private TinyButton pickButton;

    /**
     * @param parent          component the calendar dialog opens over
     * @param calendar        the date shown first, or null for none
     * @param dateFormat      pattern of the date in the field
     * @param showClearButton whether the calendar dialog offers to clear the date
     */
    public CalendarPanel(Component parent, Calendar calendar, Locale locale, String dateFormat, boolean showClearButton) {
        super(new BorderLayout(2, 0));
        this.parent = parent;
        this.locale = (locale == null) ? Locale.getDefault() : locale;
        this.showClearButton = showClearButton;
        this.dateFormat = new SimpleDateFormat(dateFormat, this.locale);
        this.calendar = calendar;

        dateField = new JTextField(20);
        pickButton = new TinyButton("...");
        add(dateField, BorderLayout.CENTER);
        add(pickButton, BorderLayout.LINE_END);
        showDate();

        dateField.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                readField();
            }
        });
        dateField.addFocusListener(new FocusAdapter() {
            public void focusLost(FocusEvent e) {
                readField();
            }
        });
        pickButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                pickDate();
            }
        });
    }

    public void addDateListener(DateListener listener) {
        listenerList.add(DateListener.class, listener);
    }

    public void removeDateListener(DateListener listener) {
        listenerList.remove(DateListener.class, listener);
    }

    /**
     * The date shown, or null when the field is empty.
     */
    public Calendar getCurrentCalendar() {
        return calendar;
    }

    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
        showDate();
    }

    public void setDate(Date date) {
        if (date == null) {
            setCalendar(null);
            return;
        }
        Calendar cal = Calendar.getInstance(locale);
        cal.setTime(date);
        setCalendar(cal);
    }

    public DateFormat getDateFormat() {
        return dateFormat;
    }

    /**
     * Shows the date in a new pattern.
     */
    public void setDateFormat(String pattern) {
        dateFormat = new SimpleDateFormat(pattern, locale);
        showDate();
    }

    /**
     * The text field, where the focus goes when the panel is entered.
     */
    public JComponent getFocusableComponent() {
        return dateField;
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        dateField.setEnabled(enabled);
        pickButton.setEnabled(enabled);
    }

    private void showDate() {
        if (calendar == null) {
            dateField.setText("");
        } else {
            dateFormat.setTimeZone(calendar.getTimeZone());
            dateField.setText(dateFormat.format(calendar.getTime()));
        }
    }

    /**
     * Takes a typed date; text that is no date in the pattern brings the last date back.
     */
    private void readField() {
        String text = dateField.getText().trim();
        if (text.length() == 0) {
            if (calendar != null) {
                calendar = null;
                fireDateChanged();
            }
            return;
        }
        if (calendar != null && text.equals(dateFormat.format(calendar.getTime()).trim())) {
            return;
        }
        try {
            Date date = dateFormat.parse(text);
            if (calendar == null || calendar.getTimeInMillis() != date.getTime()) {
                Calendar cal = Calendar.getInstance(dateFormat.getTimeZone(), locale);
                cal.setTime(date);
                calendar = cal;
                fireDateChanged();
            }
        } catch (ParseException e) {
            showDate();
        }
    }

    private void pickDate() {
        Window window = (parent instanceof Window) ? (Window) parent : SwingUtilities.getWindowAncestor(parent == null ? this : parent);
        CalendarDialog dialog;
        if (window instanceof JDialog) {
            dialog = new CalendarDialog((JDialog) window, calendar, showClearButton);
        } else if (window instanceof JFrame) {
            dialog = new CalendarDialog((JFrame) window, calendar, showClearButton);
        } else {
            dialog = new CalendarDialog(WorkbenchFrame.getInstance(), calendar, showClearButton);
        }
        dialog.setLocationRelativeTo(this);
        dialog.setVisible(true);
        if (dialog.wasOKPressed()) {
            Calendar selected = dialog.getSelectedCalendar();
            calendar = (selected == null) ? null : (Calendar) selected.clone();
            showDate();
            fireDateChanged();
        }
    }

    private void fireDateChanged() {
        DateEvent event = new DateEvent(this, calendar);
        DateListener[] listeners = listenerList.getListeners(DateListener.class);
        for (int i = 0; i < listeners.length; i++) {
            listeners[i].dateChanged(event);
        }
    }
}
