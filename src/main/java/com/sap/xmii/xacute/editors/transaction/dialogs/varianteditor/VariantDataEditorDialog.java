package com.sap.xmii.xacute.editors.transaction.dialogs.varianteditor;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.transaction.dialogs.VariantDataEditor;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Modal dialog that edits one value (a VariantData) with the editor of its type. The type can be
 * chosen from a given list of types; changing it converts the value where possible. OK is refused
 * while the value does not fit its type.
 */
public class VariantDataEditorDialog extends WorkbenchOKCancelDialog
{
    /** Schema names of the types an entry of a list or map can have. */
    public static final String[] ENTRY_TYPES = {
        VariantDataTypes.STRING.getSchemaName(), VariantDataTypes.INTEGER.getSchemaName(),
        VariantDataTypes.LONG.getSchemaName(), VariantDataTypes.DOUBLE.getSchemaName(),
        VariantDataTypes.FLOAT.getSchemaName(), VariantDataTypes.SHORT.getSchemaName(),
        VariantDataTypes.BYTE.getSchemaName(), VariantDataTypes.BOOLEAN.getSchemaName(),
        VariantDataTypes.CALENDAR.getSchemaName(), VariantDataTypes.XML.getSchemaName(),
        VariantDataTypes.PASSWORD.getSchemaName() };

    private VariantDataEditor editor;
    private JTextField nameField;
    private JComboBox typeBox = null;

    /**
     * Edits the value of the named variable; its type stays as it is.
     */
    public VariantDataEditorDialog(Frame parentFrame, String name, VariantData value)
    {
        this(parentFrame, name, value, false, false, true, null);
    }

    /**
     * @param name name of the value, shown in the title, or in a field when showName is set
     * @param readonly the value can only be viewed
     * @param showName shows the name in a field above the value
     * @param lockType keeps the type of the value; otherwise it is chosen from types
     * @param types schema names of the types to choose from; null or empty keeps the type too
     */
    public VariantDataEditorDialog(Frame parentFrame, String name, VariantData value, boolean readonly,
            boolean showName, boolean lockType, String[] types)
    {
        super(parentFrame, StringUtil.isNullOrEmpty(name) || showName ? Workbench.getLocalizer().getLabel(
                "XTIT_EDIT_VALUE") : name, true);
        VariantData initial = (value == null) ? new VariantData() : value;
        editor = new VariantDataEditor(this, initial);
        editor.setEnabled(!readonly);
        okPanel.setOKButtonEnabled(!readonly);

        nameField = new WorkbenchTextField(name == null ? "" : name, 20);
        nameField.setEditable(false);

        if (!lockType && types != null && types.length > 0)
        {
            typeBox = new JComboBox(types);
            String current = initial.getType().getSchemaName();
            for (int i = 0; i < types.length; i++)
            {
                if (VariantDataTypes.safeGetTypeFromSchema(types[i]) == initial.getType())
                {
                    current = types[i];
                }
            }
            typeBox.setSelectedItem(current);
            typeBox.setEnabled(!readonly);
            typeBox.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent e)
                {
                    editor.updateType((String) typeBox.getSelectedItem());
                    pack();
                }
            });
        }
        layoutComponents(showName);
    }

    private void layoutComponents(boolean showName)
    {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = ActionUtilities.standardRectangleInsets;
        c.anchor = GridBagConstraints.LINE_START;
        c.gridy = 0;
        if (showName)
        {
            panel.add(Workbench.getLocalizer().getJLabel("XFLD_NAME", nameField), c);
            c.fill = GridBagConstraints.HORIZONTAL;
            c.weightx = 1.0;
            panel.add(nameField, c);
            c.gridy++;
        }
        if (typeBox != null)
        {
            c.fill = GridBagConstraints.NONE;
            c.weightx = 0.0;
            panel.add(Workbench.getLocalizer().getJLabel("XFLD_TYPE", typeBox), c);
            panel.add(typeBox, c);
            c.gridy++;
        }
        c.gridwidth = 2;
        c.fill = GridBagConstraints.BOTH;
        c.weightx = 1.0;
        c.weighty = 1.0;
        panel.add(editor, c);

        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints d = new GridBagConstraints();
        d.gridy = 0;
        d.weightx = 1.0;
        d.weighty = 1.0;
        d.fill = GridBagConstraints.BOTH;
        getContentPane().add(panel, d);
        d.gridy++;
        d.weighty = 0.0;
        d.fill = GridBagConstraints.HORIZONTAL;
        getContentPane().add(okPanel, d);
        setMinimumSize(new Dimension(380, 160));
        pack();
        setLocationRelativeTo(getOwner());
    }

    /**
     * The edited value.
     */
    public VariantData getVariantData()
    {
        return editor.getCurrentValue();
    }

    protected boolean validateOK()
    {
        if (!editor.validateData())
        {
            WorkbenchOptionPane.showErrorDialog(this, Workbench.getLocalizer().getError("INVALID_DATA_FOR_TYPE"));
            return false;
        }
        return true;
    }
}
