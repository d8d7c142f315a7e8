/*
 * Exposes iCalendarApplet under a top-level class with an empty constructor.
 */
import com.sap.xmii.applet.calendar.iCalendarApplet;

public class iCalendar extends iCalendarApplet
{
    public iCalendar(){    
    }
}
