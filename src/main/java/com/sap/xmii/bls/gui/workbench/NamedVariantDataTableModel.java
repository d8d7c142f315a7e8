/*
 * Backs a three-column Swing table (name, type, value) of NamedVariantData rows, with a name
 * filter and value edits sent to a debug session. Rows live in up to three lists: currentRows is
 * what the table shows, unfilteredRows holds the full set while a filter is on, and filteredRows
 * holds the matches. applyFilter(String) turns the text into regex patterns, applyFilter(List)
 * builds the match list, and checkFilter decides whether rows added or replaced later are shown. A
 * value edit updates the row in place and then sends it through
 * ClientCatalogUtilities.changeVariable for the current transaction file.
 */
package com.sap.xmii.bls.gui.workbench;

import com.sap.lhcommon.common.NamedVariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileHolder;
import com.sap.xmii.Illuminator.gui.workbench.core.TransactionInfo;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.HostConnection;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.table.AbstractTableModel;

/**
 * Most row operations work on shown-row indexes; while filtering, they also keep the full list in
 * step.
 */
public class NamedVariantDataTableModel extends AbstractTableModel {
	private static final long serialVersionUID = 1L;

	/**
	 * The headers are fetched once when the class loads, so the localizer must be ready by then;
	 * the order matches the *_IDX constants.
	 */
	private static final String[] columns = { Workbench.getLocalizer().getLabel("XCOL_VARIABLE"), Workbench.getLocalizer().getLabel("XCOL_TYPE"), Workbench.getLocalizer().getLabel("XCOL_VALUE") };

	public static final int VARIABLE_IDX = 0;
	public static final int TYPE_IDX = 1;
	public static final int VALUE_IDX = 2;

	/**
	 * Built on the first filter and cleared on each later one; while filtering it is the same
	 * object as currentRows.
	 */
	private List<NamedVariantData> filteredRows = null;
	/**
	 * Only maintained while filtering; when no filter has been applied it may be stale or may
	 * share its object with currentRows.
	 */
	private List<NamedVariantData> unfilteredRows = new ArrayList<NamedVariantData>();
	/**
	 * The list the table shows, so every row index given to this model refers to it.
	 */
	private List<NamedVariantData> currentRows;

	/**
	 * With the variable pattern null, the action pattern is matched against the whole
	 * "action.property" text.
	 */
	private Pattern actionNamePattern = null;
	private Pattern variableNamePattern = null;

	/**
	 * Each "*" in the filter text is replaced by this, so "*" matches any run of characters,
	 * including dots.
	 */
	private static final String wildcardPattern = "(.*)";

	public NamedVariantDataTableModel() {
		currentRows = new ArrayList<NamedVariantData>();

		actionNamePattern = Pattern.compile(wildcardPattern);
		variableNamePattern = Pattern.compile(wildcardPattern);
	}

	public NamedVariantData getVariable(int idx) {
		return currentRows.get(idx);
	}

	/**
	 * A linear scan that returns the first shown row whose name is equal. It returns null when the
	 * name is null or no shown row has it.
	 */
	public NamedVariantData getVariable(String variableName) {
		if (variableName == null)
			return null;
		int n = currentRows.size();
		for (int i = 0; i < n; i++) {
			NamedVariantData nvd = currentRows.get(i);
			if (nvd.getName().equals(variableName)) {
				return nvd;
			}
		}
		return null;
	}

	/**
	 * Uses the same scan as getVariable(String), but returns the shown index, or -1.
	 */
	public int indexOf(String variableName) {
		if (variableName == null)
			return -1;
		int n = currentRows.size();
		for (int i = 0; i < n; i++) {
			NamedVariantData nvd = currentRows.get(i);
			if (nvd.getName().equals(variableName)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The row is removed from the full list by equals, so if there are equal duplicates the first
	 * one goes.
	 */
	public void removeVariable(int selectedIdx) {
		NamedVariantData removed = currentRows.remove(selectedIdx);
		if (isFiltering())
			unfilteredRows.remove(removed);
		fireTableDataChanged();
	}

	public void removeVariable(NamedVariantData nvd) {
		int idx = currentRows.indexOf(nvd);
		if (idx > -1) {
			removeVariable(idx);
		}
	}

	/**
	 * An index outside 0..size-1 of the shown rows, such as -1 or size, appends instead of
	 * inserting. While filtering, the row always enters the full list but is shown only if it
	 * passes checkFilter.
	 */
	public void addVariable(int targetIdx, NamedVariantData bp) {
		if (targetIdx > -1 && targetIdx < currentRows.size()) {
			if (isFiltering()) {
				unfilteredRows.add(targetIdx, bp);
				if (checkFilter(bp))
					currentRows.add(targetIdx, bp);
			} else
				currentRows.add(targetIdx, bp);
		} else {
			if (isFiltering()) {
				unfilteredRows.add(bp);
				if (checkFilter(bp))
					currentRows.add(bp);
			} else
				currentRows.add(bp);
		}
		fireTableDataChanged();
	}

	/**
	 * Each list is recreated if it is null, then emptied. Because the lists can share objects,
	 * clearing one may already have emptied another.
	 */
	public void resetModel() {
		if (unfilteredRows == null)
			unfilteredRows = new ArrayList<NamedVariantData>();
		unfilteredRows.clear();
		if (currentRows == null)
			currentRows = new ArrayList<NamedVariantData>();
		currentRows.clear();
		if (filteredRows == null)
			filteredRows = new ArrayList<NamedVariantData>();
		filteredRows.clear();
		fireTableDataChanged();
	}

	/**
	 * selectedIdx is a shown-row index, mapped to the full list while filtering; a row that no
	 * longer passes the filter is changed only in
	 * the full list, and no table event is fired.
	 */
	public void setVariable(int selectedIdx, NamedVariantData bp) {
		// The full-list position is found with indexOf, so it is the first element equal to the
		// shown row.
		if (isFiltering()) {
			unfilteredRows.set(unfilteredRows.indexOf(currentRows.get(selectedIdx)), bp);
			if (checkFilter(bp))
				currentRows.set(selectedIdx, bp);
		} else
			currentRows.set(selectedIdx, bp);
	}

	/**
	 * An unknown name gives index -1, so the underlying list get/set throws
	 * IndexOutOfBoundsException.
	 */
	public void setVariable(String variableName, NamedVariantData bp) {
		setVariable(indexOf(variableName), bp);
	}

	/**
	 * Returns the shown list itself, not a copy, so changes made through it fire no table events.
	 */
	public List<NamedVariantData> getNamedVariantDataList() {
		return currentRows;
	}

	@Override
	public Class<?> getColumnClass(int columnIndex) {
		switch (columnIndex) {
		case VARIABLE_IDX:
			return String.class;
		case TYPE_IDX:
			return String.class;
		case VALUE_IDX:
			return String.class;
		default:
			return super.getColumnClass(columnIndex);
		}
	}

	@Override
	public String getColumnName(int column) {
		return columns[column];
	}

	@Override
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Only value
		if (columnIndex == VALUE_IDX)
			return true;

		return false;
	}

	@Override
	public void setValueAt(Object value, int rowIndex, int columnIndex) {

		if (rowIndex > -1 && rowIndex < currentRows.size()) {
			NamedVariantData bp = currentRows.get(rowIndex);

			String sValue = null;
			if (value == null) {
				sValue = "";
			} else {
				sValue = String.valueOf(value);
			}

			AbstractFileInfo file;
			switch (columnIndex) {
			case VALUE_IDX:

				// The local value changes before the remote call, so if the call fails the row
				// keeps the new value.
				bp.set(sValue); // Set local
				currentRows.set(rowIndex, bp); // Add to list

				// Update in transaction
				file = FileHolder.getInstance().getCurrentFile();
				// A current file that is not a TransactionInfo throws ClassCastException, which is
				// caught here and shown in the error dialog like any remote failure.
				try {
					ClientCatalogUtilities.changeVariable(HostConnection.getServiceConnection(), 30000, ((TransactionInfo) file).getTransaction()
							.getDebugSession(), bp.getName(), bp);
				} catch (Exception e) {
					WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(), e);
				}
				break;
			default:
				ConsoleLogger.error("INVALID_COLUMN");
				break;
			}
		}
	}

	@Override
	public int getColumnCount() {
		return columns.length;
	}

	@Override
	public int getRowCount() {
		return currentRows.size();
	}

	/**
	 * Returns null for a row outside the shown range or an unknown column.
	 */
	@Override
	public Object getValueAt(int rowIndex, int columnIndex) {
		if (rowIndex > -1 && rowIndex < currentRows.size()) {
			NamedVariantData bp = currentRows.get(rowIndex);
			switch (columnIndex) {
			case VARIABLE_IDX:
				return bp.getName();
			case TYPE_IDX:
				return bp.getType();
			case VALUE_IDX:
				String strValue = null;
				// If the value cannot be converted to text, the cell shows a localized message
				// instead of throwing.
				try {
					strValue = bp.stringValue();
				} catch (DataConversionException e) {
					strValue = Workbench.getLocalizer().getMessage("CANNOT_DISPLAY");
				}
				return strValue;
			default:
				ConsoleLogger.error("INVALID_COLUMN");
				break;
			}
		}
		return null;
	}

	/**
	 * A null text leaves the filter and rows unchanged. Empty text, "*" or "*.*" clear the filter.
	 */
	public void applyFilter(String text) {
		if (text == null)
			return;

		// Trim whitespace
		text = text.trim();

		// Default: Set filter to all if empty
		if (text.length() == 0 || text.equals("*.*") || text.equals("*")) {
			actionNamePattern = Pattern.compile(wildcardPattern);
			variableNamePattern = Pattern.compile(wildcardPattern);

			// Swapping back restores the full list; no event is needed when no filter was active.
			if (this.isFiltering()) {
				// Remove filter if any
				currentRows = unfilteredRows;
				fireTableDataChanged();
			}

			isFiltering = false;

			return;
		}

		// The next filter always starts from the full set, not from the rows left by the previous
		// filter.
		boolean wasFiltered = this.isFiltering();

		List<NamedVariantData> rows = null;
		if (wasFiltered)
			rows = unfilteredRows;
		else
			rows = currentRows;

		// Filter current list
		String[] currentFilter = parseVariable(text);
		// Characters other than "*" keep their regex meaning, so invalid regex text makes
		// Pattern.compile throw PatternSyntaxException. For example, "Assign*.Out*" gives
		// "Assign(.*)" and "Out(.*)".
		actionNamePattern = Pattern.compile(currentFilter[0].replace("*", wildcardPattern));
		if (currentFilter[1] != null)
			variableNamePattern = Pattern.compile(currentFilter[1].replace("*", wildcardPattern));
		else
			variableNamePattern = null;

		// The flag is set only after this call, so a compile failure above leaves the previous
		// filter state in place.
		applyFilter(rows);

		isFiltering = true;
	}

	/**
	 * Each row name is split like the filter text. For example, "Assign_0.Output" splits into
	 * "Assign_0" and "Output", which pass "Assign(.*)" and "Out(.*)", while the plain name
	 * "Assign_0" fails.
	 */
	private void applyFilter(List<NamedVariantData> rows) {
		// Filter
		if (filteredRows == null)
			filteredRows = new ArrayList<NamedVariantData>();
		else
			filteredRows.clear();
		for (NamedVariantData row : rows) {
			String[] iterVar = parseVariable(row.getName());
			String iterActionName = iterVar[0];
			String iterProperty = iterVar[1];

			if (checkFilter(iterActionName, iterProperty)) {
				filteredRows.add(row);
			}
		}

		// After this, the source list becomes the full list and the match list becomes the shown
		// one.
		unfilteredRows = rows;
		currentRows = filteredRows;

		fireTableDataChanged();
	}

	private boolean checkFilter(NamedVariantData nvd) {
		String[] iterVar = parseVariable(nvd.getName());
		return checkFilter(iterVar[0], iterVar[1]);
	}

	private boolean checkFilter(String actionName, String propertyName) {
		boolean actionMatches = false;
		boolean propertyMatches = false;

		Matcher m = null;

		// When the filter has no dot, the action pattern sees both parts together. For example,
		// "Assign(.*)" matches "Assign_0.Output" because (.*) also covers ".Output".
		if (variableNamePattern == null) {
			String word = actionName + "." + propertyName;
			m = actionNamePattern.matcher(word);
			actionMatches = m.matches();
			propertyMatches = true;
		} else {
			m = actionNamePattern.matcher(actionName);
			actionMatches = m.matches();

			// A row name without a dot has a null property, which never matches a filter with a
			// dot.
			if (propertyName != null) {
				m = variableNamePattern.matcher(propertyName);
				propertyMatches = m.matches();
			}
		}

		return actionMatches && propertyMatches;
	}

	private boolean isFiltering = false;

	private boolean isFiltering() {
		return isFiltering;
	}

	/**
	 * Splits only at the first dot, so "a.b.c" gives "a" and "b.c". Null text gives "*" for both
	 * parts.
	 */
	private String[] parseVariable(String text) {
		String[] ret = new String[2];

		if (text == null) {
			ret[0] = "*";
			ret[1] = "*";
		} else {
			text = text.trim();
			int delim = text.indexOf(".");
			if (delim == -1) {
				ret[0] = text;
				ret[1] = null;
			} else {
				ret[0] = text.substring(0, delim);
				ret[1] = text.substring(delim + 1, text.length());
			}
		}

		return ret;
	}
}
