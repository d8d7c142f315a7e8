/*
 * Client facade over the PCoManagementService web-service proxy, turning its generated request and
 * response types into plain lists, maps and AgentLog pages. The constructor builds the proxy once
 * and points it at the given endpoint. Every later call reuses that proxy and its request context,
 * so credentials set with setPrincipals apply to all calls until clearPrincipals removes them.
 * Each operation's specific fault is rethrown as PCoException. The overloads that take
 * AgentInstanceMetadata unwrap the agent name and delegate to the String versions. The short
 * getAgentLog overloads fill in a first page of MAX_LOG_SIZE entries.
 */
package com.sap.xmii.ext.pco;

import com.sap.xmii.ext.pco.ws.AgentInstanceMetadata;
import com.sap.xmii.ext.pco.ws.AgentLogItem;
import com.sap.xmii.ext.pco.ws.ArrayOfAgentInstanceMetadata;
import com.sap.xmii.ext.pco.ws.ArrayOfAgentLogItem;
import com.sap.xmii.ext.pco.ws.ArrayOfPCoRuntimeInfo;
import com.sap.xmii.ext.pco.ws.ConnectivityState;
import com.sap.xmii.ext.pco.ws.PCoManagementService;
import com.sap.xmii.ext.pco.ws.PCoManagementServiceGetAgentInstanceMetadataManufacturingFaultFaultFaultMessage;
import com.sap.xmii.ext.pco.ws.PCoManagementServiceGetAgentInstancePagingLogManufacturingFaultFaultFaultMessage;
import com.sap.xmii.ext.pco.ws.PCoManagementServiceGetAgentInstanceStateManufacturingFaultFaultFaultMessage;
import com.sap.xmii.ext.pco.ws.PCoManagementServiceGetAgentInstancesRuntimeInfoManufacturingFaultFaultFaultMessage;
import com.sap.xmii.ext.pco.ws.PCoManagementServiceGetPCoMetadataManufacturingFaultFaultFaultMessage;
import com.sap.xmii.ext.pco.ws.PCoManagementService_Service;
import com.sap.xmii.ext.pco.ws.PCoMetadata;
import com.sap.xmii.ext.pco.ws.PCoRuntimeInfo;
import com.sap.xmii.ext.pco.ws.PagingLogCollection;

import java.net.MalformedURLException;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.ws.BindingProvider;

public class PCoManager {

    /**
     * Page size used by the getAgentLog overloads that take no start index or size, so those calls
     * ask for entries 0 to 999.
     */
    public static final int MAX_LOG_SIZE = 1000;

    /**
     * Generated service object, kept for the lifetime of the manager.
     */
    private PCoManagementService_Service m_serviceClient;

    /**
     * Port proxy that every service call goes through; its request context holds the endpoint and
     * credentials.
     */
    private PCoManagementService m_service;

     /**
      * An unusable WSDL location fails here as IllegalStateException, so callers need not handle a
      * checked exception.
      */
     public PCoManager(String location) {
         try {
             m_serviceClient = new PCoManagementService_Service();
             m_service = m_serviceClient.getBasicHttpBinding_PCoManagementService();
             // JAX-WS port proxies implement BindingProvider, which is what makes this cast work.
             BindingProvider bp = (BindingProvider) m_service;
             Map<String, Object> context = bp.getRequestContext();
             // Overrides the address taken from the WSDL, so every call goes to location.
             context.put(BindingProvider.ENDPOINT_ADDRESS_PROPERTY, location);
         } catch (MalformedURLException e) {
             throw new IllegalStateException("Cannot locate PCo WSDL", e);
         }
     }

    /**
     * Stores the user name and password under the standard JAX-WS keys on the shared request
     * context. They are sent with every later call on this manager until cleared or replaced.
     */
    public void setPrincipals(String user, String password) {
        BindingProvider bp = (BindingProvider) m_service;
        Map<String, Object> context = bp.getRequestContext();
        context.put(BindingProvider.USERNAME_PROPERTY, user);
        context.put(BindingProvider.PASSWORD_PROPERTY, password);
    }

    /**
     * Removing the keys rather than setting them to empty values means later calls send no
     * credentials at all.
     */
    public void clearPrincipals() {
        BindingProvider bp = (BindingProvider) m_service;
        Map<String, Object> context = bp.getRequestContext();
        context.remove(BindingProvider.USERNAME_PROPERTY);
        context.remove(BindingProvider.PASSWORD_PROPERTY);
    }

    public PCoMetadata getPCoMeta() throws PCoException {
        try {
            return m_service.getPCoMetadata();
        } catch (PCoManagementServiceGetPCoMetadataManufacturingFaultFaultFaultMessage e) {
            throw new PCoException(e);
        }
    }

    public List<AgentInstanceMetadata> getAgentInstancesMeta() throws PCoException {
        try {
            ArrayOfAgentInstanceMetadata metadata = m_service.getAgentInstanceMetadata();
            // The list getter never returns null, so an empty reply gives an empty list.
            return metadata.getAgentInstanceMetadata();
        } catch (PCoManagementServiceGetAgentInstanceMetadataManufacturingFaultFaultFaultMessage e) {
            throw new PCoException(e);
        }
    }

    /**
     * Takes the agent name from the metadata's Name element; a null Name wrapper fails before any
     * call is made.
     */
    public ConnectivityState getAgentState(AgentInstanceMetadata agentMeta) throws PCoException {
        return getAgentState(agentMeta.getName().getValue());
    }

    public ConnectivityState getAgentState(String agentName) throws PCoException {
        try {
            return m_service.getAgentInstanceState(agentName);
        } catch (PCoManagementServiceGetAgentInstanceStateManufacturingFaultFaultFaultMessage e) {
            throw new PCoException(e);
        }
    }

    /**
     * Fetches the runtime info of all agents in one call and indexes status by agent name. Because
     * a HashMap is used, if two entries share a name the later one wins. An empty reply yields an
     * empty map.
     */
    public Map<String, ConnectivityState> getAgentsStates() throws PCoException {
        try {
            ArrayOfPCoRuntimeInfo states = m_service.getAgentInstancesRuntimeInfo();
            Map<String, ConnectivityState> result = new HashMap<>();
            List<PCoRuntimeInfo> infos = states.getPCoRuntimeInfo();
            for (PCoRuntimeInfo info : infos) {
                result.put(info.getName().getValue(), info.getStatus());
            }
            return result;
        } catch (PCoManagementServiceGetAgentInstancesRuntimeInfoManufacturingFaultFaultFaultMessage e) {
            throw new PCoException(e);
        }
    }

    /**
     * Converts both bounds to XML calendars, then requests one page of log entries. The returned
     * AgentLog carries the start index and total size from the server's reply, not the arguments.
     * For example, startIndex 0 and logSize 1000 against an agent holding 2500 matching entries
     * returns up to 1000 items with the total reported by the service.
     */
    public AgentLog getAgentLog(String agentName, Calendar fromDate, Calendar toDate, int eventType,
                                int startIndex, int logSize) throws PCoException {
        try {
            // A new factory is created on each call; if none can be configured, the error becomes
            // IllegalStateException.
            DatatypeFactory factory = DatatypeFactory.newInstance();
            XMLGregorianCalendar _fromDate = factory.newXMLGregorianCalendar(toGregorianCalendar(fromDate));
            XMLGregorianCalendar _toDate = factory.newXMLGregorianCalendar(toGregorianCalendar(toDate));
            PagingLogCollection logs = m_service.getAgentInstancePagingLog(agentName, _fromDate, _toDate,
                    eventType, startIndex, logSize);
            // The items arrive wrapped in a JAXBElement; getValue unwraps them before the lazy
            // list getter is read.
            List<AgentLogItem> items = logs.getItems().getValue().getAgentLogItem();
            return new AgentLog(items, logs.getStartIndex(), logs.getTotalSize());
        } catch (DatatypeConfigurationException e) {
            throw new IllegalStateException(e);
        } catch (PCoManagementServiceGetAgentInstancePagingLogManufacturingFaultFaultFaultMessage e) {
            throw new PCoException(e);
        }
    }

    public AgentLog getAgentLog(AgentInstanceMetadata agentMeta, Calendar fromDate, Calendar toDate, int eventType,
                                int startIndex, int logSize) throws PCoException {
        return getAgentLog(agentMeta.getName().getValue(), fromDate, toDate, eventType, startIndex, logSize);
    }

    public AgentLog getAgentLog(AgentInstanceMetadata agentMeta, Calendar fromDate, Calendar toDate,
                                int eventType) throws PCoException {
        // Fixes the page to the first MAX_LOG_SIZE entries, starting at index 0.
        return getAgentLog(agentMeta.getName().getValue(), fromDate, toDate, eventType, 0, MAX_LOG_SIZE);
    }

    public AgentLog getAgentLog(String agentName, Calendar fromDate, Calendar toDate,
                                int eventType) throws PCoException {
        return getAgentLog(agentName, fromDate, toDate, eventType, 0, MAX_LOG_SIZE);
    }

    /**
     * A GregorianCalendar is returned as the same instance. Any other Calendar is copied by
     * instant into a new GregorianCalendar using the default time zone and locale, so the moment
     * is kept but the original calendar's zone is not.
     */
    private static GregorianCalendar toGregorianCalendar(Calendar date) {
        if (date instanceof GregorianCalendar) return (GregorianCalendar) date;
        GregorianCalendar result = new GregorianCalendar();
        result.setTimeInMillis(date.getTimeInMillis());
        return result;
    }
}
