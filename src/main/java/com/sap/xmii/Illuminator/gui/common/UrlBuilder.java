/*
 * Collects request parameters in a Properties table and turns them into a form-encoded body, which
 * connect posts to Illuminator on the ServiceConnection before returning the response stream.
 */
package com.sap.xmii.Illuminator.gui.common;

import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.common.ServiceConnection;

import java.io.DataInputStream;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Builds the post data for a service request and posts it through a <code>ServiceConnection</code>.
 */
public class UrlBuilder {
  private String serviceName;
  private ServiceConnection serviceConnection;

  private Properties props = new Properties();

    public UrlBuilder(ServiceConnection serviceConnection, String serviceName) {
        this.serviceConnection = serviceConnection;
        this.serviceName = serviceName;
    }

  /**
   * Null keys or values are dropped, and a repeated key keeps the last value.
   */
  public void addParameter(String key, String value) {
    if (key != null && value != null) {
      props.put(key, value);
    }
  }

  public DataInputStream connect() throws Exception {
    String postData = buildPostData();
    
    return serviceConnection.post("Illuminator", postData, null);
  }

  private String buildPostData() {
    StringBuffer buf = new StringBuffer();
    Enumeration keys = props.keys();
    // Properties enumerates keys in hash order, so the parameter order in the body is not the
    // order of addParameter calls; only values pass through urlEncode.
    while (keys.hasMoreElements()) {
      String key = (String) keys.nextElement();
      String value = props.getProperty(key);
      buf.append(key);
      buf.append('=');
      buf.append(IllumWebUtil.urlEncode(value));
      buf.append('&');
    }
    // Service is always appended last, after the loop's trailing ampersand: with A=1 and service X
    // the body is A=1&Service=X&Content-Type=raw/binary.
    buf.append("Service");
    buf.append('=');
    buf.append(serviceName);
    buf.append("&Content-Type=raw/binary");

    return buf.toString();
  }
}
