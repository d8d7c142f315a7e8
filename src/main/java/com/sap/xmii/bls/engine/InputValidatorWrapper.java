package com.sap.xmii.bls.engine;

import com.sap.lhcommon.common.VariantData;
import com.sap.xmii.bls.sdk.IActionConfiguration;
import com.sap.xmii.bls.sdk.InvalidVariableValueException;

import java.io.Serializable;

/**
 * Wraps an input to the input validator so that Validate can behave as a function
 */
public class InputValidatorWrapper implements Serializable
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Not final and not transient, so the configuration is serialized with the wrapper and must
	 * itself be serializable.
	 */
	public IActionConfiguration config;
	public final String name;
	
	public InputValidatorWrapper(IActionConfiguration xcuteconfig, String paramName)
	{
		config = xcuteconfig;
		name = paramName;
	}

	/**
	 * Validates and throws an InvalidVariableValueException if the value for
	 * the input value fails the test
	 * 
	 * @param value
	 *            the value to test
	 */
    public void validate(VariantData value) throws InvalidVariableValueException
    {
        // Validation is delegated entirely to the configuration under the stored parameter name.
        config.validateInput(name, value);
    }
}
