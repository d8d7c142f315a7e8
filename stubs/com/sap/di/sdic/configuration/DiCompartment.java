// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.configuration.DiCompartment).
package com.sap.di.sdic.configuration;

import com.sap.di.sdic.component.DiSWComponent;
import com.sap.di.sdic.exception.DiException;

/**
 * A compartment of a development configuration: one software component.
 */
public interface DiCompartment {

    String getSCName();

    boolean getHasSourceState();

    DiSWComponent getActiveSoftwareComponent() throws DiException;

    DiCompartment[] getUsedCompartments() throws DiException;
}
