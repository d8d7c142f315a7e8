/*
 * Stores and moves buffered work items in three tables: XMII_BUFFER holds entries with a
 * serialized payload, a status, retry counters and a filter; XMII_BUFFER_JOBS holds one job row
 * per filter with its status, next run time and owning server; XMII_BUFFERHISTORY logs each retry.
 * Each method that touches the database takes its own connection from XMIIDataSource and releases
 * it in a finally block. Writes that span several statements run inside a JTAHandler begin/commit
 * unit and are rolled back on SQL failure. Status changes on entries (PAUSED, FAILED, EXPIRED) and
 * on jobs (WAITING, SCHEDULED, PAUSED) are made with conditional UPDATEs keyed by filter. Servers
 * compete for jobs through getReadyToRunJobs and scheduleToRun, and mark their claim with the
 * SYSTEM value. Most failures reach callers as DataBufferDAOException; the two scheduler methods
 * throw SQLException instead.
 */
package com.sap.xmii.dataqueue.dao;

import com.sap.lhcommon.util.DateUtils;
import com.sap.lhcommon.util.Utils;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.dataqueue.DataBufferEntry;
import com.sap.xmii.dataqueue.DataBufferHistoryEntry;
import com.sap.xmii.dataqueue.DataBufferJob;
import com.sap.xmii.dataqueue.DataBufferJobDetail;
import com.sap.xmii.dataqueue.data.BufferData;
import com.sap.xmii.dataqueue.enums.DataBufferEntryStatus;
import com.sap.xmii.dataqueue.enums.DataBufferEntryType;
import com.sap.xmii.dataqueue.enums.DataBufferJobStatus;
import com.sap.xmii.dataqueue.exceptions.DataBufferDAOException;
import com.sap.xmii.scheduler.CronException;
import com.sap.xmii.sqlj.SequenceDAO;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;

import java.io.IOException;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class DataBufferDAO
{
    private static Logger LOG = new Logger(DataBufferDAO.class);
    /**
     * Identifies this server in the SYSTEM column of XMII_BUFFER_JOBS: scheduleToRun and updateJob
     * write it, and resetBufferJobStatus matches on it. It is read once when the class loads. It
     * is null when the property is unset, and then those methods write or compare a SQL null.
     */
    public static final String SYSTEM = System.getProperty("SAPINFO");

    /**
     * Serializes the payload, then inside one JTA unit picks the starting status from the filter's
     * other entries, draws a sequence id and inserts the row. The passed entry is changed in
     * place: its status may be overwritten and its id is set before the INSERT runs, so the id
     * stays on the object even when the insert then fails.
     */
    public static void insert(DataBufferEntry entry) throws DataBufferDAOException
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        byte[] data = null;
        try
        {
            // Serialization runs before the transaction begins, so a payload that cannot be
            // serialized fails the call without any database work.
            data = Utils.serializeObject(entry.getData());
        }
        catch (IOException e)
        {
            LOG.error("Serialization Error: " + e.getMessage(), e);
            throw new DataBufferDAOException("Unable to serialize data buffer object, " + e.getMessage(), e);
        }
        JTAHandler trans = new JTAHandler();
        try
        {
            trans.begin();
            conn = XMIIDataSource.getConnection();
            // New entries inherit the FAILED or PAUSED state of their filter
            if (existsFailedEntries(entry.getFilter()))
            {
                entry.setStatus(DataBufferEntryStatus.FAILED);
            }
            else
            {
                // Only reached when the filter has no FAILED row, so FAILED takes precedence over
                // PAUSED. When neither kind exists, the status the caller set on the entry is
                // stored unchanged.
                long pausedEntriesCount = getEntriesCount(entry.getFilter(), DataBufferEntryStatus.PAUSED);
                if (pausedEntriesCount > 0)
                {
                    entry.setStatus(DataBufferEntryStatus.PAUSED);
                }
            }
            // The id is drawn on the same connection inside the transaction and becomes both the
            // row's ID and the entry's id.
            long entryid = SequenceDAO.next(conn, SequenceDAO.BUFFER_ENTRY_SEQUENCE);
            if (LOG.isDebugEnabled())
            {
                LOG.debug("New entry id is " + entryid);
            }
            entry.setID(entryid);

            // Entry dates are epoch milliseconds; they are wrapped as JDBC timestamps for the two
            // date columns.
            Timestamp initialDate = new Timestamp(entry.getInitialDate());
            Timestamp retryDate = new Timestamp(entry.getRetryDate());

            // The column order here is the positional order that populateEntry reads back (1 = ID
            // through 10 = FILTER).
            stmt = conn.prepareStatement("INSERT INTO XMII_BUFFER (ID, USERNAME, ENTRY_TYPE, ENTRY_DATA, INITIAL_DATE_TIME, RETRY_COUNT, LAST_RETRY_DATE, COMMENT, STATUS, FILTER) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
            stmt.setLong(1, entryid);
            stmt.setString(2, entry.getUser());
            stmt.setInt(3, entry.getType().toInt());
            stmt.setBytes(4, data);
            stmt.setTimestamp(5, initialDate);
            stmt.setInt(6, entry.getRetryCount());
            stmt.setTimestamp(7, retryDate);
            stmt.setString(8, entry.getComment());
            stmt.setInt(9, entry.getStatus().toInt());
            stmt.setString(10, entry.getFilter());
            stmt.executeUpdate();
            trans.commit();
        }
        catch (DataBufferDAOException e)
        {
            // A DataBufferDAOException here comes from the status lookups. The transaction is
            // rolled back and the same exception is rethrown unchanged.
            try
            {
                trans.rollback();
            }
            catch (SQLException se)
            {
                LOG.error("Unable to rollback data buffer insert", se);
            }
            throw e;
        }
        catch (ServiceLocatorException e)
        {
            // A datasource lookup failure happens before any statement has run; the begun
            // transaction is rolled back before the exception is rethrown.
            try
            {
                trans.rollback();
            }
            catch (SQLException se)
            {
                LOG.error("Unable to rollback data buffer insert", se);
            }
            if (LOG.isDebug())
            {
                LOG.debug("Unable to connect to datasource, " + e.getMessage(), e);
            }
            throw new DataBufferDAOException("Unable to connect to datasource, " + e.getMessage());
        }
        catch (SQLException e)
        {
            // The SQL error is logged before rollback. A failed rollback is only logged, so the
            // caller still receives the original insert failure wrapped in DataBufferDAOException.
            LOG.error(e.getMessage(), e);

            try
            {
                trans.rollback();
            }
            catch (SQLException se)
            {
                LOG.error("Unable to rollback data buffer insert", se);
            }

            throw new DataBufferDAOException("Unable to insert data buffer entry", e);
        }
        finally
        {
            // rs is never assigned in this method and is passed as null.
            XMIIDataSource.close(conn, stmt, rs);
        }
    }

    /**
     * Checks for a job row with the caller's open connection. Only the statement and result set
     * are closed here (conn is passed as null), so the connection stays open for the caller's next
     * statement.
     */
    private static boolean exists(Connection conn, String filter) throws SQLException
    {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            stmt = conn.prepareStatement("SELECT FILTER from XMII_BUFFER_JOBS WHERE FILTER = ?");
            stmt.setString(1, filter);
            rs = stmt.executeQuery();
            return rs.next();
        }
        finally
        {
            XMIIDataSource.close(null, stmt, rs);
        }
    }

    /**
     * Creates the job row for a filter only when none exists yet. An existing job is left as it
     * is, and its fields are not updated from the passed job. No transaction is used.
     */
    public static void insertJob(DataBufferJob job) throws DataBufferDAOException
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            conn = XMIIDataSource.getConnection();

            // The check and the insert are two separate statements, so another caller can create
            // the same job in between. The catch below handles that case.
            if (!exists(conn, job.getFilter()))
            {
                try
                {
                    // Writes the job's own system value as given, whereas updateJob derives the
                    // SYSTEM column from the job status.
                    stmt = conn.prepareStatement("INSERT INTO XMII_BUFFER_JOBS (FILTER, STATUS, NEXT_RUN_TIME, RETRY_INTERVAL, SYSTEM, MAX_RETRY_COUNT, DAYS_RETENTION) VALUES (?,?,?,?,?,?,?)");
                    stmt.setString(1, job.getFilter());
                    stmt.setInt(2, job.getStatus().toInt());
                    stmt.setTimestamp(3, new Timestamp(job.getNextRunTime()));
                    stmt.setLong(4, job.getRetryInterval());
                    stmt.setString(5, job.getSystem());
                    stmt.setInt(6, job.getMaxRetryCount());
                    stmt.setInt(7, job.getDaysRetention());
                    stmt.executeUpdate();
                }
                catch (SQLException e)
                {
                    //The insert may fail because the job was created concurrently; only fail if it still doesn't exist.
                    if (!exists(conn, job.getFilter()))
                    {
                        // Reached only when the row is still missing after the failed insert. If
                        // the recheck finds the row, the SQLException is dropped and the method
                        // returns normally.
                        LOG.error("Unable to create data buffer job", e);
                        throw new DataBufferDAOException("Couldn't add new job", e);
                    }
                }
            }

        }
        catch (ServiceLocatorException e)
        {
            throw new DataBufferDAOException("Unable to connect to datasource, " + e.getMessage(), e);
        }
        catch (SQLException e)
        {
            throw new DataBufferDAOException("Unable to insert data buffer entry", e);
        }
        finally
        {
            XMIIDataSource.close(conn, stmt, rs);
        }
    }

    /**
     * Removes the given entries and their history, then removes every job whose filter has no
     * entries left, all in one JTA unit. An empty array deletes no entries, but the job cleanup
     * still runs.
     */
    public static void delete(long[] entries) throws DataBufferDAOException
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        JTAHandler trans = new JTAHandler();
        try
        {
            trans.begin();
            conn = XMIIDataSource.getConnection();

            stmt = conn.prepareStatement("DELETE FROM XMII_BUFFER WHERE ID = ?");
            // One batched DELETE per id. Ids that match no row delete nothing and raise no error.
            for (int x = 0; x < entries.length; x++)
            {
                stmt.setLong(1, entries[x]);
                stmt.addBatch();
            }
            stmt.executeBatch();
            // Each statement is closed before stmt is reassigned, because the finally block closes
            // only the last statement it holds.
            stmt.close();

            // History rows are keyed by BUFFER_ID, the entry id, and are removed in the same unit
            // so no history remains for deleted entries.
            stmt = conn.prepareStatement("DELETE FROM XMII_BUFFERHISTORY WHERE BUFFER_ID = ?");
            for (int x = 0; x < entries.length; x++)
            {
                stmt.setLong(1, entries[x]);
                stmt.addBatch();
            }
            stmt.executeBatch();
            stmt.close();

            // This cleanup is not limited to the deleted entries' filters. It drops any job whose
            // filter has no XMII_BUFFER row at all.
            stmt = conn.prepareStatement("DELETE FROM XMII_BUFFER_JOBS WHERE FILTER NOT IN (SELECT FILTER FROM XMII_BUFFER)");
            stmt.executeUpdate();
            stmt.close();
            trans.commit();
        }
        catch (ServiceLocatorException e)
        {
            throw new DataBufferDAOException("Unable to connect to datasource, " + e.getMessage(), e);
        }
        catch (SQLException e)
        {
            try
            {
                trans.rollback();
            }
            catch (SQLException se)
            {
                LOG.error("Unable to rollback data buffer delete", se);
            }
            throw new DataBufferDAOException(e);
        }
        finally
        {
            XMIIDataSource.close(conn, stmt);
        }
    }

    /**
     * Overwrites every column except ID for the row whose ID equals the entry's id, with no
     * transaction. A missing row updates nothing and is not reported.
     */
    public static void update(DataBufferEntry entry) throws DataBufferDAOException
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        byte[] data = null;
        try
        {
            // The payload is serialized again on every update, even when only the status or
            // counters changed.
            data = Utils.serializeObject(entry.getData());
        }
        catch (IOException e)
        {
            LOG.error("Unable to serialize data buffer object, " + e.getMessage(), e);
            throw new DataBufferDAOException("Unable to serialize data buffer object, " + e.getMessage(), e);
        }

        try
        {
            conn = XMIIDataSource.getConnection();
            // The parameter order matches insert's, with the id moved last for the WHERE clause.
            stmt = conn.prepareStatement("UPDATE XMII_BUFFER SET USERNAME =  ? , ENTRY_TYPE =  ? , ENTRY_DATA =  ? , INITIAL_DATE_TIME =  ? , RETRY_COUNT =  ? , LAST_RETRY_DATE =  ? , COMMENT =  ? , STATUS =  ? , FILTER =  ?  WHERE ID =  ?  ");
            stmt.setString(1, entry.getUser());
            stmt.setInt(2, entry.getType().toInt());
            stmt.setBytes(3, data);
            stmt.setTimestamp(4, new Timestamp(entry.getInitialDate()));
            stmt.setInt(5, entry.getRetryCount());
            stmt.setTimestamp(6, new Timestamp(entry.getRetryDate()));
            stmt.setString(7, entry.getComment());
            stmt.setInt(8, entry.getStatus().toInt());
            stmt.setString(9, entry.getFilter());
            stmt.setLong(10, entry.getID());
            stmt.executeUpdate();
        }
        catch (ServiceLocatorException e)
        {
            throw new DataBufferDAOException("Unable to connect to datasource, " + e.getMessage(), e);
        }
        catch (SQLException e)
        {
            throw new DataBufferDAOException(e);
        }
        finally
        {
            XMIIDataSource.close(conn, stmt);
        }
    }

    /**
     * Writes status, next run time, owner, max retry count and retention for the job's filter.
     * RETRY_INTERVAL is not in the SET list, so it keeps the value stored by insertJob.
     */
    public static void updateJob(DataBufferJob job) throws DataBufferDAOException
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        // Setting a job to WAITING releases it (SYSTEM becomes null). Any other status records
        // this server as the owner; for example, a SCHEDULED job is stored with SYSTEM set to this
        // server's value.
        String system = job.getStatus().equals(DataBufferJobStatus.WAITING) ? null : SYSTEM;

        try
        {
            conn = XMIIDataSource.getConnection();
            stmt = conn.prepareStatement("UPDATE XMII_BUFFER_JOBS SET STATUS =  ? , NEXT_RUN_TIME =  ? , SYSTEM =  ? , MAX_RETRY_COUNT =  ? , DAYS_RETENTION =  ?  WHERE FILTER =  ?  ");
            stmt.setInt(1, job.getStatus().toInt());
            stmt.setTimestamp(2, new Timestamp(job.getNextRunTime()));
            // The null is bound with an explicit VARCHAR type. This path is also taken for a
            // non-WAITING job when SYSTEM itself is null.
            if (system == null)
            {
                stmt.setNull(3, Types.VARCHAR);
            }
            else
            {
                stmt.setString(3, system);
            }
            stmt.setInt(4, job.getMaxRetryCount());
            stmt.setInt(5, job.getDaysRetention());
            stmt.setString(6, job.getFilter());
            stmt.executeUpdate();
        }
        catch (ServiceLocatorException e)
        {
            throw new DataBufferDAOException("Unable to connect to datasource, " + e.getMessage(), e);
        }
        catch (SQLException e)
        {
            throw new DataBufferDAOException(e);
        }
        finally
        {
            XMIIDataSource.close(conn, stmt);
        }
    }

    /**
     * Returns all entries ordered by ID, with payloads deserialized. An empty table gives an empty
     * array. Any read or deserialization error is wrapped in DataBufferDAOException.
     */
    public static DataBufferEntry[] select() throws DataBufferDAOException
    {
        List<DataBufferEntry> list = new ArrayList<DataBufferEntry>();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            conn = XMIIDataSource.getConnection();
            stmt = conn.prepareStatement("SELECT ID, USERNAME, ENTRY_TYPE, ENTRY_DATA, INITIAL_DATE_TIME, RETRY_COUNT, LAST_RETRY_DATE, COMMENT, STATUS, FILTER FROM XMII_BUFFER ORDER BY ID");
            rs = stmt.executeQuery();
            while (rs.next())
            {
                list.add(populateEntry(rs));
            }
        }
        catch (ServiceLocatorException e)
        {
            throw new DataBufferDAOException("Unable to connect to datasource, " + e.getMessage(), e);
        }
        catch (Exception e)
        {
            throw new DataBufferDAOException(e);
        }
        finally
        {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return list.toArray(new DataBufferEntry[0]);
    }

    /**
     * Returns the entry with the given id, or null when no row has it.
     */
    public static DataBufferEntry select(long id) throws DataBufferDAOException
    {
        DataBufferEntry entry = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            conn = XMIIDataSource.getConnection();
            stmt = conn.prepareStatement("SELECT ID, USERNAME, ENTRY_TYPE, ENTRY_DATA, INITIAL_DATE_TIME, RETRY_COUNT, LAST_RETRY_DATE, COMMENT, STATUS, FILTER FROM XMII_BUFFER WHERE ID =  ? ");
            stmt.setLong(1, id);
            rs = stmt.executeQuery();
            if (rs.next())
            {
                entry = populateEntry(rs);
            }
        }
        catch (ServiceLocatorException e)
        {
            throw new DataBufferDAOException("Unable to connect to datasource, " + e.getMessage(), e);
        }
        catch (Exception e)
        {
            throw new DataBufferDAOException(e);
        }
        finally
        {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return entry;
    }

    /**
     * Finds the oldest entry still waiting to be processed for a filter. The subquery takes the
     * minimum INITIAL_DATE_TIME over the filter's ERROR and INITIAL rows, and the outer query
     * loads a row of that filter with that timestamp. Returns null when the filter has no such
     * row, because the MIN is then null and the equality matches nothing.
     */
    public static DataBufferEntry selectEarliestEntryForFilter(String filter) throws DataBufferDAOException
    {
        DataBufferEntry entry = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            conn = XMIIDataSource.getConnection();
            // The outer query tests only FILTER and the timestamp. When several rows share that
            // timestamp, the first row the database returns is used.
            stmt = conn.prepareStatement("SELECT ID, USERNAME, ENTRY_TYPE, ENTRY_DATA, INITIAL_DATE_TIME, RETRY_COUNT, LAST_RETRY_DATE, COMMENT, STATUS, FILTER FROM XMII_BUFFER WHERE FILTER = ? AND INITIAL_DATE_TIME = (SELECT MIN(INITIAL_DATE_TIME) FROM XMII_BUFFER WHERE FILTER =  ? AND (STATUS = ? OR STATUS = ?))");
            stmt.setString(1, filter);
            stmt.setString(2, filter);
            // Parameters 3 and 4 are the two statuses of the subquery's OR; their order does not
            // affect the result.
            stmt.setInt(3, DataBufferEntryStatus.ERROR.toInt());
            stmt.setInt(4, DataBufferEntryStatus.INITIAL.toInt());

            rs = stmt.executeQuery();
            if (rs.next())
            {
                entry = populateEntry(rs);
            }
        }
        catch (ServiceLocatorException e)
        {
            throw new DataBufferDAOException("Unable to connect to datasource, " + e.getMessage(), e);
        }
        catch (Exception e)
        {
            throw new DataBufferDAOException(e);
        }
        finally
        {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return entry;
    }

    /**
     * Returns every entry of the filter, whatever its status, oldest first and then by status
     * value. No match gives an empty array.
     */
    public static DataBufferEntry[] selectEntriesForFilter(String filter) throws DataBufferDAOException
    {
        List<DataBufferEntry> entries = new ArrayList<DataBufferEntry>();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            conn = XMIIDataSource.getConnection();
            stmt = conn.prepareStatement("SELECT ID, USERNAME, ENTRY_TYPE, ENTRY_DATA, INITIAL_DATE_TIME, RETRY_COUNT, LAST_RETRY_DATE, COMMENT, STATUS, FILTER FROM XMII_BUFFER WHERE FILTER =  ?  ORDER BY FILTER, INITIAL_DATE_TIME, STATUS ASC");
            stmt.setString(1, filter);
            rs = stmt.executeQuery();

            while (rs.next())
            {
                entries.add(populateEntry(rs));
            }
        }
        catch (ServiceLocatorException e)
        {
            throw new DataBufferDAOException("Unable to connect to datasource, " + e.getMessage(), e);
        }
        catch (Exception e)
        {
            throw new DataBufferDAOException(e);
        }
        finally
        {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return entries.toArray(new DataBufferEntry[0]);
    }

    /**
     * Delegates with offset 0 and count Integer.MAX_VALUE, so all matching rows are returned.
     */
    public static DataBufferEntry[] getEntries(String filter, DataBufferEntryStatus status, boolean getData) throws DataBufferDAOException
    {
        return getEntries(filter, status, 0, Integer.MAX_VALUE, getData);
    }

    /**
     * Pages in Java rather than in SQL: all matching rows are fetched in time order, the first
     * offset rows are skipped while reading, and at most count entries are kept. A negative offset
     * or a count of zero or less returns null, not an empty array. With getData false, entries
     * carry no payload.
     */
    public static DataBufferEntry[] getEntries(String filter, DataBufferEntryStatus status, int offset, int count, boolean getData) throws DataBufferDAOException
    {
        if (offset < 0 || count <= 0)
        {
            return null;
        }

        // The column list depends on getData. Without ENTRY_DATA every later column shifts down by
        // one, which is why two populate methods exist.
        StringBuffer sql = new StringBuffer("SELECT ID, USERNAME, ENTRY_TYPE, ");

        if (getData)
        {
            sql.append("ENTRY_DATA, ");
        }

        sql.append("INITIAL_DATE_TIME, RETRY_COUNT, LAST_RETRY_DATE, COMMENT, STATUS, FILTER FROM XMII_BUFFER ");
        // addWhereClause and addWhereClauseValues must receive the same filter and status so that
        // the placeholders and bound values line up.
        addWhereClause(sql, filter, status);
        sql.append("ORDER BY FILTER, INITIAL_DATE_TIME ASC ");

        Connection conn = null;
        PreparedStatement stmt;
        ResultSet rs;
        try
        {
            conn = XMIIDataSource.getConnection();
            // stmt and rs are set inside the try so both are definitely assigned before the
            // finally block below uses them. Any failure while getting the connection is reported
            // as a connection error.
            stmt = null;
            rs = null;
        }
        catch (Exception e)
        {
            throw new DataBufferDAOException("Unable to connect to datasource, " + e.getMessage(), e);
        }
        try
        {
            stmt = conn.prepareStatement(sql.toString());
            addWhereClauseValues(stmt, filter, status);

            rs = stmt.executeQuery();
            List<DataBufferEntry> entries = new ArrayList<DataBufferEntry>();
            int i = 0;
            // Worked example: offset 2, count 3 over 10 rows. The rows at i = 0 and 1 are skipped,
            // the rows at i = 2, 3 and 4 are added while count falls from 3 to 0, and the loop
            // then stops.
            while (rs.next() && count > 0)
            {
                if (i < offset)
                {
                    ++i;
                    continue;
                }
                DataBufferEntry entry = null;
                if (getData)
                {
                    entry = populateEntry(rs);
                }
                else
                {
                    entry = populateEntryNoData(rs);
                }
                entries.add(entry);
                ++i;
                --count;
            }
            return entries.toArray(new DataBufferEntry[0]);
        }
        catch (Exception e)
        {
            throw new DataBufferDAOException("Couldn't retrieve entries", e);
        }
        finally
        {
            XMIIDataSource.close(conn, stmt, rs);
        }
    }

    /**
     * Builds an entry from the 9-column row read without ENTRY_DATA, so the payload is null. As in
     * populateEntry, the last retry date (column 6) is passed before the retry count (column 5).
     */
    private static DataBufferEntry populateEntryNoData(ResultSet rs) throws SQLException
    {
        //ID, USERNAME, ENTRY_TYPE, INITIAL_DATE_TIME, RETRY_COUNT, LAST_RETRY_DATE, COMMENT, STATUS, FILTER
        DataBufferEntry entry = new DataBufferEntry(rs.getLong(1), rs.getString(2),
                                                    DataBufferEntryType.get(rs.getInt(3)),
                                                    rs.getTimestamp(4).getTime(),
                                                    rs.getTimestamp(6).getTime(), rs.getInt(5), null,
                                                    rs.getString(7), DataBufferEntryStatus.get(rs.getInt(8)),
                                                    rs.getString(9));
        return entry;
    }

    /**
     * Appends the optional WHERE clause shared by getEntries and getEntriesCount. A null or
     * whitespace-only filter counts as no filter and a null status as no status, so with neither
     * nothing is appended and all rows match. For example, ("A", null) gives "WHERE FILTER = ? "
     * and (" ", ERROR) gives "WHERE STATUS = ? ". Every fragment ends with a space so that ORDER
     * BY can follow directly.
     */
    private static void addWhereClause(StringBuffer sql, String filter, DataBufferEntryStatus status)
    {
        boolean hasFilter = filter != null && filter.trim().length() > 0;

        if (hasFilter || status != null)
        {
            sql.append("WHERE ");
            if (hasFilter)
            {
                sql.append("FILTER = ? ");
                if (status != null)
                {
                    sql.append("AND ");
                }
            }
            if (status != null)
            {
                sql.append("STATUS = ? ");
            }
        }
    }

    /**
     * Binds values for the placeholders addWhereClause wrote. The status goes to index 2 when a
     * filter is present and to index 1 otherwise. The filter is bound as passed: the trim is used
     * only to decide whether it counts.
     */
    private static void addWhereClauseValues(PreparedStatement stmt, String filter, DataBufferEntryStatus status) throws SQLException
    {
        boolean hasFilter = filter != null && filter.trim().length() > 0;
        if (hasFilter)
        {
            stmt.setString(1, filter);

            if (status != null)
            {
                stmt.setInt(2, status.toInt());
            }
        }
        else
        {
            if (status != null)
            {
                stmt.setInt(1, status.toInt());
            }
        }
    }


    /**
     * True when the filter has at least one entry in status INITIAL or ERROR.
     */
    public static boolean hasInitialOrErrorEntry(String filter) throws DataBufferDAOException
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            conn = XMIIDataSource.getConnection();
            // Uses the same test as isQueueInBuffer, with the two statuses bound in the other
            // order; the OR makes that order irrelevant.
            stmt = conn.prepareStatement("SELECT COUNT(*) FROM XMII_BUFFER WHERE FILTER = ? AND (STATUS = ? OR STATUS = ?)");

            stmt.setString(1, filter);
            stmt.setInt(2, DataBufferEntryStatus.INITIAL.toInt());
            stmt.setInt(3, DataBufferEntryStatus.ERROR.toInt());

            rs = stmt.executeQuery();
            if (!rs.next())
            {
                return false;
            }

            long count = rs.getLong(1);

            return (count > 0);
        }
        catch (ServiceLocatorException e)
        {
            throw new DataBufferDAOException("Unable to connect to datasource, " + e.getMessage(), e);
        }
        catch (Exception e)
        {
            throw new DataBufferDAOException("Couldn't retrieve entries count", e);
        }
        finally
        {
            XMIIDataSource.close(conn, stmt, rs);
        }
    }

    /**
     * Counts rows under the same optional WHERE rules as getEntries. A blank filter with a null
     * status counts the whole table, and the method returns 0 if the query yields no row.
     */
    public static long getEntriesCount(String filter, DataBufferEntryStatus status) throws DataBufferDAOException
    {
        StringBuffer sql = new StringBuffer("SELECT COUNT(*) FROM XMII_BUFFER ");
        addWhereClause(sql, filter, status);

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        long count = 0;
        try
        {
            conn = XMIIDataSource.getConnection();
            stmt = conn.prepareStatement(sql.toString());
            addWhereClauseValues(stmt, filter, status);

            rs = stmt.executeQuery();

            if (rs.next())
            {
                count = rs.getLong(1);
            }
        }
        catch (ServiceLocatorException e)
        {
            throw new DataBufferDAOException("Unable to connect to datasource, " + e.getMessage(), e);
        }
        catch (Exception e)
        {
            throw new DataBufferDAOException("Couldn't retrieve entries count", e);
        }
        finally
        {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return count;
    }

    /**
     * Loads the job row for a filter, or returns null when the filter has no job.
     */
    public static final DataBufferJob selectJob(String filter) throws DataBufferDAOException
    {
        DataBufferJob job = null;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            conn = XMIIDataSource.getConnection();
            stmt = conn.prepareStatement("SELECT FILTER, STATUS, NEXT_RUN_TIME, RETRY_INTERVAL, SYSTEM, MAX_RETRY_COUNT, DAYS_RETENTION FROM XMII_BUFFER_JOBS WHERE FILTER =  ?");
            stmt.setString(1, filter);
            rs = stmt.executeQuery();
            if (rs.next())
            {
                job = populateJob(rs);
            }
        }
        catch (ServiceLocatorException e)
        {
            throw new DataBufferDAOException("Unable to connect to datasource, " + e.getMessage(), e);
        }
        catch (Exception e)
        {
            throw new DataBufferDAOException(e);
        }
        finally
        {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return job;
    }

    /**
     * Returns every job, the soonest next run first and ties ordered by filter.
     */
    public static DataBufferJob[] getDataBufferJobs() throws DataBufferDAOException
    {
        List<DataBufferJob> jobs = new ArrayList<DataBufferJob>();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            conn = XMIIDataSource.getConnection();
            stmt = conn.prepareStatement("SELECT FILTER, STATUS, NEXT_RUN_TIME, RETRY_INTERVAL, SYSTEM, MAX_RETRY_COUNT, DAYS_RETENTION FROM XMII_BUFFER_JOBS ORDER BY NEXT_RUN_TIME, FILTER");
            rs = stmt.executeQuery();
            while (rs.next())
            {
                jobs.add(populateJob(rs));
            }
        }
        catch (ServiceLocatorException e)
        {
            throw new DataBufferDAOException("Unable to connect to datasource, " + e.getMessage(), e);
        }
        catch (Exception e)
        {
            throw new DataBufferDAOException(e);
        }
        finally
        {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return jobs.toArray(new DataBufferJob[0]);
    }

    /**
     * Returns only the job's status, or null when the filter has no job row.
     */
    public static DataBufferJobStatus getJobStatus(String filter) throws DataBufferDAOException
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        try
        {
            conn = XMIIDataSource.getConnection();
            stmt = conn.prepareStatement("SELECT STATUS FROM XMII_BUFFER_JOBS WHERE FILTER = ?");
            stmt.setString(1, filter);

            rs = stmt.executeQuery();
            if (!rs.next())
            {
                return null;
            }
            return DataBufferJobStatus.get(rs.getInt(1));
        }
        catch (ServiceLocatorException e)
        {
            throw new DataBufferDAOException("Unable to connect to datasource, " + e.getMessage(), e);
        }
        catch (Exception e)
        {
            throw new DataBufferDAOException(e);
        }
        finally
        {
            XMIIDataSource.close(conn, stmt, rs);
        }
    }

    /**
     * Returns the given entries to INITIAL with a retry count of 0 in one batch, without a
     * transaction. Ids with no row change nothing.
     */
    public static void resetEntries(long[] entries) throws DataBufferDAOException
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        try
        {
            conn = XMIIDataSource.getConnection();
            stmt = conn.prepareStatement("UPDATE XMII_BUFFER SET STATUS =  ? , RETRY_COUNT = 0 WHERE ID =  ?");
            for (int x = 0; x < entries.length; x++)
            {
                stmt.setInt(1, DataBufferEntryStatus.INITIAL.toInt());
                stmt.setLong(2, entries[x]);
                stmt.addBatch();
            }
            stmt.executeBatch();
        }
        catch (ServiceLocatorException e)
        {
            throw new DataBufferDAOException("Unable to connect to datasource, " + e.getMessage(), e);
        }
        catch (Exception e)
        {
            throw new DataBufferDAOException(e);
        }
        finally
        {
            XMIIDataSource.close(conn, stmt);
        }
    }

    /**
     * Returns the filter of each given entry, or null for a null or empty array. One placeholder
     * is built per id; for example, three ids give "IN ( ? , ?, ?)". One string is returned per
     * matching row, so shared filters repeat, unknown ids add nothing, and the order is whatever
     * the database returns.
     */
    public static String[] getEntriesFilter(long[] entries) throws DataBufferDAOException
    {
        if (entries == null || entries.length == 0)
        {
            return null;
        }

        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            conn = XMIIDataSource.getConnection();

            StringBuilder sb = new StringBuilder("SELECT FILTER FROM XMII_BUFFER WHERE ID IN ( ? ");
            for (int i = 1; i < entries.length; i++)
            {
                sb.append(", ?");
            }
            sb.append(")");

            stmt = conn.prepareStatement(sb.toString());

            for (int x = 0; x < entries.length; x++)
            {
                // JDBC parameter indexes start at 1, so id x is bound at x + 1.
                stmt.setLong(x + 1, entries[x]);
            }

            rs = stmt.executeQuery();
            ArrayList<String> list = new ArrayList<String>();
            while (rs.next())
            {
                String filter = rs.getString(1);
                list.add(filter);
            }
            return list.toArray(new String[0]);
        }
        catch (ServiceLocatorException e)
        {
            throw new DataBufferDAOException("Unable to connect to datasource, " + e.getMessage(), e);
        }
        catch (Exception e)
        {
            throw new DataBufferDAOException(e);
        }
        finally
        {
            XMIIDataSource.close(conn, stmt, rs);
        }
    }

    /**
     * Reports whether a job row exists for the filter, using a connection of its own. The private
     * exists(Connection, String) runs the same query on a caller's connection.
     */
    public static boolean existsJob(String filter) throws DataBufferDAOException
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            conn = XMIIDataSource.getConnection();
            stmt = conn.prepareStatement("SELECT FILTER FROM XMII_BUFFER_JOBS WHERE FILTER =  ?");
            stmt.setString(1, filter);
            rs = stmt.executeQuery();
            return rs.next();
        }
        catch (ServiceLocatorException e)
        {
            throw new DataBufferDAOException("Unable to connect to datasource, " + e.getMessage(), e);
        }
        catch (Exception e)
        {
            throw new DataBufferDAOException(e);
        }
        finally
        {
            XMIIDataSource.close(conn, stmt, rs);
        }
    }

    /**
     * Reports whether an entry with this id exists.
     */
    public static boolean exists(long id) throws DataBufferDAOException
    {
        boolean found = false;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            conn = XMIIDataSource.getConnection();
            stmt = conn.prepareStatement("SELECT ID FROM XMII_BUFFER WHERE ID =  ?");
            stmt.setLong(1, id);
            rs = stmt.executeQuery();
            found = rs.next();
        }
        catch (ServiceLocatorException e)
        {
            throw new DataBufferDAOException("Unable to connect to datasource, " + e.getMessage(), e);
        }
        catch (Exception e)
        {
            throw new DataBufferDAOException(e);
        }
        finally
        {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return found;
    }

    /**
     * Returns the history rows of one entry in the order the database yields them, since the query
     * has no ORDER BY. An unknown id gives an empty array.
     */
    public static DataBufferHistoryEntry[] getHistoryForEntry(long id) throws DataBufferDAOException
    {
        List<DataBufferHistoryEntry> history = new ArrayList<DataBufferHistoryEntry>();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            conn = XMIIDataSource.getConnection();
            stmt = conn.prepareStatement("SELECT ID, BUFFER_ID, RETRY_DATE, ERROR, STATUS, SYSTEM FROM XMII_BUFFERHISTORY WHERE BUFFER_ID =  ?");
            stmt.setLong(1, id);
            rs = stmt.executeQuery();
            while (rs.next())
            {
                history.add(populateHistory(rs));
            }
        }
        catch (ServiceLocatorException e)
        {
            throw new DataBufferDAOException("Unable to connect to datasource, " + e.getMessage(), e);
        }
        catch (Exception e)
        {
            throw new DataBufferDAOException(e);
        }
        finally
        {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return history.toArray(new DataBufferHistoryEntry[0]);
    }

    /**
     * Draws a history id and inserts the row in a JTA unit of its own, or in the caller's when one
     * is running. Sets the id on the passed entry.
     */
    public static void addHistoryEntry(DataBufferHistoryEntry entry) throws DataBufferDAOException
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        JTAHandler trans = new JTAHandler();
        try
        {
            trans.begin();
            conn = XMIIDataSource.getConnection();
            // The history id comes from a sequence separate from the entry ids, drawn on the same
            // connection.
            long entryid = SequenceDAO.next(conn, SequenceDAO.BUFFER_HISTORY_SEQUENCE);
            if (LOG.isDebugEnabled())
            {
                LOG.debug("New entry id is " + entryid);
            }
            entry.setID(entryid);

            stmt = conn.prepareStatement("INSERT INTO XMII_BUFFERHISTORY (ID, BUFFER_ID, RETRY_DATE, ERROR, STATUS, SYSTEM) VALUES ( ? ,  ? ,  ? ,  ? ,  ? ,  ? ) ");
            stmt.setLong(1, entry.getID());
            stmt.setLong(2, entry.getParentID());
            stmt.setTimestamp(3, new Timestamp(entry.getRetryDate()));
            stmt.setString(4, entry.getError());
            stmt.setInt(5, entry.getStatus().toInt());
            stmt.setString(6, entry.getSystem());
            stmt.executeUpdate();
            trans.commit();
        }
        catch (ServiceLocatorException e)
        {
            throw new DataBufferDAOException("Unable to connect to datasource, " + e.getMessage(), e);
        }
        catch (Exception e)
        {
            try
            {
                trans.rollback();
            }
            catch (SQLException se)
            {
                LOG.error("Unable to rollback data buffer history insert", se);
            }
            throw new DataBufferDAOException(e);
        }
        finally
        {
            XMIIDataSource.close(conn, stmt);
        }
    }

    /**
     * Maps a full 10-column row to an entry and deserializes ENTRY_DATA into BufferData. A payload
     * of another type fails the cast, and that error, like I/O and class-loading errors, reaches
     * callers, which wrap it in DataBufferDAOException.
     */
    private static DataBufferEntry populateEntry(ResultSet rs) throws IOException, ClassNotFoundException, SQLException
    {
        //ID, USERNAME, ENTRY_TYPE, ENTRY_DATA, INITIAL_DATE_TIME, RETRY_COUNT, LAST_RETRY_DATE, COMMENT, STATUS, FILTER
        //1   2         3           4           5                  6            7                8        9       10
        long id = rs.getLong(1);
        String user = rs.getString(2);
        int itype = rs.getInt(3);
        byte[] bytes = rs.getBytes(4);
        Timestamp initialDate = rs.getTimestamp(5);
        int retryCount = rs.getInt(6);
        Timestamp lastRetryDate = rs.getTimestamp(7);
        String comment = rs.getString(8);
        int istatus = rs.getInt(9);
        String filter = rs.getString(10);
        DataBufferEntryType type = DataBufferEntryType.get(itype);
        BufferData data = (BufferData) Utils.getSerializedObject(bytes);
        DataBufferEntryStatus status = DataBufferEntryStatus.get(istatus);
        // The constructor takes the last retry date before the retry count, which differs from the
        // column order.
        return new DataBufferEntry(id, user, type, initialDate.getTime(), lastRetryDate.getTime(), retryCount, data, comment, status, filter);
    }

    /**
     * Maps a job row by position. Column 7 (DAYS_RETENTION) is passed before column 6
     * (MAX_RETRY_COUNT).
     */
    private static DataBufferJob populateJob(ResultSet rs) throws SQLException
    {
        //FILTER, STATUS, NEXT_RUN_TIME, RETRY_INTERVAL, SYSTEM, MAX_RETRY_COUNT, DAYS_RETENTION
        //1       2       3              4               5       6                7
        DataBufferJob job = new DataBufferJob(rs.getString(1), DataBufferJobStatus.get(rs.getInt(2)),
                                              rs.getTimestamp(3).getTime(), rs.getLong(4), rs.getString(5),
                                              rs.getInt(7), rs.getInt(6));
        return job;
    }

    /**
     * The error text and status (columns 4 and 5) are passed before the retry date (column 3).
     */
    private static DataBufferHistoryEntry populateHistory(ResultSet rs) throws SQLException
    {
        //ID, BUFFER_ID, RETRY_DATE, ERROR, STATUS, SYSTEM
        //1   2          3           4      5       6
        DataBufferHistoryEntry entry = new DataBufferHistoryEntry(rs.getLong(1), rs.getLong(2), rs.getString(4),
                                                                  DataBufferEntryStatus.get(rs.getInt(5)),
                                                                  rs.getTimestamp(3).getTime(), rs.getString(6));
        return entry;
    }

    public static void resetBufferJobStatus() throws DataBufferDAOException
    {
        // Jobs still owned by this system are released and
        // returned to status WAITING
        Connection conn = null;
        PreparedStatement stmt = null;
        try
        {
            conn = XMIIDataSource.getConnection();
            // SYSTEM is cleared in the SQL itself. Rows owned by other servers are not matched,
            // and when SYSTEM is null the comparison matches no row under SQL null rules.
            stmt = conn.prepareStatement("UPDATE XMII_BUFFER_JOBS SET STATUS =  ? , SYSTEM = null WHERE SYSTEM =  ?  ");
            stmt.setInt(1, DataBufferJobStatus.WAITING.toInt());
            stmt.setString(2, SYSTEM);
            stmt.executeUpdate();
        }
        catch (ServiceLocatorException e)
        {
            throw new DataBufferDAOException("Unable to connect to datasource, " + e.getMessage(), e);
        }
        catch (Exception e)
        {
            throw new DataBufferDAOException(e);
        }
        finally
        {
            XMIIDataSource.close(conn, stmt);
        }
    }

    /**
     * Moves a paused filter back to work in one JTA unit. Its PAUSED entries become INITIAL or
     * ERROR, and its job becomes WAITING; the job's SYSTEM column is left unchanged.
     */
    public static void resumeJob(String filter) throws DataBufferDAOException
    {
        // Paused entries that were never retried go back to INITIAL,
        // the remaining paused entries go back to ERROR
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        JTAHandler trans = new JTAHandler();
        try
        {
            trans.begin();
            conn = XMIIDataSource.getConnection();

            // This update must run first. Example: paused rows with retry counts 0 and 2 end as
            // INITIAL and ERROR. In the reverse order, the ERROR update would take every PAUSED
            // row and nothing would return to INITIAL.
            stmt = conn.prepareStatement("UPDATE XMII_BUFFER SET STATUS =  ?  WHERE FILTER =  ?  AND STATUS = ? AND RETRY_COUNT = ?");
            stmt.setInt(1, DataBufferEntryStatus.INITIAL.toInt());
            stmt.setString(2, filter);
            stmt.setInt(3, DataBufferEntryStatus.PAUSED.toInt());
            stmt.setInt(4, 0);
            stmt.executeUpdate();

            stmt = conn.prepareStatement("UPDATE XMII_BUFFER SET STATUS =  ?  WHERE FILTER =  ?  AND STATUS = ?");
            stmt.setInt(1, DataBufferEntryStatus.ERROR.toInt());
            stmt.setString(2, filter);
            stmt.setInt(3, DataBufferEntryStatus.PAUSED.toInt());
            stmt.executeUpdate();

            // Job status is set only after the entries are released. A filter without a job row
            // updates nothing here.
            stmt = conn.prepareStatement("UPDATE XMII_BUFFER_JOBS SET STATUS =  ? WHERE FILTER =  ?  ");
            stmt.setInt(1, DataBufferJobStatus.WAITING.toInt());
            stmt.setString(2, filter);
            stmt.executeUpdate();
            trans.commit();
        }
        catch (ServiceLocatorException e)
        {
            throw new DataBufferDAOException("Unable to connect to datasource, " + e.getMessage(), e);
        }
        catch (SQLException e)
        {
            try
            {
                trans.rollback();
            }
            catch (SQLException se)
            {
                LOG.error("Unable to rollback data buffer update", se);
            }
            throw new DataBufferDAOException(e);
        }
        finally
        {
            XMIIDataSource.close(conn, stmt, rs);
        }
    }

    /**
     * Pauses a filter in one JTA unit: its ERROR and INITIAL entries become PAUSED and its job
     * becomes PAUSED. FAILED and other statuses are untouched. While PAUSED rows remain, insert
     * also gives new entries of the filter the PAUSED status.
     */
    public static void pauseJob(String filter) throws DataBufferDAOException
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        JTAHandler trans = new JTAHandler();
        try
        {
            trans.begin();
            conn = XMIIDataSource.getConnection();
            stmt = conn.prepareStatement("UPDATE XMII_BUFFER SET STATUS =  ?  WHERE FILTER =  ?  AND (STATUS = ? OR STATUS = ? )");
            stmt.setInt(1, DataBufferEntryStatus.PAUSED.toInt());
            stmt.setString(2, filter);
            stmt.setInt(3, DataBufferEntryStatus.ERROR.toInt());
            stmt.setInt(4, DataBufferEntryStatus.INITIAL.toInt());
            stmt.executeUpdate();

            stmt = conn.prepareStatement("UPDATE XMII_BUFFER_JOBS SET STATUS =  ? WHERE FILTER =  ?  ");
            stmt.setInt(1, DataBufferJobStatus.PAUSED.toInt());
            stmt.setString(2, filter);
            stmt.executeUpdate();
            trans.commit();
        }
        catch (ServiceLocatorException e)
        {
            throw new DataBufferDAOException("Unable to connect to datasource, " + e.getMessage(), e);
        }
        catch (SQLException e)
        {
            try
            {
                trans.rollback();
            }
            catch (SQLException se)
            {
                LOG.error("Unable to rollback data buffer update", se);
            }
            throw new DataBufferDAOException(e);
        }
        finally
        {
            XMIIDataSource.close(conn, stmt, rs);
        }
    }

    /**
     * Once a filter has any FAILED entry, turns its remaining ERROR and INITIAL entries into
     * FAILED as well. When there is none, it returns before starting a transaction or opening a
     * connection.
     */
    public static void updateFailedEntriesForFilter(String filter) throws DataBufferDAOException
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        JTAHandler trans = new JTAHandler();
        try
        {
            // The check uses its own connection and runs before trans.begin, so it is outside the
            // unit that performs the update.
            if (!existsFailedEntries(filter))
            {
                return;
            }

            trans.begin();
            conn = XMIIDataSource.getConnection();
            stmt = conn.prepareStatement("UPDATE XMII_BUFFER SET STATUS =  ?  WHERE FILTER =  ?  AND (STATUS = ? OR STATUS = ? )");
            stmt.setInt(1, DataBufferEntryStatus.FAILED.toInt());
            stmt.setString(2, filter);
            stmt.setInt(3, DataBufferEntryStatus.ERROR.toInt());
            stmt.setInt(4, DataBufferEntryStatus.INITIAL.toInt());
            stmt.executeUpdate();

            trans.commit();
        }
        catch (ServiceLocatorException e)
        {
            throw new DataBufferDAOException("Unable to connect to datasource, " + e.getMessage(), e);
        }
        catch (SQLException e)
        {
            try
            {
                trans.rollback();
            }
            catch (SQLException se)
            {
                LOG.error("Unable to rollback data buffer update", se);
            }
            throw new DataBufferDAOException(e);
        }
        finally
        {
            XMIIDataSource.close(conn, stmt, rs);
        }
    }

    /**
     * Runs one retry round for a filter's ERROR entries in a single JTA unit: it bumps retry
     * counts below the job's maximum, logs a history row per ERROR entry, fails entries that have
     * reached the maximum and, if any did, fails the rest of the filter's pending entries. Example
     * with a maximum of 3: ERROR rows at 2 and 0 and an INITIAL row at 0 become 3, 1 and 0; the
     * first becomes FAILED (count 1); the other two become FAILED (count 2); the method returns 2.
     */
    public static int updateFatalEntriesForFilter(String filter, long date, DataBufferHistoryEntry his) throws DataBufferDAOException
    {
        int count = 0;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        JTAHandler trans = new JTAHandler();
        try
        {
            trans.begin();
            conn = XMIIDataSource.getConnection();

            //Only increment the retry count while it is below the job's max retry count
            stmt = conn.prepareStatement("UPDATE XMII_BUFFER SET RETRY_COUNT = (RETRY_COUNT + 1), LAST_RETRY_DATE= ?  WHERE FILTER =  ?  AND STATUS =  ?  AND RETRY_COUNT < (SELECT MAX_RETRY_COUNT FROM XMII_BUFFER_JOBS WHERE FILTER = ?)");
            // The same date becomes LAST_RETRY_DATE for every row incremented in this round. If
            // the filter has no job row, the subquery is null and no row is incremented.
            stmt.setTimestamp(1, new Timestamp(date));
            stmt.setString(2, filter);
            stmt.setInt(3, DataBufferEntryStatus.ERROR.toInt());
            stmt.setString(4, filter);
            stmt.executeUpdate();
            stmt.close();

            stmt = conn.prepareStatement("SELECT ID FROM XMII_BUFFER WHERE FILTER =  ?  AND STATUS =  ?");
            stmt.setString(1, filter);
            stmt.setInt(2, DataBufferEntryStatus.ERROR.toInt());

            rs = stmt.executeQuery();

            while (rs.next())
            {
                // One history object is reused: each pass points it at the next entry, and
                // addHistoryEntry stores a new row and gives it a new id. After the loop it holds
                // the last entry's parent id and history id.
                his.setParentID(rs.getLong(1));
                // addHistoryEntry joins this method's transaction; if it fails, this method
                // rolls back its updates as well.
                addHistoryEntry(his);
            }
            // Both are closed here because rs and stmt are reassigned below and the finally block
            // closes only the last ones.
            rs.close();
            stmt.close();

            // Matches retry counts equal to the maximum, which includes rows that reached it in
            // this round's increment above.
            stmt = conn.prepareStatement("UPDATE XMII_BUFFER SET STATUS =  ?  WHERE FILTER =  ?  AND STATUS =  ?  AND RETRY_COUNT = (SELECT MAX_RETRY_COUNT FROM XMII_BUFFER_JOBS WHERE FILTER =  ? ) ");
            stmt.setInt(1, DataBufferEntryStatus.FAILED.toInt());
            stmt.setString(2, filter);
            stmt.setInt(3, DataBufferEntryStatus.ERROR.toInt());
            stmt.setString(4, filter);
            count = stmt.executeUpdate();

            if (count > 0)
            {
                // count is overwritten, so the result counts only the entries failed by this
                // second update, not those failed just before. The result is 0 whenever no entry
                // reached the maximum.
                stmt = conn.prepareStatement("UPDATE XMII_BUFFER SET STATUS =  ?  WHERE FILTER =  ? AND (STATUS = ? OR STATUS = ?) AND RETRY_COUNT < (SELECT MAX_RETRY_COUNT FROM XMII_BUFFER_JOBS WHERE FILTER =  ? ) ");
                stmt.setInt(1, DataBufferEntryStatus.FAILED.toInt());
                stmt.setString(2, filter);
                stmt.setInt(3, DataBufferEntryStatus.INITIAL.toInt());
                stmt.setInt(4, DataBufferEntryStatus.ERROR.toInt());
                stmt.setString(5, filter);
                count = stmt.executeUpdate();
            }
            trans.commit();
        }
        catch (DataBufferDAOException e)
        {
            // A history insert failure arrives here as DataBufferDAOException, and the whole
            // round, including the retry increments, is rolled back.
            try
            {
                trans.rollback();
            }
            catch (SQLException se)
            {
                LOG.error("Unable to rollback data buffer update", se);
            }
            throw e;
        }
        catch (ServiceLocatorException e)
        {
            throw new DataBufferDAOException("Unable to connect to datasource, " + e.getMessage(), e);
        }
        catch (SQLException e)
        {
            try
            {
                trans.rollback();
            }
            catch (SQLException se)
            {
                LOG.error("Unable to rollback data buffer update", se);
            }
            throw new DataBufferDAOException(e);
        }
        finally
        {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return count;
    }

    /**
     * Counts EXPIRED entries. A null or empty argument counts across all filters; otherwise the
     * argument is matched against FILTER.
     */
    public static long getExpiredEntryCount(String job) throws DataBufferDAOException
    {
        long count = 0;
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            conn = XMIIDataSource.getConnection();

            if (job == null || job.length() == 0)
            {
                stmt = conn.prepareStatement("SELECT COUNT(*) FROM XMII_BUFFER WHERE STATUS =  ? ");
                stmt.setInt(1, DataBufferEntryStatus.EXPIRED.toInt());
            }
            else
            {
                stmt = conn.prepareStatement("SELECT COUNT(*) FROM XMII_BUFFER WHERE STATUS = ? AND FILTER = ? ");
                stmt.setInt(1, DataBufferEntryStatus.EXPIRED.toInt());
                stmt.setString(2, job);
            }
            rs = stmt.executeQuery();
            if (rs.next())
            {
                count = rs.getLong(1);
            }
        }
        catch (ServiceLocatorException e)
        {
            throw new DataBufferDAOException("Unable to connect to datasource, " + e.getMessage(), e);
        }
        catch (SQLException e)
        {
            throw new DataBufferDAOException(e);
        }
        finally
        {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return count;
    }

    /**
     * Expires FAILED entries older than their job's retention. All FAILED rows, with payloads, are
     * read into memory first and that result set is closed; each is then checked against
     * DAYS_RETENTION and saved through update(), which uses its own connection and has no
     * enclosing transaction. Entries already updated stay EXPIRED if a later step throws. Returns
     * the number expired.
     */
    public static long updateFailedToExpired() throws DataBufferDAOException
    {
        long count = 0;
        List<DataBufferEntry> list = new ArrayList<DataBufferEntry>();
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try
        {
            conn = XMIIDataSource.getConnection();
            stmt = conn.prepareStatement("SELECT ID, USERNAME, ENTRY_TYPE, ENTRY_DATA, INITIAL_DATE_TIME, RETRY_COUNT, LAST_RETRY_DATE, COMMENT, STATUS, FILTER FROM XMII_BUFFER WHERE STATUS =  ?  ORDER BY ID");
            stmt.setInt(1, DataBufferEntryStatus.FAILED.toInt());
            rs = stmt.executeQuery();
            while (rs.next())
            {
                list.add(populateEntry(rs));
            }
            rs.close();
            stmt.close();

            Iterator<DataBufferEntry> itr = list.iterator();
            while (itr.hasNext())
            {
                DataBufferEntry entry = itr.next();
                long initialDate = entry.getInitialDate();
                // The current time is taken again for each entry.
                Calendar c = Calendar.getInstance();
                // Example: if DateUtils.getDaysBetween reports 10 days and the job keeps 7, then
                // 10 >= 7 and the entry expires. A retention of 0 expires every FAILED entry of
                // that job.
                long daysDiff = DateUtils.getDaysBetween(new Date(initialDate), c.getTime());
                stmt = conn.prepareStatement("SELECT DAYS_RETENTION FROM XMII_BUFFER_JOBS WHERE FILTER =  ?");
                stmt.setString(1, entry.getFilter());
                rs = stmt.executeQuery();
                if (rs.next())
                {
                    int days = rs.getInt(1);
                    if (daysDiff >= days)
                    {
                        entry.setStatus(DataBufferEntryStatus.EXPIRED);
                        // The status change is made by a full-row rewrite, which also serializes
                        // the payload again.
                        DataBufferDAO.update(entry);
                        count++;
                    }
                }
                else
                {
                    // An entry whose filter has no job row is logged and left FAILED.
                    LOG.error("Buffer JOB: " + entry.getFilter() + " not found");
                }
                rs.close();
                stmt.close();
            }
        }
        catch (ServiceLocatorException e)
        {
            throw new DataBufferDAOException("Unable to connect to datasource, " + e.getMessage(), e);
        }
        catch (Exception e)
        {
            throw new DataBufferDAOException(e);
        }
        finally
        {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return count;
    }

    /**
     * Reports whether the filter has at least one FAILED entry. insert and
     * updateFailedEntriesForFilter call it to decide whether a filter is treated as failed.
     */
    final public static boolean existsFailedEntries(String filter) throws DataBufferDAOException
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        boolean failedFound = false;
        try
        {
            conn = XMIIDataSource.getConnection();

            stmt = conn.prepareStatement("SELECT COUNT(*) FROM XMII_BUFFER WHERE FILTER =  ? AND STATUS = ?");
            stmt.setString(1, filter);
            stmt.setInt(2, DataBufferEntryStatus.FAILED.toInt());
            rs = stmt.executeQuery();
            int count = 0;
            while (rs.next())
            {
                count = rs.getInt(1);
            }
            failedFound = (count != 0);
        }
        catch (ServiceLocatorException e)
        {
            throw new DataBufferDAOException("Unable to connect to datasource, " + e.getMessage(), e);
        }
        catch (Exception e)
        {
            throw new DataBufferDAOException(e);
        }
        finally
        {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return failedFound;
    }

    /**
     * Reports whether the filter still has entries waiting to be processed, meaning in status
     * ERROR or INITIAL.
     */
    final public static boolean isQueueInBuffer(String filter) throws DataBufferDAOException
    {
        Connection conn = null;
        PreparedStatement stmt = null;
        ResultSet rs = null;

        boolean isQueueInBuffer = false;
        try
        {
            conn = XMIIDataSource.getConnection();

            stmt = conn.prepareStatement("SELECT COUNT(*) FROM XMII_BUFFER WHERE FILTER =  ?  AND (STATUS = ? OR STATUS = ?)");
            stmt.setString(1, filter);
            stmt.setInt(2, DataBufferEntryStatus.ERROR.toInt());
            stmt.setInt(3, DataBufferEntryStatus.INITIAL.toInt());
            rs = stmt.executeQuery();
            int count = 0;
            while (rs.next())
            {
                count = rs.getInt(1);
            }
            isQueueInBuffer = (count != 0);
        }
        catch (ServiceLocatorException e)
        {
            throw new DataBufferDAOException("Unable to connect to datasource, " + e.getMessage(), e);
        }
        catch (Exception e)
        {
            throw new DataBufferDAOException(e);
        }
        finally
        {
            XMIIDataSource.close(conn, stmt, rs);
        }
        return isQueueInBuffer;
    }

    /**
     * Lists the filters of WAITING jobs whose next run time is at or before now, soonest first.
     * Nothing is claimed here; scheduleToRun does that per filter. A datasource lookup failure is
     * rethrown as SQLException with the cause attached.
     */
    public static final List<String> getReadyToRunJobs() throws CronException, SQLException
    {
        List<String> list = new ArrayList<String>();
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;

        try
        {
            //Get all waiting jobs whose next run time has been reached
            Date now = new Date();
            String sql = "SELECT FILTER,NEXT_RUN_TIME FROM XMII_BUFFER_JOBS WHERE STATUS = ? AND NEXT_RUN_TIME <= ? ORDER BY NEXT_RUN_TIME, FILTER ASC";
            conn = XMIIDataSource.getConnection();
            pstmt = conn.prepareStatement(sql);
            pstmt.setInt(1, DataBufferJobStatus.WAITING.toInt());
            pstmt.setTimestamp(2, new Timestamp(now.getTime()));
            rs = pstmt.executeQuery();

            while (rs.next())
            {
                list.add(rs.getString(1));
            }
        }
        catch (ServiceLocatorException e)
        {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage(), e);
        }
        finally
        {
            XMIIDataSource.close(conn, pstmt, rs);
        }
        return list;
    }

    /**
     * Claims a job for this server with one conditional UPDATE, from WAITING to SCHEDULED with
     * SYSTEM set. Returns true only when this call changed the row. If another server has already
     * moved the job out of WAITING, 0 rows match and the result is false, so the caller must not
     * run the job.
     */
    public static final boolean scheduleToRun(String filter) throws SQLException
    {
        Connection conn = null;
        PreparedStatement pst = null;
        try
        {
            conn = XMIIDataSource.getConnection();
            pst = conn.prepareStatement("UPDATE XMII_BUFFER_JOBS SET STATUS = ?, SYSTEM = ? WHERE FILTER = ? AND STATUS = ?");
            pst.setInt(1, DataBufferJobStatus.SCHEDULED.toInt());
            pst.setString(2, SYSTEM);
            pst.setString(3, filter);
            pst.setInt(4, DataBufferJobStatus.WAITING.toInt());
            int rows = pst.executeUpdate();
            pst.close();
            return rows > 0;
        }
        catch (ServiceLocatorException e)
        {
            throw new SQLException("Unable to connect to datasource, " + e.getMessage(), e);
        }
        finally
        {
            XMIIDataSource.close(conn, pst);

        }
    }

    /**
     * Returns one detail per distinct combination of job filter, status, next run, retry interval
     * and entry type, from an inner join with XMII_BUFFER. A job with entries of two types appears
     * twice, and a job with no entries does not appear at all.
     */
    public static DataBufferJobDetail[] getDataBufferJobsDetail() throws DataBufferDAOException
    {
        List<DataBufferJobDetail> jobs = new ArrayList<DataBufferJobDetail>();
        Connection conn = null;
        PreparedStatement statement = null;
        ResultSet rs = null;
        try
        {
            conn = XMIIDataSource.getConnection();
            String SQL_SELECT_ALL = "SELECT DISTINCT XMII_BUFFER_JOBS.FILTER, XMII_BUFFER_JOBS.STATUS, NEXT_RUN_TIME, RETRY_INTERVAL, ENTRY_TYPE FROM XMII_BUFFER_JOBS, XMII_BUFFER WHERE " +
                    "XMII_BUFFER_JOBS.FILTER = XMII_BUFFER.FILTER";
            StringBuffer where = new StringBuffer();
            StringBuffer sql = new StringBuffer(SQL_SELECT_ALL);
            sql.append(where);

            statement = conn.prepareStatement(sql.toString());
            rs = statement.executeQuery();
            DataBufferJobDetail dataBufferJob = null;

            while (rs.next())
            {
                dataBufferJob = new DataBufferJobDetail();
                dataBufferJob.setFilter(rs.getString(1));
                dataBufferJob.setStatus(DataBufferJobStatus.get(rs.getInt(2)));
                // A null NEXT_RUN_TIME would fail here, and the exception would be wrapped by the
                // catch below.
                dataBufferJob.setNextRunTime(rs.getTimestamp(3).getTime());
                dataBufferJob.setRetryInterval(rs.getLong(4));
                dataBufferJob.setType(DataBufferEntryType.get(rs.getInt(5)));
                jobs.add(dataBufferJob);
            }
        }
        catch (ServiceLocatorException e)
        {
            throw new DataBufferDAOException("Unable to connect to datasource, " + e.getMessage(), e);
        }
        catch (Exception e)
        {
            throw new DataBufferDAOException("Couldn't retrieve entry" + e.getMessage());
        }
        finally
        {
            XMIIDataSource.close(conn, statement, rs);
        }

        return jobs.toArray(new DataBufferJobDetail[jobs.size()]);
    }
}
