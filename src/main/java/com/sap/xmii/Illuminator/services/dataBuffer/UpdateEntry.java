/*
 * Changes one named property of a data buffer entry, converting the text value to the property's
 * type, and can apply the same change to the other entries under the entry's filter.
 * processRequest checks the id, name and value parameters, finds the entry and opens a result with
 * one BIGINT Id column, then calls update. update dispatches on the kind of buffer data, stores
 * the entry when it changed and writes the entry's id as a row. The field data is set first in
 * processRequest, and the helpers read the builder and error target from it.
 */
package com.sap.xmii.Illuminator.services.dataBuffer;

import com.sap.xmii.Illuminator.common.IRequestProcessor;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.tools.builder.IBuilder;
import com.sap.xmii.bls.engine.DataBufferPayload;
import com.sap.xmii.bls.sdk.Input;
import com.sap.xmii.dataqueue.DataBufferEntry;
import com.sap.xmii.dataqueue.DataBufferManager;
import com.sap.xmii.dataqueue.data.BufferData;
import com.sap.xmii.dataqueue.data.QueryBufferData;
import com.sap.xmii.system.Logger;

import java.io.Serializable;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Map;

/**
 * updates a single property of an entry's buffer data
 * name of property is given in the parameter PARAM_NAME
 * new value has to be provided in PARAM_VALUE
 * 
 */
public class UpdateEntry implements IRequestProcessor {
    private static final Logger LOG = new Logger(UpdateEntry.class);
    /**
     * Holds the current request; update and createNewValue use it instead of taking it as an
     * argument.
     */
    private QueryData data;
    
	/**
	 * updates the entry and writes the ids of all updated entries
	 */
	public void processRequest(QueryData data) {
	    this.data = data;
		String id = data.getParameters().getParameter(DataBufferFactory.PARAM_ID);
		if (id == null || id.trim().length() == 0) { //no entry id specified: report an error
			ErrorHandler.printErrorReturn(null, DataBufferFactory.ERROR_NO_ENTRY_ID, data);
			return;
		}
		String name = data.getParameters().getParameter(DataBufferFactory.PARAM_NAME);
		if (name == null || name.trim().length() == 0) {
			ErrorHandler.printErrorReturn(null, DataBufferFactory.ERROR_NO_PROPERTY_NAME, data);
			return;
		}
		
		String value = data.getParameters().getParameter(DataBufferFactory.PARAM_VALUE);
		if (value == null || value.trim().length() == 0) { 
			ErrorHandler.printErrorReturn(null, DataBufferFactory.ERROR_NO_PROPERTY_VALUE, data);
			return;
		}

		DataBufferEntry entry = null;
		try {
		    // A non-numeric id makes parseLong throw, which ends the request through this catch
		    // just like a failed lookup.
		    entry = DataBufferManager.getInstance().getBufferEntry(Long.parseLong(id));
		} catch (Exception e) {
		    LOG.error("Failed to get buffer entry " + id, e);
		    ErrorHandler.handleError(this, e);
		    return;
		}
		if (entry == null) {
		    ErrorHandler.printErrorReturn(null, DataBufferFactory.ERROR_NO_ENTRY_FOUND, data);
		    return;
		}
		
		IBuilder builder = data.getBuilder();
		builder.QueryBegin();
		builder.DatasetStart();
		// Only the Id column is declared; each entry that update actually changes adds one row, so
		// the result may list this entry, others from distribute, or none.
		MetaData[] metaData = new MetaData[1];
		metaData[0] = new MetaData("Id");
		metaData[0].setSQLDataType(Types.BIGINT);
		builder.ProcessMetaData(metaData);
		try {
		    // The return value is the property's previous value, or null if nothing changed. With
		    // OriginalValue it becomes the filter, so other entries change only where the property
		    // still equals what this entry held; any other distribute value, or none, changes only
		    // this entry.
		    Serializable old = update(entry, name, value, null);
		    String distribute = data.getParameters().getParameter(DataBufferFactory.PARAM_DISTRIBUTE);
		    if (DataBufferFactory.VALUE_DISTRIBUTE_ORIGINAL_VALUE.equalsIgnoreCase(distribute)) {
		        distribute(entry.getFilter(), name, value, old);
		    } else if (DataBufferFactory.VALUE_DISTRIBUTE_ALL.equalsIgnoreCase(distribute)) {
		        distribute(entry.getFilter(), name, value, null);
		    }
		    
		    DataBufferFactory.addSuccessfulMsg(data, false);
		} catch (Exception e) {
		    LOG.error("failed to update entries", e);
		    ErrorHandler.handleError(data, e);
		    return;
		}
		
		builder.DatasetEnd();
		builder.QueryComplete();
	}

	/**
	 * Returns quietly when the filter, name or value is missing or no entries are found; each
	 * entry in the group goes through update, which writes its own row when it changes.
	 */
	private void distribute(String jobName, String name, String value, Serializable oldValue) throws Exception {
	    if (jobName == null || name == null || value == null) {
	        return;
	    }
	    
	    DataBufferEntry[] entries = DataBufferManager.getInstance().getBufferEntriesForFilter(jobName);
	    if (entries == null) {
	        return;
	    }
	    
		for (int i=0; i<entries.length; i++) {
		    update(entries[i], name, value, oldValue);
		}
	}

	/**
	 * Only payload and query buffer data are handled; any other type gives null and nothing is
	 * stored. A non-null result means the data was changed in place, so the entry is written back
	 * before its id is added to the result.
	 */
	private Serializable update(DataBufferEntry entry, String name, String value, Serializable oldValue) throws Exception {
        BufferData data = entry.getData();
        Serializable old = null;
        if (data instanceof DataBufferPayload) {
            old = update((DataBufferPayload) data, name, value, oldValue);
        } else if (data instanceof QueryBufferData) {
            old = update((QueryBufferData) data, name, value, oldValue);
        }
        if (old != null) {
            DataBufferManager.getInstance().updateEntry(entry);
            IBuilder builder = this.data.getBuilder();
            builder.DataBegin();
            builder.PrintLong(entry.getID());
            builder.DataEnd();
        }
        return old;
    }

    /**
     * Only an existing parameter with a non-null value is replaced; a missing name never creates
     * one.
     */
    private Serializable update(QueryBufferData queryBuffData, String name, String value, Serializable oldValue) {
        if (queryBuffData == null || name == null || value == null) {
            return null;
        }
        Map p = queryBuffData.getParams();
        if (p == null) {
            return null;
        }
        Object current = p.get(name);
        if (current == null) {
            return null;
        }
        // When a filter value is given, a parameter whose value differs is left unchanged.
        if (oldValue != null && !oldValue.equals(current)) {
            return null;
        }
        // The new value keeps the current value's type: if the parameter holds Integer 5 and value
        // is "7", new Integer("7") is built, the map gets 7 and 5 is returned.
        Object newValue = createNewValue(current.getClass(), value);
        if (newValue == null) {
            //error message already printed
            return null;
        }
        p.put(name, newValue);
        return (Serializable) current;
    }

    /**
     * creates an instance of the given class from its String constructor
     */
    private Object createNewValue(Class clazz, String value) {
        // Needs a public constructor taking one String. A missing constructor, or one that rejects
        // the text (such as Integer with "abc"), throws; the exception is caught, reported as
        // COULD_NOT_CREATE_VALUE and yields null, which the callers treat as no change.
        if (clazz == null) {
            return null;
        }
        try{
            Constructor constr = clazz.getConstructor(new Class[]{String.class});
            if (constr == null) {
                ErrorHandler.printErrorReturn(null, DataBufferFactory.ERROR_COULD_NOT_CREATE_VALUE, data);
                return null;
            }
            Object objValue = constr.newInstance(new Object[]{value});
            return objValue;
        }
        catch(Exception e) {
            LOG.error("Failed to create new value", e);
            ErrorHandler.handleError(data, DataBufferFactory.ERROR_COULD_NOT_CREATE_VALUE, e);
            return null;
        }
    }

    /**
     * The stored parameters are the positional arguments of a method on the target action, so
     * index i lines up the stored values, the declared types and the annotations. If the method
     * cannot be resolved, getMethod throws and the request fails in processRequest's catch.
     */
    private Serializable update(DataBufferPayload actionBuffData, String name, String value, Serializable oldValue)
            throws Exception {
        if (actionBuffData == null || name == null || value == null) {
            return null;
        }
        ArrayList<Serializable> params = actionBuffData.getParameters();
        if ((params == null) || (params.size() == 0)) {
            return null;
        }
        Class<? extends Object> action = actionBuffData.getTargetAction();
        String methodName = actionBuffData.getMethodName();
        Class[] parameterTypes = actionBuffData.getMethodParameters().toArray(new Class[0]);
        Method method = action.getMethod(methodName, parameterTypes);        //the parameters are used to disambiguate the method
        Annotation[][] paramAnn = method.getParameterAnnotations();
        // Only annotated parameters count; the first annotation of each is read as Input and its
        // name is compared with the requested name.
        for (int i = 0; i < paramAnn.length; i++) {
            if (paramAnn[i] == null || paramAnn[i].length == 0) {
                continue; //not for us
            }
            Input in = (Input) paramAnn[i][0]; //there is at most one Input annotation!
            if (in.name().equals(name)) {
                Object objValue = createNewValue(parameterTypes[i], value);
                if (objValue == null) {
                    //error message already printed
                    return null;
                }
                Serializable current = params.get(i);
                // A mismatch does not end the search, so a later parameter with the same input
                // name can still match; only the first one that passes is replaced.
                if (oldValue != null && !oldValue.equals(current)) {
                    //not matching the filter
                    continue;
                }
                params.set(i, (Serializable) objValue);
                return current;
            }
        }
        return null;
    }



}
