package com.sap.xmii.bls.sdk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>BLS Action Description.</p>
 * <p>All methods in classes extending IAction interface marked with this annotation
 * are actions with the corresponding names.</p>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Action {
	
	/**
	 * Get action unique name (NCName).
	 * @return action unique name (NCName).
	 */
	public String name();

	/**
	 * Get action icon relative path in format
	 * to be used by ClassLoader.getResource().
	 * @return action icon relative path.
	 */
	public String icon() default "/com/sap/xmii/xacute/actions/resources/icons/DefaultAction.png";
	
	/**
	 * Get the preference of action retention.
	 * @return the preference of action retention.
	 */
	public ActionRetention retention() default ActionRetention.ALWAYS;

        /**
         * When true, output links are forced for this action.
         */
        public boolean forceOutputLinks() default false;

        /**
         * Generator class used to build the reference document for this action.
         */
        public Class<? extends IReferenceDocumentGenerator> referenceDocumentGenerator() default DefaultReferenceDocumentGenerator.class;

	/**
	 * The default is the interface itself, which cannot be instantiated, so it serves as a "no
	 * customizer" marker that callers must check for.
	 */
	public Class<? extends IActionRetentionCustomizer> retentionCustomizer() default IActionRetentionCustomizer.class;

}
