/*
 * Holds one transaction's definition and run state. That covers its name, path, roles, version and
 * metadata attributes, the Transaction, Local, Inline, Persistent and action contexts, a GUI
 * layout, and debugging data (session id, breakpoints). The step tree comes from Sequence, and its
 * first step is treated as the root. getActionMap walks that tree depth-first and gathers every
 * Action by name, and clearActionState uses it to reset each action. The breakpoint map is created
 * lazily, so it stays null until a write or getBreakpointMap needs it.
 */
package com.sap.xmii.xacute.core;

import com.sap.xmii.bls.engine.debugging.Breakpoint;
import com.sap.xmii.bls.gui.workbench.core.ActionState;
import com.sap.xmii.common.ServiceConnection;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Transaction extends Sequence implements Serializable	{
    
    public static final String DESCRIPTION_ATTRIBUTE = "Description";
    public static final String CREATEDBY_ATTRIBUTE = "CreatedBy";
    public static final String CREATIONDATE_ATTRIBUTE = "CreationDate";
    public static final String COMMENTS_ATTRIBUTE = "Comments";
    public static final String CATEGORY_ATTRIBUTE = "Category";
    public static final String STATUS_ATTRIBUTE = "Status";
    public static final String LASTEDITEDBY_ATTRIBUTE = "LastEditedBy";
    public static final String LASTEDITEDDATE_ATTRIBUTE = "LastEditedDate";

    // List of predefined Attributes
    public static String [] PREDEFINED_ATTRIBUTES =
    {
        DESCRIPTION_ATTRIBUTE,
        CREATEDBY_ATTRIBUTE,
        CREATIONDATE_ATTRIBUTE,
        COMMENTS_ATTRIBUTE,
        CATEGORY_ATTRIBUTE,
        STATUS_ATTRIBUTE,
        LASTEDITEDBY_ATTRIBUTE,
        LASTEDITEDDATE_ATTRIBUTE
    };

    private boolean readonly = false;

    private String	_name = "";
    /**
     * The full transaction path.
     */
    private String	_fullpath = "";
    private String	_readerroles = "";
    private String	_writerroles = "";

    private int	_version = 0;

    /**
     * Of the five contexts, the constructor names only _ctx and _local; the others keep Context's
     * default name.
     */
    private Context _ctx = new Context();
    private Context _actions = new Context();
    private Context _local = new Context();
    private Context _inline = new Context();
    private Context _persistent = new Context();
    
    private GUILayout _layout = new GUILayout();
 
    // Transaction metadata kept as generic attributes (see PREDEFINED_ATTRIBUTES).
    private Context _attributes = new Context();
    
    /**
     * Stays null until setServiceConnection is called.
     */
    private ServiceConnection _serviceConnection = null;
    
    /**
     * Defaults: the engine user name, a session id of -1 when no debug session is set, and debug
     * mode on.
     */
    private String username = "XacuteEngine";
    private long debugSessionId = -1;
    private boolean debugMode = true;

    /**
     * Stays null until getBreakpointMap, setBreakpoint or removeBreakpoint creates it; a TreeMap
     * keeps the breakpoints sorted by key.
     */
    private TreeMap<String, Breakpoint> breakpointMap;
    
	public Transaction	()	{
		super();

		_ctx.setName("Transaction");
		_local.setName("Local");
	}
    
	public Context getTransactionAttributes()	{
		return _attributes;
	}

	public void setTransactionAttributes(Context value)	{
		_attributes = value;
	}

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public void setName(String value) {
        this._name = value;
    }

	public ServiceConnection getServiceConnection() {
		return _serviceConnection;
	}

	public void setServiceConnection(ServiceConnection _conn) {
		this._serviceConnection = _conn;
	}

	public String getReaderRoles()	{
		return _readerroles;
	}

	public void setReaderRoles(String value) {
		this._readerroles = value;
	}

	public String getWriterRoles() {
		return _writerroles;
	}

	public void setWriterRoles(String value) {
		this._writerroles = value;
	}

	public int getVersion() {
		return _version;
	}

	public void setVersion(int value) {
		this._version = value;
	}

	public Context getContext() {
		return _ctx;
	}

	public void setContext(Context value) {
		_ctx = value;
	}

	public Context getLocal() {
		return _local;
	}

	public void setLocal(Context value) {
		_local = value;
	}

	public GUILayout getLayout() {
		return _layout;
	}

	public void setLayout(GUILayout value) {
		_layout = value;
	}

	public Context getActions() {
		return _actions;
	}

	public void setActions(Context value) {
		_actions = value;
	}

    /** Returns the first step of the Transaction as its root sequence. */
    public Sequence getRoot() {
	    // Expects step 0 to be a Sequence; any other step type makes this cast throw
	    // ClassCastException.
	    return (Sequence) getSteps().getStep(0);
    }
    
	/** Returns the Steps from the target step up to, but excluding, the root. */
    public Steps getPathForStep(Step targetStep) {
        // Walks parent links upward from the target and stops before the first step that has no
        // parent. For C under B under root A, it adds C, moves to B, adds B, moves to A, and
        // stops, giving [C, B]. A target with no parent gives an empty Steps.
        Steps sequencePath = new Steps();
        Step stepPointer = targetStep;
        if (targetStep.HasParent()) {
            do {
                sequencePath.add(stepPointer);
                stepPointer = stepPointer.getParent();
            } while (stepPointer.HasParent());
        }
        return sequencePath;
    }

    /** Allows to check if the given attribute is predefined by the Transaction or custom. */
    public static boolean IsPredefinedAttribute(String Name)
	{
		// Linear, case-sensitive match against the eight names; a null Name returns false because
		// equals(null) is false.
		int nPredefined = PREDEFINED_ATTRIBUTES.length;
		for(int i = 0; i < nPredefined; i++)
		{
			if(PREDEFINED_ATTRIBUTES[i].equals(Name))
				return true;
		}

		return false;
	}

	/**
	 * @return the username
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * @param string the username to set
	 */
	public void setUsername(String string) {
		this.username = string;
	}

	/**
	 * @return the fullPath
	 */
	public String getFullPath() {
		return _fullpath;
	}

	/**
	 * @param fullPath the fullPath to set
	 */
	public void setFullPath(String fullPath) {
		this._fullpath = fullPath;
	}

	public void setReadonly(boolean readonly) {
		this.readonly = readonly;
	}

	public boolean getReadonly() {
		return readonly;
	}
	
	public Context getInline() {
		return _inline;
	}

	public void setInline(Context context) {
		_inline = context;
	}

	public Context getPersistent() {
		return _persistent;
	}

	public void setPersistent(Context context) {
		_persistent = context;
	}

	public boolean isDebugMode() {
		return debugMode;
	}

	public void setDebugMode(boolean debugMode) {
		// Turning debug mode off also resets the session id to -1, while turning it on leaves any
		// existing id in place.
		if (!debugMode) {
			debugSessionId = -1;
		}
		this.debugMode = debugMode;
	}

	public Set<String> getActionNames() {
		Set<String> actionNames = new HashSet<String>();
		// Null items are skipped, and actions sharing a name collapse into one entry in the set.
		for (int i = 0; i < this._actions.size(); i++) {
			ContextItem item = this._actions.getContextItem(i);
			if (item != null) {
				actionNames.add(item.getName());
			}
		}
		return actionNames;
	}

	/**
	 * Depth-first walk. The three instanceof checks are independent, so a step matching more than
	 * one type goes through each branch. When two actions share a name, the one visited later
	 * replaces the earlier one in the map.
	 */
	private static void recursiveLookupOfActions(Map<String, Action> actionMap, Step step) {
		if (actionMap != null) {
			if (step instanceof Action) {
				Action action = (Action) step;
				String name = action.getName();
				actionMap.put(name, action);
			}
			if (step instanceof ActionSequence) {
				ActionSequence seq = (ActionSequence) step;
				ActionList actions = seq.getActions();
				for (Action action : actions) {
					recursiveLookupOfActions(actionMap, action);
				}
			}
			if (step instanceof Sequence) {
				Sequence seq = (Sequence) step;
				Steps steps = seq.getSteps();
				for (int i = 0; i < steps.size(); i++) {
					recursiveLookupOfActions(actionMap, steps.getStep(i));
				}
			}
		}
	}

	public Map<String, Action> getActionMap() {
		Map<String, Action> actionMap = new HashMap<String, Action>();
		// Starts the walk at getRoot, so any step not reachable from step 0 is left out.
		recursiveLookupOfActions(actionMap, this.getRoot());
		return actionMap;
	}

	public TreeMap<String, Breakpoint> getBreakpointMap() {
		// Returns the live map, so callers that change it change this transaction's breakpoints.
		if (breakpointMap == null) {
			breakpointMap = new TreeMap<String, Breakpoint>();
		}
		return breakpointMap;
	}

	public Breakpoint getBreakpoint(final String key) {
		// A read never creates the map; it returns null both when the map is absent and when the
		// key is missing.
		if (breakpointMap != null) {
			return breakpointMap.get(key);
		}
		return null;
	}

	public void setBreakpoint(final String name, final Breakpoint bk) {
		if (breakpointMap == null) {
			breakpointMap = new TreeMap<String, Breakpoint>();
		}
		breakpointMap.put(name, bk);
	}

	public void removeBreakpoint(final String name) {
		// Creates an empty map if none exists, so after this call the map is never null.
		if (breakpointMap == null) {
			breakpointMap = new TreeMap<String, Breakpoint>();
		}
		breakpointMap.remove(name);
	}

	/**
	 * Replaces the map reference; passing null is allowed, and a later getter or setter creates a
	 * fresh map.
	 */
	public void setBreakpointMap(final TreeMap<String, Breakpoint> breakpointMap) {
		this.breakpointMap = breakpointMap;
	}

	public void setDebugSession(final long id) {
		debugSessionId = id;
	}

	public long getDebugSession() {
		return debugSessionId;
	}

	public void clearBreakpointMap() {
		// Empties the existing map and keeps the same instance; it does nothing while the map is
		// still null.
		if (breakpointMap != null) {
			breakpointMap.clear();
		}
	}

	public void clearActionState() {
		// Resets only the actions kept in getActionMap, meaning one per distinct name, setting the
		// iteration to 0 and the state to NOT_EXECUTED_YET.
		Map<String, Action> actionMap = getActionMap();
		Iterator<Action> iter = actionMap.values().iterator();
		while (iter.hasNext()) {
			Action action = iter.next();
			action.setIteration(0);
			action.setState(ActionState.NOT_EXECUTED_YET);
		}
	}
    
}
