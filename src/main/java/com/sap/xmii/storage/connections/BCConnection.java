/*
 * Talks to a remote server over HTTP with a session cookie, and wraps XML payloads in envelopes
 * for it. connect sends an empty request to the lockSession service and keeps the first response
 * cookie, which marks the object as connected. post and connectAndPost then send that cookie with
 * each request, and connectAndPost replaces it with any newer cookie returned. commit, rollback
 * and releaseSession post to fixed service paths for the configured server alias, and disconnect
 * clears the cookie. Every request reuses the timeouts and the optional basic-auth credential held
 * by this object.
 */
package com.sap.xmii.storage.connections;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.network.http.HTTPConnection;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.xmii.storage.credentials.Credential;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URLConnection;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class BCConnection implements RemoteConnection
{
	private static final long serialVersionUID = 1L;
	
	/**
	 * Supplies host, port, SSL flag, timeouts, server alias and logical system names for every
	 * request.
	 */
	private BCConnProperties properties = null;
	/**
	 * First cookie header from the last response that returned cookies; null means not connected.
	 */
	private String cookieHeader = null;
	/**
	 * Optional basic-auth credential, applied to every request when not null.
	 */
	private Credential credential = null;

	public BCConnection(BCConnProperties properties)
	{
		this.properties = properties;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.xmii.storage.connections.RemoteConnection#getConnectionType()
	 */
	@Override
	public RemoteConnectionType getConnectionType()
	{
		return RemoteConnectionType.BC;
	}

	public boolean isConnected()
	{
		// Reflects only whether a cookie was received; the remote session itself is not checked.
		return cookieHeader != null;
	}

	public StringBuffer getServerURL()
	{
		StringBuffer url = new StringBuffer();
		url.append(properties.isSSL() ? "https://" : "http://");
		url.append(properties.getServer()).append(":").append(properties.getPort());

		return url;
	}
	
	public void setCredential(Credential credential)
	{
		this.credential = credential;
	}

	public boolean connect(Credential credential)
	throws Exception
	{
		// Stores the credential so that later post and connectAndPost calls reuse it, not only
		// this connect.
		this.credential = credential;				
		return connect();
	}
	
	public boolean connect()
	throws Exception
	{
		boolean connected = false;
		
		// Set up HTTP Connector for lock session service
		HTTPConnection conn = new HTTPConnection();		
		// Timeout properties are multiplied by 1000, so 30 becomes 30000.
		conn.setConnectTimeout(properties.getConnectionTimeout() * 1000);
		conn.setReadTimeout(properties.getReadTimeout() * 1000);
		conn.setRequestHeader("Connection", "Keep-Alive");
		
		if (this.credential != null)
		{
			conn.setBasicAuthCredentials(this.credential.getUsername(),
					this.credential.getPassword());
		}
		
		StringBuffer url = getServerURL();
		url.append("/invoke/sap/lockSession?serverName=");
		url.append(properties.getServerAlias());
		// The lock request carries an empty body.
		byte[] bytes = new byte[0];
		conn.createConnection(url.toString(), null, bytes, false);
		
		// Check the return status codes for invoking and error
		int statusCode = conn.getStatusCode();
		
		// Only 4xx and 5xx statuses throw; any other status, such as a redirect, continues to the
		// cookie check.
		if (statusCode >= 400 && statusCode < 600)
			throw new Exception("Status (" + statusCode + "): " + conn.getStatusMessage());

		String[] cookieHeaders = conn.getResponseCookieHeaders();

		// Without a cookie in the response the method returns false and the object stays
		// unconnected, even though the status was not an error.
		if (cookieHeaders.length > 0)
		{
			cookieHeader = cookieHeaders[0];
			connected = true;
		}
		
		return connected;
	}

	public void commit() throws Exception
	{
		StringBuffer url = getServerURL();
		url.append("/invoke/sap.bapi.transaction/commit?serverName=");
		url.append(properties.getServerAlias());
		// Reuses the session cookie from connect, if any; the response text is discarded.
		post(url.toString(), null, null);
	}
	
	public void rollback() throws Exception
	{
		StringBuffer url = getServerURL();
		url.append("/invoke/sap.bapi.transaction/rollback?serverName=");
		url.append(properties.getServerAlias());
		post(url.toString(), null, null);
	}

	public void releaseSession() throws Exception
	{
		StringBuffer url = getServerURL();
		url.append("/invoke/sap/releaseSession?serverName=");
		url.append(properties.getServerAlias());
		post(url.toString(), null, null);
	}

	public void disconnect() throws Exception
	{
		StringBuffer url = getServerURL();
		// No serverName is appended here, unlike the other service calls.
		url.append("/invoke/wm.server/disconnect");
		post(url.toString(), null, null);
		// Cleared only after post returns; if post throws, the cookie is kept and isConnected
		// stays true.
		cookieHeader = null;
	}
	
	public String post(String url, String contentType, String postData) throws Exception
	{
		// Set up HTTP Connector		
		HTTPConnection conn = new HTTPConnection();
		conn.setConnectTimeout(properties.getConnectionTimeout() * 1000);
		conn.setReadTimeout(properties.getReadTimeout() * 1000);
		conn.setRequestHeader("Connection", "Keep-Alive");
		
		if (this.credential != null)
		{
			conn.setBasicAuthCredentials(this.credential.getUsername(),
					this.credential.getPassword());
		}
		
		// The session cookie is sent but never updated here; only connectAndPost picks up a new
		// one.
		if (this.cookieHeader != null)
			conn.setCookieHeader(this.cookieHeader);
		
		if (contentType != null)
			conn.setRequestHeader("Content-Type", contentType);
		
		URLConnection urlConn = conn.createConnection(url, contentType, postData);
	
		// Check the return status codes for invoking and error
		int statusCode = conn.getStatusCode();
				
		if (statusCode >= 400 && statusCode < 600)
			throw new Exception("Status (" + statusCode + "): " + conn.getStatusMessage());
	
		// Decoding of the response is left to HTTPConnection, while connectAndPost decodes the
		// bytes itself.
		return conn.getResponseAsString(urlConn);
	}
	
	public String connectAndPost(String url, String contentType, String postData)
	throws Exception
	{
		// Set up HTTP Connector		
		HTTPConnection conn = new HTTPConnection();
		conn.setConnectTimeout(properties.getConnectionTimeout() * 1000);
		conn.setReadTimeout(properties.getReadTimeout() * 1000);
		conn.setRequestHeader("Connection", "Keep-Alive");

	  	ByteArrayOutputStream out = null; 
	  	InputStream in = null;
	  	
	  	try
	  	{
			if (this.credential != null)
			{
				conn.setBasicAuthCredentials(this.credential.getUsername(),
					this.credential.getPassword());
			}
			
			if (contentType != null)
				conn.setRequestHeader("Content-Type", contentType);
			
			if (this.cookieHeader != null)
				conn.setCookieHeader(this.cookieHeader);
			
			URLConnection urlConn = conn.createConnection(url, contentType, postData);
					
			// Check the return status codes for invoking and error
			int statusCode = conn.getStatusCode();
					
			if (statusCode >= 400 && statusCode < 600)
				throw new Exception("Status (" + statusCode + "): " + conn.getStatusMessage());
			
			String[] cookieHeaders = conn.getResponseCookieHeaders();

			// Only the first cookie is kept; when the response has none, the existing cookie
			// stays.
			if (cookieHeaders.length > 0)
				this.cookieHeader = cookieHeaders[0];
	
			out = new ByteArrayOutputStream();
			in = urlConn.getInputStream();
			byte[] dataBytes = new byte[1024];
			int nBytes = 0;
			
			// Copies the body in chunks of up to 1024 bytes until read returns 0 or -1.
			do
			{
				nBytes = in.read(dataBytes);
				
				if (nBytes > 0)
				{
					out.write(dataBytes, 0, nBytes);
					out.flush();
				}
				
			} while (nBytes > 0);

			// Use the response charset, if given, to decode the body
			List<String> outContent = conn.getResponseHeader("Content-Type", true);
			String charset = null;
							
			if (outContent != null && outContent.size() > 0)
			{
				String content = outContent.get(0);
				String token = "charset=";
				int index = content.indexOf(token);
						
				// The charset is taken only when "charset=" is not at the start of the header;
				// otherwise the platform default charset is used for decoding.
				if (index > 0)
					charset = content.substring(index + token.length());
			}
	
			// Leading and trailing whitespace is trimmed from the decoded text.
			return (charset != null ? out.toString(charset) : out.toString()).trim();

	  	}
	  	finally
	  	{
	  		// Both streams are closed even when the status check throws, in which case they are
	  		// still null.
	  		StringUtil.closeStream(in);
			StringUtil.closeStream(out);
	  	}
	}
	
	/**
	 * Creates SAP Biztalk XML wrapper around a BAPI XML document
	 * 
	 * @param xmlDoc
	 * @return
	 */
	public XMLDataType createBiztalkWrapper(XMLDataType xmlDoc)
	{
		// Create an XML document wrapper around the specified Biztalk document
		StringBuffer sb = new StringBuffer();
		
		sb.append("<biztalk_1 xmlns=\"urn:biztalk-org:biztalk:biztalk_1\">");
			sb.append("<header>");
				sb.append("<delivery>");
					sb.append("<message>");
						// The message ID is "X" followed by the current time in milliseconds, so
						// two calls within the same millisecond produce the same ID.
						sb.append("<messageID>X" + System.currentTimeMillis() + "</messageID>");
						sb.append("<sent>" + LHUtilFunctions.dateNow() + "</sent>");
					sb.append("</message>");
					sb.append("<to>");
						sb.append("<address>urn:sap-com:logical-system:");
							sb.append(properties.getSAPLogicalSystemName());
						sb.append("</address>");
					sb.append("</to>");
					sb.append("<from>");
						sb.append("<address>urn:sap-com:logical-system:");
							sb.append(properties.getBCLogicalSystemName());
						sb.append("</address>");
					sb.append("</from>");
				sb.append("</delivery>");
			sb.append("</header>");
			sb.append("<body/>");
		sb.append("</biztalk_1>");
		
		XMLDataType xmlWrapper = new XMLDataType();
		xmlWrapper.assignXml(sb.toString());
		// If the body element is not found, the wrapper is returned without the payload.
		Element elemBody = (Element) xmlWrapper.selectSingleNode("//ns1:body");
		
		if (elemBody != null)
		{
			// The payload node is imported into the wrapper's document with all its descendants
			// before it can be appended there.
			Node newnode = xmlWrapper.getDocument().importNode(xmlDoc.getNode(), true);
			elemBody.appendChild(newnode);
		}

		// Called on the whole document once the payload is in place.
		xmlWrapper.SetupNamespaces(xmlWrapper.getDocument(), true);
		
		return xmlWrapper;	
	}
	
	/**
	 * Creates a SOAP 1.1 RFC XML wrapper around the XML document
	 * 
	 * @param xmlDoc
	 * @return
	 */
	public XMLDataType createRFCXMLWrapper(XMLDataType xmlDoc)
	{
		// Create an XML document wrapper around the specified RFC document
		StringBuffer sb = new StringBuffer();
		// From carries the BC logical system name and To carries the SAP one, the same roles as in
		// the Biztalk wrapper's address elements.
		sb.append("<sap:Envelope xmlns:sap=\"urn:sap-com:document:sap\" version=\"1.0\">");
			sb.append("<sap:Header xmlns:rfcprop=\"urn:sap-com:document:sap:rfc:properties\">");
				sb.append("<saptr:From xmlns:saptr=\"urn:sap-com:document:sap:transport\">");
					sb.append(properties.getBCLogicalSystemName());
				sb.append("</saptr:From>");
				sb.append("<saptr:To xmlns:saptr=\"urn:sap-com:document:sap:transport\">");
					sb.append(properties.getSAPLogicalSystemName());
				sb.append("</saptr:To>");
			sb.append("</sap:Header>");
			sb.append("<sap:Body/>");
		sb.append("</sap:Envelope>");
		
		XMLDataType xmlWrapper = new XMLDataType();
		xmlWrapper.assignXml(sb.toString());
		Element elemBody = (Element) xmlWrapper.selectSingleNode("/sap:Envelope/sap:Body");
		// The payload is deep-imported into the envelope document and placed as the only child of
		// sap:Body.
		Node newnode = xmlWrapper.getDocument().importNode(xmlDoc.getNode(), true);
		elemBody.appendChild(newnode);
		xmlWrapper.SetupNamespaces(xmlWrapper.getDocument(), true);

		return xmlWrapper;
	}
}
