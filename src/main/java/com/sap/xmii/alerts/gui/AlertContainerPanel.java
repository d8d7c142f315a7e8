/*
 * Edits the container properties of the alert definition currently open in the workbench, a
 * name-to-value map, through a read-only two-column table and a name/value form with Add, Update
 * and Delete buttons. The constructor takes the current file from FileHolder, then builds and lays
 * out the widgets, and populate copies the map into the table. Selecting a row loads it into the
 * form and enables Update and Delete. actionPerformed checks names case-insensitively against the
 * table, changes the map and the table model together so they stay in step, and then marks the
 * current file as changed.
 */
package com.sap.xmii.alerts.gui;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.ParameterPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.AbstractCustomPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTable;
import com.sap.xmii.Illuminator.gui.workbench.core.AlertDefinitionInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchLocalizer;
import com.sap.xmii.alerts.core.AlertDefinition;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Iterator;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;

/**
 * 
 * <p/>
 * This Class is responsible for rendering the Container Properties that may be set for any Alert. <br/>
 * 
 *
 */
public class AlertContainerPanel extends AbstractCustomPanel implements ActionListener
{

    /**
     * Each row is one container property, with the name in column 0 and the value in column 1, in
     * the same order as the map entries or the later adds.
     */
    private JTable containerTable; // contains Container properties

    private JTextField containerNameField;
    private JTextField containerValueField;
    private JButton addPropertyButton;
    private JButton updatePropertyButton;
    private JButton deletePropertyButton;

    /**
     * Created in createLayoutObjects, so any method that uses it needs the constructor to have
     * finished.
     */
    private DefaultTableModel containerTableModel = null;
    /**
     * The localized header labels are read when the instance is created, before the constructor
     * body runs.
     */
    private final Object[] containerTableColumns = {Workbench.getLocalizer().getLabel("XCOL_NAME"),
                                                    Workbench.getLocalizer().getLabel("XCOL_VALUE")};
    private static final WorkbenchLocalizer LOCALIZER = Workbench.getLocalizer();
    /**
     * The action handler uses these indexes, while the selection listener reads the same two
     * columns with the literals 0 and 1.
     */
    private static final int NAME_COLUMN_INDEX = 0;
    private static final int VALUE_COLUMN_INDEX = 1;

    private AlertDefinitionInfo definitionInfo = null;
    /**
     * The map from getContainerProperties is changed in place with put and remove. It is not
     * rebuilt from the table.
     */
    private AlertDefinition definition = null;

    public AlertContainerPanel()
    {
        // The current file must be an AlertDefinitionInfo. Otherwise the cast throws
        // ClassCastException, and a null file makes the next line throw NullPointerException.
        definitionInfo = (AlertDefinitionInfo)FileHolder.getInstance().getCurrentFile();
        definition = definitionInfo.getAlertDefinition();

            // createLayoutObjects must run first, because layoutObjects places the table, fields
            // and buttons it creates.
            createLayoutObjects();
            layoutObjects();
    }

    @Override
    protected void createLayoutObjects()
    {

        // No cell can be edited in the table, so the form fields are the only way to change a name
        // or value.
        containerTableModel = new DefaultTableModel()
            {
                @Override
                public Class<?> getColumnClass(int columnIndex)
                {
                    return JTextField.class;
                }

                @Override
                public boolean isCellEditable(int row, int column)
                {
                    return false;
                }
            };
        containerTableModel.setColumnIdentifiers(containerTableColumns);
        containerTable = new WorkbenchTable(containerTableModel);

        containerTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
            {
                @Override
                public void valueChanged(ListSelectionEvent e)
                {
                    // Skips the intermediate events of a drag or click, so the fields are loaded
                    // once per settled selection.
                    if (e.getValueIsAdjusting()) return;
                    int selectedIdx = containerTable.getSelectedRow();
                    ConsoleLogger.debug("selected row: " + selectedIdx);
                    // When the selection is cleared (-1), the buttons stay enabled and the fields
                    // keep their text. Update and Delete therefore check the selection again
                    // themselves.
                    if (selectedIdx > -1)
                    {
                        updatePropertyButton.setEnabled(true);
                        deletePropertyButton.setEnabled(true);
                        // The cast holds because every row is filled from String keys and values
                        // or from text field contents.
                        containerNameField.setText( (String)containerTable.getValueAt(selectedIdx, 0));
                        containerValueField.setText((String)containerTable.getValueAt(selectedIdx, 1));
                    }
                }
            });
        containerNameField = new JTextField(20);
        containerValueField = new JTextField(20);
        addPropertyButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_ADD"));
        addPropertyButton.setActionCommand("Add");
        addPropertyButton.addActionListener(this);
        updatePropertyButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_UPDATE"));
        updatePropertyButton.setActionCommand("Update");
        updatePropertyButton.addActionListener(this);
        // Update and Delete start disabled and are enabled only once the listener sees a selected
        // row.
        updatePropertyButton.setEnabled(false);
        deletePropertyButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_DELETE"));
        deletePropertyButton.setActionCommand("Delete");
        deletePropertyButton.addActionListener(this);
        deletePropertyButton.setEnabled(false);
        

    }

    @Override
    protected void layoutObjects()
    {
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints c = null;
        containerTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);


        // The outer grid puts the label at (0,0) and the table at (1,0). The form then goes at
        // gridy 11 spanning two columns. GridBagLayout gives rows with no components zero height,
        // so 11 lays out directly below row 0.
        c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.insets = ParameterPanel.parameterPanelInsets;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = 1;
        c.weightx = 0.1;
        panel.add(Workbench.getLocalizer().getJLabel("XFLD_CONTAINER_PROP"), c);

        c.gridx++;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.4;
        containerTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
        JScrollPane tablePane = new JScrollPane(containerTable);
        // Fixes the scroll pane at 400x120 so the table shows a few rows and scrolls beyond that.
        tablePane.setPreferredSize(new Dimension(400, 120));
        panel.add(tablePane, c);

        // Edit panel with name/value fields and buttons
        c.gridy += 11;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.1;

        // The inner grid has three rows: name label and field in row 0, value label and field in
        // row 1, and the button strip spanning three columns in row 2.
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = ParameterPanel.parameterPanelInsets;
        gbc.anchor = GridBagConstraints.FIRST_LINE_START;
        gbc.fill = GridBagConstraints.NONE;
        gbc.gridwidth = 1;
        gbc.weightx = 0.1;

        JPanel innerPanel = new JPanel();
        innerPanel.setLayout(new GridBagLayout());

        innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_NAME", containerNameField), gbc);

        gbc.gridx++;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.4;
        innerPanel.add(containerNameField, gbc);

        gbc.gridx = 0;
        gbc.gridy++;
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.1;
        innerPanel.add(Workbench.getLocalizer().getJLabel("XFLD_VALUE", containerValueField), gbc);

        gbc.gridx++;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.4;
        innerPanel.add(containerValueField, gbc);

        gbc.gridx = 0;
        gbc.gridy++;
        gbc.gridwidth = 3;
        gbc.fill = GridBagConstraints.NONE;
        gbc.weightx = 0.1;
        JPanel subpanel = new JPanel();
        subpanel.add(addPropertyButton);
        subpanel.add(updatePropertyButton);
        subpanel.add(deletePropertyButton);
        innerPanel.add(subpanel, gbc);

        // The panel is added at PAGE_START of a BorderLayout, so it keeps its preferred height
        // instead of stretching to fill the container.
        panel.setPreferredSize(new Dimension(400, 250));
        panel.add(innerPanel, c);

        setLayout(new BorderLayout());
        add(panel, BorderLayout.PAGE_START);
    }

    /**
     * The parameters are ignored and the rows come from the definition captured at construction.
     * Rows are appended without clearing the model, so this expects the empty table left by the
     * constructor.
     */
    @Override
    public void populate(ICategory category, IFileInfo file)
    {
        Map.Entry<String, String> entry = null;
        for (Iterator<Map.Entry<String, String>> it = definition.getContainerProperties().entrySet().iterator(); it.hasNext(); ) {
            entry = it.next();
            containerTableModel.addRow(new Object[] {entry.getKey(), entry.getValue()});
        }
    }

    /**
     * Looks up the current file again at call time and does nothing if there is none.
     */
    private void trackFileChanges()
    {
        IFileInfo file = FileHolder.getInstance().getCurrentFile();
        if (file != null) file.setHasChanges(true);
    }

    @Override
    public void setupTemplateUpdaters()
    {
    }

    /**
     * Dispatches by comparing the event source with each button, not by action command.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        if (e.getSource() == addPropertyButton)
        {
            if (StringUtil.isNullOrEmpty(containerNameField.getText()))
                WorkbenchOptionPane.showErrorDialog(containerTable, "Name cannot be empty");
            else {
                // reject duplicate names
                for (int i=0; i<containerTableModel.getRowCount(); i++)
                    if (containerNameField.getText().equalsIgnoreCase((String)containerTableModel.getValueAt(i,NAME_COLUMN_INDEX))) {
                        // The name check ignores case, so with "Host" present, adding "host" is
                        // rejected. The early return also skips trackFileChanges.
                        WorkbenchOptionPane.showErrorDialog(containerTable, "Duplicate Name");
                        return;
                    }
                //add to definition and model
                containerTableModel.addRow(new Object[]{containerNameField.getText(), containerValueField.getText()});
                // Stores the name exactly as typed, matching the text placed in the table row.
                // Delete and Update later remove the map entry by that same string.
                definition.getContainerProperties().put(containerNameField.getText(), containerValueField.getText());
                containerNameField.setText("");
                containerValueField.setText("");

            }

        }
        else if (e.getSource() == updatePropertyButton)
        {
            if (StringUtil.isNullOrEmpty(containerNameField.getText()))
                WorkbenchOptionPane.showErrorDialog(containerTable, "Name cannot be empty");
            else if (containerTable.getSelectedRow() < 0)
                WorkbenchOptionPane.showMessageDialog(containerTable, "Please select a row");
            else
            {
                // The index is captured before the row is removed, because removing the selected
                // row clears the selection.
                int selectedRow = containerTable.getSelectedRow();
                // reject a name that another row already has
                for (int i=0; i<containerTableModel.getRowCount(); i++)
                    if (i != selectedRow && containerNameField.getText().equalsIgnoreCase((String)containerTableModel.getValueAt(i,NAME_COLUMN_INDEX))) {
                        // Same case-insensitive check as Add, but the selected row is exempt, so
                        // saving a row under its own name is allowed.
                        WorkbenchOptionPane.showErrorDialog(containerTable, "Duplicate Name");
                        return;
                    }
                // drop the entry under the previous name in case the name was changed
                definition.getContainerProperties().remove(containerTable.getValueAt(selectedRow, NAME_COLUMN_INDEX));
                // Names of other rows are checked above, so this put replaces no other row's entry.
                definition.getContainerProperties().put(containerNameField.getText(), containerValueField.getText());
                // The old map entry is removed before the new one is put, so a rename leaves no
                // stale key. For example, renaming "Host" to "HOST" removes "Host" and puts
                // "HOST". The row is removed and inserted again at the same index, so row 2 stays
                // at position 2.
                containerTableModel.removeRow(containerTable.getSelectedRow());
                containerTableModel.insertRow(selectedRow, new Object[]{containerNameField.getText(), containerValueField.getText()});
                containerNameField.setText("");
                containerValueField.setText("");

            }
        }
        else if (e.getSource() == deletePropertyButton)
        {
            // get from actionevent the source and handle accordingly
            if (containerTable.getSelectedRow() > -1)
            {
                // The key is the name stored in the table row, which is the same string that was
                // put into the map when that row was added or updated.
                definition.getContainerProperties().remove(containerTable.getValueAt(containerTable.getSelectedRow(), NAME_COLUMN_INDEX));
                containerTableModel.removeRow(containerTable.getSelectedRow());
                containerNameField.setText("");
                containerValueField.setText("");
            }
            else if (containerTable.getSelectedRow() < 0)
            {
                // Reached only when no row is selected, since the branch above handles every index
                // above -1.
                WorkbenchOptionPane.showMessageDialog(containerTable, "Please select a row");
            }
        }
        // Runs after every branch that did not return early, including the branches that only
        // showed an error or a prompt.
        trackFileChanges();
    }
}
