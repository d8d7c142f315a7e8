/*
 * A JAX-WS service factory for the PropertySets web service: constructing it with a WSDL URL loads
 * that description, and getPropertySetServices returns a port proxy typed as PropertySetServices.
 */
package com.sap.xmii.propertyset.client;

import java.net.MalformedURLException;
import java.net.URL;

import javax.xml.namespace.QName;
import javax.xml.ws.Service;
import javax.xml.ws.WebEndpoint;
import javax.xml.ws.WebServiceClient;

@WebServiceClient(name = "PropertySetServices", 
                  wsdlLocation = "META-INF/wsdl/com/sap/xmii/propertyset/client/PropertySetServices/PropertySetServices.wsdl",
                  targetNamespace = "http://www.sap.com/MII") 
public class PropertySetServices_Service extends Service {

    /**
     * Being null, it passes no WSDL URL to Service from the no-argument constructor.
     */
    private final static URL PROPERTYSETSERVICES_SERVICE_WSDL_LOCATION = null;

    public PropertySetServices_Service() throws MalformedURLException 
    {
        super(PROPERTYSETSERVICES_SERVICE_WSDL_LOCATION,new QName("http://www.sap.com/MII", "PropertySetServices"));
    }
    
    public PropertySetServices_Service(URL wsdlLocation, QName serviceName) {
        super(wsdlLocation, serviceName);
    }

    public PropertySetServices_Service(URL wsdlLocation) {
        super(wsdlLocation, new QName("http://www.sap.com/MII", "PropertySetServices"));
    }

    /**
     *
     * @return
     *     returns PropertySetServices
     */
    @WebEndpoint(name = "PropertySetServices")
    public PropertySetServices getPropertySetServices() {
        // The runtime returns a dynamic proxy; the port name must match a port in the loaded WSDL,
        // or getPort fails.
        return super.getPort(new QName("http://www.sap.com/MII", "PropertySetServices"), PropertySetServices.class);
    }

}
