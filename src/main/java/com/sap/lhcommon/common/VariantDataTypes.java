package com.sap.lhcommon.common;

import java.sql.Types;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;

import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.xml.XMLDataType;

/**
 * The types a VariantData can hold. Each type has a display name, the name used as xsi:type in
 * stored documents (schema name), the java.sql.Types code it maps to, a bit of its own (so that a
 * set of types fits in an int) and the Java classes its values are given to actions as; the
 * first class is the one getObjectByType returns. The order of the constants matters: an action
 * parameter takes the first type whose classes fit the parameter's Java type.
 */
public enum VariantDataTypes implements Named
{
    STRING("String", "string", Types.VARCHAR, 0x1, new Class<?>[] { String.class }),
    INTEGER("Integer", "int", Types.INTEGER, 0x2, new Class<?>[] { Integer.class, int.class }),
    LONG("Long", "long", Types.BIGINT, 0x4, new Class<?>[] { Long.class, long.class }),
    DOUBLE("Double", "double", Types.DOUBLE, 0x8, new Class<?>[] { Double.class, double.class }),
    FLOAT("Float", "float", Types.FLOAT, 0x10, new Class<?>[] { Float.class, float.class }),
    SHORT("Short", "short", Types.SMALLINT, 0x20, new Class<?>[] { Short.class, short.class }),
    BYTE("Byte", "byte", Types.TINYINT, 0x40, new Class<?>[] { Byte.class, byte.class }),
    BOOLEAN("Boolean", "boolean", Types.BOOLEAN, 0x80, new Class<?>[] { Boolean.class, boolean.class }),
    CALENDAR("DateTime", "dateTime", Types.TIMESTAMP, 0x100, new Class<?>[] { Calendar.class, GregorianCalendar.class }),
    XML("XML", "xml", Types.CLOB, 0x200, new Class<?>[] { XMLDataType.class, Document.class }),
    BINARY("Binary", "base64Binary", Types.BLOB, 0x400, new Class<?>[] { BinaryData.class, byte[].class }),
    PASSWORD("Password", "password", Types.VARCHAR, 0x800, new Class<?>[] { PasswordData.class }),
    LIST("List", "list", Types.ARRAY, 0x1000, new Class<?>[] { List.class, ArrayList.class }),
    MAP("Map", "map", Types.JAVA_OBJECT, 0x2000, new Class<?>[] { Map.class }),
    NULL("Null", "null", Types.NULL, 0x0, null),
    UNKNOWN("Unknown", "unknown", Types.OTHER, 0x4000, null);

    private final String name;
    private final String schemaName;
    private final int sqlType;
    private final int bitValue;
    private final Class<?>[] classTypes;

    private VariantDataTypes(String name, String schemaName, int sqlType, int bitValue, Class<?>[] classTypes)
    {
        this.name = name;
        this.schemaName = schemaName;
        this.sqlType = sqlType;
        this.bitValue = bitValue;
        this.classTypes = classTypes;
    }

    public String getName()
    {
        return this.name;
    }

    /**
     * A type is its own copy.
     */
    public Named cloneNamed()
    {
        return this;
    }

    public String getSchemaName()
    {
        return this.schemaName;
    }

    public int getSqlType()
    {
        return this.sqlType;
    }

    public int getBitValue()
    {
        return this.bitValue;
    }

    /**
     * Returns the Java classes of the type's values, or null for NULL and UNKNOWN.
     */
    public Class<?>[] getClassTypes()
    {
        return (this.classTypes == null) ? null : this.classTypes.clone();
    }

    public boolean isNumerical()
    {
        switch (this)
        {
            case INTEGER:
            case LONG:
            case DOUBLE:
            case FLOAT:
            case SHORT:
            case BYTE:
                return true;
            default:
                return false;
        }
    }

    /**
     * Returns the value a new variable of this type starts with: "", zero, false, the current
     * time, an empty XML document, an empty list or map, an empty password or binary; null for
     * NULL and UNKNOWN.
     */
    public Object getDefaultValue()
    {
        switch (this)
        {
            case STRING:
                return "";
            case INTEGER:
                return Integer.valueOf(0);
            case LONG:
                return Long.valueOf(0L);
            case DOUBLE:
                return Double.valueOf(0.0);
            case FLOAT:
                return Float.valueOf(0.0f);
            case SHORT:
                return Short.valueOf((short) 0);
            case BYTE:
                return Byte.valueOf((byte) 0);
            case BOOLEAN:
                return Boolean.FALSE;
            case CALENDAR:
                return Calendar.getInstance();
            case XML:
                return new XMLDataType();
            case BINARY:
                return new BinaryData(new byte[0]);
            case PASSWORD:
                return new PasswordData();
            case LIST:
                return new ArrayList<PrimitiveVariantData>();
            case MAP:
                return new java.util.HashMap<String, PrimitiveVariantData>();
            default:
                return null;
        }
    }

    /**
     * Returns the type a JDBC column of the given java.sql.Types code is read as.
     */
    public static VariantDataTypes getTypeFromSqlType(int sqlType) throws DataConversionException
    {
        switch (sqlType)
        {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
                return STRING;
            case Types.INTEGER:
                return INTEGER;
            case Types.BIGINT:
                return LONG;
            case Types.SMALLINT:
                return SHORT;
            case Types.TINYINT:
                return BYTE;
            case Types.DOUBLE:
            case Types.NUMERIC:
            case Types.DECIMAL:
                return DOUBLE;
            case Types.FLOAT:
            case Types.REAL:
                return FLOAT;
            case Types.BIT:
            case Types.BOOLEAN:
                return BOOLEAN;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                return CALENDAR;
            case Types.BINARY:
            case Types.VARBINARY:
            case Types.LONGVARBINARY:
            case Types.BLOB:
                return BINARY;
            case Types.CLOB:
            case Types.NCLOB:
            case Types.SQLXML:
                return XML;
            case Types.ARRAY:
                return LIST;
            case Types.JAVA_OBJECT:
                return MAP;
            case Types.NULL:
                return NULL;
            default:
                throw new DataConversionException("Unsupported SQL type: " + sqlType);
        }
    }

    /**
     * Returns the type of a schema name (xsi:type), case ignored; the display names and "integer"
     * are accepted as well.
     */
    public static VariantDataTypes getTypeFromSchema(String schemaName) throws DataConversionException
    {
        VariantDataTypes type = find(schemaName);
        if (type == null)
            throw new DataConversionException("Unknown data type: " + schemaName);
        return type;
    }

    /**
     * Like getTypeFromSchema, but gives UNKNOWN for a name that is not known.
     */
    public static VariantDataTypes safeGetTypeFromSchema(String schemaName)
    {
        VariantDataTypes type = find(schemaName);
        return (type == null) ? UNKNOWN : type;
    }

    public static boolean isTypeFromSchema(String schemaName)
    {
        return find(schemaName) != null;
    }

    public static VariantDataTypes getTypeFromName(String name) throws DataConversionException
    {
        return getTypeFromSchema(name);
    }

    public static VariantDataTypes getTypeFromBitValue(int bitValue) throws DataConversionException
    {
        for (VariantDataTypes type : values())
        {
            if (type.bitValue == bitValue)
                return type;
        }
        throw new DataConversionException("Unknown data type value: " + bitValue);
    }

    /**
     * Returns the type whose values are of the given Java class (or a subclass of it).
     */
    public static VariantDataTypes getTypeFromClass(Class<?> cls) throws DataConversionException
    {
        if (cls != null)
        {
            for (VariantDataTypes type : values())
            {
                if (type.classTypes == null)
                    continue;
                for (Class<?> c : type.classTypes)
                {
                    if (c.isAssignableFrom(cls))
                        return type;
                }
            }
        }
        throw new DataConversionException("Unsupported class: " + cls);
    }

    /**
     * Returns the schema names of the types a user can choose.
     */
    public static List<String> getTypeNames()
    {
        List<String> names = new ArrayList<String>();
        for (VariantDataTypes type : values())
        {
            if (type != NULL && type != UNKNOWN)
                names.add(type.schemaName);
        }
        return names;
    }

    private static VariantDataTypes find(String name)
    {
        if (name == null)
            return null;
        String n = name.trim();
        if (n.equalsIgnoreCase("integer"))
            return INTEGER;
        for (VariantDataTypes type : values())
        {
            if (type.schemaName.equalsIgnoreCase(n) || type.name.equalsIgnoreCase(n) || type.name().equalsIgnoreCase(n))
                return type;
        }
        return null;
    }
}
