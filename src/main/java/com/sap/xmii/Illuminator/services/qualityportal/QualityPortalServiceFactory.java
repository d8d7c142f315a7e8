package com.sap.xmii.Illuminator.services.qualityportal;

import com.sap.xmii.Illuminator.common.IRequestProcessor;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Factory to provide all QPL request processors.
 * 
 */
public class QualityPortalServiceFactory {

	/** Constant for indexing package name */
	private static final String INDEXING_PACKAGE = "com.sap.xmii.Illuminator.services.qualityportal.";

	/** Constant for Modelist request */
	public static final String MODE_LIST = "ModeList";
	public static final String COMMENT = "Comment";
	public static final String SUPPRESSPOINT = "SuppressPoint";
	public static final String DELETE = "Delete";

	/** List of supported requests. */
	private static final String[] CLASSES = new String[] { MODE_LIST, COMMENT, SUPPRESSPOINT, DELETE };

	/**
	 * Method to list of all available QPL request handler names.
	 * 
	 * @return String array containing list of available QPL request handler names.
	 */
	public static String[] getModes() {
		return CLASSES;
	}

	/**
	 * Method to create instance of IRequestProcessor for the given request name.
	 * 
	 * @param name String representing request handler name for which the instance is required.
	 * @return Instance of IRequestProcessor, or null if none can be created.
	 */
	public static IRequestProcessor createRequest(final String name) {
		IRequestProcessor req = null;
		String classname = getClass(name);
		if (classname == null) {
			return req;
		}

		Class[] intArgsClass = new Class[] {};
		Object[] intArgs = new Object[] {};

		try {
			@SuppressWarnings("rawtypes")
			Class builderDefinition = Class.forName(classname);

			@SuppressWarnings("unchecked")
			Constructor intArgsConstructor = builderDefinition.getConstructor(intArgsClass);

			req = (IRequestProcessor) createObject(intArgsConstructor, intArgs);
		} catch (ClassNotFoundException | NoSuchMethodException e) {
			// unknown request handler yields null
		}
		return req;
	}

	/**
	 * Method to return the request handler name as java class name.
	 * 
	 * @param name String representing name of the QualityPortal request.
	 * @return String representing class name for the request.
	 */
	private static String getClass(final String name) {
		if (name == null) {
			return null;
		}
		String className = null;

		for (int i = 0; i < CLASSES.length; i++) {
			if (CLASSES[i].equalsIgnoreCase(name)) {
				className = INDEXING_PACKAGE + CLASSES[i];
				break;
			}
		}
		return className;
	}

	/**
	 * Method to create instance of the IRequestProcessor from the specified constructor.
	 * 
	 * @param constructor Constructor object to be used to create object of IRequestProcessor.
	 * @param arguments Object array containing arguments to be passed to constructor.
	 * @return Instance of IRequestProcessor, or null if creation fails.
	 */
	private static Object createObject(final Constructor constructor, final Object[] arguments) {
		Object object = null;

		try {
			object = constructor.newInstance(arguments);
		} catch (InstantiationException | IllegalAccessException | IllegalArgumentException
				| InvocationTargetException e) {
			// creation failure yields null
		}
		return object;
	}
}
