/*
 * Edits a list of Join objects in two linked Swing tables: the upper table shows each join's left
 * MDO, join type and right MDO, and the lower table shows the conditions of whichever join is
 * selected. Selecting a join row reloads the condition rows and fetches the attribute lists of
 * both MDOs through an attribute-list populator. Those attributes fill the combo boxes that edit
 * the condition columns. Each combo edit goes to actionPerformed, which uses the combo's name to
 * pick the table and writes the choice straight into the shared Join and JoinCondition objects.
 * Add and delete requests come from button panels and popup menus, and column widths are set again
 * after each model reload.
 */
package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.helpers.Result;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTable;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.IFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.TemplateInfo;
import com.sap.xmii.Illuminator.gui.workbench.populators.IlluminatorPopulator;
import com.sap.xmii.Illuminator.gui.workbench.populators.MDOAttributeListPopulator;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.templates.Join;
import com.sap.xmii.Illuminator.templates.JoinCondition;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.common.ui.GUIUtilities;
import com.sap.xmii.mdo.gui.MDODescribedItem;
import com.sap.xmii.mdo.utils.MDOConstants;
import com.sap.xmii.mdo.utils.MDOUtilities;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.editors.shared.components.AddEditDeleteButtonPanel;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.swing.DefaultCellEditor;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * One instance listens to the join table's row selection, to swap in the matching conditions, and
 * to every editor combo box for value changes. Because one listener serves both tables, the
 * combo's name, either "Join" or "Condition", decides which table an event belongs to.
 */
public class MDOJoinTablePanel extends JPanel implements ListSelectionListener, ActionListener {

	/**
	 * The caller's list is kept by reference and edited in place by add, delete and combo edits,
	 * so the caller sees every change; getJoinsList returns this same list.
	 */
	private List<Join> joins = new ArrayList();
	private JTable joinTable = null;
	private JTable conditionTable = null;
	private MDOPopupMenu joinTableMenu;
	private MDOPopupMenu conditionTableMenu;
	/**
	 * Models behind the two tables; each reload passes the headers again through setDataVector,
	 * and the column widths are set again after it.
	 */
	private DefaultTableModel dmJoin = null;
	private DefaultTableModel dmCondition = null;
	/**
	 * Column 0 of each table holds the row number and is never editable; the other three headers
	 * are localized labels.
	 */
	private final Object joinTableColumns[] = { "", //$NON-NLS-1$
			Workbench.getLocalizer().getLabel("XCOL_LEFT_TABLE"), //$NON-NLS-1$
			Workbench.getLocalizer().getLabel("XCOL_JOIN_TYPE"), //$NON-NLS-1$
			Workbench.getLocalizer().getLabel("XCOL_RIGHT_TABLE")}; //$NON-NLS-1$

	private final Object joinConditionColumns[] = { "", //$NON-NLS-1$
			Workbench.getLocalizer().getLabel("XCOL_COLUMN1"), //$NON-NLS-1$
			Workbench.getLocalizer().getLabel("XCOL_OPERATOR"), //$NON-NLS-1$
			Workbench.getLocalizer().getLabel("XCOL_COLUMN2")}; //$NON-NLS-1$
	
	/**
	 * Operators offered in column 2 of the condition table; the first entry, "=", becomes the
	 * operator of each newly added condition.
	 */
	private static final String[] operators={"=","<>",">","<",">=","<="}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
	/**
	 * MDO names offered for the left and right table columns, in this order; the first one is the
	 * default for both sides of a new join.
	 */
	private ArrayList<String> selectedMDOs = new ArrayList<String>();
	/**
	 * Rebuilt by populateAttributesList whenever the left MDO changes, so any editor, name or
	 * listener bound to an older box must be set up again on the new one.
	 */
	private JComboBox leftConditionsComboBox=null;
	/**
	 * Parallel to the items of leftConditionsComboBox: index i holds the stored value, such as
	 * "[Orders.Id]", of combo item i, which lets setConditionsData turn a stored value back into
	 * its display name.
	 */
	private List<String> leftConditionElements = new ArrayList<String>();
	/**
	 * Same pairing as the left list, for the items of rightConditionsComboBox.
	 */
	private List<String> rightConditionElements = new ArrayList<String>();
	private JComboBox rightConditionsComboBox=null;
	/**
	 * Editor for the operator column; a new instance is made each time a condition is added.
	 */
	private JComboBox conditionsComboBox=null;
	/**
	 * One box edits both the left and the right table column; actionPerformed tells the two sides
	 * apart by the selected column.
	 */
	private JComboBox mdoNamesComboBox=null;
	private JComboBox joinTypesComboBox=null;
	private AddEditDeleteButtonPanel joinsTblButtons; 
	private AddEditDeleteButtonPanel conditionTblButtons;
	/**
	 * Maps a stored attribute value such as "[Orders.Id]" to an alias; an entry whose alias is
	 * null or empty is treated as if it were absent.
	 */
	private Map<String,String> mdoAttrAlias = null;
	/**
	 * Current file at construction time; its read-only flag turns off the buttons, the menu items
	 * and editing.
	 */
	IFileInfo file = null;
	
	/**
	 * Builds the components only when both joins and selectedMDOs are non-null; otherwise the
	 * tables, models, combo boxes and button panels stay null. The order matters:
	 * createLayoutObject makes the models and editors that createLayout places and populate fills.
	 */
	public MDOJoinTablePanel(List<Join> joins,ArrayList<String> selectedMDOs, Map<String,String> mdoAttrAlias){
		super();
		if (joins != null && selectedMDOs != null){
			this.joins = joins;
			this.selectedMDOs = selectedMDOs;
			this.mdoAttrAlias =mdoAttrAlias;
			file = FileHolder.getInstance().getCurrentFile();
			createLayoutObject();
			createLayout();
			populate();
		}
	}

	/**
	 * Loads the join rows. When there is at least one join, it loads the attributes of the first
	 * join's two MDOs before that join's conditions, because setConditionsData maps stored values
	 * to names through the attribute lists. Selecting row 0 also fires valueChanged, which reloads
	 * those lists and editors once more; the lines after it then name and bind the boxes that
	 * exist at that point.
	 */
	private void populate(){

		// Set models for the two tables
		dmJoin.setDataVector(setJoinData(joins,joinTableColumns.length),joinTableColumns);

		if (joins.size()>0 ) {
			populateAttributesList(joins.get(0).getLeftTable(), ConditionFirstComboBox.class);
			populateAttributesList(joins.get(0).getRightTable(), ConditionThirdComboBox.class);

			dmCondition.setDataVector(setConditionsData(joins.get(0).getJoinConditions(),joinConditionColumns.length), joinConditionColumns);

		
			// Set cell renderer and editors
			joinTable.setRowSelectionInterval(0,0);
			// Rebuilt boxes have no name, and actionPerformed and the focus handlers act only on
			// boxes named "Condition", so the name is set before the listeners are added.
			leftConditionsComboBox.setName("Condition"); //$NON-NLS-1$
	        rightConditionsComboBox.setName("Condition"); //$NON-NLS-1$
			addActionListners("Condition"); //$NON-NLS-1$
			conditionTable.setDefaultEditor(ConditionFirstComboBox.class, new DefaultCellEditor(leftConditionsComboBox));
			conditionTable.setDefaultEditor(ConditionThirdComboBox.class, new DefaultCellEditor(rightConditionsComboBox));
			if (conditionTable.getRowCount() > 0) {
				conditionTable.setRowSelectionInterval(0, 0);
			}
			// Read-only files get non-editable boxes and no cell selection in the condition table;
			// this branch runs only when joins exist, while the button panels below are turned off
			// in every read-only case.
			if (file.isReadOnly()){
				leftConditionsComboBox.setEditable(false);
				rightConditionsComboBox.setEditable(false);
				conditionsComboBox.setEditable(false);
				mdoNamesComboBox.setEditable(false);
				joinTypesComboBox.setEditable(false);
				conditionTable.setCellSelectionEnabled(false);
			}
		}
		
		if(file.isReadOnly()){
			joinsTblButtons.setEnabled(false);
			conditionTblButtons.setEnabled(false);
		}
		
		// The four fractions, one per column in order, sum to 1.0, giving the number column a
		// narrow share and the two MDO or attribute columns the widest.
		MDOUtilities.setTableWidthAsPercentages(
				joinTable, 0.05d, 0.4d, 0.15d, 0.4d);
		MDOUtilities.setTableWidthAsPercentages(
				conditionTable, 0.05d, 0.4d, 0.15d, 0.4d);
	}

	/**
	 * Creates both models, both tables, their editors, popup menus and button panels; it must run
	 * before createLayout and populate, which use all of these.
	 */
	private void createLayoutObject() {
		// Create and populate the data models
		dmJoin = new DefaultTableModel() {			
				// Returns marker classes instead of real value types so that setDefaultEditor can
				// attach a separate combo editor per column: column 2 gets the join types, columns
				// 1 and 3 the MDO names.
				public Class<?> getColumnClass(int columnIndex) {
					if (columnIndex ==2) {
						return JoinComboBox.class;
					}
					else if (columnIndex == 1 || columnIndex == 3) {
						return TableComboBox.class;
					}
					else {
						return JTextField.class;
					}
				}
				
				// Column 0 is the row number, so it is read-only; every other cell opens its combo
				// editor.
				public boolean isCellEditable(int row, int column) {
					if(column==0)
						return false;	
					else return true;
				}
		};
		
		dmJoin.setColumnIdentifiers(joinTableColumns);
		joinTable = 
			new WorkbenchTable(dmJoin){
	        // Shows each cell's value as its tooltip; the cast relies on every value in this table
	        // being a String: row numbers, MDO names and join types.
	        public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {
	            Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
	            if (c instanceof JComponent) {
	                JComponent jc = (JComponent)c;            
	                jc.setToolTipText((String)getValueAt(rowIndex, vColIndex));				                
	            }
	            return c;
	        }};
	    joinTable.setName("Join"); //$NON-NLS-1$
		// Selection changes in the join table drive valueChanged, which swaps in the selected
		// join's conditions.
		joinTable.getSelectionModel().addListSelectionListener(this);

		// Set up the selection model
		joinTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);

		// Turn off drag & drop to another editor
		joinTable.setDragEnabled(false);
		joinTable.getTableHeader().setResizingAllowed(false);

		// Mouse Listeners
		joinTableMenu = new MDOPopupMenu("Join"); //$NON-NLS-1$
		// Source 1 tells the mouse handler to open the join menu.
		joinTable.addMouseListener(new MouseAdapter(1));
		joinTable.addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) {
				// The keyboard context-menu key opens the menu at a fixed point, 400 by 25 pixels
				// into the table, because a key event has no mouse position to use.
				if (e.getKeyCode() == KeyEvent.VK_CONTEXT_MENU) {
					maybeShowPopup(e);
				}
			}

			private void maybeShowPopup(KeyEvent e) {
				MDOJoinTablePanel.this.requestFocus();

				joinTableMenu.setSelectRow(false);
				joinTableMenu.show(e.getComponent(), 400, 25);
			}

			public void keyTyped(KeyEvent e) {
			}

			public void keyReleased(KeyEvent e) {

			}
		});

		// Set up the editor for the table cells
		mdoNamesComboBox = new JComboBox(selectedMDOs.toArray());
		mdoNamesComboBox.setRenderer(new ComboTooltipRenderer());
		mdoNamesComboBox.setName("Join"); //$NON-NLS-1$

		joinTypesComboBox = new JComboBox(MDOConstants.JOIN_TYPES);
		joinTypesComboBox.setRenderer(new ComboTooltipRenderer());
		joinTypesComboBox.setName("Join"); //$NON-NLS-1$

		// Both boxes carry the name "Join", so actionPerformed writes their selection into the
		// selected Join.
		mdoNamesComboBox.addActionListener(this);
		joinTypesComboBox.addActionListener(this);
		
		joinTable.setDefaultEditor(TableComboBox.class, new DefaultCellEditor(mdoNamesComboBox));
		joinTable.setDefaultEditor(JoinComboBox.class, new DefaultCellEditor(joinTypesComboBox));
		
		
		//COnditions Table
		dmCondition = new DefaultTableModel() {	
				// Column 1 edits the left attribute, column 2 the operator and column 3 the right
				// attribute; the marker classes let each column get its own editor.
				public Class<?> getColumnClass(int columnIndex) {
					if (columnIndex ==1) 
						return ConditionFirstComboBox.class;
					else if (columnIndex ==2) 
						return ConditionSecondComboBox.class;
					else if (columnIndex ==3) 
						return ConditionThirdComboBox.class;
					else 
						return JTextField.class;
				}
				
				public boolean isCellEditable(int row, int column) {
					if(column==0)
						return false;	
					else return true;
				}
		};
		
		dmCondition.setColumnIdentifiers(joinConditionColumns);
		conditionTable = new WorkbenchTable(dmCondition) {
	        // Attribute cells may hold an MDODescribedItem, whose name becomes the tooltip; any
	        // other value is cast to String.
	        public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {
	            Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
	            if (c instanceof JComponent) {
	                JComponent jc = (JComponent)c;
	                if(getValueAt(rowIndex, vColIndex) instanceof MDODescribedItem){
	            	    MDODescribedItem item = (MDODescribedItem)getValueAt(rowIndex, vColIndex);
	            	    jc.setToolTipText(item.getName());
	                }
	                else
	                	jc.setToolTipText((String)getValueAt(rowIndex, vColIndex));
	            }
	            return c;
	        }};
                
		conditionsComboBox = 
			new JComboBox(operators);
		conditionsComboBox.setRenderer(new ComboTooltipRenderer());
		conditionsComboBox.setName("Condition"); //$NON-NLS-1$
		// Named "Condition" so its selection is written into the selected JoinCondition's
		// operator.
		conditionsComboBox.addActionListener(this);
		conditionTable.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		conditionTable
				.setDefaultEditor(ConditionSecondComboBox.class, new DefaultCellEditor(conditionsComboBox));
		conditionTable.setName("Condition"); //$NON-NLS-1$

		// Turn off drag & drop to another editor
		conditionTable.setDragEnabled(false);
		conditionTable.getTableHeader().setResizingAllowed(false);

		// Mouse Listeners
		conditionTableMenu = new MDOPopupMenu("Condition"); //$NON-NLS-1$
		// Source 2 tells the mouse handler to open the condition menu.
		conditionTable.addMouseListener(new MouseAdapter(2));
		conditionTable.addKeyListener(new KeyListener() {

			public void keyPressed(KeyEvent e) {
				if (e.getKeyCode() == KeyEvent.VK_CONTEXT_MENU) {
					maybeShowPopup(e);
				}
			}

			private void maybeShowPopup(KeyEvent e) {
				MDOJoinTablePanel.this.requestFocus();

				conditionTableMenu.setSelectRow(false);
				conditionTableMenu.show(e.getComponent(), 400, 25);
			}

			

			public void keyTyped(KeyEvent e) {

			}

			public void keyReleased(KeyEvent e) {

			}
		});
		//JointTable Buttons
		joinsTblButtons = new AddEditDeleteButtonPanel(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				addDeleteJoinsEntry(e);
			}
		});
		joinsTblButtons.setEditButtonVisible(false);
		
		//Condition Table Buttons
		conditionTblButtons = new AddEditDeleteButtonPanel(new ActionListener() {
			
			public void actionPerformed(ActionEvent e) {
				addDeleteConditionsEntry(e);
			}
		});
		conditionTblButtons.setEditButtonVisible(false);
		
	}

	/**
	 * Lays out four grid rows in column 0: the joins label with its buttons, the join table, the
	 * conditions label with its buttons, then the condition table. Each label and its button panel
	 * share one cell and sit at opposite ends through LINE_START and LINE_END.
	 */
	private void createLayout() {
		
		MDOUtilities.setTableWidthAsPercentages(
				joinTable, 0.05d, 0.4d, 0.15d, 0.4d);
		MDOUtilities.setTableWidthAsPercentages(
				conditionTable, 0.05d, 0.4d, 0.15d, 0.4d);

		// Create scroll pane and set up the layout for the join table
		joinTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		JScrollPane scrollJoin =
			new WorkbenchScrollPane(joinTable);

		// Set the layout for the panel
		this.setLayout(new GridBagLayout());
		scrollJoin.setName("Join"); //$NON-NLS-1$
		scrollJoin.setAutoscrolls(true);
		scrollJoin.setPreferredSize(new Dimension(400, 200));
		// The scroll pane gets its own listener so the menu can open on it as well; when the menu
		// is shown for a scroll pane, show turns Delete off.
		scrollJoin.addMouseListener(new MouseAdapter(1));
		

		// Add the scroll pane
		GridBagConstraints c = new GridBagConstraints();
		c.insets = ActionUtilities.standardSquareInsets;
		c.gridx = 0;
		c.gridy = 0;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.NONE;
		this.add(Workbench.getLocalizer().getJLabel("XFLD_JOINS", scrollJoin), c);
		
		
		c.anchor = GridBagConstraints.LINE_END;
		c.fill = GridBagConstraints.NONE;
		this.add(joinsTblButtons, c);
		
		
		c.gridy++;
		// Only the table rows take extra space; each gets weighty 0.5, so the two tables split any
		// spare height evenly.
		c.weightx = 1.0;
		c.weighty = 0.5d;
		c.fill = GridBagConstraints.BOTH;
		this.add(scrollJoin, c);

		// Set up the scroll pane and its layout for the condition table
		conditionTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		JScrollPane scrollCondition =
			new WorkbenchScrollPane(conditionTable);
		scrollCondition.setName("Condition"); //$NON-NLS-1$
		scrollCondition.setAutoscrolls(true);
		scrollCondition.setPreferredSize(new Dimension(400, 200));
		scrollCondition.addMouseListener(new MouseAdapter(2));

		// Add the scroll pane into this panel
		c.gridy++;
		// Weights go back to zero so the label row does not grow.
		c.weightx = 0;
		c.weighty = 0;
		c.anchor = GridBagConstraints.LINE_START;
		c.fill = GridBagConstraints.NONE;
		this.add(Workbench.getLocalizer().getJLabel("XFLD_JOIN_CONDITIONS", scrollJoin), c);
		
		
		c.anchor = GridBagConstraints.LINE_END;
		c.fill = GridBagConstraints.NONE;
		this.add(conditionTblButtons, c);
		
		
		c.gridy++;
		c.weightx = 1.0;
		c.weighty = 0.5d;
		c.fill = GridBagConstraints.BOTH;
		this.add(scrollCondition, c);

		
	}

	public JTable getConditionTable() {
		return conditionTable;
	}

	public JTable getJoinTable() {
		return joinTable;
	}

	/**
	 * Runs on each selection event of the join table. With a row selected, it shows that join's
	 * conditions, fetches the attribute lists of the row's left and right MDOs, and binds the
	 * rebuilt boxes as editors with the "Condition" name and their listeners. With nothing
	 * selected, the condition table is emptied.
	 */
	public void valueChanged(ListSelectionEvent e) {
		int selectedRowindex = joinTable.getSelectedRow();
		if (selectedRowindex > -1) {
			conditionTable.clearSelection();
			dmCondition.setDataVector(setConditionsData(joins.get(selectedRowindex).getJoinConditions(),joinConditionColumns.length), joinConditionColumns);
			
			Object leftTable = joinTable.getValueAt(selectedRowindex, 1);
			Object rightTable = joinTable.getValueAt(selectedRowindex, 3);
			
			populateAttributesList(leftTable, ConditionFirstComboBox.class);
			leftConditionsComboBox.setName("Condition"); //$NON-NLS-1$
			populateAttributesList(rightTable, ConditionThirdComboBox.class);
			rightConditionsComboBox.setName("Condition"); //$NON-NLS-1$
			conditionTable
			.setDefaultEditor(ConditionFirstComboBox.class, new DefaultCellEditor(leftConditionsComboBox));
			conditionTable.setDefaultEditor(ConditionThirdComboBox.class, new DefaultCellEditor(rightConditionsComboBox));
			addActionListners("Condition"); //$NON-NLS-1$
		}else{
			dmCondition.setDataVector(setConditionsData(null,joinConditionColumns.length), joinConditionColumns);
		}
		
		MDOUtilities.setTableWidthAsPercentages(
				conditionTable, 0.05d, 0.4d, 0.15d, 0.4d);
		MDOUtilities.setTableWidthAsPercentages(
				joinTable, 0.05d, 0.4d, 0.15d, 0.4d);

	}

	/** Popup menu for the panel */
	private class MDOPopupMenu extends JPopupMenu implements ActionListener {
		private JMenuItem addItem = null;
		private JMenuItem deleteItem = null;		
		private boolean selectRow = false;
		/**
		 * enabled turns false only after setEnabled(false) on a writable file; show then leaves
		 * the item states as setEnabled set them.
		 */
		private boolean enabled = true;

		/**
		 * The label passed in, "Join" or "Condition", is what actionPerformed reads to pick the
		 * table the command applies to.
		 */
		public MDOPopupMenu(String label) {
			super(label);

			addItem =
				new JMenuItem(Workbench.getLocalizer().getLabel("XBUT_ADD"));
			addItem.addActionListener(this);
			add(addItem);
			add(new JSeparator());
			deleteItem =
				new JMenuItem(Workbench.getLocalizer().getLabel("XBUT_DELETE"));
			deleteItem.addActionListener(this);
			add(deleteItem);
		}

		/**
		 * Menu items use the same localized Add and Delete labels as the buttons, so the action
		 * command matches the checks in addDeleteJoinsEntry and addDeleteConditionsEntry.
		 */
		public void actionPerformed(ActionEvent e) {
			if (getLabel().equals("Join")) { //$NON-NLS-1$
				addDeleteJoinsEntry(e);
			} else if (getLabel().equals("Condition")) { //$NON-NLS-1$
				addDeleteConditionsEntry(e);
			}
			
			MDOUtilities.setTableWidthAsPercentages(
					conditionTable, 0.05d, 0.4d, 0.15d, 0.4d);
			MDOUtilities.setTableWidthAsPercentages(
					joinTable, 0.05d, 0.4d, 0.15d, 0.4d);
		}

		/**
		 * Sets the item states from where the menu was opened, then shows it. On a table both
		 * items are on, except Add in the condition table while there are no joins. On a scroll
		 * pane Delete is off, and Add is off for the condition pane while there are no joins.
		 * Read-only files turn both off whatever the invoker.
		 */
		public void show(Component invoker, int x, int y) {
			if (invoker instanceof WorkbenchTable && enabled) {
				WorkbenchTable table = (WorkbenchTable) invoker;
				if (table.equals(conditionTable) && joinTable.getRowCount() == 0) {
					addItem.setEnabled(false);
				} else {
					addItem.setEnabled(true);
				}
				deleteItem.setEnabled(true);
			} else if (invoker instanceof JScrollPane) {
				if (enabled) {
					deleteItem.setEnabled(false);
					if (invoker.getName().equals("Condition") //$NON-NLS-1$
							&& joinTable.getRowCount() == 0) {
						addItem.setEnabled(false);
					} else {
						addItem.setEnabled(true);
					}
				}
			} else if (invoker instanceof JList) {
				if (enabled && !file.isReadOnly()) {
					addItem.setEnabled(true);
					deleteItem.setEnabled(true);
				}
			}

			if (file.isReadOnly()) {
				addItem.setEnabled(false);
				deleteItem.setEnabled(false);
			}
			// Applies the orientation of the localizer's locale to the menu before it appears.
			GUIUtilities.checkAndApplyOrientation(
					this, Workbench.getLocalizer().getLocale());
			super.show(invoker, x, y);
		}

		public void setSelectRow(boolean selectRow) {
			this.selectRow = selectRow;
		}

		/**
		 * Has no effect for read-only files; for those, show already turns both items off.
		 */
		@Override
		public void setEnabled(boolean flag) {
			if (!file.isReadOnly()) {
				addItem.setEnabled(flag);
				deleteItem.setEnabled(flag);
				enabled = flag;
			}
		}
	}


	/**
	 * Opens the join or the condition menu at the mouse point, for the tables and for their scroll
	 * panes.
	 */
	private class MouseAdapter implements MouseListener {

		// 1 = join table, 2 = condition table
		int source = 0;

		public MouseAdapter(int source) {
			this.source = source;
		}

		/**
		 * The popup trigger is checked on both press and release because platforms differ on which
		 * of the two events carries it.
		 */
		public void mousePressed(MouseEvent ev) {
			if (ev.isPopupTrigger()) {
				maybeShowPopup(ev);
			}
		}

		public void mouseReleased(MouseEvent ev) {
			if (ev.isPopupTrigger()) {
				maybeShowPopup(ev);
			}
		}

		public void mouseClicked(MouseEvent e) {

		}

		public void mouseEntered(MouseEvent e) {}

		public void mouseExited(MouseEvent e) {}

		private void maybeShowPopup(MouseEvent e) {
			MDOJoinTablePanel.this.requestFocus();
			if (e.isPopupTrigger()) {
				// Conditional select
				switch (source) {
					case 1 :
						MDOJoinTablePanel.this.requestFocus();
						joinTableMenu.setSelectRow(true);
						joinTableMenu.show(e.getComponent(), e.getX(), e.getY());
						break;
					case 2 :
						MDOJoinTablePanel.this.requestFocus();
						conditionTableMenu.setSelectRow(true);
						conditionTableMenu.show(e.getComponent(), e.getX(), e.getY());
						break;
				}
			}
		}
	}
	
	/**
	 * Turns the joins into table rows: column 0 holds the row number as " n ", then come the left
	 * table, the join type and the right table. For two joins, the first row is " 1 ", its left
	 * MDO, its type and its right MDO. noOfColumns is the header count, and columns past 3 stay
	 * null. An empty list gives zero rows.
	 */
	public Object[][] setJoinData(List<Join> joins, int noOfColumns){
		final Object[][] obj = new Object[joins.size()][noOfColumns];
		for (int row = 0; row < joins.size(); row++) {
			for (int col = 0; col < noOfColumns; col++) {
				switch (col) {
					case 0:
						obj[row][col] = " " + (row + 1) + " "; //$NON-NLS-1$ //$NON-NLS-2$
						break;
					case 1:
						obj[row][col] = joins.get(row).getLeftTable();
						break;
					case 2:
						obj[row][col] = joins.get(row).getJoinType();
						break;
					case 3:
						obj[row][col] = joins.get(row).getRightTable();
						break;
					default:
						break;
				}
			}
		}

		return obj;
	}
	
	/**
	 * Turns conditions into display rows, replacing stored values such as "[Orders.Id]" with an
	 * alias or with the attribute's name. For the name, the value is looked up in that side's
	 * element list, and the combo item at the same index supplies the name: with left elements
	 * ["[Orders.Id]", "[Orders.Date]"], a stored "[Orders.Date]" shows the name of item 1. A value
	 * with no alias and no match leaves the cell null. A null list gives an empty array.
	 */
	public Object[][] setConditionsData(List<JoinCondition> conditions,int noOfColumns){
		if(conditions!=null){
			final Object[][] obj = new Object[conditions.size()][noOfColumns];
			String conditionName=null;
			String condition=null;
			for (int row = 0; row < conditions.size(); row++) {
				for (int col = 0; col < noOfColumns; col++) {
					switch (col) {
						case 0:
							obj[row][col] = " " + (row + 1) + " "; //$NON-NLS-1$ //$NON-NLS-2$
							break;
						case 1:
							condition=conditions.get(row).getLeftCondition();
							// A stored value with a non-empty alias in the alias map shows the
							// alias; otherwise the attribute's display name is used.
							if (mdoAttrAlias.containsKey(condition) && !StringUtil.isNullOrEmpty(mdoAttrAlias.get(condition))) {
								if (!StringUtil.isNullOrEmpty(mdoAttrAlias.get(condition))) {
									// user has specified an alias for the current Variable.
									obj[row][col] = mdoAttrAlias.get(condition);
								}
							}
							else if(leftConditionElements.size()>0 && leftConditionElements.indexOf(condition)!=-1)
								obj[row][col] = ((MDODescribedItem)leftConditionsComboBox.getItemAt(leftConditionElements.indexOf(condition))).getName();
							break;
						case 2:
							// The operator is shown exactly as stored.
							obj[row][col] = conditions.get(row).getOperator();
							break;
						case 3:
							condition=conditions.get(row).getRightCondition();
							if (mdoAttrAlias.containsKey(condition) && !StringUtil.isNullOrEmpty(mdoAttrAlias.get(condition))) {
								if (!StringUtil.isNullOrEmpty(mdoAttrAlias.get(condition))) {
									// user has specified an alias for the current Variable.
									obj[row][col] = mdoAttrAlias.get(condition);
								}
							}
							else if(rightConditionElements.size()>0 && rightConditionElements.indexOf(condition)!=-1)					
								obj[row][col] = ((MDODescribedItem)rightConditionsComboBox.getItemAt(rightConditionElements.indexOf(condition))).getName();
							break;
						default:
							break;
					}
				}
			}
			return obj;
		}
		else
			return new Object[0][0];
	}
	
	
	/**
	 * Asks the attribute-list populator for the attributes of the named MDO. It builds combo items
	 * whose value is the qualified "[MDO.attribute]" form stored in conditions and whose name is
	 * the alias, if one exists, or else the attribute name. columnClass picks the side: that
	 * side's box is rebuilt from these items and its element list is refilled in the same order.
	 */
	private void populateAttributesList(Object MDOName, Class columnClass){
		Result result = new Result();
		MDODescribedItem[] describedItems = null;
		try {
			if(MDOName !=null && !"".equalsIgnoreCase(MDOName.toString().trim())){
					// The request asks the Illuminator service for its AttributeList mode, on the
					// MDOConnector server, for this MDO.
					TemplateInfo info = new TemplateInfo(""); //$NON-NLS-1$
					Map args = WorkbenchUtils.stringArrayToMap(
							new String[] { "returnnull=true", //$NON-NLS-1$
									"Service=Illuminator", //$NON-NLS-1$
									"Mode=AttributeList" //$NON-NLS-1$
					});
					args.put("Server", "MDOConnector"); //$NON-NLS-1$ //$NON-NLS-2$
					args.put("MDO", MDOName.toString()); //$NON-NLS-1$
					IlluminatorPopulator attributeListPopulator =
						new MDOAttributeListPopulator(false);
					result.list = attributeListPopulator.get(info, args, false);
					describedItems = new MDODescribedItem[result.list.length];
					MDODescribedItem item = null;
					for (int i = 0; i < result.list.length; i++) {
						MDODescribedItem column = (MDODescribedItem)result.list[i];
						item =  new MDODescribedItem();
						// The populator's value may carry brackets, and stripping them gives the
						// bare attribute. For MDO "Orders", name "id" with value "[ID]" matches
						// when case is ignored and gives "[Orders.id]", while name "Id" with value
						// "[OrderId]" gives "[Orders.OrderId]".
						String actualValue = column.getValue().replace("[","").replace("]","");
						if (column.getName().equalsIgnoreCase(actualValue))
								item.setValue("[" + MDOName.toString() + "." + column.getName() + "]".trim()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						else
							item.setValue("[" + MDOName.toString() + "." + actualValue + "]".trim()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						// An alias keyed on the qualified value replaces the display name; null or
						// empty aliases are skipped.
						if (mdoAttrAlias.containsKey(item.getValue()) && !StringUtil.isNullOrEmpty(mdoAttrAlias.get(item.getValue()))) {
							item.setName(mdoAttrAlias.get(item.getValue()));
						}
						else
							item.setName(column.getName());				
						 
						describedItems[i]=item;
			}
			}
			// If the Result carries an exception, its message is shown as a warning dialog.
			if (result.ex != null) {
				WorkbenchOptionPane.showWarningDialog(
						WorkbenchFrame.getInstance(), result.ex.getMessage());
			}
		} catch (Exception ex) {
			result.list = WorkbenchUtils.emptyList;
			describedItems = new MDODescribedItem[0];
		}
		if(columnClass.equals(ConditionFirstComboBox.class)) {
			leftConditionElements.clear();
			// A new box instance replaces the old one; callers must name it "Condition", register
			// it as the cell editor and add listeners, or the table keeps editing with the
			// previous box.
			leftConditionsComboBox = new JComboBox(describedItems);
			leftConditionsComboBox.setRenderer(new ComboTooltipRenderer());
			for (MDODescribedItem mdoDescribedItem : describedItems) {
				leftConditionElements.add(mdoDescribedItem.getValue());
			}
		}
		else if(columnClass.equals(ConditionThirdComboBox.class)){
			rightConditionElements.clear();
			rightConditionsComboBox = new JComboBox(describedItems);
			rightConditionsComboBox.setRenderer(new ComboTooltipRenderer());
			rightConditionsComboBox.repaint();
			for (MDODescribedItem mdoDescribedItem : describedItems) {
				rightConditionElements.add(mdoDescribedItem.getValue());
			}
		}
	}
	
	/**
	 * Registers this panel as the action listener on one table's combo boxes; any name other than
	 * "Join" means the condition boxes. The left and right attribute boxes also get a focus
	 * handler: when a box loses focus with no item selected, that side of the selected condition
	 * is set to an empty string and its cell is blanked. The handler needs a selected join row and
	 * a selected condition row.
	 */
	private void addActionListners(String tableName) {
		if ("Join".equalsIgnoreCase(tableName)) { //$NON-NLS-1$
			if (mdoNamesComboBox != null) {
				mdoNamesComboBox.addActionListener(this);
			}
			
			if (joinTypesComboBox != null) {
				joinTypesComboBox.addActionListener(this);
			}
		}else {

			if (leftConditionsComboBox != null) {
				leftConditionsComboBox.addActionListener(this);
				leftConditionsComboBox.addFocusListener(new FocusListener() {
					public void focusLost(FocusEvent e) {
						int selectedRowindex = conditionTable.getSelectedRow();
						// Reset to blank when the editor does not have a
						// valid selection
						if ("Condition" //$NON-NLS-1$
								.equalsIgnoreCase(((JComboBox)e.getSource()).getName())) {
							if (leftConditionsComboBox.getSelectedIndex() == -1) {
								(joins
										.get(joinTable.getSelectedRow())
										.getJoinConditions().get(selectedRowindex))
										.setLeftCondition(""); //$NON-NLS-1$
								conditionTable
										.getModel()
										.setValueAt(
												"", //$NON-NLS-1$
												selectedRowindex,
												conditionTable
														.getSelectedColumn());
							}
						}
					}

					public void focusGained(FocusEvent e) {}
				});
			}
			if (rightConditionsComboBox != null) {
				rightConditionsComboBox.addActionListener(this);
				rightConditionsComboBox.addFocusListener(new FocusListener() {
					public void focusLost(FocusEvent e) {
						int selectedRowindex = conditionTable.getSelectedRow();
						// Reset to blank when the editor does not have a
						// valid selection
						if ("Condition" //$NON-NLS-1$
								.equalsIgnoreCase(((JComboBox)e.getSource()).getName())) {
							if (rightConditionsComboBox.getSelectedIndex() == -1) {
								(joins
										.get(joinTable.getSelectedRow())
										.getJoinConditions().get(selectedRowindex))
										.setRightCondition(""); //$NON-NLS-1$
								conditionTable
										.getModel()
										.setValueAt(
												"", //$NON-NLS-1$
												selectedRowindex,
												conditionTable
														.getSelectedColumn());
							}
						}
					}
					public void focusGained(FocusEvent e) {}
				});
			}
			if (conditionsComboBox != null) {
				conditionsComboBox.addActionListener(this);
			}
			conditionsComboBox.addFocusListener(new FocusListener() {
				public void focusLost(FocusEvent e) {}

				public void focusGained(FocusEvent e) {}
			});
		}
	}

	public List<Join> getJoinsList() {
		return joins;
	}

	/**
	 * Replaces the joins and the alias map and reloads the join rows, keeping the previously
	 * selected row index. The index is read before setDataVector because reloading the model drops
	 * the table's selection. That index must still exist in updatedJoins, since
	 * setRowSelectionInterval rejects a missing row. Condition names come from whichever attribute
	 * lists are loaded at that moment.
	 */
	public void refreshUI(List<Join> updatedJoins, Map<String,String> attrAliasMap) {
		joins = updatedJoins;
		mdoAttrAlias = attrAliasMap;
		int selectedJoinRowIndex = joinTable.getSelectedRow();
		dmJoin.setDataVector(setJoinData(joins,joinTableColumns.length),joinTableColumns);
		if (selectedJoinRowIndex > -1) {
			joinTable.setRowSelectionInterval(selectedJoinRowIndex, selectedJoinRowIndex);		
			if (joins != null && !joins.isEmpty()) {
				dmCondition.setDataVector(setConditionsData(joins.get(selectedJoinRowIndex).getJoinConditions(),joinConditionColumns.length), joinConditionColumns);			
			}
		}
		MDOUtilities.setTableWidthAsPercentages(
				joinTable, 0.05d, 0.4d, 0.15d, 0.4d);
		MDOUtilities.setTableWidthAsPercentages(
				conditionTable, 0.05d, 0.4d, 0.15d, 0.4d);
	}

	/**
	 * Writes a combo choice into the model objects, using the box's name to pick the table and the
	 * selected column to pick the field. For joins, column 1 or 3 sets the left or right MDO and
	 * reloads that side's attributes, and column 2 sets the join type. For conditions, columns 1
	 * and 3 store the chosen item's qualified value and column 2 the operator, with null when
	 * nothing is chosen. Events with no selected row are ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		Object selectedValue =((JComboBox)e.getSource()).getSelectedItem();
		if("Join".equalsIgnoreCase(((JComboBox)e.getSource()).getName())) //$NON-NLS-1$
		{
			int selectedRowindex = joinTable.getSelectedRow();
			if (selectedRowindex > -1) {
				int selectedColumnIndex = joinTable.getSelectedColumn();
				switch(selectedColumnIndex){
					case 1:		
						joins.get(selectedRowindex).setLeftTable((String)mdoNamesComboBox.getSelectedItem());
						mdoNamesComboBox.setToolTipText((String)mdoNamesComboBox.getSelectedItem());
						populateAttributesList(selectedValue, ConditionFirstComboBox.class);
						leftConditionsComboBox.setName("Condition");  //$NON-NLS-1$
						// If a condition cell is being edited, that edit is ended; otherwise the
						// new box starts with no item selected.
						if (conditionTable.getCellEditor() != null){
							conditionTable.getCellEditor().stopCellEditing();
						}
						else
							leftConditionsComboBox.setSelectedIndex(-1);
						
						conditionTable.setDefaultEditor(ConditionFirstComboBox.class, new DefaultCellEditor(leftConditionsComboBox));
						addActionListners("Condition"); //$NON-NLS-1$
						break;
					case 2:
						joins.get(selectedRowindex).setJoinType((String)joinTypesComboBox.getSelectedItem());
						joinTypesComboBox.setToolTipText((String)joinTypesComboBox.getSelectedItem());
						break;
					case 3:
						joins.get(selectedRowindex).setRightTable((String)mdoNamesComboBox.getSelectedItem());
						mdoNamesComboBox.setToolTipText((String)mdoNamesComboBox.getSelectedItem());
						populateAttributesList(selectedValue, ConditionThirdComboBox.class);
						rightConditionsComboBox.setName("Condition"); //$NON-NLS-1$
						if (conditionTable.getCellEditor() != null){
							conditionTable.getCellEditor().stopCellEditing();
						}
						else
							rightConditionsComboBox.setSelectedIndex(-1);
									
						conditionTable.setDefaultEditor(ConditionThirdComboBox.class, new DefaultCellEditor(rightConditionsComboBox));
						addActionListners("Condition"); //$NON-NLS-1$
						break;
				}
				// After each write, the column selection moves to column 0, which has no editor.
				joinTable.setColumnSelectionInterval(0, 0);
			}
		}
		
		else if("Condition".equalsIgnoreCase(((JComboBox)e.getSource()).getName())){ //$NON-NLS-1$
			int selectedindex = conditionTable.getSelectedRow();
			if (selectedindex > -1) {
				switch(conditionTable.getSelectedColumn()){
					case 1:
						if (selectedValue != null) {
							// The table shows the item's name, but the condition stores its
							// qualified value, such as "[Orders.Id]".
							MDODescribedItem describedItem = (MDODescribedItem)selectedValue;
							(joins
									.get(joinTable
											.getSelectedRow())
											.getJoinConditions()
											.get(selectedindex))
											.setLeftCondition(describedItem.getValue());
							
						} else {
							(joins
									.get(joinTable
											.getSelectedRow())
											.getJoinConditions()
											.get(selectedindex))
											.setLeftCondition(null);
						}
						
						break;
					case 2:
						if (selectedValue != null) {
							(joins
									.get(joinTable
											.getSelectedRow())
											.getJoinConditions()
											.get(selectedindex))
											.setOperator(selectedValue.toString());
						} else {
							(joins
									.get(joinTable
											.getSelectedRow())
											.getJoinConditions()
											.get(selectedindex))
											.setOperator(null);
						}
						
						break;
					case 3:
						if (selectedValue != null) {
							MDODescribedItem describedItem = (MDODescribedItem)selectedValue;
							(joins
									.get(joinTable
											.getSelectedRow())
											.getJoinConditions()
											.get(selectedindex))
											.setRightCondition(describedItem.getValue());
						} else {
							(joins
									.get(joinTable
											.getSelectedRow())
											.getJoinConditions()
											.get(selectedindex))
											.setRightCondition(null);
						}
						
						break;
				}
				conditionTable.setColumnSelectionInterval(0, 0);
			}
		}
	}
	
	/**
	 * Handles Add and Delete for joins, telling them apart by comparing the action command to the
	 * localized labels. Add appends a join whose two sides are the first selected MDO and whose
	 * type is the first join type, so at least one MDO must have been passed in. Delete removes
	 * every selected row, then selects row 0 and reloads its attributes and conditions.
	 */
	public void addDeleteJoinsEntry(ActionEvent e) {

		// Get the action command from e
		if (e.getActionCommand().equals(
				Workbench.getLocalizer().getLabel("XBUT_ADD"))) {

			// Create a new entry
			Join join = new Join();

			join.setLeftTable(mdoNamesComboBox.getItemAt(0).toString());
			join.setRightTable(mdoNamesComboBox.getItemAt(0).toString());
			join.setJoinType(MDOConstants.JOIN_TYPES[0]);
			joins.add(join);
			// Add it to the table model
			dmJoin.setDataVector(setJoinData(joins,joinTableColumns.length),joinTableColumns);

			// Fresh editor boxes are built and bound, then given this panel as listener through
			// addActionListners.
			mdoNamesComboBox = new JComboBox(selectedMDOs.toArray());
			mdoNamesComboBox.setName("Join"); //$NON-NLS-1$
			mdoNamesComboBox.setSelectedIndex(0);
			
			joinTypesComboBox = new JComboBox(MDOConstants.JOIN_TYPES);
			joinTypesComboBox.setName("Join"); //$NON-NLS-1$
			joinTypesComboBox.setSelectedIndex(0);
			
			joinTable.setDefaultEditor(TableComboBox.class, new DefaultCellEditor(mdoNamesComboBox));
			joinTable.setDefaultEditor(JoinComboBox.class, new DefaultCellEditor(joinTypesComboBox));
			addActionListners("Join"); //$NON-NLS-1$
			
			dmJoin.fireTableDataChanged();
			// The new join is at the end of the list, so this selects the last row, which fires
			// valueChanged to show its empty condition list.
			joinTable.setRowSelectionInterval(joins.indexOf(join), joins.indexOf(join));	

		} else if (e.getActionCommand().equals(
				Workbench.getLocalizer().getLabel("XBUT_DELETE"))) {

			// Delete selected rows
			int selectedRows[] = joinTable.getSelectedRows();

			// Nothing selcted
			if (selectedRows.length == 0) {
				WorkbenchOptionPane.showMessageDialog(this,
						Workbench.getLocalizer().getMessage("ROW_NOT_SELECTED"),
						Workbench.getLocalizer().getLabel("XTIT_DELETE_ACTION"),
						JOptionPane.WARNING_MESSAGE);
				return;
			}
			// Removing by element rather than by index keeps later indexes valid inside the loop:
			// with joins A, B, C and rows 0 and 2 selected, the copy ends as B. retainAll then
			// trims the caller's own list object in place instead of replacing it.
			List<Join> newList = new ArrayList<Join>(joins);
			for (int i = 0; i < selectedRows.length; i++) {
				newList.remove(joins.get(selectedRows[i]));
			}
			joins.retainAll(newList);
			dmJoin.setDataVector(setJoinData(joins,joinTableColumns.length),joinTableColumns);
			// When joins remain, the first one is selected, and its attributes are loaded before
			// its conditions so the condition cells can show names.
			if (joinTable.getRowCount() > 0) {
				Object leftTable = joinTable.getValueAt(0,1);
				Object rightTable = joinTable.getValueAt(0,3);
				populateAttributesList(leftTable, ConditionFirstComboBox.class);
				populateAttributesList(rightTable, ConditionThirdComboBox.class);
				dmCondition.setDataVector(setConditionsData(joins.get(0).getJoinConditions(),joinConditionColumns.length), joinConditionColumns);
				joinTable.setRowSelectionInterval(0, 0);
				if (conditionTable.getRowCount() > 0) {
					conditionTable.setRowSelectionInterval(0, 0);
				}
			}
	
		}
		MDOUtilities.setTableWidthAsPercentages(
				joinTable, 0.05d, 0.4d, 0.15d, 0.4d);
		MDOUtilities.setTableWidthAsPercentages(
				conditionTable, 0.05d, 0.4d, 0.15d, 0.4d);
	}

	/**
	 * Handles Add and Delete for the conditions of the selected join. Both need a selected join
	 * row and show a warning otherwise, and Delete also needs at least one selected condition row.
	 */
	public void addDeleteConditionsEntry(ActionEvent e) {

		// Get the action command from e
		if (e.getActionCommand().equals(
				Workbench.getLocalizer().getLabel("XBUT_ADD"))) {
			int selectedRow = joinTable.getSelectedRow();
			// Nothing selected
			if (selectedRow == -1) {
				WorkbenchOptionPane.showMessageDialog(this,
						Workbench.getLocalizer().getMessage(
								"ROW_NOT_SELECTED"),
						Workbench.getLocalizer().getLabel("XTIT_ADD_ACTION"),
						JOptionPane.WARNING_MESSAGE);
				return;
			}
			// Create a new entry
			final JoinCondition condition = new JoinCondition();

			// The new condition goes into the join's list first and is filled in afterwards; the
			// list holds this same object, so the values set below show up there.
			joins.get(selectedRow).getJoinConditions().add(condition);
			// Add it to the table model
			Object leftTable = joinTable.getValueAt(selectedRow,1);
			Object rightTable = joinTable.getValueAt(selectedRow,3);
			// Both attribute lists are fetched again so that the defaults and editors match the
			// join's current MDOs.
			populateAttributesList(leftTable, ConditionFirstComboBox.class);
			leftConditionsComboBox.setName("Condition");  //$NON-NLS-1$
			conditionTable
			.setDefaultEditor(ConditionFirstComboBox.class, new DefaultCellEditor(leftConditionsComboBox));
			populateAttributesList(rightTable, ConditionThirdComboBox.class);
			rightConditionsComboBox.setName("Condition");  //$NON-NLS-1$
			conditionTable.setDefaultEditor(ConditionThirdComboBox.class, new DefaultCellEditor(rightConditionsComboBox));
			
			conditionsComboBox = 
				new JComboBox(operators);
			conditionsComboBox.setName("Condition"); //$NON-NLS-1$
			conditionTable
					.setDefaultEditor(ConditionSecondComboBox.class, new DefaultCellEditor(conditionsComboBox));
			// Defaults come from the first entry of each box; if an MDO has no attributes
			// that side of the condition is left blank.
			condition.setLeftCondition(leftConditionsComboBox.getItemCount() > 0
					? ((MDODescribedItem)leftConditionsComboBox.getItemAt(0)).getValue() : ""); //$NON-NLS-1$
			condition.setOperator(conditionsComboBox
					.getItemAt(0).toString());
			condition.setRightCondition(rightConditionsComboBox.getItemCount() > 0
					? ((MDODescribedItem)rightConditionsComboBox.getItemAt(0)).getValue() : ""); //$NON-NLS-1$
			// Rows are rebuilt after the defaults are set, so the new row shows the first
			// attribute names and the "=" operator.
			dmCondition.setDataVector(setConditionsData(joins.get(selectedRow).getJoinConditions(),joinConditionColumns.length),joinConditionColumns);
			addActionListners("Condition"); //$NON-NLS-1$
			dmCondition.fireTableDataChanged();			
			// Selects the new condition, which is the last row of the condition table.
			conditionTable.setRowSelectionInterval(joins
					.get(selectedRow).getJoinConditions().indexOf(condition),
					joins.get(selectedRow).getJoinConditions()
							.indexOf(condition));
			

		} else if (e.getActionCommand().equals(
				Workbench.getLocalizer().getLabel("XBUT_DELETE"))) {
			// Delete selected rows
			int selectedRows[] = conditionTable.getSelectedRows();

			// Nothing selcted
			if (selectedRows.length == 0) {
				WorkbenchOptionPane.showMessageDialog(this,
						Workbench.getLocalizer().getMessage("ROW_NOT_SELECTED"),
						Workbench.getLocalizer().getLabel("XTIT_DELETE_ACTION"),
						JOptionPane.WARNING_MESSAGE);
				return;
			}

			int selectedRow = joinTable.getSelectedRow();
			// Nothing selected
			if (selectedRow == -1) {
				WorkbenchOptionPane.showMessageDialog(this,
						Workbench.getLocalizer().getMessage(
								"ROW_NOT_SELECTED"),
						Workbench.getLocalizer().getLabel("XTIT_DELETE_ACTION"),
						JOptionPane.WARNING_MESSAGE);
				return;
			}
			// Same copy, remove-by-element and retainAll steps as join deletion, so the Join keeps
			// its own condition list object.
			List<JoinCondition> newList = new ArrayList<JoinCondition>(joins.get(selectedRow).getJoinConditions());
			for (int i = 0; i < selectedRows.length; i++) {
				newList.remove(joins.get(selectedRow).getJoinConditions().get(selectedRows[i]));
			}
			joins.get(selectedRow).getJoinConditions().retainAll(newList);
			dmCondition.setDataVector(setConditionsData(joins.get(selectedRow).getJoinConditions(),joinConditionColumns.length),joinConditionColumns);
			// After deletion, the first remaining condition, if any, is selected.
			if (conditionTable.getRowCount() > 0) {
				conditionTable.setRowSelectionInterval(0, 0);
			}
		}
		MDOUtilities.setTableWidthAsPercentages(
				joinTable, 0.05d, 0.4d, 0.15d, 0.4d);
		MDOUtilities.setTableWidthAsPercentages(
				conditionTable, 0.05d, 0.4d, 0.15d, 0.4d);
	}
	/**
	 * Marker classes with no behaviour: the models return them as column classes so that each
	 * column can have its own default editor.
	 */
	public class TableComboBox extends JComboBox{
		
	}
	public class JoinComboBox extends JComboBox{
		
	}
	/**
	 * ConditionFirst, ConditionSecond and ConditionThird mark the left attribute, operator and
	 * right attribute columns of the condition table.
	 */
	public class ConditionFirstComboBox extends JComboBox{
		
	}
	public class ConditionSecondComboBox extends JComboBox{
		
	}
	public class ConditionThirdComboBox extends JComboBox{
		
	}
	
    /**
     * Gives each combo list item its string form as tooltip; a null item clears the tooltip.
     */
    private class ComboTooltipRenderer extends DefaultListCellRenderer {
        
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {           
            JComponent comp = (JComponent)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);           
            if (null != value ) {
                comp.setToolTipText(String.valueOf(value));                
            } else {
                comp.setToolTipText(null);
            }
            return comp;
        }
     }
	

}
