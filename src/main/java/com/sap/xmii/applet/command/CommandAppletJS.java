package com.sap.xmii.applet.command;

import com.sap.xmii.applet.common.BaseAppletJS;

/**
 * This is the JavaScript interface for the the command applet
 */
public interface CommandAppletJS extends BaseAppletJS {
	/**
	 * Executes the command when called from JavaScript
	 * @return		boolean This returns true if the command executed without error; otherwise it returns false.
	 */
	boolean executeCommand();
	
	/**
	 * Get a description of the last error from the client which is displayed in the 
	 * message box. 
	 * @return		String This returns the description of the last error.
	 */
	String getLastError();

	/**
	 * Return the number of rows returned from the command
	 * @return		int This returns the number of rows returned by the command.
	 */
	int getRowCount();

	/**
	 * This returns the number of values for a column in the rowset.
	 * @param columnIndex	int This column value is the index (1-based) for the column on
	 * which we want to return the count of returned values
	 * @return		int this returns the number of values from the rowset associated
	 * with the column index specified
	 */
	int getColumnRowCount(int columnIndex);
	
	/**
	 * This returns the number of values for a column in the rowset.
	 * @param columnName	String This is the name of the column on
	 * which we want to return the count of returned values
	 * @return		int This returns the number of values from the rowset associated
	 * with the column name specified
	 */
	int getColumnRowCountByName(String columnName);
	
	/**
	 * This returns the number of columns of data
	 * @return			This returns the number of columns returned
	 */
	int getColumnCount();

	/**
	 * This returns the column type (according to {@link java.sql Types} of the column
	 * @param columnIndex	int The index (1-based) for the column on
	 * which we want to return the column type
	 * @return		int This return the java.sql.Types column type
	 */
	int getColumnType(int columnIndex);
	
	/**
	 * Returns the column name 
	 * @param columnIndex	The index (1-based) for the column on
	 * which we want to return the column name
	 * @return		String This return the column name
	 */
	String getColumnName(int columnIndex);
	
	/**
	 * This returns the column description for the column name
	 * The description will be part of the column description map
	 * held on the server for the column. If a description is not
	 * found an empty string will be returned
	 * @param columnIndex The index (1-based) for the column on
	 * which we want to return the column name
	 * @return This returns the column description for the column name
	 * te returned result set. If a column description is not found
	 * an empty string is returned
	 */
	String getColumnDescription(int columnIndex);
	
	/**
	 * This returns the column index based on the name that is specified
	 * @param columnName	String the name of the column whose index is to be returned
	 * @return		int the column index for the name
	 */
	int getColumnIndex(String columnName);
	
	/**
	 * This returns the first row data associated with a specific column
	 * @param columnName	String This is the column name to return the first value 
	 * @return		String this is the value from the first row from the rowset associated
	 * with the column name specified. If the column name isn't a known applet rowset column
	 * name null is returned
	 */
	String getFirstValue(String columnName);

	/**
	 * Gets a value from the rowset
	 * @param rowIndex	int This is the index for the row to return the value
	 * @param columnIndex int This is column value is the index for the column to return
	 * the value of
	 * @return		String This is the value at the specified row and column in the 
	 * rowset based on by the indices
	 */
	String getValue(int rowIndex, int columnIndex);
	
	/**
	 * Gets a value from the rowset
	 * @param rowIndex	int This is the index for the row to return the value. The range is 1 to the total rows retrieved.
	 * @return		String This is the value at the row and column in the 
	 * rowset based on by the row index and column name.
	 */
	String getValueByName(String columnName, int rowIndex);
	
	/**
	 * Gets the command message return, if any, found after a command execution
	 * @return		String the message returned from the command execution. Can be null if no value is returned
	 */
	String getCommandMessageReturn();

	/**
	 * Sets the message return to be displayed when a command execution is complete
	 * @param msg	String This is the message to set for return and display on command complete. Set
	 * to null or empty (i.e. <code>""</code>) to remove message
	 */
	void setCommandMessageReturn(String msg);
	
	/**
	 * Gets a handle to the command object for the applet. Allows access to the properties and values
	 * set for the command applet (e.g. command text, name, message returned, etc.).
	 */
	iCommandComponent getCommandObject();
}
