/*
 * Contract for reading and changing an action's configuration. Static inputs and dynamic input and
 * output values are kept by name as VariantData. It also exposes the action type, help file,
 * service connection, accompaniment data names, variables, and lookup of another configuration by
 * full path.
 */
package com.sap.xmii.bls.sdk;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.expressioneval.ActionObjects;
import com.sap.xmii.common.ServiceConnection;

import java.util.List;

public interface IActionConfiguration {
	
	public abstract List<String> getStaticInputNames();
	
	public abstract VariantData getStaticInput(String name);

	public abstract void setStaticInput(String name, VariantData value);
	
	public abstract void setLoadedDynamics(boolean flag);
	
	public abstract String getActionType();
	
	public abstract String getHelpFile();

	public abstract ServiceConnection getServiceConnection();
	
	public abstract List<String> getDynamicInputNames();
	
	public abstract List<String> getDynamicOutputNames();
	
	public abstract VariantData getDynamicValue(String itemName);
	
	public abstract void setDynamicValue(String itemName, VariantData value, boolean loadDynamics);
	
	public abstract void removeDynamicValue(String itemName);
	
	public abstract void flushDynamicValues();

	public abstract List<String> getAccompanimentDataNames(String dataType);

	public abstract IActionConfiguration lookupConfiguration(String fullPath);
	
	public abstract ActionObjects getVariables();
	
	/**
	 * Takes an array of VariantDataTypes and returns the matching variables as
	 * ITransactionVariable entries.
	 */
	public abstract List<ITransactionVariable> getVariablesByType(VariantDataTypes[] types);
	
	/**
	 * A rejected value is reported by throwing InvalidVariableValueException rather than by a
	 * return flag, the same convention InputValidator.isAcceptable uses.
	 */
	public abstract void validateInput(String name, VariantData input) throws InvalidVariableValueException;
}
