import com.sap.xmii.applet.spcchart.SPCChartApplet;

/**
 * Default-package entry class whose whole behavior comes from SPCChartApplet; it adds nothing of
 * its own.
 */
public class iSPCChart extends SPCChartApplet
{

    /** Creates a new instance of iSPCChart */
    public iSPCChart() 
    {

    }
}
