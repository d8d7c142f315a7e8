/*
 * Parses one line of an administration command language into a command type plus the values it
 * carries: user name, password, user key, admin flag, trace layer and level, or a protocol handler
 * command. parseAdminCMD clears all result fields and splits the text on whitespace. The first
 * keyword then picks a branch that checks the remaining keywords in a fixed order through
 * nextToken, verifyToken and nextIdentifier. Keywords match in any case through the static
 * adminCmds and traceCmds maps. Callers read the results through the getters after a successful
 * parse; any syntax error is raised as ProtocolHandlerException.
 */
package com.sap.hana.dbprovider.util;

import com.sap.hana.dbprovider.exception.ProtocolHandlerException;

import java.util.HashMap;
import java.util.Locale;
import java.util.StringTokenizer;

public class AdminCMDParser
{
    // Keywords of the admin command language
    enum adminCmdEnum {CREATE, USER, PASSWORD, DROP, ALTER, ADMIN, UNKNOWN, 
                        SET, UNSET, TRACE, LEVEL, EXECUTE, PROTOCOLHANDLER, COMMAND, GET, LOG, FILE};

    /**
     * Result of parseAdminCMD; the first keyword selects it, except SET, which becomes SET_TRACE
     * when TRACE follows and CREATE_USER_KEY otherwise.
     */
    public enum CommandTypeEnum {CREATE_USER, DROP_USER, ALTER_USER, 
                                CREATE_USER_KEY, DROP_USER_KEY, UNKNOWN,
                                SET_TRACE, EXECUTE_PROT_CMD, GET_LOG_FILE};

    public enum TraceLayerEnum {DEFAULT, PROTOCOL, COMMUNICATION, PROTOCOLHANDLER};
    
    
    /**
     * Maps upper-case keyword text to its enum; lookups upper-case the input first with
     * Locale.ENGLISH, so "create" and "Create" both match CREATE.
     */
    static HashMap<String, adminCmdEnum> adminCmds = new HashMap<String, adminCmdEnum>();
    /**
     * Trace layer names accepted after SET TRACE; PROTOCOLHANDLER is in both maps, but each map is
     * consulted only where its kind of token is expected.
     */
    static HashMap<String, TraceLayerEnum> traceCmds = new HashMap<String, TraceLayerEnum>();
    
    static 
    {
        adminCmds.put("CREATE", adminCmdEnum.CREATE);
        adminCmds.put("USER", adminCmdEnum.USER);
        adminCmds.put("PASSWORD", adminCmdEnum.PASSWORD);
        adminCmds.put("DROP", adminCmdEnum.DROP);
        adminCmds.put("ALTER", adminCmdEnum.ALTER);
        adminCmds.put("ADMIN", adminCmdEnum.ADMIN);
        adminCmds.put("SET", adminCmdEnum.SET);
        adminCmds.put("UNSET", adminCmdEnum.UNSET);
        adminCmds.put("TRACE", adminCmdEnum.TRACE);
        adminCmds.put("LEVEL", adminCmdEnum.LEVEL);
        adminCmds.put("EXECUTE", adminCmdEnum.EXECUTE);
        adminCmds.put("PROTOCOLHANDLER", adminCmdEnum.PROTOCOLHANDLER);
        adminCmds.put("COMMAND", adminCmdEnum.COMMAND);
        adminCmds.put("GET", adminCmdEnum.GET);
        adminCmds.put("LOG", adminCmdEnum.LOG);
        adminCmds.put("FILE", adminCmdEnum.FILE);
        
        traceCmds.put("DEFAULT", TraceLayerEnum.DEFAULT);
        traceCmds.put("PROTOCOL", TraceLayerEnum.PROTOCOL);
        traceCmds.put("COMMUNICATION", TraceLayerEnum.COMMUNICATION);
        traceCmds.put("PROTOCOLHANDLER", TraceLayerEnum.PROTOCOLHANDLER);
                    
    }
    
    private String m_adminCMD;          // the payload command
    private String m_username;           // the user name
    private String m_password;           // the password 
    private String m_userkey;
    private boolean m_admin;
    /**
     * When false, CREATE USER ... ADMIN is rejected; the no-argument constructor sets it to true.
     */
    private boolean m_commandLineMode;
    
    private TraceLayerEnum m_traceLayer;
    /**
     * Set only by SET TRACE, where it is parsed from the token after LEVEL.
     */
    private int m_traceLevel;
    private String m_protocolHandlerCommand;
    
    private CommandTypeEnum m_commandType;
    
    public AdminCMDParser(boolean commandLineMode)
    {
        m_commandLineMode = commandLineMode;
    }

    public AdminCMDParser()
    {
        this(true);
    }
    
    public CommandTypeEnum parseAdminCMD (String adminCmd) throws ProtocolHandlerException
    {
        // Every result field is cleared first so a reused parser never reports values from an
        // earlier command; a command that fails partway may still leave fields set by the steps
        // that succeeded.
        m_adminCMD = adminCmd;
        m_password = null;
        m_username = null;
        m_admin = false;
        m_userkey = null;
        m_traceLayer = null;
        m_traceLevel = 0;
        m_protocolHandlerCommand = null;
        
        // After a failure getCommandType returns the type of the branch reached, or null if the
        // first keyword itself was rejected.
        setCommandType(null);
        
        // The default delimiters split on spaces, tabs and line breaks, so runs of whitespace act
        // as one separator and empty input yields no tokens.
        StringTokenizer st = new StringTokenizer(m_adminCMD);
        
        //-----------------------------------------------------
        // 1st keyword determines the type of admin command
        // that follows. CREATE, DROP, ALTER, SET, UNSET, GET, EXECUTE 
        //-----------------------------------------------------
        adminCmdEnum token = nextToken(st);
        // An empty command makes nextToken throw before this switch; a valid keyword that cannot
        // start a command, such as USER, reaches the default branch.
        switch (token)
        {
            case EXECUTE: 
                    setCommandType(CommandTypeEnum.EXECUTE_PROT_CMD);
                    verifyToken(nextToken(st), adminCmdEnum.PROTOCOLHANDLER, "PROTOCOLHANDLER");
                    verifyToken(nextToken(st), adminCmdEnum.COMMAND, "COMMAND");
                    
                    // Get the rest of all tokens
                    if (!st.hasMoreTokens())
                        throw new ProtocolHandlerException("Invalid end of administration command. A command was expected in " + adminCmd, false);
                    // Rejoins the remaining tokens with single spaces and keeps their case, e.g.
                    // "EXECUTE PROTOCOLHANDLER COMMAND  show   status" yields "show status".
                    String delim = "";
                    StringBuffer sb = new StringBuffer();
                    do {
                        sb.append(delim);
                        sb.append(st.nextToken());
                        delim = " ";
                    } while (st.hasMoreTokens());
                    
                    m_protocolHandlerCommand = sb.toString();
                    return getCommandType();

                    
            case GET:   setCommandType(CommandTypeEnum.GET_LOG_FILE);
                        verifyToken(nextToken(st), adminCmdEnum.LOG, "LOG");
                        verifyToken(nextToken(st), adminCmdEnum.FILE, "FILE");
                        if (st.hasMoreTokens())
                            throw new ProtocolHandlerException("Invalid end of administration command. Unexpected keyword " + st.nextToken() + " in " + adminCmd, false);
                        return getCommandType();
                    
            case SET:   setCommandType(CommandTypeEnum.CREATE_USER_KEY);
                        
                        // Read as an identifier rather than a keyword so any user key is accepted
                        // here; upper-casing it lets TRACE match in any case, and the key stored
                        // below keeps that upper-case form.
                        String nextSymbol = nextIdentifier(st).toUpperCase(Locale.ENGLISH);
                        
                        // could be trace
                        if (matchToken(nextSymbol) == adminCmdEnum.TRACE)
                        {
                            setCommandType(CommandTypeEnum.SET_TRACE);
                            // Layer names come from traceCmds, not adminCmds, e.g. "SET TRACE
                            // protocol LEVEL 3" gives PROTOCOL and level 3.
                            m_traceLayer = nextTraceLayerToken(st);
                            verifyToken(nextToken(st), adminCmdEnum.LEVEL, "LEVEL");
                            nextSymbol = nextIdentifier(st);
                            // Levels above 9 are rejected; that error, thrown inside the try, is
                            // caught by the catch below and rethrown with the raw token text, the
                            // same message a non-number such as "high" gets from a failed
                            // parseInt.
                            try {
                                m_traceLevel = Integer.parseInt(nextSymbol);
                                if (m_traceLevel > 9)
                                    throw new ProtocolHandlerException("Invalid trace level " + m_traceLevel + " in " + adminCmd, false);
                            } catch (Exception e) {throw new ProtocolHandlerException("Invalid trace level " + nextSymbol + " in " + adminCmd, false); }
                        }
                        else
                        {
                            // Any word other than TRACE is taken as the user key, e.g. "SET mykey
                            // USER bob PASSWORD Secret" stores MYKEY, BOB and Secret.
                            m_userkey = nextSymbol;
                            verifyToken(nextToken(st), adminCmdEnum.USER, "USER");    

                            // User names are upper-cased while passwords keep their case.
                            m_username = nextIdentifier(st).toUpperCase(Locale.ENGLISH);

                            verifyToken(nextToken(st),adminCmdEnum.PASSWORD, "PASSWORD");

                            m_password = nextIdentifier(st);
                        }

                        // Each branch ends by rejecting trailing tokens, so extra words are
                        // reported rather than ignored.
                        if (st.hasMoreTokens())
                            throw new ProtocolHandlerException("Invalid end of administration command. Unexpected keyword " + st.nextToken() + " in " + adminCmd, false);

                        return getCommandType();
                        
            case CREATE: setCommandType(CommandTypeEnum.CREATE_USER);
                        
                        verifyToken(nextToken(st),adminCmdEnum.USER, "USER");
                       
                        m_username = nextIdentifier(st).toUpperCase(Locale.ENGLISH);

                        verifyToken(nextToken(st),adminCmdEnum.PASSWORD, "PASSWORD");

                        m_password = nextIdentifier(st);
                        
                        // The only optional trailing token is ADMIN; another keyword fails
                        // verifyToken and a non-keyword fails inside nextToken.
                        if (st.hasMoreTokens()) {
                            adminCmdEnum tok = nextToken(st);
                            verifyToken(tok, adminCmdEnum.ADMIN, "ADMIN");
                            // Checked after ADMIN is confirmed, so only an actual admin request is
                            // refused outside command-line mode.
                            if (!m_commandLineMode)
                                throw new ProtocolHandlerException("Admin user can only be created from command line." ,false);
                            m_admin = true;
                        }
                        if (st.hasMoreTokens())
                            throw new ProtocolHandlerException("Invalid end of administration command. Unexpected keyword " + st.nextToken() + " in " + adminCmd, false);

                        return getCommandType();

            case UNSET: setCommandType(CommandTypeEnum.DROP_USER_KEY);
            
                        // Unlike SET, the user key here is stored exactly as typed.
                        m_userkey = nextIdentifier(st);
                        verifyToken(nextToken(st),adminCmdEnum.USER, "USER");
                        m_username = nextIdentifier(st).toUpperCase(Locale.ENGLISH);
                        
                        if (st.hasMoreTokens())
                            throw new ProtocolHandlerException("Invalid end of administration command. Unexpected keyword " + st.nextToken() + " in " + adminCmd, false);

                        return getCommandType();
                        
            case DROP: 	setCommandType(CommandTypeEnum.DROP_USER);
                        
                        verifyToken(nextToken(st),adminCmdEnum.USER, "USER");
                        m_username = nextIdentifier(st).toUpperCase(Locale.ENGLISH);
                        
                        if (st.hasMoreTokens())
                            throw new ProtocolHandlerException("Invalid end of administration command. Unexpected keyword " + st.nextToken() + " in " + adminCmd, false);

                        return getCommandType();
            		
            case ALTER: setCommandType(CommandTypeEnum.ALTER_USER);
                        
                        verifyToken(nextToken(st),adminCmdEnum.USER, "USER");
                        
                        m_username = nextIdentifier(st).toUpperCase(Locale.ENGLISH);
                        verifyToken(nextToken(st),adminCmdEnum.PASSWORD, "PASSWORD");
                        m_password = nextIdentifier(st);
                        
                        if (st.hasMoreTokens())
                            throw new ProtocolHandlerException("Invalid end of administration command. Unexpected keyword " + st.nextToken() + " in " + adminCmd, false);

                        return getCommandType();

            default: throw new ProtocolHandlerException("Invalid administration command. " + m_adminCMD ,false);
        }
    }
    
    /**
     * Shared check for fixed keywords; the string argument is used only in the error text.
     */
    private void verifyToken(adminCmdEnum token, adminCmdEnum expectedToken, String expectedString) throws ProtocolHandlerException
    {
        if (token != expectedToken)
            throw new ProtocolHandlerException("Invalid administration command. Missing keyword " + expectedString + " in " + m_adminCMD, false);
    }
    
    /**
     * Returns the next raw token without keyword lookup, for user names, passwords, keys and
     * numbers; running out of tokens is an error.
     */
    private String nextIdentifier(StringTokenizer st) throws ProtocolHandlerException
    {
        if (st.hasMoreTokens()) 
            return st.nextToken();
        throw new ProtocolHandlerException("Invalid end of administration command. " + m_adminCMD, false);
    }
    
    /**
     * Unlike nextToken, returns null for an unknown word instead of throwing, so SET can test for
     * TRACE without rejecting an arbitrary user key.
     */
    private adminCmdEnum matchToken(String st) throws ProtocolHandlerException
    {
        String tokenStr = st.toUpperCase(Locale.ENGLISH);
        adminCmdEnum token = adminCmds.get(tokenStr);
        return token;
    }
    
    /**
     * Consumes one token and requires it to be a known keyword; free-form values such as user
     * names must go through nextIdentifier instead.
     */
    private adminCmdEnum nextToken(StringTokenizer st) throws ProtocolHandlerException
    {
        if (st.hasMoreTokens())
        {
            String tokenStr = st.nextToken().toUpperCase(Locale.ENGLISH);
            adminCmdEnum token = adminCmds.get(tokenStr);
            if (token == null)
                throw new ProtocolHandlerException("Invalid keyword " + tokenStr + " found in command " + m_adminCMD + ".", false);
            return token;
        }
        else
            throw new ProtocolHandlerException("Invalid end of administration command. " + m_adminCMD, false);
    }
    
    private TraceLayerEnum nextTraceLayerToken(StringTokenizer st) throws ProtocolHandlerException
    {
        if (st.hasMoreTokens())
        {
            String tokenStr = st.nextToken().toUpperCase(Locale.ENGLISH);
            TraceLayerEnum token = traceCmds.get(tokenStr);
            if (token == null)
                throw new ProtocolHandlerException("Invalid keyword " + tokenStr + " found in command " + m_adminCMD + ".", false);
            return token;
        }
        else
            throw new ProtocolHandlerException("Invalid end of administration command. " + m_adminCMD, false);
    }

    public String getUserName()
    {
        return m_username;
    };
    
    public String getPassword()
    {
        return m_password;
    }
    
    public boolean isAdminUser()
    {
        return m_admin;
    }
    
    public String getUserkey()
    {
        return m_userkey;
    }
    
    public TraceLayerEnum getTraceLayer()
    {
        return m_traceLayer;
    }
    
    public int getTraceLevel()
    {
        return m_traceLevel;
    }
    
    public String getProtocolHandlerCommand()
    {
        return m_protocolHandlerCommand;
    }
    
    public CommandTypeEnum getCommandType()
    {
        return m_commandType;
    }
    
    /**
     * Private, so only parseAdminCMD decides the type.
     */
    private void setCommandType(CommandTypeEnum commandType)
    {
        m_commandType = commandType;
    }

}
