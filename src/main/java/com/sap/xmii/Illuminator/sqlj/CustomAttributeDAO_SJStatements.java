/*
 * Holds twenty SQL statements for custom attributes and their object mappings, and hands each out
 * as a prepared statement object that is built on first request and reused afterwards. Three
 * parallel arrays share one index: stmtText gives the SQL, sourceLine gives the line number passed
 * with it, and sqlStatement caches the prepared result. getSqlStatement is the only entry point,
 * taking a number from 0 to 19 and the connection context used for the first preparation.
 */
package com.sap.xmii.Illuminator.sqlj;

import com.sap.sql.sqlj.common.runtime.StatementAnalyzer;

import java.sql.SQLException;

import sqlj.runtime.ConnectionContext;

class CustomAttributeDAO_SJStatements {
    /**
     * Callers pick a statement by its position, so the order here is part of the contract, and
     * each question mark is bound by position. Entries that repeat the same SQL text still get
     * separate cache slots.
     */
    private static String[] stmtText = {
        "SELECT Name FROM XMII_CSTMATTRIB ORDER BY Name ",
        "SELECT Name, Description, Required, DefaultValue, FieldType, FieldSize, FieldValues, FieldValidation, Created, CreatedBy, Modified, ModifiedBy FROM XMII_CSTMATTRIB ORDER BY Name ",
        "SELECT ObjectName, ObjectType, Priority, AttributeName, AttributeValue FROM XMII_CSTMATTRIBMAP ORDER BY ObjectType, ObjectName, AttributeName ",
        "SELECT ObjectName, ObjectType, Priority, AttributeValue FROM XMII_CSTMATTRIBMAP WHERE AttributeName =  ?  ORDER BY ObjectType, ObjectName ",
        "SELECT Name FROM XMII_CSTMATTRIB WHERE Name =  ?  ",
        "SELECT Name, Description, Required, DefaultValue, FieldType, FieldSize, FieldValues, FieldValidation, Created, CreatedBy, Modified, ModifiedBy FROM XMII_CSTMATTRIB WHERE Name =  ?  ",
        "INSERT INTO XMII_CSTMATTRIB (Name, Description, Required, DefaultValue, FieldType, FieldSize, FieldValues, FieldValidation, Created, CreatedBy) VALUES ( ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ) ",
        "UPDATE XMII_CSTMATTRIB SET Description =  ? , Required =  ? , DefaultValue =  ? , FieldType =  ? , FieldSize =  ? , FieldValues =  ? , FieldValidation =  ? , Modified =  ? , ModifiedBy =  ?  WHERE Name =  ?  ",
        "DELETE FROM XMII_CSTMATTRIBMAP WHERE AttributeName =  ?  ",
        "DELETE FROM XMII_CSTMATTRIB WHERE Name =  ?  ",
        "SELECT Name, DefaultValue FROM XMII_CSTMATTRIB WHERE Required = 'T' ",
        "SELECT AttributeName, AttributeValue FROM XMII_CSTMATTRIBMAP WHERE ObjectType =  ?  AND ObjectName =  ?  ",
        "SELECT AttributeName, AttributeValue, Priority FROM XMII_CSTMATTRIBMAP WHERE ObjectType =  ?  AND ObjectName =  ?  ",
        "SELECT XMII_CSTMATTRIBMAP.AttributeName, XMII_CSTMATTRIBMAP.AttributeValue, XMII_CSTMATTRIB.FIELDTYPE,XMII_CSTMATTRIB.FIELDVALUES,XMII_CSTMATTRIB.FIELDSIZE,XMII_CSTMATTRIBMAP.Priority FROM XMII_CSTMATTRIBMAP INNER JOIN XMII_CSTMATTRIB  ON ( XMII_CSTMATTRIBMAP.AttributeName = XMII_CSTMATTRIB.Name)WHERE XMII_CSTMATTRIBMAP.ObjectType =  ?  AND XMII_CSTMATTRIBMAP.ObjectName = ? ",
        "DELETE FROM XMII_CSTMATTRIBMAP WHERE ObjectName =  ?  AND ObjectType =  ?  ",
        "INSERT INTO XMII_CSTMATTRIBMAP (AttributeName, AttributeValue, ObjectName, ObjectType, Priority) VALUES ( ? ,  ? ,  ? ,  ? ,  ? ) ",
        "INSERT INTO XMII_CSTMATTRIBMAP (AttributeName, AttributeValue, ObjectName, ObjectType, Priority) VALUES ( ? ,  ? ,  ? ,  ? ,  ? ) ",
        "DELETE FROM XMII_CSTMATTRIBMAP WHERE ObjectName =  ?  AND ObjectType =  ?  ",
        "SELECT DISTINCT ObjectName FROM XMII_CSTMATTRIBMAP WHERE ObjectType =  ?  ORDER BY ObjectName ",
        "DELETE FROM XMII_CSTMATTRIBMAP WHERE ObjectName =  ?  AND ObjectType =  ?  "
    };
    
    /**
     * There is one slot per entry of stmtText. A slot stays null until its statement is first
     * requested, then keeps the prepared object for the life of the class.
     */
    private static Object[] sqlStatement = {
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null,
        null
    };
    /**
     * Each value is passed to the preparer at the same index as its statement text.
     */
    private static int[] sourceLine = {
        40,
        69,
        100,
        147,
        191,
        220,
        257,
        287,
        318,
        319,
        345,
        377,
        412,
        455,
        501,
        505,
        525,
        557,
        579,
        608
    };
    
    public static final String source = "C:\\Documents and Settings\\user01\\CE\\workspace.jdi\\0\\DCs\\sap.com\\xapps\\xmii\\classes\\_comp\\src\\com\\sap\\xmii\\Illuminator\\sqlj\\CustomAttributeDAO.sqlj";
    public static final long timestamp = 1194536823573L;
    
    /**
     * Returns the cached object for stmtNum, preparing it with connCtx only when the slot is
     * empty, so later calls ignore connCtx. A stmtNum outside 0..19 throws
     * ArrayIndexOutOfBoundsException. A failed preparation throws SQLException and leaves the slot
     * null, so the next call retries.
     */
    public static Object getSqlStatement(ConnectionContext connCtx, int stmtNum) throws SQLException {
        // each statement is prepared once and then cached
        synchronized (sqlStatement) {
            // The check and the store share one lock on the cache array, so concurrent first calls
            // for the same number prepare it once.
            if (sqlStatement[stmtNum] == null)
                sqlStatement[stmtNum] = StatementAnalyzer.preprepareStatement(connCtx, stmtText[stmtNum],
                    source, sourceLine[stmtNum], timestamp);
        }
        return sqlStatement[stmtNum];
    }
    
}
