/*
 * Value holder for one exception event: where it arose, the action type, a message, its category
 * and the underlying exception. All fields are final, set once in the constructor, and only read
 * through the getters.
 */
package com.sap.xmii.bls.engine.exceptionhandling;

public class ExceptionPayload {
    private final ExceptionType type;
    private final String message;
    private final Exception exception;
    private final String source;
    private final String actionType;

    /**
     * The arguments come in the order source, actionType, message, type, exception, which differs
     * from the field order, and none of them is checked for null.
     */
    public ExceptionPayload (String source, String actionType, String message, ExceptionType type, Exception ex) {
        this.source = source;
        this.actionType = actionType;
        this.message = message;
        this.type = type;
        this.exception = ex;
    }

    public String getSource() {
        return source;
    }

    public String getActionType() {
        return actionType;
    }

    public String getMessage() {
        return message;
    }

    public ExceptionType getExceptionType() {
        return type;
    }

    public Exception getException() {
        return exception;
    }
}
