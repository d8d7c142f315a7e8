package com.sap.xmii.Illuminator.tools.builder;

import com.sap.lhcommon.io.BOMConstants;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Builder for the Comma Separated Values.
 */
public class CSVBuilder implements IBuilder {
	
	/**
	 * Writes rows straight to the response as UTF-8 CSV, with values separated by a configurable
	 * delimiter.
	 */
	private static final Logger LOG = new Logger(CSVBuilder.class);	
	private static final char DBL_QUOTE = '"';
	private static final String CSV_CONTENT_TYPE = "text/csv";

    /**
     * Used when no NumberFormat is given: up to 12 fraction digits and no grouping, so 1234.5
     * prints as "1234.5".
     */
    private static final String MAX_DECIMAL_FORMAT = "0.############";

	
	private QueryData data;
	private PrintWriter writer;
    private OutputStream stream;
	private Locale locale;
	private String delimiter;
	private String dateFormat;
    private String numberFormat;
	private int totalColumns;
	private int currCol;
	private boolean useBOM = false;
	private long rowCount = 0;
	private TimeZone  timeZone = null;

	/**
	 * Constructs a CSV Builder with the ParentData and the Stream.
	 * @param ParentData
	 * @param outstream Out put stream
	 */
	public CSVBuilder(QueryData ParentData, OutputStream outstream) {

		data = ParentData;
		stream = outstream;

		try {
			writer =
				new PrintWriter(
					new OutputStreamWriter(
				            new BufferedOutputStream(outstream),
				            "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			LOG.fatal("Unsupported Encoding", e);
			throw new IllegalArgumentException("Unsupported Encoding");
		}

		data.getResponse().setContentType(CSV_CONTENT_TYPE);
		data.getResponse().addHeader(
			"Content-disposition",
			"inline;filename=Illuminator.csv");

		locale = SessionHandler.getUser(data.getRequest()).getLocale();

		// formatting options
		String BOM = data.getParameters().getParameter("BOM");
		// Only "true" in any case enables the BOM; null or any other value disables it.
		useBOM = Boolean.parseBoolean(BOM);
		delimiter = data.getParameters().getParameter("CsvDelimiter");
		if (StringUtil.isNullOrEmpty(delimiter)) {
		    // get decimal separator and set default delimiter
		    char sep = (new DecimalFormatSymbols(locale)).getDecimalSeparator();
		    // Keeps the delimiter apart from the decimal mark: a German locale uses ',' as the
		    // decimal mark, so ';' is used instead.
		    delimiter = (sep == ',') ? ";" : ",";
		}

		dateFormat = data.getParameters().getParameter("DateFormat");
		LOG.debug("DateFormat: "+dateFormat);

        // Unlike the other options, this one is read from the request parameters.
        numberFormat = data.getParameters().getRequestParameter("NumberFormat");
        if (StringUtil.isNullOrEmpty(numberFormat)) {
            numberFormat = MAX_DECIMAL_FORMAT;
        }
        LOG.debug("NumberFormat: " + numberFormat );
	}

	public Locale getLocale() { return locale; }
	public String getDelimiter() { return delimiter; }
	public String getDateFormat() { return dateFormat; }

	public boolean isUseBOM() {
		return useBOM;
	}
	public void setUseBOM(boolean b) {
		useBOM = b;
	}

	/**
	 * Intializes the CSV processor.
	 */
	public void QueryBegin() {
		rowCount = 0;

        if (useBOM) {
            try {
                // The BOM goes straight to the raw stream, so it must come before anything is
                // buffered in the writer. A failure is only logged.
                stream.write(BOMConstants.BOM_UTF8);
            } catch(IOException e) {
                LOG.debug("cannot write BOM", e);  //$JL-EXC$
            }
        }
	}

	/**
	 * Prepares the CSV processor for receiving the data.
	 */
	public void DataBegin() {
		currCol = 0;
		// Counts rows as they are started, not header lines; getRowCount reports this total.
		++rowCount;
	}

	/**
	 * Prepares the CSV processor for receiving the dataset values
	 */
	public void DatasetStart() {
	}

	/**
	 * Ignores any end of dataset and commences processing data for the next dataset.
	 */
	public void DatasetEnd() {
	}

	/**
	 * Output a line terminator for the last line of input.
	 */
	public void DataEnd() {
		writer.println();
	}

	/**
	 * Concludes the processing of a single request.
	 */
	public void QueryComplete() {
		// A fatal error is appended as one quoted field after any rows already written.
		if (data.getMessageStore().getFatalMessage() != null) {
			writer.write(DBL_QUOTE);
			writer.write("Fatal Error - " + data.getMessageStore().getFatalMessage());
			writer.write(DBL_QUOTE);
		}
		writer.flush();
	}

	/**
	 * Processes an error condition.
	 */
	public void QueryError(String Error) {
	}

	/**
	 * Processes the Meta Data.
	 * @param metaData MetaData[]
	 */
	public void ProcessMetaData(MetaData[] metaData) {
		try {
			int colnum = metaData.length;
			// Index of the last column; a delimiter follows every field whose index is lower.
			totalColumns = metaData.length - 1;
			for (int i = 0; i < colnum; i++) {
				if (metaData[i].getColumnName() != null) {
					writer.write(DBL_QUOTE);
					writer.write(metaData[i].getColumnName().replace("\"", "\"\""));
					writer.write(DBL_QUOTE);
				} else {
					writer.write(DBL_QUOTE);
					writer.write("---");
					writer.write(DBL_QUOTE);
				}

				// Header fields with a null name print as "---" so the column count still lines
				// up.
				if (i < totalColumns) {
					writer.write(delimiter);
				}
			}
		} catch (Exception minute) {
			LOG.error(minute);
		}
		writer.println();
	}

	/**
	 * Prints the Byte data.Since Byte is of no concern to any CSV viewer,
	 * the column seperator is included and left as such.
	 * @param value
	 */
	public void PrintByte(byte value) {
		// PrintWriter.write(int) writes the byte as a single character, not as its decimal text.
		writer.write(value);
		// currCol is reset in DataBegin, so each row gets totalColumns delimiters.
		if (currCol++ < totalColumns) {
			writer.write(delimiter);
		}
	}

	/**
	 * Prints the integer value into the CSV stream.In case of a invalid value
	 * we print NA in the place of the value.
	 * @param value
	 */
	public void PrintInteger(int value) {
		// MIN_VALUE marks a missing value and prints as NA.
		if (value == Integer.MIN_VALUE) {
			writer.write("NA");
		} else {
		    String number;
		    try {
    	        NumberFormat format = getNumberFormatter();
                number = format.format(value);
            } catch (NumberFormatException e) {
                LOG.error(e);
                number =  NumberFormat.getInstance(locale).format(value);
            }
			writer.write(number);
		}

		if (currCol++ < totalColumns) {
			writer.write(delimiter);
		}

	}

	/**
	 * Prints the Float value into the CSV stream.In case of a invalid value
	 * we print NA in the place of the value.
	 * @param value
	 */
	public void PrintFloat(float value) {
		// Float.MIN_VALUE is the smallest positive float, not the most negative one, and serves as
		// the missing-value marker here.
		if (value == Float.MIN_VALUE) {
			writer.write("NA");
		} else {
            NumberFormat format = getNumberFormatter();
			writer.write(format.format(value));
		}

		if (currCol++ < totalColumns) {
			writer.write(delimiter);
		}

	}

	/**
	 * Prints the Double value into the CSV stream.In case of a invalid value
	 * we print NA in the place of the value.
	 * @param value
	 */
	public void PrintDouble(double value) {
		// NaN is also treated as missing.
		if (value == Double.MIN_VALUE || Double.isNaN(value)) {
			writer.write("NA");
		} else {
            NumberFormat format = getNumberFormatter();
			writer.write(format.format(value));
	}

		if (currCol++ < totalColumns) {
			writer.write(delimiter);
		}

	}

	/**
	 * Prints the Long value into the CSV stream.In case of a invalid value
	 * we print NA in the place of the value.
	 * @param value
	 */
	public void PrintLong(long value) {
		if (value == Long.MIN_VALUE) {
			writer.write("NA");
		} else {
			// Longs ignore NumberFormat and are always written as plain digits.
			writer.write(Long.toString(value));
		}

		if (currCol++ < totalColumns) {
			writer.write(delimiter);
		}
	}

	/**
	 * Prints the java timestamp passed in.  A Time Unavailable must surround
	 * any entry if the Long Value is invalid
	 * @param Value long
	 */
	public void PrintTimestamp(long value) {
		PrintTimestamp(value, null);
	}

	/**
	 * Prints the String data into the CSV stream, enclosing
	 * the data in Double Quotes.
	 * @param text String
	 */
	public void PrintString(String text) {
		// Each line of a multi-line value is quoted on its own and the lines are joined with CRLF.
		// A null string prints as "".
		if( text != null && text.contains("\n")){
			String [] textList = text.split("\n");
            for (int i = 0; i < textList.length; i++) {
                writer.write(DBL_QUOTE);
                writer.write(textList[i].replace("\"", "\"\""));
                writer.write(DBL_QUOTE);
                if(( i+1 ) < textList.length)
                	writer.write("\r\n");
            }
		}else{
			writer.write(DBL_QUOTE);
			if(text != null)
				writer.write(text.replace("\"", "\"\""));
			writer.write(DBL_QUOTE);
		}


		if (currCol++ < totalColumns) {
			writer.write(delimiter);
		}
	}

	/**
	 * Prints the text in TEXT format.
	 * @param text String
	 */
	public void PrintText(String text) {
		PrintString(text);
	}


    private NumberFormat getNumberFormatter() {
    	// Falls back to the locale format when the pattern is empty or rejected by DecimalFormat.
    	NumberFormat format = NumberFormat.getInstance(locale);
        try {
            if (!StringUtil.isNullOrEmpty(numberFormat)) {
                format = new DecimalFormat(numberFormat,
                        (new DecimalFormatSymbols(locale)));
            }
        } catch (Exception e) {
            LOG.error("Invalid number format, using locale default", e);
        }
        return format;
    }


	@Override
	public long getRowCount() {
		return rowCount;
	}

	public TimeZone getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(TimeZone timeZone) {
		this.timeZone = timeZone;
	}

	@Override
	public void PrintTimestamp(long value, TimeZone tz) {
	    if (value == Long.MIN_VALUE ) {
	         writer.write("TimeUnavailable");
	    } else {
            // Medium date and time for the user's locale are used unless a valid DateFormat
            // pattern is given.
            DateFormat df = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, locale);
            try {
                // A custom pattern uses the default locale, not the user's.
                if (!StringUtil.isNullOrEmpty(dateFormat))
                df = new SimpleDateFormat(dateFormat);
            } catch (Exception e) {
                LOG.error("Invalid date format: "+dateFormat+" using locale default", e);
                // Default formatter will be used
            }
            // A null zone keeps the formatter's default zone; the timeZone field is never used
            // here.
            if (tz != null) {
                df.setTimeZone(tz);
            }
            writer.write(DBL_QUOTE);
            writer.write(df.format(new Date(value)));
            writer.write(DBL_QUOTE);
	    }

	    if (currCol++ < totalColumns) {
            writer.write(delimiter);
	    }

	}
}
