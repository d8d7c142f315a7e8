/*
 * ContextListener is the callback a Context calls when an item's value is set.
 */
package com.sap.xmii.xacute.core;

public interface ContextListener {
  void handleChangeEvent(ContextChangeEvent e);
}
