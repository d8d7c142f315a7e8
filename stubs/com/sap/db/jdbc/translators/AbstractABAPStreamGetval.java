// Stands in for a piece of the HANA JDBC driver (com.sap.db), written from the Smart Data Access adapter
// under com.sap.hana.dbprovider, which encodes and decodes its packets with it.
package com.sap.db.jdbc.translators;

/**
 * The driver's reader of ABAP stream values. The adapter only names the type, which parameter
 * controllers answer with null.
 */
public abstract class AbstractABAPStreamGetval {
}
