package com.sap.xmii.xacute.editors.transaction.dialogs;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.CustomTextArea;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.bls.legacy.NewActionWrapper;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.core.Action;
import com.sap.xmii.xacute.core.ContextItem;
import com.sap.xmii.xacute.core.GUILayoutItem;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Edits the name and description of an action and shows its type. A new name must be unique in
 * the transaction; it is written to the action, its layout item and its target, and the links and
 * properties that refer to the old name are updated.
 */
public class ActionPropertiesDialog extends WorkbenchOKCancelDialog
{
    private static final Dimension PREF_SIZE = new Dimension(400, 375);

    private JTextField m_nameTextField;
    private JTextField m_typeTextField;
    private JTextArea m_descriptionTextArea;

    private Transaction transaction;
    private Action currentAction;

    /**
     * @param target the object whose type is shown; for an action the type of its target in the
     *            transaction is shown
     * @param trans the transaction of the action
     * @param action the action to edit
     */
    public ActionPropertiesDialog(Frame parentFrame, Object target, Transaction trans, Action action)
    {
        super(parentFrame);
        setTitle(localizer.getLabel("XTIT_ACTION_PROPS"));
        setModal(true);
        transaction = trans;
        currentAction = action;
        createLayout(trans.getReadonly());
        m_nameTextField.setText(action.getName());
        m_descriptionTextArea.setText(action.getDescription());
        m_typeTextField.setText(getTypeName(target));
    }

    private String getTypeName(Object target)
    {
        Object obj = target;
        if (target instanceof Action)
        {
            obj = TransactionUtilities.GetActionTarget(transaction, ((Action) target).getName());
        }
        if (obj instanceof NewActionWrapper)
        {
            return ((NewActionWrapper) obj).getActionType();
        }
        return (obj == null) ? "" : obj.getClass().getName();
    }

    private void createLayout(boolean readonly)
    {
        setSize(PREF_SIZE);
        setResizable(true);

        m_nameTextField = new WorkbenchTextField(14);
        m_typeTextField = new WorkbenchTextField(14);
        m_typeTextField.setEditable(false);
        m_descriptionTextArea = new CustomTextArea(20, 4);

        JPanel topPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.insets = ActionUtilities.mediumSquareInsets;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;
        topPanel.add(Workbench.getLocalizer().getJLabel("XFLD_NAME", m_nameTextField, KeyEvent.VK_N), c);
        c.gridy++;
        c.fill = GridBagConstraints.HORIZONTAL;
        topPanel.add(m_nameTextField, c);
        c.gridy++;
        c.fill = GridBagConstraints.NONE;
        topPanel.add(Workbench.getLocalizer().getJLabel("XFLD_TYPE", m_typeTextField, KeyEvent.VK_N), c);
        c.gridy++;
        c.fill = GridBagConstraints.HORIZONTAL;
        topPanel.add(m_typeTextField, c);
        c.gridy++;
        topPanel.add(Workbench.getLocalizer().getJLabel("XFLD_DESCRIPTION", m_descriptionTextArea, KeyEvent.VK_D), c);
        c.gridy++;
        c.weighty = 0.2;
        c.fill = GridBagConstraints.BOTH;
        topPanel.add(new WorkbenchScrollPane(m_descriptionTextArea), c);

        getContentPane().setLayout(new GridBagLayout());
        c = new GridBagConstraints();
        c.insets = ActionUtilities.smallRectangleInsets;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        c.weighty = 0.9;
        c.fill = GridBagConstraints.BOTH;
        getContentPane().add(topPanel, c);
        c.gridy = 1;
        c.weighty = 0.1;
        c.anchor = GridBagConstraints.LAST_LINE_END;
        getContentPane().add(okPanel, c);

        m_descriptionTextArea.setFocusTraversalKeysEnabled(false);

        if (readonly)
        {
            okPanel.setOKButtonEnabled(false);
            m_nameTextField.setEditable(false);
            m_descriptionTextArea.setEditable(false);
        }
    }

    /**
     * Checks the name and writes name and description to the action.
     */
    protected boolean validateOK()
    {
        String sNewName = m_nameTextField.getText().trim();
        if (sNewName.length() == 0)
        {
            WorkbenchOptionPane.showMessageDialog(this, Workbench.getLocalizer().getMessage("ACTION_NAME_CANNOT_BE_BLANK"),
                Workbench.getLocalizer().getLabel("XTIT_ACTION_PROPS"), JOptionPane.WARNING_MESSAGE);
            return false;
        }
        // the same encoding as names given to new actions
        sNewName = LHUtilFunctions.xmlEncodeName(sNewName);
        String sOldName = currentAction.getName();

        if (!sNewName.equals(sOldName))
        {
            if (transaction.getLayout().getGUILayoutItem(sNewName) != null)
            {
                WorkbenchOptionPane.showMessageDialog(this, Workbench.getLocalizer().getMessage("NAME_ALREADY_EXISTS"),
                    Workbench.getLocalizer().getLabel("XTIT_ACTION_PROPS"), JOptionPane.WARNING_MESSAGE);
                return false;
            }
            GUILayoutItem layoutItem = transaction.getLayout().getGUILayoutItem(sOldName);
            if (layoutItem != null)
            {
                layoutItem.setName(sNewName);
            }
            ContextItem target = transaction.getActions().getContextItem(sOldName);
            if (target != null)
            {
                target.setName(sNewName);
            }
            currentAction.setName(sNewName);
            TransactionUtilities.PropagateNameChange(transaction, sOldName, sNewName);
        }
        currentAction.setDescription(m_descriptionTextArea.getText());
        return true;
    }
}
