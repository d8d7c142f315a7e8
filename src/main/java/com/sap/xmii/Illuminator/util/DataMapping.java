/*
 * Holds fixed lookup tables that translate type names between Java classes, schema type strings,
 * java.sql.Types codes and SQL column definitions. One lazily created shared instance builds every
 * table in its constructor, and the public getters only read them, returning null for an unknown
 * key except getSQLType, which returns 0. The tables can be chained:
 * getSchemaType(Types.TIMESTAMP) gives "time", getJavaType("time") gives Timestamp.class, and
 * getSQLColDefinition("time") gives "datetime". The tables are not exact inverses of one another,
 * so a round trip can land on a different class or fail.
 */
package com.sap.xmii.Illuminator.util;

import com.sap.xmii.Illuminator.server.ColumnNames;

import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class DataMapping
{

    /**
     * Set on the first getInstance call and then reused; nothing shown replaces it or changes its
     * maps afterwards.
     */
    private static DataMapping instance = null;

    private Map JavaToXML;

    private Map XMLToJava;

    private Map JavaToSQLType;

    private Map SQLTypeToXML;

    private Map XMLToSQL;

    private Map JavaToSQL;

    private Map JavaToString;

    /**
     * The private constructor and getInstance are the only way to get an instance, so each table
     * is built exactly once.
     */
    private DataMapping()
    {
        JavaToXML = getJavaToXMLMappings();
        XMLToJava = getXMLToJavaMappings();
        JavaToSQLType = getJavaToSQLTypeMappings();
        SQLTypeToXML = getSQLTypeToXMLMappings();
        XMLToSQL = getXMLToSQLColDefMappings();
        JavaToSQL = getJavaToSQLMappings();
        JavaToString = getJavaToStringMappings();
    }

    /**
     * Always throws, so a copy of the shared instance can never be made through clone.
     */
    public final Object clone() throws CloneNotSupportedException
    {
        throw new CloneNotSupportedException();
    }

    /**
     * Synchronized so two threads making the first call cannot each construct their own instance.
     */
    public static synchronized DataMapping getInstance()
    {
        if (instance == null)
            instance = new DataMapping();
        return instance;
    }

    /**
     * return the Java type for a given XML type
     */
    public Class getJavaType( String schemaType )
    {
        // Both "int" and "integer" give Integer.class, "time" gives java.sql.Timestamp and "date"
        // gives java.util.Date; any other name gives null.
        return (Class) XMLToJava.get( schemaType );
    }

    /**
     * return a String description for a given Java Class
     */
    public String getJavaDescription( Class cType )
    {
        // Lookups match the exact class, so a subclass such as Timestamp finds no entry even
        // though Date has one.
        return (String) JavaToString.get( cType );
    }

    /**
     * return the XML type for a given Java type
     */
    public String getSchemaType( Class javaType )
    {
        // Date and Timestamp have no entry here, so they return null rather than "time".
        return (String) JavaToXML.get( javaType );
    }

    /**
     * return the XML type for a given SQL type int
     */
    public String getSchemaType( int sqlType )
    {
        // Integer keys compare by value, so the freshly boxed code still finds the entry; CHAR and
        // VARCHAR both give "string".
        return (String) SQLTypeToXML.get( new Integer( sqlType ) );
    }

    /**
     * return the SQL type int for a given Java type
     */
    public int getSQLType( Class javaType )
    {
        // An unmapped class gives 0, which is the value of Types.NULL, instead of null.
        Integer I = (Integer) JavaToSQLType.get( javaType );
        if (I == null)
            return 0;
        else
            return I.intValue();
    }

    /**
     * return the column definition for a given XML type
     */
    public String getSQLColDefinition( String schemaType )
    {
        return (String) XMLToSQL.get( schemaType );
    }

    /**
     * Return the column definition for a given Java class
     */
    public String getSQLColDefinition( Class javaClass )
    {
        return (String) JavaToSQL.get( javaClass );
    }

    private Map getJavaToXMLMappings()
    {
        Map map = new HashMap();

        map.put( String.class, "string" );
        map.put( Boolean.class, "boolean" );
        map.put( Float.class, "float" );
        map.put( Double.class, "double" );
        map.put( Long.class, "long" );
        map.put( Integer.class, "int" );
        map.put( Short.class, "short" );
        map.put( Byte.class, "byte" );

        return map;
    }

    private Map getJavaToStringMappings()
    {
        Map map = new HashMap();

        // Several numeric wrappers share the "Numeric" description; Byte has no entry and returns
        // null.
        map.put( ColumnNames.class, "Tags" );
        map.put( Boolean.class, "Boolean" );
        map.put( Float.class, "Numeric" );
        map.put( Double.class, "Numeric" );
        map.put( String.class, "String" );
        map.put( Long.class, "Numeric" );
        map.put( Integer.class, "Numeric" );
        map.put( Short.class, "Numeric" );
        map.put( Date.class, "Date" );

        return map;
    }

    private Map getJavaToSQLTypeMappings()
    {
        Map map = new HashMap();
        // Date and Timestamp both give TIMESTAMP, but the reverse path through "time" yields only
        // Timestamp.
        map.put( Boolean.class, new Integer( Types.BIT ) );
        map.put( Float.class, new Integer( Types.FLOAT ) );
        map.put( Double.class, new Integer( Types.DOUBLE ) );
        map.put( java.lang.String.class, new Integer( Types.VARCHAR ) );
        map.put( Long.class, new Integer( Types.BIGINT ) );
        map.put( Integer.class, new Integer( Types.INTEGER ) );
        map.put( Short.class, new Integer( Types.SMALLINT ) );
        map.put( Byte.class, new Integer( Types.BINARY ) );
        map.put( java.util.Date.class, new Integer( Types.TIMESTAMP ) );
        map.put( java.sql.Timestamp.class, new Integer( Types.TIMESTAMP ) );

        return map;
    }

    private Map getJavaToSQLMappings()
    {
        Map map = new HashMap();

        map.put( String.class, "varchar" );
        map.put( Boolean.class, "bit" );
        map.put( Float.class, "float" );
        map.put( Double.class, "double" );
        map.put( Long.class, "bigint" );
        map.put( Integer.class, "int" );
        map.put( Short.class, "smallint" );
        map.put( Byte.class, "binary" );
        // Date and Timestamp give the same column definition, matching their shared TIMESTAMP code
        // above.
        map.put( Date.class, "datetime" );
        map.put( java.sql.Timestamp.class, "datetime" );

        return map;
    }

    private Map getXMLToSQLColDefMappings()
    {
        Map map = new HashMap();

        map.put( "boolean", "bit" );
        map.put( "float", "float" );
        map.put( "double", "double" );
        map.put( "string", "varchar" );
        map.put( "long", "bigint" );
        map.put( "int", "int" );
        map.put( "short", "smallint" );
        map.put( "byte", "Binary" );
        map.put( "time", "datetime" );

        return map;
    }

    private Map getSQLTypeToXMLMappings()
    {
        Map map = new HashMap();

        map.put( new Integer( Types.VARCHAR ), "string" );
        map.put( new Integer( Types.BIT ), "boolean" );
        map.put( new Integer( Types.FLOAT ), "float" );
        map.put( new Integer( Types.DOUBLE ), "double" );
        map.put( new Integer( Types.CHAR ), "string" );
        map.put( new Integer( Types.BIGINT ), "long" );
        map.put( new Integer( Types.INTEGER ), "int" );
        map.put( new Integer( Types.SMALLINT ), "short" );
        map.put( new Integer( Types.BINARY ), "byte" );
        map.put( new Integer( Types.TIMESTAMP ), "time" );

        return map;
    }

    private Map getXMLToJavaMappings()
    {
        Map map = new HashMap();

        map.put( "string", String.class );
        map.put( "boolean", Boolean.class );
        map.put( "float", Float.class );
        map.put( "double", Double.class );
        map.put( "integer", Integer.class );
        map.put( "long", Long.class );
        map.put( "int", Integer.class );
        map.put( "short", Short.class );
        map.put( "byte", Byte.class );
        map.put( "time", Timestamp.class );
        map.put( "date", Date.class );

        return map;
    }
}
