/*
 * Exception type whose constructors each pass a cause, or a message code with none, one, two or an
 * array of parameters, straight to LocalizedException.
 */
package com.sap.xmii.scheduler;

import com.sap.lhcommon.localization.LocalizedException;

@SuppressWarnings("serial")
public class CronException extends LocalizedException {

    public CronException(Throwable t) {
        super(t);
    }

    public CronException(String messageCode) {
        super(messageCode);
    }

    public CronException(String messageCode, Object param0) {
        super(messageCode, param0);
    }

    public CronException(String messageCode, Object param0, Object param1) {
        super(messageCode, param0, param1);
    }

    public CronException(String messageCode, Object[] params) {
        super(messageCode, params);
    }
}
