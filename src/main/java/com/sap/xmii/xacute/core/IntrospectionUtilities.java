/*
 * Reads, writes and lists named properties of an object through public get/is/was/set methods
 * found by reflection, so a caller can address a parameter such as "Value" by name alone. Each
 * public entry point first checks for a NewActionWrapper: unless the wrapper is used as inputs,
 * the call is handed to it with a null first argument, otherwise its legacy action becomes the
 * target. A Class target is inspected as itself. Set relies on GetTypeInfo for the property type
 * before converting the value, while RawSet skips that step.
 */
package com.sap.xmii.xacute.core;

import com.sap.lhcommon.common.PasswordData;
import com.sap.lhcommon.xml.DataTypes;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.bls.legacy.NewActionWrapper;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class IntrospectionUtilities
{
/**
 * Reflection failures in Get, Set and RawSet are reported here as system warnings rather than
 * rethrown.
 */
protected static final Logger LOG = new Logger(IntrospectionUtilities.class, LogCategory.XACUTE);
//*******************************************************************************************************************
 public static TypeInfo GetTypeInfo(Object target, String strName)
 {
   // Returns null when no accessor yields a type. The lookup tries getX, then isX, then the first
   // public one-argument setX, then wasX, then a method named X itself, moving on only when the
   // previous attempt throws.
   TypeInfo toReturn = null;
   Class<?> cTarget;
   if (target instanceof NewActionWrapper)
    {
      NewActionWrapper newAction = (NewActionWrapper)target;
      if(!newAction.useWrapperAsInputs())
        return newAction.GetTypeInfo(null, strName);
      else
        target = newAction.getLegacyAction();
    }  
  Class<?> type = null;
  cTarget = target.getClass();
  // a Class target is inspected as itself
  if (target instanceof Class)
    cTarget = (Class<?>)target;
    
  String strBaseParamName = strName;
  Method method = null;
  try
  {
    // A missing getter throws NoSuchMethodException, which moves the lookup on to isX in the catch
    // block below.
    method = cTarget.getMethod("get" + strBaseParamName);
    if (method != null)
      type = method.getReturnType();
  }
  catch (Exception eMethod)
  {
    try
    {
      method = cTarget.getMethod("is" + strBaseParamName);
      if (method != null)
        type = method.getReturnType();
    }
    catch (Exception eMethod2)
    {
      try
      {
        // The first public one-argument setX gives the type from its parameter.
        method = null;
        // Scanning getMethods finds the setter without knowing its parameter type; for "Rate",
        // setRate(double) yields double.class, later boxed to Double. Which overload comes first
        // depends on getMethods order, which is not fixed.
        for (Method m : cTarget.getMethods())
        {
          if (m.getName().equals("set" + strBaseParamName) && m.getParameterTypes().length == 1)
          {
            method = m;
            break;
          }
        }
        // Throwing here lets the wasX and plain-name attempts run when no setter exists.
        if (method == null)
          throw new NoSuchMethodException("set" + strBaseParamName);
        if (method != null)
        {
          Class<?>[] cList = method.getParameterTypes();
          if (cList.length > 0)
            type = cList[0];  
        }
      }
      catch (Exception eMethod3)
      {
        try
        {
          method = cTarget.getMethod("was" + strBaseParamName);
          if (method != null)
          {
            Class<?>[] cList = method.getParameterTypes();
            if (cList.length > 0)
              type = cList[0];  
          }
        }
        catch (Exception eMethod4)
        {
          try
          {
            method = cTarget.getMethod(strBaseParamName);
            if (method != null)
            {
              Class<?>[] cList = method.getParameterTypes();
              if (cList.length > 0)
                type = cList[0];  
            }
          }
          catch (Exception eMethod5){};
        }
      }
    }
  }

  // normalize primitives to their wrapper types
  if( type == int.class )
    type = Integer.class;
  else if( type == boolean.class )
    type = Boolean.class;
  else if( type == double.class )
    type = Double.class;
  else if( type == long.class )
    type = Long.class;

  // Only int, boolean, double and long are boxed above; other primitives such as float stay
  // primitive in the returned TypeInfo.
  if (type != null)
  {
    TypeInfo typeInfo = new TypeInfo();
    typeInfo.setType(type);
    toReturn = typeInfo;
  }
  return toReturn;
} // GetTypeInfo
//*******************************************************************************************************************
public static Object Get(Object targetObj, String strParamName)
 {
  if (targetObj instanceof NewActionWrapper)
  {
  	NewActionWrapper newAction = (NewActionWrapper) targetObj;
  	if(!newAction.useWrapperAsInputs())
  		return newAction.Get(null, strParamName);
  	else
  		targetObj = newAction.getLegacyAction();
  }  
  Class<?> cTarget = targetObj.getClass();
  // a Class target is inspected as itself
  if (targetObj instanceof Class)
    cTarget = (Class<?>) targetObj;
  
  String strBaseParamName = strParamName;
  try
  {
    // The first public zero-argument getX, isX or wasX found is invoked, so for "Done" a class
    // with both getDone and isDone returns getDone's result.
    Method method = null;
    try
    {
      method = cTarget.getMethod("get" + strBaseParamName);
    }
    catch (Exception eMethod)
    {
      try
      {
        method = cTarget.getMethod("is" + strBaseParamName);
      }
      catch (Exception eMethod2)
      {
        try
        {
          method = cTarget.getMethod("was" + strBaseParamName);
        }
        catch( Exception ignored ){}
      }
    }

    // No matching accessor is a normal outcome and returns null without a warning.
    if (method == null)
      return null;

    // An exception thrown by the getter arrives wrapped in InvocationTargetException and is caught
    // below, so null can mean absent, failing or a real null value.
    return method.invoke(targetObj);
  }
  catch (Exception ex)
  {
    LOG.systemWarning("Reflection error (Get): " + ex + " -> " + strBaseParamName);
  }
  return null;
}
//*******************************************************************************************************************
public static void Set(Object target, String strName, Object valueObj)
{      
  if (target instanceof NewActionWrapper)
  {
    NewActionWrapper newAction = (NewActionWrapper)target;
    if(!newAction.useWrapperAsInputs()) {
      newAction.Set(null, strName, valueObj);
      return;
    }
    else 
      target = newAction.getLegacyAction();
  }
  
  Object converted = null;
  Class<?> type = null;
  Class<?> cTarget = target.getClass(); 
  // a Class target is inspected as itself
  if (target instanceof Class)
    cTarget = (Class<?>)target; 

  // The property type comes from GetTypeInfo, already boxed for int, boolean, double and long, and
  // DataTypes.convert turns the value into it; a null type or null conversion ends the call
  // without setting anything.
  TypeInfo tiObject = GetTypeInfo(target, strName);
  type = (tiObject != null) ? tiObject.getType() : null;
  
  if (type != null)
  {
    converted = DataTypes.convert(valueObj, type);
  }
  
  if ( converted != null)
   {
     String strBaseParamName = strName;
     Object[] argList = new Object[1];
     Class<?>[] parTypes = new Class[1];
     // The setter is matched by the converted value's runtime class: Integer, Long, Double, Float
     // and Boolean map to primitive parameters, so an Integer is looked up as setCount(int). Any
     // Calendar, including GregorianCalendar, is looked up as Calendar.
     if (converted instanceof String )
     {
       parTypes[0] = String.class;
     }
     else if (converted instanceof Integer )
     {
         parTypes[0] = int.class;
     }
     else if (converted instanceof Long )
     {
        parTypes[0] = long.class;
     }
     else if (converted instanceof Double )
     {
         parTypes[0] = double.class;
     }
     else if (converted instanceof Float )
     {
         parTypes[0] = float.class;
     }
     else if (converted instanceof GregorianCalendar )
       parTypes[0] = Calendar.class;
     else if (converted instanceof Calendar)
       parTypes[0] = Calendar.class;
     else if (converted instanceof Boolean )
         parTypes[0] = boolean.class;
     else if (converted instanceof XMLDataType)
         parTypes[0] = XMLDataType.class;
     else if (converted instanceof PasswordData)
         parTypes[0] = PasswordData.class;
     
     argList[0] = converted;
     try
     {
       // getMethod needs the exact declared parameter type; a mismatch throws
       // NoSuchMethodException, which is logged and leaves the target unchanged.
       Method setMethod = cTarget.getMethod("set" + strBaseParamName,
           parTypes);
       setMethod.invoke(target, argList);
     }
     catch (Exception ex)
     {
       LOG.systemWarning("Generic Reflection error (Set): " + ex + " -> set" + strBaseParamName);
     }
   }
} //Set
//*******************************************************************************************************************
public static void RawSet(Object target, String strName, Object valueObj)
 {
  // A wrapper not used as inputs gets the same Set call as the converting Set method makes.
  if (target instanceof NewActionWrapper)
  {
  	NewActionWrapper newAction = (NewActionWrapper)target;
  	if(!newAction.useWrapperAsInputs()) {
  	  newAction.Set(null, strName, valueObj);
  	  return;
  	}
  	else 
  	  target = newAction.getLegacyAction();
  }

  
  Class<?> cTarget = target.getClass(); 
  // a Class target is inspected as itself
  if (target instanceof Class)
    cTarget = (Class<?>)target; 
  String strBaseParamName = strName;
  Object[] argList = new Object[1];
  Class<?>[] parTypes = new Class[1];
  // The value is passed unconverted, so its runtime class alone picks the setter: Integer, Double,
  // Long and Boolean select primitives, GregorianCalendar selects Calendar, others use their own
  // class. A null value reaches valueObj.getClass() outside the try, so it must not be null.
  if (valueObj instanceof Integer)
    parTypes[0] = int.class;
  else if (valueObj instanceof Double)
    parTypes[0] = double.class;
  else if (valueObj instanceof Long)
    parTypes[0] = long.class;
  else if (valueObj instanceof Boolean)
    parTypes[0] = boolean.class;
  else if (valueObj instanceof GregorianCalendar)
    parTypes[0] = Calendar.class;
  else if (valueObj instanceof PasswordData)
        parTypes[0] = PasswordData.class;
  else
    parTypes[0] = valueObj.getClass();
  
  argList[0] = valueObj;
  try
  {
    Method setMethod = cTarget.getMethod("set" + strBaseParamName,
        parTypes);
    setMethod.invoke(target, argList);
  }
  catch (Exception ex)
  {
    LOG.systemWarning("Generic Reflection error (Set): " + ex + " -> set" + strBaseParamName);
  }
}
//*******************************************************************************************************************
public static String[] GetInputs(Object target)
{
  if (target instanceof NewActionWrapper)
  {
  	NewActionWrapper newAction = (NewActionWrapper)target;
  	
  	if(!newAction.useWrapperAsInputs())
  		return newAction.Inputs(null);
  	else
  		target = newAction.getLegacyAction();
  }
      // collect input parameters
  ArrayList<String> alInputs = new ArrayList<String>();
  
  Class<?> cTarget = target.getClass();
  // a Class target is inspected as itself
  if (target instanceof Class)
    cTarget = (Class<?>)target;
   
  // getMethods returns public methods, inherited ones included, in no fixed order. Each setter
  // whose first parameter type DataTypes can index adds its name without "set", e.g.
  // setRate(double) gives "Rate"; overloaded setters can add a name twice.
  Method[] methods = cTarget.getMethods(); 
  int methodCount = methods.length;
  for (int i = 0; i < methodCount; i++)
    {
      Method method = methods[i];
      if (method.getName().startsWith("set"))
      {
       Class<?>[] paramTypes = method.getParameterTypes();
        if (paramTypes.length > 0)
        {
          int nIndex = DataTypes.getDataTypeIndex(paramTypes[0]);
          if (nIndex >= 0 )
            alInputs.add(method.getName().substring(3));
        } 
      } // if
    } // for
  return alInputs.toArray(new String[]{});
} // GetInputs
//*******************************************************************************************************************
public static String[] GetOutputs(Object target)
{
  if (target instanceof NewActionWrapper)
  {
  	NewActionWrapper newAction = (NewActionWrapper)target;
  	if(!newAction.useWrapperAsInputs())
  		return newAction.Outputs(null);
  	else
  		target = newAction.getLegacyAction();
  }
   ArrayList<String> alOutputs = new ArrayList<String>();
   Class<?> cTarget = target.getClass();
   // a Class target is inspected as itself
   if (target instanceof Class)
     cTarget = (Class<?>)target;
   
   Method[] methods = cTarget.getMethods();
   int methodCount = methods.length;
   for (int i = 0; i < methodCount; i++)
   {
     Method method = methods[i];
     // The return type is indexed once and checked against each prefix separately; is drops two
     // characters, was and get drop three, so isDone gives "Done" and getValue gives "Value".
     Class<?> returnType = method.getReturnType();
     int nIndex = DataTypes.getDataTypeIndex(returnType);
     if (method.getName().startsWith("is"))
     {
       if (nIndex >= 0)
         alOutputs.add(method.getName().substring(2));
     }
     if (method.getName().startsWith("was"))
     {
       if (nIndex >= 0)
         alOutputs.add(method.getName().substring(3));
     }
     if (method.getName().startsWith("get"))
     {
       if (nIndex >= 0)
         alOutputs.add(method.getName().substring(3));
     }
   }
   return alOutputs.toArray(new String[]{});
} // GetOutputs
//*******************************************************************************************************************
}
