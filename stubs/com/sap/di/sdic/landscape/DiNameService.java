// Stand-in for the SAP NetWeaver Development Infrastructure client API, SDIC (com.sap.di.sdic.landscape.DiNameService).
package com.sap.di.sdic.landscape;

import com.sap.di.sdic.exception.DiException;

/**
 * The name reservations of a development configuration.
 */
public interface DiNameService {

    String[] getDevComponentProviderNames() throws DiException;

    String[] getDevComponentAllowedPrefixes(String providerName) throws DiException;
}
