/*
 * Exception with the fixed message key CANNOT_ACCESS_PROPERTY that carries the full namespace of
 * the requested property and of the runtime object requesting it, so handlers can report both.
 */
package com.sap.xmii.xacute.properties.utils;

import com.sap.xmii.Illuminator.logging.LHException;

public class ProtectedAccessException extends LHException
{
  private String targetFullNamespace = "";
  private String runtimeFullNamespace = "";
  
  public ProtectedAccessException(String targetFullNamespace, String runtimeFullNamespace)
  {
    super("CANNOT_ACCESS_PROPERTY");
    
    this.targetFullNamespace = targetFullNamespace;
    this.runtimeFullNamespace = runtimeFullNamespace;
  }
  
  
  public String getTargetFullNamespace()
  {
    return this.targetFullNamespace;
  }
  
  
  public String getRuntimeFullNamespace()
  {
    return this.runtimeFullNamespace;
  }
}
