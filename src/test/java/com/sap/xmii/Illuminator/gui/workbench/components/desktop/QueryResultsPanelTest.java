package com.sap.xmii.Illuminator.gui.workbench.components.desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Component;
import java.awt.Container;

import javax.swing.JTable;

import org.junit.jupiter.api.Test;

import com.sap.lhcommon.xml.XMLHandler;

/**
 * The Workbench's query results panel, which shows the rowsets a query or transaction returns.
 */
class QueryResultsPanelTest {

    @Test
    void indentedRowsKeepTheirValuesInTheirColumns() throws Exception {
        QueryResultsPanel panel = new QueryResultsPanel(null);
        panel.setResults(XMLHandler.createDocument("<Rowsets>\n"
                + "  <Rowset>\n"
                + "    <Columns>\n"
                + "      <Column Name=\"ID\"/>\n"
                + "      <Column Name=\"NAME\"/>\n"
                + "    </Columns>\n"
                + "    <Row>\n"
                + "      <ID>7</ID>\n"
                + "      <NAME>Pump</NAME>\n"
                + "    </Row>\n"
                + "  </Rowset>\n"
                + "</Rowsets>"));
        JTable table = findTable(panel);
        assertEquals("7", table.getValueAt(0, 0));
        assertEquals("Pump", table.getValueAt(0, 1));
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
