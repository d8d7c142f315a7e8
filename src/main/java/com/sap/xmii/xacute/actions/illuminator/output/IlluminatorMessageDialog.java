package com.sap.xmii.xacute.actions.illuminator.output;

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
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Configuration dialog with a document-object field, a browse button that fills it from an XML
 * object chooser, and a free-text message field.
 */
public class IlluminatorMessageDialog extends AbstractActionDialog implements ActionListener {

    /**
     * Creates an instance of the ActionDialog
     * @param parentFrame the parent frame
     * @param obj objet to configure
     * @param trans the given transaction
     * @param selectedAction currently selected action
     */
    public IlluminatorMessageDialog(final JFrame parentFrame, final Object obj, final Transaction trans, final Step selectedAction) {
        super(parentFrame, obj, trans, selectedAction);
    }

    /**
     * Creates an instance of the ActionDialog
     * @param parentDialog the parent dialog
     * @param obj objet to configure
     * @param trans the given transaction
     * @param selectedAction currently selected action
     */
    public IlluminatorMessageDialog(final JDialog parentDialog, final Object obj, final Transaction trans, final Step selectedAction) {
        super(parentDialog, obj, trans, selectedAction);
    }

    /**
     * Prepare dialog
     */
    public void prepareDialog() {
        // Fixed size fits the two label rows and two field rows plus the OK panel laid out in
        // layoutMainPanel.
        setSize(525, 200);
        setTitle(Workbench.getLocalizer().getLabel("XTIT_DOCUMENT_SELECT"));
    }

    private JTextField documentObjectField;
    private JButton xmlObjectChooserButton;
    private JTextField messageField;
    
    /**
     * Must run before layoutMainPanel and setAction, both of which dereference these fields.
     */
    public void createLayoutObjects(){
        documentObjectField = new WorkbenchTextField(20);
        messageField = new WorkbenchTextField(20);

        xmlObjectChooserButton = new JButton("...");
        xmlObjectChooserButton.addActionListener(this);
    }

    /**
     * Layout elements on the main panel to ensure they
     * are all displayed properly
     */
    public void layoutMainPanel(){
        JPanel mainPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.insets = ActionUtilities.standardSquareInsets;
        c.gridy = 0;/* first row */

        c.weightx = 1;
        c.anchor = GridBagConstraints.WEST;
        mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_DOCUMENT_OBJ",
                              documentObjectField,
                              ((int)'D')), c);
        // Each label sits on its own row, with its field and any button on the row below.
        ++c.gridy;

        //weightx of .9 since we want to compress it just a bit to
        //allow enough room for the browse button
        c.anchor = GridBagConstraints.CENTER;
        c.weightx = .9;
        c.fill = GridBagConstraints.HORIZONTAL;

        mainPanel.add(documentObjectField, c);
        //weightx of .1 constrains the button
        c.weightx = .1;
        c.fill = GridBagConstraints.NONE;

        // Same gridy as the document field, so the button shares its row and takes the remaining
        // tenth of the width.
        mainPanel.add(xmlObjectChooserButton, c);
        ++c.gridy;


        //weightx of 1 for the label
        c.weightx = 1;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.WEST;

        mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_MESSAGE",
                              messageField,
                              ((int)'M')), c);
        ++c.gridy;

        c.anchor = GridBagConstraints.CENTER;
        c.weightx = .9;
        c.fill = GridBagConstraints.HORIZONTAL;

        mainPanel.add(messageField, c);

        //
        // add main panel and OK panel
        //
        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints d = new GridBagConstraints();

        d.weightx = 1;
        d.weighty = 1;
        d.fill = GridBagConstraints.BOTH;
        d.gridy = 0;

        // The main panel takes all extra space; the OK panel below stays at its preferred size,
        // pinned to the right.
        getContentPane().add(mainPanel, d);

        d.gridy = 1;
        d.weightx = 1;
        d.fill = GridBagConstraints.NONE;
        d.anchor = GridBagConstraints.EAST;

        getContentPane().add(okPanel, d);
    }

    /**
     * Performs the appropriate action
     * @param e given action event
     */
    public void actionPerformed(ActionEvent e) {

        // The base class handles its own buttons first; only the chooser button is handled here.
        super.actionPerformed(e);

        if(e.getSource()==xmlObjectChooserButton){
            XmlObjectDialog dialog = new XmlObjectDialog(this, getAction(), getTransaction(), getStep(), documentObjectField.getText());
            // show() blocks until the chooser closes, so wasOKPressed is read after the user has
            // chosen.
            dialog.show();
            if(dialog.wasOKPressed()){
                TokenizedReference token = new TokenizedReference(dialog.getSelectedProperty());
                // The selection is stored as "Object.ObjectProperty"; a cancelled chooser leaves
                // the field unchanged.
                documentObjectField.setText(token.Object+"."+token.ObjectProperty);
            }
        }
    }

    /**
    * Sets the properties on the target action
    */
    public boolean performOK(){
        // Values are pushed to the action by setter name, so these strings must match
        // IlluminatorRow's property accessors.
        ActionUtilities.setObject(getAction(), "setIlluminatorDocument", documentObjectField.getText());
        ActionUtilities.setObject(getAction(), "setMessage", messageField.getText());
        return true;
    }

    /**
     * Reads from getAction() rather than the act parameter, so the dialog must already be bound to
     * its action.
     */
    public void setAction(Object act){
        documentObjectField.setText((String)ActionUtilities.getObject(getAction(), "getIlluminatorDocument"));
        messageField.setText((String)ActionUtilities.getObject(getAction(), "getMessage"));
    }
}
