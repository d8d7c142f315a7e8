package com.sap.xmii.xacute.editors.animation.dialogs;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.animation.PropertyEntry;
import com.sap.xmii.xacute.animation.PropertyEntryList;
import com.sap.xmii.xacute.editors.animation.components.PropertyEntryTable;
import com.sap.xmii.xacute.editors.shared.components.AddEditDeleteButtonPanel;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;

import javax.swing.BorderFactory;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * Dialog that lists a PropertyEntryList in a table and lets the user add, edit or delete entries
 * in place; every change is made directly on the list passed in, so Cancel does not undo it.
 */
public class PropertyEditorDialog extends WorkbenchOKCancelDialog implements ActionListener
    {
    private PropertyEntryTable table;
    private PropertyEntryList propertyEntryList;
    private AddEditDeleteButtonPanel panelAddEditDelete;

    private boolean bAllowDelete = false;
    private boolean bAllowAdd    = false;

    private boolean bForceReadOnly = false;
    private boolean bForcedReadOnly = false;

    /**
     * Constructor.
     * @param parentFrame The parent frame so that this dialog can be the parent of another dialog.
     * @param Context The context of what is being edited.
     * @param Title The title for the dialog.
     * @param AllowDelete Is it allowed to delete from the context?
     * @param AllowAdd Is it allowed to add to the context?
     * @param ForceReadOnly If true, then the user will have the choice of allowed values to select as read only.
     * If false, then we will disable and pre-select them.
     * @param ForcedReadOnly If ForceReadOnly is false, then this determines if the value should be read only.
     */
    public PropertyEditorDialog(Frame parentFrame, PropertyEntryList Context, String Title,
        boolean AllowDelete, boolean AllowAdd, boolean ForceReadOnly, boolean ForcedReadOnly)
        {
        super(parentFrame, Title, true);
        this.getContentPane().setSize(640,506);
        setSize(640,506);
        setModal(true);
        setResizable(false);

        propertyEntryList = Context;
        // The caller's list is sorted in place before the table is built, so the table's row
        // indexes match list positions from the start.
        Collections.sort(propertyEntryList);
        bAllowDelete = AllowDelete;
        bAllowAdd    = AllowAdd;
        bForceReadOnly = ForceReadOnly;
        bForcedReadOnly = ForcedReadOnly;

        panelAddEditDelete = new AddEditDeleteButtonPanel(this);

        panelAddEditDelete.setAddButtonEnabled(bAllowAdd);
        panelAddEditDelete.setDeleteButtonEnabled(bAllowDelete);

        this.setBackground(Color.WHITE);
        this.getContentPane().setBackground(Color.WHITE);
        this.getRootPane().setBackground(Color.WHITE);
        
        // The table shares the same list object, so table row N and propertyEntryList index N
        // refer to the same entry only while the list stays sorted after every change.
        table = new PropertyEntryTable(Context);

        JScrollPane scroller = new WorkbenchScrollPane(table,
            WorkbenchScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
            WorkbenchScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);

        scroller.setBackground(Color.WHITE);
        scroller.getViewport().setBackground(Color.WHITE);
        
        JPanel panelTop = new GroupPanel(new BorderLayout());
        panelTop.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XGRP_PROPERTIES")));

        panelTop.add(scroller, BorderLayout.CENTER);
        panelTop.add(panelAddEditDelete, BorderLayout.PAGE_END);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(okPanel, BorderLayout.PAGE_END);
        getContentPane().add(panelTop, BorderLayout.CENTER);

        // A double-click edits whatever row is selected; if no row is selected the user gets the
        // same "no item selected" message as the Edit button.
        table.addMouseListener(new MouseAdapter()
            {
            @Override public void mouseClicked(MouseEvent e)
                {
                if (e.getClickCount() == 2)
                    handleEdit();
                }
            });
        }

    /**
     * The entry is added to the list only when the detail dialog ends with OK, so a cancelled add
     * leaves the list untouched.
     */
    private void handleAdd()
        {
        PropertyEntry propertyEntry = new PropertyEntry();

        PropertyDetailDialog dialog = new PropertyDetailDialog(this, propertyEntry, Workbench.getLocalizer().getLabel("XFLD_OUTPUT_TYPE"), bForceReadOnly
            , bForcedReadOnly);
        dialog.show();

        if (dialog.wasOKPressed())
            {
            // Add the item
            propertyEntryList.add(propertyEntry);

            // Sort
            Collections.sort(propertyEntryList);

            // Refresh
            table.updateUI();
            }
        }

    private void handleDelete()
        {
        // A result of -1 means no row is selected; that case shows a warning rather than removing
        // anything.
        int nRow = table.getSelectedRow();

        if (nRow >= 0)
            {
            // A result of 0 is taken as confirmation; any other result leaves the list as it is.
            if (WorkbenchOptionPane.showConfirmDialog(
                this,
                Workbench.getLocalizer().getMessage("ARE_YOU_SURE"), Workbench.getLocalizer().getLabel("XTIT_DELETE_ITEM")) == JOptionPane.YES_OPTION)
                {
                // Remove the item
                propertyEntryList.remove(nRow);

                // Sort
                Collections.sort(propertyEntryList);

                // Refresh
                table.updateUI();
                }
            }
        else
            {
            WorkbenchOptionPane.showMessageDialog(
                this,
                 Workbench.getLocalizer().getError("NO_ITEM_SELECTED"),
                 Workbench.getLocalizer().getLabel("XTIT_PROPERTY_EDITOR"),
                 JOptionPane.WARNING_MESSAGE);
            }
        }

    /**
     * The selected entry is edited in place, and the list is re-sorted whether or not OK was
     * pressed, because the detail dialog may already have changed the sort key.
     */
    private void handleEdit()
        {
        int nRow = table.getSelectedRow();

        if (nRow >= 0)
            {
            PropertyDetailDialog dialog = new PropertyDetailDialog(this, propertyEntryList.getPropertyEntry(nRow), Workbench.getLocalizer().getLabel("XFLD_READ_ONLY"), bForceReadOnly
                , bForcedReadOnly);
            dialog.show();

            // Sort the list.
            Collections.sort(propertyEntryList);

            // Update the table.
            table.updateUI();
            }
        else
            {
            WorkbenchOptionPane.showMessageDialog(
                this,
                 Workbench.getLocalizer().getError("NO_ITEM_SELECTED"),
                 Workbench.getLocalizer().getLabel("XTIT_PROPERTY_EDITOR"),
                 JOptionPane.WARNING_MESSAGE);
            }
        }

    public boolean wasOKPressed()
        {
        return bWasOKPressed;
        }

    /**
     * Events not sent with an ID of 100, 101 or 102 go to the base dialog, which handles its own
     * OK and Cancel buttons.
     */
    public void actionPerformed(ActionEvent e)
        {
        // Event IDs sent by the add/edit/delete button panel.
        if (e.getID() == 102)
            handleEdit();
        else if (e.getID() == 101)
            handleDelete();
        else if (e.getID() == 100)
            handleAdd();
        else
            super.actionPerformed(e);
        }

    /**
     * Enables/disables the entire panel.
     * @param flag Set where or not to set the enabled state of the dialog.
     */
    public void setEnabled(boolean flag)
        {
        panelAddEditDelete.getAddButton().setEnabled(flag);
        panelAddEditDelete.getDeleteButton().setEnabled(flag);
        panelAddEditDelete.getEditButton().setEnabled(flag);
        okPanel.getOKButton().setEnabled(flag);
        }
    }
