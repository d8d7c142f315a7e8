package com.sap.xmii.bls.sdk;

import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.xmii.bls.gui.validators.DefaultInputValidator;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Only allowed on parameters. It reads the value from the named source, not from an input name,
 * and it has no populateIfNeeded flag, unlike Input.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.PARAMETER })
public @interface IndirectInput {
	/**
	 * Gets the name of the source that contains the data
	 * 
	 * @return The name of the data source
	 */
	public String source();

	/**
	 * The default value for this input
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
