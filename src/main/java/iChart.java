/*
 * Exposes ChartApplet under a top-level class with an empty constructor.
 */
import com.sap.xmii.applet.chart.ChartApplet;

public class iChart extends ChartApplet {
    
    public iChart() {
        
        
    }
    
}
