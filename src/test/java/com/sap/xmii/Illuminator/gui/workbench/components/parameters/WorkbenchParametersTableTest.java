package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

import com.sap.lhcommon.common.ParameterData;
import com.sap.xmii.applet.grid.decorators.SortDecorator;

/**
 * The name/value table of the MDO, KPI and transaction editors, which writes typed text into its model,
 * and the parameter table of the graphics wizard.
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

    @Test
    void draggedParameterIsTheSelectedRowOfTheSortedTable() {
        GraphicsPanel panel = new GraphicsPanel(null, null);
        JTable table = findTable(panel);
        SortDecorator sorter = (SortDecorator) table.getModel();
        List<ParameterData> params = new ArrayList<ParameterData>();
        params.add(parameter("A", "1"));
        params.add(parameter("B", "2"));
        ((ParameterTableModel) sorter.getModel()).addData(params);
        sorter.setSortingStatus(0, SortDecorator.DESCENDING);
        table.setRowSelectionInterval(0, 0);
        assertEquals("&B=2", panel.renderTag());
    }

    private static ParameterData parameter(String name, String value) {
        ParameterData data = new ParameterData();
        data.setParamName(name);
        data.setParamValue(value);
        data.setDisplay(true);
        return data;
    }

    private static JTable findTable(Container container) {
        for (Component child : container.getComponents()) {
            if (child instanceof JTable) {
                return (JTable) child;
            }
            if (child instanceof Container) {
                JTable table = findTable((Container) child);
                if (table != null) {
                    return table;
                }
            }
        }
        return null;
    }
}
