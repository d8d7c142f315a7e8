/*
 * A Swing list model that shows the items of a Context by name, so a JList can display and reorder
 * a set of column definitions. Each change is made on the wrapped Context and then signalled as a
 * contents change over the whole list, so attached views repaint. Rows are built from a name, a
 * description, min/max bounds and a data type, given either as an index into
 * DataTypes.CALC_COLUMNS_DATA_TYPES or directly. Each row gets a sample value of its type, and a
 * row whose name already exists replaces the old item in place.
 */
package com.sap.xmii.xacute.actions.shared;

import com.sap.lhcommon.xml.DataTypes;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.xacute.core.Context;
import com.sap.xmii.xacute.core.ContextItem;

import java.util.GregorianCalendar;

import javax.swing.AbstractListModel;

public class ColumnListModel extends AbstractListModel {

	/**
	 * The backing store for the list. getContext hands it out, and changes made on it directly
	 * fire no list events.
	 */
	private Context columnContext;

	public ColumnListModel() {
		super();
		this.columnContext = new Context();
	}

	/**
	 * Shares the given context rather than copying it, so this model and the caller see the same
	 * items.
	 */
	public ColumnListModel(Context ctx) {
		super();
		this.columnContext = ctx;
	}

	public Context getContext() {
		return this.columnContext;
	}

	@Override
	public int getSize() {
		return this.columnContext.size();
	}

	@Override
	public Object getElementAt(int index) {
		// The list shows only the item's name; an index with no item yields null.
		ContextItem row = this.columnContext.getContextItem(index);

		if (row == null) {
			return null;
		}

		return row.getName();
	}

	public ContextItem getContextItem(int index) {
		return this.columnContext.getContextItem(index);
	}

	public ContextItem getContextItem(String name) {
		return this.columnContext.getContextItem(name);
	}

	public void addContextItem(ContextItem ctxitem) {
		/*
		 * check if the item already exists in the list => if it does,
		 * replace the old item with the new one at the same position
		 * => else append it
		 */
		int index = columnContext.indexOf(ctxitem.getName());
		// Replacing at the found index keeps the column order when a name is redefined; a new name
		// is appended at the end.
		if (index >= 0) {
			columnContext.remove(index);
			columnContext.add(index, ctxitem);
		} else {
			columnContext.add(ctxitem);
		}

		// The event covers the whole list rather than only the touched index, so views redraw
		// every row.
		fireContentsChanged(this.columnContext, 0, getSize());
	}

	public void delete(int index) {
		// A negative index, such as -1 from a list with no selection, is ignored.
		if (index > -1) {
			this.columnContext.remove(index);
			fireContentsChanged(this.columnContext, 0, getSize());
		}
	}

	public void moveUp(int index) {
		// Index 0 is already at the top. Otherwise the item trades places with its predecessor:
		// moving index 2 puts it at 1, and the old item at 1 shifts to 2.
		if (index > 0) {
			ContextItem obj = (ContextItem) this.columnContext.get(index);
			if (obj != null) {
				this.columnContext.remove(index);
				this.columnContext.add(index - 1, obj);
				fireContentsChanged(this.columnContext, 0, getSize());
			}
		}
	}

	public void moveDown(int index) {
		// The last item cannot move down: with 3 items, index 2 gives newIndex 3, which is not
		// less than the size, so nothing changes.
		int newIndex = index + 1;
		if (newIndex < columnContext.size()) {
			ContextItem obj = (ContextItem) this.columnContext.get(index);
			if (obj != null) {
				this.columnContext.remove(index);
				this.columnContext.add(newIndex, obj);
				fireContentsChanged(this.columnContext, 0, this.columnContext.size());
			}
		}
	}

	public void addRow(String name, String desc, String min, String max, int selectedIndex) {
		// A null or empty min becomes 0 and max becomes 1; any other non-numeric text makes
		// Double.valueOf throw NumberFormatException.
		Double dMin = Double.valueOf(((min != null) && (min == null || min.length() > 0)) ? min : "0");
		Double dMax = Double.valueOf(((max != null) && (max == null || max.length() > 0)) ? max : "1");
		addRow(name, desc, dMin.doubleValue(), dMax.doubleValue(), selectedIndex);
	}

	public void addRow(String name, String desc, double min, double max, int selectedIndex) {
		Object value = null;
		String dataType = "String";
		// A negative index keeps the String type; otherwise the index must fall inside the data
		// type array.
		if (selectedIndex > -1) {
			dataType = DataTypes.CALC_COLUMNS_DATA_TYPES[selectedIndex];
		}

		// Each branch stores a placeholder value of the chosen type, and any unlisted type name
		// falls back to a string sample.
		if (dataType.equals("Boolean")) {
			value = new Boolean(false);
		} else if (dataType.equals("Integer")) {
			value = new Integer(123);
		} else if (dataType.equals("Double")) {
			value = new Double(4.56);
		} else if (dataType.equals("String")) {
			value = "STRING";
		} else if (dataType.equals("DateTime")) {
			value = new java.util.GregorianCalendar();
		} else if (dataType.equals("Xml")) {
			value = new XMLDataType();
		} else {
			value = "STRING";
		}

		ContextItem ctxitem = new ContextItem(name, desc, min, max, false, value);

		addContextItem(ctxitem);
	}

	public void addRow(String name, String desc, String min, String max, Object dataType) {
		// Only null falls back to the defaults here, so an empty string reaches Double.valueOf and
		// throws NumberFormatException.
		Double dMin = Double.valueOf((min != null) ? min : "0");
		Double dMax = Double.valueOf((max != null) ? max : "1");
		addRow(name, desc, dMin.doubleValue(), dMax.doubleValue(), dataType);
	}

	public void addRow(String name, String desc, double min, double max, Object dataType) {
		Object value = null;

		// Compared with equals against type names; any name other than the five listed, including
		// "Xml", gets the string sample.
		if (dataType.equals("Boolean")) {
			value = new Boolean(false);
		} else if (dataType.equals("Integer")) {
			value = new Integer(123);
		} else if (dataType.equals("Double")) {
			value = new Double(4.56);
		} else if (dataType.equals("String")) {
			value = "STRING";
		} else if (dataType.equals("DateTime")) {
			value = new java.util.GregorianCalendar();
		} else {
			value = "STRING";
		}

		ContextItem ctxitem = new ContextItem(name, desc, min, max, false, value);

		addContextItem(ctxitem);
	}
}
