/*
 * Exposes rows and columns taken from a DOM document through XMLUtilities as a read-only,
 * scrollable JDBC ResultSet. The constructor turns the column definitions into an
 * XMLResultSetMetaData and the row elements into an array, and an integer cursor then indexes that
 * array: -1 means before the first row, 0 to length-1 a current row, and length after the last.
 * Each getter that reads data first asks isNull, directly or through another getter; isNull reads
 * the current row's raw text through getRowValue and judges it against the column's type, and the
 * text is then parsed with Java parsers or TimeUtilities. Name-based methods resolve the name to a
 * 1-based index through the metadata and delegate to the index form, and getRowValue records that
 * index so wasNull can re-check the last column read. Update, insert, delete, holdability and
 * cursor-name calls trace an error and throw SQLException, while the national-character, RowId,
 * SQLXML and class-typed getters return null without reading.
 */
package com.sap.xmii.bobj.crystal.jdbc;

import com.sap.xmii.bobj.crystal.util.ResultSetUtil;
import com.sap.xmii.bobj.crystal.util.TimeUtilities;
import com.sap.xmii.bobj.crystal.util.Tracer;
import com.sap.xmii.bobj.crystal.util.XMLUtilities;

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
import java.util.Calendar;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class XMLResultSet implements java.sql.ResultSet {

    /**
     * getFetchSize reports this constant, and setFetchSize throws for every argument, so the
     * reported value can never change.
     */
    public static final int FETCHSIZE = 25;  //Fetchsize is not implemented
    /**
     * Cursor index into rows: -1 is before the first row, rows.length is after the last, and
     * anything between is the current row; for 3 rows the valid current positions are 0, 1 and 2,
     * and getRow reports position + 1.
     */
    private int position = -1;
    /**
     * 1-based index of the last column passed to getRowValue, which every reading getter and
     * isNull sets; 0 means no column has been read yet, and wasNull then answers false.
     */
    private int columnPosition = 0;

    /**
     * Held only to hand back from getStatement; nothing else in this class reads it.
     */
    private XMLStatement statement;

    /**
     * Row elements set once by the constructor; every cursor method compares position against
     * rows.length, so this array's length defines the valid cursor range.
     */
    private Element[] rows = null;

    /**
     * Column names and types for this result; turns column names into 1-based indices and supplies
     * the column type that isNull and getObject need.
     */
    private XMLResultSetMetaData rsmetadata;

    /**
     * Shared tracer; failures are logged through it before each SQLException is thrown.
     */
    private Tracer tracerInst = Tracer.getInstance();

    /**
     * Scratch slot for the message of the most recent failure; each failing method overwrites it,
     * traces it and passes it to the exception, so it never keeps more than the last message.
     */
    private String errorMsgForException = "";
    //Creates a result set with no columns and no rows
    public static XMLResultSet EmptyResultSet(XMLStatement stat) {
        // Reuses the normal constructor, so an empty result is read by the same XMLUtilities calls
        // as a populated one.
        Document doc = XMLUtilities.defineEmptyRowsetAndColumnsIllumDoc();
        return new XMLResultSet(stat, doc);
    }

    /**
     * getConcurrency returns this value, consistent with every update method throwing.
     */
    public static int DefaultConcurrency() {
        return ResultSet.CONCUR_READ_ONLY;
    }

    /**
     * Static default for holdability; the instance method getHoldability below throws instead of
     * returning it.
     */
    public static int DefaultHoldability() {
        return ResultSet.CLOSE_CURSORS_AT_COMMIT;
    }

    /**
     * Same constant that getType returns; absolute, relative, previous, first and last all scroll
     * over the rows held in memory.
     */
    public static int DefaultType() {
        return ResultSet.TYPE_SCROLL_INSENSITIVE;
    }

    /**
     * Reads columns and rows from the document once, up front, so the document is not consulted
     * again afterwards; the cursor starts before the first row because position starts at -1.
     */
    public XMLResultSet(XMLStatement stat, Document illumDoc) {
        tracerInst.traceDebug("XMLResultSet:Constructor.");
        statement = stat;

        // Metadata is built before the rows array; both come from the same document passed in.
        rsmetadata = new XMLResultSetMetaData(XMLUtilities.getColumnsFromFirstRowset(illumDoc));
        rows = XMLUtilities.getRowsFromFirstRowset(illumDoc);

    }

    @Override
    public boolean first() throws SQLException {

        // On an empty result the cursor is left where it was and false is returned; otherwise it
        // jumps to index 0 from any position, including after the last row.
        if (rows.length == 0) {
            return false;
        }
        position = 0;
        return true;
    }

    @Override
    public boolean last() throws SQLException {
        // Mirrors first: with 4 rows the cursor becomes index 3; an empty result leaves the cursor
        // unchanged and returns false.
        if (rows.length == 0) {
            return false;
        }
        position = rows.length - 1;
        return true;
    }

    @Override
    public void moveToCurrentRow() throws SQLException {
        //Must be CONCUR_UPDATABLE
        errorMsgForException = "Cursors not supported in CRMIIConnector";
        // Traced before throwing so the failure appears in the trace even when the caller swallows
        // the exception.
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }

    @Override
    public void moveToInsertRow() throws SQLException {

        // Throws like moveToCurrentRow; there is no insert row because the rows array is never
        // modified after construction.
        errorMsgForException = "Cursors not supported in CRMIIConnector";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }

    /**
     * Converts the 0-based cursor to JDBC's 1-based row number: index 2 gives 3. Before the first
     * row it gives 0, and after afterLast on 5 rows it gives 6, since position is then
     * rows.length.
     */
    @Override
    public int getRow() throws SQLException {
        //(+1)-->Base index is 0 for RowSet
        return (position+1);
    }

    @Override
    public boolean previous() throws SQLException {

        // Refuses to move on an empty result or when already before the first row. Otherwise it
        // steps back one: from index 0 it lands on -1 and returns false, and from after the last
        // row (rows.length) it lands on the last row and returns true.
        if (rows.length == 0 || (position <= -1)) {
            return false;
        }
        position--;
        return position >= 0;
    }

    /**
     * Rows are read into memory once in the constructor, so there is nothing to reload; the call
     * leaves both cursor and data untouched.
     */
    @Override
    public void refreshRow() throws SQLException {
        //Can be ignored
    }

    @Override
    public boolean absolute(int row) throws SQLException {

        // A positive row is 1-based from the start: with 5 rows, absolute(2) sets position 1,
        // while absolute(7) parks the cursor at rows.length, after the last row, and returns
        // false.
        if (row > 0) {
            if (row > rows.length) {
                position = rows.length; // case when (Afterlast index is rows.length)
                return false; // due to incorrect input row, return false
            }

            position = row-1;
            return true;
        } else if (row == 0) {
            // Row 0 means before the first row, reported as false because no row is then current.
            position = -1; // case when (Beforefirst index is -1)
            return false;
        } else { //Absolute(-arg) case

            // A negative row counts back from the end: with 5 rows absolute(-1) gives 5 + -1 = 4,
            // the last row, while absolute(-6) asks for more rows than exist and parks the cursor
            // before the first row.
            if (Math.abs(row) > rows.length) {
                position = -1;
                return false; // due to incorrect input row, return false
            }

            position = rows.length + row; // adding because row is -ve
            return true;
        }
    }

    @Override
    public boolean relative(int row) throws SQLException {
        // A relative move needs a current row to start from, so a cursor before the first or after
        // the last row throws instead of moving.
        if (isBeforeFirst() || isAfterLast()) {
            errorMsgForException = "Relative positioning not possible if no current row exists";
            tracerInst.traceError(errorMsgForException);
            throw new SQLException(errorMsgForException);
        }

        // Overshooting is clamped: with 5 rows at index 2, relative(3) gives 5, which isAfterLast
        // detects, so the cursor is set to exactly rows.length and false is returned.
        if (row > 0) {
            position = position + row ;
            if (isAfterLast()) // case when the after last position is reached
            {
                position = rows.length;
                return false; // due to incorrect input row, return false
            }
            return true;
        } else if (row == 0) {
            //relative(0) --> do not change position, return true
            return true;
        } else {
            //relative(-arg) case
            position = position + row; //Because row is -ve
            // Undershooting is clamped the same way: at index 2, relative(-4) gives -2, which is
            // reset to -1 and reported as false.
            if(isBeforeFirst()) //case before first index is reached
            {
                position  = -1;
                return false; //due to incorrect input row, return false
            }
            return true;
        }
    }

    @Override
    public boolean rowDeleted() throws SQLException {
        // Row change detection is not offered; rowDeleted, rowInserted and rowUpdated all throw
        // SQLException.
        errorMsgForException = "CRMIIConnector Result set is CONCUR_READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }

    @Override
    public boolean rowInserted() throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is CONCUR_READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }

    @Override
    public boolean rowUpdated() throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is CONCUR_READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }

    @Override
    public void setFetchDirection(int direction) throws SQLException {
        // Every direction is refused, including FETCH_FORWARD, the value getFetchDirection
        // reports.
        errorMsgForException = "CRMIIConnector Result set is CONCUR_READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }

    @Override
    public void setFetchSize(int rows) throws SQLException {
        // Every size is refused, so getFetchSize keeps reporting FETCHSIZE.
        errorMsgForException = "CRMIIConnector Result set is CONCUR_READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }

    /**
     * Gives the element at the cursor, or null when the cursor is before the first or after the
     * last row; getRowValue relies on that null to return a null value rather than indexing past
     * the array.
     */
    private Element getCurrentRow() {
        try {
            if (isBeforeFirst() || isAfterLast()) {
                return null;
            }
            return rows[position];
        } catch (SQLException sqlex) {
            errorMsgForException = "Exception while retreiving the current row";
            tracerInst.traceError(errorMsgForException);
            return null;
        }
    }

    //Implemented SQL traversal methods
    //Methods below act on the current row.
    @Override
    public boolean next() throws SQLException {

        // Advances only while a later row exists: with 3 rows, calls from -1 land on 0, 1 and 2,
        // and the fourth call returns false with the cursor still on index 2, not after the last
        // row.
        if (rows.length == 0 || (position >= rows.length - 1)) {
            return false;
        }
        position++;

        return true;
    }

    @Override
    public boolean isFirst() throws SQLException {

        // Compares only the index, so it is true exactly while the cursor is on index 0.
        if (position == 0) {
            return true;
        }
        return false;
    }

    @Override
    public boolean isBeforeFirst() throws SQLException {
        // By definition, if position == -1 implies we are at the front.
        // Edge case when the resultset has zero rows, so can't treat it as being at the front
        if (rows.length == 0) {
            return false;
        }
        // Any negative index counts as before the first row, although the positioning methods here
        // only ever set -1.
        if (position <= -1) {
            return true;
        }

        return false;
    }

    @Override
    public void beforeFirst() throws SQLException {
        // Sets -1 whatever the row count, so a following next() lands on index 0 when rows exist.
        position = -1;
    }

    @Override
    public boolean isAfterLast() throws SQLException {
        // By definition, if position == rows array length implies we are at the end.
        // Edge case when the resultset has zero rows, so can't treat it as being at the end
        if (rows.length == 0) {
            return false;
        }
        // Indices at or above rows.length count as after the last row; absolute, relative and
        // afterLast set exactly rows.length.
        if (position >= rows.length) {
            return true;
        }
        return false;
    }

    @Override
    public void cancelRowUpdates() throws SQLException {
        // There are no pending row updates to cancel, because every update method throws before
        // changing anything.
        errorMsgForException = "CRMIIConnector Result set is CONCUR_READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }

    /**
     * getWarnings always returns null, so there is nothing to clear.
     */
    @Override
    public void clearWarnings() throws SQLException {
        //Stub implementation
    }

    @Override
    public void insertRow() throws SQLException {
        // Insertion is refused for the same reason as the update methods; the rows array is fixed
        // at construction.
        errorMsgForException = "Insert is not possible, since the Result set is CONCUR_READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }

    @Override
    public void updateRow() throws SQLException {
        // Traces and throws with the same text it stores in errorMsgForException.
        errorMsgForException = "CRMIIConnector Result set is CONCUR_READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException("CRMIIConnector Result set is CONCUR_READ_ONLY");
    }

    @Override
    public void afterLast() throws SQLException {

        // Sets the index to rows.length; on an empty result that is 0, which isAfterLast still
        // reports as false because it checks for zero rows first.
        position = rows.length;

    }

    @Override
    public int getConcurrency() throws SQLException {
        // Delegates to the static default so both report CONCUR_READ_ONLY.
        return DefaultConcurrency();
    }

    @Override
    public int getType() throws SQLException {
        // Returns the same constant as DefaultType, written out directly rather than through that
        // method.
        return ResultSet.TYPE_SCROLL_INSENSITIVE;
    }

    @Override
    public boolean isLast() throws SQLException {
        // Compares the index with rows.length - 1 only; with 4 rows it is true at index 3 and
        // false before or after it.
        if (position == rows.length - 1) {
            return true;
        }
        return false;

    }

    @Override
    public int getFetchDirection() throws SQLException {
        // Reported regardless of the scrolling calls made, since setFetchDirection refuses every
        // change.
        return ResultSet.FETCH_FORWARD;
    }

    @Override
    public int getFetchSize() throws SQLException {
        return FETCHSIZE;
    }

    @Override
    public Statement getStatement() throws SQLException {
        // Hands back the statement passed to the constructor or to EmptyResultSet.
        return statement;
    }

    @Override
    public String getCursorName() throws SQLException {
        // Named cursors are refused, in line with positioned updates being refused.
        errorMsgForException = "Cursors not supported by CRMIIConnector";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }

    /**
     * Central read path: fetches the current row, records the 1-based column for wasNull, and
     * subtracts one because XMLUtilities takes a 0-based index, so column 1 reads index 0. Returns
     * null when no row is current.
     */
    private String getRowValue(int columnIndex) {
        String resu = null;
        Element row;
        row = getCurrentRow();
        // Recorded before the null check, so wasNull refers to the column asked for even when no
        // row is current.
        columnPosition = columnIndex;
        if (row != null) {
            resu = XMLUtilities.getRowElementValue(row, columnIndex - 1);
        }
        return resu;
    }

    @Override
    public String getString(int columnIndex) throws SQLException {
        String resu = null;
        // isNull reads the value once and getRowValue reads it again; text judged null comes back
        // as null instead of as its raw text.
        if(!isNull(columnIndex) ) {
            resu = getRowValue(columnIndex);
        }
        return resu;
    }

    @Override
    public String getString(String columnName) throws SQLException {
        // The name is traced at debug level, then resolved through the metadata, so matching
        // follows whatever rules findColumnByName applies.
        tracerInst.traceDebug("XMLResultSet:getString() " + columnName);
        return getString(rsmetadata.findColumnByName(columnName));
    }

    @Override
    public Time getTime(int columnIndex) throws SQLException {
        // Text judged null never reaches TimeUtilities; this overload passes a null Calendar,
        // while the overload below forwards the caller's.
        if(isNull(columnIndex) ) return null;
        return TimeUtilities.getTime(getRowValue(columnIndex), null);
    }

    @Override
    public Time getTime(String columnName) throws SQLException {
        return getTime(rsmetadata.findColumnByName(columnName));
    }

    /**
     * Same path as getTime(int) but hands the caller's calendar to TimeUtilities, which does the
     * parsing.
     */
    @Override
    public Time getTime(int columnIndex, Calendar cal) throws SQLException {
        if(isNull(columnIndex) ) return null;
        return TimeUtilities.getTime(getRowValue(columnIndex), cal);
    }

    @Override
    public Time getTime(String columnName, Calendar cal) throws SQLException {
        return getTime(rsmetadata.findColumnByName(columnName), cal);
    }

    @Override
    public Timestamp getTimestamp(int columnIndex) throws SQLException {
        // Parsing is done by TimeUtilities; this method only filters values judged null and passes
        // no Calendar.
        if(isNull(columnIndex) ) return null;
        return TimeUtilities.getTimestamp(getRowValue(columnIndex), null);
    }

    @Override
    public Timestamp getTimestamp(String columnName) throws SQLException {
        return getTimestamp(rsmetadata.findColumnByName(columnName));
    }

    @Override
    public Timestamp getTimestamp(int columnIndex, Calendar cal) throws SQLException {
        // Same as getTimestamp(int) except that the caller's Calendar is forwarded to
        // TimeUtilities.
        if(isNull(columnIndex) ) return null;
        return TimeUtilities.getTimestamp(getRowValue(columnIndex), cal);
    }

    @Override
    public Timestamp getTimestamp(String columnName, Calendar cal) throws SQLException {
        return getTimestamp(rsmetadata.findColumnByName(columnName), cal);
    }

    @Override
    public boolean wasNull() throws SQLException {

        //Normally, the gets are called and then wasNull() is called immediately after. So this logic is applicable
        //So the columnPosition used in wasNull() is the last used one in 'get'
        int colpos = columnPosition;
        if (columnPosition == 0) {
            return false; //No gets have been called.
        }
        // Re-runs isNull on the recorded column against the current row, so moving the cursor
        // between a get and wasNull changes the answer; isNull also rewrites columnPosition
        // through getRowValue, to the same value.
        return isNull(colpos);
    }

    @Override
    public Object getObject(String columnName, Map map) throws SQLException {
        // The raw Map argument matches getObject(int, Map<String, Class<?>>), which returns null,
        // so this overload yields null after resolving the name.
        return getObject(rsmetadata.findColumnByName(columnName), map);
    }

    @Override
    public Object getObject(int columnIndex) throws SQLException {

        // Nulls are filtered first so the primitive getters below never turn a null into 0.
        if(isNull(columnIndex)) return null;

        // The column's JDBC type from the metadata is mapped to a Java class name, and only four
        // names get typed results: for a column mapped to java.lang.Integer, text "42" becomes
        // Integer 42, while any class name not tested here comes back as the String.
        int nType = rsmetadata.getColumnType(columnIndex);
        String className = XMLResultSetMetaData.getClassNameForInternalJDBCType(nType);
        if(className.equals("java.lang.Integer")){
            return new Integer(getInt(columnIndex));
        }
        if(className.equals("java.lang.Long")){
            return new Long(getLong(columnIndex));
        }
        if(className.equals("java.lang.Double")){
            return new Double(getDouble(columnIndex));
        }

        // Columns mapped to java.sql.Timestamp go through getTimestamp, which parses with no
        // Calendar.
        if(className.equals("java.sql.Timestamp")){
            return getTimestamp(columnIndex);
        }

        //String in all other cases
        return getString(columnIndex);
    }

    @Override
    public Object getObject(String columnName) throws SQLException {
        return getObject(rsmetadata.findColumnByName(columnName));
    }

    @Override
    public boolean getBoolean(String columnName) throws SQLException {
        return getBoolean(rsmetadata.findColumnByName(columnName));
    }

    @Override
    public boolean getBoolean(int columnIndex) throws SQLException {
        // A value judged null yields false, the JDBC default for a null boolean.
        if(isNull(columnIndex) ) return false;

        String sResult = getRowValue(columnIndex);

        // Only the text true in any letter case gives true; "TRUE" and "True" do, while "1", "yes"
        // or "Y" give false.
        if(sResult.equalsIgnoreCase("true"))
        {
            return true;
        }
        return false;
    }

    @Override
    public byte[] getBytes(int columnIndex) throws SQLException {
        // The text is encoded as UTF-8, so a value of "é" yields two bytes; values judged null
        // return null rather than an empty array.
        if(isNull(columnIndex) ) return null;

        try {
            return getRowValue(columnIndex).getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new SQLException(ex);
        }
    }

    @Override
    public byte[] getBytes(String columnName) throws SQLException {
        return getBytes(rsmetadata.findColumnByName(columnName));
    }

    @Override
    public InputStream getUnicodeStream(int columnIndex) throws SQLException {
        // Wraps the UTF-8 bytes from getBytes in an in-memory stream; nothing is streamed from the
        // document.
        if(isNull(columnIndex) ) return null;

        return new ByteArrayInputStream(getBytes(columnIndex));
    }

    @Override
    public InputStream getUnicodeStream(String columnName) throws SQLException {
        return getUnicodeStream(rsmetadata.findColumnByName(columnName));
    }

    @Override
    public byte getByte(int columnIndex) throws SQLException {
        String sResult = "";
        try {
            // A value judged null is parsed as "0", so the result is 0; other text must fit a
            // signed byte, so "127" works while "128" or "abc" raise NumberFormatException, which
            // is rethrown as SQLException naming the text.
            if(isNull(columnIndex) ) {
                sResult = "0";
            }
            else {
                sResult = getRowValue(columnIndex);
            }
            return Byte.parseByte(sResult);
        } catch (NumberFormatException nfex) {
            errorMsgForException = "Get Byte failed on " + sResult;
            // Traced at debug level, unlike most failures in this class, which use traceError.
            tracerInst.traceDebug(errorMsgForException);
            throw new SQLException(errorMsgForException, nfex);
        }
    }

    @Override
    public byte getByte(String columnName) throws SQLException {
        return getByte(rsmetadata.findColumnByName(columnName));
    }

    @Override
    public Reader getCharacterStream(int columnIndex) throws SQLException {
        // Builds a StringReader over the whole value already held in memory.
        if(isNull(columnIndex) ) return null;
        String sResu = getRowValue(columnIndex);
        StringReader reader = new StringReader(sResu);
        return reader;
    }

    @Override
    public Reader getCharacterStream(String columnName) throws SQLException {
        return getCharacterStream(rsmetadata.findColumnByName(columnName));
    }

    @Override
    public Date getDate(int columnIndex) throws SQLException {
        // Text judged null returns null; the rest is parsed by TimeUtilities with no Calendar.
        if(isNull(columnIndex) ) return null;
        return TimeUtilities.getDate(getRowValue(columnIndex), null);
    }

    @Override
    public Date getDate(String columnName) throws SQLException {
        return getDate(rsmetadata.findColumnByName(columnName));
    }

    @Override
    public Date getDate(int columnIndex, Calendar cal) throws SQLException {
        // Same as getDate(int) but the caller's calendar is forwarded to TimeUtilities.
        if(isNull(columnIndex) ) return null;
        return TimeUtilities.getDate(getRowValue(columnIndex), cal);
    }

    @Override
    public Date getDate(String columnName, Calendar cal) throws SQLException {
        return getDate(rsmetadata.findColumnByName(columnName), cal);
    }

    @Override
    public int getInt(String columnName) throws SQLException {
        return getInt(rsmetadata.findColumnByName(columnName));
    }

    @Override
    public int getInt(int columnIndex) throws SQLException {
        // Zero stands for a value judged null; other text goes straight to Integer.parseInt, so
        // "12" gives 12, while non-numeric or decimal text such as "1.5" throws
        // NumberFormatException, which is not wrapped in SQLException.
        if(isNull(columnIndex) ) return 0;
        return Integer.parseInt(getRowValue(columnIndex));
    }

    @Override
    public short getShort(int columnIndex) throws SQLException {
        // Same as getInt but limited to the short range, so "40000" throws NumberFormatException.
        if(isNull(columnIndex) ) return 0;
        return Short.parseShort(getRowValue(columnIndex));
    }

    @Override
    public short getShort(String columnName) throws SQLException {
        return getShort(rsmetadata.findColumnByName(columnName));
    }

    @Override
    public float getFloat(String columnName) throws SQLException {
        return getFloat(rsmetadata.findColumnByName(columnName));
    }

    @Override
    public float getFloat(int columnIndex) throws SQLException {
        // Reuses getDouble, so a value judged null gives 0.0f and parsing follows
        // Double.parseDouble; the double is then narrowed, so "0.1" becomes the nearest float.
        return (new Float(getDouble(columnIndex))).floatValue();
    }

    @Override
    public double getDouble(String columnName) throws SQLException {
        return getDouble(rsmetadata.findColumnByName(columnName));
    }

    @Override
    public double getDouble(int columnIndex) throws SQLException {
        // Accepts anything Double.parseDouble does, including exponent forms such as "1e3", which
        // gives 1000.0.
        if(isNull(columnIndex)) return 0;
        return Double.parseDouble(getRowValue(columnIndex));
    }

    @Override
    public long getLong(String columnName) throws SQLException {
        return getLong(rsmetadata.findColumnByName(columnName));
    }

    @Override
    public long getLong(int columnIndex) throws SQLException {
        if(isNull(columnIndex)) return 0;
        // Like getInt with the long range; "1.0" still fails because Long.parseLong takes only
        // integer text.
        return Long.parseLong(getRowValue(columnIndex));
    }

    @Override
    public URL getURL(int columnIndex) throws SQLException {
        if(isNull(columnIndex) ) return null;
        // The raw text must form a URL that java.net.URL accepts; on failure the message includes
        // the text, read again through getString.
        try {
            return new URL(getRowValue(columnIndex));
        } catch (MalformedURLException mfex) {
            errorMsgForException = "Invalid URL in " + getString(columnIndex);
            tracerInst.traceError(errorMsgForException);
            throw new SQLException(errorMsgForException, mfex);
        }
    }

    @Override
    public SQLWarning getWarnings() throws SQLException {
        //Return null, since the driver does not implement warnings currently
        return null;
    }

    @Override
    public URL getURL(String columnName) throws SQLException {
        return getURL(rsmetadata.findColumnByName(columnName));
    }

    @Override
    public ResultSetMetaData getMetaData() throws SQLException {
        // The same metadata object is returned on every call, built once in the constructor.
        return rsmetadata;
    }

    @Override
    public int findColumn(String columnName) throws SQLException {
        // Resolves to the 1-based index every index-based getter expects.
        return rsmetadata.findColumnByName(columnName);
    }

    @Override
    public void deleteRow() throws SQLException {
        // Deletion is refused; the rows array is never shortened.
        errorMsgForException = "CRMIIConnector ResultSet Contents are only READ-ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }

    /**
     * Since close does nothing and isClosed reports false, the rows stay readable after close.
     */
    @Override
    public void close() throws SQLException {
        //Stub implementation.
    }

    @Override
    public BigDecimal getBigDecimal(String columnName) throws SQLException {
        // Goes through the double value, and new BigDecimal(double) keeps its binary expansion:
        // text "0.1" becomes 0.1000000000000000055511151231257827021181583404541015625 rather than
        // 0.1.
        if(isNull(columnName) ) return null;
        return new BigDecimal(getDouble(columnName));
    }

    @Override
    public BigDecimal getBigDecimal(int columnIndex) throws SQLException {
        // Same conversion as the name overload, so decimal text may gain trailing binary digits.
        if(isNull(columnIndex) ) return null;
        return new BigDecimal(getDouble(columnIndex));
    }

    @Override
    public BigDecimal getBigDecimal(String columnName, int scale) throws SQLException {
        if(isNull(columnName) ) return null;
        // BigDecimal.valueOf uses the double's decimal string, so "0.1" stays 0.1; ROUND_UP then
        // rounds away from zero, so "2.341" at scale 2 gives 2.35 and "-2.341" gives -2.35.
        BigDecimal deci = BigDecimal.valueOf(getDouble(columnName));
        return deci.setScale(scale, BigDecimal.ROUND_UP);
    }

    @Override
    public BigDecimal getBigDecimal(int columnIndex, int scale) throws SQLException {
        if(isNull(columnIndex) ) return null;
        // Same rounding as the name overload: "2.341" at scale 2 gives 2.35.
        BigDecimal deci = BigDecimal.valueOf(getDouble(columnIndex));
        return deci.setScale(scale, BigDecimal.ROUND_UP);
    }

    @Override
    public InputStream getAsciiStream(String columnName) throws SQLException {
        return getAsciiStream(rsmetadata.findColumnByName(columnName));
    }

    @Override
    public InputStream getAsciiStream(int columnIndex) throws SQLException {
        if(isNull(columnIndex) ) return null;
        //TODO: Check Encoding semantic and operation intent.
        try {
            // Encodes with US-ASCII, so characters outside that set cannot be represented one to
            // one; getCharacterStream keeps them as text.
            return new ByteArrayInputStream(getRowValue(columnIndex).getBytes("US-ASCII"));
        } catch (UnsupportedEncodingException unecex) {
            // US-ASCII is a standard charset every Java platform supports, so this branch only
            // satisfies the checked exception.
            errorMsgForException = "US-ASCII encoding not supported";
            tracerInst.traceError(errorMsgForException);
            throw new SQLException(errorMsgForException, unecex);
        }
    }

    /**
     * Public helper beyond the ResultSet interface that the reading getters call first: it reads
     * the raw text, looks up the column type, and lets ResultSetUtil.isMIINullValue decide by
     * both; reading through getRowValue also sets columnPosition, which wasNull depends on.
     */
    public boolean isNull(int columnIndex)
            throws SQLException {
        String value = this.getRowValue(columnIndex);
        int nType = rsmetadata.getColumnType(columnIndex);
        return ResultSetUtil.isMIINullValue(nType, value);
    }

    public boolean isNull(String columnName)
            throws SQLException {
        // Resolves the name first so the test runs on the same 1-based index the index overload
        // uses.
        return isNull(rsmetadata.findColumnByName(columnName));
    }

    //Not yet implemented
    @Override
    public Array getArray(int columnIndex) throws SQLException {
        // Throws for every column; the name overload resolves the name first and then reaches this
        // throw.
        errorMsgForException = "Array types not supported in CRMII Connector";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);

    }

    @Override
    public Array getArray(String columnName) throws SQLException {
        return getArray(rsmetadata.findColumnByName(columnName));
    }

    @Override
    public Clob getClob(int columnIndex) throws SQLException {
        // Large text values are refused as Clob; getString and getCharacterStream give the same
        // text.
        errorMsgForException = "Clob  not supported";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }

    @Override
    public Clob getClob(String columnName) throws SQLException {
        return getClob(rsmetadata.findColumnByName(columnName));
    }

    @Override
    public InputStream getBinaryStream(int columnIndex) throws SQLException {
        // Binary streams are refused even though the value is text; getAsciiStream and
        // getUnicodeStream give byte streams of it.
        errorMsgForException = "Binary streams not supported";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }

    @Override
    public InputStream getBinaryStream(String columnName) throws SQLException {
        return getBinaryStream(rsmetadata.findColumnByName(columnName));
    }

    @Override
    public Blob getBlob(String columnName) throws SQLException {
        return getBlob(rsmetadata.findColumnByName(columnName));
    }

    @Override
    public Blob getBlob(int columnIndex) throws SQLException {
        // Blobs are refused for every column; getBytes gives the UTF-8 bytes of the text instead.
        errorMsgForException = "Blobs not supported";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }

    @Override
    public Ref getRef(int columnIndex) throws SQLException {
        // Refs are refused for every column, and the name overload ends here after resolving the
        // name.
        errorMsgForException = "Refs not supported";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }

    @Override
    public Ref getRef(String columnName) throws SQLException {
        return getRef(rsmetadata.findColumnByName(columnName));
    }

    @Override
    public void updateArray(int columnIndex, Array x) throws SQLException {
        // Every update method from here down throws; the int-length name overloads resolve the
        // name before delegating, so the read-only error only appears after that lookup.
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }

    @Override
    public void updateArray(String columnName, Array x) throws SQLException {
        // findColumnByName runs first, so whatever that lookup does with an unknown name happens
        // before the read-only error.
        updateArray(rsmetadata.findColumnByName(columnName), x);
    }

    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, int length) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }

    @Override
    public void updateAsciiStream(String columnName, InputStream x, int length) throws SQLException {
        updateAsciiStream(rsmetadata.findColumnByName(columnName), x, length);
    }

    @Override
    public void updateBigDecimal(int columnIndex, BigDecimal x) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }

    @Override
    public void updateBigDecimal(String columnName, BigDecimal x) throws SQLException {
        updateBigDecimal(rsmetadata.findColumnByName(columnName), x);
    }

    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, int length) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }

    @Override
    public void updateBinaryStream(String columnName, InputStream x, int length) throws SQLException {
        updateBinaryStream(rsmetadata.findColumnByName(columnName), x, length);
    }

    @Override
    public void updateBlob(int columnIndex, Blob x) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }

    @Override
    public void updateBlob(String columnName, Blob x) throws SQLException {
        updateBlob(rsmetadata.findColumnByName(columnName), x);
    }

    @Override
    public void updateBoolean(int columnIndex, boolean x) throws SQLException {
        // Boolean updates are refused like the others; the row text is never changed.
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }

    @Override
    public void updateBoolean(String columnName, boolean x) throws SQLException {
        updateBoolean(rsmetadata.findColumnByName(columnName), x);
    }

    @Override
    public void updateByte(int columnIndex, byte x) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }

    @Override
    public void updateByte(String columnName, byte x) throws SQLException {
        updateByte(rsmetadata.findColumnByName(columnName), x);
    }

    @Override
    public void updateBytes(int columnIndex, byte[] x) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }

    @Override
    public void updateBytes(String columnName, byte[] x) throws SQLException {
        updateBytes(rsmetadata.findColumnByName(columnName), x);
    }

    @Override
    public void updateCharacterStream(int columnIndex, Reader x, int length) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }

    @Override
    public void updateCharacterStream(String columnName, Reader x, int length) throws SQLException {
        updateCharacterStream(rsmetadata.findColumnByName(columnName), x, length);
    }

    @Override
    public void updateClob(int columnIndex, Clob x) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }

    @Override
    public void updateClob(String columnName, Clob x) throws SQLException {
        updateClob(rsmetadata.findColumnByName(columnName), x);
    }

    @Override
    public void updateDate(int columnIndex, Date x) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);

    }

    @Override
    public void updateDate(String columnName, Date x) throws SQLException {
        updateDate(rsmetadata.findColumnByName(columnName), x);
    }

    @Override
    public void updateDouble(int columnIndex, double x) throws SQLException {
        // The message names the kind of value, unlike the generic read-only text above, so the
        // trace alone shows which update was tried.
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY.Double updates not supported";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }

    @Override
    public void updateDouble(String columnName, double x) throws SQLException {
        updateDouble(rsmetadata.findColumnByName(columnName), x);
    }

    @Override
    public void updateFloat(int columnIndex, float x) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY.Float updates not supported";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }

    @Override
    public void updateFloat(String columnName, float x) throws SQLException {
        updateFloat(rsmetadata.findColumnByName(columnName), x);
    }

    @Override
    public void updateInt(int columnIndex, int x) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY.Integer updates not supported";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }

    @Override
    public void updateInt(String columnName, int x) throws SQLException {
        updateInt(rsmetadata.findColumnByName(columnName), x);
    }

    @Override
    public void updateLong(int columnIndex, long x) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY.Long updates not supported";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }

    @Override
    public void updateLong(String columnName, long x) throws SQLException {
        updateLong(rsmetadata.findColumnByName(columnName), x);
    }

    @Override
    public void updateShort(int columnIndex, short x) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY.Short updates not supported";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }

    @Override
    public void updateShort(String columnName, short x) throws SQLException {
        updateShort(rsmetadata.findColumnByName(columnName), x);
    }

    @Override
    public void updateNull(int columnIndex) throws SQLException {
        // Setting a column to null is refused as well, since nothing in the rows array is
        // writable.
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY.Updating rows with null not supported";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }

    @Override
    public void updateNull(String columnName) throws SQLException {
        updateNull(rsmetadata.findColumnByName(columnName));
    }

    @Override
    public void updateString(int columnIndex, String x) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY.String updates not supported";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }

    @Override
    public void updateString(String columnName, String x) throws SQLException {
        updateString(rsmetadata.findColumnByName(columnName), x);
    }

    @Override
    public void updateTime(int columnIndex, Time x) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY.Time updates not supported";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }

    @Override
    public void updateTime(String columnName, Time x) throws SQLException {
        updateTime(rsmetadata.findColumnByName(columnName), x);
    }

    @Override
    public void updateTimestamp(int columnIndex, Timestamp x) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY.Timestamp updates not supported";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }

    @Override
    public void updateTimestamp(String columnName, Timestamp x) throws SQLException {
        updateTimestamp(rsmetadata.findColumnByName(columnName), x);
    }

    @Override
    public void updateObject(int columnIndex, Object x, int scale) throws SQLException {
        // Both updateObject overloads refuse the change whatever the scale or object type.
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY.Object updates not supported";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }

    @Override
    public void updateObject(String columnName, Object x, int scale) throws SQLException {
        updateObject(rsmetadata.findColumnByName(columnName), x, scale);
    }

    @Override
    public void updateObject(int columnIndex, Object x) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY.Object updates not supported";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }

    @Override
    public void updateObject(String columnName, Object x) throws SQLException {
        updateObject(rsmetadata.findColumnByName(columnName), x);
    }

    @Override
    public void updateRef(int columnIndex, Ref x) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY.Ref updates not supported";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }

    @Override
    public void updateRef(String columnName, Ref x) throws SQLException {
        updateRef(rsmetadata.findColumnByName(columnName), x);
    }

    @Override
    public int getHoldability() throws SQLException {
        // Throws SQLException rather than reporting DefaultHoldability.
        errorMsgForException = "CRMIIConnector Result Set does not support CURSORS";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }

    /**
     * Returns null without consulting the row, so this getter gives null even when getString
     * returns text for the same column.
     */
    @Override
    public Reader getNCharacterStream(int columnIndex) throws SQLException {
        //Not implemented; returns null
        return null;
    }

    @Override
    public Reader getNCharacterStream(String columnLabel) throws SQLException {
        //Not implemented; returns null
        return null;
    }

    @Override
    public NClob getNClob(int columnIndex) throws SQLException {
        //Not implemented; returns null
        return null;
    }

    @Override
    public NClob getNClob(String columnLabel) throws SQLException {
        //Not implemented; returns null
        return null;
    }

    /**
     * Returns null for every column; getString reads the same text.
     */
    @Override
    public String getNString(int columnIndex) throws SQLException {
        //Not implemented; returns null
        return null;
    }

    @Override
    public String getNString(String columnLabel) throws SQLException {
        //Not implemented; returns null
        return null;
    }

    /**
     * The type map is ignored and null returned; getObject(String, Map) also ends here.
     */
    @Override
    public Object getObject(int columnIndex, Map<String, Class<?>> map) throws SQLException {
        //Not implemented; returns null
        return null;
    }

    /**
     * No row identifiers are produced; null is returned for every column.
     */
    @Override
    public RowId getRowId(int columnIndex) throws SQLException {
        //Not implemented; returns null
        return null;
    }

    @Override
    public RowId getRowId(String columnLabel) throws SQLException {
        //Not implemented; returns null
        return null;
    }

    /**
     * SQLXML values are not produced; null is returned for every column.
     */
    @Override
    public SQLXML getSQLXML(int columnIndex) throws SQLException {
        //Not implemented; returns null
        return null;
    }

    @Override
    public SQLXML getSQLXML(String columnLabel) throws SQLException {
        //Not implemented; returns null
        return null;
    }

    /**
     * close() does not change this answer.
     */
    @Override
    public boolean isClosed() throws SQLException {
        //Return False as closure is not the right semantic.
        return false;
    }

    /**
     * Not supported, since the CRMIIConnector result set is READ_ONLY.
     */
    @Override
    public void updateAsciiStream(int columnIndex, InputStream x) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }
    
    /**
     * Not supported, since the CRMIIConnector result set is READ_ONLY.
     */
    @Override
    public void updateAsciiStream(String columnLabel, InputStream x) throws SQLException {
        // Like the other long-length and stream overloads below, the label form throws directly
        // without resolving the label through the metadata.
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }
    
    /**
     * Not supported, since the CRMIIConnector result set is READ_ONLY.
     */
    @Override
    public void updateAsciiStream(int columnIndex, InputStream x, long length) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }
    
    /**
     * Not supported, since the CRMIIConnector result set is READ_ONLY.
     */
    @Override
    public void updateAsciiStream(String columnLabel, InputStream x, long length) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }
    
    //Methods specified in ResultSet that remain un-implemented by CRMIIConnector

    /**
     * Not supported, since the CRMIIConnector result set is READ_ONLY.
     */  
    @Override
    public void updateBinaryStream(int columnIndex, InputStream x) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }
    
    /**
     * Not supported, since the CRMIIConnector result set is READ_ONLY.
     */
    @Override
    public void updateBinaryStream(String columnLabel, InputStream x) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }
    
    /**
     * Not supported, since the CRMIIConnector result set is READ_ONLY.
     */
    @Override
    public void updateBinaryStream(int columnIndex, InputStream x, long length) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }
    
    /**
     * Not supported, since the CRMIIConnector result set is READ_ONLY.
     */
    @Override
    public void updateBinaryStream(String columnLabel, InputStream x, long length) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }
    
    /**
     * Not supported, since the CRMIIConnector result set is READ_ONLY.
     */
    @Override
    public void updateBlob(int columnIndex, InputStream x) throws SQLException {
        // The stream argument is never read, so the caller keeps ownership of it and must close
        // it.
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }
    
    /**
     * Not supported, since the CRMIIConnector result set is READ_ONLY.
     */
    @Override
    public void updateBlob(String columnLabel, InputStream x) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }
    
    /**
     * Not supported, since the CRMIIConnector result set is READ_ONLY.
     */
    @Override
    public void updateBlob(int columnIndex, InputStream x, long length) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }
    
    /**
     * Not supported, since the CRMIIConnector result set is READ_ONLY.
     */
    @Override
    public void updateBlob(String columnLabel, InputStream x, long length) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }
    
    /**
     * Not supported, since the CRMIIConnector result set is READ_ONLY.
     */
    @Override
    public void updateCharacterStream(int columnIndex, Reader x) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }
    
    /**
     * Not supported, since the CRMIIConnector result set is READ_ONLY.
     */
    @Override
    public void updateCharacterStream(String columnLabel, Reader x) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }
    
    /**
     * Not supported, since the CRMIIConnector result set is READ_ONLY.
     */
    @Override
    public void updateCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }
    
    /**
     * Not supported, since the CRMIIConnector result set is READ_ONLY.
     */
    @Override
    public void updateCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }
    
    /**
     * Not supported, since the CRMIIConnector result set is READ_ONLY.
     */
    @Override
    public void updateClob(int columnIndex, Reader x) throws SQLException {
        // The Reader argument is never read; the caller remains responsible for closing it.
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }
    
    /**
     * Not supported, since the CRMIIConnector result set is READ_ONLY.
     */
    @Override
    public void updateClob(String columnLabel, Reader x) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }
    
    /**
     * Not supported, since the CRMIIConnector result set is READ_ONLY.
     */
    @Override
    public void updateClob(int columnIndex, Reader x, long length) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }
    
    /**
     * Not supported, since the CRMIIConnector result set is READ_ONLY.
     */
    @Override
    public void updateClob(String columnLabel, Reader x, long length) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }
    
    /**
     * Not supported, since the CRMIIConnector result set is READ_ONLY.
     */
    @Override
    public void updateNCharacterStream(int columnIndex, Reader x) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }
    
    /**
     * Not supported, since the CRMIIConnector result set is READ_ONLY.
     */
    @Override
    public void updateNCharacterStream(String columnLabel, Reader x) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }
    
    /**
     * Not supported, since the CRMIIConnector result set is READ_ONLY.
     */
    @Override
    public void updateNCharacterStream(int columnIndex, Reader x, long length) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }
    
    /**
     * Not supported, since the CRMIIConnector result set is READ_ONLY.
     */
    @Override
    public void updateNCharacterStream(String columnLabel, Reader x, long length) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }

    /**
     * Not supported, since the CRMIIConnector result set is READ_ONLY.
     */
    @Override
    public void updateNClob(int columnIndex, NClob x) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }
    
    /**
     * Not supported, since the CRMIIConnector result set is READ_ONLY.
     */
    @Override
    public void updateNClob(String columnLabel, NClob x) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }
    
   /**
     * Not supported, since the CRMIIConnector result set is READ_ONLY.
     */
    @Override
    public void updateNClob(int columnIndex, Reader x) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }
    
   /**
     * Not supported, since the CRMIIConnector result set is READ_ONLY.
     */
    @Override
    public void updateNClob(String columnLabel, Reader x) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }
    
    /**
     * Not supported, since the CRMIIConnector result set is READ_ONLY.
     */
    @Override
    public void updateNClob(int columnIndex, Reader x, long length) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }
    
    /**
     * Not supported, since the CRMIIConnector result set is READ_ONLY.
     */
    @Override
    public void updateNClob(String columnLabel, Reader x, long length) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }
    
    /**
     * Not supported, since the CRMIIConnector result set is READ_ONLY.
     */
    @Override
    public void updateNString(int columnIndex, String x) throws SQLException {
        // getNString returns null, and this setter refuses any new value, so national-character
        // columns are neither readable nor writable through the N methods.
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }
    
    /**
     * Not supported, since the CRMIIConnector result set is READ_ONLY.
     */
    @Override
    public void updateNString(String columnLabel, String x) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }
    
    /**
     * Not supported, since the CRMIIConnector result set is READ_ONLY.
     */
    @Override
    public void updateRowId(int columnIndex, RowId x) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }
    
    /**
     * Not supported, since the CRMIIConnector result set is READ_ONLY.
     */
    @Override
    public void updateRowId(String columnLabel, RowId x) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }
    
    /**
     * Not supported, since the CRMIIConnector result set is READ_ONLY.
     */
    @Override
    public void updateSQLXML(int columnIndex, SQLXML x) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }
    
    /**
     * Not supported, since the CRMIIConnector result set is READ_ONLY.
     */
    @Override
    public void updateSQLXML(String columnLabel, SQLXML x) throws SQLException {
        errorMsgForException = "CRMIIConnector Result set is READ_ONLY";
        tracerInst.traceError(errorMsgForException);
        throw new SQLException(errorMsgForException);
    }
    
    /**
     * CRMIIConnector does not act as a wrapper, so this always returns false.
     */
    @Override
    public boolean	isWrapperFor(Class<?> iface) throws SQLException {
        return false;
    }
    
    /**
     * CRMIIConnector does not act as a wrapper, so this simply returns null.
     */
    @Override
    public <T> T  unwrap(Class<T> iface) 
            throws SQLException {
        return null;
    }
    
    /**
     * Not needed in the Crystal JDBC Connector; returns null.
     */
    @Override
    public <T> T getObject(int columnIndex, Class<T> type) throws SQLException {
        // The requested class is not consulted; getObject(int) gives typed values chosen by the
        // column type instead.
        return null;
    }  

    /**
     * Not needed in the Crystal JDBC Connector; returns null.
     */    
    @Override
    public <T> T getObject(String columnLabel, Class<T> type) throws SQLException {
        // Returns null without resolving the label, so unknown labels raise no error here.
        return null;
    }  
}
