package com.sap.xmii.Illuminator.connectors.UDC;

import com.sap.lhcommon.util.ConversionUtil;
import com.sap.xmii.Illuminator.localization.LocalizationManager;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.PropertiesUtil;

import java.util.Map;

/**
 * This class is used by the UDC Connector to access UDC Connector specific properties
 */

public class Parameters {

    private static int DEFAULT_TIMEOUT = 15;

    private Map serverProps;
    private InputParams input;
    private QueryData data;

    /**
     * Public constructor
     * @param serverProps - The server properties of the Input Object
     * @param data - The QueryData which holds the Input
     */
    public Parameters(Map serverProps, QueryData data) {
        this.data = data;
        this.serverProps = serverProps;
        input = data.getParameters();
    }

    /**
      * Retrieves the Port to use for communicating with the UDCServer.
      * @return  - The Value of the Port parameter
      */
    public int getPort() {
        String sPort = PropertiesUtil.getPropertyValue(serverProps, "Port");
        int port = 8085;
        if (null != sPort)
        {
            try
            {
                port = Integer.parseInt(sPort);
            }catch(Exception e)
            {
                String msg = LocalizationManager.getErrorMessage("INVALID_UDC_PORT", sPort);
                data.getMessageStore().addMessage(msg);
            }
        }
        return port;
    }

    /**
     * Retrieve the IP Address to use for communicating with the UDCServer.
     * @return - The Value of the IP parameter
     */
    public String getIP() {
        return PropertiesUtil.getPropertyValue(serverProps, "IP");
    }

    /**
      * Determine if writing has been enabled for this connector
      * @return true if Writing has been enabled, false otherwise
      */
    public boolean isWritable() {
        return ConversionUtil.safeStringToBoolean(PropertiesUtil.getPropertyValue(serverProps, "Writable"), false);
    }

    /**
     * Retrieve the Mode to use for this Query.
     * @return The mode for this Query
     */
    public String getMode() {
        String sMode = input.getParameter("Mode");
        if (sMode == null) {
            sMode = "ModeList";
        }
        return sMode;
    }

    /**
      * Determines the timeout for the server from the Server Properties
      * @return The timeout in seconds
      */
    public int getTimeOut() {
        int QueryTimeOut = DEFAULT_TIMEOUT;
        String strTimeOut = PropertiesUtil.getPropertyValue(this.serverProps, "QueryTimeOut"); 	// seconds
        if (strTimeOut != null && !strTimeOut.equals("")) {
            try {
                QueryTimeOut = Integer.parseInt(strTimeOut);
            } catch (NumberFormatException e) {
                QueryTimeOut = DEFAULT_TIMEOUT;
            }
        }
        return QueryTimeOut;
    }
}
