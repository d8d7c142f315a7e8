/*
 * Defines the exception for SPC processing. Each constructor passes its arguments unchanged to
 * LHException, whether a message key with optional arguments, a wrapped cause or a numeric code.
 */
package com.sap.xmii.Illuminator.spc;

import com.sap.xmii.Illuminator.logging.LHException;

/**
 * The exception thrown in the SPC computation process
 */
public class SPCException extends LHException {

  public SPCException(Throwable e) {
    super(e);
  }

  public SPCException(String key) {
    super(key);
  }

  public SPCException(String key, Object arg) {
    super(key, arg);
  }

  public SPCException(String key, Object arg1, Object arg2) {
    super(key, arg1, arg2);
  }

  public SPCException(String key, Object[] args) {
    super(key, args);
  }

  public SPCException(int code, String key, Object[] args) {
    super(code, key, args);
  }
}
