/*
 * Fetches data from an MII server over HTTP and turns the response into objects.
 * readMIIFeedIntoResult requests a query template as JSON and deserializes it with Gson, while
 * readHierarchy requests the query catalog as XML and hands it to MIIFolderHierarchy. Both go
 * through connect, which sends either basic authentication or a MYSAPSSO2 header and carries
 * cookies through the instance's CookieManager. It also retries on some HTTP errors and on an
 * unexpected content type. The SSO value and the cookie store are instance state, so later
 * requests through one client reuse the login gained by an earlier one.
 */
package com.sap.hana.mii.client;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sap.hana.dbprovider.ServerAdaptor;
import com.sap.hana.dbprovider.exception.ProtocolHandlerException;
import com.sap.hana.dbprovider.log.CategoryLogger;
import com.sap.hana.mii.protocol.handler.MIIContext;
import com.sap.hana.mii.protocol.handler.MIIStatics;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.CookieStore;
import java.net.HttpCookie;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.ws.http.HTTPException;

import org.apache.commons.codec.binary.Base64;

public class MIIHTTPClient {
	
	/** The PROTOCOLHANDLER. */
	private static final Logger PROTOCOLHANDLER = new CategoryLogger(
			ServerAdaptor.class, LogCategory.HANA_SDA_PROTOCOLHANDLER);

	/** The Constant APPLICATION_JSON. */
	public static final String APPLICATION_JSON = "text/json";

    /**
     * connect compares these constants with the response Content-Type by prefix, so text/xml;
     * charset=UTF-8 still matches.
     */
    public static final String APPLICATION_XML = "text/xml";
    
	/** The Constant APPLICATION_ATOM_XML. */
	public static final String APPLICATION_ATOM_XML = "application/atom+xml";

	/** The Constant METADATA. */
	public static final String METADATA = "$metadata";

/**
 * The MII service URL.
 */
private String serviceUrl;

/**
 * User name used to log on to MII service.
 */
private String username;

/**
 * Password used to log on to MII service.
 */
private String password;

/**
 * Basic authentication header value, built once in the constructor and sent whenever no SSO value
 * is held.
 */
String authorization;

CookieManager manager;

CookieStore cookieJar;

/**
 * Value of the MYSAPSSO2 cookie once a response has set it. While it is non-null, connect sends it
 * as a MYSAPSSO2 header instead of Accept and Authorization. Each retry clears it, so the next
 * attempt logs in with basic authentication again.
 */
String ssoCockie;
	
	/**
	 * Constructor that takes the service URL and connection parameters of the
	 * MII server.
	 * 
	 * @param serviceUrl
	 *            the URL of the MII web service.
	 * @param username
	 *            the username to be used to log on to the web service.
	 * @param password
	 *            the password to be used to log on to the web service.
	 * @throws IOException, HTTPException 
           */
	public MIIHTTPClient(String serviceUrl, String username,
			String password) throws IOException, HTTPException {
		this.serviceUrl = serviceUrl;
		this.username = username;
		this.password = password;
		
		// For user u and password p, the UTF-8 bytes of u:p encode to dTpw, giving Basic dTpw.
		authorization = "Basic ";
		authorization += new String(
				Base64.encodeBase64((this.username + ":" + this.password)
						.getBytes("UTF-8")), "UTF-8");
		manager = new CookieManager();
		manager.setCookiePolicy(CookiePolicy.ACCEPT_ALL);
		// This manager holds the cookies of this client only; connect stores and sends them.
		cookieJar = manager.getCookieStore();
		ssoCockie = null;
	}

	/**
	 * A null result makes connect skip reading and storing cookies for that request.
	 */
	private static URI toCookieUri(URL url) {
		try {
			return url.toURI();
		} catch (URISyntaxException e) {
			return null;
		}
	}

	/**
	 * Decodes the stream as UTF-8 and joins the lines without separators; on a read error the
	 * stack trace is printed and the text read so far is returned.
	 */
	private static String getStringFromInputStream(InputStream is) {
		BufferedReader br = null;
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			br = new BufferedReader(new InputStreamReader(is, "UTF-8"));
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Times the connect, read and parse steps separately for the info log. The deserializers are
	 * built from the context, so each call creates its own Gson.
	 */
	private MIIResult sendRequest(String reqId, MIIContext context,
			String relativeUri, Class parserClass) throws HTTPException,
			IOException, ProtocolHandlerException {
		if (PROTOCOLHANDLER.isInfoEnabled()) {
			PROTOCOLHANDLER.info("mii uri: " + relativeUri);
		}

		HttpURLConnection connection = null;
		InputStream content = null;
		long startTime = System.currentTimeMillis();
		connection = connect(relativeUri, APPLICATION_JSON, "GET");
		if (PROTOCOLHANDLER.isInfoEnabled()) {
			PROTOCOLHANDLER.info("perf: (" + reqId + ") ("
					+ context.getCurrentTagName()
					+ ") http req-response connect time (ms) = "
					+ (System.currentTimeMillis() - startTime));
		}

		startTime = System.currentTimeMillis();
		content = (InputStream) connection.getContent();
		String cStr = getStringFromInputStream(content);
		long endTime = System.currentTimeMillis();

		if (PROTOCOLHANDLER.isInfoEnabled()) {
			PROTOCOLHANDLER.info("perf: (" + reqId + ") ("
					+ context.getCurrentTagName()
					+ ") http req-response read time (ms) = "
					+ (endTime - startTime));
		}
		if (PROTOCOLHANDLER.isInfoEnabled()) {
			PROTOCOLHANDLER.info("http response: {0}", new String[] { cStr });
		}

		startTime = System.currentTimeMillis();
		GsonBuilder gsonB = new GsonBuilder();
		gsonB.registerTypeAdapter(MIIRow.class, new MIIDataDeserializer(
				context));
		gsonB.registerTypeAdapter(MIIColumn.class, new MIIMetaDeserializer(
				context.getNameMappings()));
		Gson gson = gsonB.create();

		// Gson yields null for an empty body, hence the check before the result is tagged with the
		// table and tag names.
		MIIResult miir = (MIIResult) gson.fromJson(cStr, parserClass);
		if( null != miir ) {
			miir.tableName = context.getTableName();
			miir.tagName = context.getCurrentTagName(); 
		}
		endTime = System.currentTimeMillis();
		if (PROTOCOLHANDLER.isInfoEnabled()) {
			PROTOCOLHANDLER
					.info("perf: (" + reqId + ") ("
							+ context.getCurrentTagName()
							+ ") http response parse time (ms) = "
							+ (endTime - startTime));
		}
		
		content.close();

		return miir;
	}

	public MIIResult readMIIFeedIntoResult(String reqId, String miiService,
			MIIContext context) throws IOException, HTTPException,
			ProtocolHandlerException {
		// For table Plant/Orders and context URI &Param.1=5 the path becomes
		// /Illuminator/QueryTemplate?QueryTemplate=Plant/Orders&Session=false&Content-Type=text/json&Param.1=5;
		// a null URI adds nothing.
		String relativeUri = "/Illuminator/QueryTemplate?QueryTemplate=";
		String uri = context.getUri();
		relativeUri += context.getTableName() + "&Session=false&Content-Type="
				+ APPLICATION_JSON + (null != uri ? uri : "");

		return sendRequest(reqId, context, relativeUri, MIIResultJSon.class);
	}

	/**
	 * An empty rootPath lists the folders into hier.folders. Any other value loads the queries in
	 * that folder and its subfolders into hier.objects under rootPath, which is appended to the
	 * query string as given.
	 */
	public void readHierarchy(MIIFolderHierarchy hier, String rootPath) throws IOException, HTTPException, ProtocolHandlerException {
		String contentType = APPLICATION_XML;
		String relativeUri;
		if(rootPath.length()==0)
		   relativeUri = "/Catalog?Mode=ListFolders&Class=Query";
		else
		   relativeUri = "/Catalog?Mode=LoadFilesInsideFolderAndSubfolders&Class=Query&Folder=" + rootPath;
        
		if (PROTOCOLHANDLER.isInfoEnabled()) {
			PROTOCOLHANDLER.info("mii uri: " + relativeUri);
		}

		HttpURLConnection connection = null;
		InputStream content = null;

		connection = connect(relativeUri, contentType, "GET");
		content = (InputStream) connection.getContent();

		if (PROTOCOLHANDLER.isInfoEnabled()) {
			PROTOCOLHANDLER.info("http status: " + connection.getResponseCode());
		}
		
	    String cStr = getStringFromInputStream(content);
		if (PROTOCOLHANDLER.isInfoEnabled()) {
			PROTOCOLHANDLER.info("http response: " + cStr);
		}
		
		if(400 <= connection.getResponseCode() && connection.getResponseCode()<=599) {
		  throw new HTTPException(connection.getResponseCode());
		}
		
		if(rootPath.length()==0) {
		    hier.parseFolderXML(cStr);
		} else {
		    hier.parseObjectXML(cStr, rootPath);			
		}
    }


	/**
	 * Returns the connection only once the status is outside 400 to 599 and the Content-Type
	 * starts with contentType. The inner loop repeats on a wrong content type, and HTTP errors
	 * leave it for the catch, after which the outer loop starts it again. Both kinds of retry
	 * share retryCount.
	 */
	private HttpURLConnection connect(String relativeUri, String contentType, String httpMethod) 
			throws IOException, HTTPException, ProtocolHandlerException {
		HttpURLConnection connection = null;
		URL url = new URL(serviceUrl + relativeUri);
		URI cookieUri = toCookieUri(url);
		if (PROTOCOLHANDLER.isInfoEnabled()) {
			PROTOCOLHANDLER.info("http url: " + url);
		}
		int retryCount = 0;
		do {
			try {
				while (true) {
					connection = (HttpURLConnection) url.openConnection();
					connection.setRequestMethod(httpMethod);
					if(ssoCockie != null) {
						if (PROTOCOLHANDLER.isInfoEnabled()) {
							PROTOCOLHANDLER.info("use cockie for authentication");
							
						}
						connection.addRequestProperty("MYSAPSSO2", ssoCockie);
					} else {
						connection.setRequestProperty("Accept", contentType);
						connection.setRequestProperty("Authorization", authorization);
					}
					// Cookies the manager holds for this URI are added as request headers, and the
					// response headers go back to it after connect so later requests send them.
					if (cookieUri != null) {
						for (Map.Entry<String, List<String>> h : manager.get(cookieUri,
								connection.getRequestProperties()).entrySet()) {
							if (!h.getValue().isEmpty()) {
								connection.addRequestProperty(h.getKey(), String.join("; ", h.getValue()));
							}
						}
					}
					connection.connect();
					if (cookieUri != null) {
						manager.put(cookieUri, connection.getHeaderFields());
					}
					if (PROTOCOLHANDLER.isInfoEnabled()) {
						PROTOCOLHANDLER.info("   http response code: " + connection.getResponseCode());
					}
					if(400 <= connection.getResponseCode() && connection.getResponseCode()<=599) {
					  throw new HTTPException(connection.getResponseCode());
					}
					// Takes the SSO value from the cookie store after the first successful
					// response; if several cookies have that name, the last one iterated wins.
					if(ssoCockie == null) {
						Iterator<HttpCookie> iter = cookieJar.getCookies().iterator();
						while(iter.hasNext()) {
							HttpCookie c = iter.next();
							if(c.getName().equals("MYSAPSSO2")) {
								ssoCockie = c.getValue();
							}
						}
					}
					// On a mismatch the body is printed to standard output when info logging is
					// on, and the SSO value is dropped. The request is then sent again until
					// retryCount reaches MIIStatics.connectionRetries.
					if (connection.getContentType().startsWith(contentType)) {
						return connection;
					} else {
						if (PROTOCOLHANDLER.isInfoEnabled()) {
							PROTOCOLHANDLER.info(" wrong content-type :" + connection.getContentType());
							InputStream content = (InputStream) connection.getContent();
							if (PROTOCOLHANDLER.isInfoEnabled()) {
								PROTOCOLHANDLER.info("http status: " + connection.getResponseCode());
							}
							String cStr = getStringFromInputStream(content);
							if (PROTOCOLHANDLER.isInfoEnabled()) {
								System.out.println(cStr.toString());
							}
						}
						if(retryCount >= MIIStatics.connectionRetries) {
							throw new ProtocolHandlerException(
								"wrong content-type in response: expected " + contentType + " got " + connection.getContentType(), true); 
						}
						retryCount++;
						ssoCockie = null;
					}
				}
			} catch (HTTPException e) {
				// Status codes up to 500 other than 404, such as 401 or 500, are retried with the
				// SSO value cleared, while 404 and 501 to 599 are rethrown at once. If
				// connectionRetries were 3, three 401 responses in a row would bring retryCount to
				// 3, and the third would be rethrown.
				if (e.getStatusCode() <= 500 && e.getStatusCode() != 404) {
				    PROTOCOLHANDLER.error("http error : " + e.getStatusCode());					
					retryCount++;
					if (PROTOCOLHANDLER.isInfoEnabled()) {
				      PROTOCOLHANDLER.info(" request retry " + retryCount);
					}
					ssoCockie = null;
					if(retryCount >= MIIStatics.connectionRetries) {
					  throw e;
					}
				} else {
					if (PROTOCOLHANDLER.isInfoEnabled()) {
						PROTOCOLHANDLER.info(" http error in connect " + e.getStatusCode());
					}
					PROTOCOLHANDLER.error("http error : " + e.getStatusCode() );
					throw e;
				}
			}
		} while(true);  // do retry loop
	}
	
}
