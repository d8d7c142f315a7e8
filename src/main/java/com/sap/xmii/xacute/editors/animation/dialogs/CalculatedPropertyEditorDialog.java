package com.sap.xmii.xacute.editors.animation.dialogs;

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
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

/**
 * Dialog used to edit Calculated Property lists
 */
public class CalculatedPropertyEditorDialog
    extends WorkbenchOKCancelDialog
    implements ActionListener
{
    // Calculated PropertyEntry List table
    private PropertyEntryTable table;
    /**
     * The input properties offered to expressions, kept separate from the calculated list this
     * dialog edits.
     */
    private PropertyEntryList propertyEntryList;
    private PropertyEntryList calculatedPropertyEntryList;

    // Add, edit and delete buttons
    private AddEditDeleteButtonPanel panelAddEditDelete;
    
    private boolean bAllowDelete = false;;
    private boolean bAllowAdd = false;

  private boolean bForceReadOnly=false;
  private boolean bForcedReadOnly=false;
  
    /**
     * Constructor used to edit a set of properties.
     * @param owner the owning Frame
     * @param PropertyList the input properties list
     * @param CalculatedPropertyList the calculated properties list to edit
     * @param Title the title of the dialog
     * @param AllowDelete whether or not to allow property deletion from the list - affects 'delete' button
     * @param AllowAdd whether or not to allow property addition to the list - affects 'add' button
     * @param ForceReadOnly read-only flag passed to the detail dialogs
     * @param ForcedReadOnly forced read-only flag passed to the detail dialogs
     */
    public CalculatedPropertyEditorDialog(Frame owner, PropertyEntryList PropertyList, PropertyEntryList CalculatedPropertyList, String Title, boolean AllowDelete, boolean AllowAdd, boolean ForceReadOnly, boolean ForcedReadOnly)
    {
        // setSize is overridden by the pack call at the end of the constructor.
        super(owner, Title, true);
        setSize(725, 510);
        setModal(true);
        setResizable(false);

        propertyEntryList = PropertyList;
        calculatedPropertyEntryList = CalculatedPropertyList;

        bAllowDelete = AllowDelete;
        bAllowAdd = AllowAdd;
        bForceReadOnly = ForceReadOnly;
        bForcedReadOnly = ForcedReadOnly;
        
        // Add buttons
        panelAddEditDelete = new AddEditDeleteButtonPanel(this);

        // Set enable/disable delete and add buttons
        panelAddEditDelete.setAddButtonEnabled(bAllowAdd);
        // The edit button is not set here, so it stays in whatever state AddEditDeleteButtonPanel
        // gives it by default.
        panelAddEditDelete.setDeleteButtonEnabled(bAllowDelete);

        setBackground(Color.WHITE);
        getContentPane().setBackground(Color.WHITE);
        getRootPane().setBackground(Color.WHITE);

        table = new PropertyEntryTable(CalculatedPropertyList);
        JScrollPane scroller = new WorkbenchScrollPane(table,
                                                       JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                                                       JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        scroller.setBackground(Color.WHITE);
        scroller.getViewport().setBackground(Color.WHITE);

        JPanel panelTop = new GroupPanel(new BorderLayout());
        panelTop.setBorder(BorderFactory.createTitledBorder(localizer.getLabel("XGRP_PROPERTIES")));
        panelTop.add(scroller, BorderLayout.CENTER);
        panelTop.add(panelAddEditDelete, BorderLayout.PAGE_END);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(okPanel, BorderLayout.PAGE_END);
        getContentPane().add(panelTop, BorderLayout.CENTER);

        // Add mouse listener for double click handling
        table.addMouseListener(new java.awt.event.MouseAdapter()
        {
            // A double click runs the same path as the edit button, including the warning when no
            // row is selected.
            public void mouseClicked(MouseEvent e) {if (e.getClickCount() == 2) handleEdit();}
        });

        // Close the dialog on Escape
        okPanel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0),"escape");
        // Escape only disposes the dialog and never touches the lists; calculated entries already
        // changed through the detail dialog stay changed.
        okPanel.getActionMap().put("escape", new AbstractAction()
        {
            public void actionPerformed(ActionEvent e)
            {
                CalculatedPropertyEditorDialog.this.dispose();
            }
        });

        this.pack();

    }


    /**
     * Adds to the list only when the detail dialog reports OK, so a cancelled add leaves the
     * calculated list unchanged.
     */
    private void handleAdd()
    {
        PropertyEntry propertyEntry = new PropertyEntry();
        // The dialog is modal, so show blocks until it closes and propertyEntry is complete when
        // the OK check runs.
        CalculatedPropertyDetailDialog dialog = new CalculatedPropertyDetailDialog(this, propertyEntryList, propertyEntry, "Output:", bForceReadOnly, bForcedReadOnly);

        // If add was disabled, the dialog should be read only
        dialog.setEnabled(panelAddEditDelete.getAddButton().isEnabled());
        dialog.show();

        if (dialog.wasOKPressed ())
        {
            calculatedPropertyEntryList.add(propertyEntry);
            // updateUI makes the table repaint to show the changed list contents.
            table.updateUI();
        }
    }

    private void handleDelete()
    {
        // Get the index of the selected row
        int nRow = table.getSelectedRow();

        // If nothing is selected inform the user.
        if (nRow < 0)
        {
            WorkbenchOptionPane.showMessageDialog(this,
                                localizer.getError("NO_ITEM_SELECTED"),
                                localizer.getLabel("XTIT_PROPERTY_EDITOR"),
                                JOptionPane.WARNING_MESSAGE);
        }
        else
        {
            if (WorkbenchOptionPane.showConfirmDialog(this, localizer.getMessage ("ARE_YOU_SURE"), localizer.getLabel("XTIT_DELETE_ITEM"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION)
            {
                // nRow is a view row index; using it as a list index assumes the table is not
                // sorted or filtered.
                calculatedPropertyEntryList.remove(nRow);
                table.updateUI();
            }
        }
    }

    private void handleEdit()
    {
        // Get the index of the selected row
        int nRow = table.getSelectedRow();

        // If nothing is selected inform the user.
        if (nRow < 0)
        {
            WorkbenchOptionPane.showMessageDialog(this,
                                localizer.getError("NO_ITEM_SELECTED"),
                                localizer.getLabel("XTIT_PROPERTY_EDITOR"),
                                JOptionPane.WARNING_MESSAGE);
        }
        else
        {
            // If edit was disabled, the property detail dialog should be read only
            CalculatedPropertyDetailDialog dialog = new CalculatedPropertyDetailDialog(this, propertyEntryList, calculatedPropertyEntryList.getPropertyEntry(nRow), "Read Only:", bForceReadOnly, bForcedReadOnly);
            // The entry is edited in place, so there is no OK check here: changes made in the
            // detail dialog already live in the list. A disabled edit button makes the detail
            // dialog read-only.
            dialog.setEnabled(panelAddEditDelete.getEditButton().isEnabled());
            dialog.show();
            table.updateUI();
        }
    }

    public boolean wasOKPressed ()
    {
        return bWasOKPressed;
    }


    /**
     * These IDs come from AddEditDeleteButtonPanel; any other ID, such as OK or Cancel, goes to
     * the superclass.
     */
    public void actionPerformed(ActionEvent e)
    {
        // 102 = edit, 101 = delete, 100 = add
        if (e.getID() == 102)
            handleEdit();
        else
          if (e.getID() == 101)
              handleDelete();
          else
            if (e.getID() == 100)
                handleAdd();
            else
              super.actionPerformed(e);
    }

    /**
     * Turns off editing through add, delete, edit and OK; the table and Cancel stay usable.
     */
    public void setEnabled(boolean flag)
    {
        panelAddEditDelete.getAddButton().setEnabled(flag);
        panelAddEditDelete.getDeleteButton().setEnabled(flag);
        panelAddEditDelete.getEditButton().setEnabled(flag);
        this.okPanel.getOKButton().setEnabled(flag);
    }
}
