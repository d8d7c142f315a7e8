/*
 * Localized exception for content management errors, built from a message key with an optional
 * cause or parameters.
 */
package com.sap.xmii.contentmanagement.exception;

import com.sap.lhcommon.localization.LocalizedException;

public class ContentManagementException extends LocalizedException {
  /**
   * Only the two constructors that take parameters set this key, so getErrorKey returns the
   * initial value for any other constructor.
   */
  private String errorKey = "";

  public ContentManagementException(String msgKey) {
    super(msgKey);
  }

  public ContentManagementException(Throwable t) {
    super(t);
  }

  public ContentManagementException(String msgKey, Throwable t) {
    super(msgKey, t);
  }

  public ContentManagementException(String key, Object param) {
    super(key, param);
    this.errorKey = key;
  }

  public ContentManagementException(String key, Object[] params) {
    super(key, params);
    this.errorKey = key;
  }

  public String getErrorKey() {
    return this.errorKey;
  }
}
