/*
 * Runs a configured query as a command, optionally gated behind one or two password logins with
 * role checks, and exposes the loaded result as a 1-based column and row table for script callers.
 * executeCommand drives the flow: when auditCommand asks for auditing and names a first role,
 * runDialog collects and verifies credentials, confirmFullName may ask the user to confirm their
 * name, and the comma-separated roles in the returned map are matched. A second role repeats this
 * for a different user before setCommandAuditParams and executeQuery run. Role checks, failed
 * checks and the audited query run each write an entry through AuditServiceHelper. executeQuery
 * clears and refills the shared tableData through load and getRendereredValue, and every getter
 * reads that list.
 */
package com.sap.xmii.applet.command;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataUtil;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.DateUtils;
import com.sap.lhcommon.util.NumberUtils;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.gui.common.AuditServiceHelper;
import com.sap.xmii.applet.calendar.CalendarIcons;
import com.sap.xmii.applet.common.AppletLogger;
import com.sap.xmii.applet.common.BaseApplet;
import com.sap.xmii.applet.common.DisplayPropertyConsumer;
import com.sap.xmii.applet.dialogs.CustomOptionPaneBuilder;
import com.sap.xmii.protocol.FinalStatus;
import com.sap.xmii.protocol.ResultModel;
import com.sap.xmii.protocol.Table;
import com.sap.xmii.protocol.UserMessage;

import java.awt.Color;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Window;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

/**
 * Implements the script-facing CommandAppletJS calls. executeCommand is the only method here that
 * fills tableData, so the column and value getters return empty results until it has run.
 */
public class CommandApplet extends BaseApplet implements CommandAppletJS {

    /**
     * Pattern applied to DOUBLE cells when no number format is configured; it allows up to twelve
     * optional fraction digits.
     */
    private static String DEFAULT_DOUBLE_FORMAT = "0.############";        //$NON-NLS-1$
    /**
     * Carries the display properties read throughout: the roles, name-confirmation and login
     * flags, category, text, number format and return message. It is handed out as the
     * display-property consumer so template settings reach it.
     */
    private iCommandComponent auditCommand = new iCommandComponent(this);
    /**
     * Assigned only in doInit; executeCommand and the dialog code call it without a null check, so
     * commands must not run before initialisation.
     */
    AppletLogger logger = null;

    /**
     * Taken from the first approver's verification map when role 1 matches, then reused for the
     * second approval, the query-run entry and the query extra properties so that all of them
     * carry the same GUID.
     */
    private String commandGUID = null;
    /**
     * First approver: the ID is copied from the login field in runDialog, the role is set once it
     * matches, and the full name comes from the verification map.
     */
    private String commandUserID1 = null;
    private String commandRole1 = null;
    private String commandUserName1  = null;
    /**
     * Second approver, filled the same way during the role-2 check; runDialog compares its ID
     * against commandUserID1.
     */
    private String commandUserID2 = null;
    private String commandRole2 = null;
    private String commandUserName2 = null;
    /**
     * Context captured once the first role is known to be set: the machine comes from the
     * "Machine" property, and the category and text come from auditCommand. Every audit entry
     * repeats these three values.
     */
    private String commandMachine = null;
    private String commandCategory = null;
    private String commandText = null;

    /**
     * Cached answer for getCommandMessageReturn; while it is null the getter pulls the value from
     * auditCommand.
     */
    private String returnMessage = null;

    /**
     * Starts empty; executeQuery stores exception messages here, and load stores the first user
     * message or resets it to "" on success.
     */
    private String strLastError = ""; //$NON-NLS-1$

    /**
     * Column-major result store: each inner list is one column, with its MetaData at index 0 and
     * the rendered values at indices 1..n. For example, two columns of three rows give two lists
     * of size 4, which lets the getters use a 1-based row index directly.
     */
    ArrayList<ArrayList<Object>> tableData = new ArrayList<ArrayList<Object>>();

    /**
     * Returns auditCommand, so the display template's properties configure the component that
     * executeCommand later reads.
     */
    @Override
    public DisplayPropertyConsumer getDisplayPropertyConsumer() {
        return auditCommand;
    }
    
    @Override
    public String getDefaultDisplateTemplate() {
        return "Defaults/iCommand"; //$NON-NLS-1$
    }
    
    /**
     * Caches the logger that every later method uses.
     */
    @Override
    public void doInit() {
        logger = getLogger();
    }
    
    /**
     * The lifecycle hooks do nothing; data is only loaded when executeCommand is called.
     */
    @Override
    public void doStart() {
    }
 
    @Override
    public void doStop() {
    }

    @Override
    public void doRefresh() {
    }
      
    @Override
    public void doUpdate(boolean refreshData) {
    }
      
    @Override
    public void doUpdate(short command) {
    }
    
    /**
     * Executes the command query in an async Thread
     */
    public void executeCommandAsync() {
        // Each call starts its own thread and returns at once. The caller sees the outcome only
        // through the getters and the update event fired at the end of executeCommand.
        Thread th = new Thread(new Runnable() {
          @Override
          public void run() {
            executeCommand();
          }
        });
        th.start();
    }

    /**
     * Executes the command query
     * 
     * @return boolean
     */
    @Override
    public boolean executeCommand() {
        
        if(logger.isDebug()) {
            logger.debug("iCommand is running."); //$NON-NLS-1$
        }
        
        // Stays false on every audited path that ends before executeQuery, such as a cancelled
        // dialog or a failed role check.
        boolean result = false;
        
        // Without an auditCommand, or with auditing switched off, the query runs directly with no
        // dialogs and no audit entries.
        if (auditCommand != null) {
            
            if(logger.isDebug()) {
                logger.debug("iCommand is running an audit command."); //$NON-NLS-1$
            }  
            
            if (auditCommand.isCommandAudit()) { 
                
                if(logger.isDebug()) {
                    logger.debug("iCommand is running an audit command with auditing."); //$NON-NLS-1$
                }
                
                String role1 = auditCommand.getCommandRole1();
                
                // When auditing is on but role 1 is null or empty, nothing runs: the query is not
                // executed and result stays false.
                if (!(role1 == null) && !role1.equalsIgnoreCase("")) { //$NON-NLS-1$
                    
                    // Captured before any dialog so that failure entries written later also carry
                    // the machine, category and text.
                    commandMachine = getPropertyValue("Machine"); //$NON-NLS-1$
                    commandCategory = auditCommand.getCommandCategory();
                    commandText = auditCommand.getCommandText();
                
                    if(logger.isDebug()) {
                        logger.debug("iCommand is running an audit command with auditing and audit role 1 is defined."); //$NON-NLS-1$
                    }
                 
                    Object[] params = {role1};
                    // The user-name field is editable only when the first login is required;
                    // otherwise runDialog fills it with getUserName() and locks it.
                    Map<String, String> userMap = runDialog(MessageFormat.format((String)resource.get("XMSG_AUDIT_ROLE_REQUIRED"), params), 1, auditCommand.isCommandUser1LoginRequired(), auditCommand.isFocusOnInputField()); 
                
                    // runDialog returns null only when the user leaves the dialog by Cancel or by
                    // closing it; that path writes no audit entry and runs no query.
                    if (!(userMap == null)) {
                        
                        if(logger.isDebug()) {
                            logger.debug("Command audit1 authenticated."); //$NON-NLS-1$
                        }
                        commandUserName1 = userMap.get("FullName"); //$NON-NLS-1$
                        
                        // Returns true without any dialog when name confirmation is off for role
                        // 1.
                        if (confirmFullName(commandUserName1, auditCommand.isConfirmRole1Name())) {
                        
                            // Roles are returned comma separated
                            String[] command1Roles = userMap.get("Roles").split(","); //$NON-NLS-1$ //$NON-NLS-2$
                            
                            // Roles are compared case-insensitively but without trimming; for
                            // example "Ops,Admin" matches role "admin", while "Ops, Admin" yields
                            // " Admin" and does not match.
                            boolean commandRole1Pass = false;
                            
                            // Validate the user is a member of the role
                            for (int i=0; i<command1Roles.length; i++) {
                                if (command1Roles[i].equalsIgnoreCase(role1)) {
                                    commandRole1Pass = true;
                                    commandRole1 = role1;
                                    commandGUID = userMap.get("guid"); //$NON-NLS-1$               
                                    break;
                                }
                            }
                            
                            if (commandRole1Pass == true) {
                                
                                if(logger.isDebug()) {
                                    logger.debug("Command audit1 role validated."); //$NON-NLS-1$
                                }
                                
                                // Hashtable rejects null values, so the optional name, category
                                // and text are replaced by empty strings before they are put.
                                Hashtable<String, String> doneByMap = new Hashtable<String, String>();
                                
                                if(logger.isDebug()) {
                                    logger.debug("iCommand GUID is " + commandGUID); //$NON-NLS-1$
                                }
                                doneByMap.put("CommandGUID", commandGUID); //$NON-NLS-1$
                                
                                if(logger.isDebug()) {
                                    logger.debug("iCommand User is " + commandUserID1); //$NON-NLS-1$
                                }
                                doneByMap.put("UserID", commandUserID1); //$NON-NLS-1$
                                
                                if(logger.isDebug()) {
                                    logger.debug("iCommand authenticated role is " + commandRole1); //$NON-NLS-1$
                                }
                                doneByMap.put("Role", commandRole1); //$NON-NLS-1$
                                
                                if(logger.isDebug()) {
                                    logger.debug("iCommand user full name is " + commandUserName1); //$NON-NLS-1$
                                }
                                doneByMap.put("FullName", (commandUserName1 != null) ? commandUserName1 : ""); //$NON-NLS-1$ //$NON-NLS-2$
                                
                                if(logger.isDebug()) {
                                    logger.debug("iCommand machine name/number is " + commandMachine); //$NON-NLS-1$
                                }
                                doneByMap.put("CommandMachine", commandMachine); //$NON-NLS-1$
                                
                                if(logger.isDebug()) {
                                    logger.debug("iCommand Category is " + commandCategory); //$NON-NLS-1$
                                }
                                doneByMap.put("CommandCategory", (commandCategory != null) ? commandCategory : ""); //$NON-NLS-1$ //$NON-NLS-2$
                                
                                if(logger.isDebug()) {
                                    logger.debug("iCommand Text is " + commandText); //$NON-NLS-1$
                                }                           
                                doneByMap.put("CommandText", (commandText != null) ? commandText : ""); //$NON-NLS-1$ //$NON-NLS-2$
                                
                                if(logger.isDebug()) {
                                    logger.debug("iCommand mode name is Command Audit 1"); //$NON-NLS-1$
                                }
                                // The mode string distinguishes the first approval from the second
                                // approval and from the query run in the audit log.
                                doneByMap.put("CommandMode", "Command Audit 1"); //$NON-NLS-1$ //$NON-NLS-2$
                            
                                // Audit write errors are only logged. The flow continues, so the
                                // query can still run even when this entry was not stored.
                                try {
                                    AuditServiceHelper.write(this, doneByMap);
                                } catch (Exception err) {
                                    logger.error("iCommand auditService write error " + err); //$NON-NLS-1$
                                }
                                
                                // A second role is optional; when it is empty, the else branch
                                // runs the query after the first approval alone.
                                String role2 = auditCommand.getCommandRole2();
                                if (!(role2 == null) && !role2.equalsIgnoreCase("")) { //$NON-NLS-1$
                                
                                    params = new Object[] {role2};
                                    // The second prompt always asks for a user name, because
                                    // runDialog rejects a second login that uses the first user's
                                    // ID.
                                    userMap = runDialog(MessageFormat.format((String)resource.get("XMSG_AUDIT_ROLE_REQUIRED"), params), 2, true, auditCommand.isFocusOnInputField());
                                
                                    // A cancelled second dialog leaves result false and runs no
                                    // query, although the first approval has already been written.
                                    if (!(userMap == null)) {
                                        
                                        if(logger.isDebug()) {
                                            logger.debug("Command audit2 authenticated."); //$NON-NLS-1$
                                        }
                                        commandUserName2 = userMap.get("FullName"); //$NON-NLS-1$
                                        
                                        // Uses the role-2 confirmation flag; if it is off, the
                                        // check passes without a dialog.
                                        if (confirmFullName(commandUserName2, auditCommand.isConfirmRole2Name())) {
                                        
                                            // Roles are returned comma separated
                                            String[] command2Roles = userMap.get("Roles").split(","); //$NON-NLS-1$ //$NON-NLS-2$
                                            
                                            boolean commandRole2Pass = false;
                                            
                                            // Validate the user is a member of the role
                                            for (int i=0; i<command2Roles.length; i++) {
                                            
                                                if (command2Roles[i].equalsIgnoreCase(role2)) {
                                            
                                                    commandRole2Pass = true;
                                                    commandRole2 = role2;
                                                    commandUserName2 = userMap.get("FullName"); //$NON-NLS-1$
                                                    break;
                                                }
                                            }
                                            
                                            if (commandRole2Pass == true) {
                                            
                                                if(logger.isDebug()) {
                                                    logger.debug("Command audit2 role validated."); //$NON-NLS-1$
                                                }
                                            
                                                // Same shape as the first approval entry, but with
                                                // the second user's ID, role and name. The GUID
                                                // still comes from the first user, which links the
                                                // two entries.
                                                Hashtable<String, String> checkByMap = new Hashtable<String, String>();
                                                checkByMap.put("CommandGUID", commandGUID); //$NON-NLS-1$
                                                checkByMap.put("UserID", commandUserID2); //$NON-NLS-1$
                                                checkByMap.put("Role", commandRole2); //$NON-NLS-1$
                                                checkByMap.put("FullName", (commandUserName2 != null) ? commandUserName2 : ""); //$NON-NLS-1$ //$NON-NLS-2$
                                                checkByMap.put("CommandMachine", commandMachine); //$NON-NLS-1$
                                                checkByMap.put("CommandCategory", (commandCategory != null) ? commandCategory : ""); //$NON-NLS-1$ //$NON-NLS-2$
                                                checkByMap.put("CommandText", (commandText != null) ? commandText : ""); //$NON-NLS-1$ //$NON-NLS-2$
                                                checkByMap.put("CommandMode", "Command Audit 2"); //$NON-NLS-1$ //$NON-NLS-2$
                                                
                                                try {
                                                    AuditServiceHelper.write(this, checkByMap);
                                                } catch (Exception err) {
                                                    logger.error("iCommand auditService write error " + err); //$NON-NLS-1$
                                                }
                                            
                                                // Update the query object with the user name and date and then execute the query
                                                setCommandAuditParams();
                                                // Runs only after both approvals have passed;
                                                // setCommandAuditParams must come first so the query
                                                // carries the approver data.
                                                result = executeQuery();
                                                
                                                // Records the run itself; Action is the localized
                                                // success or failure text chosen from the query
                                                // result.
                                                Hashtable<String, String> queryMap = new Hashtable<String, String>();
                                                queryMap.put("CommandGUID", commandGUID); //$NON-NLS-1$
                                                queryMap.put("CommandMachine", commandMachine); //$NON-NLS-1$
                                                queryMap.put("CommandCategory", (commandCategory != null) ? commandCategory : ""); //$NON-NLS-1$ //$NON-NLS-2$
                                                queryMap.put("CommandText", (commandText != null) ? commandText : ""); //$NON-NLS-1$ //$NON-NLS-2$
                                                queryMap.put("CommandMode", "Command Audit Query Execution"); //$NON-NLS-1$ //$NON-NLS-2$
                                                queryMap.put("QueryTemplate", getQueryTemplate()); //$NON-NLS-1$
                                                queryMap.put("Action", result == true ? resource.get("XMSG_QUERY_SUCCESS").toString() : resource.get("XMSG_QUERY_FAILED").toString());
                                                try {
                                                    AuditServiceHelper.write(this, queryMap);
                                                } catch (Exception err) {
                                                    logger.error("iCommand auditService write error " + err); //$NON-NLS-1$
                                                }
                                            } 
                                            else {
                                                // Role-2 mismatch: shows the error, writes a failure
                                                // entry and skips the query.
                                                params = new Object[] {role2};
                                                CustomOptionPaneBuilder.showDialog(this, MessageFormat.format((String)resource.get("XMSG_AUTH_2_FAILED_INVALID_ROLE"), params), "Message", JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, 0, getLocale(), resource); //$NON-NLS-1$
                                                writeAuditFailure(commandGUID, commandUserID2, commandRole2, commandUserName2, "Authentication Check 2: User not a member of required role."); //$NON-NLS-1$
                                                result = false;
                                            }
                                        } else {
                                            // Declining the name confirmation counts as a failed
                                            // second check; no role is recorded in the entry.
                                            CustomOptionPaneBuilder.showDialog(this, (String)resource.get("XMSG_AUTH_2_FAILED_NAME_NOTVER"), "Message", JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, 0, getLocale(), resource); //$NON-NLS-1$
                                            writeAuditFailure(commandGUID, commandUserID2, null, commandUserName2, "Authentication Check 2: User did not confirm full name."); //$NON-NLS-1$
                                            result = false;
                                        }   
                                    } else {
                                        if(logger.isDebug())
                                            logger.debug("iCommand is running an audit command with auditing but user dialog box failed to return values or did not display."); //$NON-NLS-1$    
                                    }   
                                } else {
                                    
                                    // Update the query object with the user name and date
                                    setCommandAuditParams();
                                    // Single-approver path: the role-2 fields are not set in this
                                    // run before being copied to the query.
                                    result = executeQuery();
                                    
                                    Hashtable<String, String> queryMap = new Hashtable<String, String>();
                                    queryMap.put("CommandGUID", commandGUID); //$NON-NLS-1$
                                    queryMap.put("CommandMachine", commandMachine); //$NON-NLS-1$
                                    queryMap.put("CommandCategory", (commandCategory != null) ? commandCategory : ""); //$NON-NLS-1$ //$NON-NLS-2$
                                    queryMap.put("CommandText", (commandText != null) ? commandText : ""); //$NON-NLS-1$ //$NON-NLS-2$
                                    queryMap.put("CommandMode", "Command Audit Query Execution"); //$NON-NLS-1$ //$NON-NLS-2$
                                    queryMap.put("QueryTemplate", getQueryTemplate()); //$NON-NLS-1$
                                    queryMap.put("Action", result == true ? resource.get("XMSG_QUERY_SUCCESS").toString() : resource.get("XMSG_QUERY_FAILED").toString());
                                    try {
                                        AuditServiceHelper.write(this, queryMap);
                                    } catch (Exception err) {
                                        logger.error("iCommand auditService write error " + err); //$NON-NLS-1$
                                    }
                                }
                            } else {
                                
                                // Role-1 mismatch: commandGUID was not set in this run, because it
                                // is assigned only on a match.
                                params = new Object[] {role1};
                                CustomOptionPaneBuilder.showDialog(this, getLocalizedString("XMSG_AUTH_1_FAILED_INVALID_ROLE", params), "Message", JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, 0, getLocale(), resource); //$NON-NLS-1$
                                writeAuditFailure(commandGUID, commandUserID1, commandRole1, commandUserName1, "Authentication Check 1: User not a member of required role."); //$NON-NLS-1$
                                result = false;
                            }
                        } else {
                            CustomOptionPaneBuilder.showDialog(this, (String)resource.get("XMSG_AUTH_1_FAILED_NAME_NOTVER"), "Message", JOptionPane.ERROR_MESSAGE, JOptionPane.DEFAULT_OPTION, 0, getLocale(), resource);                             //$NON-NLS-1$
                            // Name not confirmed: the GUID is passed as null, and
                            // writeAuditFailure turns it into an empty string.
                            writeAuditFailure(null, commandUserID1, null, commandUserName1, "Authentication Check 1: User did not confirm full name."); //$NON-NLS-1$
                            result = false;
                        }
                    } else {
                        if(logger.isDebug())
                            logger.debug("iCommand is running an audit command with auditing but user dialog box failed to return values or did not display."); //$NON-NLS-1$
                    }
                } else {
                    if(logger.isDebug())
                        logger.debug("iCommand is running an audit command with auditing and audit role 1 is NOT defined."); //$NON-NLS-1$
                }
            } else {
                result = executeQuery();
            }
        } else {
            result = executeQuery();
        }
                
        // Fires on every path, including failed or cancelled authentication, so listeners are
        // notified even when tableData was not reloaded.
        helper.fireUpdateEvent();
        
        return result;
    }


    /**
     * Validate user credentials
     * 
     * @param role int - The role number required to authenticate.
     * @param promptUserName Prompt for user name.
     * @return Map<String,String>  the user info of the authenticated user, or null if not authenticated
     */
    private Map<String,String> runDialog(String prompt, int role, boolean promptUserName, boolean focusOnInputField) {
        
        // Stays null unless a login verifies, and is cleared again when the second user repeats
        // the first user's ID.
        Map<String,String> userMap = null;
        
        // The two fields are created once and reused across retries, so the rebuilt message array
        // always shows the same components.
        JTextField tfLogin = new JTextField(50);
        JPasswordField tfPassword = new JPasswordField(50);
        // Requests focus for the component each time its window gains focus, but only after the
        // component has first become showing; it is attached only when focus on the input field is
        // asked for.
        HierarchyListener requestFocusListener = new HierarchyListener() {
            public void hierarchyChanged(HierarchyEvent e) {

                final Component c = e.getComponent();
                if (c.isShowing() && (e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0)
                {
                    Window toplevel = SwingUtilities.getWindowAncestor (c);
                    toplevel.addWindowFocusListener (new WindowAdapter () {
                        public void windowGainedFocus(WindowEvent e)
                        {
                            c.requestFocus ();
                        }
                    });
                }
            }           
        };
        
        // When no user name is requested, the current user's name is shown locked, so the password
        // field is the one that receives focus.
        if (!promptUserName) {
            tfLogin.setText(getUserName());
            tfLogin.setEditable(false);
            tfLogin.setEnabled(false);
            if (focusOnInputField) {
                // Focus has to be set after the window and is inited so add as hierarchy listener
                tfPassword.addHierarchyListener(requestFocusListener);
            }
        } else if (focusOnInputField)  {
            // Focus has to be set after the window and is inited so add as hierarchy listener
            tfLogin.addHierarchyListener(requestFocusListener);
        }
        // Dialog body in display order: prompt, user-name label, login field, password label,
        // password field.
        Object[] message = {prompt, (String)resource.get("XFLD_USERNAME"), tfLogin, (String)resource.get("XFLD_PASSWORD"), tfPassword}; //$NON-NLS-1$ //$NON-NLS-2$
        Object[] options = {(String)resource.get("XBUT_OK"), (String)resource.get("XBUT_CANCEL")}; //$NON-NLS-1$ //$NON-NLS-2$       
        boolean validLogin = false;
        // Starts as OK so that the loop shows the dialog at least once.
        int selectedValue = JOptionPane.OK_OPTION;

        // Repeats until a login is accepted or the user picks anything other than OK, such as
        // Cancel or closing the dialog.
        while (!validLogin && selectedValue==JOptionPane.OK_OPTION) {
            
            selectedValue = CustomOptionPaneBuilder.showOptionDialog(this, message, (String)resource.get("XTIT_USER_AUTHENTICATE"), //$NON-NLS-1$
                    JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, options, options[0], getLocale(), resource);
            
            // Check user name and password are not blank
            if (selectedValue == JOptionPane.OK_OPTION) {
                JLabel errorLabel = new JLabel();
                errorLabel.setIcon(CalendarIcons.ERROR_ON_DATE_ICON);

                // Blank fields are rejected before any verification call is made.
                if (tfLogin.getText().length() == 0) {
                    errorLabel.setText((String)resource.get("XMSG_INVALID_USERNAME_BLANK")); //$NON-NLS-1$
                }
                else if (tfPassword.getPassword().length == 0) {
                    errorLabel.setText((String)resource.get("XMSG_INVALID_PASSWORD_BLANK")); //$NON-NLS-1$
                }
                else {
                    String userID = tfLogin.getText();
                    // The password is trimmed of surrounding whitespace before verification; the
                    // user ID is used exactly as typed.
                    String password = String.valueOf(tfPassword.getPassword()).trim();                
                    try {
                        
                        // Any exception from verification is treated like rejected credentials and
                        // leads to the failure message for the current role.
                        userMap = AuditServiceHelper.verify(this, userID, password, true);
                        logger.debug("User credentials authenticated."); //$NON-NLS-1$
                        
                    } catch (Exception err) {
                        logger.error("An error occurred authenticating commandUser1 - " + err.toString()); //$NON-NLS-1$
                        userMap = null;
                    }
                    if (userMap == null) {      
                        if (role == 1)
                            errorLabel.setText((String)resource.get("XMSG_AUTH_1_FAILED")); //$NON-NLS-1$
                        else
                            errorLabel.setText((String)resource.get("XMSG_AUTH_2_FAILED")); //$NON-NLS-1$
                    }
                    else {
                        // The accepted ID is stored from the field, so role 1 fills commandUserID1
                        // and role 2 fills commandUserID2.
                        if (role == 1) {
                            commandUserID1 = tfLogin.getText();
                            validLogin = true;
                        }
                        else {
                            commandUserID2 = tfLogin.getText();
                            // Requires that commandUserID1 is already set, so a role-2 call must
                            // follow a successful role-1 call. The comparison ignores case, so
                            // "JDOE" after "jdoe" is rejected and the loop asks again.
                            if (commandUserID1.equalsIgnoreCase(commandUserID2)) {
                                errorLabel.setText((String)resource.get("XMSG_AUTH_2_FAILED_SAME_USER")); //$NON-NLS-1$
                                userMap = null;
                            }
                            else
                                validLogin = true;
                        }
                    }
                }
                // On a rejected attempt, the prompt is rebuilt with an error line on top and the
                // fields are reset for the next try.
                if (validLogin == false) {
                    JPanel errorPanel = new JPanel();
                    errorPanel.setLayout(new GridBagLayout());
                    GridBagConstraints c = new GridBagConstraints();
                    c.anchor = GridBagConstraints.LINE_START;
                    c.weightx = 1.0;
                    c.fill = GridBagConstraints.HORIZONTAL;
                    errorPanel.add(errorLabel, c);
                    errorPanel.setBackground(Color.white);
                            
                    // Reset User name and password field
                    if (!promptUserName) {
                        tfLogin.setText(getUserName());
                        tfLogin.setEditable(false);
                        tfLogin.setEnabled(false);
                    }
                    else {
                        tfLogin.setText(""); //$NON-NLS-1$
                    }
                    tfPassword.setText(""); //$NON-NLS-1$
                    // The whole message is replaced on each retry, so only the latest error is
                    // shown above the prompt.
                    message = new Object[]{errorPanel, prompt, (String)resource.get("XFLD_USERNAME"), tfLogin, (String)resource.get("XFLD_PASSWORD"), tfPassword}; //$NON-NLS-1$ //$NON-NLS-2$
                }
            }
        }
        
        return userMap;
    }
    
    /**
     * Display alert to confirm the user's full name
     * 
     * @param fullName
     * @param confirmFullName
     * @return true if the user verified the full name or confirmFullName is false
     */
    private boolean confirmFullName(String fullName, boolean confirmFullName) {
		
        // Confirm the role name based on property setting
		boolean result = false;
		// With confirmation on, only Yes returns true; No or closing the dialog returns false.
		if (confirmFullName) {
			Object[] params = new Object[] {fullName};
			int selectedOption = CustomOptionPaneBuilder.showDialog(this, MessageFormat.format((String)resource.get("XMSG_VERIFY_FULLNAME"), params), "Confirmation", JOptionPane.QUESTION_MESSAGE, JOptionPane.YES_NO_OPTION, 0, getLocale(), resource); //$NON-NLS-1$            	
	     	if (selectedOption == JOptionPane.YES_OPTION) {
	     		result = true;
	     		logger.debug("User confirmed iCommand Full Name."); //$NON-NLS-1$
	     	}
		} else {
			result = true;
		}
		return result;
	}

	/**
	 * Sets the audit values as extra properties on the query.
	 */
    private void setCommandAuditParams() {
    
        // Copies the approver and context fields onto the query as extra properties; this must
        // happen before executeQuery so the run can use them.
        query.setExtraProperty("CommandGUID", commandGUID); //$NON-NLS-1$
        query.setExtraProperty("CommandUserID1", commandUserID1); //$NON-NLS-1$
        query.setExtraProperty("CommandRole1", commandRole1); //$NON-NLS-1$
        query.setExtraProperty("CommandUserName1", commandUserName1); //$NON-NLS-1$
        query.setExtraProperty("CommandUserID2", commandUserID2); //$NON-NLS-1$
        query.setExtraProperty("CommandRole2", commandRole2); //$NON-NLS-1$
        query.setExtraProperty("CommandUserName2", commandUserName2); //$NON-NLS-1$
        query.setExtraProperty("CommandMachine", commandMachine); //$NON-NLS-1$
        query.setExtraProperty("CommandText", commandText); //$NON-NLS-1$
        // The timestamp is taken at the moment of the call, just before the query executes.
        query.setExtraProperty("CommandDateTime", dateNow()); //$NON-NLS-1$
    }

    /**
     * Writes audit failure audit entry.
     * @param commandGUID
     * @param commandUserID
     * @param commandRole
     * @param commandUserName
     * @param action
     */
    private void writeAuditFailure(String commandGUID, String commandUserID, String commandRole, String commandUserName, String action) {
    	
		// Null arguments become empty strings because Hashtable rejects null values; the action
		// text describes which check failed.
		Hashtable<String, String> failureMap = new Hashtable<String, String>();
		failureMap.put("CommandGUID", (commandGUID != null) ? commandGUID : ""); //$NON-NLS-1$ //$NON-NLS-2$
		failureMap.put("UserID", (commandUserID != null) ? commandUserID : ""); //$NON-NLS-1$ //$NON-NLS-2$
		failureMap.put("Role", (commandRole != null) ? commandRole : ""); //$NON-NLS-1$ //$NON-NLS-2$
		failureMap.put("FullName", (commandUserName != null) ? commandUserName : ""); //$NON-NLS-1$ //$NON-NLS-2$
		failureMap.put("CommandMachine", commandMachine); //$NON-NLS-1$
		failureMap.put("CommandCategory", (commandCategory != null) ? commandCategory : ""); //$NON-NLS-1$ //$NON-NLS-2$
		failureMap.put("CommandText", (commandText != null) ? commandText : ""); //$NON-NLS-1$ //$NON-NLS-2$
		failureMap.put("CommandMode", "Command Audit failure."); //$NON-NLS-1$ //$NON-NLS-2$
		failureMap.put("Action", action); //$NON-NLS-1$
		failureMap.put("QueryTemplate", getQueryTemplate()); //$NON-NLS-1$
	    try {
	    	AuditServiceHelper.write(this, failureMap);
	    } catch (Exception err) {
	    	logger.error("iCommand auditService failureMap write error " + err); //$NON-NLS-1$
	    }
    }
    
	/**
     * Executes the query and loads its result into the table data.
     * 
     * @return true if the query ran and its result was loaded without error.
     */
    private boolean executeQuery() {
        
        // Cleared first, so a failed or thrown query leaves an empty table rather than the
        // previous result.
        tableData.clear();
        boolean result = false;
        
        try {
            // Fetches a fresh result model on each call; any exception, including the one load
            // throws for a null model, is caught below.
            ResultModel retModel = getResultModel(true);
            load(retModel);
            // load runs first so that, on a non-success status, the first user message still
            // reaches strLastError; the result is true only for SUCCESS.
            result = FinalStatus.SUCCESS.equals(retModel.getStatus());
        } catch(Exception e) {
            // Keeps the exception message for getLastError; result stays false.
            strLastError = e.getMessage();
            logger.error("Unable to execute query", e); //$NON-NLS-1$
        }
        
        return result;
    }
    
    /**
     * Loads the provided table model into this component.
     * 
     * @param resultModel
     *            the model to load
     */
    private void load(ResultModel resultModel) {
        
        // Caught by executeQuery, where its message becomes the last error.
        if (resultModel == null)
            throw new RuntimeException("No result model defined"); //$NON-NLS-1$
        
        FinalStatus rmStatus = resultModel.getStatus();

        if (FinalStatus.SUCCESS.equals(rmStatus)) {
            
            // A successful load resets the last error before any messages are read.
            strLastError = ""; //$NON-NLS-1$
            
            // A successful result with no tables leaves tableData empty and passes its first user
            // message, if any, to getLastError.
            if (resultModel.getTableCount() == 0) {
                List<UserMessage> msgs = resultModel.getUserMessages();
                
                if (msgs != null && msgs.size() > 0) {
                    strLastError = msgs.get(0).getText();
                }
            } else {
                // Positions the table cursor; the loop moves through the tables with nextTable.
                resultModel.firstTable();
                
                query.getDateFormat();
                
                Table table;                
                int tablesCount = resultModel.getTableCount();
                
                // Tables are laid side by side in one column list: a table with 2 columns followed
                // by one with 3 gives 5 columns, with the second table at indices 2 to 4.
                for (int i = 0; i < tablesCount; i++) {                    
                    table = resultModel.getTable();
                    MetaData[] metaData = table.getMetaData().getMetaDataArray();                    
                    int rowCount = table.getRowCount();
                   
                    // Adds one new column list per metadata entry, with the MetaData as its header
                    // element.
                    for (int x = 0; x < metaData.length; x++) {
                        
                        ArrayList<Object> colData = new ArrayList<Object>();
                        
                        colData.add(metaData[x]);
                        tableData.add(colData);
                    }
                    
                    table.firstRow();
                    
                    for (int row = 0; row < rowCount; row++) {
                        
                        // Index of the current table's first column: with 5 columns after adding
                        // the second table's 3, the counter starts at 5 - 3 = 2.
                        int colCounter = tableData.size() - metaData.length;
                        
                        // Row values are appended in iteration order, so the nth value goes to the
                        // nth column of the current table.
                        for (Iterator<VariantData> iterator = table.getRowData().iterator(); iterator.hasNext();) {
                            VariantData variantData = iterator.next();                     
                            
                            String value = getRendereredValue(variantData);
                            tableData.get(colCounter).add(value);
                            colCounter++;
                        }
                        
                        table.nextRow();
                    }
                    resultModel.nextTable();
                }
            }
        } else {
            List<UserMessage> msgs = resultModel.getUserMessages();
            
            if (msgs != null && msgs.size() > 0) {
                strLastError = msgs.get(0).getText();
            }
        }
    }
    
    /**
     * Turns one cell into its display string according to its type. Numbers use the configured
     * format, dates use the date format, and conversion errors fall back to the raw value or "".
     */
    protected String getRendereredValue(VariantData data) {
        
        String result = null;
        Object realObject = null;
        boolean useUserLocale = false;
        // A date format set on the query wins; when it is empty, the component's own format is
        // used and the user locale flag is set.
        String dateFormat = query.getDateFormat();

        if (StringUtil.isNullOrEmpty(dateFormat)) {
            dateFormat = getDateFormat();
            useUserLocale = true;
        }

        String numberFormat = auditCommand.getNumberFormat();
        
        switch (data.getType()) {
        // Values that NumberUtils.isValid rejects show as "NA"; without a number format an integer
        // prints plainly, so 42 gives "42".
        case INTEGER:
        case BYTE:
            try {
                realObject = VariantDataUtil.isNull(data) ? null : data.intValue();
                
                if (NumberUtils.isValid(realObject)) {
                    if (StringUtil.isNullOrEmpty(numberFormat)) {
                        result = realObject.toString();
                    } else {
                        result = NumberUtils.formatNumber(realObject, getLocale(), numberFormat);
                    }
                } else {
                    result = "NA"; //$NON-NLS-1$
                }
            } catch (Exception e) {
                // If conversion fails, realObject is still null and the cell becomes ""; if
                // formatting fails, the unformatted value is used.
                result = (realObject == null) ? "" : realObject.toString(); //$NON-NLS-1$
            }
            break;
            
        // Unlike the other numeric types, doubles are always formatted, using the default pattern
        // when no format is set. The change only affects the local copy.
        case DOUBLE:
            try {
                realObject = VariantDataUtil.isNull(data) ? null : data.doubleValue();
                
                if (NumberUtils.isValid(realObject)) {                    
                    if (StringUtil.isNullOrEmpty(numberFormat)) {
                        numberFormat = DEFAULT_DOUBLE_FORMAT;
                    }
                    result = NumberUtils.formatNumber(realObject, getLocale(), numberFormat);
                } else {
                    result = "NA"; //$NON-NLS-1$
                }
            } catch (Exception e) {
                // ignore and leave result as is.
                result = (realObject == null) ? "" : realObject.toString(); //$NON-NLS-1$
            }
            break;
            
        case FLOAT:
            try {
                realObject = VariantDataUtil.isNull(data) ? null : data.floatValue();
                
                if (NumberUtils.isValid(realObject)) {
                    if (StringUtil.isNullOrEmpty(numberFormat)) {
                        result = realObject.toString();
                    } else {
                        result = NumberUtils.formatNumber(realObject, getLocale(), numberFormat);
                    }
                } else {
                    result = "NA"; //$NON-NLS-1$
                }
            } catch (Exception e) {
                result = (realObject == null) ? "" : realObject.toString(); //$NON-NLS-1$
            }
            break;
            
        // Null calendars are passed to the formatter as null; a failing conversion or format falls
        // back to "" or the raw object.
        case CALENDAR:
            try {
                realObject = VariantDataUtil.isNull(data) ? null : data.calendarValue();
                result = DateUtils.formatDateObject(realObject, getDateFormatter(dateFormat, useUserLocale));
            } catch (Exception e) {
                // ignore and leave result as is.
                result = (realObject == null) ? "" : realObject.toString(); //$NON-NLS-1$
            }
            break;
            
        case STRING:
            try {
                // Null strings show as "---" rather than being blank.
                result = VariantDataUtil.isNull(data) ? "---" : data.stringValue(); //$NON-NLS-1$
            } catch (DataConversionException e) {
                // realObject is never assigned in the string case, so a conversion error always
                // yields "".
                result = (realObject == null) ? "" : realObject.toString(); //$NON-NLS-1$
            }
            break;
            
        case LONG:
            try {
                realObject = VariantDataUtil.isNull(data) ? null : data.longValue();
                
                if (NumberUtils.isValid(realObject)) {
                    if (StringUtil.isNullOrEmpty(numberFormat)) {
                        result = realObject.toString();
                    } else {
                        result = NumberUtils.formatNumber(realObject, getLocale(), numberFormat);
                    }
                } else {
                    result = "NA"; //$NON-NLS-1$
                }
            } catch (Exception e) {
                // ignore and leave result as is.
                result = (realObject == null) ? "" : realObject.toString(); //$NON-NLS-1$
            }
            break;
        // Any other type returns null, which getValue and getValueByName present as "".
        default:
        }
        
        return result;
    }
    
    /**
     * Subtracts the zone's raw offset, and one more hour when the zone uses daylight time and the
     * shifted instant falls inside it. For example, a raw offset of 3600000 in summer removes
     * 7200000 ms in total.
     */
    private long adjustDate(long lDate) {
        TimeZone tz = getTimeZone();
        
        if (tz.useDaylightTime() && tz.inDaylightTime(new Date(lDate - tz.getRawOffset()))) {
            return (lDate - tz.getRawOffset() - 3600000L);
        }
        
        return lDate - tz.getRawOffset();
    }

    /**
     * Returns the number of columns.
     * 
     * @return the number of columns in the table data.
     */
    @Override
    public int getColumnCount() {

        // Counts columns across all loaded tables, not just the first.
        if (tableData == null) {
            return 0;
        }
        return tableData.size();
    }

    /**
     * Returns the description of a column based on the provided column id.
     * 
     * @param colId
     *            the index of the column starts at 1.
     * @return the description of the column.
     */
    @Override
    public String getColumnDescription(int colId) {

        if (tableData == null) {
            return ""; //$NON-NLS-1$
        }
        int nCols = tableData.size();

        if (colId > 0 && colId <= nCols) {
            // Element 0 of each column list is its MetaData; ids outside 1..n give "".
            MetaData col = (MetaData) (tableData.get(colId - 1)).get(0);
            return col.getColumnDescription();
        } else {
            return ""; //$NON-NLS-1$
        }
    }

    /**
     * Returns the index of the column that has the provided column name.
     * 
     * @param colName
     *            the name of the column to find.
     * @return the index of the column that has the provided column name or 0 if
     *         no such column exists.
     */
    @Override
    public int getColumnIndex(String colName) {

        if (tableData == null) {
            return 0;
        }
        int nCols = tableData.size();
        MetaData col = null;

        // Returns the first case-insensitive match as a 1-based index, so a name repeated across
        // tables resolves to its earliest column; a null name matches nothing and gives 0.
        for (int i=0; i<nCols; i++) {
            col = (MetaData) (tableData.get(i)).get(0);

            if (col.getColumnName().equalsIgnoreCase(colName)) {
                return i+1;
            }
        }

        return 0;
    }

    /**
     * Returns the name of the column based on the provided column id.
     * 
     * @param colId
     *            the index of the column starts at 1.
     * @return the name of the column.
     */
    @Override
    public String getColumnName(int colId) {

        if (tableData == null) {
            return ""; //$NON-NLS-1$
        }
        int nCols = tableData.size();

        if (colId > 0 && colId <= nCols) {
            return ((MetaData) tableData.get(colId-1).get(0)).getColumnName();
        } else {
            return ""; //$NON-NLS-1$
        }
    }

    /**
     * Returns the number of data rows in the provided column id.
     * 
     * @param colId
     *            the index of the column starts at 1.
     * @return the number of data rows in the column.
     */
    @Override
    public int getColumnRowCount(int colId) {

        if (tableData == null) {
            return 0;
        }        
        int nCols = tableData.size();

        if (colId > 0 && colId <= nCols) {
            ArrayList<Object> colData = tableData.get(colId - 1);
            // Subtracts one for the MetaData header element.
            return colData.size() - 1;
        } else {
            return 0;
        }
    }

    /**
     * Returns the number of data rows in the provided column name.
     * 
     * @param colName
     *            the name of the column.
     * @return the number of data rows in the column.
     */
    @Override
    public int getColumnRowCountByName(String colName) {

        if (tableData == null) {
            return 0;
        }       
        // The name lookup returns 0 when the name is not found, which fails the range check below
        // and gives 0.
        int colId = getColumnIndex(colName);
        int nCols = tableData.size();

        if (colId > 0 && colId <= nCols) {
            ArrayList<Object> colData = tableData.get(colId - 1);
            return colData.size() - 1;
        } else {
            return 0;
        }
    }

    /**
     * Returns the data type of the column.
     * 
     * @param colId
     *            the index of the column starts at 1.
     * @return the data type of the column.
     */
    @Override
    public int getColumnType(int colId) {

        if (tableData == null) {
            return 0;
        }
        int nCols = tableData.size();

        if (colId > 0 && colId <= nCols) {
            MetaData col = (MetaData) (tableData.get(colId - 1)).get(0);
            // Reports the SQL type code held in the column's metadata; unknown ids give 0.
            return col.getSQLDataType();
        } else {
            return 0;
        }
    }

    /**
     * Returns the status message from the last command.
     * 
     * @return a message from the last command, blank if message not set.
     */
    @Override
    public String getCommandMessageReturn() {

        // Lazy fill: the first call made while returnMessage is null reads the value from
        // auditCommand and caches it; later calls return the cache until setCommandMessageReturn
        // replaces it.
        if (auditCommand != null && returnMessage == null) {
            returnMessage = auditCommand.getCommandMessageReturn();
        }

        return returnMessage;
    }

    @Override
    public iCommandComponent getCommandObject() {
        //return the iCommand Java Object.
        return auditCommand;
    }
 
    /**
     * Returns the value of the first row for the column based on the provided
     * column name.
     * 
     * @param colName
     *            the name of the column.
     * @return the value of the first row of the column or a blank string if
     *         value is null.
     */
    @Override
    public String getFirstValue(String colName) {

        // Row 1 is the first data row, because index 0 holds the column's metadata.
        return getValueByName(colName, 1);
    }

    /**
     * Get the last error message or blank if no error.
     * @return the last error message
     */
    @Override
    public String getLastError() {

        return strLastError;
    }

    /**
     * Returns the number of data rows.
     * 
     * @return the number of data rows in the table data.
     */
    @Override
    public int getRowCount() {

        if (tableData == null) {
            return 0;
        }

        // Uses only the first column's length; columns from a later table can hold a different
        // number of rows, which getColumnRowCount reports per column.
        if (tableData.size() >= 1) {
            return tableData.get(0).size() - 1;       	
        } else {
            return 0;
        }
    }

    /**
     * Returns the data value of the provided column id and row.
     * 
     * @param col
     *            the index of the column starts at 1
     * @param row
     *            the index of the row starts at 1.
     * @return the data value of the cell or a blank string if value is null.
     */
    @Override
    public String getValue(int col, int row) {

        int nCols = tableData.size();

        if (col > 0 && col <= nCols) {
            // The row limit is checked against this column's own length, so a short column returns
            // "" for rows past its end.
            int nRows = getColumnRowCount(col);
            
            if (row > 0 && row <= nRows) {
                ArrayList<Object> colData = tableData.get(col - 1);
                // Cells hold the strings built by getRendereredValue; a null cell returns "".
                return (colData.get(row) != null) ? colData.get(row).toString() : ""; //$NON-NLS-1$
            } else {
                return ""; //$NON-NLS-1$
            }
        } else {
            return ""; //$NON-NLS-1$
        }
    }

    /**
     * Returns the data value of the provided column name and row.
     * 
     * @param colName
     *            the name of the column
     * @param row
     *            the index of the row starts at 1.
     * @return the data value of the cell or a blank string if value is null.
     */
    @Override
    public String getValueByName(String colName, int row) {

        // An unknown name yields index 0, which fails the range check and returns "".
        int col = getColumnIndex(colName);
        int nCols = tableData.size();

        if (col > 0 && col <= nCols) {
            int nRows = getColumnRowCount(col);

            if (row > 0 && row <= nRows) {
                ArrayList<Object> colData = tableData.get(col - 1);
                return (colData.get(row) != null) ? colData.get(row).toString() : ""; //$NON-NLS-1$
            } else {
                return ""; //$NON-NLS-1$
            }
        } else {
            return ""; //$NON-NLS-1$
        }
    } 

    /**
     * Sets the command return message.
     * 
     * @param message
     *            the message to set.
     */
    @Override
    public void setCommandMessageReturn(String message) {

        // Setting null makes the next getCommandMessageReturn read from auditCommand again.
        returnMessage = message;
    }

    @Override
    public Component getDisplayComponent() {
        // Returns a new empty panel on each call, so the component has no visible content of its
        // own.
        return new JPanel();
    }

    @Override
    public boolean isAccessibility() {
        return super.isAccessibility();
    }

    /**
     * Passes the setting straight through from auditCommand.
     */
    public boolean isRemoveExtraRows() {
        return auditCommand.isRemoveExtraRows();
    }
}
