package com.sap.xmii.bls.sdk;

import com.sap.xmii.bls.gui.DefaultConfigurationDialog;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * <p>BLS Configuration Dialog Description.</p>
 * <p>All actions (Java methods) in classes implementing IAction interface,
 * marked with this annotation will be created dialogs, or the class of the dialog is explicitly
 * defined by dialogClass annotation attribute.</p>
 */
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.METHOD, ElementType.TYPE})
public @interface ConfigurationDialog
{
    
    /**
     * Get the dialog class.
     * @return the dialog class.
     */
    public Class<? extends IConfigurationDialog> dialogClass() default DefaultConfigurationDialog.class;
        
    // Dialogs default to NON_LOCALIZABLE, so the title is the raw action type unless BUILT_IN is
    // chosen.
    public ConfigurationDialogLabelLocalizationType localizationType() default ConfigurationDialogLabelLocalizationType.NON_LOCALIZABLE;

}
