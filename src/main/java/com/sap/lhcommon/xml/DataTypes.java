package com.sap.lhcommon.xml;

import java.sql.Types;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The value types of the older transaction model and of result columns: their names, their
 * index in {@link #DATA_TYPES}, their SQL types, their text form and the null markers that
 * result documents use ("NA" for numbers, "TimeUnavailable" for dates, "---" for text).
 * Dates are written as yyyy-MM-dd'T'HH:mm:ss.
 */
public class DataTypes {

    /** The type names; a type's index in this array is its data type index. */
    public static final String[] DATA_TYPES = {"String", "Boolean", "Integer", "Double", "DateTime", "Xml", "List",
            "Map"};

    /** The types a calculated column may have, in the order of the editors' combo boxes. */
    public static final String[] CALC_COLUMNS_DATA_TYPES = {"Integer", "Double", "String", "DateTime"};

    /** The SQL type of each entry of {@link #DATA_TYPES}; 4096 marks XML. */
    private static final int[] SQL_TYPES = {Types.VARCHAR, Types.BOOLEAN, Types.INTEGER, Types.DOUBLE,
            Types.TIMESTAMP, 4096, Types.OTHER, Types.OTHER};

    private static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    private DataTypes() {
    }

    /**
     * Returns the data type index of a class, or -1 if it is none of the known types. Primitive
     * classes count as their wrappers; long and short count as Integer, float as Double.
     */
    public static int getDataTypeIndex(Class<?> type) {
        if (type == null) {
            return -1;
        }
        if (type == String.class) {
            return 0;
        }
        if (type == Boolean.class || type == boolean.class) {
            return 1;
        }
        if (type == Integer.class || type == int.class || type == Long.class || type == long.class
                || type == Short.class || type == short.class) {
            return 2;
        }
        if (type == Double.class || type == double.class || type == Float.class || type == float.class) {
            return 3;
        }
        if (Calendar.class.isAssignableFrom(type) || Date.class.isAssignableFrom(type)) {
            return 4;
        }
        if (XMLDataType.class.isAssignableFrom(type)) {
            return 5;
        }
        if (List.class.isAssignableFrom(type)) {
            return 6;
        }
        if (Map.class.isAssignableFrom(type)) {
            return 7;
        }
        return -1;
    }

    /**
     * Returns the SQL type of a data type index; VARCHAR for an unknown index.
     */
    public static int getSQLDataType(int index) {
        return index >= 0 && index < SQL_TYPES.length ? SQL_TYPES[index] : Types.VARCHAR;
    }

    /**
     * Returns the class that holds values of an SQL type.
     */
    public static Class<?> convertSQLDataType(int sqlType) {
        switch (sqlType) {
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
            return Integer.class;
        case Types.BIGINT:
        case Types.REAL:
        case Types.FLOAT:
        case Types.DOUBLE:
        case Types.NUMERIC:
        case Types.DECIMAL:
            return Double.class;
        case Types.BIT:
        case Types.BOOLEAN:
            return Boolean.class;
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
            return Calendar.class;
        case 4096:
            return XMLDataType.class;
        default:
            return String.class;
        }
    }

    /**
     * Tells whether an SQL type holds numbers.
     */
    public static boolean IsNumericType(int sqlType) {
        switch (sqlType) {
        case Types.TINYINT:
        case Types.SMALLINT:
        case Types.INTEGER:
        case Types.BIGINT:
        case Types.REAL:
        case Types.FLOAT:
        case Types.DOUBLE:
        case Types.NUMERIC:
        case Types.DECIMAL:
            return true;
        default:
            return false;
        }
    }

    /**
     * Returns the default value of a class: "", false, 0, 0.0, the current time, an empty XML
     * document, list or map; null for other classes.
     */
    public static Object getDefaultDataValue(Class<?> type) {
        if (type == null) {
            return null;
        }
        if (type == String.class) {
            return "";
        }
        if (type == Boolean.class || type == boolean.class) {
            return Boolean.FALSE;
        }
        if (type == Long.class || type == long.class) {
            return Long.valueOf(0);
        }
        if (type == Integer.class || type == int.class) {
            return Integer.valueOf(0);
        }
        if (type == Double.class || type == double.class) {
            return Double.valueOf(0);
        }
        if (Calendar.class.isAssignableFrom(type)) {
            return new GregorianCalendar();
        }
        if (type == XMLDataType.class) {
            return new XMLDataType();
        }
        if (type == List.class || type == ArrayList.class) {
            return new ArrayList<Object>();
        }
        if (type == Map.class) {
            return new LinkedHashMap<Object, Object>();
        }
        return null;
    }

    /**
     * Returns the default value for an SQL type.
     */
    public static Object GetTypedDataValue(int sqlType) {
        return getDefaultDataValue(convertSQLDataType(sqlType));
    }

    /**
     * Returns the marker that a result document holds for a missing value of an SQL type.
     */
    public static String getNullDataValue(int sqlType) {
        return getNullDataValueWithDefaults(sqlType, "NA", "TimeUnavailable", "---");
    }

    /**
     * Returns the given marker for a missing value of an SQL type: the number marker for
     * numeric types, the date marker for date types, the string marker otherwise.
     */
    public static String getNullDataValueWithDefaults(int sqlType, String numberValue, String dateValue,
            String stringValue) {
        if (IsNumericType(sqlType)) {
            return numberValue;
        }
        if (sqlType == Types.DATE || sqlType == Types.TIME || sqlType == Types.TIMESTAMP) {
            return dateValue;
        }
        return stringValue;
    }

    /**
     * Tells whether a value is of one of the known types.
     */
    public static boolean isBuiltInDataType(Object value) {
        return value != null && getDataTypeIndex(value.getClass()) >= 0;
    }

    /**
     * Returns the schema type name (xsi:type) of a value: the type name of a known type, the
     * step name in the older model of a wrapped control, the action type of a wrapped action,
     * else the simple class name; null for null.
     */
    public static String getSchemaDataType(Object value) {
        if (value == null) {
            return null;
        }
        int index = getDataTypeIndex(value.getClass());
        if (index >= 0) {
            return DATA_TYPES[index];
        }
        if (value instanceof INewNodeWrapper) {
            INewNodeWrapper node = (INewNodeWrapper) value;
            return node.isControl() ? node.getLegacySequenceName() : node.getLegacyActionName();
        }
        return value.getClass().getSimpleName();
    }

    /**
     * Returns the text form of a value: dates as yyyy-MM-dd'T'HH:mm:ss, XML as its content,
     * lists as their items separated by commas, maps as key=value pairs separated by commas,
     * "" for null.
     */
    public static String objectToString(Object value) {
        if (value == null) {
            return "";
        }
        if (value instanceof Calendar) {
            SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
            format.setTimeZone(((Calendar) value).getTimeZone());
            return format.format(((Calendar) value).getTime());
        }
        if (value instanceof Date) {
            return new SimpleDateFormat(DATE_FORMAT).format((Date) value);
        }
        if (value instanceof List) {
            StringBuilder sb = new StringBuilder();
            for (Object item : (List<?>) value) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(objectToString(item));
            }
            return sb.toString();
        }
        if (value instanceof Map) {
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(objectToString(e.getKey())).append('=').append(objectToString(e.getValue()));
            }
            return sb.toString();
        }
        return value.toString();
    }

    /**
     * Formats a number as {@link #objectToString(Object)} does.
     */
    public static String formatDouble(double value) {
        return String.valueOf(value);
    }

    /**
     * Converts a value to a class: a value of the class stays, text is parsed, numbers are
     * converted, and anything becomes text for String. Other values are returned unchanged.
     */
    public static Object convert(Object value, Class<?> type) {
        if (value == null || type == null || type.isInstance(value)) {
            return value;
        }
        if (type == String.class) {
            return objectToString(value);
        }
        String text = value instanceof Number ? String.valueOf(value) : objectToString(value);
        if (type == Integer.class) {
            return Integer.valueOf(value instanceof Number ? ((Number) value).intValue() : parseInteger(text));
        }
        if (type == Long.class) {
            return Long.valueOf(value instanceof Number ? ((Number) value).longValue() : parseLong(text));
        }
        if (type == Double.class) {
            return Double.valueOf(value instanceof Number ? ((Number) value).doubleValue() : parseDouble(text));
        }
        if (type == Boolean.class) {
            return Boolean.valueOf(parseBoolean(text));
        }
        if (Calendar.class.isAssignableFrom(type)) {
            return parseDateTime(text);
        }
        if (type == XMLDataType.class) {
            return new XMLDataType(text);
        }
        if (List.class.isAssignableFrom(type)) {
            return parseList(text);
        }
        if (Map.class.isAssignableFrom(type)) {
            return parseMap(text);
        }
        return value;
    }

    /**
     * Parses a number; NaN if the text is not one.
     */
    public static double parseDouble(String value) {
        return parseRawDouble(value);
    }

    /**
     * Parses an integer (a decimal part is cut off); 0 if the text is not a number.
     */
    public static int parseInteger(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            double d = parseRawDouble(value);
            return Double.isNaN(d) ? 0 : (int) d;
        }
    }

    /**
     * Parses a long integer; 0 if the text is not a number.
     */
    public static long parseLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            double d = parseRawDouble(value);
            return Double.isNaN(d) ? 0 : (long) d;
        }
    }

    /**
     * Parses a boolean: "true" (in any case) and "1" are true.
     */
    public static boolean parseBoolean(String value) {
        if (value == null) {
            return false;
        }
        String v = value.trim();
        return v.equalsIgnoreCase("true") || v.equals("1");
    }

    /**
     * Parses a date of the form yyyy-MM-dd'T'HH:mm:ss (or only yyyy-MM-dd); null if the text is
     * not one.
     */
    public static Calendar parseDateTime(String value) {
        if (value == null) {
            return null;
        }
        String v = value.trim();
        String[] patterns = {DATE_FORMAT, "yyyy-MM-dd"};
        for (String pattern : patterns) {
            try {
                SimpleDateFormat format = new SimpleDateFormat(pattern);
                format.setLenient(false);
                Calendar cal = new GregorianCalendar();
                cal.setTime(format.parse(v));
                return cal;
            } catch (java.text.ParseException e) {
                // try the next pattern
            }
        }
        return null;
    }

    /**
     * Parses a list written by {@link #objectToString(Object)}: its items as strings.
     */
    public static List<String> parseList(String value) {
        List<String> list = new ArrayList<String>();
        if (value != null && value.length() > 0) {
            for (String item : value.split(",", -1)) {
                list.add(item);
            }
        }
        return list;
    }

    /**
     * Parses a map written by {@link #objectToString(Object)}: its keys and values as strings.
     */
    public static Map<String, String> parseMap(String value) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (value != null && value.length() > 0) {
            for (String pair : value.split(",")) {
                int eq = pair.indexOf('=');
                if (eq >= 0) {
                    map.put(pair.substring(0, eq), pair.substring(eq + 1));
                } else {
                    map.put(pair, "");
                }
            }
        }
        return map;
    }

    /**
     * Parses a number; NaN for null or text that is not one.
     */
    public static double parseRawDouble(String value) {
        try {
            return Double.parseDouble(value.trim());
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    /**
     * Parses a number; NaN for null or text that is not one.
     */
    public static float parseRawFloat(String value) {
        try {
            return Float.parseFloat(value.trim());
        } catch (Exception e) {
            return Float.NaN;
        }
    }

    /**
     * Parses an integer; Integer.MIN_VALUE for null or text that is not one.
     */
    public static int parseRawInteger(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (Exception e) {
            return Integer.MIN_VALUE;
        }
    }

    /**
     * Parses a long integer; Long.MIN_VALUE for null or text that is not one.
     */
    public static long parseRawLong(String value) {
        try {
            return Long.parseLong(value.trim());
        } catch (Exception e) {
            return Long.MIN_VALUE;
        }
    }
}
