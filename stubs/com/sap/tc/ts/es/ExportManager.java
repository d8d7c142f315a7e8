// Stand-in for the SAP NetWeaver transport system (CTS+) export API (com.sap.tc.ts.es.ExportManager).
package com.sap.tc.ts.es;

import com.sap.tc.ts.TransportNode;
import com.sap.tc.ts.TsConfigurationException;
import com.sap.tc.ts.TsResourceException;
import com.sap.tc.ts.TsServiceException;
import com.sap.tc.ts.es.ui.TransportUiService;

/**
 * Attaches exports to transport requests.
 */
public interface ExportManager {

    boolean isMyNodeConfigured() throws TsConfigurationException, TsServiceException;

    TransportRequest getMyDefaultRequest(String application, String owner, String target, String description, boolean create) throws TsConfigurationException, TsServiceException, TsResourceException;

    TransportUiService getMyUiService() throws TsConfigurationException, TsServiceException;

    TransportNode getMyNode() throws TsConfigurationException, TsServiceException;
}
