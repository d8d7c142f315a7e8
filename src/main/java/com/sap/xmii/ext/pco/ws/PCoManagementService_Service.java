/*
 * JAX-WS client service for PCoManagementService, whose WSDL is located on the classpath once,
 * when the class initialises. The no-argument constructor binds to that classpath WSDL and service
 * name. The two-argument constructor lets callers supply their own WSDL location and service name.
 * Either way, a port getter then returns a typed PCoManagementService proxy for the net.tcp or the
 * basic HTTP endpoint.
 */
package com.sap.xmii.ext.pco.ws;

import com.sap.lhcommon.logging.ConsoleLogger;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;

@WebServiceClient(name = "PCoManagementService", targetNamespace = "urn:sap.com:pco.management", wsdlLocation = "PCoManagement.wsdl")
public class PCoManagementService_Service
    extends Service
{

    private final static URL PCOMANAGEMENTSERVICE_SERVICE_WSDL_LOCATION;
    static {
    	URL url = null;
    	try {
    		// The class's own loader resolves the path, so the WSDL must be packaged at this
    		// location alongside the classes.
    		URL tmpUrl = PCoManagementService_Service.class.getClassLoader().getResource("com/sap/xmii/ext/pco/ws/wsdl/PCoManagement.wsdl");
    		
    		// Rebuild the resource URL from its protocol, host, port and file parts
    		url = new URL(tmpUrl.getProtocol(), tmpUrl.getHost(), tmpUrl.getPort(), tmpUrl.getFile());
    	} catch (MalformedURLException e) {
    		// On a malformed URL the error is only logged, and the location field below stays
    		// null.
    		ConsoleLogger.error("PCO determine WSDL Location", e);
    	}
    	PCOMANAGEMENTSERVICE_SERVICE_WSDL_LOCATION = url;
    }

    public PCoManagementService_Service()
        throws MalformedURLException
    {
        super(PCOMANAGEMENTSERVICE_SERVICE_WSDL_LOCATION, new QName("urn:sap.com:pco.management", "PCoManagementService"));
    }

    public PCoManagementService_Service(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    @WebEndpoint(name = "NetTcpBinding_PCoManagementService")
    public PCoManagementService getNetTcpBinding_PCoManagementService() {
        QName portName = new QName("urn:sap.com:pco.management", "NetTcpBinding_PCoManagementService");
        // Matches the port name against the WSDL and returns a proxy typed to
        // PCoManagementService.
        return super.getPort(portName, PCoManagementService.class);
    }

    @WebEndpoint(name = "BasicHttpBinding_PCoManagementService")
    public PCoManagementService getBasicHttpBinding_PCoManagementService() {
        QName portName = new QName("urn:sap.com:pco.management", "BasicHttpBinding_PCoManagementService");
        return super.getPort(portName, PCoManagementService.class);
    }

}
