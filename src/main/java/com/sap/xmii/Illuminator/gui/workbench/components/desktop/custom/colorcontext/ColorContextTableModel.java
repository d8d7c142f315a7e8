package com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.colorcontext;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.ColorContextPanel;
import com.sap.xmii.Illuminator.gui.workbench.components.dialogs.WorkbenchOKCancelDialog;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.applet.util.context.MatchValue;
import com.sap.xmii.applet.util.context.rules.ContextParserUtils;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.swing.JOptionPane;
import javax.swing.event.TableModelEvent;
import javax.swing.table.AbstractTableModel;

/**
 * Table model for color-context rules: row i pairs colors[i] with values[i], and model column 0 is
 * the color while model column c (c > 0) maps to columns[c-1] and row entry c-1.
 */
public class ColorContextTableModel extends AbstractTableModel {
	protected java.util.List<String>	columns;
	protected java.util.List<Color>		colors;

	protected java.util.List<List<MatchValue>>	values;

	protected ColorContextPanel				panel;
	protected ColorContextTable				table;

	/**
	 * Creates the model and fills it from the given match strings.
	 *
	 * @param panel
	 * @param columns
	 * @param colors
	 * @param values
	 * @param table
	 */
	public ColorContextTableModel(
			ColorContextPanel panel,
			String columns,
			String colors,
			String values,
			ColorContextTable table) {
		super();

		this.columns	= new ArrayList<String>();
		this.colors		= new ArrayList<Color>();

		this.values		= new ArrayList<List<MatchValue>>();

		this.panel		= panel;
		this.table		= table;

		// Columns and colors are set before values so that later consistency checks run against
		// the final column and color lists.
		setMatchColumns(columns);
		setMatchColors(colors);
		setMatchValues(values);
	}

	/**
	 * Returns a String that represents the match columns in the field.
	 *
	 * @return String
	 */
	public String getMatchColumns(){
		String val = WorkbenchUtils.listToString(columns);

		if(val != null) return val;

		return "";
	}

	/**
	 * Returns a String that represents the match colors in the field.
	 *
	 * @return String
	 */
	public String getMatchColors(){
		String val = WorkbenchUtils.listToString(colors);

		if(val != null) return val;

		return "";
	}

	/**
	 * Returns a String that represents the match values in the field.
	 *
	 * @return String
	 */
	public String getMatchValues(){
		List<MatchValue> row;

		MatchValue mv;

		StringBuffer buf = new StringBuffer();

		int columnLength	= 0;
		int colorLength		= colors.size();

		List toBeRemovedValues = new ArrayList();

		columnLength = columns.size();

		// Serializes the rows as comma-joined MatchValues, each row ending in ";"; a row with no
		// color is left out and dropped from the model afterwards.
		for(int rowIndex = 0, n = values.size(); rowIndex < n; rowIndex++){
			row = values.get(rowIndex);

			if(rowIndex >= colorLength){
				//The row is an invalid value
				toBeRemovedValues.add(row);
				continue;
			}

			for(int columnIndex = 0, m = row.size(); columnIndex < m; columnIndex++){
				// Removing an entry shifts the later ones down, so the index and the bound m
				// step back to match and every entry past the column count is removed.
				if(columnIndex >= columnLength){
					//Someone tried to insert a column into the row that is invalid
					row.remove(columnIndex--);
					m--;
					continue;
				}

				Object obj = row.get(columnIndex);

				if(obj instanceof MatchValue){
					// Only MatchValue entries after the first get a leading comma; entries that
					// are parsed from another type are appended with no separator.
					if(columnIndex > 0) buf.append(",");

					buf.append(obj.toString());
				}
				else{
					mv = ContextParserUtils.parseMatchValue(String.valueOf(obj));

					buf.append(mv.toString());
				}
			}
			buf.append(";");
		}

		if(toBeRemovedValues.size() > 0){
			//If there are values that need to be removed
			ConsoleLogger.warn("Invalid Rows In Match Values, Truncating");
			// Removal is deferred until after the loop because removing rows while the indexed
			// loop runs would shift the indices it walks.
			values.removeAll(toBeRemovedValues);
		}

		ConsoleLogger.debug("getMatchValues: " + buf.toString());

		return buf.toString();
	}

	/**
	 * Sets the match columns for this panel.
	 *
	 * @param String matchColumns
	 */
	public void setMatchColumns(String matchColumns){
		columns.clear();

		if(! StringUtil.isNullOrEmpty(matchColumns)){
			Object[] columnList = WorkbenchUtils.stringToArray(matchColumns);

			for(int i = 0, n = columnList.length; i < n; i++){
				String name = String.valueOf(columnList[i]);

				columns.add(name);
			}
		}

		fireColumnChange();
	}

	/**
	 * Sets the match colors for this panel.
	 *
	 * @param String matchColors
	 */
	public void setMatchColors(String matchColors){
		colors.clear();

		if(! StringUtil.isNullOrEmpty(matchColors)){
			// A comma at index 0 fails this test, so a string starting with a comma goes to
			// colorFromString whole instead of being split.
			if(matchColors.indexOf(',') > 0){
				// The limit of -1 keeps trailing empty fields, so "a,b," yields three colors and
				// row indices stay aligned with the value rows.
				String[] splitter = matchColors.split(",", -1);

				for(int i = 0, n = splitter.length; i < n; i++){
					colors.add(LHUtilFunctions.colorFromString(splitter[i]));
				}
			}
			else{
				colors.add(LHUtilFunctions.colorFromString(matchColors));
			}
		}

		fireChange();
	}

	/**
	 * Method setMatchValues
	 *
	 * @param String matchValues
	 */
	public void setMatchValues(String matchValues) {
		// Replaces the list outright, so any list returned earlier by getValues no longer reflects
		// the model.
		values =
			ContextParserUtils.parseValues(null, matchValues);

		if(values == null) values = new ArrayList<List<MatchValue>>();
		
		fireChange();
	}

	/**
	 * The table has one color column plus one column per match column.
	 * @return number of match columns plus one
	 */
	public int getColumnCount() {
		return columns.size() + 1;
	}

	/**
	 * Returns the number of rows in the table
	 *
	 * @return Row count.
	 */
	public int getRowCount() {
		// The row count follows the colors, not the values, so value rows beyond the color count
		// are never displayed.
		return colors.size();
	}

	/**
	 * Only the color column is editable.
	 *
	 * @param rowIndex position of the row (Y)
	 * @param columnIndex position of the column (X)
	 * @return true for the color column
	 */
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		// Only column 0, the color, is editable; match cells change through setValueAt or the
		// other model methods.
		if(columnIndex > 0) return false;

		return true;
	}

	/**
	 * Gets the class for the column.
	 *
	 * @param columnIndex
	 * @return Class
	 */
	public Class getColumnClass(int columnIndex){
		if(columnIndex == 0){
			return Color.class;
		}
		else{
			return String.class;
		}
	}

	/**
	 * Returns the vale stored at the position
	 *
	 * @param rowIndex position of the row (Y)
	 * @param columnIndex position of the column (X)
	 * @return the value stored at the point
	 */
	public Object getValueAt(int rowIndex, int columnIndex) {
		Object returnValue;

		returnValue = getRawValueAt(rowIndex, columnIndex);

		// Displays "<null>" where no value exists, and getRawValueAt keeps the null for callers
		// that need to tell the cases apart.
		if(returnValue == null){
			return "<null>";
		}
		else{
			return returnValue;
		}
	}

	/**
	 * Returns the vale stored at the position in its rawest form (object)
	 *
	 * @param rowIndex position of the row (Y)
	 * @param columnIndex position of the column (X)
	 * @return the value stored at the point
	 */
	public Object getRawValueAt(int rowIndex, int columnIndex) {
		List<MatchValue> row = null;

		int selectedColumnIndex = columnIndex -1;

		Object returnValue = null;

		if(columnIndex == 0){
			 if(rowIndex < colors.size()){
				returnValue = colors.get(rowIndex);
			}
		}
		else if( rowIndex < values.size() && rowIndex > -1){
			row = values.get(rowIndex);

			// A negative index cannot reach here because column 0 takes the first branch, so
			// selectedColumnIndex is at least 0.
			if(selectedColumnIndex < row.size()){
				returnValue = row.get(selectedColumnIndex);
			}
		}

		return returnValue;
	}

	/**
	 * Adds data to the table in the given column.  If data is already in the
	 * column then data is added inbetween.  This method also prompts the user
	 * for what type of MatchValue to create in the given column.
	 */
	private boolean cascadeColumnAdd(int columnIndex){
		// Asks the user for a match type and adds a "*" value of that type at columnIndex in every
		// row, or at the end when columnIndex is -1. Returns false on cancel with nothing changed.
		WorkbenchOKCancelDialog dialog;

		boolean retval;

		java.util.List<MatchValue> row;

		int columnType = -1;

		dialog = panel.createPanelDialog(true, columnType, new MatchValue());

		dialog.show();

		retval = dialog.bWasOKPressed;

		if( retval ){
			columnType = panel.getValueMatchModeIndex();

			// Adding the first column to an empty table also creates one black row, so the new
			// value has a color to go with it.
			if(colors.size() == 0){
				colors.add(Color.BLACK);
			}
			if(values.size() == 0){
				row = new ArrayList<MatchValue>();

				int newIndex = (columnIndex > -1) ? columnIndex : columns.size() - 1;

				for(int c = 0, n = columns.size(); c < n; c++){
					if(c == newIndex)
						row.add(createEmptyValue(columnType));
					else
						row.add(createEmptyValue(panel.getTopRowColumnType(c + 1)));
				}

				values.add(row);
			}
			else{
				for(Iterator<List<MatchValue>> i = values.iterator(); i.hasNext();){
					row = i.next();

					if(columnIndex > -1)
						row.add(columnIndex, createEmptyValue(columnType));
					else
						row.add(createEmptyValue(columnType));
				}
			}

			fireColumnChange();
		}

		return retval;
	}

	/**
	 * Removes all data in the specified column.
	 */
	private void cascadeColumnRemove(int columnIndex){
		java.util.List<MatchValue> row;

		for(Iterator<List<MatchValue>> i = values.iterator(); i.hasNext();){
			row = i.next();

			if(columnIndex > -1) row.remove(columnIndex);
		}

		if(values.size() == 0 && colors.size() == 0){
			columns.clear();
		}

		if(columns.size() == 0){
			values.clear();
			colors.clear();
		}

		fireColumnChange();
	}

	/**
	 * Inserts a row into the table
	 *
	 * @param row position of the row (Y)
	 */
	public void insertRow(int row){
		java.util.List<MatchValue>	newRow;

		newRow = new ArrayList<MatchValue>();

		for(int i = 0, n = columns.size(); i < n; i++){
			// The type for each new cell comes from the panel's top row; the offset of 1 turns the
			// value index into the table column index.
			newRow.add(createEmptyValue(panel.getTopRowColumnType(i + 1)));
		}

		// An out-of-range index appends, and the color and value lists always grow together so
		// that rows stay paired.
		if(row > -1 && row < colors.size()){
			colors.add(row, new Color(0));
			values.add(row, newRow);
		}
		else{
			colors.add(new Color(0));
			values.add(newRow);
		}

		fireColumnChange();
	}

	private MatchValue createEmptyValue(int columnType){
		MatchValue empty = new MatchValue();

		empty.setMatchType(columnType);
		empty.setValue("*");

		return empty;
	}

	public void deleteRow(int row, int col){
		if(row > -1){
			if(row < colors.size())
				colors.remove(row);

			if(row < values.size())
				values.remove(row);
		}

		if(values.size() == 0 && colors.size() == 0){
			columns.clear();
		}

		fireColumnChange();
	}

	/**
	 * Inserts a column into the table
	 *
	 * @param row position of the row (Y)
	 * @param col position of the column (X)
	 * @param newName name of the new column
	 */
	public void insertColumn(int row, int col, String newName){
		if( (newName == null) || (newName.length() == 0) ) newName = "NewColumn";

		int selectedColumnIndex = col -1;

		// Keeps prompting until the name is unique; on cancel the name becomes null, which the
		// following check treats as abandoning the insert.
		while(columns.contains(newName)){
			newName = JOptionPane.showInputDialog(panel, "Name Exists.  Enter a new name.", newName);
		}

		if(newName != null && newName.length() > 0){
			if(selectedColumnIndex > -1 && selectedColumnIndex < columns.size()){
				columns.add(selectedColumnIndex, newName);
			}
			else{
				columns.add(newName);
			}

			// The name is inserted before the dialog runs and is taken out again if the user
			// cancels.
			boolean val = cascadeColumnAdd(selectedColumnIndex);

			if(! val){
				columns.remove(newName);
			}
		}
	}

	/**
	 * Deletes a column from the table
	 *
	 * @param row position of the row (Y)
	 * @param col position of the column (X)
	 */
	public void deleteColumn(int row, int col){
		int selectedColumnIndex = col -1;

		if(selectedColumnIndex > -1 && selectedColumnIndex < columns.size()){
			columns.remove(selectedColumnIndex);

			if(columns.size() == 0){
				values.clear();
				colors.clear();
			}

			cascadeColumnRemove(selectedColumnIndex);
		}
	}

	/**
	 * Inserts a row after the specified row into the table
	 *
	 * @param row position of the row (Y)
	 */
	public void addRow(int row){
		// "After row" means position row+1; -1 therefore inserts at the top, and anything past the
		// end appends.
		row++;

		if(row > -1 && row < values.size()){
			insertRow(row);
		}
		else{
			insertRow(values.size());
		}
	}

	/**
	 * Inserts a column after the specified column into the table
	 *
	 * @param row position of the row (Y)
	 * @param col position of the column (X)
	 * @param name name of the new column
	 */
	public void addColumn(int row, int col, String name){
		// Converts to the table index after col; insertColumn subtracts 1 again to get the list
		// position.
		col++;

		if(col > -1 && col <= columns.size() + 1){
			insertColumn(row, col, name);
		}
		else{
			insertColumn(row, columns.size() + 1, name);
		}
	}

	public void renameColumn(int row, int col, String newName){
		while(columns.contains(newName)){
			newName = JOptionPane.showInputDialog(panel, "Name Exists.  Enter a new name.", newName);
		}

		if(! StringUtil.isNullOrEmpty(newName)){
			int selectedColumnIndex = col -1;

			if(selectedColumnIndex > -1 && selectedColumnIndex < columns.size()){
				columns.set(selectedColumnIndex, newName);
			}

			fireColumnChange();
		}
	}

	/**
	 * Sets the value of the field at the position specified.
	 *
	 * @param aValue stored value; a Color for the color column, otherwise a
	 *        MatchValue or a value to parse into one
	 * @param rowIndex position of the row (Y)
	 * @param columnIndex position of the column (X)
	 *
	 */
	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
		// selectedColumnIndex is the index into the match values; column 0 is the color.
		int selectedColumnIndex = columnIndex - 1;

		java.util.List<MatchValue> row;

		if( columnIndex == 0 ){
			if(rowIndex >= colors.size()){
				//Create a new color
				colors.add((Color)aValue);

				row = new ArrayList<MatchValue>();

				for(int i = 0, n = columns.size(); i < n; i++){
					// Here the empty value's match type is the column position i+1, not a type
					// read from the panel.
					MatchValue val = createEmptyValue(i + 1);

					row.add(val);
				}

				values.add(row);
			}
			else{
				colors.set(rowIndex, (Color)aValue);
			}
		}
		else{
			MatchValue target = null;

			if(aValue instanceof MatchValue){
				target = (MatchValue)aValue;
			}
			else{
				String sValue = "";

				if(aValue != null){
					sValue = String.valueOf(aValue);
				}

				// A value that is not a MatchValue is parsed with the "Double" type; null becomes
				// the empty string.
				target = ContextParserUtils.parseMatchValue("Double", sValue);
			}

			if(rowIndex >= colors.size()){
				//Don't do anything, as a color does not exist
				ConsoleLogger.warn("Cannot change value here, there is no base color.");
			}
			else if(selectedColumnIndex >= columns.size()){
				//Don't do anything, no column exists here
				ConsoleLogger.warn("Cannot change value here, there is no base column.");
			}
			else if( rowIndex < values.size() ) {
				row = values.get(rowIndex);

				if(selectedColumnIndex < row.size()){
					row.set(selectedColumnIndex, target);
				}
				else{
					row.add(target);
				}
			}
			else {
				row = new ArrayList<MatchValue>();

				for(int i = 0, n = columns.size(); i < n; i++){
					if(i == selectedColumnIndex)
						row.add(target);
					else{
						row.add(createEmptyValue(i +1));
					}
				}

				values.add(row);
			}
		}

		fireColumnChange();
	}

	/**
	 * Gets the column name for mapping. Keys off the comlumnIndex. (Every cell
	 * that belongs to a particular column will have the same column name )
	 * @param columnIndex position of the column (X)
	 * @return MatchColumn name for this column
	 */
	public String getColumnName(int columnIndex) {
		if(columnIndex == 0){
			return Workbench.getLocalizer().getLabel("XBUT_COLOR");
		}
		else{
			int selectedColumn = columnIndex - 1;

			if(selectedColumn > -1 && selectedColumn < columns.size()){
				return String.valueOf(columns.get(selectedColumn));
			}
		}

		// An unknown index yields its list position as text, so the header is never null.
		return String.valueOf(columnIndex - 1);
	}

	/**
	 * Gets the column index, of the value of the column name
	 * @param name
	 * @return int
	 */
	public int getColumnIndex(String name) {
		String column;

		for(int i = 0, n = columns.size(); i < n; i++){
			column = columns.get(i);

			// Once this line is passed, a null column paired with a non-null name makes equals
			// throw.
			if(column == null && name == null) return i;

			if(column.equals(name)) return i;
		}

		return -1;
	}

	/**
	 * Structure events make the JTable rebuild its columns, which are needed whenever the column
	 * count may change.
	 */
	private synchronized void fireColumnChange() {
		fireTableStructureChanged();
	}

	private synchronized void fireChange() {
		TableModelEvent evt = new TableModelEvent(this);

		fireTableChanged(evt);
	}

	/**
	 * Method getValues
	 * @return List
	 */
	public java.util.List<List<MatchValue>> getValues() {
		// Returns the live list, so changes made through it skip the model's events.
		return values;
	}

	/**
	 * Method getColors
	 * @return List
	 */
	public java.util.List<Color> getColors() {
		return colors;
	}

	/**
	 * Method getColumns
	 * @return List
	 */
	public java.util.List<String> getColumns() {
		return columns;
	}

}
