/*
 * Turns a mode string into a file browser request processor by matching it against a fixed list of
 * class names and creating that class through its public no-argument constructor. A failed match,
 * a missing class or constructor, or a failed construction all end in a null return rather than an
 * exception.
 */
package com.sap.xmii.Illuminator.services.fileBrowser;

import com.sap.xmii.Illuminator.common.IRequestProcessor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class ModeFactory
{
  private static final String FILE_BROWSER_PACKAGE="com.sap.xmii.Illuminator.services.fileBrowser.";
  public static final String DIR_LIST_CLASS = "DirectoryList";
  public static final String FILE_LIST_CLASS = "FileList";
  public static final String CONTENT_LIST_CLASS = "ContentList";

  private static final String[ ] CLASSES =
    {DIR_LIST_CLASS, FILE_LIST_CLASS, CONTENT_LIST_CLASS};
  private ModeFactory(){}

  public static IRequestProcessor createRequest(String sMode)
 {
    IRequestProcessor modeClass = null;
    // Empty type and argument arrays select and call the no-argument constructor.
    Class intArgsClass[] =new Class[0];
    Object intArgs[] = new Object[0];

    // Matching ignores case but the built name uses the stored spelling, so "filelist" becomes
    // com.sap.xmii.Illuminator.services.fileBrowser.FileList.
    String classname = getClass(sMode);
    if (classname==null)
    {
        return modeClass;
    }
   	try {
        Class builderDefinition = Class.forName(classname);
        Constructor intArgsConstructor = builderDefinition.getConstructor(intArgsClass);
        modeClass = ( IRequestProcessor )createObject(intArgsConstructor, intArgs);
    } catch (ClassNotFoundException e) {
    } catch (NoSuchMethodException e) {
    }

    return modeClass;
  }

  private static String getClass(String name) {
    if (name ==null)
      return null;

    String className = null;

    for (int i = 0; i < CLASSES.length; i++)
    {
        if (CLASSES[i].equalsIgnoreCase(name))
        {
            className = FILE_BROWSER_PACKAGE+CLASSES[i];
            break;
        }
    }
    return className;
  }

  private static Object createObject(Constructor constructor,Object[ ] arguments)
  {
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
