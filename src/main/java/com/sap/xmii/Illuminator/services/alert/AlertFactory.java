package com.sap.xmii.Illuminator.services.alert;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

/**
 * Class Description:
 * 
 * Provides Factory methods for QueryProcessors.
 */
public class AlertFactory {

	private static Logger LOG = new Logger(AlertFactory.class,
			LogCategory.ALERT);

	/**
	 * ALERT_PACKAGE is used as prefix when generating the final class name of
	 * a request processor.
	 */
	private static final String ALERT_PACKAGE = "com.sap.xmii.Illuminator.services.alert.";

	/**
	 * Following are the names of each mode:
	 */
	public static final String MODE_LIST = "ModeList";
	public static final String MODE_GET_ALERTS = "GetAlerts";
	public static final String MODE_GET_DETAILS = "GetDetails";
	public static final String MODE_SET_STATUS = "SetStatus";
	public static final String MODE_DELETE = "Delete";
	public static final String MODE_FORWARD = "Forward";

	/**
	 * Following are the RequestProcessor class Name for each mode
	 */
	public static final String MODE_LIST_PROCESSOR = "ModeList";
	/**
	 * Processor names are simple class names; getClass prefixes ALERT_PACKAGE, so each processor
	 * class must live in this package.
	 */
	public static final String MODE_GET_ALERTS_PROCESSOR = "GetAlerts";
	public static final String MODE_GET_DETAILS_PROCESSOR = "GetAlertDetails";
	public static final String MODE_SET_STATUS_PROCESSOR = "SetStatusOfAlerts";
	public static final String MODE_DELETE_PROCESSOR = "DeleteAlerts";
	public static final String MODE_FORWARD_PROCESSOR = "ForwardAlerts";

	private AlertFactory() {
		super();
	}

	/**
	 * Mode names in the order getModes reports them; each must also have a branch in getClass or
	 * createRequestProcessor returns null for it.
	 */
	private static final String[] HANDLER_MODE_NAMES = { MODE_LIST,
			MODE_GET_ALERTS, MODE_GET_DETAILS, MODE_SET_STATUS, MODE_DELETE,
			MODE_FORWARD };

	/**
	 * Returns the shared array itself, so a caller that writes into it changes the mode list for
	 * every later caller.
	 */
	public static String[] getModes() {
		return HANDLER_MODE_NAMES;
	}
	
	/**
	 * @param name
	 * @return the request processor for the mode, or null if none could be created
	 */
	public static IRequestProcessor createRequestProcessor(String name) {
		IRequestProcessor requestProcessor = null;

		// Mode matching is case-insensitive, so "getalerts" and "GetAlerts" both resolve to the
		// same processor.
		String classname = getClass(name);

		if (classname == null)
			return requestProcessor;

		// Empty argument types select the public no-argument constructor; a processor class
		// without one fails with NoSuchMethodException and yields null.
		Class[] intArgsClass = new Class[] {};
		Object[] intArgs = new Object[] {};

		try {
			Class builderDefinition = Class.forName(classname);
			Constructor intArgsConstructor = builderDefinition
					.getConstructor(intArgsClass);

			// The cast is unchecked here: a class found by this name that does not implement
			// IRequestProcessor throws ClassCastException, which is not caught.
			requestProcessor = (IRequestProcessor) createObject(
					intArgsConstructor, intArgs);

		} catch (ClassNotFoundException e) {
			LOG.error("Invalid Mode of Alert Service", e);
		} catch (NoSuchMethodException e) {
			LOG.error("Invalid Mode of Alert Service", e);
		}

		// Null when the mode is unknown, the class is missing, or construction failed; callers
		// must check for null.
		return requestProcessor;

	}

	/**
	 * @param name
	 * @return the fully qualified processor class name, or null for an unknown mode
	 */
	private static String getClass(String name) {
		if (name == null)
			return null;

		String className = null;

		// Only the six listed modes map to a class, so arbitrary names never reach Class.forName.
		if (name.equalsIgnoreCase(MODE_LIST))
			className = ALERT_PACKAGE + MODE_LIST_PROCESSOR;

		else if (name.equalsIgnoreCase(MODE_GET_ALERTS))
			className = ALERT_PACKAGE + MODE_GET_ALERTS_PROCESSOR;
		
		else if (name.equalsIgnoreCase(MODE_GET_DETAILS))
			className = ALERT_PACKAGE + MODE_GET_DETAILS_PROCESSOR;
		
		else if (name.equalsIgnoreCase(MODE_SET_STATUS))
			className = ALERT_PACKAGE + MODE_SET_STATUS_PROCESSOR;

		else if (name.equalsIgnoreCase(MODE_DELETE))
			className = ALERT_PACKAGE + MODE_DELETE_PROCESSOR;
		
		else if (name.equalsIgnoreCase(MODE_FORWARD))
			className = ALERT_PACKAGE + MODE_FORWARD_PROCESSOR;

		return className;
	}

	/**
	 * @param constructor
	 * @param arguments
	 * 
	 * @return the created object, or null if instantiation failed
	 */
	private static Object createObject(Constructor constructor,
			Object[] arguments) {
		Object object = null;
		try {
			// An exception thrown inside the processor's constructor arrives wrapped as
			// InvocationTargetException and is logged, not rethrown.
			object = constructor.newInstance(arguments);
		} catch (InstantiationException e) {
			LOG.error("Invalid Mode of Alert Service", e);
		} catch (IllegalAccessException e) {
			LOG.error("Invalid Mode of Alert Service", e);
		} catch (IllegalArgumentException e) {
			LOG.error("Invalid Mode of Alert Service", e);
		} catch (InvocationTargetException e) {
			LOG.error("Invalid Mode of Alert Service", e);
		}
		return object;
	}

}
