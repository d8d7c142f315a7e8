/*
 * Starts and stops the web application's runtime as a servlet context listener. The container
 * calls contextInitialized on start and contextDestroyed on stop. Startup reads one application
 * property that can end it early, then prepares roles and the database and registers periodic jobs
 * and caches. It applies caching and protocol flags from system properties, starts adapters, and
 * ends with the cron scheduler check. Shutdown stops schedulers before handling running
 * transactions and releases class loaders last. Two static flags record startup progress and
 * running state, and most steps sit in their own try block so one failure is logged and the
 * sequence goes on.
 */
package com.sap.xmii.system;

import com.sap.engine.services.configuration.appconfiguration.ApplicationPropertiesAccess;
import com.sap.engine.services.content.container.api.Helper;
import com.sap.engine.services.content.handler.registry.RegistryManager;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.scheduler.Job;
import com.sap.lhcommon.scheduler.Scheduler;
import com.sap.lhcommon.scheduler.SchedulerException;
import com.sap.xmii.Illuminator.common.ServiceUpdateMessageSender;
import com.sap.xmii.Illuminator.common.WebInfo;
import com.sap.xmii.Illuminator.connectors.IDBC.DataSourceCache;
import com.sap.xmii.Illuminator.security.ServerRoleCache;
import com.sap.xmii.Illuminator.server.ServerManager;
import com.sap.xmii.Illuminator.services.admin.dependency.Conflict;
import com.sap.xmii.Illuminator.services.admin.dependency.DependencyManager;
import com.sap.xmii.Illuminator.system.InitializationEngine;
import com.sap.xmii.Illuminator.system.SystemPropertyManager;
import com.sap.xmii.Illuminator.templates.TemplateCache;
import com.sap.xmii.Illuminator.templates.TemplateManager;
import com.sap.xmii.Illuminator.tools.database.JDBCDriverManager;
import com.sap.xmii.bls.engine.TransactionShutdownMode;
import com.sap.xmii.bls.engine.TransactionThreadManager;
import com.sap.xmii.bls.engine.cache.TransactionCache;
import com.sap.xmii.bls.executables.actions.ftp.FtpActions;
import com.sap.xmii.common.threading.ServiceConnectionManager;
import com.sap.xmii.contentmanagement.deploy.ContentHandlerImpl;
import com.sap.xmii.contentmanagement.deploy.ContentHandlerInfoImpl;
import com.sap.xmii.contentmanagement.versionmanagement.ResourceStateUpdater;
import com.sap.xmii.dao.DAOException;
import com.sap.xmii.databuffer.util.JCoServerManager;
import com.sap.xmii.dbinit.DBInitManager;
import com.sap.xmii.kpi.core.KPICache;
import com.sap.xmii.mdo.core.MDOCache;
import com.sap.xmii.monitoring.MonitoringDataManager;
import com.sap.xmii.monitoring.MonitoringManager;
import com.sap.xmii.protocol.XMIIProtocol;
import com.sap.xmii.scheduler.CronManager;
import com.sap.xmii.scheduler.CronManagerDAO;
import com.sap.xmii.storage.connections.ConnectionStoreManager;
import com.sap.xmii.xacute.components.ComponentCatalogManager;
import com.sap.xmii.xacute.components.CustomTagManager;
import com.sap.xmii.xacute.properties.SharedPropertyManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

/**
 * Keeps no instance state. Everything it shares with other code goes through the two static flags
 * and the singletons it calls, so creating several listener instances would not duplicate any
 * state held here.
 */
public final class ContextListener implements ServletContextListener
{
    /**
     * Used by both lifecycle methods and createInternalTasks. It is also handed to
     * ResourceStateUpdater during startup.
     */
    private static final Logger LOG = new Logger(ContextListener.class);
    /**
     * True from class load until startup ends. It is also cleared right after database
     * initialisation, so isIntializing can return false while the rest of contextInitialized is
     * still running. It stays true when startup returns early because of the nzdmEnabled property.
     */
    private static boolean INITIALIZING = true;
    /**
     * Set true only as the last step of a complete contextInitialized, and set false as the last
     * step of contextDestroyed. It stays false when startup returns early or when an exception
     * escapes one of startup's unguarded calls.
     */
    private static boolean MII_IS_RUNNING = false;

    /**
     * Shutdown runs in a fixed order: mark the database for a check, stop both schedulers, deal
     * with running transactions and their thread manager, stop servers and monitoring, then clean
     * up residual transactions. After that it stops request and FTP services, unregisters caches
     * and the content handler, stops adapters, and releases the catalog and driver class loaders.
     * The early calls outside try blocks, and the monitoring unregister, are not guarded, so an
     * exception from them ends the method before the later cleanup.
     */
    @Override
    public void contextDestroyed(ServletContextEvent event)
    {
        LOG.system("Shutting down application...");

        boolean debug = LOG.isDebugEnabled();

        // Set the DB initialization flag to true.  This will trigger the DB check upon
        // application restart so that the DB will be initialized if needed.
        if (debug)
        {
            LOG.debug("Set DBInitManager initalization");
        }
        DBInitManager.setInitialisationNeeded();

        if (debug)
        {
            LOG.debug("Shutting down job scheduler");
        }
        // Both schedulers are stopped before the transaction handling below. This way, scheduled
        // work is already shut off while running transactions are waited on or terminated.
        CronManager.getInstance().stop("ContextListener");

        if (debug)
        {
            LOG.debug("Shutting down internal scheduler");
        }
        Scheduler.getInstance().shutdown();

        try
        {
            if (debug)
            {
                LOG.debug("Taking action on running transactions");
            }
            TransactionShutdownMode shutdownMode;
            int maxWaitTime;

            // If reading either property throws, both values fall back to their defaults, even
            // when the mode itself was read. The defaults are WAIT_THEN_TERMINATE and 60000 ms,
            // which is 60 seconds.
            try
            {
                shutdownMode = SystemPropertyManager.getSystemProperties().getTransactionShutdownMode();
                // The property is in seconds. For example, a stored value of 120 becomes 120 *
                // 1000 = 120000 ms, which is passed as the wait limit.
                maxWaitTime = SystemPropertyManager.getSystemProperties().getIntProperty("MaxWaitTimeForTrx") * 1000; // convert the seconds to milliseconds
            }
            catch (Exception ex)
            {
                shutdownMode = TransactionShutdownMode.WAIT_THEN_TERMINATE;
                maxWaitTime = 60000;
            }

            // Uses the resolved mode and wait time. Any exception here is logged, and shutdown
            // still moves on to the thread manager.
            com.sap.xmii.bls.engine.TransactionManager.checkRunningTransactions(shutdownMode, maxWaitTime);
        }
        catch (Exception ex)
        {
            LOG.error("Unable to act on running transactions", ex);
        }
        try
        {
            // Runs after running transactions have been acted on. It is the counterpart of
            // startUp, which is called late in contextInitialized.
            TransactionThreadManager.INSTANCE.shutDown();
        }
        catch (Exception ex)
        {
            LOG.error("Could not shut down transaction thread manager: " + ex.getMessage(), ex);
        }

        // shutdown any active servers
        try
        {
            if (debug)
            {
                LOG.debug("Shutting down active servers");
            }
            // Stops the active data servers. A failure is logged as an error and does not stop the
            // steps that follow.
            ServerManager.getInstance().shutdown();
        }
        catch (Exception e)
        {
            LOG.error("Unable to shutdown data servers", e);
        }

        // shutdown the monitoring threads
        try
        {
            if (debug)
            {
                LOG.debug("Shutting down monitoring");
            }

            // Stops the monitoring data collection that contextInitialized enabled or disabled
            // from the UsageStatisticsMonitoring property.
            MonitoringDataManager.getInstance().stop();
        }
        catch (Exception e)
        {
            LOG.warn("Unable to shutdown monitoring thread", e);
        }
        // This call sits outside any try block. An exception from unregister would end
        // contextDestroyed before residual transactions, caches, the content handler, adapters and
        // class loaders are cleaned up. It undoes the register call made during startup before the
        // scheduler check.
        MonitoringManager.getInstance().unregister();

        // clean up any residual transactions
        try
        {
            if (debug)
            {
                LOG.debug("Clean up any residual transactions");
            }
            // Runs after the transaction engine and its thread manager have been stopped. The same
            // cleanup also runs early in contextInitialized, so leftovers are handled on both
            // sides of a restart.
            com.sap.xmii.bls.engine.TransactionManager.fixDeadTransactions();
        }
        catch (Exception e)
        {
            LOG.warn("Unable to fix dead transactions", e);
        }

        try
        {
            if (debug)
            {
                LOG.debug("Shutting down service requests");
            }
            ServiceConnectionManager.stopRequestor();
        }
        catch (Exception e)
        {
            LOG.warn("Unable to stop threading service", e);
        }
        try
        {
            if (debug)
            {
                LOG.debug("Shutting down any extra FTP sessions");
            }
            FtpActions.shutdownDisconnectService();
        }
        catch (Exception e)
        {
            LOG.warn("Unable to shutdown FTP Disconnect service", e);
        }


        try
        {
            if (debug)
            {
                LOG.debug("Unregister all internal MII caches");
            }
            // Counterpart of the seven registerCache calls in contextInitialized. A failure is
            // logged and the content handler step still runs.
            CacheManager.INSTANCE.unregisterAllCaches();
        }
        catch (Exception ex)
        {
            LOG.error("Unable to unregister caches", ex);
        }

        // unregister the content handler
        try
        {
            if (debug)
            {
                LOG.debug("Unregister ContentHandler");
            }
            // Uses the same JNDI name, tc~je~content, that startup uses to register the handler.
            // The handler is removed by ContentHandlerInfoImpl.NAME rather than by the instance
            // that was registered.
            InitialContext ic = new InitialContext();
            Helper helper = (Helper) ic.lookup("tc~je~content");
            helper.getRegistryManager().unregisterContentHandler(ContentHandlerInfoImpl.NAME);
        }
        catch (Exception exe)
        {
            LOG.warn("Unable to UnRegister Content Handler ...", exe);
        }

        // Stop the HANA SDA Adapter - if running
        try
        {
            if (debug)
            {
                LOG.debug("Stop HANA SDA Server");
            }

            // The map is keyed by connection name. Each entry whose status is 1 gets its own stop
            // message, other entries are skipped, and an empty map sends nothing. A null status
            // fails on unboxing, and that exception is caught below, which skips any remaining
            // connections.
            Map<String, Integer> statusMap = ConnectionStoreManager.getAdapterStatusMap();
            if (statusMap.size() > 0)
            {
                // Check the status returned, in case the Adapter should be stopped...
                for (Map.Entry<String, Integer> adapterConn : statusMap.entrySet())
                {
                    // Has it been started? IF - NOT, GO ON WITH NEXT CONNECTION
                    if (adapterConn.getValue() == 1)
                    {
                        String connName = adapterConn.getKey();

                        // GO AHEAD AND STOP THE ADAPTER...
                        LOG.system("Going to stop the HANA SDA Adapter.");

                        Map<String, String> params = new HashMap<String, String>();
                        // The parameters match the ones sent by the start loop in
                        // contextInitialized. Only the action string differs, stop here and start
                        // there, under the same START_STOP_SDA_ADAPTER message type.
                        params.put("ConnectionName", connName);
                        params.put("update", "false");
                        ServiceUpdateMessageSender.getInstance().sendMessage("START_STOP_SDA_ADAPTER", "stop", params);
                        LOG.system("Stopped the HANA SDA Adapter.");
                    }
                } // FOR <-- Processing all initialized connections...
            }
        }
        catch (DAOException e)
        {
            LOG.error("Error while getting HANA SDA Adapter status, " + e);
        }
        catch (Exception e)
        {
            LOG.error("Error while getting HANA SDA Adapter status, " + e);
        }

        try
        {
            // now we deregister the component catalog class loader...
            if (debug)
            {
                LOG.debug("Clear component catalog classloader");
            }
            // Placed after the transaction engine, servers and caches have been stopped. The
            // catalog's class loader is therefore dropped only once the components that could use
            // it are down.
            ComponentCatalogManager.getLocalInstance().clear();
        }
        catch (Exception ex)
        {
            LOG.error("Error clearing component manager cache", ex);
        }

        try
        {
            // we also have to drop the JDBC Drivers that we reference...
            if (debug)
            {
                LOG.debug("Clear JDBC Driver classloader");
            }
            // Releases the JDBC driver references as the last cleanup step, with failures logged
            // like the steps before it.
            JDBCDriverManager.cleanup();
        }
        catch (Exception ex)
        {
            LOG.error("Error clearing JDBC driver cache", ex);
        }


        LOG.system("Shutting down application completed");
        // Cleared only after every step above has been attempted. If an exception escapes one of
        // the unguarded calls, isMIIRunning keeps returning true.
        MII_IS_RUNNING = false;
    }

    /**
     * Key of an application property. When its value is the string true, in any case, startup
     * stops both schedulers and returns before doing anything else.
     */
    private static final String NZDM_ENABLED = "nzdmEnabled";

    /**
     * Startup order matters. The application property check can end startup early. Roles and
     * database initialisation come before the initialization engine and internal jobs, and caches
     * are registered before the caching flags are applied. The transaction thread manager starts
     * after jobs are reset. Monitoring is registered before the cron scheduler check, which comes
     * last. Several calls sit outside any try block: the role setup, database initialisation and
     * the ForceSchedulerOnDuringStartup read. An exception from any of them ends startup and
     * leaves MII_IS_RUNNING false.
     */
    @Override
    public void contextInitialized(ServletContextEvent event)
    {
        // Recorded before every other step, so the web root is set even when startup returns early
        // because of the nzdmEnabled property.
        WebInfo.setWebRoot(event.getServletContext().getRealPath("/"));

        // try to get the application properties
        try
        {
            InitialContext ctx = new InitialContext();

            // JNDI lookup of the application configuration. Any failure in this block is only
            // logged, and startup continues as if the property were absent.
            ApplicationPropertiesAccess appCfgProps = (ApplicationPropertiesAccess) ctx.lookup("ApplicationConfiguration");

            Properties appProps = appCfgProps.getApplicationProperties();

            Object zdmEnabled = appProps.get(NZDM_ENABLED);
            // Boolean.parseBoolean returns true only for "true", ignoring case. So "TRUE" stops
            // startup here, while "yes", "1" or a non-string value let it continue.
            if (zdmEnabled != null && zdmEnabled instanceof String && Boolean.parseBoolean((String) zdmEnabled))
            {
                // if this property is true we should not start Illuminator at all
                // stop scheduler & shutdown internal scheduler and return...
                CronManager.getInstance().stop("ContextListener");
                Scheduler.getInstance().shutdown();
                return;
            }
        }
        catch (NamingException e)
        {
            LOG.error("Unable to read Application Properties from Netweaver", e);
        }
        catch (Exception e)
        {
            LOG.error("Unable to read Application Properties from Netweaver", e);
        }


        LOG.system("Checking for default roles, will create if they do not exist...");

        // Outside any try block. An exception while creating roles or assigning the admin role
        // ends startup before the database check.
        UMEManager.getInstance().createDefaultRoles();
        UMEManager.getInstance().assignMIIAdminRoleTONWAdmin();

        // The database branch runs only when initialisation is reported as needed. Inside it,
        // checkSystem runs as the local admin user, and INITIALIZING is cleared before
        // initialisationFinished is reported.
        if (DBInitManager.isApplicationInitialisationNeeded())
        {
            LOG.system("Application initializing...");

            // Perform the initialization of the application.
            DBInitManager.checkSystem(SessionHandler.LOCAL_ADMIN_USER);

            INITIALIZING = false;

            LOG.system("Application initialization completed.");
            DBInitManager.initialisationFinished();
        }

        LOG.system("Running initialization engine...");
        // The returned instance is discarded. The call is made only for the side effect of
        // creating the engine.
        InitializationEngine.getInstance();

        // start up the internal scheduler as a bunch of local jobs
        LOG.system("Initialize the internal task scheduler...");
        try
        {
            // SchedulerException is handled per job inside createInternalTasks. Any other
            // exception from one job stops the registration of all later jobs and is logged here
            // as a warning.
            createInternalTasks();
        }
        catch (Exception e)
        {
            LOG.warn("Unable to initialize internal task scheduler", e);
        }

        // start all our internal runtime caches
        try
        {
            // Registration runs in sequence. If one cache throws, the caches later in this list
            // are not registered, and the error is logged once.
            CacheManager.INSTANCE.registerCache(KPICache.INSTANCE);
            CacheManager.INSTANCE.registerCache(MDOCache.INSTANCE);
            CacheManager.INSTANCE.registerCache(ServerRoleCache.INSTANCE);
            CacheManager.INSTANCE.registerCache(TransactionCache.INSTANCE);
            CacheManager.INSTANCE.registerCache(TemplateCache.INSTANCE);
            CacheManager.INSTANCE.registerCache(UMECache.INSTANCE);
            CacheManager.INSTANCE.registerCache(DataSourceCache.INSTANCE);
        }
        catch (Exception ex)
        {
            LOG.error("Unable to start caches", ex);
        }



        LOG.system("Cleaning out dead transactions");
        try
        {
            // Catches Throwable, so errors as well as exceptions are logged and startup continues.
            // The same cleanup also runs during shutdown.
            com.sap.xmii.bls.engine.TransactionManager.fixDeadTransactions();
        }
        catch (Throwable t)
        {
            LOG.error("Unable to clear out dead transactions", t);
        }

        // Load the expression engine functions
        LOG.system("Loading functions into transaction engine");

        try
        {
            // Throwable is caught here too. A failure to load the expression functions is logged,
            // and the remaining startup still runs.
            com.sap.xmii.bls.expressioneval.TransactionFunctions.load();
        }
        catch (Throwable t)
        {
            LOG.error("Error loading transaction engine functions", t);
        }

        // starting the message listener servers...
        LOG.system("Load all the message listener servers...");
        try
        {
            // The instance is discarded. The call only creates the listener server manager
            // singleton.
            JCoServerManager.getInstance();
        }
        catch (Exception e)
        {
            LOG.warn("Unable to load the message listener servers " + e);
        }

        LOG.system("Register the Content Handler ....... ");
        try
        {
            InitialContext ic = new InitialContext();
            Helper helper = (Helper) ic.lookup("tc~je~content");
            RegistryManager rm = helper.getRegistryManager();
            // Registers under the same JNDI name that contextDestroyed uses to unregister. A
            // failure is logged as a warning only.
            rm.registerContentHandler(ContentHandlerImpl.getInstance());

        }
        catch (Exception e)
        {
            LOG.warn("Unable to Register Content Handler", e);
        }

        try
        {
            SharedPropertyManager.getInstance().initializeRuntimeValues(null);
        }
        catch (Exception e)
        {
            LOG.warn("Unable to Initialize Runtime Values", e);
        }

        try
        {
            // Passes this class's logger. As with the other getInstance calls, the result is not
            // kept.
            ResourceStateUpdater.getInstance(LOG);
        }
        catch (Exception e)
        {
            LOG.warn("Unable to Initialize Resource State Updater", e);
        }

        try
        {
            // Each flag is read and applied in its own try block. A property that cannot be read
            // leaves that one component's setting untouched, because the setter is never reached,
            // and the remaining flags are still applied.
            boolean trxCaching = SystemPropertyManager.getSystemProperties().getBooleanProperty("TransactionCaching");
            com.sap.xmii.bls.engine.TransactionManager.setCacheEnabled(trxCaching);
        }
        catch (Exception ex)
        {
            LOG.warn("Could not set transaction caching properties", ex);
        }

        try
        {
            boolean templateCaching = SystemPropertyManager.getSystemProperties().getBooleanProperty("TemplateCaching");
            TemplateManager.setCacheEnabled(templateCaching);
        }
        catch (Exception ex)
        {
            LOG.warn("Could not set template caching properties", ex);
        }

        try
        {
            boolean userCaching = SystemPropertyManager.getSystemProperties().getBooleanProperty("UserCaching");
            UMEManager.callSetUserCaching(userCaching);
        }
        catch (Exception ex)
        {
            LOG.warn("Could not set user caching properties", ex);
        }

        try
        {
            boolean roleCaching = SystemPropertyManager.getSystemProperties().getBooleanProperty("RoleCaching");
            UMEManager.callSetRoleCaching(roleCaching);
        }
        catch (Exception ex)
        {
            LOG.warn("Could not set template caching properties", ex);
        }

        try
        {
            boolean attributeCaching = SystemPropertyManager.getSystemProperties().getBooleanProperty("AttributeCaching");
            UMEManager.callSetAttributeCaching(attributeCaching);
        }
        catch (Exception ex)
        {
            LOG.warn("Could not set template caching properties", ex);
        }

        try
        {
            boolean protocolEncoding = SystemPropertyManager.getSystemProperties().getBooleanProperty("ProtocolEncoding");
            XMIIProtocol.setUseEncoders(protocolEncoding);
        }
        catch (Exception ex)
        {
            LOG.warn("Could not set template caching properties", ex);
        }

        // set caching, if enabled
        try
        {
            boolean dataSourceCaching = SystemPropertyManager.getSystemProperties().getBooleanProperty("NetweaverDataSourceCaching");
            com.sap.xmii.Illuminator.connectors.IDBC.DataSource.setCacheEnabled(dataSourceCaching);
        }
        catch (Exception ex)
        {
            LOG.warn("Could not set data source caching properties", ex);
        }

        // See if we need to run the high expiring transaction checker
        try
        {
            // fixHighExpiringTransactions is called, with true, only when the property reads true.
            // Otherwise nothing is done.
            boolean runCheck = SystemPropertyManager.getSystemProperties().getBooleanProperty("RunTransactionExpirationCheck");
            if (runCheck)
            {
                com.sap.xmii.bls.engine.TransactionManager.fixHighExpiringTransactions(true);
            }
        }
        catch (Exception ex)
        {
            LOG.warn("Could not reset high expiring transactions", ex);
        }

        // see if we should reset all the jobs & clear out the job history entries as well
        boolean shouldResetRunningJobs = true;

        try
        {
            if (shouldResetRunningJobs)
            {
                CronManager.resetJobsAndJobHistory();
            }
        }
        catch (Exception e)
        {
            LOG.error("Unable to reset jobs and update job history", e);
        }

        // Start up transaction thread manager
        try
        {
            // Started after the caching flags are set and the jobs are reset. It is shut down
            // again in contextDestroyed.
            TransactionThreadManager.INSTANCE.startUp();
        }
        catch (Exception ex)
        {
            LOG.warn("transaction thread manager could not start", ex);
        }

        // checks NW & MII Dependencies
        boolean shouldCheckDependencies = true;
        try
        {
            if (shouldCheckDependencies)
            {
                List<Conflict> conflicts = DependencyManager.getDependencies();
                // Each conflict is logged at its own level, ERROR, WARN, INFO, DEBUG or FATAL. A
                // conflict with any other level is not logged at all.
                for (Conflict conflict : conflicts)
                {
                    if (conflict.getLevel() == LogLevel.ERROR)
                    {
                        LOG.error(conflict);
                    }
                    else if (conflict.getLevel() == LogLevel.WARN)
                    {
                        LOG.warn(conflict);
                    }
                    else if (conflict.getLevel() == LogLevel.INFO)
                    {
                        LOG.info(conflict);
                    }
                    else if (conflict.getLevel() == LogLevel.DEBUG)
                    {
                        LOG.debug(conflict);
                    }
                    else if (conflict.getLevel() == LogLevel.FATAL)
                    {
                        LOG.fatal(conflict);
                    }
                }
            }
        }
        catch (Exception ex)
        {
            LOG.error("Unable to check NW/MII dependencies", ex);
        }

        // load the tags for the custom classloader
        LOG.system("Load the custom tags class loader...");
        try
        {
            // A failure loading the custom tags is logged as an error. The adapter start below
            // still runs.
            CustomTagManager.load();
        }
        catch (Exception e)
        {
            LOG.error("Unable to load custom class loader, " + e);
        }

        // START UP SDA SERVER IF MUST BE STARTED
        try
        {
            // Uses the same selection as the stop loop in contextDestroyed: each connection whose
            // status is 1 gets a start message. A null status is caught below and ends the loop.
            Map<String, Integer> statusMap = ConnectionStoreManager.getAdapterStatusMap();
            if (statusMap.size() > 0)
            {
                // Check the status returned, in case the Adapter should be started...
                for (Map.Entry<String, Integer> adapterConn : statusMap.entrySet())
                {
                    // Has it been started? IF - NOT, GO ON WITH NEXT CONNECTION
                    if (adapterConn.getValue() == 1)
                    {
                        String connName = adapterConn.getKey();

                        // GO AHEAD AND START THE ADAPTER...
                        LOG.system("Going to start the HANA SDA Adapter.");

                        Map<String, String> params = new HashMap<String, String>();
                        params.put("ConnectionName", connName);
                        params.put("update", "false");
                        ServiceUpdateMessageSender.getInstance().sendMessage("START_STOP_SDA_ADAPTER", "start", params);
                        LOG.system("Started the HANA SDA Adapter.");
                    }
                }
            }
        }
        catch (DAOException e)
        {
            LOG.error("Error while getting HANA SDA Adapter status, " + e);
        }
        catch (Exception e)
        {
            LOG.error("Error while getting HANA SDA Adapter status, " + e);
        }

        // Configure usage stats
        try
        {
            // Turns usage statistics collection on or off from a system property. The collection
            // is stopped again in contextDestroyed.
            boolean enableMonitoring = SystemPropertyManager.getSystemProperties().getBooleanProperty("UsageStatisticsMonitoring");
            MonitoringDataManager.getInstance().setEnabled(enableMonitoring);
        }
        catch (Exception ex)
        {
            LOG.error("Unable to start monitoring queue", ex);
        }

        // Read outside any try block. If reading this property throws, startup ends here, leaving
        // monitoring unregistered, the cron scheduler unchecked and MII_IS_RUNNING false.
        boolean shouldAlwaysStart = SystemPropertyManager.getSystemProperties().getBooleanProperty("ForceSchedulerOnDuringStartup");

        // The monitor bean answers the scheduler check below how many nodes run the scheduler.
        try
        {
            MonitoringManager.getInstance().register();
        }
        catch (Exception e)
        {
            LOG.error("Unable to register the management beans", e);
        }

        LOG.system("Initialize the cron scheduler...");
        try
        {
            // When the property forces the scheduler on, the table status is set to true and a
            // history entry is written before the check. The fireSchedulerCheck call that follows
            // then reads a status of true.
            if (shouldAlwaysStart)
            {
                CronManagerDAO.setSchedulerStatus(true);
                CronManagerDAO.addSchedulerHistoryEntry("ContextListener", "Setting scheduler table status to true.");
            }

            // Query the scheduler table value and start / stop the scheduler engine
            CronManager.fireSchedulerCheck("ContextListener");
        }
        catch (Exception e)
        {
            LOG.error("Unable to initialize cron scheduler, " + e);
        }

        // Reached only when no unguarded step threw. After this, isIntializing returns false and
        // isMIIRunning returns true.
        INITIALIZING = false;
        MII_IS_RUNNING = true;
        LOG.system("MII application has been started.");
    }

    /**
     * Returns INITIALIZING. It can already be false after database initialisation, before startup
     * has fully finished.
     */
    public static final boolean isIntializing()
    {
        return INITIALIZING;
    }

    /**
     * Returns MII_IS_RUNNING. It is true only between a complete startup and the end of shutdown.
     */
    public static final boolean isMIIRunning()
    {
        return MII_IS_RUNNING;
    }

    /**
     * Adds nineteen fixed periodic jobs to the internal scheduler, each enabled before it is
     * added. Every job has its own try block catching only SchedulerException, which is logged as
     * fatal while registration continues with the next job. Any other exception propagates to
     * contextInitialized and skips the jobs after it. The fifth constructor argument is the
     * interval in milliseconds, as the inline comments show: for example, 1800000 / 60000 = 30
     * minutes.
     */
    private void createInternalTasks()
    {
        Scheduler scheduler = Scheduler.getInstance();

        // add the session logger task
        try
        {
            Job job;

            // The arguments are the display name, a message key, an empty string, the job class
            // given by its fully qualified name, the interval and null. The same argument pattern
            // is used for all the jobs below.
            job = new Job("Session Logger", "XMSG_SESSION_LOG_JOB_DESC", "", "com.sap.xmii.monitoring.SessionLogger", 1800000, null); // 30 minutes
            job.setEnabled(true);
            scheduler.addJob(job);
        }
        catch (SchedulerException e)
        {
            LOG.fatal("Error scheduling session logger", e);
        }


        // add the monitoring data expiration task
        try
        {
            Job job;

            job = new Job("Monitor Data Cleaner", "XMSG_MON_DATA_CLEANER_JOB_DESC", "", "com.sap.xmii.monitoring.MonitoringDataCleaner", 86400000, null); // 24 hrs
            job.setEnabled(true);
            scheduler.addJob(job);
        }
        catch (SchedulerException e)
        {
            LOG.fatal("Error scheduling monitor data cleaner ", e);
        }

        // add the temp file cleaner job
        try
        {
            Job job;

            job = new Job("Temp File Cleaner", "XMSG_TEMP_FILE_CLEANER_JOB_DESC", "", "com.sap.xmii.system.TempFileCleaner", 3600000, null); // 1 hr
            job.setEnabled(true);
            scheduler.addJob(job);
        }
        catch (SchedulerException e)
        {
            LOG.fatal("Error scheduling temp file cleaner", e);
        }

        // add the job history cleaner job
        try
        {
            Job job;

            job = new Job("Job History Cleaner", "XMSG_JOB_HISTORY_CLEANER_JOB_DESC", "", "com.sap.xmii.scheduler.JobHistoryCleaner", 1800000, null); // 30 minutes
            job.setEnabled(true);
            scheduler.addJob(job);
        }
        catch (SchedulerException e)
        {
            LOG.fatal("Error scheduling job history cleaner job", e);
        }

        // add the security object reference cleaner
        try
        {
            Job job;

            // The interval is 86400000 * 7 = 604800000 ms, one week. This stays inside the int
            // range, whose maximum is 2147483647, so the multiplication does not overflow.
            job = new Job("Security Object Reference Cleaner", "XMSG_SEC_OBJ_REF_CLEANER_JOB_DESC", "", "com.sap.xmii.Illuminator.security.SecurityObjectCleaner", 86400000 * 7, null); // 1 week
            job.setEnabled(true);
            scheduler.addJob(job);
        }
        catch (SchedulerException e)
        {
            LOG.fatal("Error scheduling security object reference cleaner", e);
        }


        // add the transaction row image cleaner job
        try
        {
            Job job;

            // The interval is 60000 * 5 = 300000 ms, five minutes. It is the same value the JCo
            // connection monitor uses as a literal.
            job = new Job("Transaction Image Cleaner", "XMSG_TRX_IMG_CLEANER_JOB_DESC", "", "com.sap.xmii.bls.engine.TransactionImageCleaner", 60000 * 5, null); // 5 minutes
            job.setEnabled(true);
            scheduler.addJob(job);
        }
        catch (SchedulerException e)
        {
            LOG.fatal("Error scheduling transaction stail image cleaner job", e);
        }

        // add the indexing cleaner job
        try
        {
            Job job;

            job = new Job("Indexing Cleaner", "XMSG_INDEXING_CLEANER_JOB_DESC", "", "com.sap.xmii.indexing.IndexingCleaner", 86400000, null); // 24 hrs
            job.setEnabled(true);
            scheduler.addJob(job);
        }
        catch (SchedulerException e)
        {
            LOG.fatal("Error scheduling indexing cleaner", e);
        }


        // add the activation request ids cleaner job
        try
        {
            Job job;

            job = new Job("Activation Request Cleaner", "XMSG_ACTV_REQ_CLEANER_JOB_DESC", "", "com.sap.xmii.contentmanagement.versionmanagement.ActivationRequestCleaner", 86400000, null); // 24 hrs
            job.setEnabled(true);
            scheduler.addJob(job);
        }
        catch (SchedulerException e)
        {
            LOG.fatal("Error scheduling activation request ids cleaner job", e);
        }

        // add the data buffer job scanner
        try
        {
            Job job;

            // every minute to check the data buffer
            job = new Job("Data Buffer Job Scanner", "XMSG_DATA_BUFF_JOB_SCANNER_DESC", "", "com.sap.xmii.dataqueue.DataBufferJobScanner", 60000, null);
            job.setEnabled(true);
            scheduler.addJob(job);
        }
        catch (SchedulerException e)
        {
            LOG.fatal("Error scheduling data buffer scanner job", e);
        }

        // add the JCo connection timeout monitor
        try
        {
            Job job;

            // every 5 minutes
            job = new Job("JCO Connection Monitor", "XMSG_JCO_CONN_MONITOR_JOB_DESC", "", "com.sap.xmii.storage.connections.JCOConnectionTimeoutMonitor", 300000, null);
            job.setEnabled(true);
            scheduler.addJob(job);
        }
        catch (SchedulerException e)
        {
            LOG.fatal("Error scheduling JCo connection timeout monitor ", e);
        }

        // add the value map cache cleaner job
        try
        {
            Job job;

            // every 24 hours to clean the Value Map internal cache.
            job = new Job("Value Map Cache Cleaner", "XMSG_VAL_MAP_CACHE_CLEANER_JOB_DESC", "", "com.sap.xmii.xacute.valuemapping.ValueMapCacheCleaner", 86400000, null);
            job.setEnabled(true);
            scheduler.addJob(job);
        }
        catch (SchedulerException e)
        {
            LOG.fatal("Error scheduling value map cache cleaner ", e);
        }

        // add the query cache scanning job
        try
        {
            Job job;
            // every 24 hours to clean the cached queries
            job = new Job("Query Cache Scanner", "XMSG_QUERY_CACHE_SCANNER_DESC", "", "com.sap.xmii.Illuminator.services.queryCaching.QueryCacheCleaner", 86400000, null);
            job.setEnabled(true);
            scheduler.addJob(job);
        }
        catch (SchedulerException e)
        {
            LOG.fatal("Error scheduling activation reuqest ids cleaner job", e);
        }

        // add the ETC inactive tags cleaner job
        try
        {
            Job job;
            // every 24 hours
            job = new Job("Catalog Scan Inactive Tags", "XMSG_ETC_DELETED_TAGS_CLEANER_JOB_DESC", "", "com.sap.xmii.tagcatalog.scheduler.ETCDeadTagScanner", 86400000, null);
            job.setEnabled(true);
            scheduler.addJob(job);
        }
        catch (SchedulerException e)
        {
            LOG.fatal("Error scheduling ETC inactive tags cleaner job", e);
        }

        // add the ETC old logs cleaner job
        try
        {
            Job job;
            // every 24 hours
            job = new Job("Catalog Delete Old Logs", "XMSG_ETC_LOG_CLEANER_JOB_DESC", "", "com.sap.xmii.tagcatalog.scheduler.ETCLogsScanner", 86400000, null);
            job.setEnabled(true);
            scheduler.addJob(job);
        }
        catch (SchedulerException e)
        {
            LOG.fatal("Error scheduling ETC old logs cleaner job", e);
        }


        // Add SQL Connection Cleanup Job
        try
        {
            // The interval is 10000 ms, ten seconds, the shortest of all the internal jobs. Its
            // SchedulerException is handled like the others.
            Job job = new Job("SQL Connection Timeout Monitor", "XMSG_SQL_CONN_CLEANUP",
                    "", "com.sap.xmii.storage.connections.SQLConnectionTimeoutMonitor", 10000, null); // every 10 seconds
            job.setEnabled(true);
            scheduler.addJob(job);
        }
        catch (SchedulerException e)
        {
            LOG.fatal("Error scheduling SQL connection timeout monitor", e);
        }

        // add the alert expiration service
        try
        {
            Job job;
            // every hour
            job = new Job("Alert Expiration Job", "XMSG_ALERT_EXPIRATION_SERVICE", "", "com.sap.xmii.alerts.core.AlertExpirationService", 3600000, null);
            job.setEnabled(true);
            scheduler.addJob(job);
        }
        catch (SchedulerException e)
        {
            LOG.fatal("Error scheduling Alert Expiration Service", e);
        }

        // add the message sequence cleaner job
        try
        {
            Job job;
            // every 24 hours
            job = new Job("Message Sequence Cleaner", "XMSG_EMPTY_MSG_SEQUENCE_CLEANER_JOB", "", "com.sap.xmii.databuffer.util.MessageSequenceCleaner", 86400000, null);
            job.setEnabled(true);
            scheduler.addJob(job);
        }
        catch (SchedulerException e)
        {
            LOG.fatal("Error scheduling message sequence cleaner job", e);
        }

        // checks the scheduler table every minute
        try
        {
            Job job;
            // every minute
            job = new Job("SchedulerChecker", "XMSG_SCHEDULER_CHECKER", "", "com.sap.xmii.scheduler.SchedulerChecker", 60000, null);
            job.setEnabled(true);
            scheduler.addJob(job);
        }
        catch (SchedulerException e)
        {
            LOG.fatal("Error scheduling scheduler checker job", e);
        }

        // add the cache cleanup job
        try
        {
            Job job;
            // every minute
            job = new Job("Cache Cleanup", "XMSG_CACHE_CLEANUP", "", "com.sap.xmii.system.CacheCleanup", 60000, null);
            job.setEnabled(true);
            scheduler.addJob(job);
        }
        catch (SchedulerException e)
        {
            LOG.fatal("Error scheduling cache cleanup job", e);
        }

    }
}
