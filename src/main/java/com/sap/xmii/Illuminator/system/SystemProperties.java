package com.sap.xmii.Illuminator.system;

import com.sap.lhcommon.util.TransformerLibrary;
import com.sap.xmii.bls.engine.TransactionShutdownMode;

import java.util.Collections;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The server's system properties, name to value, kept sorted by name. A new object holds every
 * known property with its default value; the stored values are laid over it when they are
 * loaded (see {@link SystemPropertyDAO}). The typed getters read the value of a property and fall
 * back to its default when it is missing.
 */
public class SystemProperties extends TreeMap<String, String> {

    private static final long serialVersionUID = 1L;

    /** The upper bound, in hours, of the hour-based properties such as RunInterval. */
    public static final int HOURS_IN_YEAR = 8766;

    /** The known properties and their default values. */
    private static final Map<String, String> DEFAULTS;

    static {
        Map<String, String> d = new TreeMap<String, String>();
        d.put("AccessControlAllowCredentials", "false");
        d.put("AccessControlAllowHeaders", "");
        d.put("AccessControlAllowMethods", "");
        d.put("AccessControlExposeHeaders", "");
        d.put("AccessControlMaxAge", "");
        d.put("AllowCrossOriginResourceSharing", "false");
        d.put("AllowedHosts", "");
        d.put("AttributeCaching", "false");
        // kilobytes
        d.put("BinarySizeLimit", "10240");
        d.put("DefaultFilePath", "");
        d.put("DefaultTransactionPersistence", "ONERROR");
        d.put("DefaultTransformerLibrary", "NATIVE");
        d.put("EncodeSoapResponse", "false");
        // days
        d.put("ETCLogsCleanUp", "30");
        // days
        d.put("ExpireUsageStatistics", "30");
        d.put("ForceContentBlowout", "true");
        d.put("ForceSchedulerOnDuringStartup", "false");
        // minutes
        d.put("FTPFileTransferTimeOut", "5");
        d.put("GenerateChangeList", "true");
        // hours
        d.put("JobHistoryCleanup", "168");
        d.put("Language", "en");
        d.put("LegacyNamespaceCounter", "false");
        d.put("MaxRowCount", "100000");
        // seconds
        d.put("MaxWaitTimeForTrx", "60");
        d.put("MDOBatchProcessingFlag", "false");
        d.put("NetweaverDataSourceCaching", "false");
        d.put("ParseFloatsAsDouble", "false");
        d.put("ProtocolEncoding", "true");
        d.put("ProxyBypassList", "");
        d.put("ProxyHost", "");
        d.put("ProxyPort", "");
        d.put("ProxyUserName", "");
        d.put("ProxyUserPassword", "");
        d.put("ResolveMachineName", "false");
        d.put("RetainGlobalVariable", "false");
        d.put("RoleCaching", "false");
        // hours
        d.put("RunInterval", "24");
        d.put("RunTransactionExpirationCheck", "true");
        d.put("SecureADSConnectionEnabled", "false");
        // minutes
        d.put("SessionTimeOut", "30");
        d.put("TemplateCaching", "true");
        // hours
        d.put("TemporaryFileCacheDuration", "24");
        // hours
        d.put("TransactionCacheDuration", "1");
        d.put("TransactionCaching", "true");
        // hours
        d.put("TransactionPersistenceLifetime", "24");
        d.put("TransactionShutdownMode", "WAIT_THEN_TERMINATE");
        d.put("TrimVarNameParams", "true");
        d.put("TrxActionThreading", "true");
        d.put("TrxBasicThreading", "false");
        d.put("TrxBlockingQueueSize", "100");
        d.put("TrxCoreThreads", "20");
        d.put("TrxDirectHandoff", "true");
        d.put("TrxKeepAliveInMin", "1");
        d.put("TrxMaxThreads", "400");
        d.put("TrxUseThreading", "true");
        d.put("UsageStatisticsMonitoring", "true");
        d.put("UseDecimalFormatter", "true");
        d.put("UserCaching", "false");
        d.put("ValidateXMLOnListeners", "true");
        d.put("WaitForDataServerStartup", "false");
        d.put("WSDLGenSecurityEnabled", "true");
        DEFAULTS = Collections.unmodifiableMap(d);
    }

    public SystemProperties() {
        super(DEFAULTS);
    }

    @Override
    public synchronized String get(Object name) {
        return super.get(name);
    }

    @Override
    public synchronized String put(String name, String value) {
        return super.put(name, value);
    }

    @Override
    public synchronized void putAll(Map<? extends String, ? extends String> map) {
        super.putAll(map);
    }

    @Override
    public synchronized void clear() {
        super.clear();
    }

    /**
     * The value of the property, or its default when it has none; null for an unknown property.
     */
    public String getProperty(String name) {
        String value = get(name);
        if (value == null) {
            value = DEFAULTS.get(name);
        }
        return value;
    }

    /**
     * True only for the value "true" in any case; a property without a value is false.
     */
    public boolean getBooleanProperty(String name) {
        String value = getProperty(name);
        return value != null && Boolean.parseBoolean(value.trim());
    }

    /**
     * The value as a number; an empty value counts as missing and gives the default.
     * @throws NumberFormatException if the value is not a number or there is none
     */
    public int getIntProperty(String name) {
        return Integer.parseInt(getNumber(name));
    }

    /**
     * The value as a number; an empty value counts as missing and gives the default.
     * @throws NumberFormatException if the value is not a number or there is none
     */
    public long getLongProperty(String name) {
        return Long.parseLong(getNumber(name));
    }

    private String getNumber(String name) {
        String value = get(name);
        if (value == null || value.trim().length() == 0) {
            value = DEFAULTS.get(name);
        }
        if (value == null) {
            throw new NumberFormatException("System property " + name + " has no value");
        }
        return value.trim();
    }

    public String getLanguage() {
        return getProperty("Language");
    }

    public String getProxyHost() {
        return getProperty("ProxyHost");
    }

    public String getProxyPort() {
        return getProperty("ProxyPort");
    }

    public String getProxyByPassList() {
        return getProperty("ProxyBypassList");
    }

    public String getProxyUserName() {
        return getProperty("ProxyUserName");
    }

    public String getProxyUserPassword() {
        return getProperty("ProxyUserPassword");
    }

    public int getMaxRowCount() {
        return getIntProperty("MaxRowCount");
    }

    public int getSessionTimeOut() {
        return getIntProperty("SessionTimeOut");
    }

    public int getFTPFileTransferTimeOut() {
        return getIntProperty("FTPFileTransferTimeOut");
    }

    public int getTemporaryFileCacheDuration() {
        return getIntProperty("TemporaryFileCacheDuration");
    }

    public boolean getResolveMachineName() {
        return getBooleanProperty("ResolveMachineName");
    }

    public boolean getSecureADSConnectionEnabled() {
        return getBooleanProperty("SecureADSConnectionEnabled");
    }

    public boolean getLegacyNamespaceCounter() {
        return getBooleanProperty("LegacyNamespaceCounter");
    }

    public boolean shouldWaitOnDataServerStartup() {
        return getBooleanProperty("WaitForDataServerStartup");
    }

    public boolean shouldForceBlowout() {
        return getBooleanProperty("ForceContentBlowout");
    }

    public boolean getAllowCrossOriginResourceSharing() {
        return getBooleanProperty("AllowCrossOriginResourceSharing");
    }

    public String getAllowedHosts() {
        return getProperty("AllowedHosts");
    }

    public boolean getAccessControlAllowCredentials() {
        return getBooleanProperty("AccessControlAllowCredentials");
    }

    public String getAcessControlAllowHeaders() {
        return getProperty("AccessControlAllowHeaders");
    }

    public String getAcessControlAllowMethods() {
        return getProperty("AccessControlAllowMethods");
    }

    public String getAcessControlExposeHeaders() {
        return getProperty("AccessControlExposeHeaders");
    }

    public String getAcessControlMaxAge() {
        return getProperty("AccessControlMaxAge");
    }

    /**
     * The XSLT library set by the administrator, or null when the value names none.
     */
    public TransformerLibrary getDefaultTransformerLibrary() {
        return TransformerLibrary.getTransformerLibrary(getProperty("DefaultTransformerLibrary"));
    }

    /**
     * What to do with running transactions when the server stops; an unknown value gives
     * WAIT_THEN_TERMINATE.
     */
    public TransactionShutdownMode getTransactionShutdownMode() {
        String value = getProperty("TransactionShutdownMode");
        try {
            return TransactionShutdownMode.valueOf(value.trim().toUpperCase(Locale.ENGLISH));
        } catch (RuntimeException e) {
            return TransactionShutdownMode.WAIT_THEN_TERMINATE;
        }
    }
}
