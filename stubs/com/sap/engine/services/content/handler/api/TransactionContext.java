// Stand-in for the SAP NetWeaver engine API (com.sap.engine.services.content.handler.api.TransactionContext).
package com.sap.engine.services.content.handler.api;

/**
 * The context of a deployment transaction.
 */
public interface TransactionContext {
}
