/*
 * Applet that reads the "schema" and "messageNameXpath" parameters and builds a NewLinkEditorPanel
 * around them. It passes itself to the panel as the listener for the Ok and Cancel buttons, then
 * stretches the panel over the whole content pane.
 */
package com.sap.xmii.applet.newlinkeditor;

import com.sap.xmii.applet.common.AppletLogger;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JApplet;

public class NewLinkEditorApplet extends JApplet implements ActionListener{
    NewLinkEditorPanel linkEditorPanel;
    private AppletLogger appLogger = new AppletLogger(null,false,false);
    /**
     * Initializes the applet.
     */
    public void init() {
	initGUI();
    }

    // Initialize GUI
    private void initGUI() {
	appLogger.debug("Initing Link Editor Applet");
	
	String schema = getParameter("schema");
	String messageNameXpath = getParameter("messageNameXpath");
	
        linkEditorPanel = new NewLinkEditorPanel(this,schema,messageNameXpath);
        linkEditorPanel.setSize(700, 500);
        linkEditorPanel.setVisible(true);
        // Resets the panel and builds its schema tree in the background, so it runs only after the
        // panel is constructed.
        linkEditorPanel.setContext();
        getContentPane().setLayout(new GridBagLayout());
        getContentPane().add(linkEditorPanel, ActionUtilities.getAllSpace());        
    }
	/**
	 * Process all action events.
	 *
	 * @param e action event.
	 * 
	 */
public void actionPerformed(ActionEvent e) {
		// Every event goes to the panel, which tells Ok and Cancel apart by source.
		linkEditorPanel.actionPerformed(e);
	}
}
