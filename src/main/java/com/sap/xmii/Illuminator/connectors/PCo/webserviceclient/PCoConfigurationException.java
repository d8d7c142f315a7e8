/*
 * Localized exception for PCo configuration errors. Each constructor passes a message key with
 * optional arguments, or a wrapped cause, straight to LocalizedException.
 */
package com.sap.xmii.Illuminator.connectors.PCo.webserviceclient;

import com.sap.lhcommon.localization.LocalizedException;

public class PCoConfigurationException extends LocalizedException {

    public PCoConfigurationException(Throwable e){
        super(e);
    }

    public PCoConfigurationException(String key) {
        super(key);
    }

    public PCoConfigurationException(String key, Object arg) {
        super(key, arg);
    }

    public PCoConfigurationException(String key, Object arg1, Object arg2) {
        super(key, arg1, arg2);
    }

    /**
     * Used when a message needs three or more arguments.
     */
    public PCoConfigurationException(String key, Object[] args) {
        super(key, args);
    }
}
