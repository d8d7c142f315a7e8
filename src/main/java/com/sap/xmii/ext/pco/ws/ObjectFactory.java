package com.sap.xmii.ext.pco.ws;

import com.sap.xmii.ext.pco.ws.ms.array.ArrayOfstring;

import javax.xml.bind.JAXBElement;
import javax.xml.bind.annotation.XmlElementDecl;
import javax.xml.bind.annotation.XmlRegistry;
import javax.xml.namespace.QName;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * generated in the com.sap.xmii.ext.pco.ws package. 
 * <p>An ObjectFactory allows you to programatically 
 * construct new instances of the Java representation 
 * for XML content. The Java representation of XML 
 * content can consist of schema derived interfaces 
 * and classes representing the binding of schema 
 * type definitions, element declarations and model 
 * groups.  Factory methods for each of these are 
 * provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

    private final static QName _AgentLogItemSource_QNAME = new QName("urn:sap.com:pco.contracts", "Source");
    private final static QName _AgentLogItemMessage_QNAME = new QName("urn:sap.com:pco.contracts", "Message");
    private final static QName _AgentLogItemStackTrace_QNAME = new QName("urn:sap.com:pco.contracts", "StackTrace");
    private final static QName _ArrayOfPCoRuntimeInfo_QNAME = new QName("urn:sap.com:pco.contracts", "ArrayOfPCoRuntimeInfo");
    private final static QName _PagingLogCollection_QNAME = new QName("urn:sap.com:pco.contracts", "PagingLogCollection");
    private final static QName _ArrayOfAgentLogItem_QNAME = new QName("urn:sap.com:pco.contracts", "ArrayOfAgentLogItem");
    private final static QName _AgentLogItem_QNAME = new QName("urn:sap.com:pco.contracts", "AgentLogItem");
    private final static QName _ManufacturingFault_QNAME = new QName("urn:sap.com:pco.contracts", "ManufacturingFault");
    private final static QName _ArrayOfAgentInstanceMetadata_QNAME = new QName("urn:sap.com:pco.contracts", "ArrayOfAgentInstanceMetadata");
    private final static QName _PCoMetadata_QNAME = new QName("urn:sap.com:pco.contracts", "PCoMetadata");
    private final static QName _ConnectivityState_QNAME = new QName("urn:sap.com:pco.contracts", "ConnectivityState");
    private final static QName _AgentInstanceMetadata_QNAME = new QName("urn:sap.com:pco.contracts", "AgentInstanceMetadata");
    private final static QName _PCoRuntimeInfo_QNAME = new QName("urn:sap.com:pco.contracts", "PCoRuntimeInfo");
    private final static QName _ManufacturingExceptionSeverity_QNAME = new QName("urn:sap.com:pco.contracts", "ManufacturingExceptionSeverity");
    private final static QName _AgentInstanceMetadataDescription_QNAME = new QName("urn:sap.com:pco.contracts", "Description");
    /**
     * Shared by the Name element of AgentInstanceMetadata, PCoMetadata and PCoRuntimeInfo. The
     * scope class passed with it tells the three apart, so a change here affects all three types.
     */
    private final static QName _AgentInstanceMetadataName_QNAME = new QName("urn:sap.com:pco.contracts", "Name");
    private final static QName _AgentInstanceMetadataEndpointUrls_QNAME = new QName("urn:sap.com:pco.contracts", "EndpointUrls");
    /**
     * The operation results from here down use the management namespace, while the data types
     * above use the contracts namespace. Moving a result QName into the contracts namespace would
     * stop it matching the element the response carries.
     */
    private final static QName _GetAgentInstanceConfigurationResponseGetAgentInstanceConfigurationResult_QNAME = new QName("urn:sap.com:pco.management", "GetAgentInstanceConfigurationResult");
    private final static QName _PCoMetadataCaption_QNAME = new QName("urn:sap.com:pco.contracts", "Caption");
    private final static QName _PCoMetadataSecureHttpEndPointUrl_QNAME = new QName("urn:sap.com:pco.contracts", "SecureHttpEndPointUrl");
    private final static QName _PCoMetadataHttpEndPointUrl_QNAME = new QName("urn:sap.com:pco.contracts", "HttpEndPointUrl");
    private final static QName _PCoMetadataProductName_QNAME = new QName("urn:sap.com:pco.contracts", "ProductName");
    private final static QName _PCoMetadataNetTcpEndPointUrl_QNAME = new QName("urn:sap.com:pco.contracts", "NetTcpEndPointUrl");
    private final static QName _PCoMetadataSoftwareComponentVersion_QNAME = new QName("urn:sap.com:pco.contracts", "SoftwareComponentVersion");
    private final static QName _PCoMetadataHostname_QNAME = new QName("urn:sap.com:pco.contracts", "Hostname");
    /**
     * This one QName is shared by the "instance" element of StopAgentInstance, StartAgentInstance,
     * RestartAgentInstance, GetAgentInstanceLog, GetAgentInstanceState, GetAgentInstancePagingLog
     * and GetAgentInstanceConfiguration. It lives in the management namespace, unlike the contract
     * fields. Editing it renames the parameter for all seven requests at once.
     */
    private final static QName _StopAgentInstanceInstance_QNAME = new QName("urn:sap.com:pco.management", "instance");
    private final static QName _PagingLogCollectionItems_QNAME = new QName("urn:sap.com:pco.contracts", "Items");
    private final static QName _GetAgentInstanceLogResponseGetAgentInstanceLogResult_QNAME = new QName("urn:sap.com:pco.management", "GetAgentInstanceLogResult");
    private final static QName _GetAgentInstanceMetadataResponseGetAgentInstanceMetadataResult_QNAME = new QName("urn:sap.com:pco.management", "GetAgentInstanceMetadataResult");
    private final static QName _GetPCoMetadataResponseGetPCoMetadataResult_QNAME = new QName("urn:sap.com:pco.management", "GetPCoMetadataResult");
    private final static QName _GetAgentInstancesRuntimeInfoResponseGetAgentInstancesRuntimeInfoResult_QNAME = new QName("urn:sap.com:pco.management", "GetAgentInstancesRuntimeInfoResult");
    private final static QName _GetAgentInstancePagingLogResponseGetAgentInstancePagingLogResult_QNAME = new QName("urn:sap.com:pco.management", "GetAgentInstancePagingLogResult");

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.sap.xmii.ext.pco.ws
     * 
     */
    public ObjectFactory() {
    }

    /**
     * Create an instance of {@link GetAgentInstanceMetadata }
     * 
     */
    public GetAgentInstanceMetadata createGetAgentInstanceMetadata() {
        // The no-argument factories return empty beans with every property unset. Callers fill in
        // the fields before marshalling. JAXB also calls these when it needs an instance while
        // reading XML.
        return new GetAgentInstanceMetadata();
    }

    /**
     * Create an instance of {@link GetAgentInstanceConfigurationResponse }
     * 
     */
    public GetAgentInstanceConfigurationResponse createGetAgentInstanceConfigurationResponse() {
        return new GetAgentInstanceConfigurationResponse();
    }

    /**
     * Create an instance of {@link StopAgentInstance }
     * 
     */
    public StopAgentInstance createStopAgentInstance() {
        return new StopAgentInstance();
    }

    /**
     * Create an instance of {@link PCoMetadata }
     * 
     */
    public PCoMetadata createPCoMetadata() {
        return new PCoMetadata();
    }

    /**
     * Create an instance of {@link PagingLogCollection }
     * 
     */
    public PagingLogCollection createPagingLogCollection() {
        return new PagingLogCollection();
    }

    /**
     * Create an instance of {@link GetAgentInstanceLog }
     * 
     */
    public GetAgentInstanceLog createGetAgentInstanceLog() {
        return new GetAgentInstanceLog();
    }

    /**
     * Create an instance of {@link StartAgentInstance }
     * 
     */
    public StartAgentInstance createStartAgentInstance() {
        return new StartAgentInstance();
    }

    /**
     * Create an instance of {@link StartAgentInstanceResponse }
     * 
     */
    public StartAgentInstanceResponse createStartAgentInstanceResponse() {
        return new StartAgentInstanceResponse();
    }

    /**
     * Create an instance of {@link GetAgentInstanceStateResponse }
     * 
     */
    public GetAgentInstanceStateResponse createGetAgentInstanceStateResponse() {
        return new GetAgentInstanceStateResponse();
    }

    /**
     * Create an instance of {@link GetAgentInstancePagingLog }
     * 
     */
    public GetAgentInstancePagingLog createGetAgentInstancePagingLog() {
        return new GetAgentInstancePagingLog();
    }

    /**
     * Create an instance of {@link ArrayOfPCoRuntimeInfo }
     * 
     */
    public ArrayOfPCoRuntimeInfo createArrayOfPCoRuntimeInfo() {
        // This no-argument form builds the bean. The overload taking a value wraps an existing
        // bean as the global ArrayOfPCoRuntimeInfo element, and the two are easy to confuse.
        return new ArrayOfPCoRuntimeInfo();
    }

    /**
     * Create an instance of {@link GetAgentInstanceLogResponse }
     * 
     */
    public GetAgentInstanceLogResponse createGetAgentInstanceLogResponse() {
        return new GetAgentInstanceLogResponse();
    }

    /**
     * Create an instance of {@link GetPCoMetadataResponse }
     * 
     */
    public GetPCoMetadataResponse createGetPCoMetadataResponse() {
        return new GetPCoMetadataResponse();
    }

    /**
     * Create an instance of {@link GetAgentInstanceConfiguration }
     * 
     */
    public GetAgentInstanceConfiguration createGetAgentInstanceConfiguration() {
        return new GetAgentInstanceConfiguration();
    }

    /**
     * Create an instance of {@link AgentLogItem }
     * 
     */
    public AgentLogItem createAgentLogItem() {
        return new AgentLogItem();
    }

    /**
     * Create an instance of {@link ArrayOfAgentLogItem }
     * 
     */
    public ArrayOfAgentLogItem createArrayOfAgentLogItem() {
        return new ArrayOfAgentLogItem();
    }

    /**
     * Create an instance of {@link AgentInstanceMetadata }
     * 
     */
    public AgentInstanceMetadata createAgentInstanceMetadata() {
        return new AgentInstanceMetadata();
    }

    /**
     * Create an instance of {@link ArrayOfAgentInstanceMetadata }
     * 
     */
    public ArrayOfAgentInstanceMetadata createArrayOfAgentInstanceMetadata() {
        return new ArrayOfAgentInstanceMetadata();
    }

    /**
     * Create an instance of {@link RestartAgentInstance }
     * 
     */
    public RestartAgentInstance createRestartAgentInstance() {
        return new RestartAgentInstance();
    }

    /**
     * Create an instance of {@link GetAgentInstanceState }
     * 
     */
    public GetAgentInstanceState createGetAgentInstanceState() {
        return new GetAgentInstanceState();
    }

    /**
     * Create an instance of {@link GetAgentInstanceMetadataResponse }
     * 
     */
    public GetAgentInstanceMetadataResponse createGetAgentInstanceMetadataResponse() {
        return new GetAgentInstanceMetadataResponse();
    }

    /**
     * Create an instance of {@link PCoRuntimeInfo }
     * 
     */
    public PCoRuntimeInfo createPCoRuntimeInfo() {
        return new PCoRuntimeInfo();
    }

    /**
     * Create an instance of {@link GetAgentInstancesRuntimeInfo }
     * 
     */
    public GetAgentInstancesRuntimeInfo createGetAgentInstancesRuntimeInfo() {
        return new GetAgentInstancesRuntimeInfo();
    }

    /**
     * Create an instance of {@link GetAgentInstancesRuntimeInfoResponse }
     * 
     */
    public GetAgentInstancesRuntimeInfoResponse createGetAgentInstancesRuntimeInfoResponse() {
        return new GetAgentInstancesRuntimeInfoResponse();
    }

    /**
     * Create an instance of {@link GetPCoMetadata }
     * 
     */
    public GetPCoMetadata createGetPCoMetadata() {
        return new GetPCoMetadata();
    }

    /**
     * Create an instance of {@link RestartAgentInstanceResponse }
     * 
     */
    public RestartAgentInstanceResponse createRestartAgentInstanceResponse() {
        return new RestartAgentInstanceResponse();
    }

    /**
     * Create an instance of {@link StopAgentInstanceResponse }
     * 
     */
    public StopAgentInstanceResponse createStopAgentInstanceResponse() {
        return new StopAgentInstanceResponse();
    }

    /**
     * Create an instance of {@link GetAgentInstancePagingLogResponse }
     * 
     */
    public GetAgentInstancePagingLogResponse createGetAgentInstancePagingLogResponse() {
        return new GetAgentInstancePagingLogResponse();
    }

    /**
     * Create an instance of {@link ManufacturingFault }
     * 
     */
    public ManufacturingFault createManufacturingFault() {
        // The fault bean is the detail payload, and it is built like any other bean. Its
        // StackTrace field uses the scoped factory below.
        return new ManufacturingFault();
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:sap.com:pco.contracts", name = "Source", scope = AgentLogItem.class)
    public JAXBElement<String> createAgentLogItemSource(String value) {
        // A non-null scope makes this declaration apply only to Source inside AgentLogItem, not to
        // a top-level element. Wrapping the value in a JAXBElement lets the field tell "element
        // absent" from "element present with a nil value". Passing null gives the second case,
        // which differs from leaving the property unset.
        return new JAXBElement<String>(_AgentLogItemSource_QNAME, String.class, AgentLogItem.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:sap.com:pco.contracts", name = "Message", scope = AgentLogItem.class)
    public JAXBElement<String> createAgentLogItemMessage(String value) {
        return new JAXBElement<String>(_AgentLogItemMessage_QNAME, String.class, AgentLogItem.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:sap.com:pco.contracts", name = "StackTrace", scope = AgentLogItem.class)
    public JAXBElement<String> createAgentLogItemStackTrace(String value) {
        return new JAXBElement<String>(_AgentLogItemStackTrace_QNAME, String.class, AgentLogItem.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfPCoRuntimeInfo }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:sap.com:pco.contracts", name = "ArrayOfPCoRuntimeInfo")
    public JAXBElement<ArrayOfPCoRuntimeInfo> createArrayOfPCoRuntimeInfo(ArrayOfPCoRuntimeInfo value) {
        // A null scope declares a global element. It can appear as a document root or be
        // referenced from any type, unlike the scoped String fields further down.
        return new JAXBElement<ArrayOfPCoRuntimeInfo>(_ArrayOfPCoRuntimeInfo_QNAME, ArrayOfPCoRuntimeInfo.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link PagingLogCollection }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:sap.com:pco.contracts", name = "PagingLogCollection")
    public JAXBElement<PagingLogCollection> createPagingLogCollection(PagingLogCollection value) {
        // Marshalling a bare PagingLogCollection needs this wrapper, because the bean by itself
        // carries no root element name.
        return new JAXBElement<PagingLogCollection>(_PagingLogCollection_QNAME, PagingLogCollection.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfAgentLogItem }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:sap.com:pco.contracts", name = "ArrayOfAgentLogItem")
    public JAXBElement<ArrayOfAgentLogItem> createArrayOfAgentLogItem(ArrayOfAgentLogItem value) {
        return new JAXBElement<ArrayOfAgentLogItem>(_ArrayOfAgentLogItem_QNAME, ArrayOfAgentLogItem.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AgentLogItem }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:sap.com:pco.contracts", name = "AgentLogItem")
    public JAXBElement<AgentLogItem> createAgentLogItem(AgentLogItem value) {
        // This wraps a log item as a top-level element. Inside PagingLogCollection the items
        // travel in ArrayOfAgentLogItem instead.
        return new JAXBElement<AgentLogItem>(_AgentLogItem_QNAME, AgentLogItem.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ManufacturingFault }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:sap.com:pco.contracts", name = "ManufacturingFault")
    public JAXBElement<ManufacturingFault> createManufacturingFault(ManufacturingFault value) {
        return new JAXBElement<ManufacturingFault>(_ManufacturingFault_QNAME, ManufacturingFault.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfAgentInstanceMetadata }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:sap.com:pco.contracts", name = "ArrayOfAgentInstanceMetadata")
    public JAXBElement<ArrayOfAgentInstanceMetadata> createArrayOfAgentInstanceMetadata(ArrayOfAgentInstanceMetadata value) {
        return new JAXBElement<ArrayOfAgentInstanceMetadata>(_ArrayOfAgentInstanceMetadata_QNAME, ArrayOfAgentInstanceMetadata.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link PCoMetadata }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:sap.com:pco.contracts", name = "PCoMetadata")
    public JAXBElement<PCoMetadata> createPCoMetadata(PCoMetadata value) {
        // Use this wrapper to marshal PCoMetadata as a document root. Inside a response, use the
        // GetPCoMetadataResult factory instead.
        return new JAXBElement<PCoMetadata>(_PCoMetadata_QNAME, PCoMetadata.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ConnectivityState }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:sap.com:pco.contracts", name = "ConnectivityState")
    public JAXBElement<ConnectivityState> createConnectivityState(ConnectivityState value) {
        // ConnectivityState and ManufacturingExceptionSeverity get only element wrappers and no
        // no-argument factory. Their values are passed in rather than created here.
        return new JAXBElement<ConnectivityState>(_ConnectivityState_QNAME, ConnectivityState.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link AgentInstanceMetadata }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:sap.com:pco.contracts", name = "AgentInstanceMetadata")
    public JAXBElement<AgentInstanceMetadata> createAgentInstanceMetadata(AgentInstanceMetadata value) {
        // This is the global form of AgentInstanceMetadata. Its Name, Description and EndpointUrls
        // fields use the scoped factories below.
        return new JAXBElement<AgentInstanceMetadata>(_AgentInstanceMetadata_QNAME, AgentInstanceMetadata.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link PCoRuntimeInfo }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:sap.com:pco.contracts", name = "PCoRuntimeInfo")
    public JAXBElement<PCoRuntimeInfo> createPCoRuntimeInfo(PCoRuntimeInfo value) {
        return new JAXBElement<PCoRuntimeInfo>(_PCoRuntimeInfo_QNAME, PCoRuntimeInfo.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ManufacturingExceptionSeverity }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:sap.com:pco.contracts", name = "ManufacturingExceptionSeverity")
    public JAXBElement<ManufacturingExceptionSeverity> createManufacturingExceptionSeverity(ManufacturingExceptionSeverity value) {
        // Severity is declared as a global element, so it can be marshalled on its own outside a
        // fault.
        return new JAXBElement<ManufacturingExceptionSeverity>(_ManufacturingExceptionSeverity_QNAME, ManufacturingExceptionSeverity.class, null, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:sap.com:pco.contracts", name = "Description", scope = AgentInstanceMetadata.class)
    public JAXBElement<String> createAgentInstanceMetadataDescription(String value) {
        // Description is scoped to AgentInstanceMetadata, so the same local name elsewhere would
        // need its own declaration.
        return new JAXBElement<String>(_AgentInstanceMetadataDescription_QNAME, String.class, AgentInstanceMetadata.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:sap.com:pco.contracts", name = "Name", scope = AgentInstanceMetadata.class)
    public JAXBElement<String> createAgentInstanceMetadataName(String value) {
        return new JAXBElement<String>(_AgentInstanceMetadataName_QNAME, String.class, AgentInstanceMetadata.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfstring }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:sap.com:pco.contracts", name = "EndpointUrls", scope = AgentInstanceMetadata.class)
    public JAXBElement<ArrayOfstring> createAgentInstanceMetadataEndpointUrls(ArrayOfstring value) {
        // The value type comes from the array package rather than this one. Its own registry must
        // also be known to the JAXB context, or this element cannot be bound.
        return new JAXBElement<ArrayOfstring>(_AgentInstanceMetadataEndpointUrls_QNAME, ArrayOfstring.class, AgentInstanceMetadata.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:sap.com:pco.management", name = "GetAgentInstanceConfigurationResult", scope = GetAgentInstanceConfigurationResponse.class)
    public JAXBElement<String> createGetAgentInstanceConfigurationResponseGetAgentInstanceConfigurationResult(String value) {
        // The configuration result is carried as a plain string. Any structure it has is left to
        // the caller to interpret.
        return new JAXBElement<String>(_GetAgentInstanceConfigurationResponseGetAgentInstanceConfigurationResult_QNAME, String.class, GetAgentInstanceConfigurationResponse.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:sap.com:pco.contracts", name = "Name", scope = PCoMetadata.class)
    public JAXBElement<String> createPCoMetadataName(String value) {
        // This borrows AgentInstanceMetadata's Name QName. Both elements are "Name" in the
        // contracts namespace, and the PCoMetadata scope decides which declaration applies.
        return new JAXBElement<String>(_AgentInstanceMetadataName_QNAME, String.class, PCoMetadata.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:sap.com:pco.contracts", name = "Caption", scope = PCoMetadata.class)
    public JAXBElement<String> createPCoMetadataCaption(String value) {
        return new JAXBElement<String>(_PCoMetadataCaption_QNAME, String.class, PCoMetadata.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:sap.com:pco.contracts", name = "SecureHttpEndPointUrl", scope = PCoMetadata.class)
    public JAXBElement<String> createPCoMetadataSecureHttpEndPointUrl(String value) {
        return new JAXBElement<String>(_PCoMetadataSecureHttpEndPointUrl_QNAME, String.class, PCoMetadata.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:sap.com:pco.contracts", name = "HttpEndPointUrl", scope = PCoMetadata.class)
    public JAXBElement<String> createPCoMetadataHttpEndPointUrl(String value) {
        return new JAXBElement<String>(_PCoMetadataHttpEndPointUrl_QNAME, String.class, PCoMetadata.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:sap.com:pco.contracts", name = "ProductName", scope = PCoMetadata.class)
    public JAXBElement<String> createPCoMetadataProductName(String value) {
        return new JAXBElement<String>(_PCoMetadataProductName_QNAME, String.class, PCoMetadata.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:sap.com:pco.contracts", name = "NetTcpEndPointUrl", scope = PCoMetadata.class)
    public JAXBElement<String> createPCoMetadataNetTcpEndPointUrl(String value) {
        return new JAXBElement<String>(_PCoMetadataNetTcpEndPointUrl_QNAME, String.class, PCoMetadata.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:sap.com:pco.contracts", name = "SoftwareComponentVersion", scope = PCoMetadata.class)
    public JAXBElement<String> createPCoMetadataSoftwareComponentVersion(String value) {
        return new JAXBElement<String>(_PCoMetadataSoftwareComponentVersion_QNAME, String.class, PCoMetadata.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:sap.com:pco.contracts", name = "Hostname", scope = PCoMetadata.class)
    public JAXBElement<String> createPCoMetadataHostname(String value) {
        return new JAXBElement<String>(_PCoMetadataHostname_QNAME, String.class, PCoMetadata.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:sap.com:pco.management", name = "instance", scope = StopAgentInstance.class)
    public JAXBElement<String> createStopAgentInstanceInstance(String value) {
        // The instance value is sent as a plain string that names the agent instance the Stop
        // request applies to.
        return new JAXBElement<String>(_StopAgentInstanceInstance_QNAME, String.class, StopAgentInstance.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfAgentLogItem }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:sap.com:pco.contracts", name = "Items", scope = PagingLogCollection.class)
    public JAXBElement<ArrayOfAgentLogItem> createPagingLogCollectionItems(ArrayOfAgentLogItem value) {
        // Items holds the log entries of one page. A null value here marshals as a nil element
        // rather than omitting Items.
        return new JAXBElement<ArrayOfAgentLogItem>(_PagingLogCollectionItems_QNAME, ArrayOfAgentLogItem.class, PagingLogCollection.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:sap.com:pco.management", name = "instance", scope = StartAgentInstance.class)
    public JAXBElement<String> createStartAgentInstanceInstance(String value) {
        // This reuses the Stop request's QName on purpose: the element name and namespace are the
        // same, and only the scope class differs.
        return new JAXBElement<String>(_StopAgentInstanceInstance_QNAME, String.class, StartAgentInstance.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:sap.com:pco.management", name = "instance", scope = GetAgentInstanceLog.class)
    public JAXBElement<String> createGetAgentInstanceLogInstance(String value) {
        // This reuses the shared "instance" QName. The GetAgentInstanceLog scope keeps it apart
        // from the other requests that carry the same element name.
        return new JAXBElement<String>(_StopAgentInstanceInstance_QNAME, String.class, GetAgentInstanceLog.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:sap.com:pco.management", name = "instance", scope = RestartAgentInstance.class)
    public JAXBElement<String> createRestartAgentInstanceInstance(String value) {
        // This reuses the shared "instance" QName, scoped to RestartAgentInstance.
        return new JAXBElement<String>(_StopAgentInstanceInstance_QNAME, String.class, RestartAgentInstance.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:sap.com:pco.management", name = "instance", scope = GetAgentInstanceState.class)
    public JAXBElement<String> createGetAgentInstanceStateInstance(String value) {
        // This reuses the shared "instance" QName, scoped to GetAgentInstanceState.
        return new JAXBElement<String>(_StopAgentInstanceInstance_QNAME, String.class, GetAgentInstanceState.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:sap.com:pco.management", name = "instance", scope = GetAgentInstancePagingLog.class)
    public JAXBElement<String> createGetAgentInstancePagingLogInstance(String value) {
        // This reuses the shared "instance" QName, scoped to GetAgentInstancePagingLog.
        return new JAXBElement<String>(_StopAgentInstanceInstance_QNAME, String.class, GetAgentInstancePagingLog.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfstring }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:sap.com:pco.management", name = "GetAgentInstanceLogResult", scope = GetAgentInstanceLogResponse.class)
    public JAXBElement<ArrayOfstring> createGetAgentInstanceLogResponseGetAgentInstanceLogResult(ArrayOfstring value) {
        // The plain log result is a list of strings, while the paging log result below returns a
        // PagingLogCollection of AgentLogItem entries.
        return new JAXBElement<ArrayOfstring>(_GetAgentInstanceLogResponseGetAgentInstanceLogResult_QNAME, ArrayOfstring.class, GetAgentInstanceLogResponse.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfAgentInstanceMetadata }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:sap.com:pco.management", name = "GetAgentInstanceMetadataResult", scope = GetAgentInstanceMetadataResponse.class)
    public JAXBElement<ArrayOfAgentInstanceMetadata> createGetAgentInstanceMetadataResponseGetAgentInstanceMetadataResult(ArrayOfAgentInstanceMetadata value) {
        // The scope ties this result element to GetAgentInstanceMetadataResponse. The same array
        // type is also declared globally as ArrayOfAgentInstanceMetadata under a different QName.
        return new JAXBElement<ArrayOfAgentInstanceMetadata>(_GetAgentInstanceMetadataResponseGetAgentInstanceMetadataResult_QNAME, ArrayOfAgentInstanceMetadata.class, GetAgentInstanceMetadataResponse.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link PCoMetadata }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:sap.com:pco.management", name = "GetPCoMetadataResult", scope = GetPCoMetadataResponse.class)
    public JAXBElement<PCoMetadata> createGetPCoMetadataResponseGetPCoMetadataResult(PCoMetadata value) {
        // This wraps the same PCoMetadata type that is declared globally above, but under the
        // management-namespace result name, scoped to its response.
        return new JAXBElement<PCoMetadata>(_GetPCoMetadataResponseGetPCoMetadataResult_QNAME, PCoMetadata.class, GetPCoMetadataResponse.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:sap.com:pco.contracts", name = "Name", scope = PCoRuntimeInfo.class)
    public JAXBElement<String> createPCoRuntimeInfoName(String value) {
        // This borrows the shared Name QName as well, scoped to PCoRuntimeInfo.
        return new JAXBElement<String>(_AgentInstanceMetadataName_QNAME, String.class, PCoRuntimeInfo.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link ArrayOfPCoRuntimeInfo }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:sap.com:pco.management", name = "GetAgentInstancesRuntimeInfoResult", scope = GetAgentInstancesRuntimeInfoResponse.class)
    public JAXBElement<ArrayOfPCoRuntimeInfo> createGetAgentInstancesRuntimeInfoResponseGetAgentInstancesRuntimeInfoResult(ArrayOfPCoRuntimeInfo value) {
        // The runtime info result is a list of PCoRuntimeInfo. The element name differs from the
        // global ArrayOfPCoRuntimeInfo declaration even though the value class is the same.
        return new JAXBElement<ArrayOfPCoRuntimeInfo>(_GetAgentInstancesRuntimeInfoResponseGetAgentInstancesRuntimeInfoResult_QNAME, ArrayOfPCoRuntimeInfo.class, GetAgentInstancesRuntimeInfoResponse.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:sap.com:pco.management", name = "instance", scope = GetAgentInstanceConfiguration.class)
    public JAXBElement<String> createGetAgentInstanceConfigurationInstance(String value) {
        // This reuses the shared "instance" QName, scoped to GetAgentInstanceConfiguration.
        return new JAXBElement<String>(_StopAgentInstanceInstance_QNAME, String.class, GetAgentInstanceConfiguration.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link PagingLogCollection }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:sap.com:pco.management", name = "GetAgentInstancePagingLogResult", scope = GetAgentInstancePagingLogResponse.class)
    public JAXBElement<PagingLogCollection> createGetAgentInstancePagingLogResponseGetAgentInstancePagingLogResult(PagingLogCollection value) {
        // This is scoped to GetAgentInstancePagingLogResponse. The global PagingLogCollection
        // element uses a different QName in the contracts namespace.
        return new JAXBElement<PagingLogCollection>(_GetAgentInstancePagingLogResponseGetAgentInstancePagingLogResult_QNAME, PagingLogCollection.class, GetAgentInstancePagingLogResponse.class, value);
    }

    /**
     * Create an instance of {@link JAXBElement }{@code <}{@link String }{@code >}}
     * 
     */
    @XmlElementDecl(namespace = "urn:sap.com:pco.contracts", name = "StackTrace", scope = ManufacturingFault.class)
    public JAXBElement<String> createManufacturingFaultStackTrace(String value) {
        // This reuses AgentLogItem's StackTrace QName. The ManufacturingFault scope makes the
        // element belong to the fault type rather than the log item.
        return new JAXBElement<String>(_AgentLogItemStackTrace_QNAME, String.class, ManufacturingFault.class, value);
    }

}
