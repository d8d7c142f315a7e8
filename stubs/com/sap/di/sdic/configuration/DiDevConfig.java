// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.configuration.DiDevConfig).
package com.sap.di.sdic.configuration;

import com.sap.di.sdic.build.DiBuildSpace;
import com.sap.di.sdic.exception.DiException;
import com.sap.di.sdic.landscape.DiNameService;

/**
 * A development configuration.
 */
public interface DiDevConfig {

    DiCompartment[] getCompartments() throws DiException;

    DiNameService getNameService() throws DiException;

    DiBuildSpace getBuildSpace() throws DiException;

    String getConfigVersion() throws DiException;

    DiCompartment getDefaultCompartmentForSC(String scName, String scVendor) throws DiException;
}
