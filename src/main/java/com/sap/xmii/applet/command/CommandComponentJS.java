package com.sap.xmii.applet.command;

import com.sap.xmii.applet.common.JScriptable;

/**
 * This is the JavaScript interface for the the command component
 */
public interface CommandComponentJS extends JScriptable {

	/**
	 * Return the category for the command
	 * @return		String This returns the command category
	 */
	String getCommandCategory();

	/**
	 * Return the command text 
	 * @return		String This returns the command text
	 * or null if a command text isn't found
	 */
	String getCommandText();

	/**
	 * Return whether validation for the command is turned on or not. When
	 * a command has validation turned on, a user ID and password are required to execute the command.
	 * @return		boolean This returns true if command validation is turned on; otherwise it
	 * returns false
	 */
	boolean isCommandUser1LoginRequired();

	/**
	 * Return whether the first user name is asked for if multiple names are found
	 * to be associated with a user ID. 
	 * @return		boolean This returns true if user to be asked for the first (primary) name; otherwise
	 * it returns false
	 */
	boolean isConfirmRole1Name();

	/**
	 * Return the command role1 for the command. The role is part of the command keys that are
	 * part of the command definition
	 * @return		String This returns the command role1
	 */
	String getCommandRole1();

	/**
	 * Return the command role2 for the command. The role is part of the command keys that are
	 * part of the command definition
	 * @return		String This returns the command role2
	 */
	String getCommandRole2();

	/**
	 * Return whether the second user name is asked for if multiple names are found
	 * to be associated with a user ID. 
	 * @return		boolean This returns true if user to be asked for the second name; otherwise
	 * it returns false
	 */
	boolean isConfirmRole2Name();

	/**
	 * Return whether the commands are to be audited. When commands are audited, a user must 
	 *  specify a note which will be saved as part of the command audit
	 * @return		boolean This returns true if commands are to be audited; otherwise it
	 * returns false
	 */
	boolean isCommandAudit();
	
	/**
	 * Sets whether to audit commands or not. When commands are audited, it specifies
	 * that the user enter a note along with the command
	 * @param audit boolean Indicating whether to audit commands or not. Set to true to
	 * have the command executor enter a note, false to hide the note
	 */
	void setCommandAudit(boolean audit);
	/**
	 * Sets the category of the command
	 * @param category		String Category of command
	 */
	void setCommandCategory(String category);
	/**
	 * Sets the role 1 for the command
	 * @param role	String Role for the command
	 */
	void setCommandRole1(String role);
	/**
	 * Sets whether a user ID is needed to execute the command
	 * @param required	boolean Indicating whether a user ID is needed to execute the role. Set
	 * to true if execution is required; false otherwise
	 */
	void setCommandUser1LoginRequired(boolean required);
	/**
	 * When multiple user names are found to be associated with a user ID,
	 * this sets the flag for the user to select the first (primary) name in the list
	 * @param confirm boolean Indicating whether the user is to be asked for the
	 * first (primary) name. Set to true for a user to select the name 
	 */
	void setConfirmRole1Name(boolean confirm);
	/**
	 * Sets the role 2 for the command
	 * @param role	String Role for the command
	 */
	void setCommandRole2(String role);
	/**
	 * When multiple user names are found to be associated with a user ID,
	 * this sets the flag for the user to select the second name in the list
	 * @param confirm boolean Indicating whether the user is to be asked for the
	 * second name. Set to true for a user to select the name 
	 */
	void setConfirmRole2Name(boolean confirm);
	/**
	 * Sets the text associated with the command
	 * @param strScript		This is the command text for the applet command to be executed
	 */
	void setCommandText(String strScript);

	/**
	 * Sets the message return to be displayed when a command execution is complete
	 * @param msg	String This is the message to set for return and display on command complete. Set
	 * to null or empty (i.e. <code>""</code>) to remove message
	 */
	void setCommandMessageReturn(String msg);

	/**
	 * Gets the command message return, if any, found after a command execution
	 * @return		String the message returned from the command execution. Can be null if no value is returned
	 */
	String getCommandMessageReturn();

	/**
	 * Return whether the applet should use the locale settings for its date/time and number display format.
	 * When the applet's locale format flag is set, it uses the Java default locale settings for its
	 * date/time and number display format.
	 * @return		boolean This returns true if the applet should use the locale settings for display format. Otherwise, it returns false.
	 */
	boolean isUseLocaleFormat();

	/**
	 * Sets whether to use the locale settings or custom settings for date/time and number display format.
	 * When the applet's useLocaleFormat flag is set, it uses the Java default locale settings for its
	 * date/time and number display format.
	 * @param useLocaleFormat boolean The useLocaleFormat flag which indicates if the applet is to use the locale settings for
	 * date/time and number display format or custom format settings.
	 */
	void setUseLocaleFormat(boolean useLocaleFormat);

	/**
	 * Return whether the applet should display the dates associated with the RowSet in local timezone or server timezone.
	 * If the flag is set to server timezone, then all the dates associated with the RowSet are converted to server timezone.
	 * @return		boolean This returns true if the applet should display in server timezone. Otherwise, it returns false.
	 */
	boolean isUseServerTimeZone();

	/**
	 * Sets whether to use server or local timezone for displaying dates and times.
	 * If the flag is set to server timezone, then all the dates and times associated with the RowSet are converted to server timezone.
	 * @param useServerTimeZone boolean The useServerTimeZone flag which indicates if the applet is to use the server timezone.
	 */
	public void setUseServerTimeZone(boolean useServerTimeZone);

	/**
	 * Returns the date format String which can be used to format the date-time values in the RowData.
	 * @return dateformat String 
	 */
	public String getDateFormat();

	/**
	 * Sets the date format String which can be used to format the date-time values in the RowData.
	 * @param pattern the date format String
	 */
	public void setDateFormat(String pattern);

	/**
	 * Returns the string format pattern for formatting numbers in the RowData.
	 * @return numberformat string
	 */
	public String getNumberFormat();

	/**
	 * Sets the string format pattern for formatting numbers in the RowData.
	 */
	public void setNumberFormat(String s);

	/**
	 * Sets the flag to specify whether values from a display content should be rm. If flag value is false
	 * the values from the end point are ignored and values in the user input fields (and then default input
	 * configuration in the command) are used to the post the command.
	 * @param rmExtraRows boolean The flag value to denote whether to use or ignore any values returned by
	 * and end point. If a value of true is passed in, then the values from the end point will be rm, and the values
	 * from the input field(s) and/or input avlues in the command will be used to post the command.
	 */
	public void setRemoveExtraRows(boolean rmExtraRows);

	/**
	 * Gets the flag value to denote whether to use or ignore any values returned by
	 * and end point. If a value of true is passed in, then the values from the end point will be rm, and the values
	 * from the input field(s) and/or input avlues in the command will be used to post the command.
	 * @return setting of the flag to specify whether values from a display content should be rm. If flag value is false
	 * the values from the end point are ignored and values in the user input fields (and then default input
	 * configuration in the command) are used to the post the command.
	 */
	public boolean isRemoveExtraRows();

	/**
	 * Sets the flag that determines whether to focus on the first input field in the content on load.
	 * The flag value to denote whether to focus on the first input field defined in the content on load.
	 * The value is considered only if the content has at least one input field. If a value of true is passed in,
	 * then the applet will focus on the first input field defined in the content.
	 * @param focusOnInputField boolean The flag value to denote whether or not to focus on first input field in the content.
	 */
	public void setFocusOnInputField(boolean focusOnInputField);

	/**
	 * Gets the flag that determines whether to focus on the first input field in the content on load.
	 * The flag value to denote whether to focus on the first input field defined in the content on load.
	 * The value is considered only if the content has at least one input field.
	 * @return setting of the flag to specify whether to focus on the first input field defined. If flag value is true
	 * the focus will be set on the input field. If no input fields are defined in the content, the value is ignored.
	 */
	public boolean isFocusOnInputField();
}
