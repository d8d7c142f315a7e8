package com.sap.xmii.xacute.editors.transaction.dialogs;

import com.sap.lhcommon.common.PrimitiveVariantData;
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
import com.sap.xmii.xacute.actions.shared.ActionUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.core.Context;
import com.sap.xmii.xacute.core.ContextItem;
import com.sap.xmii.xacute.editors.shared.components.AddEditDeleteButtonPanel;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.TreeMap;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableModel;

public class PropertyEditorPanel extends GroupPanel implements ActionListener
{
	/* Instance Members */
	protected AddEditDeleteButtonPanel panelAddEditDelete;
	/**
	 * Once set, double clicks no longer open the edit dialog and updateButtonState ignores the
	 * table selection.
	 */
	private boolean setAddEditDeleteButtonPanel = false;

	private boolean readonly = false;
	private boolean showInputsOnly = false;	
	private boolean isLocalProperties = false;
	
	private boolean bAllowAdd = true;
	private boolean bAllowDelete = true;
	
	protected JTable table;

	/* Constants */
	private static Localizer localizer = Workbench.getLocalizer();
	public static final String INPUT_LABEL = localizer.getLabel("XFLD_INPUT_TYPE");
	public static final String OUTPUT_LABEL = localizer.getLabel("XFLD_OUTPUT_TYPE");

	/**
	 * Constructor. Creates a new PropertyEditorPanel.
	 * @param readonly Indicated whether it is editable or readonly
	 */
	public PropertyEditorPanel(boolean bAllowAdd, boolean bAllowDelete, boolean readonly, boolean isLocalProperties)
	{
		this(bAllowAdd, bAllowDelete, readonly, false, isLocalProperties);
	}	
	/**
	 * Constructor. Creates a new PropertyEditorPanel.
	 * @param readonly Indicated whether it is editable or readonly
	 * @param showInputsOnly Indicates whether just input properties should
	 * be displayed, or both input and output values
	 */
	public PropertyEditorPanel(boolean bAllowAdd, boolean bAllowDelete, boolean readonly, boolean showInputsOnly, boolean isLocalProperties)
	{
		this.readonly = readonly;
		this.showInputsOnly = showInputsOnly;
		this.isLocalProperties = isLocalProperties;

		loadImageIcons();
		this.bAllowAdd = bAllowAdd;
		this.bAllowDelete = bAllowDelete;
		this.panelAddEditDelete = new AddEditDeleteButtonPanel(this);
		this.table = prepareTable();

		/* Listeners */
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				if (e.getClickCount() == 2 && !setAddEditDeleteButtonPanel)
				{
					handleEdit();
				}
			}
		});

		table.getInputMap(JTable.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
		table.getInputMap(JTable.WHEN_FOCUSED).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
		table.getInputMap(JTable.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");

		panelAddEditDelete.getAddButton().setEnabled(!readonly && bAllowAdd);
		panelAddEditDelete.getDeleteButton().setEnabled(!readonly && bAllowDelete);
		
		JScrollPane scroller = new WorkbenchScrollPane(table, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
			JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scroller.setBackground(Color.WHITE);
		scroller.getViewport().setBackground(Color.WHITE);

		/* Layout */
		setLayout(new GridBagLayout());
		setBorder(BorderFactory.createTitledBorder(Workbench.getLocalizer().getLabel("XGRP_PROPERTIES")));
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.weightx = 1.0d;
		c.insets = ActionUtilities.smallSquareInsets;

		c.weighty = 0.9d;
		c.fill = GridBagConstraints.BOTH;
		add(scroller, c);

		c.gridy++;
		c.weighty = 0.01d;
		c.fill = GridBagConstraints.HORIZONTAL;
		add(panelAddEditDelete, c);

		updateButtonState();
	}

	/**
	 * Prepares the table for use.
	 * @return The prepared table
	 */
	protected JTable prepareTable()
	{
		WorkbenchTable tempTable = new WorkbenchTable();

		/* General Properties */
		tempTable.setBackground(Color.WHITE);
		// Columns are built by hand below, so the model must not replace them when setModel
		// installs a new PropertyEditorTableModel.
		tempTable.setAutoCreateColumnsFromModel(false);
		tempTable.setShowGrid(false);

		/* Table Columns */
		TableColumn columnName = new TableColumn(0, 180, new TableCellRenderer(), null);
		TableColumn columnDescription = new TableColumn(1, 180, new TableCellRenderer(), null);
		TableColumn columnType = new TableColumn(2, 55, new TableCellRenderer(), null);
		// Both the type and value columns read model column 2; the renderer switches on the view
		// column index (0-3), so the model index here never picks the text shown.
		TableColumn columnValue = new TableColumn(2, 195, new TableCellRenderer(), null);

		columnName.setHeaderValue(localizer.getLabel("XCOL_NAME"));
		columnDescription.setHeaderValue(localizer.getLabel("XCOL_DESCRIPTION"));
		columnType.setHeaderValue(localizer.getLabel("XCOL_TYPE"));
		columnValue.setHeaderValue(localizer.getLabel("XCOL_VALUE"));

		tempTable.addColumn(columnName);
		tempTable.addColumn(columnDescription);
		tempTable.addColumn(columnType);
		tempTable.addColumn(columnValue);

		tempTable.getTableHeader().setVisible(true);
		tempTable.getTableHeader().setReorderingAllowed(false);
		tempTable.setDeleteItemsVisible(false);

		tempTable.getSelectionModel().addListSelectionListener(new ListSelectionListener()
		{
			public void valueChanged(ListSelectionEvent e)
			{
				// Skips intermediate events while a selection drag is still in progress, so the
				// buttons update once per final selection.
				if (e.getValueIsAdjusting())
				{
					return;
				}
				updateButtonState();
			}
		});

		return tempTable;
	}

	private void updateButtonState()
	{
		// In this mode Edit and Delete are enabled only when readonly is true, the inverse of the
		// normal mode, and the selection is not consulted.
		if (setAddEditDeleteButtonPanel) {
			panelAddEditDelete.getAddButton().setEnabled(!readonly && bAllowAdd);
			panelAddEditDelete.getEditButton().setEnabled(readonly);
			panelAddEditDelete.getDeleteButton().setEnabled(readonly && bAllowDelete);
		} else {

			int selectedRow = table.getSelectedRow();
			int rows = table.getModel().getRowCount();
	
			panelAddEditDelete.getAddButton().setEnabled(!readonly && bAllowAdd);
			// Edit needs a selected row but stays enabled when readonly, since the detail dialog
			// is opened with the readonly flag and only displays the item.
			panelAddEditDelete.getEditButton().setEnabled(rows > 0 && selectedRow > -1);
			panelAddEditDelete.getDeleteButton().setEnabled(rows > 0 && !readonly && bAllowDelete && selectedRow > -1);
		}
	}

	/**
	 * Provides access to the underlying Context model represented by the table.
	 * @return The context of the table or null if table is not loaded yet.
	 */
	public Context getTableContext()
	{
		if (table == null)
		{
			return null;
		}

		TableModel model = table.getModel();

		if (model instanceof PropertyEditorTableModel)
		{
			return ((PropertyEditorTableModel) model).getContext();
		}

		// A model of another type yields an empty, detached Context, so changes made to it never
		// reach the table.
		return new Context();
	}

	/**
	 * Loads the given context into the transaction parameter editor.
	 * @param context The context of the transaction to be edited
	 */
	public void setTableContext(Context context)
	{
		// The current model is read but discarded; each call installs a fresh model wrapping the
		// given context.
		TableModel model = table.getModel();
		model = new PropertyEditorTableModel(context, showInputsOnly);

		table.setModel(model);
		updateButtonState();
	}

	/**
	 * Merges the given context into the existing context of the table.
	 * @param context The context of the transaction to be merged
	 */
	public void mergeTableContext(Context context)
	{
		// Existing items keep their position; matching incoming items are converted to the type of
		// the item they replace, and new names are appended.
		Context original = getTableContext();
		Iterator<ContextItem> iter = context.iterator();
		while(iter.hasNext())
		{
			ContextItem ctxitem = iter.next();
			int idx = original.indexOf(ctxitem.getName());
			if (idx >=0){
				ContextItem originalItem = ContextItem.copy(original.getContextItem(idx));
				try {
					Object originalValue = originalItem.getValue();
					if (originalValue instanceof VariantData) {
						VariantData val = (VariantData) originalValue;
						VariantDataTypes type = val.getType();
						// The incoming value is cast to String, so an incoming item whose value is
						// not a String throws ClassCastException, which is not caught here.
						ctxitem.setValue(VariantData.createVariantDataByType(type, (String)ctxitem.getValue()));
					} else {
						VariantDataTypes data = VariantDataTypes.getTypeFromClass(originalItem.getType());
						ctxitem.setValue(VariantData.createVariantDataByType(data, (String)ctxitem.getValue()));
					}
					// On a conversion failure the error is shown and the original item stays
					// unchanged; the loop then goes on with the next item.
					original.set(idx, ctxitem);
				} catch (DataConversionException e) {
					WorkbenchOptionPane.showErrorDialog(this, e);
				}
			} else {
				original.add(ctxitem);
			}
		}
		// The model is built with the one-argument constructor, so the showInputsOnly setting used
		// by setTableContext is not passed on here.
		table.setModel(new PropertyEditorTableModel(original));
	}

	/**
	 * Loads the image icons used for displaying the different types on the table.
	 */
	private void loadImageIcons()
	{
		int n = imgIcons.length;

		for (int i = 0; i < n; i++)
		{
			// Icon i is loaded from the resource named after DataTypes.DATA_TYPES[i], so imgIcons
			// keeps the same order as DATA_TYPES; the renderer relies on this through
			// DataTypes.getDataTypeIndex.
			String sIconName = "/com/sap/xmii/xacute/editors/transaction/resources/icons/" + DataTypes.DATA_TYPES[i]
				+ ".png";
			imgIcons[i] = WorkbenchIcons.LoadImageIcon(WorkbenchFrame.getInstance(), sIconName, DataTypes.DATA_TYPES[i]);
		}
	}

	/**
	 * Brings up the 'Add new item' dialog, and adds a new item to the context table
	 */
	protected void handleAdd()
	{
		handleAdd(null);
	}
	protected void handleAdd(ContextItem ctxitem)
	{
		Context context = ((PropertyEditorTableModel) table.getModel()).getContext();
		if (ctxitem == null) {
			ctxitem = new ContextItem();
		}
		PropertyDetailDialog dialog = getDialog(ctxitem);
		dialog.show();

		if (dialog.wasOKPressed())
		{
			if (context.containsIgnoreCase(ctxitem.getName()))
			{
				WorkbenchOptionPane.showWarningDialog(this, localizer.getMessage("CONTEXT_TYPE_ALREADY_EXISTS"));
				// Reopens the dialog with the same item so the user can rename it; this repeats,
				// by recursion, until the name is unique or the dialog is cancelled.
				handleAdd(ctxitem);
			}
			else
			{
				context.add(ctxitem);
				// The context is kept sorted after each add, so a new item's row index depends on
				// the sort order, not on insertion order.
				Collections.sort(context);
				table.updateUI();
				fireChangeEvent();
			}
		}
	}

	private PropertyDetailDialog getDialog(ContextItem ctxitem) {
		// The dialog is parented to the enclosing frame, else the enclosing dialog, else the main
		// workbench frame, so it always has an owner.
		Frame frame = GUIUtils.getFrame(this);
		
		if (frame != null) {
			return new PropertyDetailDialog(frame, ctxitem, readonly, isLocalProperties, bValueEditOnly);
		}
		
		Dialog dialog = GUIUtils.getDialog(this);
		if (dialog != null) {
			return new PropertyDetailDialog(dialog, ctxitem, readonly, isLocalProperties, bValueEditOnly);
		}
		return new PropertyDetailDialog(WorkbenchFrame.getInstance(), ctxitem, readonly, isLocalProperties, bValueEditOnly);
	}

	/**
	 * Deletes the selected item in the table.
	 */
	protected void handleDelete()
	{
		Context context = ((PropertyEditorTableModel) table.getModel()).getContext();
		int nRow = table.getSelectedRow();

		if (nRow >= 0)
		{
			if (WorkbenchOptionPane.showConfirmDialog(this, localizer.getMessage("ARE_YOU_SURE"),
				localizer.getLabel("XTIT_DELETE_ITEM"), JOptionPane.WARNING_MESSAGE, JOptionPane.YES_NO_OPTION, JOptionPane.NO_OPTION) == JOptionPane.YES_OPTION)
			{

				context.remove(nRow);
				table.updateUI();
				fireChangeEvent();

				table.clearSelection();
			}
		}
		else
		{
			WorkbenchOptionPane.showMessageDialog(this, localizer.getError("NO_ITEM_SELECTED"),
				localizer.getLabel("XTIT_PROPERTY_EDITOR"), JOptionPane.WARNING_MESSAGE);
		}
	}

	/**
	 * Edits the selected property
	 */
	protected void handleEdit()
	{
		handleEdit(null);
	}

	private void handleEdit(ContextItem previous)
	{
		Context context = ((PropertyEditorTableModel) table.getModel()).getContext();
		int nRow = table.getSelectedRow();

		if (nRow >= 0)
		{
			ContextItem ctxitem = context.getContextItem(nRow);
			// The copy is taken before the dialog edits ctxitem in place, so cancelling can put
			// back the item as it was.
			ContextItem original = previous != null ? previous : ContextItem.copy(ctxitem);

			PropertyDetailDialog dialog = getDialog(ctxitem);
			dialog.show();

			if (dialog.bWasOKPressed)
			{
				// The edited item is written back before validation; if the name is empty or
				// duplicate the dialog reopens with the invalid item still in the context.
				context.set(nRow, ctxitem);
				String assignedName = ctxitem.getName();
				if(StringUtil.isNullOrEmpty(assignedName))
				{
					WorkbenchOptionPane.showWarningDialog(this, localizer.getMessage("CONTEXT_NAME_UNDEFINED"));
					// The recursive call returns before the updateUI and change event below, so
					// those run only once, in the call that ends without a warning.
					handleEdit(original);
					return;
				}
				else
				{
					int n = context.size();
					for(int i=0; i < n; i++)
					{
						String itemName = context.getContextItem(i).getName();
						// Names are compared case-insensitively, skipping the row being edited, so
						// "Name" and "name" count as duplicates.
						if (assignedName.equalsIgnoreCase(itemName) && nRow != i) 
						{
							WorkbenchOptionPane.showWarningDialog(this, localizer.getMessage("CONTEXT_TYPE_ALREADY_EXISTS"));
							handleEdit(original);
							return;
						}
					}
				}
			}
			else {
				context.set(nRow, original);
			}

			table.updateUI();
			if (dialog.wasChangesMade())
			{
				fireChangeEvent();
			}
		}
		else
		{
			WorkbenchOptionPane.showMessageDialog(this, localizer.getError("NO_ITEM_SELECTED"),
				localizer.getLabel("XTIT_PROPERTY_EDITOR"), JOptionPane.WARNING_MESSAGE);
		}
	}

	/* Interface Implementations -> ActionListener */

	/**
	 * Handles all incoming events through this listener. Filters the different events into
	 * their respective handlers.
	 * @param e The event to process
	 */
	public void actionPerformed(ActionEvent e)
	{
		/* Edit */
		if (e.getID() == 102)
		{
			handleEdit();
		}
		/* Delete */
		else if (e.getID() == 101)
		{
			handleDelete();
		}
		/* Add */
		else if (e.getID() == 100)
		{
			handleAdd();
		}
	}

	/* Nested Classes */

	protected class TableCellRenderer extends DefaultTableCellRenderer
	{
		/**
		 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, Object, boolean, boolean, int, int)
		 */
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column)
		{
			if (isSelected)
			{
				super.setForeground(table.getSelectionForeground());
				super.setBackground(table.getSelectionBackground());
			}
			else
			{
				super.setForeground(table.getForeground());
				super.setBackground(table.getBackground());
			}

			setFont(table.getFont());

			if (hasFocus)
			{
				setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
				if (table.isCellEditable(row, column))
				{
					super.setForeground(UIManager.getColor("Table.focusCellForeground"));
					super.setBackground(UIManager.getColor("Table.focusCellBackground"));
				}
			}
			else
			{
				setBorder(noFocusBorder);
			}
			TableCell cell = null;
			if (value instanceof ContextItem)
			{
				ContextItem ctxitem = (ContextItem) value;

				// The view column decides the content: 0 icon and name, 1 description, 2
				// input/output label, 3 value; any other column shows "???".
				if (ctxitem != null && column == 0)
				{
					// if the parameter is an actual object - this can be a primitive or entire dataset
					if (ctxitem.getValue() instanceof VariantData){
						// VariantData values get their icon from the variant type; other values
						// fall back to the icon table indexed by the item's declared type.
						cell = new TableCell(WorkbenchIcons.getIconForType(((VariantData)ctxitem.getValue()).getType()), ctxitem.getName());
					} else {
						cell =
							new TableCell(imgIcons[DataTypes.getDataTypeIndex(ctxitem.getType())], ctxitem.getName());
					}
				}
				else if (ctxitem != null && column == 1)
				{
					cell = new TableCell(null, ctxitem.getDescription());
				}
				else if (ctxitem != null && column == 2)
				{
					// Read-only items are labelled as outputs and editable ones as inputs.
					if (ctxitem.isReadOnly())
					{
						cell = new TableCell(null, OUTPUT_LABEL);
					}
					else
					{
						cell = new TableCell(null, INPUT_LABEL);
					}
				}
				else if (ctxitem != null && column == 3)
				{
					String sValue = null;
					try
					{
						Object oVal = ctxitem.getValue();
						if(oVal == null)
							sValue = null;
						else {
							if(oVal instanceof VariantData)
								sValue = WorkbenchUtils.getDisplayableString((VariantData)oVal);
							else
								sValue = String.valueOf(oVal);
						}
					}
					catch (Exception ex)
					{
						sValue = null;
					}
					
					if (sValue == null)
					{
						sValue = "";
					}
					cell = new TableCell(null, sValue);
				}
			}

			if (cell == null)
			{
				cell = new TableCell(null, "???");
			}
			setValue(cell);
			return this;
		}

		/**
		 * @see javax.swing.table.DefaultTableCellRenderer#setValue(Object)
		 */
		protected void setValue(Object value)
		{
			TableCell cell = (TableCell) value;
			// With no icon in the cell, the previous icon set on this shared renderer is not
			// cleared here.
			if (cell.Icon != null)
			{
				setIcon(cell.Icon);
			}
			// HTML rendering is disabled so names or values that start with "<html>" are shown as
			// plain text.
			putClientProperty("html.disable", Boolean.TRUE);
			setText(cell.Value);
		}
	}

	private final class TableCell
	{
		private Icon Icon;
		private String Value;

		public TableCell(Icon icon, String text)
		{
			this.Icon = icon;
			this.Value = text;
		}
	}

	private void fireChangeEvent()
	{
		// The old and new values differ, so the change event always fires; listeners receive only
		// the fact that something changed.
		firePropertyChange("changesMade", false, true);
	}

	public JTable getTable()
	{
		return this.table;
	}

	public AddEditDeleteButtonPanel getButtonPanel()
	{
		return this.panelAddEditDelete;
	}

	/* (non-Javadoc)
	 * @see java.awt.Component#setEnabled(boolean)
	 */
	public void setEnabled(boolean val)
	{
		super.setEnabled(val);
		table.setEnabled(val);
		panelAddEditDelete.setEnabled(val);
	}

	// conversions, i.e. in/out maps
	/**
	 * Persists all the items found in the table, converting into a persistable form
	 * @return The map of item names and <code>PrimitiveVariantData</code> values of the table
	 */
	public Map<String, PrimitiveVariantData> getTableMap()
	{
		Context ctx = this.getTableContext();
		Map<String, PrimitiveVariantData> paramMap = new TreeMap<String, PrimitiveVariantData>();
		if (ctx != null && ctx.size() > 0)
		{
			int n = ctx.size();
			for (int i = 0; i < n; i++)
			{
				ContextItem item = ctx.getContextItem(i);
				Object val = item.getValue();
				if (val instanceof PrimitiveVariantData)
				{
					paramMap.put(item.getName(), (PrimitiveVariantData) val);
				}
				else
				{
					ConsoleLogger.warn("invalid value for post trx map: " + item);
					// Non-primitive values are kept under their name with a null value, so the key
					// set always matches the table's item names.
					paramMap.put(item.getName(), null);
				}
			}
		}
		return paramMap;
	}

	/**
	 * Loads <code>PrimitiveVariantData</code> mapped objects into the table
	 * @param trxParamMap The map of attribute names and <code>PrimitiveVariantData</code>
	 * @see PrimitiveVariantData
	 */
	public void setTableMap(Map<String, PrimitiveVariantData> trxParamMap)
	{
		Context ctx = new Context();
		Iterator<Entry<String, PrimitiveVariantData>> it = trxParamMap.entrySet().iterator();
		while (it.hasNext())
		{
			Entry<String, PrimitiveVariantData> entry = it.next();
			ContextItem item = new ContextItem();
			item.setName(entry.getKey());
			item.setValue(entry.getValue());
			ctx.add(item);
		}
		this.setTableContext(ctx);
	}

	private String targetObject = "";

	// indicates the action to be taken when a mismatch is encountered
	public static final int ADD_NEW_ITEM = 0;
	public static final int ADD_CURRENT_ITEM = 1;
	public static final int DO_NOT_ADD_ANY_ITEM = 2;
	public static final int SHOW_MISMATCH_ERROR = 3;

	public void setTarget(String target) {
		boolean update = false;
		// A change of target, including from or to null, reloads the properties from that
		// transaction.
		if (targetObject == null ? target != null : !targetObject.equals(target))
		{
			update = true;
		}
		targetObject = target;
		if (update) {
			addMissingPropertiesForTransaction(targetObject);
		}
	}
	
	public void addMissingPropertiesForTransaction()
	{
		addMissingPropertiesForTransaction(targetObject);
	}
	/**
	 * Compares the current displayed transaction parameters with the new ones, and adds/updates
	 * changed parameters accordingly.
	 * @param trx The transaction for which the parameter list is checked
	 */
	public void addMissingPropertiesForTransaction(String trx)
	{
		try
		{
			// An empty or null transaction clears the table instead of querying the server.
			if (StringUtil.isNullOrEmpty(trx))
			{
				setTableContext(new Context());
			}
			else
			{
				List<ColumnDescribedItem> latestTrxContext =
					ClientCatalogUtilities.GetTransactionInputList(HostConnection.getServiceConnection(), trx);
				Context currentContext = this.getTableContext();
				Context returningContext = new Context();

				Iterator<ColumnDescribedItem> i = latestTrxContext.iterator();
				while (i.hasNext())
				{
					ColumnDescribedItem cdItem = i.next();
					ContextItem newItem = this.getContextItem(cdItem);
					ContextItem currentItem = currentContext.getContextItem(newItem.getName());
					int shouldAdd = this.determineItemMergeBehavior(newItem, currentItem);
					// DO_NOT_ADD_ANY_ITEM and SHOW_MISMATCH_ERROR have no case, so such items are
					// dropped; current items that the transaction no longer lists are dropped too.
					switch (shouldAdd)
					{
						case ADD_NEW_ITEM:
							{
								returningContext.add(newItem);
							}
							break;
						case ADD_CURRENT_ITEM:
							{
								returningContext.add(currentItem);
							}
					}
				}

				setTableContext(returningContext);
			}
			// loaded is set only when the load ends without an exception; isLoaded also needs at
			// least one row.
			loaded = true;
		}
		catch (Exception e)
		{
			WorkbenchOptionPane.showErrorDialog(this, e);
			loaded = false;
		}
	}
	
	
	/**
	 * Compares the current displayed (saved) context item list with the new one and 
	 * adds/updates the parameters accordingly. Will overwrite existing parameters with new values
	 * if a mismatch between data types is encountered
	 * @param newContext The new context item list from a transaction
	 */
	public void mergeContext(Context newContext) 
	{
		Context currentContext = this.getTableContext();
		Context returningContext = new Context();
		
		int n = newContext.size();
		for (int i = 0; i < n; i++) 
		{
			ContextItem newItem = newContext.getContextItem(i);
			ContextItem currentItem = currentContext.getContextItem(newItem.getName());
			// NOTE: use simple merge strategy so stored values are preserved 
			int shouldAdd = 
				determineItemMergeBehavior(newItem, currentItem);
			switch (shouldAdd)
			{
				case ADD_NEW_ITEM:
					{
						// New items are copied so the table never shares an item with the caller's
						// context.
						returningContext.add(ContextItem.copy(newItem));
					}
					break;
				case ADD_CURRENT_ITEM:
					{
						returningContext.add(currentItem);
					}
			}
		}
		setTableContext(returningContext);
	}
	
	private int determineItemMergeBehavior(ColumnDescribedItem newItem, ContextItem currentItem)
	{
		return determineItemMergeBehavior(this.getContextItem(newItem), currentItem);
	}

	private int determineItemMergeBehavior(ContextItem newItem, ContextItem currentItem)
	{
		int result = ADD_NEW_ITEM;

		if (currentItem == null)
		{
			result = ADD_NEW_ITEM;
		}
		else
		{
			Object obj = currentItem.getValue();
			if (obj instanceof VariantData)
			{
				if (hasMatchingType(newItem, currentItem))
				{
					result = ADD_CURRENT_ITEM;
				}
				else
				{
					// need to make a decision here, i.e. whether or not to
					// use the value from the database or
					// stick with the current value
					int userSelect =
						WorkbenchOptionPane.showConfirmDialog(this, Workbench.getLocalizer().getMessage(
							"TRXINPUT_MISMATCH_REPLACE_W_DEF") + ": " + currentItem.getName());
					// Only option 0 (yes) takes the transaction's default; every other answer,
					// including closing the dialog, keeps the current value.
					switch (userSelect)
					{
						case 0:
							{
								result = ADD_NEW_ITEM;
							}
							break;
						case 1:case 2:case 3:case 4:
							{
								result = ADD_CURRENT_ITEM;
							}
							break;
						default:
							{
								result = ADD_CURRENT_ITEM;
							}
					}
				}
			}
			else
			{
				// indicates an issue
				ConsoleLogger.warn("current context item has an unrecognizable value, keeping it anyway");
				result = ADD_CURRENT_ITEM;
			}
		}
		return result;
	}

	/**
	 * Maps a context item from a transaction parameter (<code>ColumnDescribedItem</code>)
	 * into a real context item (<code>ContextItem</code>) that can be added to a context
	 * object, for editing or persisting in editor tables
	 * @param newItem The column described item that we want to map to a context item
	 * @return The mapped <code>ContextItem</code>
	 * @see ContextItem
	 * @see com.sap.xmii.applet.dialogs.ColumnDescribedItem
	 */
	private ContextItem getContextItem(ColumnDescribedItem newItem)
	{
		VariantData vd = getVariantFromInputItem(newItem);
		// Items mapped from transaction parameters are created read-only, so they are listed as
		// outputs in the type column.
		ContextItem ctxitem =
			new ContextItem(newItem.getName(), // name
				newItem.getDescription(), // description
				"", // validation
				"", // format
				true, // readonly
				newItem.getMin(), // min
				newItem.getMax(), // max
				false, // don't display t/f lists
				vd);
		return ctxitem;
	}

	/**
	 * Verifies that two context items currently have the same data type. This method is useful to 
	 * see if you can merge two context items together, or whether user interaction is required
	 * @param ctxItemA The first item to compare
	 * @param ctxItemB The second item to compare
	 * @return True if the two context items have matching types, otherwise false
	 */
	private boolean hasMatchingType(ContextItem ctxItemA, ContextItem ctxItemB)
	{
		if (ctxItemA != null && ctxItemB != null)
		{
			Object valA = ctxItemA.getValue();
			Object valB = ctxItemB.getValue();
			// Items with a null or non-VariantData value on either side never match, which makes
			// the caller ask the user.
			if (valA != null && valA instanceof VariantData)
			{
				if (valB != null && valB instanceof VariantData)
				{
					VariantData varA = (VariantData) valA;
					VariantData varB = (VariantData) valB;
					return varA.getType().equals(varB.getType());
				}
			}
		}
		return false;
	}
	
	/**
	 * Creates a default data type of the given column described item. Useful to create
	 * an inital context item when merging two columns together to ensure that the proper
	 * data type is provided when it becomes time to edit it manually, or persist it
	 * to the repository.
	 * @param describedItem The transaction parameter that needs to map to a new data type
	 * @return The VariantData representation of the column described item
	 * @see VariantData
	 * @see ContextItem
	 * @see com.sap.xmii.applet.dialogs.ColumnDescribedItem
	 */
	private VariantData getVariantFromInputItem(ColumnDescribedItem describedItem)
	{
		VariantData vd = null;
		try
		{
			// The default value is parsed as the parameter's SQL type first; if it cannot be
			// converted, the code falls back to an empty initial variant of that type, and if that
			// also fails, to an untyped empty VariantData.
			vd =
				VariantData.createVariantDataByType(VariantDataTypes.getTypeFromSqlType(describedItem.getSQLDataType()),
					describedItem.getDefaultValue());
		}
		catch (Exception ex)
		{
			try
			{
				// could not create a variant from the default value, falling back to an initial one
				vd =
					WorkbenchUtils.createNewInitialVariant(VariantDataTypes.getTypeFromSqlType(describedItem
						.getSQLDataType()));
			}
			catch (DataConversionException e)
			{
				ConsoleLogger.error("Could not determine variant data from item: " + describedItem);
				vd = new VariantData("");
			}
		}
		return vd;
	}
	
	private boolean bValueEditOnly = false;
	/**
	 * Sets whether only values may be edited; passed on to the property detail dialog.
	 * @param val - whether only values may be edited
	 */
	public void setValueEditOnly(boolean val)
	{
		bValueEditOnly = val;
	}

	/**
	 * Field initializers run before the constructor body, so this array is already sized when the
	 * constructor calls loadImageIcons.
	 */
	private ImageIcon[] imgIcons = new ImageIcon[DataTypes.DATA_TYPES.length];
	private boolean loaded = false;

	public boolean isLoaded()
	{
		return (loaded && getTableContext().size() > 0);
	}
	
	public AddEditDeleteButtonPanel getActionButtonPanel() {
		updateButtonState();
		return panelAddEditDelete;
	}
	
	public void setAddEditDeleteButtonPanel(){
		setAddEditDeleteButtonPanel = true;
	}
}
