/*
 * Collects request parameters, encodes them as a form body and posts it to the "Illuminator"
 * service, then reads the reply with ProtocolReader as a ResultModel. Parameters come in through
 * addParameter or setParameters; buildPostData can also be called on its own to inspect the body.
 */
package com.sap.xmii.applet.util;

import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.protocol.ProtocolReader;
import com.sap.xmii.protocol.ResultModel;

import java.io.DataInputStream;
import java.util.HashMap;
import java.util.Map;

public class UrlBuilder
{
    private ServiceConnection serviceConnection;
    private Map<String, String> props = new HashMap<String, String>();

    public UrlBuilder(ServiceConnection serviceConnection)
    {
        this.serviceConnection = serviceConnection;
    }

    public void addParameter(String key, String value)
    {
        if (key == null || value == null)
        {
            return;
        }
        props.put(key, value);
    }

    /**
     * The given map replaces the current one and is used as is, so later edits to it by the caller
     * show up in the next request.
     */
    public void setParameters(Map<String, String> params)
    {
        if (props == null)
        {
            throw new IllegalArgumentException("params must not be null");
        }
        props = params;
    }

    public ResultModel getResults() throws Exception
    {
        DataInputStream di = serviceConnection.post("Illuminator", buildPostData(), null);
        ProtocolReader reader = new ProtocolReader(di);
        return (ResultModel) reader.getDataModel();
    }

    public String buildPostData()
    {
        // Each entry becomes encoded key=value followed by &, in the map's iteration order, and
        // Content-Type always comes last. An empty map therefore yields just
        // "Content-Type=raw/xmii".
        StringBuffer buf = new StringBuffer();
        for (Map.Entry<String, String> entry : props.entrySet())
        {
            buf.append(IllumWebUtil.urlEncode(entry.getKey()));
            buf.append('=');
            buf.append(IllumWebUtil.urlEncode(entry.getValue()));
            buf.append('&');
        }
        buf.append("Content-Type=raw/xmii");
        return buf.toString();
    }
}
