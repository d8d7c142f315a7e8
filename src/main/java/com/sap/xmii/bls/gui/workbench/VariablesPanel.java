/*
 * Shows the variables of a debugged transaction in a sortable, filterable, single-selection table
 * and lets the user edit a value or add it to or remove it from the transaction's watch list.
 * Callers push data in through setVariable, removeVariable and clearVariables. Every action reads
 * the selected row's name through the table's sort decorator, looks the variable up by that name
 * in the underlying model, and then works through the TransactionInfo given to setTransactionInfo,
 * which must be set before any action runs. After each content or selection change the three
 * buttons are re-enabled or disabled to match whether a row is selected.
 */
package com.sap.xmii.bls.gui.workbench;

import com.sap.lhcommon.common.NamedVariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchParametersTable;
import com.sap.xmii.Illuminator.gui.workbench.components.popups.GenericPopupMenu;
import com.sap.xmii.Illuminator.gui.workbench.core.TransactionInfo;
import com.sap.xmii.applet.grid.decorators.SortDecorator;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.transaction.dialogs.varianteditor.VariantDataEditorDialog;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class VariablesPanel extends DebugPanel
{
    private static final long serialVersionUID = 1L;
    
    private JTable mainTable;
    /**
     * Underlying model; the table itself is given a SortDecorator wrapping it, so table row
     * indexes and model row indexes can differ.
     */
    private NamedVariantDataTableModel variableTableModel = null;
    
    private JButton editExpressionButton;

    private JTextField filterField;
    private JButton filterButton;
    private JButton clearFilterButton;
    private JButton addToWatchListButton;
    private JButton removeFromWatchListButton;
    
    /**
     * Dereferenced without a null check by the edit and watch-list actions, so setTransactionInfo
     * must be called before any of them can fire.
     */
    private TransactionInfo transaction;
    
    private Action editVariableAction;
    private Action addToWatchListAction;
    private Action removeFromWatchListAction;
    
    private GenericPopupMenu menu;
    
    public VariablesPanel(final boolean showWatchListButton)
    {
        super.setTitle(Workbench.getLocalizer().getLabel("XTAB_VARIABLES"));
        
        // Creation must come first because layoutComponents adds the buttons, field and table
        // built here.
        createLayoutComponents(showWatchListButton);
        layoutComponents(showWatchListButton);
    }
    
    public void setVariable(NamedVariantData value)
    {
        if (mainTable != null && variableTableModel != null)
        {
            // Rows are matched by name ignoring case, so a variable named "Count" replaces an
            // existing row "count" instead of adding a second one.
            boolean set = false;
            for (int i = 0; i < variableTableModel.getRowCount(); i++)
            {
                NamedVariantData named = variableTableModel.getVariable(i);
                if (named.getName().equalsIgnoreCase(value.getName()))
                {
                    variableTableModel.setVariable(i, value);
                    set = true;
                    break;
                }
            }
            if (!set)
                variableTableModel.addVariable(0, value);
        }
        checkTableSelection();
    }
    
    public void removeVariable(NamedVariantData nvd)
    {
        if (mainTable != null && variableTableModel != null)
        {
            variableTableModel.removeVariable(nvd);
        }
        checkTableSelection();
    }
    
    public boolean containsVariable(NamedVariantData nvd)
    {
        // Looks up by name only, so any variable with the same name counts as contained; indexOf
        // returns a negative value when absent.
        int idx = variableTableModel.indexOf(nvd.getName());
        return idx >= 0;
    }
    
    public void clearVariables()
    {
        if (mainTable != null && variableTableModel != null)
        {
            // Removes from the last index down so the indexes still to be removed are not shifted
            // by earlier removals.
            for (int i = variableTableModel.getRowCount() - 1; i >= 0; i --)
            {
                variableTableModel.removeVariable(i);
            }
        }
        checkTableSelection();
    }
    
    protected void createLayoutComponents(final boolean showWatchListButton)
    {
        super.createLayoutComponents();
        
        variableTableModel = new NamedVariantDataTableModel();
        SortDecorator sorter = new SortDecorator(variableTableModel);
		// The table's model is the sort decorator, not variableTableModel; resetModel and the
		// actions rely on this by reading through mainTable.getModel().
		mainTable = new WorkbenchParametersTable(sorter);
		sorter.installIntoTable(mainTable);
		// The actions work on getSelectedRow, so only one row is ever their target.
		mainTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		
		editVariableAction = new EditNamedVariableAction();
		
		editExpressionButton = new JButton(editVariableAction);
		
		filterField = new JTextField(25);
		// The filter is only applied when the filter button is pressed, not as the user types.
		filterField.setText("*.*");
		filterButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_FILTER"));
		filterButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                variableTableModel.applyFilter(filterField.getText());
            }
        });
		clearFilterButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_CLEAR"));
		clearFilterButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                // Resets the text and the model filter together so the field always shows the
                // filter in effect.
                filterField.setText("*.*");
                variableTableModel.applyFilter("*.*");
            }
        });
		
		addToWatchListAction = new AddToWatchListAction();
		addToWatchListButton = new JButton(addToWatchListAction);
		removeFromWatchListAction = new RemoveFromWatchListAction();
		removeFromWatchListButton = new JButton(removeFromWatchListAction);
		
		menu = new GenericPopupMenu();
		menu.preparePopupMenu(mainTable);
		menu.add(editVariableAction);
		menu.addSeparator();
		// Without the watch-list button option the add entry is left out of the menu, while remove
		// stays available.
		if (showWatchListButton)
		    menu.add(addToWatchListAction);
		menu.add(removeFromWatchListAction);
		
		mainTable.addMouseListener(new java.awt.event.MouseListener()
        {
            public void mouseClicked(MouseEvent e)
            {
                // A left double-click edits the row under the selection that the first click made.
                if (e.getClickCount() == 2 && e.getButton() == MouseEvent.BUTTON1)
                {
                    editVariable();
                }
                else
                    if (e.isPopupTrigger() || e.getButton() == MouseEvent.BUTTON3)
                    {
                        // rowAtPoint gives -1 for a click below the last row, in which case no
                        // menu is shown.
                        int targetRow = mainTable.rowAtPoint(e.getPoint());
                        if (targetRow > - 1)
                        {
                            // Selecting the clicked row first makes the menu's actions, which read
                            // the current selection, apply to the row that was right-clicked.
                            mainTable.setRowSelectionInterval(targetRow, targetRow);
                            menu.show((Component) e.getSource(), e.getX(), e.getY());
                        }
                    }
            }

            public void mousePressed(MouseEvent e)
            {
            }

            public void mouseReleased(MouseEvent e)
            {
            }

            public void mouseEntered(MouseEvent e)
            {
            }

            public void mouseExited(MouseEvent e)
            {
            }
        });
		mainTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
        {
            public void valueChanged(ListSelectionEvent e)
            {
                // Skips intermediate events while the selection is still changing, so the buttons
                // are updated once the selection settles.
                if (e.getValueIsAdjusting())
                    return;
                
                checkTableSelection();
            }
        });
    }
    
    private void layoutComponents(final boolean showWatchListButton)
    {
        JPanel small = new JPanel();
        small.add(editExpressionButton);
        if (showWatchListButton)
            small.add(addToWatchListButton);
        small.add(removeFromWatchListButton);
        
        JPanel top = new JPanel();
        top.add(filterField);
        top.add(filterButton);
        top.add(clearFilterButton);
        
        JScrollPane pane = new JScrollPane(mainTable);
        pane.setPreferredSize(new Dimension(250, 60));
        
        setLayout(new GridBagLayout());
        
        // One constraints object is reused for all three rows, so insets, anchor and gridwidth set
        // for row 0 carry over to rows 1 and 2.
        GridBagConstraints c = new GridBagConstraints();
        
        // the filter button panel
        c.gridy = 0;
        c.gridwidth = 1;
        c.insets = ActionUtilities.smallRectangleInsets;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        
        add(top, c);
        
        // "the table panel"
        c.gridy = 1;
        c.weightx = 1;
        // Only the table row has a vertical weight, so it takes all extra height while the filter
        // and button rows keep their preferred size.
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        
        add(pane, c);
        
        // the button panel
        c.gridy = 2;
        c.weightx = 1;
        c.weighty = 0;
        c.fill = GridBagConstraints.NONE;
        
        add(small, c);
    }
    
    private class EditNamedVariableAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;
        
        public EditNamedVariableAction()
        {
            putValue(Action.NAME, Workbench.getLocalizer().getLabel("XBUT_EDIT"));
        }
        
        public void actionPerformed(ActionEvent e)
        {
            editVariable();
        }
    }
    
    private class AddToWatchListAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;
        
        public AddToWatchListAction()
        {
            putValue(Action.NAME, Workbench.getLocalizer().getLabel("XBUT_ADD_TO_WATCH_LIST"));
        }
        
        public void actionPerformed(ActionEvent e)
        {
            int selectedIdx = mainTable.getSelectedRow();
            if (selectedIdx > -1)
            {
                // Column 0 is read through the sort decorator with the view row index, and the
                // variable is then found by that name in the underlying model, so sorting does not
                // select the wrong variable.
                String selectedVariableName = (String) mainTable.getModel().getValueAt(selectedIdx, 0);
                NamedVariantData bp = variableTableModel.getVariable(selectedVariableName);
                // Which variables appear here afterwards depends on TransactionInfo; this panel
                // does not change its own rows.
                transaction.addToWatchList(bp);
            }
        }
    }
    
    private class RemoveFromWatchListAction extends AbstractAction
    {
        private static final long serialVersionUID = 1L;
        
        public RemoveFromWatchListAction()
        {
            putValue(Action.NAME, Workbench.getLocalizer().getLabel("XBUT_REMOVE_FROM_WATCH_LIST"));
        }
        
        public void actionPerformed(ActionEvent e)
        {
            int selectedIdx = mainTable.getSelectedRow();
            if (selectedIdx > -1)
            {
                String selectedVariableName = (String) mainTable.getModel().getValueAt(selectedIdx, 0);
                NamedVariantData bp = variableTableModel.getVariable(selectedVariableName);
                transaction.removeFromWatchList(bp);
            }
        }
    }
    
    private void editVariable()
    {
        // A row index of -1 means nothing is selected and the method does nothing.
        int selectedIdx = mainTable.getSelectedRow();

        if (selectedIdx > -1)
        {
            String selectedVariableName = (String) mainTable.getModel().getValueAt(selectedIdx, 0);
            NamedVariantData bp = variableTableModel.getVariable(selectedVariableName);
            
            // The dialog is given the variable's current data; bWasOKPressed is read as soon as
            // setVisible returns.
            VariantDataEditorDialog dialog = new VariantDataEditorDialog(WorkbenchFrame.getInstance(), bp.getName(), bp);
            dialog.setVisible(true);
            if (dialog.bWasOKPressed)
            {
                NamedVariantData value = null;
                try
                {
                    // If building the value fails with a DataConversionException, value stays null
                    // and the row is left unchanged; if the value is built but changeVariable then
                    // throws it, value is already set and the row is still updated locally.
                    value = new NamedVariantData(bp.getName(), dialog.getVariantData());
                    // Sends the new value to the transaction's debug session over the host service
                    // connection, with 30000 as the timeout argument.
                    ClientCatalogUtilities.changeVariable(
                            HostConnection.getServiceConnection(), 
                            30000, 
                            transaction.getTransaction().getDebugSession(), 
                            value.getName(), 
                            value);
                }
                catch (DataConversionException e)
                {
                    // conversion errors are ignored
                }
                if (value != null)
                    variableTableModel.setVariable(selectedVariableName, value);
            }
        }
    }
    
    /**
     * Sets the transaction whose debug session and watch list this panel works on.
     * @param transaction the transaction info
     */
    public void setTransactionInfo(TransactionInfo transaction)
    {
        this.transaction = transaction;
    }
    
    private void checkTableSelection()
    {
        // Reads the view selection; with single selection this is the one selected row or -1.
        int selectedRow = mainTable.getSelectedRow();
        boolean hasSelection = (selectedRow > -1);
        
        editExpressionButton.setEnabled(hasSelection);
        // The add button is updated even when it was not placed in the panel.
        addToWatchListButton.setEnabled(hasSelection);
        removeFromWatchListButton.setEnabled(hasSelection);
    }
    
    public void resetModel()
    {
        // Reset sorting status of every column before resetting the model
        int n = this.mainTable.getColumnCount();
        // Every column index from 0 up to the table's column count is set to NOT_SORTED on the
        // table's sort decorator.
        for (int i = 0; i < n; i ++)
        {
            ((SortDecorator) this.mainTable.getModel()).setSortingStatus(i, SortDecorator.NOT_SORTED);
        }
        // Sorting is cleared before the underlying model is reset, so no old sort order is applied
        // to the rows that follow.
        this.variableTableModel.resetModel();
    }
}
