package com.sap.xmii.xacute.actions.xml;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableTextArea;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Configuration dialog for the JsonToXML action: the JSON text and the large-size flag.
 */
public class JsonToXMLDialog extends AbstractActionDialog {
	
/**
 * 	
 * construct Dialog with parent frame
 */
public JsonToXMLDialog(JFrame parentFrame, Object actionObject,Transaction transaction, Step selectedAction) {
	super(parentFrame, actionObject, transaction, selectedAction);
	
}

/**
 * 	
 * construct Dialog with parent Dialog
 */
public JsonToXMLDialog(JDialog parentFrame, Object actionObject,Transaction transaction, Step selectedAction) {
	super(parentFrame, actionObject, transaction, selectedAction);

}
/**
 * Form fields
 	* sourceJson - Scrollable Text Area for source Json
 	* largeSizeJSONBox -  Check box to check large size json available for processing
 */

private ScrollableTextArea sourceJson ;
     
private JCheckBox largeSizeJSONBox;
/**
 * Prepare dialog like dialog size, title etc.,
 */
@Override
protected void prepareDialog() {
	setSize(450, 400);
	setTitle(Workbench.getLocalizer().getLabel("XTIT_JSON_TO_XML"));
}




@Override
protected void createLayoutObjects(){
	sourceJson = new ScrollableTextArea(5,10);
	largeSizeJSONBox = new JCheckBox(Workbench.getLocalizer().getLabel("XCHK_LARGE_SIZE_JSON"));
}

/**
 * associate all layout objects created to main panel of dialog
 */
@Override
protected void layoutMainPanel(){
	
	JPanel mainPanel = new JPanel(new GridBagLayout());
	mainPanel.setAlignmentX(Component.LEFT_ALIGNMENT);
    // Not used; every component below is added to the content pane with c.
    @SuppressWarnings("unused")
	GridBagConstraints gbc = new GridBagConstraints();
    
 
	
	
		
	// Components sit in a single column, with c.gridy moved down one row per component and the
	// same constraints object reused.
	getContentPane().setLayout(new GridBagLayout());
	GridBagConstraints c = new GridBagConstraints();
	
	/* source instance group box */
	{
		
		
		/* source instance panel */
		{
			c.gridy = 0;
			c.insets = ActionUtilities.standardSquareInsets; 
			c.weightx = 1.0;
			c.fill = GridBagConstraints.NONE;
			c.anchor = GridBagConstraints.LINE_START;
			
			getContentPane().add(Workbench.getLocalizer().getJLabel("XFLD_IN_JSON",sourceJson),c);
			c.gridy++;
			c.weightx = 1.0;
			c.anchor = GridBagConstraints.CENTER;
            c.fill = GridBagConstraints.HORIZONTAL;
			// HORIZONTAL fill lets the text area stretch to the dialog width.
			getContentPane().add(sourceJson,c);
			
		}
	}
	
		/* large size json check box */
		{
			c.gridy++;
			c.weightx = 1.0;
			c.anchor = GridBagConstraints.LINE_START;
	        // Overrides the LINE_START value set on the line before, so the check box is anchored
	        // WEST.
	        c.anchor = GridBagConstraints.WEST;
	       

	        c.fill = GridBagConstraints.HORIZONTAL;
			getContentPane().add(largeSizeJSONBox,c);
		}
		/* OK and Cancel Buttons */
		{
			c.gridy++;
			c.weightx = 1.0;
			c.fill = GridBagConstraints.NONE;
			// okPanel is added last, at the bottom right.
			c.anchor = GridBagConstraints.LINE_END;
			getContentPane().add(okPanel,c);
		}	
	
	
	
}


/**
 * Retrieve the updated content from UI and store it in the action
 */

/*
 * (non-Javadoc)
 * @see com.sap.xmii.xacute.actions.shared.AbstractActionDialog#performOK()
 */
@Override
public boolean performOK() {
	((JsonToXML) getAction()).setJson(sourceJson.getText());
	((JsonToXML) getAction()).setLargeSizeJSONBox(largeSizeJSONBox.isSelected()); 

	return true;
}
/**
 * Applies the current values of the Action to the Dialog Components
 */
@Override
public void setAction(Object obj) {
	sourceJson.setText(((JsonToXML) getAction()).getJson());
	largeSizeJSONBox.setSelected(((JsonToXML) getAction()).getLargeSizeJSONBox());
}

}
