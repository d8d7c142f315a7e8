/*
 * Modal wrapper that shows a QueryResultsPanel inside a workbench dialog, with the main workbench
 * frame as its owner. The three execute methods pass their arguments unchanged to the panel, which
 * runs the request in the background and fills in the results. The panel is created with the
 * dialog itself as its parent component, and the panel's Close button checks that parent when
 * deciding to dispose a Dialog.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchDialog;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;

import java.awt.BorderLayout;

/**
 * A modal dialog used to display the results of a query template
 */
public class TestQueryResultsDialog extends WorkbenchDialog {

     /**
     * Default, no-parameter constructor.
     */
    public TestQueryResultsDialog() {
        super(WorkbenchFrame.getInstance(),
                Workbench.getLocalizer().getLabel("XTIT_QUERY_RESULTS"), true);

        this.setLayout(new BorderLayout());
        // The panel field is initialized before this body runs, so it already exists when it is
        // added to the content pane.
        this.getContentPane().add(this.panel, BorderLayout.CENTER);
    }

    private QueryResultsPanel panel = new QueryResultsPanel(this);

    public void executeTemplate(String launchURL, boolean useGet,
            String content) {
        this.panel.executeTemplate(launchURL, useGet, content);
    }

    public void executeTemplate(String launchURL, boolean useGet,
            String content, AbstractFileInfo fileInfo) {
        this.panel.executeTemplate(launchURL, useGet, content, fileInfo);
    }
    public void executeTransaction(String launchURL, boolean useGet,
            String content) {
        this.panel.executeTransaction(launchURL, useGet, content);
    }
}
