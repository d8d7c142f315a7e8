package com.sap.xmii.Illuminator.system;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLUtil;
import com.sap.lhcommon.xml.XPathEvaluator;
import com.sap.xmii.Illuminator.common.ServiceUpdateMessageSender;
import com.sap.xmii.Illuminator.connectors.IDBC.DataSource;
import com.sap.xmii.Illuminator.services.wsMessageListener.WSMessageListenerAttributes;
import com.sap.xmii.Illuminator.templates.TemplateManager;
import com.sap.xmii.Illuminator.tools.builder.InlineXMLReader;
import com.sap.xmii.bls.engine.TransactionInstance;
import com.sap.xmii.bls.engine.TransactionManager;
import com.sap.xmii.bls.engine.TransactionThreadManager;
import com.sap.xmii.bls.sdk.VariableName;
import com.sap.xmii.monitoring.MonitoringDataManager;
import com.sap.xmii.protocol.XMIIProtocol;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.UMEManager;
import com.sap.xmii.system.VersionInfo;
import com.sap.xmii.xacute.components.GlobalsManager;

import java.net.Authenticator;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Class that provides administrative functions for the System Properties, such
 * as save, load, persist, and single point of access to the (singleton)
 * SystemProperties object.
 */
public class SystemPropertyManager {
   private static final Logger LOG = new Logger(SystemPropertyManager.class);

   /**
    * Singleton instance of this class
    */
   public static SystemPropertyManager instance = null;

   /**
    * The system properties object
    */
   private SystemProperties props = new SystemProperties();

   /**
    * Access to the system properties
    * 
    * @return The current system properties
    */
   public static synchronized SystemProperties getSystemProperties() {
      // Creates the singleton on first call, so this never returns null; callers share the live
      // object, not a copy.
      return getInstance().props;
   }

   /**
    * Load properties from the given xml document
    * 
    * @param doc
    *           the XML document to load properties from
    * @return The current properties overridden by the ones in the document
    * @throws Exception
    */
   public static SystemProperties fromXML(Document doc) throws Exception {
      // Works on a fresh object, so the live properties stay untouched until the result is passed
      // to save or applied elsewhere.
      SystemProperties properties = new SystemProperties();

      // use existing as defaults
      properties.putAll(SystemPropertyManager.getSystemProperties());

      // parse the xml
      XPathEvaluator eval = new XPathEvaluator(doc);

      // the main nodes
      Element element = (Element) eval.select("/SystemProperties/SystemProperty");

      // apply to the props
      NamedNodeMap attributes = element.getAttributes();

      // Only the first SystemProperty element is read; each attribute overrides the existing value
      // of the same name, and names not present keep their current values.
      for (int i = 0; i < attributes.getLength(); i++) {
         Node node = attributes.item(i);
         properties.put(node.getNodeName(), node.getNodeValue());
      }

      return properties;
   }
   
   /**
    * Converts the system properties to xml
    * @param properties The System properties
    * @return The xml document
    */
   public static Document toXML(SystemProperties properties) throws Exception
   {
      Document doc = XMLUtil.createDocument();

      Element serversElement = doc.createElement("SystemProperties");
      serversElement.setAttribute("Version", VersionInfo.getXMLVersion());

      doc.appendChild(serversElement);
      
      // All properties live as attributes of a single SystemProperty element, the shape fromXML
      // reads back.
      Element element = doc.createElement("SystemProperty");
      serversElement.appendChild(element);

      // now add all the known properties as attributes
      Iterator i = properties.entrySet().iterator();
      while (i.hasNext()) {
         Map.Entry entry = (Map.Entry) i.next();
         // Keys and values are cast to String, so a non-string entry fails here with a
         // ClassCastException.
         element.setAttribute((String) entry.getKey(), (String) entry.getValue());
      }
      
     return doc;
   }

   /**
    * Gets the Singleton instance of this system property manager
    * 
    * @return The singleton instance
    */
   public static synchronized SystemPropertyManager getInstance() {
      // Lazy creation is guarded by the synchronized method, so concurrent first calls still
      // create exactly one instance.
      if (instance == null) {
         instance = new SystemPropertyManager();
      }
      return instance;
   }

   /**
    * Disallow instance instantiation
    */
   private SystemPropertyManager() {
      super();
   }

   /**
    * Loads system props from the database and initializes the relative caches
    * and objects
    */
   public synchronized void load() {
      try {
         // Any failure, including from initialize, is logged and swallowed, leaving whatever
         // properties were applied before.
         Map<String, String> loadedProps = SystemPropertyDAO.load();

         // apply the properties to the objects that use them
         initialize(loadedProps);
      } catch (Throwable t) {
         LOG.fatal("Couldn't load system properties", t);
      }
   }

   /**
    * Saves the given properties to the db and applies them
    * 
    * @param newProps
    */
   public synchronized void save(Map<String, String> newProps) {
      // Only keys already known in the current properties are written; extra keys in newProps are
      // ignored, and known keys missing from newProps are saved as an empty string rather than
      // kept.
      try {
         // create a new map of props with the current as defaults
         Map<String, String> props = new TreeMap<String, String>(this.props);

         // update the new defaults with the supplied new ones
         for (String key : props.keySet()) {
            String value = newProps.get(key);
            if (value == null) {
               value = "";
            }
            // Replacing the value of an existing key while iterating keySet is allowed on a
            // TreeMap, since the key set does not change.
            props.put(key, value);
         }

         // save to the db
         SystemPropertyDAO.save(props);

         // apply the saved properties
         initialize(props);

         // send messages to reload in the various servers
         sendReloadMessage();
      } catch (Throwable e) {
         LOG.fatal("Couldn't save system properties", e);
         throw new RuntimeException("Couldn't save system properties", e);
      }
   }

   /**
    * Send the reload message to all servers
    * 
    * @throws Exception
    */
   public static void sendReloadMessage() throws Exception {
      // send message
      if (LOG.isDebugEnabled()) {
         LOG.debug("Sending update message for System Properties RELOAD");
      }
      ServiceUpdateMessageSender.getInstance().sendMessage("SYS_PROPS", "load",  null); //$JL-NULL$
   }

   /**
    * Configure the system based on the given system properties
    * 
    * @param newProps
    */
   private void initialize(Map<String, String> newProps) {
      // update the central storage of properties with the updated ones
      props.clear();
      // The central map is replaced before the configure steps run, because each of them reads
      // from props.
      props.putAll(newProps);

      // now configure stuff
      configureProxySettings();
      // Order matters only in that every step reads the already replaced props; a failure in one
      // step skips the rest and is logged by the caller.
      configureCachingSettings();
      configureMonitoring();
      configureEncodings();
      if (props.getLegacyNamespaceCounter()) {
         // use the old namespace counter - for backward compatibility
         XMLDataType.legacyNamespaceCounter = true;
      } else {
         XMLDataType.legacyNamespaceCounter = false;
      }
   }

   /**
    * Defines the proxy, proxy user, user password, etc. for servers that operate
    * behind a firewall and need authentication, forbidden hosts, etc
    */
   private void configureProxySettings() {
      logProxySettings("Existing proxy settings ");

      // retrieve the proxy settings
      String host = props.getProxyHost();
      String port = props.getProxyPort();
      String proxybypasslist = props.getProxyByPassList();
      String proxyuser = props.getProxyUserName();
      String proxypassword = props.getProxyUserPassword();

      // Both host and port are needed; if either is empty, all proxy settings and the
      // authenticator are cleared so earlier values don't linger in the JVM.
      if (StringUtil.isNullOrEmpty(host) || StringUtil.isNullOrEmpty(port)) {
         // clear all proxy-related properties
         System.setProperty("http.proxySet", "false");
         System.clearProperty("http.proxyHost");
         System.clearProperty("http.proxyPort");
         System.clearProperty("http.nonProxyHosts");

         System.setProperty("https.proxySet", "false");
         System.clearProperty("https.proxyHost");
         System.clearProperty("https.proxyPort");
         System.clearProperty("https.nonProxyHosts");

         // Authenticator is JVM wide, so clearing it also drops any credentials set by an earlier
         // run of this method.
         Authenticator.setDefault(null);
      } else {
         // HTTP
         System.setProperty("http.proxySet", "true");
         System.setProperty("http.proxyHost", host);
         System.setProperty("http.proxyPort", port);

         // HTTPS
         System.setProperty("https.proxySet", "true");
         System.setProperty("https.proxyHost", host);
         System.setProperty("https.proxyPort", port);

         // proxy bypass list could be null
         if (StringUtil.isNullOrEmpty(proxybypasslist)) {
            System.clearProperty("http.nonProxyHosts");
            System.clearProperty("https.nonProxyHosts");
         } else {
            // set the bypass host names
            System.setProperty("http.nonProxyHosts", buildProxyBypassList(proxybypasslist));
            // The list is rebuilt separately for each protocol, so the local host lookup runs
            // twice.
            System.setProperty("https.nonProxyHosts", buildProxyBypassList(proxybypasslist));
         }

         // set the proxy authenticator only if user name and password are given
         if (StringUtil.isNullOrEmpty(proxyuser) || StringUtil.isNullOrEmpty(proxypassword)) {
            // Credentials are only installed when both user name and password are present.
            Authenticator.setDefault(null);
         } else {
            Authenticator.setDefault(new ProxyAuthenticator(proxyuser, proxypassword));
         }
      }

      logProxySettings("Updated proxy settings ");
   }

   /**
    * Cleans up the option and returns the correct proxy bypass list that will
    * take into account and bypass the localhost too.
    * 
    * @param list
    * @return The bypass list separated by "|"
    */
   private String buildProxyBypassList(String list) {
      // adjust to replace for "," or ";" if any with proxy separator "|"
      list = list.replace(",", "|");
      // For example "a.com,b.com;c.com" becomes "a.com|b.com|c.com" before the local entries are
      // added.
      list = list.replace(";", "|");

      // always append local against any firewall issues
      StringBuffer sbProxyList = new StringBuffer(list);
      // Local addresses are always appended so calls to this server never go through the proxy.
      sbProxyList.append('|').append("127.0.0.1");
      sbProxyList.append('|').append("localhost");
      try {
         // If the local host cannot be resolved, the list keeps only the loopback entries.
         sbProxyList.append('|').append(InetAddress.getLocalHost().getHostName());
         sbProxyList.append('|').append(InetAddress.getLocalHost().getHostAddress());
      } catch (Exception e) {
         // ignore
      }

      return sbProxyList.toString();
   }

   /**
    * Output a message with all the proxy settings
    * 
    * @param prefix
    */
   private void logProxySettings(String prefix) {
      // The property map is read only when debug logging is on, so this costs nothing otherwise.
      if (LOG.isDebugEnabled()) {
         Properties prop = System.getProperties();
         StringBuffer proxySettings = new StringBuffer(prefix);
         proxySettings.append("[http.proxySet=").append(prop.get("http.proxySet"));
         proxySettings.append(",http.proxyHost=").append(prop.get("http.proxyHost"));
         proxySettings.append(",http.proxyPort=").append(prop.get("http.proxyPort"));
         proxySettings.append(",http.nonProxyHosts=").append(prop.get("http.nonProxyHosts"));
         proxySettings.append(",https.proxySet=").append(prop.get("https.proxySet"));
         proxySettings.append(",https.proxyHost=").append(prop.get("https.proxyHost"));
         proxySettings.append(",https.proxyPort=").append(prop.get("https.proxyPort"));
         proxySettings.append(",https.nonProxyHosts=").append(prop.get("https.nonProxyHosts"));
         proxySettings.append("]");

         LOG.debug(proxySettings.toString());
      }
   }

   /**
    * Sets the flags and caches for dataSources and transaction triggering.
    */
   private void configureCachingSettings() {
      // netweaver data sources defs caching
      boolean dataSourceCaching = props.getBooleanProperty("NetweaverDataSourceCaching");
      DataSource.setCacheEnabled(dataSourceCaching);

      // transaction data caching, definitions and parameters are cached.
      boolean trxCaching = props.getBooleanProperty("TransactionCaching");
      TransactionManager.setCacheEnabled(trxCaching);

      // template information caching, related to reports, forms, dashboards,
      // etc...
      boolean templateCaching = props.getBooleanProperty("TemplateCaching");
      TemplateManager.setCacheEnabled(templateCaching);

      // user caching information from the UME.
      boolean userCaching = props.getBooleanProperty("UserCaching");
      UMEManager.callSetUserCaching(userCaching);

      // roles caching information from the UME.
      boolean roleCaching = props.getBooleanProperty("RoleCaching");
      UMEManager.callSetRoleCaching(roleCaching);

      // attribute caching information from the UME.
      boolean attributeCaching = props.getBooleanProperty("AttributeCaching");
      UMEManager.callSetAttributeCaching(attributeCaching);

      // Enable/disable trimming of spaces surrounding the parameters of a
      // variable name.
      boolean trimParameters = props.getBooleanProperty("TrimVarNameParams");
      VariableName.setTrimParameters(trimParameters);

      // parse floats as double if true, decimal format if false
      InlineXMLReader.setParseFloatsAsDouble(props.getBooleanProperty("ParseFloatsAsDouble"));

      // use decimal formatting for floats
      InlineXMLReader.setUseDecimalFormatter(props.getBooleanProperty("UseDecimalFormatter"));
      
      // retain global variable transaction
      GlobalsManager.setIsRetainGlobalVariable(props.getBooleanProperty("RetainGlobalVariable"));

      // use threading for transactions when instanciating and running iTrx
      TransactionInstance.USE_THREADING = props.getBooleanProperty("TrxUseThreading");
      // Pool settings are read as integers; the meaning of their ranges is left to
      // TransactionThreadManager.
      TransactionThreadManager.INSTANCE.configurePool(
          props.getBooleanProperty("TrxBasicThreading"), 
          props.getIntProperty("TrxCoreThreads"),
          props.getIntProperty("TrxMaxThreads"),
          props.getIntProperty("TrxKeepAliveInMin"),
          props.getBooleanProperty("TrxDirectHandoff"),
          props.getIntProperty("TrxBlockingQueueSize"));
      TransactionThreadManager.INSTANCE.setActionThreading(props.getBooleanProperty("TrxActionThreading"));
      
      // Validate xml communication on web listeners
      WSMessageListenerAttributes.INSTANCE.setShouldValidateXml(props.getBooleanProperty("ValidateXMLOnListeners"));
   }

   /**
    * Activate the monitoring based on the settings
    */
   private void configureMonitoring() {
      // monitoring and statistics
      boolean enableMonitoring = props.getBooleanProperty("UsageStatisticsMonitoring");
      MonitoringDataManager.getInstance().setEnabled(enableMonitoring);
   }

   /**
    * Configure encodings for the raw protocol
    */
   private void configureEncodings()
   {
      // enable encodings on the protocol if specified
      boolean protocolEncoding = props.getBooleanProperty("ProtocolEncoding");
      XMIIProtocol.setUseEncoders(protocolEncoding);
   }
   
   /**
    * Runs the garbage collection
    */
   public static void runGC(){
        Runtime rt = Runtime.getRuntime();
        // Only a request to the JVM; it does not guarantee memory is reclaimed.
        rt.gc();
    }
}
