/*
 * Edits a ColumnStripper action through a read-only source reference, chosen with a "..." button,
 * and eight combo boxes that each name a column to remove. Box i maps to the action's
 * setColumnNameN and getColumnNameN with N = i+1, which are reached by name. setAction loads the
 * source and fills the boxes from the referenced document before it selects the saved names.
 * performOK writes every box back without any check and rebuilds the action's sample output, in
 * which the named columns are left out.
 */
package com.sap.xmii.xacute.actions.xml;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.core.Globals;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.expressioneval.TokenizedReference;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A configuration dialog for the ColumnStripper action
 * 
 */
public class ColumnStripperDialog extends AbstractActionDialog implements
		ActionListener {
	/**
	 * Sets how many combo boxes are built, and the top of the 1-based suffix used for the
	 * ColumnStripper's eight column-name accessors.
	 */
	private static final int dialogRows = 8;
	/**
	 * Read-only. In this class its text is set only by setAction and by the chooser button;
	 * FillColumns resolves that text, and performOK stores it as the source.
	 */
	private JTextField documentSourceField;
	private JButton xmlObjectChooserButton;
	private ArrayList columnBoxes; // of JComboBox
	
	/**
	 * Constructor for the dialog
	 * 
	 * @param owner
	 *            Window which owns the dialog
	 * @param action
	 *            XACUTE action object to configure
	 * @param owningTransaction
	 *            Transaction in which the action exists
	 * @param step
	 *            Step in which the action occurs
	 */
	public ColumnStripperDialog(JFrame owner, Object action,
			Transaction owningTransaction, Step step) {
		super(owner, action, owningTransaction, step);
		
	}
	
	/**
	 * Constructor for the dialog
	 * 
	 * @param owner
	 *            Dialog which owns this dialog
	 * @param action
	 *            XACUTE action object to configure
	 * @param owningTransaction
	 *            Transaction in which the action exists
	 * @param step
	 *            Step in which the action occurs
	 */
	public ColumnStripperDialog(JDialog owner, Object action,
			Transaction owningTransaction, Step step) {
		super(owner, action, owningTransaction, step);
		
	}

	public void prepareDialog() {
		setSize(600, 450);
		setTitle(Workbench.getLocalizer().getLabel("XTIT_COLUMN_STRIP_CONFIG"));
	}
	
	/**
	 * Creates every component; layoutMainPanel, setAction and FillColumns dereference these
	 * fields, so this must run before them.
	 */
	public void createLayoutObjects() {
		documentSourceField = new WorkbenchTextField(20);
		documentSourceField.setEditable(false);
		xmlObjectChooserButton = new JButton("..."); // $NON-NLS-1$
		xmlObjectChooserButton.addActionListener(this);
		
		columnBoxes = new ArrayList();
		for (int i = 0; i < dialogRows; i++) {
			columnBoxes.add(new JComboBox());
        }
	}
	
	public void layoutMainPanel() {
		// lay out all the regular components
		JPanel mainPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.standardSquareInsets;
		c.gridy = 0;
		c.weightx = 1.0;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(Workbench.getLocalizer().getJLabel("XFLD_DOCUMENT_SRC",
				documentSourceField, 'D'), c);
		// gridx stays RELATIVE, so the field and the button share row 1, and the 0.9 and 0.1
		// weights give the field most of the spare width.
		c.gridy = 1;
		c.weightx = 0.9;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		mainPanel.add(documentSourceField, c);
		c.weightx = 0.1;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(xmlObjectChooserButton, c);
		
		JPanel columnPanel = new JPanel(new GridBagLayout());
            GridBagConstraints d = new GridBagConstraints();
            d.insets = ActionUtilities.standardSquareInsets;
            // gridy starts at RELATIVE (-1), so the header goes to row 0 and the loop's
            // pre-increment places the boxes at rows 1 through 8.
            d.gridy++;
			d.weightx = 0.5d;
			d.fill = GridBagConstraints.NONE;
			d.anchor = GridBagConstraints.LINE_START;
			
			columnPanel.add(Workbench.getLocalizer()
                .getJLabel("XFLD_COLUMN_TO_REMOVE", columnPanel,'C'),d);
		
		// Each box gets weight 1.0 and fills its row horizontally.
		for (int i = 0; i < dialogRows; ++i) {
			d.gridy++;
			d.weightx = 1.0d;
			d.weighty = 0.0d;
			d.fill = GridBagConstraints.HORIZONTAL;
			d.anchor = GridBagConstraints.LINE_START;
			
			columnPanel.add((JComboBox) columnBoxes.get(i), d);
		}
		
		// Three stacked panels; only the column panel has weighty 1, so it absorbs any extra
		// height, and the inherited okPanel stays right-aligned.
		getContentPane().setLayout(new GridBagLayout());

		GridBagConstraints e = new GridBagConstraints();
		e.insets = ActionUtilities.smallSquareInsets;
		e.gridy = 0;
		e.weightx = 1;
		e.weighty = 0;
		e.fill = GridBagConstraints.HORIZONTAL;
		getContentPane().add(mainPanel, e);
		
		e.gridy = 1;
		e.weightx = 1;
		e.weighty = 1;
		e.fill = GridBagConstraints.BOTH;
		getContentPane().add(columnPanel, e);
		
		e.gridy = 2;
		e.weightx = 1;
		e.weighty = 0;
		e.fill = GridBagConstraints.NONE;
		e.anchor = GridBagConstraints.LINE_END;
		getContentPane().add(okPanel, e);
	}
	
	/**
	 * FillColumns runs first so that the saved names exist in the boxes; a non-editable combo box
	 * ignores a name it does not list, which leaves the blank entry selected.
	 */
	public void setAction(Object action) {
		documentSourceField.setText(((ColumnStripper) getAction()).getSource());
        FillColumns();
		
		for (int i = 1; i <= dialogRows; ++i) {
			String columnName = (String) ActionUtilities.getObject(
                    getAction(), "getColumnName" + i); //$NON-NLS-1$
			((JComboBox) columnBoxes.get(i - 1)).setSelectedItem(columnName);
		}
	}
	
	public boolean performOK() {
		((ColumnStripper) getAction()).setSource(documentSourceField.getText());
		// A blank selection is stored as "", and GetNamesArray skips it. For example, boxes "",
		// "Temp", "" leave only "Temp" to strip.
		for (int i = 1; i <= dialogRows; ++i) {
            ActionUtilities.setObject(getAction(), "setColumnName" + i,
					((JComboBox) columnBoxes.get(i - 1)).getSelectedItem()); //$NON-NLS-1$
		}
		
        ((ColumnStripper) getAction()).CreateSampleOutput(getTransaction());
        
        // Returns true on every path, because nothing is checked.
        return true;
	}
	
	public void actionPerformed(ActionEvent e) {
		// The base class handles the event first; this class acts only on the chooser button.
		super.actionPerformed(e);
		if (e.getSource() == xmlObjectChooserButton) {
			XmlObjectDialog dialog = new XmlObjectDialog(this, getAction(),
					getTransaction(), getStep(), documentSourceField.getText());
			dialog.show();
			if (dialog.wasOKPressed()) {
				TokenizedReference token = new TokenizedReference(dialog
						.getSelectedProperty());
				
				// The chosen property is stored as "Object.ObjectProperty"; the refill that
				// follows clears every box's selection.
				documentSourceField.setText(token.Object + "."
						+ token.ObjectProperty);
                FillColumns();
			}
		}
	}
	
	/*
	 *  Reset the columns and repopulate available columns.
	 */
    private void FillColumns() {
        // Resolves the field's text to its reference document; when that yields null, each box
        // lists only the blank entry.
        Document doc = TransactionUtilities.GetReferenceDocument(
                getTransaction(), TransactionUtilities.GetXmlObject(Globals.getInstance(), getTransaction(),
                documentSourceField.getText()));
        for (int i = 0; i < dialogRows; ++i) {
            JComboBox comboBox = (JComboBox) columnBoxes.get(i);
            comboBox.removeAllItems();
            // Being the first item added to an emptied box, the blank entry becomes its selection
            // and marks the row as unused.
            comboBox.addItem("");
            if (doc != null) {
                // For columns named A and B, each box lists "", "A", "B".
                NodeList nodeList = IllumXmlUtilities.getColumnListFromDocument(doc);
                int length = nodeList.getLength();
                for (int j = 0; j < length; j++) {
                    Element elem = (Element) nodeList
                            .item(j);
                    comboBox.addItem(elem.getAttribute("Name"));
                }
            }
        }
    }
	
	
}
