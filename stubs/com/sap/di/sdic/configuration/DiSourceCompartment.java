// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.configuration.DiSourceCompartment).
package com.sap.di.sdic.configuration;

import com.sap.di.sdic.component.DiSWComponent;
import com.sap.di.sdic.exception.DiException;

/**
 * A compartment whose sources are kept in the repository.
 */
public interface DiSourceCompartment extends DiCompartment {

    DiSWComponent getInactiveSoftwareComponent() throws DiException;
}
