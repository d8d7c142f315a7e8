package com.sap.xmii.xacute.common;

import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.WorkbenchFrame;
import com.sap.xmii.Illuminator.gui.workbench.core.RecentFileManager;
import com.sap.xmii.common.RemoteServiceConnection;
import com.sap.xmii.xacute.editors.shared.dialogs.WorkbenchOptionPane;

import java.awt.datatransfer.Transferable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.URL;

import javax.jnlp.BasicService;
import javax.jnlp.ClipboardService;
import javax.jnlp.DownloadService;
import javax.jnlp.FileContents;
import javax.jnlp.PersistenceService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;

/**
	This class contains utility methods used for working in the Java Web Start environment
 */

public class JavaWebStartUtilities {
	public static final int MAX_MUFFINS_UPDATE_RETRY_COUNT = 20;
	private static BasicService basicServiceHandle = null;
	
	static{
		try{
			if(ConsoleLogger.isDebugEnabled()) ConsoleLogger.debug("lookup of BasicService");
			basicServiceHandle = (BasicService) ServiceManager.lookup("javax.jnlp.BasicService");
			if(ConsoleLogger.isDebugEnabled()) ConsoleLogger.debug("BasicService lookup complete");
		}catch(UnavailableServiceException e){
			ConsoleLogger.warn("lookup of BasicService failed: " + e.getLocalizedMessage());
		}
	}
	
	public static final String[] jarList = {"Lighthammer.jar", "LHCommon.jar"};
	
	/**
	 * Lazily retries the lookup when the static block failed. Returns null when the service still
	 * cannot be found, so callers that dereference the result then fail with a
	 * NullPointerException.
	 */
	private static BasicService getBasicService(){
		if(basicServiceHandle==null){
			try{
				if(ConsoleLogger.isDebugEnabled()) ConsoleLogger.debug("lookup of BasicService");
				basicServiceHandle = (BasicService) ServiceManager.lookup("javax.jnlp.BasicService");
				if(ConsoleLogger.isDebugEnabled()) ConsoleLogger.debug("BasicService lookup complete");
			}catch(UnavailableServiceException e){
				ConsoleLogger.warn("lookup of BasicService failed: " + e.getLocalizedMessage());
			}
		}
		return(basicServiceHandle);
	}
	
	/**
	 * Get the codebase URL
	 * @return the codebase URL
	 */
	public static URL getCodeBase() throws Exception{
		return getBasicService().getCodeBase();
	}
	
	/**
	 * This method returns an extended host parameter which includes the protocol and 
	 * port in the host name
	 * @return the extended host of the codebase
	 */
	public static String getExtendedHost() throws Exception{
		URL codeBase = getCodeBase();
		String strProtocol = codeBase.getProtocol();
		int nPort = codeBase.getPort();
		if(nPort==-1) return(strProtocol + "://" + codeBase.getHost());
		return(strProtocol + "://" + codeBase.getHost() + ":" + Integer.toString(nPort));
	}
	
	/**
	 * This method returns the host of the codebase
	 * @return the host of the codebase
	 */
	public static String getHost() throws Exception{
		return getCodeBase().getHost();
	}
	
	/**
	 * This method returns the protocol of the codebase, ending in "://"
	 * @return the protocol
	 */
	public static String getProtocol() throws Exception{
		String protocol = getCodeBase().getProtocol();
		if(protocol.indexOf("://")<0)
			protocol += "://";
		return(protocol);
	}
	
	/**
	 * This method returns the port number of the codebase, or -1 if it is not set
	 * @return the port number, or -1 if it is not set
	 */
	public static int getPort() throws Exception{
		return getCodeBase().getPort();
	}
	
	/**
	 * Copies the specified Transferable object into the clipboard
	 * @param t the Transferable object to be copied into the clipboard
	 */
	public static boolean setClipboardContents(Transferable t){
		try{
			final ClipboardService cs = (ClipboardService) ServiceManager.
				lookup("javax.jnlp.ClipboardService");
			cs.setContents(t);
			return(true);
		}catch(Exception ex){
			ConsoleLogger.error(ex);
			return(false);
		}
	}
	
	/**
	 * Gets the contents of the clipboard and returns them as a Transferable object
	 * @return the contents of the clipboard, or null if they could not be retrieved
	 */
	public static Transferable getClipboardContents(){
		try{
			final ClipboardService cs = (ClipboardService) ServiceManager.
				lookup("javax.jnlp.ClipboardService");
			return(cs.getContents());
		}catch(Exception ex){
			ConsoleLogger.error(ex);
			return(null);
		}
	}
	
	public static void showDocumentWithAuthentication(StringBuffer url){
		if(ConsoleLogger.isDebugEnabled()) ConsoleLogger.debug("Appending user info to URL: " + url);
		// The user info is appended to the caller's buffer in place, so the caller's StringBuffer
		// is changed by this call.
		HostConnection.appendUserInfo(url);
		showDocument(url.toString());
	}
	
	/**
	 * Shows a document.  Displays the document in a browser or a browser-like
	 * window within the JavaWebStart context.
	 * @param url the url of the resource to show
	 */
	public static boolean showDocument(String url){
		try{
			if(ConsoleLogger.isDebugEnabled()) ConsoleLogger.debug("showDocument URL: " + url);
			URL codeBaseURL = getBasicService().getCodeBase();
			if(ConsoleLogger.isDebugEnabled()) ConsoleLogger.debug("Codebase URL: " + codeBaseURL);
			URL targetURL = new URL(codeBaseURL, url, new CustomURLHandler(HostConnection.getSessionCookies()));
			if(ConsoleLogger.isDebugEnabled()) ConsoleLogger.debug("Target URL: " + targetURL);
			return showDocument(targetURL);
		}catch(Exception e){
			ConsoleLogger.error("showDocument: " + e.getLocalizedMessage());
			return(false);
		}
	}
	
	/**
	 * Shows a document.  Displays the document in a browser or a browser-like
	 * window within the JavaWebStart context.
	 * @param targetURL the url of the resource to show
	 */
	private static boolean showDocument(URL targetURL){
		try{
			final BasicService basicService = getBasicService();
			if(ConsoleLogger.isDebugEnabled()) ConsoleLogger.debug("calling BasicService: showDocument ("+
																   targetURL+")");
			boolean success = basicService.showDocument(targetURL);
			if(ConsoleLogger.isDebugEnabled()) ConsoleLogger.debug("calling BasicService: showDocument ("+
																   targetURL+") complete.  success flag: "+
																   success);
			return(success);
		}catch(Exception e){
			ConsoleLogger.error("showDocument error: " + e.getLocalizedMessage());
			return(false);
		}
	}
	
	/**
	 * Displays the resource in a browser or browser-like 
	 * window within the JavaWebStart context.
	 *
	 * @param sTargetURL the URL from where to get the content of query results
	 * @param sTargetQuery the query to run to get the content
	 * @param sTargetContentType the return content type to send
	 * @param sTargetExtension the file extension to store the resulting file as
	 */
	public static void displayQuery(String sTargetURL,String sTargetQuery, String sTargetContentType,
									String sTargetExtension){
		// A unique name plus the given extension names the stored result. The extension is
		// appended as given, so it should carry its own dot.
		String sTargetFileName = LHUtilFunctions.getUniqueNameString("")+sTargetExtension;
		RemoteServiceConnection conn = (RemoteServiceConnection)HostConnection.getServiceConnection();
		DataInputStream in = null;
		try {
			String sPostData = "TargetURL=" + IllumWebUtil.urlEncode(sTargetURL) + 
				"&TargetQuery=" + IllumWebUtil.urlEncode(sTargetQuery) + 
				"&TargetContentType=" + IllumWebUtil.urlEncode(sTargetContentType);
			String sServletURL = "OutputStorageServlet/Store/" + sTargetFileName;
			if(ConsoleLogger.isDebugEnabled()) {
				ConsoleLogger.debug("ServletURL: "+sServletURL);
				ConsoleLogger.debug("Post Data: "+sPostData);
			}
			in = conn.post(sServletURL,sPostData,"application/x-www-form-urlencoded");
			// The reply begins with a status int and a second int, which is read and discarded,
			// then a UTF message. The read order must match the servlet's write order.
			int nStatus = in.readInt();
			in.readInt();
			String strMsg = in.readUTF();
			if(nStatus < 0) {
				// Clearing the name is what stops the view step below from opening a document
				// after a failed store.
				sTargetFileName = null;
				if(strMsg != null && strMsg.length() > 0) {
					// The exception class prefix is stripped so the dialog shows only the server's
					// message text.
					strMsg = strMsg.replaceAll("com.sap.xmii.Illuminator.logging.LHException:","");
					strMsg = strMsg.trim();
				}
				StringBuffer errorMsg = new StringBuffer();
				errorMsg.append(Workbench.getLocalizer().getError("PAGE_GENERATION_ERROR"))
					.append(" (").append(nStatus).append(") ").append(strMsg);
				WorkbenchOptionPane.showErrorDialog(
					WorkbenchFrame.getInstance(),errorMsg.toString());
			}
		} catch(Exception e) {
			WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(),e);
		} finally {
			StringUtil.closeStream(in);
		}
		try {
			if(sTargetFileName != null) {
				StringBuffer urlBuffer = new StringBuffer();
				urlBuffer.append(conn.getServletURL("OutputStorageServlet"));
				urlBuffer.append("/View/");
				urlBuffer.append(sTargetFileName);
				urlBuffer.append("?TargetContentType=");
				urlBuffer.append(IllumWebUtil.urlEncode(sTargetContentType));
				// A trailing '&' is added so appendUserInfo can add further query parameters after
				// TargetContentType.
				urlBuffer.append('&');
				HostConnection.appendUserInfo(urlBuffer);
				URL url = new URL(urlBuffer.toString());
				showDocument(url);
			}
		} catch (Exception e) {
			WorkbenchOptionPane.showErrorDialog(WorkbenchFrame.getInstance(),e);
			ConsoleLogger.error(e);
		}
	}
	
	/**
	 * This Method Returns A String Which Was Stored
	 * Using setMuffinValue
	 * @param key String The Key's Name
	 * @returns String The Value Of The Key That Was Set
	 */
	public static String getMuffinValue(String key) throws Exception{
		String sReturnValue = null;
		PersistenceService ps = null;
		BasicService bs = null;
		try{        
			ps = (PersistenceService)ServiceManager.lookup("javax.jnlp.PersistenceService"); 
			bs = getBasicService();   
		}catch(UnavailableServiceException ex){
			ConsoleLogger.warn("Couldnt open Services: " + ex.getLocalizedMessage());
			return null;
		}
		// If either service is null the method returns null, not an empty string.
		if(ps!=null && bs!=null){
			URL codebase = bs.getCodeBase();
			if(codebase==null){
				ConsoleLogger.warn("Cannot Load, Codebase is Null");
				return null;
			}
			// The key is resolved against the codebase, so a key such as "recent" is stored under
			// codebase + "recent".
			URL targetURL = new URL(codebase, key);
			FileContents contents = ps.get(targetURL);
			if(contents==null)
				throw new Exception("Could Not Retrieve Contents For "+targetURL);
			DataInputStream is = null;
			try{
				is = new DataInputStream(contents.getInputStream());
				sReturnValue = is.readUTF().trim();
				ConsoleLogger.debug(key+": "+sReturnValue);
			}finally{
				StringUtil.closeStream(is);
			}
		}
		// If the services were null, sReturnValue is still null here and this trim throws a
		// NullPointerException.
		return sReturnValue.trim();
	}
	
	/**
	 * This Method Sets The .muffin File Which Is Used To Store Data For The .jnlp
	 * Application
	 * @param key String The Key To Set
	 * @param value The Value Of That Key
	 */
	public static void setMuffinValue(String key,String value) throws Exception{  
		if(key==null){
			ConsoleLogger.warn("Could Not Set Muffin, Key Was Null");
			return;
		}
		try{ 
			PersistenceService ps = (PersistenceService)ServiceManager.lookup("javax.jnlp.PersistenceService");  
			BasicService bs = getBasicService();   
			if(ps!=null && bs!=null){
				URL codebase = bs.getCodeBase();
				URL keyURL = new URL(codebase, key);
				FileContents contents = null;
				// The old entry is deleted first so create starts fresh. Failing to delete, for
				// example on the first save, is only logged.
				try{
					ps.delete(keyURL);
				}catch(Exception ex){
					ConsoleLogger.warn("Deleting Old "+keyURL);
				}
				if(contents==null){
					try{
						// Creates the entry with a maximum size of 1024 bytes. The writeUTF
						// encoding of the value must fit within that size.
						ps.create(keyURL, 1024);
						contents = ps.get(keyURL);
					}catch(Exception ex){
						if(ConsoleLogger.isDebugEnabled()) 
							ConsoleLogger.debug(ex.getLocalizedMessage());
					}
				}
				if(contents==null)
					throw new Exception("Could Not Retrieve Contents For "+keyURL);
				DataOutputStream os = null;
				try{
					// Passing false asks for the stream without overwriting past the entry's
					// maximum size.
					os = new DataOutputStream(contents.getOutputStream(false));
					os.writeUTF(value);
					os.flush();
					ConsoleLogger.debug("Saving " + key + " : " + value);
				}finally{
					StringUtil.closeStream(os);
				}
			}
		}catch(Exception ex){
			PersistenceService ps = null;
			BasicService bs = null;
			ConsoleLogger.error("Could Not Set Muffin For "+key+" : "+value+" : "+ex.getLocalizedMessage());
			throw ex;
		}
	}

	/**
	 * This Method Is Used To Remove The Existing Version Of A Given Jar From The Cache
	 */
	public static void downloadServicer(String codebase,String jarName,String existingVersion,String newVersion)
	throws Exception{
		DownloadService ds = (DownloadService)
		ServiceManager.lookup("javax.jnlp.DownloadService");
		// The codebase and jar name are joined as plain strings, so the codebase must end in "/".
		URL url = new URL(codebase+jarName);
		ConsoleLogger.debug("Removing URL "+url.toExternalForm()+", "+existingVersion);
		ds.removeResource(url, existingVersion);
	}
	
	/**
	 * This Method Is Used To Force Delete A Certain Jar From The Cache
	 */
	public static void removeJarFromCache(String codebase,String jarName)
	throws Exception{
		DownloadService ds = (DownloadService)
		ServiceManager.lookup("javax.jnlp.DownloadService");
		URL url = new URL(codebase+jarName);
		// A null version removes the resource whatever version is cached.
		ds.removeResource(url, null);
	}
	
	/**
	 * This Method Is Used To Perform Any Tasks Which Need To Take Place When 
	 * On WorkBench Startup Via JWS
	 */
	public static void starter(){
		try{
			// Load The Recent File List From The Cache
			RecentFileManager.getInstance().loadListFromCache();
		}catch(Exception e){
			ConsoleLogger.error("Error On WS Startup: "+e.getLocalizedMessage());
		}
	}
	
	/**
	 * Compares Two Dot Separated Version Strings
	 * @param oldVersion The First Version
	 * @param newVersion The Second Version
	 * @return int 0 = Same Vers, Otherwise A Nonzero Value Telling Which Differs
	 */
	public static int compareVersions(String oldVersion,String newVersion)throws Exception{
		if((oldVersion==null&&newVersion==null))
			return(0);
		else if(oldVersion==null)
			return(1);
		else if(newVersion==null)
			return(-1);
		else if(oldVersion.equals(newVersion))
			return(0);
		else{
			// Only the first three dot-separated parts are compared. A newVersion with fewer parts
			// than oldVersion throws ArrayIndexOutOfBoundsException.
			String[] splitOldVersion = oldVersion.split("\\.");
			String[] splitNewVersion = newVersion.split("\\.");
			int n = splitOldVersion.length;
			int result=0;
			for(int i=0;i<n;i++){
				String oldIter = splitOldVersion[i];
				String newIter = splitNewVersion[i];
				// The third part holds the subversion and build, e.g. "1 (15)", and is compared
				// numerically. Parts other than the third are compared as strings, so "10" sorts
				// before "9".
				if(i==2){
					int[] oldSubv  = getSubVersionAndBuild(oldIter);
					int[] newSubv  = getSubVersionAndBuild(newIter);
					result = compareIntegers(oldSubv[0],newSubv[0]);
					// A third-part difference does not return early; result keeps the last
					// compared part's value.
					if(result==0){
						result = compareIntegers(oldSubv[1],newSubv[1]);
					}
				}else{
					result = newIter.compareTo(oldIter);
					if(result!=0)
						return result;
				}
			}
			return result;
		}
	}
	
	/**
	 * This Method Pulls The Subversion And Build Numbers Out Of A Version Portion
	 * Examples Might Be: 1 (15) 2 (08) And Result In An Array Of {1,15},{2,8}
	 * @param partString String Entry To Pull The Subversion And Build From
	 * @return int[] An Array Which Contains The Subversion And The Build
	 */
	private static int[] getSubVersionAndBuild(String partString){
		// The method expects the form "N (B)". It drops the closing parenthesis, so "2 (08)"
		// becomes "2 (08" and gives {2, 8}. Without a space or parenthesis it throws.
		partString = partString.substring(0,partString.length()-1).trim();
		int frontParentIdx = partString.indexOf("(");
		int wSpaceIdx      = partString.indexOf(" ");
		int subversion = Integer.parseInt(partString.substring(0,wSpaceIdx));
		int buildNum   = Integer.parseInt(partString.substring(frontParentIdx+1,partString.length()));
		return new int[]{subversion,buildNum};
	}
	
	/**
	 * This Method Compares Two Integers, Returning, 0,1,-1 For ==/</> Respectively
	 * @param aInt first int
	 * @param bInt second int
	 * @return int As Stated Above
	 */
	private static int compareIntegers(int aInt,int bInt){
		// The signs are reversed from Comparable: a positive result means the second number is
		// larger.
		if(aInt==bInt)
			return 0;
		else if(aInt>bInt)
			return -1;
		else if(aInt<bInt)
			return 1;
		return 0;
	}
}
