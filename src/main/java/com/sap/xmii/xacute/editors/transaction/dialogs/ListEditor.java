/*
 * A panel for editing the entries of a list value, kept in a DefaultListModel in the order shown.
 * The constructor copies the given values into the model and adds up and down buttons to the
 * add/edit/delete panel, with this panel as the listener. actionPerformed branches on the event ID
 * for add, edit and delete, and on the source for moving up or down. Adding and editing both go
 * through editValue, a modal value dialog that returns null when cancelled. Double-clicking a row
 * also edits it.
 */
package com.sap.xmii.xacute.editors.transaction.dialogs;

import com.sap.lhcommon.common.PrimitiveVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.xacute.editors.shared.components.AddEditDeleteButtonPanel;
import com.sap.xmii.xacute.editors.shared.components.GUIResources;
import com.sap.xmii.xacute.editors.transaction.dialogs.varianteditor.VariantDataEditorDialog;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;

/**
 * Panel that edits the entries of a list value. Entries are added and edited in a value dialog
 * (any type but binary, list and map), deleted and moved up or down; the list model holds the entries.
 */
public class ListEditor extends JPanel implements ActionListener
{
    private Window parentWindow;
    /**
     * The entries live only in this model; callers read the result through getEditor().getModel().
     */
    private DefaultListModel model = new DefaultListModel();
    private JList list = new JList(model);
    private AddEditDeleteButtonPanel buttonPanel = new AddEditDeleteButtonPanel(this);
    private JButton upButton = new JButton(GUIResources.getMoveUpLabel());
    private JButton downButton = new JButton(GUIResources.getMoveDownLabel());

    public ListEditor(Window parentWindow, List<PrimitiveVariantData> values)
    {
        super(new BorderLayout());
        this.parentWindow = parentWindow;
        // Values are copied into the model in order; later edits change the model, not the list
        // passed in.
        for (int i = 0; i < values.size(); i++)
        {
            model.addElement(values.get(i));
        }
        // Single selection means every command acts on exactly one index.
        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() == 2)
                {
                    editEntry();
                }
            }
        });
        upButton.addActionListener(this);
        downButton.addActionListener(this);
        buttonPanel.add(upButton);
        buttonPanel.add(downButton);
        add(new WorkbenchScrollPane(list), BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.PAGE_END);
    }

    /**
     * The list of the entries; its model holds them.
     */
    public JList getEditor()
    {
        return list;
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        list.setEnabled(enabled);
        buttonPanel.setEnabled(enabled);
        upButton.setEnabled(enabled);
        downButton.setEnabled(enabled);
    }

    public void actionPerformed(ActionEvent e)
    {
        // The selected index is read once, before any branch, and is -1 when nothing is selected.
        int index = list.getSelectedIndex();
        if (e.getID() == 100)
        {
            // The dialog for a new entry starts from an empty string value; on OK the entry is
            // appended at the end and selected.
            VariantData value = editValue(new VariantData(""));
            if (value != null)
            {
                model.addElement(value);
                list.setSelectedIndex(model.getSize() - 1);
            }
        }
        else if (e.getID() == 102)
        {
            editEntry();
        }
        else if (e.getID() == 101)
        {
            // Delete needs a selection and removes that entry at once, without asking for
            // confirmation.
            if (index > -1)
            {
                model.remove(index);
            }
        }
        else if (e.getSource() == upButton && index > 0)
        {
            // Moves the entry up by removing it and reinserting it one place earlier, e.g. from
            // index 2 to 1, and the selection follows it; index 0 cannot move up.
            model.add(index - 1, model.remove(index));
            list.setSelectedIndex(index - 1);
        }
        else if (e.getSource() == downButton && index > -1 && index < model.getSize() - 1)
        {
            // Moves the entry down only when it is not the last one, e.g. with 3 entries index 1
            // moves to 2, and the selection follows it.
            model.add(index + 1, model.remove(index));
            list.setSelectedIndex(index + 1);
        }
    }

    private void editEntry()
    {
        int index = list.getSelectedIndex();
        // Returns early when the panel is disabled, because this method can be reached by
        // double-click as well as by the edit button.
        if (index < 0 || !isEnabled())
        {
            return;
        }
        try
        {
            // The dialog edits a new VariantData built from the entry, and the model entry is
            // replaced only on OK; if that fails, the error is logged and the entry stays as it
            // was.
            VariantData value = editValue(new VariantData((PrimitiveVariantData) model.get(index)));
            if (value != null)
            {
                model.set(index, value);
            }
        }
        catch (Exception ex)
        {
            ConsoleLogger.error(ex);
        }
    }

    /**
     * Shows the value dialog; the edited value, or null when it was cancelled.
     */
    private VariantData editValue(VariantData value)
    {
        // The value dialog needs a Frame owner: the parent window when it is a Frame, otherwise
        // the workbench main frame.
        Frame frame = (parentWindow instanceof Frame) ? (Frame) parentWindow : WorkbenchFrame.getInstance();
        VariantDataEditorDialog dialog = new VariantDataEditorDialog(frame,
                Workbench.getLocalizer().getLabel("XTIT_LIST_ENTRY"), value, false, false, false,
                VariantDataEditorDialog.ENTRY_TYPES);
        dialog.setVisible(true);
        return dialog.bWasOKPressed ? dialog.getVariantData() : null;
    }
}
