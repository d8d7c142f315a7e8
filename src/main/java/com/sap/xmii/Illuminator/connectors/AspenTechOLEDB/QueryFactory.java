package com.sap.xmii.Illuminator.connectors.AspenTechOLEDB;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
   A factory to create data queries for the AspenTech InfoPlus OLEDB connector.
 */
public final class QueryFactory
{
  private static final String ASPENTECH_PACKAGE
    =  "com.sap.xmii.Illuminator.connectors.AspenTechOLEDB";
  /**
   * Matches CLASSES by index: each mode at position i is served by the class at position i, so
   * both arrays must stay in the same order.
   */
  private static final String MODES[] =
  {
    "History",
    "HistoryEvent",
    "Current",
    "Statistics",
    "TagList",
    "ModeList",
    "GroupList"
  };
  private static final String CLASSES[] =
  {
    "HistoryQuery",
    "HistoryEventQuery",
    "CurrentQuery",
    "StatsQuery",
    "TagQuery",
    "ModeQuery",
    "GroupQuery"
  };

  /**
     Returns the list of known queries.
   */
  public static String[] getModes()
  {
    return MODES;
  }

  /**
     Returns the fully qualified name of a query type.
     @param mode The least qualified name of a query type.
     @return The fully qualified name of the query type, or the pass-through
       query class if the mode is not known.
   */
  public static String getModeClass(String mode)
  {
    // The mode is matched case-insensitively. A null mode matches nothing and falls through to the
    // pass-through class.
    for (int i = 0; i < MODES.length; i++)
    {
      if (MODES[ i ].equalsIgnoreCase(mode))
      {
        return ASPENTECH_PACKAGE + "." + CLASSES[ i ];
      }
    }

    // Any unknown mode goes to PassThroughQuery, which is why getModeClass never returns null.
    return ASPENTECH_PACKAGE + "." + "PassThroughQuery";
  }

  /**
     Creates the appropriate query based on "mode".
     @param name An element from getModes().
     @param connector The InfoPlus OLEDB connector to which to bind the query.
   */
  public static Query createQueryType(String name, IP21OLEDB connector)
  {
    Query qtype = null;

    String className = getModeClass(name);
    // This check is always true, since getModeClass never returns null.
    if (className != null)
    {
      // Every query class must have a public constructor that takes a single IP21OLEDB;
      // getConstructor only finds public constructors.
      Class[] intArgsClass =
        new Class[]
      {
      IP21OLEDB.class};

      Object[] intArgs =
        new Object[]
      {connector};
      Class queryDefinition;
      try
      {
        queryDefinition = Class.forName(className);

        // If the class is missing or lacks that constructor, the exception is swallowed and the
        // method returns null, so callers must check for null.
        Constructor intArgsConstructor
          = queryDefinition.getConstructor(intArgsClass);

        qtype = (Query) createObject(intArgsConstructor, intArgs);
      }
      catch (ClassNotFoundException x)
      {
      }
      catch (NoSuchMethodException x)
      {
      }
    }

    return qtype;
  }

  /**
     A helper function to instantiate an object from a constructor
     with the passed arguments.
   */
  private static Object createObject(Constructor constructor,
                                     Object[] arguments)
  {
    Object object = null;

    try
    {
      // Any failure to instantiate, including an exception thrown inside the constructor, is
      // swallowed and gives null.
      object = constructor.newInstance(arguments);
    }
    catch (InstantiationException x)
    {
    }
    catch (IllegalAccessException x)
    {
    }
    catch (IllegalArgumentException x)
    {
    }
    catch (InvocationTargetException x)
    {
    }

    return object;
  }
}
