package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableModel;

/**
 * A JTable extension which terminates cell editing when the component focus is lost.  This table also is associated
 * with {@link AttrDocListener} which updates values in the table model as entry occurs within the table's {@link JTextField}.
 *
 */
public class WorkbenchParametersTable extends JTable {
	/**
	 * {@link JTextField} editor of the cell being edited.  The associated {@link AttrDocListener} pushes the value entered by users
	 * into the table's model whether value for that attribute is correct (or not).
	 */
	private JTextField attributeValue = null;

  public WorkbenchParametersTable() {
    super();
		// Ends the edit when focus leaves the table so typed values are not lost.
		putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
  }

	/**
	 * Constructs a WorkbenchParametersTable with a custom model.
	 *
	 */
	public WorkbenchParametersTable(TableModel tableModel) {
		super();

		setModel(tableModel);

		putClientProperty("terminateEditOnFocusLost", Boolean.TRUE);
	}

	/**
	 * This function captures the components from the cell in the table which are in edit/live mode.
	 *
	 * @return The component handling the editing session, or null if the table is not editing.
	 */
	public Component getEditorComponent() {
		if (super.getEditorComponent() instanceof JTextField) {
			attributeValue = (JTextField) super.getEditorComponent();
			// A new AttrDocListener is added on every call, so repeated calls on the same editor
			// stack listeners that each write the value.
			attributeValue.getDocument().addDocumentListener(new AttrDocListener());
		}
		return super.getEditorComponent();
	}

	/**
	 * A {@link DocumentListener} which obtains the value within the editor and writes it into the table's model.
	 *
	 */
	private class AttrDocListener implements DocumentListener {
		/**
		 * The update method pushes the user's input within table, which is in live (i.e. not commited) mode,  into the table's edit model.
		 */
		private void update(DocumentEvent e) {
			String value = attributeValue.getText();
			// Writes to the cell being edited.
			if (getEditingRow() >= 0 && getEditingColumn() >= 0) {
				setValueAt(value, getEditingRow(), getEditingColumn());
			}
		}

		public void changedUpdate(DocumentEvent e) {
			update(e);
		}

		public void insertUpdate(DocumentEvent e) {
			update(e);
		}

		public void removeUpdate(DocumentEvent e) {
			update(e);
		}
	}


}
