/*
 * Declares the single document/literal SOAP operation GetPropertySets, for which a JAX-WS runtime
 * builds a port, and a fault returned by the service surfaces as FaultMessage.
 */
package com.sap.xmii.propertyset.client;

import com.sap.xmii.propertyset.client.objects.GetPropertySetsRequest;
import com.sap.xmii.propertyset.client.objects.GetPropertySetsResponse;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;

@WebService(targetNamespace = "http://www.sap.com/MII", name = "PropertySetServices")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE, style = SOAPBinding.Style.DOCUMENT, use = SOAPBinding.Use.LITERAL)
public interface PropertySetServices {

    /**
     * With the bare parameter style, the GetPropertySetsRequest element is itself the message body
     * and the response element is returned as is, with no wrapper element.
     */
    @WebResult(name = "GetPropertySetsResponse", targetNamespace = "http://www.sap.com/MII", partName = "parameters")
    @WebMethod(operationName = "GetPropertySets", action = "http://www.sap.com/MII")
    public GetPropertySetsResponse getPropertySets(
        @WebParam(partName = "parameters", name = "GetPropertySetsRequest", targetNamespace = "http://www.sap.com/MII")
        GetPropertySetsRequest parameters
    ) throws FaultMessage;
}
