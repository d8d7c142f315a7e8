/*
 * Dialog that pairs a ContentMapPanel, handed this dialog and the starting value, with a name
 * field and OK/Cancel buttons. The constructor builds the widgets before laying them out in a
 * GridBagLayout. setNameField updates both the shown text and the path later read by
 * getSelectedPath. OK sets the flag read by wasOKPressed before disposing, while Cancel only
 * disposes, so a caller checks wasOKPressed before using the path.
 */
package com.sap.xmii.Illuminator.gui.workbench.components;

import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchDialog;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ThemeBrowser extends WorkbenchDialog implements ActionListener {
    private JTextField nameField = null;

    private JButton btnOK = null;
    private JButton btnCancel = null;

    /**
     * Holds the last value passed to setNameField; it stays empty until then.
     */
    private String selectedPath = "";
    private boolean wasOKPressed = false;

    private ContentMapPanel contentMapPanel = null;

    private String initialValue = null;

    public ThemeBrowser(Frame parent, String initialValue) {
        super(parent);
        this.initialValue = initialValue;
        // createLayoutObjects must run first, because layoutObjects adds these components and
        // getButtonPanel registers listeners on the buttons.
        createLayoutObjects();
        layoutObjects();
        setTitle(localizer.getLabel("XTIT_FILE_BROWSER"));
    }

    private void createLayoutObjects() {
        nameField = new JTextField();
        contentMapPanel = new ContentMapPanel(this, initialValue);

        this.btnOK = new JButton(this.localizer.getLabel("XBUT_OK"));
        // The mnemonic is the first character of the localized label, so a label "OK" gives Alt+O;
        // the label must not be empty.
        char ok_mnem = this.btnOK.getText().charAt(0);
        this.btnOK.setMnemonic(ok_mnem);
        this.btnOK.getAccessibleContext().setAccessibleName(this.localizer.getLabel("XBUT_OK"));

        this.btnCancel = new JButton(this.localizer.getLabel("XBUT_CANCEL"));
        char cancel_mnem = this.btnCancel.getText().charAt(0);
        this.btnCancel.setMnemonic(cancel_mnem);
        this.btnCancel.getAccessibleContext().setAccessibleName(this.localizer.getLabel("XBUT_CANCEL"));
    }

    private void layoutObjects() {
        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();

        c.insets = new Insets(0, 0, 10, 0);
        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.weightx = 1.0;
        // Only the content panel has vertical weight, so extra height goes to it while the rows
        // below keep their preferred height.
        c.weighty = 0.6;
        c.ipady = 0;
        this.add(contentMapPanel, c);


        //Name field
        c.gridx = GridBagConstraints.RELATIVE;
        c.fill = GridBagConstraints.HORIZONTAL;
        // Row 1 is left empty; GridBagLayout gives a row with no components zero height, so the
        // field sits directly under the panel on row 2.
        c.gridy += 2;
        c.weightx = 0.0;
        c.weighty = 0.0;
        c.ipady = 0;
        c.insets = new Insets(0, 5, 0, 5);
        this.add(nameField, c);


        //Cancel and OK buttons
        c.anchor = GridBagConstraints.LAST_LINE_END;
        // The insets from the name field carry over; with fill NONE and anchor LAST_LINE_END the
        // button panel keeps its size in the bottom-right corner of row 3.
        c.gridx = GridBagConstraints.RELATIVE;
        c.fill = GridBagConstraints.NONE;
        c.gridy++;
        c.weightx = 0.0;
        c.weighty = 0.0;
        this.add(getButtonPanel(), c);
    }

    private JPanel getButtonPanel() {
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.TRAILING));
        Dimension dButton = new Dimension(80, 24);

        btnOK.setSize(dButton);
        btnOK.addActionListener(this);
        btnCancel.setSize(dButton);
        btnCancel.addActionListener(this);

        btnOK.setMinimumSize(dButton);
        btnCancel.setMinimumSize(dButton);

        buttonPanel.add(btnOK);
        buttonPanel.add(btnCancel);
        return buttonPanel;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Sources are compared by identity, so only these two buttons react; Cancel leaves
        // wasOKPressed as it was.
        if (e.getSource() == btnOK) {
            setWasOKPressed(true);
            dispose();
        } else if (e.getSource() == btnCancel) {
            dispose();
        }
    }

    public void setNameField(String path) {
        nameField.setText(path);
        selectedPath = path;
    }

    public String getSelectedPath() {
        return selectedPath;
    }

    public boolean wasOKPressed() {
        return wasOKPressed;
    }

    public void setWasOKPressed(boolean wasOKPressed) {
        this.wasOKPressed = wasOKPressed;
    }
}
