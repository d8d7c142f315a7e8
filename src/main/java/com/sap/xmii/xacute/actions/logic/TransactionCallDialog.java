/*
 * Lets the user edit a TransactionCall's callee path and ResetState flag in a Swing form; a "..."
 * button opens a transaction picker that fills in the path. setAction copies the action's values
 * into the controls. performOK writes them back and then reloads the callee's definition, so the
 * action's parameter lists follow the newly chosen transaction. The Async flag has no control
 * here.
 */
package com.sap.xmii.xacute.actions.logic;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.dialogs.LoadTransactionDialog;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class TransactionCallDialog extends AbstractActionDialog implements ActionListener {

    private JCheckBox resetStateBox;
    private JTextField transactionField;
    private JButton transactionChooserButton;

    public TransactionCallDialog(JFrame parentFrame, Object actionObject, Transaction transaction, Step selectedAction) {
        super(parentFrame, actionObject, transaction, selectedAction);
    }

    public TransactionCallDialog(JDialog parentFrame, Object actionObject, Transaction transaction, Step selectedAction) {
        super(parentFrame, actionObject, transaction, selectedAction);
    }

    public void prepareDialog() {
        setSize(450, 200);
        setTitle(Workbench.getLocalizer().getLabel("XTIT_TRANSACTION_CALL_CONFIG"));
    }

    public void createLayoutObjects() {
        // Starts checked; setAction replaces it with the action's stored flag.
        resetStateBox = new JCheckBox(Workbench.getLocalizer().getLabel("XRBL_RESET_STATE_EXECUTION"), true);
        transactionField = new WorkbenchTextField(10);
        transactionChooserButton = new JButton("...");
        // Registering this dialog as the listener routes chooser clicks to actionPerformed below.
        transactionChooserButton.addActionListener(this);
    }

    public void layoutMainPanel() {
        JPanel mainPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.gridy = 0;
        c.insets = ActionUtilities.standardSquareInsets;
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.LINE_START;
        // The label sits alone on row 0; the field and the chooser button follow on row 1, and the
        // check box on row 2.
        mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_TRANSACTION_NAME", transactionField, KeyEvent.VK_N), c);
        c.gridy++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(transactionField, c);
        // Zero weight and no fill keep the button at its natural size beside the field, which
        // takes the spare width.
        c.weightx = 0.0;
        c.fill = GridBagConstraints.NONE;
        mainPanel.add(transactionChooserButton, c);
        c.gridy++;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        mainPanel.add(resetStateBox, c);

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
        getContentPane().add(okPanel, e);
    }


    public void actionPerformed(ActionEvent e) {
        // Every event goes to the base class first; only the chooser button is handled here.
        super.actionPerformed(e);
        if (e.getSource() == transactionChooserButton) {
            // The picker opens on the text currently in the field, and the path is copied back
            // only when OK was pressed, so cancelling leaves the field unchanged.
            LoadTransactionDialog diDialog = new LoadTransactionDialog(this, transactionField.getText(), "XacuteConnector");
            diDialog.show();
            if (diDialog.wasOKPressed()) {
                transactionField.setText(diDialog.getSelectedFullPath());
            }
        }
    }

    public boolean performOK() {
        ((TransactionCall) getAction()).setTransactionName(transactionField.getText());
        ((TransactionCall) getAction()).setResetState(resetStateBox.isSelected());
        // Reloading right after the name is stored makes the action's Inputs and Outputs reflect
        // the chosen transaction; an empty name just resets it to an empty one.
        try {
            ((TransactionCall) getAction()).LoadTransactionDetails(HostConnection.getServiceConnection());
            return true;
        } catch (Exception e) {
            // A failure is shown to the user and logged, yet true is still returned, as on
            // success, so the dialog accepts the values either way.
            WorkbenchOptionPane.showErrorDialog(this, Workbench.getLocalizer().getError("TRANSACTION_LOAD_EXCEPTION", new Object[]{e.toString()}));
            ConsoleLogger.error(e.toString());
            return true;
        }
    }

    public void setAction(Object obj) {
        // The values are read from getAction() rather than from obj.
        transactionField.setText(((TransactionCall) getAction()).getTransactionName());
        resetStateBox.setSelected(((TransactionCall) getAction()).isResetState());
    }
}
