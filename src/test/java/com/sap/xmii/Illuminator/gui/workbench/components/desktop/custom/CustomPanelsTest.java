package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.table.DefaultTableModel;

import org.junit.jupiter.api.Test;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.ICategory;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.xacute.common.HostConnection;

/**
 * The custom detail panels of the PCo query, PIC KPI mapping, MDO join query and value help editors.
 */
class CustomPanelsTest {

    @Test
    void tagTreeIsFilledOnTheEventThread() throws Exception {
        final List<Boolean> onEventThread = new ArrayList<Boolean>();
        final TemplateInfo template = new TemplateInfo("/Default/Tags", IFileInfo.QUERY_TEMPLATE_TYPE, "PCoQuery");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                new PCoFixedTagQueryDetailsPanel(null, template, null) {
                    public void populate(ICategory category, IFileInfo file) {
                        // The listener goes on before populate starts the loader.
                        find(this, JTree.class).getModel().addTreeModelListener(new TreeModelListener() {
                            public void treeNodesChanged(TreeModelEvent e) {
                            }

                            public void treeNodesInserted(TreeModelEvent e) {
                            }

                            public void treeNodesRemoved(TreeModelEvent e) {
                            }

                            public void treeStructureChanged(TreeModelEvent e) {
                                synchronized (onEventThread) {
                                    onEventThread.add(Boolean.valueOf(SwingUtilities.isEventDispatchThread()));
                                }
                            }
                        });
                        super.populate(category, file);
                    }
                };
            }
        });
        for (int i = 0; i < 100 && onEventThread.isEmpty(); i++) {
            Thread.sleep(100);
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                }
            });
        }
        synchronized (onEventThread) {
            assertFalse(onEventThread.isEmpty());
            assertFalse(onEventThread.contains(Boolean.FALSE));
        }
    }

    @Test
    void paintingKeepsTheSelectedTag() throws Exception {
        final TemplateInfo template = new TemplateInfo("/Default/Tags", IFileInfo.QUERY_TEMPLATE_TYPE, "PCoQuery");
        template.setValue("SelectedTags", "A,B");
        final int[] selected = new int[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                PCoTagQueryDetailsPanel panel = new PCoTagQueryDetailsPanel(null, template, null);
                JFrame frame = new JFrame();
                frame.getContentPane().add(panel);
                frame.setSize(800, 600);
                frame.setVisible(true);
                try {
                    BufferedImage image = new BufferedImage(800, 600, BufferedImage.TYPE_INT_RGB);
                    panel.paint(image.getGraphics());
                    JTable tags = findTable(panel, 2);
                    tags.setRowSelectionInterval(1, 1);
                    panel.paint(image.getGraphics());
                    selected[0] = tags.getSelectedRow();
                } finally {
                    frame.dispose();
                }
            }
        });
        assertEquals(1, selected[0]);
    }

    @Test
    void aTagNameOpenedAndCancelledLeavesTheTagEditedBefore() throws Exception {
        final TemplateInfo template = new TemplateInfo("/Default/Tags", IFileInfo.QUERY_TEMPLATE_TYPE, "PCoQuery");
        template.setValue("SelectedTags", "A,B");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                PCoTagQueryDetailsPanel panel = new PCoTagQueryDetailsPanel(null, template, null);
                JTable tags = findTable(panel, 2);
                tags.editCellAt(0, 1);
                JTextField editor = (JTextField) tags.getEditorComponent();
                editor.setText("X");
                tags.getCellEditor().stopCellEditing();
                loseFocus(editor);
                tags.editCellAt(1, 1);
                tags.getCellEditor().cancelCellEditing();
                loseFocus(editor);
            }
        });
        assertEquals("X,", template.getValue("SelectedTagsDisplayName"));
    }

    @Test
    void selectingTheLoadingEntryLeavesNoProperties() throws Exception {
        final TemplateInfo template = new TemplateInfo("/Default/Mapping", IFileInfo.QUERY_TEMPLATE_TYPE, "PICKPIMapping");
        final int[] props = new int[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                PICKPIMappingNodeSelectionTabPanel panel = new PICKPIMappingNodeSelectionTabPanel(template);
                panel.getAvailableCatList().getList().setSelectedIndex(0);
                props[0] = panel.getAvailablePropList().getList().getModel().getSize();
            }
        });
        assertEquals(0, props[0]);
    }

    @Test
    void aliasChangeKeepsItsOwnJoinQueryAttributes() throws Exception {
        final TemplateInfo first = joinTemplate("Default/First.tqsq", "[A.X]");
        final TemplateInfo second = joinTemplate("Default/Second.tqsq", "[B.Y]");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                FileHolder.getInstance().setCurrentFile(first);
                MDOJoinQueryBuilderPanel panel = new MDOJoinQueryBuilderPanel(null, first, null);
                FileHolder.getInstance().setCurrentFile(second);
                new MDOJoinQueryBuilderPanel(null, second, null);
                DefaultTableModel aliases = (DefaultTableModel) find(panel, MDOAttributeSelectionPanel.class)
                        .getAttributesAliasTable().getModel();
                aliases.fireTableDataChanged();
            }
        });
        assertEquals("[A.X]", first.getValue("Attributes"));
    }

    @Test
    void typedDuplicateKeyIsRefused() throws Exception {
        final String[] key = new String[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                HostConnection.setAccessibility(true);
                // Closes the duplicate key warning.
                Timer closer = new Timer(200, new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        for (Window window : Window.getWindows()) {
                            if (window instanceof JDialog && window.isShowing()) {
                                window.dispose();
                            }
                        }
                    }
                });
                closer.start();
                try {
                    StaticDropdownListPanel panel = new StaticDropdownListPanel();
                    JButton add = findButton(panel, Workbench.getLocalizer().getLabel("XBUT_ADD_ROW"));
                    add.doClick();
                    JTable table = find(panel, JTable.class);
                    table.getModel().setValueAt("K1", 0, 1);
                    add.doClick();
                    table.editCellAt(1, 1);
                    ((JTextField) table.getEditorComponent()).setText("K1");
                    table.getCellEditor().stopCellEditing();
                    key[0] = (String) table.getModel().getValueAt(1, 1);
                } finally {
                    closer.stop();
                    HostConnection.setAccessibility(false);
                }
            }
        });
        assertEquals("", key[0]);
    }

    private static void loseFocus(Component component) {
        for (FocusListener listener : component.getFocusListeners()) {
            listener.focusLost(new FocusEvent(component, FocusEvent.FOCUS_LOST));
        }
    }

    private static TemplateInfo joinTemplate(String name, String attribute) {
        TemplateInfo template = new TemplateInfo(name, IFileInfo.QUERY_TEMPLATE_TYPE, "MDOJoinQuery");
        template.setValue("Attributes", attribute);
        FileHolder.getInstance().addFile(template);
        return template;
    }

    private static <T> T find(Container container, Class<T> type) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static JTable findTable(Container container, int rows) {
        for (Component child : container.getComponents()) {
            if (child instanceof JTable && ((JTable) child).getRowCount() == rows) {
                return (JTable) child;
            }
            if (child instanceof Container) {
                JTable found = findTable((Container) child, rows);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static JButton findButton(Container container, String text) {
        for (Component child : container.getComponents()) {
            if (child instanceof JButton && text.equals(((JButton) child).getText())) {
                return (JButton) child;
            }
            if (child instanceof Container) {
                JButton found = findButton((Container) child, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
