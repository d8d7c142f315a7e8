/*
 * Edits the match pattern of a WebScraper action in a Swing dialog. A labeled, scrollable text
 * area sits above the OK panel. setAction loads the action's current pattern into it, and
 * performOK writes the text back through setPattern. matchPatternArea is assigned only in
 * createLayoutObjects, so that method must run before layoutMainPanel, setAction or performOK use
 * it.
 */
package com.sap.xmii.xacute.actions.web;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.CustomTextArea;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;

import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class WebScraperDialog extends AbstractActionDialog {
    
    private JTextArea matchPatternArea;

    public WebScraperDialog(JFrame parentFrame, Object actionObject, Transaction transaction, Step selectedAction) {
        super(parentFrame, actionObject, transaction, selectedAction);
    }
    public WebScraperDialog(JDialog parentFrame, Object actionObject, Transaction transaction, Step selectedAction) {
        super(parentFrame, actionObject, transaction, selectedAction);
    }
    public void prepareDialog() {
        setSize(450, 300);
        setTitle(Workbench.getLocalizer().getLabel("XTIT_WEBSCRAPER_CONFIG"));
    }
    
    public void createLayoutObjects() {
        matchPatternArea = new CustomTextArea(10,4);
    }
    
    public void layoutMainPanel() {
        
        JPanel mainPanel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = 0;
        c.insets = ActionUtilities.standardSquareInsets;
        
        c.weightx = 1;
        c.anchor = GridBagConstraints.LINE_START;
        mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_MATCH_PATTERN", matchPatternArea, KeyEvent.VK_P), c);
        c.gridy++;
        c.weightx = 1;
        // With fill BOTH and a nonzero weighty, the text area row takes the extra height when the
        // dialog grows, while the label row above keeps its own height.
        c.weighty = 0.4;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.BOTH;
        mainPanel.add(new WorkbenchScrollPane(matchPatternArea), c);
        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints e = new GridBagConstraints();
        e.insets = ActionUtilities.standardSquareInsets;
        e.gridy = 0;
        e.weightx = 1.0;
        e.weighty = 1.0;
        e.fill = GridBagConstraints.BOTH;
        getContentPane().add(mainPanel, e);
        e.gridy++;
        e.weightx = 1.0;
        // A weighty of zero leaves all spare height to mainPanel, and fill NONE with LINE_END
        // keeps the OK panel at its natural size on the trailing edge.
        e.weighty = 0.0;
        e.fill = GridBagConstraints.NONE;
        e.anchor = GridBagConstraints.LINE_END;
        getContentPane().add(okPanel, e);
    }
    public boolean performOK() {
        ((WebScraper)getAction()).setPattern(matchPatternArea.getText());
        return true;
    }
    public void setAction(Object obj) {
        // The argument is ignored; the pattern is read from getAction() instead.
        matchPatternArea.setText(((WebScraper)getAction()).getPattern());
    }
}
