// Stand-in for the SAP NetWeaver engine API (com.sap.engine.services.applocking.LogicalLockingFactory).
package com.sap.engine.services.applocking;

import com.sap.engine.frame.core.locking.TechnicalLockException;

/**
 * Hands out cluster-wide locks, looked up in JNDI as "LogicalLockingFactory". This machine has
 * no lock server: nothing implements it, so the lookup fails.
 */
public interface LogicalLockingFactory {

    LogicalLocking createLogicalLocking(String name, String description) throws TechnicalLockException;
}
