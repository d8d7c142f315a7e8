package com.sap.xmii.bls.sdk;

import com.sap.xmii.xacute.core.IMappable;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The class used to annotate that a legacy Java class should be used
 * to mimic a method's configuration dialog
 *
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface MimicLegacyConfiguration {
    /**
     * Specifies the legacy class which should be used when calling into
     * the method configuration dialog
     */
    public Class<? extends IMappable> actionClass();

    /**
     * Flag if the new configuration should be translated
     * back to the old format when available
     */
    public boolean useLegacyToSave() default true;
}
