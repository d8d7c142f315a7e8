/*
 * Keeps the fixed SQL text for the simulator tag and group tables and hands out one prepared
 * statement object per text, created on first request through StatementAnalyzer. Callers pick a
 * statement by its index into stmtText and bind the ? markers by position.
 */
package com.sap.xmii.Illuminator.simulator;

import com.sap.sql.sqlj.common.runtime.StatementAnalyzer;

import java.sql.SQLException;

import sqlj.runtime.ConnectionContext;

class SimulatorDAO_SJStatements {

  /**
   * Twenty-two statements whose index is the statement number passed to getSqlStatement, so
   * reordering or inserting entries shifts every caller's numbering; the union query lists
   * simulator names together with the SimulatorInstanceName server property, with duplicates
   * removed and sorted by the shared alias field.
   */
  private static String[] stmtText = {
      "SELECT TagName, MinRange, MaxRange, TagType, WriteTag, TagValue, SimulatorName FROM XMII_SIMLATRTAGS WHERE SimulatorName =  ? ",
      "SELECT DISTINCT GroupName FROM XMII_SIMLATRGROUPS WHERE SimulatorName =  ?  ",
      "SELECT TagName FROM XMII_SIMLATRGROUPS WHERE GroupName =  ?  AND SimulatorName =  ? ",
      "SELECT DISTINCT GroupName FROM XMII_SIMLATRGROUPS WHERE SimulatorName =  ?  ",
      "SELECT DISTINCT SimulatorName FROM XMII_SIMLATRTAGS ORDER BY SimulatorName",
      "select SimulatorName field from xmii_simlatrtags union select PropValue field from xmii_serverprop where PropName = \'SimulatorInstanceName\' order by field",
      "SELECT TagName, MinRange, MaxRange, TagType, WriteTag, TagValue FROM XMII_SIMLATRTAGS WHERE SimulatorName =  ? ",
      "INSERT INTO XMII_SIMLATRTAGS (SimulatorName, Tagname, MinRange, MaxRange, TagType, WriteTag, TagValue) VALUES ( ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? )",
      "SELECT DISTINCT GroupName, TagName FROM XMII_SIMLATRGROUPS WHERE SimulatorName =  ?  ",
      "INSERT INTO XMII_SIMLATRGROUPS (SimulatorName, GroupName, TagName) VAlUES ( ? ,  ? ,  ? )",
      "DELETE FROM XMII_SIMLATRGROUPS WHERE SimulatorName =  ?  ",
      "DELETE FROM XMII_SIMLATRTAGS WHERE SimulatorName =  ?  ",
      "DELETE FROM XMII_SIMLATRGROUPS WHERE SimulatorName =  ?  ",
      "DELETE FROM XMII_SIMLATRTAGS WHERE SimulatorName =  ?  ",
      "DELETE FROM XMII_SIMLATRGROUPS WHERE SimulatorName =  ?  AND TagName =  ?  ",
      "DELETE FROM XMII_SIMLATRTAGS WHERE SimulatorName =  ?  AND TagName =  ? ",
      "INSERT INTO XMII_SIMLATRTAGS (SimulatorName, TagName, MinRange, MaxRange, TagType, WriteTag, TagValue) VALUES( ? ,  ? ,  ? ,  ? ,  ? ,  ? ,  ? ) ",
      "INSERT INTO XMII_SIMLATRGROUPS (SimulatorName, GroupName, TagName) VALUES ( ? , \'AllTags\',  ? )",
      "UPDATE XMII_SIMLATRTAGS SET MinRange =  ? , MaxRange =  ? , TagType =  ? , WriteTag =  ? , TagValue =  ?  WHERE SimulatorName =  ?  AND TagName =  ? ",
      "INSERT INTO XMII_SIMLATRGROUPS (SimulatorName, GroupName, TagName) VALUES ( ? ,  ? ,  ? )",
      "DELETE FROM XMII_SIMLATRGROUPS WHERE SimulatorName =  ?  AND GroupName =  ? ",
      "DELETE FROM XMII_SIMLATRGROUPS WHERE SimulatorName =  ?  AND GroupName =  ? "
  };

  /**
   * Lazily filled cache parallel to stmtText; a null slot means that statement has not been
   * prepared yet.
   */
  private static Object[] sqlStatement = new Object[stmtText.length];

  /**
   * Paired with stmtText by index and passed to the analyzer with each text, so both arrays must
   * keep the same length of 22.
   */
  private static int[] sourceLine = {
      49, 167, 176, 216, 248, 279, 328, 341, 353, 361, 391, 392, 413, 414, 447, 448, 506, 510, 553, 612, 697, 737 };

  public static final String source =
      "C:\\Documents and Settings\\devuser\\CE\\workspace.jdi\\0\\DCs\\sap.com\\xapps\\xmii\\classes\\_comp\\src\\com\\sap\\xmii\\Illuminator\\simulator\\SimulatorDAO.sqlj";

  public static final long timestamp = 1194536822917L;

  /**
   * Prepares statement stmtNum on the first call and returns the cached object afterwards; the
   * check and fill run under a lock on the cache array so two threads don't both prepare the same
   * slot. An index outside 0 to 21 throws ArrayIndexOutOfBoundsException.
   */
  public static Object getSqlStatement(ConnectionContext context, int stmtNum) throws SQLException {
    synchronized (sqlStatement) {
      if(sqlStatement[stmtNum] == null)
        sqlStatement[stmtNum] = StatementAnalyzer.preprepareStatement(context, stmtText[stmtNum], source, sourceLine[stmtNum], timestamp);
    }
    return sqlStatement[stmtNum];
  }

}
