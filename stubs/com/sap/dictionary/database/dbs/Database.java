// Stands in for the SAP NetWeaver Java Dictionary (com.sap.dictionary.database), written from the MDO,
// KPI, tag catalog and production event code in this tree that creates, alters and drops tables through it.
package com.sap.dictionary.database.dbs;

import java.util.Locale;

/**
 * A database product that the dictionary tells apart. A product outside the list is known by its
 * own name.
 */
public class Database {

    public static final Database SAPDB = new Database("SAPDB", "sap db");
    public static final Database ORACLE = new Database("ORACLE", "oracle");
    public static final Database MSSQL = new Database("MSSQL", "microsoft sql server");
    public static final Database DB2 = new Database("DB2", "db2 for z/os");
    public static final Database DB4 = new Database("DB4", "as/400");
    public static final Database DB6 = new Database("DB6", "db2");
    public static final Database MYSQL = new Database("MYSQL", "mysql");
    public static final Database HDB = new Database("HDB", "hdb");
    public static final Database SYBASE = new Database("SYBASE", "adaptive server");
    public static final Database JAVADB = new Database("JAVADB", "apache derby");

    /** In the order they are matched: the DB2 variants before plain DB2 (DB6, for Linux, Unix and Windows). */
    private static final Database[] KNOWN = { SAPDB, ORACLE, MSSQL, DB2, DB4, DB6, MYSQL, HDB, SYBASE, JAVADB };

    private final String name;
    private final String productFragment;

    private Database(String name, String productFragment) {
        this.name = name;
        this.productFragment = productFragment;
    }

    public String getName() {
        return name;
    }

    /** Returns the database for the product name that JDBC metadata reports. */
    static Database forProduct(String productName) {
        String product = productName.toLowerCase(Locale.ENGLISH);
        for (int i = 0; i < KNOWN.length; i++) {
            if (product.indexOf(KNOWN[i].productFragment) >= 0) {
                return KNOWN[i];
            }
        }
        return new Database(productName, product);
    }
}
