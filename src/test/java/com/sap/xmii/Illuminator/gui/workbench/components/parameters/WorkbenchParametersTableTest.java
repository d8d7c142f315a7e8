package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import static org.junit.jupiter.api.Assertions.assertEquals;

import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

/**
 * The name/value table of the MDO, KPI and transaction editors, which writes typed text into its model.
 */
class WorkbenchParametersTableTest {

    @Test
    void typedTextGoesIntoTheEditedRow() {
        DefaultTableModel model = new DefaultTableModel(new Object[][] {{"A", "1"}, {"B", "2"}}, new Object[] {"Name", "Value"});
        WorkbenchParametersTable table = new WorkbenchParametersTable(model);
        table.setRowSelectionInterval(0, 1);
        table.setColumnSelectionInterval(1, 1);
        table.editCellAt(1, 1);
        ((JTextField) table.getEditorComponent()).setText("3");
        assertEquals("3", model.getValueAt(1, 1));
        assertEquals("1", model.getValueAt(0, 1));
    }
}
