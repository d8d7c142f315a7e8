/*
 * Declares the SOAP contract a JAX-WS client or endpoint uses to manage agent instances: starting,
 * stopping and restarting one, reading its state, configuration and log, and listing metadata and
 * runtime information. Every operation names a request wrapper class and a response wrapper class,
 * so the runtime sends each call as one element named after the operation and unwraps the result
 * from the response element. Each operation declares its own checked exception, and each of those
 * carries a ManufacturingFault bean as the SOAP fault detail. The interface holds no state and
 * needs no call order between operations.
 */
package com.sap.xmii.ext.pco.ws;

import com.sap.xmii.ext.pco.ws.ms.array.ArrayOfstring;

import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.ws.RequestWrapper;
import javax.xml.ws.ResponseWrapper;

/**
 * Document/literal wrapped binding: the names on the wire come from operationName, localName and
 * the WebParam and WebResult names, not from the Java method or parameter names. A Java rename
 * therefore leaves the messages unchanged, while editing any annotation string or namespace breaks
 * compatibility with the other side. The action attribute supplies the SOAPAction value sent with
 * each call. The two log operations take start and end as XMLGregorianCalendar and traceEventType,
 * startindex and pagesize as boxed Integer, so each of these can be passed as null.
 */
@WebService(targetNamespace = "urn:sap.com:pco.management", name = "PCoManagementService")
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.WRAPPED, style = SOAPBinding.Style.DOCUMENT, use = SOAPBinding.Use.LITERAL)
public interface PCoManagementService {


    /**
     * 
     * @param instance
     * @return
     *     returns com.sap.xmii.ext.pco.ws.ConnectivityState
     * @throws PCoManagementServiceStartAgentInstanceManufacturingFaultFaultFaultMessage
     */
    @WebMethod(operationName = "StartAgentInstance", action = "urn:sap.com:pco.management/PCoManagementService/StartAgentInstance")
    @WebResult(name = "StartAgentInstanceResult", targetNamespace = "urn:sap.com:pco.management")
    @RequestWrapper(localName = "StartAgentInstance", targetNamespace = "urn:sap.com:pco.management", className = "com.sap.xmii.ext.pco.ws.StartAgentInstance")
    @ResponseWrapper(localName = "StartAgentInstanceResponse", targetNamespace = "urn:sap.com:pco.management", className = "com.sap.xmii.ext.pco.ws.StartAgentInstanceResponse")
    public ConnectivityState startAgentInstance(
        @WebParam(name = "instance", targetNamespace = "urn:sap.com:pco.management")
        String instance)
        throws PCoManagementServiceStartAgentInstanceManufacturingFaultFaultFaultMessage
    ;

    /**
     * 
     * @param instance
     * @return
     *     returns com.sap.xmii.ext.pco.ws.ConnectivityState
     * @throws PCoManagementServiceStopAgentInstanceManufacturingFaultFaultFaultMessage
     */
    @WebMethod(operationName = "StopAgentInstance", action = "urn:sap.com:pco.management/PCoManagementService/StopAgentInstance")
    @WebResult(name = "StopAgentInstanceResult", targetNamespace = "urn:sap.com:pco.management")
    @RequestWrapper(localName = "StopAgentInstance", targetNamespace = "urn:sap.com:pco.management", className = "com.sap.xmii.ext.pco.ws.StopAgentInstance")
    @ResponseWrapper(localName = "StopAgentInstanceResponse", targetNamespace = "urn:sap.com:pco.management", className = "com.sap.xmii.ext.pco.ws.StopAgentInstanceResponse")
    public ConnectivityState stopAgentInstance(
        @WebParam(name = "instance", targetNamespace = "urn:sap.com:pco.management")
        String instance)
        throws PCoManagementServiceStopAgentInstanceManufacturingFaultFaultFaultMessage
    ;

    /**
     * 
     * @param instance
     * @return
     *     returns com.sap.xmii.ext.pco.ws.ConnectivityState
     * @throws PCoManagementServiceRestartAgentInstanceManufacturingFaultFaultFaultMessage
     */
    @WebMethod(operationName = "RestartAgentInstance", action = "urn:sap.com:pco.management/PCoManagementService/RestartAgentInstance")
    @WebResult(name = "RestartAgentInstanceResult", targetNamespace = "urn:sap.com:pco.management")
    @RequestWrapper(localName = "RestartAgentInstance", targetNamespace = "urn:sap.com:pco.management", className = "com.sap.xmii.ext.pco.ws.RestartAgentInstance")
    @ResponseWrapper(localName = "RestartAgentInstanceResponse", targetNamespace = "urn:sap.com:pco.management", className = "com.sap.xmii.ext.pco.ws.RestartAgentInstanceResponse")
    public ConnectivityState restartAgentInstance(
        @WebParam(name = "instance", targetNamespace = "urn:sap.com:pco.management")
        String instance)
        throws PCoManagementServiceRestartAgentInstanceManufacturingFaultFaultFaultMessage
    ;

    /**
     * 
     * @param instance
     * @return
     *     returns com.sap.xmii.ext.pco.ws.ConnectivityState
     * @throws PCoManagementServiceGetAgentInstanceStateManufacturingFaultFaultFaultMessage
     */
    @WebMethod(operationName = "GetAgentInstanceState", action = "urn:sap.com:pco.management/PCoManagementService/GetAgentInstanceState")
    @WebResult(name = "GetAgentInstanceStateResult", targetNamespace = "urn:sap.com:pco.management")
    @RequestWrapper(localName = "GetAgentInstanceState", targetNamespace = "urn:sap.com:pco.management", className = "com.sap.xmii.ext.pco.ws.GetAgentInstanceState")
    @ResponseWrapper(localName = "GetAgentInstanceStateResponse", targetNamespace = "urn:sap.com:pco.management", className = "com.sap.xmii.ext.pco.ws.GetAgentInstanceStateResponse")
    public ConnectivityState getAgentInstanceState(
        @WebParam(name = "instance", targetNamespace = "urn:sap.com:pco.management")
        String instance)
        throws PCoManagementServiceGetAgentInstanceStateManufacturingFaultFaultFaultMessage
    ;

    /**
     * 
     * @return
     *     returns com.sap.xmii.ext.pco.ws.ArrayOfAgentInstanceMetadata
     * @throws PCoManagementServiceGetAgentInstanceMetadataManufacturingFaultFaultFaultMessage
     */
    @WebMethod(operationName = "GetAgentInstanceMetadata", action = "urn:sap.com:pco.management/PCoManagementService/GetAgentInstanceMetadata")
    @WebResult(name = "GetAgentInstanceMetadataResult", targetNamespace = "urn:sap.com:pco.management")
    @RequestWrapper(localName = "GetAgentInstanceMetadata", targetNamespace = "urn:sap.com:pco.management", className = "com.sap.xmii.ext.pco.ws.GetAgentInstanceMetadata")
    @ResponseWrapper(localName = "GetAgentInstanceMetadataResponse", targetNamespace = "urn:sap.com:pco.management", className = "com.sap.xmii.ext.pco.ws.GetAgentInstanceMetadataResponse")
    public ArrayOfAgentInstanceMetadata getAgentInstanceMetadata()
        throws PCoManagementServiceGetAgentInstanceMetadataManufacturingFaultFaultFaultMessage
    ;

    /**
     * 
     * @return
     *     returns com.sap.xmii.ext.pco.ws.PCoMetadata
     * @throws PCoManagementServiceGetPCoMetadataManufacturingFaultFaultFaultMessage
     */
    @WebMethod(operationName = "GetPCoMetadata", action = "urn:sap.com:pco.management/PCoManagementService/GetPCoMetadata")
    @WebResult(name = "GetPCoMetadataResult", targetNamespace = "urn:sap.com:pco.management")
    @RequestWrapper(localName = "GetPCoMetadata", targetNamespace = "urn:sap.com:pco.management", className = "com.sap.xmii.ext.pco.ws.GetPCoMetadata")
    @ResponseWrapper(localName = "GetPCoMetadataResponse", targetNamespace = "urn:sap.com:pco.management", className = "com.sap.xmii.ext.pco.ws.GetPCoMetadataResponse")
    public PCoMetadata getPCoMetadata()
        throws PCoManagementServiceGetPCoMetadataManufacturingFaultFaultFaultMessage
    ;

    /**
     * 
     * @param instance
     * @param start
     * @param end
     * @param traceEventType
     * @return
     *     returns com.sap.xmii.ext.pco.ws.ms.array.ArrayOfstring
     * @throws PCoManagementServiceGetAgentInstanceLogManufacturingFaultFaultFaultMessage
     */
    @WebMethod(operationName = "GetAgentInstanceLog", action = "urn:sap.com:pco.management/PCoManagementService/GetAgentInstanceLog")
    @WebResult(name = "GetAgentInstanceLogResult", targetNamespace = "urn:sap.com:pco.management")
    @RequestWrapper(localName = "GetAgentInstanceLog", targetNamespace = "urn:sap.com:pco.management", className = "com.sap.xmii.ext.pco.ws.GetAgentInstanceLog")
    @ResponseWrapper(localName = "GetAgentInstanceLogResponse", targetNamespace = "urn:sap.com:pco.management", className = "com.sap.xmii.ext.pco.ws.GetAgentInstanceLogResponse")
    public ArrayOfstring getAgentInstanceLog(
        @WebParam(name = "instance", targetNamespace = "urn:sap.com:pco.management")
        String instance,
        @WebParam(name = "start", targetNamespace = "urn:sap.com:pco.management")
        XMLGregorianCalendar start,
        @WebParam(name = "end", targetNamespace = "urn:sap.com:pco.management")
        XMLGregorianCalendar end,
        @WebParam(name = "traceEventType", targetNamespace = "urn:sap.com:pco.management")
        Integer traceEventType)
        throws PCoManagementServiceGetAgentInstanceLogManufacturingFaultFaultFaultMessage
    ;

    /**
     * 
     * @param instance
     * @return
     *     returns java.lang.String
     * @throws PCoManagementServiceGetAgentInstanceConfigurationManufacturingFaultFaultFaultMessage
     */
    @WebMethod(operationName = "GetAgentInstanceConfiguration", action = "urn:sap.com:pco.management/PCoManagementService/GetAgentInstanceConfiguration")
    @WebResult(name = "GetAgentInstanceConfigurationResult", targetNamespace = "urn:sap.com:pco.management")
    @RequestWrapper(localName = "GetAgentInstanceConfiguration", targetNamespace = "urn:sap.com:pco.management", className = "com.sap.xmii.ext.pco.ws.GetAgentInstanceConfiguration")
    @ResponseWrapper(localName = "GetAgentInstanceConfigurationResponse", targetNamespace = "urn:sap.com:pco.management", className = "com.sap.xmii.ext.pco.ws.GetAgentInstanceConfigurationResponse")
    public String getAgentInstanceConfiguration(
        @WebParam(name = "instance", targetNamespace = "urn:sap.com:pco.management")
        String instance)
        throws PCoManagementServiceGetAgentInstanceConfigurationManufacturingFaultFaultFaultMessage
    ;

    /**
     * 
     * @return
     *     returns com.sap.xmii.ext.pco.ws.ArrayOfPCoRuntimeInfo
     * @throws PCoManagementServiceGetAgentInstancesRuntimeInfoManufacturingFaultFaultFaultMessage
     */
    @WebMethod(operationName = "GetAgentInstancesRuntimeInfo", action = "urn:sap.com:pco.management/PCoManagementService/GetAgentInstancesRuntimeInfo")
    @WebResult(name = "GetAgentInstancesRuntimeInfoResult", targetNamespace = "urn:sap.com:pco.management")
    @RequestWrapper(localName = "GetAgentInstancesRuntimeInfo", targetNamespace = "urn:sap.com:pco.management", className = "com.sap.xmii.ext.pco.ws.GetAgentInstancesRuntimeInfo")
    @ResponseWrapper(localName = "GetAgentInstancesRuntimeInfoResponse", targetNamespace = "urn:sap.com:pco.management", className = "com.sap.xmii.ext.pco.ws.GetAgentInstancesRuntimeInfoResponse")
    public ArrayOfPCoRuntimeInfo getAgentInstancesRuntimeInfo()
        throws PCoManagementServiceGetAgentInstancesRuntimeInfoManufacturingFaultFaultFaultMessage
    ;

    /**
     * 
     * @param instance
     * @param start
     * @param end
     * @param traceEventType
     * @param startindex
     * @param pagesize
     * @return
     *     returns com.sap.xmii.ext.pco.ws.PagingLogCollection
     * @throws PCoManagementServiceGetAgentInstancePagingLogManufacturingFaultFaultFaultMessage
     */
    @WebMethod(operationName = "GetAgentInstancePagingLog", action = "urn:sap.com:pco.management/PCoManagementService/GetAgentInstancePagingLog")
    @WebResult(name = "GetAgentInstancePagingLogResult", targetNamespace = "urn:sap.com:pco.management")
    @RequestWrapper(localName = "GetAgentInstancePagingLog", targetNamespace = "urn:sap.com:pco.management", className = "com.sap.xmii.ext.pco.ws.GetAgentInstancePagingLog")
    @ResponseWrapper(localName = "GetAgentInstancePagingLogResponse", targetNamespace = "urn:sap.com:pco.management", className = "com.sap.xmii.ext.pco.ws.GetAgentInstancePagingLogResponse")
    public PagingLogCollection getAgentInstancePagingLog(
        @WebParam(name = "instance", targetNamespace = "urn:sap.com:pco.management")
        String instance,
        @WebParam(name = "start", targetNamespace = "urn:sap.com:pco.management")
        XMLGregorianCalendar start,
        @WebParam(name = "end", targetNamespace = "urn:sap.com:pco.management")
        XMLGregorianCalendar end,
        @WebParam(name = "traceEventType", targetNamespace = "urn:sap.com:pco.management")
        Integer traceEventType,
        @WebParam(name = "startindex", targetNamespace = "urn:sap.com:pco.management")
        Integer startindex,
        @WebParam(name = "pagesize", targetNamespace = "urn:sap.com:pco.management")
        Integer pagesize)
        throws PCoManagementServiceGetAgentInstancePagingLogManufacturingFaultFaultFaultMessage
    ;

}
