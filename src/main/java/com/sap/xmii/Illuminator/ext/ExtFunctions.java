/*
 * Static helper functions for expressions: math wrappers that box `double` results as `Double`,
 * string replace, URL coding, date conversions, and aggregates over DOM node lists. Date functions
 * without a format argument use the fixed pattern `yyyy-MM-dd'T'HH:mm:ss`, which pairs them with
 * the `*Formatted` variants that take a caller pattern. Several functions turn failures into fixed
 * fallback values instead of throwing: empty strings for dates, 0.0 or extreme bounds for lists,
 * and `Double.MIN_VALUE` for number parsing.
 */
package com.sap.xmii.Illuminator.ext;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.security.SecureRandomUtil;
import com.sap.lhcommon.util.TimeUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ExtFunctions {
	
	//Math functions
	public static Double sin(double arg) {return new Double(Math.sin(arg));}
    public static Double cos(double arg) {return new Double(Math.cos(arg));}
    public static Double tan(double arg) {return new Double(Math.tan(arg));}
    public static Double asin(double x) {return new Double(Math.asin(x));}
    public static Double acos(double x) {return new Double(Math.acos(x));}
    public static Double atan(double x) {return new Double(Math.atan(x));}
    public static Double exp(double x) {return new Double(Math.exp(x));}
    public static Double abs(double x) {return new Double(Math.abs(x));}
    public static Double floor(double x) {return new Double(Math.floor(x));}
    public static Double ceil(double x) {return new Double(Math.ceil(x));}
    /**
     * `Math.round(double)` returns a `long` that is widened back to `Double`; halves round toward
     * positive infinity, so 2.5 gives 3.0 and -2.5 gives -2.0.
     */
    public static Double round(double x) {return new Double(Math.round(x));}
    public static Double log(double x) {return new Double(Math.log(x));}
    public static Double sqrt(double x) {return new Double(Math.sqrt(x));}
    public static Double PI() {return new Double(Math.PI);}
    public static Double E() {return new Double(Math.E);}
    public static Double random() {return new Double(SecureRandomUtil.nextDouble());}
    /**
     * The sum is formed before halving, so two values near `Double.MAX_VALUE` overflow to
     * Infinity.
     */
    public static Double average(double arg1, double arg2) {return new Double((arg1 + arg2)/2);}
    public static Double min(double arg1, double arg2) {return new Double(Math.min(arg1, arg2));}
    public static Double max(double arg1, double arg2) {return new Double(Math.max(arg1, arg2));}
    public static Double pow(double x, double y) {return new Double(Math.pow(x,y));}
    public static Double atan2(double a, double b) {return new Double(Math.atan2(a,b));}
    
    //String functions
	public static String stringReplace(String sSource, String sFind, String sReplace){
		return LHUtilFunctions.stringReplace(sSource, sFind, sReplace);
	}
	
	//Date functions
    public static String dateFromSeconds(double dSeconds) {
        // Seconds become milliseconds and the cast truncates any sub-millisecond part; for
        // example, 1.5 seconds becomes 1500 ms.
        return TimeUtil.timeToFormattedString((long)(1000 * dSeconds), "yyyy-MM-dd'T'HH:mm:ss");
    }

    public static String dateFromSecondsFormatted(double dSeconds, String sFormat) {
        return TimeUtil.timeToFormattedString((long)(1000 * dSeconds), sFormat);
    }

    public static Double dateDiff(String sDate1, String sDate2) {
        // The millisecond difference is divided as a whole number, dropping any fraction: 2500 ms
        // becomes 2 seconds.
        return new Double(TimeUtil.getTimeDifference(sDate1,sDate2,"yyyy-MM-dd'T'HH:mm:ss") / 1000);
    }

    public static Double dateDiffFormatted(String sDate1, String sDate2, String sFormat) {
        return new Double(TimeUtil.getTimeDifference(sDate1,sDate2,sFormat) / 1000);
    }

    public static Double dateToSeconds(String sDate1) {
        // The milliseconds from `stringToTime` are divided as longs, so 1999 ms gives 1.0, not
        // 1.999.
        long lValue = TimeUtil.stringToTime(sDate1, "yyyy-MM-dd'T'HH:mm:ss");
        return new Double(lValue / 1000);
    }
    
    public static Double dateToSecondsFormatted(String sDate1, String sFormat) {
        long lValue = TimeUtil.stringToTime(sDate1, sFormat);
        return new Double(lValue / 1000);
    }
    
    /**
     * Shifts `sDate1` by the time difference that `getTimeDifference` reports between `sDate2` and
     * `sDate3`, all in the fixed pattern. Any exception in parsing or formatting yields an empty
     * string.
     */
    public static String dateFromOffset(String sDate1, String sDate2, String sDate3) {
        String sDate = "";
        try {
            long lValue = TimeUtil.stringToTime(sDate1, "yyyy-MM-dd'T'HH:mm:ss");
            long lDiff = TimeUtil.getTimeDifference(sDate2,sDate3,"yyyy-MM-dd'T'HH:mm:ss");
            sDate = TimeUtil.timeToFormattedString(lValue + lDiff, "yyyy-MM-dd'T'HH:mm:ss");
        } catch (Exception e) {}
        return sDate;
    }
    
    public static String dateNow() {
        return TimeUtil.timeToFormattedString(System.currentTimeMillis(), "yyyy-MM-dd'T'HH:mm:ss");
    }
    
    /**
     * Re-renders a date string from one pattern to another; any failure returns an empty string
     * rather than throwing.
     */
    public static String dateFormat(String sDate1, String sFormatFrom, String sFormatTo) {
        String sDate2 = "";
        try {
            sDate2 = TimeUtil.stringToFormattedTimeString(sDate1, sFormatFrom, sFormatTo);
        } catch (Exception e) {}
        return sDate2;
    }
    
    /**
     * Converts from a caller pattern into the fixed `yyyy-MM-dd'T'HH:mm:ss` pattern that the other
     * date functions expect.
     */
    public static String dateToXMLFormat(String sDate1, String sFormatFrom) {
        String sDate2 = "";
        try {
            sDate2 = TimeUtil.stringToFormattedTimeString(sDate1, sFormatFrom, "yyyy-MM-dd'T'HH:mm:ss");
        } catch (Exception e) {}
        return sDate2;
    }
    
    /**
     * This is the inverse of `dateToXMLFormat`: it reads the fixed pattern and writes the caller
     * pattern.
     */
    public static String dateFromXMLFormat(String sDate1, String sFormatTo) {
        String sDate2 = "";
        try {
            sDate2 = TimeUtil.stringToFormattedTimeString(sDate1, "yyyy-MM-dd'T'HH:mm:ss", sFormatTo);
        } catch (Exception e) {}
        return sDate2;
    }
    
    //List functions
    public static Double listAverage(NodeList nl) { 

        // Each node contributes the text of its first child. Nodes with no child, or with text
        // that `parseDouble` rejects, are silently skipped and do not count toward the divisor.
        int nRows = nl.getLength();
        int nValidRows = 0;
        double dTotal = 0;
        double dAverage = 0.0; 
        
        for (int i=0; i < nRows; i++) {
            try {
                Node nRow = nl.item(i);
                String sValue = nRow.getFirstChild().getNodeValue();
                double dValue = Double.parseDouble(sValue);
                dTotal += dValue;
                nValidRows++;
            } catch (Exception e) {
    		}
        }
        
        // If no node parses, including an empty list, the result stays 0.0. For example, children
        // "2", "x" and "4" give 6 / 2 = 3.0.
        if (nValidRows > 0) {
            dAverage = dTotal/nValidRows;
        }
        
        return new Double(dAverage);
    }

    public static Double listMin(NodeList nl) { 

        int nRows = nl.getLength();
        // Starting at `Double.MAX_VALUE` means an empty list, or one with no parseable values,
        // returns `Double.MAX_VALUE` itself.
        double dMin = Double.MAX_VALUE;

        for (int i=0; i < nRows; i++) {
            try {
                Node nRow = nl.item(i);
                String sValue = nRow.getFirstChild().getNodeValue();
                double dValue = Double.parseDouble(sValue);
                if (dValue < dMin) {
                    dMin = dValue;
                }
            } catch (Exception e) {
    		}
        }
        
        return new Double(dMin);
    }

    public static Double listMax(NodeList nl) { 

        int nRows = nl.getLength();
        // `-Double.MAX_VALUE` is the most negative finite double, and it is what comes back when
        // nothing parses.
        double dMax = -Double.MAX_VALUE;

        for (int i=0; i < nRows; i++) {
            try {
                Node nRow = nl.item(i);
                String sValue = nRow.getFirstChild().getNodeValue();
                double dValue = Double.parseDouble(sValue);
                if (dValue > dMax) {
                    dMax = dValue;
                }
            } catch (Exception e) {
    		}
        }
        
        return new Double(dMax);
    }

    //String functions
    public static String urlEncode(String sValue) {
        try {
            // Form-style UTF-8 encoding, so a space becomes "+". The single-argument overload
            // below uses the platform default charset and is reached only if UTF-8 is reported
            // unsupported.
            return URLEncoder.encode(sValue,"UTF-8");
        } catch (UnsupportedEncodingException e) {}
        return URLEncoder.encode(sValue);
    }

    public static String urlDecode(String sValue) {
        try {
            // This mirrors `urlEncode`: it decodes as UTF-8, and "+" turns back into a space.
            return URLDecoder.decode(sValue,"UTF-8");
        } catch (UnsupportedEncodingException e) {}
        return URLDecoder.decode(sValue);
    }

    //Conversion functions
    public static Double convertSciToDouble(String sValue) {
        try {
            // `parseDouble` accepts exponent notation, so "1.5E3" gives 1500.0.
            return new Double(Double.parseDouble(sValue));
        } catch (Exception e) {}
        // On a parse failure, including null, the result is `Double.MIN_VALUE`, the smallest
        // positive double, not a negative number.
        return new Double(Double.MIN_VALUE);
    }
}
