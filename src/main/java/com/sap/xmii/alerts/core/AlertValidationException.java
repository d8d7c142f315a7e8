package com.sap.xmii.alerts.core;

import com.sap.lhcommon.localization.LocalizedException;

/**
 *
 * This exception is thrown when a particular object violates the restrictions of the alerts that can be raised with the information available 
 *
 */
public class AlertValidationException extends LocalizedException {

    /**
     * The message text is passed through unchanged.
     */
    public AlertValidationException(String msg) {
        super(msg);
    }

    /**
     * Takes a keyword plus one argument for the message.
     */
    public AlertValidationException(String keyword, Object arg) {
        super(keyword, arg);
    }

    /**
     * Wraps another exception as the cause.
     */
    public AlertValidationException(Exception cause) {
        super(cause);
    }
}
