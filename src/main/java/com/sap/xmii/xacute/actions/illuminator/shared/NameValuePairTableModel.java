/*
 * Swing table model that shows name/value pairs in two columns, backed by a NameValuePairList.
 * Adds, removals and value replacements re-sort the list by name with a locale Collator and then
 * fire a full data-changed event so views redraw. moveUp and moveDown reorder through the list
 * without sorting, so a manual order lasts only until the next add, removal or replaceValue. Cell
 * edits arrive through setValueAt, where a null clears one column and drops the row once both name
 * and value are null.
 */
package com.sap.xmii.xacute.actions.illuminator.shared;

import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.popups.IMoveableItemTableModel;
import com.sap.xmii.xacute.core.NameValuePair;
import com.sap.xmii.xacute.core.NameValuePairList;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;

import javax.swing.table.AbstractTableModel;

public class NameValuePairTableModel extends AbstractTableModel implements IMoveableItemTableModel{

	/**
	 * Header labels come from the Workbench localizer when the model is created; the second
	 * constructor replaces them.
	 */
	private String[] columnNames = { Workbench.getLocalizer().getLabel(
			"XFLD_PARAM_NAME"),
			Workbench.getLocalizer().getLabel("XFLD_PARAM_VALUE") };

	private Class[] columnTypes = new Class[] { String.class, String.class };

	private NameValuePairList list;
	
	private Comparator listComparator;

	public NameValuePairTableModel() {
		super();
		listComparator = new NameValuePairComparator();
		list = new NameValuePairList();
	}

	/**
	 * Column count comes from columnNames, and getColumnClass indexes columnTypes with the same
	 * index, so columnTypes needs at least as many entries.
	 */
	public NameValuePairTableModel(String[] columnNames, Class[] columnTypes) {
		this.columnNames = columnNames;
		this.columnTypes = columnTypes;
		listComparator = new NameValuePairComparator();
		list = new NameValuePairList();
	}

	public int getSize() {
		return list.size();
	}

	/**
	 * An out-of-range index yields null instead of an exception, which getValueAt relies on.
	 */
	public NameValuePair getPairAt(int index) {
		try {
			return (NameValuePair) list.get(index);
		} catch (Exception e) {
			return null;
		}
	}

	public NameValuePair getPairByName(String name) {
		return list.getNameValuePair(name);
	}

	public NameValuePairList getPairList() {
		return list;
	}

	/**
	 * The whole list is re-sorted after each add, so a new pair's row depends on its name; adding
	 * "b" to "a","c" puts it at row 1.
	 */
	public void addElement(NameValuePair pair) {
		list.add(pair);
		// order by name
		Collections.sort(list, listComparator);
		fireTableDataChanged();
	}

	public void addElement(String name, String value) {
		list.add(new NameValuePair(name, value));
		// order by name
		Collections.sort(list, listComparator);
		fireTableDataChanged();
	}

	public int getColumnCount() {
		return columnNames.length;
	}

	@Override
	public String getColumnName(int c) {
		return columnNames[c];
	}

	@Override
	public Class getColumnClass(int c) {
		return columnTypes[c];
	}

	public int getRowCount() {
		return list.size();
	}

	// Returns the value for the cell at columnIndex and rowIndex.
	public Object getValueAt(int rowIndex, int columnIndex) {
		NameValuePair pair = getPairAt(rowIndex);
		if (pair == null)
			return null;
		// Column 0 is the name and column 1 the value; any other column gives null.
		if (columnIndex == 0)
			return pair.getName();
		else if (columnIndex == 1)
			return pair.getValue();
		else
			return null;
	}

	@Override
	public void setValueAt(Object obj, int rowIndex, int columnIndex) {
		// A null clears only the edited column; the row goes once both are null, e.g. clearing the
		// name of a pair whose value is already null removes it.
		if (obj == null) {
			// nullify pair object
			NameValuePair pair = (NameValuePair) list.get(rowIndex);
			if (columnIndex == 0)
				pair.setName(null);
			else
				pair.setValue(null);
			// if pair nullified, then remove it
			if (pair == null || pair.getName() == null && pair.getValue() == null) 
				removeRowAt(rowIndex);
		} else if (obj instanceof NameValuePair) {
			// A whole pair replaces the row in place, without re-sorting.
			NameValuePair pair = (NameValuePair) obj;
			list.set(rowIndex, pair);
		} else {
			NameValuePair pair = getPairAt(rowIndex);
			// Other objects are stored as their String.valueOf text; a column other than 0 or 1
			// leaves the pair unchanged.
			String val = String.valueOf(obj);
			if (columnIndex == 0)
				pair.setName(val);
			else if (columnIndex == 1)
				pair.setValue(val);
			list.set(rowIndex, pair);
		}
		// Edits do not re-sort, so a renamed row keeps its position until the next add or removal.
		fireTableDataChanged();
	}

	public void removeRowByName(String name) {
		removeRowAt(list.indexOf(name));
		Collections.sort(list, listComparator);
		fireTableDataChanged();
	}

	public void removeRowAt(int rowIndex) {
		list.remove(rowIndex);
		// order by name
		Collections.sort(list, listComparator);
		fireTableDataChanged();

	}

	/**
	 * Routes the new value through setValueAt on column 1, so a null value clears it and can
	 * remove the row, then re-sorts.
	 */
	public void replaceValue(NameValuePair pair) {
		setValueAt(pair.getValue(), list.indexOf(pair.getName()), 1);
		// order by name
		Collections.sort(list, listComparator);
		fireTableDataChanged();
	}
	
	public void removeAll(){
		list.clear();
		fireTableDataChanged();
	}

    /**
     * Returns the moved rows' new indices so the caller can reselect them.
     */
    public int[] moveUp(int[] indices) {
		int[] newIndices = list.moveUp(indices);
		fireTableDataChanged();
		return newIndices;
	}
    
	public int[] moveDown(int[] indices) {
		int[] newIndices = list.moveDown(indices);
		fireTableDataChanged();
		return newIndices;
	}
	
	//private class to compare message name value pairs
	private final class NameValuePairComparator implements Comparator {
		/**
		 * Two non-pair objects compare as equal; otherwise names are compared with a fresh
		 * default-locale Collator on each call.
		 */
		public int compare(Object o1, Object o2) {
			if (!(o1 instanceof NameValuePair) && !(o2 instanceof NameValuePair))
				return 0;
			// cast to pair
			NameValuePair nvp1 = (NameValuePair) o1;
			NameValuePair nvp2 = (NameValuePair) o2;

			// sort will be done based on name using the locale's collator
			Collator myCollator = Collator.getInstance();
			return myCollator.compare(nvp1.getName(), nvp2.getName());
		}
	}


}
