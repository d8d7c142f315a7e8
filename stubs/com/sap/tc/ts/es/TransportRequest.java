// Stand-in for the SAP NetWeaver transport system (CTS+) export API (com.sap.tc.ts.es.TransportRequest).
package com.sap.tc.ts.es;

import com.sap.tc.ts.TsResourceException;
import com.sap.tc.ts.TsServiceException;

/**
 * A transport request that exports are attached to.
 */
public interface TransportRequest {

    TransmissionPackage createPackage() throws TsServiceException, TsResourceException;

    void send() throws TsServiceException, TsResourceException;
}
