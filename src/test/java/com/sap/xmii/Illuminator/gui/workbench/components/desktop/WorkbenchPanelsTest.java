package com.sap.xmii.Illuminator.gui.workbench.components.desktop;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

import com.sap.xmii.Illuminator.gui.workbench.components.ActionPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.ActionTree;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;

/**
 * The Workbench's action panel.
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
}
