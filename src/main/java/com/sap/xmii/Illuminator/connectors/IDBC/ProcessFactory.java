package com.sap.xmii.Illuminator.connectors.IDBC;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * <code>ProcessFactory</code> creates an instance of a class
 * extends <code>Processor</code> super class.
 */
public final class ProcessFactory
{
    /** The package name */
    private final static String PACKAGE = "com.sap.xmii.Illuminator.connectors.IDBC.";
    /** Available modes */
    private static String[] MODES = {	"Command",
      		    				"Query",
      						"FixedQuery",
      						"FixedQueryWithOutput",
      						"TableList",
      						"ColumnList",
      						"AddBatch",
                                                "ModeList"};

    /** Available classes. */
    private static String[] CLASSES = {	"CommandProcessor",
      					"QueryProcessor",
      					"FixedQueryProcessor",
      					"FixedQueryProcessor",
      					"DBMetaDataProcessor",
      					"DBMetaDataProcessor",
      					"AddBatchProcessor",
                                        "ModeProcessor"};

    /**
     * Return an array of strings containing
     * available query modes.
     *
     * @return a <code>String[]</code> object
     */
    public static String[] getModes()
    {
      return MODES;
    }

    /**
     * Instantiate a processor class.
     *
     * @param name mode name
     * @param connector the owning <code>IDBC</code> object
     *
     * @return a new <code>Processor</code> instance
     */
    public static Processor createProcessor( String name, IDBC connector )
    {
      Processor process = null;
      String className = getClass( name );

      if( className != null )
      {
          Class[] intArgsClass = new Class[] { IDBC.class };
          Object[] intArgs = new Object[] { connector };

          try
          {
              Class queryDefinition = Class.forName( className );
              Constructor intArgsConstructor = queryDefinition.getConstructor( intArgsClass );
              process = ( Processor )createObject( intArgsConstructor, intArgs );
          }
          catch( ClassNotFoundException e )
          {}
          catch( NoSuchMethodException e )
          {}
      }

      return process;
    }

    /**
     * Resolve class name. The class name is built concatenating
     * the <code>PACKAGE</code> string and the proper class name
     * from the <code>CLASSES</code> array.
     *
     * @param mode the query mode name
     *
     * @return the class name for the given mode
     */
    public static String getClass( String mode )
    {
      if( mode == null )
      {
          return null;
      }

      String className = null;

      for( int i = 0; i < MODES.length; ++i )
      {
          if( MODES[i].equalsIgnoreCase( mode ) == true )
          {
              className = PACKAGE + CLASSES[i];
              break;
          }
      }

      return className;
    }

    /**
     * Create an instance for the given class constructor.
     *
     * @param constructor the class constructor
     * @param arguments the constructor arguments
     *
     * @return an instance of the object
     */
    private static Object createObject( Constructor constructor, Object[] arguments )
    {
      Object object = null;

      try
      {
          object = constructor.newInstance( arguments );
      }
      catch( InstantiationException e) {}
      catch( IllegalAccessException e ) {}
      catch( IllegalArgumentException e ) {}
      catch( InvocationTargetException e ) {}

      return object;
    }
}
