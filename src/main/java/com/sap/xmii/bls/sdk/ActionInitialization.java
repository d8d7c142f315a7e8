package com.sap.xmii.bls.sdk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>Names the method that initializes the marked action.</p>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ActionInitialization {

	/**
	 * Get the name of the initialization method.
	 * @return the name of the initialization method.
	 */
	String initializeMethod();


}
