package com.sap.xmii.Illuminator.tools.builder;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.system.Logger;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Types;

/**
 * The class provides functions to extract part/column from an RecordSet and use a builder to format output.
 * 
 */
public class DataPrinter {

	// logging facilities
	private static final Logger	LOG	= new Logger(DataPrinter.class);

	/**
	 * Function extracts data from the query depending on the type of the column
	 * @param iType Data type. Can be retrieved by calling appropriate method from the record set object
	 * @param rs Record set
	 * @param ColIndex index of the column that will be processed.
	 * @return Returns variant data 
	 */
	public static VariantData PrintData(int iType, ResultSet rs, int ColIndex) {
		VariantData vResult = null;
		String string;
		int ival;
		double dval;
		long lval;
		float fval;
		Time time;
		Double dblVal;
		long tval;
		Date date;
		long dateval;
		byte byval;	
		try {
			switch (iType) {
			case Types.SMALLINT: // 5
			case Types.TINYINT:// -6
			case Types.INTEGER:// 4
			case Types.BIT: // -7
				ival = rs.getInt(ColIndex);
				// wasNull is only valid right after a getter call on this column; getInt returns 0
				// for SQL NULL, so without this check a NULL would look like a real zero.
				if (rs.wasNull()){
					// SQL NULL is reported as the type's minimum value, the same marker
					// getDataMinimum returns for these types.
					vResult = new VariantData(Integer.MIN_VALUE);
				} else {
					vResult = new VariantData(ival);
				}
				break;
			case Types.BIGINT: //-5
				lval = rs.getLong(ColIndex);
				if (rs.wasNull()) {
					vResult = new VariantData(Long.MIN_VALUE);
				} else {
					vResult = new VariantData(lval);
				}
				break;
			case Types.DECIMAL: //3
				// Double.MIN_VALUE is the smallest positive double, about 4.9E-324, not the most
				// negative one; here it serves as the NULL marker for decimal columns.
				dblVal = Double.MIN_VALUE;
				// getBigDecimal keeps full precision before narrowing to double; if the driver
				// rejects it for this column, getDouble is tried instead. A null BigDecimal leaves
				// the Double.MIN_VALUE placeholder in place.
				try { 
					BigDecimal bdval = rs.getBigDecimal(ColIndex);
					if (bdval != null) {
						dblVal = bdval.doubleValue();
					}
				} catch (Throwable ex) {
					dblVal = rs.getDouble(ColIndex);
				}
				// wasNull reflects the last getter that ran, which is getBigDecimal or, after a
				// failure, getDouble, so the null check must stay after the try block.
				if (rs.wasNull()) {
					vResult = new VariantData(Double.MIN_VALUE);
				} else {
					vResult = new VariantData(dblVal.doubleValue());
				}
				break;
			case Types.REAL: //7
			case Types.FLOAT: //6
				fval = rs.getFloat(ColIndex);
				if (rs.wasNull()) {
					vResult = new VariantData(Float.MIN_VALUE);
				} else {
					vResult = new VariantData(fval);
				}
				break;
			case Types.NUMERIC: //2
			case Types.DOUBLE: //8
				dval = rs.getDouble(ColIndex);
				if (rs.wasNull()) {
					vResult = new VariantData(Double.MIN_VALUE);
				} else {
					vResult = new VariantData(dval);
				}
				break;
			// A NULL time becomes a Date built from Long.MIN_VALUE; if VariantData rejects that
			// date, the column is shown as the "---" text instead.
			case Types.TIME:  //92
				time = rs.getTime(ColIndex);
				tval = Long.MIN_VALUE;
				if (!rs.wasNull()) {
					tval = time.getTime();
				}
				try {
					vResult = new VariantData(new Date(tval));
				} catch (DataConversionException e) {
					vResult = new VariantData("---");
				}
				break;
			// Unlike TIME and TIMESTAMP, a DATE is stored as its epoch milliseconds in a long,
			// with Long.MIN_VALUE for NULL.
			case Types.DATE:  //91
				date = rs.getDate(ColIndex);
				dateval = Long.MIN_VALUE;
				if (!rs.wasNull()) {
					dateval = date.getTime();
				}
				vResult = new VariantData(dateval);
				break;
			case Types.TIMESTAMP: //93
				java.sql.Timestamp TS = rs.getTimestamp(ColIndex);
				long val = Long.MIN_VALUE;
				if (!rs.wasNull()) {
					val = TS.getTime();
				}
				try {
					vResult = new VariantData(new Date(val));
				} catch (DataConversionException e) {
					vResult = new VariantData("---");
				}
				break;
			// Only a single byte is read from a BINARY column, so longer binary values are cut
			// down to whatever getByte returns.
			case Types.BINARY:  //-2
				byval = rs.getByte(ColIndex);
				if (rs.wasNull()) {
					vResult = new VariantData(Byte.MIN_VALUE);
				} else {
					vResult = new VariantData(byval);
				}
				break;
				// other string data types
			default:
				string = rs.getString(ColIndex);
				if (rs.wasNull()){
					vResult = new VariantData("---");
				} else {
					vResult = new VariantData(string);
				}
				break;
			}
		} catch (SQLException e) {
			LOG.error("Error printing data for type " + iType + " at column index " + ColIndex + ", " + e);
			throw new LHException("PROC_RECORD_ERROR", e.getMessage());
		} 
		return vResult;
	}
	
	/**
	 * Function extracts data from the query depending on the type of the column and use a builder to format output.
	 * Binary data are converted into signed bytes 
	 * @param iType Data type. Can be retrieved by calling appropriate method from the record set object
	 * @param rs Record set
	 * @param ColIndex index of the column that will be processed.
	 * @param builder An object that receives the processed data values.
	 *
	 */
	public static void PrintData(int iType, ResultSet rs, int ColIndex, IDataConsumer builder) {
		// Only builders that can encode a real null get one; all others receive the type's
		// minimum-value marker, so their output never carries a null apart from strings.
		try {
			if(builderSupportsNulls(builder)){
				PrintDataBuilderSupportsNulls(iType, rs, ColIndex, builder);
			}else{
				PrintDataBuilderDoesNotSupportNulls(iType, rs, ColIndex, builder);
			}
		} catch (SQLException x) {
			LOG.error("Error printing data using builder for type " + iType + " at column index " + ColIndex + ", " + x);
			throw new LHException("PROC_RECORD_ERROR", x.getMessage());
		}
	}

	/**
	 * Writes each value with the builder's typed method and writes a true null for SQL NULL.
	 * Unlike the other paths, NUMERIC goes through BigDecimal here, like DECIMAL.
	 */
	private static void PrintDataBuilderSupportsNulls(int iType, ResultSet rs,
			int ColIndex, IDataConsumer builder) throws SQLException {
		int tempInt;
		long tempLong;
		byte tempByte;
		float tempFloat;
		double dval;
		
		switch (iType) {
		case Types.SMALLINT: // 5
		case Types.TINYINT:// -6
		case Types.INTEGER:// 4
		case Types.BIT: // -7
			tempInt = rs.getInt(ColIndex);
			if (rs.wasNull()) {
				builderWriteNull(builder);
			} else {
				builder.PrintInteger(tempInt);
			}
			break;
		case Types.BIGINT: //-5
			tempLong = rs.getLong(ColIndex);
			if (rs.wasNull()) {
				builderWriteNull(builder);
			} else {
				builder.PrintLong(tempLong);
			}
			break;
		case Types.NUMERIC: //2
		case Types.DECIMAL: //3
			 Double dblVal = Double.MIN_VALUE;
			 // The null check below must follow this block, because it tests the last getter that
			 // ran.
			 try { 
		        	BigDecimal bdval = rs.getBigDecimal(ColIndex);
		        	if (bdval != null) {
		        		dblVal = bdval.doubleValue();
		        	}
		        } catch (Throwable ex) {
		        	dblVal = rs.getDouble(ColIndex);
		        }
			if (rs.wasNull()) {
				builderWriteNull(builder);
			} else {
				builder.PrintDouble(dblVal.doubleValue());
			}
			break;
		case Types.REAL: //7
		case Types.FLOAT: //6
			tempFloat = rs.getFloat(ColIndex);
			if (rs.wasNull()) {
				builderWriteNull(builder);
			} else {
				builder.PrintFloat(tempFloat);
			}
			break;
		case Types.DOUBLE: //8
			dval = rs.getDouble(ColIndex);
			if (rs.wasNull()) {
				builderWriteNull(builder);
			} else {
				builder.PrintDouble(dval);
			}
			break;
		// TIME, DATE and TIMESTAMP are all passed on as epoch milliseconds through PrintTimestamp.
		case Types.TIME:  //92
			java.sql.Time tempTime = rs.getTime(ColIndex);
			if (rs.wasNull()) {
				builderWriteNull(builder);
			} else {
				builder.PrintTimestamp(tempTime.getTime());
			}
			break;
		case Types.DATE:  //91
			java.sql.Date tempDate = rs.getDate(ColIndex);
			if (rs.wasNull()) {
				builderWriteNull(builder);
			} else {
				builder.PrintTimestamp(tempDate.getTime());
			}
			break;
		case Types.TIMESTAMP: //93
			java.sql.Timestamp tempTimestamp = rs.getTimestamp(ColIndex);
			if (rs.wasNull()) {
				builderWriteNull(builder);
			} else {
				builder.PrintTimestamp(tempTimestamp.getTime());
			}
			break;
		case Types.BINARY:  //-2
			tempByte = rs.getByte(ColIndex);
			if (rs.wasNull()) {
				builderWriteNull(builder);
			} else {
				builder.PrintByte(tempByte);
			}
			break;
			// other string data types
		default:
			String tempString = rs.getString(ColIndex);
			if (rs.wasNull()) {
				builderWriteNull(builder);
			} else {
				builder.PrintString(tempString);
			}
			break;
		}
	}

	/**
	 * Used for builders without null support: SQL NULL is sent as the type's minimum value, which
	 * matches printInvalidValue except for the date types, which send Long.MIN_VALUE here, not 0.
	 */
	private static void PrintDataBuilderDoesNotSupportNulls(int iType, ResultSet rs,
			int ColIndex, IDataConsumer builder) throws SQLException {
		String string;
		int ival;
		double dval;
		long lval;
		float fval;
		Time time;
		Double dblVal;
		Date date;
		long val;
		byte byval;
		switch (iType) {
			case Types.SMALLINT: // 5
			case Types.TINYINT:// -6
			case Types.INTEGER:// 4
			case Types.BIT: // -7
				ival = rs.getInt(ColIndex);
				if (rs.wasNull()) {
					builder.PrintInteger(Integer.MIN_VALUE);
				} else {
					builder.PrintInteger(ival);
				}
				break;
			case Types.BIGINT: //-5
				lval = rs.getLong(ColIndex);
				if (rs.wasNull()) {
					builder.PrintLong(Long.MIN_VALUE);
				} else {
					builder.PrintLong(lval);
				}
				break;
			case Types.NUMERIC: //2
			case Types.DECIMAL: //3
					dblVal = Double.MIN_VALUE;
			        try { 
			        	BigDecimal bdval = rs.getBigDecimal(ColIndex);
			        	if (bdval != null) {
			        		dblVal = bdval.doubleValue();
			        	}
			        } catch (Throwable ex) {
			        	dblVal = rs.getDouble(ColIndex);
			        }
			        if (rs.wasNull()) {
						builder.PrintDouble(Double.MIN_VALUE);
					} else {
						builder.PrintDouble(dblVal.doubleValue());
					}
					break;
			case Types.REAL: //7
			case Types.FLOAT: //6
				// Some drivers refuse getFloat on these columns, so the value is read as a double
				// and narrowed instead. If that fails too, the first exception is thrown so its
				// message describes the original read.
				fval = Float.MIN_VALUE;
	        	try {
	        		fval = rs.getFloat(ColIndex);
	        	} catch (SQLException ex) {
	        		try {
	        			// fall back to reading the value as double
	        			dval = rs.getDouble(ColIndex);
	        			fval = (float)dval;
	        		} catch (Exception ex1) {
	        			throw ex; // rethrow initial exception
	        		}
	        	}
	        	
				// wasNull refers to whichever getter succeeded last, getFloat or the getDouble
				// fallback.
				if (rs.wasNull()) {
					builder.PrintFloat(Float.MIN_VALUE);
				} else {
					builder.PrintFloat(fval);
				}
				break;
			case Types.DOUBLE: //8
				dval = rs.getDouble(ColIndex);
				if (rs.wasNull()) {
					builder.PrintDouble(Double.MIN_VALUE);
				} else {
					builder.PrintDouble(dval);
				}
				break;
			// NULL times are sent as Long.MIN_VALUE epoch milliseconds rather than skipped, so the
			// builder still receives one value for each column.
			case Types.TIME:  //92
				time = rs.getTime(ColIndex);
				long tval = Long.MIN_VALUE;
				if (!rs.wasNull()) {
					tval = time.getTime();
				}
				builder.PrintTimestamp(tval);
				break;
			case Types.DATE:  //91
				date = rs.getDate(ColIndex);
				long dateval = Long.MIN_VALUE;
				if (!rs.wasNull()) {
					dateval = date.getTime();
				}
				builder.PrintTimestamp(dateval);
				break;
			case Types.TIMESTAMP: //93
				java.sql.Timestamp TS = rs.getTimestamp(ColIndex);
				val = Long.MIN_VALUE;
				if (!rs.wasNull()) {
					val = TS.getTime();
				}
				builder.PrintTimestamp(val);
				break;
			case Types.BINARY:  //-2
				byval = rs.getByte(ColIndex);
				if (rs.wasNull()) {
					builder.PrintByte(Byte.MIN_VALUE);
				} else {
					builder.PrintByte(byval);
				}
				break;
				// other string data types
			default:
				// Strings are the only type that receives null here, because PrintString takes an
				// object.
				string = rs.getString(ColIndex);
				if (rs.wasNull()) {
					builder.PrintString(null);
				} else {
					builder.PrintString(string);
				}
				break;
		}
	}

	/**
	 * Function extracts data from the query depending on the type of the column and convert them to Integer, Long, Float, Double or String (Timestamp is converted to a long number) 
	 * @param iType Data type. Can be retrieved by calling appropriate method from the record set object
	 * @param rs Record set
	 * @param ColIndex index of the column that will be processed.
	 * @return Returns data converted into an integer, long, double, float or string (Timestamp is converted to a long) 
	 */
	public static Object convertData(int iType, ResultSet rs, int ColIndex) {
		String string;
		Object val = null;
		double dval;
		int ival;
		long lval;
		float fval;
		Double dblVal;
		try {
			switch (iType) {
			case Types.SMALLINT: // 5
			case Types.TINYINT:// -6
			case Types.INTEGER:// 4
			case Types.BIT: // -7
				ival = rs.getInt(ColIndex);
				if (rs.wasNull()) {
					val = new Integer(Integer.MIN_VALUE);
				} else {
					val = new Integer(ival);
				}
				break;
			case Types.BIGINT: //-5
				lval = rs.getLong(ColIndex);
				if (rs.wasNull()) {
					val = new Long(Long.MIN_VALUE);
				} else {
					val = new Long(lval);
				}
				break;
			case Types.NUMERIC: //2
			case Types.DECIMAL: //3
				dblVal = Double.MIN_VALUE;
		        try { 
		        	BigDecimal bdval = rs.getBigDecimal(ColIndex);
		        	if (bdval != null) {
		        		dblVal = bdval.doubleValue();
		        	}
		        } catch (Throwable ex) {
		        	dblVal = rs.getDouble(ColIndex);
		        }
		        if (rs.wasNull()) {
					val = new Double(Double.MIN_VALUE);
				} else {
					val = new Double(dblVal.doubleValue());
				}
				break;
			case Types.REAL: //7
			case Types.FLOAT: //6
				fval = rs.getFloat(ColIndex);
				if (rs.wasNull()) {
					val = new Float(Float.MIN_VALUE);
				} else {
					val = new Float(fval);
				}
				break;
			case Types.DOUBLE: //8
				dval = rs.getDouble(ColIndex);
				if (rs.wasNull()) {
					val = new Double(Double.MIN_VALUE);
				} else {
					val = new Double(dval);
				}
				break;
			// TIME and DATE are both read through getTimestamp, so each one gives its epoch
			// milliseconds as a Long. NULL becomes 0, which cannot be told apart from the epoch
			// itself.
			case Types.TIME:  //92
			case Types.DATE:  //91
			case Types.TIMESTAMP: //93
				java.sql.Timestamp TS = rs.getTimestamp(ColIndex);
				if (rs.wasNull()) {
					val = new Long(0);
				} else {
					lval=TS.getTime();
					val= new Long(lval);
				}
				break;
				// other string data types
			default:
				string = rs.getString(ColIndex);
				if (rs.wasNull()){
					val = "---";
				} else {
					val = string;
				}
				break;
			}
		} catch (SQLException e) {
			LOG.error("Error converting data for type " + iType + " at column index " + ColIndex + ", " + e);
			throw new LHException("PROC_RECORD_ERROR", e.getMessage());
		} 
		return val;
	}

	/**
	 * Function extracts data from the query depending on the type of the column and converts numeric values to a double (other types give Double.MIN_VALUE) 
	 * @param iType Data type. Can be retrieved by calling appropriate method from the record set object
	 * @param rs Record set
	 * @param ColIndex index of the column that will be processed.
	 * @return Returns data converted into a double 
	 */
	public static double convertToDouble(int iType, ResultSet rs, int ColIndex) {
		double val = Double.MIN_VALUE;
		double dval;
		int ival;
		long lval;
		float fval;
		Double dblVal;
		try {
			switch (iType) {
			case Types.SMALLINT: // 5
			case Types.TINYINT:// -6
			case Types.INTEGER:// 4
			case Types.BIT: // -7
				ival = rs.getInt(ColIndex);
				if (rs.wasNull()) {
					val = Double.MIN_VALUE;
				} else {
					val = ival;
				}
				break;
			case Types.BIGINT: //-5
				lval = rs.getLong(ColIndex);
				if (rs.wasNull()) {
					val = Double.MIN_VALUE;
				} else {
					// A long beyond 2^53 loses precision here; for example, 9007199254740993
					// becomes 9007199254740992.0.
					val = lval;
				}
				break;
			case Types.NUMERIC: //2
			case Types.DECIMAL: //3
				dblVal = Double.MIN_VALUE;
		        try { 
		        	BigDecimal bdval = rs.getBigDecimal(ColIndex);
		        	if (bdval != null) {
		        		dblVal = bdval.doubleValue();
		        	}
		        } catch (Throwable ex) {
		        	dblVal = rs.getDouble(ColIndex);
		        }
		        if (rs.wasNull()) {
		        	val = Double.MIN_VALUE;
				} else {
					val = dblVal.doubleValue();
				}
				break;
			case Types.REAL: //7
			case Types.FLOAT: //6
				fval = rs.getFloat(ColIndex);
				if (rs.wasNull()) {
					val = Double.MIN_VALUE;
				} else {
					val = fval;
				}
				break;
			case Types.DOUBLE: //8
				dval = rs.getDouble(ColIndex);
				if (rs.wasNull()) {
					val = Double.MIN_VALUE;
				} else {
					val = dval;
				}
				break;
			case Types.TIME:  //92
			case Types.DATE:  //91
			case Types.TIMESTAMP: //93
				val = Double.MIN_VALUE;
				break;
			default:
				val = Double.MIN_VALUE;
				break;
			}
		} catch (SQLException e) {
			LOG.error("Error converting data to double for type " + iType + " at column index " + ColIndex + ", " + e);
			throw new LHException("PROC_RECORD_ERROR", e.getMessage());
		} 
		return val;
	}

	/**
	 * Function returns the minimum (invalid) value for the given column type as Integer, Long, Float, Double or String (Timestamp types give a long zero) 
	 * @param iType Data type. Can be retrieved by calling appropriate method from the record set object
	 * @return Returns the minimum value as an integer, long, double, float or string 
	 */
	public static Object getDataMinimum(int iType) {
		Object val = null;
		switch (iType) {
			case Types.SMALLINT: // 5
			case Types.TINYINT:// -6
			case Types.INTEGER:// 4
			case Types.BIT: // -7
				val = new Integer(Integer.MIN_VALUE);
				break;
			case Types.BIGINT: //-5
				val = new Long(Long.MIN_VALUE);
				break;
			case Types.NUMERIC: //2
			case Types.DECIMAL: //3
				val = new Double(Double.MIN_VALUE);
				break;
			case Types.REAL: //7
			case Types.FLOAT: //6
				val = new Float(Float.MIN_VALUE);
				break;
			case Types.DOUBLE: //8
				val = new Double(Double.MIN_VALUE);
				break;
			case Types.TIME:  //92
			case Types.DATE:  //91
			case Types.TIMESTAMP: //93
				val = new Long(0);
				break;
			default:
				val = new String("---");
				break;
		}
		return val;
	}

	/**
	 * Function prints the minimum (invalid) value for the given column type using the builder.
	 * @param iType Data type. Can be retrieved by calling appropriate method from the record set object
	 * @param builder Builder instance
	 */
	public static void printInvalidValue(int iType, IDataConsumer builder) {
		switch (iType) {
			case Types.SMALLINT: // 5
			case Types.TINYINT:// -6
			case Types.INTEGER:// 4
			case Types.BIT: // -7
				builder.PrintInteger(Integer.MIN_VALUE);
				break;
			case Types.BIGINT: //-5
				builder.PrintLong(Long.MIN_VALUE);
				break;
			case Types.NUMERIC: //2
			case Types.DECIMAL: //3
				builder.PrintDouble(Double.MIN_VALUE);
				break;
			case Types.REAL: //7
			case Types.FLOAT: //6
				builder.PrintFloat(Float.MIN_VALUE);
				break;
			case Types.DOUBLE: //8
				builder.PrintDouble(Double.MIN_VALUE);
				break;
			case Types.TIME:  //92
			case Types.DATE:  //91
			case Types.TIMESTAMP: //93
				builder.PrintLong(0);
				break;
			default:
				builder.PrintString("---");
				break;
		}
	}
	
	/**
	 * Cloning is refused; this class only has static members.
	 */
	@Override
	public final Object clone() throws CloneNotSupportedException {
		throw new CloneNotSupportedException();
	}
	
	/**
	 * Only an xMIIProtocolBuilder counts as supporting nulls; every other builder, including
	 * subclasses of other types, gets minimum-value markers.
	 */
	private static boolean builderSupportsNulls(IDataConsumer builder){
		boolean supportsNulls = false;
		if(builder instanceof xMIIProtocolBuilder){
			supportsNulls = true;
		}
		
		return supportsNulls;
	}
	
	/**
	 * For a builder that is not an xMIIProtocolBuilder this does nothing, so a null written that
	 * way produces no output for the column.
	 */
	public static void builderWriteNull(IDataConsumer builder){
		if(builder instanceof xMIIProtocolBuilder){
			((xMIIProtocolBuilder)builder).PrintNull();
		}
	}
}
