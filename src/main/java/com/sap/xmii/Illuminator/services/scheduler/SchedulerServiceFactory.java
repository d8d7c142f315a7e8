/*
 * Maps a mode name to its request processor by reflection. The name is matched case-insensitively
 * against a fixed array of mode names, prefixed with this package, loaded with Class.forName and
 * built through its public no-argument constructor. Unknown names and the reflection failures
 * caught below give null rather than an exception, so callers must check the result.
 */
package com.sap.xmii.Illuminator.services.scheduler;

import com.sap.xmii.Illuminator.common.IRequestProcessor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Factory for scheduler modes
 */
public class SchedulerServiceFactory {
  final private static String SERVICE_PACKAGE = "com.sap.xmii.Illuminator.services.scheduler.";
  
  public static final String LIST = "List";
  public static final String HISTORY = "History";
  public static final String START = "Start";
  public static final String STOP = "Stop";
  public static final String ENABLE = "Enable";
  public static final String DISABLE = "Disable";
  public static final String RUN = "Run";
  public static final String IMPORT = "Import";
  public static final String EXPORT = "Export";
  public static final String DELETE = "Delete";
  public static final String MODELIST = "ModeList";
  public static final String STATUS = "Status";
  public static final String SCHEDULERHISTORY = "SchedulerHistory";
  
  /**
   * Each entry must be the simple name of a class in this package that implements
   * IRequestProcessor, since getClass appends it to SERVICE_PACKAGE.
   */
  private static final String[] CLASSES = {LIST, HISTORY, START, STOP, ENABLE, DISABLE, RUN, IMPORT, EXPORT, DELETE, MODELIST, STATUS, SCHEDULERHISTORY};
  
  /**
   * Returns this same array, not a copy; ModeList prints it as the set of valid modes.
   */
  public static String[] getModes() {
    return CLASSES;
  }
  
  /**
   * Returns the request processor object for the specified mode
   * @param name  Mode name
   * @return  Request processor
   */
  public static IRequestProcessor createRequest(String name) {
    IRequestProcessor req = null;
    String classname = getClass(name);
    if(classname == null) {
      return req;
    }
    
    Class[] intArgsClass = new Class[] {};
    Object[] intArgs = new Object[] {};

    try {
      Class builderDefinition = Class.forName(classname);
      Constructor intArgsConstructor = builderDefinition.getConstructor(intArgsClass);
      // The empty argument arrays select and call the no-argument constructor.
      req = (IRequestProcessor) createObject(intArgsConstructor, intArgs);
    } catch(ClassNotFoundException e) {
    } catch (NoSuchMethodException e) {
    }
    
    return req;
  }
  
  /**
   * Returns the full path to the mode object
   * @param name  Mode name
   * @return  Full path to handler
   */
  private static String getClass(String name) {
    if(name == null) return null;
    String className = null;
    for(int i=0; i < CLASSES.length; i++) {
      // The matched array entry is used, not the caller's text, so run and RUN both resolve to
      // com.sap.xmii.Illuminator.services.scheduler.Run.
      if(CLASSES[i].equalsIgnoreCase(name)) {
        className = SERVICE_PACKAGE + CLASSES[i];
        break;
      }
    }
    return className;
  }
  
  /**
   * Helper method
   * @param constructor
   * @param arguments
   * @return  An instance of the specified constructor
   */
  private static Object createObject(Constructor constructor, Object[] arguments) {
    // Constructor and access failures, including an exception thrown inside the constructor, leave
    // the result null.
    Object object = null;
    try {
      object = constructor.newInstance(arguments);
    } catch (InstantiationException e) {
    } catch (IllegalAccessException e) {
    } catch (IllegalArgumentException e) {
    } catch (InvocationTargetException e) {
        }
    return object;
}
}
