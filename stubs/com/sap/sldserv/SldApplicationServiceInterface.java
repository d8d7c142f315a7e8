// Stand-in for the SAP System Landscape Directory client API (com.sap.sldserv.SldApplicationServiceInterface).
package com.sap.sldserv;

import com.sap.sld.api.wbem.client.WBEMClient;

/**
 * The SLD client service, looked up in JNDI as "applsld". This machine has no SLD: nothing
 * implements it, so the lookup fails.
 */
public interface SldApplicationServiceInterface {

    WBEMClient getWbemClient();
}
