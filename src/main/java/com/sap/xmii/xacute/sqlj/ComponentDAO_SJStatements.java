/*
 * Holds the SQL texts for component list, category and jar tables, plus a lazily filled cache of
 * prepared statement objects shared by all callers. The arrays are parallel by index:
 * getSqlStatement(context, i) prepares text i through StatementAnalyzer on first request, passing
 * its source line, the source name and the timestamp, then returns the cached object on later
 * calls.
 */
package com.sap.xmii.xacute.sqlj;

import com.sap.sql.sqlj.common.runtime.StatementAnalyzer;

import java.sql.SQLException;

import sqlj.runtime.ConnectionContext;

/**
 * SQL statement texts used by ComponentDAO, pre-prepared lazily on first use.
 */
class ComponentDAO_SJStatements {

    /**
     * Indexes 0 to 10 are what callers pass as i, so reordering or removing entries breaks callers
     * and the matching sqlStatement and sourceLine slots; each ? is a bind parameter.
     */
    private static String[] stmtText =
    {
        //	0
        "DELETE FROM XMII_CMPNTLIST WHERE AssemblyName =  ?  ",
        //	1
        "DELETE FROM XMII_CMPNTCATEGORY WHERE ID NOT IN (SELECT DISTINCT CategoryID FROM XMII_CMPNTLIST) ",
        //	2
        "SELECT XMII_CMPNTCATEGORY.ID, XMII_CMPNTCATEGORY.NAME, XMII_CMPNTCATEGORY.DESCRIPTION, XMII_CMPNTCATEGORY.LABEL FROM XMII_CMPNTCATEGORY ",
        //	3
        "SELECT Name, Created, CreatedBy, DeployComponent FROM XMII_CMPNTJAR WHERE Name IN (SELECT DISTINCT assemblyName FROM XMII_CMPNTLIST WHERE Core =  ? ) ",
        //	4
        "SELECT Content FROM XMII_CMPNTJAR WHERE Name =  ?  ",
        //	5
        "SELECT ID FROM XMII_CMPNTCATEGORY WHERE NAME =  ?  ",
        //	6
        "INSERT INTO XMII_CMPNTCATEGORY (ID, Name, Description, Label) VALUES ( ? ,  ? ,  ? ,  ? ) ",
        //	7
        "SELECT XMII_CMPNTCATEGORY.Name, XMII_CMPNTCATEGORY.Label, XMII_CMPNTLIST.ID, XMII_CMPNTLIST.Name, XMII_CMPNTLIST.ComponentType, XMII_CMPNTLIST.Description, XMII_CMPNTLIST.AssemblyName, XMII_CMPNTLIST.ClassName, XMII_CMPNTLIST.Label, XMII_CMPNTLIST.Dependencies, XMII_CMPNTLIST.HelpFileName, XMII_CMPNTLIST.Core, XMII_CMPNTLIST.ReqSecurity FROM XMII_CMPNTLIST, XMII_CMPNTCATEGORY WHERE XMII_CMPNTLIST.CATEGORYID = XMII_CMPNTCATEGORY.ID AND XMII_CMPNTCATEGORY.NAME =  ?  ",
        //	8
        "INSERT INTO XMII_CMPNTLIST ( ID, Name, ComponentType, Description, AssemblyName, ClassName, Label, Dependencies, HelpFileName, CategoryId, Core, ReqSecurity) VALUES (  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ) ",
        //	9
        "INSERT INTO XMII_CMPNTJAR (Name, Content, Created, CreatedBY, DeployComponent) VALUES ( ? ,  ? ,  ? ,  ? , ? )",
        //	10
        "DELETE FROM XMII_CMPNTJAR WHERE NAME =  ?  "	};

    /**
     * Cache slots, null until first prepared; the length must equal stmtText's eleven entries or
     * lookups fail with an index exception.
     */
    private static Object sqlStatement[] =
    {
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
    };

    /**
     * Per-index values forwarded unchanged to preprepareStatement, e.g. index 4 passes 210.
     */
    private static int sourceLine[] =
    {
        93,
        96,
        133,
        172,
        210,
        240,
        266,
        285,
        363,
        412,
        421,
    };

    static public final String source = "C:\\Documents and Settings\\devuser\\CE\\workspace.jdi\\0\\DCs\\sap.com\\xapps\\xmii\\classes\\_comp\\src\\com\\sap\\xmii\\xacute\\sqlj\\ComponentDAO.sqlj";

    static public final long timestamp = 1194536829198L;

    /**
     * i outside 0 to 10 throws ArrayIndexOutOfBoundsException; context is used only for the call
     * that fills slot i, and later calls return that object whatever context they pass.
     */
    static public Object getSqlStatement (ConnectionContext context, int i)
        throws SQLException
    {
        // Locking the shared array keeps two threads from preparing the same slot twice; if
        // preprepareStatement throws, the slot stays null and the next call retries.
        synchronized (sqlStatement) {
            if (sqlStatement[i] == null)
                sqlStatement[i] = StatementAnalyzer.preprepareStatement(context, stmtText[i], source, sourceLine[i], timestamp);
        }
        return sqlStatement[i];
    }
}
