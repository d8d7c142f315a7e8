package com.sap.xmii.applet.calendar;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.Calendar;
import java.util.TimeZone;

import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

/**
 * Spinner for the time of day, shown as HH:mm:ss in the given time zone. The arrows change the
 * field under the caret. While the typed text is no valid time the spinner fires a
 * "parseException" property change whose new value is a ParseException; once the text is valid
 * again the new value is the time.
 */
public class TimeSpinner extends JSpinner {

    private static final long serialVersionUID = 1L;

    public static final String PARSE_EXCEPTION_PROPERTY = "parseException";

    public TimeSpinner(TimeZone zone) {
        super(new SpinnerDateModel(new java.util.Date(), null, null, Calendar.MINUTE));

        JSpinner.DateEditor editor = new JSpinner.DateEditor(this, "HH:mm:ss");
        if (zone != null) {
            editor.getFormat().setTimeZone(zone);
        }
        setEditor(editor);

        final JFormattedTextField field = editor.getTextField();
        field.setValue(getValue());
        field.addPropertyChangeListener("editValid", new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if (Boolean.FALSE.equals(evt.getNewValue())) {
                    TimeSpinner.this.firePropertyChange(PARSE_EXCEPTION_PROPERTY, null,
                            new ParseException(field.getText(), 0));
                } else {
                    TimeSpinner.this.firePropertyChange(PARSE_EXCEPTION_PROPERTY, null, getValue());
                }
            }
        });
    }
}
