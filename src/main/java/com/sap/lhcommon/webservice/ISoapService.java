package com.sap.lhcommon.webservice;

import java.util.List;

import org.w3c.dom.Document;

/**
 * A web service described by a WSDL document: its SOAP ports, their operations and endpoint addresses.
 */
public interface ISoapService
{
    /**
     * @param port the port to look in; null or empty (or a port the service does not have) looks in all
     *        ports
     * @return the operation of that name, or null when there is none
     */
    SoapOperation getOperation(String port, String operation);

    /**
     * @return the WSDL document the service was read from
     */
    Document getWSDL();

    /**
     * @return the endpoint address of the first port that has the operation, or null
     */
    String getUrlForOperation(String operation);

    /**
     * @return the endpoint address of the port, or null when the service has no such port
     */
    String getUrlForPort(String port);

    /**
     * @return the operations of the port; empty when the service has no such port
     */
    List<SoapOperation> getOperationsForPort(String port);

    /**
     * @return the SOAP ports of the service
     */
    List<SoapPort> getPorts();
}
