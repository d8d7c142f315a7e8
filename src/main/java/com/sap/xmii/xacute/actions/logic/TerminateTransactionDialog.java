/*
 * Edits a TerminateTransaction through a small Swing form with a check box for the error flag and
 * a text field for the message. setAction copies the action's values into the controls, and
 * performOK writes them back. Both of these, and layoutMainPanel, use the controls built in
 * createLayoutObjects, so those controls must exist before any of them runs. layoutMainPanel
 * places the form above the inherited okPanel.
 */
package com.sap.xmii.xacute.actions.logic;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;

import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TerminateTransactionDialog extends AbstractActionDialog {

    private JCheckBox terminateWithErrorBox;
    private JTextField messageField;

    public TerminateTransactionDialog(JFrame parentFrame, Object actionObject, Transaction transaction, Step selectedAction) {
        super(parentFrame, actionObject, transaction, selectedAction);
    }

    public TerminateTransactionDialog(JDialog parentFrame, Object actionObject, Transaction transaction, Step selectedAction) {
        super(parentFrame, actionObject, transaction, selectedAction);
    }

    public void prepareDialog() {
        // The size is fixed at 425 by 150 pixels, and the title comes from the workbench localizer
        // by key.
        setSize(425, 150);
        setTitle(Workbench.getLocalizer().getLabel("XTIT_TERM_TRANS_CONFIG_DLG"));
    }

    public void createLayoutObjects() {
        // Starts checked, which matches the action's default, but setAction overwrites it with the
        // stored value.
        terminateWithErrorBox = new JCheckBox(Workbench.getLocalizer().getLabel("XCKL_TERMINATE_W_ERROR"), true);
        messageField = new WorkbenchTextField(10);
    }

    public void layoutMainPanel() {
        JPanel mainPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.gridy = 0;
        c.insets = ActionUtilities.standardSquareInsets;
        mainPanel.add(terminateWithErrorBox, c);

        c.gridy++;
        mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_TERM_MESSAGE", messageField, KeyEvent.VK_M), c);
        // The label and the field share row 1; weightx and fill are set only after the label is
        // added, so only the field takes the spare width.
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(messageField, c);

        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints e = new GridBagConstraints();
        e.insets = ActionUtilities.standardSquareInsets;
        e.gridy = 0;
        e.weightx = 1.0;
        e.weighty = 1.0;
        e.fill = GridBagConstraints.BOTH;
        getContentPane().add(mainPanel, e);
        e.gridy++;
        e.weightx = 1.0;
        e.weighty = 0.0;
        e.fill = GridBagConstraints.NONE;
        e.anchor = GridBagConstraints.LINE_END;
        // okPanel comes from the base dialog; LINE_END with zero vertical weight keeps it at the
        // lower right while mainPanel takes the extra height.
        getContentPane().add(okPanel, e);
    }

    public boolean performOK() {
        TerminateTransaction ca = (TerminateTransaction) getAction();

        ca.setTerminateWithError(terminateWithErrorBox.isSelected());
        // Whatever text is in the field is stored as is, including an empty string.
        ca.setTerminationMessage(messageField.getText());
        return true;
    }

    public void setAction(Object obj) {
        TerminateTransaction ca = (TerminateTransaction) obj;

        terminateWithErrorBox.setSelected(ca.isTerminateWithError());
        // String.valueOf turns a null message into the text "null" rather than failing.
        messageField.setText((String.valueOf(ca.getTerminationMessage())));
    }
}
