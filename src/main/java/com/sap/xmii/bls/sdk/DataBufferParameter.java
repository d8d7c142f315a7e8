/*
 * Names the data-buffering settings an action exposes, each with a default value, and turns an
 * action's current settings into a payload. processDataBufferParameters reads each setting from
 * the transaction instance's variables, scoped by the action's name, and falls back to the enum
 * default. It then works out a filter string, writes that filter back to the instance, and builds
 * a DataBufferPayload from all of it.
 */
package com.sap.xmii.bls.sdk;

import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.bls.engine.DataBufferActionInstance;
import com.sap.xmii.bls.engine.DataBufferPayload;
import com.sap.xmii.bls.engine.IAction;

import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.ArrayList;

public enum DataBufferParameter {
	
    DAYS_RETENTION("DaysRetention",new VariantData(7), true),
    MAX_RETRY_COUNT("MaxRetryCount",new VariantData(5), true),
    RETRY_INTERVAL("RetryInterval",new VariantData(30000), true),
    PROCESSING_MODE("ProcessingMode",new VariantData(0), true),
    FILTER("Filter",new VariantData(""), true),
    DATA_BUFFER_COMMENT("DataBufferComment", new VariantData(""), true),
    /**
     * BUFFERED is the only constant constructed with isInputAndOutput false.
     */
    BUFFERED("Buffered", new VariantData(false), false),
    RETRY_IMMEDIATELY("RetryImmediately", new VariantData(false), true);
   
	private final boolean isInputAndOutput;
	private final String name;
	private final VariantData defaultValue;
	
    DataBufferParameter(String name,VariantData defaultValue,boolean isInputAndOutput){
		this.name = name;
		this.isInputAndOutput = isInputAndOutput;
		this.defaultValue = defaultValue;
	}

	public String getName() { return name; }
	
	public boolean isInputAndOutput() { return isInputAndOutput; }

	public VariantData getDefaultValue(){return defaultValue;}
	
	/**
	 * Returns the run-time class of the default value's object, or null if VariantData cannot
	 * convert it.
	 */
	public Class<?> getValuesClass()
	{
	    try {
		return defaultValue.getObject().getClass();
		} catch (DataConversionException e) {
		return null;
		}
	}
	
	/**
	 * Starts from the default, then overrides it with the instance variable named after the action
	 * and parameter. A missing variable keeps the default, and a conversion failure from either
	 * step lands in the outer catch and leaves whatever was last assigned; e.g. DAYS_RETENTION
	 * with no variable yields 7. getBooleanValue, getLongValue and getStringValue follow the same
	 * pattern.
	 */
	private static int getIntValue(IAction action,ITransactionInstance instance,DataBufferParameter parameter)
	{
		int paramValue = 0;
		try{
			paramValue = parameter.getDefaultValue().intValue();
			try{
				paramValue =  instance.getVariable(new VariableName(action.getName(), parameter.getName()), true).intValue();
			}
			catch(InvalidVariableException ex){}
		}
		catch(DataConversionException dce){}
		
		return paramValue;
	}
	
	private static boolean getBooleanValue(IAction action,ITransactionInstance instance,DataBufferParameter parameter)
	{
	    boolean paramValue = false;
	    try{
	        paramValue = parameter.getDefaultValue().booleanValue();
	        try{
	            paramValue =  instance.getVariable(new VariableName(action.getName(), parameter.getName()), true).booleanValue();
	        }
	        catch(InvalidVariableException ex){}
	    }
	    catch(DataConversionException dce){}

	    return paramValue;
	}
	
	private static long getLongValue(IAction action,ITransactionInstance instance,DataBufferParameter parameter)
	{
		long paramValue = 0;
		try{
			paramValue = parameter.getDefaultValue().longValue();
			try{
				paramValue =  instance.getVariable(new VariableName(action.getName(), parameter.getName()), true).longValue();
			}
			catch(InvalidVariableException ex){}
		}
		catch(DataConversionException dce){}
		
		return paramValue;
	}

    /**
     * Unlike the other getters this ignores PROCESSING_MODE's default: a missing or unconvertible
     * variable gives UNKNOWN_TYPE, and a stored 2 gives ASYNC_ON_ERROR through getEnum.
     */
    private static DataBufferingProcessType getProcessTypeValue(IAction action, ITransactionInstance instance) {
        DataBufferingProcessType paramValue = DataBufferingProcessType.UNKNOWN_TYPE;
        try {
            paramValue = DataBufferingProcessType.getEnum(instance.getVariable(new VariableName(action.getName(),
                    DataBufferParameter.PROCESSING_MODE.getName()), true).intValue());
        } catch (InvalidVariableException e) {
        } catch (DataConversionException e) { }

        return paramValue;
    }
    
    /**
     * Linear, case-sensitive lookup by parameter name, not by constant name; returns null when
     * nothing matches, including for a null argument.
     */
    public static DataBufferParameter getEnumValue(String val) {
        for (DataBufferParameter enumValue : DataBufferParameter.values()) {
            if (enumValue.getName().equals(val)) {
                return enumValue;
            }
        }
        
        return null;
    }
	
	private static String getStringValue(IAction action,ITransactionInstance instance,DataBufferParameter parameter)
	{
		String paramValue = "";
		try{
			paramValue = parameter.getDefaultValue().stringValue();
			try{
				paramValue =  instance.getVariable(new VariableName(action.getName(), parameter.getName()), true).stringValue();
			}
			catch(InvalidVariableException ex){}
		}
		catch(DataConversionException dce){}
		
		return paramValue;
	}

    public static DataBufferPayload processDataBufferParameters(IAction action, ITransactionInstance instance,
            Class<?> declaringClass, Object implementationClassInstance, Method actionMethod, Method filterMethod,
            ArrayList<Serializable> serialArgs, DataBufferActionInstance instanceAction) {
        int retention, retries;
        long interval;
        DataBufferingProcessType processingType;
        String comment;

        retention = DataBufferParameter.getIntValue(action, instance, DataBufferParameter.DAYS_RETENTION);
        retries = DataBufferParameter.getIntValue(action, instance, DataBufferParameter.MAX_RETRY_COUNT);
        interval = DataBufferParameter.getLongValue(action, instance, DataBufferParameter.RETRY_INTERVAL);
        processingType = DataBufferParameter.getProcessTypeValue(action, instance);
        comment = DataBufferParameter.getStringValue(action, instance, DataBufferParameter.DATA_BUFFER_COMMENT);
        String filter = "";
        boolean wasBuffered = false;
        // BUFFERED is read as an integer, so wasBuffered is true only when that reading is
        // nonzero.
        int buffered = DataBufferParameter.getIntValue(action, instance, DataBufferParameter.BUFFERED);
        wasBuffered = (buffered != 0);
        boolean retryImmediately = DataBufferParameter.getBooleanValue(action, instance, DataBufferParameter.RETRY_IMMEDIATELY);
        // The filter method is invoked on the implementation instance with the same serialized
        // arguments as the action; its result must be a String, or the cast fails and the catch
        // below applies.
        try {
            if (filterMethod != null) {
                filter = (String) filterMethod.invoke(implementationClassInstance, serialArgs.toArray());
            } else {
                // Without a filter method, or when calling it fails, the filter becomes the
                // transaction name, a dot and the action name, e.g. MyTxn.Action1; only the
                // missing-method case logs a warning.
                filter = instanceAction.getTransactionName() + "." + instanceAction.getName();
                instance.log(LogLevel.WARN,
                        "Data buffer filter for this action does not exist or the interface is incorrect. for transaction : "
                                + instance.getOriginalPath());
            }
        } catch (Exception e) {
            filter = instanceAction.getTransactionName() + "." + instanceAction.getName();
        }
        // Writes the chosen filter into the action's Filter variable so it is visible in the
        // instance; failures to set it are ignored and the payload still uses the filter.
        try {
            instance.setVariable(new VariableName(action.getName(), DataBufferParameter.FILTER.getName()),
                    new VariantData(filter), true);
        } catch (InvalidVariableException e) {
        } catch (DataConversionException e) {
        }

        return new DataBufferPayload(declaringClass, actionMethod, serialArgs, instanceAction, retention, retries,
                interval, comment, filter, processingType, wasBuffered, retryImmediately);
    }

}
