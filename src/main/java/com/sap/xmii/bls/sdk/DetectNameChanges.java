/*
 * Runtime-retained annotation for methods or types carrying a required array of names, readable
 * through reflection at runtime.
 */
package com.sap.xmii.bls.sdk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.TYPE })
public @interface DetectNameChanges {
	String [] names();
}
