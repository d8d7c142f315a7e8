/*
 * Maps an admin mode name to a class in this package and builds a fresh request processor for it
 * by reflection. createRequest looks the name up in a fixed table, ignoring case, and prefixes the
 * package name. It then loads the class and calls its public no-argument constructor. An unknown
 * name, a class that cannot be loaded, a missing no-argument constructor or a constructor that
 * throws all yield null rather than an exception, so callers must check the result. getModes
 * exposes the same table that ModeList prints.
 */
package com.sap.xmii.Illuminator.services.admin;

import com.sap.xmii.Illuminator.common.IRequestProcessor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

public class AdminFactory {
  
   /**
    * Joined to a table entry to form the fully qualified class name; the trailing dot lets the
    * entry be appended directly.
    */
   private static final String ADMIN_PACKAGE="com.sap.xmii.Illuminator.services.admin.";
   
   public static final String PERMISSION_CLASS="PermissionList";
   public static final String FULLUSER_CLASS="FullProfile";
   public static final String CURRENTUSER_CLASS="CurrentProfile";
   public static final String MODE_LIST_CLASS="ModeList";
   public static final String ROLE_LIST_CLASS="RoleList";
   public static final String ROLEATTRIB_LIST_CLASS="RoleAttribList";
   public static final String USER_LIST_CLASS="UserList";
   public static final String USERATTRIB_LIST_CLASS="UserAttribList";
   public static final String USERPROFILE_CLASS="UserProfile";
   public static final String ROLEPROFILE_CLASS="RoleProfile";
   public static final String SYSTEMLIST_CLASS="SystemList";
   public static final String CONTENT_CLASS="ContentList";
   public static final String PROFILE_EDIT_CLASS="ProfileEditor";
   public static final String SESSION_LIST_CLASS="SessionList";
   public static final String ADD_RESOURCE_CLASS="AddResource";
   public static final String GET_RESOURCE_CLASS="GetResource";
   public static final String WHO_LIST_CLASS="Who";
   public static final String INSPECTOR_CLASS="Inspector";
   public static final String DBINIT_CLASS="DBInit";
   public static final String USERDATAREPORT_CLASS="UserDataReport";
   public static final String MYDATAREPORT_CLASS="MyDataReport";
   public static final String SSCE_RUNTIME_DETAILS_CLASS="SSCERuntimeDetails";
   public static final String DEPENDENCY_CHECKER_CLASS="DependencyChecker";
   public static final String ADD_CONTENT_TYPE_CLASS="AddContentType";
   public static final String REMOVE_CONTENT_TYPE_CLASS="RemoveContentType";
   public static final String RESET_CONTENT_TYPE_CACHE_CLASS="ResetContentTypeCache";
   public static final String CONTENT_TYPE_LIST_CLASS="ContentTypeList";
   public static final String CLEAR_CONTROL_FILTER_CACHE="ClearControlFilterCache";
   /**
    * Accepted mode names. Each entry must equal the simple name of a class in this package that
    * implements IRequestProcessor and has a public no-argument constructor, or createRequest gives
    * null for it.
    */
   private static final String CLASSES[]={
         PERMISSION_CLASS,
         FULLUSER_CLASS,
         CURRENTUSER_CLASS,
         MODE_LIST_CLASS,
         ROLE_LIST_CLASS,
         ROLEATTRIB_LIST_CLASS,
         USER_LIST_CLASS,
         USERATTRIB_LIST_CLASS,
         USERPROFILE_CLASS,
         ROLEPROFILE_CLASS,
         SYSTEMLIST_CLASS,
         CONTENT_CLASS,
         PROFILE_EDIT_CLASS,
         SESSION_LIST_CLASS,
         ADD_RESOURCE_CLASS,
         GET_RESOURCE_CLASS,
         WHO_LIST_CLASS,
         INSPECTOR_CLASS,
         DBINIT_CLASS,
         USERDATAREPORT_CLASS,
         MYDATAREPORT_CLASS,
         SSCE_RUNTIME_DETAILS_CLASS,
         DEPENDENCY_CHECKER_CLASS,
         ADD_CONTENT_TYPE_CLASS,
         REMOVE_CONTENT_TYPE_CLASS,
         CONTENT_TYPE_LIST_CLASS,
         RESET_CONTENT_TYPE_CACHE_CLASS,
         CLEAR_CONTROL_FILTER_CACHE
   };
   
   private AdminFactory() {
    }
   
   /**
    * Returns the lookup table itself, not a copy, so callers must not write into it.
    */
   public static String[] getModes(){
      return CLASSES;
   }

   /**
    * Returns null when the name is null or unknown, when the class cannot be loaded, or when it
    * has no public no-argument constructor. For example, "modelist" resolves to
    * com.sap.xmii.Illuminator.services.admin.ModeList.
    */
   public static IRequestProcessor createRequest(String name) {
      IRequestProcessor req=null;
      String classname=getClass(name);
      if (classname==null)
         return req;
      // Empty parameter-type and argument arrays select and invoke the no-argument constructor.
      Class intArgsClass[] = new Class[] {};
      Object intArgs[] = new Object[] {};
      
      try{
        Class builderDefinition=Class.forName(classname);
        Constructor  intArgsConstructor = builderDefinition.getConstructor(intArgsClass);
        // The cast relies on the table listing only IRequestProcessor classes; a
        // ClassCastException is not caught here.
        req=(IRequestProcessor) createObject(intArgsConstructor, intArgs);
      }
      catch (ClassNotFoundException e){
      }
      catch (NoSuchMethodException e){
      }

      return req;
   }

   /**
    * Scans the table in order, ignoring case, and stops at the first match. It returns the
    * canonical spelling from the table, so "WHO" becomes the Who class; a null name gives null.
    */
   private static String getClass(String name) {
      if (name==null)
         return null;
      String className=null;
      for (int i=0;i<CLASSES.length;i++)
         if (CLASSES[i].equalsIgnoreCase(name)){
            className=ADMIN_PACKAGE+CLASSES[i];
            break;
         }
      return (className);
   }
   
   /**
    * Instantiate Object; returns null if the constructor fails
    */
   private static Object createObject(Constructor constructor, Object[] arguments) {
      Object object = null;
            
      try{
         // Abstract classes, inaccessible constructors and exceptions thrown inside the
         // constructor all land in one of the catches below, leaving object null.
         object = constructor.newInstance(arguments);
      }
      catch (InstantiationException e){
      }
      catch (IllegalAccessException e){
      }
      catch (IllegalArgumentException e){
      }
      catch (InvocationTargetException e){
      }
      return object;
   }

}
