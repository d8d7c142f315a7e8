/*
 * Starts the server's subsystems in a fixed sequence inside the constructor of a lazily created
 * singleton, so the first getInstance call performs the whole startup. System properties are
 * loaded once when the class loads. Most steps catch their own exceptions, log them and continue.
 * The system property, NWDI property, service list and JDBC driver steps are not wrapped, so an
 * exception from any of them ends construction and leaves no instance.
 */
package com.sap.xmii.Illuminator.system;

import com.sap.lhcommon.util.SystemPropertyLoader;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.Illuminator.config.UnitManager;
import com.sap.xmii.Illuminator.content.ContentWriter;
import com.sap.xmii.Illuminator.fonts.FontManager;
import com.sap.xmii.Illuminator.server.ServerManager;
import com.sap.xmii.Illuminator.server.ServerSecureDataHandler;
import com.sap.xmii.Illuminator.services.ServiceListManager;
import com.sap.xmii.Illuminator.services.queryCaching.CacheCatalog;
import com.sap.xmii.Illuminator.tools.database.JDBCDriverManager;
import com.sap.xmii.scheduler.JobSecureDataHandler;
import com.sap.xmii.security.EncryptManager;
import com.sap.xmii.storage.credentials.CredentialSecureDataHandler;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.TempFileManager;
import com.sap.xmii.system.VersionInfo;

import java.net.InetAddress;
import java.util.Date;
import java.util.Locale;

/**
 * Illuminator InitializationEngine
 *
 * This class is responsible for starting up the various subsystems of 
 * Illuminator when the singleton instance is constructed.
 *
 */
public class InitializationEngine {
    
   private static final Logger LOG = new Logger(InitializationEngine.class);
   
   private static final long MINUTES_IN_DAY = 24*60;
   
    /**
     * Static start time set by the constructor and returned by getDateLoaded; it stays null until
     * construction reaches that step.
     */
    private static Date LoadTime;
   
   private static InitializationEngine instance;
   
   static {
        // Runs once when the class is loaded, before any instance exists.
        SystemPropertyLoader.load();   
    }
   
   // Status queries
   public static boolean isRunning() {
      // True only once a getInstance call has finished construction; this check is not
      // synchronized.
      return (instance != null);
   }
   
   /**
    * Synchronized so that concurrent first calls build only one instance; if the constructor
    * throws, instance stays null and the next call tries again.
    */
   public static synchronized InitializationEngine getInstance() {
      if(instance == null)
         instance = new InitializationEngine();
      return instance;
   }   
   
   private InitializationEngine()
   {   		
      // Load all the subsystems
      try {
            LOG.system("Beginning Illuminator Initialization on "+InetAddress.getLocalHost().getHostName().toUpperCase(Locale.ENGLISH));
       } catch (Exception ex) {
            LOG.warn("Beginning Illuminator Initialization on unknown host");
       }
       
      try {
         String systemVersion = VersionInfo.getFullVersion();
         // A missing version is logged as an error and startup goes on.
         if(systemVersion == null)
            throw new Exception("No versioning details were found, check the logs for more details");
         LOG.system("MII version is "+ systemVersion);
      } catch (Exception ex) {
         LOG.error(ex);
      }   
       
      LoadTime = new Date();
      LOG.system("Initializing encryption...");
      try {
         // Registers three secure data handlers, each created with a null argument.
         EncryptManager mgr = EncryptManager.getInstance();
         mgr.register(new ServerSecureDataHandler(null));
         mgr.register(new CredentialSecureDataHandler(null));
         mgr.register(new JobSecureDataHandler(null));
      } catch(Exception e){
         LOG.error("Unable to intialize encryption interface", e);
      }
      
      LOG.system("Loading system properties...");
      // System properties are loaded here, ahead of the steps below that read
      // SystemPropertyManager.getSystemProperties.
      SystemPropertyManager systemPropsManager = SystemPropertyManager.getInstance();
      systemPropsManager.load();
      
      LOG.system("Loading NWDI properties...");
      NWDIPropertyManager nwdiPropsManager = NWDIPropertyManager.getInstance();
      nwdiPropsManager.load();
      
      LOG.system("Loading extended service list...");
      ServiceListManager serviceListManager = ServiceListManager.getInstance();
      serviceListManager.load();
         
      LOG.system("Loading JDBC Drivers...");
      JDBCDriverManager.initialize();
      
      LOG.system("Loading unit conversions...");
      try {
      	UnitManager.load();
      } catch(Exception e){
         LOG.error("Unable to load unit conversions",e);
      }
      LOG.system("Clear temp files...");
      try {
         TempFileManager.deleteAll();
      } catch(Exception e) {
      	LOG.warn("Unable to delete temp files, " + e);
      }
      LOG.system("Clear query cache...");
      try {
        CacheCatalog.clear();
      } catch(Exception e) {
        LOG.warn("Unable to delete query cache, " + e);
      }
      LOG.system("Publish pdf fonts...");
      try
      {
        FontManager.publishFonts();
      }
      catch(Exception e)
      {
        LOG.warn("Unable to publish pdf fonts, " + e);
      } 
      LOG.system("Loading data server configuration...");
      ServerManager serverManager = ServerManager.getInstance();
      try {
      	// async is the inverse of the wait setting, so when the property asks to wait, data
      	// servers load synchronously.
      	boolean async = !SystemPropertyManager.getSystemProperties().shouldWaitOnDataServerStartup();
       	serverManager.load(async);
      } catch(Exception e) {
     	LOG.error("Unable to startup data servers",e);
      }
      
      // Defaults to true, so ContentWriter.blowout still runs when the property cannot be read.
      boolean forceBlowout = true;
      try {
         forceBlowout = SystemPropertyManager.getSystemProperties().shouldForceBlowout();
      } catch (Exception ex) {
         LOG.error("Unable to check system property for forced blowout, using true as default",ex);
      }
      if (forceBlowout)
         ContentWriter.blowout();
      
        // Stays false if the property cannot be read.
        boolean legacyNamespaceCounter = false;
      try {
            legacyNamespaceCounter = SystemPropertyManager.getSystemProperties().getLegacyNamespaceCounter();
      } catch (Exception ex) {
         LOG.error("Unable to check system property for forced blowout, using true as default",ex);
      }
      // The static flag is assigned on both branches, so it matches the current property value
      // rather than keeping an earlier setting.
      if (legacyNamespaceCounter)
         XMLDataType.legacyNamespaceCounter = true;
      else
      	XMLDataType.legacyNamespaceCounter = false;
      
      LOG.system("Illuminator system started up successfully");
   }
   
   /**
    * Returns the shared static load time, the same for every caller.
    */
   public Date getDateLoaded(){
    	return LoadTime;
   }
   
   
}
