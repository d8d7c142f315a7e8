/*
 * Edits an MDO's description, its custom name/value properties and its debug flag inside the
 * workbench. The constructor creates and lays out the widgets, populate copies values from an
 * MDODefinitionInfo into them, and setupTemplateUpdaters attaches listeners that write each change
 * back to the file FileHolder currently holds and mark that file as changed. The Add, Edit and
 * Delete actions only change the table model, and its listener rebuilds the whole property map
 * from the rows. If the listeners are attached before populate runs, the text and rows that
 * populate sets also fire them and mark the file changed.
 */
package com.sap.xmii.mdo.gui;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.ParameterPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.AbstractCustomPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchParametersTable;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.MDODefinitionInfo;
import com.sap.xmii.mdo.core.MDODefinition;
import com.sap.xmii.mdo.core.ObjectMeta;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.text.BadLocationException;

/**
 * This panel presents the editable properties of an MDO: description,
 * custom properties and debug mode.
 */
public class MDOPropertiesPanel extends AbstractCustomPanel
{
    private JTextArea descriptionArea;
    /**
     * mapEditor is built on this model, so the casts of mapEditor.getModel() in the add and edit
     * actions and the direct use of tableModel in delete all reach the same rows.
     */
    private DefaultTableModel tableModel;
    private JTable mapEditor;
    private JButton addButton, editButton, deleteButton;
    private JCheckBox debugModeButton;



    public MDOPropertiesPanel()
    {
        super();
        createLayoutObjects();
        layoutObjects();

    }

    @Override
    protected void createLayoutObjects()
    {
        descriptionArea = new JTextArea(6, 30);
        
        tableModel = new DefaultTableModel();
        tableModel.addColumn(Workbench.getLocalizer().getLabel("XCOL_NAME"));
        tableModel.addColumn(Workbench.getLocalizer().getLabel("XCOL_VALUE"));
        // Only the value column can be edited in the cell; names change only through the Add
        // dialog, which keeps the duplicate-name check in one place.
        mapEditor = new WorkbenchParametersTable(tableModel) {
            @Override
            public boolean isCellEditable(int rowIndex, int colIndex) {
                if (colIndex == 0) {
                    return false;
                } else {
                    return true;
                }
            }
        };
        
        addButton = new JButton(new AddRowAction());
        editButton = new JButton(new EditRowAction());
        deleteButton = new JButton(new DeleteRowAction());

        debugModeButton = new JCheckBox();
    }

    private class AddRowAction extends AbstractAction {
        public AddRowAction() {
            putValue(AbstractAction.NAME, Workbench.getLocalizer().getLabel("XBUT_ADD"));
        }

        public void actionPerformed(ActionEvent e) {
            // Finishing an in-progress cell edit first pushes the typed value into the model
            // before the model is read or changed.
            if (mapEditor.isEditing()) {
                mapEditor.getCellEditor().stopCellEditing();
            }
                
            NameValueDialog dialog = new NameValueDialog(WorkbenchFrame.getInstance());
            dialog.setTitle(Workbench.getLocalizer().getLabel("XTIT_CUSTOM_PROP"));
            dialog.setName("");
            dialog.setValue("");
            dialog.setVisible(true);            
            
            // The same dialog is shown again after an empty name or a refused override.
            // bWasOKPressed is cleared before each re-show so an earlier OK does not keep the loop
            // running.
            while (dialog.wasOKPressed()) {
                String name = dialog.getName();
                String sVal = dialog.getValue();

                // The lookup runs before the empty check, but its result is only used once the
                // name is known to be non-empty.
                int idx = indexOf(name);
                if (StringUtil.isNullOrEmpty(name)) {
                    WorkbenchOptionPane.showErrorDialog(MDOPropertiesPanel.this, Workbench.getLocalizer().getError("NO_NAME_DEFINED"));
                    dialog.bWasOKPressed = false;
                    dialog.setVisible(true);
                } else if (idx <= -1) {
                    // Just add
                    ((DefaultTableModel) mapEditor.getModel()).addRow(new Object[] { name, sVal});
                    // A new name is appended as the last row.
                    break;
                } else {
                    // Confirm, then override
                    int result = WorkbenchOptionPane.showConfirmDialog(MDOPropertiesPanel.this,
                            Workbench.getLocalizer().getMessage("CONFIRM_ROW_OVERRIDE"));
                    if (result == JOptionPane.OK_OPTION) {
                        ((DefaultTableModel) mapEditor.getModel()).removeRow(idx);
                        ((DefaultTableModel) mapEditor.getModel()).insertRow(idx, new Object[] { name, sVal});
                        break;
                    } else {
                        dialog.bWasOKPressed = false;
                        dialog.setVisible(true);
                    }
                }
            }
        }
    }

    /**
     * Scans column 0 from the top and stops at the first exact, case-sensitive match. For names
     * "a", "b", "a", the key "a" gives 0 and "c" gives -1. A null key gives -1 without scanning.
     */
    private int indexOf(String key) {
        if (key == null) {
            return -1;
        }
        DefaultTableModel model = (DefaultTableModel) mapEditor.getModel();
        String iter;
        int keyIdx = -1;
        for (int i = 0; keyIdx == -1 && i < model.getRowCount(); i++) {
            iter = (String) model.getValueAt(i, 0);
            if (key.equals(iter)) {
                keyIdx = i;
            }
        }
        return keyIdx;
    }

    private class EditRowAction extends AbstractAction {
        public EditRowAction() {
            putValue(AbstractAction.NAME, Workbench.getLocalizer().getLabel("XBUT_EDIT"));
        }

        public void actionPerformed(ActionEvent e) {
            if (mapEditor.isEditing()) {
                mapEditor.getCellEditor().stopCellEditing();
            }
            
            // With no row selected the action does nothing.
            int iRow = mapEditor.getSelectedRow();
            if (iRow > -1) {
                String name = (String) mapEditor.getModel().getValueAt(iRow, 0);
                String data = (String) mapEditor.getModel().getValueAt(iRow, 1);
                NameValueDialog dialog = new NameValueDialog(WorkbenchFrame.getInstance());
                dialog.setTitle(Workbench.getLocalizer().getLabel("XTIT_CUSTOM_PROP"));
                // The name field is disabled, so in practice only the value changes. The row is
                // removed and reinserted at the same index to keep the order.
                dialog.setNameEnabled(false);
                dialog.setName(name);
                dialog.setValue(data);
                dialog.setVisible(true);
                while (dialog.wasOKPressed()) {
                    name = dialog.getName();
                    data = dialog.getValue();
                    if (!StringUtil.isNullOrEmpty(name)) {
                        ((DefaultTableModel) mapEditor.getModel()).removeRow(iRow);
                        ((DefaultTableModel) mapEditor.getModel()).insertRow(iRow, new Object[] { name, data });
                        break;
                    } else {
                        WorkbenchOptionPane.showErrorDialog(MDOPropertiesPanel.this,
                                Workbench.getLocalizer().getError("NO_NAME_DEFINED"));
                        dialog.bWasOKPressed = false;
                        dialog.setVisible(true);
                    }
                }
            }
        }
    }

    private class DeleteRowAction extends AbstractAction {
        public DeleteRowAction() {
            putValue(AbstractAction.NAME, Workbench.getLocalizer().getLabel("XBUT_DELETE"));
        }

        public void actionPerformed(ActionEvent e) {
            if (mapEditor.isEditing()) {
                mapEditor.getCellEditor().stopCellEditing();
            }
            // Rows are removed from the highest selected index down so that earlier removals do
            // not shift rows still waiting to be removed. With {1, 3} selected, index 3 goes first
            // and then 1. In ascending order, removing 1 would move the old row 4 into index 3.
            int[] selectedIdx = mapEditor.getSelectedRows();
            for (int i = selectedIdx.length - 1; i >= 0; i--) {
                tableModel.removeRow(selectedIdx[i]);
            }
        }
    }
    
    @Override
    protected void layoutObjects()
    {
        JPanel innerPanel = new JPanel();
        innerPanel.setLayout(new GridBagLayout());
        // Two-column grid: labels in column 0 with weight 0.1 and editors in column 1 with weight
        // 0.4, one property per gridy.
        GridBagConstraints c = new GridBagConstraints();

        // Description
        c.gridx = 0;
        c.gridy = 0;
        c.insets = ParameterPanel.parameterPanelInsets;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = 1;
        c.weightx = 0.1;
        
        innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_DESCRIPTION", descriptionArea), c);

        c.gridx++;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.4;
        JScrollPane pane = new JScrollPane(descriptionArea);
        innerPanel.add(pane, c);


        // Custom Properties
        c.gridx = 0;
        c.gridy++;

        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.1;
        innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_CUSTOM_PROPERTIES", mapEditor), c);
        
        c.gridx++;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.4;

        // The table panel takes the description scroll pane's preferred width so the two editors
        // line up, with a fixed height of 250.
        Dimension dim = new Dimension(pane.getPreferredSize().width, 250);
        JPanel panel = layoutTablePanel();
        panel.setPreferredSize(dim);
        innerPanel.add(panel, c);
        
        // Debug Mode
        c.gridx = 0;
        c.gridy++;
        
        c.gridwidth = 1;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.1;
        innerPanel.add(Workbench.getLocalizer().getJLabel("XCKL_DEBUG_MODE", debugModeButton), c);
        
        c.gridx++;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.4;
        innerPanel.add(debugModeButton, c);

        // Set
        setLayout(new BorderLayout());
        // PAGE_START keeps the grid at its preferred height at the top instead of letting
        // BorderLayout stretch it over the panel.
        add(innerPanel, BorderLayout.PAGE_START);  
    }

    /**
     * The scrolled table spans three cells on row 0 and takes all extra space. On row 1 the three
     * buttons fall into consecutive cells because gridx is left at its default relative placement.
     */
    private JPanel layoutTablePanel() {
        JPanel panel = new JPanel(new GridBagLayout());
        JScrollPane pane = new JScrollPane(mapEditor);

        GridBagConstraints c = new GridBagConstraints();
        c.insets = ActionUtilities.mediumRectangleInsets;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        c.gridy = 0;
        c.gridwidth = 3;
        panel.add(pane, c);

        c.gridy = 1;
        c.weightx = 0.5;
        c.weighty = 0.0;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = 1;
        panel.add(addButton, c);
        panel.add(editButton, c);
        panel.add(deleteButton, c);
        
        return panel;
    }
    
    @Override
    public void populate(ICategory category, IFileInfo file)
    {
        // A null or non-MDO file leaves the panel untouched.
        if (file != null && file instanceof MDODefinitionInfo) {
            MDODefinition mdo = ((MDODefinitionInfo) file).getMdoDefinition();
            this.descriptionArea.setText(mdo.getMetaData().getDescription());
            
            ObjectMeta meta = mdo.getMetaData();
            // Rows are appended to whatever the model already holds, since the model is not
            // cleared here.
            Map<String, String> props = meta.getCustomProperties();
            for (Map.Entry<String, String> entry : props.entrySet()) {
                tableModel.addRow(new Object[] {entry.getKey(), entry.getValue()});
            }
            // Edit and Delete start disabled; the selection listener enables them once a row is
            // selected.
            editButton.setEnabled(false);
            deleteButton.setEnabled(false);
            
            debugModeButton.setSelected(mdo.isDebugMode());
        }
    }

    @Override
    public void setupTemplateUpdaters()
    {

        // Every insert, remove or attribute change copies the whole text into the metadata
        // description.
        descriptionArea.getDocument().addDocumentListener(new DocumentListener(){

            private void update(DocumentEvent e)
            {
                try
                {
                   String txt = e.getDocument().getText(0,e.getDocument().getLength());
                    // The write goes to FileHolder's current file, not to the file passed to
                    // populate, and the cast assumes that file is an MDODefinitionInfo.
                    MDODefinitionInfo mdo = (MDODefinitionInfo)FileHolder.getInstance().getCurrentFile();
                    mdo.getMdoDefinition().getMetaData().setDescription(txt);
                    mdo.setHasChanges(true);
                }
                catch (BadLocationException e1)
                {

                }
            }
            @Override
            public void changedUpdate(DocumentEvent e)
            {

                update(e);
            }

            @Override
            public void insertUpdate(DocumentEvent e)
            {

                update(e);
            }

            @Override
            public void removeUpdate(DocumentEvent e)
            {

               update(e);
            }

        });
        debugModeButton.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                boolean val = ((JCheckBox) e.getSource()).isSelected();
                MDODefinitionInfo mdo = (MDODefinitionInfo) FileHolder.getInstance().getCurrentFile();
                mdo.getMdoDefinition().setDebugMode(val);
                mdo.setHasChanges(true);           
            }
        });

        // Any model change, including a single cell edit, rebuilds the full property map from
        // every row. The TreeMap keeps keys in sorted order, rows with a null or empty name are
        // skipped, and a repeated name keeps the value of its lower row. For rows ("b","1"),
        // ("a","2"), ("b","3") the result is {a=2, b=3}.
        tableModel.addTableModelListener(new TableModelListener() {
            @Override
            public void tableChanged(TableModelEvent e) {
                Map<String, String> properties = new TreeMap<String, String>();

                int n = tableModel.getRowCount();
                for (int i = 0; i < n; i++) {
                    String key = (String) tableModel.getValueAt(i, 0);
                    String value = (String) tableModel.getValueAt(i, 1);
                    if (!StringUtil.isNullOrEmpty(key)) {
                        properties.put(key, value);
                    }
                }
                MDODefinitionInfo mdo = (MDODefinitionInfo) FileHolder.getInstance().getCurrentFile();
                mdo.getMdoDefinition().getMetaData().setCustomProperties(properties);
                mdo.setHasChanges(true);
            }
        });
        
        // Edit and Delete are enabled exactly while some row is selected.
        mapEditor.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                if (mapEditor.getSelectedRow() == -1) {
                    editButton.setEnabled(false);
                    deleteButton.setEnabled(false);
                } else {
                    editButton.setEnabled(true);
                    deleteButton.setEnabled(true);                    
                }
            }
        });
            
         
    }
}
/* end class MDOPropertiesPanel */
