// Stand-in for the SAP Enterprise Services Registry client API (com.sap.esi.uddi.sr.api.ws.ServiceEndpointResultType).
package com.sap.esi.uddi.sr.api.ws;

import javax.xml.namespace.QName;

/**
 * An endpoint of a service.
 */
public interface ServiceEndpointResultType {

    String getEndpointName();

    String getBindingWSDL();

    String getEndpointTargetAddress();

    QName getServiceQName();
}
