/*
 * Runs the same catalog column query as its parent, with one more parameter registered after the
 * parent's four, using the arguments shown.
 */
package com.sap.hana.dbprovider.protocol.model;

import com.sap.hana.dbprovider.exception.ProtocolHandlerException;

public class CatalogColumnsBytesPerCharContext extends CatalogColumnsContext {
    
    public CatalogColumnsBytesPerCharContext(long id, ConnectionContext cc, String sql) throws ProtocolHandlerException {
        super(id, cc, sql);
        registerParameters(
                5,
                1,
                4,
                8,
                0, "");
    }
}
