/*
 * Holds a named reference to a TransactionInstance as accompanying data; dispose drops that
 * reference.
 */
package com.sap.xmii.bls.executables.actions.logic;

import com.sap.lhcommon.common.Named;
import com.sap.xmii.bls.engine.TransactionInstance;
import com.sap.xmii.bls.sdk.IAccompanimentData;

public class TransactionStore implements IAccompanimentData {

  /**
   * Transient, so a deserialized store returns null from getInstance.
   */
  private transient TransactionInstance instance;

  private final String name;

  private final boolean isLegacy;

  private static final long serialVersionUID = 1L;

  public TransactionStore(final String name, final TransactionInstance instance,
      final boolean legacy) {
    this.name = name;
    this.instance = instance;
    this.isLegacy = legacy;
  }

  public TransactionInstance getInstance() {
    return this.instance;
  }

  @Override public void dispose() {
    // just dereference the instance
    this.instance = null;
  }

  @Override public String getUniqueId() {
    // Fixed value, identical for every store.
    return "f0ee350c-97fd-49f7-a07a-c75743752557";
  }

  @Override public Named cloneNamed() {
    // Shallow copy: the clone points at the same instance, so disposing one leaves the other's
    // reference in place.
    return new TransactionStore(this.name, this.instance, this.isLegacy);
  }

  @Override public String getName() {
    return this.name;
  }
}
