/*
 * Swing panel where the user picks attributes from one of several chosen objects and builds an
 * ordered list of attribute and display-name pairs. The constructor keeps the caller's
 * attributeAliasList, and every add, move, remove, drop and cell edit changes that same list in
 * place. After each change the table model, and usually selectedAttrList, is rebuilt from it
 * through setSelectedAttributesData. Choosing an object in the combo box calls
 * populateAttributesList, which fetches that object's attributes in a background worker and fills
 * the available list. The components must be built by createLayoutObject before createLayout
 * places them and populate fills them, and a read-only current file disables the editing controls.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.lhcommon.gui.ThreadCreator;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.helpers.Result;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.ScrollableWorkbenchList;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTable;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTextField;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.populators.IlluminatorPopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.MDOAttributeListPopulator;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.mdo.gui.MDODescribedItem;
import com.sap.xmii.mdo.utils.MDOUtilities;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.components.WorkbenchListModel;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.transaction.dialogs.linkeditor.components.ObjectTransferable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * Acts as its own listener for the combo box, every button and the list and table selection
 * models, so actionPerformed and valueChanged branch on the event source.
 */
public class MDOAttributeSelectionPanel extends JPanel implements
		ListSelectionListener, ActionListener {

	private static final long serialVersionUID = 7537321406591373564L;
	private JComboBox selectedMDOsComboBox = null;
	private ScrollableWorkbenchList availableAttributesList = null;
	private JTextField selectedAttribute = null;
	/**
	 * Column headers passed to every setDataVector call; their count sets the row width that
	 * setSelectedAttributesData allocates.
	 */
	private final Object attrAliasTableColumns[] = {
			Workbench.getLocalizer().getLabel("XCOL_SELECTED_ATTRIBUTES"),
			Workbench.getLocalizer().getLabel("XCOL_DISPLAY_NAME") };
	private JTable attributesAliasTable = null;
	private DefaultTableModel dmAttributesAlias = null;
	/**
	 * Replaced by the constructor argument; its order is the combo box order, and the first
	 * entry's attributes are loaded at start.
	 */
	private List<String> selectedMDOs = new ArrayList<String>();
	/**
	 * Current file taken from FileHolder at construction; populate checks its read-only flag once.
	 */
	IFileInfo file = null;
	private JButton bAddAttr = null;
	private JButton bAddAllAttr = null;
	/**
	 * Server handed to the attribute lookup; populateAttributesList queries only when this is a
	 * String.
	 */
	private Object selectedServer = null;
	private JButton bMoveUp = null;
	private JButton bMoveDown = null;
	private JButton bRemove = null;
	private JButton bRemoveAll = null;
	private JScrollPane scrollAttributes = null;
	/**
	 * Selected attributes in display order. Table rows are regenerated from this list, so table
	 * row index equals list index, which move, remove and the cell editor rely on.
	 */
	private List<MDODescribedItem> attributeAliasList = new ArrayList<MDODescribedItem>();
	/**
	 * List whose model mirrors attributeAliasList; valueChanged copies the table's selected rows
	 * into its selection, and callers reach it through getSelectedAttributeList.
	 */
	private JList selectedAttrList = new JList();
	/**
	 * Row of the cell last passed to the model's setValueAt; -1 means no pending edit.
	 * TextFieldCell reads it on focus loss and resets it.
	 */
	private int editingRow = -1;
	private int editingColumn = -1;

	public MDOAttributeSelectionPanel(final List<String> selectedMDOs,
			Object selectedServer,
			List<MDODescribedItem> attributeAliasList) {
		super();

		this.selectedMDOs = selectedMDOs;
		this.attributeAliasList = attributeAliasList;
		this.selectedAttrList.setModel(new WorkbenchListModel(
				attributeAliasList));

		// Current file is read here so populate can apply read-only mode.
		file = FileHolder.getInstance().getCurrentFile();
		this.selectedServer = selectedServer;

		// Component creation has to come first, since layout and population both use the fields it
		// fills.
		createLayoutObject();
		createLayout();

		populate();
	}

	/**
	 * Fills the table from attributeAliasList, loads the combo box from selectedMDOs and starts
	 * loading the first object's attributes.
	 */
	private void populate() {

		dmAttributesAlias.setDataVector(
				setSelectedAttributesData(attributeAliasList),
				attrAliasTableColumns);
		selectedMDOsComboBox.setModel(new DefaultComboBoxModel(selectedMDOs
				.toArray()));
		// Starts the background fetch for the first object; the list shows the loading model until
		// it finishes.
		populateAttributesList(selectedMDOsComboBox.getItemAt(0));
		// Only Remove All can be enabled at start; Move Up, Move Down and Remove wait for a row
		// selection in valueChanged.
		if (attributesAliasTable.getRowCount() > 0) {
			bRemoveAll.setEnabled(true);
		}

		// Read-only files get every input disabled, including dragging out of the available list,
		// so no path remains to change attributeAliasList.
		if (file.isReadOnly()) {
			selectedMDOsComboBox.setEnabled(false);
			availableAttributesList.setEnabled(false);
			availableAttributesList.getList().setEnabled(false);
			availableAttributesList.getList().setDragEnabled(false);
			attributesAliasTable.setEnabled(false);
			bAddAttr.setEnabled(false);
			bAddAllAttr.setEnabled(false);
			selectedAttribute.setEnabled(false);
			bMoveUp.setEnabled(false);
			bMoveDown.setEnabled(false);
			bRemove.setEnabled(false);
			bRemoveAll.setEnabled(false);
		}
	}

	private void createLayoutObject() {
		selectedMDOsComboBox = new JComboBox();
		selectedMDOsComboBox.setName("SelectedMDOs");
		selectedMDOsComboBox.addActionListener(this);
		selectedMDOsComboBox.setRenderer(new ComboTooltipRenderer());
		availableAttributesList = new ScrollableWorkbenchList();
		availableAttributesList.setPreferredSize(new Dimension(400, 400));
		availableAttributesList.getList().setAllowChange(false);
		availableAttributesList.getList().addListSelectionListener(this);
		availableAttributesList.getList().setSelectionMode(
				ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		availableAttributesList.getList().setSelectedIndex(1);
		selectedAttribute = new WorkbenchTextField(20);
		bAddAttr = new JButton(Workbench.getLocalizer().getLabel("XBUT_ADD"));
		bAddAttr.setEnabled(false);
		bAddAttr.addActionListener(this);
		// Add is enabled whenever the text field gains or loses focus, so typed names can be added
		// without first selecting in the list.
		selectedAttribute.addFocusListener(new FocusListener() {
			@Override
			public void focusLost(FocusEvent e) {
				bAddAttr.setEnabled(true);
			}

			@Override
			public void focusGained(FocusEvent e) {
				bAddAttr.setEnabled(true);
			}
		});
		bAddAllAttr = new JButton(
				Workbench.getLocalizer().getLabel("XBUT_ADD_ALL"));
		bAddAllAttr.addActionListener(this);

		// Table model: every column reports JTextField so the editor registered for that class
		// handles cells; column 0 (attribute value) is read-only, column 1 (display name) is
		// editable.
		dmAttributesAlias = new DefaultTableModel() {
			@Override
			public Class<?> getColumnClass(int columnIndex) {
				return JTextField.class;
			}

			@Override
			public boolean isCellEditable(int row, int column) {
				if (column == 0) {
					return false;
				}
				return true;
			}

			// Only remembers the edited cell; the value is applied when the editor loses focus
			@Override
			public void setValueAt(Object aValue, int row, int column) {
				// Because the typed value is ignored here, the cell keeps showing the old text
				// until TextFieldCell's focus loss writes into attributeAliasList and rebuilds the
				// model.
				editingRow = row;
				editingColumn = column;
			}

		};
		dmAttributesAlias.setColumnIdentifiers(attrAliasTableColumns);
		dmAttributesAlias.setDataVector(
				setSelectedAttributesData(attributeAliasList),
				attrAliasTableColumns);

		// Each rendered cell gets its own text as tooltip, so values cut off by the fixed
		// half-width columns stay readable.
		attributesAliasTable = new WorkbenchTable(dmAttributesAlias) {
			@Override
			public Component prepareRenderer(TableCellRenderer renderer,
								 int rowIndex, int vColIndex) {
				Component c = super.prepareRenderer(renderer, rowIndex,
						vColIndex);
				if (c instanceof JComponent) {
					JComponent jc = (JComponent) c;
					jc.setToolTipText((String) getValueAt(rowIndex, vColIndex));
				}
				return c;
			}
		};
		attributesAliasTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		attributesAliasTable.setName("AttributeSelection");
		// Both the column and row selection models report to valueChanged, which treats any
		// DefaultListSelectionModel source as a table selection change.
		attributesAliasTable.getColumnModel().getSelectionModel()
				.addListSelectionListener(this);
		attributesAliasTable.getSelectionModel().addListSelectionListener(this);
		// Drop target on the table and on its scroll pane, so drops on the empty area below the
		// rows are also accepted.
		attributesAliasTable.setDropTarget(new SelectedTagsTableDropTarget());
		// Editing uses TextFieldCell so the focus-loss commit logic below applies to display-name
		// edits.
		attributesAliasTable.setDefaultEditor(JTextField.class,
				new DefaultCellEditor(new TextFieldCell()));

		scrollAttributes = new WorkbenchScrollPane(attributesAliasTable);
		scrollAttributes.setName("MDOAttributes");
		scrollAttributes.setAutoscrolls(true);
		scrollAttributes.setPreferredSize(new Dimension(400, 400));
		scrollAttributes.setDropTarget(new SelectedTagsTableDropTarget());

		bMoveUp = new JButton(Workbench.getLocalizer().getLabel("XBUT_MOVE_UP"));
		bMoveUp.addActionListener(this);
		bMoveUp.setEnabled(false);
		bMoveDown = new JButton(
				Workbench.getLocalizer().getLabel("XBUT_MOVE_DOWN"));
		bMoveDown.addActionListener(this);
		bMoveDown.setEnabled(false);
		bRemove = new JButton(Workbench.getLocalizer().getLabel("XBUT_REMOVE"));
		bRemove.addActionListener(this);
		bRemove.setEnabled(false);
		bRemoveAll = new JButton(
				Workbench.getLocalizer().getLabel("XBUT_REMOVE_ALL"));
		bRemoveAll.addActionListener(this);
		bRemoveAll.setEnabled(false);

	}

	/**
	 * Cell editor text field that applies a display-name edit to attributeAliasList when it loses
	 * focus, using the row recorded by the model's setValueAt.
	 */
	private final class TextFieldCell extends JTextField {
		public TextFieldCell() {

			this.addFocusListener(new FocusListener() {

				@Override
				public void focusGained(FocusEvent e) {
					// Nothing to do
				}

				@Override
				public void focusLost(FocusEvent e) {
					// Acts only when setValueAt has recorded a cell, so a focus loss with no edit
					// does nothing.
					if (editingRow > -1 && editingColumn > -1) {
						String newValue = ((TextFieldCell) e.getSource())
								.getText();
						// Empty text sets the name to null, which makes setSelectedAttributesData
						// derive the display name from the value again.
						if (!StringUtil.isNullOrEmpty(newValue)) {

							attributeAliasList.get(editingRow).setName(
									newValue);
						} else {
							attributeAliasList.get(editingRow).setName(null);
						}
						// Rebuilds the table from the updated list, then clears the recorded cell
						// so the edit is applied once.
						Object obj[][] = setSelectedAttributesData(attributeAliasList);
						dmAttributesAlias.setDataVector(obj,
								attrAliasTableColumns);
						editingRow = -1;
						editingColumn = -1;
					}
				}

			});
		}
	}

	/**
	 * Main grid, top to bottom: label, combo box, label, available attribute list, then the panel
	 * with the text field, the table and the buttons.
	 */
	private void createLayout() {
		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.standardSquareInsets;
		// Selected objects
		c.gridy = 0;
		c.gridx = 0;
		c.anchor = GridBagConstraints.FIRST_LINE_START;
		add(
				Workbench.getLocalizer().getJLabel("XFLD_SELECTED_OBJECTS",
						selectedMDOsComboBox), c);
		c.gridwidth = GridBagConstraints.REMAINDER;
		c.gridy++;
		c.fill = GridBagConstraints.BOTH;
		add(selectedMDOsComboBox, c);

		// Available attributes

		c.gridy++;
		add(Workbench.getLocalizer().getJLabel("XFLD_AVAILABLE_ATTRIBUTES",
				availableAttributesList.getList()), c);
		c.gridy++;
		// From the available list downward, cells span four columns and take weight 1, so the list
		// and lower panel absorb extra space.
		c.gridwidth = 4;
		c.weightx = 1.0;
		c.weighty = 1.0;
		add(availableAttributesList, c);

		c.gridy++;
		add(createAttributeSelectionPanel(), c);

	}

	/**
	 * Builds an n by 2 array: column 0 is the item's value, column 1 its name, or a name derived
	 * from the value when it has none. A null or empty list yields a zero-row array so the table
	 * shows no rows.
	 */
	public Object[][] setSelectedAttributesData(
			List<MDODescribedItem> attributesAliasList) {
		Object obj[][] = null;
		if (attributesAliasList != null && !attributesAliasList.isEmpty()) {
			obj = new Object[attributesAliasList.size()][attrAliasTableColumns.length];
			MDODescribedItem describedItem = null;
			for (int row = 0; row < attributesAliasList.size(); row++) {
				describedItem = attributesAliasList.get(row);
				for (int col = 0; col < 2; col++) {
					switch (col) {
					case 0:
						obj[row][col] = describedItem.getValue();
						break;
					case 1:
						// Example: value "[Orders.Status]" with no name has its last "." at 7 and
						// its last "]" at 14, so substring(8, 14) gives "Status". A value lacking
						// either character is shown unchanged.
						if (StringUtil.isNullOrEmpty(describedItem.getName())) {
							if (describedItem.getValue().lastIndexOf(".") != -1
									&& describedItem.getValue().lastIndexOf("]") != -1) {
								obj[row][col] = describedItem
										.getValue()
										.substring(
												describedItem
														.getValue()
														.lastIndexOf(".") + 1,
												describedItem.getValue()
														.lastIndexOf("]"));
							} else {
								obj[row][col] = describedItem.getValue();
							}
						} else {
							obj[row][col] = describedItem.getName();
						}

						break;

					}
				}
			}
		} else {
			obj = new Object[][] {};
		}
		return obj;
	}

	/**
	 * Shows the loading model, then runs a worker whose construct step queries attributes for
	 * MDOName and whose finished step turns the result into list items.
	 */
	private void populateAttributesList(final Object MDOName) {
		ThreadCreator worker = new ThreadCreator() {
			public Object construct() {
				Result result = new Result();
				// The lookup runs only for a String server; otherwise the new Result is returned
				// without a list.
				if (selectedServer != null
						&& selectedServer instanceof String) {

					TemplateInfo info = new TemplateInfo("");

					// Request arguments: three fixed settings plus the Server and MDO entries
					// added below.
					final Map args = WorkbenchUtils
							.stringArrayToMap(new String[] {
									"returnnull=true", "Service=Illuminator",
									"Mode=AttributeList" });
					if (!(selectedServer instanceof String)) {
						selectedServer = selectedServer.toString();
					}
					args.put("Server", selectedServer);
					args.put("MDO", MDOName.toString());
					IlluminatorPopulator attributeListPopulator = new MDOAttributeListPopulator(
							false);
					// On any exception the list becomes emptyList and the exception is kept so
					// finished can show it as a warning.
					try {
						result.list = attributeListPopulator
								.get(info, args, false);

					} catch (Exception ex) {
						result.list = WorkbenchUtils.emptyList;
						result.ex = ex;
					}
				}
				return result;
			}

			public void finished() {
				final Result result = (Result) get();
				if (result != null) {
					MDODescribedItem item = null;
					List<MDODescribedItem> describedItems = new ArrayList<MDODescribedItem>();
					// Each returned item becomes a new item named after the column with value
					// "[MDO.attribute]". Example: MDO "Orders", name "Status", value "[Status]"
					// gives actualValue "Status", which matches, so the value is
					// "[Orders.Status]"; value "[STAT]" would give "[Orders.STAT]".
					for (int i = 0; i < result.list.length; i++) {
						MDODescribedItem column = (MDODescribedItem) result.list[i];

						item = new MDODescribedItem();
						item.setName(column.getName());
						String actualValue = column.getValue()
								.replace("[", "").replace("]", "");
						// The comparison ignores case; when the name and stripped value match, the
						// name's spelling goes into the qualified value.
						if (column.getName().equalsIgnoreCase(actualValue)) {
							item.setValue("[" + MDOName.toString() + "."
									+ column.getName() + "]".trim());
						} else {
							item.setValue("[" + MDOName.toString() + "."
									+ actualValue + "]".trim());
						}
						describedItems.add(item);
					}
					// The warning shows the exception text; on failure the list was set to
					// emptyList.
					if (result.ex != null) {
						WorkbenchOptionPane.showWarningDialog(
								WorkbenchFrame.getInstance(),
								result.ex.getMessage());
					}
					availableAttributesList.getList().setModel(
							new WorkbenchListModel(describedItems));

				} else {

					availableAttributesList.getList().setModel(
							new WorkbenchListModel());
				}
			}
		};

		// Placeholder model set before the worker starts, so finished always replaces it
		// afterwards.
		availableAttributesList.getList().setModel(
				WorkbenchUtils.LOADING_LIST_MODEL);
		worker.start();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Selecting another object reloads the available list; attributes already selected are
		// kept.
		if (e.getSource() == selectedMDOsComboBox) {
			Object selectedValue = ((JComboBox) e.getSource())
					.getSelectedItem();
			populateAttributesList(selectedValue);

		} else if (e.getSource() == bAddAttr) {
			// Add: text containing a comma after its first character is split on commas into
			// several entries; otherwise the whole text is one entry. Example: "[A.x],[A.y]" adds
			// two items.
			String text = selectedAttribute.getText();
			ArrayList<String> textFieldList = new ArrayList<String>();
			if (text.indexOf(",") > 0) {
				textFieldList
						.addAll(WorkbenchUtils.stringToArrayList(text, ","));
			} else {
				textFieldList.add(text);
			}
			MDODescribedItem describedItem = null;
			for (int i = 0; i < textFieldList.size(); i++) {
				String attribute = textFieldList.get(i);
				describedItem = new MDODescribedItem();
				describedItem.setValue(attribute);
				// indexOf uses MDODescribedItem equality, so an entry equal to one already
				// selected is skipped.
				if (attributeAliasList.indexOf(describedItem) == -1) {
					// Names are taken between the last "." and the last "]", or the end of the
					// value when there is no "]". Values with no dot get the name "*".
					if (describedItem.getValue().contains(".")){
						// Example: "[Orders.Status]" gets name "Status" ending at "]";
						// "Orders.Status" has no "]" and gets "Status" up to the end.
						int nameEnd = describedItem.getValue().lastIndexOf("]");
						describedItem.setName(describedItem.getValue().substring(
								describedItem.getValue().lastIndexOf(".") + 1,
								nameEnd != -1 ? nameEnd : describedItem.getValue().length()));
					} else {
						describedItem.setName("*");
					}
				
					attributeAliasList.add(describedItem);
				}

			}
			// Both the mirror list and the table are rebuilt so they keep matching
			// attributeAliasList.
			selectedAttrList.setModel(new WorkbenchListModel(attributeAliasList));
			dmAttributesAlias.setDataVector(
					setSelectedAttributesData(attributeAliasList),
					attrAliasTableColumns);
		} else if (e.getSource() == bAddAllAttr) {
			// Add All appends every item of the available list's current model that is not already
			// selected, in list order.
			List allElements = WorkbenchUtils
					.listModelToList(availableAttributesList.getList()
							.getModel());
			for (int i = 0; i < allElements.size(); i++) {
				MDODescribedItem describedItem = (MDODescribedItem) allElements
						.get(i);
				if (attributeAliasList.indexOf(describedItem) == -1) {
					attributeAliasList.add(describedItem);
				}
			}
			selectedAttrList.setModel(new WorkbenchListModel(attributeAliasList));
			dmAttributesAlias.setDataVector(
					setSelectedAttributesData(attributeAliasList),
					attrAliasTableColumns);
		} else if (e.getSource() == bMoveUp) {
			// Move Up: removes the selected item and reinserts it one index earlier. valueChanged
			// disables this button on row 0, so the index stays at least 1.
			int selectedAttrIndex = attributesAliasTable.getSelectedRow();

			if (selectedAttrIndex > -1) {
				MDODescribedItem newItem = attributeAliasList
						.get(selectedAttrIndex);
				attributeAliasList.remove(newItem);
				attributeAliasList.add(selectedAttrIndex - 1, newItem);
				selectedAttrList
						.setModel(new WorkbenchListModel(attributeAliasList));
				dmAttributesAlias
						.setDataVector(
								setSelectedAttributesData(attributeAliasList),
								attrAliasTableColumns);
				// Reselecting the moved row fires valueChanged, which recomputes the button states
				// for its new position.
				attributesAliasTable.clearSelection();
				attributesAliasTable.setRowSelectionInterval(
						selectedAttrIndex - 1, selectedAttrIndex - 1);
			}

		} else if (e.getSource() == bMoveDown) {

			// Move Down mirrors Move Up; valueChanged disables it on the last row, so the target
			// index stays in range.
			int selectedAttrIndex = attributesAliasTable.getSelectedRow();
			if (selectedAttrIndex > -1) {
				MDODescribedItem newItem = attributeAliasList
						.get(selectedAttrIndex);
				attributeAliasList.remove(newItem);
				attributeAliasList.add(selectedAttrIndex + 1, newItem);
				selectedAttrList
						.setModel(new WorkbenchListModel(attributeAliasList));
				dmAttributesAlias
						.setDataVector(
								setSelectedAttributesData(attributeAliasList),
								attrAliasTableColumns);
				attributesAliasTable.clearSelection();
				attributesAliasTable.setRowSelectionInterval(
						selectedAttrIndex + 1, selectedAttrIndex + 1);
			}

		} else if (e.getSource() == bRemove) {
			// Remove deletes by table row, which matches the list index because rows are
			// regenerated from the list.
			int selectedAttrIndex = attributesAliasTable.getSelectedRow();
			if (selectedAttrIndex > -1) {
				attributeAliasList.remove(selectedAttrIndex);
				dmAttributesAlias
						.setDataVector(
								setSelectedAttributesData(attributeAliasList),
								attrAliasTableColumns);

				// Rebuilding the model clears the selection, so the row-dependent buttons are
				// disabled; Remove All follows whether rows remain.
				bMoveUp.setEnabled(false);
				bMoveDown.setEnabled(false);
				bRemove.setEnabled(false);

				if (attributesAliasTable.getRowCount() > 0) {
					bRemoveAll.setEnabled(true);
				} else {
					bRemoveAll.setEnabled(false);
				}

			}
		} else if (e.getSource() == bRemoveAll) {
			// Remove All empties the shared list and resets the table to zero rows and every
			// button to disabled.
			attributeAliasList.clear();
			dmAttributesAlias.setDataVector(
					setSelectedAttributesData(attributeAliasList),
					attrAliasTableColumns);

			bMoveUp.setEnabled(false);
			bMoveDown.setEnabled(false);
			bRemove.setEnabled(false);
			bRemoveAll.setEnabled(false);
		}

	}

	@Override
	public void valueChanged(ListSelectionEvent e) {
		// Selecting in the available list copies the selected items into the text field as one
		// string and enables Add, so Add takes the list selection unless the text is edited.
		if (e.getSource() == availableAttributesList.getList()) {
			Object[] selectedAttributeName = availableAttributesList.getList()
					.getSelectedValues();
			if (selectedAttributeName != null) {
				bAddAttr.setEnabled(true);
				selectedAttribute.setText(WorkbenchUtils
						.arrayToString(selectedAttributeName));
			}
		} else if (e.getSource() instanceof DefaultListSelectionModel) {
			// Table selection is copied to selectedAttrList so its selection follows the table's.
			int selectedIndices[] = attributesAliasTable.getSelectedRows();
			selectedAttrList.setSelectedIndices(selectedIndices);
			int selectedRow = attributesAliasTable.getSelectedRow();

			if (selectedRow > -1) {
				// Move Up is disabled on the first row and Move Down on the last, so a move never
				// goes past either end.
				if (selectedRow == 0) {
					bMoveUp.setEnabled(false);

				} else {
					bMoveUp.setEnabled(true);
				}

				if (selectedRow == attributesAliasTable.getRowCount() - 1) {
					bMoveDown.setEnabled(false);
				} else {
					bMoveDown.setEnabled(true);
				}

				bRemove.setEnabled(true);
				bRemoveAll.setEnabled(true);
			}
			// Reapplies the selected row as the only selected row.
			if (selectedRow != -1) {
				attributesAliasTable.setRowSelectionInterval(selectedRow,
						selectedRow);
			}

		}
	}

	/**
	 * Drop handler for the table and its scroll pane: accepts an Object array in
	 * ObjectTransferable.ArrayFlavor and appends each MDODescribedItem not already selected.
	 */
	private final class SelectedTagsTableDropTarget extends DropTarget {

		@Override
		public void drop(DropTargetDropEvent dtde) {
			Object obj = null;
			Transferable tr = dtde.getTransferable();

			try {
				if (tr != null
						&& tr.isDataFlavorSupported(ObjectTransferable.ArrayFlavor)) {

					obj = tr.getTransferData(ObjectTransferable.ArrayFlavor);
				}

			} catch (UnsupportedFlavorException e) {
				ConsoleLogger.error(e);
			} catch (IOException e) {
				ConsoleLogger.error(e);
			}
			if (obj != null && obj instanceof Object[]) {
				Object[] selectedObjects = (Object[]) obj;
				for (int i = 0; i < selectedObjects.length; i++) {
					// Elements that are not MDODescribedItem are skipped; the table is rebuilt
					// after each added item.
					if (selectedObjects[i] instanceof MDODescribedItem) {

						MDODescribedItem describedItem = (MDODescribedItem) selectedObjects[i];
						if (describedItem != null
								&& !attributeAliasList
										.contains(describedItem)) {
							attributeAliasList.add(describedItem);
							selectedAttrList
									.setModel(new WorkbenchListModel(
											attributeAliasList));
							dmAttributesAlias
									.setDataVector(
											setSelectedAttributesData(attributeAliasList),
											attrAliasTableColumns);
							attributesAliasTable.clearSelection();
						}
					}

				}
			}
		}
	}

	/**
	 * Fixes the table at two equal, non-resizable columns, then stacks the text field row, the
	 * table (which takes the extra height) and the buttons at the bottom right.
	 */
	private JPanel createAttributeSelectionPanel() {
		MDOUtilities.setTableWidthAsPercentages(attributesAliasTable, 0.50,
				0.50);
		attributesAliasTable.getTableHeader().setResizingAllowed(false);
		JPanel attributeSelectionPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.fill = GridBagConstraints.BOTH;
		c.insets = new Insets(0, 0, 6, 0);
		attributeSelectionPanel.add(createAddAndAddAllPanel(), c);

		c.gridy++;
		c.gridx = 0;
		c.weightx = 1.0;
		c.weighty = 1.0;
		c.fill = GridBagConstraints.BOTH;
		attributeSelectionPanel.add(scrollAttributes, c);

		c.gridy++;
		c.weightx = 1.0;
		c.weighty = 0.0;
		c.gridwidth = 3;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.LAST_LINE_END;
		attributeSelectionPanel.add(createNavigationPanelButtons(), c);

		return attributeSelectionPanel;
	}

	/**
	 * The text field takes 0.9 of the horizontal weight; both buttons share gridy 0 with default
	 * relative gridx, so they follow it left to right.
	 */
	private JPanel createAddAndAddAllPanel() {
		JPanel addAttrButtonPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		c.insets = new Insets(2, 2, 2, 2);
		c.anchor = GridBagConstraints.LINE_START;
		c.weightx = 0.9;
		c.weighty = 0;
		c.fill = GridBagConstraints.HORIZONTAL;
		addAttrButtonPanel.add(selectedAttribute, c);

		c.insets = new Insets(2, 2, 2, 0);
		c.anchor = GridBagConstraints.LINE_END;
		c.weightx = 0;
		c.gridy = 0;
		addAttrButtonPanel.add(bAddAttr, c);
		addAttrButtonPanel.add(bAddAllAttr, c);
		return addAttrButtonPanel;
	}

	/**
	 * All four buttons sit in one row in add order, aligned to the line end.
	 */
	private JPanel createNavigationPanelButtons() {
		JPanel navigationButtonPanel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 2, 2, 0);
		c.anchor = GridBagConstraints.LINE_END;
		c.weightx = 0;
		c.gridy = 0;
		navigationButtonPanel.add(bMoveUp, c);
		navigationButtonPanel.add(bMoveDown, c);
		navigationButtonPanel.add(bRemove, c);
		navigationButtonPanel.add(bRemoveAll, c);
		return navigationButtonPanel;
	}

	/**
	 * Gives callers the table whose rows show the current selection and display names.
	 */
	public JTable getAttributesAliasTable() {
		return attributesAliasTable;
	}

	public ScrollableWorkbenchList getAvailableAttributesList() {
		return availableAttributesList;
	}

	public JList getSelectedAttributeList() {
		return selectedAttrList;
	}

	/**
	 * Combo box renderer that sets each entry's tooltip to its string form; a null value clears
	 * the tooltip, since the renderer component is reused between cells.
	 */
	private class ComboTooltipRenderer extends DefaultListCellRenderer {
		public Component getListCellRendererComponent(JList list, Object value,
				int index, boolean isSelected, boolean cellHasFocus) {
			JComponent comp = (JComponent) super.getListCellRendererComponent(
					list, value, index, isSelected, cellHasFocus);
			if (value != null) {
				comp.setToolTipText(String.valueOf(value));
			} else {
				comp.setToolTipText(null);
			}
			return comp;
		}
	}

}
