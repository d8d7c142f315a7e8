package com.sap.xmii.Illuminator.common;

import java.util.Enumeration;

/**
 * This interface shall be implemented by classes wanting to transfer parameters
 * from presentation tier to logic tier (the servlets).
 */
public interface IPropertyProvider {

  /**
   * Get property value.
   */
  public String getParameter(String sName);

  /**
   * Get property names.
   */
  public Enumeration getParameterNames();

  /**
   * Get a set a values for a property.
   */
  public String[] getParameterValues(String sName);
}
