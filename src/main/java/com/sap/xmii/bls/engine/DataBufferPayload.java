package com.sap.xmii.bls.engine;

import com.sap.lhcommon.common.VariantData;
import com.sap.xmii.Illuminator.system.CommunicationException;
import com.sap.xmii.bls.sdk.DataBufferingProcessType;
import com.sap.xmii.bls.sdk.IActionInstance;
import com.sap.xmii.bls.sdk.ITransactionInstance;
import com.sap.xmii.bls.sdk.VariableName;
import com.sap.xmii.dataqueue.DataBufferEntry;
import com.sap.xmii.dataqueue.DataBufferManager;
import com.sap.xmii.dataqueue.data.BufferData;
import com.sap.xmii.dataqueue.enums.DataBufferEntryStatus;
import com.sap.xmii.dataqueue.enums.DataBufferEntryType;

import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

/**
 * The data payload to be stored for each buffered action
 */
public class DataBufferPayload extends BufferData
{

	private static final long	serialVersionUID	= 1L;

	/**
	 * The action is stored as a class, method name and parameter types rather than a Method,
	 * because Method is not serializable; execute() looks the method up again by name and types.
	 */
	private ArrayList<Serializable>				parameters;
	private Class<? extends Object>				targetAction;
	private ArrayList<Class<? extends Object>>	methodParameters;
	private String								methodName;
	private int									retention;
	private int									retries;
	private long								interval;
	private String										filter;
	private String										comment;
	private boolean retryImmediately = false;
	
	private DataBufferingProcessType						processingType;

	/**
	 * Transient, so after deserialization this is null and buffer() would fail on getUser();
	 * execute() finds the action instance among the parameters instead.
	 */
	private transient IActionInstance						instance;
	/**
	 * Transient, so a payload read back from the buffer has no exception to rethrow or to fall
	 * back on for the comment.
	 */
	private transient Throwable								exception;

	/**
	 * Serialized with the payload, so a replayed entry still reports that it was buffered before.
	 */
	private boolean												wasBuffered = false;
	private String												lastError;
	
	/**
	 * Constructor with parameters  
	 * @param clazz Class to contain the method to be executed  
	 * @param method the method to be called 
	 * @param parameters the parameters to pass to the method
	 * @param instance the action instance to pass to the method
	 * @param retention the retention for this entry
	 * @param retries maximum execution retries for this entry 
	 * @param interval the interval between executions of the action
	 * @param comment the entry's comment
	 * @param filter the entry's filter
	 * @param processingType the processing type for the entry
	 * @param wasBuffered whether or not the action was previously buffered
	 * @param retryImmediately if true retries immediate retry attempts
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public DataBufferPayload(Class<? extends Object> clazz,
			Method method,
			ArrayList<Serializable> parameters,
			DataBufferActionInstance instance,
			int retention,
			int retries,
			long interval, 
			String comment, 
			String filter,
			DataBufferingProcessType processingType,
			boolean wasBuffered,
			boolean retryImmediately)
	{
		this.targetAction = clazz;
		this.methodParameters = new ArrayList<Class<? extends Object>>();
		// Parameter types are copied into a serializable list so that the same overload can be
		// resolved again in execute().
		for(Class paramType : method.getParameterTypes()){
			this.methodParameters.add(paramType);
		}
		
		this.methodName = method.getName();
		this.parameters = parameters;
		this.retention = retention;
		this.retries = retries;
		this.interval = interval;
		this.instance = instance;
		this.comment = comment;
		this.exception = null;
		this.filter = filter;
		this.processingType = processingType;
		
		this.wasBuffered = wasBuffered;	
		this.retryImmediately = retryImmediately;
	}

	/**
	 * Gets the data buffering processing type for the entry
	 */
	public DataBufferingProcessType getProcessingType()	
	{
		return processingType;
	}
	
	/**
	 * Rethrows a thrown exception
	 */
	public void rethrowException() throws Throwable
	{
		// If no invocation has failed yet, exception is null and the throw statement raises a
		// NullPointerException instead.
		throw exception;
	}

	/**
	 * Returns true if the action was buffered previously
	 */
	public boolean wasBuffered()
	{
		return wasBuffered;
	}
	
	/**
	 * Sets the value for wasBuffered
	 */
	public void setBuffered(boolean buffered)
	{
		this.wasBuffered = buffered;
	}
	
	/**
	 * Gets the filter for the entry
	 */
	public String getFilter()
	{
		return filter;
	}
	
	/**
	 * Gets the last error that has occurred
	 */
	public String getLastError()
	{
		return lastError;
	}
	
	/**
	 * Execute the invoked method
	 * 
	 * @return The result of the invocation
	 */
	public DataBufferResult execute()
	{
		DataBufferResult output = DataBufferResult.UNKNOWN;
		try {
			Class<? extends Object>[] type = new Class[0];
			Method method = targetAction.getMethod(this.methodName, methodParameters.toArray(type));
			Object instance = null;
			// Static members need no receiver; otherwise the target class must have a public
			// no-arg constructor or newInstance fails and the outer catch reports FAULTED.
			if(Modifier.isStatic(method.getModifiers())){
				instance = null;
			}
			else{
				instance = targetAction.newInstance();	
			}

			// refresh action instance and set buffered state
			IActionInstance theAction = null;
			// Each DataBufferActionInstance among the parameters gets a fresh logger and the
			// current buffered flag; if there are several, the last one is used for error lookup.
			if(this.parameters != null)
			{
				for(Serializable obj : this.parameters)
				{
					if(obj instanceof DataBufferActionInstance)
					{
						DataBufferActionInstance inst = (DataBufferActionInstance) obj;
						inst.createLogger();
						inst.setBuffered(this.wasBuffered());		
						theAction = inst;
					}
				}	
			}
			if(this.instance == null && theAction != null) {
				this.instance = theAction;
			}
			
			Object result = null;
			try{
				// A null parameters list passes the check above but fails here with a
				// NullPointerException, which the outer catch turns into FAULTED.
				result = method.invoke(instance, parameters.toArray());
 			
				// Only an exact Boolean result can signal failure; null, void and every other type
				// count as success.
				if(result == null || !(result.getClass().equals(Boolean.class)))
				{
					// results that are of another type are considered successful
					output = DataBufferResult.SUCCEEDED;
				}
				else
				{
					Boolean sucVal = (Boolean) result;
					if(sucVal) {
						output = DataBufferResult.SUCCEEDED;	
					}
					else {
						// get the last error message
						if(theAction != null) {
							ITransactionInstance trxInst = theAction.getTransactionInstance();
							// On a false result, the action's LastErrorMessage variable, if
							// present and non-null, becomes lastError.
							VariableName lastErrMsgVar = new VariableName( theAction.getName(), "LastErrorMessage");
							if( trxInst.containsVariable(lastErrMsgVar)) {		
								VariantData error = trxInst.getVariable(lastErrMsgVar);
								if(error != null) {
									lastError = error.stringValue();
								}
							}
						}
						
						output = DataBufferResult.FAILED;
					}
				}
			
			} catch (IllegalAccessException e) {
				this.exception = e;
				this.lastError = e.getMessage();
				output = DataBufferResult.THREW_EXCEPTION;
			} catch (IllegalArgumentException e) {
				this.exception = e;
				this.lastError = e.getMessage();
				output = DataBufferResult.THREW_EXCEPTION;
			} catch (InvocationTargetException e) {
				this.exception = e;
				this.lastError = e.getMessage();
				output = DataBufferResult.THREW_EXCEPTION;
				// The wrapped cause replaces the reflection wrapper so that rethrowException and
				// lastError show the action's own error. Only a CommunicationException asks for a
				// retry; any other cause stays THREW_EXCEPTION.
				if(e.getCause() != null)
				{
					exception = e.getCause();
					this.lastError = exception.getMessage();
					if(exception instanceof CommunicationException)
					{
						output = DataBufferResult.REQUIRES_RETRY;
					}
				}
				
			}

		} catch (Throwable e){
			output = DataBufferResult.FAULTED;
			this.lastError = e.getMessage();
			this.exception = e;
		}
		return output;
	}
	
	/** 
	 * Buffers the action the first time
	 * 
	 * @throws Exception May be thrown for a failed buffer attempt
	 */
	public void initialBuffer() throws Exception
	{
		buffer("Initial Entry", DataBufferEntryStatus.INITIAL);
	}
	

	/**
	 * Reattempts buffering an action that failed
	 * @param reason the cause of the failure
	 * 
	 * @throws Exception May be thrown for a failed buffer attempt
	 */
	public void rebuffer(Throwable reason) throws Exception
	{
		// With no reason, the last error message is used instead.
		buffer(reason != null ? reason.getMessage() : lastError, DataBufferEntryStatus.ERROR);
	}
	

	/**
	 * Buffers the data entry ( rebuffer using the last known exception )
	 * 
	 */
	public void rebuffer() throws Exception
	{
		rebuffer(this.exception);
	}
	
	
	/**
	 * Buffers the data entry
	 * @param reason the status message for the entry
	 * @param status the status to pass for the action
	 * 
	 */
	private void buffer(String reason, DataBufferEntryStatus status) throws Exception
	{
		// Set before the write, so the serialized payload records that it has been buffered.
		wasBuffered = true;

		String comment = this.comment;		
		// The comment falls back first to the last exception message, then to a fixed text, so an
		// entry never has an empty comment.
		if((comment == null || comment.equals("")) && exception != null) {
				comment = exception.getMessage();
		}
		
		if(comment == null || comment.equals(""))
			comment = "Running action asynchronously";
		
		// The payload stores itself inside the entry; every non-transient field must stay
		// serializable.
		DataBufferEntry entry = new DataBufferEntry(
				this.instance.getUser().getName(), 
				DataBufferEntryType.ACTION, 
				this, 
				comment,
				this.filter);
		entry.setStatus(status);		
		
		try {
			DataBufferManager.rawBuffer(entry, this.filter, retries, interval, retention, reason, status, retryImmediately);
		} catch (Exception e) {
			// only throw exceptions if we couldn't buffer this action
			throw e;	
		}
	}
	
	/**
	 * Produces a string representation of the data buffer entry
	 */
	public String toString()
	{
		StringBuffer buffer = new StringBuffer();
		buffer.append("Filter: ").append(filter);
		buffer.append(" Buffered: ").append(wasBuffered);
		buffer.append(" Comment: ").append(comment);
		buffer.append(" Retention: ").append(retention);
		buffer.append(" Max Retries: ").append(retries);
		buffer.append(" RetryImmediately: ").append(retryImmediately);
		buffer.append(" Parameters: ").append(parameters);
		return buffer.toString();
	}

	/**
     * Gets the parameters
     * @return the parameters
     */
    public ArrayList<Serializable> getParameters()
    {
    	return parameters;
    }
    
	/**
     * Sets the new value for parameters
     * @param parameters the new value
     */
    public void setParameters(ArrayList<Serializable> parameters)	
    {
    	this.parameters = parameters;
    }
    
    /**
     * Gets the targetAction
     * @return the targetAction
     */
    public Class<? extends Object> getTargetAction()
    {
    	return targetAction;
    }

    /**
     * Gets the methodName
     * @return the methodName
     */
    public String getMethodName()
    {
    	return methodName;
    }

    /**
     * Gets the methodParameters
     * @return the methodParameters
     */
    public ArrayList<Class<? extends Object>> getMethodParameters()
    {
    	return methodParameters;
    }

}
