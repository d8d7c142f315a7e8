package com.sap.xmii.xacute.editors.transaction.dialogs.varianteditor;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.xacute.editors.shared.components.AddEditDeleteButtonPanel;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.transaction.dialogs.MapTableModel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.event.TableModelListener;

/**
 * Panel that edits a map of named values in a table with add, edit and delete buttons. Names can
 * be edited in the table; values too when the model holds strings, otherwise a value dialog
 * edits them.
 */
public class MapEditorPanel extends javax.swing.JPanel implements ActionListener
{
    private MapTableModel model;
    private JTable table;
    private AddEditDeleteButtonPanel buttonPanel = new AddEditDeleteButtonPanel(this);

    public MapEditorPanel(MapTableModel model)
    {
        super(new BorderLayout());
        this.model = model;
        table = new JTable(model);
        table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        table.getTableHeader().setReorderingAllowed(false);
        table.addMouseListener(new MouseAdapter()
        {
            public void mouseClicked(MouseEvent e)
            {
                if (e.getClickCount() == 2 && !getMapTableModel().isLimitToStringValue())
                {
                    editEntry();
                }
            }
        });
        buttonPanel.setEditButtonVisible(!model.isLimitToStringValue());
        WorkbenchScrollPane pane = new WorkbenchScrollPane(table);
        pane.setPreferredSize(new Dimension(250, 80));
        add(pane, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.PAGE_END);
    }

    public MapTableModel getMapTableModel()
    {
        return model;
    }

    /**
     * The table of the entries.
     */
    public JTable getEnclosedTable()
    {
        return table;
    }

    /**
     * The components of this panel in focus order.
     */
    public List<Component> getFocusList()
    {
        List<Component> focusList = new ArrayList<Component>();
        focusList.add(table);
        focusList.add(buttonPanel.getAddButton());
        if (buttonPanel.getEditButton().isVisible())
        {
            focusList.add(buttonPanel.getEditButton());
        }
        focusList.add(buttonPanel.getDeleteButton());
        return focusList;
    }

    public void addTableModelListener(TableModelListener l)
    {
        model.addTableModelListener(l);
    }

    public void setEnabled(boolean enabled)
    {
        super.setEnabled(enabled);
        table.setEnabled(enabled);
        buttonPanel.setEnabled(enabled);
    }

    public void actionPerformed(ActionEvent e)
    {
        if (table.isEditing())
        {
            table.getCellEditor().stopCellEditing();
        }
        if (e.getID() == 100)
        {
            addEntry();
        }
        else if (e.getID() == 102)
        {
            editEntry();
        }
        else if (e.getID() == 101 && table.getSelectedRow() > -1)
        {
            model.remove(table.getSelectedRow());
        }
    }

    /**
     * Asks for the name of a new entry (and its value when the map does not hold strings) and
     * adds it; a name already in the map is refused.
     */
    protected void addEntry()
    {
        String name = JOptionPane.showInputDialog(this, Workbench.getLocalizer().getLabel("XFLD_NAME"));
        if (StringUtil.isNullOrEmpty(name) || name.trim().length() == 0)
        {
            return;
        }
        if (model.getMap().containsKey(name.trim()))
        {
            WorkbenchOptionPane.showErrorDialog(this, Workbench.getLocalizer().getError("NAME_ALREADY_EXISTS"));
            return;
        }
        if (model.isLimitToStringValue())
        {
            model.put(name, "");
            return;
        }
        VariantData value = editValue(name, new VariantData(""));
        if (value != null)
        {
            model.put(name, value);
        }
    }

    private void editEntry()
    {
        int row = table.getSelectedRow();
        if (row < 0 || !isEnabled())
        {
            return;
        }
        String name = (String) model.getValueAt(row, 0);
        try
        {
            VariantData value = editValue(name, new VariantData(model.getMap().get(name)));
            if (value != null)
            {
                model.put(name, value);
            }
        }
        catch (Exception ex)
        {
            ConsoleLogger.error(ex);
        }
    }

    private VariantData editValue(String name, VariantData value)
    {
        VariantDataEditorDialog dialog = new VariantDataEditorDialog(GUIUtils.getFrame(this), name, value, false,
                false, false, VariantDataEditorDialog.ENTRY_TYPES);
        dialog.setVisible(true);
        return dialog.bWasOKPressed ? dialog.getVariantData() : null;
    }
}
