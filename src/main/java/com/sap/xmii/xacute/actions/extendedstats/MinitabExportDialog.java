/*
 * Swing dialog for editing the source reference of a MinitabExport action, shown as a read-only
 * text field with a chooser button. createLayoutObjects builds the two controls, and
 * layoutMainPanel places them above the inherited okPanel. setAction and performOK copy the source
 * between the action and the field, so both need the field to exist first. On OK, the chooser
 * button's XmlObjectDialog selection is written into the field as Object.Property.
 */
package com.sap.xmii.xacute.actions.extendedstats;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.actions.xml.XmlObjectDialog;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.expressioneval.TokenizedReference;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * This class implements the Dialog component for the Minitab Export
 * 
 *
 */


public class MinitabExportDialog extends AbstractActionDialog {

	/**
	 * Holds the source text shown to the user and written back to the action on OK.
	 */
	private JTextField documentSourceField;
	private JButton xmlObjectChooserButton;
	
    // standard Constructor
    public MinitabExportDialog(JFrame parent, Object caller,  Transaction _transaction, Step _action) {
	   super(parent,caller, _transaction,_action); 
    }
    
    public MinitabExportDialog(JDialog parent, Object caller,  Transaction _transaction, Step _action) {
 	   super(parent,caller,_transaction,_action);
    }

    public void prepareDialog() {
       setSize(600, 250); 
       setTitle(Workbench.getLocalizer().getLabel("XTIT_MINITAB_EXPORT"));
    }

	public void createLayoutObjects() {
		
		documentSourceField = new WorkbenchTextField(20);
		// Read-only, so the text changes only through setAction or the chooser button.
		documentSourceField.setEditable(false);
		xmlObjectChooserButton = new JButton("..."); //$NON-NLS-1$
		// Clicks on this button are handled in actionPerformed below.
		xmlObjectChooserButton.addActionListener(this);

		
	}
	
	public void layoutMainPanel() {
		
		JPanel mainPanel = new JPanel(new GridBagLayout());
		GridBagConstraints constraints = new GridBagConstraints();
		
		constraints.insets = ActionUtilities.standardSquareInsets;
		// Row 0 holds the label alone, and row 1 holds the field and button side by side.
		constraints.gridy = 0;
		constraints.weightx = 1;
		constraints.anchor = GridBagConstraints.LINE_START;
		constraints.fill = GridBagConstraints.NONE;
		mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_DOCUMENT_SRC",documentSourceField), constraints);
		
		constraints.gridy = 1;
		// With weights 0.9 and 0.1, the field gets most of any extra width in row 1.
		constraints.weightx = 0.9;
		constraints.fill= GridBagConstraints.HORIZONTAL;
		constraints.anchor = GridBagConstraints.CENTER;
		mainPanel.add(documentSourceField, constraints);
		
		// gridx keeps its RELATIVE default, so the button goes directly after the field in the
		// same row.
		constraints.weightx = 0.1;
		constraints.fill = GridBagConstraints.NONE;
		mainPanel.add(xmlObjectChooserButton, constraints);
		  
        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints panelConstraints = new GridBagConstraints();
        panelConstraints.insets = ActionUtilities.smallSquareInsets;
        panelConstraints.gridy = 0;
        panelConstraints.weightx = 1;
        panelConstraints.weighty = 0;
        panelConstraints.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(mainPanel, panelConstraints);
      
        // The OK panel sits in row 2, with row 1 left empty, and is aligned to the trailing edge.
        panelConstraints.gridy = 2;
        panelConstraints.weightx = 1;
        panelConstraints.weighty = 0;
        panelConstraints.fill = GridBagConstraints.NONE;
        panelConstraints.anchor = GridBagConstraints.LINE_END;
        getContentPane().add(okPanel, panelConstraints);
		
	}

	/**
	 * The argument is ignored; the value comes from getAction(), which must be a MinitabExport or
	 * the cast fails.
	 */
	public void setAction(Object obj) {
		
		documentSourceField.setText(((MinitabExport)this.getAction()).getSource());
		
	}
	
	/**
	 * Always accepts, storing whatever the field holds, including empty text.
	 */
	public boolean performOK() {
		((MinitabExport)this.getAction()).setSource(documentSourceField.getText());
		return true;
	 }

	public void actionPerformed(ActionEvent event) {
			
			// Inherited handling runs first for every event, and the chooser branch adds to it.
			super.actionPerformed(event);
			
			if (event.getSource() == xmlObjectChooserButton) {
				
				// Passes the current field text to the chooser along with the action, transaction
				// and step.
				XmlObjectDialog dialog = new XmlObjectDialog(this,this.getAction(),this.getTransaction(),this.getStep(),documentSourceField.getText());
				dialog.show();
				
				if ( dialog.wasOKPressed()) {
					TokenizedReference token = new TokenizedReference(dialog.getSelectedProperty());
					// The selected property is split into object and property and joined with a
					// dot, so object X and property Y give X.Y.
					documentSourceField.setText(token.Object + "." + token.ObjectProperty);
				}
				
			}
	 }

}
