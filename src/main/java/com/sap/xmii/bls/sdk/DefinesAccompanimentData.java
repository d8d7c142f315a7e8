/*
 * Runtime-retained annotation for methods or types that lists accompaniment data guids; guids has
 * no default, so it must be given.
 */
package com.sap.xmii.bls.sdk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.TYPE })
public @interface DefinesAccompanimentData {
	String[] guids();
}
