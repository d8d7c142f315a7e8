/*
 * JAX-WS service client that creates ports for the plant information catalog service from a given
 * WSDL URL under the service QName PlantInformationCatalogService in the MII namespace. The proxy
 * class uses the single-URL constructor and then getPlantInformationCatalogService to obtain its
 * port.
 */
package com.sap.xmii.pic.client;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;

@WebServiceClient(name = "PlantInformationCatalogService", targetNamespace = "http://www.sap.com/MII", wsdlLocation = "META-INF/wsdl/com/sap/xmii/pic/client/PlantInformationCatalogService/PlantInformationCatalogService.wsdl")
public class PlantInformationCatalogService_Service extends Service {

	/**
	 * Always null, so the no-argument constructor creates the service with no WSDL location.
	 */
	private final static URL PLANTINFORMATIONCATALOGSERVICE_SERVICE_WSDL_LOCATION = null;
    
    public PlantInformationCatalogService_Service() throws MalformedURLException {
        super(PLANTINFORMATIONCATALOGSERVICE_SERVICE_WSDL_LOCATION, new QName("http://www.sap.com/MII", "PlantInformationCatalogService"));
    }

    public PlantInformationCatalogService_Service(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public PlantInformationCatalogService_Service(URL wsdlLocation)
    {
        super(wsdlLocation, new QName("http://www.sap.com/MII", "PlantInformationCatalogService"));
    }
    
    @WebEndpoint(name = "PlantInformationCatalogService")
    public PlantInformationCatalogService getPlantInformationCatalogService() {
        QName portName = new QName("http://www.sap.com/MII", "PlantInformationCatalogService");
        // Requests the port by QName and interface, so the port name must match one in the loaded
        // service description.
        return super.getPort(portName, PlantInformationCatalogService.class);
    }
}
