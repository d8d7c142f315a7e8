/*
 * Runtime-retained annotation for types or methods that lists input names and their
 * VariantDataTypes as two separate arrays with no defaults, so both must be supplied.
 */
package com.sap.xmii.bls.sdk;

import com.sap.lhcommon.common.VariantDataTypes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.TYPE, ElementType.METHOD })
public @interface Inputs {
	public String [] names();
	public VariantDataTypes [] types();
}
