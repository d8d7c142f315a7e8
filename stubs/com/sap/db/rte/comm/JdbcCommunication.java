// Stands in for a piece of the HANA JDBC driver (com.sap.db), written from the Smart Data Access adapter
// under com.sap.hana.dbprovider, which encodes and decodes its packets with it.
package com.sap.db.rte.comm;

/**
 * The driver's session to a database. The adapter only names the type, which parameter
 * controllers answer with null.
 */
public interface JdbcCommunication {
}
