/*
 * Maps the URL Mode option to a processor class in this package and creates it by reflection
 * through its six-argument constructor. MODES and CLASSES are parallel arrays. createProcessor
 * returns null for an unknown or missing mode and for any reflective failure.
 */
package com.sap.xmii.mdo.odataservice;

import com.sap.xmii.catalog.odataservice.Processor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.odata4j.edm.EdmEntitySet;
import org.odata4j.producer.QueryInfo;

public class ProcessFactory
{
	public static final String GET_DATA = "GetData";
	/**
	 * MODES[i] maps to CLASSES[i], so a new mode must be added at the same index in both arrays.
	 */
	private static String[] MODES= {GET_DATA};
	private static String[] CLASSES = {"GetDataProcessor"};
	
	public static String[] getModes()
	{
		return MODES;
	}
	
	public static Processor createProcessor(QueryInfo urlParameters, EdmEntitySet.Builder entityTypeSet, EdmEntitySet.Builder  columnEntityTypeSet, EdmEntitySet.Builder  rowEntityTypeSet, EdmEntitySet.Builder  rowsetEntityTypeSet, EdmEntitySet.Builder  messageEntityTypeSet)
	{
		Processor process = null;
		String className = getClass(urlParameters.customOptions.get("Mode"));
		if (className != null)
		{
			// These types must match a public constructor exactly, as getConstructor finds only
			// public ones.
			Class<?> intArgsClass[] = new Class<?>[] { QueryInfo.class, EdmEntitySet.Builder.class, EdmEntitySet.Builder.class, EdmEntitySet.Builder.class, EdmEntitySet.Builder.class, EdmEntitySet.Builder.class };
			Object[] intArgs = new Object[] { urlParameters, entityTypeSet, columnEntityTypeSet, rowEntityTypeSet, rowsetEntityTypeSet, messageEntityTypeSet };
			try
			{
				Class<?> processorDefinition = Class.forName(className);
				Constructor<?> intArgsConstructor = processorDefinition.getConstructor(intArgsClass);
				process = (Processor)createObject(intArgsConstructor, intArgs);
			}
			catch (ClassNotFoundException | NoSuchMethodException e)
			{ }
		}
		return process;
	}

	public static String getClass(String mode)
	{
		if (mode == null)
		{
			return null;
		}
		String className = null;
		for (int i = 0; i < MODES.length; i++)
		{
			// The match ignores case, so "getdata" yields
			// "com.sap.xmii.mdo.odataservice.GetDataProcessor". Processors must therefore live in
			// this package.
			if (MODES[i].equalsIgnoreCase(mode))
			{
				className = ProcessFactory.class.getPackage().getName() + "." + CLASSES[i];
				break;
			}
		}
		return className;
	}
	
	private static Object createObject(Constructor<?> constructor, Object[] arguments)
	{
		Object object = null;
		try
		{
			// Any failure, including an exception thrown inside the constructor, yields null.
			object = constructor.newInstance(arguments);
		}
		catch ( InstantiationException | IllegalAccessException	| IllegalArgumentException	| InvocationTargetException e )
		{ }
		return object;
	}
}
