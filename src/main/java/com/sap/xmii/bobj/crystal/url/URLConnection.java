package com.sap.xmii.bobj.crystal.url;

import com.sap.xmii.bobj.crystal.util.Tracer;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Properties;

/**
 * This is the class for constructing a connection based on the properties you
 * pass in the constructor.
 */
public final class URLConnection {

	/** This defines the http protocol tag */
	public final static String HTTP = "http";

	/** This defines the https protocol tag */
	public final static String HTTPS = "https";

	/** This defines the default port number used by http protocol */
	public final static int HTTPPORT = 80;

	/** This defines the default port number used by https protocol */
	public final static int HTTPSPORT = 443;
	private String protocol;
	private int port;
	private String host;
	private String userName;
	private String password;

	private String certLocation;
	private String sslParam;
	private static Tracer tracerInst = Tracer.getInstance();

	public static Properties getURLGetParameters(String theUrl) {
		Properties props = new Properties();
		// first validate if url contains any parameters
		int nParamDelimiterPos = theUrl.indexOf('?');

		if (nParamDelimiterPos < 0 // no '?' found
				|| nParamDelimiterPos >= theUrl.length() - 1)
			return props;

		// there are some parameters strings
		String query = theUrl.substring(nParamDelimiterPos + 1);
		String pairs[] = query.split("\\&");

		try {
			for (int i = 0; i < pairs.length; i++) {
				String fields[] = pairs[i].split("=");
				String name = URLDecoder.decode(fields[0], "UTF-8");
				String value = fields.length > 1 ? URLDecoder.decode(fields[1],
						"UTF-8") : "";

				props.put(name, value);
			}
		} catch (UnsupportedEncodingException unex) {
			if (tracerInst.isTracing()) {
				tracerInst.traceDebug("Caught UnsupportedEncodingException: "
						+ unex.getMessage());
			}
		}

		return props;
	}

	/**
	 * Constructor
	 * 
	 * @param protocol
	 *            Protocol used for connection - HTTP/HTTPS
	 * @param host
	 *            Name of the host
	 * @param port
	 *            Port number at which the host is running
	 * @param userName
	 * @param password
	 * @param sslParam
	 * @param certLocation
	 */
	public URLConnection(String protocol, String host, int port,
			String userName, String password, String sslParam,
			String certLocation) {
		if (protocol.equals("https")) {
			this.protocol = HTTPS;
		} else {
			this.protocol = HTTP;
		}

		// The port number is zero then if it HTTPS port is used if connection is
		// through HTTPS or 80 if HTTP
		if (port == 0) {
			if (this.protocol.equals(HTTPS)) {
				this.port = HTTPSPORT;
			} else {
				this.port = HTTPPORT;
			}
		} else {
			this.port = port;
		}

		this.host = host;
		this.userName = userName;
		this.password = password;
		this.sslParam = sslParam;
		this.certLocation = certLocation;

	}

	/**
	 * Returns a string representation of the Host and the port. If the port
	 * number is the default port of the protocol, it is not displayed.
	 * 
	 * @return String representation of the host.
	 */
	public String getHostAndPort() {
		StringBuffer buf = new StringBuffer();
		if (this.protocol.equals(HTTPS)) {
			buf.append(HTTPS);
			buf.append("://");
			buf.append(host);
			if (port != HTTPSPORT) {
				buf.append(':');
				buf.append(Integer.toString(port));
			}
		} else {
			buf.append(HTTP);
			buf.append("://");
			buf.append(host);

			if (port != HTTPPORT) {
				buf.append(':');
				buf.append(Integer.toString(port));
			}

		}

		return buf.toString();
	}

	public String getUserName() {
		return this.userName;
	}

	public String getPassword() {
		return this.password;
	}

	public String getProtocol() {
		return protocol;
	}

	public String getSSLParam() {

		return this.sslParam;
	}

	public String getCertLocation() {
		return certLocation;
	}

}
