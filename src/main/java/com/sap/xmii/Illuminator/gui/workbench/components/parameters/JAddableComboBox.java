package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.common.ui.TinyButton;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Panel of a combo box, three buttons and a text field; entries come from the field, or from a
 * source list when the field is empty.
 */
public class JAddableComboBox extends JPanel implements SourceListListener {
	private JList sourceList = null;
	private SourceListComboBox comboBox;
	private JTextField field;
	private JButton addButton, deleteButton, replaceButton;
	/**
	 * When true, add and replace skip any value the combo box already holds.
	 */
	private boolean uniqueData = false;

	public JAddableComboBox() {
		comboBox = new SourceListComboBox();
		comboBox.setEditable(false);
		addButton = new TinyButton(Workbench.getLocalizer().getLabel(
				"XBUT_ADD"));
		deleteButton = new TinyButton(Workbench.getLocalizer().getLabel(
				"XBUT_DELETE"));
		replaceButton = new TinyButton(Workbench.getLocalizer().getLabel(
				"XMIT_REPLACE_IN_TEXT"));
		field = new WorkbenchTextField(10);

		addButton.addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// !! Note - not undo-able

				// retrieve text field
				String text = field.getText();

				// if no text has been entered - try retrieving text from
				// source
				// list (which will be null if the source list isn't present
				// for this combo-box).
				if (sourceList != null && (text == null || text.length() == 0)) {
					text = WorkbenchUtils.selectedListElementsToString(sourceList);
					// Each selected source list element becomes its own entry, and the last one
					// added ends up selected.
					String[] values = WorkbenchUtils.stringToArray(text);

					// if a source list is used, add each source list selected
					// element to the combo-box
					int count = values.length;
					for (int i = 0; i < count; i++) {
						if (uniqueData == false
								|| comboBox.contains(values[i]) == false) {
							comboBox.addItem(values[i]);
							comboBox.setSelectedItem(values[i]);
						}
					}
				} else {
					// add entry unless unique data is required and the list
					// already contains it.
					if (uniqueData == false || comboBox.contains(text) == false) {
						comboBox.addItem(text);
						comboBox.setSelectedItem(text);
					}
				}
			}
		});

		deleteButton.addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// !! Note - not undo-able
				Object selected = comboBox.getSelectedItem();
				if (selected != null) {
					comboBox.removeItem(selected);
					// Clearing the selection stops the next delete from taking out a neighbouring
					// item.
					comboBox.setSelectedIndex(-1);
				}
			}
		});

		replaceButton.addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// !! Note - not undo-able
				// Get text to set for the item.
				String text = field.getText();
				// Get index of selected item from the list
				int index = comboBox.getSelectedIndex();
				if (index < 0) {
					return;
				}
				// Remove item at selected index
				comboBox.removeItemAt(index);
				// If no text is entered, it implies text has to be set from
				// sourcelist.
				if (sourceList != null && (text == null || text.length() == 0)) {
					// Get selected list elements from source list and insert at
					// previous index.
					text = WorkbenchUtils.selectedListElementsToString(sourceList);
					String[] values = WorkbenchUtils.stringToArray(text);
					int count = values.length;
					for (int i = 0; i < count; i++) {
						if (uniqueData == false
								|| comboBox.contains(values[i]) == false) {
							// Each value goes in at the same index, so several source values end
							// up in reverse order, e.g. a, b, c inserted at 2 read c, b, a.
							comboBox.insertItemAt(values[i], index);
							comboBox.setSelectedItem(values[i]);
						}
					}
				} else {
					// Check if unique data flag has been set.
					if (uniqueData == false || comboBox.contains(text) == false) {
						// Insert entered text at previous index.
						comboBox.insertItemAt(text, index);
						comboBox.setSelectedItem(text);
					}
				}
			}
		});

		// A border in the panel background colour keeps the field's size without a visible
		// outline.
		field.setBorder(BorderFactory.createLineBorder(getBackground()));

		// Add button and field.
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.smallSquareInsets;

		// Format 1st field.
		c.gridy = 0;
		c.anchor = GridBagConstraints.CENTER;
		// The combo box and the text field each span the three button columns.
		c.gridwidth = 3;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		add(comboBox, c);

		// Add buttons.
		c.gridy++;
		// The three buttons share one row with equal weight, so they split the width evenly.
		c.gridwidth = 1;
		c.weightx = 0.33;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		add(addButton, c);
		add(deleteButton, c);
		add(replaceButton, c);

		// Format 2nd field.
		c.gridy++;
		c.gridwidth = 3;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		add(field, c);
	}

	/**
	 * The combo box gets the same list so populateFromSourceList draws from it.
	 */
	public void setSourceList(JList list) {
		sourceList = list;
		comboBox.setSourceList(list);
	}

	public JList getSourceList() {
		return sourceList;
	}

	public JTextField getField() {
		return field;
	}

	/**
	 * A new collection is built on each call, so changing it does not affect the panel.
	 */
	public Collection getButtons() {
		Collection buttons = new ArrayList();
		buttons.add(addButton);
		buttons.add(deleteButton);
		buttons.add(replaceButton);
		return buttons;
	}

	public WorkbenchComboBox getComboBox() {
		return comboBox;
	}

	public void populateFromSourceList() {
		comboBox.populateFromSourceList();
	}

	/**
	 * Make it possible for other classes to determine whether the same value is
	 * automatically prevented from being added to the combo box multiple times.
	 * Default value: false
	 */
	public void setUniqueData(boolean unique) {
		this.uniqueData = unique;
	}
}
