package com.sap.xmii.bls.sdk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Retained at runtime and placed on methods only, so an action is marked deprecated per method.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ ElementType.METHOD })
public @interface DeprecatedAction {

    /**
     * Gets the last supported version of Manufacturing Integration and Intelligence.
     * 
     * @return The version
     */
    public String lastSupportedVersion();

    /**
     * Gets a class implementing the {@code IDeprecatedActionMigrator} interface, which can perform
     * various migration steps for the deprecated action. The default migrator is
     * {@link DefaultDepricatedActionMigrator}.
     * 
     * @return The migrator
     */
    public Class<? extends IDeprecatedActionMigrator> migrator() default DefaultDepricatedActionMigrator.class;
}
