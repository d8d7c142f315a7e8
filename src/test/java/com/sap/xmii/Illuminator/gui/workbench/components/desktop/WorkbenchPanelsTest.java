package com.sap.xmii.Illuminator.gui.workbench.components.desktop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.sap.xmii.Illuminator.gui.workbench.components.ActionPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.ActionTree;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.FixedSQLQueryBuilderPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.KPIDeleteQueryBuilderPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchSyntaxPanel;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.UserContentInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.helpers.UserContentHelper;
import com.sap.xmii.Illuminator.gui.workbench.populators.IlluminatorPopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.ValueHolder;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.kpi.gui.KPITimezoneDialog;
import com.sap.xmii.xacute.common.HostConnection;

/**
 * The Workbench's action panel, the query builder panels that load their table lists in the background,
 * the text editor's Sort Keys and the KPI timezone dialog.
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

    @Test
    void theFirstAttributeStaysTheKpiDeleteTable() throws Exception {
        final TemplateInfo template = openTemplate("Default/Delete.tqsq", "[Plant]");
        final KPIDeleteQueryBuilderPanel[] panel = new KPIDeleteQueryBuilderPanel[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                panel[0] = new KPIDeleteQueryBuilderPanel(null, template, null);
            }
        });
        JList list = findList(panel[0]);
        for (int i = 0; i < 100 && list.getModel() == WorkbenchUtils.LOADING_LIST_MODEL; i++) {
            Thread.sleep(100);
        }
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
            }
        });
        assertEquals("[Plant]", template.getValue("TempTable"));
    }

    @Test
    void sortingKeysKeepsTheirEscapes() throws Throwable {
        final WorkbenchSyntaxPanel panel = new WorkbenchSyntaxPanel("text/plain");
        final UserContentInfo file = new UserContentInfo("Default/Labels.properties", IFileInfo.USER_CONTENT_TYPE, "Content") {
            public JComponent getFilePanel() {
                return panel;
            }
        };
        // on the event thread, as the menu runs it, where the editor's undo handler closes its edits
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                panel.getEditor().setText("title=Line 1\\nLine 2\ndir=C:\\\\temp\n");
                try {
                    UserContentHelper.sortKeys(file);
                } catch (Throwable e) {
                    throw new IllegalStateException(e);
                }
            }
        });
        assertEquals("dir=C:\\\\temp\ntitle=Line 1\\nLine 2\n", panel.getEditor().getText());
    }

    @Test
    void aTimezoneListTheServerCannotSendIsReported() throws Exception {
        ServerSocket socket = new ServerSocket(0);
        int port = socket.getLocalPort();
        socket.close();
        HostConnection.setProtocol("http://");
        HostConnection.setHostName("localhost");
        HostConnection.setPort(port);
        HostConnection.getInstance().createServiceConnection();
        final List<String> warnings = new ArrayList<String>();
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                new KPITimezoneDialog(null, TimeZone.getDefault());
            }
        });
        for (int i = 0; i < 100 && warnings.isEmpty(); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    for (Window window : Window.getWindows()) {
                        if (window instanceof JDialog && !(window instanceof KPITimezoneDialog) && window.isShowing()) {
                            warnings.add(((JDialog) window).getTitle());
                            window.dispose();
                        }
                    }
                }
            });
        }
        assertEquals(1, warnings.size());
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

    private static JList findList(Container container) {
        for (Component child : container.getComponents()) {
            if (child instanceof JList) {
                return (JList) child;
            }
            if (child instanceof Container) {
                JList list = findList((Container) child);
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }
}
