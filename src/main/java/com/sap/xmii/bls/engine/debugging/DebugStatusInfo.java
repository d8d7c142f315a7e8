package com.sap.xmii.bls.engine.debugging;

import com.sap.xmii.bls.engine.exceptionhandling.ExceptionPayload;
import com.sap.xmii.bls.engine.exceptionhandling.ExceptionType;
import com.sap.xmii.bls.sdk.TransactionStates;

import java.io.Serializable;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Container class to store debug status data of action node execution contexts.
 */
public class DebugStatusInfo implements Serializable {

    /**
     * Serialized form identifier; keep it stable while stored or transmitted instances may exist.
     */
    private static final long serialVersionUID = 8386842673236583369L;

    private final TransactionStates status;
    /**
     * Two clocks are kept: a wall-clock Calendar for display and a System.nanoTime value for
     * ordering; the nanoTime value is meaningful only against other nanoTime readings from the
     * same JVM.
     */
    private final Calendar time;
    private final long timestamp;
    private final ExceptionType exceptionType;
    private final String exceptionActionType;
    private final String exceptionAction;
    private final String statusMessage;


    /**
     * Creates a DebugStatusInfo instance for tracing purposes.
     *
     * @param state State transition.
     * @param message State message.
     */
    public DebugStatusInfo (TransactionStates state, String message) {
        // Both clocks are read at construction, so this records when the info object was created.
        this.time = new GregorianCalendar();
        this.timestamp = System.nanoTime();
        this.status = state;
        this.statusMessage = message;
        this.exceptionActionType = null;
        this.exceptionAction = null;
        // Non-exception entries report UNKNOWN_TYPE rather than null, so getExceptionType never
        // returns null from this constructor.
        this.exceptionType = ExceptionType.UNKNOWN_TYPE;
    }


    /**
     * Creates a valid status info object.
     *
     * @param time The incoming time of this transition (as wall-clock time).
     * @param timestamp The uptime timestamp at which this transition was initiated.
     * @param state Transaction state of this transition.
     * @param exception Exception payload if the transition is an exception.
     */
    public DebugStatusInfo (Calendar time, long timestamp, TransactionStates state, ExceptionPayload exception) {
        this.time = time;
        this.timestamp = timestamp;
        // The state is taken as given even when an exception payload is present; it is not forced
        // to EXCEPTION here.
        this.status = state;

        //If exception is set, attach info of exception.
        if (exception != null) {
            this.statusMessage = exception.getMessage();
            this.exceptionActionType = exception.getActionType();
            this.exceptionAction = exception.getSource();
            this.exceptionType = exception.getExceptionType();
        } else {
            // Without a payload the message is null, unlike the tracing constructor which keeps a
            // supplied message.
            this.statusMessage = null;
            this.exceptionActionType = null;
            this.exceptionAction = null;
            this.exceptionType = ExceptionType.UNKNOWN_TYPE;
        }
    }


    /**
     * Creates an exception status.
     *
     * @param exception Exception payload in this status.
     */
    public DebugStatusInfo (ExceptionPayload exception) {
        // The exception payload must be non-null; its getters are called without a check.
        this.time = new GregorianCalendar();
        this.timestamp = System.nanoTime();
        //set the status to exception
        this.status = TransactionStates.EXCEPTION;
        this.statusMessage = exception.getMessage();
        this.exceptionActionType = exception.getActionType();
        this.exceptionAction = exception.getSource();
        this.exceptionType = exception.getExceptionType();
    }


    /**
     * Returns the current status information encapsulated by this object.
     *
     * @return Current transaction state.
     */
    public TransactionStates getStatus () {
        return this.status;
    }


    /**
     * Returns the current status message if available.
     *
     * @return Status message.
     */
    public String getStatusMessage () {
        return this.statusMessage;
    }


    /**
     * Returns the incoming time of this transition (as wall-clock time).
     *
     * @return Incoming time.
     */
    public Calendar getTime () {
        return this.time;
    }


    /**
     * Returns the timestamp at which this transition was initiated (as uptime).
     *
     * @return Timestamp of state change.
     */
    public long getTimestamp () {
        return this.timestamp;
    }


    /**
     * Returns the action that triggered the exception if available.
     *
     * @return Source action.
     */
    public String getExceptionAction () {
        return this.exceptionAction;
    }


    /**
     * Returns the action type for the source action.
     *
     * @return Action type of source action.
     */
    public String getExceptionActionType () {
        return this.exceptionActionType;
    }


    /**
     * Returns the type of exception.
     *
     * @return Exception category.
     */
    public ExceptionType getExceptionType () {
        return this.exceptionType;
    }

}
