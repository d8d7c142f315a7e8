package com.sap.xmii.Illuminator.gui.workbench.components.desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.sap.xmii.Illuminator.gui.workbench.components.ActionPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.ActionTree;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.FixedSQLQueryBuilderPanel;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.populators.IlluminatorPopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder;

/**
 * The Workbench's action panel and the query builder panels that load their table lists in the background.
 */
class WorkbenchPanelsTest {

    @Test
    void aFileShownAfterThePlaceholderIsLaidOut() throws Exception {
        final JPanel actions = new JPanel();
        final TemplateInfo file = new TemplateInfo("Default/Actions.tqsq", IFileInfo.QUERY_TEMPLATE_TYPE, "SQLQuery") {
            public List getProperties() {
                return new ArrayList();
            }

            public JComponent getActionPanel(ActionTree actionTree) {
                return actions;
            }
        };
        final JFrame frame = new JFrame();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                frame.add(ActionPanel.getInstance());
                frame.setSize(300, 300);
                frame.setVisible(true);
            }
        });
        Thread.sleep(500);
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                ActionPanel.getInstance().setActionCanvas(file);
            }
        });
        Thread.sleep(500);
        try {
            assertTrue(actions.getWidth() > 0);
        } finally {
            frame.dispose();
        }
    }

    @Test
    void columnsLoadForTheFirstTableOfAFixedQuery() throws Exception {
        final TemplateInfo template = openTemplate("Default/Fixed.tqsq", "A");
        final List<String> tables = new ArrayList<String>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                FixedSQLQueryBuilderPanel panel = new FixedSQLQueryBuilderPanel(null, template, null);
                try {
                    Field columns = FixedSQLQueryBuilderPanel.class.getDeclaredField("columnListPopulator");
                    columns.setAccessible(true);
                    columns.set(panel, new IlluminatorPopulator() {
                        public Object[] get(ValueHolder holder) {
                            tables.add(holder.getValue("TempTable"));
                            return new Object[0];
                        }
                    });
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        for (int i = 0; i < 100 && tables.isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertEquals("[A]", tables.toString());
    }

    /**
     * Opens a query template as the current file, with its table list already cached for its server.
     */
    private static TemplateInfo openTemplate(String name, String firstTable) {
        TemplateInfo template = new TemplateInfo(name, IFileInfo.QUERY_TEMPLATE_TYPE, "SQLQuery");
        template.setValue("Server", "H2");
        template.setValue("CachedServer", "H2");
        template.setRawValue("TempTableList", new Object[] {firstTable, "B"});
        FileHolder.getInstance().addFile(template);
        FileHolder.getInstance().setCurrentFile(template);
        return template;
    }
}
