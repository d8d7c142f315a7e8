// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.build.DiActivationOptions).
package com.sap.di.sdic.build;

/**
 * The options of an activation, as bit flags.
 */
public class DiActivationOptions {

    private final short flags;

    public DiActivationOptions(short flags) {
        this.flags = flags;
    }
}
