/*
 * Exposes an in-memory list of rows, each a list of VariantData values in column order, through
 * the JDBC ResultSet interface, with a BinaryResultSetMetaData supplying column names and types. A
 * single cursor index, moved by next, previous, absolute, relative, first, last, beforeFirst and
 * afterLast, selects the row that the typed getters read, and each of them reads the value at
 * columnIndex - 1 of that row. Before converting, those getters call isNull, which treats an empty
 * string or the MII null marker for the column's type as SQL NULL, and they then return null, 0 or
 * false. Name-based overloads resolve the name through the metadata's findColumnByName and
 * delegate to the index overloads. Getters record the column they read so wasNull can test it
 * again, and update, insert and delete calls throw SQLException.
 */
package com.sap.xmii.bobj.crystal.jdbc;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.bobj.crystal.util.ResultSetUtil;
import com.sap.xmii.bobj.crystal.util.TimeUtilities;
import com.sap.xmii.bobj.crystal.util.Tracer;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Statement;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

/**
 * Read-only, scrollable result set over rows of VariantData values.
 */
public class BinaryResultSet implements ResultSet {

	/**
	 * Rows held in memory: JDBC row N (1-based) is rows.get(N - 1), and within a row, column C is
	 * get(C - 1).
	 */
	private List<ArrayList<VariantData>> rows = null;
	/**
	 * Zero-based index of the current row. -1 means before the first row and rows.size() means
	 * after the last; getCurrentRow maps both of these off-row states to null, and getRow reports
	 * position + 1.
	 */
	private int position = -1;
	/**
	 * Returned unchanged by getStatement; no other method here reads it.
	 */
	private Statement statement;
	/**
	 * Source of column types for isNull and getObject, and of the name-to-index lookup used by
	 * every name-based overload.
	 */
	private BinaryResultSetMetaData rsmetadata;
	/**
	 * One-based index of the column most recently read by a getter. It stays 0 until the first
	 * read, and wasNull treats 0 as "not null".
	 */
	private int columnPosition = 0;
	private ArrayList<String> warnings = new ArrayList<String>();
	/**
	 * Tracer fetched once per result set; error paths log through it before throwing or falling
	 * back.
	 */
	private Tracer tracerInst = Tracer.getInstance();
	/**
	 * Scratch text reused by the getters to build the message that is traced and then placed in
	 * the thrown SQLException; it keeps the last message between calls.
	 */
	private String errorMsgForException = "";

	/**
	 * Keeps the caller's row list and metadata by reference instead of copying them; the cursor
	 * starts before the first row because position starts at -1.
	 */
	public BinaryResultSet(Statement statement, List<ArrayList<VariantData>> rowSet,
			BinaryResultSetMetaData resultSetMetaData) {
		tracerInst.traceDebug("BinaryResultSet : constructor()");
		this.statement = statement;
		this.rows = rowSet;
		this.rsmetadata = resultSetMetaData;
	}

	/**
	 * Maps a 1-based JDBC row number to position, with negative numbers counting from the end.
	 * With 5 rows, absolute(2) sets position 1 and returns true, and absolute(7) parks the cursor
	 * after the last row (position 5) and returns false. absolute(-2) gives 5 + (-2) = 3, the
	 * fourth row. absolute(-6) exceeds the size and, like absolute(0), lands before the first row.
	 */
	@Override
	public boolean absolute(int row) throws SQLException {
		if (row > 0) {
			if (row > rows.size()) {
				position = rows.size();
				return false;
			} else {
				position = row - 1;
				return true;
			}

		} else if (row == 0) {
			position = -1;
			return false;

		} else {
			if (java.lang.Math.abs(row) > rows.size()) {
				position = -1;
				return false;
			} else {
				// row is negative here, so adding it to the size counts back from the end; -1
				// selects the last row, at index size - 1.
				position = rows.size() + row;
				return true;
			}
		}
	}

	/**
	 * Parks the cursor at rows.size(), the after-last state that getCurrentRow treats as having no
	 * row.
	 */
	@Override
	public void afterLast() throws SQLException {
		position = rows.size();
	}

	@Override
	public void beforeFirst() throws SQLException {
		position = -1;
	}

	/**
	 * Row-editing operations throw because this result set has no update support.
	 */
	@Override
	public void cancelRowUpdates() throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	/**
	 * No warning state is kept, so there is nothing to clear.
	 */
	@Override
	public void clearWarnings() throws SQLException {
	}

	/**
	 * Holds nothing beyond the row list; close leaves the rows and the cursor as they are.
	 */
	@Override
	public void close() throws SQLException {
	}

	@Override
	public void deleteRow() throws SQLException {
		throw new SQLException(
				"CRMIIConnector ResultSet Contents are only READ-ONLY");
	}

	/**
	 * Delegates to the metadata; the index it returns is what every name-based getter passes to
	 * its index overload.
	 */
	@Override
	public int findColumn(String columnName) throws SQLException {
		return (rsmetadata.findColumnByName(columnName));
	}

	/**
	 * Leaves the cursor where it is and returns false when there are no rows.
	 */
	@Override
	public boolean first() throws SQLException {
		if (rows.size() == 0) {
			return false;
		} else {
			position = 0;
			return true;
		}
	}

	/**
	 * Array, Blob, Clob, Ref and binary-stream reads are refused with an SQLException instead of
	 * being converted.
	 */
	@Override
	public Array getArray(int i) throws SQLException {
		throw new SQLException("Array types not supported");
	}

	@Override
	public Array getArray(String colName) throws SQLException {
		throw new SQLException("Array types not supported");
	}

	/**
	 * Returns the value's text encoded as US-ASCII bytes, or null for SQL NULL. If the encoding is
	 * unavailable, a traced SQLException is thrown. If stringValue raises DataConversionException,
	 * the stack trace is printed and null is returned, because is was never assigned.
	 */
	@Override
	public InputStream getAsciiStream(int columnIndex) throws SQLException {
		InputStream is = null;
		columnPosition = columnIndex;
		String byteVal;
		try {
			if (isNull(columnIndex)) {
				return null;
			}

			try {
				byteVal = getCurrentRow().get(columnIndex - 1).stringValue();
				is = new ByteArrayInputStream(byteVal.getBytes("US-ASCII"));
			} catch (UnsupportedEncodingException unecex) {

				errorMsgForException = "US-ASCII encoding not supported "
						+ unecex.getLocalizedMessage();
				tracerInst.traceError(errorMsgForException);
				throw new SQLException(errorMsgForException, unecex);
			}
		} catch (DataConversionException e) {
			e.printStackTrace();
		}
		return is;
	}

	@Override
	public InputStream getAsciiStream(String columnName) throws SQLException {
		return (getAsciiStream(rsmetadata.findColumnByName(columnName)));
	}

	/**
	 * new BigDecimal(double) keeps the exact binary value of the double from getDouble, so 0.1
	 * becomes 0.1000000000000000055511151231257827021181583404541015625. SQL NULL returns null
	 * before getDouble runs, so the 0.0 that getDouble uses for NULL never appears here.
	 */
	@Override
	public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
		columnPosition = columnIndex;
		if (isNull(columnIndex)) {
			return null;
		} else {
			BigDecimal decimalValue = new BigDecimal(getDouble(columnIndex));
			return decimalValue;
		}
	}

	/**
	 * columnPosition is not set directly here; getDouble(String) reaches getDouble(int), which
	 * records it for wasNull.
	 */
	@Override
	public BigDecimal getBigDecimal(String columnName) throws SQLException {
		if (isNull(columnName)) {
			return null;
		} else {
			BigDecimal decimalValue = new BigDecimal(getDouble(columnName));
			return decimalValue;
		}
	}

	@Override
	public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
		columnPosition = columnIndex;
		if (isNull(columnIndex)) {
			return null;
		} else {
			BigDecimal decimalValue = new BigDecimal(getDouble(columnIndex));
			return decimalValue;
		}
	}

	/**
	 * BigDecimal.valueOf goes through Double.toString, so a stored 0.1 stays 0.1 before scaling.
	 * The constructor used in the other overloads gives the long exact expansion instead.
	 */
	@Override
	public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
		if (isNull(columnName)) {
			return null;
		} else {
			BigDecimal decimal = BigDecimal.valueOf(getDouble(columnName));
			// ROUND_UP rounds away from zero. For example, 2.341 at scale 2 becomes 2.35.
			decimal = decimal.setScale(scale, BigDecimal.ROUND_UP);
			return decimal;
		}
	}

	@Override
	public InputStream getBinaryStream(int columnIndex) throws SQLException {
		throw new SQLException("Binary streams not supported");
	}

	@Override
	public InputStream getBinaryStream(String columnName) throws SQLException {
		return (getBinaryStream(rsmetadata.findColumnByName(columnName)));
	}

	@Override
	public Blob getBlob(int i) throws SQLException {
		throw new SQLException("Blobs not supported");
	}

	@Override
	public Blob getBlob(String colName) throws SQLException {
		throw new SQLException("Blobs not supported");
	}

	/**
	 * Reads VariantData.booleanValue, boxes it into an Object and compares it with Boolean.TRUE
	 * through autoboxing; SQL NULL gives false. A conversion failure is traced and rethrown as
	 * SQLException with the original as its cause.
	 */
	@Override
	public boolean getBoolean(int columnIndex) throws SQLException {
		columnPosition = columnIndex;
		try {
			Object sResult = "";
			if (isNull(columnIndex)) {
				return false;
			}
			sResult = getCurrentRow().get(columnIndex - 1).booleanValue();
			if (sResult.equals(true))
				return true;
			else
				return false;
		} catch (DataConversionException e) {
			errorMsgForException = "Error while getting the Boolean Value"
					+ e.getLocalizedMessage();
			tracerInst.traceError(errorMsgForException);
			throw new SQLException(errorMsgForException, e);
		}
	}

	@Override
	public boolean getBoolean(String columnName) throws SQLException {
		return getBoolean(rsmetadata.findColumnByName(columnName));
	}

	/**
	 * SQL NULL reads as 0. Any exception, not only a conversion error, is traced and wrapped in
	 * SQLException, and the Byte holder is unboxed on return.
	 */
	@Override
	public byte getByte(int columnIndex) throws SQLException {
		Byte sResult = null;
		columnPosition = columnIndex;
		try {
			if (isNull(columnIndex)) {
				sResult = 0;
			} else {
				sResult = getCurrentRow().get(columnIndex - 1).byteValue();
			}
			return sResult;
		} catch (Exception nfex) {

			errorMsgForException = "Error while getting Byte Value"
					+ nfex.getLocalizedMessage();
			tracerInst.traceError(errorMsgForException);
			throw new SQLException(errorMsgForException, nfex);
		}
	}

	@Override
	public byte getByte(String columnName) throws SQLException {
		return getByte(rsmetadata.findColumnByName(columnName));
	}

	/**
	 * Returns the UTF-8 encoding of the value's string form, so a character outside ASCII takes
	 * more than one byte: "é" becomes two bytes. SQL NULL returns null, and any failure is traced
	 * and wrapped.
	 */
	@Override
	public byte[] getBytes(int columnIndex) throws SQLException {
		columnPosition = columnIndex;
		try {
			if (isNull(columnIndex)) {
				return null;
			} else {
				return getCurrentRow().get(columnIndex - 1).stringValue()
						.getBytes("UTF-8");
			}
		} catch (Exception e) {
			errorMsgForException = "Error while retreiving Byte Value"
					+ e.getLocalizedMessage();
			tracerInst.traceError(errorMsgForException);
			throw new SQLException(errorMsgForException, e);
		}
	}

	@Override
	public byte[] getBytes(String columnName) throws SQLException {
		return getBytes(rsmetadata.findColumnByName(columnName));
	}

	/**
	 * Wraps the string form in a StringReader; SQL NULL gives null, and any exception is traced
	 * and rethrown as SQLException.
	 */
	@Override
	public Reader getCharacterStream(int columnIndex) throws SQLException {
		columnPosition = columnIndex;
		String sResu = "";
		try {
			if (isNull(columnIndex)) {
				return null;
			}
			sResu = getCurrentRow().get(columnIndex - 1).stringValue();
			StringReader reader = new StringReader(sResu);
			return reader;
		} catch (Exception e) {
			errorMsgForException = "Error while getting Character Stream"
					+ e.getLocalizedMessage();
			tracerInst.traceError(errorMsgForException);
			throw new SQLException(errorMsgForException, e);
		}
	}

	@Override
	public Reader getCharacterStream(String columnName) throws SQLException {
		return getCharacterStream(rsmetadata.findColumnByName(columnName));
	}

	@Override
	public Clob getClob(int i) throws SQLException {
		throw new SQLException("Clob  not supported");
	}

	@Override
	public Clob getClob(String colName) throws SQLException {
		throw new SQLException("Clob  not supported");
	}

	/**
	 * Fixed answers that do not depend on the rows held: read-only concurrency here, with forward
	 * fetch direction and scroll-insensitive type reported below.
	 */
	@Override
	public int getConcurrency() throws SQLException {
		return (ResultSet.CONCUR_READ_ONLY);
	}

	/**
	 * Named cursors, holdability, cursor moves to insert or current rows, and fetch-direction or
	 * fetch-size changes all throw SQLException.
	 */
	@Override
	public String getCursorName() throws SQLException {
		throw new SQLException("Cursors not supported by CRMIIConnector");
	}

	/**
	 * Parses the string form with TimeUtilities.getDate and no Calendar. Only
	 * DataConversionException is caught and wrapped, so unchecked exceptions from the parse
	 * propagate unchanged; the time and timestamp getters catch every Exception.
	 */
	@Override
	public Date getDate(int columnIndex) throws SQLException {
		columnPosition = columnIndex;
		try {
			if (isNull(columnIndex)) {
				return null;
			}
			String value = getCurrentRow().get(columnIndex - 1).stringValue();
			Date returnateValue = TimeUtilities.getDate(value, null);
			return returnateValue;
		} catch (DataConversionException e) {
			errorMsgForException = "Error while getting the Date Value";
			tracerInst.traceError(errorMsgForException);
			throw new SQLException(errorMsgForException, e);
		}
	}

	@Override
	public Date getDate(String columnName) throws SQLException {
		return getDate(rsmetadata.findColumnByName(columnName));
	}

	/**
	 * Same path as the one-argument form, but the caller's Calendar is passed through to
	 * TimeUtilities.getDate.
	 */
	@Override
	public Date getDate(int columnIndex, Calendar cal) throws SQLException {
		columnPosition = columnIndex;
		try {
			if (isNull(columnIndex)) {
				return null;
			}
			Date returnateValue = TimeUtilities.getDate(getCurrentRow().get(
					columnIndex - 1).stringValue(), cal);
			return returnateValue;
		} catch (DataConversionException e) {
			errorMsgForException = "Error while getting the Date Value";
			tracerInst.traceError(errorMsgForException);
			throw new SQLException(errorMsgForException, e);
		}
	}

	@Override
	public Date getDate(String columnName, Calendar cal) throws SQLException {
		return getDate(rsmetadata.findColumnByName(columnName), cal);
	}

	/**
	 * SQL NULL reads as 0.0, so callers need wasNull to tell NULL from zero. getFloat and the
	 * BigDecimal getters are built on this method.
	 */
	@Override
	public double getDouble(int columnIndex) throws SQLException {
		columnPosition = columnIndex;
		try {
			if (isNull(columnIndex)) {
				return 0.0;
			} else {
				return (getCurrentRow().get(columnIndex - 1).doubleValue());
			}
		} catch (Exception e) {
			errorMsgForException = "Error while getting the Double Value";
			tracerInst.traceError(errorMsgForException);
			throw new SQLException(errorMsgForException, e);
		}
	}

	@Override
	public double getDouble(String columnName) throws SQLException {
		return getDouble(rsmetadata.findColumnByName(columnName));
	}

	@Override
	public int getFetchDirection() throws SQLException {
		return (ResultSet.FETCH_FORWARD);
	}

	/**
	 * Reported as a constant while setFetchSize throws; all rows are already in the list, so no
	 * batched fetching takes place.
	 */
	@Override
	public int getFetchSize() throws SQLException {
		return (25);
	}

	/**
	 * Narrows the double from getDouble to float, so NULL reads as 0.0f, and getDouble records the
	 * column for wasNull.
	 */
	@Override
	public float getFloat(int columnIndex) throws SQLException {
		return (new Float(getDouble(columnIndex)).floatValue());
	}

	@Override
	public float getFloat(String columnName) throws SQLException {
		return (getFloat(rsmetadata.findColumnByName(columnName)));
	}

	/**
	 * SQL NULL reads as 0; any exception from the read or from intValue is traced and rethrown as
	 * SQLException.
	 */
	@Override
	public int getInt(int columnIndex) throws SQLException {
		columnPosition = columnIndex;
		try {
			if (isNull(columnIndex)) {
				return 0;
			} else {
				return (getCurrentRow().get(columnIndex - 1).intValue());
			}
		} catch (Exception e) {
			errorMsgForException = "Error while getting the Integer Value";
			tracerInst.traceError(errorMsgForException);
			throw new SQLException(errorMsgForException, e);
		}
	}

	@Override
	public int getInt(String columnName) throws SQLException {
		return getInt(rsmetadata.findColumnByName(columnName));
	}

	/**
	 * Same pattern as getInt, using longValue: NULL gives 0 and any failure becomes a traced
	 * SQLException.
	 */
	@Override
	public long getLong(int columnIndex) throws SQLException {
		columnPosition = columnIndex;
		try {
			if (isNull(columnIndex)) {
				return 0;
			} else {
				return (getCurrentRow().get(columnIndex - 1).longValue());
			}
		} catch (Exception e) {
			errorMsgForException = "Error while getting the Long Value";
			tracerInst.traceError(errorMsgForException);
			throw new SQLException(errorMsgForException, e);
		}
	}

	@Override
	public long getLong(String columnName) throws SQLException {
		return getLong(rsmetadata.findColumnByName(columnName));
	}

	/**
	 * Returns the metadata instance given to the constructor, not a copy.
	 */
	@Override
	public ResultSetMetaData getMetaData() throws SQLException {
		return rsmetadata;
	}

	/**
	 * Chooses the getter from the Java class name that XMLResultSetMetaData maps the column's type
	 * to. Integer, Long and Double are boxed from getInt, getLong and getDouble, Timestamp comes
	 * from getTimestamp, and any other type is returned as its string. Each chosen getter runs its
	 * own isNull check again.
	 */
	@Override
	public Object getObject(int columnIndex) throws SQLException {
		columnPosition = columnIndex;
		if (isNull(columnIndex)) {
			return null;
		}
		// This check happens after isNull, so SQL NULL gives Java null here, as in getString.
		int nType = rsmetadata.getColumnType(columnIndex);
		String className = XMLResultSetMetaData
				.getClassNameForInternalJDBCType(nType);
		if (className.equals("java.lang.Integer")) {
			return new Integer(getInt(columnIndex));
		} else if (className.equals("java.lang.Long")) {
			return new Long(getLong(columnIndex));
		} else if (className.equals("java.lang.Double")) {
			return new Double(getDouble(columnIndex));
		} else if (className.equals("java.sql.Timestamp")) {
			return getTimestamp(columnIndex);
		}
		// default is String
		else
			return getString(columnIndex);
	}

	@Override
	public Object getObject(String columnName) throws SQLException {
		return getObject(rsmetadata.findColumnByName(columnName));
	}

	@Override
	public Object getObject(int i, Map<String, Class<?>> map) throws SQLException {
		return getObject(i);
	}

	@Override
	public Object getObject(String colName, Map<String, Class<?>> map) throws SQLException {
		return getObject(rsmetadata.findColumnByName(colName), map);
	}

	@Override
	public Ref getRef(int i) throws SQLException {
		throw new SQLException("Refs not supported");
	}

	@Override
	public Ref getRef(String colName) throws SQLException {
		throw new SQLException("Refs not supported");
	}

	/**
	 * Converts the zero-based position to JDBC's 1-based numbering, so before the first row this
	 * gives 0 and after the last it gives rows.size() + 1.
	 */
	@Override
	public int getRow() throws SQLException {
		return (position + 1);
	}

	/**
	 * Unlike getInt and getLong, a DataConversionException here is traced and answered with 0
	 * instead of being thrown. SQL NULL also gives 0.
	 */
	@Override
	public short getShort(int columnIndex) throws SQLException {
		columnPosition = columnIndex;
		short returnValue = 0;
		try {
			if (isNull(columnIndex)) {
				returnValue = 0;
			} else {
				returnValue = getCurrentRow().get(columnIndex - 1).shortValue();
			}
		} catch (DataConversionException e) {
			errorMsgForException = "Error while getting the Short value specified by the Index";
			tracerInst.traceError(errorMsgForException);
			returnValue = 0;
		}
		return returnValue;
	}

	@Override
	public short getShort(String columnName) throws SQLException {
		return getShort(rsmetadata.findColumnByName(columnName));
	}

	@Override
	public Statement getStatement() throws SQLException {
		return statement;
	}

	/**
	 * SQL NULL gives Java null, while a DataConversionException gives the four-character string
	 * "null"; callers comparing against null see these two cases differently.
	 */
	@Override
	public String getString(int columnIndex) throws SQLException {
		columnPosition = columnIndex;
		String resu = null;
		try {
			if (!isNull(columnIndex)) {
				resu = getCurrentRow().get(columnIndex - 1).stringValue();
			} else {
				tracerInst
						.traceDebug("BinaryResultSet:getString():setting the value to NULL");
				resu = null;
			}

		} catch (DataConversionException e) {
			resu = "null";
		}

		return resu;
	}

	@Override
	public String getString(String columnName) throws SQLException {
		return getString(rsmetadata.findColumnByName(columnName));
	}

	/**
	 * Parses the string form with TimeUtilities.getTime and no Calendar; any exception, including
	 * a failed parse, becomes a traced SQLException.
	 */
	@Override
	public Time getTime(int columnIndex) throws SQLException {
		columnPosition = columnIndex;
		try {
			if (isNull(columnIndex)) {
				return null;
			}
			String value = getCurrentRow().get(columnIndex - 1).stringValue();
			Time returnTimeValue = TimeUtilities.getTime(value, null);
			return returnTimeValue;
		} catch (Exception e) {
			errorMsgForException = "Error while getting the Time Value";
			tracerInst.traceError(errorMsgForException);
			throw new SQLException(errorMsgForException, e);
		}
	}

	@Override
	public Time getTime(String columnName) throws SQLException {
		return getTime(rsmetadata.findColumnByName(columnName));
	}

	/**
	 * Calendar-aware variant: the caller's Calendar goes to TimeUtilities.getTime, and failures
	 * are wrapped the same way.
	 */
	@Override
	public Time getTime(int columnIndex, Calendar cal) throws SQLException {
		columnPosition = columnIndex;
		try {
			if (isNull(columnIndex)) {
				return null;
			}
			Time returnTimeValue = TimeUtilities.getTime(getCurrentRow().get(
					columnIndex - 1).stringValue(), cal);
			return returnTimeValue;
		} catch (Exception e) {
			errorMsgForException = "Error while getting the Time Value";
			tracerInst.traceError(errorMsgForException);
			throw new SQLException(errorMsgForException, e);
		}
	}

	@Override
	public Time getTime(String columnName, Calendar cal) throws SQLException {
		return getTime(rsmetadata.findColumnByName(columnName), cal);
	}

	/**
	 * Parses the string form with TimeUtilities.getTimestamp and no Calendar; getObject also
	 * routes Timestamp-typed columns here.
	 */
	@Override
	public Timestamp getTimestamp(int columnIndex) throws SQLException {
		columnPosition = columnIndex;
		try {
			if (isNull(columnIndex)) {
				return null;
			}
			String value = getCurrentRow().get(columnIndex - 1).stringValue();
			Timestamp returnTimestampValue = TimeUtilities.getTimestamp(value,
					null);
			return returnTimestampValue;
		} catch (Exception e) {
			errorMsgForException = "Error while getting the TimeStamp Value";
			tracerInst.traceError(errorMsgForException);
			throw new SQLException(errorMsgForException, e);
		}

	}

	@Override
	public Timestamp getTimestamp(String columnName) throws SQLException {
		return getTimestamp(rsmetadata.findColumnByName(columnName));
	}

	/**
	 * Calendar-aware timestamp read; SQL NULL gives null, and every exception becomes a traced
	 * SQLException.
	 */
	@Override
	public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
		columnPosition = columnIndex;
		try {
			if (isNull(columnIndex)) {
				return null;
			}
			Timestamp returnTimestampValue = TimeUtilities.getTimestamp(
					getCurrentRow().get((columnIndex - 1)).stringValue(), cal);
			return returnTimestampValue;
		} catch (Exception e) {
			errorMsgForException = "Error while getting the TimeStamp Value";
			tracerInst.traceError(errorMsgForException);
			throw new SQLException(errorMsgForException, e);
		}

	}

	@Override
	public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException {
		return getTimestamp(rsmetadata.findColumnByName(columnName), cal);
	}

	@Override
	public int getType() throws SQLException {
		return (ResultSet.TYPE_SCROLL_INSENSITIVE);
	}

	/**
	 * Builds a java.net.URL from the string form. A MalformedURLException becomes an SQLException
	 * naming the text, and the outer catch then wraps that again, so callers receive an
	 * SQLException whose cause is the inner one.
	 */
	@Override
	public java.net.URL getURL(int columnIndex) throws SQLException {
		columnPosition = columnIndex;
		try {
			java.net.URL value;
			if (isNull(columnIndex)) {
				return null;
			}
			try {
				value = new URL(getCurrentRow().get(columnIndex - 1)
						.stringValue());
			} catch (MalformedURLException mfex) {
				// getString reads the same cell again and sets columnPosition to the same index.
				errorMsgForException = "Invalid URL in " + getString(columnIndex);
				tracerInst.traceError(errorMsgForException);
				throw new SQLException(errorMsgForException, mfex);
			}

			return value;
		} catch (Exception e) {

			errorMsgForException = e.getMessage();
			tracerInst.traceError(errorMsgForException);
			throw new SQLException(errorMsgForException, e);
		}
	}

	@Override
	public java.net.URL getURL(String columnName) throws SQLException {
		return getURL(rsmetadata.findColumnByName(columnName));
	}

	/**
	 * Streams the UTF-8 bytes from getBytes; getBytes repeats the isNull check made here.
	 */
	@Override
	public InputStream getUnicodeStream(int columnIndex) throws SQLException {
		columnPosition = columnIndex;
		if (isNull(columnIndex)) {
			return null;
		} else {
			return new ByteArrayInputStream(getBytes(columnIndex));
		}
	}

	@Override
	public InputStream getUnicodeStream(String columnName) throws SQLException {
		return getUnicodeStream(rsmetadata.findColumnByName(columnName));
	}

	/**
	 * No warnings are ever reported; the answer is always null.
	 */
	@Override
	public SQLWarning getWarnings() throws SQLException {
		return (null);
	}

	/**
	 * Insertion is refused because the set is read-only.
	 */
	@Override
	public void insertRow() throws SQLException {
		throw new SQLException(
				"Insert is not possible, since the Result set is CONCUR_READ_ONLY");
	}

	/**
	 * On an empty set, isAfterLast and isBeforeFirst both return false whatever position holds.
	 * getCurrentRow then calls rows.get(position) and turns the resulting exception into null.
	 */
	@Override
	public boolean isAfterLast() throws SQLException {
		if (rows.size() == 0) {
			return false;
		} else if (position >= rows.size()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public boolean isBeforeFirst() throws SQLException {
		if (rows.size() == 0) {
			return false;
		} else if (position <= -1) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Compares position with 0 only; on an empty set first() returns false without moving, so
	 * position never reaches 0.
	 */
	@Override
	public boolean isFirst() throws SQLException {
		if (position == 0)
			return true;
		else
			return false;
	}

	/**
	 * On an empty set rows.size() - 1 is -1, the initial position, so this returns true before any
	 * cursor movement.
	 */
	@Override
	public boolean isLast() throws SQLException {
		if (position == (rows.size() - 1))
			return true;
		else
			return false;
	}

	/**
	 * Leaves the cursor unchanged when there are no rows.
	 */
	@Override
	public boolean last() throws SQLException {

		if (rows.size() == 0) {
			return false;
		} else {
			position = rows.size() - 1;
			return true;
		}
	}

	@Override
	public void moveToCurrentRow() throws SQLException {
		throw new SQLException("Cursors not supported in CRMIIConnector");
	}

	@Override
	public void moveToInsertRow() throws SQLException {
		throw new SQLException("Cursors not supported in CRMIIConnector");
	}

	/**
	 * Advances while a later row exists. With 3 rows, position goes -1, 0, 1, 2 across three calls
	 * that return true. The fourth call returns false and leaves position at 2, so after a full
	 * loop the cursor still points at the last row.
	 */
	@Override
	public boolean next() throws SQLException {
		if (rows.size() == 0 || position >= rows.size() - 1)
			return false;
		else {
			position++;
			return true;
		}
	}

	/**
	 * Steps back one row. Moving from the first row to -1 returns false because no row is current
	 * there; from position 2 in a 3-row set it moves to 1 and returns true.
	 */
	@Override
	public boolean previous() throws SQLException {
		if (rows.size() == 0 || position <= -1)
			return false;
		else {
			position--;
			return position >= 0;
		}
	}

	@Override
	public void refreshRow() throws SQLException {
	}

	/**
	 * Moves by a signed offset and clamps to the off-row states. With 5 rows at position 3,
	 * relative(4) reaches 7, which isAfterLast detects, so position becomes 5 and false is
	 * returned. At position 1, relative(-3) reaches -2 and is clamped to -1 with false. It throws
	 * when called before the first or after the last row, but on an empty set neither check fires.
	 */
	@Override
	public boolean relative(int row) throws SQLException {
		if (isBeforeFirst() || isAfterLast()) {
			throw new SQLException(
					"Relative positioning not possible if no current row exists");
		} else if (row > 0) {
			position += row;
			if (isAfterLast()) {
				position = rows.size();
				return false;
			} else
				return true;
		} else if (row == 0) {

			return true;

		} else {
			position += row;
			if (isBeforeFirst()) {
				position = -1;
				return false;
			} else
				return true;

		}
	}

	/**
	 * Row-state queries throw instead of answering false.
	 */
	@Override
	public boolean rowDeleted() throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public boolean rowInserted() throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public boolean rowUpdated() throws SQLException {
		throw new SQLException(" CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void setFetchDirection(int direction) throws SQLException {
		throw new SQLException(" Cursors not supported in CRMIIConnector ");
	}

	@Override
	public void setFetchSize(int rows) throws SQLException {
		throw new SQLException(" Cursors not supported in CRMIIConnector ");
	}

	/**
	 * This method and each update method after it, through updateTimestamp, throw SQLException
	 * without changing any row.
	 */
	@Override
	public void updateArray(int columnIndex, Array x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateArray(String columnName, Array x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x, int length)
			throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateAsciiStream(String columnName, InputStream x, int length)
			throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x, int length)
			throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateBinaryStream(String columnName, InputStream x, int length)
			throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateBlob(int columnIndex, Blob x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateBlob(String columnName, Blob x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateBoolean(int columnIndex, boolean x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateBoolean(String columnName, boolean x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateByte(int columnIndex, byte x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateByte(String columnName, byte x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateBytes(int columnIndex, byte x[]) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateBytes(String columnName, byte x[]) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader reader, int length)
			throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateCharacterStream(String columnName, Reader reader, int length)
			throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateClob(int columnIndex, Clob x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set does not support update of CLOBs");
	}

	@Override
	public void updateClob(String columnName, Clob x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set does not support update of CLOBs");
	}

	@Override
	public void updateDate(int columnIndex, Date x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set does not support update of Date's");
	}

	@Override
	public void updateDate(String columnName, Date x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set does not support update of Date's");
	}

	@Override
	public void updateDouble(int columnIndex, double x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set does not support update of Double's");
	}

	@Override
	public void updateDouble(String columnName, double x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set does not support update of Double's");
	}

	@Override
	public void updateFloat(int columnIndex, float x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set does not support update of Float's");
	}

	@Override
	public void updateFloat(String columnName, float x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set does not support update of Float's");
	}

	@Override
	public void updateInt(int columnIndex, int x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set does not support update of Integer");
	}

	@Override
	public void updateInt(String columnName, int x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set does not support update of Integer");
	}

	@Override
	public void updateLong(int columnIndex, long x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set does not support update of Long");
	}

	@Override
	public void updateLong(String columnName, long x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set does not support update of Long");
	}

	@Override
	public void updateNull(int columnIndex) throws SQLException {
		throw new SQLException("CRMIIConnector Result set does not support update of NULL");
	}

	@Override
	public void updateNull(String columnName) throws SQLException {
		throw new SQLException("CRMIIConnector Result set does not support update of NULL");
	}

	@Override
	public void updateObject(int columnIndex, Object x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set does not support update of Object");
	}

	@Override
	public void updateObject(String columnName, Object x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set does not support update of Object");
	}

	@Override
	public void updateObject(int columnIndex, Object x, int scale) throws SQLException {
		throw new SQLException("CRMIIConnector Result set does not support update of Object");
	}

	@Override
	public void updateObject(String columnName, Object x, int scale) throws SQLException {
		throw new SQLException("CRMIIConnector Result set does not support update of Object");
	}

	@Override
	public void updateRef(int columnIndex, Ref x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set does not support update of Ref");
	}

	@Override
	public void updateRef(String columnName, Ref x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set does not support update of Ref");
	}

	@Override
	public void updateRow() throws SQLException {
		throw new SQLException("CRMIIConnector Result set does not support update of Row");
	}

	@Override
	public void updateShort(int columnIndex, short x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set does not support update of Short");
	}

	@Override
	public void updateShort(String columnName, short x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set does not support update of Short");
	}

	@Override
	public void updateString(int columnIndex, String x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set does not support update of String");
	}

	@Override
	public void updateString(String columnName, String x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set does not support update of String");
	}

	@Override
	public void updateTime(int columnIndex, Time x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set does not support update of Time");
	}

	@Override
	public void updateTime(String columnName, Time x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set does not support update of Time");
	}

	@Override
	public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set does not support update of Timestamp");
	}

	@Override
	public void updateTimestamp(String columnName, Timestamp x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set does not support update of Timestamp");
	}

	/**
	 * Tests the last-read column again against the row under the cursor now, instead of storing a
	 * flag, so moving the cursor between a getter and wasNull gives the answer for the new row. A
	 * getter that returned 0 for an empty value or for the type's MII null marker makes this true.
	 */
	@Override
	public boolean wasNull() throws SQLException {
		int colpos = columnPosition;
		// 0 means no getter has run yet on this result set.
		if (columnPosition == 0) {
			return false;
		}
		return isNull(colpos);
	}

	/**
	 * Returns the list entry at position, or null when the cursor is off the rows. An exception
	 * from rows.get, as on an empty set where both off-row checks answer false, is traced and also
	 * yields null.
	 */
	private ArrayList<VariantData> getCurrentRow() {
		try {
			if (isBeforeFirst() || isAfterLast()) {
				return null;
			} else {
				return rows.get(position);
			}
		} catch (Exception ex) {
			tracerInst.traceError(ex.getMessage());
			return null;
		}
	}

	/**
	 * Empty values and the MII null marker for the column type count as null.
	 */
	public boolean isNull(int columnIndex) throws SQLException {
		// Null and empty strings are caught first; only non-empty text reaches
		// ResultSetUtil.isMIINullValue together with the column's type from the metadata. A
		// DataConversionException from stringValue counts as not null, so the calling getter goes
		// on to its own read of the value.
		try {
			String value = "";
			int nType = 0;
			value = getCurrentRow().get(columnIndex - 1).stringValue();
			// equalsIgnoreCase("") matches only the empty string.
			if (value == null || value.equalsIgnoreCase(""))
				return true;
			nType = rsmetadata.getColumnType(columnIndex);
			return (ResultSetUtil.isMIINullValue(nType, value));
		} catch (DataConversionException e) {
			return false;
		}
	}

	/**
	 * Resolves the name through the metadata first, so the null test applies to the same cell the
	 * index overload would read.
	 */
	public boolean isNull(String columnName) throws SQLException {
		return isNull(rsmetadata.findColumnByName(columnName));
	}

	@Override
	public int getHoldability() throws SQLException {
		throw new SQLException("CRMIIConnector Result Set does not support CURSORS");
	}

	/**
	 * The N-variant, RowId and SQLXML getters return null without reading the row or setting
	 * columnPosition.
	 */
	@Override
	public Reader getNCharacterStream(int columnIndex) throws SQLException {
		return null;
	}

	@Override
	public Reader getNCharacterStream(String columnLabel) throws SQLException {
		return null;
	}

	@Override
	public NClob getNClob(int columnIndex) throws SQLException {
		throw new SQLException("NCLOB not supported");
	}

	@Override
	public NClob getNClob(String columnLabel) throws SQLException {
		throw new SQLException("NCLOB not supported");
	}

	@Override
	public String getNString(int columnIndex) throws SQLException {
		return null;
	}

	@Override
	public String getNString(String columnLabel) throws SQLException {
		return null;
	}

	@Override
	public RowId getRowId(int columnIndex) throws SQLException {
		return null;
	}

	@Override
	public RowId getRowId(String columnLabel) throws SQLException {
		return null;
	}

	@Override
	public SQLXML getSQLXML(int columnIndex) throws SQLException {
		return null;
	}

	@Override
	public SQLXML getSQLXML(String columnLabel) throws SQLException {
		return null;
	}

	/**
	 * close does nothing, so this stays false for the whole life of the object.
	 */
	@Override
	public boolean isClosed() throws SQLException {
		return false;
	}

	/**
	 * The stream, reader, NClob, NString, RowId and SQLXML update forms below also throw
	 * SQLException without changing any row.
	 */
	@Override
	public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateBlob(int columnIndex, InputStream x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateBlob(String columnLabel, InputStream x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateClob(int columnIndex, Reader x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateClob(String columnLabel, Reader x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateClob(String columnLabel, Reader x, long length) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateNClob(int columnIndex, NClob x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateNClob(String columnLabel, NClob x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");		
	}

	@Override
	public void updateNClob(int columnIndex, Reader x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");		
	}

	@Override
	public void updateNClob(String columnLabel, Reader x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");			
	}

	@Override
	public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateNClob(String columnLabel, Reader x, long length) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
		
	}

	@Override
	public void updateNString(int columnIndex, String x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateNString(String columnLabel, String x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");		
	}

	@Override
	public void updateRowId(int columnIndex, RowId x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateRowId(String columnLabel, RowId x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");		
	}

	@Override
	public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
	}

	@Override
	public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
		throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");		
	}

	/**
	 * Wrapping is not supported: isWrapperFor returns false and unwrap returns null for any
	 * interface.
	 */
	@Override
	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}

	@Override
	public <T> T unwrap(Class<T> iface) throws SQLException {
		return null;
	}

	/**
	 * The Class-typed getObject forms return null without reading the row or recording the column.
	 */
	@Override
	public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
		return null;
	}

	@Override
	public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
		return null;
	}

}
