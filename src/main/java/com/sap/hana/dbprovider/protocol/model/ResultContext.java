package com.sap.hana.dbprovider.protocol.model;

import com.sap.db.jdbc.translators.BigIntegerTranslator;
import com.sap.db.jdbc.translators.BytesTranslator;
import com.sap.db.jdbc.translators.DBTechTranslator;
import com.sap.db.jdbc.translators.DayDateTranslator;
import com.sap.db.jdbc.translators.DecimalTranslator;
import com.sap.db.jdbc.translators.DoubleTranslator;
import com.sap.db.jdbc.translators.IntegerTranslater;
import com.sap.db.jdbc.translators.LongDateTranslator;
import com.sap.db.jdbc.translators.RealTranslator;
import com.sap.db.jdbc.translators.SecondTimeTranslator;
import com.sap.db.jdbc.translators.ShortTranslator;
import com.sap.db.jdbc.translators.StringTranslator;
import com.sap.db.jdbc.translators.TinyIntegerTranslator;
import com.sap.hana.dbprovider.ServerAdaptor;
import com.sap.hana.dbprovider.exception.DBProviderException;
import com.sap.hana.dbprovider.exception.ProtocolHandlerException;
import com.sap.hana.dbprovider.log.CategoryLogger;
import com.sap.hana.dbprovider.protocol.handler.ResultIterator;
import com.sap.hana.dbprovider.protocol.parser.ReplyPacket;
import com.sap.hana.dbprovider.protocol.parser.RequestPacket;
import com.sap.hana.dbprovider.protocol.parser.ResultDataPart;
import com.sap.hana.dbprovider.util.Converter;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;

/***************************************************************************************************
 * <p>
 * Filename: ResultContext
 * </p>
 * <p>
 * Description: Contains information about a result set available for client Fetch operation
 * </p>
 * 
 */
public class ResultContext {

	private static final Logger LOG = new CategoryLogger(ServerAdaptor.class,
			LogCategory.HANA_SDA_PROTOCOL);

	private long m_resultSetID; // result ID
	private ArrayList<DBTechTranslator> m_translator = new ArrayList<DBTechTranslator>();// column
	// metadata
	// for
	// external
	// data
	// source result.
	private ResultIterator m_resultIterator; // iterator represents state for
	// result retrieval from underlying data
	// source
	private int m_fetchsize = 32766;

	public void setFetchsize(int fetchsize) {
		m_fetchsize = fetchsize;
	}

	/**
	 * -1 means no part has been fetched yet; fetch sets it to 0 and marks the first part.
	 */
	private int m_rowCnt = -1;

	ResultContext(long id) {
		this.m_resultSetID = id;
	}

	public long getResultSetID() {
		return m_resultSetID;
	}

	public ArrayList<DBTechTranslator> getMetaData() {
		return m_translator;
	}

	public ResultIterator getResultIterator() {
		return m_resultIterator;
	}

	public void setResultIterator(ResultIterator resultIterator) {
		this.m_resultIterator = resultIterator;
	}

	/**
	 * Registers an output column.
	 * 
	 * @param columnIndex
	 *            index of output column.
	 * @param columnType
	 *            type of output column specified by
	 *            {@link java.sql.Types}
	 * @param len
	 *            length of output column.
	 * @param frac
	 *            scale of fraction part.
	 * @param columnName
	 *            name of output column.
	 * @throws ProtocolHandlerException
	 */

	public void registerOutputColumn(int columnIndex, int columnType, int len,
			int frac, String columnName, String table, String schema,
			String columnLabel) throws ProtocolHandlerException {

		DBTechTranslator trans = null;
		int ioType = 2, mode = 0;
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
		case java.sql.Types.DATE:
			trans = new DayDateTranslator(mode, ioType,
					63, len, ioLen,
					bufpos_in, bufpos_out, readOnly, autoIncre);
			break;
		case java.sql.Types.TIME:
			trans = new SecondTimeTranslator(mode, ioType,
					64, len, ioLen,
					bufpos_in, bufpos_out, readOnly, autoIncre);
			break;
		case java.sql.Types.TIMESTAMP:
			trans = new LongDateTranslator(mode, ioType,
					61, len, ioLen,
					bufpos_in, bufpos_out, readOnly, autoIncre);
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

		// Same rule as registration of parameters: columns must be added in ascending 1-based
		// order with no gaps.
		m_translator.add(columnIndex - 1, trans);
		trans.setColName(table, schema, columnName, columnLabel);
	}

	/**
	 * The row buffer is reused across fetches; replyRow set means row still holds a row that did
	 * not fit into the previous packet and must be sent first.
	 */
	Object[] row = null;
	boolean replyRow = false;

	/**
	 * Fetch result data from underlying data source.
	 * 
	 * @param dataPart
	 *            the result data part to fill.
	 * @return TRUE means that the first row does not fit into the result
	 *         buffer, FALSE otherwise.
	 * @throws DBProviderException
	 */
	public boolean fetch(ResultDataPart dataPart) throws DBProviderException {
		boolean isPacketFull = false;
		boolean packetToSmall = false;
		boolean lastData = true;
		int inputCursor = 0;
		int columCnt = m_translator.size();

		if (row == null)
			row = new Object[columCnt];
		try {
			if (columCnt > 0 && m_resultIterator != null) {
				// prepare the very first fetch
				if (m_rowCnt == -1) {
					dataPart.setFirstPart();
					m_rowCnt = 0;
				}
				do {
					if (!replyRow) {
						lastData = fetchNextRow(row);
						if (lastData)
							break;
					} else {
						lastData = false;
						replyRow = false;
					}

					dataPart.addRow(columCnt);

					for (int i = 0; i < columCnt; ++i) {
						DBTechTranslator translator = m_translator.get(i);

						// A failed put abandons the partial record and keeps the row for the next
						// fetch call, so no row is lost or sent twice.
						if (!translator.put(dataPart, row[i])) {
							if (m_rowCnt == 0)
								packetToSmall = true;
							isPacketFull = true;
							dataPart.resetCurrentRecord();
							replyRow = true;
							break;
						}
					}
					if (packetToSmall || isPacketFull)
						break;
					m_rowCnt++;
					dataPart.moveRecordBase();
					inputCursor++;

					// at most 32767 rows per result part
				} while (!lastData && inputCursor < m_fetchsize
						&& inputCursor < 32767);
			}
			// lastData starts true, so with no columns or no iterator the part is still marked as
			// last and empty.
			if (lastData) {
				dataPart.setLastPart();
			}
			// An empty part is flagged as row-not-found so the client can stop fetching.
			if (inputCursor == 0) {
				dataPart.setRowNotFound();
			}
			dataPart.closeArrayPart(inputCursor);
		} catch (SQLException e) {
			// The SQLException is not attached as cause; only its message is kept.
			throw new DBProviderException(
					"Error fetching data from external datasource ("
							+ e.getMessage() + ").", false);
		}
		return packetToSmall;
	}

	/**
	 * Read the next row from the result iterator and construct row data with
	 * object array.
	 * 
	 * @param row
	 *            row data
	 * @return true if there are no more rows.
	 */
	private boolean fetchNextRow(Object[] row) throws SQLException,
			ProtocolHandlerException {
		if (!m_resultIterator.next()) {
			return true;
		}
		// One Calendar per row is shared by the date, time and timestamp conversions of that row.
		Calendar cal = Calendar.getInstance();// Used for date time type

		for (int i = 0; i < m_translator.size(); i++) {
			DBTechTranslator trans = m_translator.get(i);
			// Column access on the iterator is 1-based while the row array is 0-based.
			if (m_resultIterator.isNull(i + 1)) {
				row[i] = null;

			} else {
				// Dispatches on the codes set at registration, so both switches must change
				// together.
				switch (trans.getDataTypeCode()) {

				case 1:
					row[i] = Converter.transByteForInput(m_resultIterator
							.getByte(i + 1));
					break;

				case 2:

					row[i] = Converter.transShortForInput(m_resultIterator
							.getShort(i + 1));
					break;

				case 3:

					row[i] = Converter.transIntForInput(m_resultIterator
							.getInt(i + 1));
					break;

				case 4:

					row[i] = Converter.transLongForInput(m_resultIterator
							.getLong(i + 1));
					break;

				case 6:

					row[i] = Converter.transFloatForInput(m_resultIterator
							.getFloat(i + 1));
					break;

				case 7:

					row[i] = Converter.transDoubleForInput(m_resultIterator
							.getDouble(i + 1));
					break;

				case 5:

					row[i] = Converter.transBigDecimalForInput(m_resultIterator
							.getBigDecimal(i + 1));
					break;

				case 10:
				case 11:
					row[i] = Converter.transStringForInput(m_resultIterator
							.getString(i + 1));
					break;

				case 12:
				case 13:
					row[i] = Converter.transBytesForInput(m_resultIterator
							.getBytes(i + 1));
					break;

				case 63:
					row[i] = Converter.transDateForInput(m_resultIterator
							.getDate(i + 1), cal);
					break;

				case 64:
					row[i] = Converter.transTimeForInput(m_resultIterator
							.getTime(i + 1), cal);
					break;

				case 61:
					row[i] = Converter.transTimestampForInput(m_resultIterator
							.getTimestamp(i + 1), cal);
					break;

				default:
					throw new ProtocolHandlerException(
							"Unsupported data type "
									+ Integer
											.toString(trans.getDataTypeCode())
									+ ".", false);
				}
			}

		}
		return false;

	}

	/**
	 * Errors while closing are logged and swallowed, so close can be called from finalize without
	 * throwing.
	 */
	public void close() {
		try {
			// release the data stream
			if (m_resultIterator != null) {
				m_resultIterator.close();
			}
		} catch (Exception e) {
			LOG.error("Exception: " + e.getMessage());
		}

	}

	@Override
	protected void finalize() throws Throwable {
		close();
		super.finalize();
	}

	/**
	 * Construct result data
	 * 
	 * @param result
	 *            reply result package.
	 * @throws DBProviderException
	 */

	public void getFetchReplyData(ReplyPacket result)
			throws DBProviderException {
		boolean packetToSmall = false;
		do {
			result.initReply(10);
			ResultDataPart dataPart;
			try {
				dataPart = result.addResultSet();
			} catch (SQLException e) {
				throw new ProtocolHandlerException(
						"Cannot create result set part.", e, false);
			}
			packetToSmall = fetch(dataPart);
			// A first row that does not fit into the empty reply would not fit into a retry of the
			// same size either, so the fetch fails with an error reply.
			if (packetToSmall)
				throw new ProtocolHandlerException(
						"The first row does not fit into the reply packet.", false);

		} while (packetToSmall);

	}

	/**
	 * Handles the fetch request.
	 * 
	 * @param requestPacket
	 *            fetch request packet.
	 */

	public void handleFetchRequest(RequestPacket requestPacket)
			throws DBProviderException {

		int fetchSize = requestPacket.getFetchSize();
		// A fetch size of 0 or less keeps the previous value.
		if (fetchSize > 0) {
			setFetchsize(fetchSize);
		}
	}

}
