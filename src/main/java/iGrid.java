import com.sap.xmii.applet.grid.GridApplet;

/**
 * Default-package entry class whose whole behavior comes from GridApplet; it adds nothing of its
 * own.
 */
public class iGrid extends GridApplet
{

    /** Creates a new instance of iGrid */
    public iGrid() 
    {

    }
}
