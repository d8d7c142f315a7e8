package com.sap.xmii.bls.engine.debugging;

import com.sap.lhcommon.common.LogEntry;
import com.sap.xmii.bls.engine.debugging.commands.IDebugCommand;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Container for various debugging parameters that are returned during status communication
 * between debugging clients and the debugger.
 */
public class DebugStatusDetails implements Serializable {
    /**
     * Serialized form identifier; changing it breaks deserialization of details objects sent
     * between debugging clients and the debugger.
     */
    private static final long serialVersionUID = 5231964630145446041L;

    /**
     * Only the five-argument constructor sets this to true; the single-id constructor yields an
     * object whose lists are all null.
     */
    private final boolean isValid;
    /**
     * Lists are kept as passed, not copied, so later changes by the caller show through the
     * getters.
     */
    private ArrayList <DebugStatusInfo> history;
    private ArrayList <ActionImage> actions;
    private ArrayList <MemoryImage> memory;
    private ArrayList <BreakpointImage> breakpoints;
    private ArrayList <IDebugCommand> commands;
    private ArrayList <LogEntry> logs;
    private final long id;


    /**
     * Creates a new invalid details object.
     *
     * @param id Unique identifier of the corresponding transaction.
     */
    public DebugStatusDetails (long id) {
        // An invalid object carries only the id, so callers must check isValid before reading any
        // list.
        this.isValid = false;
        this.id = id;
        this.history = null;
        this.actions = null;
        this.memory = null;
        this.breakpoints = null;
        this.commands = null;
        this.logs = null;
    }


    /**
     * Creates a new valid details object.
     *
     * @param id Unique identifier of the corresponding transaction.
     * @param status Executed status transitions.
     * @param actions Executed actions.
     * @param memory Context variables.
     * @param logs Log entries of the corresponding transaction.
     */
    public DebugStatusDetails (
                    long id,
                    ArrayList <DebugStatusInfo> status,
                    ArrayList <ActionImage> actions,
                    ArrayList <MemoryImage> memory,
                    ArrayList <LogEntry> logs
                    ) {
        this.isValid = true;
        this.id = id;
        this.history = status;
        this.actions = actions;
        this.memory = memory;
        // Breakpoints and commands start null even for valid details and are filled only through
        // the attach methods.
        this.breakpoints = null;
        this.commands = null;
        this.logs = logs;
    }


    /**
     * Retrieves the validity of this status object.
     *
     * @return True if status object is valid, otherwise false.
     */
    public boolean isValid () {
        return isValid;
    }


    /**
     * Retrieves the unique identifier of the corresponding transaction.
     *
     * @return Unique identifier
     */
    public long getId () {
        return id;
    }


    /**
     * Retrieves executed status transitions.
     *
     * @return Executed status transitions
     */
    public List <DebugStatusInfo> getStatusHistory () {
        // Returns null for invalid details; for valid ones, whatever list the constructor
        // received, which may itself be null.
        return this.history;
    }


    /**
     * Retrieves the executed actions.
     *
     * @return Executed actions
     */
    public List <ActionImage> getActionHistory () {
        return actions;
    }


    /**
     * Retrieves the previous states of context variables.
     *
     * @return Previous variable states
     */
    public List <MemoryImage> getVariableHistory () {
        return memory;
    }


    /**
     * Retrieves the currently set breakpoints of this transaction.
     *
     * @return Current breakpoints
     */
    public List <BreakpointImage> getBreakpoints () {
        // Stays null until attachBreakpoints is called, whatever the validity of the object.
        return breakpoints;
    }


    /**
     * Retrieves debug commands that were previously issued by the client.
     *
     * @return Previous commands
     */
    public List <IDebugCommand> getCommands () {
        return commands;
    }


    /**
     * Retrieves log entries of the transaction.
     *
     * @return Log entries
     */
    public List <LogEntry> getLogs () {
        return this.logs;
    }


    /**
     * Sets breakpoints of this transaction.
     *
     * @param breakpoints Breakpoints to set
     */
    public void attachBreakpoints (ArrayList <BreakpointImage> breakpoints) {
        // Replaces any earlier list rather than merging; passing null clears it.
        this.breakpoints = breakpoints;
    }


    /**
     * Attaches list of debug commands of this transaction.
     *
     * @param commands Commands to set
     */
    public void attachCommands (ArrayList <IDebugCommand> commands) {
        // Replaces any earlier list rather than merging; passing null clears it.
        this.commands = commands;
    }
}
