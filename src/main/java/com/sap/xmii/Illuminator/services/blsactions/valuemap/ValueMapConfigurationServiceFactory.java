/*
 * Maps an operation name to a request processor in this package by reflection. createRequest
 * resolves the name against CLASSES without regard to case, builds a fully qualified class name,
 * and calls its public no-argument constructor. Lookup and construction failures are swallowed, so
 * callers get null rather than an exception. getModes exposes the same array, so the listable and
 * the creatable names are identical.
 */
package com.sap.xmii.Illuminator.services.blsactions.valuemap;

import com.sap.xmii.Illuminator.common.IRequestProcessor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ValueMapConfigurationServiceFactory {

  /**
   * The trailing dot lets getClass append a simple class name directly.
   */
  private static final String BLSACTION_PACKAGE = "com.sap.xmii.Illuminator.services.blsactions.valuemap.";
  public static final String RULES             = "RuleList";
  public static final String SOURCES           = "SourceList";
  public static final String MAPPINGS          = "MappingList";
  public static final String CACHE             = "ClearCache";
  public static final String MODE              = "ModeList";

  /**
   * Serves both as the whitelist for getClass and as the list from getModes. Each entry must name
   * a public class with a public no-arg constructor in BLSACTION_PACKAGE.
   */
  private static final String[] CLASSES    = {
                  RULES,
                  SOURCES,
                  MAPPINGS,
                  CACHE,
                  MODE
  };

  public static String[] getModes()
  {
    return CLASSES;
  }

  public static IRequestProcessor createRequest(String name)
  {
        IRequestProcessor req = null;
        // A null or unlisted name returns null here without touching reflection.
        String classname = ValueMapConfigurationServiceFactory.getClass(name);
        if( classname == null )
          return req;

        // Empty parameter-type and argument arrays select and invoke the public no-argument
        // constructor.
        Class[] intArgsClass = new Class[0];
        Object[] intArgs     = new Object[0];
        try
        {
           // Dynamically load the class
          @SuppressWarnings("rawtypes")
          Class builderDefinition        = Class.forName(classname);
          // Load the constructor and instantiate the class
          @SuppressWarnings("rawtypes")
          Constructor intArgsConstructor = builderDefinition.getConstructor(intArgsClass);
           req                       = (IRequestProcessor)
                                          ValueMapConfigurationServiceFactory.createObject(intArgsConstructor, intArgs);
       } catch(ClassNotFoundException | NoSuchMethodException ignore)
       {
       }
       // Null here means an unknown name, a missing class or constructor, or a construction
       // failure inside createObject.
       return req;
  }

  private static String getClass(String name)
  {
    if (name == null) return null;
    String className = null;
    for ( int i = 0; i < CLASSES.length ; i++) {
      // For example, "rulelist" matches RULES and yields
      // com.sap.xmii.Illuminator.services.blsactions.valuemap.RuleList. The first match ends the
      // scan.
      if ( CLASSES[i].equalsIgnoreCase(name)) {
        className = BLSACTION_PACKAGE + CLASSES[i];
        break;
      }
    }
    return className;
  }

  @SuppressWarnings("rawtypes")
  private static Object createObject(Constructor constructor, Object[] arguments)
  {
      Object object = null;
       try
       {
          // An exception thrown by the constructor itself arrives wrapped in
          // InvocationTargetException, which is caught below, so null is returned.
          object = constructor.newInstance(arguments);
       }catch(InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException ignore)
       {
       }
       return object;
   }
}
