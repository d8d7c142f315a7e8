/*
 * Stores, lists, fetches and removes JDBC driver JAR files kept as binary rows in
 * XMII_JDBCDRIVERS, keyed by jar name. Each method opens its own DBCTX and takes a cached
 * statement from JDBCDriverDAO_SJStatements by a fixed index. It pairs that statement with the
 * context, registers it, binds parameters by position and executes it. It then releases the
 * statement and closes the context in finally blocks. insert uses statements 0 and 1, delete uses
 * 2, getJDBCDriverList uses 3 and getJARFile uses 4.
 */
package com.sap.xmii.Illuminator.sqlj;

import com.sap.lhcommon.io.FileUtil;
import com.sap.sql.sqlj.common.runtime.ConnectionContextFactory;
import com.sap.sql.sqlj.runtime.ref.ResultSetIterImpl;
import com.sap.xmii.Illuminator.tools.database.JDBCDriverInfo;
import com.sap.xmii.sqlj.DBCTX;
import com.sap.xmii.system.Logger;

import java.io.File;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import sqlj.runtime.ConnectionContext;
import sqlj.runtime.ExecutionContext;
import sqlj.runtime.ResultSetIterator;
import sqlj.runtime.profile.RTResultSet;
import sqlj.runtime.profile.RTStatement;

/**
 * XMII_JDBCDRIVERS table operations<br/>
 */
public class JDBCDriverDAO {
    
    private static final Logger LOG = new Logger(JDBCDriverDAO.class);
    
    /**
     * Replaces any stored driver of the same name by deleting the jarName row and then inserting
     * the full content of f with the current time and userName. Any failure, including a file read
     * error, is rethrown as an SQLException that carries only the original message, so the cause's
     * type and stack trace are lost.
     */
    public static void insert(String jarName, File f, String userName) throws SQLException {
        DBCTX ctx = null;
        try {
            ctx = new DBCTX();
            ctx.getConnection();
            // Taken before either statement runs, so Created records when the call began.
            Timestamp created = new Timestamp((new Date()).getTime());
            // DELETE FROM XMII_JDBCDRIVERS WHERE NAME = :(jarName)
            Object deleteSql = JDBCDriverDAO_SJStatements.getSqlStatement(ctx, 0);
            ConnectionContext deleteConnCtx = ConnectionContextFactory.createFakeContext(ctx, deleteSql);
            ExecutionContext deleteExecCtx = ctx.getExecutionContext();
            RTStatement deleteStmt = deleteExecCtx.registerStatement(deleteConnCtx, null, 0);
            try {
                deleteStmt.setString(1, jarName);
                deleteExecCtx.executeUpdate();
            } finally {
                // Released in finally so the execution context is freed even when the update
                // throws; the insert below registers on the context again.
                deleteExecCtx.releaseStatement();
            }
            // The file is read after the delete statement has already executed.
            byte[] bites = FileUtil.getFileAsBytes(f);
            // INSERT INTO XMII_JDBCDRIVERS (Name, Content, Created, CreatedBY) VALUES (:(jarName),:(bites),:(created),:(userName))
            Object insertSql = JDBCDriverDAO_SJStatements.getSqlStatement(ctx, 1);
            ConnectionContext insertConnCtx = ConnectionContextFactory.createFakeContext(ctx, insertSql);
            ExecutionContext insertExecCtx = ctx.getExecutionContext();
            RTStatement insertStmt = insertExecCtx.registerStatement(insertConnCtx, null, 0);
            try {
                insertStmt.setString(1, jarName);
                insertStmt.setBytes(2, bites);
                insertStmt.setTimestamp(3, created);
                insertStmt.setString(4, userName);
                insertExecCtx.executeUpdate();
            } finally {
                insertExecCtx.releaseStatement();
            }
        } catch (Throwable e) {
            throw new SQLException(e.getMessage());
        } finally {
            if (ctx != null) {
                ctx.close();
            }
        }
    }
    
    /**
     * Removes the row named jarName; a name with no row deletes nothing and is not an error.
     * Failures are rewrapped as in insert.
     */
    public static void delete(String jarName) throws SQLException {
        DBCTX ctx = null;
        try {
            ctx = new DBCTX();
            ctx.getConnection();
            // DELETE FROM XMII_JDBCDRIVERS WHERE NAME = :(jarName)
            Object sql = JDBCDriverDAO_SJStatements.getSqlStatement(ctx, 2);
            ConnectionContext connCtx = ConnectionContextFactory.createFakeContext(ctx, sql);
            ExecutionContext execCtx = ctx.getExecutionContext();
            RTStatement stmt = execCtx.registerStatement(connCtx, null, 0);
            try {
                stmt.setString(1, jarName);
                execCtx.executeUpdate();
            } finally {
                execCtx.releaseStatement();
            }
        } catch (Throwable e) {
            throw new SQLException(e.getMessage());
        } finally {
            if (ctx != null) {
                ctx.close();
            }
        }
    }
    
    /**
     * Returns a map from jar name to JDBCDriverInfo holding the name, creation time and creator,
     * without the JAR content. An empty table yields an empty map. Errors are not caught here, so
     * an SQLException reaches the caller unchanged.
     */
    public static Map getJDBCDriverList() throws SQLException {
        Map map = new HashMap();
        JDBCDriverInfo driverInfo;
        DBCTX ctx = null;
        try {
            ctx = new DBCTX();
            // SELECT Name, Created, CreatedBy FROM XMII_JDBCDRIVERS
            Object sql = JDBCDriverDAO_SJStatements.getSqlStatement(ctx, 3);
            ConnectionContext connCtx = ConnectionContextFactory.createFakeContext(ctx, sql);
            ExecutionContext execCtx = ctx.getExecutionContext();
            execCtx.registerStatement(connCtx, null, 0);
            ResultSetIterImpl rsIter;
            try {
                RTResultSet rtRs = execCtx.executeQuery();
                // The iterator wraps the query result before the statement is released, and rows
                // are read from it afterwards.
                rsIter = new ResultSetIterImpl(rtRs);
            } finally {
                execCtx.releaseStatement();
            }
            ResultSet rs = ((ResultSetIterator) rsIter).getResultSet();
            while (rs.next()) {
                driverInfo = new JDBCDriverInfo();
                driverInfo.setJarName(rs.getString(1));
                driverInfo.setCreated(rs.getTimestamp(2));
                driverInfo.setCreatedBy(rs.getString(3));
                // Because the map is keyed by jar name, a later row with the same name replaces
                // the earlier one.
                map.put(driverInfo.getJarName(), driverInfo);
            }
            ((ResultSetIterator) rsIter).close();
        } finally {
            if (ctx != null) {
                ctx.close();
            }
        }
        return map;
    }
    
    /**
     * Returns the stored JAR bytes for jarName, or null when no row matches; only the first row is
     * read.
     */
    public static byte[] getJARFile(String jarName) throws SQLException {
        byte[] bites = null;
        DBCTX ctx = null;
        try {
            ctx = new DBCTX();
            // SELECT Content FROM XMII_JDBCDRIVERS WHERE Name = :(jarName)
            Object sql = JDBCDriverDAO_SJStatements.getSqlStatement(ctx, 4);
            ConnectionContext connCtx = ConnectionContextFactory.createFakeContext(ctx, sql);
            ExecutionContext execCtx = ctx.getExecutionContext();
            RTStatement stmt = execCtx.registerStatement(connCtx, null, 0);
            ResultSetIterImpl rsIter;
            try {
                stmt.setString(1, jarName);
                RTResultSet rtRs = execCtx.executeQuery();
                rsIter = new ResultSetIterImpl(rtRs);
            } finally {
                execCtx.releaseStatement();
            }
            ResultSet rs = ((ResultSetIterator) rsIter).getResultSet();
            if (rs.next()) {
                bites = rs.getBytes(1);
            }
            ((ResultSetIterator) rsIter).close();
        } catch (Throwable e) {
            // Only the message is kept, as in insert.
            throw new SQLException(e.getMessage());
        } finally {
            if (ctx != null) {
                ctx.close();
            }
        }
        
        return bites;
    }
    
}
