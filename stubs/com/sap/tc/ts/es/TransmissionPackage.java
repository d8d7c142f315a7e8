// Stand-in for the SAP NetWeaver transport system (CTS+) export API (com.sap.tc.ts.es.TransmissionPackage).
package com.sap.tc.ts.es;

import com.sap.tc.ts.TsResourceException;
import com.sap.tc.ts.TsServiceException;
import com.sap.tc.ts.es.epi.FileEntityProvider;
import com.sap.tc.ts.es.epi.ObjectlistIteratorProvider;

/**
 * The objects sent with a transport request in one go.
 */
public interface TransmissionPackage {

    void addEntity(Object entity, FileEntityProvider provider, ObjectlistIteratorProvider listProvider) throws TsServiceException, TsResourceException;

    void transmit() throws TsServiceException, TsResourceException;
}
