/*
 * Shows a PatternEditor in an OK/Cancel dialog and exposes the editor's pattern; the editor takes
 * most of the height above the inherited okPanel. getPattern needs init to have run, since editor
 * is created there.
 */
package com.sap.xmii.xacute.scheduler;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

public class PatternEditorDialog extends WorkbenchOKCancelDialog {
    private PatternEditor editor;

    public PatternEditorDialog(Frame frame) {
        super(frame, Workbench.getLocalizer().getLabel("XTIT_PATTERN_EDITOR"));
    }

    public PatternEditorDialog(Dialog frame) {
        super(frame, Workbench.getLocalizer().getLabel("XTIT_PATTERN_EDITOR"), true);
    }

    protected void init() {
        super.init();
        editor = new PatternEditor();
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.anchor = GridBagConstraints.CENTER;
        c.gridy = 0;
        c.weightx = 1;
        // Extra vertical space is split 9 to 1 between the editor and the button row.
        c.weighty = 0.90;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.BOTH;
        add(editor, c);
        c.gridy = 1;
        c.gridwidth = 1;
        c.weighty = 0.10;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(okPanel, c);
    }

    public String getPattern() {
        return editor.getPattern();
    }
}
