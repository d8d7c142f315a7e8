package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

/**
 * 
 * Table of tags together with the UOM of the tags,
 * shown in a scroll pane.
 * 
 */
public class TagWithUOMTable  extends JPanel
{
    private JTable mainTable = null;

    /**
     * 
     * @param model model containing Tag descriptions and values
     * 
     * 
     */
    public TagWithUOMTable(TableModel model)
    {
        setModel(model);
    }

    public TagWithUOMTable() {
        setModel(new DefaultTableModel());
    }

    public JTable getTable() {
        return mainTable;
    }

    /**
     * Sets whether or not this component and its table are enabled.
     *
     * @param val a boolean value, where true enables the 
     * component and false disables it
     */
    public void setEnabled( boolean val )
    {
        super.setEnabled(val);
        // Called only after a constructor has set mainTable, since setModel runs in every
        // constructor.
        mainTable.setEnabled(val);
    }

    /**
     * Subclasses override this to supply their own table type; it is called from the constructor
     * via setModel.
     */
    protected JTable createMainTable(TableModel model) {
        return new WorkbenchTable( model );
    }

    public void setModel(TableModel model)
    {
        // Every call rebuilds the whole panel, so the table, scroll pane and renderer are replaced
        // rather than updated.
        removeAll();
        // Always update the table's model    
        mainTable = createMainTable( model );
        mainTable.createDefaultColumnsFromModel();
        mainTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS  );
        JScrollPane pane = new WorkbenchScrollPane( mainTable );
        setLayout(new GridBagLayout() );
        GridBagConstraints c = new GridBagConstraints();

        c.insets = ActionUtilities.standardSquareInsets;
        c.weightx = 1.0;
        c.weighty = 1.0;
        c.fill = GridBagConstraints.BOTH;
        add(pane,c);
        // Column order stays fixed so view and model column indexes stay the same.
        mainTable.getTableHeader().setReorderingAllowed(false);

        mainTable.setDefaultRenderer( Object.class, new PICAnalysisTableCellRenderer() );
    }

    public TableModel getModel()
    {
        // Always the model of the current table, which may wrap or differ from what was passed to
        // setModel.
        return mainTable.getModel();
    }
}
