package com.sap.xmii.bls.sdk;

import com.sap.lhcommon.common.VariantDataTypes;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * This annotation is used for defining the outputs of a method.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD, ElementType.TYPE })
public @interface Outputs {
   // Each name is paired by position with the entry of the same index in types, so both arrays
   // should have equal length.
   String[] names();
   VariantDataTypes[] types();
}
