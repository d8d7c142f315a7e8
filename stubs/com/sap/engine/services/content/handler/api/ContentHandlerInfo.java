// Stand-in for the SAP NetWeaver engine API (com.sap.engine.services.content.handler.api.ContentHandlerInfo).
package com.sap.engine.services.content.handler.api;

/**
 * Describes a content handler: its name, the content it takes and its transactions.
 */
public abstract class ContentHandlerInfo {

    public abstract String getName();

    public abstract String getServiceName();

    public abstract String[] getSupportedFileExtensions();

    public abstract String[] getSupportedSoftwareSubTypes();

    public abstract String[] getResourceTypes();

    public abstract TransactionFactory getDeployTransactionFactory();

    public abstract TransactionFactory getUpdateTransactionFactory();

    public abstract TransactionFactory getRemoveTransactionFactory();
}
