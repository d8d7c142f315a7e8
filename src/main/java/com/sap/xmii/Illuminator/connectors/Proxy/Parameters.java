/*
 * Reads a proxy connector's connection settings from a server property map and holds them for the
 * connector. The constructor only stores the map. setMembers must be called before the getters
 * return configured values, except getRemoteServer, which reads its property from the map on every
 * call. toString gives a one-line summary with the password masked.
 */
package com.sap.xmii.Illuminator.connectors.Proxy;

import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.util.PropertiesUtil;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.util.Map;

public final class Parameters {
    private static final Logger LOG = new Logger(Parameters.class, LogCategory.CONNECTOR);
    private String IP;
    private int Port = 80;
    private String Protocol = "http";
    private String RemoteLoginName;
    private String RemoteLoginPassword;
    /**
     * Passed as read to QueryTimes.shiftTime when a request carries ApplyTZOffset. It stays 0 if
     * the TZOffset property does not parse as a long.
     */
    private long TZOffset = 0;
    private boolean legacyURL = false;
    private Map serverProps;

    protected Parameters(Map props) {
        this.serverProps = props;
    }

    public String getRemoteLoginName() {
        return RemoteLoginName;
    }

    public String getRemoteLoginPassword() {
        return RemoteLoginPassword;
    }

    public long getTimezoneOffset() {
        return TZOffset;
    }

    public String getIPAddress() {
        return IP;
    }

    public int getPort() {
        return Port;
    }

    public String getProtocol() {
        return Protocol;
    }

    public String getRemoteServer() {
        String RemoteServer = PropertiesUtil.getPropertyValue(this.serverProps, "RemoteServerName");
        return RemoteServer;
    }

    public boolean useLegacyURL() {
        return this.legacyURL;
    }

    protected void setMembers() {
        IP = PropertiesUtil.getPropertyValue(this.serverProps, "IP");
        // A missing IP is logged as fatal and reported, but once the handler returns the remaining
        // fields are still filled in.
        if (IP == null) {
            String msg = "Host address or alias not present using the IP parameter";
            LHException ex = new LHException(msg);
            LOG.fatal(ex);
            ErrorHandler.handleError(this, ex);
        }
        String sPort = PropertiesUtil.getPropertyValue(this.serverProps, "Port");
        // A null or non-numeric value makes parseInt throw NumberFormatException. That exception
        // is swallowed so the default of 80 stays; for example, "8o" leaves Port at 80.
        try {
            Port = Integer.parseInt(sPort);
        }
        catch (NumberFormatException e) {
        }
        Protocol = PropertiesUtil.getPropertyValue(this.serverProps, "Protocol");
        RemoteLoginName = PropertiesUtil.getPropertyValue(this.serverProps, "RemoteLoginName");
        RemoteLoginPassword = PropertiesUtil.getPropertyValue(this.serverProps, "RemoteLoginPassword");
        String sTZOffset = PropertiesUtil.getPropertyValue(this.serverProps, "TZOffset");
        try {
            TZOffset = Long.parseLong(sTZOffset);
        }
        catch (NumberFormatException e) {
        }
        // Boolean.valueOf yields true only for "true" in any letter case. Null or any other text
        // gives false.
        legacyURL = Boolean.valueOf(PropertiesUtil.getPropertyValue(this.serverProps, "LegacyURL")).booleanValue();
    }

    /**
     * The output masks the login password.
     */
    public String toString() {
        StringBuffer buf = new StringBuffer();
        buf.append("PROXY PARAMETERS ");
        buf.append("[legacyURL=").append(legacyURL);
        buf.append(",TZOffset=").append(TZOffset);
        // Only whether a password is set shows here: null prints as null, and anything else prints
        // as four asterisks.
        buf.append(",RemoteLoginPassword=").append(RemoteLoginPassword == null ? null : "****");
        buf.append(",RemoteLoginName=").append(RemoteLoginName);
        buf.append(",Protocol=").append(Protocol);
        buf.append(",Port=").append(Port);
        buf.append(",IP=").append(IP);
        buf.append(']');
        return buf.toString();
    }
}
