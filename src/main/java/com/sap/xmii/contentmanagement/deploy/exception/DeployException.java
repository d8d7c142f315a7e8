/*
 * Checked exception for deploy failures, with constructors for a message, a cause, both or
 * neither.
 */
package com.sap.xmii.contentmanagement.deploy.exception;

public class DeployException extends Exception {
  public DeployException() {}

  public DeployException(String msg) {
    super(msg);
  }

  public DeployException(Throwable t) {
    super(t);
  }

  public DeployException(String msg, Throwable t) {
    super(msg, t);
  }
}
