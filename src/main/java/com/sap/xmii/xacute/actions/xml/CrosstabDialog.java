/*
 * Swing dialog that edits a Crosstab action through a read-only source reference, picked with a
 * chooser button, and four combo boxes offering the column names of the referenced document.
 * setAction loads the saved source, fills the boxes from it and then selects each saved column.
 * performOK writes the source and columns back and regenerates the action's sample output. Columns
 * are read and written by reflective calls to getCrosstabColumn1 to 4 and setCrosstabColumn1 to 4,
 * so dialogRows must match the number of those pairs.
 */
package com.sap.xmii.xacute.actions.xml;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.core.Globals;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.expressioneval.TokenizedReference;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class CrosstabDialog extends AbstractActionDialog implements ActionListener {

        private JTextField documentSourceField;
        private JButton xmlObjectChooserButton;

    /**
     * Number of column boxes; box index i maps to getCrosstabColumn(i+1) and
     * setCrosstabColumn(i+1).
     */
    private final static int dialogRows = 4;

        /**
         * Holds one JComboBox per crosstab position, with index 0 for position 1.
         */
        private ArrayList columnBoxes;

        public CrosstabDialog(JFrame parentFrame, Object actionObject,
                        Transaction transaction, Step selectedAction) {
                super(parentFrame, actionObject, transaction, selectedAction);
        }

        public CrosstabDialog(JDialog parentFrame, Object actionObject,
                        Transaction transaction, Step selectedAction) {
                super(parentFrame, actionObject, transaction, selectedAction);
        }

        /**
         * Sets the size and title of the dialog.
         */
        public void prepareDialog() {
            setSize(600, 300);
            setTitle(Workbench.getLocalizer().getLabel("XTIT_CROSSTAB_CONFIG"));
        }

        /**
         * This method is called to initialize the dialog elements.
         */
        public void createLayoutObjects() {
                // Creates the widgets that layoutMainPanel, setAction and FillColumns use, so it
                // has to run before any of them.
                documentSourceField = new WorkbenchTextField(20);
                    // Read-only, so the source changes only through setAction or the chooser, and
                    // the chooser also refills the column boxes to match.
                    documentSourceField.setEditable(false);

                xmlObjectChooserButton = new JButton("...");
                xmlObjectChooserButton.addActionListener(this);

                columnBoxes = new ArrayList();
            for (int i = 0; i < dialogRows; i++) {
                columnBoxes.add(new JComboBox());
            }
        }

        /**
         * This method is called to layout the dialog elements.
         */
        public void layoutMainPanel() {
            // Puts the label on row 0 and the source field and chooser button side by side on row
            // 1, with the field taking 0.9 of the spare width.
            JPanel mainPanel = new JPanel(new GridBagLayout());
            GridBagConstraints c = new GridBagConstraints();
            c.insets = ActionUtilities.standardSquareInsets;

            c.gridy = 0;
            c.weightx = 1;
            c.anchor = GridBagConstraints.LINE_START;
            c.fill = GridBagConstraints.NONE;
            mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_DOCUMENT_SRC", documentSourceField, KeyEvent.VK_D), c);
            c.gridy = 1;
            c.weightx = 0.9;
            c.fill = GridBagConstraints.HORIZONTAL;
            c.anchor = GridBagConstraints.CENTER;
            mainPanel.add(documentSourceField, c);
                c.weightx = 0.1;
            c.fill = GridBagConstraints.NONE;
            mainPanel.add(xmlObjectChooserButton, c);

            JPanel crosstabColumnPanel = new GroupPanel(new GridBagLayout());
            crosstabColumnPanel.setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XGRP_CROSSTAB_COLUMNS")));
            GridBagConstraints d = new GridBagConstraints();
            d.insets = ActionUtilities.standardSquareInsets;
            // gridy starts as RELATIVE (-1), so this increment puts the label at row 0, and the
            // loop below puts the four boxes at rows 1 to 4.
            d.gridy++;
            d.weightx = 0.5;
            d.fill = GridBagConstraints.NONE;
            d.anchor = GridBagConstraints.LINE_START;
            // The label's mnemonic targets only the first box.
            crosstabColumnPanel.add(Workbench.getLocalizer().getJLabel("XFLD_COLUMN", (Component) columnBoxes.get(0), KeyEvent.VK_C),  d);

            for (int i = 0; i < dialogRows; i++) {
                d.gridy++;
                d.weightx = 1;
                d.weighty = 0;
                d.fill = GridBagConstraints.HORIZONTAL;
                d.anchor = GridBagConstraints.LINE_START;
                crosstabColumnPanel.add((JComboBox) columnBoxes.get(i),  d);
            }

            // Stacks the source panel, the column group and the inherited okPanel aligned to the
            // right; only the column group takes extra height.
            getContentPane().setLayout(new GridBagLayout());
            GridBagConstraints e = new GridBagConstraints();
            e.insets = ActionUtilities.smallSquareInsets;
            e.gridy = 0;
            e.weightx = 1.0;
            e.weighty = 0.0;
            e.fill = GridBagConstraints.HORIZONTAL;
            getContentPane().add(mainPanel, e);
            e.gridy = 1;
            e.weightx = 1.0;
            e.weighty = 1.0;
            e.fill = GridBagConstraints.BOTH;
            getContentPane().add(crosstabColumnPanel, e);
            e.gridy = 2;
            e.weightx = 1.0;
            e.weighty = 0.0;
            e.fill = GridBagConstraints.NONE;
            e.anchor = GridBagConstraints.LINE_END;
            getContentPane().add(okPanel, e);
        }

        /**
         * This method is used to display the properties of the actionObject
         * in the dialog.
         */
        public void setAction(Object obj) {
                documentSourceField.setText(((Crosstab) getAction()).getSource());
            // The boxes are filled before selecting, since selecting a name that is not yet in a
            // box has no effect.
            FillColumns();
            for (int i = 1; i <= dialogRows; i++) {
                // For these non-editable boxes, a saved name missing from the current document
                // leaves the blank entry selected, and performOK would then save an empty column.
                String columnName = (String) ActionUtilities.getObject(getAction(), "getCrosstabColumn" + i);
                ((JComboBox) columnBoxes.get(i-1)).setSelectedItem(columnName);
            }


        }

        /**
         * This method saves the information from the dialog back in the
         * actionObject.
         */
        public boolean performOK() {
            ((Crosstab) getAction()).setSource(documentSourceField.getText());
            // Each box's selected item is passed unchanged to the matching setter, so the blank
            // entry clears that position; after the loop, the sample output is rebuilt from the
            // new settings.
            for (int i = 1; i <= dialogRows; i++) {
                ActionUtilities.setObject(getAction(), "setCrosstabColumn" + i, ((JComboBox) columnBoxes.get(i-1)).getSelectedItem());
            }
            ((Crosstab) getAction()).CreateSampleOutput(getTransaction());
            return true;
        }

        /**
         * After the base class handles the event, a click on the chooser opens an XmlObjectDialog
         * seeded with the current source. On OK, the field becomes Object.Property from the chosen
         * reference and the boxes are refilled, which drops the previous selections.
         */
        public void actionPerformed(ActionEvent e) {
            super.actionPerformed(e);
            if (e.getSource() == xmlObjectChooserButton) {
                XmlObjectDialog dialog = new XmlObjectDialog(this, getAction(), getTransaction(), getStep(), documentSourceField.getText());
                dialog.show();
                if (dialog.wasOKPressed()) {
                    TokenizedReference token = new TokenizedReference(dialog.getSelectedProperty());
                    documentSourceField.setText(token.Object + "." + token.ObjectProperty);
                    FillColumns();
                }
            }
        }

        /**
         * Resolves the document named by the source field once, then resets every box to a leading
         * blank entry followed by the column names in document order. If the document cannot be
         * resolved, each box keeps only the blank entry.
         */
        private void FillColumns() {
            Document doc = TransactionUtilities.GetReferenceDocument(getTransaction(), TransactionUtilities.GetXmlObject(Globals.getInstance(), getTransaction(), documentSourceField.getText()));
            for (int i = 0; i < dialogRows; i++) {
                JComboBox comboBox = ((JComboBox) columnBoxes.get(i));
                comboBox.removeAllItems();
                // Adding the blank to the emptied box first makes it the default selection.
                comboBox.addItem("");
                if (doc != null) {
                    NodeList nodeList = IllumXmlUtilities.getColumnListFromDocument(doc);
                    int length = nodeList.getLength();
                    for (int j = 0; j < length; j++) {
                        Element elem = (Element) nodeList.item(j);
                        comboBox.addItem(elem.getAttribute("Name"));
                    }
                }
            }
        }

}
