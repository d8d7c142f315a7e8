package com.sap.xmii.Illuminator.logging;

public class LHMultiTemplateException extends LHException {

  /**
   * Creates the exception for the multiple templates error.
   */
  public LHMultiTemplateException() {
    // Only the key is set; the level stays FATAL.
    super("MULTIPLE_TEMPLATES_ERROR");
  }

}
