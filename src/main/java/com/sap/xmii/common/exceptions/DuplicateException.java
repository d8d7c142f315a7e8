package com.sap.xmii.common.exceptions;

import com.sap.lhcommon.localization.LocalizedException;

/**
 * Exception thrown if you are trying to use a unique key that has already been
 * used.
 */
public class DuplicateException extends LocalizedException {

	/**
	 * Wraps a cause for a key that is already in use.
	 */
	public DuplicateException (final Throwable e) {
		super(e);
	}

    /**
     * The key is passed to LocalizedException, along with any message arguments.
     */
    public DuplicateException (final String key) {
        super(key);
    }

    public DuplicateException (final String key, final Object arg) {
        super(key, arg);
    }

    public DuplicateException (final String key, Object arg1, Object arg2) {
        super(key, arg1, arg2);
    }

    public DuplicateException (final String key, Object[] args) {
        super(key, args);
    }
}
