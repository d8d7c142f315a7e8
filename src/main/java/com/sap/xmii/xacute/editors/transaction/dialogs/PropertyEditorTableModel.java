package com.sap.xmii.xacute.editors.transaction.dialogs;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.xacute.core.Context;
import com.sap.xmii.xacute.core.ContextItem;

import javax.swing.table.AbstractTableModel;

/**
 * The implemenation of the property editor data model. The model is defined by
 * the {@link Context} object.
 */

public class PropertyEditorTableModel extends AbstractTableModel
{
    /**
     * The column names.
     */

    protected String[] columnNames = {
        Workbench.getLocalizer().getLabel("XCOL_NAME"),
        Workbench.getLocalizer().getLabel("XCOL_DESCRIPTION"),
        Workbench.getLocalizer().getLabel("XFLD_TYPE") };

    /**
     * When set, the model only shows the context items that are not read-only.
     */

    private boolean showInputsOnly = false;

    private Context context;

    /**
     * With showInputsOnly set, the model holds a new Context of only the items that are not
     * read-only, so getContext() then returns that filtered copy, not the context passed in.
     */
    public PropertyEditorTableModel(Context cntx, boolean showInputsOnly)
    {
        this.showInputsOnly = showInputsOnly;

        if (this.showInputsOnly)
        {
            Context newContext = new Context();
            int n = cntx.size();

            for (int i = 0; i < n; i++)
            {
                ContextItem item = cntx.getContextItem(i);
                if(!item.isReadOnly())
                    newContext.add(item);
            }

            context = newContext;
        }
        else
            context = cntx;
    }

    /**
     * Shows every item of the given context; showInputsOnly stays false.
     */
    public PropertyEditorTableModel(Context cntx)
    {
        context = cntx;
    }

    /**
     * The table is display only; no cell can be edited.
     */
    public boolean isCellEditable(int nRow, int nCol)
    {
        return false;
    }

    public String getColumnName(int column)
    {
        return (columnNames[column]);
    }

    public int getColumnCount()
    {
        return (columnNames.length);
    }

    public int getRowCount()
    {
        return (context.size());
    }

    /**
     * Every column returns the whole ContextItem for the row, so the renderer picks the name,
     * description or type to show.
     */
    public Object getValueAt(int rowIndex, int columnIndex)
    {
        return context.getContextItem(rowIndex);
    }

    /**
     * Gets the context shown by this model.
     *
     * @return the context
     */

    public Context getContext()
    {
        return context;
    }
}
