/*
 * Exception for JCo-related failures; each constructor hands its cause, or its localization key
 * and arguments, straight to LocalizedException and adds no state of its own.
 */
package com.sap.xmii.databuffer.exception;

import com.sap.lhcommon.localization.LocalizedException;

/**
 * Class for throwing an exception when running into JCO events
 */
public class JCOException extends LocalizedException {

    public JCOException(Throwable e) {
        super(e);
    }

    public JCOException(String key) {
        super(key);
    }

    public JCOException(String key, Object arg) {
        super(key, arg);
    }

    public JCOException(String key, Object arg1, Object arg2) {
        super(key, arg1, arg2);
    }

    public JCOException(String key, Object[] args) {
        super(key, args);
    }
}
