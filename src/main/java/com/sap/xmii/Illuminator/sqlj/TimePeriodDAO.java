/*
 * Reads and writes time period records in the XMII_TIMEPERIOD table. Every method opens its own
 * DBCTX and fetches a cached prepared statement from TimePeriodDAO_SJStatements by a fixed index:
 * 0 list, 1 lookup, 2 update, 3 insert, 4 delete. It then registers the statement on the context's
 * execution context, binds parameters, executes, releases the statement and finally closes the
 * context. Rows are keyed by an upper-cased Name column while DisplayName keeps the caller's
 * spelling. Both selects build TimePeriod objects through populate, and the writes stamp the
 * passed object with the time and user they stored.
 */
package com.sap.xmii.Illuminator.sqlj;

import com.sap.lhcommon.util.StringUtil;
import com.sap.sql.sqlj.common.runtime.ConnectionContextFactory;
import com.sap.sql.sqlj.runtime.ref.ResultSetIterImpl;
import com.sap.xmii.Illuminator.time.TimePeriod;
import com.sap.xmii.sqlj.DBCTX;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import sqlj.runtime.ConnectionContext;
import sqlj.runtime.ExecutionContext;
import sqlj.runtime.ResultSetIterator;
import sqlj.runtime.profile.RTResultSet;
import sqlj.runtime.profile.RTStatement;

public class TimePeriodDAO {
    public TimePeriodDAO() {
    }

    /**
     * Returns every row in whatever order the database yields, since the query has no ORDER BY; an
     * empty table gives an empty list, never null.
     */
    public static final List<TimePeriod> select() throws SQLException {
        List<TimePeriod> result = new ArrayList<>();
        TimePeriod tp = null;
        DBCTX ctx = null;
        ResultSetIterator iter = null;

        try {
            ctx = new DBCTX();

            ResultSetIterImpl impl;
            Object sqlStmt = TimePeriodDAO_SJStatements.getSqlStatement(ctx, 0);
            ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext(ctx, sqlStmt);
            ExecutionContext execCtx = ctx.getExecutionContext();
            // Registration must come before executeQuery, which takes no statement argument and
            // runs the one currently registered on execCtx.
            execCtx.registerStatement(dummyCtx, null, 0);

            try {
                RTResultSet queryResult = execCtx.executeQuery();
                impl = new ResultSetIterImpl(queryResult);
            } finally {
                // Releasing in finally frees the registration even if the query throws; rows are
                // still read through impl afterwards.
                execCtx.releaseStatement();
            }

            iter = (ResultSetIterator) impl;
            ResultSet rs = ((ResultSetIterator)impl).getResultSet();

            while(rs.next()) {
                tp = populate(rs);
                result.add(tp);
            }

            iter.close();
            iter = null;
        } finally {
            // The context is closed whether the query succeeded or threw.
            if (ctx != null) {
                ctx.close();
                ctx = null;
            }
        }

        return result;
    }

    /**
     * Looks up one period by name regardless of the caller's casing: "Shift" is upper-cased to
     * "SHIFT" and matched against Name, the form insert stores. Returns null when no row matches;
     * a null displayName throws NullPointerException before any database work.
     */
    public static final TimePeriod select(String displayName) throws SQLException {
        TimePeriod tp = null;
        DBCTX ctx = null;
        ResultSetIterator iter = null;
        // Locale.ENGLISH keeps the upper-casing independent of the default locale, so a lowercase
        // i always becomes I.
        String name = displayName.toUpperCase(Locale.ENGLISH);

        try {
            ctx = new DBCTX();

            ResultSetIterImpl impl;
            Object sqlStmt = TimePeriodDAO_SJStatements.getSqlStatement(ctx, 1);
            ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext(ctx, sqlStmt);
            ExecutionContext execCtx = ctx.getExecutionContext();
            String param1 = name;
            RTStatement stmt = execCtx.registerStatement(dummyCtx, null, 0);

            try {
                stmt.setString(1, param1);
                RTResultSet queryResult = execCtx.executeQuery();
                impl = new ResultSetIterImpl(queryResult);
            } finally {
                execCtx.releaseStatement();
            }

            iter = (ResultSetIterator) impl;
            ResultSet rs = ((ResultSetIterator)impl).getResultSet();
            // Only the first matching row is used; any further rows are ignored.
            if (rs.next()) {
                tp = populate(rs);
            }

            iter.close();
            iter = null;
        } finally {
            if (ctx != null) {
                ctx.close();
                ctx = null;
            }
        }

        return tp;
    }

    /**
     * Rewrites every editable column of the row whose Name equals tp's upper-cased name and
     * records the current time and username as the modification. DisplayName and the created
     * columns are left as they are. If no row matches, nothing changes and no error is raised
     * here, since the update count is not checked.
     */
    public static final void update(TimePeriod tp, String username) throws SQLException {
        // One timestamp is taken up front so the stored Modified value and the one set on tp are
        // identical.
        Timestamp now = new Timestamp((new Date()).getTime());
        DBCTX ctx = null;

        try {
            ctx = new DBCTX();
            String name = tp.getName().toUpperCase(Locale.ENGLISH);
            // Empty strings become null so the column stores SQL NULL rather than an empty value;
            // the same rule applies to each field below.
            String desc = StringUtil.isNullOrEmpty(tp.getDescription()) ? null : tp.getDescription();
            String duration = StringUtil.isNullOrEmpty(tp.getDuration()) ? null : tp.getDuration();
            String durationUnit = StringUtil.isNullOrEmpty(tp.getDurationUnit()) ? null : tp.getDurationUnit();
            String startDate = StringUtil.isNullOrEmpty(tp.getStartDate()) ? null : tp.getStartDate();
            String endDate = StringUtil.isNullOrEmpty(tp.getEndDate()) ? null : tp.getEndDate();
            String startTime = StringUtil.isNullOrEmpty(tp.getStartTimeString()) ? null : tp.getStartTimeString();
            String format = StringUtil.isNullOrEmpty(tp.getFormat()) ? null : tp.getFormat();
            String day = StringUtil.isNullOrEmpty(tp.getDay()) ? null : tp.getDay();
            Object sqlStmt = TimePeriodDAO_SJStatements.getSqlStatement(ctx, 2);
            ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext(ctx, sqlStmt);
            ExecutionContext execCtx = ctx.getExecutionContext();
            String param1 = desc;
            String param2 = duration;
            String param3 = durationUnit;
            String param4 = startDate;
            String param5 = endDate;
            String param6 = startTime;
            String param7 = format;
            String param8 = day;
            Timestamp param9 = now;
            String param10 = username;
            String param11 = name;
            // Positions 1-11 follow the placeholder order of statement 2: eight data columns, then
            // Modified, ModifiedBy and finally the Name used in the WHERE clause.
            RTStatement stmt = execCtx.registerStatement(dummyCtx, null, 0);

            try {
                stmt.setString(1, param1);
                stmt.setString(2, param2);
                stmt.setString(3, param3);
                stmt.setString(4, param4);
                stmt.setString(5, param5);
                stmt.setString(6, param6);
                stmt.setString(7, param7);
                stmt.setString(8, param8);
                stmt.setTimestamp(9, param9);
                stmt.setString(10, param10);
                stmt.setString(11, param11);
                execCtx.executeUpdate();
            } finally {
                execCtx.releaseStatement();
            }

            // tp is stamped only after executeUpdate returns, so a failed write leaves it
            // untouched.
            tp.setModified(now, username);
        } finally {
            if (ctx != null) {
                ctx.close();
                ctx = null;
            }
        }

    }

    /**
     * Adds a new row with Name as the upper-cased key and DisplayName as typed; for example, "Day
     * Shift" is stored under Name "DAY SHIFT". Empty fields are stored as NULL, the same as in
     * update.
     */
    public static final void insert(TimePeriod tp, String username) throws SQLException {
        Timestamp now = new Timestamp((new Date()).getTime());
        DBCTX ctx = null;

        try {
            ctx = new DBCTX();
            String name = tp.getName().toUpperCase(Locale.ENGLISH);
            String displayName = tp.getName();
            String desc = StringUtil.isNullOrEmpty(tp.getDescription()) ? null : tp.getDescription();
            String duration = StringUtil.isNullOrEmpty(tp.getDuration()) ? null : tp.getDuration();
            String durationUnit = StringUtil.isNullOrEmpty(tp.getDurationUnit()) ? null : tp.getDurationUnit();
            String startDate = StringUtil.isNullOrEmpty(tp.getStartDate()) ? null : tp.getStartDate();
            String endDate = StringUtil.isNullOrEmpty(tp.getEndDate()) ? null : tp.getEndDate();
            String startTime = StringUtil.isNullOrEmpty(tp.getStartTimeString()) ? null : tp.getStartTimeString();
            String format = StringUtil.isNullOrEmpty(tp.getFormat()) ? null : tp.getFormat();
            String day = StringUtil.isNullOrEmpty(tp.getDay()) ? null : tp.getDay();
            Object sqlStmt = TimePeriodDAO_SJStatements.getSqlStatement(ctx, 3);
            ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext(ctx, sqlStmt);
            ExecutionContext execCtx = ctx.getExecutionContext();
            String param1 = name;
            String param2 = displayName;
            String param3 = desc;
            String param4 = duration;
            String param5 = durationUnit;
            String param6 = startDate;
            String param7 = endDate;
            String param8 = startTime;
            String param9 = format;
            String param10 = day;
            Timestamp param11 = now;
            String param12 = username;
            // Positions 1-12 match the column list of statement 3: Name, DisplayName, the eight
            // data fields, Created and CreatedBy. Reordering either side swaps the stored values.
            RTStatement stmt = execCtx.registerStatement(dummyCtx, null, 0);

            try {
                stmt.setString(1, param1);
                stmt.setString(2, param2);
                stmt.setString(3, param3);
                stmt.setString(4, param4);
                stmt.setString(5, param5);
                stmt.setString(6, param6);
                stmt.setString(7, param7);
                stmt.setString(8, param8);
                stmt.setString(9, param9);
                stmt.setString(10, param10);
                stmt.setTimestamp(11, param11);
                stmt.setString(12, param12);
                execCtx.executeUpdate();
            } finally {
                execCtx.releaseStatement();
            }

            // Set only after a successful insert, mirroring the Modified handling in update.
            tp.setCreated(now, username);
        } finally {
            if (ctx != null) {
                ctx.close();
                ctx = null;
            }
        }

    }

    /**
     * Removes the row whose Name equals the upper-cased displayName; deleting a name that does not
     * exist changes nothing.
     */
    public static final void delete(String displayName) throws SQLException {
        DBCTX ctx = null;
        String name = displayName.toUpperCase(Locale.ENGLISH);

        try {
            ctx = new DBCTX();
            Object sqlStmt = TimePeriodDAO_SJStatements.getSqlStatement(ctx, 4);
            ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext(ctx, sqlStmt);
            ExecutionContext execCtx = ctx.getExecutionContext();
            String param1 = name;
            RTStatement stmt = execCtx.registerStatement(dummyCtx, null, 0);

            try {
                stmt.setString(1, param1);
                execCtx.executeUpdate();
            } finally {
                execCtx.releaseStatement();
            }
        } finally {
            if (ctx != null) {
                ctx.close();
                ctx = null;
            }
        }

    }

    /**
     * Maps one row from statement 0 or 1 by column position. Column 1 (DisplayName) and column 2
     * (Description) go to the constructor, columns 3-9 to the duration, date, time, format and day
     * setters, and columns 10-13 to the created and modified pairs. Both select texts list the
     * same columns in the same order, which this method depends on.
     */
    private static final TimePeriod populate(ResultSet rs) throws SQLException {
        TimePeriod tp = new TimePeriod(rs.getString(1), rs.getString(2));
        tp.setDuration(rs.getString(3));
        tp.setDurationUnit(rs.getString(4));
        tp.setStartDate(rs.getString(5));
        tp.setEndDate(rs.getString(6));
        tp.setStartTimeString(rs.getString(7));
        tp.setFormat(rs.getString(8));
        tp.setDay(rs.getString(9));
        tp.setCreated(rs.getTimestamp(10), rs.getString(11));
        tp.setModified(rs.getTimestamp(12), rs.getString(13));
        return tp;
    }
}
