/*
 * Static JDBC access to the per-day file statistics in XMII_STATSFILE, which is joined to
 * XMII_FILES and XMII_PATHS to report each file's path and name. Every method takes a connection
 * from XMIIDataSource, closes it in finally, and rethrows a ServiceLocatorException as an
 * SQLException. The queries turn rows into FileUsageStats through populate, which reads eight
 * columns, or populateSummary, which reads seven aggregated ones. save merges one day's figures
 * into an existing row under a row lock, or inserts a new row, within one transaction.
 */
package com.sap.xmii.monitoring;

import com.sap.lhcommon.util.DateUtils;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.sqlj.PathsDAO;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.Path;
import com.sap.xmii.system.ServiceLocatorException;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FileUsageStatsDAO {

    //Logger
    private static final Logger LOG = new Logger(FileUsageStatsDAO.class, LogCategory.MONITORING);

    /**
     * Private constructor to prevent instanstiation.
     */
    private FileUsageStatsDAO() {
        // do nothing
    }

    /**
     * Returns every recorded day for one file ID, newest first; an unknown ID yields an empty
     * list.
     */
    protected static List<FileUsageStats> select(long fileID) throws SQLException {
        List<FileUsageStats> list = new ArrayList<FileUsageStats>();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            conn = XMIIDataSource.getConnection();
            StringBuffer sql = new StringBuffer();
            sql.append("SELECT t1.RecordedDate, t1.FileID, t3.FullPath, t2.Name, t1.NumberOfRuns, t1.TotalRuntime, t1.MinRuntime, t1.MaxRuntime ");
            sql.append("FROM XMII_STATSFILE t1, XMII_FILES t2, XMII_PATHS t3 ");
            sql.append("WHERE t2.ID = t1.FileID AND t3.ID = t2.PathID AND t1.FileID = ? ");
            sql.append("ORDER BY RecordedDate DESC" );
            stmt = conn.prepareStatement(sql.toString());
            stmt.setLong(1, fileID);
            rs = stmt.executeQuery();

            while (rs.next()) {
                FileUsageStats stats = populate(rs, true);
                list.add(stats);
            }

        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }

        return list;
    }

    protected static List<FileUsageStats> select(Calendar startDate, Calendar endDate, String path) throws SQLException {
        List<FileUsageStats> list = new ArrayList<FileUsageStats>();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Both bounds are cleared before binding, so the range compares day keys and includes both
        // the start and the end day.
        DateUtils.clearCalendarTime(startDate);
        DateUtils.clearCalendarTime(endDate);

        // A null or empty path leaves out the LIKE clause, and then only two parameters are bound.
        boolean restrictToPath = !StringUtil.isNullOrEmpty(path);
        try {
            conn = XMIIDataSource.getConnection();
            StringBuffer sql = new StringBuffer();
            sql.append("SELECT t1.RecordedDate, t1.FileID, t3.FullPath, t2.Name, t1.NumberOfRuns, t1.TotalRuntime, t1.MinRuntime, t1.MaxRuntime ");
            sql.append("FROM XMII_STATSFILE t1, XMII_FILES t2, XMII_PATHS t3 ");
            sql.append("WHERE t2.ID = t1.FileID AND t3.ID = t2.PathID AND t1.RecordedDate >= ? AND t1.RecordedDate <= ? ");
            if (restrictToPath) {
                sql.append("AND t3.FullPath LIKE ? ");
            }
            sql.append("ORDER BY RecordedDate DESC, MaxRuntime, FullPath, Name");
            stmt = conn.prepareStatement(sql.toString());
            stmt.setTimestamp(1, new Timestamp(startDate.getTimeInMillis()));
            stmt.setTimestamp(2, new Timestamp(endDate.getTimeInMillis()));
            if (restrictToPath) {
                // The trailing % makes this a prefix match: "/a" matches "/a/b" and also "/ab".
                // Any % or _ inside path also acts as a wildcard.
                stmt.setString(3, path + "%");
            }
            rs = stmt.executeQuery();

            while (rs.next()) {
                FileUsageStats stats = populate(rs, true);
                list.add(stats);
            }

        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }

        return list;
    }

    /**
     * Collapses the date range to one row per file: runs and total runtime are summed, the
     * smallest minimum and largest maximum are kept, and the rows are ordered by path and name.
     */
    protected static List<FileUsageStats> selectSummary(Calendar startDate, Calendar endDate, String path) throws SQLException {
        List<FileUsageStats> list = new ArrayList<FileUsageStats>();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        // Clears both bounds so that the same inclusive, day-keyed range as select applies.
        DateUtils.clearCalendarTime(startDate);
        DateUtils.clearCalendarTime(endDate);

        boolean restrictToPath = !StringUtil.isNullOrEmpty(path);
        try {
            conn = XMIIDataSource.getConnection();
            StringBuffer sql = new StringBuffer();
            sql.append("SELECT t1.FileID, t3.FullPath, t2.Name, SUM(t1.NumberOfRuns), SUM(t1.TotalRuntime), MIN(t1.MinRuntime), MAX(t1.MaxRuntime) ");
            sql.append("FROM XMII_STATSFILE t1, XMII_FILES t2, XMII_PATHS t3 ");
            sql.append("WHERE t2.ID = t1.FileID AND t3.ID = t2.PathID AND t1.RecordedDate >= ? AND t1.RecordedDate <= ? ");
            if (restrictToPath) {
                sql.append("AND t3.FullPath LIKE ? ");
            }
            sql.append("GROUP BY FileID, FullPath, Name ");
            sql.append("ORDER BY FullPath, Name");
            stmt = conn.prepareStatement(sql.toString());
            stmt.setTimestamp(1, new Timestamp(startDate.getTimeInMillis()));
            stmt.setTimestamp(2, new Timestamp(endDate.getTimeInMillis()));
            if (restrictToPath) {
                stmt.setString(3, path + "%");
            }
            rs = stmt.executeQuery();

            while (rs.next()) {
                FileUsageStats stats = populateSummary(rs);
                list.add(stats);
            }

        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }

        return list;
    }
    /**
     * Removes all rows whose day key is strictly before the cleared olderThan day; rows on that
     * day itself are kept.
     */
    protected static void delete(Calendar olderThan) throws SQLException {
        //Create a DB Conn
        Connection conn = null;
        PreparedStatement stmt = null;
        DateUtils.clearCalendarTime(olderThan);

        try {
            conn = XMIIDataSource.getConnection();

            stmt = conn.prepareStatement("DELETE FROM XMII_STATSFILE WHERE RecordedDate < ?");
            stmt.setTimestamp(1, new Timestamp(olderThan.getTimeInMillis()));

            stmt.executeUpdate();

        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } finally {
            XMIIDataSource.close(conn, stmt);
        }
    }



    /**
     * Insert or merge the FileUsage data.
     *
     * @param stats
     * @throws java.sql.SQLException
     */
    protected static FileUsageStats save(FileUsageStats stats) throws SQLException {
        // Passes the object's millis key; the Calendar field is not read here.
        return save(stats.getRecordedTimeInMillis(), stats.getFileID(), stats.getNumberOfRuns(), stats.getTotalRuntime(), stats.getMinimumRuntime(), stats.getMaximumRuntime());
    }

    /**
     * Returns the merged object when a row already existed, and null when a new row was inserted.
     */
    protected static FileUsageStats save(long recordedTime, long fileID, long numberRuns, long totalRuntime, long minimumRuntime, long maximumRuntime) throws SQLException {

        FileUsageStats stats = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            conn = XMIIDataSource.getConnection();
            // Turning autocommit off keeps the FOR UPDATE lock until commit or rollback, so a
            // concurrent save for the same day and file waits instead of overwriting this one's
            // counts.
            conn.setAutoCommit(false);


            stmt = conn.prepareStatement(
                    "SELECT RecordedDate, FileID, NumberOfRuns, TotalRuntime, MinRuntime, MaxRuntime FROM XMII_STATSFILE WHERE RecordedDate = ? AND FileID = ? FOR UPDATE");
            stmt.setTimestamp(1, new Timestamp(recordedTime));
            stmt.setLong(2, fileID);
            rs = stmt.executeQuery();

            if (rs.next()) {
                // With includesFilename false, populate reads the six columns in this SELECT's
                // order.
                stats = populate(rs, false);
                // The totalRuntime argument is folded in as one additional run; numberRuns,
                // minimumRuntime and maximumRuntime are used only on insert. For example, a row
                // with 2 runs, total 100, min 40 and max 60, merged with totalRuntime 70, becomes
                // 3 runs, total 170, min 40 and max 70.
                stats.add(totalRuntime);

                // The first statement is closed before stmt is reassigned; only the last one is
                // closed in finally.
                rs.close();
                stmt.close();
                stmt = conn.prepareStatement(
                        "UPDATE XMII_STATSFILE SET NumberOfRuns = ?, TotalRuntime = ?, MinRuntime = ?, MaxRuntime = ? " +
                        "WHERE RecordedDate = ? AND FileID = ?");
                stmt.setLong(1, stats.getNumberOfRuns());
                stmt.setLong(2, stats.getTotalRuntime());
                stmt.setLong(3, stats.getMinimumRuntime());
                stmt.setLong(4, stats.getMaximumRuntime());
                stmt.setTimestamp(5, new Timestamp(recordedTime));
                stmt.setLong(6, fileID);

                stmt.executeUpdate();

            } else {
                rs.close();
                stmt.close();
                stmt = conn.prepareStatement(
                        "INSERT INTO XMII_STATSFILE (RecordedDate, FileID, NumberOfRuns, TotalRuntime, MinRuntime, MaxRuntime) " +
                        "VALUES " +
                        "(?,?,?,?,?,?)");
                stmt.setTimestamp(1, new Timestamp(recordedTime)); //RecordedDate
                stmt.setLong(2, fileID); //FileID
                stmt.setLong(3, numberRuns); //NumberOfRuns
                stmt.setLong(4, totalRuntime); //TotalRuntime
                stmt.setLong(5, minimumRuntime); //MinRuntime
                stmt.setLong(6, maximumRuntime); //MaxRuntime
                stmt.executeUpdate();
            }

            // Commits the update or insert and releases the row lock.
            conn.commit();
        } catch (ServiceLocatorException e) {
            LOG.error("Unable to connect to datasource ", e);
            throw new SQLException("Unable to connect to datasource, " + e.getMessage());
        } catch (SQLException e1) {
            // Undoes any partial update or insert before the same exception is rethrown to the
            // caller.
            conn.rollback();
            throw e1;
        } finally {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return stats;
    }

    /**
     * Returns an FileUsageStats object from the ResultSet.
     *
     * @param rs
     * @param includesFilename
     * @throws java.sql.SQLException
     */
    private static FileUsageStats populate(ResultSet rs, boolean includesFilename) throws SQLException {
        FileUsageStats stats = new FileUsageStats();
        {
            // The column cursor advances with each read, so the order of the setters must match
            // the SELECT list.
            int p = 1;
            stats.setRecordedTime(rs.getTimestamp(p++));
            stats.setFileID(rs.getLong(p++));
            if (includesFilename) {
                // the file name is stored as "<full path>/<name>"
                stats.setFullPath(rs.getString(p));
                // Java evaluates the arguments left to right, so column 3 (FullPath) is read twice
                // and column 4 (Name) once, leaving p at 5. For example, "/a/b" and "x.xml" give
                // "/a/b/x.xml".
                stats.setFileName(rs.getString(p++) + "/" + rs.getString(p++));
            }
            stats.setNumberOfRuns(rs.getLong(p++));
            stats.setTotalRuntime(rs.getLong(p++));
            stats.setMinimumRuntime(rs.getLong(p++));
            stats.setMaximumRuntime(rs.getLong(p++));
        }
        return stats;
    }

    private static FileUsageStats populateSummary(ResultSet rs) throws SQLException {
        // No recorded date is selected in the summary, so recordedTimeInMillis stays 0 and
        // fullPath stays null on these objects.
        FileUsageStats stats = new FileUsageStats();
        {
            int p = 1;
            stats.setFileID(rs.getLong(p++));
            // Joins FullPath and Name with "/", as populate does.
            stats.setFileName(rs.getString(p++) + "/" + rs.getString(p++));
            stats.setNumberOfRuns(rs.getLong(p++));
            stats.setTotalRuntime(rs.getLong(p++));
            stats.setMinimumRuntime(rs.getLong(p++));
            stats.setMaximumRuntime(rs.getLong(p++));
        }
        return stats;
    }

    /**
     * Returns every stored row for all files, newest day first, with no filter.
     */
    protected static List<FileUsageStats> getFileUsageStats() throws SQLException {
    List<FileUsageStats> fileUsageList = new ArrayList<FileUsageStats>();
    Connection conn = null;
    PreparedStatement stmt = null;
    ResultSet rs = null;
    try {
        conn = XMIIDataSource.getConnection();
        StringBuffer sql = new StringBuffer();
        sql.append("SELECT t1.RecordedDate, t1.FileID, t3.FullPath, t2.Name, t1.NumberOfRuns, t1.TotalRuntime, t1.MinRuntime, t1.MaxRuntime ");
        sql.append("FROM XMII_STATSFILE t1, XMII_FILES t2, XMII_PATHS t3 ");
        sql.append("WHERE t2.ID = t1.FileID AND t3.ID = t2.PathID ");
        sql.append("ORDER BY RecordedDate DESC" );
        stmt = conn.prepareStatement(sql.toString());
        rs = stmt.executeQuery();
        while (rs.next()) {
            FileUsageStats fileUsageStats = populate(rs, true);
            fileUsageList.add(fileUsageStats);
        }

    } catch (ServiceLocatorException e) {
        LOG.error("Unable to connect to datasource ", e);
        throw new SQLException("Unable to connect to datasource, " + e.getMessage());
    } finally {
        XMIIDataSource.close(conn, stmt, rs);
    }
    return fileUsageList;
  }

  protected static List<FileUsageStats> getFileUsageBasedOnFilePath(String filePath) throws SQLException {
      List<FileUsageStats> fileUsageList = new ArrayList<FileUsageStats>();
      Connection conn = null;
      PreparedStatement stmt = null;
      ResultSet rs = null;
      long pathId = -1;
      Path path = null;
      String fullPathWithoutFileName = null;
      String fileNameWithExtension = null;

      if (!StringUtil.isNullOrEmpty(filePath)) {

          // Splits at the last slash: "/a/b/c.xml" gives the directory "/a/b" and the name
          // "c.xml". A value with no slash makes substring(0, -1) throw
          // StringIndexOutOfBoundsException.
          fullPathWithoutFileName = filePath.substring(0, filePath.lastIndexOf("/"));
          fileNameWithExtension = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length());

          path = PathsDAO.getPath(fullPathWithoutFileName);
      }

      // If the directory is not found, pathId stays -1, so only a path whose ID is -1 could match.
      if (path != null) {
          pathId = path.getPathId();
      }
      try {
          conn = XMIIDataSource.getConnection();
          StringBuffer sql = new StringBuffer();
          sql.append("SELECT t1.RecordedDate, t1.FileID, t3.FullPath, t2.Name, t1.NumberOfRuns, t1.TotalRuntime, t1.MinRuntime, t1.MaxRuntime ");
          sql.append("FROM XMII_STATSFILE t1, XMII_FILES t2, XMII_PATHS t3 ");
          sql.append("WHERE t2.ID = t1.FileID AND t3.ID = t2.PathID AND t2.PathID = ? AND t2.Name = ? ");
          sql.append("ORDER BY RecordedDate DESC" );
          stmt = conn.prepareStatement(sql.toString());
          stmt.setLong(1, pathId);
          // When filePath is null or empty, this binds null, and Name = NULL is never true in SQL,
          // so an empty list is returned.
          stmt.setString(2, fileNameWithExtension);
          rs = stmt.executeQuery();
          while (rs.next()) {
              FileUsageStats fileUsageStats = populate(rs, true);
              fileUsageList.add(fileUsageStats);
          }

      } catch (ServiceLocatorException e) {
          LOG.error("Unable to connect to datasource ", e);
          throw new SQLException("Unable to connect to datasource, " + e.getMessage());
      } finally {
          XMIIDataSource.close(conn, stmt, rs);
      }
      return fileUsageList;
    }

}
