// Stand-in for the SAP NetWeaver engine API (com.sap.engine.services.applocking.LogicalLocking).
package com.sap.engine.services.applocking;

import com.sap.engine.frame.core.locking.LockException;
import com.sap.engine.frame.core.locking.TechnicalLockException;

/**
 * Takes and releases cluster-wide locks.
 */
public interface LogicalLocking {

    void lock(byte lifetime, String name, String argument, char mode, int timeout) throws LockException, TechnicalLockException;

    void unlock(byte lifetime, String name, String argument, char mode, boolean asynchronous) throws TechnicalLockException;

    void unlockAll(byte lifetime, boolean asynchronous) throws TechnicalLockException;
}
