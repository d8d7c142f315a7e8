/*
 * Shows a dialog that lists the substitution tokens a template can use and lets the user pick one
 * and copy it to the system clipboard. The constructor stores the template before calling doInit,
 * because doInit fills the list through populateTokenList, which reads the template's document
 * type. Picking a list entry puts its text in the selected-token field through valueChanged. The
 * copy button and getTargetToken both read that field, so text the user types there is what they
 * get.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.dialogs;

import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableWorkbenchList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.components.WorkbenchListModel;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.ObjectTransferable;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * <p/>
 * Dialog that lists the tokens available for a template
 * </p>
 */

public class TokenDialog extends WorkbenchOKCancelDialog
        implements ListSelectionListener, ActionListener {

    /**
     * These prefixes build the numbered parameter tokens, giving entries such as [Param.1] and
     * [ObjectParam.1].
     */
    private static final String PARAM_TOKEN = "Param.";
    private static final String OBJECT_PARAM_TOKEN = "ObjectParam.";

    /**
     * This must be non-null, with a non-null document type, before populateTokenList runs.
     */
    private TemplateInfo targetTemplate;

    private ScrollableWorkbenchList tokenList;
    private JTextField tokenField;
    private JButton copyButton;

    /**
     * Creates a new token dialog.
     *
     * @param parentFrame The parent frame.
     * @param template    The template that this token dialog is designed for
     */
    public TokenDialog(JFrame parentFrame, TemplateInfo template) {
        super(parentFrame);

        this.targetTemplate = template;
        doInit();
        layoutObjects();
    }

    /**
     * Performs any subclass specific initialization.
     */
    protected void doInit() {
        // Base initialization runs before the components are created and the dialog is sized.
        super.init();

        tokenList = new ScrollableWorkbenchList();
        tokenField = new WorkbenchTextField(10);
        copyButton = new JButton(localizer.getLabel("XBUT_COPY"));
        copyButton.addActionListener(this);

        setSize(600, 350);
        setTitle(localizer.getLabel("XTIT_TOKEN_DIALOG"));

        tokenList.getList().addListSelectionListener(this);

        // Populate the selection list.
        populateTokenList(tokenList.getList());
    }

    /**
     * Layout the GUI object
     */
    protected void layoutObjects() {
        JPanel panel = new JPanel(new GridBagLayout());
        GridBagConstraints c = new GridBagConstraints();
        c.insets = ActionUtilities.standardRectangleInsets;

        c.gridy = 0;
        c.weighty = 0.05;
        c.weightx = 0.1;
        c.anchor = GridBagConstraints.FIRST_LINE_START;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = 1;
        panel.add(localizer.getJLabel("XFLD_TOKEN_LIST", tokenList), c);

        // token list
        c.weighty = 1.0;
        // The list takes all spare height (weighty 1.0) and spans two columns, so it sits above
        // the field and the copy button in the row below.
        c.weightx = 0.9;
        c.gridwidth = 2;
        c.fill = GridBagConstraints.BOTH;
        panel.add(tokenList, c);

        c.gridy++;
        c.weightx = 0.1;
        c.fill = GridBagConstraints.NONE;
        c.gridwidth = 1;
        panel.add(localizer.getJLabel("XFLD_SELECTED_TOKEN", tokenField), c);
        
        c.weightx = 0.9;
        c.fill = GridBagConstraints.HORIZONTAL;
        panel.add(tokenField, c);

        c.fill = GridBagConstraints.NONE;
        c.weightx = 0.1;
        panel.add(copyButton, c);

        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints d = new GridBagConstraints();
        d.insets = ActionUtilities.smallRectangleInsets;
        d.gridwidth = 2;
        d.anchor = GridBagConstraints.LINE_START;
        d.gridy = 0;
        d.fill = GridBagConstraints.BOTH;
        d.weightx = 1.0;
        d.weighty = 1.0;
        getContentPane().add(panel, d);

        d.gridwidth = 2;
        d.anchor = GridBagConstraints.LINE_END;
        d.gridy++;
        d.fill = GridBagConstraints.NONE;
        d.weightx = 0.1;
        // A weighty of 0 keeps the OK/Cancel row at its natural height, so resizing only grows the
        // token panel.
        d.weighty = 0.0;
        getContentPane().add(okPanel, d);
    }

    /**
     * Shows the dialog.
     */
    public void show() {
        // Focus is requested before super.show(), so the token list is asked to take focus as the
        // dialog appears.
        tokenList.grabFocus();
        tokenList.requestFocusInWindow();
        tokenList.requestFocus();

        super.show();
    }

    /**
     * Returns the selected token
     *
     * @return The selected token
     */
    public String getTargetToken() {
        return tokenField.getText();
    }

    /**
     * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
     */
    public void valueChanged(ListSelectionEvent e) {
        // A cleared selection gives null and empties the field; any other value is shown through
        // String.valueOf.
        Object selectedValue = ((JList) e.getSource()).getSelectedValue();

        if (selectedValue == null) {
            tokenField.setText("");
        } else {
            tokenField.setText(String.valueOf(selectedValue));
        }
    }

    /**
     * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
     */
    public void actionPerformed(ActionEvent e) {
        // The base class handles the event first; only the copy button gets extra handling here.
        super.actionPerformed(e);

        if (e.getSource() == copyButton) {
            // Copy the selected token to the system clipboard
            String text = tokenField.getText();
            // Wraps the field text in an ObjectTransferable in COPY mode and passes no clipboard
            // owner; an empty field copies an empty string.
            Toolkit.getDefaultToolkit().getSystemClipboard()
                    .setContents(new ObjectTransferable(null, ObjectTransferable.COPY, text), null);
        }
    }

    /**
     * Populates the list with the date and parameter tokens of the template.
     *
     * @param list The list that is to be populated.
     */
    public void populateTokenList(WorkbenchList list) {
        // A null argument is replaced by a new list instead of failing, so the call still runs.
        if (list == null)
            list = new WorkbenchList();

        WorkbenchListModel model = list.getWorkbenchListModel();
        // Clearing first means repeated calls rebuild the list rather than adding duplicates.
        model.removeAll();

        model.add("[SD]");
        model.add("[ED]");

        // Adds [Param.1] through [Param.32], which with [SD] and [ED] makes 34 entries; MDOQuery
        // templates get 32 more ObjectParam tokens, for 66 in all.
        for (int i = 0; i < 32; i++) {
            model.add("[" + PARAM_TOKEN + (i + 1) + "]");
        }

        // Uses case-sensitive equals, so only "MDOQuery" adds object parameters, and a null
        // document type throws here.
        if (targetTemplate.getDocType().equals("MDOQuery")) {
            for (int i = 0; i < 32; i++) {
                model.add("[" + OBJECT_PARAM_TOKEN + (i + 1) + "]");
            }
        }
    }

}
