/*
 * Implements a read-only JDBC Connection that reaches a remote server over HTTP or HTTPS instead
 * of a database. The constructor first runs initializeProps, which parses the connection URL and
 * properties, configures the tracer, chooses credentials and builds the URLConnection. It then
 * probes the server's catalog listing through testConnection, and only a successful probe creates
 * the metadata; any failure surfaces as an SQLException. Statements and prepared statements are
 * created against this connection and get the URLConnection through getURLConnection. Transaction
 * and savepoint calls are accepted but do nothing, stored procedures are refused, and the JDBC 4
 * factory methods return null.
 */
package com.sap.xmii.bobj.crystal.jdbc;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.URIUtil;
import com.sap.xmii.bobj.crystal.error.XMIIException;
import com.sap.xmii.bobj.crystal.url.URLConnection;
import com.sap.xmii.bobj.crystal.util.Tracer;
import com.sap.xmii.bobj.crystal.util.XMLUtilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.sql.Array;
import java.sql.Blob;
import java.sql.CallableStatement;
import java.sql.Clob;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.NClob;
import java.sql.PreparedStatement;
import java.sql.SQLClientInfoException;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.SQLXML;
import java.sql.Savepoint;
import java.sql.Statement;
import java.sql.Struct;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executor;

import javax.net.ssl.SSLHandshakeException;

import org.w3c.dom.Document;

public class XMLConnection implements Connection {
	/**
	 * Catalog name. Only setCatalog assigns it, so it is null until that is called.
	 */
	private String project;
	private boolean closed;
	/**
	 * Starts true in initializeProps and only setAutoCommit changes it; nothing in this class
	 * commits based on it.
	 */
	private boolean autoCommit;
	/**
	 * Created only after testConnection succeeds. isReadOnly and getHoldability delegate to it.
	 */
	private XMLDatabaseMetaData databaseMetaData;
	/**
	 * Holds the protocol, host, port, credentials and certificate chosen by initializeProps. The
	 * constructor reads the credentials and host from it.
	 */
	private URLConnection urlConn;
	/**
	 * Nothing in this class assigns a warning; clearWarnings resets the field to null.
	 */
	private SQLWarning warning;
	private Map<String, Class<?>> typeMap;
	/**
	 * Certificate location passed to the https URLConnection. It is always read from the merged
	 * URL map.
	 */
	private String certLoctn;
	/**
	 * Set as a whole by setClientInfo(Properties) and kept apart from clientInfoProps.
	 */
	private Properties clientInfo;

	/**
	 * Name/value pairs from setClientInfo(String, String). getClientInfo(String) reads only this
	 * map.
	 */
	private HashMap<String, String> clientInfoProps = new HashMap<String, String>();

	private Tracer tracerInst = Tracer.getInstance();

	/**
	 * Last error message. It is set before each SQLException is thrown so that the catch-all in
	 * testConnection can rethrow with the same text.
	 */
	private String errorMsgForException;

	/**
	 * initializeProps must run first because it creates urlConn and sets the tracer file and level
	 * that the traces below use.
	 */
	public XMLConnection(String url, Properties info) throws SQLException {
		initializeProps(url, info);
		if (tracerInst.isTracing()) {
			tracerInst.traceDebug("Initializing XMLConnection");
		}
		// The user and password as initializeProps found them, in the URL or else the properties.
		String user = urlConn.getUserName();
		// Encoded so that the user and password can go into the query string of the probe URL.
		user = URIUtil.encode(user);

		String password = urlConn.getPassword();
		password = URIUtil.encode(password);

		// Probe request asks the catalog to list content folders, passing the login name and
		// password as query parameters.
		String testurl = urlConn.getHostAndPort() + "/XMII/Catalog?Content-Type=text%2Fxml&IllumLoginName=" + user + "&IllumLoginPassword=" + password
				+ "&Mode=ListFolders&Type=Content";
		// testConnection either returns true or throws, so a constructed connection always has
		// databaseMetaData set.
		if (testConnection(testurl, user)) {
			if (tracerInst.isTracing()) {
				tracerInst.traceDebug("Sucessful Connection");
			}
			 databaseMetaData=new XMLDatabaseMetaData(this);
		}
	}

	/**
	 * Opens the probe URL and checks the status code, then the XML body. It returns true only for
	 * a 200 response whose parsed document is not an error document. Every failure becomes an
	 * SQLException carrying a short message.
	 */
	private boolean testConnection(String url, String user) throws SQLException {
		InputStream is = null;
		try {
			URL u = new URL(url);
			HttpURLConnection con = (HttpURLConnection) u.openConnection();
			int respcode = con.getResponseCode();
			tracerInst.traceDebug("response is " + respcode);
			// 401 means authentication, 404 means not found and 503 means unavailable; any other
			// non-200 code gets the generic server message. These SQLExceptions are not
			// IOExceptions, so they fall into the final catch clause.
			if (respcode != HttpURLConnection.HTTP_OK) {
				if (respcode == HttpURLConnection.HTTP_UNAUTHORIZED) {
					errorMsgForException = "Authentication failed for user: " + user;
					throw new SQLException(errorMsgForException);
				} else if (respcode == HttpURLConnection.HTTP_NOT_FOUND) {
					errorMsgForException = "File/Directory not found: Check if server is up and running";
					throw new SQLException(errorMsgForException);
				} else if (respcode == HttpURLConnection.HTTP_UNAVAILABLE) {
					errorMsgForException = "Service is unavailable: Check if server is up and running";
					throw new SQLException(errorMsgForException);
				} else {
					errorMsgForException = "Server error: Check if server is up and running";
					throw new SQLException(errorMsgForException);
				}

			} else {
				is = con.getInputStream();
				// A 200 response can still carry an error document, which is reported as missing
				// roles for the user on that host.
				Document doc = XMLUtilities.getDocumentFromIS(is);
				if (XMLUtilities.isErrorIllumDoc(doc)) {
					errorMsgForException = "User:" + user + " does not have required roles on " + u.getHost();
					throw new SQLException(errorMsgForException);
				} else {
					return true;
				}
			}
		} catch (java.net.UnknownHostException uhe) {
			errorMsgForException = "Connection URL entered is wrong: Check host specified";
			tracerInst.traceDebug(errorMsgForException + uhe.getMessage());
			throw new SQLException(errorMsgForException);
		} catch (java.net.SocketException se) {
			errorMsgForException = "Connection URL entered is wrong: Check port specified";
			tracerInst.traceDebug(errorMsgForException + se.getMessage());
			throw new SQLException(errorMsgForException);
		} catch (javax.net.ssl.SSLHandshakeException  she) {
			errorMsgForException = "Server certificate not found";
			tracerInst.traceDebug(errorMsgForException + she.getMessage());
			throw new SQLException(errorMsgForException);
		} catch (MalformedURLException e1) {
			errorMsgForException = "Connection URL entered is wrong";
			tracerInst.traceDebug(errorMsgForException + e1.getMessage());
			throw new SQLException(errorMsgForException);
		} catch (IOException e) {
			errorMsgForException = "Connection URL entered is wrong : Check host & port specified";
			tracerInst.traceDebug(errorMsgForException + e.getMessage());
			throw new SQLException(errorMsgForException);
		} catch (Exception e) {
			// Also receives the SQLExceptions thrown inside the try. Their message is already in
			// errorMsgForException, so the rethrow keeps it; the cause is only traced, not
			// chained.
			tracerInst.traceDebug(errorMsgForException + e.getMessage());
			throw new SQLException(errorMsgForException);
		} finally {
			// Runs on every path. is stays null when the status was not 200 or the connection
			// failed before the body was read.
			StringUtil.closeStream(is);
		}

	}

	private void print_content(HttpURLConnection con) {
		if (con != null) {
			InputStream is = null;
			BufferedReader br = null;

			try {
				tracerInst.traceDebug("****** Content of the URL ********");
				is = con.getInputStream();
				br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				String input;

				while ((input = br.readLine()) != null) {
					tracerInst.traceDebug(input);
				}
				br.close();

			}

			catch (IOException e) {
				tracerInst.traceDebug("IOException... " + e.getMessage());
			} finally {
				StringUtil.closeStream(is);

				StringUtil.closeStream(br);

			}
		}
	}

	// Returns the catalog name.
	public String getCatalog() throws SQLException {
		tracerInst.traceInfo("XMLConnection.getCatalog()");
		return project;
	}

	public DatabaseMetaData getMetaData() {
		Tracer.getInstance().traceInfo("XMLConnection.getMetaData()");
		return databaseMetaData;
	}

	public int getTransactionIsolation() throws SQLException {
		// Fixed value. setTransactionIsolation ignores its argument, so this result never changes.
		return Connection.TRANSACTION_READ_UNCOMMITTED;
	}

	public Map<String, Class<?>> getTypeMap() throws SQLException {
		return typeMap;
	}

	// Sets the catalog to use for subsequent access
	// @param catalog The catalog name.
	public void setCatalog(String catalog) throws SQLException {
		project = catalog;
	}

	// Returns a savepoint with the specified name.
	public Savepoint setSavepoint(String name) throws SQLException {
		// Savepoints are not recorded; releaseSavepoint and both rollback methods do nothing with
		// them.
		return new XMLSavepoint(name);
	}

	public Savepoint setSavepoint() throws SQLException {
		return new XMLSavepoint();
	}

	public void setTransactionIsolation(int level) throws SQLException {
		// Ignored: access is read-only.
	}

	public void setHoldability(int holdability) throws SQLException {

	}

	public void setReadOnly(boolean readOnly) throws SQLException {
		// As are reading only, can ignore.
	}

	public boolean isReadOnly() throws SQLException {
		// Delegates to the metadata, which exists only after a successful probe in the
		// constructor.
		return databaseMetaData.isReadOnly();
	}

	public String nativeSQL(String query) throws SQLException {
		// SQL passes through unchanged; no dialect translation is done.
		return query;
	}

	public void setAutoCommit(boolean autoCommit) throws SQLException {
		this.autoCommit = autoCommit;
	}

	public boolean isAutoCommit() throws SQLException {
		return this.autoCommit;
	}

	public void close() throws SQLException {
		// Only sets the flag that isClosed reports.
		closed = true;
	}

	public Statement createStatement() throws SQLException {
		tracerInst.traceInfo("XMLConnection:createStatement()");
		return new XMLStatement(this);
	}

	public Statement createStatement(int resultSetType, int resultSetConcurrency) throws SQLException {
		tracerInst.traceInfo("XMLConnection:createStatement(int, int)" + " with " + Integer.toString(resultSetType) + " and " + Integer.toString(resultSetConcurrency));
		// Type and concurrency are only traced; the result is the same Statement the no-argument
		// overload gives.
		return createStatement();
	}

	public CallableStatement prepareCall(String sql) throws SQLException {
		// Every prepareCall overload records this message, traces it as an error and throws.
		errorMsgForException = "XMLConnection :PrepareCall:Stored Procedures not supported";
		tracerInst.traceError(errorMsgForException);
		throw new SQLException(errorMsgForException);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		errorMsgForException = "XMLConnection :PrepareCall:Stored Procedures not supported";
		tracerInst.traceError(errorMsgForException);
		throw new SQLException(errorMsgForException);
	}

	public CallableStatement prepareCall(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		errorMsgForException = "XMLConnection :PrepareCall:Stored Procedures not supported";
		tracerInst.traceError(errorMsgForException);
		throw new SQLException(errorMsgForException);
	}

	/*
	 * Creates a default Statement; type, concurrency and holdability are only
	 * traced.
	 */
	public Statement createStatement(int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		tracerInst.traceInfo("XMLConnection : createStatement(int,int,int)" + " with " + Integer.toString(resultSetType) + " and " + Integer.toString(resultSetConcurrency)
				+ " and " + Integer.toString(resultSetHoldability));
		return createStatement();
	}

	public void clearWarnings() throws SQLException {
		warning = null;
	}

	public SQLWarning getWarnings() throws SQLException {
		return warning;
	}

	public void commit() throws SQLException {
		// As : read only access, nothing to commit
	}

	public void rollback() throws SQLException {
	}

	public void rollback(Savepoint savepoint) throws SQLException {
	}

	public boolean isClosed() throws SQLException {
		return closed;
	}

	public boolean getAutoCommit() throws SQLException {
		// Returns true regardless of setAutoCommit, while isAutoCommit reports the stored flag.
		return true;
	}

	public int getHoldability() throws SQLException {
		return databaseMetaData.getResultSetHoldability();
	}

	public PreparedStatement prepareStatement(String sql) throws SQLException {
		// The SQL is handed to the prepared statement together with this connection. Every
		// prepareStatement overload below builds the same object.
		XMLPreparedStatement ps = new XMLPreparedStatement(this, sql);
		return ps;
	}

	// The column names are ignored.
	public PreparedStatement prepareStatement(String sql, String columnNames[]) throws SQLException {
		return new XMLPreparedStatement(this, sql);
	}

	// The column indexes are ignored.
	public PreparedStatement prepareStatement(String sql, int columnIndexes[]) throws SQLException {
		return new XMLPreparedStatement(this, sql);
	}

	// The auto-generated keys flag is ignored.
	public PreparedStatement prepareStatement(String sql, int autoGeneratedKeys) throws SQLException {
		return new XMLPreparedStatement(this, sql);
	}

	// The result set type and concurrency are ignored.
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency) throws SQLException {
		return new XMLPreparedStatement(this, sql);
	}

	// The result set type, concurrency and holdability are ignored.
	public PreparedStatement prepareStatement(String sql, int resultSetType, int resultSetConcurrency, int resultSetHoldability) throws SQLException {
		return new XMLPreparedStatement(this, sql);
	}

	public void releaseSavepoint(Savepoint savepoint) throws SQLException {

	}

	public URLConnection getURLConnection() {
		// Statements use this to reach the server with the host, port and credentials parsed at
		// construction.
		return urlConn;
	}

	public Array createArrayOf(String typeName, Object[] elements) throws SQLException {
		// This and the other JDBC 4 factories below return null instead of an object or an
		// exception, so callers must check for null.
		return null;
	}

	public Blob createBlob() throws SQLException {
		return null;
	}

	public Clob createClob() throws SQLException {
		return null;
	}

	public NClob createNClob() throws SQLException {
		return null;
	}

	public SQLXML createSQLXML() throws SQLException {
		return null;
	}

	public Struct createStruct(String typeName, Object[] attributes) throws SQLException {
		return null;
	}

	public Properties getClientInfo() throws SQLException {
		return clientInfo;
	}

	public String getClientInfo(String name) throws SQLException {
		// Values given through setClientInfo(Properties) are not searched here.
		return clientInfoProps.get(name);
	}

	public boolean isValid(int timeout) throws SQLException {
		// Reports false for any timeout, without contacting the server.
		return false;
	}

	public void setClientInfo(Properties cInfo) throws SQLClientInfoException {
		clientInfo = cInfo;
	}

	public void setClientInfo(String name, String value) throws SQLClientInfoException {
		clientInfoProps.put(name, value);
	}

	public void setTypeMap(Map<String, Class<?>> typeMap) throws SQLException {
		this.typeMap = typeMap;
	}

	public boolean isWrapperFor(Class<?> iface) throws SQLException {
		return false;
	}

	public <T> T unwrap(Class<T> iface) throws SQLException {
		return null;
	}

	/*
	 * Helper function to process the properties in the connection. This is a
	 * static function. Returns the recognized properties in a map under their
	 * canonical key names.
	 */
	private static HashMap<String, Object> processProperties(Properties props) {
		// Keys match case-insensitively, except the certificate key, which is any name ending in
		// "Certificate" with that exact case, for example serverCertificate. Unrecognized keys are
		// dropped, and null props yields an empty map.
		HashMap<String, Object> values = new HashMap<String, Object>();

		if (props != null) {
			Enumeration eInfo = props.propertyNames();

			while (eInfo.hasMoreElements()) {
				String sName = (String) eInfo.nextElement();

				if (sName.equalsIgnoreCase("user")) {
					String propUserName = props.getProperty(sName);
					if (propUserName != null)
						values.put("user", propUserName);
				} else if (sName.equalsIgnoreCase("password")) {
					String propPassword = props.getProperty(sName);
					if (propPassword != null)
						values.put("password", propPassword);
				} else if (sName.equalsIgnoreCase("DatabaseName")) {
					String propProject = props.getProperty(sName);
					if (propProject != null)
						values.put("DatabaseName", propProject);
				} else if (sName.equalsIgnoreCase("ssl")) {
					String propSSL = props.getProperty(sName);
					// Only the key's presence matters. A value such as false still stores true and
					// later selects https.
					if (propSSL != null)
						values.put("ssl", new Boolean(true));
				} else if (sName.equalsIgnoreCase("Logfile")) {
					String traceFile = props.getProperty(sName);
					if (traceFile != null)
						values.put("Logfile", traceFile);
				} else if (sName.equalsIgnoreCase("LogLevel")) {
					String logLevel = props.getProperty(sName);
					if (logLevel != null)
						values.put("LogLevel", logLevel);
				} else if (sName.equalsIgnoreCase("MIIVersion")) {
					String propVersion = props.getProperty(sName);
					if (propVersion != null)
						values.put("MIIVersion", propVersion);
				} else if (sName.endsWith("Certificate")) {
					String propVersion = props.getProperty(sName);
					if (propVersion != null)
						values.put("Certificate", propVersion);
				}
			}
		}

		return values;
	}

	private static String printProperties(Properties info) {
		StringBuffer resu = new StringBuffer();
		if (info != null) {
			Enumeration eInfo = info.propertyNames();

			while (eInfo.hasMoreElements()) {
				String sName = (String) eInfo.nextElement();
				resu.append(sName + "(" + info.getProperty(sName) + "),");
			}
		}
		return resu.toString();
	}

	/**
	 * Initializes member properties that are used by the driver from the
	 * connection url and the given properties.
	 */
	private void initializeProps(String url, Properties info) {
		// The query part may carry credentials, so it is not traced
		int nQueryPos = url.indexOf('?');
		// Only the part before '?' is traced, because the query may carry the user and password.
		tracerInst.traceInfo("XMLConnection: Initializing Props with URL :" + (nQueryPos >= 0 ? url.substring(0, nQueryPos) : url));
		String userName = "";
		String hostName = "";
		String logLevel = "";
		typeMap = new HashMap<String, Class<?>>();
		closed = false;
		autoCommit = true;

		// Parse up the URL
		int nIndex = url.indexOf("//");
		url.substring(0, nIndex).trim();

		// Remainder of url after "//"
		String strHostPath = url.substring(nIndex + 2);

		// Parse host
		nIndex = strHostPath.indexOf("/");
		int nQueryIndex = strHostPath.indexOf('?');
		if (nQueryIndex >= 0 && (nIndex < 0 || nQueryIndex < nIndex)) {
			nIndex = nQueryIndex;
		}
		String strHostAndPort;
		// When there is no '/' or '?' (nIndex is -1), the whole remainder is taken as host and
		// port.
		if (nIndex > 0) {
			strHostAndPort = strHostPath.substring(0, nIndex);
		} else {
			strHostAndPort = strHostPath;
		}

		// Look to see if a port is specified following a host
		int port = 0;
		int nColonPos = strHostAndPort.indexOf(':');
		if (nColonPos >= 0) {
			hostName = strHostAndPort.substring(0, nColonPos);
			try {
				// A non-numeric port such as h:abc throws XMIIException. It must be unchecked,
				// since this method declares no throws, so it leaves the constructor unwrapped.
				port = Integer.parseInt(strHostAndPort.substring(nColonPos + 1));
			} catch (NumberFormatException nfex) {
				errorMsgForException = "MII Port Number InCorrect in the Connection URL";
				tracerInst.traceError(errorMsgForException);
				throw new XMIIException(errorMsgForException, nfex);
			}
		} else {
			hostName = strHostAndPort;
		}

		// Find any properties specified in the URL
		HashMap urlValues = processProperties(URLConnection.getURLGetParameters(url));
		HashMap propertyValues = processProperties(info);
		// Certificate is merged into urlValues because the https branches read it only from there.
		if (!urlValues.containsKey("Certificate") && propertyValues.containsKey("Certificate")) {
			urlValues.put("Certificate", propertyValues.get("Certificate"));
		}

		// FIRST SET THE LOG VARIABLES
		if (urlValues.containsKey("Logfile")) {
			Tracer.setFile((String) urlValues.get("Logfile"));
		} else if (propertyValues.containsKey("Logfile")) {
			Tracer.setFile((String) propertyValues.get("Logfile"));
		}
		// The URL value wins, then the property, then ERROR. The level is applied only when a
		// source names LogLevel; otherwise the tracer keeps its current level.
		logLevel = (String) urlValues.get("LogLevel");
		if (StringUtil.isNullOrEmpty(logLevel) && !urlValues.containsKey("LogLevel")) {
			logLevel = (String) propertyValues.get("LogLevel");
		}
		if (StringUtil.isNullOrEmpty(logLevel)) {
			logLevel = "ERROR";
		}
		if (urlValues.containsKey("LogLevel")) {
			Tracer.getInstance().setLevel(logLevel);
		} else if (propertyValues.containsKey("LogLevel")) {
			Tracer.getInstance().setLevel(logLevel);
		}

		// user name : specified in url or properties
		if (urlValues.containsKey("user")) {
			userName = (String) urlValues.get("user");
		} else if (propertyValues.containsKey("user")) {
			userName = (String) propertyValues.get("user");
		}

		// Password specified in url or properties
		if (urlValues.containsKey("password")) {

			String password = (String) urlValues.get("password");

			if (urlValues.containsKey("ssl") || propertyValues.containsKey("ssl")) {
				certLoctn = (String) urlValues.get("Certificate");
				urlConn = new URLConnection("https", hostName, port, userName, password, "ssl", certLoctn);
			} else {
				urlConn = new URLConnection("http", hostName, port, userName, password, null, "");
			}

		} else if (propertyValues.containsKey("password")) {
			String password = (String) propertyValues.get("password");
			if (urlValues.containsKey("ssl") || propertyValues.containsKey("ssl")) {
				certLoctn = (String) urlValues.get("Certificate");
				urlConn = new URLConnection("https", hostName, port, userName, password, "ssl", certLoctn);
			} else {
				urlConn = new URLConnection("http", hostName, port, userName, password, null, "");
			}
		} else {
			// No password given
			if (urlValues.containsKey("ssl") || propertyValues.containsKey("ssl")) {
				certLoctn = (String) urlValues.get("Certificate");
				urlConn = new URLConnection("https", hostName, port, userName, null, "ssl", certLoctn);
			} else {
				urlConn = new URLConnection("http", hostName, port, userName, null, null, "");
			}
		}

	}

	
	/**
	 * The schema is not stored; getSchema returns null whatever was set.
	 */
	@Override
	public void setSchema(String schema) throws SQLException {
		
	}

	@Override
	public String getSchema() throws SQLException {
		return null;
	}

	/**
	 * Does nothing, and in particular does not mark the connection closed.
	 */
	@Override
	public void abort(Executor executor) throws SQLException {
		
	}

	/**
	 * The timeout is not stored. getNetworkTimeout returns 0, which JDBC defines as no limit.
	 */
	@Override
	public void setNetworkTimeout(Executor executor, int milliseconds) throws SQLException {
		
	}

	@Override
	public int getNetworkTimeout() throws SQLException {
		return 0;
	}

	

}
