/*
 * Exposes BrowserApplet under a top-level class with an empty constructor.
 */
import com.sap.xmii.applet.browser.BrowserApplet;

public class iBrowser extends BrowserApplet
{
    public iBrowser() {}
}
