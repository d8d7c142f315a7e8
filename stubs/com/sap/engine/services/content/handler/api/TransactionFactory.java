// Stand-in for the SAP NetWeaver engine API (com.sap.engine.services.content.handler.api.TransactionFactory).
package com.sap.engine.services.content.handler.api;

/**
 * Starts the transactions of one kind of deployment.
 */
public interface TransactionFactory {

    ContentTransaction getTransactionInstance(TransactionContext context);
}
