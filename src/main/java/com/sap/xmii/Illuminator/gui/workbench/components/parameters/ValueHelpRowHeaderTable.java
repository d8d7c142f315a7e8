/*
 * Builds a row header table whose main table is a ValueHelpTable bound to either a search criteria
 * panel or a search result panel. The cast after each super(model) call holds only if getTable()
 * returns a table made by one of the createMainTable overrides below.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.ValueHelpSearchCriteriaPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.ValueHelpSearchResultPanel;

import javax.swing.JTable;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/**
 * A row header table whose main table is a value help table
 * bound to a value help panel.
 */
public class ValueHelpRowHeaderTable extends RowHeaderTable {

	private static final long serialVersionUID = 1L;

	public ValueHelpRowHeaderTable( TableModel model, ValueHelpSearchCriteriaPanel panel ) {
	    super( model );
	    ((ValueHelpTable)getTable()).setPanel(panel);
	}
	
    public ValueHelpRowHeaderTable( TableModel model, ValueHelpSearchResultPanel panel ) {
	    super( model );
	    ((ValueHelpTable)getTable()).setPanel(panel);
	}

    /**
     * Both factory overrides return a ValueHelpTable, which is the type the constructors' casts
     * expect.
     */
    protected JTable createMainTable( TableModel model ) {
        return new ValueHelpTable( model );
    }

	@Override
	protected JTable createMainTable(TableModel model, TableColumnModel colModel, boolean hasRowHeader ) {
		return new ValueHelpTable( model, colModel, hasRowHeader );
	}
    
} // end of ValueHelpRowHeaderTable
