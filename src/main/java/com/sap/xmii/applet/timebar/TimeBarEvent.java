/*
 * Carries a TimeBar action to listeners as an integer type plus an optional value. In TimeBar the
 * value is a Double percentage for scroll steps and a Long of epoch milliseconds for SHOW_CURRENT,
 * START_DATE and END_DATE. It is a Boolean for REFRESH_AUTO and null for zoom and UPDATE.
 */
package com.sap.xmii.applet.timebar;

import java.util.EventObject;

public class TimeBarEvent extends EventObject
{

    private static final long serialVersionUID = 1L;

    public final static int SHOW_CURRENT = 0;
    public final static int SKIP_NEXT = 1;
    public final static int NEXT = 2;
    public final static int PREV = 3;
    public final static int SKIP_PREV = 4;
    public final static int START_DATE = 5;
    public final static int END_DATE = 6;
    public final static int ZOOM_IN = 8;
    public final static int ZOOM_OUT = 9;
    public final static int REFRESH = 10;
    public final static int REFRESH_AUTO = 11;
    public final static int UPDATE = 12;

    private int eventType;
    private Object eventValue;

    public TimeBarEvent(Object source, int type, Object value)
    {
        super(source);
        eventType = type;
        eventValue = value;
    }

    /**
     * Returns the event type.
     */
    public int getType()
    {
        return eventType;
    }

    /**
     * Returns the event value.
     */
    public Object getValue()
    {
        return eventValue;
    }

    public String toString()
    {
        // A null value prints as null.
        return "Source: " + getSource() + ", Type: " + eventType + ", Value: "
                + eventValue;
    }
}
