package com.sap.xmii.scheduler;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;

/**
 * A generic worker implementation class that encapsulates any arbitrary Java class and invokes the specified method on that class
 * <b>Note:</b>
 * 1) Static methods are invoked without an instance; for non-static methods a new instance is created on each execution
 * 2) If the method invoked returns any object, it will be ignored
 */

public class GenericWorker implements Worker
{
	//Constants
	public static final String PARAM_CLASS_NAME = "className";
	public static final String PARAM_METHOD_NAME = "methodName";
	public static final String PARAM_METHOD_ARGS = "methodArgs";
	public static final String METHOD_ARG_SEPERATOR = ";";
	/**
	 * The class, the method and the string arguments are resolved once in init and reused on every
	 * execute.
	 */
	private Class workerClass = null;
	private Method workerMethod = null;
	private String[] params = null;
	
	/**
	 * @param parameters
	 * @see com.sap.xmii.scheduler.Worker#init(java.util.Map)
	 */
	@Override
	public void init(Map parameters) throws Exception 
	{
		//The class name, method name and argument values are provided as param info
		String className = (String)parameters.get(PARAM_CLASS_NAME);
		
		// The class is loaded through the thread's context class loader, so init must run on a
		// thread whose loader can see the target class.
		workerClass = Thread.currentThread().getContextClassLoader().loadClass(className);
		
		Class[] argTypes = null;
		
		String methodArgs = (String)parameters.get(PARAM_METHOD_ARGS);
		if (methodArgs != null)
		{
			//Split the comma separated String into individual String argument values
			params = methodArgs.split(",");
			argTypes = new Class[params.length];
			
			for (int i = 0; i < params.length; i++) 
			{
				// Each argument type is String, so only a public method whose parameters are all
				// String can be found. If methodArgs is absent, a no-argument method is looked up.
				argTypes[i] = params[i].getClass();
			}
		}
		
		String methodName = (String)parameters.get(PARAM_METHOD_NAME);

		workerMethod = workerClass.getMethod(methodName, argTypes);
	}
	/**
	 * @see com.sap.xmii.scheduler.Worker#preExecute()
	 */
	@Override
	public void preExecute() throws Exception 
	{
		//No Pre-processing is needed for the Generic worker	
	}
	/**
	 * This is the method that really executes the method specified in the worker class.
	 * @see com.sap.xmii.scheduler.Worker#execute()
	 */
	@Override
	public void execute() throws Exception 
	{
		Object worker = null;

		// Static methods are invoked with a null instance
		if (!Modifier.isStatic(workerMethod.getModifiers()))
		{
			//We need a valid instance to invoke non static method
			worker = workerClass.newInstance();
		}

		// Any return value is discarded. An exception thrown by the target method arrives wrapped
		// in an InvocationTargetException.
		workerMethod.invoke(worker, params);
	}
	/**
	 * @see com.sap.xmii.scheduler.Worker#postExecute()
	 */
	@Override
	public void postExecute() throws Exception 
	{
		//No Post-Processing is needed for the Generic worker
	}
	
}
