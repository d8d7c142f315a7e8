package com.sap.xmii.bls.sdk;

import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.xmii.bls.gui.validators.DefaultInputValidator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Only allowed on parameters. defaultValue has no effect while populateIfNeeded is false.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.PARAMETER })
public @interface Input {
	/**
	 * Gets the name of the input
	 * 
	 * @return The name of the input
	 */
	public String name();

	/**
	 * The default value for this input (only applies when populateIfNeeded is true)
	 * 
	 * @return The default value for this input
	 */
	public String defaultValue() default "";

	/**
	 * Gets the expected input type. If VariantDataTypes.UNKNOWN is returned, then the type
	 * cannot be assumed. If type() does not match the type of the method parameter or VariantDataTypes.UNKNOWN,
	 * a runtime exception is thrown upon instantiation of the action.
	 * 
	 * @return The input type
	 */
	public VariantDataTypes type() default VariantDataTypes.UNKNOWN;

	/**
	 * Indicates whether to populate the input with a default object, if no object was provided
	 * via variable or static means.
	 * 
	 * @return The flag
	 */
	public boolean populateIfNeeded() default true;

	/**
	 * Indicates whether to pass in a data reference of the variable instead of a data instance
	 * 
	 * @return The flag
	 */
	public boolean asRef() default false;

	/**
	 * Gets the class name of an input validation class
	 * 
	 * @return The class name
	 */
	public Class<? extends InputValidator> validator() default DefaultInputValidator.class;
}
