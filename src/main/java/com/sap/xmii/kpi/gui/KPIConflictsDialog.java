/*
 * Shows a confirmation message, a read-only scrolling list of conflict messages taken from a
 * KPIConflictsInfo, and Yes/No/Cancel buttons. The caller builds the dialog, fills it with
 * populate and optionally setMessageLabel, shows it, then reads getResult. The dialog is its own
 * button listener: each button stores a code in the result field and disposes the dialog, so the
 * choice is read afterwards rather than returned.
 */
package com.sap.xmii.kpi.gui;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.CustomTextArea;
import com.sap.xmii.common.ui.CommonLocalizer;
import com.sap.xmii.common.ui.dialogs.BaseDialog;
import com.sap.xmii.kpi.utils.KPIConflictsInfo;

import java.awt.Color;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** This is the dialog for displaying conflicts in any dataset */
public class KPIConflictsDialog extends BaseDialog implements ActionListener {
    private JLabel msgLabel, causesLabel; /* Label for custom caption */
    private JTextArea messagesArea;
    /**
     * Holds -1 until a button is pressed, and stays -1 if the dialog closes any other way, such as
     * from the window frame, because only the three buttons change it.
     */
    private int result = -1;

    private JButton yesButton;
    private JButton noButton;
    private JButton cancelButton;

    public KPIConflictsDialog(Frame parentFrame, CommonLocalizer localizer) {
        super(parentFrame, Workbench.getLocalizer().getLabel("XTIT_DATASET_CONFLICTS"), true, localizer);

        msgLabel = new JLabel(Workbench.getLocalizer().getMessage("CONFIRM_CACHE_DELETION"));
        messagesArea = new CustomTextArea(4, 10);
        causesLabel = Workbench.getLocalizer().getJLabel("XFLD_CAUSES", messagesArea);

        yesButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_YES"));
        noButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_NO"));
        cancelButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_CANCEL"));

        yesButton.addActionListener(this);
        noButton.addActionListener(this);
        cancelButton.addActionListener(this);

        messagesArea.setEditable(false);
        messagesArea.setBackground(Color.WHITE);
        messagesArea.setForeground(Color.BLACK);

        // Lays out four rows in one column (message, causes caption, scroll area, button row);
        // gridy is bumped before each add, and the other constraints are reset for each row.
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(1,4,1,4);
        c.gridy = 0;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        add (msgLabel, c);
        c.gridy++;
        c.insets = new Insets(8,4,1,4);
        c.weightx = 0.01;
        c.fill = GridBagConstraints.NONE;
        add (causesLabel, c);
        c.gridy++;
        c.insets = new Insets(1,4,1,4);
        c.weightx = 1.0;
        // Only the scroll area gets vertical weight, so resizing the dialog grows the messages
        // area and leaves the other rows at their preferred height.
        c.weighty = 1.0;
        c.anchor = GridBagConstraints.CENTER;
        c.fill = GridBagConstraints.BOTH;
        add (new JScrollPane(messagesArea), c);
        JPanel smallPanel = new JPanel();
        smallPanel.add(yesButton);
        smallPanel.add(noButton);
        smallPanel.add(cancelButton);
        c.gridy++;
        c.weightx = 1.0;
        // Setting weighty back to 0 keeps the button row from sharing the extra height.
        c.weighty = 0.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.anchor = GridBagConstraints.LINE_END;
        add (smallPanel, c);
        pack();
    }

    public void populate(KPIConflictsInfo info) {
        // Clearing first stops repeated calls from piling up text; a null info leaves the area
        // empty.
        messagesArea.setText(null);
        if (info == null) {
            return;
        }
        // Delete messages come before update messages, appended exactly as returned with no
        // separator added here.
        messagesArea.append(info.getDeleteMessagesString());
        messagesArea.append(info.getUpdateMessagesString());
    }

    public int getResult() {
        return this.result;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Maps Yes to 0, No to 1 and Cancel to 2, matching the event source by identity against
        // the button fields.
        if (e.getSource() == yesButton) {
            this.result = 0;
        } else if (e.getSource() == noButton) {
            this.result = 1;
        } else if (e.getSource() == cancelButton) {
            this.result = 2;
        }
        // Disposes for every event, so getResult can be read once the dialog has closed.
        dispose();
    }

    public void setMessageLabel(String txt) {
        // The html wrapper makes the JLabel render txt as HTML, so any markup in it is interpreted
        // and long text can wrap.
        this.msgLabel.setText("<html>" + txt + "</html>");
    }
}
