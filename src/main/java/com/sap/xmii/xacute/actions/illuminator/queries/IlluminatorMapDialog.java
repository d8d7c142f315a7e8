/*
 * Provides the configuration dialog for IlluminatorMap. Two text fields hold the query results
 * source and row source expressions. Each field has a "..." button that opens an XmlObjectDialog
 * to pick a property. setAction copies the action's current values into the fields, and performOK
 * writes them back, building a row source when that field is left empty. In the layout, each
 * localized label sits above its field and button, and the OK panel sits below, aligned to the
 * line end.
 */
package com.sap.xmii.xacute.actions.illuminator.queries;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.actions.xml.XmlObjectDialog;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class IlluminatorMapDialog extends AbstractActionDialog implements ActionListener {

    private JTextField queryResultsSourceField;
    private JTextField rowSourceField;
    private JButton queryResultsSourceChooserButton;
    private JButton rowSourceChooserButton;

    /**
     * The two constructors let either a JDialog or a JFrame own the dialog. Both pass their
     * arguments straight to the base class.
     */
    public IlluminatorMapDialog(final JDialog parentFrame, final Object obj,
            final Transaction transaction, final Step step) {
        super(parentFrame, obj, transaction, step);
    }

    public IlluminatorMapDialog(final JFrame parentFrame, final Object obj,
            final Transaction transaction, final Step step) {
        super(parentFrame, obj, transaction, step);
    }

    @Override
    public void prepareDialog() {
        // Fixed size of 525 by 200 pixels. The title text comes from the localizer key.
        setSize(525, 200);
        setTitle(Workbench.getLocalizer().getLabel("XTIT_MAP_CONFIG"));
    }

    @Override
    public void createLayoutObjects() {
        // The fields ask for 20 columns as their preferred width. This dialog listens to both
        // chooser buttons, so actionPerformed tells them apart by event source.
        queryResultsSourceField = new WorkbenchTextField(20);
        rowSourceField = new WorkbenchTextField(20);
        queryResultsSourceChooserButton = new JButton("...");
        queryResultsSourceChooserButton.addActionListener(this);
        rowSourceChooserButton = new JButton("...");
        rowSourceChooserButton.addActionListener(this);
    }

    @Override
    public void layoutMainPanel() {
        final JPanel mainPanel = new JPanel(new GridBagLayout());
        final GridBagConstraints c = new GridBagConstraints();
        // Row 0 holds a label spanning both columns. In row 1 the field takes 0.9 of the spare
        // width and the button takes 0.1 at its natural size. Rows 2 and 3 repeat this pattern for
        // the row source.
        c.insets = ActionUtilities.standardSquareInsets;
        c.gridy = 0;
        c.weightx = 1.0;
        c.gridwidth = 2;
        c.anchor = GridBagConstraints.LINE_START;
        mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_QUERY_RESULTS_SOURCE",
                queryResultsSourceField, KeyEvent.VK_Q), c);
        c.gridy++;
        c.anchor = GridBagConstraints.CENTER;
        c.weightx = 0.9;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 1;
        mainPanel.add(queryResultsSourceField, c);
        c.weightx = 0.1;
        c.fill = GridBagConstraints.NONE;
        mainPanel.add(queryResultsSourceChooserButton, c);
        c.gridy++;
        c.weightx = 1.0;
        c.anchor = GridBagConstraints.LINE_START;
        c.gridwidth = 2;
        mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_ROW_SOURCE",
                rowSourceField, KeyEvent.VK_R), c);
        c.gridy++;
        c.anchor = GridBagConstraints.CENTER;
        c.weightx = 0.9;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.gridwidth = 1;
        mainPanel.add(rowSourceField, c);
        c.weightx = 0.1;
        c.fill = GridBagConstraints.NONE;
        mainPanel.add(rowSourceChooserButton, c);
        // A second grid on the content pane: the main panel fills row 0 and grows in both
        // directions, and the OK panel sits in row 1 at its natural size, anchored to the line
        // end.
        getContentPane().setLayout(new GridBagLayout());
        final GridBagConstraints d = new GridBagConstraints();
        d.weightx = 1.0;
        d.weighty = 1.0;
        d.fill = GridBagConstraints.BOTH;
        d.gridy = 0;
        getContentPane().add(mainPanel, d);
        d.gridy++;
        d.weightx = 1.0;
        d.fill = GridBagConstraints.NONE;
        d.anchor = GridBagConstraints.LINE_END;
        getContentPane().add(okPanel, d);
    }

    @Override
    public void actionPerformed(final ActionEvent e) {
        // Each event goes to the base class first. After that, only the two chooser buttons
        // trigger anything here.
        super.actionPerformed(e);
        XmlObjectDialog xmlDialog = null;
        if (e.getSource() == queryResultsSourceChooserButton) {
            // The chooser opens with the field's current text. The field is overwritten only when
            // OK was pressed, so cancelling keeps what was typed.
            xmlDialog = new XmlObjectDialog(this, getAction(), getTransaction(),
                    getStep(), queryResultsSourceField.getText());
            xmlDialog.show();
            if (xmlDialog.wasOKPressed())
                queryResultsSourceField.setText(xmlDialog.getSelectedProperty());
        } else if (e.getSource() == rowSourceChooserButton) {
            xmlDialog = new XmlObjectDialog(this, getAction(), getTransaction(),
                    getStep(), rowSourceField.getText());
            xmlDialog.show();
            if (xmlDialog.wasOKPressed())
                rowSourceField.setText(xmlDialog.getSelectedProperty());
        }
    }

    @Override
    public boolean performOK() {
        final IlluminatorMap im = (IlluminatorMap) getAction();
        im.setQueryResultsSource(queryResultsSourceField.getText());
        // An empty row source defaults to the query results text with the rowset path appended.
        // Example: "Q.Results" becomes "Q.Results{/Rowsets/Rowset/Row}", which matches the Row
        // lookup IlluminatorMap does on the first node.
        String rowSource = rowSourceField.getText();
        if (ActionUtilities.isEmpty(rowSource))
            rowSource = queryResultsSourceField.getText() + "{/Rowsets/Rowset/Row}";
        im.setRowSource(rowSource);
        // Returns true without checking either field, so any text, including empty text, is
        // accepted.
        return true;
    }

    @Override
    public void setAction(final Object obj) {
        // The fields are filled from the object getAction() returns.
        final IlluminatorMap im = (IlluminatorMap) getAction();
        queryResultsSourceField.setText(im.getQueryResultsSource());
        rowSourceField.setText(im.getRowSource());
    }
}
