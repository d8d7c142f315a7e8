/*
 * Configuration dialog for a ColumnAlias action: the user picks an XML document source, then maps
 * up to eight of its columns to alias names. createLayoutObjects builds a read-only source field,
 * a chooser button and eight combo-box/text-field pairs, and layoutMainPanel arranges them.
 * setAction loads the source and the numbered column/alias pairs from the action, and performOK
 * validates the aliases and writes them back. Choosing a new source refills every combo with that
 * document's column names. Row i in the two parallel lists maps to the action's numbered accessors
 * with suffix i+1.
 */
package com.sap.xmii.xacute.actions.xml;

import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.xacute.actions.shared.AbstractActionDialog;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.core.Globals;
import com.sap.xmii.xacute.core.Step;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.expressioneval.TokenizedReference;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.awt.Component;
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
import javax.swing.text.JTextComponent;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A configuration dialog for the ColumnAlias action
 * 
 */
public class ColumnAliasDialog extends AbstractActionDialog implements
		ActionListener {
	/**
	 * Row count; rows map to accessor suffixes 1 through 8, e.g. getColumnName1 to getColumnName8.
	 */
	private static final int dialogRows = 8;
	private JTextField documentObjectField;
	private JButton xmlObjectChooserButton;
	/**
	 * Indexed in parallel with columnAliases, so index i holds the column chosen for alias i.
	 */
	private ArrayList columnBoxes; // of JComboBox
	private ArrayList columnAliases; // of JTextField
	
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
	public ColumnAliasDialog(JFrame owner, Object action,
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
	public ColumnAliasDialog(JDialog owner, Object action,
			Transaction owningTransaction, Step step) {
		super(owner, action, owningTransaction, step);
		
	}

	public void prepareDialog() {
		setSize(600, 450);
		setTitle(localizer.getLabel("XTIT_COLUMN_ALIAS_CONFIG"));
	}
	
	public void createLayoutObjects() {
		documentObjectField = new WorkbenchTextField(20);
		// Read-only, so the source changes only through the chooser button or setAction.
		documentObjectField.setEditable(false);
		xmlObjectChooserButton = new JButton("..."); // $NON-NLS-1$
		xmlObjectChooserButton.addActionListener(this);
		
		columnBoxes = new ArrayList();
		columnAliases = new ArrayList();
        
		// Both lists get one entry per row, which keeps their indexes paired.
		for (int i = 0; i < dialogRows; i++) {
			columnBoxes.add(new JComboBox());
            columnAliases.add(new WorkbenchTextField(5));
        }
	}
	
	public void layoutMainPanel() {
		// lay out all the regular components
		JPanel mainPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.standardSquareInsets;
		c.gridy = 0;
		c.weightx = 1;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(localizer.getJLabel("XFLD_DOCUMENT_SRC",
				documentObjectField), c);
		c.gridy = 1;
		c.weightx = 0.9;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.CENTER;
		mainPanel.add(documentObjectField, c);
		c.weightx = 0.1;
		c.fill = GridBagConstraints.NONE;
		mainPanel.add(xmlObjectChooserButton, c);
		
		JPanel columnPanel = new JPanel(new GridBagLayout());
        GridBagConstraints d = new GridBagConstraints();
        d.insets = ActionUtilities.standardSquareInsets;
        // gridy starts at GridBagConstraints.RELATIVE (-1), so the increment puts the header
        // labels on grid row 0 and the loop below uses rows 1 to 8.
        d.gridy++;
        d.weightx = 1.0d;
		d.fill = GridBagConstraints.NONE;
		d.anchor = GridBagConstraints.LINE_START;
			
		// The header labels are tied to the first row's combo and text field.
		columnPanel.add(localizer
                .getJLabel("XFLD_COLUMN_TO_ALIAS", (Component) columnBoxes
                        .get(0)), d);
		columnPanel.add(localizer.getJLabel("XFLD_ALIAS_NAME",
				(Component) columnAliases.get(0)),d);

        
		for (int i = 0; i < dialogRows; ++i) {
			d.gridy++;
			d.weightx = 0.5d;
			d.weighty = 0.0d;
			d.fill = GridBagConstraints.HORIZONTAL;
			d.anchor = GridBagConstraints.LINE_START;
			
			columnPanel.add(
					(JComboBox) columnBoxes.get(i), d);
			columnPanel.add((JTextComponent)columnAliases.get(i),d);
		}	
		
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
	
	public void setAction(Object action) {
		// Values come from getAction(), not from the parameter.
		documentObjectField.setText(((ColumnAlias) getAction()).getSource());
        // Must run before setSelectedItem below, so the combos already hold the document's column
        // names to select from.
        FillColumns();
		
		// Runs 1..dialogRows to match the accessor suffixes, and reads list index i-1.
		for (int i = 1; i <= dialogRows; ++i) {
            String columnName = (String) ActionUtilities.getObject(
                    getAction(), "getColumnName" + i); //$NON-NLS-1$
            
            String alias = (String) ActionUtilities.getObject(
				getAction(), "getColumnAlias" + i);

            ((JComboBox) columnBoxes.get(i - 1)).setSelectedItem(columnName);
			((JTextField)columnAliases.get(i-1)).setText(alias);
		}
	}
	
	/**
	 * Every non-empty alias is validated before anything is written, so one bad alias returns
	 * false with the action unchanged.
	 */
	public boolean performOK() {
        for (int i = 0; i < dialogRows; ++i) {
			String alias = ((JTextField) columnAliases.get(i)).getText();
			if (!ActionUtilities.isEmpty(alias)) {
				String validationMsg = ActionUtilities.isValidColumnName(alias);
				if (validationMsg != null) {
					WorkbenchOptionPane.showWarningDialog(this, localizer.getLabel("XFLD_ERROR")+": " + validationMsg );
					return false;
				}
			}
        }
        ((ColumnAlias) getAction()).setSource(documentObjectField.getText());
        
        for (int i = 1; i <= dialogRows; ++i) {
			// An unselected combo gives "null" here, but that text is stored only when the row
			// also has an alias.
			String columnName = String.valueOf(((JComboBox) columnBoxes
                    .get(i - 1)).getSelectedItem());
			
			String columnAlias = ((JTextField)columnAliases.get(i-1)).getText();	
			
			// A row is kept only if it has an alias; otherwise both name and alias are cleared, so
			// a column chosen without an alias is dropped.
			if (!ActionUtilities.isEmpty(columnAlias)) {	
				
				ActionUtilities.setObject(getAction(), "setColumnAlias" + i,
                        columnAlias); //$NON-NLS-1$
                ActionUtilities.setObject(getAction(), "setColumnName" + i,
                        columnName); //$NON-NLS-1$
			}
            else {
                ActionUtilities.setObject(getAction(), "setColumnName" + i,
                        ""); //$NON-NLS-1$
                ActionUtilities.setObject(getAction(),"setColumnAlias"+i,"");
            }
		}
        
        ((ColumnAlias) getAction()).CreateSampleOutput(getTransaction());
        
        // Reached only after every row has been written and the sample output rebuilt.
        return true;
        
	}
	
	public void actionPerformed(ActionEvent e) {
		super.actionPerformed(e);
		if (e.getSource() == xmlObjectChooserButton) {
			XmlObjectDialog dialog = new XmlObjectDialog(this, getAction(),
					getTransaction(), getStep(), documentObjectField.getText());
			dialog.show();
			if (dialog.wasOKPressed()) {
				TokenizedReference token = new TokenizedReference(dialog
						.getSelectedProperty());
				
				// The chosen property is parsed and stored in the Object.ObjectProperty form that
				// FillColumns resolves.
				documentObjectField.setText(token.Object + "."
						+ token.ObjectProperty);
                // Refilling empties the combos, so earlier column selections are lost when the
                // source changes.
                FillColumns();
			}
		}
	}
	
	/*
	 *  Reset the columns and repopulate available columns.
	 */
    private void FillColumns() {
        // doc is null when the source text does not resolve to a document; each combo then holds
        // only the blank entry.
        Document doc = TransactionUtilities.GetReferenceDocument(
        		getTransaction(), TransactionUtilities.GetXmlObject(Globals.getInstance(), getTransaction(),
                documentObjectField.getText()));
        for (int i = 0; i < dialogRows; ++i) {
            JComboBox comboBox = (JComboBox) columnBoxes.get(i);
            comboBox.removeAllItems();
            // The blank first entry lets a row stay unmapped.
            comboBox.addItem("");
            if (doc != null) {
                // Each combo gets the same list, filled from each column element's Name attribute.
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
