package com.sap.xmii.Illuminator.connectors.UDC;

import com.sap.lhcommon.xml.XMLUtil;
import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.Illuminator.connectors.AbstractConnector;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.server.ConnectorStatus;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.PropertiesUtil;
import com.sap.xmii.servlet.ServletRunner;

import java.io.StringReader;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * UDC is the connector that forwards queries to a UDC server
 */
public class UDC extends AbstractConnector {
    private static final int STATUS_TIMEOUT = 3;

    private int iRowCount = 1;

    private Parameters myParams;

    /**
      * Retrieve the Parameters for this Connector
      * @return The parameters for this Connector
      */
    public Parameters getParameters() {
        return myParams;
    }

    /**
     * Obtain the list of Query modes supported by this Connector
     * @return <CODE>null</CODE>
     */
    public String[] getQueryModes() {
        return null;
    }

    /**
      * Retrieve the Status for this connector by running a ModeList query against it
      * @return The Status object
      */
    public ConnectorStatus getStatus() {
        String name = PropertiesUtil.getPropertyValue(getInitParams(), "Name");
        String type = PropertiesUtil.getPropertyValue(getInitParams(), "ConnectorType");


        StringBuffer url = new StringBuffer();
        url.append(IllumWebUtil.getLocalHostURL());
        url.append(IllumWebUtil.getServletContext("Illuminator"));
        url.append("?Server=").append(name);
        url.append("&mode=ModeList");
        url.append("&timeout=").append(STATUS_TIMEOUT);
        url.append("&Content-Type=text/xml");
        String sURL = url.toString();
        try {
            byte[] data = ServletRunner.run(sURL);
            Document doc = XMLUtil.parse(new StringReader(new String(data, "UTF-8")));
            Element rowset = doc.getDocumentElement();
            NodeList children = rowset.getElementsByTagName("FatalError");
            if (children.getLength() > 0) {
                return new ConnectorStatus(name, type, false);
            }
        }  catch (Throwable e) {
            return new ConnectorStatus(name, type, false);
        }
        return new ConnectorStatus(name, type, true);
    }

    /**
      * Retrieve the number of rows to return for this Connector
      * @return The number of rows
      */
    protected int getRowCount() {
        return iRowCount;
    }

    /* 
     * Overridden method of the Query interface
     * @param data - requested query 
     */
    public void doProcessRequest(QueryData data) {
        myParams = new Parameters(getInitParams(), data);
        UDCQuery query = new UDCQuery(this);
        if (myParams.getMode().endsWith("Write")) {
            if (!myParams.isWritable()) {
                throw new LHException("UDC_WRITE_DISABLED");
            } else {
                query.doQuery(myParams.getIP(), myParams.getPort(),  data);
            }
        } else {
            query.doQuery(myParams.getIP(), myParams.getPort(), data);
        }
    }

}
