package com.sap.xmii.Illuminator.services.monitoring;

import com.sap.xmii.Illuminator.common.IRequestProcessor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * This class represents the factory for creating all monitoring requests.
 */
public class MonitoringFactory
{
  /**
   * Ends with a dot so that a simple class name can be appended directly.
   */
  private static final String MONITORING_PACKAGE = "com.sap.xmii.Illuminator.services.monitoring."; //$NON-NLS-1$

  public static final String MODE_LIST_CLASS = "ModeList"; //$NON-NLS-1$

  public static final String DATASERVERS_CLASS = "DataServers"; //$NON-NLS-1$

  public static final String USERQUERY_CLASS = "UserQuery"; //$NON-NLS-1$

  public static final String MESSAGES_CLASS = "Messages"; //$NON-NLS-1$

  public static final String LOGINS_CLASS = "Logins"; //$NON-NLS-1$

  public static final String LOGINSSUMMARY_CLASS = "LoginsSummary"; //$NON-NLS-1$

  public static final String FILEUSAGE_CLASS = "FileUsage"; //$NON-NLS-1$

  public static final String FILEUSAGESUMMARY_CLASS = "FileUsageSummary"; //$NON-NLS-1$

  public static final String JCO_MESSAGE_DETAIL_CLASS = "JCoMessageDetail"; //$NON-NLS-1$

  private MonitoringFactory()
  {
  }

  /* list of the services for Monitoring Application */
  private static final String[] CLASSES = { MODE_LIST_CLASS, DATASERVERS_CLASS, USERQUERY_CLASS,
      MESSAGES_CLASS, LOGINS_CLASS, LOGINSSUMMARY_CLASS, FILEUSAGE_CLASS, JCO_MESSAGE_DETAIL_CLASS,
      FILEUSAGESUMMARY_CLASS };

  /**
   * get the array of monitoring services
   */
  public static String[] getModes()
  {
    // The internal array is returned as is, so a caller that writes to it changes both the mode
    // list and the names createRequest accepts.
    return CLASSES;
  }

  /**
   * This implements the factory pattern to create IRequestProcessors from the name of the request.
   * 
   * @return null if a request type doesn't exist
   */
  public static IRequestProcessor createRequest(String name)
  {
    // Null is returned for an unknown name, for a class that cannot be loaded, and for a class
    // that cannot be constructed; callers cannot tell these cases apart.
    IRequestProcessor req = null;

    String classname = getClass(name);
    if (classname == null)
    {
      return req;
    }

    // Empty argument arrays select the public no-argument constructor.
    Class[] intArgsClass = new Class[] {};
    Object[] intArgs = new Object[] {};

    try
    {
      Class builderDefinition = Class.forName(classname);
      Constructor intArgsConstructor = builderDefinition.getConstructor(intArgsClass);

      // The cast assumes every listed class implements IRequestProcessor; if one does not, a
      // ClassCastException is thrown and is not caught here.
      req = (IRequestProcessor) createObject(intArgsConstructor, intArgs);

    } catch (ClassNotFoundException | NoSuchMethodException e)
    {
    }

    return req;
  }

  private static String getClass(String name)
  {
    if (name == null)
    {
      return null;
    }

    String className = null;
    for (int i = 0; i < CLASSES.length; i++)
    {
      // Matching ignores case, but the name from CLASSES is used to build the class name; for
      // example "modelist" resolves to com.sap.xmii.Illuminator.services.monitoring.ModeList.
      if (CLASSES[i].equalsIgnoreCase(name))
      {
        className = MONITORING_PACKAGE + CLASSES[i];
        break;
      }
    }

    return className;
  }

  /**
   * This creates an object from a constructor (builder) with a set of arguments
   * 
   * @return null if a failure occurs
   */
  private static Object createObject(Constructor constructor, Object[] arguments)
  {
    Object object = null;
    try
    {
      // If a constructor throws, the InvocationTargetException is swallowed and null is returned.
      object = constructor.newInstance(arguments);
    } catch (InstantiationException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e)
    {
    }

    return object;
  }
}
