/*
 * Presents rows of MII results as a forward-only cursor over string-valued fields, converting each
 * value to the SQL type the caller asks for. The constructor and addRows fill the row array, and
 * next advances m_rowCnt and loads the current row's fields. Every getter reads that current row
 * through fieldMapping, so getters belong after a next call that returned true. Numeric getters
 * return 0 for null-like values, and parse failures mostly surface as SQLException.
 */
package com.sap.hana.mii.protocol.handler;

import com.sap.hana.dbprovider.NetworkProtocolServer;
import com.sap.hana.dbprovider.ServerAdaptor;
import com.sap.hana.dbprovider.log.CategoryLogger;
import com.sap.hana.dbprovider.protocol.handler.ResultIterator;
import com.sap.hana.mii.client.MIIColumn;
import com.sap.hana.mii.client.MIIProperty;
import com.sap.hana.mii.client.MIIRow;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.TimeZone;

public class MIIResultIterator implements ResultIterator 
{
	private static final Logger PROTOCOLHANDLER = new CategoryLogger(ServerAdaptor.class, LogCategory.HANA_SDA_PROTOCOLHANDLER);
	private static final Logger LOG_LOC = new Logger(NetworkProtocolServer.class);

	/**
	 * Narrows each char to its low 8 bits, so "AB" gives {65, 66}, and characters above 0xFF lose
	 * their high bits.
	 */
	public static byte[] stringToBytesASCII(String str) {
		char[] buffer = str.toCharArray();
		byte[] b = new byte[buffer.length];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) buffer[i];
		}
		return b;
	}
	
	
	/**
	 * Accepts "undefined" (giving null), a wrapped form whose text between the parentheses is
	 * used, dashed text in the pattern "yyyy-MM-dd HH:mm:ss" with double quotes stripped, or a
	 * number. Text with no dash that is not a number fails Long.parseLong and lands in the
	 * NumberFormatException handler, which retries the same pattern.
	 */
	public Date getDateString(String jsonDate) throws SQLException
	{
		if("undefined".equals(jsonDate))
	    	return null;
	    Date date = null;
	    
		try
		{
		    // Uses > 0 rather than >= 0, so only a "(" after the first character triggers
		    // unwrapping; "/Date(1000)/" becomes "1000".
		    if(jsonDate.indexOf("(")>0){
		    	jsonDate = jsonDate.substring(jsonDate.indexOf('(')+1,jsonDate.indexOf(')'));
		    }
			if(jsonDate.contains("-"))
			{
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				try {
					date = new Date(df.parse(jsonDate.replace("\"", "")).getTime());
				} catch (ParseException e) {
					throw new SQLException(e.toString());
				}
			}
			else
			{
				// numeric values are epoch milliseconds shifted by the local time zone offset
				long utcTime = Long.parseLong(jsonDate);
				TimeZone tz = TimeZone.getDefault();
				// Example: in a default zone whose offset is +3600000 ms, the input 1000 becomes
				// 1000 - 3600000 = -3599000.
				date = new Date(utcTime - tz.getOffset(utcTime));
			}
			
		} catch (NumberFormatException e)
		{
			System.out.println(jsonDate);
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			try {
				date = new Date(df.parse(jsonDate.replace("\"", "")).getTime());
			} catch (ParseException e1) {
				throw new SQLException(e1.toString());
			}		
		}
		return date;
	}

	/**
	 * Starts at -1 so that the first next call moves to row 0.
	 */
	int m_rowCnt = -1;
	MIIProperty []fields;
	MIIColumn[] cols;
	MIIRow[] rows;
	/**
	 * Maps the caller's column index to a position in fields and cols; -1 marks a column with no
	 * source field, which isNull reports as null.
	 */
	int []fieldMapping;
	
	public MIIResultIterator(Collection<MIIColumn> columns, Collection<MIIRow> rows, int[] colMap)
	{
		fieldMapping = colMap;
		this.rows = rows == null ? null : rows.toArray(new MIIRow[rows.size()]);
		cols = columns == null ? null : columns.toArray(new MIIColumn[columns.size()]);
	}
	
	public void addRows(Collection<MIIRow> rows)
	{
	    if (rows == null) {
	      return;
	    }
	    
	    // Existing rows stay in front of the added ones, so m_rowCnt still points at the same row
	    // and later next calls continue into the appended rows.
	    this.rows = concatRows(this.rows, rows);
	}
	
	  private MIIRow[] concatRows(MIIRow[] existing, Collection<MIIRow> added) {
	    int existingLen = existing.length;
	    int addedLen = added.size();
	    MIIRow[] combined = new MIIRow[existingLen + addedLen];
	    System.arraycopy(existing, 0, combined, 0, existingLen);
	    System.arraycopy(added.toArray(new MIIRow[added.size()]), 0, combined, existingLen, addedLen);
	    return combined;
	  }

	public boolean next() throws SQLException
	{
		if(rows == null)
			return false;
		
		// After the end is reached, each further call still increments m_rowCnt and keeps
		// returning false.
		m_rowCnt++;
		if(m_rowCnt >= rows.length)
			return false;
		
		fields = rows[m_rowCnt].results;
		if (LOG_LOC.isDebugEnabled()) 
		{
			LOG_LOC.debug(" result iterator - selected row " +  m_rowCnt + " fields = " +  Arrays.toString(fields));						
		}
		return true;
	}

	public void close() throws SQLException
	{
		
	}

	/**
	 * Besides Java null and unmapped columns, the texts "null" and "NA" in any letter case count
	 * as null.
	 */
	public boolean isNull(int columnIndex) throws SQLException
	{
		if(rows == null)
			return true;
		
		int idx = fieldMapping[columnIndex];
		if(idx == -1)
			return true;

		if(fields[idx].value == null)
			return true;
		
		if(fields[idx].value.equalsIgnoreCase("null"))
		  return true;
		
		if(fields[idx].value.equalsIgnoreCase("NA"))
			  return true;
			
		return false;
	}

	public String getString(int columnIndex) throws SQLException
	{
		return fields[fieldMapping[columnIndex]].value;
	}

	private static final String[] trueStrings = {"1", "true", "yes", "on"};
    /**
     * A null value yields defaultValue, and any other value is true only when it matches a
     * trueStrings entry ignoring case, so "Yes" gives true and "no" gives false.
     */
    public static final boolean getBooleanProperty(String value, boolean defaultValue) 
    {
        boolean result = defaultValue;
        if (value != null) 
        {
            result = false;
            for (int i = 0; i < trueStrings.length; i++) 
            {
                if (value.equalsIgnoreCase(trueStrings[i])) 
                {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }
	
	public short getShort(int columnIndex) throws SQLException
	{
		if(isNull(columnIndex))
			return 0;
		
		// Boolean columns become 1 or 0 rather than being parsed. Other values are parsed as int
		// and narrowed, so 70000 becomes 70000 - 65536 = 4464.
		if(cols[fieldMapping[columnIndex]].SQLDataType == Types.BOOLEAN)
		{
			return  (short) (getBooleanProperty(fields[fieldMapping[columnIndex]].value, false) ? 1 : 0);
		}
		
		return (short)Integer.parseInt(fields[fieldMapping[columnIndex]].value);
	}

	public int getInt(int columnIndex) throws SQLException
	{
		if(isNull(columnIndex))
			return 0;

		if(fields[fieldMapping[columnIndex]].value.equals(""))
		{
			System.out.println("empty int " + columnIndex);
		}
		
		try 
		{
			// An empty value reaches this parse after the message and fails it, so it also ends as
			// an SQLException.
			return Integer.parseInt(fields[fieldMapping[columnIndex]].value);			
		} catch (NumberFormatException e) {
			throw new SQLException(e.toString());
		}	

	}

	public long getLong(int columnIndex) throws SQLException
	{
		if(isNull(columnIndex))
			return 0;
		
		try 
		{
			return Long.parseLong(fields[fieldMapping[columnIndex]].value);
		} catch (NumberFormatException e) {
			throw new SQLException(e.toString());
		}	

	}

	public float getFloat(int columnIndex) throws SQLException
	{
		if(isNull(columnIndex))
			return 0;
		
		try 
		{
			return Float.parseFloat(fields[fieldMapping[columnIndex]].value);
		} catch (NumberFormatException e) {
			throw new SQLException(e.toString());
		}	
	}

	public double getDouble(int columnIndex) throws SQLException
	{
		if(isNull(columnIndex))
			return 0;
		
		try 
		{
			return Double.parseDouble(fields[fieldMapping[columnIndex]].value);
		} catch (NumberFormatException e) {
			throw new SQLException(e.toString());
		}	
	}

	public byte getByte(int columnIndex) throws SQLException
	{
		try 
		{
			// Returns only the first character's byte. An empty or null value raises an exception
			// here, and the catch reports it as an SQLException.
			return stringToBytesASCII(fields[fieldMapping[columnIndex]].value)[0];
		} catch (Exception e) {
			throw new SQLException(e.toString());
		}	
	}

	public byte[] getBytes(int columnIndex) throws SQLException
	{
		try 
		{
			return stringToBytesASCII(fields[fieldMapping[columnIndex]].value);
		} catch (Exception e) {
			throw new SQLException(e.toString());
		}	
	}

	public Date getDate(int columnIndex) throws SQLException
	{
		try 
		{
			// Unlike getTime and getTimestamp, a null value is not checked first, so the resulting
			// exception is reported as an SQLException.
			return getDateString(fields[fieldMapping[columnIndex]].value);
		} catch (Exception e) {
			throw new SQLException(e.toString());
		}	
	}

	public Time getTime(int columnIndex) throws SQLException
	{
		// A null value, or a null from getDateString for "undefined", gives null.
		String value = fields[fieldMapping[columnIndex]].value;
		Date date = value == null ? null : getDateString(value);
		return date == null ? null : new Time(date.getTime());
	}

	public Timestamp getTimestamp(int columnIndex) throws SQLException
	{
		String value = fields[fieldMapping[columnIndex]].value;
		Date date = value == null ? null : getDateString(value);
		// The Timestamp keeps the millisecond value that getDateString produced.
		return date == null ? null : new Timestamp(date.getTime());
	}

	public BigDecimal getBigDecimal(int columnIndex) throws SQLException
	{
		// The raw text goes straight to the BigDecimal constructor, which handles forms such as
		// "1.5E3".
		return new BigDecimal(fields[fieldMapping[columnIndex]].value);
	}


	/**
	 * The fetch size is ignored because all rows are already held in the rows array.
	 */
	public void setFetchSize(int rows) throws SQLException
	{
		//do nothing
	}
}
