/*
 * ContextChangeEvent carries the context whose item was set, passed to each listener.
 */
package com.sap.xmii.xacute.core;

public class ContextChangeEvent {
  private Context ctx = null;
  
  public ContextChangeEvent(final Context ctx) {
    this.ctx = ctx;
  }
  
  public Context getContext() {
    return ctx;
  }
}
