package com.sap.xmii.applet.util;

import com.sap.lhcommon.common.LHUtilFunctions;

import java.awt.Color;
import java.lang.reflect.Method;

/**
 * Static helpers that read and write bean-style properties by name through reflection; a name like
 * "Foo.3" addresses an indexed property with index 3.
 */
public class TemplateObjectUtils
{
	private TemplateObjectUtils()
	{}

	/**
	 * Sets a value on an object based on the name of the property. Uses reflection to discover if
	 * a "set" method exists for the property.
	 * 
	 * @param targetObject
	 * @param name
	 * @param value
	 * @throws Exception
	 */
	public static void setObjectValue(Object targetObject, String name, Object value) throws Exception
	{
		Object[] argList = null;
		Class[] parTypes = null;
		int nIndex = 0;
		String methodName = name;

		// A dot splits the name into a property and an int index, so "Color.2" calls setColor(int,
		// value) with 2 as the first argument and the value shifted to the second slot.
		int nDotPos = name.indexOf('.');
		if (nDotPos >= 0)
		{
			argList = new Object[2];
			parTypes = new Class[2];
			nIndex = 1;

			String strIndex = name.substring(nDotPos + 1, name.length());
			methodName = name.substring(0, nDotPos);

			parTypes[0] = int.class;
			argList[0] = LHUtilFunctions.parseIntegerParameter(strIndex);
		}
		else
		{
			argList = new Object[1];
			parTypes = new Class[1];
			nIndex = 0;
		}

		// The parameter type is taken from the runtime class of the value, boxed numbers and
		// Boolean mapped to their primitives, because getMethod needs an exact signature; a setter
		// declared with Integer or Object will not be found.
		if (value instanceof String)
			parTypes[nIndex] = String.class;
		else
		{
			if (value instanceof Integer)
				parTypes[nIndex] = int.class;
			else
			{
				if (value instanceof Long)
					parTypes[nIndex] = long.class;
				else
				{
					if (value instanceof Double)
						parTypes[nIndex] = double.class;
					else
					{
						if (value instanceof Float)
							parTypes[nIndex] = float.class;
						else
						{
							if (value instanceof Boolean)
								parTypes[nIndex] = boolean.class;
							else
							{
								// For any other value type, or a null value, the slot stays null
								// and getMethod fails, so only these seven types can be set.
								if (value instanceof Color)
									parTypes[nIndex] = Color.class;
							}
						}
					}
				}
			}
		}
		argList[nIndex] = value;

		Class classTarget = targetObject.getClass();
		// The method name is built with exact case, so the property name must match the setter's
		// capitalisation, unlike getMethodReturnType which ignores case.
		Method m = classTarget.getMethod("set" + methodName, parTypes);
		m.invoke(targetObject, argList);
	}

	/**
	 * Gets a value for an object based on the name of the property. Uses reflection to discover if
	 * a "get" or "is" method exists for the property.
	 * 
	 * @param targetObject
	 * @param name
	 * @param value
	 * @return The value returned by the property getter.
	 * @throws Exception
	 */
	public static Object getObjectValue(Object targetObject, String name, Object value) throws Exception
	{
		Object[] argList = null;
		Class[] parTypes = null;
		String methodName = name;
		int nDotPos = name.indexOf('.');
		if (nDotPos >= 0)
		{
			argList = new Object[1];
			parTypes = new Class[1];

			String strIndex = name.substring(nDotPos + 1, name.length());
			methodName = name.substring(0, nDotPos);

			parTypes[0] = int.class;
			argList[0] = LHUtilFunctions.parseIntegerParameter(strIndex);
		}

		Class classTarget = targetObject.getClass();
		Method m;
		// A Boolean passed as value selects the "is" getter; the value is used only for this
		// choice and never passed to the call.
		if (value instanceof Boolean)
			m = classTarget.getMethod("is" + methodName, parTypes);
		else
			m = classTarget.getMethod("get" + methodName, parTypes);
		return m.invoke(targetObject, argList);
	}

	/**
	 * Returns the class of the return type associated with the named property. This will return primitive types
	 * as well as standard classes, for instance the return class for the property "Color" would be and instance of Class
	 * with the value Color.class
	 * 
	 * @param targetObject
	 * @param name
	 * @return A class instance of the property return type.
	 */
	public static Class getMethodReturnType(Object targetObject, String name)
	{
		if (targetObject == null)
			return null;
		Class targetClass = targetObject.getClass();
		Method[] targetMethods = targetClass.getMethods();

		return getMethodReturnType(targetMethods, name);
	}

	/**
	 * Returns the class of the return type associated with the named property. This will return primitive types
	 * as well as standard classes, for instance the return class for the property "Color" would be and instance of Class
	 * with the value Color.class
	 * 
	 * @param targetMethods
	 * @param name
	 * @return A class instance of the property return type.
	 */
	public static Class getMethodReturnType(Method[] targetMethods, String name)
	{
		String methodName = name;
		int nDotPos = name.indexOf('.');
		if (nDotPos >= 0)
			methodName = name.substring(0, nDotPos);

		String strGetMethodName = "get" + methodName;
		String strIsMethodName = "is" + methodName;
		int nMethods = targetMethods.length;
		// Names are compared ignoring case and the first get or is match in method order wins, so
		// the result may differ from the exact-case method setObjectValue later calls.
		for (int i = 0; i < nMethods; i++)
		{
			if (targetMethods[i].getName().equalsIgnoreCase(strGetMethodName))
				return targetMethods[i].getReturnType();
			if (targetMethods[i].getName().equalsIgnoreCase(strIsMethodName))
				return targetMethods[i].getReturnType();
		}

		return null;
	}

	/**
	 * Converts the input string value to an Object based on the return value of the property specified
	 * by name. This is exactly the same as using getMethodReturnType() and then using the appropriate
	 * parser based on the return value
	 * 
	 * @param targetObject
	 * @param name
	 * @param value
	 * @return An instance of the input String where the class of the Object instance is equal to the return type of the property 'name'.
	 */
	public static Object convertToObject(Object targetObject, String name, String value)
	{
		if (targetObject == null)
			return null;

		Class targetClass = targetObject.getClass();
		Method[] targetMethods = targetClass.getMethods();

		return convertToObject(targetMethods, name, value);
	}

	/**
	 * Converts the input string value to an Object based on the return value of the property specified
	 * by name. This is exactly the same as using getMethodReturnType() and then using the appropriate
	 * parser based on the return value
	 * 
	 * @param name
	 * @param value
	 * @param targetMethods
	 * @return An instance of the input String where the class of the Object instance is equal to the return type of the property 'name'.
	 */
	public static Object convertToObject(Method[] targetMethods, String name, String value)
	{
		Class c = getMethodReturnType(targetMethods, name);
		// Only these seven return types are converted; any other type, or no matching getter,
		// gives null, which setDisplayProperties treats as skip.
		if (c != null)
		{
			// BOOLEAN
			if (c.equals(boolean.class))
				return LHUtilFunctions.parseBooleanParameter(value);
			// INTEGER
			else
			if (c.equals(int.class))
				return LHUtilFunctions.parseIntegerParameter(value);
			else
			// LONG
			if (c.equals(long.class))
				return LHUtilFunctions.parseLongParameter(value);
			// DOUBLE
			else
			if (c.equals(double.class))
				return LHUtilFunctions.parseDoubleParameter(value);
			// FLOAT
			else
			if (c.equals(float.class))
				return LHUtilFunctions.parseFloatParameter(value);
			else
			// COLOR
			if (c.equals(Color.class))
				return LHUtilFunctions.parseColorParameter(value);
			// STRING
			else
			if (c.equals(String.class))
				return LHUtilFunctions.parseStringParameter(value);
		}
		return null;
	}
}
