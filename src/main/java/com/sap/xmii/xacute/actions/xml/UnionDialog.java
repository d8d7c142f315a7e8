/*
 * Edits a Union action's two source document references. setAction loads both references from the
 * action into text fields, and each "..." button opens an XmlObjectDialog to pick a reference for
 * its own field. performOK writes both fields back to the action and calls CombineDocuments with
 * the transaction. In this code the action is changed only in performOK; picking a reference
 * changes just the text field.
 */
package com.sap.xmii.xacute.actions.xml;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.expressioneval.TokenizedReference;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTextField;

public class UnionDialog extends AbstractActionDialog implements ActionListener {
    /**
     * Each source field is paired with the chooser button below it, which fills it from the object
     * picker.
     */
    private JTextField sourceDocumentOneField;
    private JButton sourceDocumentOneButton;
    private JTextField sourceDocumentTwoField;
    private JButton sourceDocumentTwoButton;

    public UnionDialog(JFrame parentFrame, Object actionObject, Transaction transaction, Step selectedAction) {
        super(parentFrame, actionObject, transaction, selectedAction);
    }

    public UnionDialog(JDialog parentFrame, Object actionObject, Transaction transaction, Step selectedAction) {
        super(parentFrame, actionObject, transaction, selectedAction);
    }

    protected void prepareDialog() {
        this.setSize(450, 200);
        this.setTitle(Workbench.getLocalizer().getLabel("XTIT_UNION_CONFIG"));
    }

    public void createLayoutObjects() {
        this.sourceDocumentOneField = new WorkbenchTextField(20);
        this.sourceDocumentOneButton = new JButton("...");
        this.sourceDocumentOneButton.addActionListener(this);
        this.sourceDocumentTwoField = new WorkbenchTextField(20);
        this.sourceDocumentTwoButton = new JButton("...");
        this.sourceDocumentTwoButton.addActionListener(this);
    }

    /**
     * Rows alternate a label with its field and chooser button. gridx is left RELATIVE so each
     * button takes the column after its field, and the field gets 0.95 of the spare width. The OK
     * panel comes last, anchored to the trailing edge.
     */
    public void layoutMainPanel() {
        this.getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.insets = ActionUtilities.standardSquareInsets;
        c.weightx = 1.0D;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        this.getContentPane().add(Workbench.getLocalizer().getJLabel("XFLD_SRC_DOC_1", this.sourceDocumentOneField, KeyEvent.VK_1), c);
        ++c.gridy;
        c.weightx = 0.95D;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.getContentPane().add(this.sourceDocumentOneField, c);
        c.weightx = 0.05D;
        c.fill = GridBagConstraints.NONE;
        this.getContentPane().add(this.sourceDocumentOneButton, c);
        ++c.gridy;
        c.weightx = 1.0D;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        this.getContentPane().add(Workbench.getLocalizer().getJLabel("XFLD_SRC_DOC_2", this.sourceDocumentTwoField, KeyEvent.VK_2), c);
        ++c.gridy;
        c.weightx = 0.95D;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.HORIZONTAL;
        this.getContentPane().add(this.sourceDocumentTwoField, c);
        c.weightx = 0.05D;
        c.fill = GridBagConstraints.NONE;
        this.getContentPane().add(this.sourceDocumentTwoButton, c);
        ++c.gridy;
        c.weightx = 1.0D;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_END;
        this.getContentPane().add(this.okPanel, c);
    }

    public boolean performOK() {
        ((Union)this.getAction()).setSource1(this.sourceDocumentOneField.getText());
        ((Union)this.getAction()).setSource2(this.sourceDocumentTwoField.getText());
        ((Union)this.getAction()).CombineDocuments(this.getTransaction(), null);
        return true;
    }

    /**
     * Both fields are read from getAction; the obj parameter is not used.
     */
    public void setAction(Object obj) {
        this.sourceDocumentOneField.setText(((Union)this.getAction()).getSource1());
        this.sourceDocumentTwoField.setText(((Union)this.getAction()).getSource2());
    }

    public void actionPerformed(ActionEvent e) {
        super.actionPerformed(e);
        TokenizedReference token;
        XmlObjectDialog dialog;
        // Both buttons take the same path: the picker opens with the field's current text, and on
        // OK the field gets the object, a dot and the property from the parsed selection.
        if (e.getSource() == this.sourceDocumentOneButton) {
            dialog = new XmlObjectDialog(this, this.getAction(), this.getTransaction(), this.getStep(), this.sourceDocumentOneField.getText());
            dialog.show();
            if (dialog.wasOKPressed()) {
                token = new TokenizedReference(dialog.getSelectedProperty());
                this.sourceDocumentOneField.setText(token.Object + "." + token.ObjectProperty);
            }
        } else if (e.getSource() == this.sourceDocumentTwoButton) {
            dialog = new XmlObjectDialog(this, this.getAction(), this.getTransaction(), this.getStep(), this.sourceDocumentTwoField.getText());
            dialog.show();
            if (dialog.wasOKPressed()) {
                token = new TokenizedReference(dialog.getSelectedProperty());
                this.sourceDocumentTwoField.setText(token.Object + "." + token.ObjectProperty);
            }
        }

    }
}
