/*
 * Holds one open JDBC connection together with the server it came from, an optional prepared
 * statement, a start time, a timeout and a last-use time. lastTouched starts equal to startTime
 * and moves to the current clock time whenever the connection is fetched through getConnection()
 * or getConnection(true). Nothing here closes the connection or statement or checks the timeout;
 * SQLTransactionAccompanimentData.cleanup closes them.
 */
package com.sap.xmii.bls.executables.actions.illuminator;

import java.sql.Connection;
import java.sql.PreparedStatement;

public class SQLConnectionInfo {

    /**
     * Name of the server where this connection came from
     */
    private String server;
    private Connection conn;

    /**
     * The start time, when the connection was opened (epoch time)
     */
    private long startTime;
    /**
     * Updated from System.currentTimeMillis, so it is in epoch milliseconds once the connection
     * has been fetched.
     */
    private long lastTouched;
    private long timeout;
    /**
     * Null until setStatement is called; cleanup closes it before releasing the connection.
     */
    private PreparedStatement stmt;

    public SQLConnectionInfo(String server, Connection con, long startTime, long timeout) {
        this.server = server;
        this.conn = con;
        this.startTime = startTime;
        this.lastTouched = startTime;
        this.timeout = timeout;
        this.stmt = null;
    }

    public Connection getConnection() {
        return getConnection(true);
    }

    /**
     * Passing false reads the connection without counting as use, so lastTouched keeps its old
     * value.
     */
    public Connection getConnection(boolean updateLastTouched) {
        if (updateLastTouched) {
            this.lastTouched = System.currentTimeMillis();
        }
        return conn;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getTimeout() {
        return timeout;
    }

    public PreparedStatement getStatement() {
        return this.stmt;
    }

    public void setStatement(PreparedStatement stmt) {
        this.stmt = stmt;
    }

    public long getLastTouched() {
        return lastTouched;
    }

    public void setLastTouched(long lastTouched) {
        this.lastTouched = lastTouched;
    }

    public String getServer() {
        return this.server;
    }

    @Override
    public String toString() {
        StringBuilder s = new StringBuilder();
        // The server name is not part of this text.
        s.append("SQLConnectionInfo[connection=" + conn);
        s.append(",statement=" + stmt);
        s.append(",startTime=" + startTime);
        s.append(",lastTouched=" + lastTouched);
        s.append(",timeout=" + timeout);
        s.append("]");
        return s.toString();
    }
}
