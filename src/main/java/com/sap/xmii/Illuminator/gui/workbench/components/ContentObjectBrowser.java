/*
 * A modal file chooser with two tabs: the web-root folder browser and a template panel. Each tab
 * gets this dialog and the initial value. A tab reports the picked path through setNameField,
 * which shows it in a read-only field and stores it. OK sets a flag and closes the dialog, while
 * Cancel only closes it. The caller reads wasOKPressed and getSelectedPath after the dialog
 * closes.
 */
package com.sap.xmii.Illuminator.gui.workbench.components;

import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchDialog;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

public class ContentObjectBrowser extends WorkbenchDialog implements ActionListener {

    JTabbedPane tabbedPane = null;
    JTextField nameField = null;

    JButton btnOK = null;
    JButton btnCancel = null;

    private String selectedPath = "";
    private boolean wasOKPressed = false;
    private String initialValue = null;

    public ContentObjectBrowser(JFrame parentFrame, String initialValue) {
        super(parentFrame, "", true);
        // Must be assigned before createLayoutObjects, which passes it to both tabs.
        this.initialValue = initialValue;
        createLayoutObjects();
        layoutObjects();
        setTitle(localizer.getLabel("XTIT_FILE_BROWSER"));
    }

    private void createLayoutObjects() {
        // The field is created before the tabs because ContentMapPanel can call setNameField while
        // it is being constructed.
        nameField = new JTextField();
        nameField.setEditable(false);
        tabbedPane = new JTabbedPane();
        tabbedPane.add(localizer.getLabel("XTBS_WEB_ROOT"), new ContentMapPanel(this, initialValue));
        tabbedPane.add(localizer.getLabel("XTBS_TEMPLATES"), new TemplatePanel(this, initialValue));

        btnOK = new JButton(localizer.getLabel("XBUT_OK"));
        // The mnemonic is the first character of the localized label.
        char okMnem = btnOK.getText().charAt(0);
        btnOK.setMnemonic(okMnem);
        btnOK.getAccessibleContext().setAccessibleName(localizer.getLabel("XBUT_OK"));

        btnCancel = new JButton(localizer.getLabel("XBUT_CANCEL"));
        char cancelMnem = btnCancel.getText().charAt(0);
        btnCancel.setMnemonic(cancelMnem);
        btnCancel.getAccessibleContext().setAccessibleName(localizer.getLabel("XBUT_CANCEL"));
    }

    private void layoutObjects() {

        setLayout(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(0, 0, 10, 0);

        c.gridx = 0;
        c.gridy = 0;
        c.fill = GridBagConstraints.BOTH;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.weightx = 1;
        c.weighty = 0.6;
        c.ipady = 0;
        add(tabbedPane, c);

        // The name field goes in row 2 and the button panel in row 3, reusing the same constraints
        // object.
        c.gridx = GridBagConstraints.RELATIVE;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridy = c.gridy + 2;
        c.weightx = 0;
        c.weighty = .0;
        c.ipady = 0;
        c.insets = new Insets(0, 5, 0, 5);
        add(nameField, c);

        // This anchor is carried over to the button panel added below.
        c.anchor = GridBagConstraints.LAST_LINE_END;

        // Layout the button panel
        c.gridx = GridBagConstraints.RELATIVE;
        c.fill = GridBagConstraints.NONE;
        c.gridy = c.gridy + 1;
        c.weightx = 0;
        c.weighty = .0;
        add(getButtonPanel(), c);
    }

    /**
     * Registers this dialog as the listener of both buttons and lines them up at the trailing
     * edge.
     */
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


    public void actionPerformed(ActionEvent e) {

        // OK records the choice before closing; Cancel or closing the window another way leaves
        // wasOKPressed false.
        if (e.getSource() == btnOK) {
            setWasOKPressed(true);
            dispose();
        } else if (e.getSource() == btnCancel) {
            dispose();
        }
    }

    /**
     * Called by the tab panels; it updates the visible field and the path returned by
     * getSelectedPath.
     */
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
