/*
 * Unpacks each notice from an object message into a map, logs it at debug level and hands service,
 * function, parameters and sender to handle, which picks a reload, cache clear or adapter action
 * by comparing the service string with the sender's constants and then uses the function to choose
 * between variants. Parameters are cast to whatever type the chosen branch needs, so a notice with
 * the wrong parameter type fails inside handle and is only logged by onMessage. The adapter map is
 * the only state kept between notices, and startStopAdaptor is synchronized so that notices
 * handled at the same time don't change it at once.
 */
package com.sap.xmii.Illuminator.common;

import com.sap.hana.dbprovider.ServerAdaptor;
import com.sap.xmii.Illuminator.config.UnitManager;
import com.sap.xmii.Illuminator.connectors.IDBC.DataSourceCache;
import com.sap.xmii.Illuminator.content.ContentManager;
import com.sap.xmii.Illuminator.fonts.FontManager;
import com.sap.xmii.Illuminator.localization.ResourceBundleManager;
import com.sap.xmii.Illuminator.security.ServerRoleCache;
import com.sap.xmii.Illuminator.server.ServerManager;
import com.sap.xmii.Illuminator.system.NWDIPropertyManager;
import com.sap.xmii.Illuminator.system.SystemPropertyManager;
import com.sap.xmii.Illuminator.templates.TemplateCache;
import com.sap.xmii.bls.engine.TransactionManager;
import com.sap.xmii.bls.engine.cache.TransactionCache;
import com.sap.xmii.kpi.core.KPICache;
import com.sap.xmii.kpi.core.KPIMonitorManager;
import com.sap.xmii.mdo.core.MDOCache;
import com.sap.xmii.mdo.utils.MDOLogger;
import com.sap.xmii.monitoring.MonitoringDataManager;
import com.sap.xmii.scheduler.CronManager;
import com.sap.xmii.security.ResponseHeaderManager;
import com.sap.xmii.system.CacheManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.MIICache;
import com.sap.xmii.system.SystemInfo;
import com.sap.xmii.system.UMEManager;
import com.sap.xmii.xacute.components.ComponentCatalogManager;
import com.sap.xmii.xacute.components.CustomTagManager;
import com.sap.xmii.xacute.valuemapping.ValueMappingManager;

import java.util.HashMap;
import java.util.Map;

import javax.jms.Message;
import javax.jms.MessageListener;
import javax.jms.ObjectMessage;

/**
 * Receives the cluster notices that ServiceUpdateMessageSender publishes on
 * jmsTopics/XMIIServiceHandlerTopic and applies each one on this node: reloads of system
 * properties, servers, unit conversions, fonts, the component catalog, custom tags and
 * monitoring flags, cache clears, the scheduler stop, garbage collection and the start and stop
 * of the HANA SDA adapters. Each message is a map of SERVICE, FUNCTION, SENDER and
 * PARAMS. Every node receives every notice, the sending node included, because several senders
 * leave the local work to this listener.
 */
public class ServiceUpdateListener implements MessageListener {

    private static final Logger LOG = new Logger(ServiceUpdateListener.class);

    /** The SDA adapters started on this node, by connection name. */
    private final Map<String, ServerAdaptor> adaptors = new HashMap<String, ServerAdaptor>();

    public void onMessage(Message message) {
        try {
            // A message that is not an ObjectMessage, or whose object is not a Map, throws
            // ClassCastException here; the catch below logs it.
            Map map = (Map) ((ObjectMessage) message).getObject();
            String service = (String) map.get(ServiceUpdateMessageSender.SERVICE);
            String function = (String) map.get(ServiceUpdateMessageSender.FUNCTION);
            // The guard keeps the concatenation from being built when debug logging is off.
            if (LOG.isDebugEnabled()) {
                LOG.debug("Service update [service=" + service + ",function=" + function + ",sender="
                        + map.get(ServiceUpdateMessageSender.SENDER) + "]");
            }
            // The sender is passed on so that the CONTENT branch can tell whether this node
            // published the notice itself.
            handle(service, function, map.get(ServiceUpdateMessageSender.PARAMS),
                    (String) map.get(ServiceUpdateMessageSender.SENDER));
        }
        catch (Throwable t) {
            // Catching Throwable keeps a failing notice from leaving onMessage; the error is
            // logged and the method returns normally.
            LOG.error("Unable to process the service update message " + message, t);
        }
    }

    private void handle(String service, String function, Object params, String sender) throws Exception {
        // Each test calls equals on a constant, so a null service doesn't throw and falls through
        // to the warning at the end.
        if (ServiceUpdateMessageSender.SYS_PROPS.equals(service)) {
            SystemPropertyManager.getInstance().load();
        }
        else if (ServiceUpdateMessageSender.NWDI_PROPS.equals(service)) {
            NWDIPropertyManager.getInstance().load();
        }
        else if (ServiceUpdateMessageSender.SERVER.equals(service)) {
            // Any function other than exactly "reload", null included, does a full load; only
            // "reload" reads params, which must then be a String.
            if ("reload".equals(function)) {
                ServerManager.getInstance().reload((String) params);
            }
            else {
                ServerManager.getInstance().load(false);
            }
        }
        else if (ServiceUpdateMessageSender.UNIT_CONVERSION.equals(service)) {
            UnitManager.load();
        }
        else if (ServiceUpdateMessageSender.PDF_FONTS.equals(service)) {
            FontManager.publishFonts();
        }
        else if (ServiceUpdateMessageSender.CATALOG.equals(service)) {
            ComponentCatalogManager.getLocalInstance().load();
        }
        else if (ServiceUpdateMessageSender.CUSTOMTAG_RELOAD.equals(service)) {
            if ("reload".equalsIgnoreCase(function)) {
                // Unlike SERVER, the function check ignores case; params must be a String of a
                // long, and text that doesn't parse throws NumberFormatException, caught in
                // onMessage.
                CustomTagManager.reload(Long.parseLong((String) params));
            }
            else {
                CustomTagManager.clearClassLoader((String) params);
            }
        }
        else if (ServiceUpdateMessageSender.MONITORING.equals(service)) {
            MonitoringDataManager.getInstance().load();
        }
        else if (ServiceUpdateMessageSender.RESOURCE_BUNDLE.equals(service)) {
            ResourceBundleManager.getInstance().updatePropertyCache(function, params);
        }
        else if (ServiceUpdateMessageSender.CONTENT.equals(service)) {
            if ("blowout".equals(function)) {
                ContentManager.blowout((String) params);
            }
            else {
                // The sender has already written its own file system when the LOCAL flag is set.
                Map map = (Map) params;
                // A null sender counts as this node only when SERVER_INFO is null too. Example:
                // sender equals SERVER_INFO and LOCAL is Boolean.TRUE, so the update is skipped;
                // with LOCAL missing or false, or another sender, the paths are written.
                boolean sentFromHere = sender == null ? SystemInfo.SERVER_INFO == null : sender.equals(SystemInfo.SERVER_INFO);
                if (!(sentFromHere && Boolean.TRUE.equals(map.get(ContentManager.LOCAL)))) {
                    ContentManager.updateFileSystem((String[]) map.get(ContentManager.PATHS));
                }
            }
        }
        else if (ServiceUpdateMessageSender.VALUE_MAPPING.equals(service)) {
            if ("delete".equals(function)) {
                ValueMappingManager.getInstance().clearCache((String) params, true);
            }
            else {
                ValueMappingManager.getInstance().load((String) params);
            }
        }
        else if (ServiceUpdateMessageSender.TRANSACTION.equals(service)) {
            // Any function other than the globals reload, null included, force-cleans the whole
            // transaction cache.
            if (TransactionManager.SERVICE_FUNCTION_FOR_GOBALS_RELOAD.equals(function)) {
                TransactionManager.reloadGlobals();
            }
            else {
                TransactionManager.forceCleanCache();
            }
        }
        else if (TransactionManager.SERVICE_FUNCTION_CLEAR_ALL_FROM_CACHE.equals(service)) {
            // The content deployment names the function first: ("clear_all", "TRANSACTION", project).
            TransactionManager.clearTransactionFromCache((String) params);
        }
        else if (ServiceUpdateMessageSender.CACHE_MANAGER.equals(service)) {
            // params must be a String or null; a null or empty id clears the whole cache in
            // clearCache.
            clearCache(function, (String) params);
        }
        else if (ServiceUpdateMessageSender.CLEAR_DS_CACHE.equals(service)) {
            DataSourceCache.INSTANCE.clear();
        }
        else if (ServiceUpdateMessageSender.CLEAR_KPI_CACHE.equals(service)) {
            KPIMonitorManager.getInstance().clearCache((String) params);
        }
        else if (ServiceUpdateMessageSender.MDO.equals(service)) {
            // params must be a Boolean; null causes a NullPointerException when unboxed, which
            // onMessage logs.
            MDOLogger.setGlobalDebugState(((Boolean) params).booleanValue());
        }
        else if (ServiceUpdateMessageSender.UME_CACHING.equals(service)) {
            // The function names are matched exactly; an unknown or null function clears all UME
            // caches instead of changing a setting.
            if ("setRoleCaching".equals(function)) {
                UMEManager.setRoleCaching(((Boolean) params).booleanValue());
            }
            else if ("setAttributeCaching".equals(function)) {
                UMEManager.setAttributeCaching(((Boolean) params).booleanValue());
            }
            else if ("setUserCaching".equals(function)) {
                UMEManager.setUserCaching(((Boolean) params).booleanValue());
            }
            else {
                UMEManager.clearCaches();
            }
        }
        else if (ServiceUpdateMessageSender.SCHEDULER.equals(service)) {
            CronManager.getInstance().stop("ServiceUpdate");
        }
        else if (ServiceUpdateMessageSender.RUN_GC.equals(service)) {
            SystemPropertyManager.runGC();
        }
        else if (ServiceUpdateMessageSender.START_SIOP_SDA_ADAPTER.equals(service)) {
            // Only the exact function "start" starts an adapter; any other function just stops the
            // one that runs for the connection.
            startStopAdaptor("start".equals(function), (Map<String, String>) params);
        }
        else {
            LOG.warn("No handler for service update " + service + ", function " + function);
        }
    }

    /**
     * Clears one of the caches named by the CACHE_MANAGER function: the whole cache without an
     * id, otherwise the entry of the id. No function clears all registered caches.
     */
    private void clearCache(String function, String id) {
        // cache stays null for a function not listed below, which leads to the warning rather than
        // an exception.
        MIICache cache = null;
        if (function == null) {
            CacheManager.INSTANCE.clearAllCaches();
            return;
        }
        else if ("clearResourceContentType".equals(function)) {
            ResponseHeaderManager.resetContentTypeCache();
            return;
        }
        else if ("clearTransaction".equals(function)) {
            cache = TransactionCache.INSTANCE;
        }
        else if ("clearTemplate".equals(function)) {
            cache = TemplateCache.INSTANCE;
        }
        else if ("clearDataSource".equals(function)) {
            cache = DataSourceCache.INSTANCE;
        }
        else if ("clearServerRole".equals(function)) {
            cache = ServerRoleCache.INSTANCE;
        }
        else if ("clearKPI".equals(function)) {
            cache = KPICache.INSTANCE;
        }
        else if ("clearMDO".equals(function)) {
            cache = MDOCache.INSTANCE;
        }
        if (cache == null) {
            LOG.warn("No cache to clear for function " + function);
        }
        else if (id == null || id.length() == 0) {
            cache.clear();
        }
        else {
            cache.remove(id);
        }
    }

    /**
     * Starts or stops the SDA adapter of the connection named in the parameters.
     */
    private synchronized void startStopAdaptor(boolean start, Map<String, String> params) {
        String name = params.get("ConnectionName");
        // Removing first keeps at most one adapter per connection name: a start for a running
        // connection stops the old adapter before making the new one.
        ServerAdaptor adaptor = adaptors.remove(name);
        if (adaptor != null) {
            adaptor.stopServer();
        }
        if (start) {
            // Boolean.parseBoolean gives false for a missing "update" entry or any text other than
            // "true" in any case.
            adaptor = new ServerAdaptor(name, Boolean.parseBoolean(params.get("update")));
            adaptor.startServer();
            // The adapter is only recorded after startServer returns; if it throws, the connection
            // has no entry, and any old adapter is already stopped.
            adaptors.put(name, adaptor);
        }
    }
}
