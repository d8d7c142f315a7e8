package com.sap.xmii.Illuminator.services.wsMessageListener;

/**
 * Used to hold the global attributes for WSMessageListener
 */
public enum WSMessageListenerAttributes {
    INSTANCE;

    private boolean validateXml = true;

    /**
     * Defaults to true until a caller turns validation off; the value is shared by every user of
     * INSTANCE.
     */
    public boolean shouldValidateXml() {
        return validateXml;
    }

    public void setShouldValidateXml(boolean val) {
        validateXml = val;
    }

}
