/*
 * Turns typed column values into calls on an IDataConsumer, and reads typed values from a
 * ResultSet. PrintData picks one of two writers by builder type: an xMIIProtocolBuilder gets
 * explicit nulls through PrintNull, while any other builder gets a per-type marker value in place
 * of null. convertData, getDataMinimum and printInvalidValue use one matching set of markers keyed
 * by the same java.sql.Types codes, and convertToDouble returns Double.MIN_VALUE for null or
 * non-numeric columns. All methods are static and share only the logger; SQL errors are logged,
 * then rethrown as LHException with code PROC_RECORD_ERROR.
 */
package com.sap.xmii.Illuminator.tools.builder;

import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.system.Logger;

import java.math.BigDecimal;
import java.sql.Date;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;

public class CalculatedDataPrinter
{
    /**
     * Used by PrintData, convertData and convertToDouble to log a SQLException before it is
     * wrapped in an LHException.
     */
    private static final Logger LOG = new Logger(CalculatedDataPrinter.class);

    /**
     * Writes one value of JDBC type iType to the builder, routing by builder type. Only
     * SQLException is caught here, so unchecked errors from the writers, such as
     * NumberFormatException or ClassCastException, reach the caller as they are.
     */
    public static void PrintData(int iType, Object obj, IDataConsumer builder)
    {
        try
        {
            // A null builder fails the instanceof check and so takes the no-null path.
            if (builderSupportsNulls(builder))
            {
                PrintDataBuilderSupportsNulls(iType, obj, builder);
            }
            else
            {
                PrintDataBuilderDoesNotSupportNulls(iType, obj, builder);
            }
        }
        catch(SQLException x)
        {
            LOG.error("Error printing data using builder for type " + iType + ", " + x);
            // The thrown exception carries only the driver message; the type code appears only in
            // the log line above.
            throw new LHException("PROC_RECORD_ERROR", x.getMessage());
        }
    }

    /**
     * Null-capable writer: every case checks obj for null and calls builderWriteNull instead of
     * printing a value, so the consumer receives a real null rather than a marker.
     */
    private static void PrintDataBuilderSupportsNulls(int iType, Object obj, IDataConsumer builder) throws SQLException
    {
        Double dblVal;

        switch(iType) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.BIT:
            case Types.INTEGER:
                // Parsing String.valueOf(obj) accepts any Number or numeric String, e.g. Short 5
                // becomes "5" and then 5. The null check comes first because String.valueOf(null)
                // is "null", which would not parse. A Boolean for BIT, or a value past int range
                // such as Long 3000000000, throws NumberFormatException.
                int tempInt = (null == obj) ? 0 : Integer.parseInt(String.valueOf(obj));

                if (null == obj)
                {
                    builderWriteNull(builder);
                }
                else
                {
                    builder.PrintInteger(tempInt);
                }
                break;

            case Types.BIGINT:

                long tempLong = (null == obj) ? 0 : Long.parseLong(String.valueOf(obj));

                if (null == obj)
                {
                    builderWriteNull(builder);
                }
                else
                {
                    builder.PrintLong(tempLong);
                }
                break;

            case Types.BINARY:

                // Byte.parseByte accepts only -128 to 127, so a value such as "200" throws
                // NumberFormatException.
                byte tempByte = (null == obj) ? 0 : Byte.parseByte(String.valueOf(obj));

                if (null == obj)
                {
                    builderWriteNull(builder);
                }
                else
                {
                    builder.PrintByte(tempByte);
                }
                break;

            case Types.REAL:
            case Types.FLOAT:

                float tempFloat = (null == obj) ? 0 : Float.parseFloat(String.valueOf(obj));

                if (null == obj)
                {
                    builderWriteNull(builder);
                }
                else
                {
                    builder.PrintFloat(tempFloat);
                }
                break;

            case Types.DECIMAL:
            case Types.NUMERIC:
                // Starts from Double.MIN_VALUE so dblVal holds a value even when both parses below
                // are skipped by the null branch.
                dblVal = Double.MIN_VALUE;

                try
                {
                    // For null obj this parses "null", which throws and lands in the catch, where
                    // the null check keeps Double.MIN_VALUE.
                    BigDecimal bdval = new BigDecimal(String.valueOf(obj));

                    if (bdval != null)
                    {
                        dblVal = bdval.doubleValue();
                    }
                }
                catch (Throwable ex)
                {
                    // Double.parseDouble accepts text BigDecimal rejects, e.g. "NaN" becomes
                    // Double.NaN; if this parse also fails, its NumberFormatException leaves the
                    // method.
                    dblVal = (null == obj) ? Double.MIN_VALUE : Double.parseDouble(String.valueOf(obj));
                }

                if (null == obj)
                {
                    builderWriteNull(builder);
                }
                else
                {
                    builder.PrintDouble(dblVal);
                }
                break;

            case Types.DOUBLE:

                double dval2 = (null == obj) ? 0 : Double.parseDouble(String.valueOf(obj));

                if (null == obj)
                {
                    builderWriteNull(builder);
                }
                else
                {
                    builder.PrintDouble(dval2);
                }
                break;

            case Types.DATE:
                // Casting null is legal, so the cast runs before the null check; a non-null value
                // of any other class throws ClassCastException. The consumer receives epoch
                // milliseconds.
                Date tempDate = (Date) obj;

                if (null == obj)
                {
                    builderWriteNull(builder);
                }
                else
                {
                    builder.PrintTimestamp(tempDate.getTime());
                }
                break;
            case Types.TIME:
                Time tempTime = (Time) obj;

                if (null == obj)
                {
                    builderWriteNull(builder);
                }
                else
                {
                    builder.PrintTimestamp(tempTime.getTime());
                }
                break;

            case Types.TIMESTAMP:
                Timestamp tempTimestamp = (Timestamp) obj;

                if (null == obj)
                {
                    builderWriteNull(builder);
                }
                else
                {
                    builder.PrintTimestamp(tempTimestamp.getTime());
                }
                break;

            default:

                // Any other type code is printed as text via String.valueOf, e.g. Integer 7 under
                // VARCHAR becomes "7".
                String tempString = String.valueOf(obj);

                if (null == obj)
                {
                    builderWriteNull(builder);
                }
                else
                {
                    builder.PrintString(tempString);
                }
                break;
        }
    }

    /**
     * Writer for builders without null support: each null is replaced by a marker that the
     * consumer must recognise, Integer.MIN_VALUE, Long.MIN_VALUE, Byte.MIN_VALUE, Float.MIN_VALUE
     * or Double.MIN_VALUE by type, and a null String for text.
     */
    private static void PrintDataBuilderDoesNotSupportNulls(int iType, Object obj, IDataConsumer builder) throws SQLException
    {
        byte byval;
        int ival;
        long lval;
        Double dblVal;
        float fval;
        double dval;
        long dateval;
        String text;

        switch(iType)
        {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.BIT:
            case Types.INTEGER:
                ival = (null == obj) ? 0 : Integer.parseInt(String.valueOf(obj));

                if (null == obj)
                {
                    // Integer.MIN_VALUE is the marker for a null integer-family value, matching
                    // convertData and printInvalidValue.
                    builder.PrintInteger(Integer.MIN_VALUE);
                }
                else
                {
                    builder.PrintInteger(ival);
                }
                break;

            case Types.BIGINT:

                lval = (null == obj) ? 0 : Long.parseLong(String.valueOf(obj));

                if (null == obj)
                {
                    builder.PrintLong(Long.MIN_VALUE);
                }
                else
                {
                    builder.PrintLong(lval);
                }
                break;

            case Types.BINARY:

                byval = (null == obj) ? 0 : Byte.parseByte(String.valueOf(obj));

                if (null == obj)
                {
                    // Byte.MIN_VALUE is the byte counterpart of the integer sentinel.
                    builder.PrintByte(Byte.MIN_VALUE);
                }
                else
                {
                    builder.PrintByte(byval);
                }
                break;

            case Types.DATE:

                Date date = (Date) obj;
                // Date, time and timestamp nulls become Long.MIN_VALUE here, whereas convertData,
                // getDataMinimum and printInvalidValue use 0 for the same types.
                dateval = Long.MIN_VALUE;

                if (null != obj)
                {
                    dateval = date.getTime();
                }
                builder.PrintTimestamp(dateval);
                break;

            case Types.TIME:

                Time time = (Time) obj;
                long tval = Long.MIN_VALUE;

                if (null != obj)
                {
                    tval = time.getTime();
                }
                builder.PrintTimestamp(tval);
                break;

            case Types.TIMESTAMP:

                Timestamp timestamp = (Timestamp) obj;
                long tsval = Long.MIN_VALUE;

                if (null != obj)
                {
                    tsval = timestamp.getTime();
                }
                builder.PrintTimestamp(tsval);
                break;

            case Types.REAL:
            case Types.FLOAT:
                fval = Float.MIN_VALUE;

                fval = (null == obj) ? 0 : Float.parseFloat(String.valueOf(obj));

                if (null == obj)
                {
                    // Float.MIN_VALUE marks a null REAL or FLOAT.
                    builder.PrintFloat(Float.MIN_VALUE);
                }
                else
                {
                    builder.PrintFloat(fval);
                }
                break;

            case Types.DECIMAL:
            case Types.NUMERIC:
                dblVal = Double.MIN_VALUE;

                try
                {
                    // Same two-stage parse as in the null-capable writer: BigDecimal first,
                    // Double.parseDouble on any failure, including the failure for null obj.
                    BigDecimal bdval = new BigDecimal(String.valueOf(obj));

                    if (bdval != null)
                    {
                        dblVal = bdval.doubleValue();
                    }
                }
                catch (Throwable ex)
                {
                    dblVal = (null == obj) ? Double.MIN_VALUE : Double.parseDouble(String.valueOf(obj));
                }

                if (null == obj)
                {
                    // Double.MIN_VALUE marks a null for both the DECIMAL family and DOUBLE.
                    builder.PrintDouble(Double.MIN_VALUE);
                }
                else
                {
                    builder.PrintDouble(dblVal);
                }
                break;

            case Types.DOUBLE:

                dval = (null == obj) ? 0 : Double.parseDouble(String.valueOf(obj));

                if (null == obj)
                {
                    builder.PrintDouble(Double.MIN_VALUE);
                }
                else
                {
                    builder.PrintDouble(dval);
                }
                break;

            default:

                text = String.valueOf(obj);

                if (null == obj)
                {
                    // Text nulls reach the consumer as a null String, not the "---" marker used by
                    // convertData.
                    builder.PrintString(null);
                }
                else
                {
                    builder.PrintString(text);
                }
                break;
        }
    }

    /**
     * Reads column colIndex as the Java object for iType, replacing SQL NULL with the value
     * getDataMinimum returns for the same type, so results can be compared against that method.
     */
    public static Object convertData(int iType, ResultSet rs, int colIndex)
    {
        Object val = null;
        try
        {
            int ival;
            long lval;
            Double dblVal;
            float fval;
            double dval;
            String text;
            switch (iType)
            {
                case Types.TINYINT:
                case Types.SMALLINT:
                case Types.BIT:
                case Types.INTEGER:
                    ival = rs.getInt(colIndex);
                // wasNull must follow the read, since getInt returns 0 for SQL NULL and only
                // wasNull tells a stored 0 from a null.
                if (rs.wasNull())
                {
                    val = new Integer(Integer.MIN_VALUE);
                }
                else
                {
                    val = new Integer(ival);
                }
                break;

                case Types.BIGINT:
                    lval = rs.getLong(colIndex);
                if (rs.wasNull())
                {
                    val = new Long(Long.MIN_VALUE);
                }
                else
                {
                    val = new Long(lval);
                }
                break;

                case Types.TIME:
                case Types.TIMESTAMP:
                case Types.DATE: 
                    // All three temporal types are read as Timestamp and returned as a Long of
                    // epoch milliseconds.
                    Timestamp timestamp = rs.getTimestamp(colIndex);

                if (rs.wasNull())
                {
                    // A null temporal value becomes Long 0, the same marker getDataMinimum gives.
                    val = new Long(0);
                }
                else
                {
                    val = new Long(timestamp.getTime());
                }
                break;

                case Types.REAL:
                case Types.FLOAT:
                    fval = rs.getFloat(colIndex);
                if (rs.wasNull())
                {
                    val = new Float(Float.MIN_VALUE);
                }
                else
                {
                    val = new Float(fval);
                }
                break;

                case Types.DECIMAL:
                case Types.NUMERIC:
                    dblVal = Double.MIN_VALUE;

                try
                {
                    // getBigDecimal returns null for SQL NULL, leaving dblVal at Double.MIN_VALUE;
                    // wasNull below then selects the marker.
                    BigDecimal bdval = rs.getBigDecimal(colIndex);

                    if (bdval != null)
                    {
                        dblVal = bdval.doubleValue();
                    }
                }
                catch (Throwable ex)
                {
                    // Any Throwable from getBigDecimal falls back to getDouble; a SQLException
                    // thrown here goes to the outer catch.
                    dblVal = rs.getDouble(colIndex);
                }

                // wasNull reports on whichever read ran last, getBigDecimal or the getDouble
                // fallback.
                if (rs.wasNull())
                {
                    val = new Double(Double.MIN_VALUE);
                }
                else
                {
                    val = new Double(dblVal.doubleValue());
                }
                break;

                case Types.DOUBLE:
                    dval = rs.getDouble(colIndex);
                if (rs.wasNull())
                {
                    val = new Double(Double.MIN_VALUE);
                }
                else
                {
                    val = new Double(dval);
                }
                break;

                default: 
                    text = rs.getString(colIndex);
                if (rs.wasNull())
                {
                    // "---" marks a null for every type not listed above.
                    val = "---";
                }
                else
                {
                    val = text;
                }
                break;
            }

            return val;
        }
        catch(SQLException e)
        {
            LOG.error("Error converting data for type " + iType + " at column index " + colIndex + ", " + e);
            throw new LHException("PROC_RECORD_ERROR", e.getMessage());
        }
    }

    /**
     * Reads a numeric column as a double for calculation, returning Double.MIN_VALUE when the
     * column is SQL NULL, temporal, or of a type not handled here.
     */
    public static double convertToDouble(int iType, ResultSet rs, int colIndex)
    {
        int ival;
        long lval;
        float fval;
        double dval;
        // Every path that skips an assignment returns this initial value.
        double val = Double.MIN_VALUE;
        try
        {
            switch (iType)
            {
                case Types.TINYINT: 
                case Types.SMALLINT: 
                case Types.BIT: 
                case Types.INTEGER: 
                    ival = rs.getInt(colIndex);

                if (!rs.wasNull())
                {
                    val = ival;
                }
                break;

                case Types.BIGINT: 
                    lval = rs.getLong(colIndex);
                if (!rs.wasNull())
                {
                    // Widening a long to double can round: 9007199254740993 becomes
                    // 9007199254740992.0.
                    val = lval;
                }
                break;

                // Temporal columns are never read, so they always yield Double.MIN_VALUE.
                case Types.TIME: 
                case Types.TIMESTAMP: 
                case Types.DATE:
                    break;

                case Types.REAL: 
                case Types.FLOAT: 
                    fval = rs.getFloat(colIndex);
                if (!rs.wasNull())
                {
                    val = fval;
                }
                break;

                case Types.DECIMAL: 
                case Types.NUMERIC: 
                    // Same BigDecimal-then-getDouble order as in convertData; e.g. a stored 12.50
                    // yields 12.5.
                    Double dblVal = Double.MIN_VALUE;
                try
                {
                    BigDecimal bdval = rs.getBigDecimal(colIndex);

                    if (bdval != null)
                    {
                        dblVal = bdval.doubleValue();
                    }
                }
                catch(Throwable ex)
                {
                    dblVal = rs.getDouble(colIndex);
                }
                if (!rs.wasNull())
                {
                    val = dblVal;
                }
                break;

                case Types.DOUBLE: 
                    dval = rs.getDouble(colIndex);
                if (!rs.wasNull())
                {
                    val = dval;
                }
                break;

                // Unlisted types, including text, read nothing and return Double.MIN_VALUE.
                default: 
            }

            return val;
        }
        catch(SQLException e)
        {
            LOG.error("Error converting data to double for type " + iType + " at column index " + colIndex + ", " + e);
            throw new LHException("PROC_RECORD_ERROR", e.getMessage());
        }
    }

    /**
     * Returns a new marker object for iType equal to the one convertData returns for SQL NULL:
     * Integer.MIN_VALUE, Long.MIN_VALUE, Long 0 for temporal types, Float.MIN_VALUE,
     * Double.MIN_VALUE or "---". A marker changed in one of these methods needs the same change in
     * the other and in printInvalidValue.
     */
    public static Object getDataMinimum(int iType)
    {
        Object val = null;
        switch (iType)
        {
            case Types.TINYINT: 
            case Types.SMALLINT: 
            case Types.BIT: 
            case Types.INTEGER: 
                val = new Integer(Integer.MIN_VALUE);
            break;
            case Types.BIGINT: 
                val = new Long(Long.MIN_VALUE);
            break;
            case Types.TIME: 
            case Types.TIMESTAMP: 
            case Types.DATE: 
                val = new Long(0);
            break;
            case Types.REAL: 
            case Types.FLOAT: 
                val = new Float(Float.MIN_VALUE);
            break;
            case Types.DECIMAL: 
            case Types.NUMERIC: 
            case Types.DOUBLE: 
                val = new Double(Double.MIN_VALUE);
            break;
            default: 
                val = new String("---");
        }

        return val;
    }

    /**
     * Writes the getDataMinimum marker for iType straight to the builder. Temporal types go
     * through PrintLong(0), not PrintTimestamp, and no builder-type check is made, so an
     * xMIIProtocolBuilder also receives markers rather than nulls.
     */
    public static void printInvalidValue(int iType, IDataConsumer builder)
    {
        switch (iType)
        {
            case Types.TINYINT: 
            case Types.SMALLINT: 
            case Types.BIT: 
            case Types.INTEGER: 
                builder.PrintInteger(Integer.MIN_VALUE);
            break;
            case Types.BIGINT: 
                builder.PrintLong(Long.MIN_VALUE);
            break;
            case Types.TIME: 
            case Types.TIMESTAMP: 
            case Types.DATE: 
                builder.PrintLong(0);
            break;
            case Types.REAL: 
            case Types.FLOAT: 
                builder.PrintFloat(Float.MIN_VALUE);
            break;
            case Types.DECIMAL: 
            case Types.NUMERIC: 
            case Types.DOUBLE: 
                builder.PrintDouble(Double.MIN_VALUE);
            break;
            default: 
                builder.PrintString("---");
        }
    }

    /**
     * Always throws, and being final no subclass can override it to permit copies.
     */
    public final Object clone()

    throws CloneNotSupportedException
    {
        throw new CloneNotSupportedException();
    }

    /**
     * True only for an xMIIProtocolBuilder or a subclass of it; this decides which writer
     * PrintData uses.
     */
    private static boolean builderSupportsNulls(IDataConsumer builder)
    {
        boolean supportsNulls = false;

        if (builder instanceof xMIIProtocolBuilder)
        {
            supportsNulls = true;
        }

        return supportsNulls;
    }

    /**
     * Writes a null only for an xMIIProtocolBuilder; for any other builder, or a null builder, it
     * writes nothing, so that row position receives no value at all.
     */
    public static void builderWriteNull(IDataConsumer builder)
    {
        if (builder instanceof xMIIProtocolBuilder)
        {
            ((xMIIProtocolBuilder) builder).PrintNull();
        }
    }
}
