/*
 * A Swing panel that shows the items of a Context as a five-column table (name with type icon,
 * description, kind, displayed value, and an alert-assignment checkbox) and lets the user edit
 * them. setPropertyTableData turns the context into rows for the dmTable model, and every change
 * to the context is followed by a rebuild of those rows. A double click opens a
 * PropertyDetailDialog on the selected item. The dialog reopens while the name is empty or clashes
 * with another item, and pendingOriginal carries the pre-edit copy across those reopenings. A
 * single click in the checkbox column copies the cell's Boolean into the item. mergeContext and
 * mergeTableContext combine an incoming context with the current one, and confirmed edits are
 * announced as a "changesMade" property change.
 */
package com.sap.xmii.alerts.gui;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.gui.GUIUtils;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.DataTypes;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.components.WorkbenchScrollPane;
import com.sap.xmii.Illuminator.gui.workbench.components.parameters.WorkbenchTable;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchIcons;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.applet.dialogs.ColumnDescribedItem;
import com.sap.xmii.common.ui.focus.GroupPanel;
import com.sap.xmii.mdo.utils.MDOUtilities;
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.core.Context;
import com.sap.xmii.xacute.core.ContextItem;
import com.sap.xmii.xacute.editors.shared.components.AddEditDeleteButtonPanel;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;
import com.sap.xmii.xacute.editors.transaction.dialogs.PropertyDetailDialog;
import com.sap.xmii.xacute.editors.transaction.dialogs.PropertyEditorTableModel;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableCellRenderer;

/**
 * A panel managing a list of transaction properties
 *
 */

public class TransactionPropertyEditorPanel extends GroupPanel
{
	private static final long serialVersionUID = -8863458768109618725L;

	//	Convenience
	private static Localizer localizer = Workbench.getLocalizer();

	private boolean showInputsOnly = false;

	private boolean loaded = false;

	/**
	 * Passed to every PropertyDetailDialog opened by getDialog.
	 */
	private boolean readonly = false;

	/**
	 * Also passed to every PropertyDetailDialog opened by getDialog.
	 */
	private boolean isLocalProperties = false;

	public final static String INPUT_LABEL = localizer.getLabel("XFLD_INPUT_TYPE");

	public final static String OUTPUT_LABEL = localizer.getLabel("XFLD_OUTPUT_TYPE");

	/**
	 * One icon per entry of DataTypes.DATA_TYPES, at the same index, filled by loadImageIcons in
	 * the constructor.
	 */
	private ImageIcon[] imgIcons = new ImageIcon[DataTypes.DATA_TYPES.length];

	/** managed property table */
	protected WorkbenchTable table;

	/**
	 * Backing model of the table. It is refilled with setDataVector after every change to the
	 * context, so its rows are always derived from tableContext and never edited on their own.
	 */
	private DefaultTableModel dmTable = null;
	/**
	 * Panel with Add, Edit and Delete buttons
	 */
	protected AddEditDeleteButtonPanel panelAddEditDelete;

	/**
	 * The five headers are in the same order as the column cases in setPropertyTableData, the
	 * column-class switch and the width percentages passed to setTableWidthAsPercentages.
	 */
	protected String[] columnNames = {  Workbench.getLocalizer().getLabel("XCOL_NAME"),
			Workbench.getLocalizer().getLabel("XCOL_DESCRIPTION"),
			Workbench.getLocalizer().getLabel("XFLD_TYPE"),
			Workbench.getLocalizer().getLabel("XCOL_VALUE"),
			(Workbench.getLocalizer().getLabel("XCOL_ASSIGN") +
			 " " + Workbench.getLocalizer().getLabel("XCOL_ALERT"))
	};

	/**
	 * Source of the table rows. setPropertyTableData emits one row per item, so a view row index
	 * is used directly as a context index in handleEdit and IconRenderer.
	 */
	private Context tableContext;

	public Context getTableContext() {
		return tableContext;
	}

	public void setTableContext(Context context) {
		tableContext = context;

		// setDataVector replaces the model's columns, which makes the JTable rebuild its columns
		// and lose their widths, so the percentages are applied again right after.
		dmTable.setDataVector(setPropertyTableData(getTableContext(),columnNames.length), columnNames);
		MDOUtilities.setTableWidthAsPercentages(table, 0.2, 0.2, 0.1, 0.3, 0.2);
	}

	/**
	 * Creates panel.
	 *
	 * @param bAllowAdd
	 * @param bAllowDelete
	 */
	public TransactionPropertyEditorPanel(
			boolean bAllowAdd,
			boolean bAllowDelete, boolean readonly, boolean isLocalProperties,
			Context context)  {
		// Delegates with showInputsOnly set to false.
		this(bAllowAdd, bAllowDelete, readonly, false, isLocalProperties, context);

	}


	public TransactionPropertyEditorPanel(
			boolean bAllowAdd,
			boolean bAllowDelete, boolean readonly, boolean showInputsOnly, boolean isLocalProperties,
			Context context)  {

		this.readonly = readonly;
		this.showInputsOnly = showInputsOnly;
		this.isLocalProperties = isLocalProperties;

		// Icons are loaded before any rows are built.
		loadImageIcons();

		this.tableContext = context;

		dmTable = new DefaultTableModel () {
			// Column 4 reports Boolean and column 0 reports PropertyName, so both resolve to the
			// IconRenderer registered below. Every other column reports JLabel.
			@Override
			public Class<?> getColumnClass(int columnIndex) {
				if (columnIndex == 4)
					return Boolean.class;
				else
					if (columnIndex ==0)
						return PropertyName.class;
					return JLabel.class;
			}
			@Override
			public boolean isCellEditable(int row,int column){
				if (column == 4)
					return true;
				return false;
			    }
		};


		dmTable.setDataVector(setPropertyTableData(getTableContext(),columnNames.length), columnNames);
		table = new WorkbenchTable (dmTable) {
			@Override
			public Component prepareRenderer(TableCellRenderer renderer, int rowIndex, int vColIndex) {
				Component c = super.prepareRenderer(renderer, rowIndex, vColIndex);
				if (c instanceof JComponent) {
					JComponent jc = (JComponent)c;
					String toolTip = null;
					if(vColIndex == 0){
						// Column 0 holds a PropertyName built by setPropertyTableData, or null for a
						// read-only row, so the cast takes its text for the tooltip when present.
						// Columns 1 to 3 hold Strings or null, and column 4 holds a Boolean, which
						// gets no tooltip.
						PropertyName propertyName = (PropertyName) getValueAt(rowIndex, vColIndex);
						toolTip = propertyName != null ? propertyName.getText() : null;
					}else if(vColIndex != 4){
						toolTip = (String) getValueAt(rowIndex, vColIndex);
					}
					// The html.disable client property stops Swing from interpreting cell text
					// that starts with an html tag as markup.
					jc.putClientProperty("html.disable", Boolean.TRUE);
					jc.setToolTipText(toolTip);
				}
				return c;
			}
		};
		table.setAllowCopy(false);
		table.setAllowCut(false);
		table.setAllowPaste(false);
		table.setDeleteItemsVisible(false);

		// Fixes the header height at 33 pixels; the width of 50 is overridden by the auto-resize
		// mode.
		table.getTableHeader().setPreferredSize(new Dimension(50,33));
		table.setDefaultRenderer(PropertyName.class, new IconRenderer());
		table.setDefaultRenderer(Boolean.class, new IconRenderer());
		// handleEdit works on a single selected row, so selection is limited to one row.
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

		// edit on double click, or on single click in the checkbox column
		table.addMouseListener(new MouseAdapter () {
			@Override
			public void mouseClicked(MouseEvent e) {
				// getSelectedColumn is the column of the lead selection, i.e. the cell just
				// clicked. A double click anywhere except column 4 opens the dialog, and one click
				// on column 4 runs the checkbox branch of handleEdit.
				if ( e.getClickCount() == 2 && table.getSelectedColumn() != 4)
					handleEdit();
				else
					if (e.getClickCount() == 1 && table.getSelectedColumn() == 4)
						handleEdit();

			}
		});

		//Disable ESC key
		table.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
		table.getInputMap(JComponent.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
		table.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");

		// Widths 0.2, 0.2, 0.1, 0.3 and 0.2 add up to the full table width.
		table.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
		MDOUtilities.setTableWidthAsPercentages(table, 0.2, 0.2, 0.1, 0.3, 0.2);

		// scroller
		JScrollPane scroller = new WorkbenchScrollPane (table, 20, 30);
		scroller.setBackground(Color.WHITE);
		scroller.getViewport().setBackground(Color.WHITE);

		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XGRP_PROPERTIES")));

		GridBagConstraints c = new GridBagConstraints();

		c.gridy = 0;
		c.weightx = 1.0;
		c.insets = ActionUtilities.smallSquareInsets;
		c.weighty = 0.9;
		c.fill = GridBagConstraints.BOTH;
		// The scroller sits in grid row 0 and fills both directions, taking 0.9 of the extra
		// vertical space.
		add(scroller,c);

		c.gridy++;
		c.weighty = 0.01;
		c.fill = GridBagConstraints.HORIZONTAL;

	}

	/**
	 * Each incoming item either replaces the current item of the same name or is appended. A
	 * replacement's value is re-parsed from its String form into the current item's type; for
	 * example, an incoming "5" for an item whose value is an integer variant becomes an integer
	 * variant. Incoming values must therefore be Strings. If conversion fails, an error dialog is
	 * shown and the current item stays at that index.
	 */
	public void mergeTableContext(Context context) {

		Context original = getTableContext();

		Iterator<ContextItem> iter = context.iterator();

		while (iter.hasNext()) {

			ContextItem ctxitem = iter.next();
			int idx = original.indexOf(ctxitem.getName());

			if (idx >= 0)
			{
				// The copy is used only to read the current value and type.
				ContextItem originalItem = ContextItem.copy(original.getContextItem(idx));
				try {
					/**
					 * Use the type of the original variant,
					 * not the one of the merged item
					 */
					Object originalValue = originalItem.getValue();
					if (originalValue instanceof VariantData) {
						VariantData val = (VariantData)originalValue;
						VariantDataTypes type = val.getType();
						ctxitem.setValue(VariantData.createVariantDataByType(type, (String)ctxitem.getValue()));
					} else {
						// If the current value is not a VariantData, the target type comes from
						// the item's declared type class instead.
						VariantDataTypes data = VariantDataTypes.getTypeFromClass(originalItem.getType());
						ctxitem.setValue(VariantData.createVariantDataByType(data, (String)ctxitem.getValue()));
					}
					original.set(idx, ctxitem);
				} catch (DataConversionException e) {
					WorkbenchOptionPane.showErrorDialog(this, e);
				}
			} else
				original.add(ctxitem);
		}

		// The table switches to a new PropertyEditorTableModel built from the merged context.
		table.setModel(new PropertyEditorTableModel(original));

	}

	private void loadImageIcons ()
	{
		final int n = imgIcons.length;
		for (int i = 0;i < n;i++)
		{
			// For a DATA_TYPES entry T, this loads ".../icons/T.png" and uses T as the icon
			// description.
			String sIconName = "/com/sap/xmii/xacute/editors/transaction/resources/icons/" + DataTypes.DATA_TYPES[i] + ".png";
			imgIcons[i] = WorkbenchIcons.LoadImageIcon(WorkbenchFrame.getInstance (), sIconName, DataTypes.DATA_TYPES[i]);
		}
	}

	private PropertyDetailDialog getDialog(ContextItem ctxitem) {

		// The owner is the Frame around this panel, else the enclosing Dialog, else the workbench
		// main frame. In each case bValueEditOnly is read when the dialog is created.
		Frame frame = GUIUtils.getFrame(this);
		if (frame != null) {
			return new PropertyDetailDialog(frame, ctxitem, readonly, isLocalProperties, bValueEditOnly);
		}
		Dialog dialog = GUIUtils.getDialog(this);
		if (dialog != null) {
			return new PropertyDetailDialog(dialog, ctxitem, readonly, isLocalProperties, bValueEditOnly);
		}

		return new PropertyDetailDialog(WorkbenchFrame.getInstance(),
				ctxitem, readonly, isLocalProperties, bValueEditOnly);
	}


	/**
	 * Holds the copy of an item as it was before the first dialog opened, so that cancelling after
	 * a rejected name restores that state and not the rejected edit.
	 */
	private ContextItem pendingOriginal = null;

	protected void handleEdit ()
	{
		Context context = getTableContext();

		int nRow = table.getSelectedRow ();
		if (nRow >= 0 && table.getSelectedColumn() != 4)
		{
			ContextItem ctxitem = context.getContextItem(nRow);
			// The dialog is given ctxitem itself, so a copy is kept to put back in the context if
			// the user cancels.
			ContextItem original = pendingOriginal != null ? pendingOriginal : ContextItem.copy(ctxitem);
			pendingOriginal = null;

			PropertyDetailDialog dialog = getDialog(ctxitem);

			dialog.show();

			if (dialog.bWasOKPressed) {

				context.set(nRow, ctxitem);
				String assignedName = ctxitem.getName ();

				// An empty or null name shows a warning and reopens the dialog for the same row.
				// For example, clearing the name "Temp" and pressing OK reopens the dialog, and
				// Cancel then restores "Temp" from pendingOriginal.
				if (StringUtil.isNullOrEmpty(assignedName)) {
					WorkbenchOptionPane.showWarningDialog(this, localizer.getMessage("CONTEXT_NAME_UNDEFINED"));
					pendingOriginal = original;
					handleEdit();
					return;
				}

				// check if name already exists
				final int n = context.size ();
				// The name check ignores case and skips the edited row itself, so renaming row 2
				// to "temp" is rejected when row 0 is "Temp".
				for (int i = 0;i < n;i++)
				{
					final String itemName = context.getContextItem(i).getName ();

					if (assignedName.equalsIgnoreCase(itemName) && (nRow != i))
					{
						WorkbenchOptionPane.showWarningDialog(this, localizer.getMessage("CONTEXT_TYPE_ALREADY_EXISTS"));
						pendingOriginal = original;
						// The recursive call refreshes the table and fires any change event
						// itself, and the return skips the outer call's refresh.
						handleEdit();
						return;
					}
				}
			}
			else
				context.set(nRow, original);

			dmTable.setDataVector(setPropertyTableData(context, columnNames.length), columnNames);
			table.updateUI();

			// Listeners are notified only when the dialog reports that something changed, whether
			// it was closed with OK or Cancel.
			if (dialog.wasChangesMade()) {
				fireChangeEvent();
			}
		} else
			if (nRow >= 0 && table.getSelectedColumn() == 4){
					if(Boolean.valueOf(table.getValueAt(nRow, 4).toString())){
						context.getContextItem(nRow).setCheckBoxSelected(true);
						dmTable.setDataVector(setPropertyTableData(context, columnNames.length), columnNames);
					}
					else{
						context.getContextItem(nRow).setCheckBoxSelected(false);
						dmTable.setDataVector(setPropertyTableData(context, columnNames.length), columnNames);
					}
					table.updateUI();
					// These widths (0.4 for the value column, 0.1 for the checkbox column) differ
					// from the ones set in the constructor.
					MDOUtilities.setTableWidthAsPercentages(table, 0.2, 0.2, 0.1, 0.4, 0.1);
					}
			else
				WorkbenchOptionPane.showMessageDialog(this, localizer.getError("NO_ITEM_SELECTED"), localizer.getLabel("XTIT_PROPERTY_EDITOR"), JOptionPane.WARNING_MESSAGE);
	}

	/**
	 * Fires a property change notifying listeners
	 * that changes were made
	 *
	 */
	private void fireChangeEvent() {
		// Old and new values differ, so the event always reaches PropertyChangeListeners
		// registered for "changesMade".
		firePropertyChange("changesMade", false, true);
	}

	/**
	 * Returns this panel's table.
	 * @return the table.
	 */
	public JTable getTable ( ) {

		return table;
	}

	@Override
	public void setEnabled(boolean val) {

		super.setEnabled(val);
		// Disabling a Swing container does not disable its children, so the table is disabled
		// separately.
		table.setEnabled(val);
	}

	/**
	 * The result keeps the order of newContext and contains only names found in newContext, so
	 * current items missing from it are dropped. Each name keeps either a copy of the new item or
	 * the current item, as chosen by determineItemMergeBehavior.
	 */
	public void mergeContext(Context newContext) {

		Context currentContext = getTableContext();
		Context returningContext = new Context();

		int n = newContext.size();

		for (int i=0; i<n; i++) {

			ContextItem newItem = newContext.getContextItem(i);
			// A null result is treated as "no current item with this name", which adds a copy of
			// the new item.
			ContextItem currentItem = currentContext.getContextItem(newItem.getName());
			int shouldAdd = determineItemMergeBehavior(newItem, currentItem);

			switch (shouldAdd) {
				case ADD_NEW_ITEM:
					returningContext.add(ContextItem.copy(newItem));
					break;
				case ADD_CURRENT_ITEM:
					returningContext.add(currentItem);
					break;
				default:
					break;
			}
		}

		setTableContext(returningContext);
	}

	private int determineItemMergeBehavior(ColumnDescribedItem newItem, ContextItem currentItem) {
		// Converts the column-described item into a ContextItem with getContextItem, then applies
		// the same decision rules.
		return determineItemMergeBehavior(getContextItem(newItem), currentItem);
	}

	private int determineItemMergeBehavior(ContextItem newItem, ContextItem currentItem) {
		// A current item whose value is a VariantData of the same type is kept as is, so its
		// existing value survives. On a type mismatch the user is asked: only Yes takes the new
		// item, and No, Cancel or closing the dialog keep the current one.
		if (currentItem == null) return ADD_NEW_ITEM;
		Object obj = currentItem.getValue();
		if (obj instanceof VariantData) {

			if (hasMatchingType(newItem, currentItem))
				return ADD_CURRENT_ITEM;

			int result = WorkbenchOptionPane.showConfirmDialog(this, Workbench.getLocalizer().
					getMessage("TRXINPUT_MISMATCH_REPLACE_W_DEF") + ": " + currentItem.getName());
			switch (result) {
			case JOptionPane.YES_OPTION:
				return ADD_NEW_ITEM;
			case JOptionPane.NO_OPTION:
				return ADD_CURRENT_ITEM;
			case JOptionPane.CANCEL_OPTION:
				return ADD_CURRENT_ITEM;
			default:
			return ADD_CURRENT_ITEM;
			}
		}
		else {
			// A current item whose value is not a VariantData is kept, and a warning is logged.
			ConsoleLogger.warn("current context item has an unrecognizable value, keeping it anyway");
			return ADD_CURRENT_ITEM;
		}

	}

	private ContextItem getContextItem(ColumnDescribedItem newItem) {
		VariantData vd = getVariantFromInputItem(newItem);
		ContextItem ctxitem;
		// The item is built from the name, description, min and max of the source, and holds the
		// variant built from its SQL type and default value.
		ctxitem = new ContextItem(newItem.getName (), newItem.getDescription (), "", "", true,
				newItem.getMin (), newItem.getMax (), false, vd);
		return ctxitem;
	}

	private boolean hasMatchingType(ContextItem itemA,	ContextItem itemB) {
		// Matching requires both items to be present and both values to be VariantData of equal
		// type; anything else returns false.
		if (itemA == null || itemB == null) return false;
		Object valA = itemA.getValue();
		Object valB = itemB.getValue();
		if (valA == null || !(valA instanceof VariantData)) return false;
		if (valB == null || !(valB instanceof VariantData)) return false;
		VariantData varA = (VariantData)valA;
		VariantData varB = (VariantData)valB;
		return varA.getType().equals(varB.getType());
	}

	private VariantData getVariantFromInputItem(ColumnDescribedItem item) {

		VariantData vd = null;

		// First tries to parse the default value as the variant type mapped from the item's SQL
		// type. On any exception it falls back to an initial variant of that type, and as a last
		// resort it logs an error and uses a variant made from an empty string.
		try {
			vd = VariantData.createVariantDataByType(
					VariantDataTypes.getTypeFromSqlType(item.getSQLDataType()),	item.getDefaultValue());
		} catch (Exception ex) {
			// fall back to an initial variant of the item's type
			try {
				vd = WorkbenchUtils.createNewInitialVariant(VariantDataTypes.getTypeFromSqlType(item.getSQLDataType()));
			} catch (DataConversionException e) {
				ConsoleLogger.error("Could not determine variant data from item: " + item); //$NON-NLS-1$
				vd = new VariantData("");
			}
		}
		return vd;
	}

	/**
	 * Outcome codes of determineItemMergeBehavior. In mergeContext, any code other than
	 * ADD_NEW_ITEM or ADD_CURRENT_ITEM leaves the item out.
	 */
	public static final int ADD_NEW_ITEM = 0;
	public static final int ADD_CURRENT_ITEM = 1;
	public static final int DO_NOT_ADD_ANY_ITEM = 2;
	public static final int SHOW_MISMATCH_ERROR = 3;

	/**
	 * Read by getDialog when each dialog is created, so a change affects only dialogs opened
	 * afterwards.
	 */
	private boolean bValueEditOnly = false;
	public void setValueEditOnly(boolean val) {
		bValueEditOnly = val;
	}

	public boolean isLoaded() {
		// True only when the loaded flag is set and the context has at least one item.
		return loaded && getTableContext().size() > 0;
	}

	public AddEditDeleteButtonPanel getActionButtonPanel() {
		return panelAddEditDelete;
	}

	/**
	 * Builds one row per context item. Rows for read-only items stay all null, which the renderer
	 * shows as an empty name label.
	 */
	public Object[][] setPropertyTableData(Context context, int noOfColumns){

		Object[][] obj = new Object[context.size()][noOfColumns];
		for(int row=0;row<context.size();row++){
			ContextItem contextItem = (ContextItem)context.get(row);
			// If its output param in input param table then ignore.
			if(contextItem.isReadOnly()){

			}
			else{
				for(int col=0;col<noOfColumns;col++){
					switch(col){
					case 0: //name
						// Requires each item that is not read-only to hold a VariantData, whose
						// type selects the icon shown next to the name.
						obj[row][col] = new PropertyName(contextItem.getName(), WorkbenchIcons.getIconForType(((VariantData)contextItem.getValue()).getType()), JLabel.LEFT);
						break;
					case 1: //description
						obj[row][col] =  contextItem.getDescription();
						break;
					case 2: //type
						if(contextItem.isReadOnly()){
							obj[row][col] = "Output";
						}
						else{
							obj[row][col] = "Input";
						}
						break;
					case 3: //Value
						// A null value stays null, a VariantData uses WorkbenchUtils' display
						// string, and any other object uses String.valueOf.
						Object oVal = contextItem.getValue();
						if(oVal == null) {
							obj[row][col] = null;
						}
						else if (oVal instanceof VariantData){
							obj[row][col] = WorkbenchUtils.getDisplayableString((VariantData) oVal);
						}else{
							obj[row][col] = String.valueOf(oVal);
						}
						break;
					case 4: //Checkbox
						// Autoboxed to Boolean, matching the class that dmTable reports for column
						// 4.
						obj[row][col] = contextItem.isCheckBoxSelected();
					break;
					}
				}
			}
		}
		return obj;
	}

	/**
	 * Renders column 0 by returning the PropertyName stored in the cell, or a blank label for a
	 * null cell. Column 4 is rendered from the row's context item rather than from the cell value.
	 */
	public class IconRenderer extends DefaultTableCellRenderer implements TableCellRenderer
	{
		JLabel label;
		JCheckBox checkBox;

		@Override
		public Component getTableCellRendererComponent ( JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
		{
			// Runs on every render of columns 0 and 4 and applies the 0.4/0.1 split for the last
			// two columns.
			MDOUtilities.setTableWidthAsPercentages(table, 0.2, 0.2, 0.1, 0.4, 0.1);


			if (isSelected) {
				super.setForeground(table.getSelectionForeground());
				super.setBackground(table.getSelectionBackground());
			} else {
				super.setForeground(table.getForeground());
				super.setBackground(table.getBackground());
			}
			setFont(table.getFont());

			if (hasFocus) {
				setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
				if (table.isCellEditable(row, column)) {
					super.setForeground(UIManager.getColor("Table.focusCellForeground"));
					super.setBackground(UIManager.getColor("Table.focusCellBackground"));
				}
			} else {
				setBorder(noFocusBorder);
			}

			if (column == 0) {
				label = new JLabel();
				if(value instanceof PropertyName){
					return (PropertyName) value;
				}
				return label;
			}
			else if(((VariantData)tableContext.getContextItem(row).getValue()).getType().equals(VariantDataTypes.XML)){
				checkBox =  new JCheckBox();
				checkBox.setHorizontalAlignment(JCheckBox.CENTER);
				if(!tableContext.getContextItem(row).isCheckBoxSelected())
					checkBox.setSelected(false);
				else
					checkBox.setSelected(true);
				return checkBox;
			}
			else{
				checkBox = new JCheckBox();
				checkBox.setHorizontalAlignment(JCheckBox.CENTER);
				checkBox.setEnabled(false);
				checkBox.setSelected(false);
				// For items of any other type, the model cell is forced back to false on every
				// paint, so handleEdit reads false for them.
				dmTable.setValueAt(false, row, 4);
				return checkBox;
			}
		}
	}

	/**
	 * Gives column 0 a class of its own so that JTable routes it to IconRenderer. It carries the
	 * property name together with its type icon.
	 */
	public class PropertyName extends JLabel {
		public PropertyName(String text, ImageIcon icon, int alignment) {
			super(text, icon, alignment);
		}
	}

}
