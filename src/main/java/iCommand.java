import com.sap.xmii.applet.command.CommandApplet;

/**
 * Default-package entry class whose whole behavior comes from CommandApplet; it adds nothing of
 * its own.
 */
public class iCommand extends CommandApplet {

    
    /** Creates a new instance of iCommand */
    public iCommand() {
    }
}
