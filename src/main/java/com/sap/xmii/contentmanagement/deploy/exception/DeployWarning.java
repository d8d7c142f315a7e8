/*
 * Checked exception, separate from DeployException, that can carry a message, a cause, both or
 * neither.
 */
package com.sap.xmii.contentmanagement.deploy.exception;

public class DeployWarning extends Exception {
  public DeployWarning() {}

  public DeployWarning(String msg) {
    super(msg);
  }

  public DeployWarning(Throwable t) {
    super(t);
  }

  public DeployWarning(String msg, Throwable t) {
    super(msg, t);
  }
}
