package com.sap.xmii.applet.command;

import com.sap.xmii.applet.common.BaseApplet;
import com.sap.xmii.applet.common.DisplayPropertyConsumer;

/**
 * This is the client component for the command applet
 * It is for internal use by the applet and holds the command
 * properties and settings
 */
public class iCommandComponent implements CommandComponentJS, DisplayPropertyConsumer {
	/**
	 * Boolean to indicate whether the person executing the command should be audited
	 */
	private boolean commandAudit = false;

	/**
	 * String defining the role for the first key associated with a command
	 */
	private String commandRole1 = null;

	/**
	 * Boolean to indicate whether a user id and password are required to execute the command
	 */
	private boolean commandUser1LoginRequired = false;

	/**
	 * Boolean to indicate whether the role1 name should be confirmed from a list of secondary
	 * reader names for the user id
	 */
	private boolean confirmRole1Name = false;

	/**
	 * String defining the role for the second key associated with a command
	 */
	private String commandRole2 = null;

	/**
	 * Boolean to indicate whether the user id role2 name should be confirmed from a list of secondary
	 * reader names for the user id
	 */
	private boolean confirmRole2Name = false;

	/**
	 * Indicates the category of the command for filtering purposes.
	 * For example, the category could be Control or Info. When a user
	 * views the command list, he or she can filter on the catregory.
	 */
	private String commandCategory = null;

	/**
	 * This is the command text, which is specified by the content developer when 
	 * the command applet HTML object tag is generated from the client. The command applet
	 * doesn't have a user interface and is a thin client which just handles the passing of data
	 * to the server to execute the command text as well as processing the results of the execution.
	 */
	private String commandText = null;

	/**
	 * This is the command message that is returned after a command execution.
	 * If specified, it can be retrieved by the command applet and/or displayed
	 * as a message using an alert dialog in the command applet.
	 */
	private String commandMessageReturn = null;

	/**
	 * Indicator if the focus should be set on the first input field in the content or
	 * if focus should be set on the Execute button
	 */
	private boolean focusOnInputField = false;

	/**
	 * Constructor just assigns the parent applet to a member variable
	 * @param parent The parent applet to the command component
	 */
	public iCommandComponent(BaseApplet parent) {
		// The parent is kept so that the locale, time zone and date format properties can be
		// forwarded to it; a null parent would make those methods throw a NullPointerException.
		this.parent = parent;
	}
	
	
	// Implemented Methods 
	
	/**
	 * @inheritDoc
	 */
	public String getCommandCategory() {
		return commandCategory;
	}

	/**
	 * @inheritDoc
	 */
	public String getCommandText() {
		return commandText;
	}
	
	/**
	 * @inheritDoc
	 */
	public boolean isCommandUser1LoginRequired() {
		return this.commandUser1LoginRequired;
	}

	/**
	 * @inheritDoc
	 */
	public boolean isConfirmRole1Name() {
		return this.confirmRole1Name;
	}

	/**
	 * @inheritDoc
	 */
	public String getCommandRole1() {
		return this.commandRole1;
	}

	/**
	 * @inheritDoc
	 */
	public String getCommandRole2() {
		return this.commandRole2;
	}

	/**
	 * @inheritDoc
	 */
	public boolean isConfirmRole2Name() {
		return this.confirmRole2Name;
	}

	/**
	 * @inheritDoc
	 */
	public boolean isCommandAudit() {
		return this.commandAudit;
	}
	
	/**
	 * @inheritDoc
	 */
	public void setCommandAudit(boolean audit) {
		this.commandAudit = audit;
	}

	/**
	 * @inheritDoc
	 */
	public void setCommandCategory(String category) {
		this.commandCategory = category;
	}

	/**
	 * @inheritDoc
	 */
	public void setCommandRole1(String role) {
		this.commandRole1 = role;
	}

	/**
	 * @inheritDoc
	 */
	public void setCommandUser1LoginRequired(boolean required) {
		this.commandUser1LoginRequired = required;
	}

	/**
	 * @inheritDoc
	 */
	public void setConfirmRole1Name(boolean confirm) {
		this.confirmRole1Name = confirm;
	}

	/**
	 * @inheritDoc
	 */
	public void setCommandRole2(String role) {
		this.commandRole2 = role;
	}

	/**
	 * @inheritDoc
	 */
	public void setConfirmRole2Name(boolean confirm) {
		this.confirmRole2Name = confirm;
	}

	/**
	 * @inheritDoc
	 */
	public void setCommandText(String strScript) {
		this.commandText = strScript;
	}

	/**
	 * @inheritDoc
	 */
	public void setCommandMessageReturn(String msg) {
		// Stored as given; null and an empty string are both kept as they are, with no normalising
		// here.
		this.commandMessageReturn = msg;
	}

	/**
	 * @inheritDoc
	 */
	public String getCommandMessageReturn() {
		return this.commandMessageReturn;
	}

	/**
	 * Returns the state of the parent applet's flag useLocaleFormat
	 * When the applet's locale format flag is set, it uses the Java default locale settings for its
	 * date/time and number display format.
	 */
	public boolean isUseLocaleFormat() {
		// Locale format is not held here but read from the parent applet, so this component and
		// the applet always report the same setting.
		return parent.isUseLocaleFormat();
	}

	/**
	 * Sets whether to use the locale settings or custom settings for date/time and number display format.
	 * @param loc The useLocaleFormat flag which indicates if the applet is to use the locale settings for
	 * date/time and number display format or custom format settings.
	 */
	public void setUseLocaleFormat(boolean loc){
		// The flag is written through to the parent applet, so changing it here changes the
		// applet's setting for every consumer of that applet.
		parent.setUseLocaleFormat(loc);
	}

	/**
	 * @see com.sap.xmii.applet.common.BaseApplet#isUseServerTimeZone
	 */
	public boolean isUseServerTimeZone() {
		// The time zone choice lives on the parent applet; this only forwards the read.
		return parent.isUseServerTimeZone();
	}

	/**
	 * @see com.sap.xmii.applet.common.BaseApplet#setUseServerTimeZone
	 */
	public void setUseServerTimeZone(boolean useServerTimeZone) {
		// Writes straight through to the parent applet, so there is no separate copy on this
		// component to keep in step.
		parent.setUseServerTimeZone(useServerTimeZone);
	}

	/**
	 * Returns the date format string. When a RowSet is associated with the applet,
	 * the applet parses the date-time values and displays them to the user.
	 * This string can be used to format the date-time values in the RowData.
	 * @return dateformat String
	 */
	public String getDateFormat() {
		// The date format is owned by the parent applet, unlike the number format, which is held
		// in a field of this component.
		return parent.getDateFormat();
	}

	/**
	 * Property that allows a different date format from the default to be specified
	 * for displaying date data
	 * @param strDateFormatNew This is the date format String on which to base the
	 * display of date values in the applet. For example MM/dd/yyyy will format the
	 * dates as month, day and year with values in numeric format. The format string
	 * should be locale specific
	 * @see java.text.SimpleDateFormat
	 */
	public void setDateFormat(String strDateFormatNew) {
		// Forwarded to the parent applet, which holds the single date format; the pattern is
		// passed on unchanged.
		parent.setDateFormat(strDateFormatNew);
	}

	/**
	 * numberFormat is the string format for formatting numbers in the rowData
	 */
	private String numberFormat; 

	/**
	 * Returns the string format pattern for formatting numbers in the RowData.
	 * @return numberformat string
	 */
	public String getNumberFormat() {
		// Unlike the date format, the number format is kept locally and is not shared with the
		// parent applet; it stays null until set.
		return numberFormat;
	}

	/**
	 * Sets the string format pattern for formatting numbers in the RowData.
	 */
	public void setNumberFormat(String s) {
		// Stored as given, with no check of the pattern and no null replacement.
		numberFormat = s;
	}

	/**
	 * Sets the flag to specify whether values from a display content should be rm. If flag value is false
	 * the values from the end point are ignored and values in the user input fields (and then default input
	 * configuration in the command) are used to the post the command.
	 * @param rmExtraRows boolean The flag value to denote whether to use or ignore any values returned by
	 * and end point. If a value of true is passed in, then the values from the end point will be rm, and the values
	 * from the input field(s) and/or input avlues in the command will be used to post the command.
	 */
	public void setRemoveExtraRows(boolean rmExtraRows){
		// Only records the flag; nothing in this class acts on it.
		removeExtraRows = rmExtraRows;  
	}

	/**
	 * Gets the flag value to denote whether to use or ignore any values returned by
	 * and end point. If a value of true is passed in, then the values from the end point will be rm, and the values
	 * from the input field(s) and/or input avlues in the command will be used to post the command.
	 * @return setting of the flag to specify whether values from a display content should be rm. If flag value is false
	 * the values from the end point are ignored and values in the user input fields (and then default input
	 * configuration in the command) are used to the post the command.
	 */
	public boolean isRemoveExtraRows(){
		return removeExtraRows;
	}

	/**
	 * This property defines whether any extra rows of data returned should be removed
	 * @default		false
	 */
	private boolean removeExtraRows = false;
	
	/**
	 * Sets the flag that determines whether to focus on the first input field in the content on load.
	 * The flag value to denote whether to focus on the first input field defined in the content on load.
	 * The value is considered only if the content has at least one input field. If a value of true is passed in,
	 * then the applet will focus on the first input field defined in the content.
	 * @param focusOnInputField boolean The flag value to denote whether or not to focus on first input field in the content.
	 */
	public void setFocusOnInputField(boolean focusOnInputField) {
		// Only records the flag; the default is false until set.
		this.focusOnInputField = focusOnInputField;
	}
	

	/**
	 * Gets the flag that determines whether to focus on the first input field in the content on load.
	 * The flag value to denote whether to focus on the first input field defined in the content on load.
	 * The value is considered only if the content has at least one input field.
	 * @return setting of the flag to specify whether to focus on the first input field defined. If flag value is true
	 * the focus will be set on the input field. If no input fields are defined in the content, the value is ignored.
	 */
	public boolean isFocusOnInputField() {
		return focusOnInputField;
	}

	/**
	 * variable that gets set in the iXMII® Shell when the command is created or modified
	 * to reflect a current list of the read roles that is for a no-code command
	 */
	private String strReaderRoles;

	/**
	 * Sets a list of reader roles on the command applet
	 * @param strNew	String The list of read roles for a command
	 */
	public void setReaderRoles(String strNew) {
		// A null list is stored as an empty string, so getReaderRoles never returns null once this
		// setter has run; before any call it still returns null.
		if (strNew == null) {
			strReaderRoles = "";
		}
		else{
			strReaderRoles = strNew;
		}
		
	}

	/**
	 * Returns a list of reader roles for the command
	 * @return			String List of command reader roles
	 */
	public String getReaderRoles(){
		return strReaderRoles;
	}

	/**
	 * List of writeRoles for the command used in NoCodeCommandTemplate only.
	 */
	private String strWriterRoles;

	/**
	 * Sets the List of writeRoles for the command used in NoCodeCommandTemplate only.
	 * @param strWriterRoles of writeRoles for the command used in NoCodeCommandTemplate only.
	 */
	public void setWriterRoles(String strWriterRoles) {
		// A null list is stored as an empty string, so getWriterRoles never returns null after
		// this setter runs; until then the field is still null.
		if (strWriterRoles == null) {
			this.strWriterRoles = "";
		}
		else{
			this.strWriterRoles = strWriterRoles;
		}
	}

	/**
	 * Returns the List of writeRoles for the command used in NoCodeCommandTemplate only.
	 * @return strWriterRoles List of writeRoles for the command used in NoCodeCommandTemplate only.
	 */
	public String getWriterRoles() {
		return strWriterRoles;
	}

	/**
	 * The path id for the command created in NoCodeCommandTemplate.
	 */
	private String pathID;

	/**
	 * Returns the pathID which is the name of the command created in NoCodeCommandTemplate.
	 * @return pathID the path id for the command created in NoCodeCommandTemplate.
	 */
	public String getPathID() {
		return pathID;
	}

	/**
	 * Sets the path id which is the name of the command created in NoCodeCommandTemplate.
	 * @param pathID The path id for the command created in NoCodeCommandTemplate.
	 */
	public void setPathID(String pathID) {
		// Stored as given, with no null replacement, unlike the reader and writer role lists.
		this.pathID = pathID;
	}

	/**
	 * Description of the command created in NoCodeCommandTemplate.
	 */
	private String description;

	/**
	 * Sets the description for the command created in NoCodeCommandTemplate.
	 * @param description Description of the command created in NoCodeCommandTemplate.
	 */
	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Returns the description for the command created in NoCodeCommandTemplate.
	 * @return String description Returns the description for the command created in NoCodeCommandTemplate.
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Doc type for the command created in NoCodeCommandTemplate
	 */
	private String docType;

	/**
	 * Sets the Doc Type associated with the command created in NoCodeCommandTemplate.
	 * The doc type is the doctype associated with the IRT cnd file.
	 * @param docType Doc type for the command created in NoCodeCommandTemplate
	 */
	public void setDocType(String docType) {
		this.docType = docType;
	}

	/**
	 * Doc type for the command created in NoCodeCommandTemplate
	 * @return String docType Doc type for the command created in NoCodeCommandTemplate
	 */
	public String getDocType() {
		return docType;
	}

	/**
	 * The template type for the command created using NoCodeCommandTemplate.
	 */
	private String TEMPLATE_TYPE;

	/**
	 * Returns the template type for the command created in NoCodeCommandTemplate.
	 * @return TEMPLATE_TYPE The template type for the command created in NoCodeCommandTemplate.
	 */
	public String getTEMPLATE_TYPE() {
		return TEMPLATE_TYPE;
	}

	/**
	 * Sets the template type for the command created in NoCodeCommandTemplate.
	 * @param TEMPLATE_TYPE The template type for the command created in NoCodeCommandTemplate.
	 */
	public void setTEMPLATE_TYPE(String TEMPLATE_TYPE) {
		// Stored as given; the value stays null until set.
		this.TEMPLATE_TYPE = TEMPLATE_TYPE;
	}

	/**
	 * The command id for the command created in NoCodeCommandTemplate.
	 */
	private String id;

	/**
	 * Returns the command id for the command created in NoCodeCommandTemplate.
	 * @return id The command id for the command created in NoCodeCommandTemplate.
	 */
	public String getID() {
		return id;
	}

	/**
	 * Sets the command id for the command created in NoCodeCommandTemplate.
	 * @param id The command id for the command created in NoCodeCommandTemplate.
	 */
	public void setID(String id) {
		// Stored as given; getID returns null until this is called.
		this.id = id;
	}
	

	/**
	 * The parent applet that's hosting this command
	 */
	private BaseApplet parent;

}
