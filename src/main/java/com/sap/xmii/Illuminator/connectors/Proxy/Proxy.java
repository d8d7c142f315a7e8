/*
 * Connector that forwards queries to another server over HTTP and streams the binary result back
 * into the local query's builder. Both getStatus and doProcessRequest build a Parameters object
 * from the init params, assemble a form-encoded query string and post it to the remote
 * "Illuminator" service. The connection type is chosen by the LegacyURL setting. In legacy mode
 * the credentials travel inside the query string; otherwise they are set as basic-auth credentials
 * on a VirtualServiceConnection. getStatus asks for the mode list as XML and checks it for a
 * FatalError, while doProcessRequest hands the reply stream to a DataReader fed through
 * ProxyReaderHelper.
 */
package com.sap.xmii.Illuminator.connectors.Proxy;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.Illuminator.connectors.AbstractConnector;
import com.sap.xmii.Illuminator.logging.ErrorHandler;
import com.sap.xmii.Illuminator.server.ConnectorStatus;
import com.sap.xmii.Illuminator.system.CommunicationException;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.system.QueryTimes;
import com.sap.xmii.Illuminator.time.TimeEngine;
import com.sap.xmii.Illuminator.time.TimeParams;
import com.sap.xmii.Illuminator.tools.builder.BuilderMode;
import com.sap.xmii.Illuminator.tools.lisa.DataReader;
import com.sap.xmii.Illuminator.util.PropertiesUtil;
import com.sap.xmii.common.RemoteServiceConnection;
import com.sap.xmii.common.VirtualServiceConnection;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Enumeration;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class Proxy
extends AbstractConnector {
    private static final Logger LOG = new Logger(Proxy.class, LogCategory.CONNECTOR);
    /**
     * Rebuilt by each getStatus and doProcessRequest call, so getParameters returns the settings
     * of the most recent call, or null before any call.
     */
    private Parameters myParams;
    Vector AMetaData = new Vector();

    public String getFeatureName() {
        return null;
    }

    public String[] getQueryModes() {
        return null;
    }

    /**
     * Reports reachability by requesting the remote mode list. In legacy mode the query string
     * looks like "&IllumLoginName=u&IllumLoginPassword=p&Server=S&Content-Type=...&Mode=ModeList".
     * Any exception is logged and turned into a not-available status, and the finally block closes
     * whatever reply stream was read.
     */
    public ConnectorStatus getStatus() {
        DataInputStream iStrm = null;
        String name = PropertiesUtil.getPropertyValue(this.getInitParams(), "Name");
        String type = PropertiesUtil.getPropertyValue(this.getInitParams(), "ConnectorType");
        try {
            this.myParams = new Parameters(this.getInitParams());
            this.myParams.setMembers();
            StringBuffer sb = new StringBuffer();
            String loginname = this.myParams.getRemoteLoginName();
            String password = this.myParams.getRemoteLoginPassword();
            RemoteServiceConnection serviceConnection = null;
            String server = this.myParams.getProtocol() + "://" + this.myParams.getIPAddress() + ":" + this.myParams.getPort();
            if (this.myParams.useLegacyURL()) {
                serviceConnection = new RemoteServiceConnection(server, this.myParams.useLegacyURL());
                // Credentials are added only when both name and password are set. The leading '&'
                // leaves an empty field at the start of the string.
                if (loginname != null && password != null) {
                    sb.append('&');
                    sb.append("IllumLoginName");
                    sb.append('=');
                    sb.append(IllumWebUtil.urlEncode(loginname));
                    sb.append('&');
                    sb.append("IllumLoginPassword");
                    sb.append('=');
                    sb.append(IllumWebUtil.urlEncode(password));
                    sb.append('&');
                }
            } else {
                serviceConnection = new VirtualServiceConnection(server);
                ((VirtualServiceConnection)serviceConnection).setBasicAuthCredentials(loginname, password);
            }
            sb.append("Server");
            sb.append('=');
            sb.append(this.myParams.getRemoteServer());
            sb.append('&');
            sb.append("Content-Type");
            sb.append('=');
            sb.append(BuilderMode.XML_FORMAT.ModeString());
            sb.append('&');
            sb.append("Mode");
            sb.append('=');
            sb.append("ModeList");
            String queryString = sb.toString();
            serviceConnection.post("Illuminator", queryString, "application/x-www-form-urlencoded");
            // The first post serves only this status check, and anything other than 200 reports
            // the server as not reachable. The request is then posted a second time to read the
            // reply body.
            if (serviceConnection.getConnection().getStatusCode() == HttpURLConnection.HTTP_OK) {
                iStrm = serviceConnection.post("Illuminator", queryString, "application/x-www-form-urlencoded");
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Proxy server connection to " + server + " completed");
                }
                Document document = XMLHandler.getDocument(iStrm);
                if (document != null) {
                    // The remote side signals failure through a FatalError element. A null or
                    // empty value counts as available; otherwise its text becomes the status
                    // message.
                    Node newRowsets = document.getElementsByTagName("FatalError").item(0);
                    String fatalError = XMLHandler.getNodeValue(newRowsets);
                    if (StringUtil.isNullOrEmpty(fatalError)) {
                        return new ConnectorStatus(name, type, true);
                    }
                    return new ConnectorStatus(name, type, false, fatalError);
                }
                return new ConnectorStatus(name, type, false, "Server Not Reachable");
            }
            return new ConnectorStatus(name, type, false, "Server Not Reachable");
        }
        catch (Exception e) {
            LOG.error("Error while determining Proxy (Virtual) server status", e);
            return new ConnectorStatus(name, type, false, "Error while determining Proxy (Virtual) server status");
        }
        finally {
            StringUtil.closeStream(iStrm);
        }
    }

    protected Parameters getParameters() {
        return this.myParams;
    }

    /**
     * Runs one query on the remote server. Request parameters are forwarded except those filtered
     * by isExcludedParameter. Then Server, binary Content-Type, AllowFuture, the resolved query
     * times, the tag list and, in legacy mode, the credentials are appended. An IOException
     * becomes a CommunicationException, and any other failure is logged and reported as
     * STREAM_IO_ERROR.
     */
    public void doProcessRequest(QueryData data) {
        // Settings are re-read from the init params on every request, so each call uses the params
        // as they are at that moment.
        this.myParams = new Parameters(this.getInitParams());
        DataInputStream iStrm = null;
        try {
            try {
                this.myParams.setMembers();
                StringBuffer sb = new StringBuffer();
                Enumeration en = data.getParameters().keys();
                while (en.hasMoreElements()) {
                    String key = (String)en.nextElement();
                    if (this.isExcludedParameter(key)) continue;
                    String value = data.getParameters().getParameter(key);
                    // Null values are sent as an empty field; for example, key Foo with no value
                    // becomes "Foo=&".
                    value = value != null ? IllumWebUtil.urlEncode(value) : "";
                    sb.append(key);
                    sb.append('=');
                    sb.append(value);
                    sb.append('&');
                }
                sb.append("Server");
                sb.append('=');
                sb.append(this.myParams.getRemoteServer());
                sb.append('&');
                sb.append("Content-Type");
                sb.append('=');
                sb.append(BuilderMode.BINARY_FORMAT.ModeString());
                sb.append('&');
                // The parameter's presence alone switches the shift on; its value is never read.
                boolean applyTZOffset = data.getParameters().getParameter("ApplyTZOffset") != null;
                TimeParams timeParams = new TimeParams(data);
                sb.append("AllowFuture");
                sb.append("=");
                sb.append(timeParams.AllowFuture());
                sb.append('&');
                // Resolves the time parameters into concrete start and end times, which stand in
                // for the excluded StartDate, EndDate and related parameters.
                QueryTimes queryTimes = TimeEngine.run(timeParams);
                if (applyTZOffset) {
                    if (LOG.isDebugEnabled()) {
                        LOG.debug("Applying offset " + this.myParams.getTimezoneOffset() + " to start and end time");
                    }
                    queryTimes.shiftTime(this.myParams.getTimezoneOffset());
                }
                // No '&' is added before the times because one was already appended after
                // AllowFuture.
                sb.append(queryTimes.toString());
                String loginname = this.myParams.getRemoteLoginName();
                String password = this.myParams.getRemoteLoginPassword();
                String[] tags = data.getParameters().getColumnNames().getNames();
                // Column names are sent as one comma-joined, URL-encoded TagName value; for
                // example, T1 and T2 become TagName=T1%2CT2.
                if (tags != null && tags.length > 0) {
                    sb.append('&');
                    sb.append("TagName");
                    sb.append('=');
                    sb.append(IllumWebUtil.urlEncode(StringUtil.expandList(tags, ",")));
                }
                RemoteServiceConnection serviceConnection = null;
                String server = this.myParams.getProtocol() + "://" + this.myParams.getIPAddress() + ":" + this.myParams.getPort();
                if (this.myParams.useLegacyURL()) {
                    serviceConnection = new RemoteServiceConnection(server, this.myParams.useLegacyURL());
                    // Unlike in getStatus, no trailing '&' follows the password, since it is the
                    // last field.
                    if (loginname != null && password != null) {
                        sb.append('&');
                        sb.append("IllumLoginName");
                        sb.append('=');
                        sb.append(IllumWebUtil.urlEncode(loginname));
                        sb.append('&');
                        sb.append("IllumLoginPassword");
                        sb.append('=');
                        sb.append(IllumWebUtil.urlEncode(password));
                    }
                } else {
                    serviceConnection = new VirtualServiceConnection(server);
                    ((VirtualServiceConnection)serviceConnection).setBasicAuthCredentials(loginname, password);
                }
                String queryString = sb.toString();
                if (LOG.isDebugEnabled()) {
                    // The regular expression removes the password field from the logged copy only;
                    // the posted string keeps it.
                    String qString = queryString.replaceAll("&IllumLoginPassword=[^&]*", "");
                    LOG.debug("Proxy server connection to " + server + " with parameters " + qString);
                }
                iStrm = serviceConnection.post("Illuminator", queryString, "application/x-www-form-urlencoded");
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Proxy server connection to " + server + " completed");
                }
                // ProxyReaderHelper passes decoded metadata and values to the query's builder and
                // writes times, messages and cache time into the QueryData.
                DataReader reader = new DataReader(new ProxyReaderHelper(data.getBuilder(), data), false);
                reader.read(iStrm);
            }
            catch (IOException e) {
                throw new CommunicationException(e);
            }
            catch (Exception e) {
                LOG.error("Error reading proxy return stream", e);
                ErrorHandler.handleError(this, "STREAM_IO_ERROR", e.getMessage());
            }
        }
        finally {
            try {
                // Close failures are ignored so they cannot hide an exception thrown from the try
                // block.
                if (iStrm != null && iStrm != null) {
                    iStrm.close();
                }
            }
            catch (Exception e) {}
        }
    }

    /**
     * Matches case-insensitively, so "startdate" is excluded too. Time parameters are dropped
     * because resolved query times are sent instead. Server, Content-Type and AllowFuture are
     * dropped because this class appends its own values. QueryTemplate, the transforms and keys
     * passing StringUtil.startsWith(key, "XParam") are never forwarded.
     */
    private boolean isExcludedParameter(String key) {
        return key.equalsIgnoreCase("StartDate") || key.equalsIgnoreCase("EndDate") || key.equalsIgnoreCase("DateFormat") || key.equalsIgnoreCase("Duration") || key.equalsIgnoreCase("DurationUnits") || key.equalsIgnoreCase("Schedule") || key.equalsIgnoreCase("Time") || key.equalsIgnoreCase("TimePeriod") || key.equalsIgnoreCase("AllowFuture") || key.equalsIgnoreCase("QueryTemplate") || key.equalsIgnoreCase("InlineTransform") || key.equalsIgnoreCase("CalculationTransform") || key.equalsIgnoreCase("Server") || key.equalsIgnoreCase("Content-Type") || StringUtil.startsWith(key, "XParam");
    }

    /**
     * Cloning is refused outright for this connector.
     */
    public final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException();
    }
}
