/*
 * Runtime-retained annotation for methods or types that names the IDynamicPropertyLoader class to
 * use; loader has no default and must be set.
 */
package com.sap.xmii.bls.sdk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.TYPE })
public @interface HasDynamicProperties {
	Class<? extends IDynamicPropertyLoader> loader();
}
