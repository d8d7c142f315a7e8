/*
 * Streams a query result as hand-assembled JSON, writing each fragment to a buffered UTF-8 writer
 * as callbacks arrive. The brackets balance only when calls follow this order: QueryBegin; then
 * for each rowset DatasetStart, ProcessMetaData, and for each row DataBegin, one Print call per
 * column and DataEnd; then DatasetEnd; and finally QueryComplete, which closes the root and
 * flushes. Row and rowset counters decide whether a comma or an opening array is written.
 * columnIndex ties each Print call to the column names taken from the metadata.
 */
package com.sap.xmii.Illuminator.tools.builder;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sap.hana.mii.client.MIIColumn;
import com.sap.hana.mii.client.MIIColumnDeserializer;
import com.sap.hana.mii.client.MIIResult;
import com.sap.hana.mii.client.MIIResultJSon;
import com.sap.hana.mii.client.MIIRow;
import com.sap.hana.mii.client.MIIRowDeserializer;
import com.sap.hana.mii.client.MIIRowSerializer;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.VersionInfo;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class JSONBuilder implements IBuilder {
	/**
	 * Wraps stream in a buffer, so output reaches the stream only on flush or close, which
	 * QueryComplete and writeJSONToStream perform.
	 */
	private PrintWriter writer;
	private OutputStream stream;

	private static final String JSON_CONTENT_TYPE = "text/json";
	private static final String MAX_DECIMAL_FORMAT = "0.############";
	private static final Logger LOG = new Logger(JSONBuilder.class);

	protected QueryData data;
	private String dateFormat;

	/**
	 * Holds the column names in output order and is filled only by ProcessMetaData with non-null
	 * metadata, so every Print call needs that to have run first. A null name makes its Print call
	 * write nothing but still use up the position.
	 */
	protected String[] sColumns;

	/**
	 * Counts rows in the current rowset and is reset by DatasetStart, so a value of 1 marks the
	 * first row, which must open the Row array.
	 */
	private long rowCount = 0;
	private long datasetCount = 0;

	/**
	 * Holds the position of the next value in the row; DataBegin resets it to 0, and each Print
	 * call advances it by one whether or not it writes anything.
	 */
	protected int columnIndex = 0;

	private DecimalFormat df;

	public static final String DBL_QTE = "\"";
	public static final String OPN_BRC = "{ ";
	public static final String CLS_BRC = " }";
	public static final String OPN_BRK = "[ ";
	public static final String CLS_BRK = " ]";
	public static final String COLN = " : ";
	public static final String COMMA = ", ";
	public static final String TAB1 = "\t";
	public static final String TAB2 = "\t\t";

	private boolean streamClosed = false;

	private TimeZone timeZone = null;

	public JSONBuilder(QueryData DATA, OutputStream STREAM) {
		this.data = DATA;
		this.stream = STREAM;

		// The headers are set only when a servlet response is attached; plain stream callers get
		// the body alone.
		if (this.data.getResponse() != null) {
			this.data.getResponse().setContentType("application/json");
			this.data.getResponse().addHeader("Content-disposition", "inline;filename=Illuminator.json");
		}

		try {
			this.writer = new PrintWriter(new OutputStreamWriter(new BufferedOutputStream(this.stream), "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			LOG.error("Caught Exception: ", e);
			throw new IllegalArgumentException("Unsupported Encoding");
		}

		this.dateFormat = this.data.getParameters().getParameter("DateFormat");
		String numberFormat = this.data.getParameters().getParameter("NumberFormat");
		// English symbols keep '.' as the decimal separator, since a comma would break JSON
		// numbers. The default pattern allows at most twelve decimals and drops trailing zeros, so
		// 2.50 prints as 2.5 and 3.0 prints as 3.
		if (StringUtil.isNullOrEmpty(numberFormat)) {
			this.df = new DecimalFormat(MAX_DECIMAL_FORMAT, new DecimalFormatSymbols(Locale.ENGLISH));
		} else {
			this.df = new DecimalFormat(numberFormat, new DecimalFormatSymbols(Locale.ENGLISH));
		}

		LOG.debug("DateFormat: " + this.dateFormat);
	}

	public long getRowCount() {
		return this.rowCount;
	}

	public void DataBegin() {
		// The first row of a rowset writes a comma and opens the "Row" array; later rows write
		// only the separating comma, so each row object becomes one array element.
		this.data.setDataBegun(true);
		this.rowCount++;

		this.columnIndex = 0;

		if (this.rowCount <= 1) {
			this.writer.println(COMMA);
			this.writer.println(TAB1 + DBL_QTE + "Row" + DBL_QTE + COLN + OPN_BRK);
		}

		if (this.rowCount > 1) {
			this.writer.println(COMMA);
		}

		this.writer.print(TAB2 + OPN_BRC);
	}

	public void DataEnd() {
		this.writer.print(CLS_BRC);
	}

	public void DatasetEnd() {
		// The Row array is opened by the first DataBegin, so it is closed only if a row was
		// written; an empty rowset gets only its closing brace.
		if (this.rowCount != 0) {
			this.writer.println(CLS_BRK);
		}
		this.writer.print(TAB2 + " }");
	}

	public void DatasetStart() {
		// datasetCount is never reset, so only the first rowset opens the "Rowset" array after a
		// comma that follows QueryBegin's attributes. Resetting rowCount at the end makes the next
		// DataBegin open a Row array for this rowset.
		this.data.setDatasetBegun(true);
		this.datasetCount++;

		if (this.datasetCount <= 1) {
			this.writer.println(COMMA);
			this.writer.println(TAB1 + DBL_QTE + "Rowset" + DBL_QTE + COLN + OPN_BRK);
		}

		if (this.datasetCount > 1) {
			this.writer.print(COMMA);
		}

		this.writer.print(TAB1 + OPN_BRC);

		this.rowCount = 0;
	}

	private void printCommaAndName() {
		if ((this.columnIndex > 0) && (this.columnIndex <= this.sColumns.length - 1)) {
			this.writer.print(COMMA);
		}
		this.writer.print(DBL_QTE + this.sColumns[this.columnIndex] + DBL_QTE + COLN);
	}

	public void PrintByte(byte value) {
		// Every Print method follows this pattern: skip output when the position is past the
		// columns or the name is null, write the name, write "NA" for the missing-value marker,
		// and always advance columnIndex. Here the marker is Byte.MIN_VALUE, -128.
		if ((this.columnIndex < this.sColumns.length) && (this.sColumns[this.columnIndex] != null)) {
			printCommaAndName();

			if (value == Byte.MIN_VALUE) {
				this.writer.print("\"NA\"");
			} else {
				this.writer.print(value);
			}
		}

		this.columnIndex++;
	}

	public void PrintDouble(double value) {
		if ((this.columnIndex < this.sColumns.length) && (this.sColumns[this.columnIndex] != null)) {
			printCommaAndName();

			// Double.MIN_VALUE is the smallest positive double, not the most negative, so only
			// that exact value and NaN become "NA". Infinities are quoted, as in "Infinity",
			// because JSON has no number for them.
			if ((value == Double.MIN_VALUE) || Double.isNaN(value)) {
				this.writer.print("\"NA\"");
			} else if ((value == Double.NEGATIVE_INFINITY) || (value == Double.POSITIVE_INFINITY)) {
				this.writer.print(DBL_QTE + new Double(value).toString() + DBL_QTE);
			} else {
				this.writer.print(this.df.format(value));
			}
		}

		this.columnIndex++;
	}

	public void PrintFloat(float value) {
		if ((this.columnIndex < this.sColumns.length) && (this.sColumns[this.columnIndex] != null)) {
			printCommaAndName();

			if ((value == Float.MIN_VALUE) || Float.isNaN(value)) {
				this.writer.print("\"NA\"");
			} else if (Float.isInfinite(value)) {
				this.writer.print(DBL_QTE + Float.toString(value) + DBL_QTE);
			} else {
				this.writer.print(this.df.format(value));
			}
		}

		this.columnIndex++;
	}

	public void PrintInteger(int value) {
		if ((this.columnIndex < this.sColumns.length) && (this.sColumns[this.columnIndex] != null)) {
			printCommaAndName();

			// Integer.MIN_VALUE is the missing marker, so that value can never be written as a
			// number.
			if (value == Integer.MIN_VALUE) {
				this.writer.print("\"NA\"");
			} else {
				this.writer.print(value);
			}
		}

		this.columnIndex++;
	}

	public void PrintLong(long value) {
		if ((this.columnIndex < this.sColumns.length) && (this.sColumns[this.columnIndex] != null)) {
			printCommaAndName();

			if (value == Long.MIN_VALUE) {
				this.writer.print("\"NA\"");
			} else {
				this.writer.print(value);
			}
		}

		this.columnIndex++;
	}

	public void PrintString(String text) {
		if ((this.columnIndex < this.sColumns.length) && (this.sColumns[this.columnIndex] != null)) {
			printCommaAndName();

			if (text == null) {
				this.writer.print("\"NA\"");
			} else {
				this.writer.print(DBL_QTE + escapeSymbols(text) + DBL_QTE);
			}
		}

		this.columnIndex++;
	}

	public void PrintText(String text) {
		if ((this.columnIndex < this.sColumns.length) && (this.sColumns[this.columnIndex] != null)) {
			printCommaAndName();

			if (text == null) {
				this.writer.print("\"NA\"");
			} else {
				this.writer.print(DBL_QTE + escapeSymbols(text) + DBL_QTE);
			}
		}

		this.columnIndex++;
	}

	public void PrintJson(String text) {
		if ((this.columnIndex < this.sColumns.length) && (this.sColumns[this.columnIndex] != null)) {
			printCommaAndName();

			if (text == null) {
				this.writer.print("\"NA\"");
			} else {
				// Unlike PrintString, the text is inserted unquoted and unescaped, so it must
				// already be valid JSON for the document to parse.
				this.writer.print(text);
			}
		}

		this.columnIndex++;
	}

	public void PrintTimestamp(long value) {
		PrintTimestamp(value, null);
	}

	public void ProcessMetaData(MetaData[] metaData) {
		// With null metadata the Columns object is written empty, and sColumns keeps whatever it
		// held before, possibly null.
		if (metaData != null) {
			int count = metaData.length;

			this.sColumns = new String[count];
			for (int i = 0; i < count; i++) {
				this.sColumns[i] = metaData[i].getColumnName();
			}
		}

		this.writer.println(DBL_QTE + "Columns" + DBL_QTE + COLN + OPN_BRC);
		if (metaData != null) {
			this.writer.println(TAB2 + DBL_QTE + "Column" + DBL_QTE + COLN + OPN_BRK);

			for (int i = 0; i < metaData.length; i++) {
				this.writer.print(TAB2 + OPN_BRC);

				this.writer.print(
						DBL_QTE + "Name" + DBL_QTE + COLN + DBL_QTE + escapeSymbols(metaData[i].getColumnName()) + DBL_QTE + COMMA);
				this.writer.print(DBL_QTE + "SourceColumn" + DBL_QTE + COLN + DBL_QTE + escapeSymbols(metaData[i].getSourceColumn()) + DBL_QTE
						+ COMMA);
				this.writer.print(DBL_QTE + "Description" + DBL_QTE + COLN + DBL_QTE + escapeSymbols(metaData[i].getColumnDescription())
						+ DBL_QTE + COMMA);

				// The type and both ranges are concatenated without quotes, so they appear as bare
				// JSON values.
				this.writer.print(DBL_QTE + "SQLDataType" + DBL_QTE + COLN + metaData[i].getSQLDataType() + COMMA);
				// MinRange is written from getMinRange().
				this.writer.print(DBL_QTE + "MinRange" + DBL_QTE + COLN + metaData[i].getMinRange() + COMMA);
				this.writer.print(DBL_QTE + "MaxRange" + DBL_QTE + COLN + metaData[i].getMaxRange());

				this.writer.print(CLS_BRC);

				if (i != metaData.length - 1) {
					this.writer.println(COMMA);
				}
			}

			this.writer.print(CLS_BRK);
		}

		this.writer.print(CLS_BRC);
	}

	public void QueryBegin() {
		this.data.setQueryBegun(true);

		// One index walks both arrays, so they must stay the same length.
		String[] strAttribNames = new String[5];
		String[] strAttribValues = new String[5];

		strAttribNames[0] = "DateCreated";
		strAttribNames[1] = "Version";
		strAttribNames[2] = "StartDate";
		strAttribNames[3] = "EndDate";
		strAttribNames[4] = "CachedTime";

		strAttribValues[0] = TimeUtil.timeToFormattedString(new Date().getTime(), "yyyy-MM-dd'T'HH:mm:ss");
		strAttribValues[1] = VersionInfo.getFullVersion();
		// When no query times are recorded, both dates fall back to now. These two include the
		// zone offset, while DateCreated does not.
		if (this.data.getQueryTimes() != null) {
			strAttribValues[2] = TimeUtil.timeToFormattedString(this.data.getQueryTimes().getStartTime(),
					"yyyy-MM-dd'T'HH:mm:ssZZZ");
			strAttribValues[3] = TimeUtil.timeToFormattedString(this.data.getQueryTimes().getEndTime(),
					"yyyy-MM-dd'T'HH:mm:ssZZZ");
		} else {
			strAttribValues[2] = TimeUtil.timeToFormattedString(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ssZZZ");
			strAttribValues[3] = TimeUtil.timeToFormattedString(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ssZZZ");
		}

		// CachedTime is empty for uncached results and holds the formatted cache time when one is
		// recorded. When the result is cached but the time is 0 or less, it holds a fixed notice.
		if (this.data.isCached()) {
			if (this.data.getCachedTime() > 0L) {
				String cachedTimeString = TimeUtil.timeToFormattedString(this.data.getCachedTime(), "yyyy-MM-dd'T'HH:mm:ss");
				strAttribValues[4] = StringUtil.isNullOrEmpty(cachedTimeString) ? "" : cachedTimeString;
			} else {
				strAttribValues[4] = "The query was not cached";
			}
		} else {
			strAttribValues[4] = "";
		}

		this.rowCount = 0;
		this.writer.print(OPN_BRC);
		this.writer.println(DBL_QTE + "Rowsets" + DBL_QTE + COLN + OPN_BRC);
		this.writer.print(TAB1);

		for (int i = 0; i < strAttribNames.length; i++) {
			this.writer.print(DBL_QTE + strAttribNames[i] + DBL_QTE + COLN + DBL_QTE + strAttribValues[i] + DBL_QTE);

			if (i != strAttribNames.length - 1) {
				this.writer.print(COMMA);
			}
		}

		if (this.data.getMessageStore().getFatalMessage() != null) {
			this.writer.println(COMMA);
			String fatalError = escapeSymbols(this.data.getMessageStore().getFatalMessage());
			this.writer.print(TAB1 + DBL_QTE + "FatalError" + DBL_QTE + COLN + DBL_QTE + fatalError + DBL_QTE);
		}

		String[] msgs = this.data.getMessageStore().getAllMessages();
		// A non-null empty array still writes an empty Messages array.
		if (msgs != null) {
			this.writer.println(COMMA);
			this.writer.println(TAB1 + DBL_QTE + "Messages" + DBL_QTE + COLN + OPN_BRK);
			for (int j = 0; j < msgs.length; j++) {
				this.writer.print(TAB2 + OPN_BRC + DBL_QTE + "Message" + DBL_QTE + COLN + DBL_QTE + escapeSymbols(msgs[j]) + DBL_QTE + CLS_BRC);
				if (j != msgs.length - 1) {
					this.writer.println(COMMA);
				}
			}

			this.writer.println(CLS_BRK);
		}
	}

	public void QueryComplete() {
		if (this.streamClosed) {
			return;
		}

		// The fatal message already went into the header in QueryBegin; here it is only logged.
		if (this.data.getMessageStore().getFatalMessage() != null) {
			addError(this.data.getMessageStore().getFatalMessage());
		}

		// Closes the Rowset array, which exists only if DatasetStart ran. The next two lines close
		// the Rowsets object and the root.
		if (this.datasetCount != 0) {
			this.writer.println(CLS_BRK);
		}

		this.writer.println(TAB1 + CLS_BRC);
		this.writer.println(CLS_BRC);

		// Flushes without closing, so the caller keeps ownership of the stream.
		this.writer.flush();

		this.streamClosed = true;
	}

	public void QueryError(String strError) {
		// Errors go only to the log, never into the JSON output.
		addError(strError);
	}

	private void addError(String error) {
		addError(error, null);
	}

	private void addError(String error, Throwable x) {
		if (x == null)
			LOG.error(error);
		else {
			LOG.error(error, x);
		}
	}

	public TimeZone getTimeZone() {
		return this.timeZone;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	public void PrintTimestamp(long value, TimeZone tz) {
		boolean timeZoneFormattingReqd = false;

		if (this.data.getRequest() != null) {
			timeZoneFormattingReqd = Boolean.parseBoolean(this.data.getRequest().getParameter("IsTimeZoneFormatRequired"));
		}

		if ((this.columnIndex < this.sColumns.length) && (this.sColumns[this.columnIndex] != null)) {
			printCommaAndName();

			if (value > Long.MIN_VALUE) {
				// An explicit zone takes precedence. Otherwise, when the request sets
				// IsTimeZoneFormatRequired to true, dateFormat is overwritten with the ISO pattern
				// and keeps it for every later timestamp of this builder.
				if (tz != null) {
					this.writer.print(DBL_QTE + TimeUtil.timeToZoneFormattedString(value, this.dateFormat, tz) + DBL_QTE);
				} else {
					if (timeZoneFormattingReqd) {
						this.dateFormat = "yyyy-MM-dd'T'HH:mm:ssZZZ";
					}

					this.writer.print(DBL_QTE + TimeUtil.timeToFormattedString(value, this.dateFormat) + DBL_QTE);
				}
			} else {
				// Long.MIN_VALUE marks a missing time.
				this.writer.print("\"TimeUnavailable\"");
			}
		}

		this.columnIndex++;
	}

	/**
	 * replaceAll treats backslashes specially in both the pattern and the replacement, hence the
	 * doubled literals. For a"b\c, the backslash pass gives a"b\\c and the quote pass then gives
	 * a\"b\\c. Null or empty input is returned unchanged.
	 */
	public static String escapeSymbols(String text) {

		// Handle escaping symbols in the text string.
		if (text != null && text.length() > 0) {

			// The order of adding the regex to the string is critical for escaping the backslash symbol: must go first 
			text = text.replaceAll("\\\\", "\\\\\\\\");

			// Escape double quotations chars.
			text = text.replaceAll("\"", "\\\\\"");
			
			// Escape control characters like backspace\tabspace\newline\formfeed\carriagereturn.
			text = text.replaceAll("\b", "\\\\b");
			text = text.replaceAll("\t", "\\\\t");
			text = text.replaceAll("\n", "\\\\n");
			text = text.replaceAll("\f", "\\\\f");
			text = text.replaceAll("\r", "\\\\r");
		}

		return text;
	}

	// Return JSON output stream
	public OutputStream getStream() {
		return stream;
	}
	
	/**
	 * Parses jsonString into an MIIResultJSon using the MII row and column adapters, sets msg as
	 * its messages, and serializes it back to the writer. The finally block closes the writer, and
	 * with it the stream, even when parsing throws, so nothing can be written afterwards.
	 */
	public void writeJSONToStream(String jsonString, String msg) {
		try {
			GsonBuilder gsonB = new GsonBuilder();
			gsonB.registerTypeAdapter(MIIRow.class, new MIIRowDeserializer());
			gsonB.registerTypeAdapter(MIIColumn.class, new MIIColumnDeserializer());
			gsonB.registerTypeAdapter(MIIRow.class, new MIIRowSerializer());
			
			Gson gson = gsonB.create();
			
			MIIResult miir = gson.fromJson(jsonString, MIIResultJSon.class);
			((MIIResultJSon) miir).setMessages(msg);

			jsonString = gson.toJson(miir);
			
			this.writer.write(jsonString);
			writer.flush();
			
		} finally {
			writer.close();
		}
	}
}
