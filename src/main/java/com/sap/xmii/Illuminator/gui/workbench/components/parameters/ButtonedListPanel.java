package com.sap.xmii.Illuminator.gui.workbench.components.parameters;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.applet.dialogs.IActionableListModel;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.components.LookAndFeelInitializer;
import com.sap.xmii.xacute.editors.shared.components.WorkbenchListModel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * <p>
 * ButtonedListPanel puts together all the necessary components for 
 * the list panel implementation.
 * </p>
 * 
 *
 */
public class ButtonedListPanel extends JPanel implements SourceListListener, FocusListener,
		ListSelectionListener {

	/**
	 * This flag is only stored and read; it is never consulted when the selection changes.
	 */
	protected boolean listSelectionSentToField = false;
	protected JList sourceList = null;
	protected ScrollableWorkbenchList list;

	protected JTextField entryField;

	protected Collection col = new ArrayList();
	protected JButton addButton;
	protected JButton deleteButton;
	protected JButton replaceButton;
	protected JButton moveUpButton;
	protected JButton moveDownButton;

	/**
	 * Preferred height of the list area in pixels; the minimum stays 100 whatever this holds.
	 */
	protected int listDisplayHeight = 195;

	/**
	 * <p>
	 * Creates the list panel with the datasource list.
	 * </p>
	 */
	public ButtonedListPanel() {
		createLayoutComponents();
		layoutComponents(new GridBagConstraints());
		addListeners();
	}
	
	/**
	 * <p>
	 * Creates the Layout components of the list panel with the scroll pane.
	 * </p>
	 */
	protected void createLayoutComponents() {
		list = new ScrollableWorkbenchList();
		list.getList().setAllowChange(true);
		entryField = new WorkbenchTextField(10);

		addButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_ADD"));
		deleteButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_DELETE"));
		replaceButton = new JButton(Workbench.getLocalizer().getLabel("XMIT_REPLACE_IN_TEXT"));
		moveUpButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_MOVE_UP"));
		moveDownButton = new JButton(Workbench.getLocalizer().getLabel("XBUT_MOVE_DOWN"));

		list.getList().addListSelectionListener(this);
		addFocusListener(this);

		moveUpButton.setAction(new MoveUpListAction());
		moveDownButton.setAction(new MoveDownListAction());
	}

	/**
	 * <p>
	 * Adds the scroll pane to the Grid.
	 * </p>
	 */
	protected void layoutComponents(GridBagConstraints c) {
		if (c == null) {
			c = new GridBagConstraints();
		}

		list.setMinimumSize(new Dimension(100, 100));
		list.setPreferredSize(new Dimension(150, listDisplayHeight));
	
		// The line border is applied only under that look and feel.
		if (LookAndFeelInitializer.isFrogLookAndFeel()){
			entryField.setBorder(BorderFactory.createLineBorder(Color.lightGray));
		}
		
		setLayout(new GridBagLayout());

		// LIST PANEL
		// ---------------------------------------------------------------
		c.gridy = 0; // position
		c.anchor = GridBagConstraints.CENTER;

		c.gridwidth = 3;
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		c.weighty = 1.0;
		add(list, c);

		// BUTTONS PANEL
		// ---------------------------------------------------------------
		c.gridy++; // position
		c.gridwidth = 3;
		c.weightx = 1.0;
		// The tiny weight gives nearly all spare height to the list; the entry field row adds no
		// vertical weight.
		c.weighty = 0.01;
		c.insets = ActionUtilities.smallRectangleInsets;
		c.fill = GridBagConstraints.NONE;
		add(layoutButtonPanel(), c);

		// ENTRYFIELD PANEL
		// ---------------------------------------------------------------
		c.gridy++; // position
		c.gridwidth = 3;
		c.weightx = 1.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		// Resets the insets set for the button row so the entry field sits flush.
		c.insets = new Insets(0, 0, 0, 0);
		add(entryField, c);

	}

	/**
	 * <p>
	 * Adds the necessary buttons to the Grid.
	 * </p>
	 * 
	 * @return JPanel
	 */
	private JPanel layoutButtonPanel() {

		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(1, 1, 1, 1);

		// first row
		c.gridy = 0;
		c.gridwidth = 1;
		c.weightx = 1.0;
		c.weighty = 0.0;
		panel.add(addButton, c);
		panel.add(deleteButton, c);
		panel.add(replaceButton, c);

		// second row
		c.gridy++;
		c.gridwidth = 3;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.HORIZONTAL;
		JPanel movePanel = new JPanel(new GridBagLayout());
		GridBagConstraints d = new GridBagConstraints();
		d.insets = new Insets(0, 4, 0, 4);
		d.fill = GridBagConstraints.NONE;
		d.weightx = 0.5;
		movePanel.add(moveUpButton, d);
		movePanel.add(moveDownButton, d);
		panel.add(movePanel, c);

		Dimension prefSize = new Dimension(150, 17);
		addButton.setPreferredSize(prefSize);
		deleteButton.setPreferredSize(prefSize);
		replaceButton.setPreferredSize(prefSize);
		moveUpButton.setPreferredSize(prefSize);
		moveDownButton.setPreferredSize(prefSize);

		return panel;
	}

	/**
	 * <p>
	 * Add listeners to buttons.
	 * </p>
	 */
	protected void addListeners() {

		addButton.addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				String text = entryField.getText();
				// With an empty entry field, the current selection of the source list is taken
				// instead, when one is set.
				if ((sourceList != null) && (text == null || text.length() == 0)) {
					text = WorkbenchUtils.selectedListElementsToString(sourceList);
				}

				// Text with a comma after its first character is split into several entries; a
				// leading comma adds the whole text as a single entry.
				if (text.indexOf(",") > 0) {
					list.getList().getWorkbenchListModel().add(WorkbenchUtils.stringToArray(text));
				} else {
					list.getList().getWorkbenchListModel().add(text);
				}

			}
		});

		deleteButton.addActionListener(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				boolean deleted = false;
				if (!deleted)
				{
					// Selection is cleared after removal so the old indices do not point at
					// shifted rows.
					int[] selectedIndices = list.getList().getSelectedIndices();
					list.getList().getWorkbenchListModel().removeIndices(selectedIndices);
					list.getList().setSelectedIndex(-1);
					list.getList().setSelectedIndices(new int[]{});
				}
			}
		});

		replaceButton.addActionListener(new AbstractAction() {

			public void actionPerformed(ActionEvent e) {
				String text = entryField.getText();
				if ((sourceList != null) && (text == null || text.length() == 0)) {
					text = WorkbenchUtils.selectedListElementsToString(sourceList);
				}
				// Nothing happens for empty text; otherwise the whole list is replaced by this
				// single entry.
				if (text != null && text.length() > 0) {
					// Clearing is skipped when the list already holds no rows.
					int existingItems = list.getList().getWorkbenchListModel().getRows().size(); 
					if (existingItems > 0){ list.getList().getWorkbenchListModel().clear(); }
					list.getList().getWorkbenchListModel().add(text);
				}
			}
		});
	}

	/**
	 * <p>
	 * Set the list from which to get the elements on which to operate
	 * </p>
	 * 
	 * @param list - The Jlist instances containing the elements.
	 */
	public void setSourceList(JList list) {
		sourceList = list;
	}

	/**
	 * <p>
	 * Retrieve the WorkbenchList component
	 * </p>
	 * 
	 * @return WorkbenchList
	 */
	public WorkbenchList getWorkbenchList() {
		return list.getList();
	}

	/**
	 * <p>
	 * Get the list.
	 * </p>
	 * 
	 * @return List
	 */
	public List getList() {
		// Returns the model's rows as held by the model.
		return list.getList().getWorkbenchListModel().getRows();
	}

	/**
	 * <p>
	 * Sets the new list. In turn sets the list model on the ScrollableWorkbenchList.
	 * </p>
	 * 
	 * @param newlist - Newly created List.
	 */
	public void setList(List newlist) {
		// Wraps the given list in a new model, replacing the model that getList reads from.
		list.getList().setModel(new WorkbenchListModel(newlist));
	}

	/**
	 * <p>
	 * Set the list model.
	 * </p>
	 * 
	 * @param newlistModel - The newly created list model.
	 */
	public void setListModel(ListModel newlistModel) {
		list.getList().setModel(newlistModel);
	}

	/**
	 * <p>
	 * Get the text field.
	 * </p>
	 * 
	 * @return JTextField
	 */
	public JTextField getField() {
		return entryField;
	}

	/**
	 * <p>
	 * Get the added buttons in terms of collection.
	 * </p>
	 * 
	 * @return Collection
	 */
	public Collection getButtons() {
		// Each call appends all five buttons again, so the collection grows with repeated calls;
		// enabling still reaches every button.
		if (col == null) {
			col = new ArrayList();
		}
		col.add(addButton);
		col.add(deleteButton);
		col.add(replaceButton);
		col.add(moveUpButton);
		col.add(moveDownButton);

		return col;
	}

	/**
	 * <p>
	 * Get the source list.
	 * </p>
	 * 
	 * @return JList
	 */
	public JList getSourceList() {
		return sourceList;
	}

	/**
	 * Intentionally has no effect in this class.
	 */
	public void populateFromSourceList() {
	}

	/**
	 * <p>
	 * Moves Up the list
	 * </p>
	 */
	private final class MoveUpListAction extends AbstractAction {

		public MoveUpListAction() {
			super();
			putValue("Name", Workbench.getLocalizer().getLabel("XBUT_MOVE_UP"));
		}

		public void actionPerformed(ActionEvent e) {
			int selectedItems[] = list.getList().getSelectedIndices();
			int newSelectedIndices[];
			// One selected index uses the single-item move; several use the array form, which
			// returns the new indices to keep the moved items selected.
			if (selectedItems != null) {
				newSelectedIndices = new int[selectedItems.length];
				// An empty selection takes the array path with an empty array.
				if (selectedItems.length == 1)
					newSelectedIndices[0] = ((IActionableListModel) list.getList().getModel()).moveUp(selectedItems[0]);
				else {
					newSelectedIndices = ((IActionableListModel) list.getList().getModel()).moveUp(selectedItems);
				}
				list.getList().setSelectedIndices(newSelectedIndices);
			}
		}

	}

	/**
	 * <p>
	 * Moves Down the list
	 * </p>
	 */
	private final class MoveDownListAction extends AbstractAction {
		public MoveDownListAction() {
			super();
			putValue("Name", Workbench.getLocalizer().getLabel("XBUT_MOVE_DOWN"));
		}

		public void actionPerformed(ActionEvent e) {
			int selectedItems[] = list.getList().getSelectedIndices();
			int newSelectedIndices[];
			// Same rules as moving up: one index or many, and the selection follows the moved
			// items.
			if (selectedItems != null) {
				newSelectedIndices = new int[selectedItems.length];
				if (selectedItems.length == 1)
					newSelectedIndices[0] = ((IActionableListModel) list.getList().getModel()).moveDown(selectedItems[0]);
				else {
					newSelectedIndices = ((IActionableListModel) list.getList().getModel()).moveDown(selectedItems);
				}
				list.getList().setSelectedIndices(newSelectedIndices);
			}
		}

	}

	/**
	 * <p>
	 * Sets the state of the list panel to be enabled or not.
	 * </p>
	 * 
	 * @param bool - true (enabled) or false (disabled)
	 */
	public void setEnabled(boolean bool) {
		super.setEnabled(bool);
		list.getList().setEnabled(bool);
		// Both the inner list and its scrolling wrapper are switched.
		list.setEnabled(bool);
		// The entry field is made both read-only and disabled, so it neither accepts typing nor
		// looks active.
		entryField.setEditable(bool);
		entryField.setEnabled(bool);

		Iterator i = getButtons().iterator();
		JComponent comp;
		while (i.hasNext()) {
			comp = (JComponent) i.next();
			comp.setEnabled(bool);
		}

	}

	/**
	 * <p>
	 * Passes the focus on to the list.
	 * </p>
	 * 
	 * @param e
	 */
	public void focusGained(FocusEvent e) {
		// Focus on the panel is handed to the inner list.
		list.getList().grabFocus();
		list.getList().requestFocus();

	}

	public void focusLost(FocusEvent e) {
	}

	/**
	 * <p>
	 * Shows the selected list item in the entry field.
	 * </p>
	 * 
	 * @param e
	 */
	public void valueChanged(ListSelectionEvent e) {
		// Every selection change copies the selected value into the entry field, whatever
		// listSelectionSentToField holds; with no selection, the text follows getStringForObject
		// for null.
		Object selectedObject = getWorkbenchList().getSelectedValue();
		entryField.setText(WorkbenchUtils.getStringForObject(selectedObject));		
	}

	/**
	 * <p>
	 * Whether the list selection is sent to the entry field.
	 * </p>
	 * 
	 * @return boolean
	 */
	public boolean isListSelectionSentToField() {
		return listSelectionSentToField;
	}

	/**
	 * <p>
	 * Sets whether the list selection is sent to the entry field.
	 * </p>
	 * 
	 * @param b - true to send the list selection to the entry field.
	 */
	public void setListSelectionSentToField(boolean b) {
		this.listSelectionSentToField = b;
	}
}
