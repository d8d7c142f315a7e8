/*
 * Holds the four schedule editor panels (seconds, hourly, daily, monthly) as tabs and returns the
 * pattern of whichever tab is selected. A change listener rebuilds keyboard mnemonics on the tab
 * that becomes visible. getPattern and the save action both cast the selected tab to EditorPanel,
 * so every tab added must be an EditorPanel.
 */
package com.sap.xmii.xacute.scheduler;

import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.common.ui.MnemonicUtils;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Component;
import java.awt.Container;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class PatternEditor extends JPanel {
    private JTabbedPane patternTab;

    public PatternEditor() {
        patternTab = new JTabbedPane();
        patternTab.add(Workbench.getLocalizer().getLabel("XTBS_SECONDS"), new SecondsPanel());
        patternTab.add(Workbench.getLocalizer().getLabel("XTBS_HOURLY"), new HourPanel());
        patternTab.add(Workbench.getLocalizer().getLabel("XTBS_DAILY"), new DailyPanel());
        patternTab.add(Workbench.getLocalizer().getLabel("XTBS_MONTHLY"), new MonthlyPanel());
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.CENTER;
        c.gridy = 0;
        c.weightx = 1;
        c.weighty = 1;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.BOTH;
        add(patternTab, c);
        // Rebuild the mnemonics of the tab that becomes visible
        patternTab.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                Component comp = patternTab.getSelectedComponent();
                // getSelectedComponent returns null when no tab is selected, and the instanceof
                // test skips that case. Clearing before setup makes the mnemonics start fresh each
                // time the tab is shown.
                if (comp instanceof Container) {
                    MnemonicUtils.clearMnemonics((Container) comp);
                    MnemonicUtils.setupMnemonics(Workbench.getLocalizer(), (Container) comp);
                }
            }
        });
    }

    public String getPattern() {
        // Throws ClassCastException if the selected tab is not an EditorPanel. Any exception from
        // the panel, such as the hour-range error in SecondsPanel, passes to the caller.
        EditorPanel panel = (EditorPanel) patternTab.getSelectedComponent();
        return panel.getPattern();
    }

    private class SaveAction extends AbstractAction {
        public SaveAction()
        {
            super();
            this.putValue(AbstractAction.NAME, Workbench.getLocalizer().getLabel("XBUT_SAVE"));
        }

        public void actionPerformed(ActionEvent e) {
            EditorPanel panel = (EditorPanel) patternTab.getSelectedComponent();
            try {
                ConsoleLogger.debug(panel.getPattern());
            } catch (java.lang.Exception ex) {
                WorkbenchOptionPane.showErrorDialog(GUIUtils.getFrame(PatternEditor.this), ex);
            }
        }
    }

    private class CloseAction extends AbstractAction {
        public CloseAction() {
            super();
            this.putValue(AbstractAction.NAME, Workbench.getLocalizer().getLabel("XBUT_CLOSE"));
        }

        public void actionPerformed(ActionEvent e) {
            // AbstractAction has no setVisible, so this call hides the enclosing PatternEditor
            // panel.
            setVisible(false);
        }
    }
}
