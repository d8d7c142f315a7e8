/*
 * Models one prepared statement for a provider that answers HANA protocol requests against an
 * external data source. createStatement builds a catalog context for a fixed set of ODBC catalog
 * calls; for any other SQL it builds a plain context and hands it to the protocol handler's
 * handlePrepare. registerParameters builds one translator per parameter. It has to run before
 * handleExecuteRequest, because the number of registered translators decides how many values are
 * read from the request. getParameter then decodes each value through its translator. getReplyData
 * answers a prepare, and getExecuteReplyData runs the statement and answers with the base class
 * reply.
 */
package com.sap.hana.dbprovider.protocol.model;

import com.sap.db.jdbc.ConnectionSapDB;
import com.sap.db.jdbc.ResultSetSapDB;
import com.sap.db.jdbc.packet.DataPart;
import com.sap.db.jdbc.translators.AbstractABAPStreamGetval;
import com.sap.db.jdbc.translators.BigIntegerTranslator;
import com.sap.db.jdbc.translators.BytesTranslator;
import com.sap.db.jdbc.translators.DBTechTranslator;
import com.sap.db.jdbc.translators.DayDateTranslator;
import com.sap.db.jdbc.translators.DecimalTranslator;
import com.sap.db.jdbc.translators.DoubleTranslator;
import com.sap.db.jdbc.translators.IntegerTranslater;
import com.sap.db.jdbc.translators.LongDateTranslator;
import com.sap.db.jdbc.translators.RealTranslator;
import com.sap.db.jdbc.translators.SQLParamController;
import com.sap.db.jdbc.translators.SecondTimeTranslator;
import com.sap.db.jdbc.translators.ShortTranslator;
import com.sap.db.jdbc.translators.StringTranslator;
import com.sap.db.jdbc.translators.TinyIntegerTranslator;
import com.sap.db.rte.comm.JdbcCommunication;
import com.sap.hana.dbprovider.ServerAdaptor;
import com.sap.hana.dbprovider.exception.DBProviderException;
import com.sap.hana.dbprovider.exception.ProtocolHandlerException;
import com.sap.hana.dbprovider.log.CategoryLogger;
import com.sap.hana.dbprovider.protocol.parser.MetaDataPart;
import com.sap.hana.dbprovider.protocol.parser.ParameterPart;
import com.sap.hana.dbprovider.protocol.parser.ReplyPacket;
import com.sap.hana.dbprovider.protocol.parser.RequestPacket;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.sql.SQLException;
import java.sql.SQLWarning;
import java.util.ArrayList;

/***************************************************************************************************
 * <p>
 * Filename: PreparedStatementContext
 * </p>
 * <p>
 * Description: Prepared statement context
 * </p>
 */
public class PreparedStatementContext extends StatementContext {
	/**
	 * Shared by all instances; used only to log the SQL text at info level in createStatement.
	 */
	private static final Logger PROTOCOL = new CategoryLogger(
			ServerAdaptor.class, LogCategory.HANA_SDA_PROTOCOL);
	/**
	 * Id passed in by the caller of createStatement; it is written into every prepare reply.
	 */
	private long m_statementid;
	private Object m_handle;// Prepared statement handle in external data source.

	public Object getHandle() {
		return m_handle;
	}

	public void setHandle(Object handle) {
		this.m_handle = handle;
	}

	/**
	 * Parameter translators, stored at list position parameter index minus one. Their count tells
	 * handleExecuteRequest how many values to read and getReplyData which parameter metadata to
	 * send.
	 */
	private ArrayList<DBTechTranslator> m_translator = new ArrayList<DBTechTranslator>();
	/**
	 * Null until the first execute request is parsed. While it is null, getParameterTranslator
	 * refuses to decode and getParameterCount falls back to the translator count.
	 */
	private ParameterPart m_paramters;// the parameter value in the request
	// package
	private MyParamControl m_pramControl = new MyParamControl();// null value
	// flag.

	public long getStatementid() {
		return m_statementid;
	}

	/**
	 * Static factory method that creates a statement.
	 * 
	 * @param id
	 *            the statement id.
	 * @param cc
	 *            the connection context.
	 * @param requestPacket
	 *            prepare request packet to retrieve SQL statement.
	 * @return created statement.
	 * @throws DBProviderException
	 *             if preparing fails
	 */
	public static PreparedStatementContext createStatement(long id,
			ConnectionContext cc, RequestPacket requestPacket)
			throws DBProviderException {
		// The SQL text selects the kind of context. A catalog name must match exactly, including
		// the two spaces after CALLQ; otherwise the text is treated as ordinary SQL.
		String sql = requestPacket.getSQLCommandPart();
		PreparedStatementContext ps = null;
		// Handles ODBC catalog API if necessary.
		if (sql.equals("{CALLQ  ODBC_SQL_COLUMNS}")) {
			ps = new CatalogColumnsContext(id, cc, sql);

		} else if (sql
				.equals("{CALLQ  ODBC_SQL_COLUMNS_BYTESPERCHAR}")) {
			ps = new CatalogColumnsBytesPerCharContext(id, cc,
					sql);
		} else if (sql.equals("{CALLQ  ODBC_SQL_TABLE_TYPES}")) {
			ps = new CatalogTableTypesContext(id, cc, sql);

		} else if (sql.equals("{CALLQ  ODBC_SQL_TABLES}")) {
			ps = new CatalogTablesContext(id, cc, sql);

		} else if (sql.equals("{CALLQ  ODBC_SQL_SCHEMAS}")) {
			ps = new CatalogSchemasContext(id, cc, sql);

		} else {
			ps = new PreparedStatementContext(id, cc, sql);
			// Only ordinary SQL reaches handlePrepare; catalog contexts are built without a
			// prepare call. Anything handlePrepare throws propagates, and no context is returned.
			cc.getProtocolHandler().handlePrepare(ps);
		}

		if (PROTOCOL.isInfoEnabled()) {
			PROTOCOL.info("SQL: " + sql);
		}

		return ps;
	}

	/**
	 * Starts with zero rows affected and command type 0. getReplyData rejects command type 0, so a
	 * command type must be set before the prepare reply is built.
	 */
	protected PreparedStatementContext(long id, ConnectionContext cc, String sql)
			throws ProtocolHandlerException {
		super(cc);
		this.m_statementid = id;
		this.m_rowsAffected = 0;
		this.m_commandType = 0;
		this.m_sql = sql;
	}

	@Override
	public void getReplyData(ReplyPacket result) throws DBProviderException {

		// A command type must have been set before a reply can be built
		if (m_commandType == 0) {
			throw new DBProviderException("Invalid command type.", false);
		}

		// The reply is built in a fixed order: the header with the command type, the statement id,
		// result set column metadata only when a result set exists, then parameter metadata, which
		// is added even when no translators are registered.
		result.initReply(m_commandType);
		result.addStatementID(m_statementid);
		if (m_resultSet != null) {
			MetaDataPart mdPart = result.addResultSetMetaDataPart();
			mdPart.addOutputColumnMetaData(m_resultSet.getMetaData());
			mdPart.close(result);
		}

		MetaDataPart mdPart = result.addParameterMetaDataPart();
		mdPart.addParameterMetaData(m_translator);
		mdPart.close(result);
	}

	/**
	 * execute the statement and getting the result.
	 * 
	 * @param result
	 *            the result.
	 * @throws DBProviderException
	 *             if the statement could not be executed.
	 */
	public void getExecuteReplyData(ReplyPacket result)
			throws DBProviderException {

		/* Execute statement in external data source */
		m_connection.getProtocolHandler().handleExecute(this);
		// Calls the base class reply directly and bypasses the override above, so the execute
		// answer is built as for a plain statement.
		super.getReplyData(result);
	}

	/**
	 * Handles the execute request.
	 * 
	 * @param requestPacket
	 *            execute request packet.
	 */
	public void handleExecuteRequest(RequestPacket requestPacket)
			throws ProtocolHandlerException {
		// Resets per-execution state before reading values: autocommit is taken from the request,
		// any iterator left on the result set is dropped, and the affected row count restarts at
		// zero.
		m_autocommit = requestPacket.isAutoCommitOn();
		if (m_resultSet != null) {
			m_resultSet.setResultIterator(null);
		}
		m_rowsAffected = 0;
		try {
			// The number of fields read equals the registered translator count; for example, three
			// registered parameters read three fields. A parse failure is rethrown as
			// ProtocolHandlerException.
			m_paramters = requestPacket
					.getParametersPart(m_translator.size());
		} catch (SQLException e) {
			throw new ProtocolHandlerException(
					"Couldn't get parameters from request.", e, false);
		}
	}

	/**
	 * Builds the translator for one parameter from its java.sql.Types code. ioMode is passed
	 * through unchanged as the I/O type, and both buffer positions take the parameter index. An
	 * unsupported type, such as Types.CLOB, throws before anything is added.
	 */
	public void registerParameters(int columnIndex, int ioMode, int columnType,
			int len, int frac, String parameterName)
			throws ProtocolHandlerException {

		DBTechTranslator trans = null;
		int ioType = ioMode, mode = 0;
		int bufpos_in = columnIndex, bufpos_out = columnIndex;
		int ioLen = 0;
		boolean readOnly = false;
		boolean autoIncre = false;
		// The third constructor argument is the data type code of the translator
		switch (columnType) {
		case java.sql.Types.TINYINT:
			trans = new TinyIntegerTranslator(mode, ioType,
					1, len, frac, ioLen, bufpos_in,
					bufpos_out, readOnly, autoIncre);
			break;
		case java.sql.Types.SMALLINT:
		// BOOLEAN is mapped to the SMALLINT translator with type code 2.
		case java.sql.Types.BOOLEAN:
			trans = new ShortTranslator(mode, ioType,
					2, len, frac, ioLen, bufpos_in,
					bufpos_out, readOnly, autoIncre);
			break;
		case java.sql.Types.INTEGER:
			trans = new IntegerTranslater(mode, ioType,
					3, len, frac, ioLen, bufpos_in,
					bufpos_out, readOnly, autoIncre);
			break;
		case java.sql.Types.BIGINT:
			trans = new BigIntegerTranslator(mode, ioType,
					4, len, frac, ioLen, bufpos_in,
					bufpos_out, readOnly, autoIncre);
			break;
		case java.sql.Types.REAL:
			trans = new RealTranslator(mode, ioType,
					6, len, frac, ioLen, bufpos_in,
					bufpos_out, readOnly, autoIncre);
			break;
		case java.sql.Types.FLOAT:
		case java.sql.Types.DOUBLE:
			trans = new DoubleTranslator(mode, ioType,
					7, len, frac, ioLen, bufpos_in,
					bufpos_out, readOnly, autoIncre);
			break;
		case java.sql.Types.DECIMAL:
		case java.sql.Types.NUMERIC:
			trans = new DecimalTranslator(mode, ioType,
					5, len, frac, ioLen, bufpos_in,
					bufpos_out, readOnly, autoIncre);
			break;
		// The date, time, timestamp, binary and string translators take no scale argument, so frac
		// is not used for these types.
		case java.sql.Types.DATE:
			trans = new DayDateTranslator(mode, ioType,
					63, len, ioLen, bufpos_in,
					bufpos_out, readOnly, autoIncre);
			break;
		case java.sql.Types.TIME:
			trans = new SecondTimeTranslator(mode, ioType,
					64, len, ioLen, bufpos_in,
					bufpos_out, readOnly, autoIncre);
			break;
		case java.sql.Types.TIMESTAMP:
			trans = new LongDateTranslator(mode, ioType,
					61, len, ioLen, bufpos_in,
					bufpos_out, readOnly, autoIncre);
			break;
		case java.sql.Types.BINARY:
			trans = new BytesTranslator(mode, ioType,
					12, len, ioLen, bufpos_in,
					bufpos_out, readOnly, autoIncre);
			break;
		case java.sql.Types.VARBINARY:
			trans = new BytesTranslator(mode, ioType,
					13, len, ioLen, bufpos_in,
					bufpos_out, readOnly, autoIncre);
			break;
		case java.sql.Types.CHAR:
		case java.sql.Types.NCHAR:
			trans = new StringTranslator(mode, ioType,
					10, len, ioLen, bufpos_in,
					bufpos_out, readOnly, autoIncre);
			break;
		case java.sql.Types.VARCHAR:
		case java.sql.Types.NVARCHAR:
			trans = new StringTranslator(mode, ioType,
					11, len, ioLen, bufpos_in,
					bufpos_out, readOnly, autoIncre);
			break;
		default:
			throw new ProtocolHandlerException("Unsupported data type "
					+ Integer.toString(columnType) + ".", false);
		}

		// ArrayList.add inserts at columnIndex - 1 and shifts later entries. It throws
		// IndexOutOfBoundsException when that index exceeds the current size, so parameters must
		// be registered from 1 upward; for example, registering 3 while only one translator exists
		// fails.
		m_translator.add(columnIndex - 1, trans);
		// Only the parameter name is set; table, schema and label stay empty.
		trans.setColName("", "", parameterName, "");
	}

	/**
	 * Retrieve the parameter translator.
	 * 
	 * @param columnIndex
	 *            : index of parameter
	 * @throws ProtocolHandlerException
	 */
	private DBTechTranslator getParameterTranslator(int columnIndex)
			throws ProtocolHandlerException {
		// Parameter values exist only after handleExecuteRequest has parsed an execute request.
		if (m_paramters == null) {
			throw new ProtocolHandlerException("No parameter values found.",
					false);
		}
		// Checks the upper bound of the 1-based index. With 3 translators, index 4 is rejected and
		// index 3 maps to list position 2.
		if (m_translator.size() < columnIndex) {
			throw new ProtocolHandlerException("Invalid parameter index "
					+ columnIndex + ".", false);
		}
		return m_translator.get(columnIndex - 1);
	}

	public int getParameterCount() throws ProtocolHandlerException {
		// After an execute request, the count comes from the parsed values; before that, from the
		// registered translators.
		if (m_paramters != null) {
			return m_paramters.getFieldCount();
		} else {
			return m_translator.size();
		}
	}

	public Object getParameter(int columnIndex) throws ProtocolHandlerException {
		try {
			// The translator reads its own buffer position from the parsed parameters and records
			// null through m_pramControl. A conversion error is wrapped with the parameter index.
			return getParameterTranslator(columnIndex).getObject(m_pramControl,
					m_paramters);
		} catch (SQLException e) {

			throw new ProtocolHandlerException("Cannot convert parameter "
					+ columnIndex + ".", e, false);
		}
	}

	/**
	 * A minimal controller handed to translators while they decode parameters. It only records the
	 * last-was-null flag and the indicator, and it discards warnings. The connection, reply data,
	 * stream, session and result set accessors all return null.
	 */
	public class MyParamControl implements SQLParamController {

		private boolean lastWasNull = false;

		private int nullIndicator = 0;

		@Override
		public void addWarning(SQLWarning warning) {
		}

		@Override
		public ConnectionSapDB getConnectionSapDB() {
			return null;
		}

		@Override
		public DataPart getReplyData() throws SQLException {
			return null;
		}

		@Override
		public void setLastWasNull(boolean wasNull) {
			lastWasNull = wasNull;
		}

		@Override
		public boolean wasNull() throws SQLException {
			return lastWasNull;
		}

		@Override
		public AbstractABAPStreamGetval getOMSGetval(int i) throws SQLException {
			return null;
		}

		@Override
		public JdbcCommunication getSession(boolean avoidOpenSession,
				boolean handleTransaction) throws SQLException {
			return null;
		}

		@Override
		public ResultSetSapDB getResultSetSapDB() {
			return null;
		}

		@Override
		public void setLastWasNull(int indicator) {
			nullIndicator = indicator;
		}

	}

	/**
	 * Gives callers the base class reply and skips this class's override, which adds prepare
	 * metadata.
	 */
	public void getSuperReplyData(ReplyPacket result) throws DBProviderException {

		super.getReplyData(result);
	}
}
