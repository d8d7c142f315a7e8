package com.sap.xmii.xacute.sqlj;

import com.sap.sql.sqlj.common.runtime.ConnectionContextFactory;
import com.sap.sql.sqlj.runtime.ref.ResultSetIterImpl;
import com.sap.xmii.sqlj.DBCTX;
import com.sap.xmii.system.Logger;
import com.sap.xmii.xacute.queue.QueueItemInfo;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import sqlj.runtime.ConnectionContext;
import sqlj.runtime.ExecutionContext;
import sqlj.runtime.ResultSetIterator;
import sqlj.runtime.profile.RTResultSet;
import sqlj.runtime.profile.RTStatement;

/**
 * Data Access Object for MessageQueue Contains SQL statements for CRUD
 * operations on the XMII_XMLQUEUE table
 */
public class QueueDAO {

	private static final Logger LOG = new Logger(QueueDAO.class);

	/**
	 * Checks whether a queue with the specified name exists within the persistent
	 * storage <code>XMII_XMLQUEUE</code>
	 * 
	 * @param queueName
	 *            Name of a queue whose existence has to be checked
	 * @return <code>true</code> if a queue of this name already exists, otherwise
	 *         <code>false</code>
	 * 
	 * @throws SQLException
	 *             Arises in the case of a database error
	 */
	public static boolean queueExists(String queueName) throws SQLException {

		boolean status = false;

		DBCTX ctx = null;
		ResultSetIterator iter = null;

		LOG.debug("queueExists: queueName " + queueName);
		try {
			ctx = new DBCTX();

			// Statement 0 compares QUEUENAME with LIKE, so "%" or "_" in queueName act as
			// wildcards. For example, "A%" reports true if any queue starting with "A" exists.
			ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext(ctx, QueueDAO_SJStatements
					.getSqlStatement(ctx, 0));
			ExecutionContext execCtx = ctx.getExecutionContext();
			final String queueNameArg = queueName;

			// The statement number passed to getSqlStatement picks the SQL text. Parameter indexes
			// set below must match the placeholders of that text in order.
			RTStatement stmt = execCtx.registerStatement(dummyCtx, null, 0);
			RTResultSet queryResult;
			ResultSetIterImpl impl = null;
			try {
				stmt.setString(1, queueNameArg);
				queryResult = execCtx.executeQuery();
				impl = new ResultSetIterImpl(queryResult);
			}

			finally {
				// The statement is released as soon as the query has run, even if binding or
				// execution throws. The result set is read afterwards through impl.
				execCtx.releaseStatement();
			}

			ResultSet rs = ((ResultSetIterator) impl).getResultSet();

			// Only the first row is needed. Any matching row means the queue exists, and an empty
			// result means it does not.
			status = rs.next();
			((ResultSetIterator) impl).close();
		}

		finally {
			// Closing the context always runs, whether the query succeeded or threw. An exception
			// from the query still propagates to the caller.
			if (ctx != null) {
				ctx.close();
			}
		}

		return status;
	}

	/**
	 * Checks whether a message with the specified identifier exists within the
	 * specified queue
	 * 
	 * @param queueName
	 *            Name of the queue in which the message is to be searched for
	 * 
	 * @param id
	 *            Identifier of the message
	 * 
	 * @return <code>true</code> if the message already exists, otherwise
	 *         <code>false</code>
	 * 
	 * @throws SQLException
	 *             Arises in the case of a database error
	 */
	public static boolean messageExists(String queueName, String id) throws SQLException {
		boolean status = false;

		DBCTX ctx = null;
		ResultSetIterator iter = null;

		LOG.debug("messageExists: queueName " + queueName);
		LOG.debug("messageExists: id " + id);
		try {
			ctx = new DBCTX();

			// Statement 1 uses exact equality on both QUEUENAME and ID, unlike the LIKE used for
			// queue lookups.
			ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext(ctx, QueueDAO_SJStatements
					.getSqlStatement(ctx, 1));
			ExecutionContext execCtx = ctx.getExecutionContext();
			final String queueNameArg = queueName;
			final String idArg = id;

			RTStatement stmt = execCtx.registerStatement(dummyCtx, null, 0);
			RTResultSet queryResult;
			ResultSetIterImpl impl = null;
			try {
				stmt.setString(1, queueNameArg);
				stmt.setString(2, idArg);
				queryResult = execCtx.executeQuery();
				impl = new ResultSetIterImpl(queryResult);
			}

			finally {
				execCtx.releaseStatement();
			}

			ResultSet rs = ((ResultSetIterator) impl).getResultSet();
			// True as soon as one row matches the queue and ID pair.
			status = rs.next();
			((ResultSetIterator) impl).close();
		}

		finally {
			if (ctx != null) {
				ctx.close();
			}
		}

		return status;
	}

	/**
	 * Inserts a message into the XMII_XMLQUEUE queue table
	 * 
	 * @param queueName
	 *            Name of the queue which is supposed to contain the new message
	 * 
	 * @param id
	 *            Internal identifier of the new message
	 * 
	 * @param content
	 *            Content of the new message; an empty content is stored as
	 *            <code>null</code>
	 * 
	 * @param username
	 *            Creator of the new message
	 * 
	 * @throws SQLException
	 *             An error occurred during database access.
	 */
	public static void insert(String queueName, String id, String content, String username) throws SQLException {
		// The same instant is written to both MODIFIED and CREATED, so a new row has equal
		// timestamps.
		final Timestamp now = new Timestamp(new Date().getTime());
		DBCTX ctx = null;

		try {
			ctx = new DBCTX();
			// An empty string is stored as null, so a later select returns null content rather
			// than "". A null content stays null.
			if (null != content && content.length() < 1) {
				content = null;
			}

			ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext(ctx, QueueDAO_SJStatements
					.getSqlStatement(ctx, 2));
			ExecutionContext execCtx = ctx.getExecutionContext();
			final String idArg = id;
			final String queueNameArg = queueName;
			final String contentArg = content;
			final Timestamp modifiedArg = now;
			final String modifiedByArg = username;
			final Timestamp createdArg = now;
			final String createdByArg = username;

			RTStatement stmt = execCtx.registerStatement(dummyCtx, null, 0);
			try {
				// The bind order follows the column list of statement 2: ID, QUEUENAME, TEXT,
				// MODIFIED, MODIFIEDBY, CREATED, CREATEDBY.
				stmt.setString(1, idArg);
				stmt.setString(2, queueNameArg);
				stmt.setString(3, contentArg);
				stmt.setTimestamp(4, modifiedArg);
				stmt.setString(5, modifiedByArg);
				stmt.setTimestamp(6, createdArg);
				stmt.setString(7, createdByArg);
				execCtx.executeUpdate();
			}

			finally {
				execCtx.releaseStatement();
			}

		}

		finally {
			if (ctx != null) {
				ctx.close();
			}
		}

	}

	/**
	 * Returns a list of the messages within the specified queue. If the name of
	 * queue is empty or <code>null</code>, a list of all messages is returned.
	 * The list does not include the messages' content.
	 * 
	 * @param queueName
	 *            Name of the queue which is supposed to be scanned
	 * @param maxItems
	 *            Maximum number of messages that shall be returned
	 * @return List of instances of type <code>QueueItemInfo</code>
	 * @throws SQLException
	 *             Thrown in case of a database error
	 */
	public static List getQueue(String queueName, int maxItems) throws SQLException {
		final List result = new ArrayList();

		DBCTX ctx = null;
		ResultSetIterator iter = null;

		// A null or empty name becomes the LIKE pattern "%", which matches every queue. A
		// non-empty name is also matched with LIKE, so wildcards in it widen the match.
		if (queueName == null || queueName.length() == 0) {
			queueName = "%";
		}
		try {
			ctx = new DBCTX();

			ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext(ctx, QueueDAO_SJStatements
					.getSqlStatement(ctx, 3));
			ExecutionContext execCtx = ctx.getExecutionContext();
			final String queueNameArg = queueName;

			RTStatement stmt = execCtx.registerStatement(dummyCtx, null, 0);
			RTResultSet queryResult;
			ResultSetIterImpl impl = null;
			try {
				stmt.setString(1, queueNameArg);
				queryResult = execCtx.executeQuery();
				impl = new ResultSetIterImpl(queryResult);
			}

			finally {
				execCtx.releaseStatement();
			}

			ResultSet rs = ((ResultSetIterator) impl).getResultSet();

			// Rows arrive ordered by MODIFIED, so with a limit the oldest messages are returned.
			while (rs.next()) {
				QueueItemInfo info = new QueueItemInfo();
				populate(rs, info);
				result.add(info);
				// A maxItems of zero or less means no limit. For example, maxItems 3 stops after
				// the third row, and 0 reads all rows.
				if (maxItems > 0 && maxItems <= result.size()) {
					break;
				}
			} // end of loop

			((ResultSetIterator) impl).close();
		}

		finally {
			if (ctx != null) {
				ctx.close();
			}
		}

		return result;
	}

	/**
	 * Returns a list String objects, each of which representing an unique
	 * existing queue's name
	 * 
	 * @return List of String objects
	 * 
	 * @throws SQLException
	 *             Thrown in case of a database error
	 */
	public static List getQueueNames() throws SQLException {
		final List result = new ArrayList();

		DBCTX ctx = null;
		ResultSetIterator iter = null;

		try {
			ctx = new DBCTX();

			ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext(ctx, QueueDAO_SJStatements
					.getSqlStatement(ctx, 4));
			ExecutionContext execCtx = ctx.getExecutionContext();

			// Statement 4 has no placeholders, so no parameters are bound.
			execCtx.registerStatement(dummyCtx, null, 0);
			RTResultSet queryResult;
			ResultSetIterImpl impl = null;
			try {
				queryResult = execCtx.executeQuery();
				impl = new ResultSetIterImpl(queryResult);
			}

			finally {
				execCtx.releaseStatement();
			}

			ResultSet rs = ((ResultSetIterator) impl).getResultSet();

			// DISTINCT in statement 4 yields each queue name once, in ascending order. An empty
			// table gives an empty list.
			while (rs.next()) {
				result.add(rs.getString(1));
			}

			((ResultSetIterator) impl).close();
		}

		finally {
			if (ctx != null) {
				ctx.close();
			}
		}

		return result;
	}

	/**
	 * Select an unique record from the queue table and return it as an instance of
	 * <code>QueueItemInfo</code>
	 * 
	 * @param queueName
	 *            Name of the queue which is supposed to contain the desired
	 *            message
	 * @param id
	 *            Internal identifier of the desired message
	 * @return Instance of <code>QueueItemInfo</code>
	 * @throws SQLException
	 *             Thrown in case of a database error
	 */
	public static QueueItemInfo select(String queueName, String id) throws SQLException {
		// If no row matches, this info is returned with its fields never set, not null.
		final QueueItemInfo info = new QueueItemInfo();

		DBCTX ctx = null;
		ResultSetIterator iter = null;

		try {
			ctx = new DBCTX();

			ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext(ctx, QueueDAO_SJStatements
					.getSqlStatement(ctx, 5));
			ExecutionContext execCtx = ctx.getExecutionContext();
			final String queueNameArg = queueName;
			final String idArg = id;

			RTStatement stmt = execCtx.registerStatement(dummyCtx, null, 0);
			RTResultSet queryResult;
			ResultSetIterImpl impl = null;
			try {
				stmt.setString(1, queueNameArg);
				stmt.setString(2, idArg);
				queryResult = execCtx.executeQuery();
				impl = new ResultSetIterImpl(queryResult);
			}

			finally {
				execCtx.releaseStatement();
			}

			ResultSet rs = ((ResultSetIterator) impl).getResultSet();

			// Each matching row overwrites the same object, so if several rows match, the last one
			// read wins.
			while (rs.next()) {
				populateContent(rs, info);
			}

			((ResultSetIterator) impl).close();
		}

		finally {
			if (ctx != null) {
				ctx.close();
			}
		}

		return info;
	}

	/**
	 * Deletes a message from the queue table
	 * 
	 * @param queueName
	 *            Name of the queue which is supposed to contain the message
	 * @param id
	 *            Internal identifier of the message's
	 * @throws SQLException
	 *             Thrown in case of a database error
	 */
	public static void delete(String queueName, String id) throws SQLException {

		DBCTX ctx = null;

		try {
			ctx = new DBCTX();

			ConnectionContext dummyCtx = ConnectionContextFactory.createFakeContext(ctx, QueueDAO_SJStatements
					.getSqlStatement(ctx, 6));
			ExecutionContext execCtx = ctx.getExecutionContext();
			// Statement 6 matches QUEUENAME with LIKE but ID with equality, so wildcards in
			// queueName can delete rows with this ID in several queues.
			final String queueNameArg = queueName;
			final String idArg = id;

			RTStatement stmt = execCtx.registerStatement(dummyCtx, null, 0);
			try {
				stmt.setString(1, queueNameArg);
				stmt.setString(2, idArg);
				execCtx.executeUpdate();
			}

			finally {
				execCtx.releaseStatement();
			}

		}

		finally {
			if (ctx != null) {
				ctx.close();
			}
		}

	}

	/**
	 * Populates an item contained within the list of queued messages, i.e.
	 * populates a <code>QueueItemInfo</code> object without its content
	 * 
	 * @param rs
	 *            Record encompassing the content for one message
	 * @param info
	 *            <code>QueueItemInfo</code> object that is to be filled
	 * 
	 * @throws SQLException
	 *             Thrown if a database error occurrs
	 */
	private static void populate(ResultSet rs, QueueItemInfo info) throws SQLException {
		// Column indexes follow statement 3: ID, QUEUENAME, MODIFIED. The later columns selected
		// there are not read here.
		info.name = rs.getString(1);
		info.queueName = rs.getString(2);
		info.dateModified = rs.getTimestamp(3);
		// List entries never carry message text, and statement 3 does not select it.
		info.content = null;
	}

	/**
	 * Populates a QueueItemInfo including its content. Column indexes follow statement 5: ID,
	 * QUEUENAME, MODIFIED, TEXT.
	 */
	private static void populateContent(ResultSet rs, QueueItemInfo info) throws SQLException {
		info.name = rs.getString(1);
		info.queueName = rs.getString(2);
		info.dateModified = rs.getTimestamp(3);
		info.content = rs.getString(4);
	}
}
