/*
 * A modal dialog that edits the name and description of a transaction Step. The constructors build
 * the fields and layout first and only then copy the step's current values in, because the text
 * components do not exist until the layout is built. On OK, the name is validated: it must not be
 * blank and must not clash with another layout item in the transaction. Only when it passes are
 * the step and its layout item renamed and the description saved. When the transaction is
 * readonly, both fields and the OK button are disabled.
 */
package com.sap.xmii.xacute.editors.transaction.dialogs;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.CustomTextArea;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.core.GUILayoutItem;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class SequencePropertiesDialog extends WorkbenchOKCancelDialog
{
    private JTextField      m_nameTextField;
    private JTextArea       m_descriptionTextArea;

    private Transaction transaction;
    private Step currentSequence;

    private static final Dimension PREF_SIZE = new Dimension(400, 375);

    /**
     * Taken from the transaction before createLayout runs, because createLayout reads it to lock
     * the fields.
     */
    private final boolean readonly;

    /**
     * Same order as the other constructor: read readonly, build the layout, then fill the fields.
     */
    public SequencePropertiesDialog(Transaction trans, Step action)
    {
        readonly = trans.getReadonly();
        setModal(true);
        createLayout();
        // Must follow createLayout, since setSequence writes into the text components created
        // there.
        setSequence(trans, action);
    }

    public SequencePropertiesDialog(Frame parentFrame, Transaction trans, Step action)
    {
        super(parentFrame);
        readonly = trans.getReadonly();
        setTitle(localizer.getLabel("XTIT_SEQUENCE_PROPS"));
        setModal(true);
        createLayout();
        setSequence(trans, action);
    }

    /**
     * Keeps the transaction and step so validateName can check names against the layout and write
     * the edits back.
     */
    private void setSequence(Transaction trans, Step action)
    {
        transaction = trans;
        currentSequence = action;
        
        m_nameTextField.setText(action.getName());
        m_descriptionTextArea.setText(action.getDescription());
    }
    
    private void createLayout()
    {
        setSize(PREF_SIZE);
        setResizable(true);

        m_nameTextField = new WorkbenchTextField(14);
        m_descriptionTextArea = new CustomTextArea(20, 4);

        JPanel topPanel = new JPanel();
        
        topPanel.setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.gridx = 0;
        c.gridy = 0;
        // The constraints object is reused for every row below, so this gridwidth of 2 and these
        // insets carry over to all four rows.
        c.gridwidth = 2;
        c.insets = ActionUtilities.mediumSquareInsets;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.NONE;
        c.anchor = GridBagConstraints.LINE_START;

        topPanel.add(Workbench.getLocalizer().getJLabel("XFLD_NAME", m_nameTextField, KeyEvent.VK_N), c);

        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        topPanel.add(m_nameTextField, c);

        c.gridx = 0;
        c.gridy = 2;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        topPanel.add(Workbench.getLocalizer().getJLabel("XFLD_DESCRIPTION", m_descriptionTextArea, KeyEvent.VK_D), c);

        c.gridx = 0;
        c.gridy = 3;
        // Only this row gets a vertical weight, so extra height goes to the description area
        // rather than to the labels or the name field.
        c.weighty = 0.2;
        c.fill = GridBagConstraints.BOTH;
        topPanel.add(new WorkbenchScrollPane(m_descriptionTextArea), c);

        // Set the default layout.
        getContentPane().setLayout(new GridBagLayout());

        // Add the sequence properties panel.
        c = new GridBagConstraints();
        c.insets = ActionUtilities.smallRectangleInsets;
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1.0;
        // Together with the 0.1 on the button row, extra height is split 9 to 1 between the fields
        // panel and the OK/Cancel panel.
        c.weighty = 0.9;
        c.fill = GridBagConstraints.BOTH;

        getContentPane().add(topPanel, c);

        // Add the ok buttons panel.
        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 1.0;
        c.weighty = 0.1;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.LAST_LINE_END;

        getContentPane().add(okPanel, c);

        // Setup the focus traversal manager.
        m_descriptionTextArea.setFocusTraversalKeysEnabled(false);

        // Readonly transactions can be viewed but not changed: the values stay shown while editing
        // and OK are switched off.
        if (readonly)
        {
            okPanel.setOKButtonEnabled(false);
            m_nameTextField.setEditable(false);
            m_descriptionTextArea.setEditable(false);
        }
    }

    private boolean validateName()
    {
        // Trimmed, so a name made only of spaces counts as blank, and the stored name has no
        // surrounding whitespace.
        String sNewName = m_nameTextField.getText().trim();
        if (sNewName.length() == 0)
        {
            WorkbenchOptionPane.showMessageDialog(this, Workbench.getLocalizer()
                .getMessage("SEQUENCE_NAME_CANNOT_BE_BLANK"), Workbench.getLocalizer().getLabel("XTIT_SEQUENCE_PROPS"),
                JOptionPane.WARNING_MESSAGE);
            return false;
        }

        // Now check for unique name
        String sOldName = currentSequence.getName();

        // An unchanged name skips the uniqueness check; otherwise the step's own layout item would
        // be found and reported as a clash.
        if (!sNewName.equals(sOldName))
        {
            // Any layout item already using the new name, of whatever kind, rejects it.
            GUILayoutItem layoutItemNew = transaction.getLayout().getGUILayoutItem(sNewName);

            if (layoutItemNew != null)
            {
                WorkbenchOptionPane.showMessageDialog(this, Workbench.getLocalizer()
                    .getMessage("NAME_ALREADY_EXISTS"), Workbench.getLocalizer().getLabel("XTIT_SEQUENCE_PROPS"),
                    JOptionPane.WARNING_MESSAGE);
                return false;
            }
        }

        // Looked up under the old name before the step is renamed, so the step and its layout
        // entry end up with the same new name.
        GUILayoutItem layoutItem = transaction.getLayout().getGUILayoutItem(sOldName);

        // Set the name and description of the sequence.
        currentSequence.setName(sNewName);
        // The description is saved as typed, without trimming, and only after the name has passed
        // both checks.
        currentSequence.setDescription(m_descriptionTextArea.getText());
        layoutItem.setName(sNewName);

        return true;
    }

    /**
     * @see WorkbenchOKCancelDialog#validateOK()
     */
    protected boolean validateOK()
    {
        // All of the checking and the write-back happen in validateName; a false result comes only
        // after a warning message has been shown.
        return validateName();
    }
}
