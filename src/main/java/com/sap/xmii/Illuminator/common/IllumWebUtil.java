package com.sap.xmii.Illuminator.common;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.security.core.server.csi.XSSEncoder;
import com.sap.security.core.server.csi.util.StringUtils;

import java.applet.Applet;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Static helpers for building URLs, opening HTTP connections and encoding text.
 */
public final class IllumWebUtil {

  static public final int BUFFER_SIZE = 8192;
  static public final String LOCALHOST_NAME = "localhost"; //$NON-NLS-1$
  static public final String LOCALHOST_IP = "127.0.0.1"; //$NON-NLS-1$
  static public final String HTTP_PROTOCOL = "http"; //$NON-NLS-1$
  static public final String HTTPS_PROTOCOL = "https"; //$NON-NLS-1$

  static public final int DEFAULT_HTTP_PORT = 80;
  static public final int DEFAULT_HTTPS_PORT = 443;
  static public final String WEBAPP_NAME = "XMII"; //$NON-NLS-1$

  static public final String APPLICATION_CONTEXT = "application/x-www-form-urlencoded"; //$NON-NLS-1$
  static public final String DEFAULT_ENCODING = "UTF-8"; //$NON-NLS-1$

  /**
   * private constructor to avoid instantiating.
   */
  private IllumWebUtil() {

  }

  /**
   * Return the localhost URL.
   */
  static public String getLocalHostURL() {
    // No port is added, so the default HTTP port applies.
    String url = HTTP_PROTOCOL + "://" + LOCALHOST_NAME; //$NON-NLS-1$
    return url;
  }

  /**
   * Extract the URL of the served applet.
   */
  static public String getExtendedURL(Applet applet) {
    String url = null;

    int nPort = applet.getDocumentBase().getPort();
    // A port of -1 means the document URL had none, so none is appended.
    if (nPort == -1) {
      url = applet.getDocumentBase().getProtocol() + "://" //$NON-NLS-1$
          + applet.getDocumentBase().getHost();
    } else {
      url = applet.getDocumentBase().getProtocol() + "://" //$NON-NLS-1$
          + applet.getDocumentBase().getHost() + ":" //$NON-NLS-1$
          + Integer.toString(nPort);
    }

    return url;
  }

  /**
   * Extract the context of the servlet or JSP. Inside of XMII's web Application
   * architecture context is: /WebApplicationName/Servlet
   */
  static public String getServletContext(String servletName) {
    String url = "/" + WEBAPP_NAME + "/" + servletName; //$NON-NLS-1$ //$NON-NLS-2$
    return url;
  }

  /**
   * Returns null on any failure, so callers that dereference the result throw NullPointerException
   * for a bad URL.
   */
  static private URLConnection createConnection(String strURL) {
    try {
      URL url = new URL(strURL);
      URLConnection urlConn = url.openConnection();
      urlConn.setDoInput(true); // TRUE => Input Stream
      urlConn.setDoOutput(false);
      urlConn.setUseCaches(false);
      return urlConn;
    } catch (Exception e) {
      ConsoleLogger.error(e);
      return null;
    }
  }

  static public DataInputStream connectURL(String strURL, String contentType)
      throws IOException {
    return connectURL(strURL, contentType, null);
  }

  /**
   * @param strURL
   * @throws IOException
   */
  static public DataInputStream connectURL(String strURL,
                                           String contentType,
                                           String postData)
      throws IOException {
    if (ConsoleLogger.isDebugEnabled()) {
      ConsoleLogger.debug("WebUtil::connectURL(" //$NON-NLS-1$
          + strURL + "," //$NON-NLS-1$
          + contentType + "," //$NON-NLS-1$
          + postData + ") called"); //$NON-NLS-1$
    }

    URLConnection urlConn = createConnection(strURL);

    // Setting content type
    if (contentType != null) {
      urlConn.setRequestProperty("Content-Type", contentType); //$NON-NLS-1$
    }

    // Setting POST data
    if (postData != null) {
      // Output is enabled only when there is a body to send. writeBytes keeps only the low byte of
      // each char, so postData should be ASCII or already URL-encoded.
      urlConn.setDoOutput(true);
      DataOutputStream oStrm = new DataOutputStream(urlConn
          .getOutputStream());
      oStrm.writeBytes(postData);
      oStrm.flush();
      oStrm.close();
    }

    // The body is sent and the stream closed before the response is requested, as URLConnection
    // requires.
    return new DataInputStream(new BufferedInputStream(urlConn
        .getInputStream(), BUFFER_SIZE));
  }

  /**
   * @param strURL
   * @param contentType
   */
  static public BufferedInputStream connectBinaryURL(String strURL,
                                                     String contentType,
                                                     String postData)
      throws IOException {
    if (ConsoleLogger.isDebugEnabled()) {
      ConsoleLogger.debug("WebUtil::connectBinaryURL(" //$NON-NLS-1$
          + strURL + "," //$NON-NLS-1$
          + contentType + "," //$NON-NLS-1$
          + postData + ") called"); //$NON-NLS-1$
    }

    URLConnection urlConn = createConnection(strURL);

    // Setting content type
    if (contentType != null) {
      urlConn.setRequestProperty("Content-Type", contentType); //$NON-NLS-1$
    }

    // Setting POST data
    if (postData != null) {
      urlConn.setDoOutput(true);
      DataOutputStream oStrm = new DataOutputStream(urlConn
          .getOutputStream());
      oStrm.writeBytes(postData);
      oStrm.flush();
      oStrm.close();
    }

    return new BufferedInputStream(urlConn.getInputStream(), BUFFER_SIZE);
  }

  static public String urlEncode(String sValue) {
    try {
      // UTF-8 is always supported, so the fallback of returning the input unencoded is never
      // reached in practice.
      return URLEncoder.encode(sValue, DEFAULT_ENCODING);
    } catch (UnsupportedEncodingException e) {
      // $JL-EXC$ Nothing to do. Should not happen.
      return sValue;
    }
  }

  static public String urlDecode(String sValue) {
    try {
      return URLDecoder.decode(sValue, DEFAULT_ENCODING);
    } catch (UnsupportedEncodingException e) {
      // $JL-EXC$ Nothing to do. Should not happen.
      return sValue;
    }
  }

  /**
   * Each encoder below falls back to returning its input unchanged on any exception.
   */
  static public String sapEncodeURL(String sValue) {
    try {
      return XSSEncoder.encodeURL(sValue).toString();
    } catch (Exception e) {
      // $JL-EXC$ Nothing to do. Should not happen.
      return sValue;
    }
  }

  static public String sapEncodeHTML(String sValue) {
    try {
      // Null or empty input gives an empty string, never null.
      if (StringUtil.isNullOrEmpty(sValue)) {
        return ""; //$NON-NLS-1$
      } else {
        return XSSEncoder.encodeHTML((CharSequence) sValue).toString();
      }
    } catch (Exception e) {
      // $JL-EXC$ Nothing to do. Should not happen.
      return sValue;
    }
  }

  static public String sapEncodeJavaScript(String sValue) {
    try {
      return XSSEncoder.encodeJavaScript(sValue).toString();
    } catch (Exception e) {
      // $JL-EXC$ Nothing to do. Should not happen.
      return sValue;
    }
  }

  public static String sapEncodeXML(String sValue) {
    try {
      return XSSEncoder.encodeXML(sValue).toString();
    } catch (Exception e) {
      // $JL-EXC$ Nothing to do. Should not happen.
      return sValue;
    }
  }

  public static String sapEscapeToJS(String sValue) {
    try {
      return StringUtils.escapeToJS(sValue);
    } catch (Exception e) {
      // $JL-EXC$ Nothing to do. Should not happen.
      return sValue;
    }
  }

}
