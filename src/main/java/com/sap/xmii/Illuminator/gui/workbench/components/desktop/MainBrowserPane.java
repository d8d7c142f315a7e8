/*
 * Arranges the workbench's main window as a left/right split: on the left, a vertical split with
 * the file browser tabs above the action panel; on the right, the shared workbench tab strip above
 * the central display. The single instance is created lazily by getInstance, and the constructor
 * builds both sides. setMainCanvas swaps the content under the tab strip by handing a freshly
 * built panel to the CentralDisplay. It also records which component should take focus, which the
 * focus getters then walk. validate and getPreferredSize catch layout failures, report them and
 * reset the canvas to the empty panel so the window can still lay itself out.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.ActionPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchTabbedPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchSplitPane;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.common.ui.MnemonicUtils;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JSplitPane;

public class MainBrowserPane extends WorkbenchSplitPane {

    /**
     * Lazily creates the single pane on first call and returns that same pane afterwards.
     */
    public static MainBrowserPane getInstance() {
        if (instance == null) {
            instance = new MainBrowserPane();
        }

        return instance;
    }

    private static MainBrowserPane instance = null;

    /**
     * The content currently shown under the tab strip; it starts as the shared empty panel and is
     * replaced by each setMainCanvas call.
     */
    private JComponent mainCanvas = WorkbenchUtils.emptyPanel;

    /**
     * Root of the focus helpers below; getFirstComponent and getLastComponent need it non-null,
     * which holds while callers pass a non-null focus to setMainCanvas.
     */
    private JComponent focusableComponent = null;

    private JSplitPane leftSplitPane = null;

    private MainBrowserPane() {
        super();

        // Field initializers run before this body, so the later display = null initializer does
        // not overwrite this assignment.
        display = CentralDisplay.getInstance();

        JPanel rightPanel = null;
        rightPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Row 0 holds the tab strip, which stretches only horizontally; row 1 gets all the extra
        // vertical space for the central display.
        rightPanel.add(WorkbenchTabbedPane.getInstance(), c);

        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        rightPanel.add(display, c);

        this.leftSplitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, true,
                FileBrowser.getTabInstance(), ActionPanel
                        .getInstance());

        this.leftSplitPane.setDividerSize(8);
        // The upper file browser takes 30% of any extra height and the action panel takes 70%.
        this.leftSplitPane.setResizeWeight(0.30);
        this.leftSplitPane.setOneTouchExpandable(false);
        this.leftSplitPane.setMinimumSize(new Dimension(125, 100));
        this.leftSplitPane.getAccessibleContext().setAccessibleName(
                "File / Action Split Pane");

        this.setOneTouchExpandable(false);
        this.setOrientation(JSplitPane.HORIZONTAL_SPLIT);
        this.setLeftComponent(this.leftSplitPane);
        this.setRightComponent(rightPanel);

        // For left-to-right locales the divider sits 275 pixels from the left edge; for other
        // orientations it is placed at 700.
        if (ComponentOrientation.getOrientation(Workbench.getLocalizer().getLocale())==ComponentOrientation.LEFT_TO_RIGHT){
            this.setDividerLocation(275);
        }
        else {
            this.setDividerLocation(700);
        }

        this.setDividerSize(8);
        this.getAccessibleContext().setAccessibleName("Main Browser Pane");
        this.getAccessibleContext().setAccessibleDescription("Main Browser Panel");

        // Wraps the central display in the standard tab strip plus empty-canvas layout right away,
        // without requesting focus.
        this.setMainCanvas(WorkbenchUtils.emptyPanel,
                WorkbenchUtils.emptyPanel, false);
    }

    public JComponent getFocusableComponent() {
        // Prefers the first action component inside the focus root and falls back to the root
        // itself when there is none.
        JComponent comp = WorkbenchUtils
                .getFirstActionComponent(this.focusableComponent);

        if (comp == null) {
            return this.focusableComponent;
        }

        return comp;
    }

    /**
     * Builds a new panel with the shared tab strip in row 0 and the given canvas filling row 1.
     * The panel is then installed as the central display. Adding the singleton tab strip to the
     * new panel removes it from its previous parent, since an AWT component has only one
     * container. Mnemonics are set up for the new canvas after it is installed.
     */
    public void setMainCanvas(JComponent panel, JComponent focus,
            boolean requestFocus) {
        this.mainCanvas = panel;

        this.focusableComponent = focus;

        JPanel centralPanel = null;
        centralPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridx = 0;
        c.gridy = 0;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;

        centralPanel.add(WorkbenchTabbedPane.getInstance(), c);

        c.gridx = 0;
        c.gridy = 1;
        c.weightx = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        centralPanel.add(this.mainCanvas, c);

        display.setCentralDisplay(centralPanel);

        // Focus is requested only when the caller asks for it and supplies a component.
        if (requestFocus && focus != null) {
            focus.requestFocus();
        }

        MnemonicUtils.setupMnemonics(Workbench.getLocalizer(), this.mainCanvas);
    }

    public JComponent getMainCanvas() {
        return this.mainCanvas;
    }

    private CentralDisplay display = null;

    public JComponent getFirstComponent() {
        // Returns the focus root's first direct child, or the root itself when it has no children;
        // the child is cast to JComponent.
        Component[] comps = this.focusableComponent.getComponents();

        if (comps.length == 0) {
            return this.focusableComponent;
        }

        return (JComponent) comps[0];
    }

    public JComponent getLastComponent() {
        // Mirror of getFirstComponent: returns the last direct child, or the root when there are
        // none.
        Component[] comps = this.focusableComponent.getComponents();

        if (comps.length == 0) {
            return this.focusableComponent;
        }

        return (JComponent) comps[comps.length - 1];
    }

    public void validate() {
        try {
            super.validate();
        } catch (NullPointerException ex) {
            ConsoleLogger.error(ex);
        } catch (Throwable t) {
            // Any other failure is shown to the user and logged, and the canvas is reset to the
            // empty panel so the next layout pass has something simple to lay out.
            WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), t);
            ConsoleLogger.error(t);

            this.setMainCanvas(WorkbenchUtils.emptyPanel,
                    WorkbenchUtils.emptyPanel, false);
        }
    }

    /**
     * Falls back to a 50x50 size after reporting the error and resetting the canvas, so callers
     * always get a dimension.
     */
    public Dimension getPreferredSize() {
        try {
            return super.getPreferredSize();
        } catch (Throwable t) {
            WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), t);
            ConsoleLogger.error(t);

            this.setMainCanvas(WorkbenchUtils.emptyPanel,
                    WorkbenchUtils.emptyPanel, false);

            return new Dimension(50, 50);
        }
    }
}
