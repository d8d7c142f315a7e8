package com.sap.xmii.databuffer.sqlj;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.security.api.UMFactory;
import com.sap.xmii.common.sql.Literal;
import com.sap.xmii.common.sql.Query;
import com.sap.xmii.common.sql.Table;
import com.sap.xmii.common.sql.criteria.IsNotNull;
import com.sap.xmii.common.sql.criteria.IsNull;
import com.sap.xmii.common.sql.criteria.SimpleMatch;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.dao.XMIIDataSource;
import com.sap.xmii.databuffer.exception.JCOException;
import com.sap.xmii.databuffer.info.JCoCleanupRules;
import com.sap.xmii.databuffer.info.JCoMessage;
import com.sap.xmii.databuffer.info.JCoMessageBasicInfo;
import com.sap.xmii.databuffer.info.JCoMessageCategory;
import com.sap.xmii.databuffer.info.JCoMessageDetailInfo;
import com.sap.xmii.databuffer.info.JCoProcessingRuleProps;
import com.sap.xmii.databuffer.info.JCoProcessingRules;
import com.sap.xmii.databuffer.info.JCoServerInfo;
import com.sap.xmii.databuffer.info.WSServerProps;
import com.sap.xmii.databuffer.util.JCoServerManager;
import com.sap.xmii.sqlj.SequenceDAO;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.system.SystemInfo;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Class to perform Create, Update and Read of the JCO Messages
 */
public class JCoDAO {

	/** logger for debugging this class. */
	private static final Logger LOG = new Logger(JCoDAO.class);

	/**
	 * Save a JCO Message
	 * 
	 * @param message
	 *            JCoMessage to save
	 * @param serverID
	 *            The associated server id
	 * @return Returns the message id
	 * @throws java.sql.SQLException
	 */
	public static long saveMessage(final JCoMessage message, final long serverID) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		// The transaction is begun before the connection is taken, so the insert below runs inside
		// it and can be undone by the rollback in either catch block. The -1 starting value is
		// never returned, because any failure before the id is drawn leaves through a throw.
		final JTAHandler trans = new JTAHandler();
		long messageId = -1;
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			// The id comes from the JCOMESSAGE_ID sequence, which saveWSMessage also draws from,
			// so both kinds of stored message share one id space in XMII_JCOMESSAGES.
			messageId = SequenceDAO.next(SequenceDAO.JCOMESSAGE_ID);

			stmt = conn
					.prepareStatement("INSERT into XMII_JCOMESSAGES "
							+ "(MESSAGEID, RECEIVEDDATETIME, JCOSERVERID, MESSAGETYPE, "
							+ "MESSAGENAME, DOCNUMBER, DOCXML, STATUS, STATUSTEXT, PACKETID, "
							+ "CATEGORY, MESSAGEUID) VALUES " + "(?, ?, ?, ?, ?, "
							+ "?, ?, ?, ?, ?, "
							+ "?, ?)");
			// Parameter positions follow the twelve-column list above. MESSAGENUMBER is not part
			// of this insert, unlike the web-service variant, so sequence numbering is not
			// recorded for messages saved here.
			stmt.setLong(1, messageId);
			// The receive time is taken from the message object and not from the clock, so the
			// queue readers order messages by the time the caller stamped on them.
			stmt.setTimestamp(2, message.getReceivedTime());
			stmt.setLong(3, serverID);
			stmt.setInt(4, message.getMessageType());
			stmt.setString(5, message.getMessageName());
			stmt.setString(6, message.getDocNumber());
			stmt.setString(7, message.getDocXML());
			stmt.setInt(8, message.getStatus());
			stmt.setString(9, message.getStatusText());
			stmt.setLong(10, message.getPacketID());
			stmt.setString(11, message.getCategory());
			stmt.setString(12, message.getMessageUID());
			stmt.execute();
			// Commit comes only after the insert has executed, so a failed insert never leaves a
			// committed row and the id is returned only for a stored message.
			trans.commit();
		} catch (final SQLException e) {
			// The original SQLException is rethrown unchanged after the rollback, so callers see
			// the driver's own error and code.
			trans.rollback();
			throw e;
		} catch (final ServiceLocatorException e) {
			// Both a locator failure and an SQLException roll back before propagating.
			trans.rollback();
			throw new SQLException(e.getLocalizedMessage());
		} finally {
			// Closing happens in finally, so the connection goes back to the data source on the
			// commit path and on both failure paths.
			XMIIDataSource.close(conn, stmt);
		}
		return messageId;
	}

	/**
	 * Save a WebService Message
	 * 
	 * @param message
	 *            JCoMessage to save
	 * @param serverID
	 *            The associated server id
	 * @throws JCOException
	 */
	public static void saveWSMessage(final JCoMessage message, final long serverID) throws SQLException, JCOException {
		Connection conn = null;
		PreparedStatement stmt = null;
		final JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			long messageId = -1;
			// Draws from the same JCOMESSAGE_ID sequence as saveMessage, so ids stay unique across
			// both save paths.
			messageId = SequenceDAO.next(SequenceDAO.JCOMESSAGE_ID);

			stmt = conn
					.prepareStatement("INSERT into XMII_JCOMESSAGES "
							+ "(MESSAGEID, RECEIVEDDATETIME, JCOSERVERID, MESSAGETYPE, "
							+ "MESSAGENAME, DOCNUMBER, DOCXML, STATUS, STATUSTEXT, PACKETID, "
							+ "CATEGORY, MESSAGEUID, MESSAGENUMBER) VALUES "
							+ "(?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			stmt.setLong(1, messageId);
			stmt.setTimestamp(2, message.getReceivedTime());
			stmt.setLong(3, serverID);
			stmt.setInt(4, message.getMessageType());
			stmt.setString(5, message.getMessageName());
			stmt.setString(6, message.getDocNumber());
			stmt.setString(7, message.getDocXML());
			stmt.setInt(8, message.getStatus());
			stmt.setString(9, message.getStatusText());
			stmt.setLong(10, message.getPacketID());
			stmt.setString(11, message.getCategory());
			stmt.setString(12, message.getMessageUID());
			// MESSAGENUMBER is the thirteenth parameter here; it holds the message's position
			// within its sequence and is what readMessages sorts by for category type 2.
			stmt.setInt(13, message.getMessageNumber());
			stmt.execute();
			// Carry the message's category status over to the sequence
			if (message.getStatus() != 7 && message.getCategoryStatus() == 2) {
				// Runs on the same connection and inside the same transaction as the insert, so a
				// failure here also rolls back the inserted message. Example: a message with
				// status 1 and category status 2 writes STATUS 2 onto its category row; a message
				// with status 7 skips this update whatever its category status.
				stmt = conn.prepareStatement("UPDATE XMII_JCOMSGCAT SET STATUS = ? WHERE CATEGORY = ?");
				stmt.setInt(1, message.getCategoryStatus());
				stmt.setString(2, message.getCategory());
				stmt.execute();
			}
			// Both the insert and the optional category update commit together.
			trans.commit();
			// The generated id is copied into the caller's message only after the commit succeeds,
			// so after any failure the message keeps whatever id it had before.
			message.setMessageId(messageId);
		} catch (final SQLException e) {
			trans.rollback();
			throw e;
		} catch (final ServiceLocatorException e) {
			trans.rollback();
			throw new SQLException(e.getLocalizedMessage());
		} finally {
			XMIIDataSource.close(conn, stmt);
		}
	}

	/**
	 * Create Sequence
	 * 
	 * @param sequence
	 *            Sequence to be created
	 * @param status
	 *            The status with which the sequence has to be created
	 * @throws java.sql.SQLException
	 */
	public static void createSequence(final String sequence, final int status) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		// The creator's unique name is resolved from the logged-in user before the transaction
		// begins, so the user lookup is not part of the database work.
		final String createdBy = UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName();
		final Timestamp now = new Timestamp(new Date().getTime());

		final JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			stmt = conn
					.prepareStatement("INSERT INTO XMII_JCOMSGCAT "
							+ "(CATEGORY, CATEGORYTYPE, STATUS, CREATEDBY, CREATEDDATE) "
							+ "VALUES( ?, ?, ?, ?, ? )");
			stmt.setString(1, sequence);
			// Category type 2 marks the row as a sequence, as the createCategory documentation
			// states; updateSequenceStatus, deleteEmptySequences and the readMessages ordering
			// test for the same value.
			stmt.setInt(2, 2);
			// The starting status comes from the caller; updateSequenceStatus later accepts only
			// sequences whose status is 1.
			stmt.setInt(3, status);
			stmt.setString(4, createdBy);
			stmt.setTimestamp(5, now);

			stmt.executeUpdate();
			trans.commit();
		} catch (final SQLException e) {
			trans.rollback();
			throw e;
		} catch (final ServiceLocatorException e) {
			trans.rollback();
			// The locator failure is logged with its stack before being rethrown as an
			// SQLException that carries only the message text.
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt);
		}
	}

	/**
	 * Check if a message is being processed.
	 * 
	 * @param serverID
	 *            The server Ids
	 * @return Returns true if a message is being processed, else false
	 * @throws java.sql.SQLException
	 */
	public static boolean isMessageBeingProcessed(final long serverID) throws SQLException {
		boolean result = false;
		ResultSet rs = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = XMIIDataSource.getConnection();
			final StringBuffer statement = new StringBuffer();
			statement.append("SELECT MESSAGEID FROM XMII_JCOMESSAGES WHERE");
			// Only uncategorized messages are considered, so messages belonging to a category or
			// sequence never make this method return true.
			statement.append(" JCOSERVERID = ? AND CATEGORY IS NULL ");
			// Status 5 is the value markAsRunning writes, so the query asks whether any message of
			// this server is currently claimed.
			statement.append("AND STATUS = 5 ");
			stmt = conn.prepareStatement(statement.toString());
			stmt.setLong(1, serverID);
			rs = stmt.executeQuery();
			// Only the presence of a first row matters; the selected message ids are never read.
			result = rs.next();
		} catch (final ServiceLocatorException e) {
			throw new SQLException(e.getLocalizedMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return result;
	}

	/**
	 * Next Message to be processed
	 * 
	 * @param serverID
	 *            The server id
	 * @return Returns next message to be processed
	 * @throws java.sql.SQLException
	 */
	public static JCoMessage nextMessage(final long serverID) throws SQLException {
		JCoMessage message = null;
		ResultSet rs = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = XMIIDataSource.getConnection();
			final StringBuffer statement = new StringBuffer();
			statement.append("SELECT MESSAGEID, RECEIVEDDATETIME, MESSAGETYPE, MESSAGENAME, PROCESSINGDATETIME,");
			statement.append("DOCNUMBER, DOCXML, STATUS, CATEGORY, PACKETID, STATUSTEXT, JCOSERVERID, MESSAGEUID ");
			statement.append("FROM XMII_JCOMESSAGES ");
			// Uncategorized messages at status 1 or status 5 qualify, so a message that is already
			// claimed can be returned again by this method.
			statement.append("WHERE JCOSERVERID = ? AND CATEGORY IS NULL ");
			statement.append("AND (STATUS = 1 OR STATUS = 5) ");
			// The subquery finds the earliest receive time under the same filter and the outer
			// query keeps rows with exactly that time. Example: rows received at t1 < t2 yield
			// only the t1 row; two rows both at t1 both qualify, and the first one the database
			// returns becomes the result.
			statement.append("AND RECEIVEDDATETIME = (");
			statement.append("SELECT MIN(RECEIVEDDATETIME) FROM XMII_JCOMESSAGES ");
			statement.append("WHERE JCOSERVERID = ? AND CATEGORY IS NULL ");
			statement.append("AND (STATUS = 1 OR STATUS = 5) ");
			statement.append(")");
			stmt = conn.prepareStatement(statement.toString());
			// The server id is bound twice, once for the outer WHERE and once for the subquery;
			// both placeholders must receive the same value.
			stmt.setLong(1, serverID);
			stmt.setLong(2, serverID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				// populateMessage reads the thirteen columns by position, in the order of the
				// select list above; a server-name lookup follows inside it.
				message = JCoDAO.populateMessage(rs);
			}
		} catch (final ServiceLocatorException e) {
			throw new SQLException(e.getLocalizedMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return message;
	}

	/**
	 * Get Basic Information of the Next Message to be processed
	 * 
	 * @param serverID
	 *            The server id
	 * @return Returns JCo Message Basic Information.
	 * @throws java.sql.SQLException
	 */
	public static JCoMessageBasicInfo nextMessageBasicInfo(final long serverID) throws SQLException {
		JCoMessageBasicInfo message = null;
		ResultSet rs = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = XMIIDataSource.getConnection();
			final StringBuffer statement = new StringBuffer();
			// Uses the same selection as nextMessage but reads only five light columns, so the
			// document XML is not fetched and no server lookup is made.
			statement.append("SELECT MESSAGEID, MESSAGENAME, MESSAGETYPE, MESSAGEUID, STATUS ");
			statement.append("FROM XMII_JCOMESSAGES ");
			statement.append("WHERE JCOSERVERID = ? AND CATEGORY IS NULL ");
			statement.append("AND (STATUS = 1 OR STATUS = 5) ");
			statement.append("AND RECEIVEDDATETIME = (");
			statement.append("SELECT MIN(RECEIVEDDATETIME) FROM XMII_JCOMESSAGES ");
			statement.append("WHERE JCOSERVERID = ? AND CATEGORY IS NULL ");
			statement.append("AND (STATUS = 1 OR STATUS = 5) ");
			statement.append(")");
			stmt = conn.prepareStatement(statement.toString());
			stmt.setLong(1, serverID);
			stmt.setLong(2, serverID);
			rs = stmt.executeQuery();
			// Only the first qualifying row is turned into an object; null is returned when the
			// server has no waiting or claimed uncategorized message.
			if (rs.next()) {
				message = new JCoMessageBasicInfo();
				message.setMessageId(rs.getLong(1));
				message.setMessageName(rs.getString(2));
				message.setMessageType(rs.getInt(3));
				message.setMessageUID(rs.getString(4));
				message.setStatus(rs.getInt(5));
			}
		} catch (final ServiceLocatorException e) {
			throw new SQLException(e.getLocalizedMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return message;
	}

	/**
	 * Get a message based on the message id or message UID. If both the message
	 * id and message UID are provided, get the message corresponding to the
	 * message id and message UID.
	 * 
	 * @param messageId
	 *            The message id
	 * @param messageUID
	 *            The message UID
	 * @return Returns the JCoMessage. If no message is found, return null
	 * @throws SQLException
	 */
	public static JCoMessage readMessage(final long messageId, final String messageUID) throws SQLException {
		JCoMessage message = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = XMIIDataSource.getConnection();
			final StringBuffer statement = new StringBuffer();
			statement.append("SELECT MESSAGEID, RECEIVEDDATETIME, MESSAGETYPE, MESSAGENAME, PROCESSINGDATETIME, ");
			statement.append("DOCNUMBER, DOCXML, STATUS, CATEGORY, PACKETID, STATUSTEXT, JCOSERVERID, MESSAGEUID ");
			statement.append("FROM XMII_JCOMESSAGES ");
			// Three query shapes are possible: id and UID together, id alone, or UID alone; a call
			// with neither returns null below without querying.
			if ((messageId > 0) && !StringUtil.isNullOrEmpty(messageUID)) {
				statement.append("WHERE MESSAGEID = ?");
				// The UID is matched with LIKE after convertToSQLQuery, so a * in it acts as the
				// SQL % wildcard.
				statement.append(" AND MESSAGEUID LIKE ?");
				statement.append(" ORDER BY RECEIVEDDATETIME ASC");
			} else if ((messageId > 0) && StringUtil.isNullOrEmpty(messageUID)) {
				statement.append("WHERE MESSAGEID = ?");
			} else if ((messageId > 0) || StringUtil.isNullOrEmpty(messageUID)) {
				return message;
			} else {
				// With the UID alone the pattern may match several messages, and the ascending
				// receive-time order makes the earliest received one the result.
				statement.append(" WHERE MESSAGEUID LIKE ?");
				statement.append(" ORDER BY RECEIVEDDATETIME ASC");
			}
			stmt = conn.prepareStatement(statement.toString());
			// Parameters are bound in the order their placeholders were appended: the id first
			// when positive, then the UID pattern. Example: id 42 and UID A* bind 42 at index 1
			// and A% at index 2.
			int parameterIndex = 1;
			if (messageId > 0) {
				stmt.setLong(parameterIndex, messageId);
				parameterIndex++;
			}
			if (!StringUtil.isNullOrEmpty(messageUID)) {
				stmt.setString(parameterIndex, JCoDAO.convertToSQLQuery(messageUID));
			}
			rs = stmt.executeQuery();
			// Only the first row is used; further matches of a wildcard UID are ignored.
			if (rs.next()) {
				message = JCoDAO.populateMessage(rs);
			}
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return message;
	}

	/**
	 * Get a message Detail Information based on the message id or message UID.
	 * If both the message id and message UID are provided, get the message
	 * corresponding to the message id and message UID.
	 * 
	 * @param messageId
	 *            The message id
	 * @param messageUID
	 *            The message UID
	 * @return Returns the JCoMessage Detail Information. If no message is
	 *         found, return null
	 * @throws java.sql.SQLException
	 */
	public static JCoMessageDetailInfo readMessageDetailInfo(final long messageId, final String messageUID)
			throws SQLException {
		JCoMessageDetailInfo message = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = XMIIDataSource.getConnection();
			final StringBuffer statement = new StringBuffer();
			statement.append("SELECT MESSAGEID, RECEIVEDDATETIME, MESSAGETYPE, MESSAGENAME, PROCESSINGDATETIME, ");
			// Unlike readMessage, DOCXML is left out of the select list, so from STATUS onward
			// every column sits one position earlier, which the explicit indices below follow.
			statement.append("DOCNUMBER, STATUS, CATEGORY, PACKETID, STATUSTEXT, JCOSERVERID, MESSAGEUID ");
			statement.append("FROM XMII_JCOMESSAGES ");
			if ((messageId > 0) && !StringUtil.isNullOrEmpty(messageUID)) {
				statement.append("WHERE MESSAGEID = ?");
				statement.append(" AND MESSAGEUID LIKE ?");
				statement.append(" ORDER BY RECEIVEDDATETIME ASC");
			} else if ((messageId > 0) && StringUtil.isNullOrEmpty(messageUID)) {
				statement.append("WHERE MESSAGEID = ?");
			} else if ((messageId > 0) || StringUtil.isNullOrEmpty(messageUID)) {
				// Returns null without querying when the call carries neither a positive id nor a
				// UID.
				return message;
			} else {
				statement.append(" WHERE MESSAGEUID LIKE ?");
				statement.append(" ORDER BY RECEIVEDDATETIME ASC");
			}
			stmt = conn.prepareStatement(statement.toString());
			int parameterIndex = 1;
			if (messageId > 0) {
				stmt.setLong(parameterIndex, messageId);
				parameterIndex++;
			}
			if (!StringUtil.isNullOrEmpty(messageUID)) {
				stmt.setString(parameterIndex, JCoDAO.convertToSQLQuery(messageUID));
			}
			rs = stmt.executeQuery();
			if (rs.next()) {
				message = new JCoMessageDetailInfo();
				message.setMessageId(rs.getLong(1));
				message.setReceivedTime(rs.getTimestamp(2));
				message.setMessageType(rs.getInt(3));
				message.setMessageName(rs.getString(4));
				message.setProcessingTimeStamp(rs.getTimestamp(5));
				message.setDocNumber(rs.getString(6));
				message.setStatus(rs.getInt(7));
				message.setCategory(rs.getString(8));
				message.setPacketID(rs.getLong(9));
				message.setStatusText(rs.getString(10));
				// The server id is kept only to look up the server name; it is not stored on the
				// detail object.
				final long serverId = rs.getLong(11);
				message.setMessageUID(rs.getString(12));
				// getServer opens its own connection while this method's connection and result set
				// are still open, so one call holds two connections briefly.
				final JCoServerInfo info = JCoDAO.getServer(serverId);
				if (info != null) {
					message.setJcoServerName(info.getJcoServerName());
				}
			}
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return message;
	}

	/**
	 * Get JCo Message content for a particular message id.
	 * 
	 * @param messageId
	 *            The message id
	 * @return Returns the message content.
	 * @throws java.sql.SQLException
	 */
	public static final String getMessageContent(final long messageId) throws SQLException {
		String messageContent = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = XMIIDataSource.getConnection();
			// Reads only the document column, so a caller can fetch the XML separately after
			// listing messages without it. Null is returned both when the id does not exist and
			// when the stored document is null.
			final String sql = "SELECT DOCXML FROM XMII_JCOMESSAGES WHERE MESSAGEID = ?";
			stmt = conn.prepareStatement(sql);
			stmt.setLong(1, messageId);
			rs = stmt.executeQuery();
			if (rs.next()) {
				messageContent = rs.getString(1);
			}
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return messageContent;
	}

	/**
	 * Creates a java list of the messages in the database that satisfies the
	 * given parameters. The java list can be retrieved up to records that can
	 * be specified by the rowCount.
	 * 
	 * @param messageUID
	 *            If supplied, return all message with the same like value. If
	 *            not supplied, this is ingored. Message UID interprets *
	 *            wildcard
	 * @param messageName
	 *            If supplied, return all message with the same like value. If
	 *            not supplied, this is ingored. Message name interprets *
	 *            wildcard
	 * @param serverName
	 *            If supplied, return all message with the same like value. If
	 *            not supplied, this is ingored. Server name interprets *
	 *            wildcard
	 * @param messageType
	 *            If not empty, return all message with one of the message
	 *            types.
	 * @param msgCategory
	 *            If supplied, return all message with the same like value. If
	 *            not supplied, this is ingored. Message category interprets *
	 *            wildcard
	 * @param startDate
	 *            If supplied, return all message with the receivedTime >=
	 *            startDate. If not supplied, this is ingored.
	 * @param endDate
	 *            If supplied, return all message with the receivedTime <=
	 *            endDate. If not supplied, this is ingored.
	 * @param messageStatus
	 *            If not empty, return all message with one of the status
	 *            values.
	 * @param rowCount
	 *            The number of records to be retrieved at most.
	 * @return A list containing messages according to the given parameters.
	 * @throws SQLException
	 */
	public static final ArrayList<JCoMessage> readMessageList(final String messageUID, final String messageName,
			final String serverName, final int[] messageType, final String msgCategory, final Timestamp startDate,
			final Timestamp endDate, final int[] messageStatus, final int rowCount) throws SQLException {
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		try {
			conn = XMIIDataSource.getConnection();
			// The statement is built on this connection by the ten-argument readMessages, which
			// passes no sort column, so ordering follows the category-type rule in the full
			// builder.
			stmt = JCoDAO.readMessages(messageUID, messageName, serverName, messageType, msgCategory, startDate,
					endDate, messageStatus, rowCount, conn);
			rs = stmt.executeQuery();
			// The rowCount limit is applied twice: once by setMaxRows on the statement and again
			// by populateMessageList while reading. A rowCount of 0 means no limit in both places.
			return JCoDAO.populateMessageList(rs, rowCount);
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, null, rs);
		}
	}

	private static PreparedStatement readMessages(final String messageUID, final String messageName,
			final String serverName, final int[] messageType, final String msgCategory, final Timestamp startDate,
			final Timestamp endDate, final int[] messageStatus, final int rowCount, final Connection conn)
			throws SQLException {
		// Delegates with a null sort column and ascending false, which lets the twelve-argument
		// builder choose its ORDER BY from the category type.
		return JCoDAO.readMessages(messageUID, messageName, serverName, messageType, msgCategory, startDate, endDate,
				messageStatus, rowCount, conn, null, false);
	}

	/**
	 * Builds, but does not execute, the filtered message query on the caller's connection; the
	 * caller executes and closes the returned statement. Filters are appended in a fixed order and
	 * the parameters are bound afterwards in that same order, so a new filter must be added to
	 * both places at matching positions.
	 */
	private static PreparedStatement readMessages(final String messageUID, final String messageName,
			final String serverName, final int[] messageType, final String msgCategory, final Timestamp startDate,
			final Timestamp endDate, final int[] messageStatus, final int rowCount, final Connection conn,
			final String sortColumn, final boolean ascending) throws SQLException {
		PreparedStatement stmt = null;
		final StringBuffer statement = new StringBuffer();
		// 0 means the category type was not looked up; it stays 0 for an empty or wildcard
		// category, which selects the receive-time ordering further down.
		int categoryType = 0;
		statement
				.append("SELECT MSG.MESSAGEID, MSG.RECEIVEDDATETIME, MSG.MESSAGETYPE, MSG.MESSAGENAME, MSG.PROCESSINGDATETIME,");
		statement
				.append("MSG.DOCNUMBER, MSG.DOCXML, MSG.STATUS, MSG.CATEGORY, MSG.PACKETID, MSG.STATUSTEXT, MSG.JCOSERVERID, MSG.MESSAGENUMBER, MSG.MESSAGEUID ");
		statement
				.append("FROM XMII_JCOMESSAGES MSG INNER JOIN XMII_JCOSERVER SER ON MSG.JCOSERVERID = SER.ID  WHERE MSG.JCOSERVERID IS NOT NULL ");
		// Both dates give an inclusive BETWEEN, a single date gives a one-sided bound, and neither
		// adds nothing. Example: startDate alone appends one placeholder, which is bound first
		// below.
		if ((startDate != null) && (endDate != null)) {
			statement.append(" AND MSG.RECEIVEDDATETIME BETWEEN ?").append(" AND ?");
		} else if (startDate != null) {
			statement.append(" AND MSG.RECEIVEDDATETIME >= ?");
		} else if (endDate != null) {
			statement.append(" AND MSG.RECEIVEDDATETIME <= ?");
		}
		// Each text filter stores its LIKE pattern here in the order its placeholder was appended,
		// so the binding loop can walk the list right after the date parameters.
		final List<String> likeValues = new ArrayList<String>();
		if (!StringUtil.isNullOrEmpty(messageName)) {
			statement.append(" AND MSG.MESSAGENAME LIKE ?");
			likeValues.add(JCoDAO.convertToSQLQuery(messageName));
		}
		if (!StringUtil.isNullOrEmpty(messageUID)) {
			statement.append(" AND MSG.MESSAGEUID LIKE ?");
			likeValues.add(JCoDAO.convertToSQLQuery(messageUID));
		}
		if ((serverName != null) && (serverName.length() > 0)) {
			statement.append(" AND SER.NAME LIKE ?");
			likeValues.add(JCoDAO.convertToSQLQuery(serverName));
		}
		if (!StringUtil.isNullOrEmpty(msgCategory)) {
			// A category containing * or % may match many categories, so no single category type
			// can be looked up for it.
			if (msgCategory.contains("*") || msgCategory.contains("%")) {
				// Don't need to check the category type
			} else {
				// For an exact category the stored type decides the default ordering.
				// getCategoryType reads its row without checking that one exists, so an unknown
				// category ends in an SQLException from the driver.
				categoryType = JCoDAO.getCategoryType(msgCategory, conn);
			}
			statement.append(" AND MSG.CATEGORY LIKE ?");
			likeValues.add(JCoDAO.convertToSQLQuery(msgCategory));
		}
		// Type and status codes are ints, so they are written straight into the SQL text as an IN
		// list rather than bound. Example: {1, 5} appends AND MSG.MESSAGETYPE IN (1, 5 ). An empty
		// array adds no condition; a null array throws NullPointerException at length.
		if (messageType.length > 0) {
			statement.append(" AND MSG.MESSAGETYPE IN (");
			for (int i = 0; i < messageType.length; i++) {
				statement.append(messageType[i]);
				if (i < (messageType.length - 1)) {
					statement.append(", ");
				}
			}
			statement.append(" ) ");
		}
		if (messageStatus.length > 0) {
			statement.append(" AND MSG.STATUS IN (");
			for (int i = 0; i < messageStatus.length; i++) {
				statement.append(messageStatus[i]);
				if (i < (messageStatus.length - 1)) {
					statement.append(", ");
				}
			}
			statement.append(" ) ");
		}
		// A caller-supplied sort column is placed into the SQL text itself, so isColumnName must
		// pass it first: any character other than a letter, digit, underscore or dot throws
		// SQLException before the statement is prepared.
		if ((sortColumn != null) && (sortColumn.trim().length() > 0)) {
			statement.append(" ORDER BY ");
			if (!JCoDAO.isColumnName(sortColumn.trim())) {
				throw new SQLException("Invalid sort column: " + sortColumn);
			}
			// The untrimmed value is appended; it passed the check in trimmed form, and
			// surrounding spaces do not change the SQL.
			statement.append(sortColumn).append(" ");
			if (ascending) {
				statement.append("ASC");
			} else {
				statement.append("DESC");
			}
		} else if ((categoryType == 0) || (categoryType == 1)) {
			statement.append(" ORDER BY RECEIVEDDATETIME ASC");
		} else if (categoryType == 2) {
			statement.append(" ORDER BY MESSAGENUMBER ASC");
		}
		stmt = conn.prepareStatement(statement.toString());
		// Binding order mirrors the append order: start date, end date, then the LIKE patterns in
		// list order. Example: both dates plus a name filter bind indices 1, 2 and 3.
		int parameterIndex = 1;
		if (startDate != null) {
			stmt.setTimestamp(parameterIndex, startDate);
			parameterIndex++;
		}
		if (endDate != null) {
			stmt.setTimestamp(parameterIndex, endDate);
			parameterIndex++;
		}
		for (final String likeValue : likeValues) {
			stmt.setString(parameterIndex, likeValue);
			parameterIndex++;
		}
		// setMaxRows caps the rows the driver returns; 0 means no limit under JDBC.
		stmt.setMaxRows(rowCount);
		return stmt;
	}

	/**
	 * 
	 * @param messageUID
	 * @param messageNames
	 * @param serverName
	 * @param messageType
	 * @param msgCategory
	 * @param startDate
	 * @param endDate
	 * @param messageStatus
	 * @param rowCount
	 * @param conn
	 * @param sortColumn
	 * @param ascending
	 * @return
	 * @throws SQLException
	 */
	private static PreparedStatement readMessages(final String messageUID, final String[] messageNames,
			final String serverName, final int[] messageType, final String msgCategory, final Timestamp startDate,
			final Timestamp endDate, final int[] messageStatus, final int rowCount, final Connection conn,
			final String sortColumn, final boolean ascending) throws SQLException {
		PreparedStatement stmt = null;
		final StringBuffer statement = new StringBuffer();
		final int categoryType = 0;
		statement
				.append("SELECT MSG.MESSAGEID, MSG.RECEIVEDDATETIME, MSG.MESSAGETYPE, MSG.MESSAGENAME, MSG.PROCESSINGDATETIME,");
		statement
				.append("MSG.DOCNUMBER, MSG.DOCXML, MSG.STATUS, MSG.CATEGORY, MSG.PACKETID, MSG.STATUSTEXT, MSG.JCOSERVERID, MSG.MESSAGENUMBER, MSG.MESSAGEUID ");
		statement
				.append("FROM XMII_JCOMESSAGES MSG INNER JOIN XMII_JCOSERVER SER ON MSG.JCOSERVERID = SER.ID  WHERE MSG.JCOSERVERID IS NOT NULL ");
		if ((startDate != null) && (endDate != null)) {
			statement.append(" AND MSG.RECEIVEDDATETIME BETWEEN ?").append(" AND ?");
		} else if (startDate != null) {
			statement.append(" AND MSG.RECEIVEDDATETIME >= ?");
		} else if (endDate != null) {
			statement.append(" AND MSG.RECEIVEDDATETIME <= ?");
		}
		final List<String> likeValues = new ArrayList<String>();
		// Each non-empty name adds its own AND ... LIKE condition, so one message must match all
		// names at once. Example: names A* and B* produce MESSAGENAME LIKE A% AND MESSAGENAME LIKE
		// B%. Null or empty entries are skipped.
		for (final String messageName : messageNames) {
			if (!StringUtil.isNullOrEmpty(messageName)) {
				statement.append(" AND MSG.MESSAGENAME LIKE ?");
				likeValues.add(JCoDAO.convertToSQLQuery(messageName));
			}
		}
		if (!StringUtil.isNullOrEmpty(messageUID)) {
			statement.append(" AND MSG.MESSAGEUID LIKE ?");
			likeValues.add(JCoDAO.convertToSQLQuery(messageUID));
		}
		if ((serverName != null) && (serverName.length() > 0)) {
			statement.append(" AND SER.NAME LIKE ?");
			likeValues.add(JCoDAO.convertToSQLQuery(serverName));
		}
		if (!StringUtil.isNullOrEmpty(msgCategory)) {
			JCoDAO.getCategoryType(msgCategory, conn);
			statement.append(" AND MSG.CATEGORY LIKE ?");
			likeValues.add(msgCategory);
		}
		if (messageType.length > 0) {
			statement.append(" AND MSG.MESSAGETYPE IN (");
			for (int i = 0; i < messageType.length; i++) {
				statement.append(messageType[i]);
				if (i < (messageType.length - 1)) {
					statement.append(", ");
				}
			}
			statement.append(" ) ");
		}
		if (messageStatus.length > 0) {
			statement.append(" AND MSG.STATUS IN (");
			for (int i = 0; i < messageStatus.length; i++) {
				statement.append(messageStatus[i]);
				if (i < (messageStatus.length - 1)) {
					statement.append(", ");
				}
			}
			statement.append(" ) ");
		}
		if ((sortColumn != null) && (sortColumn.trim().length() > 0)) {
			statement.append(" ORDER BY ");
			if (!JCoDAO.isColumnName(sortColumn.trim())) {
				throw new SQLException("Invalid sort column: " + sortColumn);
			}
			statement.append(sortColumn).append(" ");
			if (ascending) {
				statement.append("ASC");
			} else {
				statement.append("DESC");
			}
		} else {
			// Without a sort column this builder lists messages newest first, whereas the
			// single-name builder defaults to oldest first.
			statement.append(" ORDER BY RECEIVEDDATETIME DESC");
		}
		stmt = conn.prepareStatement(statement.toString());
		int parameterIndex = 1;
		if (startDate != null) {
			stmt.setTimestamp(parameterIndex, startDate);
			parameterIndex++;
		}
		if (endDate != null) {
			stmt.setTimestamp(parameterIndex, endDate);
			parameterIndex++;
		}
		for (final String likeValue : likeValues) {
			stmt.setString(parameterIndex, likeValue);
			parameterIndex++;
		}
		// The cap passed in is the caller's last wanted row, so rows before the requested page are
		// still fetched and skipped by the caller.
		stmt.setMaxRows(rowCount);
		return stmt;
	}

	/**
	 * 
	 * @param messageUID
	 * @param messageNames
	 * @param serverName
	 * @param messageType
	 * @param msgCategory
	 * @param startDate
	 * @param endDate
	 * @param messageStatus
	 * @param rowCount
	 * @param startIndex
	 * @return
	 * @throws SQLException
	 */
	public static final ArrayList<JCoMessage> readMessageList(final String messageUID, final String[] messageNames,
			final String serverName, final Integer[] messageType, final String msgCategory, final Timestamp startDate,
			final Timestamp endDate, final Integer[] messageStatus, final int rowCount, final int startIndex)
			throws SQLException {
		// Delegates with no sort column, so each readMessages builder applies its own default
		// order.
		return JCoDAO.readMessageList(messageUID, messageNames, serverName, messageType, msgCategory, startDate,
				endDate, messageStatus, rowCount, startIndex, null, false);
	}

	/**
	 * 
	 * @param messageUID
	 * @param messageNames
	 * @param serverName
	 * @param messageType
	 * @param msgCategory
	 * @param startDate
	 * @param endDate
	 * @param messageStatus
	 * @param rowCount
	 * @param startIndex
	 * @param sortColumn
	 *            -- the SQL column to sort by
	 * @param ascending
	 * @return
	 * @throws SQLException
	 */
	public static final ArrayList<JCoMessage> readMessageList(final String messageUID, final String[] messageNames,
			final String serverName, final Integer[] messageType, final String msgCategory, final Timestamp startDate,
			final Timestamp endDate, final Integer[] messageStatus, final int rowCount, final int startIndex,
			final String sortColumn, final boolean ascending) throws SQLException {
		Connection conn = null;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		final ArrayList<JCoMessage> messageList = new ArrayList<JCoMessage>();
		try {
			conn = XMIIDataSource.getConnection();
			// Every name goes through convertToSQLQuery and the results are joined with commas.
			// Example: {A*} becomes A%; {A, B} becomes A,B. An empty array gives an empty string.
			final String messageName = JCoDAO.convertMessageName(messageNames);
			// serverName must not be null: replace runs on it before any null check. Every *
			// becomes %, although the builder's own conversion would also do it.
			String server = serverName.replace("*", "%");
			String message = messageName.replace("*", "%");
			// The statement is capped at startIndex + rowCount rows so the leading rows can be
			// skipped in Java. Example: startIndex 20 and rowCount 10 fetch up to 30 rows and keep
			// rows 21 to 30.
			final int rowCountLastIndex = rowCount + startIndex;
			// A single name goes to the String builder as the already converted pattern; any other
			// count, including an empty array, goes to the array builder, which converts each name
			// itself and adds no condition for an empty array.
			if (messageNames.length == 1) {
				stmt = JCoDAO.readMessages(messageUID, message, server, JCoDAO.toIntArray(messageType),
						msgCategory, startDate, endDate, JCoDAO.toIntArray(messageStatus), rowCountLastIndex, conn,
						sortColumn, ascending);
			} else {
				stmt = JCoDAO.readMessages(messageUID, messageNames, server, JCoDAO.toIntArray(messageType),
						msgCategory, startDate, endDate, JCoDAO.toIntArray(messageStatus), rowCountLastIndex, conn,
						sortColumn, ascending);
			}
			rs = stmt.executeQuery();
			int count = 0;
			while (rs.next()) {
				// count is the zero-based index of the row just read, so rows before startIndex
				// are stepped over without building messages.
				if (startIndex <= count) {
					// A rowCountLastIndex of 0 (both arguments 0) means no cap; otherwise the
					// one-based getRow ends the loop once past the last wanted row, although the
					// setMaxRows cap usually ends the result first.
					if ((rowCountLastIndex != 0) && (rs.getRow() > rowCountLastIndex)) {
						break;
					} else {
						// Built without the document XML, so page listings do not pull each
						// document into memory; getMessageContent fetches it on demand.
						final JCoMessage message1 = JCoDAO.populateMessageWithMsgNumber(rs, false);
						messageList.add(message1);
					}
				}
				count++;
			}
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return messageList;
	}

	/**
	 * 
	 * @param messageNames
	 * @return
	 */
	private static final String convertMessageName(final String[] messageNames) {
		final StringBuffer messageName = new StringBuffer();
		// An empty array yields an empty string; names are separated by a single comma with no
		// spaces.
		for (final String name : messageNames) {
			if (messageName.length() > 0) {
				messageName.append(',');
			}
			final String result = JCoDAO.convertToSQLQuery(name);
			messageName.append(result);
		}
		return messageName.toString();
	}

	/**
	 * Convert raw string to a pattern for the like operator
	 * 
	 * @param name
	 * @return
	 */
	private static String convertToSQLQuery(final String name) {
		// toString on a String returns the same value; a null name throws NullPointerException
		// here, which is why callers test for null or empty first.
		String pattern = name.toString();
		// One leading and one trailing single quote are stripped, then every * becomes the SQL
		// wildcard %. Example: a quoted PO* becomes PO%; a lone quote becomes the empty string. %
		// and _ already in the input keep their LIKE meaning.
		if (pattern.startsWith("'")) {
			pattern = pattern.substring(1);
		}
		if (pattern.endsWith("'")) {
			pattern = pattern.substring(0, pattern.length() - 1);
		}
		return pattern.replace("*", "%");
	}

	/**
	 * Accepts only non-empty names made of letters, digits, underscore and dot, so
	 * MSG.RECEIVEDDATETIME passes while spaces, quotes, commas or parentheses fail.
	 * Character.isLetterOrDigit accepts any Unicode letter or digit, not only ASCII.
	 */
	private static boolean isColumnName(final String column) {
		if (column.length() == 0) {
			return false;
		}
		for (int i = 0; i < column.length(); i++) {
			final char c = column.charAt(i);
			if (!Character.isLetterOrDigit(c) && (c != '_') && (c != '.')) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Unboxes each element in order. Example: {1, 5} gives int[] {1, 5}. A null element throws
	 * NullPointerException during unboxing and a null array fails at length.
	 */
	private static int[] toIntArray(final Integer[] integers) {
		final int[] intArray = new int[integers.length];
		for (int i = 0; i < integers.length; i++) {
			intArray[i] = integers[i];
		}
		return intArray;
	}

	/**
	 * Counts matching messages without reading them, building its own SQL with a comma join to
	 * XMII_JCOSERVER instead of calling readMessages. The count is read with getInt and widened to
	 * the long return type.
	 */
	public static long messageCount(String messageUID, final String[] messageNames, final String serverName,
			final Integer[] messageTypes, final String msgCategory, final Timestamp startDate, final Timestamp endDate,
			final Integer[] messageStatuses) throws SQLException {
		ResultSet rs = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		int count = 0;
		try {
			conn = XMIIDataSource.getConnection();
			final StringBuffer statement = new StringBuffer();
			statement.append("SELECT COUNT(*) ");
			statement
					.append("FROM XMII_JCOMESSAGES MSG, XMII_JCOSERVER SER WHERE MSG.JCOSERVERID = SER.ID  AND MSG.JCOSERVERID IS NOT NULL ");
			if (!StringUtil.isNullOrEmpty(messageUID)) {
				// A UID containing * is converted and matched with LIKE; otherwise it is compared
				// with =, so a UID containing % but no * is matched literally.
				if (messageUID.contains("*")) {
					// The parameter itself is reassigned, so the converted pattern is the value
					// bound further down.
					messageUID = messageUID.replace("*", "%");
					statement.append(" AND MSG.MESSAGEUID LIKE ?");
				} else {
					statement.append(" AND MSG.MESSAGEUID = ?");
				}
			}
			if ((startDate != null) && (endDate != null)) {
				// The BETWEEN is parenthesized here, which does not change its meaning inside the
				// AND chain.
				statement.append(" AND  ( MSG.RECEIVEDDATETIME BETWEEN ?").append(" AND ? )");
			} else if (startDate != null) {
				statement.append(" AND MSG.RECEIVEDDATETIME >= ?");
			} else if (endDate != null) {
				statement.append(" AND MSG.RECEIVEDDATETIME <= ?");
			}
			final List<String> likeValues = new ArrayList<String>();
			for (final String messageName : messageNames) {
				if (!StringUtil.isNullOrEmpty(messageName)) {
					statement.append(" AND MSG.MESSAGENAME LIKE ?");
					likeValues.add(JCoDAO.convertToSQLQuery(messageName));
				}
			}
			if ((serverName != null) && (serverName.length() > 0)) {
				statement.append(" AND SER.NAME LIKE ?");
				likeValues.add(JCoDAO.convertToSQLQuery(serverName));
			}
			// The category placeholder is appended after the name and server placeholders and
			// bound after the likeValues loop, so placeholder and parameter order stay aligned.
			// The category is bound as given, without * conversion.
			if (!StringUtil.isNullOrEmpty(msgCategory)) {
				statement.append(" AND MSG.CATEGORY LIKE ?");
			}
			final int[] messageType = JCoDAO.toIntArray(messageTypes);
			if (messageType.length > 0) {
				statement.append(" AND MSG.MESSAGETYPE IN (");
				for (int i = 0; i < messageType.length; i++) {
					statement.append(messageType[i]);
					if (i < (messageType.length - 1)) {
						statement.append(", ");
					}
				}
				statement.append(" ) ");
			}
			final int[] messageStatus = JCoDAO.toIntArray(messageStatuses);
			if (messageStatus.length > 0) {
				statement.append(" AND MSG.STATUS IN (");
				for (int i = 0; i < messageStatus.length; i++) {
					statement.append(messageStatus[i]);
					if (i < (messageStatus.length - 1)) {
						statement.append(", ");
					}
				}
				statement.append(" ) ");
			}

			stmt = conn.prepareStatement(statement.toString());
			int parameterIndex = 1;
			// Parameters are bound in the exact order their placeholders were appended: UID, start
			// date, end date, name and server patterns, then category.
			if (!StringUtil.isNullOrEmpty(messageUID)) {
				stmt.setString(parameterIndex, messageUID);
				parameterIndex++;
			}
			if (startDate != null) {
				stmt.setTimestamp(parameterIndex, startDate);
				parameterIndex++;
			}
			if (endDate != null) {
				stmt.setTimestamp(parameterIndex, endDate);
				parameterIndex++;
			}
			for (final String likeValue : likeValues) {
				stmt.setString(parameterIndex, likeValue);
				parameterIndex++;
			}
			if (!StringUtil.isNullOrEmpty(msgCategory)) {
				stmt.setString(parameterIndex, msgCategory);
				parameterIndex++;
			}
			rs = stmt.executeQuery();
			// COUNT(*) returns one row even when nothing matches, so the count is 0 rather than
			// missing.
			if (rs.next()) {
				count = rs.getInt(1);
			}
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return count;
	}

	/**
	 * Returns the list of messages based on Query
	 * 
	 * @param query
	 * @param startIndex
	 * @param rowCount
	 * @return List containing JCoMessage Details
	 * @throws java.sql.SQLException
	 */
	public static final ArrayList<JCoMessage> readMessageList(final Query query, final int startIndex,
			final int rowCount) throws SQLException {
		final ArrayList<JCoMessage> messageList = new ArrayList<JCoMessage>();
		Connection conn = null;
		ResultSet rs = null;
		// Example: startIndex 40 and rowCount 20 give 60, so rows 41 to 60 are kept.
		final int rowCountLastIndex = rowCount + startIndex;
		try {
			conn = XMIIDataSource.getConnection();
			// No need to set the rowCount as we would need to do pagination
			rs = query.execute(conn, 0);
			int count = 0;
			while (rs.next()) {
				if (startIndex <= count) {
					if ((rowCountLastIndex != 0) && (rs.getRow() > rowCountLastIndex)) {
						break;
					} else {
						// No XML, message number or UID is read, and the server name comes from
						// JCoServerManager instead of a database lookup.
						final JCoMessage message = JCoDAO.populateMessageWithoutXML(rs);
						messageList.add(message);
					}
				}
				count++;
			}
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, null, rs);
		}
		return messageList;
	}

	/**
	 * Get the list of messages based on the packet id
	 * 
	 * @param packetID
	 *            The packet id
	 * @return List containing JCoMessage details
	 * @throws java.sql.SQLException
	 */
	public static final ArrayList<JCoMessage> getMessagesWithSamePacketID(final long packetID) throws SQLException {
		final ArrayList<JCoMessage> messageList = new ArrayList<JCoMessage>();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = XMIIDataSource.getConnection();
			final StringBuffer statement = new StringBuffer();
			statement.append("SELECT MESSAGEID, RECEIVEDDATETIME, MESSAGETYPE, MESSAGENAME, PROCESSINGDATETIME,");
			statement.append("DOCNUMBER, DOCXML, STATUS, CATEGORY, PACKETID, STATUSTEXT, JCOSERVERID, MESSAGEUID ");
			// Returns every message with the packet id, each with its XML, in the order the
			// database returns since no ORDER BY is given; an unknown packet id yields an empty
			// list.
			statement.append("FROM XMII_JCOMESSAGES WHERE PACKETID = ?");
			stmt = conn.prepareStatement(statement.toString());
			stmt.setLong(1, packetID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				final JCoMessage message = JCoDAO.populateMessage(rs);
				messageList.add(message);
			}
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return messageList;
	}

	/**
	 * Create a java list based on the result set
	 * 
	 * @param rowCount
	 *            The number of records
	 * @return Returns a list of JCoMessages
	 */
	private static ArrayList<JCoMessage> populateMessageList(final ResultSet rs, final int rowCount) throws SQLException {
		final ArrayList<JCoMessage> messageList = new ArrayList<JCoMessage>();
		while (rs.next()) {
			// rowCount 0 keeps every row; otherwise the one-based getRow keeps rows 1 to rowCount
			// and breaks on the next. Example: rowCount 2 keeps rows 1 and 2 and stops at row 3.
			if ((rowCount == 0) || (rs.getRow() <= rowCount)) {
				// The XML is included because this path serves the String-filter readMessageList,
				// whose select list carries DOCXML.
				final JCoMessage message = JCoDAO.populateMessageWithMsgNumber(rs, true);
				messageList.add(message);
			} else {
				break;
			}
		}
		return messageList;
	}

	/**
	 * Create a JCoMessage based on the result set. Result set should have the
	 * following columns in the given order: messageId, received, msgType,
	 * msgName, processingDateTime, docNumber, docXML, status, category,
	 * packetId, statusText, jcoServerId, messageUID
	 * 
	 * @return Returns a JCoMessage
	 */
	private static JCoMessage populateMessage(final ResultSet rs) throws SQLException {
		// Columns are read by position, so any SELECT feeding this method must list the thirteen
		// columns in the documented order; a reordered list fills the wrong fields without an
		// error when the types still convert.
		final long messageId = rs.getLong(1);
		final Timestamp received = rs.getTimestamp(2);
		final int msgType = rs.getInt(3);
		final String msgName = rs.getString(4);
		final Timestamp processingDateTime = rs.getTimestamp(5);
		final String docNumber = rs.getString(6);
		final String docXML = rs.getString(7);
		final int status = rs.getInt(8);
		final String category = rs.getString(9);
		final long packetId = rs.getLong(10);
		final String statusText = rs.getString(11);
		final long serverId = rs.getLong(12);
		final String messageUID = rs.getString(13);

		// The two-argument constructor takes the document and receive time together; every other
		// field is set afterwards.
		final JCoMessage message = new JCoMessage(docXML, received);
		message.setPacketID(packetId);
		message.setStatus(status);
		message.setStatusText(statusText);
		message.setProcessingTimeStamp(processingDateTime);
		message.setMessageType(msgType);
		message.setMessageName(msgName);
		message.setMessageId(messageId);
		message.setDocNumber(docNumber);
		message.setCategory(category);
		message.setJcoServerId(serverId);
		message.setMessageUID(messageUID);
		// One extra query per message through getServer; a server id with no row leaves the server
		// name unset.
		final JCoServerInfo info = JCoDAO.getServer(serverId);
		if (info != null) {
			message.setJcoServerName(info.getJcoServerName());
		}
		return message;
	}

	/**
	 * Create a JCoMessage based on the result set. Result set should have the
	 * following columns in the given order: messageId, received, msgType,
	 * msgName, processingDateTime, docNumber, docXML, status, category,
	 * packetId, statusText, jcoServerId, messageNumber, messageUID
	 * 
	 * @param withXML
	 *            if true will populate with the XML
	 * @return Returns a JCoMessage
	 */
	private static JCoMessage populateMessageWithMsgNumber(final ResultSet rs, final boolean withXML)
			throws SQLException {
		// Expects fourteen columns: the populateMessage order with MESSAGENUMBER inserted at 13,
		// which moves MESSAGEUID to 14, matching the select lists built by readMessages.
		final long messageId = rs.getLong(1);
		final Timestamp received = rs.getTimestamp(2);
		final int msgType = rs.getInt(3);
		final String msgName = rs.getString(4);
		final Timestamp processingDateTime = rs.getTimestamp(5);
		final String docNumber = rs.getString(6);
		// docXML (column 7) is read below only when requested
		final int status = rs.getInt(8);
		final String category = rs.getString(9);
		final long packetId = rs.getLong(10);
		final String statusText = rs.getString(11);
		final long serverId = rs.getLong(12);
		final int messageNumber = rs.getInt(13);
		final String messageUID = rs.getString(14);

		JCoMessage message = null;
		if (withXML) {
			final String docXML = rs.getString(7);
			message = new JCoMessage(docXML, received);
		} else {
			// Without XML the no-argument constructor is used and the receive time set separately,
			// since only the two-argument constructor takes it directly.
			message = new JCoMessage();
			message.setReceivedTime(received);
		}
		message.setPacketID(packetId);
		message.setStatus(status);
		message.setStatusText(statusText);
		message.setProcessingTimeStamp(processingDateTime);
		message.setMessageType(msgType);
		message.setMessageName(msgName);
		message.setMessageId(messageId);
		message.setDocNumber(docNumber);
		message.setCategory(category);
		message.setJcoServerId(serverId);
		message.setMessageNumber(messageNumber);
		message.setMessageUID(messageUID);
		// As in populateMessage, each row costs one server lookup on a separate connection.
		final JCoServerInfo info = JCoDAO.getServer(serverId);
		if (info != null) {
			message.setJcoServerName(info.getJcoServerName());
		}
		return message;
	}

	/**
	 * Create a JCoMessage, without the document XML
	 * 
	 * @param rs
	 *            The result set should have the following columns in the given
	 *            order: messageId, received, msgType, msgName,
	 *            processingDateTime, docNumber, docXML (not read), status,
	 *            category, packetId, statusText, jcoServerId.
	 * @return Returns the new JCoMessage
	 */
	private static JCoMessage populateMessageWithoutXML(final ResultSet rs) throws SQLException {
		// Reads twelve positions and skips column 7; message number and UID are not read even when
		// the query returns them.
		final long messageId = rs.getLong(1);
		final Timestamp received = rs.getTimestamp(2);
		final int msgType = rs.getInt(3);
		final String msgName = rs.getString(4);
		final Timestamp processingDateTime = rs.getTimestamp(5);
		final String docNumber = rs.getString(6);
		final int status = rs.getInt(8);
		final String category = rs.getString(9);
		final long packetId = rs.getLong(10);
		final String statusText = rs.getString(11);
		final long serverId = rs.getLong(12);
		final JCoMessage message = new JCoMessage();
		message.setReceivedTime(received);
		message.setPacketID(packetId);
		message.setStatus(status);
		message.setStatusText(statusText);
		message.setProcessingTimeStamp(processingDateTime);
		message.setMessageType(msgType);
		message.setMessageName(msgName);
		message.setMessageId(messageId);
		message.setDocNumber(docNumber);
		message.setCategory(category);
		message.setJcoServerId(serverId);
		// The server name comes from JCoServerManager.getServer here, not from this class's own
		// getServer.
		final JCoServerInfo info = JCoServerManager.getServer(serverId);
		if (info != null) {
			message.setJcoServerName(info.getJcoServerName());
		}
		return message;
	}

	/**
	 * Set a message status to Running by using a UPDATE WHERE so only one
	 * server can start processing this message.
	 * 
	 * @param messageId
	 *            The message id
	 * @return Returns true if message is updated.
	 */
	public static boolean markAsRunning(final long messageId) throws SQLException {
		int rows = 0;
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = XMIIDataSource.getConnection();
			pstmt = conn
					.prepareStatement("UPDATE XMII_JCOMESSAGES SET STATUS = ?, SERVER = ? WHERE MESSAGEID = ? " + "AND STATUS = ?");
			pstmt.setInt(1, 5);
			// SERVER records this node's SystemInfo.SERVER_INFO so resetRunningMessages can later
			// find exactly the rows this node claimed.
			pstmt.setString(2, SystemInfo.SERVER_INFO);
			pstmt.setLong(3, messageId);
			pstmt.setInt(4, 1);

			rows = pstmt.executeUpdate();
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, pstmt);
		}
		// Zero rows means the id does not exist or the message was no longer at status 1.
		return rows > 0;
	}

	/**
	 * Set all running messages of this server back to received.
	 * 
	 * @return Returns the number of rows that were affected.
	 */
	public static final int resetRunningMessages() throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = XMIIDataSource.getConnection();
			stmt = conn
					.prepareStatement("UPDATE XMII_JCOMESSAGES SET STATUS = ?, SERVER = null WHERE SERVER = ? AND STATUS = ?");
			stmt.setInt(1, 1);
			stmt.setString(2, SystemInfo.SERVER_INFO);
			stmt.setInt(3, 5);
			// Returns the number of reset rows, 0 when this node held no claim.
			return stmt.executeUpdate();
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt);
		}
	}

	/**
	 * Update the message status and the status text
	 * 
	 * @param messageId
	 *            The message id
	 * @param status
	 *            The status
	 * @param text
	 *            The status text
	 * @return If the table is updated, return true
	 * @throws java.sql.SQLException
	 */
	public static boolean updateMessageStatus(final long messageId, final int status, final String text)
			throws SQLException {
		int rows = 0;
		Connection conn = null;
		PreparedStatement pstmt = null;
		String server = null;
		Timestamp processingTime = null;
		try {
			conn = XMIIDataSource.getConnection();
			// Any status other than 1 stamps this node and the current time; setting status 1
			// writes null to both PROCESSINGDATETIME and SERVER, so the message reads as
			// unprocessed again.
			if (status != 1) {
				server = SystemInfo.SERVER_INFO;
				processingTime = new Timestamp(new Date().getTime());
			}
			pstmt = conn
					.prepareStatement("UPDATE XMII_JCOMESSAGES SET STATUS = ?, STATUSTEXT = ?, PROCESSINGDATETIME = ?, SERVER = ? "
							+ "WHERE MESSAGEID = ?");
			pstmt.setInt(1, status);

			// A null or empty text is written as SQL NULL typed as CLOB, so the column never
			// receives an empty string from this method.
			if (StringUtil.isNullOrEmpty(text)) {
				pstmt.setNull(2, Types.CLOB);
			} else {
				pstmt.setString(2, text);
			}

			pstmt.setTimestamp(3, processingTime);
			pstmt.setString(4, server);
			// There is no status guard, so the update applies whatever the current status is,
			// unlike markAsRunning.
			pstmt.setLong(5, messageId);
			rows = pstmt.executeUpdate();
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, pstmt, null);
		}
		return rows > 0;
	}

	/**
	 * Delete all messages based on the cleanup table
	 * 
	 * @throws java.sql.SQLException
	 */
	public static final void deleteMessages() throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		final JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			final String enabled = "Y"; // Y for enabled, N for disabled
			final Timestamp timeNow = new Timestamp(new Date().getTime());
			final long now = timeNow.getTime();

			// Each message is paired with every enabled cleanup rule of its server whose type,
			// name and status match, where a rule type 0, name * and status 0 match anything. A
			// message matching two rules appears twice and is tested against each rule's age.
			final String sql = "SELECT XMII_JCOMESSAGES.MESSAGEID, XMII_JCOMESSAGES.RECEIVEDDATETIME, XMII_JCOMSGCLEANUP.OLDERBY "
					+ "FROM XMII_JCOMESSAGES, XMII_JCOMSGCLEANUP "
					+ "WHERE XMII_JCOMESSAGES.JCOSERVERID = XMII_JCOMSGCLEANUP.JCOSERVERID "
					+ "AND ((XMII_JCOMESSAGES.MESSAGETYPE = XMII_JCOMSGCLEANUP.MESSAGETYPE) OR (XMII_JCOMSGCLEANUP.MESSAGETYPE = 0)) "
					+ "AND ((XMII_JCOMESSAGES.MESSAGENAME = XMII_JCOMSGCLEANUP.MESSAGENAME) OR (XMII_JCOMSGCLEANUP.MESSAGENAME = '*')) "
					+ "AND ((XMII_JCOMESSAGES.STATUS = XMII_JCOMSGCLEANUP.STATUS) OR (XMII_JCOMSGCLEANUP.STATUS = 0)) "
					+ "AND (XMII_JCOMSGCLEANUP.ENABLED = ? )";

			stmt = conn.prepareStatement(sql);
			stmt.setString(1, enabled);
			rs = stmt.executeQuery();
			// The delete is prepared once and reused for every id, collecting them into one batch.
			pstmt = conn.prepareStatement("DELETE FROM XMII_JCOMESSAGES WHERE MESSAGEID = ?");
			while (rs.next()) {
				final long olderBy = rs.getLong(3);
				// OLDERBY is in hours
				final long checkTime = now - (olderBy * 60L * 1000L * 60L);
				final Timestamp received = rs.getTimestamp(2);
				final long receivedTime = received.getTime();
				// The age test is done in Java, not in SQL. Example: OLDERBY 24 subtracts 24 ×
				// 3,600,000 = 86,400,000 ms, so a message received more than a day ago is batched;
				// OLDERBY 0 makes any matched message received before now eligible.
				if (receivedTime < checkTime) {
					final long messageId = rs.getLong(1);
					pstmt.setLong(1, messageId);
					pstmt.addBatch();
				}
			}
			// All deletes run as one batch and commit together, so a failing delete rolls back the
			// whole cleanup run.
			pstmt.executeBatch();
			trans.commit();
		} catch (final SQLException e) {
			trans.rollback();
			JCoDAO.LOG.error("Error with SQL statement ", e);
			throw e;
		} catch (final ServiceLocatorException e) {
			trans.rollback();
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			// The delete statement is closed on its own because the three-argument close takes
			// only one statement.
			XMIIDataSource.close(null, pstmt);
			XMIIDataSource.close(conn, stmt, rs);
		}
	}

	/**
	 * Delete all messages based on ruleID
	 * 
	 * @throws SQLException
	 */
	public static final int deleteMessagesByRule(final long[] cleanupRuleID) throws SQLException {

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		int deletedRows = 0;
		final JTAHandler trans = new JTAHandler();

		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			final String enabled = "Y"; // Y for enabled, N for disabled
			final Timestamp timeNow = new Timestamp(new Date().getTime());
			final long now = timeNow.getTime();

			final String sql = "SELECT XMII_JCOMESSAGES.MESSAGEID, XMII_JCOMESSAGES.RECEIVEDDATETIME, XMII_JCOMSGCLEANUP.OLDERBY "
					+ "FROM XMII_JCOMESSAGES, XMII_JCOMSGCLEANUP WHERE XMII_JCOMESSAGES.JCOSERVERID = XMII_JCOMSGCLEANUP.JCOSERVERID "
					+ "AND XMII_JCOMSGCLEANUP.ID = ? AND ((XMII_JCOMESSAGES.MESSAGETYPE = XMII_JCOMSGCLEANUP.MESSAGETYPE) OR (XMII_JCOMSGCLEANUP.MESSAGETYPE = 0)) "
					+ "AND ((XMII_JCOMESSAGES.MESSAGENAME = XMII_JCOMSGCLEANUP.MESSAGENAME) OR (XMII_JCOMSGCLEANUP.MESSAGENAME = '*')) "
					+ "AND ((XMII_JCOMESSAGES.STATUS = XMII_JCOMSGCLEANUP.STATUS) OR (XMII_JCOMSGCLEANUP.STATUS = 0)) "
					+ "AND (XMII_JCOMSGCLEANUP.ENABLED = ? )";

			stmt = conn.prepareStatement(sql);
			pstmt = conn.prepareStatement("DELETE FROM XMII_JCOMESSAGES WHERE MESSAGEID = ?");

			// The select is executed once per rule id; the matches of every rule go into the one
			// delete batch, which runs after the loop.
			for (int i = 0; i < cleanupRuleID.length; i++) {
				stmt.setLong(1, cleanupRuleID[i]);
				stmt.setString(2, enabled);
				rs = stmt.executeQuery();

				while (rs.next()) {
					final long olderBy = rs.getLong(3);
					// OLDERBY is in hours
					final long checkTime = now - (olderBy * 60L * 1000L * 60L);
					final Timestamp received = rs.getTimestamp(2);
					final long receivedTime = received.getTime();
					if (receivedTime < checkTime) {
						final long messageId = rs.getLong(1);
						pstmt.setLong(1, messageId);
						pstmt.addBatch();
						// Counts ids added to the batch, not rows the database removed; an id
						// matched by two rules is counted twice.
						deletedRows++;
					}
				}
			}
			pstmt.executeBatch();
			trans.commit();
		} catch (final SQLException e) {
			trans.rollback();
			JCoDAO.LOG.error("Unable to delete message by rule", e);
			throw e;
		} catch (final ServiceLocatorException e) {
			trans.rollback();
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(null, pstmt);
			XMIIDataSource.close(conn, stmt, rs);
		}
		// Returns the batched count only after the commit succeeded; any failure throws instead.
		return deletedRows;
	}

	/**
	 * Delete messages based on the list of message ids provided
	 * 
	 * @param messageIdList
	 *            List of message ids to delete
	 * @throws java.sql.SQLException
	 */
	public static final void deleteMessages(final List<Long> messageIdList) throws SQLException {
		Connection conn = null;
		PreparedStatement pstmt = null;
		final JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			pstmt = conn.prepareStatement("DELETE FROM XMII_JCOMESSAGES WHERE MESSAGEID = ?");
			// All ids go into one batch in one transaction, so a failure rolls back the whole set;
			// an empty list executes an empty batch. A null element fails when unboxed.
			for (int i = 0; i < messageIdList.size(); i++) {
				final long messageId = messageIdList.get(i);
				pstmt.setLong(1, messageId);
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			trans.commit();
		} catch (final SQLException e) {
			trans.rollback();
			JCoDAO.LOG.error("Unable to delete message", e);
			throw e;
		} catch (final ServiceLocatorException e) {
			trans.rollback();
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, pstmt);
		}
	}

	/**
	 * Delete a particular message id
	 * 
	 * @param messageID
	 *            The message id to delete
	 * @throws java.sql.SQLException
	 */
	public static final void deleteMessage(final long messageID) throws SQLException {
		// Wraps the single id so it goes through the batched, transactional delete.
		final ArrayList<Long> list = new ArrayList<Long>(1);
		list.add(messageID);
		JCoDAO.deleteMessages(list);
	}

	public static final String getMessageCategory(final long serverId, final String messageName, final int messageType)
			throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String messageCategory = null;
		try {
			conn = XMIIDataSource.getConnection();
			stmt = conn
					.prepareStatement("SELECT CATEGORY, MSGNAME, MSGTYPE FROM XMII_JCOPROCRULES "
							+ "WHERE JCOSERVERID = ? AND ((MSGNAME = ? ) OR (MSGNAME = '*')) AND "
							+ "((MSGTYPE = ?) OR (MSGTYPE = 0))");

			stmt.setLong(1, serverId);
			stmt.setString(2, messageName);
			stmt.setInt(3, messageType);
			rs = stmt.executeQuery();
			// Every matching row overwrites the previous one, so with several matches the last row
			// the database returns wins; no order is given. No match returns null.
			while (rs.next()) {
				messageCategory = rs.getString(1);
			}
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return messageCategory;
	}

	/**
	 * Get the received message ids with the same category and earlier than
	 * the input receivedTime
	 * 
	 * @param category
	 * @param receivedTime
	 * @return a list that contain message id
	 * @throws java.sql.SQLException
	 */
	public static final ArrayList<Long> getMessageIDWithSameCategory(final String category,
			final Timestamp receivedTime) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		final ArrayList<Long> messageList = new ArrayList<Long>();
		try {
			conn = XMIIDataSource.getConnection();
			stmt = conn
					.prepareStatement("SELECT MESSAGEID FROM XMII_JCOMESSAGES WHERE CATEGORY = ?  AND"
							+ " RECEIVEDDATETIME < ? AND STATUS = ? ");
			stmt.setString(1, category);
			stmt.setTimestamp(2, receivedTime);
			stmt.setInt(3, 1);
			rs = stmt.executeQuery();
			while (rs.next()) {
				messageList.add(new Long(rs.getLong(1)));
			}
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return messageList;
	}

	/**
	 * Get a cleanup rule based on its unique rule name
	 */
	public static final JCoCleanupRules getCleanupRule(final String name) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		JCoCleanupRules cleanupRule = null;
		try {
			conn = XMIIDataSource.getConnection();
			stmt = conn
					.prepareStatement("SELECT cp.ID, cp.JCOSERVERID, sr.NAME, cp.MESSAGETYPE, cp.MESSAGENAME, "
							+ "cp.OLDERBY, cp.STATUS, cp.ENABLED, cp.NAME, cp.DESCRIPTION "
							+ "FROM XMII_JCOMSGCLEANUP cp, XMII_JCOSERVER sr "
							+ "WHERE cp.NAME = ? AND cp.JCOSERVERID = sr.ID");
			stmt.setString(1, name);
			rs = stmt.executeQuery();
			// The name is compared exactly; if more than one row matches, the last one read is
			// returned. The inner join means a rule whose server row is missing is not found.
			while (rs.next()) {
				cleanupRule = new JCoCleanupRules(rs.getLong(1));
				cleanupRule.setJcoServerID(rs.getLong(2));
				cleanupRule.setJcoServerName(rs.getString(3));
				cleanupRule.setMessageType(rs.getInt(4));
				cleanupRule.setMessageName(rs.getString(5));
				cleanupRule.setOlderBy(rs.getLong(6));
				cleanupRule.setProcessingStatus(rs.getInt(7));
				cleanupRule.setEnabled(rs.getString(8));
				cleanupRule.setRuleName(rs.getString(9));
				cleanupRule.setRuleDescription(rs.getString(10));
			}
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return cleanupRule;
	}

	/**
	 * Reads all cleanup rules and returns them in a hashMap with the cleanup
	 * rule ids as keys. If there are no cleanup rules in the database, an
	 * empty HashMap is returned.
	 * 
	 * @return cleanupRuleMap
	 * @throws java.sql.SQLException
	 */
	public static final Map<Long, JCoCleanupRules> readCleanupRuleMap() throws SQLException {

		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		final Map<Long, JCoCleanupRules> cleanupRuleMap = new HashMap<Long, JCoCleanupRules>();
		try {
			conn = XMIIDataSource.getConnection();
			stmt = conn
					.prepareStatement("SELECT cp.ID, cp.JCOSERVERID, sr.NAME, cp.MESSAGETYPE, cp.MESSAGENAME, "
							+ "cp.OLDERBY, cp.STATUS, cp.ENABLED, cp.NAME, cp.DESCRIPTION "
							+ "FROM XMII_JCOMSGCLEANUP cp, XMII_JCOSERVER sr " + "WHERE cp.JCOSERVERID = sr.ID");
			rs = stmt.executeQuery();
			while (rs.next()) {
				final JCoCleanupRules cleanupRule = new JCoCleanupRules(rs.getLong(1));
				cleanupRule.setJcoServerID(rs.getLong(2));
				cleanupRule.setJcoServerName(rs.getString(3));
				cleanupRule.setMessageType(rs.getInt(4));
				cleanupRule.setMessageName(rs.getString(5));
				cleanupRule.setOlderBy(rs.getLong(6));
				cleanupRule.setProcessingStatus(rs.getInt(7));
				cleanupRule.setEnabled(rs.getString(8));
				cleanupRule.setRuleName(rs.getString(9));
				cleanupRule.setRuleDescription(rs.getString(10));
				// Keyed by rule id, so each rule appears once.
				cleanupRuleMap.put(new Long(rs.getLong(1)), cleanupRule);
			}
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return cleanupRuleMap;
	}

	/**
	 * Create a cleanup rule
	 * 
	 * @param cleanupRule
	 *            The cleanup rule info
	 * @return Returns the cleanup rule id
	 * @throws java.sql.SQLException
	 */
	public static final long addCleanupRule(final JCoCleanupRules cleanupRule) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		long cleanupId = 0L;
		final JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			final Timestamp now = new Timestamp(new Date().getTime());
			// The rule id is drawn from the cleanup sequence inside the transaction and returned
			// to the caller.
			cleanupId = SequenceDAO.next(SequenceDAO.JCOMESSAGE_CLEANUP_ID);
			final String createdBy = UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName();
			long jcoServerID = cleanupRule.getJcoServerID();
			final String ruleName = cleanupRule.getRuleName();
			String ruleDescription = cleanupRule.getRuleDescription();
			final int messageType = cleanupRule.getMessageType();
			final String messageName = cleanupRule.getMessageName();
			final long olderBy = cleanupRule.getOlderBy();
			// The rule's own run interval is stored, while setCleanupRunInterval later rewrites
			// the interval on every rule row.
			final long runInterval = cleanupRule.getRunInterval();
			final int status = cleanupRule.getProcessingStatus();
			final String enabled = cleanupRule.getEnabled();
			// An empty description is stored as SQL NULL rather than as an empty string.
			if (StringUtil.isNullOrEmpty(ruleDescription)) {
				ruleDescription = null;
			}
			// A zero server id means only the server name was supplied; the id is then looked up
			// by name, the last matching row winning, and stays 0 if no server has that name.
			if (jcoServerID == 0L) {
				final String jcoServerName = cleanupRule.getJcoServerName();
				st = conn.prepareStatement("SELECT ID  FROM XMII_JCOSERVER WHERE NAME = ? ");
				st.setString(1, jcoServerName);
				rs = st.executeQuery();
				while (rs.next()) {
					jcoServerID = rs.getLong(1);
				}
			}

			stmt = conn
					.prepareStatement("INSERT INTO XMII_JCOMSGCLEANUP "
							+ "(ID, JCOSERVERID, MESSAGETYPE, MESSAGENAME, NAME, "
							+ "DESCRIPTION, OLDERBY, RUNINTERVAL, STATUS, ENABLED, "
							+ "CREATEDBY, CREATED) VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)");
			stmt.setLong(1, cleanupId);
			stmt.setLong(2, jcoServerID);
			stmt.setInt(3, messageType);
			stmt.setString(4, messageName);
			stmt.setString(5, ruleName);
			stmt.setString(6, ruleDescription);
			stmt.setLong(7, olderBy);
			stmt.setLong(8, runInterval);
			stmt.setInt(9, status);
			stmt.setString(10, enabled);
			stmt.setString(11, createdBy);
			stmt.setTimestamp(12, now);
			stmt.executeUpdate();
			trans.commit();
		} catch (final SQLException e) {
			trans.rollback();
			JCoDAO.LOG.error("Unable to delete message", e);
			throw e;
		} catch (final ServiceLocatorException e) {
			trans.rollback();
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(null, st);
			XMIIDataSource.close(conn, stmt, rs);
		}
		return cleanupId;
	}

	/**
	 * Update a cleanup rule
	 * 
	 * @param cleanupRule
	 *            The cleanup rule info
	 * @throws java.sql.SQLException
	 */
	public static final void updateCleanupRule(final JCoCleanupRules cleanupRule) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		final JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			final Timestamp now = new Timestamp(new Date().getTime());
			final long cleanupId = cleanupRule.getCleanupRuleID();
			final String createdBy = UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName();
			long jcoServerID = cleanupRule.getJcoServerID();
			final String jcoServerName = cleanupRule.getJcoServerName();
			final String ruleName = cleanupRule.getRuleName();
			String ruleDescription = cleanupRule.getRuleDescription();
			final int messageType = cleanupRule.getMessageType();
			final String messageName = cleanupRule.getMessageName();
			final long olderBy = cleanupRule.getOlderBy();
			final int status = cleanupRule.getProcessingStatus();
			final String enabled = cleanupRule.getEnabled();
			if (StringUtil.isNullOrEmpty(ruleDescription)) {
				ruleDescription = null;
			}
			// Unlike addCleanupRule, the server id is re-resolved from the name on every call; the
			// id carried in the rule survives only when no server has that name.
			st = conn.prepareStatement("SELECT ID  FROM XMII_JCOSERVER WHERE NAME = ? ");
			st.setString(1, jcoServerName);
			rs = st.executeQuery();
			while (rs.next()) {
				jcoServerID = rs.getLong(1);
			}

			// NAME and RUNINTERVAL are not part of the update, so a rule keeps its name and the
			// shared interval.
			stmt = conn
					.prepareStatement("UPDATE XMII_JCOMSGCLEANUP SET JCOSERVERID = ?, MESSAGETYPE = ?, "
							+ "MESSAGENAME = ?, DESCRIPTION = ?, "
							+ "OLDERBY = ?, STATUS = ?, ENABLED = ?, MODIFIEDBY = ?, MODIFIED = ?"
							+ " WHERE ID = ?");
			stmt.setLong(1, jcoServerID);
			stmt.setInt(2, messageType);
			stmt.setString(3, messageName);
			stmt.setString(4, ruleDescription);
			stmt.setLong(5, olderBy);
			stmt.setInt(6, status);
			stmt.setString(7, enabled);
			// The current user is written to MODIFIEDBY with the current time as MODIFIED.
			stmt.setString(8, createdBy);
			stmt.setTimestamp(9, now);
			stmt.setLong(10, cleanupId);
			stmt.executeUpdate();
			trans.commit();
		} catch (final SQLException e) {
			trans.rollback();
			JCoDAO.LOG.error("Unable to delete message", e);
			throw e;
		} catch (final ServiceLocatorException e) {
			trans.rollback();
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(null, st);
			XMIIDataSource.close(conn, stmt, rs);
		}
	}

	/**
	 * Delete a cleanup rule based on its id
	 * 
	 * @param ruleId
	 *            The rule id to delete
	 * @throws java.sql.SQLException
	 */
	public static final void deleteCleanupRule(final long ruleId) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = XMIIDataSource.getConnection();
			// Deleting an unknown id changes nothing and raises no error.
			stmt = conn.prepareStatement("DELETE FROM XMII_JCOMSGCLEANUP WHERE  ID = ? ");
			stmt.setLong(1, ruleId);
			stmt.executeUpdate();
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt);
		}
	}

	/**
	 * Get the DataBuffer cleanup interval
	 * 
	 * @return The DataBuffer cleanup interval
	 * @throws java.sql.SQLException
	 */
	public static final long getCleanupRunInterval() throws SQLException {
		Connection conn = null;
		Statement st = null;
		ResultSet rs = null;
		long runInterval = 0L;
		try {
			conn = XMIIDataSource.getConnection();
			st = conn.createStatement();
			// DISTINCT returns one row per stored interval; the loop keeps the last one read, and
			// 0 is returned when no rule exists. After setCleanupRunInterval all rows hold the
			// same value.
			rs = st.executeQuery("SELECT DISTINCT RUNINTERVAL FROM XMII_JCOMSGCLEANUP");
			while (rs.next()) {
				runInterval = rs.getLong(1);
			}
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, st);
		}
		return runInterval;
	}

	/**
	 * Set the DataBuffer cleanup interval
	 * 
	 * @param runInterval
	 *            The new DataBuffer cleanup interval
	 * @throws java.sql.SQLException
	 */
	public static final void setCleanupRunInterval(final long runInterval) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = XMIIDataSource.getConnection();
			// No WHERE clause: the interval is written to every cleanup rule row, which is how a
			// single shared interval is kept.
			stmt = conn.prepareStatement("UPDATE XMII_JCOMSGCLEANUP SET RUNINTERVAL = ? ");
			stmt.setLong(1, runInterval);
			stmt.executeUpdate();
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt);
		}
	}

	/**
	 * Update the status of a cleanup rule
	 * 
	 * @param ruleID
	 *            The cleanup rule id
	 * @param status
	 *            The status to change to
	 * @throws java.sql.SQLException
	 */
	public static final void setCleanupStatus(final long ruleID, final String status) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = XMIIDataSource.getConnection();
			// The string goes into ENABLED unchanged; the cleanup deletes select only rules whose
			// ENABLED is Y.
			stmt = conn.prepareStatement("UPDATE XMII_JCOMSGCLEANUP SET ENABLED = ? WHERE ID = ? ");
			stmt.setString(1, status);
			stmt.setLong(2, ruleID);
			stmt.executeUpdate();
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt);
		}
	}

	/**
	 * If the provided cleanup rule name exists (ignoring character case),
	 * return the stored cleanup rule name, otherwise return null
	 * 
	 * @param ruleName
	 *            The cleanupRule name
	 * @return The cleanup rule's name
	 * @throws java.sql.SQLException
	 */
	public static final String cleanUpRuleExists(final String ruleName) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String existingRuleName = null;
		try {
			conn = XMIIDataSource.getConnection();
			stmt = conn.prepareStatement("SELECT * FROM XMII_JCOMSGCLEANUP WHERE NAME = ? ");
			stmt.setString(1, ruleName);
			rs = stmt.executeQuery();
			if (rs.next()) {
				// An exact match returns the caller's own spelling.
				return ruleName;
			} else {
				// Check to see if there is any rule that is same as other rules
				// except character case is different.
				final StringBuffer queryMsgName = new StringBuffer();
				// Otherwise every rule name is scanned in Java and compared ignoring case, so
				// Daily finds a stored DAILY; if several differ only in case, the last one read is
				// returned, and null when none matches.
				queryMsgName.append("SELECT NAME FROM XMII_JCOMSGCLEANUP");
				stmt = conn.prepareStatement(queryMsgName.toString());
				rs = stmt.executeQuery();
				while (rs.next()) {
					if (ruleName.equalsIgnoreCase(rs.getString("NAME"))) {
						existingRuleName = rs.getString("NAME");
					}
				}
			}
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return existingRuleName;
	}

	/**
	 * Reads all the processing rule names and returns them in a list.
	 * 
	 * @return arraylist of the processing rule names.
	 * @throws java.sql.SQLException
	 */
	public static final ArrayList<String> getProcessingRuleNameList() throws SQLException {
		final ArrayList<String> processingRuleList = new ArrayList<String>();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = XMIIDataSource.getConnection();
			// Names come back sorted by the database's collation.
			stmt = conn.prepareStatement("SELECT RULENAME FROM XMII_JCOPROCRULES ORDER BY RULENAME");
			rs = stmt.executeQuery();
			while (rs.next()) {
				processingRuleList.add(rs.getString(1));
			}
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return processingRuleList;
	}

	/**
	 * Get a processing rule with its properties based on a rule name
	 * 
	 * @param ruleName
	 *            The processing rule name
	 * @return Returns the processing rule, or null if not found
	 * @throws java.sql.SQLException
	 */
	public static final JCoProcessingRules getProcessingRule(final String ruleName) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		JCoProcessingRules ruleInfo = null;
		Map<String, String> inputParameters = null;
		List<JCoProcessingRuleProps> ruleProps = null;
		try {
			conn = XMIIDataSource.getConnection();
			stmt = conn
					.prepareStatement("SELECT "
							+ "pr.ID, pr.MSGTYPE, pr.MSGNAME, pr.CATEGORY, pr.TRANSACTIONNAME, "
							+ "sr.NAME, pr.DESCRIPTION, pr.PERSISTENCE, pr.LOGLEVEL, rp.PROPNAME, "
							+ "rp.PROPVALUE, rp.PROPTYPE, cat.DESCRIPTION, sr.ID " + "FROM XMII_JCOPROCRULES pr "
							+ "INNER JOIN XMII_JCOSERVER sr ON pr.JCOSERVERID = sr.ID "
							+ "LEFT OUTER JOIN XMII_JCORULEPROP rp"
							+ "\tON pr.ID = rp.PROCRULEID "
							+ "LEFT OUTER JOIN XMII_JCOMSGCAT cat ON (pr.CATEGORY = cat.CATEGORY)"
							+ "WHERE pr.RULENAME = ? ");
			stmt.setString(1, ruleName);
			rs = stmt.executeQuery();
			// Starts at 0 so the first row begins a rule, provided no rule has id 0.
			long ruleId = 0;
			String messageName = null;
			while (rs.next()) {
				// A new ID starts a new rule object; further rows with the same ID only add
				// properties to it.
				if (ruleId != rs.getLong(1)) {
					ruleId = rs.getLong(1);
					final int messageType = rs.getInt(2);
					messageName = rs.getString(3);
					final String category = rs.getString(4);
					final String transaction = rs.getString(5);
					final String jcoServerName = rs.getString(6);
					final String description = rs.getString(7);
					final String persistence = rs.getString(8);
					final String loglevel = rs.getString(9);
					final String propertyName = rs.getString(10);
					final String propertyValue = rs.getString(11);
					int propertyType = rs.getInt(12);
					final String categoryDescription = rs.getString(13);
					final long jcoServerId = rs.getLong(14);
					ruleInfo = new JCoProcessingRules(ruleId, jcoServerName, messageType, messageName);
					ruleInfo.setMessageCategory(category);
					ruleInfo.setTransaction(transaction);
					ruleInfo.setDescription(description);
					ruleInfo.setMessageCategoryDescription(categoryDescription);
					ruleInfo.setJcoServerId(jcoServerId);
					ruleInfo.setRuleName(ruleName);
					ruleInfo.setPersistence(persistence);
					ruleInfo.setLogLevel(loglevel);
					// A fresh list is created per rule, so properties of one rule never appear on
					// another.
					ruleProps = new ArrayList<JCoProcessingRuleProps>();
					if (propertyName != null) {
						if (propertyType == 0) {
							// A missing property type defaults to 1
							propertyType = 1;
						}
						final JCoProcessingRuleProps props = new JCoProcessingRuleProps(propertyName, propertyValue,
								propertyType);
						ruleProps.add(props);
					}
					ruleInfo.setRuleProps(ruleProps);

				} else {
					// Later rows of the same rule carry only another property.
					final String propertyName = rs.getString(10);
					final String propertyValue = rs.getString(11);
					final int propertyType = rs.getInt(12);
					if (propertyName != null) {
						final JCoProcessingRuleProps props = new JCoProcessingRuleProps(propertyName, propertyValue,
								propertyType);
						ruleProps.add(props);
					}
					ruleInfo.setRuleProps(ruleProps);
				}
			}
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		// Null when no rule has that name.
		return ruleInfo;
	}

	/**
	 * Read processing rules based on category or transaction
	 * 
	 * @param srvName
	 *            The server name
	 * @param procType
	 *            category or transaction
	 * @return List of JCoProcessingRules
	 * @throws java.sql.SQLException
	 */
	public static List<JCoProcessingRules> findProcessingRules(final String srvName, final String procType)
			throws SQLException {
		final ArrayList<JCoProcessingRules> list = new ArrayList<JCoProcessingRules>();
		final Table pr = new Table("XMII_JCOPROCRULES", "PR");
		final Table sr = new Table("XMII_JCOSERVER", "SR");
		@SuppressWarnings("unused")
		final Table cat = new Table("XMII_JCOMSGCAT", "CAT");
		final Query query = new Query();
		query.addColumn(pr.getColumn("ID"));
		query.addColumn(pr.getColumn("RULENAME"));
		query.addColumn(sr.getColumn("NAME"));
		query.addColumn(pr.getColumn("MSGNAME"));
		query.addColumn(pr.getColumn("MSGTYPE"));
		query.addColumn(pr.getColumn("CATEGORY"));
		query.addColumn(pr.getColumn("TRANSACTIONNAME"));
		// A null or empty server name adds no server filter.
		if (srvName != null && srvName.length() > 0) {
			query.addCriteria(new SimpleMatch<>(sr.getColumn("NAME"), "=", new Literal<String>(srvName)));
		}
		// procType category keeps rules that have a category, transaction keeps rules without one,
		// and any other value, including null, keeps both.
		if ("category".equals(procType)) {
			query.addCriteria(new IsNotNull(pr.getColumn("CATEGORY")));
		} else if ("transaction".equals(procType)) {
			query.addCriteria(new IsNull(pr.getColumn("CATEGORY")));
		}
		// Joins servers to rules so each rule row carries its server name in the NAME column.
		query.addEquiJoin(sr.getColumn("ID"), pr.getColumn("JCOSERVERID"));

		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = XMIIDataSource.getConnection();
			// 0 asks for no row limit; the columns are read by position in the order addColumn was
			// called.
			rs = query.execute(conn, 0);
			while (rs.next()) {
				final JCoProcessingRules data = new JCoProcessingRules(rs.getString(2));
				data.setRuleId(rs.getLong(1));
				data.setJcoServerName(rs.getString(3));
				data.setMessageName(rs.getString(4));
				data.setMessageType(rs.getInt(5));
				data.setMessageCategory(rs.getString(6));
				data.setTransaction(rs.getString(7));
				list.add(data);
			}
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, null, rs);
		}
		return list;
	}

	/**
	 * Delete a processing rule based on its id
	 * 
	 * @param procRuleId
	 *            The id of the processing rule to delete
	 * @throws java.sql.SQLException
	 */
	public static final void deleteProcessingRule(final long procRuleId) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = XMIIDataSource.getConnection();
			// Properties are deleted before the rule row, child rows first.
			stmt = conn.prepareStatement("DELETE FROM XMII_JCORULEPROP WHERE PROCRULEID = ? ");
			stmt.setLong(1, procRuleId);
			stmt.executeUpdate();
			// The first statement is closed explicitly because the variable is reused; finally
			// closes only the second.
			stmt.close();
			stmt = conn.prepareStatement("DELETE FROM XMII_JCOPROCRULES WHERE ID = ? ");
			stmt.setLong(1, procRuleId);
			stmt.executeUpdate();
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt);
		}
	}

	/**
	 * Create a new processing rule
	 * 
	 * @param ruleInfo
	 *            The processing rule info
	 * @return Returns the processing rule id
	 * @throws java.sql.SQLException
	 */
	public static final long addProcessingRule(final JCoProcessingRules ruleInfo) throws SQLException {
		final Timestamp now = new Timestamp(new Date().getTime());
		long ruleId = 0L;
		final String ruleName = ruleInfo.getRuleName();
		String description = ruleInfo.getDescription();
		final String messageName = ruleInfo.getMessageName();
		final int messageType = ruleInfo.getMessageType();
		final String jcoServerName = ruleInfo.getJcoServerName();
		// The server lookup and the duplicate check run before the transaction, each on its own
		// connection; -1 means no server has that name.
		final long serverId = JCoDAO.getServerId(jcoServerName);
		if (serverId == -1) {
			throw new SQLException("Unable to determine server id for " + jcoServerName);
		} else if (!JCoDAO.processingRuleExists(serverId, messageName, messageType)) {
			Connection conn = null;
			Statement stmt = null;
			ResultSet rs = null;
			PreparedStatement pstmt = null;
			PreparedStatement pstmt1 = null;
			final JTAHandler trans = new JTAHandler();
			try {
				trans.begin();
				conn = XMIIDataSource.getConnection();
				// The new rule id is drawn inside the transaction and returned to the caller.
				ruleId = SequenceDAO.next(SequenceDAO.JCOPROCESSING_RULE_ID);
				String category = ruleInfo.getMessageCategory();
				String categoryDescription = ruleInfo.getMessageCategoryDescription();
				String transaction = ruleInfo.getTransaction();
				String persistence = ruleInfo.getPersistence();
				String loglevel = ruleInfo.getLogLevel();
				final String createdBy = UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName();
				if (StringUtil.isNullOrEmpty(category)) {
					// To insert a null value
					category = null;
				}
				if (StringUtil.isNullOrEmpty(categoryDescription)) {
					categoryDescription = null;
				}
				if (StringUtil.isNullOrEmpty(transaction)) {
					transaction = null;
				}
				if (StringUtil.isNullOrEmpty(persistence)) {
					persistence = null;
				}
				// An empty log level defaults to the DISABLE level's text, whereas other empty
				// fields become SQL NULL.
				if (StringUtil.isNullOrEmpty(loglevel)) {
					loglevel = LogLevel.DISABLE.getText();
				}
				if (StringUtil.isNullOrEmpty(description)) {
					description = null;
				}
				pstmt = conn
						.prepareStatement("INSERT INTO XMII_JCOPROCRULES "
								+ "(ID, RULENAME, DESCRIPTION, JCOSERVERID, MSGTYPE, MSGNAME, CATEGORY, TRANSACTIONNAME, PERSISTENCE, LOGLEVEL, CREATEDBY, CREATEDDATE) "
								+ "VALUES ( ? ,  ? ,  ? ,  ? ,"
								+ "  ? ,  ? , ? , ? ,  ? ,  ? ,  ? ,  ? )");
				pstmt.setLong(1, ruleId);
				pstmt.setString(2, ruleName);
				pstmt.setString(3, description);
				pstmt.setLong(4, serverId);
				pstmt.setInt(5, messageType);
				pstmt.setString(6, messageName);
				pstmt.setString(7, category);
				pstmt.setString(8, transaction);
				pstmt.setString(9, persistence);
				pstmt.setString(10, loglevel);
				pstmt.setString(11, createdBy);
				pstmt.setTimestamp(12, now);
				pstmt.executeUpdate();
				// The property insert is prepared even when the rule has no properties; it
				// executes only when the list is non-null.
				pstmt1 = conn
						.prepareStatement("INSERT INTO XMII_JCORULEPROP (PROCRULEID, PROPNAME, PROPVALUE, PROPTYPE) "
								+ "VALUES ( ?, ?, ?, ? ) ");
				final List<JCoProcessingRuleProps> rulePropsList = ruleInfo.getRuleProps();
				if (rulePropsList != null) {
					final Iterator<JCoProcessingRuleProps> iterator = rulePropsList.iterator();
					while (iterator.hasNext()) {
						final JCoProcessingRuleProps ruleProps = iterator.next();
						String propValue = ruleProps.getPropValue();
						if (StringUtil.isNullOrEmpty(propValue)) {
							// To insert a null value
							propValue = null;
						}
						pstmt1.setLong(1, ruleId);
						pstmt1.setString(2, ruleProps.getPropName());
						pstmt1.setString(3, propValue);
						pstmt1.setInt(4, ruleProps.getPropType());
						pstmt1.addBatch();
					}
					pstmt1.executeBatch();
				}
				// A category name not yet known is registered with type 1 and the given
				// description; createCategory begins its own JTAHandler and opens its own
				// connection.
				if ((category != null) && !JCoDAO.categoryExists(category)) {
					JCoDAO.createCategory(category, categoryDescription, 1);
				}
				trans.commit();
			} catch (final SQLException e) {
				trans.rollback();
				JCoDAO.LOG.error("Unable to delete message", e);
				throw e;
			} catch (final ServiceLocatorException e) {
				trans.rollback();
				JCoDAO.LOG.error("Unable to connect to datasource ", e);
				throw new SQLException("Unable to connect to datasource, " + e.getMessage());
			} finally {
				XMIIDataSource.close(null, pstmt);
				XMIIDataSource.close(null, pstmt1);
				XMIIDataSource.close(conn, stmt, rs);
			}
		} else {
			// The message names the rule, although the duplicate was detected by server, message
			// name and type.
			throw new SQLException("Processing rule: " + ruleName + " already exists");
		}
		return ruleId;
	}

	/**
	 * Update a processing rule property
	 * 
	 * @param ruleInfo
	 *            The processing rule info
	 * @throws java.sql.SQLException
	 */
	public static final void updateProcessingRule(final JCoProcessingRules ruleInfo) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		final Timestamp now = new Timestamp(new Date().getTime());
		long ruleId = 0L;
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		PreparedStatement pstmt1 = null;
		final String jcoServerName = ruleInfo.getJcoServerName();
		// Resolved before the transaction, so an unknown server name throws without touching the
		// rule.
		final long serverId = JCoDAO.getServerId(jcoServerName);
		if (serverId == -1) {
			throw new SQLException("Unable to determine server id for " + jcoServerName);
		}
		final JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			ruleId = ruleInfo.getRuleId();
			@SuppressWarnings("unused")
			final String ruleName = ruleInfo.getRuleName();
			String description = ruleInfo.getDescription();
			final String messageName = ruleInfo.getMessageName();
			final int messageType = ruleInfo.getMessageType();
			String category = ruleInfo.getMessageCategory();
			String categoryDescription = ruleInfo.getMessageCategoryDescription();
			String transaction = ruleInfo.getTransaction();
			String persistence = ruleInfo.getPersistence();
			String loglevel = ruleInfo.getLogLevel();
			final String createdBy = UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName();
			if (StringUtil.isNullOrEmpty(category)) {
				// To insert a null value
				category = null;
			}
			if (StringUtil.isNullOrEmpty(categoryDescription)) {
				categoryDescription = null;
			}
			if (StringUtil.isNullOrEmpty(transaction)) {
				transaction = null;
			}
			if (StringUtil.isNullOrEmpty(persistence)) {
				persistence = null;
			}
			if (StringUtil.isNullOrEmpty(loglevel)) {
				loglevel = LogLevel.DISABLE.getText();
			}
			if (StringUtil.isNullOrEmpty(description)) {
				description = null;
			}
			pstmt = conn
					.prepareStatement("UPDATE XMII_JCOPROCRULES SET MSGTYPE = ?, MSGNAME = ?,"
							+ " DESCRIPTION = ?, CATEGORY = ?, TRANSACTIONNAME = ?, PERSISTENCE = ?, LOGLEVEL = ?,"
							+ " JCOSERVERID = ?, MODIFIEDBY = ?, MODIFIEDDATE = ?  WHERE ID = ?");
			pstmt.setInt(1, messageType);
			pstmt.setString(2, messageName);
			pstmt.setString(3, description);
			pstmt.setString(4, category);
			pstmt.setString(5, transaction);
			pstmt.setString(6, persistence);
			// Update log level
			loglevel = StringUtil.isNullOrEmpty(loglevel) ? LogLevel.INFO.getText() : loglevel;
			pstmt.setString(7, loglevel);
			pstmt.setLong(8, serverId);
			pstmt.setString(9, createdBy);
			pstmt.setTimestamp(10, now);
			pstmt.setLong(11, ruleId);
			pstmt.executeUpdate();
			// Properties are replaced wholesale: every existing property row of the rule is
			// deleted, then the given list is inserted.
			stmt = conn.prepareStatement("DELETE FROM XMII_JCORULEPROP WHERE PROCRULEID = ? ");
			stmt.setLong(1, ruleId);
			stmt.executeUpdate();
			final List<JCoProcessingRuleProps> ruleProps = ruleInfo.getRuleProps();
			// New properties are written only when the rule has a transaction. Example: a rule
			// with a category and an empty transaction ends with zero properties, because the
			// delete above already removed them.
			if ((ruleProps != null) && (transaction != null)) {
				pstmt1 = conn
						.prepareStatement("INSERT INTO XMII_JCORULEPROP (PROCRULEID, PROPNAME, PROPVALUE, PROPTYPE) VALUES"
								+ " (?, ?, ?, ?)");
				final Iterator<JCoProcessingRuleProps> iterator = ruleProps.iterator();
				while (iterator.hasNext()) {
					final JCoProcessingRuleProps jCoProcessingRuleProps = iterator.next();
					String propValue = jCoProcessingRuleProps.getPropValue();
					if (StringUtil.isNullOrEmpty(propValue)) {
						// To insert a null value
						propValue = null;
					}
					// Entries with an empty property name are skipped rather than stored.
					if (!StringUtil.isNullOrEmpty(jCoProcessingRuleProps.getPropName())) {
						pstmt1.setLong(1, ruleId);
						pstmt1.setString(2, jCoProcessingRuleProps.getPropName());
						pstmt1.setString(3, propValue);
						pstmt1.setInt(4, jCoProcessingRuleProps.getPropType());
						pstmt1.addBatch();
					}
				}
				pstmt1.executeBatch();
			}
			// As in addProcessingRule, an unknown category is registered with type 1.
			if ((category != null) && !JCoDAO.categoryExists(category)) {
				JCoDAO.createCategory(category, categoryDescription, 1);
			}
			trans.commit();
		} catch (final SQLException e) {
			trans.rollback();
			JCoDAO.LOG.error("Unable to delete message", e);
			throw e;
		} catch (final ServiceLocatorException e) {
			trans.rollback();
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(null, pstmt);
			XMIIDataSource.close(null, pstmt1);
			XMIIDataSource.close(conn, stmt, rs);
		}
	}

	/**
	 * Read a particular processing rule based on the combination of the input
	 * parameters - serverId, messageType, messageName
	 * 
	 * @param serverId
	 *            The server id
	 * @param messageName
	 *            The messagename
	 * @param messageType
	 *            The message type
	 * @return The processing rule
	 * @throws java.sql.SQLException
	 */
	public static final JCoProcessingRules readProcessingRules(final long serverId, final String messageName,
			final int messageType) throws SQLException {
		JCoProcessingRules rules = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean stopFlag = false;
		try {
			conn = XMIIDataSource.getConnection();
			stmt = conn
					.prepareStatement("SELECT pr.ID, pr.TRANSACTIONNAME, pr.PERSISTENCE, pr.LOGLEVEL, rp.PROPNAME,"
							+ " rp.PROPVALUE, rp.PROPTYPE, pr.CATEGORY, pr.MSGNAME, pr.MSGTYPE, pr.RULENAME, pr.DESCRIPTION "
							+ "FROM XMII_JCOPROCRULES pr LEFT OUTER JOIN XMII_JCORULEPROP rp "
							+ "ON pr.ID = rp.PROCRULEID "
							+ "WHERE pr.JCOSERVERID = ? AND ((pr.MSGTYPE = ? ) OR (pr.MSGTYPE = 0))"
							+ " AND ((pr.MSGNAME = ? ) OR (pr.MSGNAME = '*' ))");
			stmt.setLong(1, serverId);
			stmt.setInt(2, messageType);
			stmt.setString(3, messageName);
			// 0 means no rule has been started yet.
			long selectedRuleId = 0;
			List<JCoProcessingRuleProps> rulePropsList = null;
			rs = stmt.executeQuery();
			while (rs.next()) {
				final long ruleId = rs.getLong(1);
				// Rows with the current rule id only add properties to that rule.
				if (selectedRuleId == ruleId) {
					if (rs.getString(5) != null) {
						final String propertyName = rs.getString(5);
						final String propertyValue = rs.getString(6);
						final int propertyType = rs.getInt(7);
						final JCoProcessingRuleProps ruleProps = new JCoProcessingRuleProps(propertyName,
								propertyValue, propertyType);
						rulePropsList.add(ruleProps);
					}
				} else {
					if (stopFlag == true) {
						// Only one processing rule is used; a rule matching
						// both message name and type ends the search.
						break;
					}
					selectedRuleId = ruleId;
					final String transactionName = rs.getString(2);
					final String persistence = rs.getString(3);
					final String loglevel = rs.getString(4);
					final String propertyName = rs.getString(5);
					final String propertyValue = rs.getString(6);
					final int propertyType = rs.getInt(7);
					final JCoProcessingRuleProps ruleProps = new JCoProcessingRuleProps(propertyName, propertyValue,
							propertyType);
					rulePropsList = new ArrayList<JCoProcessingRuleProps>();
					if (propertyName != null) {
						rulePropsList.add(ruleProps);
					}
					final String category = rs.getString(8);
					// A rule matching both the exact name and the exact type sets stopFlag, so the
					// search ends when the next rule id appears; until then, a later rule row
					// replaces the chosen rule. Among wildcard matches the winner depends on the
					// row order the database returns.
					if (rs.getString(9).equals(messageName) && (rs.getInt(10) == messageType)) {
						stopFlag = true;
					}
					final String ruleName = rs.getString(11);
					final String ruleDesc = rs.getString(12);
					// The rule is built with the caller's message name and type, not the stored
					// pattern, so a * rule reports the requested name.
					rules = new JCoProcessingRules(ruleId, messageType, messageName);
					rules.setJcoServerId(serverId);
					rules.setRuleName(ruleName);
					rules.setDescription(ruleDesc);
					rules.setTransaction(transactionName);
					rules.setPersistence(persistence);
					rules.setLogLevel(loglevel);
					rules.setMessageCategory(category);
				}
			}
			// Attached once after the loop; when no row matched, both the list and rules stay null
			// and null is returned.
			if (rulePropsList != null) {
				rules.setRuleProps(rulePropsList);
			}
			return rules;
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
	}

	/**
	 * Get all defined processing rules
	 * 
	 * @return Returns list of processing rules
	 * @throws java.sql.SQLException
	 */
	public static final ArrayList<JCoProcessingRules> readProcessingRules() throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		JCoProcessingRules rules = null;
		final ArrayList<JCoProcessingRules> ruleList = new ArrayList<JCoProcessingRules>();
		Map<String, String> inputParameters = null;
		List<JCoProcessingRuleProps> rulePropsList = null;
		try {
			conn = XMIIDataSource.getConnection();
			stmt = conn
					.prepareStatement("SELECT pr.ID, pr.MSGTYPE, pr.MSGNAME, pr.CATEGORY, pr.TRANSACTIONNAME,"
							+ " pr.PERSISTENCE, pr.LOGLEVEL, sr.NAME, pr.DESCRIPTION, rp.PROPNAME, rp.PROPVALUE,"
							+ " rp.PROPTYPE, cat.DESCRIPTION, sr.ID, pr.RULENAME FROM XMII_JCOPROCRULES pr"
							+ " INNER JOIN XMII_JCOSERVER sr ON pr.JCOSERVERID = sr.ID"
							+ " LEFT OUTER JOIN XMII_JCORULEPROP rp ON pr.ID = rp.PROCRULEID"
							+ " LEFT OUTER JOIN XMII_JCOMSGCAT cat ON (pr.CATEGORY = cat.CATEGORY)");
			final String messageTypeAll = "*";
			rs = stmt.executeQuery();
			// -1 makes the first row always begin a rule.
			long ruleId = -1;
			while (rs.next()) {
				// Rows with the same ID are expected one after another; a change of ID starts and
				// appends a new rule, and the same ID only extends the property list.
				if (ruleId != rs.getLong(1)) {
					ruleId = rs.getLong(1);
					String messageName = rs.getString(3);
					final int messageType = rs.getInt(2);
					final String category = rs.getString(4);
					final String transaction = rs.getString(5);
					final String persistence = rs.getString(6);
					final String loglevel = rs.getString(7);
					final String jcoServerName = rs.getString(8);
					final String description = rs.getString(9);
					final String propertyName = rs.getString(10);
					final String propertyValue = rs.getString(11);
					final int propertyType = rs.getInt(12);
					final String categoryDescription = rs.getString(13);
					final long jcoServerId = rs.getLong(14);
					final String ruleName = rs.getString(15);
					rules = new JCoProcessingRules(ruleId, jcoServerName, messageType, messageName);
					rules.setMessageCategory(category);
					rules.setTransaction(transaction);
					rules.setPersistence(persistence);
					rules.setLogLevel(loglevel);
					rules.setDescription(description);
					rules.setMessageCategoryDescription(categoryDescription);
					rules.setJcoServerId(jcoServerId);
					rules.setRuleName(ruleName);
					rulePropsList = new ArrayList<JCoProcessingRuleProps>();
					// A rule without properties gets an empty list rather than null.
					if (propertyName != null) {
						final JCoProcessingRuleProps ruleProps = new JCoProcessingRuleProps(propertyName, propertyValue,
								propertyType);
						rulePropsList.add(ruleProps);
					}
					rules.setRuleProps(rulePropsList);
					ruleList.add(rules);
				} else {
					final String propertyName = rs.getString(10);
					final String propertyValue = rs.getString(11);
					final int propertyType = rs.getInt(12);
					if (propertyName != null) {
						final JCoProcessingRuleProps ruleProps = new JCoProcessingRuleProps(propertyName, propertyValue,
								propertyType);
						rulePropsList.add(ruleProps);
					}
					rules.setRuleProps(rulePropsList);
				}
			}
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return ruleList;
	}

	/**
	 * Check if the processing rule with the given name exists
	 * 
	 * @param ruleName
	 *            The rule name
	 * @return Returns true if a rule with the given name exists, else false
	 * @throws java.sql.SQLException
	 */
	public static final boolean processingRuleExists(final String ruleName) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean processingRuleExists = false;
		try {
			conn = XMIIDataSource.getConnection();
			stmt = conn.prepareStatement("SELECT COUNT(*)  FROM XMII_JCOPROCRULES WHERE RULENAME = ? ");
			stmt.setString(1, ruleName);
			rs = stmt.executeQuery();
			// COUNT(*) returns exactly one row, so the result of next() need not be checked.
			rs.next();
			if (rs.getInt(1) > 0) {
				processingRuleExists = true;
			}
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return processingRuleExists;
	}

	/**
	 * Check to see if a rule exists for the server, message name and message
	 * type
	 * 
	 * @param serverId
	 *            The server Id
	*/
	public static final boolean processingRuleExists(final long serverId, final String messageName,
			final int messageType) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean processingRuleExists = false;
		try {
			conn = XMIIDataSource.getConnection();
			final StringBuffer queryString = new StringBuffer();
			queryString
					.append("SELECT * FROM XMII_JCOPROCRULES pr ").append(
							"WHERE pr.JCOSERVERID = ? AND ((pr.MSGTYPE = ? ) OR (pr.MSGTYPE = 0)) AND pr.MSGNAME = ? ");
			stmt = conn.prepareStatement(queryString.toString());
			stmt.setLong(1, serverId);
			stmt.setInt(2, messageType);
			stmt.setString(3, messageName);
			rs = stmt.executeQuery();
			if (rs.next()) {
				processingRuleExists = true;
			}
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return processingRuleExists;
	}

	/**
	 * Check to see if a category exists
	 * 
	 * @param categoryName
	 *            The category name to check
	 * @return Returns true if category exists, else false
	 * @throws java.sql.SQLException
	 */
	public static boolean categoryExists(final String categoryName) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean categoryExists = false;
		try {
			conn = XMIIDataSource.getConnection();
			stmt = conn.prepareStatement("SELECT COUNT(*) FROM XMII_JCOMSGCAT WHERE CATEGORY = ? ");
			stmt.setString(1, categoryName);
			rs = stmt.executeQuery();
			rs.next();
			if (rs.getInt(1) > 0) {
				categoryExists = true;
			}
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return categoryExists;
	}

	/**
	 * Get the status of the provided category name
	 * 
	 * @param categoryName
	 *            The category name
	 * @return The status of the category
	 * @throws java.sql.SQLException
	 */
	public static int getCategoryStatus(final String categoryName) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = XMIIDataSource.getConnection();
			stmt = conn.prepareStatement("SELECT STATUS FROM XMII_JCOMSGCAT WHERE CATEGORY = ?");
			stmt.setString(1, categoryName);
			rs = stmt.executeQuery();
			// The row is assumed to exist; for an unknown category getInt runs with no current row
			// and the driver throws SQLException.
			rs.next();
			return rs.getInt(1);
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
	}

	/**
	 * Get the details for a particular category
	 * 
	 * @param categoryName
	 *            The category name
	 * @return The message category information
	 * @throws java.sql.SQLException
	 */
	public static JCoMessageCategory getCategoryDetails(final String categoryName) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		JCoMessageCategory jcoMsgCategory = null;
		try {
			conn = XMIIDataSource.getConnection();
			stmt = conn.prepareStatement("SELECT CATEGORY, CATEGORYTYPE, STATUS FROM XMII_JCOMSGCAT WHERE CATEGORY = ?");
			stmt.setString(1, categoryName);
			rs = stmt.executeQuery();
			// Null when the category is absent; if several rows match, the last one read wins.
			while (rs.next()) {
				jcoMsgCategory = new JCoMessageCategory();
				jcoMsgCategory.setCategory(rs.getString(1));
				jcoMsgCategory.setCategoryType(rs.getInt(2));
				jcoMsgCategory.setStatus(rs.getInt(3));

			}
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return jcoMsgCategory;
	}

	/**
	 * Get the category type for a particular category name
	 * 
	 * @param categoryName
	 *            The category name
	 * @return The category type
	 * @throws java.sql.SQLException
	 */
	private static int getCategoryType(final String categoryName, Connection conn) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The connection passed in is replaced by a fresh one from the data source, and
			// finally closes that fresh one; the caller's connection is neither used nor closed
			// here.
			conn = XMIIDataSource.getConnection();
			stmt = conn.prepareStatement("SELECT CATEGORYTYPE FROM XMII_JCOMSGCAT WHERE CATEGORY = ?");
			stmt.setString(1, categoryName);
			rs = stmt.executeQuery();
			// Same assumption as getCategoryStatus: an unknown category makes getInt throw
			// SQLException.
			rs.next();
			return rs.getInt(1);
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
	}

	/**
	 * Check if message uid exists
	 * 
	 * @param messageUID
	 *            The message uid
	 * @return Returns true if the message uid exists, else false
	 * @throws java.sql.SQLException
	 */
	public static boolean messageUIDExists(final String messageUID) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean messageUIDExists = false;
		try {
			conn = XMIIDataSource.getConnection();
			// Exact comparison, so * and % have no wildcard meaning here.
			stmt = conn.prepareStatement("SELECT COUNT(*)FROM XMII_JCOMESSAGES WHERE MESSAGEUID = ? ");
			stmt.setString(1, messageUID);
			rs = stmt.executeQuery();
			rs.next();
			if (rs.getInt(1) > 0) {
				messageUIDExists = true;
			}
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return messageUIDExists;
	}

	/**
	 * Check if message number exists
	 * 
	 * @param categoryName
	 *            The category name
	 * @param messageNumber
	 *            The message number
	 * @return Returns true if the message number exists, else false
	 * @throws java.sql.SQLException
	 */
	public static boolean messageNumberExists(final String categoryName, final int messageNumber) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean messageNumberExists = false;
		try {
			conn = XMIIDataSource.getConnection();
			// Numbers are checked per category, so the same number may exist in two different
			// sequences.
			stmt = conn.prepareStatement("SELECT COUNT(*) FROM XMII_JCOMESSAGES WHERE CATEGORY = ? AND MESSAGENUMBER = ?");
			stmt.setString(1, categoryName);
			stmt.setInt(2, messageNumber);
			rs = stmt.executeQuery();
			rs.next();
			if (rs.getInt(1) > 0) {
				messageNumberExists = true;
			}
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return messageNumberExists;
	}

	/**
	 * Create a category
	 * 
	 * @param category
	 *            The category name
	 * @param categoryDescription
	 *            The category description
	 * @param categoryType
	 *            Category Type. 2 is used for sequences
	 * @throws java.sql.SQLException
	 */
	public static void createCategory(final String category, final String categoryDescription,
			int categoryType) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		// Resolved before the transaction begins, as in createSequence.
		final String createdBy = UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName();
		final Timestamp now = new Timestamp(new Date().getTime());
		final JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			// STATUS is not in this insert, unlike createSequence, which sets it.
			stmt = conn
					.prepareStatement("INSERT INTO XMII_JCOMSGCAT (CATEGORY, DESCRIPTION,"
							+ " CATEGORYTYPE, CREATEDBY, CREATEDDATE) VALUES( ?, ?, ?, ?, ? )");
			stmt.setString(1, category);
			stmt.setString(2, categoryDescription);
			stmt.setInt(3, categoryType);
			stmt.setString(4, createdBy);
			stmt.setTimestamp(5, now);
			stmt.executeUpdate();
			trans.commit();
		} catch (final SQLException e) {
			trans.rollback();
			throw e;
		} catch (final ServiceLocatorException e) {
			trans.rollback();
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt);
		}
	}

	/**
	 * Get list of defined categories
	 * 
	 * @return Returns the defined categories
	 * @throws java.sql.SQLException
	 */
	public static final Map<String, String> getCategories() throws SQLException {
		Connection conn = null;
		Statement st = null;
		ResultSet rs = null;
		final Map<String, String> categoriesMap = new HashMap<String, String>();
		try {
			conn = XMIIDataSource.getConnection();
			st = conn.createStatement();
			rs = st.executeQuery("SELECT CATEGORY, DESCRIPTION FROM XMII_JCOMSGCAT");
			while (rs.next()) {
				// Keyed by category name; the description may be null.
				categoriesMap.put(rs.getString(1), rs.getString(2));
			}
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, st, rs);
		}
		return categoriesMap;
	}

	/**
	 * Get list of defined categories by category type
	 * @param categoryType
	 *            The category type
	 * @return Returns the defined categories
	 * @throws SQLException
	 */
	public static final Map<String, String> getCategoriesByCategoryType(int categoryType) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		final Map<String, String> categoriesMap = new HashMap<String, String>();
		try {
			conn = XMIIDataSource.getConnection();
			// Example: type 2 lists sequences, the type createSequence writes.
			stmt = conn.prepareStatement("SELECT CATEGORY, DESCRIPTION FROM XMII_JCOMSGCAT WHERE CATEGORYTYPE = ?");
			stmt.setInt(1, categoryType);
			rs = stmt.executeQuery();
			while (rs.next()) {
				categoriesMap.put(rs.getString(1), rs.getString(2));
			}
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return categoriesMap;
	}

	/**
	 * Delete a defined category that is not used by any processing rule
	 * 
	 * @param category
	 *            The category name
	 * @throws java.sql.SQLException
	 */
	public static final void deleteCategory(final String category) throws SQLException, JCOException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = XMIIDataSource.getConnection();
			int count = 0;
			stmt = conn.prepareStatement("SELECT COUNT(*) FROM XMII_JCOPROCRULES WHERE CATEGORY = ? ");
			stmt.setString(1, category);
			rs = stmt.executeQuery();
			while (rs.next()) {
				count = rs.getInt(1);
			}
			// Refuses with JCOException while any processing rule still names the category; the
			// delete runs only at a count of 0. Messages that still carry the category are not
			// checked.
			if (count != 0) {
				throw new JCOException("CATEGORY_EXISTS_IN_RULE");
			}
			stmt = conn.prepareStatement("DELETE FROM XMII_JCOMSGCAT WHERE CATEGORY = ? ");
			stmt.setString(1, category);
			stmt.executeUpdate();
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
	}

	/**
	 * Check if server exists based on its name
	 * 
	 * @param serverName
	 *            The server name
	 * @return Returns true, if the server exists, else false
	 * @throws java.sql.SQLException
	 */
	public static final boolean serverExists(final String serverName) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		boolean serverExists = false;
		try {
			conn = XMIIDataSource.getConnection();
			// Exact name comparison; one or more matching rows give true.
			stmt = conn.prepareStatement("SELECT COUNT(*)  FROM XMII_JCOSERVER WHERE NAME = ? ");
			stmt.setString(1, serverName);
			rs = stmt.executeQuery();
			rs.next();
			if (rs.getInt(1) > 0) {
				serverExists = true;
			}
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return serverExists;
	}

	/**
	 * Get the server ID based on the server name
	 * 
	 * @param serverName
	 *            The server name
	 * @return Returns the server id
	 * @throws java.sql.SQLException
	 */
	public static long getServerId(final String serverName) throws SQLException {
		long serverId = -1;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = XMIIDataSource.getConnection();
			stmt = conn.prepareStatement("SELECT ID FROM XMII_JCOSERVER WHERE NAME = ? ");
			stmt.setString(1, serverName);
			rs = stmt.executeQuery();
			// Stays -1 when no server has the name; with duplicate names the last row read wins.
			// addProcessingRule and updateProcessingRule treat -1 as an unknown server.
			while (rs.next()) {
				serverId = rs.getLong(1);
			}
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return serverId;
	}

	/**
	 * Get a server based on the SAP Server and the SAP Client
	 * 
	 * @param sapServerName
	 *            The SAP Server
	 * @param sapClient
	 *            The SAP Client
	 * @param serverType
	 *            The Server Type
	 * @return Returns the requested JCoServerInfo.
	 * @throws java.sql.SQLException
	 */
	public static final JCoServerInfo getServer(final String sapServerName, final String sapClient, final int serverType)
			throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		JCoServerInfo serverInfo = null;
		try {
			conn = XMIIDataSource.getConnection();

			final StringBuffer statement = new StringBuffer();
			statement
					.append("SELECT ID, NAME, DESCRIPTION, ENABLED, SAPSERVER, SAPCLIENT, CREATEDBY, CREATED, MODIFIED, MODIFIEDBY, SERVERTYPE, MESSAGENAME, USELEGACYFORMAT, DIRECTION, PROGRAMID, ALLOWPARAPROCESS, NOOFMESSAGES ");
			// All three values must match, and only the first matching row is used.
			statement.append("FROM XMII_JCOSERVER WHERE SAPSERVER = ? AND SAPCLIENT = ? AND SERVERTYPE = ?");
			stmt = conn.prepareStatement(statement.toString());
			stmt.setString(1, sapServerName);
			stmt.setString(2, sapClient);
			stmt.setInt(3, serverType);
			rs = stmt.executeQuery();
			if (rs.next()) {
				// The open connection is passed on so populateServerInfo can read the web-service
				// properties for the XMIIMESSAGELISTENER server on it.
				serverInfo = JCoDAO.populateServerInfo(conn, rs);
			}
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return serverInfo;
	}

	/**
	 * Get a server based on the SAP Server, the SAP Client and the program id
	 * 
	 * @param sapServerName
	 *            The SAP Server
	 * @param sapClient
	 *            The SAP Client
	 * @return Returns the requested JCoServerInfo.
	 * @throws java.sql.SQLException
	 */
	public static final JCoServerInfo getServer(final String sapServerName, final String sapClient,
			final String programID, final int serverType) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		JCoServerInfo serverInfo = null;
		try {
			conn = XMIIDataSource.getConnection();

			final StringBuffer statement = new StringBuffer();
			statement
					.append("SELECT ID, NAME, DESCRIPTION, ENABLED, SAPSERVER, SAPCLIENT, CREATEDBY, CREATED, MODIFIED, MODIFIEDBY, SERVERTYPE, MESSAGENAME, USELEGACYFORMAT, DIRECTION, PROGRAMID, ALLOWPARAPROCESS, NOOFMESSAGES ");
			// PROGRAMID = ? never matches a NULL column in SQL, so servers stored without a
			// program id are not found by this variant.
			statement
					.append("FROM XMII_JCOSERVER WHERE SAPSERVER = ? AND SAPCLIENT = ? AND SERVERTYPE = ? AND PROGRAMID = ?");
			stmt = conn.prepareStatement(statement.toString());
			stmt.setString(1, sapServerName);
			stmt.setString(2, sapClient);
			stmt.setInt(3, serverType);
			stmt.setString(4, programID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				serverInfo = JCoDAO.populateServerInfo(conn, rs);

			}
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return serverInfo;
	}

	/**
	 * Get a server based on the id
	 * 
	 * @param serverId
	 *            The server id
	 * @return Returns the server info
	 * @throws java.sql.SQLException
	 */
	public static final JCoServerInfo getServer(final long serverId) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		JCoServerInfo serverInfo = null;
		try {
			conn = XMIIDataSource.getConnection();

			final StringBuffer statement = new StringBuffer();
			statement
					.append("SELECT ID, NAME, DESCRIPTION, ENABLED, SAPSERVER, SAPCLIENT, CREATEDBY, CREATED, MODIFIED, MODIFIEDBY, SERVERTYPE, MESSAGENAME, USELEGACYFORMAT, DIRECTION, PROGRAMID, ALLOWPARAPROCESS, NOOFMESSAGES ");
			statement.append("FROM XMII_JCOSERVER WHERE ID = ?");
			stmt = conn.prepareStatement(statement.toString());
			stmt.setLong(1, serverId);
			rs = stmt.executeQuery();
			// populateMessage and readMessageDetailInfo reach this method once per message row to
			// fill in the server name.
			while (rs.next()) {
				serverInfo = JCoDAO.populateServerInfo(conn, rs);
			}
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return serverInfo;
	}

	/**
	 * Get a server based on its name
	 * 
	 * @param serverName
	 *            The server name
	 * @return Returns the JCoServerInfo
	 * @throws java.sql.SQLException
	 */
	public static final JCoServerInfo getServer(final String serverName) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		JCoServerInfo serverInfo = null;
		try {
			conn = XMIIDataSource.getConnection();

			final StringBuffer statement = new StringBuffer();
			statement
					.append("SELECT ID, NAME, DESCRIPTION, ENABLED, SAPSERVER, SAPCLIENT, CREATEDBY, CREATED, MODIFIED, MODIFIEDBY, SERVERTYPE, MESSAGENAME, USELEGACYFORMAT, DIRECTION, PROGRAMID, ALLOWPARAPROCESS, NOOFMESSAGES ");
			// With duplicate names the last row read is returned; null when none matches.
			statement.append("FROM XMII_JCOSERVER WHERE NAME = ?");
			stmt = conn.prepareStatement(statement.toString());
			stmt.setString(1, serverName);
			rs = stmt.executeQuery();
			while (rs.next()) {
				serverInfo = JCoDAO.populateServerInfo(conn, rs);
			}
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return serverInfo;
	}

	/**
	 * Get a list of defined servers
	 * 
	 * @return ArrayList<JcoServerInfo>
	 * @throws java.sql.SQLException
	 */
	public static final List<JCoServerInfo> getServers() throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		final List<JCoServerInfo> servers = new ArrayList<JCoServerInfo>();
		try {
			conn = XMIIDataSource.getConnection();

			final StringBuffer statement = new StringBuffer();
			statement
					.append("SELECT ID, NAME, DESCRIPTION, ENABLED, SAPSERVER, SAPCLIENT, CREATEDBY, CREATED, MODIFIED, MODIFIEDBY, SERVERTYPE, MESSAGENAME, USELEGACYFORMAT, DIRECTION, PROGRAMID, ALLOWPARAPROCESS, NOOFMESSAGES ");
			statement
					.append("FROM XMII_JCOSERVER WHERE (messagename = 'IDOC Name' or messagename = 'IDOC Type') ORDER BY NAME");
			stmt = conn.prepareStatement(statement.toString());
			rs = stmt.executeQuery();
			while (rs.next()) {
				final JCoServerInfo serverInfo = JCoDAO.populateServerInfo(conn, rs);
				servers.add(serverInfo);
			}
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return servers;
	}

	/**
	 * Get a list of defined PIC servers
	 * 
	 * @return ArrayList<JcoServerInfo>
	 * @throws java.sql.SQLException
	 */
	public static final List<JCoServerInfo> getPICServers() throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		final List<JCoServerInfo> servers = new ArrayList<JCoServerInfo>();
		try {
			conn = XMIIDataSource.getConnection();

			final StringBuffer statement = new StringBuffer();
			statement
					.append("SELECT ID, NAME, DESCRIPTION, ENABLED, SAPSERVER, SAPCLIENT, CREATEDBY, CREATED, MODIFIED, MODIFIEDBY, SERVERTYPE, MESSAGENAME, USELEGACYFORMAT, DIRECTION, PROGRAMID, ALLOWPARAPROCESS, NOOFMESSAGES ");
			statement.append("FROM XMII_JCOSERVER WHERE MESSAGENAME = ? ORDER BY NAME");
			stmt = conn.prepareStatement(statement.toString());
			// Bound as a parameter rather than a literal; selects servers whose MESSAGENAME is
			// PIC.
			stmt.setString(1, "PIC");
			rs = stmt.executeQuery();
			while (rs.next()) {
				final JCoServerInfo serverInfo = JCoDAO.populateServerInfo(conn, rs);
				servers.add(serverInfo);
			}
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return servers;
	}

	/**
	 * Get a list of defined servers
	 * 
	 * @return ArrayList<String>
	 * @throws java.sql.SQLException
	 */
	public static final ArrayList<String> getServerNames() throws SQLException {
		final ArrayList<String> names = new ArrayList<String>();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = XMIIDataSource.getConnection();
			stmt = conn
					.prepareStatement("SELECT NAME FROM XMII_JCOSERVER WHERE (messagename = 'IDOC Name' or messagename = 'IDoc Type') ORDER BY NAME");
			rs = stmt.executeQuery();
			while (rs.next()) {
				names.add(rs.getString(1));
			}
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return names;
	}

	/**
	 * Get a list of defined servers with particular server type
	 * 
	 * @param serverType
	 *            The server type
	 * @return ArrayList<String>
	 * @throws java.sql.SQLException
	 */
	public static final ArrayList<String> getServerNames(final int serverType) throws SQLException {
		final ArrayList<String> serverList = new ArrayList<String>();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = XMIIDataSource.getConnection();
			// Every server of the given type, sorted by name.
			stmt = conn.prepareStatement("SELECT NAME FROM XMII_JCOSERVER WHERE SERVERTYPE = ? ORDER BY NAME");
			stmt.setInt(1, serverType);
			rs = stmt.executeQuery();
			while (rs.next()) {
				serverList.add(rs.getString(1));
			}
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return serverList;
	}

	/**
	 * Read a server based on its server id
	 * 
	 * @param serverId
	 *            The server id
	 * @return The server Info
	 * @throws java.sql.SQLException
	 */
	public static final JCoServerInfo readServer(final long serverId) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		JCoServerInfo serverInfo = null;
		try {
			conn = XMIIDataSource.getConnection();
			final StringBuffer statement = new StringBuffer();
			statement
					.append("SELECT ID, NAME, DESCRIPTION, ENABLED, SAPSERVER, SAPCLIENT, CREATEDBY, CREATED, MODIFIED, MODIFIEDBY, SERVERTYPE, MESSAGENAME, USELEGACYFORMAT, DIRECTION, PROGRAMID, ALLOWPARAPROCESS, NOOFMESSAGES ");
			statement.append("FROM XMII_JCOSERVER WHERE ID = ?");
			stmt = conn.prepareStatement(statement.toString());
			stmt.setLong(1, serverId);
			rs = stmt.executeQuery();
			while (rs.next()) {
				serverInfo = JCoDAO.populateServerInfo(conn, rs);
			}
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return serverInfo;
	}

	/**
	 * Read a server based on its server name
	 * 
	 * @param serverName
	 *            The server name
	 * @return The server Info
	 * @throws java.sql.SQLException
	 */
	public static final JCoServerInfo readServer(final String serverName) throws SQLException {
		JCoServerInfo serverInfo = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = XMIIDataSource.getConnection();
			final StringBuffer statement = new StringBuffer();
			statement
					.append("SELECT ID, NAME, DESCRIPTION, ENABLED, SAPSERVER, SAPCLIENT, CREATEDBY, CREATED, MODIFIED, MODIFIEDBY, SERVERTYPE, MESSAGENAME, USELEGACYFORMAT, DIRECTION, PROGRAMID, ALLOWPARAPROCESS, NOOFMESSAGES ");
			statement.append("FROM XMII_JCOSERVER WHERE NAME = ?");
			stmt = conn.prepareStatement(statement.toString());
			stmt.setString(1, serverName);
			rs = stmt.executeQuery();
			// Only the first matching row is used, unlike getServer by name, which keeps the last.
			if (rs.next()) {
				serverInfo = JCoDAO.populateServerInfo(conn, rs);
			}
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return serverInfo;
	}

	/**
	 * Read a server based on its SAP server and SAP client
	 * 
	 * @param sapServer
	 *            The sapServer
	 * @param sapClient
	 *            The sapClient
	 * @return The server Info
	 * @throws SQLException
	 */
	public static final JCoServerInfo readServer(final String sapServer, final String sapClient) throws SQLException {
		JCoServerInfo serverInfo = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = XMIIDataSource.getConnection();
			final StringBuffer statement = new StringBuffer();
			statement
					.append("SELECT ID, NAME, DESCRIPTION, ENABLED, SAPSERVER, SAPCLIENT, CREATEDBY, CREATED, MODIFIED, MODIFIEDBY, SERVERTYPE, MESSAGENAME, USELEGACYFORMAT, DIRECTION, PROGRAMID, ALLOWPARAPROCESS, NOOFMESSAGES ");
			// Server type is not matched, so the first server for this pair is returned whatever
			// its type.
			statement.append("FROM XMII_JCOSERVER WHERE SAPSERVER = ? AND SAPCLIENT = ?");
			stmt = conn.prepareStatement(statement.toString());
			stmt.setString(1, sapServer);
			stmt.setString(2, sapClient);
			rs = stmt.executeQuery();
			if (rs.next()) {
				serverInfo = JCoDAO.populateServerInfo(conn, rs);
			}
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return serverInfo;
	}

	/**
	 * Read all servers.
	 * 
	 * @return Returns a Map of JCoServerInfo. The key is the server name
	 * @throws java.sql.SQLException
	 */
	public static final Map<String, JCoServerInfo> readAllServers() throws SQLException {
		final Map<String, JCoServerInfo> serverMap = new HashMap<String, JCoServerInfo>();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = XMIIDataSource.getConnection();
			final StringBuffer statement = new StringBuffer();
			statement
					.append("SELECT ID, NAME, DESCRIPTION, ENABLED, SAPSERVER, SAPCLIENT, CREATEDBY, CREATED, MODIFIED, MODIFIEDBY, SERVERTYPE, MESSAGENAME, USELEGACYFORMAT, DIRECTION, PROGRAMID, ALLOWPARAPROCESS, NOOFMESSAGES ");
			statement.append("FROM XMII_JCOSERVER ORDER BY ID");
			stmt = conn.prepareStatement(statement.toString());
			rs = stmt.executeQuery();
			while (rs.next()) {
				final JCoServerInfo serverInfo = JCoDAO.populateServerInfo(conn, rs);
				// Keys are upper-cased with the English locale, so lookups must upper-case names
				// the same way; names differing only in case collapse into one entry, the later ID
				// winning because rows arrive in ID order.
				serverMap.put(serverInfo.getJcoServerName().toUpperCase(Locale.ENGLISH), serverInfo);
			}
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return serverMap;
	}

	/**
	 * Update the given server information
	 * 
	 * @param serverInfo
	 *            The JCoServerInfo
	 * @throws java.sql.SQLException
	 */
	public static void update(final JCoServerInfo serverInfo) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		final Timestamp timeNow = new Timestamp(new java.util.Date().getTime());
		final JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			stmt = conn
					.prepareStatement("UPDATE XMII_JCOSERVER "
							+ "SET DESCRIPTION = ?, SAPSERVER = ?, SAPCLIENT = ?, MESSAGENAME = ?,"
							+ " SERVERTYPE = ?, ENABLED = ?, MODIFIED = ?, MODIFIEDBY = ?,"
							+ " USELEGACYFORMAT = ?, DIRECTION = ?, PROGRAMID = ? , ALLOWPARAPROCESS = ?, NOOFMESSAGES = ? WHERE ID = ?");
			stmt.setString(1, serverInfo.getDescription());
			stmt.setString(2, serverInfo.getSapServerName());
			stmt.setString(3, serverInfo.getSapServerClient());
			if (StringUtil.isNullOrEmpty(serverInfo.getMessageName())) {
				// Default message name when none is set
				stmt.setString(4, "RFC");
			} else {
				stmt.setString(4, serverInfo.getMessageName());
			}
			stmt.setInt(5, serverInfo.getServerType());
			stmt.setString(6, serverInfo.getEnabled());
			// MODIFIEDBY (8) is bound before MODIFIED (7); JDBC parameters are addressed by index,
			// so the order of the set calls does not matter.
			stmt.setString(8, UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
			stmt.setTimestamp(7, timeNow);
			// When the legacy flag converts to a null or empty string, the fixed values N and
			// UNSPECIFIED are stored and the server's own direction is not written.
			final String useLegacyFormat = ConversionUtil.booleanToString(serverInfo.getUseLegacyFormat());
			if (!StringUtil.isNullOrEmpty(useLegacyFormat)) {
				stmt.setString(9, useLegacyFormat);
				stmt.setString(10, serverInfo.getDirection());
			} else {
				stmt.setString(9, "N");
				stmt.setString(10, "UNSPECIFIED");
			}
			if (StringUtil.isNullOrEmpty(serverInfo.getProgramId())) {
				stmt.setString(11, null);
			} else {
				stmt.setString(11, serverInfo.getProgramId());
			}
			// Stored as the string true or false and a decimal string; populateServerInfo parses
			// them back with Boolean.valueOf and Integer.valueOf.
			stmt.setString(12, Boolean.toString(serverInfo.isAllowParallelProcessing()));
			stmt.setString(13, Integer.toString(serverInfo.getNoOfMessages()));
			stmt.setLong(14, serverInfo.getJcoServerId());
			stmt.executeUpdate();
			// For the XMIIMESSAGELISTENER server the schema rows are replaced: every row is
			// deleted, then each entry with a non-empty schema path is inserted, inside the same
			// transaction as the server update.
			if (serverInfo.getJcoServerName().equals("XMIIMESSAGELISTENER")) {
				final Map<String, WSServerProps> wsServerProperties = serverInfo.getWSServerProperties();
				final Set<String> keys = wsServerProperties.keySet();
				final Iterator<String> iterator = keys.iterator();
				stmt = conn.prepareStatement("INSERT INTO XMII_WSSERVERPROPS (SCHEMAPATH, MESSAGENAMEXPATH, " +
								"MESSAGEUIDXPATH) VALUES (?,?,?)");
				// The delete runs after the insert is prepared but before any insert executes, so
				// only the new entries remain.
				JCoDAO.deleteWSMessageServerProperties(conn);
				while (iterator.hasNext()) {
					final String schemaPath = iterator.next();
					final WSServerProps wsServerProps = wsServerProperties.get(schemaPath);
					if (!StringUtil.isNullOrEmpty(schemaPath)) {
						stmt.setString(1, schemaPath);
						if (!StringUtil.isNullOrEmpty(wsServerProps.getMessageNameXPath())) {
							stmt.setString(2, wsServerProps.getMessageNameXPath());
						} else {
							// An empty or null XPath is stored as SQL NULL;
							// getWSMessageServerProperties turns it back into an empty string.
							stmt.setNull(2, Types.NULL);
						}
						if (!StringUtil.isNullOrEmpty(wsServerProps.getMessageUIDXPath())) {
							stmt.setString(3, wsServerProps.getMessageUIDXPath());
						} else {
							stmt.setNull(3, Types.NULL);
						}
						stmt.executeUpdate();
					}
				}
			}
			trans.commit();
		} catch (final SQLException e) {
			trans.rollback();
			throw e;
		} catch (final ServiceLocatorException e) {
			trans.rollback();
			throw new SQLException(e.getLocalizedMessage());
		} finally {
			XMIIDataSource.close(conn, stmt);
		}
	}

	/**
	 * Update the Server description
	 * 
	 * @param serverInfo
	 *            The JCoServerInfo
	 * @throws java.sql.SQLException
	 */
	public static void updateDescription(final JCoServerInfo serverInfo) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		final Timestamp timeNow = new Timestamp(new java.util.Date().getTime());
		final JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			stmt = conn
					.prepareStatement("UPDATE XMII_JCOSERVER SET DESCRIPTION = ?, MODIFIED = ?, MODIFIEDBY = ? WHERE ID = ?");
			stmt.setString(1, serverInfo.getDescription());
			stmt.setTimestamp(2, timeNow);
			stmt.setString(3, UMFactory.getLogonAuthenticator().getLoggedInUser().getUniqueName());
			stmt.setLong(4, serverInfo.getJcoServerId());
			stmt.executeUpdate();
			trans.commit();
		} catch (final SQLException e) {
			trans.rollback();
			throw e;
		} catch (final ServiceLocatorException e) {
			trans.rollback();
			throw new SQLException(e.getLocalizedMessage());
		} finally {
			XMIIDataSource.close(conn, stmt);
		}
	}

	/**
	 * 
	 * Update the status of a particular sequence
	 * 
	 * @param category
	 *            The sequence name
	 * @param status
	 *            The new status
	 * @throws java.sql.SQLException
	 */
	public static void updateSequenceStatus(final String category, final int status)
			throws SQLException, JCOException {
		Connection conn = null;
		PreparedStatement stmt = null;
		final JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			// The sequence must exist with type 2 and status 1; otherwise JCOException
			// SEQUENCE_INVALID_OR_CLOSED is thrown and the transaction rolled back. Example: a
			// sequence already moved off status 1 cannot be changed again.
			stmt = conn.prepareStatement("SELECT COUNT(*) FROM XMII_JCOMSGCAT " + "WHERE CATEGORY = ? "
					+ "AND CATEGORYTYPE = ? " + "AND STATUS = ?");
			stmt.setString(1, category);
			stmt.setInt(2, 2);
			stmt.setInt(3, 1);
			final ResultSet rs = stmt.executeQuery();
			rs.next();
			final int count = rs.getInt(1);
			rs.close();
			if (count <= 0) {
				throw new JCOException("SEQUENCE_INVALID_OR_CLOSED");
			}
			// Runs within the same transaction as the check, so the check and the update commit
			// together.
			stmt = conn
					.prepareStatement("UPDATE XMII_JCOMSGCAT SET STATUS = ? WHERE CATEGORY = ? AND CATEGORYTYPE = ?");
			stmt.setInt(1, status);
			stmt.setString(2, category);
			stmt.setInt(3, 2);
			stmt.executeUpdate();
			trans.commit();
		} catch (final JCOException e) {
			trans.rollback();
			throw e;
		} catch (final SQLException e) {
			trans.rollback();
			throw e;
		} catch (final ServiceLocatorException e) {
			trans.rollback();
			throw new SQLException(e.getLocalizedMessage());
		} finally {
			XMIIDataSource.close(conn, stmt);
		}
	}

	/**
	 * Populate the input parameters into a JCoServerInfo object
	 * 
	 * @param rs
	 *            The result set
	 * @return Returns the JCoServerInfo
	 * @throws java.sql.SQLException
	 */
	private static JCoServerInfo populateServerInfo(final Connection conn, final ResultSet rs) throws SQLException {
		// Seventeen positions in the fixed order every server SELECT in this class uses.
		final long serverId = rs.getLong(1);
		final String serverName = rs.getString(2);
		final String description = rs.getString(3);
		final String enabled = rs.getString(4);
		final String sapServer = rs.getString(5);
		final String sapClient = rs.getString(6);
		final String createdBy = rs.getString(7);
		final Timestamp created = rs.getTimestamp(8);
		final Timestamp modified = rs.getTimestamp(9);
		final String modifiedBy = rs.getString(10);
		final int serverType = rs.getInt(11);
		final String messageName = rs.getString(12);
		final String useLegacyFormat = rs.getString(13);
		final String direction = rs.getString(14);
		final String programID = rs.getString(15);
		final String allowParallelProcess = rs.getString(16);
		final String noOfMessages = rs.getString(17);
		final JCoServerInfo info = new JCoServerInfo(serverName, enabled);
		info.setJcoServerId(serverId);
		info.setDescription(description);
		info.setCreatedBy(createdBy);
		info.setCreated(created);
		info.setModifiedBy(modifiedBy);
		info.setModified(modified);
		info.setSapServerName(sapServer);
		info.setSapServerClient(sapClient);
		info.setServerType(serverType);
		info.setMessageName(messageName);
		info.setDirection(direction);
		info.setProgramId(programID);
		// Boolean.valueOf yields true only for the string true, ignoring case; null or anything
		// else gives false, matching what update writes.
		info.setAllowParallelProcessing(Boolean.valueOf(allowParallelProcess));
		// NOOFMESSAGES may be null
		if (noOfMessages != null) {
			try {
				info.setNoOfMessages(Integer.valueOf(noOfMessages));
			} catch (final NumberFormatException ne) {
				// A non-numeric string becomes 0; a null leaves the field untouched.
				info.setNoOfMessages(0);
			}
		}
		try {
			// A conversion failure is logged and the flag left unset instead of failing the whole
			// read.
			info.setUseLegacyFormat(ConversionUtil.stringToBoolean(useLegacyFormat));
		} catch (final DataConversionException e) {
			JCoDAO.LOG.error("Could not parse legacy format", e);
		}
		// Schema properties are loaded on the caller's connection, so this must run while that
		// connection is still open.
		if (info.getJcoServerName().equals("XMIIMESSAGELISTENER")) {
			final HashMap<String, WSServerProps> map = JCoDAO.getWSMessageServerProperties(conn);
			info.setWSServerProperties(map);
		}
		return info;
	}

	/**
	 * Get the WSServerProperty details for the Messagelistener server.
	 * 
	 * @return Returns HashMap containing WSServerProps objects. The key with
	 *         which this object is stored is the SchemaPath
	 * @throws SQLException
	 */
	private static HashMap<String, WSServerProps> getWSMessageServerProperties(final Connection conn)
			throws SQLException {
		final HashMap<String, WSServerProps> map = new HashMap<String, WSServerProps>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = conn.prepareStatement("SELECT SCHEMAPATH, MESSAGENAMEXPATH, MESSAGEUIDXPATH from XMII_WSSERVERPROPS");
			rs = stmt.executeQuery();
			String schemaPath = null;
			String messageNameXpath = null;
			String messageUIDXpath = null;
			while (rs.next()) {
				schemaPath = rs.getString(1);
				// Null XPath columns become empty strings, so the map holds no null XPaths; update
				// and saveWSServerProps turn empty strings back into NULL.
				if (rs.getString(2) == null) {
					messageNameXpath = "";
				} else {
					messageNameXpath = rs.getString(2);
				}
				if (rs.getString(3) == null) {
					messageUIDXpath = "";
				} else {
					messageUIDXpath = rs.getString(3);
				}
				map.put(schemaPath, new WSServerProps(schemaPath, messageNameXpath, messageUIDXpath));
			}
		} finally {
			// Closes the statement and result set but leaves the connection to the caller.
			XMIIDataSource.close(null, stmt, rs);
		}
		return map;
	}

	/**
	 * Delete message Server properties.
	 * 
	 * @throws SQLException
	 */
	public static final void deleteWSMessageServerProperties(final Connection conn) throws SQLException {
		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			// Deletes every row, using the caller's connection, and closes only its own statement.
			stmt.executeUpdate("DELETE FROM XMII_WSSERVERPROPS ");
		} finally {
			XMIIDataSource.close(null, stmt);
		}
	}

	/**
	 * Delete all sequences which do not have any messages attached.
	 * 
	 * @throws SQLException
	 */
	public static void deleteEmptySequences() throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		final JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			final StringBuffer statement = new StringBuffer();
			// Only type 2 categories (sequences) at status 2 that no message references are
			// removed. The IS NOT NULL filter keeps NULL out of the subquery, since a NULL there
			// would make NOT IN match no row at all.
			statement.append("DELETE FROM XMII_JCOMSGCAT WHERE CATEGORYTYPE = ? AND STATUS = ? AND CATEGORY NOT IN ");
			statement.append("(SELECT DISTINCT CATEGORY FROM XMII_JCOMESSAGES WHERE CATEGORY IS NOT NULL)");
			stmt = conn.prepareStatement(statement.toString());
			stmt.setInt(1, 2);
			stmt.setInt(2, 2);
			stmt.executeUpdate();
			trans.commit();
		} catch (final SQLException e) {
			trans.rollback();
			throw e;
		} catch (final ServiceLocatorException e) {
			trans.rollback();
			// The locator exception is wrapped as the cause, unlike the other methods, which keep
			// only its message.
			throw new SQLException(e);
		} finally {
			XMIIDataSource.close(conn, stmt);
		}
	}

	/**
	 * Get message numbers for a particular sequence
	 * 
	 * @param category
	 *            The category name
	 * @return Returns list of message numbers
	 * @throws java.sql.SQLException
	 */
	public static final ArrayList<Integer> getMessageNumbersForASequence(final String category) throws SQLException {
		final ArrayList<Integer> messageNumberList = new ArrayList<Integer>();
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = XMIIDataSource.getConnection();
			stmt = conn.prepareStatement("SELECT MESSAGENUMBER FROM XMII_JCOMESSAGES WHERE CATEGORY = ? ORDER BY MESSAGENUMBER");
			stmt.setString(1, category);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Only positive numbers are kept, in ascending order; zero and negatives,
				// including a NULL that getInt reads as 0, are skipped.
				if (rs.getInt(1) > 0) {
					messageNumberList.add(rs.getInt(1));
				}
			}
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return messageNumberList;
	}

	/**
	 * Insert/update WebService server Properties.
	 * 
	 * @param serverInfo
	 *            The JCoServerInfo
	 * @throws SQLException
	 */
	public static void saveWSServerProps(final JCoServerInfo serverInfo) throws SQLException {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		final JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			// For any other server no statement runs and an empty transaction is committed.
			if (serverInfo.getJcoServerName().equals("XMIIMESSAGELISTENER")) {
				final Map<String, WSServerProps> wsServerProperties = serverInfo.getWSServerProperties();
				final Iterator<Map.Entry<String, WSServerProps>> iterator = wsServerProperties.entrySet().iterator();
				while (iterator.hasNext()) {
					final Map.Entry<String, WSServerProps> entry = iterator.next();
					final String schemaPath = entry.getKey();
					final WSServerProps serverProps = entry.getValue();
					// Upsert per schema path: count existing rows, then update or insert. Unlike
					// update, rows for paths missing from the map are kept.
					stmt = conn.prepareStatement("SELECT COUNT(*) FROM XMII_WSSERVERPROPS WHERE SCHEMAPATH = ? ");
					stmt.setString(1, schemaPath);
					rs = stmt.executeQuery();
					rs.next();
					if (rs.getInt(1) > 0) {
						stmt = conn
								.prepareStatement("UPDATE XMII_WSSERVERPROPS SET MESSAGENAMEXPATH = ?, MESSAGEUIDXPATH = ? WHERE SCHEMAPATH = ?");
						if (!StringUtil.isNullOrEmpty(serverProps.getMessageNameXPath())) {
							stmt.setString(1, serverProps.getMessageNameXPath());
						} else {
							stmt.setNull(1, Types.NULL);
						}
						if (!StringUtil.isNullOrEmpty(serverProps.getMessageUIDXPath())) {
							stmt.setString(2, serverProps.getMessageUIDXPath());
						} else {
							stmt.setNull(2, Types.NULL);
						}
						stmt.setString(3, schemaPath);
					} else {
						stmt = conn
								.prepareStatement("INSERT INTO XMII_WSSERVERPROPS (SCHEMAPATH, MESSAGENAMEXPATH, MESSAGEUIDXPATH) VALUES (?,?,?)");
						stmt.setString(1, schemaPath);
						if (!StringUtil.isNullOrEmpty(serverProps.getMessageNameXPath())) {
							stmt.setString(2, serverProps.getMessageNameXPath());
						} else {
							stmt.setNull(2, Types.NULL);
						}
						if (!StringUtil.isNullOrEmpty(serverProps.getMessageUIDXPath())) {
							stmt.setString(3, serverProps.getMessageUIDXPath());
						} else {
							stmt.setNull(3, Types.NULL);
						}
					}
					stmt.executeUpdate();
				}
			}
			trans.commit();
		} catch (final SQLException e) {
			trans.rollback();
			throw e;
		} catch (final ServiceLocatorException e) {
			trans.rollback();
			throw new SQLException(e.getLocalizedMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
	}

	/**
	 * Moves every message from one server id to another in one transaction; rows of other servers
	 * are untouched and an unknown oldID changes nothing.
	 */
	public static void updateMessages(final long oldID, final long newID) throws SQLException {
		PreparedStatement stmt = null;
		Connection conn = null;
		final JTAHandler trans = new JTAHandler();
		try {
			trans.begin();
			conn = XMIIDataSource.getConnection();
			stmt = conn.prepareStatement("UPDATE XMII_JCOMESSAGES SET JCOSERVERID = ? WHERE JCOSERVERID = ?");
			stmt.setLong(1, newID);
			stmt.setLong(2, oldID);
			stmt.executeUpdate();
			trans.commit();
		} catch (final SQLException e) {
			trans.rollback();
			throw e;
		} catch (final ServiceLocatorException e) {
			trans.rollback();
			throw new SQLException(e.getLocalizedMessage());
		} finally {
			XMIIDataSource.close(conn, stmt);
		}
	}

	/**
	 * Get the maximum message id
	 * 
	 * @return Returns maximum message id available.
	 * @throws SQLException
	 */
	public static long getMessageCount() throws SQLException {
		long result = 0;
		ResultSet rs = null;
		Connection conn = null;
		Statement stmt = null;
		try {
			conn = XMIIDataSource.getConnection();
			final StringBuffer statement = new StringBuffer();
			// Returns the highest MESSAGEID; on an empty table MAX is NULL, which getLong reads as
			// 0.
			statement.append("SELECT MAX(MESSAGEID) FROM XMII_JCOMESSAGES");
			stmt = conn.createStatement();
			rs = stmt.executeQuery(statement.toString());
			if (rs.next()) {
				result = rs.getLong(1);
			}
		} catch (final ServiceLocatorException e) {
			throw new SQLException(e.getLocalizedMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return result;
	}

	/**
	 * Get Basic Information of the Next Message to be processed
	 * 
	 * @param serverID
	 *            The server id
	 * @return Returns JCo Message Basic Information.
	 * @throws SQLException
	 */
	public static JCoMessageBasicInfo nextReceivedMessageBasicInfo(final long serverID) throws SQLException {
		JCoMessageBasicInfo message = null;
		ResultSet rs = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = XMIIDataSource.getConnection();
			final StringBuffer statement = new StringBuffer();
			statement.append("SELECT MESSAGEID, MESSAGENAME, MESSAGETYPE, MESSAGEUID, STATUS, RECEIVEDDATETIME ");
			statement.append("FROM XMII_JCOMESSAGES ");
			statement.append("WHERE JCOSERVERID = ? AND CATEGORY IS NULL ");
			// Only unflagged status 1 messages qualify; updateMessageReadStatus sets FLAGGED, so a
			// flagged message is skipped here.
			statement.append("AND (STATUS = 1) AND FLAGGED IS NULL ");
			// The >= test keeps every unflagged status 1 row at or after the earliest such receive
			// time, and with no ORDER BY the row taken is whichever the database returns first.
			// The subquery's minimum ignores FLAGGED.
			statement.append("AND RECEIVEDDATETIME >= (");
			statement.append("SELECT MIN(RECEIVEDDATETIME) FROM XMII_JCOMESSAGES ");
			statement.append("WHERE JCOSERVERID = ? AND CATEGORY IS NULL ");
			statement.append("AND (STATUS = 1) ");
			statement.append(")");
			stmt = conn.prepareStatement(statement.toString());
			stmt.setLong(1, serverID);
			stmt.setLong(2, serverID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				message = new JCoMessageBasicInfo();
				message.setMessageId(rs.getLong(1));
				message.setMessageName(rs.getString(2));
				message.setMessageType(rs.getInt(3));
				message.setMessageUID(rs.getString(4));
				message.setStatus(rs.getInt(5));
			}
		} catch (final ServiceLocatorException e) {
			throw new SQLException(e.getLocalizedMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return message;
	}

	/**
	 * Get the number of JCo Message Count in processing status.
	 * 
	 * @param jcoServerID
	 *            The JCo Server ID
	 * @return Number of processing messages.
	 */
	public static int getMessageProcessingCount(long jcoServerID) throws SQLException {
		int result = 0;
		ResultSet rs = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		try {
			conn = XMIIDataSource.getConnection();
			final StringBuffer statement = new StringBuffer();
			statement.append("SELECT COUNT(*) FROM XMII_JCOMESSAGES ");
			statement.append("WHERE JCOSERVERID = ?");
			// Counts uncategorized status 5 messages of this server, the same set whose existence
			// isMessageBeingProcessed tests.
			statement.append("AND CATEGORY IS NULL AND (STATUS = 5)");
			stmt = conn.prepareStatement(statement.toString());
			stmt.setLong(1, jcoServerID);
			rs = stmt.executeQuery();
			if (rs.next()) {
				result = rs.getInt(1);
			}
		} catch (final ServiceLocatorException e) {
			throw new SQLException(e.getLocalizedMessage());
		} finally {
			XMIIDataSource.close(conn, stmt, rs);
		}
		return result;
	}

	/**
	 * Set the message read status
	 * 
	 * @param messageId
	 *            The unique jco message id
	 * @param flagged
	 *            If the message is flagged in the Data Buffer UI
	 * @return If the table is updated, return true
	 * @throws SQLException
	 */
	public static boolean updateMessageReadStatus(long messageId, String flagged) throws SQLException {
		int rows = 0;
		Connection conn = null;
		PreparedStatement pstmt = null;

		try {
			conn = XMIIDataSource.getConnection();
			// The FLAGGED IS NULL guard sets the flag once; a second call for the same message
			// updates no row and returns false.
			pstmt = conn.prepareStatement("UPDATE XMII_JCOMESSAGES SET FLAGGED = ? WHERE MESSAGEID = ? AND FLAGGED IS NULL");
			pstmt.setString(1, flagged);
			pstmt.setLong(2, messageId);
			rows = pstmt.executeUpdate();
		} catch (final ServiceLocatorException e) {
			JCoDAO.LOG.error("Unable to connect to datasource ", e);
			throw new SQLException("Unable to connect to datasource, " + e.getMessage());
		} finally {
			XMIIDataSource.close(conn, pstmt, null);
		}
		// Logs the affected row count at debug level: 1 when the flag was set, 0 when it was
		// already set or the id is unknown.
		LOG.debug("messageId " + messageId + " rows " +rows);
		return rows > 0;
	}
}
