/*
 * Exposes TickerApplet under a top-level class with an empty constructor.
 */
import com.sap.xmii.applet.ticker.TickerApplet;

public class iTicker extends TickerApplet
{
    public iTicker()
    {
    }
}
