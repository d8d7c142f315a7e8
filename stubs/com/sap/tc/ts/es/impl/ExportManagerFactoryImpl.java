// Stand-in for the SAP NetWeaver transport system (CTS+) export API (com.sap.tc.ts.es.impl.ExportManagerFactoryImpl).
package com.sap.tc.ts.es.impl;

import com.sap.tc.ts.TsConfigurationException;
import com.sap.tc.ts.es.ExportManager;

/**
 * Hands out export managers. This server has no transport system, so none can be made.
 */
public class ExportManagerFactoryImpl {

    private static final ExportManagerFactoryImpl INSTANCE = new ExportManagerFactoryImpl();

    private ExportManagerFactoryImpl() {
    }

    public static ExportManagerFactoryImpl getInstance() {
        return INSTANCE;
    }

    /** Always throws TsConfigurationException: no transport system is configured on this server. */
    public ExportManager createExportManager() throws TsConfigurationException {
        throw new TsConfigurationException("No transport system (CTS+) is available on this server");
    }
}
