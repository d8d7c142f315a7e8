package com.sap.xmii.bobj.crystal.util;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.bobj.crystal.error.XMIIException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.Charset;

/**
 * This class is responsible for carrying out functionalities related
 * to HttpsURLConnection establishment and retrieval
 * 
 *
 */

public class HttpsConnectionUtil {
	
	/**
	 * Holds the error message
	 */
	private static String errorMsgForException = null;
	
	/**
	 * Holds the tracer instance
	 */
	private static Tracer tracerInst = Tracer.getInstance();

	/**
	 * This method accepts a URL and retrieves the results in the form of 
	 * a String
	 * 
	 * @param sUrl
	 *            - Url from which contents have to be retrieved
	 * @return Result in the form of String
	 * @throws XMIIException
	 * 
	 */
	public static String establishSSLConnection(String sUrl) throws XMIIException {
		InputStream iStream = null;
		HttpURLConnection conn = null;
		String response = null;
		try {

			// Initiate HTTPS Connection
			conn = connectAndRetreiveConnObject(sUrl, true);
			// Get Input Stream of the URL (response)
			if (null != conn) {
				iStream = conn.getInputStream();
			}
			// Get Response
			response = readStreamContents(iStream);

			if (tracerInst.isTracing()) {
				tracerInst.traceDebug("Response is " + response);
			}
			return response;
		} catch (Exception ex) {
			// This shared static field is overwritten by every failing call, so concurrent callers
			// can see each other's messages.
			errorMsgForException = ex.getMessage();
			if (tracerInst.isTracing()) {
				tracerInst.traceError(errorMsgForException);
			}
			throw new XMIIException(errorMsgForException, ex);
		} finally {
			// Only the stream is closed here; the connection itself is never disconnected.
			StringUtil.closeStream(iStream);

		}
	}

	/**
	 * With rConnect false the connection is returned unopened; with true it is opened and rejected
	 * unless the status is exactly 200, so redirects and other 2xx codes fail too.
	 */
	public static HttpURLConnection connectAndRetreiveConnObject(String sUrl,
			boolean rConnect) {
		try {
			URL url = new URL(sUrl);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			if (!rConnect) {
				return conn;
			}

			conn.connect();

			// Check Response Code
			int responseCode = conn.getResponseCode();
			if (responseCode != HttpURLConnection.HTTP_OK) {
				// If response code is not 200
				errorMsgForException = "Connection Not Established: Error Response received: "
						+ responseCode;
				// The error body is appended straight after the status code with no separator.
				throw new XMIIException(errorMsgForException
						+ readStreamContents(conn.getErrorStream()));
			}
			if (tracerInst.isTracing()) {
				tracerInst.traceDebug("Connection Successful");
			}
			return conn;
		} catch (Exception ex) {
			errorMsgForException = ex.getMessage();
			if (tracerInst.isTracing()) {
				tracerInst.traceError(errorMsgForException);
			}
			// Any failure, including the XMIIException thrown above, is wrapped again, so the
			// caller gets a nested exception.
			throw new XMIIException(errorMsgForException, ex);
		}
	}

	/**
	 * 
	 * This method is used to read the contents of the stream
	 * 
	 * @param iStream
	 *            - Stream contents to be read
	 * @return Stream contents in the form of String
	 * @throws XMIIException
	 * */
	private static String readStreamContents(InputStream iStream)
			throws XMIIException {
		// The bytes are collected and decoded as UTF-8.
		ByteArrayOutputStream contOfStream = new ByteArrayOutputStream();

		int read = 0;
		try {
			// A null stream yields an empty string rather than an error.
			if (null != iStream) {
				while ((read = iStream.read()) != -1) {
					contOfStream.write(read);
				}
			}
		} catch (IOException ioe) {
			throw new XMIIException(ioe.getMessage(), ioe);
		}
		return new String(contOfStream.toByteArray(), Charset.forName("UTF-8"));
	}
}
