package com.sap.xmii.bls.sdk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>Marks an action method that supports data buffering.</p>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface DataBufferAction {

    /**
     * Name of the method that builds the buffering filter. processDataBufferParameters invokes the
     * resolved filter method with the action's serialized arguments and expects a String.
     */
    String filterResolver();

}
