/*
 * Exposes NewLinkEditorApplet under a top-level class with an empty constructor.
 */
import com.sap.xmii.applet.newlinkeditor.NewLinkEditorApplet;

public class NewLinkEditor extends NewLinkEditorApplet{
    
    public NewLinkEditor()
    {        
    }
}
