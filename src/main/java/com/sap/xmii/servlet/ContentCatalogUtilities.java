/*
 * Sends content-management and source-control commands to the host's ContentCatalog servlet as
 * form-encoded bodies, and turns the XML replies into messages, lists, maps and value objects.
 * Most public methods build a body that starts with Content-Type=raw/binary, then Mode set to an
 * operation name, then optional key=value pairs. They pass that body to getDocument, which posts
 * it through postServiceConnection on the connection from HostConnection.getServiceConnection(),
 * parses the reply and throws when the reply carries a fatal-error element. Results come from the
 * reply's Message element, from Row elements under /Rowsets/Rowset, or from nested trees that
 * private parsers handle. All methods are static and keep no state, so each call is an independent
 * round trip.
 */
package com.sap.xmii.servlet;

import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.Base64Util;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.common.ActivitiesOfSC;
import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.common.ActivityInfo;
import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.common.ResourceInfo;
import com.sap.xmii.Illuminator.gui.workbench.contentmanagement.common.VersionHistoryObject;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.contentmanagement.exception.ContentManagementException;
import com.sap.xmii.storage.credentials.Credential;
import com.sap.xmii.xacute.common.HostConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.transform.TransformerException;

import org.apache.xpath.XPathAPI;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

/**
 * Utility class with static methods that send content management requests to the ContentCatalog service.
 */
public class ContentCatalogUtilities {

    /**
     * Posts the request content to the ContentCatalog service and parses the result into a {@link Document}
     * @param sbContent the request content
     * @return the parsed response, or null if the response is empty
     */
    private static Document getDocument(StringBuffer sbContent) throws ContentManagementException{
    	// Stays null when the service answers with an empty body, and null is then returned to the
    	// caller. The private parsers getActivityObjects, getActivityDetailsObjects and
    	// getCredentials check for that and return an empty list or null.
    	Document docnew = null;
    	try {
            // The body is already form-encoded text. It is posted to the ContentCatalog servlet on
            // whatever connection HostConnection.getServiceConnection() returns at the moment of
            // the call.
            String result = ContentCatalogUtilities.postServiceConnection(HostConnection.getServiceConnection(),"ContentCatalog", sbContent.toString());
            if (!StringUtil.isNullOrEmpty(result)) {
                docnew = XMLHandler.createDocument(result);
                // A reply can parse as XML and still report a failure.
                // IllumXmlUtilities.getFatalErrorFromDocument picks out the fatal-error element,
                // and that element's text becomes the exception message.
                Element eError = IllumXmlUtilities.getFatalErrorFromDocument(docnew);
                if (eError != null) {
                    String stateException = eError.getAttribute("StateException");
                    // Only the exact attribute value "true" selects ContentManagementException. An
                    // absent attribute, or a value such as "TRUE", falls through to LHException.
                    // Both are thrown inside this try, so they pass through the catch clauses
                    // below.
                    if (!StringUtil.isNullOrEmpty(stateException) && stateException.equals("true")) {
                        throw new ContentManagementException(XMLHandler.getNodeValue(eError));
                    } else
                        throw new LHException(XMLHandler.getNodeValue(eError));
                    
                }
            }
    	} 
    	catch(ContentManagementException ex)
        {
    		// A state exception is logged here and rethrown unchanged, so callers can still catch
    		// ContentManagementException by its type.
    		ConsoleLogger.error(ex);
    		throw ex;
        }
    	catch (SAXParseException ex) {
            // A reply that is not well-formed XML, for instance a truncated body, is reported with
            // the message key INVALID_RESPONSE_OR_TIMEOUT instead of the parser's own error text.
            throw new LHException("INVALID_RESPONSE_OR_TIMEOUT");
        }
        catch (LHException ex) {
            // Catches the LHException raised above for a non-state fatal error, and any
            // LHException from postServiceConnection. Both are rethrown without logging or
            // wrapping.
            throw ex;
        }
    	catch(Exception ex)
        {
    		// Any other failure, such as one while obtaining the connection or building the
    		// document, is logged and then wrapped in LHException with the original as its cause.
    		ConsoleLogger.error(ex);
    		throw new LHException(ex);
        }
    	return docnew;
    }
    
    /**
     * Utility method to get the login credentials.  
     * @return the stored credentials
     */
    public static Credential getCredentials() throws ContentManagementException {
    	// Stays null if the service returns an empty body, because getCredentials(Document)
    	// returns null for a null document.
    	Credential credential=null;
    	StringBuffer sbContent = new StringBuffer();
    	// Only the mode is sent; no other pair accompanies this request.
    	sbContent.append("Content-Type=raw/binary&");
    	sbContent.append("Mode");
        sbContent.append('=');
        sbContent.append("GetCredentials");
        // Called outside the try below, so errors from the request itself propagate exactly as
        // getDocument throws them. Only failures while reading the reply are wrapped here.
        Document docnew = getDocument(sbContent);
        try
        {
        	// Delegates to the private overload, which reads the first /Credentials element and
        	// Base64-decodes the password.
        	credential = ContentCatalogUtilities.getCredentials(docnew);
        }
        catch(Exception ex)
        {
    		ConsoleLogger.error(ex);
    		// Covers the TransformerException and IOException declared by the private overload,
    		// plus any runtime failure raised while building the Credential.
    		throw new LHException(ex);
        }
        return credential;
    }
    
    /**
     * Utility method to log in to the source control.
     * @return the message returned by the server
     */
    public static String sourceControlLogin(String username, String password, String autologin, String savePassword, String hasChanges, String authentication)
    {
        // Filled from the text of the Message element in the service reply.
        String message = null;
        try {
            StringBuffer sbContent = new StringBuffer();
            sbContent.append("Content-Type=raw/binary&");
            sbContent.append("Mode");
            sbContent.append('=');
            sbContent.append("SourceControlLogin");
            // Each optional field is sent only when it is non-empty, so null and an empty argument
            // produce the same request. For example, a blank username leaves out the UserName pair
            // entirely.
            if (username != null && username.length() > 0) {
                sbContent.append('&');
                sbContent.append("UserName");
                sbContent.append('=');
                sbContent.append(WebUtil.encode(username));
            }

            // The password is Base64-encoded rather than passed through WebUtil.encode.
            // getCredentials(Document) applies Base64Util.decodeString to the Password value the
            // service sends back.
            if (password != null && password.length() > 0) {
                sbContent.append('&');
                sbContent.append("Password");
                sbContent.append('=');
                sbContent.append(Base64Util.encodeString(password));
            }
            if (autologin != null && autologin.length() > 0) {
                sbContent.append('&');
                sbContent.append("AutoLogin");
                sbContent.append('=');
                sbContent.append(WebUtil.encode(autologin));
            }
            if (savePassword != null && savePassword.length() > 0) {
                sbContent.append('&');
                sbContent.append("SavePassword");
                sbContent.append('=');
                sbContent.append(WebUtil.encode(savePassword));
            }
            if (hasChanges != null && hasChanges.length() > 0) {
                sbContent.append('&');
                sbContent.append("HasChanges");
                sbContent.append('=');
                sbContent.append(WebUtil.encode(hasChanges));
            }
            if (!StringUtil.isNullOrEmpty(authentication)) {
                sbContent.append('&');
                sbContent.append("Authentication");
                sbContent.append('=');
                sbContent.append(WebUtil.encode(authentication));
            }
            // Any failure from getDocument, including a ContentManagementException for a state
            // error, is caught below and rewrapped in LHException. This is needed because the
            // method declares no checked exceptions.
            Document doc = getDocument(sbContent);
            Element eMessage = XMLHandler.getElementByTagName(doc.getDocumentElement(), "Message");
            message = XMLHandler.getNodeValue(eMessage);
        }
        catch(Exception e)
        {
            // A ContentManagementException, or a generic failure already wrapped by getDocument,
            // was logged there and is logged a second time here.
            ConsoleLogger.error(e);
            throw new LHException(e);
        }
        
        return message;
    }
    
    /**
     * Method to retrieve the information from the XMII Server.  
     * 
     * @param conn The Connection object
     * @param servletName The name of the servlet
     * @param URL The request content posted to the service
     * 
     * @return The query service result
     * @throws LHException if the request fails
     */
    public static String postServiceConnection(ServiceConnection conn, String servletName, String URL) {
        // Collects the whole reply before returning, so memory use grows with the size of the
        // response.
        StringBuffer         buffer    = new StringBuffer();
        BufferedReader   inStream = null;
        
        // the request content is not logged because it may carry credentials
        if (ConsoleLogger.isDebugEnabled())
            ConsoleLogger.debug("Start, " + servletName);
        
        try {
            // Posts the body with the form content type and decodes the reply stream as UTF-8. A
            // failure inside conn.post lands in the catch clauses below just like a read failure.
            inStream = new BufferedReader(new InputStreamReader(conn.post(servletName, URL, "application/x-www-form-urlencoded"), "UTF-8"));
           
            // Read the response line by line until the end of the stream
            String str = "";
            // readLine strips line terminators, so lines are joined with nothing between them. A
            // reply of "<a>" followed by "<b/>" on the next line becomes "<a><b/>", and text
            // content that spans lines loses its breaks.
            do {
                str = inStream.readLine();
                
                if (str != null)                 
                    buffer.append(str);
            } while (str != null);
        } catch (LHException ex) {
            // An LHException from the connection is passed on as is. Every other failure,
            // including an IOException while reading, becomes an LHException with the message key
            // ERROR_ON_LOAD and the cause attached.
            throw ex;
        } catch (Exception ex) {
            throw new LHException("ERROR_ON_LOAD", ex);
        }
        finally {
            // Closing runs on success and failure alike. A close error is only logged as a
            // warning, so it neither replaces the original exception nor discards a reply that was
            // fully read.
            try {
                if (inStream != null)
                    inStream.close();
            } catch (IOException ex) {
            	ConsoleLogger.warn(ex);
            }
        }
        
        if (ConsoleLogger.isDebugEnabled())
            ConsoleLogger.debug("End, " + servletName);

        // An empty string here means the service sent no content; getDocument treats that as a
        // null document.
        return buffer.toString();
    }
    
    /**
     * Requests ListDCforSC for the given SC name and vendor, and turns each returned Row into one
     * map entry built from its DcName value.
     */
    public static LinkedHashMap<String,String> getListOfDevComponentsForSC(String scName, String scVendorName) throws ContentManagementException
    {
    	StringBuffer sbContent = new StringBuffer();
    	sbContent.append("Content-Type=raw/binary&");
    	sbContent.append("Mode");
        sbContent.append('=');
        sbContent.append("ListDCforSC");
        sbContent.append('&');
        sbContent.append("SCName");
        sbContent.append('=');
        // SCName and SCVendor are always sent. StringBuffer appends a null argument as the four
        // characters null.
        sbContent.append(scName);
        sbContent.append('&');
        sbContent.append("SCVendor");
        sbContent.append('=');
        sbContent.append(scVendorName);
     	Document docnew=getDocument(sbContent);
     	LinkedHashMap<String,String> alDCNames=new LinkedHashMap<String,String>();
     	// A null node list yields an empty map after a warning instead of an exception.
     	NodeList nlDcNames = XMLHandler.selectNodes(docnew, "/Rowsets/Rowset/Row");
        if (nlDcNames == null) {
            ConsoleLogger.warn("DC Names List Is Null");
            return alDCNames;
        }
        int nScNames = nlDcNames.getLength();
        for (int i = 0; i < nScNames; i++) {
            Element eRow = (Element) nlDcNames.item(i);
            String sDcName = XMLHandler.getChildElementValueByTagName(eRow, "DcName");
            // Each DcName must hold at least two comma-separated fields. For example, "x,y" maps
            // key x to value y, and any third field is ignored. A repeated key keeps the last
            // row's value, while LinkedHashMap keeps keys in first-seen row order.
            String[] dcDetail= sDcName.split(",");
            alDCNames.put(dcDetail[0], dcDetail[1]);
        }
     	return alDCNames;
    }
    
    /**
     * Method to create new projects.
     * @param projectList the projects to create
     * @return the message returned by the server, or null if projectList is null
     */
    public static String createProject(String projectList) throws ContentManagementException
    {
    	// A null list returns null without contacting the service. An empty string still sends a
    	// CreateProject request, only without the ProjectList pair.
    	if(projectList == null) return null;
    	String message = null;
    	StringBuffer sbContent = new StringBuffer();
    	sbContent.append("Content-Type=raw/binary&");
    	sbContent.append("Mode");
    	sbContent.append('=');
    	sbContent.append("CreateProject");
    	
    	if(projectList != null && projectList.length() > 0){
    		sbContent.append('&');
            sbContent.append("ProjectList");
            sbContent.append('=');
            sbContent.append(projectList);
    	}
    	Document doc = getDocument(sbContent);
    	Element eMessage = XMLHandler.getElementByTagName(doc.getDocumentElement(), "Message");
 		message = XMLHandler.getNodeValue(eMessage);
        return message;
    }
    
    /**
     * Sends a caller-chosen Mode with an optional Class and an ObjectName. Each Row under
     * /Rowsets/Rowset is then mapped to one VersionHistoryObject in document order.
     */
    public static ArrayList<VersionHistoryObject> versionHistory(String sMode, String sClass, String sObjectName)throws ContentManagementException
    {
    	ArrayList<VersionHistoryObject> versionList= new ArrayList<VersionHistoryObject>();
    	StringBuffer sbContent = new StringBuffer();
    	sbContent.append("Content-Type=raw/binary&");
    	sbContent.append("Mode");
    	sbContent.append('=');
    	sbContent.append(sMode);
    	    	
    	if(sClass != null && sClass.length() > 0){
    		sbContent.append('&');
    		sbContent.append("Class");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(sClass));
    	}
    	sbContent.append('&');
    	sbContent.append("ObjectName");
    	sbContent.append('=');
    	sbContent.append(WebUtil.encode(sObjectName));
    	
    	Document doc=getDocument(sbContent);
    	// Each Row contributes one object built from its five child values, so two Row elements
    	// give a two-element list with the first row first.
    	NodeList nlParams = XMLHandler.selectNodes(doc,"/Rowsets/Rowset/Row");
        int nParams = nlParams.getLength();
        for (int i = 0; i < nParams; i++) {
        	VersionHistoryObject vho= new VersionHistoryObject();
            Element row = (Element) nlParams.item(i);
            String version= XMLHandler.getChildElementValueByTagName(row, "VersionID");
            String username = XMLHandler.getChildElementValueByTagName(row, "Username");
            String checkinDate= XMLHandler.getChildElementValueByTagName(row, "CheckinDate");
            String activityDesc= XMLHandler.getChildElementValueByTagName(row, "ActivityDescription");
            String activityName= XMLHandler.getChildElementValueByTagName(row, "ActivityName");
            vho.setActivityDescription(activityDesc);
            vho.setCheckinDate(checkinDate);
            vho.setUsername(username);
            vho.setVersionNumber(version);
            vho.setActivityName(activityName);
            versionList.add(vho);
        }
    	return versionList;
    }
    
    /**
     * Sends the caller's Mode, with ObjectName, Version, ActivityId and DropAndRecreate always
     * present and Class only when non-empty. Returns the Message text from the reply.
     */
    public static String syncToVersion(String sMode, String sClass, String sObjectName, String sVersion, String activityId, boolean dropAndRecreate)throws ContentManagementException
    {
    	StringBuffer sbContent = new StringBuffer();
    	sbContent.append("Content-Type=raw/binary&");
    	sbContent.append("Mode");
    	sbContent.append('=');
    	sbContent.append(sMode);
    	    	
    	if(sClass != null && sClass.length() > 0){
    		sbContent.append('&');
    		sbContent.append("Class");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(sClass));
    	}
    	sbContent.append('&');
    	sbContent.append("ObjectName");
    	sbContent.append('=');
    	sbContent.append(WebUtil.encode(sObjectName));
    	
    	sbContent.append('&');
    	sbContent.append("Version");
    	sbContent.append('=');
    	sbContent.append(WebUtil.encode(sVersion));
    	
    	sbContent.append('&');
    	sbContent.append("ActivityId");
    	sbContent.append('=');
    	sbContent.append(WebUtil.encode(activityId));
    	
    	sbContent.append('&');
    	sbContent.append("DropAndRecreate");
    	sbContent.append('=');
    	// StringBuffer.append(boolean) writes the literal true or false, which is the value the
    	// service receives for DropAndRecreate.
    	sbContent.append(dropAndRecreate);
    	
    	Document docnew=getDocument(sbContent);
    	Element eMessage = XMLHandler.getElementByTagName(docnew.getDocumentElement(), "Message");
    	return XMLHandler.getNodeValue(eMessage);
    }
    
    /**
     * Sends Mode, an optional Class, ObjectName and Version, then splits the reply's Message text
     * on commas to form the result array.
     */
    public static String[] preview(String sMode, String sClass, String sObjectName, String sVersion)throws ContentManagementException 
    {
    	StringBuffer sbContent = new StringBuffer();
    	sbContent.append("Content-Type=raw/binary&");
    	sbContent.append("Mode");
    	sbContent.append('=');
    	sbContent.append(sMode);
    	    	
    	if(sClass != null && sClass.length() > 0){
    		sbContent.append('&');
    		sbContent.append("Class");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(sClass));
    	}
    	sbContent.append('&');
    	sbContent.append("ObjectName");
    	sbContent.append('=');
    	sbContent.append(WebUtil.encode(sObjectName));
    	
    	sbContent.append('&');
    	sbContent.append("Version");
    	sbContent.append('=');
    	sbContent.append(WebUtil.encode(sVersion));
    	
    	
        Document docnew = getDocument(sbContent);
        Element eMessage = XMLHandler.getElementByTagName(docnew.getDocumentElement(), "Message");
        String message=XMLHandler.getNodeValue(eMessage);
   	    // String.split drops trailing empty fields. "a,b,c" gives three elements and "a,,c" keeps
   	    // the empty middle one, but "a,b,," gives only two. A Message without commas gives a
   	    // one-element array.
   	    return message.split(",");
    }
    
    /**
     * The reply of this request is read only for error checking. Success is signalled by
     * getDocument returning without throwing, and the document it returns is ignored.
     */
    public static void sync(String sMode, String sClass, String sName, boolean dropAndRecreate)throws ContentManagementException {
    	StringBuffer sbContent = new StringBuffer();
    	sbContent.append("Content-Type=raw/binary&");
    	sbContent.append("Mode");
    	sbContent.append('=');
    	sbContent.append(sMode);
    	if(sClass != null && sClass.length() > 0){
    		sbContent.append('&');
    		sbContent.append("Class");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(sClass));
    	}
    	sbContent.append('&');
    	sbContent.append("ObjectName");
    	sbContent.append('=');
    	sbContent.append(WebUtil.encode(sName));
    	sbContent.append('&');
    	sbContent.append("DropAndRecreate");
    	sbContent.append('=');
    	sbContent.append(dropAndRecreate);
    	getDocument(sbContent);
    }
    
    /**
     * Uses the fixed mode FileCheckout. Class is optional, while ObjectName and ActivityId are
     * always sent; the reply content is discarded.
     */
    public static void fileCheckout(String sClass, String sName,String activityID)throws ContentManagementException {
    	StringBuffer sbContent = new StringBuffer();
    	sbContent.append("Content-Type=raw/binary&");
    	sbContent.append("Mode");
    	sbContent.append('=');
    	sbContent.append("FileCheckout");
    	if(sClass != null && sClass.length() > 0){
    		sbContent.append('&');
    		sbContent.append("Class");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(sClass));
    	}
    	sbContent.append('&');
    	sbContent.append("ObjectName");
    	sbContent.append('=');
    	sbContent.append(WebUtil.encode(sName));
        sbContent.append('&');
        sbContent.append("ActivityId");
        sbContent.append('=');
        sbContent.append(WebUtil.encode(activityID)); 
        getDocument(sbContent);
    }
    
    /**
     * Same body as fileCheckout but with the caller's Mode. The reply is only checked for a fatal
     * error.
     */
    public static void delete(String sMode, String sClass, String sName, String activityID)throws ContentManagementException {
    	StringBuffer sbContent = new StringBuffer();
    	sbContent.append("Content-Type=raw/binary&");
    	sbContent.append("Mode");
    	sbContent.append('=');
    	sbContent.append(sMode);
    	if(sClass != null && sClass.length() > 0){
    		sbContent.append('&');
    		sbContent.append("Class");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(sClass));
    	}
    	sbContent.append('&');
    	sbContent.append("ObjectName");
    	sbContent.append('=');
    	sbContent.append(WebUtil.encode(sName));
        sbContent.append('&');
        sbContent.append("ActivityId");
        sbContent.append('=');
        sbContent.append(WebUtil.encode(activityID));
        getDocument(sbContent);
    }
    
    /**
     * Builds the same body shape as delete but posts it itself instead of calling getDocument.
     * Every failure therefore reaches the caller as a ContentManagementException that carries only
     * the original error's message.
     */
    public static String share(String sMode, String sClass, String sName, String activityID)throws ContentManagementException {
    	StringBuffer sbContent = new StringBuffer();
    	sbContent.append("Content-Type=raw/binary&");
    	sbContent.append("Mode");
    	sbContent.append('=');
    	sbContent.append(sMode);
    	    	
    	if(sClass != null && sClass.length() > 0){
    		sbContent.append('&');
    		sbContent.append("Class");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(sClass));
    	}
    	sbContent.append('&');
    	sbContent.append("ObjectName");
    	sbContent.append('=');
    	sbContent.append(WebUtil.encode(sName));
    	sbContent.append('&');
        sbContent.append("ActivityId");
        sbContent.append('=');
        sbContent.append(WebUtil.encode(activityID));	
    	Document docnew = null;
    	try {
            String result = ContentCatalogUtilities.postServiceConnection(HostConnection.getServiceConnection(),"ContentCatalog", sbContent.toString());
            docnew = XMLHandler.createDocument(result);
         	Element eError = IllumXmlUtilities.getFatalErrorFromDocument(docnew);
         	// Any fatal error, whatever its StateException attribute, becomes LHException here and
         	// is immediately converted by the catch below.
         	if (eError != null) {
         		throw new LHException(XMLHandler.getNodeValue(eError));
         	}
    	} 
    	catch (SAXParseException ex) {
             // Uses the same INVALID_RESPONSE_OR_TIMEOUT key as getDocument, but raised as
             // ContentManagementException.
             throw new ContentManagementException("INVALID_RESPONSE_OR_TIMEOUT");
        }
         catch (LHException ex) {
             throw new ContentManagementException(ex.getMessage());
         }
         catch(Exception ex)
         {
         	// Only this generic case is logged; the fatal-error and parse cases are converted
         	// without logging.
         	ConsoleLogger.error(ex);
         	throw new ContentManagementException(ex.getMessage());
         }
         // Reached only when nothing above threw; the result is the text of the Message element.
         Element eMessage = XMLHandler.getElementByTagName(docnew.getDocumentElement(), "Message");
         return XMLHandler.getNodeValue(eMessage);
    }
    
    /**
     * Creates a shared project with the fixed mode CreateNewSharedProject. Each of the eight
     * arguments becomes its own URL-encoded pair and is left out when null or empty. The project
     * name travels under ProjectName here, while shareProject sends it as ObjectName.
     */
    public static String createNewSharedProject(String dcName, String dcVendorName, String scName, String scVendor,
			String projectName, String description, String activityID, String prefix) throws ContentManagementException 
	{
		StringBuffer sbContent = new StringBuffer();
		sbContent.append("Content-Type=raw/binary&");
		sbContent.append("Mode");
		sbContent.append('=');
		sbContent.append("CreateNewSharedProject");
		if(dcName != null && dcName.length() > 0){
    		sbContent.append('&');
    		sbContent.append("DcName");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(dcName));
    	}
		if(dcVendorName != null && dcVendorName.length() > 0){
    		sbContent.append('&');
    		sbContent.append("DcVendorName");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(dcVendorName));
    	}
		if(scName != null && scName.length() > 0){
    		sbContent.append('&');
    		sbContent.append("SCName");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(scName));
    	}
		if(scVendor != null && scVendor.length() > 0){
    		sbContent.append('&');
    		sbContent.append("SCVendor");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(scVendor));
    	}
		if(projectName != null && projectName.length() > 0){
    		sbContent.append('&');
    		sbContent.append("ProjectName");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(projectName));
    	}
		if(description != null && description.length() > 0){
    		sbContent.append('&');
    		sbContent.append("Description");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(description));
    	}
		if(activityID != null && activityID.length() > 0){
    		sbContent.append('&');
    		sbContent.append("ActivityId");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(activityID));
    	}
		if(prefix != null && prefix.length() > 0){
    		sbContent.append('&');
    		sbContent.append("Prefix");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(prefix));
    	}
		Document docnew = getDocument(sbContent);
        Element eMessage = XMLHandler.getElementByTagName(docnew.getDocumentElement(), "Message");
        return XMLHandler.getNodeValue(eMessage);
	}
    
    /**
     * Requests GetScNames and maps the first comma-separated field of each row's ScName to the
     * second, so "x,y" maps x to y. Each ScName therefore needs at least one comma.
     */
    public static HashMap<String,String> getScList()throws ContentManagementException
    {
    	StringBuffer sbContent = new StringBuffer();
    	sbContent.append("Content-Type=raw/binary&");
    	sbContent.append("Mode");
        sbContent.append('=');
        sbContent.append("GetScNames");
        Document doc = getDocument(sbContent);
    	// This is a plain HashMap, so unlike getListOfDevComponentsForSC the iteration order does
    	// not follow the row order.
    	HashMap<String,String> alScNames=new HashMap<String,String>();
    	NodeList nlScNames = XMLHandler.selectNodes(doc, "/Rowsets/Rowset/Row");
        if (nlScNames == null) {
            ConsoleLogger.warn("SC Names List Is Null");
            return alScNames;
        }
        int nScNames = nlScNames.getLength();
        for (int i = 0; i < nScNames; i++) {
            Element eRow = (Element) nlScNames.item(i);
            String sScName = XMLHandler.getChildElementValueByTagName(eRow, "ScName");
            String[] scDetail= sScName.split(",");
            alScNames.put(scDetail[0], scDetail[1]);
        }
     	return alScNames;
    }
    
    /**
     * Requests OpenActivitiesinSC, optionally narrowed by ObjectName, SCName and SCVendor, and
     * parses the nested reply with getActivityObjects. The body starts directly with Mode, without
     * the Content-Type pair that most requests in this class begin with.
     */
    public static List<ActivitiesOfSC> GetOpenActivitiesForUser(ServiceConnection conn, String filePath, String scName, String scVendor){
    	try
        {
            StringBuffer sbURL = new StringBuffer();
            sbURL.append("Mode");
            sbURL.append('=');
            sbURL.append("OpenActivitiesinSC");
            if (filePath != null && filePath.length() > 0) {
                sbURL.append('&');
                sbURL.append("ObjectName");
                sbURL.append('=');
                sbURL.append(WebUtil.encode(filePath));
            }
            if(scName != null && scName.length() > 0){
            	sbURL.append('&');
                sbURL.append("SCName");
                sbURL.append('=');
                sbURL.append(WebUtil.encode(scName));
            }
            if(scVendor != null && scVendor.length() > 0){
            	sbURL.append('&');
                sbURL.append("SCVendor");
                sbURL.append('=');
                sbURL.append(WebUtil.encode(scVendor));
            }

    		Document doc=getDocument(sbURL);
    		return getActivityObjects(doc);

        }
        catch(Exception ex)
        {
        	// Everything is logged and wrapped in LHException, including
        	// ContentManagementException from getDocument and TransformerException from the XPath
        	// queries. That is why the method declares no checked exceptions.
        	ConsoleLogger.error(ex);
        	throw new LHException(ex);
        }
    }
    
    /**
     * Sends only the caller-supplied Mode and parses the reply with getActivityObjects. An empty
     * reply gives an empty list, because getActivityObjects skips a null document.
     */
    public static List<ActivitiesOfSC> GetAllOpenActivities(ServiceConnection conn,String sMode){
    	try
        {
            StringBuffer sbURL = new StringBuffer();
            sbURL.append("Mode");
            sbURL.append('=');
            sbURL.append(sMode);
		
    		Document doc=getDocument(sbURL);
    		return getActivityObjects(doc);

        }
        catch(Exception ex)
        {
        	ConsoleLogger.error(ex);
        	throw new LHException(ex);
        }
    }
    
    /**
     * Sends Mode, SCName and SCVendor unconditionally and ActivityId only when non-empty. The
     * reply's Files elements are then flattened into ResourceInfo objects by
     * getActivityDetailsObjects.
     */
    public static List<ResourceInfo> GetResourceUnderActivity(ServiceConnection conn,String sMode,String scName,String scVendorName,String activityID){
    	try
        {
            StringBuffer sbURL = new StringBuffer();
            sbURL.append("Mode");
            sbURL.append('=');
            sbURL.append(sMode);
            sbURL.append('&');
            sbURL.append("SCName");
            sbURL.append('=');
            sbURL.append(scName);
            sbURL.append('&');
            sbURL.append("SCVendor");
            sbURL.append('=');
            sbURL.append(scVendorName);
            if(activityID != null && activityID.length() > 0){
    			sbURL.append('&');
    			sbURL.append("ActivityId");
    			sbURL.append('=');
    			sbURL.append(WebUtil.encode(activityID));
    		}

    		Document doc=getDocument(sbURL);
    		return getActivityDetailsObjects(doc);

        }
        catch(Exception ex)
        {
        	// Wrapped the same way as in GetOpenActivitiesForUser, so callers see only
        	// LHException.
        	ConsoleLogger.error(ex);
        	throw new LHException(ex);
        }
    }
    
    /**
     * Reads settings from the Catalog servlet rather than ContentCatalog. For that reason it posts
     * and checks the reply itself instead of going through getDocument.
     */
    public static ArrayList<String> getSourceControlInformation(){
    	try{
    		StringBuffer sbContent = new StringBuffer();
    		sbContent.append("Content-Type=raw/binary&");
    		sbContent.append("Mode");
    		sbContent.append('=');
    		sbContent.append("GetSourceControlInfo");
    		String result = ContentCatalogUtilities.postServiceConnection(HostConnection.getServiceConnection(),"Catalog", sbContent.toString());
    		Document doc = XMLHandler.createDocument(result);
    		Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
    		// Any fatal error becomes LHException regardless of its StateException attribute, and
    		// the catch below rethrows it unwrapped.
    		if (eError != null) {		
    				throw new LHException(XMLHandler.getNodeValue(eError));
    		}
    	
    		ArrayList<String> alSourceControlInfo = new ArrayList<String>();
    		NodeList nlSrcCntlNodes = XMLHandler.selectNodes(doc, "/Rowsets/Rowset/Row");
    		if (nlSrcCntlNodes == null) {
    			ConsoleLogger.warn("Source Control Information Is Null");
    			return alSourceControlInfo;
    		}
    		int nSrcCntlNodes = nlSrcCntlNodes.getLength();
    		// Four values are appended per row, in the order they are read below. One row fills
    		// indexes 0 to 3; two rows give eight entries, with the second row starting at index
    		// 4. Callers must read the list by these fixed positions.
    		for (int i = 0; i < nSrcCntlNodes; i++) {
    			Element eRow = (Element) nlSrcCntlNodes.item(i);
    			String sNWDIAvailable = XMLHandler.getChildElementValueByTagName(eRow, "NWDIAvailable");
    			String sUserLoggedIn = XMLHandler.getChildElementValueByTagName(eRow, "UserLoggedIn");
    			String sActivationView = XMLHandler.getChildElementValueByTagName(eRow, "ActivationView");
    			String sExtendedHelp = XMLHandler.getChildElementValueByTagName(eRow, "ExtendedHelpView");
    			alSourceControlInfo.add(sNWDIAvailable);
    			alSourceControlInfo.add(sUserLoggedIn);
    			alSourceControlInfo.add(sActivationView);
    			alSourceControlInfo.add(sExtendedHelp);
    		}
    		return alSourceControlInfo;
    	} 
    	catch (LHException ex) {
            throw ex;
        }
    	catch(Exception ex)
        {
    		// Other failures, such as a parse error, are logged and wrapped. No
    		// INVALID_RESPONSE_OR_TIMEOUT mapping is made here.
    		ConsoleLogger.error(ex);
    		throw new LHException(ex);
        }
    }
    
    
    /**
     * Creates an activity with the fixed mode CreateActivity. Every argument is optional and
     * URL-encoded, and the description is sent under Description. Returns the reply's Message
     * text.
     */
    public static String createActivity(String filePath, String scName, String scVendor, String activityName, String activityDescription) throws ContentManagementException
    {
    	StringBuffer sbContent = new StringBuffer();
    	sbContent.append("Content-Type=raw/binary&");
    	sbContent.append("Mode");
    	sbContent.append('=');
    	sbContent.append("CreateActivity");
    	if(filePath != null && filePath.length() > 0){
    		sbContent.append('&');
    		sbContent.append("ObjectName");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(filePath));
    	}
    	if(scName != null && scName.length() > 0){
    		sbContent.append('&');
    		sbContent.append("SCName");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(scName));
    	}
    	if(scVendor != null && scVendor.length() > 0){
    		sbContent.append('&');
    		sbContent.append("SCVendor");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(scVendor));
    	}
    	if(activityName != null && activityName.length() > 0){
    		sbContent.append('&');
    		sbContent.append("ActivityName");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(activityName));
    	}
    	if(activityDescription != null && activityDescription.length() > 0){
    		sbContent.append('&');
    		sbContent.append("Description");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(activityDescription));
    	}
    	
    	Document docnew = getDocument(sbContent);
        Element eMessage = XMLHandler.getElementByTagName(docnew.getDocumentElement(), "Message");
        return XMLHandler.getNodeValue(eMessage);
    }
    
    /**
     * Uses the fixed mode ProjectShare with the same optional pairs as createNewSharedProject,
     * except that projectName is sent as ObjectName. activityID comes first in the signature but
     * is appended after Description.
     */
    public static String shareProject(String activityID, String dcName, String dcVendorName, String scName, String scVendor,
			String projectName, String description, String prefix) throws ContentManagementException 
	{
		StringBuffer sbContent = new StringBuffer();
		sbContent.append("Content-Type=raw/binary&");
		sbContent.append("Mode");
		sbContent.append('=');
		sbContent.append("ProjectShare");
		if(dcName != null && dcName.length() > 0){
    		sbContent.append('&');
    		sbContent.append("DcName");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(dcName));
    	}
		if(dcVendorName != null && dcVendorName.length() > 0){
    		sbContent.append('&');
    		sbContent.append("DcVendorName");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(dcVendorName));
    	}
		if(scName != null && scName.length() > 0){
    		sbContent.append('&');
    		sbContent.append("SCName");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(scName));
    	}
		if(scVendor != null && scVendor.length() > 0){
    		sbContent.append('&');
    		sbContent.append("SCVendor");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(scVendor));
    	}
		if(projectName != null && projectName.length() > 0){
    		sbContent.append('&');
    		sbContent.append("ObjectName");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(projectName));
    	}
		if(description != null && description.length() > 0){
    		sbContent.append('&');
    		sbContent.append("Description");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(description));
    	}
		if(activityID != null && activityID.length() > 0){
    		sbContent.append('&');
    		sbContent.append("ActivityId");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(activityID));
    	}
		if(prefix != null && prefix.length() > 0){
    		sbContent.append('&');
    		sbContent.append("Prefix");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(prefix));
    	}
		Document docnew = getDocument(sbContent);
        Element eMessage = XMLHandler.getElementByTagName(docnew.getDocumentElement(), "Message");
        return XMLHandler.getNodeValue(eMessage);
	}
    
    /**
     * Requests GetAllowedPrefixes, optionally for one ProviderName, and collects each row's Prefix
     * value in row order.
     */
    public static ArrayList<String> getAllowedPrefixes(String providerName) throws ContentManagementException
    {
    	StringBuffer sbContent = new StringBuffer();
		sbContent.append("Content-Type=raw/binary&");
		sbContent.append("Mode");
		sbContent.append('=');
		sbContent.append("GetAllowedPrefixes");
		if(providerName != null && providerName.length() > 0){
    		sbContent.append('&');
    		sbContent.append("ProviderName");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(providerName));
    	}
		Document doc = getDocument(sbContent);
		ArrayList<String> prefixes = new ArrayList<String>();
		NodeList nlSrcCntlNodes = XMLHandler.selectNodes(doc, "/Rowsets/Rowset/Row");
		// A null node list returns an empty list after a warning.
		if (nlSrcCntlNodes == null) {
			ConsoleLogger.warn("Source Control Information Is Null");
			return prefixes;
		}
		int nSrcCntlNodes = nlSrcCntlNodes.getLength();
		for (int i = 0; i < nSrcCntlNodes; i++) {
			Element eRow = (Element) nlSrcCntlNodes.item(i);
			String prefix = XMLHandler.getChildElementValueByTagName(eRow, "Prefix");
			prefixes.add(prefix);
		}
    	return prefixes;
    }
    
    /**
     * Turns an /Activities reply into one ActivitiesOfSC per SoftwareComponent element. Each one
     * holds the ActivityInfo objects built from that component's Activity children; a null
     * document gives an empty list.
     */
    private static List<ActivitiesOfSC> getActivityObjects(Document doc) throws TransformerException{
		NodeList nlObjects=null;
    	NodeList nlActivityObjects=null;
    	List<ActivitiesOfSC> activitiesInSCList = new ArrayList<ActivitiesOfSC>();
    	if(doc != null){
    		nlObjects = XPathAPI.selectNodeList(doc, "/Activities/SoftwareComponent");
    		for(int p=0;p<nlObjects.getLength();p++){
    			Element row = (Element)nlObjects.item(p);
    			ActivitiesOfSC activityOfSC = new ActivitiesOfSC();
    			String scName = XMLHandler.getElementValueByTagName(row, "SoftwareComponentName");
    			String scVendor = XMLHandler.getElementValueByTagName(row, "SoftwareComponentVendorName");
    			String devConfigName = XMLHandler.getElementValueByTagName(row, "DevConfigName");
    			// The relative XPath Activity selects only direct Activity children of this
    			// SoftwareComponent, so activities of different components are kept apart.
    			nlActivityObjects=XPathAPI.selectNodeList(row,"Activity");
    			List<ActivityInfo> openActivities = new ArrayList<ActivityInfo>();
            	int nObjects = nlActivityObjects.getLength();
    			for(int i=0;i < nObjects;i++){
    				ActivityInfo info = new ActivityInfo();
    				Element rowElem = (Element)nlActivityObjects.item(i);
                	String activityID = XMLHandler.getElementValueByTagName(rowElem, "ActivityGUID");
                	String activityDisplayName = XMLHandler.getElementValueByTagName(rowElem, "ActivityDisplayName");
                	// Boolean.parseBoolean is true only for "true" in any letter case; null, "yes"
                	// and "1" all give false.
                	boolean isEmpty = Boolean.parseBoolean(XMLHandler.getElementValueByTagName(rowElem, "IsEmpty"));
                	info.setEmpty(isEmpty);
                	info.setActivityGuid(activityID);
                	info.setActivityDisplayName(activityDisplayName);
                	openActivities.add(info);
    			}
    			activityOfSC.setScName(scName);
    			activityOfSC.setScVendor(scVendor);
    			activityOfSC.setDevConfigName(devConfigName);
    			activityOfSC.setActivityInfoList(openActivities);
    			activitiesInSCList.add(activityOfSC);
    		}
    	}
    	return activitiesInSCList;
    }
    
    /**
     * Flattens the Files children of the root Activity element into one list of ResourceInfo in
     * document order. For example, two Files entries yield two objects; a null document gives an
     * empty list.
     */
    private static List<ResourceInfo> getActivityDetailsObjects(Document doc) throws TransformerException{
    	NodeList nlObjects=null;
		List<ResourceInfo> resourceInfoList = new ArrayList<ResourceInfo>();
    	if(doc != null){
    		// The absolute path matches the root element only when it is named Activity, so the
    		// outer loop runs zero times or once.
    		nlObjects = XPathAPI.selectNodeList(doc, "/Activity");
    		for(int p=0;p<nlObjects.getLength();p++){
    			Element row = (Element)nlObjects.item(p);
    			NodeList childObjects = XPathAPI.selectNodeList(row, "Files");
        		for(int j=0;j<childObjects.getLength();j++){
        			ResourceInfo resourceInfo = new ResourceInfo();
        			Element childRow = (Element)childObjects.item(j);
        			String filePath = XMLHandler.getElementValueByTagName(childRow, "Path");
        			String state = XMLHandler.getElementValueByTagName(childRow, "State");
        			// IsFile goes through ConversionUtil.safeStringToBoolean with false passed as
        			// the default.
        			boolean isFile = ConversionUtil.safeStringToBoolean( XMLHandler.getElementValueByTagName(childRow, "IsFile"), false);
        			resourceInfo.setFilePath(filePath);
        			resourceInfo.setState(state);
        			resourceInfo.setIsFile(isFile);
        			resourceInfoList.add(resourceInfo);
        		}
    			
    		}
    		
    	}
    	return resourceInfoList;
    }
    
    /**
     * Uses the fixed mode ActivityCheckin, with ActivityId, SCName, SCVendor and ActivationFlag
     * each optional and URL-encoded. Returns the reply's Message text.
     */
    public static String checkinActivity(String activityID, String scName, String scVendor, String activationFlag) throws ContentManagementException
    {
    	StringBuffer sbContent = new StringBuffer();
    	sbContent.append("Content-Type=raw/binary&");
    	sbContent.append("Mode");
    	sbContent.append('=');
    	sbContent.append("ActivityCheckin");
    	if(activityID != null && activityID.length() > 0){
    		sbContent.append('&');
    		sbContent.append("ActivityId");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(activityID));
    	}
    	if(scName != null && scName.length() > 0){
    		sbContent.append('&');
    		sbContent.append("SCName");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(scName));
    	}
    	if(scVendor != null && scVendor.length() > 0){
    		sbContent.append('&');
    		sbContent.append("SCVendor");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(scVendor));
    	}
    	if(activationFlag != null && activationFlag.length() > 0){
    		sbContent.append('&');
    		sbContent.append("ActivationFlag");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(activationFlag));
    	}
    	Document docnew = getDocument(sbContent);
        Element eMessage = XMLHandler.getElementByTagName(docnew.getDocumentElement(), "Message");
        return XMLHandler.getNodeValue(eMessage);
    }
    
    /**
     * Same pairs as checkinActivity but without ActivationFlag, under the mode RevertActivity.
     */
    public static String revertActivity(String activityID, String scName, String scVendor) throws ContentManagementException
    {
    	StringBuffer sbContent = new StringBuffer();
    	sbContent.append("Content-Type=raw/binary&");
    	sbContent.append("Mode");
    	sbContent.append('=');
    	sbContent.append("RevertActivity");
    	if(activityID != null && activityID.length() > 0){
    		sbContent.append('&');
    		sbContent.append("ActivityId");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(activityID));
    	}
    	if(scName != null && scName.length() > 0){
    		sbContent.append('&');
    		sbContent.append("SCName");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(scName));
    	}
    	if(scVendor != null && scVendor.length() > 0){
    		sbContent.append('&');
    		sbContent.append("SCVendor");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(scVendor));
    	}
    	Document docnew = getDocument(sbContent);
        Element eMessage = XMLHandler.getElementByTagName(docnew.getDocumentElement(), "Message");
        return XMLHandler.getNodeValue(eMessage);
    }
    
    /**
     * The whole list is URL-encoded as a single RevertedResources value. An empty or null list
     * sends the mode alone.
     */
    public static String revertResources(String revertedResourcesList) throws ContentManagementException
    {
    	StringBuffer sbContent = new StringBuffer();
    	sbContent.append("Content-Type=raw/binary&");
    	sbContent.append("Mode");
    	sbContent.append('=');
    	sbContent.append("RevertResources");
    	if(revertedResourcesList != null && revertedResourcesList.length() > 0){
    		sbContent.append('&');
    		sbContent.append("RevertedResources");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(revertedResourcesList));
    	}
    	Document docnew = getDocument(sbContent);
        Element eMessage = XMLHandler.getElementByTagName(docnew.getDocumentElement(), "Message");
        return XMLHandler.getNodeValue(eMessage);
    }
    
    /**
     * Uses the fixed mode FileRevert with optional Class and ObjectName and a DropAndRecreate flag
     * that is always sent. The reply is checked only for errors.
     */
    public static void revertFile(String sClass, String filePath, boolean dropAndRecreate) throws ContentManagementException
    {
    	StringBuffer sbContent = new StringBuffer();
    	sbContent.append("Content-Type=raw/binary&");
    	sbContent.append("Mode");
    	sbContent.append('=');
    	sbContent.append("FileRevert");
    	if(sClass != null && sClass.length() > 0){
    		sbContent.append('&');
    		sbContent.append("Class");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(sClass));
    	}
    	if(filePath != null && filePath.length() > 0){
    		sbContent.append('&');
    		sbContent.append("ObjectName");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(filePath));
    	}
    	sbContent.append('&');
    	sbContent.append("DropAndRecreate");
    	sbContent.append('=');
    	sbContent.append(dropAndRecreate);
    	
    	getDocument(sbContent);
    }
    
    /**
     * Sends DeleteActivity with the same optional ActivityId, SCName and SCVendor pairs as
     * revertActivity, and returns the Message text.
     */
    public static String deleteActivity(String activityID, String scName, String scVendor) throws ContentManagementException
    {
    	StringBuffer sbContent = new StringBuffer();
    	sbContent.append("Content-Type=raw/binary&");
    	sbContent.append("Mode");
    	sbContent.append('=');
    	sbContent.append("DeleteActivity");
    	if(activityID != null && activityID.length() > 0){
    		sbContent.append('&');
    		sbContent.append("ActivityId");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(activityID));
    	}
    	if(scName != null && scName.length() > 0){
    		sbContent.append('&');
    		sbContent.append("SCName");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(scName));
    	}
    	if(scVendor != null && scVendor.length() > 0){
    		sbContent.append('&');
    		sbContent.append("SCVendor");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(scVendor));
    	}
    	Document docnew = getDocument(sbContent);
        Element eMessage = XMLHandler.getElementByTagName(docnew.getDocumentElement(), "Message");
        return XMLHandler.getNodeValue(eMessage);
    }
    
    /**
     * Sends ActivateActivity with the same optional pairs as deleteActivity and returns the
     * Message text.
     */
    public static String activateActivity(String activityID, String scName, String scVendor) throws ContentManagementException
    {
    	StringBuffer sbContent = new StringBuffer();
    	sbContent.append("Content-Type=raw/binary&");
    	sbContent.append("Mode");
    	sbContent.append('=');
    	sbContent.append("ActivateActivity");
    	if(activityID != null && activityID.length() > 0){
    		sbContent.append('&');
    		sbContent.append("ActivityId");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(activityID));
    	}
    	if(scName != null && scName.length() > 0){
    		sbContent.append('&');
    		sbContent.append("SCName");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(scName));
    	}
    	if(scVendor != null && scVendor.length() > 0){
    		sbContent.append('&');
    		sbContent.append("SCVendor");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(scVendor));
    	}
    	Document docnew = getDocument(sbContent);
        Element eMessage = XMLHandler.getElementByTagName(docnew.getDocumentElement(), "Message");
        return XMLHandler.getNodeValue(eMessage);
    }
    
    /**
     * Sends ProjectUnshare with the given path as ObjectName; an empty path sends the mode alone.
     * The reply is checked only for errors.
     */
    public static void unShareProject(String sPath) throws ContentManagementException
    {
    	StringBuffer sbContent = new StringBuffer();
    	sbContent.append("Content-Type=raw/binary&");
    	sbContent.append("Mode");
    	sbContent.append('=');
    	sbContent.append("ProjectUnshare");
    	if(sPath != null && sPath.length() > 0){
    		sbContent.append('&');
    		sbContent.append("ObjectName");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(sPath));
    	}
    	getDocument(sbContent);
    }
    
    /**
     * Requests GetDCVendorNames and collects each row's DcVendorName in row order. A null node
     * list gives an empty list.
     */
    public static ArrayList<String> getDCVendorList()throws ContentManagementException
    {
    	StringBuffer sbContent = new StringBuffer();
		sbContent.append("Content-Type=raw/binary&");
		sbContent.append("Mode");
		sbContent.append('=');
		sbContent.append("GetDCVendorNames");
		Document doc = getDocument(sbContent);
		ArrayList<String> dcVendorList = new ArrayList<String>();
		NodeList nDCVendorNames = XMLHandler.selectNodes(doc, "/Rowsets/Rowset/Row");
		if (nDCVendorNames == null) {
			ConsoleLogger.warn("DC Vendor Names List Is Null");
			return dcVendorList;
		}
		int nScNames = nDCVendorNames.getLength();
		for (int i = 0; i < nScNames; i++) {
			Element eRow = (Element) nDCVendorNames.item(i);
			String dcVendorName = XMLHandler.getChildElementValueByTagName(eRow, "DcVendorName");
			dcVendorList.add(dcVendorName);
		}
    	return dcVendorList;
    }
    
    /**
     * Returns true whenever getDocument completes. A failed logout surfaces as an exception rather
     * than as false.
     */
    public static boolean logout()throws ContentManagementException
    {
    	StringBuffer sbContent = new StringBuffer();
		sbContent.append("Content-Type=raw/binary&");
		sbContent.append("Mode");
		sbContent.append('=');
		sbContent.append("Logout");
		getDocument(sbContent);
    	return true;
    }
    
    /**
     * Sends the caller's Mode with an optional ActivityId, the encoded Source and Destination
     * paths, and a notify pair.
     */
    public static void rename(String sMode, String sourcePath, String destinationPath, String activityID)throws ContentManagementException
    {
    	StringBuffer sbContent = new StringBuffer();
		sbContent.append("Content-Type=raw/binary&");
		sbContent.append("Mode");
		sbContent.append('=');
		sbContent.append(sMode);
		if(activityID != null && activityID.length() > 0){
    		sbContent.append('&');
    		sbContent.append("ActivityId");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(activityID));
    	}
		sbContent.append('&');
		sbContent.append("Source");
		sbContent.append('=');
		sbContent.append(WebUtil.encode(sourcePath));
		sbContent.append('&');
		sbContent.append("Destination");
		sbContent.append('=');
		sbContent.append(WebUtil.encode(destinationPath));
		sbContent.append('&');
		sbContent.append("notify");
		sbContent.append('=');
		sbContent.append(true);
		// notify is always true; callers cannot turn it off.
		getDocument(sbContent);
    }
    
    /**
     * Same body as rename but without notify. It adds an optional Class and a DropAndRecreate flag
     * that is always present.
     */
    public static void copy(String sMode, String sourceClass, String sourcePath, String destinationPath, String activityID, boolean dropAndRecreate)throws ContentManagementException
    {
    	StringBuffer sbContent = new StringBuffer();
		sbContent.append("Content-Type=raw/binary&");
		sbContent.append("Mode");
		sbContent.append('=');
		sbContent.append(sMode);
		if(activityID != null && activityID.length() > 0){
    		sbContent.append('&');
    		sbContent.append("ActivityId");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(activityID));
    	}
		sbContent.append('&');
		sbContent.append("Source");
		sbContent.append('=');
		sbContent.append(WebUtil.encode(sourcePath));
		sbContent.append('&');
		sbContent.append("Destination");
		sbContent.append('=');
		sbContent.append(WebUtil.encode(destinationPath));
		
		if(sourceClass != null && sourceClass.length() > 0){
    		sbContent.append('&');
    		sbContent.append("Class");
    		sbContent.append('=');
    		sbContent.append(sourceClass);
    	}
		
		sbContent.append('&');
		sbContent.append("DropAndRecreate");
		sbContent.append('=');
		sbContent.append(dropAndRecreate);
		getDocument(sbContent);
    }
    
    /**
     * Carries separate optional activity ids for source and destination, the Source and
     * Destination paths, an optional Class and three boolean flags, each written as true or false.
     */
    public static void move(String sMode, String sourceClass, String sourcePath, String destinationPath, boolean isSourceShared, boolean isTargetShared, String sourceActivityID, String destActivityID, boolean dropAndRecreate)throws ContentManagementException
    {
    	StringBuffer sbContent = new StringBuffer();
		sbContent.append("Content-Type=raw/binary&");
		sbContent.append("Mode");
		sbContent.append('=');
		sbContent.append(sMode);
		if(sourceActivityID != null && sourceActivityID.length() > 0){
    		sbContent.append('&');
    		sbContent.append("SourceActivityId");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(sourceActivityID));
    	}
		if(destActivityID != null && destActivityID.length() > 0){
    		sbContent.append('&');
    		sbContent.append("DestinationActivityId");
    		sbContent.append('=');
    		sbContent.append(WebUtil.encode(destActivityID));
    	}
		sbContent.append('&');
		sbContent.append("Source");
		sbContent.append('=');
		sbContent.append(WebUtil.encode(sourcePath));
		sbContent.append('&');
		sbContent.append("Destination");
		sbContent.append('=');
		sbContent.append(WebUtil.encode(destinationPath));
		
		if(sourceClass != null && sourceClass.length() > 0){
    		sbContent.append('&');
    		sbContent.append("Class");
    		sbContent.append('=');
    		sbContent.append(sourceClass);
    	}
		
		sbContent.append('&');
		sbContent.append("SourceShared");
		sbContent.append('=');
		// String.valueOf here and the plain append used for DropAndRecreate produce the same true
		// or false text.
		sbContent.append(String.valueOf(isSourceShared));
		
		sbContent.append('&');
		sbContent.append("TargetShared");
		sbContent.append('=');
		sbContent.append(String.valueOf(isTargetShared));
		
		sbContent.append('&');
		sbContent.append("DropAndRecreate");
		sbContent.append('=');
		sbContent.append(dropAndRecreate);
		getDocument(sbContent);
		
    }
    
    /**
     * Uses the fixed mode LoadCMInfo. ObjectName always comes first and Class follows only when
     * non-empty. The Message text is split on commas and drops trailing empty fields, just as in
     * preview.
     */
    public static String[] loadCMInfo(String sClass, String sObjectName)throws ContentManagementException
    {
    	StringBuffer sbContent = new StringBuffer();
    	sbContent.append("Content-Type=raw/binary&");
    	sbContent.append("Mode");
    	sbContent.append('=');
    	sbContent.append("LoadCMInfo");
    	sbContent.append('&');
    	sbContent.append("ObjectName");
    	sbContent.append('=');
    	sbContent.append(WebUtil.encode(sObjectName));
    	if(sClass != null && sClass.length() > 0)
    	{
    		sbContent.append('&');
    		sbContent.append("Class");
    		sbContent.append('=');
    		sbContent.append(sClass);
    	}
    	
    	Document docnew=getDocument(sbContent);
    	Element eMessage = XMLHandler.getElementByTagName(docnew.getDocumentElement(), "Message");
 		String message=XMLHandler.getNodeValue(eMessage);
 		return message.split(",");
    }
    
    /**
     * Requests BuildRequests and returns one "id,status" string per BuildRequest element; id 7
     * with status OK becomes "7,OK". It declares Exception because the XPath call can throw
     * TransformerException outside any try.
     */
    public static ArrayList<String> GetBuildRequests() throws Exception{
    	StringBuffer sbContent = new StringBuffer();
    	sbContent.append("Content-Type=raw/binary&");
    	sbContent.append("Mode");
    	sbContent.append('=');
    	sbContent.append("BuildRequests");  
    	
    	Document doc= getDocument(sbContent);
    	
    	ArrayList<String> buildRequests = new ArrayList<String>();
    	// The path is relative; evaluated from the document node, it selects BuildRequest children
    	// of a root element named BuildRequests.
    	NodeList nlObjects = XPathAPI.selectNodeList(doc, "BuildRequests/BuildRequest");
    	for(int p=0;p<nlObjects.getLength();p++){
			Element row = (Element)nlObjects.item(p);
			String requestId = XMLHandler.getElementValueByTagName(row, "BuildRequestID");
			String status = XMLHandler.getElementValueByTagName(row, "BuildStatus");
			buildRequests.add(requestId+","+status);
    	}
    	return buildRequests;
    }
    
    /**
     * Reads only the first /Credentials element. Its Username and Password go into the Credential
     * directly, while AutoLogin, SAVEPASSWORD and Authentication are kept in a properties map
     * under those same keys.
     */
    private static Credential getCredentials(Document doc) throws TransformerException, IOException{
		NodeList nlObjects=null;
		Credential credential = null;
    	if(doc != null){
    		nlObjects = XPathAPI.selectNodeList(doc, "/Credentials");
    		Element row = (Element)nlObjects.item(0);
            String username = XMLHandler.getElementValueByTagName(row, "Username");
            String password = XMLHandler.getElementValueByTagName(row, "Password");
            String autologin = XMLHandler.getElementValueByTagName(row, "AutoLogin");
            String savePassword = XMLHandler.getElementValueByTagName(row, "SAVEPASSWORD");
            String authentication = XMLHandler.getElementValueByTagName(row, "Authentication");
            Map<String,String> properties = new HashMap<String,String>();
            properties.put("AutoLogin", autologin);
            properties.put("Authentication", authentication);
            properties.put("SAVEPASSWORD", savePassword);
            // The password is Base64-decoded here, mirroring the Base64 encoding used when
            // sourceControlLogin sends a password.
            credential = new Credential(username, Base64Util.decodeString(password), properties); 
    	}	
    	return credential;
	}
    
    /**
     * Sends Import with an optional Class, the encoded ObjectName, the content run through
     * WebUtil.encode, TemporaryFile, notify=true and ActivityId. Returns an empty string once
     * getDocument succeeds.
     */
    public static String fileImport(ServiceConnection serviceConnection, String sClass, String sName,
		    String sEncodedContent, boolean isTemporary, boolean shouldCompress, String activityID) throws ContentManagementException {
        String targetContent = WebUtil.encode(sEncodedContent);
        StringBuffer sbContent = new StringBuffer();
        sbContent.append("Content-Type=raw/binary&");
		sbContent.append("Mode");
		sbContent.append('=');
		sbContent.append("Import");
		
    	if(sClass != null && sClass.length() > 0){
    		sbContent.append('&');
    		sbContent.append("Class");
    		sbContent.append('=');
    		sbContent.append(sClass);
    	}
    	sbContent.append('&');
    	sbContent.append("ObjectName");
    	sbContent.append('=');
    	sbContent.append(WebUtil.encode(sName));
    	sbContent.append('&');
    	sbContent.append("Content");
    	sbContent.append('=');
    	sbContent.append(targetContent);
    	sbContent.append('&');
    	sbContent.append("TemporaryFile");
    	sbContent.append('=');
    	// isTemporary is written as the text true or false.
    	sbContent.append(isTemporary);
    	sbContent.append('&');
    	sbContent.append("notify");
    	sbContent.append('=');
    	sbContent.append("true");
    	sbContent.append('&');
    	sbContent.append("ActivityId");
    	sbContent.append('=');
    	sbContent.append(activityID);
    	
    	getDocument(sbContent);
    	return "";
    }
    
    /**
     * Sends ImportFolder with the encoded ObjectName, notify=true and ActivityId. Success returns
     * an empty string, and errors surface from getDocument.
     */
    public static String folderImport(ServiceConnection serviceConnection, String sName, boolean shouldCompress, String activityID) throws ContentManagementException{
    	
    	StringBuffer sbContent = new StringBuffer();
    	sbContent.append("Content-Type=raw/binary&");
		sbContent.append("Mode");
		sbContent.append('=');
		sbContent.append("ImportFolder");
		
    	sbContent.append('&');
    	sbContent.append("ObjectName");
    	sbContent.append('=');
    	sbContent.append(WebUtil.encode(sName));
    	
    	sbContent.append('&');
    	sbContent.append("notify");
    	sbContent.append('=');
    	sbContent.append("true");
    	sbContent.append('&');
    	sbContent.append("ActivityId");
    	sbContent.append('=');
    	sbContent.append(activityID);
    	
    	getDocument(sbContent);
		return "";
    	
    }
}
