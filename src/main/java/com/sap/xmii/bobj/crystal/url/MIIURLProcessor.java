package com.sap.xmii.bobj.crystal.url;

import com.sap.xmii.bobj.crystal.error.XMIIException;
import com.sap.xmii.bobj.crystal.util.HttpsConnectionUtil;
import com.sap.xmii.bobj.crystal.util.Tracer;
import com.sap.xmii.bobj.crystal.util.XMLUtilities;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.w3c.dom.Document;

/**
 * This class is a convenience and common class for all the different classes
 * that are actually doing the work of creating an XMII URL, issueing it,
 * interpreting the xml and returning a document in the format expected.
 * 
 *  
 */
public abstract class MIIURLProcessor {

	private URLConnection					conn = null;
	private String									baseURL;
	private Tracer tracerInst = Tracer.getInstance();
	private String errorMsgForException = "";
	/**
	 * Constructor used by MIIURLProcessor objects
	 * 
	 * @param con
	 *            Contains the basic information on how to perform the rest of
	 *            the service-interpretation/parsing operations.
	 */
	public MIIURLProcessor(URLConnection con) {
		super();
		conn = con;

		StringBuffer buf = new StringBuffer();
		buf.append(con.getHostAndPort());
		buf.append('/');
		buf.append("XMII"); //$NON-NLS-1$
		buf.append('/');
		buf.append("Service"); //$NON-NLS-1$
		buf.append('?');
		addQueryParameter2Buffer(buf, "Content-Type", "text/xml", true); //$NON-NLS-1$ //$NON-NLS-2$
		addQueryParameter2Buffer(buf, "IllumLoginName", con.getUserName(), true); //$NON-NLS-1$
		addQueryParameter2Buffer( buf, "IllumLoginPassword", con.getPassword(), true); //$NON-NLS-1$

		baseURL = buf.toString();
	}

	/**
	 * Adds query parameters to a string buffer. The parameters already have
	 * query leading zones, say "?" and intermediate parameters are divided by
	 * "&".
	 * 
	 *  
	 * 
	 * @param buffer
	 *            A query buffer which will be updated with the parameter.
	 * @param param
	 *            A parameter name. This will be encoded.
	 * @param value
	 *            The value of the parameter. This will be encoded as well.
	 * @param isNotLastEntry
	 *            TRUE, if there going to be more query parameters.
	 */
	public static final void addQueryParameter2Buffer( StringBuffer buffer, String param, String value, boolean isNotLastEntry) {
		String paramName, paramValue;
		try {
			paramName = URLEncoder.encode( param, "UTF-8"); //$NON-NLS-1$
			paramValue = URLEncoder.encode( value, "UTF-8"); //$NON-NLS-1$
		} catch (UnsupportedEncodingException usex) {
			paramName = param;
			paramValue = value;
		}

		buffer.append(paramName);
		buffer.append("="); //$NON-NLS-1$
		buffer.append(paramValue);
		if (isNotLastEntry)
			buffer.append("&"); //$NON-NLS-1$
	}

	//				-------------------	--
	//				Getter/Setter	--
	//				-------------------	--
	public String getBaseURL() {
		return baseURL;
	}
	public void setBaseURL(String baseURL) {
		this.baseURL = baseURL;
	}

	public URLConnection getConn() {
		return conn;
	}
	public void setConn(URLConnection conn) {
		this.conn = conn;
	}

	//				-------------------	--
	//				Methods	  --
	//				-------------------	--

	/**
	 * This method writes down the result document into the envelope which is
	 * common to all the URLProcessors. Uses the filled abstract methods to
	 * custom fill the relevant sections of the function.
	 * 
	 * 
	 *  
	 */
	public Document process() {
		//log the fact we are in this method
		tracerInst.traceDebug("MIIURLProcessor::Entering process() method");
		//Will be the document that is returned our eventual output
		Document output = XMLUtilities.defineEmptyRowsetAndColumnsIllumDoc();

		StringBuffer url;
		int ichangepos = baseURL.indexOf("Service"); //$NON-NLS-1$

		if (ichangepos > 0) {
			url = new StringBuffer(baseURL.substring(0, ichangepos));
			url.append(getServiceName());
			url.append(baseURL.substring(ichangepos + "Service".length())); //$NON-NLS-1$
		} else
			url = new StringBuffer(baseURL);
		String mode;
		if ((mode = getMode()) != null) {
			addQueryParameter2Buffer(url, "Mode", mode, true); //$NON-NLS-1$
		}

		url.append(getAdditionalServiceParameters());

		//the password is masked so that it does not end up in the log
		tracerInst.traceDebug("XMIIURLProcessor:process: calling XMII URL: " + url.toString().replaceAll("IllumLoginPassword=[^&]*", "IllumLoginPassword=****")); //$NON-NLS-1$

		Document result =null;

		//this code just detects if there is an exception.
		try	{
			String url_temp = url.toString();
			String protocol = conn.getSSLParam();
			if( null != protocol && protocol.equalsIgnoreCase("ssl") ){
				String responseString = HttpsConnectionUtil.establishSSLConnection( url_temp );
				result = XMLUtilities.getDocumentFromString(responseString);
			}else{
				result = XMLUtilities.getDocumentFromURL(  url.toString() );
			}
			
		}
		catch(XMIIException xMIIex)	{
			tracerInst.traceDebug(xMIIex.getMessage());
			throw xMIIex;
		}
		if (!XMLUtilities.isErrorIllumDoc(result)) {
			//print progress to log
			tracerInst.traceDebug("XMIIURLProcessor.process: Receiving response document of  :" + XMLUtilities.documentToString(result)); //$NON-NLS-1$
			//call the fill the column meta data method (description given in abstract class)
			fillColumnMetaData(result, output);
			//call the fill the rows of the output document (description given in abstract class)
			buildResultSetRows(result, output);
		} 
		else {
			//print progress to log
			tracerInst.traceDebug("XMIIURLProcessor:process: Receiving error document :" + XMLUtilities.documentToString(result)); //$NON-NLS-1$
			//be prepared, this method is designed to stop progress
		    throw new XMIIException(errorMsgForException);
			}
		
			//print progress to log
			tracerInst.traceDebug("XMIIURLProcessor:process: Document after applying mapping is: " + XMLUtilities.documentToString(output)); //$NON-NLS-1$
			return output;
		
}

	//These methods are filled by the MIIURLProcessor objects
	/**
	 * Information about what to do later in the process of building the URL.
	 * Effectively as we have different Module Pages in XMII for the different
	 * browsing commands so we need different Url Processing Objects.
	 * 
	 * @return The name of a module page.
	 */
	public abstract String getServiceName();

	/**
	 * 
	 * Tells the MIIURLProcessor what sort of additional service parameters do we
	 * need to add to the module page. (Actually another example of Diffs for
	 * each returned metadata section)
	 * 
	 * @return The sting with the additional service parameters, without
	 *         leading and trailing symbols, like "&" or "?".
	 */
	public abstract String getAdditionalServiceParameters();

	/**
	 * 
	 * These methods are implemented in the derived classes. They specify the
	 * rest of the diffs for each of the returned document sections to interpret
	 * and re-write the metadata.
	 * 
	 * 
	 * @param xMIIResult
	 *            The base document with all the xMII data, which could be used to write the xml metadata of the Document.
	 * @param doc
	 *            The output document which will be returned by this method
	 */
	public abstract void fillColumnMetaData(Document xMIIResult, Document doc);

	public abstract void buildResultSetRows(Document xMIIResponse, Document resultDoc);

	public abstract String getMode();

}
