/*
 * Static helpers that read and list repository content and shape the results for callers. The
 * content comes from database-backed folders and files, plus a file-system view under the web
 * root. Results become row-set XML documents or Name/Value datasets pushed into a query builder.
 * Object names are split at their last '/': getPathForFile resolves the folder part to a Path, and
 * FileManager.select pairs that Path with the name part to fetch a DBFile. Parameter listings are
 * read from TransactionManager into maps that BuildTransactionParameterListDocument renders as
 * rows. Generated web pages can have a JSON model file ending in "cemd"; its Layout/Security array
 * is checked by validateUserPermissionsAgainstSSCEDashboard to gate reading and to set read-only
 * flags. The only shared state is the static loggers and the message catalog.
 */
package com.sap.xmii.xacute.common;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sap.lhcommon.common.DescribedVariantData;
import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.io.FileDescriptor;
import com.sap.lhcommon.io.FileUtil;
import com.sap.lhcommon.localization.MessageCatalog;
import com.sap.lhcommon.mock.servlet.MockHttpServletRequest;
import com.sap.lhcommon.schema.SchemaInfo;
import com.sap.lhcommon.util.Base64Util;
import com.sap.lhcommon.util.FileSystemAccessFactory;
import com.sap.lhcommon.util.IFileSystemAccess;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.tc.adobe.pdfdocument.api.IPDFCreationContext;
import com.sap.tc.adobe.pdfdocument.api.IPDFDocument;
import com.sap.tc.adobe.pdfdocument.api.IPDFDocumentHandler;
import com.sap.tc.adobe.pdfdocument.api.IPDFExecutionEnvironment;
import com.sap.tc.adobe.pdfdocument.api.PDFADSProtocolScheme;
import com.sap.tc.adobe.pdfdocument.api.PDFDocumentFactory;
import com.sap.tc.adobe.pdfdocument.api.PDFRenderException;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.common.WebInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.UserContentInfo;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.system.SystemPropertyManager;
import com.sap.xmii.Illuminator.util.FolderInfo;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.bls.engine.TransactionManager;
import com.sap.xmii.bls.executables.actions.file.DbFileUtils;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.common.LocalServiceConnection;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.contentmanagement.versionmanagement.ContentFolderManager;
import com.sap.xmii.contentmanagement.versionmanagement.ContentManagementCommonUtilities;
import com.sap.xmii.contentmanagement.versionmanagement.ResourceStateUpdater;
import com.sap.xmii.sqlj.FileDAO;
import com.sap.xmii.sqlj.PathsDAO;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.DBFileInfo;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.Path;
import com.sap.xmii.system.PathBasic;
import com.sap.xmii.system.ProjectManager;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.system.TempFileManager;
import com.sap.xmii.webide.core.WEBIDEUserDetails;
import com.sap.xmii.webide.system.WebIDEFileManager;
import com.sap.xmii.xacute.actions.file.DBFileActionHandler;
import com.sap.xmii.xacute.actions.file.DBFileUtils;
import com.sap.xmii.xacute.components.ComponentCatalogManager;
import com.sap.xmii.xacute.core.DBSchemaResolver;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.transaction.TransactionUtilities;
import com.sun.jndi.toolkit.url.UrlUtil;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.xerces.xni.parser.XMLEntityResolver;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Utility class for manipulating files in the
 * database.  
 * 
 * @see com.sap.xmii.sqlj.FileDAO
 * @see com.sap.xmii.system.DBFile
 */
public class CatalogUtilities
{
	private static final Logger LOG = new Logger(CatalogUtilities.class);
	/**
	 * Localized error texts, loaded for the JVM default locale when the class initializes;
	 * writeContentResponse formats USER_DOES_NOT_HAVE_ROLE from it.
	 */
	private static MessageCatalog catalog = new MessageCatalog(Locale.getDefault(), "bundles/ErrorMessages");
	//LOG for content management performance
	private static Logger PERFORMANCE_LOG = new Logger(CatalogUtilities.class, LogCategory.CONTENT_MANAGEMENT_PERFORMANCE);

	/**
	 * Given a path name, {@link #getFolderPart getFolderPart()} extracts the
	 * parent before the final '/' character. If no '/' characters are found, 
	 * the empty string is returned.
	 * 
	 * <P>e.g. getFolderPart("junctionbox/ddd/mytran")
	 * returns "junctionbox/ddd"
	 * 
	 * @param sDocument the given path name. Must not be null
	 */
	public static String getFolderPart(String sDocument)
	{
		// A leading slash gives position 0, so "/mytran" yields "" just like a bare name; "a/"
		// yields "a".
		int nSlashpos = sDocument.lastIndexOf("/");
		if (nSlashpos >= 0)
			return sDocument.substring(0, nSlashpos);
		else
			return "";
	}
	
	/**
	 * Extracts the last portion of a path name after the last '/' character.
	 *
	 * <P>e.g. getNamePart("junctionbox/ddd/mytran")
	 * returns "mytran"
	 * 
	 * @param sDocument the given path name. Must not be null
	 * @return the final section of the path, or the full path if no '/'
	 *         characters are found
	 */
	public static String getNamePart(String sDocument)
	{
		// A trailing slash yields an empty name, e.g. "junctionbox/" gives "".
		int nSlashpos = sDocument.lastIndexOf("/");
		if (nSlashpos >= 0)
			return sDocument.substring(nSlashpos+1);
		else
			return sDocument;
	}

	/**
	 * Fills eRowset with one row for every folder below targetFolder, but none for targetFolder
	 * itself. It walks the tree depth-first through addPathToDocument. A null folder tree is
	 * logged and leaves the row set with metadata only.
	 */
	private static void ProcessFolderHierarchy(Document doc, Element eRowset, String targetFolder, boolean includeWeb) throws Exception
	{
		if (LOG.isDebugEnabled())
			LOG.debug("ProcessFolderHierarchy (doc=" + doc + ";eRowset=" + eRowset + ";targetFolder=" + targetFolder);	

		FolderInfo folderList = FileManager.getFolderInfoList(targetFolder, includeWeb);

		// The topmost folder in the list is the current folder; therefore,
		// its subtree is processed recursively
		if (folderList == null)
		{
			LOG.info("Folder List for "+targetFolder+" is empty");
			return;
		}

		// The top node only serves as the ParentFolderName/ParentPath of its direct children; each
		// child starts its own recursive subtree.
		if (folderList.hasChildren())
		{
			Iterator i = folderList.getChildren().iterator();
			while (i.hasNext())
			{
				addPathToDocument(doc, eRowset, folderList, (FolderInfo)i.next());
			}
		}
	}

	/**
	 * Appends the row for folder before recursing, so rows come out in pre-order: every parent row
	 * precedes the rows of its descendants. Recursion depth equals the depth of the folder tree.
	 * It returns the same doc it was given.
	 */
	private static Document addPathToDocument(Document doc, Element eRowset, FolderInfo parentFolder, FolderInfo folder) throws SQLException
	{
		// Enumerate the contents of this folder
		Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
		// FileManager.getPath is the call that can raise the SQLException declared by this method.
		Path path = FileManager.getPath(folder.getPath());
		long pathid = path.getPathId();
		
		IllumXmlUtilities.addItem(doc, eRow, "FolderName", folder.getFolderName());
		IllumXmlUtilities.addItem(doc, eRow, "ParentFolderName", parentFolder.getFolderName());
		IllumXmlUtilities.addItem(doc, eRow, "Path", folder.getPath());
		IllumXmlUtilities.addItem(doc, eRow, "ParentPath", parentFolder.getPath());
		
		// Each child is passed with folder as its parent, so the Parent* columns always name the
		// immediate parent and never the original target.
		if (folder.hasChildren())
		{
			Iterator i = folder.getChildren().iterator();
			while (i.hasNext())
			{
				addPathToDocument(doc, eRowset, folder, (FolderInfo)i.next());
			}
		}
		return doc;
	}

	/**
	 * Creates a new folder but returns a boolean result. 
	 * 
	 * @param sFolder the folder to create
	 * @param username the user creating the folder
	 * 
	 * @return <code>true</code> if the function succeeds
	 * otherwise <code>false</code>.
	 */
	public static boolean LocalCreateFolder(String sFolder, String username)
	{
		// Any exception in this method is logged and mapped to false, so callers cannot tell a
		// duplicate name from an invalid name or a database failure.
		LOG.debug("LocalCreateFolder( "+sFolder+")");
		try
		{
			LOG.debug("Create folder " + sFolder);
			// The existence check runs before name validation, so an existing folder reports
			// FOLDER_ALREADY_EXISTS even if its name would fail validation.
			Path newPath = FileManager.getPath(sFolder);
			if (newPath != null)
			{
				throw new LHException("FOLDER_ALREADY_EXISTS",sFolder);
			}
			if(!FileManager.validateFileName(sFolder))
			{
				throw new LHException("XERR_INVALID_FOLDER_NAME");
			}
			// The folder is created only when it does not exist yet and its name passes
			// FileManager.validateFileName.
			FileManager.createPath(sFolder, username);
		}
		catch (Exception ex)
		{
			LOG.error("Unable to create path " + sFolder, ex);
			return false;
		}
		return true;
	}

	/**
	 * Loads a file from the db_file table.  
	 * 
	 * @see com.sap.xmii.sqlj.FileDAO
	 * @param sObjectName the object to load
	 */
	public static String LocalLoadFile(String sObjectName)
	{
		
		// Returns the file content as a string, or null when the folder or file cannot be resolved
		// or the select fails.
		if (LOG.isDebugEnabled())
			LOG.debug("LocalLoadFile: (" + sObjectName + ")");

		// Names recognized as DB file URLs are loaded directly. If that load throws, the error is
		// logged and the method continues with the ordinary path lookup below.
		if(DBFileUtils.isDBFileURL(sObjectName))
		{
			try
			{
				return DbFileUtils.loadString(sObjectName);
			}
			catch(Exception e)
			{
				LOG.error("Failed to get content: " + sObjectName, e);
			}
		}
		
		try
		{
			// The name is converted to its "plain" form before lookup; if the conversion throws,
			// the unconverted name is used.
			sObjectName = WorkbenchUtils.convertPath("plain", sObjectName);
		}
		catch (Exception e1)
		{
			LOG.error("Unable to determine object name from " + sObjectName, e1);
		}

		DBFile file = null;
		
		// Get the path and the filename
		Path filePath = getPathForFile(sObjectName, null, false);
		
		if (filePath == null)
		{
			LOG.warn("Invalid file path for " + sObjectName + ", path is not valid");
			return null;
		}
		
		// With no '/' the marker is -1 and the substring starts at 0, so the whole name is the
		// file name in the root folder.
		int filenameMarker = sObjectName.lastIndexOf("/");
		String filename = sObjectName.substring(filenameMarker+1, sObjectName.length());
		
		try
    {
			file = FileManager.select(filePath, filename);
    }
    catch (SQLException e)
    {
  		LOG.error("Unable to load file " + sObjectName, e);
  		return null;
    }
		
		// A folder that exists without this file also yields null, the same result as an invalid
		// path.
		if (file == null)
		{
		  return null;
		}
		else
	    {
	      return file.getContent();
	    }

	}
	
	/**
	 * Returns DBFile for the given object-name.
	 * If the file doesnot exist,returns null. 
	 * 
	 * @param sObjectName the object to return as a DBFile.
	 * @return DBFile
	 */
	public static DBFile LocalLoadDBFile(String sObjectName)
	{
		
		// Same folder/name resolution as LocalLoadFile, but without DB-file-URL handling or path
		// conversion, and it returns the DBFile itself instead of its content.
		if (LOG.isDebugEnabled())
			LOG.debug("LocalLoadDBFile: (" + sObjectName + ")");

		DBFile file = null;
		
		// Get the path and the filename
		Path filePath = getPathForFile(sObjectName, null, false);
		
		if (filePath == null)
		{
			LOG.warn("Invalid file path for " + sObjectName + ", path is not valid");
			return null;
		}
		
		// e.g. "junctionbox/ddd/mytran" resolves the folder "junctionbox/ddd" and selects "mytran"
		// in it.
		int filenameMarker = sObjectName.lastIndexOf("/");
		String filename = sObjectName.substring(filenameMarker+1, sObjectName.length());
		try
    	{
      	file = FileManager.select(filePath, filename);
      	if (file != null)
      	{
      	  return file;
      	}
      	else
      	{
      	  return null;
      	}
    	}
    	catch (SQLException e)
    	{
      		LOG.error("Unable to load file " + sObjectName, e);
      		return null;
   		}
	}
	
	
	    /**
	     * API to check if sFile is a SSCE generated file
	     * @param ext 
	     * @param sFile
	     * @param user
		 * @return Object[]
	     * @throws Exception
	     */
	    public static Object[] isSSCEGeneratedWebPage(String ext, String sFile, User user) throws Exception {
	        // if it is html, jsp, irpt or js check for metamodel file
	        if(ext.equalsIgnoreCase("html") || ext.equalsIgnoreCase("irpt") || ext.equalsIgnoreCase("jsp") || ext.equalsIgnoreCase("js")){
	            // Only html, irpt, jsp and js files (case-insensitive) are checked. The result is
	            // {metamodel file name, metamodel DBFile, its Path}, or null when the path or the
	            // file is absent.
	            Path metamodelPath = FileManager.generateMetamodelPathForCE(sFile,user);
	            if(metamodelPath != null){
	                // extract metamodelFileName from sFile
	                String metaModelPathwithFileName=FileManager.generateMetamodelFileNameForCE(sFile);
	                // The generated metamodel name can carry folder parts; only its final segment
	                // is used for the select inside metamodelPath.
	                String metamodelFileName = getFinalName(metaModelPathwithFileName);
	                DBFile metamodelFile = FileManager.select(metamodelPath,metamodelFileName);
	                if(metamodelFile != null){
	                    // found the metamodel file, return it
	                    return new Object[]{metamodelFileName,metamodelFile,metamodelPath};
	                }
	            }
	        }
	        return null;
	    }
	    
	    /**
	     * check if sfile is part of SSCE dashboard.
	     * @param ext
	     * @param sFile
	     * @param user
	     * @return
	     * @throws Exception
	     */
	    public static String isJsPartOfSSCEDashboard(String ext, String sFile, User user) throws Exception{
	        // Returns whatever FileManager.searchSSCEDashboardByAnyGeneratedFile finds, or null
	        // for non-js files, names without "_js.js", names without any '/', or an unresolved
	        // folder.
	        if(ext.equalsIgnoreCase("js")){
	            // if _js.js contained in the file name, then its part of SSCE Dashboard
	            if(sFile.lastIndexOf("_js.js") != -1){
	                Path path = getPathForFile(sFile,user.getName(),false);
	                int filenameMarker = sFile.lastIndexOf("/");
	                if(path != null && filenameMarker > -1){
	                    String filename = sFile.substring(filenameMarker+1, sFile.length());
	                    // The model pattern is built from the part before "_js.js". For example,
	                    // "page_js.js" has "_js.js" at index 4, so it becomes "page" + ".%.cemd" =
	                    // "page.%.cemd".
	                    filename = filename.substring(0,filename.lastIndexOf("_js.js")) + "." + "%"+"."+"cemd" ;
	                    return FileManager.searchSSCEDashboardByAnyGeneratedFile(path,filename);
	                }
	            }
	        }
	        return null;
	    }
	    
	    /**
	     * Decides whether user holds permissionToCheck on a dashboard model JSON. Input that is
	     * not an object, or has no "Layout" object, gives false. A Layout without a "Security"
	     * array, or with an empty one, gives true. Otherwise the first matching User or Role entry
	     * that grants enough permission gives true; if none does, the result is false.
	     */
	    public static boolean validateUserPermissionsAgainstSSCEDashboard(String ssceJson,User user,
	    		String permissionToCheck)
	    		throws UnsupportedEncodingException{
	    	
	    	// Gson's parser throws its unchecked syntax exception on malformed JSON, so bad input
	    	// propagates to the caller rather than returning false.
	    	JsonElement element = new JsonParser().parse(ssceJson);
	    	if(element != null && element.isJsonObject()){
	    		JsonObject completeObject = element.getAsJsonObject();
	    		JsonElement layoutElement = completeObject.get("Layout");
	    		if(layoutElement != null && layoutElement.isJsonObject()){
	    			JsonObject layoutObject = layoutElement.getAsJsonObject();
	    			JsonElement securityElement = layoutObject.get("Security");
	    			if(securityElement != null && securityElement.isJsonArray()){
	    				
	    				JsonArray securityArray = securityElement.getAsJsonArray();
	    				if(securityArray.size() == 0){
	    					return true;
	    				}
	    				for(JsonElement singleSecurityElement : securityArray){
	    					// Array elements that are not objects are skipped. Each object entry
	    					// is read for ObjectType, ObjectName and Permission as strings.
	    					if(singleSecurityElement.isJsonObject()){
	    						JsonObject singleSecurityObject = singleSecurityElement.getAsJsonObject();
	    						if(singleSecurityObject.get("ObjectType").getAsString().
	    								equalsIgnoreCase("User")){
	    							String userName = singleSecurityObject.get("ObjectName").getAsString();
	    							// User entries match the login name case-insensitively.
	    							if(userName.equalsIgnoreCase(user.getName())){
	    								String givenPermission = singleSecurityObject.get("Permission").getAsString();
	    								if(validatePermission(givenPermission, permissionToCheck)){
	    									return true;
	    								}
	    							}

	    						}
	    						else if(singleSecurityObject.get("ObjectType").getAsString().
	    								equalsIgnoreCase("Role")){

	    							String roleName = singleSecurityObject.get("ObjectName").getAsString();
	    							// Role entries match with List.contains, so the role name must
	    							// equal one of user.getRoleNames() exactly, including case.
	    							if(Arrays.asList(user.getRoleNames()).contains(roleName)){
	    								String givenPermission = singleSecurityObject.get("Permission").getAsString();
	    								if(validatePermission(givenPermission, permissionToCheck)){
	    									return true;
	    								}
	    							}
	    							
	    						}
	    					}

	    				}
	    				return false;
	    			}
	    			else{
	    				return true;
	    			}
	    		}
	    	}
	    	return false;
	    }
	    
	    /**
	     * Treats permissions as the ordered levels read < change < all, compared
	     * case-insensitively. For example, a granted "change" satisfies "read" and "change" but
	     * not "all". A permissionToCheck outside these three levels always yields false.
	     */
	    private static boolean validatePermission(String givenPermission, String permissionToCheck){
	    	//If permission to check is read
	    	if(permissionToCheck.equalsIgnoreCase("read")){
				if(givenPermission.equalsIgnoreCase("read") ||
					givenPermission.equalsIgnoreCase("change") ||
					givenPermission.equalsIgnoreCase("all")){
					return true;
				}
				
			}
	    	//If permission to be checked is change
			else if(permissionToCheck.equalsIgnoreCase("change")){
				if(givenPermission.equalsIgnoreCase("change") ||
						givenPermission.equalsIgnoreCase("all")){
						return true;
				}
			}
			
			//if permission to be checked is all
			else if(permissionToCheck.equalsIgnoreCase("all")){
				if(givenPermission.equalsIgnoreCase("all")){
					return true;
				}
			}

			return false;
	    }
	
	    /**
	     * returns the file content depending on the type of the file.
	     * @param data
	     * @param file
	     * @param user 
	     * @param sObjectName 
	     * @param isMetadataAvailable 
	     * @param metadataFile  
	     */
	    public static void writeContentResponse(QueryData data, DBFile file, User user, String sObjectName, boolean isMetadataAvailable, DBFile metadataFile)
	    {
	    	// Writes file as a Name/Value response, and the payload order depends on the file
	    	// type. For a "cemd" model the payloads are the URL-encoded model JSON, then the
	    	// companion page, then its "_js.js" script. Any other file gets the Base64 content,
	    	// then the metadata JSON, then the script. Any exception becomes a fatal message plus
	    	// an empty query, so the builder always receives a begin/complete pair.
	    	try
	    	{
	    		String fileName = file.getFileName();
	    		String fileExtension = FileConstants.getExtension(fileName);
	    		String jsonPayload = null;
	    		String htmlPayload = null;
	    		String jsPayload = null;
	    		if (fileExtension != null && fileExtension.equalsIgnoreCase("cemd"))
	    		{
	    			jsonPayload = new String(file.getBytes(), "UTF-8");
	    			//If the current user is not the creator and has no read permission
	    			//on the dashboard then display an error message.
	    			if(!file.getCreatedBy().equalsIgnoreCase(user.getName()) && !validateUserPermissionsAgainstSSCEDashboard(jsonPayload,user,"read"))
	    			{
	    				data.getMessageStore().addFatalMessage(catalog.formatMessage("USER_DOES_NOT_HAVE_ROLE",new String[]{user.getName()}));
	    				// Beginning and completing the query without a dataset gives the client a
	    				// well-formed empty result that carries the fatal message.
	    				data.getBuilder().QueryBegin();
	    				data.getBuilder().QueryComplete();
	    			}else
	    			{
	    				jsonPayload = UrlUtil.encode(jsonPayload,  "UTF-8");
	    				// The companion page name drops the last extension of the object name. For
	    				// example, "f/dash.html.cemd" gives "f/dash.html": folder "f" and file
	    				// "dash.html".
	    				String htmlfileName = sObjectName.substring(0, sObjectName.lastIndexOf("."));
	    				Path filePath = getPathForFile(htmlfileName, user.getName(), false);
	    					
	    				if(filePath == null){
	    						throw new LHException("OBJECT_PATH_NOT_FOUND");
	    				}
	    					
	    				int filenameMarker = htmlfileName.lastIndexOf("/");
	    				String filename = htmlfileName.substring(filenameMarker+1, htmlfileName.length());
	    	    		DBFile htmlFile = FileManager.select(filePath, filename);
	    	    		
	    	    		if(htmlFile == null){
	    	    			// With no companion page, only the model JSON payload is written.
	    	    			writeContentResponse(data, fileName, fileExtension, jsonPayload);
	    	    			return;
	    	    		}
	    	    		htmlPayload = UrlUtil.encode(new String(htmlFile.getBytes(), "UTF-8"),  "UTF-8");
	    	    		// The script name is derived from the page name: "dash.html" becomes
	    	    		// "dash" + "_js.js" = "dash_js.js", looked up in the same folder.
	    	    		String jsFilename = filename.substring(0, filename.lastIndexOf(".")) + "_js" + "." + "js";
	    	    		DBFile jsFile = FileManager.select(filePath, jsFilename);
	    	    		if(jsFile != null){
	    	    			jsPayload = UrlUtil.encode(new String(jsFile.getBytes(), "UTF-8"),  "UTF-8");
	    	    			writeContentResponse(data, fileName, fileExtension, jsonPayload, htmlPayload, jsPayload);
	    	    		}else{
	    	    			writeContentResponse(data, fileName, fileExtension, jsonPayload, htmlPayload);
	    	    		}
	    			}
	    		}
	    		else
	    		{
	    			// Non-model files are sent as Base64 of their raw bytes, not URL-encoded.
	    			htmlPayload = new String(Base64Util.encode(file.getBytes()), "UTF-8");
	    			if(isMetadataAvailable){
	    				// metadataFile is read only when isMetadataAvailable is true, so it must
	    				// be non-null in that case. Its JSON is passed as-is, unlike the
	    				// URL-encoded model in the branch above.
	    				jsonPayload = new String(metadataFile.getBytes(), "UTF-8");
	    				
	    				// The script sits next to the file: "page.html" gives "page_js.js" in
	    				// file.getPath().
	    				String jsFilename = file.getFileName().substring(0, file.getFileName().lastIndexOf(".")) + "_js" + "." + "js";
	    				DBFile jsFile = FileManager.select(file.getPath(), jsFilename);
	    				if(jsFile != null){
	    					jsPayload = UrlUtil.encode(new String(jsFile.getBytes(), "UTF-8"),  "UTF-8");
	        				writeContentResponse(data, fileName, fileExtension, htmlPayload, jsonPayload, jsPayload);
	    				}else{
	    					writeContentResponse(data, fileName, fileExtension, htmlPayload, jsonPayload);
	    				}
	    				
	    			}
	    			else
	    				writeContentResponse(data, fileName, fileExtension, htmlPayload);
	    		}
	    	} catch (Exception e)
	    	{
	    		LOG.error("Unable to load the file: ",e);
	    		data.getMessageStore().addFatalMessage(e.getMessage());
	    		data.getBuilder().QueryBegin();
	    		data.getBuilder().QueryComplete();
	    	}
	    }

	      /**
	      * Writes the Base64 encoded content of a file as response.
	      * @param data
	      * @param fileName
	      * @param content
	      */
	    public static void writeContentResponse(QueryData data, String fileName, byte[] content)
	    {
	    	try
			{
				// The type comes from the file name's extension. On failure the error is only
				// logged and nothing is written to the builder.
				String payload = new String(Base64Util.encode(content), "UTF-8");
				writeContentResponse(data, fileName, FileConstants.getExtension(fileName), payload);
			}
	    	catch(Exception e)
	    	{
	    		LOG.error("Error writing response", e);
	    	}
	    }

	    /**
	      * Writes the name, type and payloads of a file as a Name/Value dataset.
	      * @param data
	      * @param fileName
	      * @param fileType
	      * @param encodedContent
	      */
		public static void writeContentResponse(QueryData data, String fileName, String fileType, String ... encodedContent)
		{
			// Emits one dataset with two CHAR columns. The rows are ("Name", fileName), ("Type",
			// fileType), then one ("Payload", content) row per argument in the order given; with
			// no contents only the first two rows appear. The builder calls must keep this
			// nesting: QueryBegin, DatasetStart, ProcessMetaData, then DataBegin/DataEnd per row,
			// DatasetEnd, QueryComplete.
			IDataConsumer myBuilder = data.getBuilder();
			MetaData[] metaData = MetaDataGenerator.generate(new String[]{ "Name", "Value" }, new int[]{ Types.CHAR, Types.CHAR });
			myBuilder.QueryBegin();
			myBuilder.DatasetStart();
			myBuilder.ProcessMetaData(metaData);
	
			myBuilder.DataBegin();
			myBuilder.PrintString("Name");
			myBuilder.PrintString(fileName);
			myBuilder.DataEnd();
			
			myBuilder.DataBegin();
			myBuilder.PrintString("Type");
			myBuilder.PrintString(fileType);
			myBuilder.DataEnd();
	
			for(String content : encodedContent)
			{
				myBuilder.DataBegin();
				myBuilder.PrintString("Payload");
				myBuilder.PrintString(content);
				myBuilder.DataEnd();
			}
			myBuilder.DatasetEnd();
			
			myBuilder.QueryComplete();
		}
		
	    /**
	     * Writes the properties of the given files as a dataset.
	     * @param data
	     * @param fileList
	     */
	    public static void writeContentResponse(QueryData data, List<DBFileInfo> fileList)
		{
			// Emits one row per DBFileInfo under eleven columns. Each row prints exactly eleven
			// values in the same order as the metadata names, so adding or moving a column means
			// changing both lists together.
			IDataConsumer myBuilder = data.getBuilder();
			MetaData[] metaData = MetaDataGenerator.generate(new
					String[] { "ObjectName", "FilePath", "Type", "Created", "CreatedBy", "Modified", "ModifiedBy", "DcSpecificPath",
			  "State", "ReadOnly","Version" }, new int[]
			  { Types.CHAR, Types.CHAR, Types.CHAR, Types.TIMESTAMP, Types.CHAR, Types.TIMESTAMP, Types.CHAR,
			  Types.TIMESTAMP, Types.CHAR , Types.CHAR ,Types.INTEGER });
			myBuilder.QueryBegin();
			myBuilder.DatasetStart();
			myBuilder.ProcessMetaData(metaData);
	
	
			for(DBFileInfo file : fileList)
			{
	
				myBuilder.DataBegin();
				myBuilder.PrintString(file.getFileName());
				myBuilder.PrintString(file.getPath().getFullPath());
				myBuilder.PrintString(file.getFileType());
				// Created is dereferenced without a null check, so each entry must carry a
				// creation timestamp.
				myBuilder.PrintTimestamp(file.getCreated().getTime());
				myBuilder.PrintString(file.getCreatedBy());
				//Modified and ModifiedBy can be blank when a file is created 
				if(file.getModified()==null)
				{
					// A null string keeps the Modified column occupied; skipping it would shift
					// every later value into the wrong column.
					myBuilder.PrintString(null);
				}
				else
					myBuilder.PrintTimestamp(file.getModified().getTime());
				myBuilder.PrintString(file.getModifiedBy());
				myBuilder.PrintString(file.getRemotePath()); //Display DC specific path of the file
				myBuilder.PrintString(file.getState());
				myBuilder.PrintString(file.getReadOnly());
				myBuilder.PrintString(file.getVersion());
				myBuilder.DataEnd();
	
			}
	
	
			myBuilder.DatasetEnd();
			myBuilder.QueryComplete();
		}	


	/**
	 * Loads the temporary file.
	 * 
	 * @param sObjectName the temp file to load
	 */
	public static byte[] LocalLoadTemporaryFile(String sObjectName)
	{
		if (LOG.isDebugEnabled())
			LOG.debug("LocalLoadTemporaryFile (" + sObjectName + ")");
		try
		{
			// Any failure, including a missing temp file, is logged at warn level and returns null
			// instead of throwing.
			return TempFileManager.get(sObjectName);
		}
		catch(Exception ex)
		{
			LOG.warn("Unable to load temporary file " + sObjectName, ex);
			return null;
			
		}
	}

	/**
	 * Loads a parameter schema ({@link com.sap.xmii.common.IllumXmlUtilities IllumXmlUtilities} metadata
	 * document) from the database
	 * 
	 * @param conn valid service connection
	 * @param sDocument the schema document to load
	 * @return the document containing the schema, or <code>null</code>
	 *         if the schema could not be loaded
	 */
	public static Document LoadReferenceSchema(ServiceConnection conn, String sDocument) throws Exception
	{
		// Returns null when the load throws (any Throwable is caught), returns nothing, or returns
		// a document flagged with a fatal error. Only parsing the payload of a web path can throw
		// from this method.
		Document doc = null;
			
		try
		{
			doc = ClientCatalogUtilities.GenericLoad(conn, "ReferenceSchema", sDocument, false);
		}
		catch(Throwable ex)
		{
			LOG.error("Unable to load reference schema", ex);
		}
			
		if (doc != null)
		{
			Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
			if (eError == null)
			{
				// For web paths the loaded document wraps the payload, so its string is parsed
				// into a new document; other paths return the loaded document unchanged.
				if (Path.isWebPath(sDocument.split("/"))) {
					String str = UserContentInfo.getPayloadAsString(doc);
					return XMLHandler.createDocument(str);
				}
				return doc;
			}
			else
				return null;
		}
		else
			return null;
	
	}
			
	/**
	 * Builds a one-column "ParamName" document with one row per entry of sParams; an empty array
	 * gives metadata only. An exception while adding rows is logged and the partly filled document
	 * is still returned.
	 */
	private static Document GetParameterList(String sParams[])
	{
		Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(),
							LHUtilFunctions.now());

		Element eRowset = IllumXmlUtilities.addRowset(doc);

		IllumXmlUtilities.addMetaDataItem(doc, eRowset, 
 							"ParamName", "ParamName",
								Types.CHAR, 0.0, 1.0);		

		try
		{
			int nParams = sParams.length;
			for (int i = 0; i < nParams; i++)
			{
				Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
				IllumXmlUtilities.addItem(doc, eRow, "ParamName", sParams[i]);
			}
		}
		catch (Exception e)
		{
			LOG.error("Unable to determine parameter list", e);
		}
		
		return doc;
	}

	/**
	 * Renders a parameter map as rows with ParamName and ParamDesc, plus Type, Value, Min, Max and
	 * SQLType columns when showExtraColumns is set. Row order follows the map's iteration order,
	 * which is unspecified for the HashMaps the callers pass. A failure mid-loop is logged and
	 * returns the rows added so far.
	 */
	private static Document BuildTransactionParameterListDocument(Map<String,DescribedVariantData> parameters, boolean showExtraColumns, boolean showXMLInputParamsOnly)
	{
		// Construct a parameter list document from the transaction parameters
		Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(),LHUtilFunctions.now());

		Element eRowset = IllumXmlUtilities.addRowset(doc);

		IllumXmlUtilities.addMetaDataItem(doc, eRowset,"ParamName", "ParamName", Types.CHAR, 0.0, 1.0);
		IllumXmlUtilities.addMetaDataItem(doc, eRowset,"ParamDesc", "ParamDesc", Types.CHAR, 0.0, 1.0);
		if(showExtraColumns)
		{
			IllumXmlUtilities.addMetaDataItem(doc, eRowset,"ParamType", "ParamType", Types.CHAR, 0.0, 1.0);
			IllumXmlUtilities.addMetaDataItem(doc, eRowset,"ParamValue", "ParamValue", Types.CHAR, 0.0, 1.0);
			IllumXmlUtilities.addMetaDataItem(doc, eRowset,"ParamMin", "ParamMin", Types.CHAR, 0.0, 1.0);
			IllumXmlUtilities.addMetaDataItem(doc, eRowset,"ParamMax", "ParamMax", Types.CHAR, 0.0, 1.0);
			IllumXmlUtilities.addMetaDataItem(doc, eRowset,"ParamSQLType", "ParamSQLType", Types.CHAR, 0.0, 1.0);
		}

		try
		{
			// Add all the parameters to the document
			for(DescribedVariantData value : parameters.values())
			{
				// When only XML inputs are wanted, every parameter whose type is not XML gets no
				// row at all.
				if(showXMLInputParamsOnly && value.getType() != VariantDataTypes.XML)
					continue;
				
				Element eRow = IllumXmlUtilities.addRow(doc, eRowset);				
				
				IllumXmlUtilities.addItem(doc, eRow, "ParamName", value.getName());		
				IllumXmlUtilities.addItem(doc, eRow, "ParamDesc", value.getDescription());

				if(showExtraColumns)
				{	
				    IllumXmlUtilities.addItem(doc, eRow, "ParamType", value.getType().getSchemaName());		
					// The value column holds WorkbenchUtils.getSaveableString(value) rather than
					// the raw value object.
					IllumXmlUtilities.addItem(doc, eRow, "ParamValue", WorkbenchUtils.getSaveableString(value));
					IllumXmlUtilities.addItem(doc, eRow, "ParamMin", value.getMinimum());
					IllumXmlUtilities.addItem(doc, eRow, "ParamMax", value.getMaximum());
					IllumXmlUtilities.addItem(doc, eRow, "ParamSQLType", value.getSqlType());
				}
			}
		}
		catch (Exception e)
		{
			LOG.error("GetInputParameterList: ", e);
		}
	
		return doc;
	}

	/**
	 * gets the filename for a service
	 * @param sClass
	 * @param sObjectName 
	 * @return String
	 */
	public static String getFileName(String sClass, String sObjectName)
	{
		// sClass is ignored; the object name is returned as the file name.
		return sObjectName;
	}
	
	/**
	 * Lists the input parameters of transactionName. The map goes in the inputs slot of
	 * getTransactionParameters with null for outputs. Any failure, or a null or empty name,
	 * returns a fatal-error document instead of throwing.
	 */
	public static Document LocalListOnlyXMLInputs( User user, String transactionName, boolean showExtraColumns, boolean showXMLInputParamsOnly)
	{
		if(!StringUtil.isNullOrEmpty(transactionName))
		{
  			try
			{
				Map<String,DescribedVariantData> parameters = new HashMap<String,DescribedVariantData>();
				TransactionManager.getTransactionParameters(transactionName, user, parameters, null);
				return 	BuildTransactionParameterListDocument(parameters,showExtraColumns,showXMLInputParamsOnly);
			}
			catch(Exception ex)
			{
				LOG.error(ex);
				return BuildErrorResponseDoc(ex.getLocalizedMessage());
			}
		}
		else
			return BuildErrorResponseDoc("No transaction Specified");
	}
	
	/**
	 * Dispatches on sClass by exact, case-sensitive match: "Transaction", "AnimatedObject" and
	 * "ReferenceSchema". Any other class, or a null object name, gives a fatal-error document.
	 */
	public static Document LocalListInputs(ServiceConnection conn, User user, String sClass, String sObjectName, boolean showExtraColumns)
	{
		String sParams[] = new String[0];
		if (sObjectName != null)
		{
			if (sClass.equals("Transaction"))
			{
				// Handle input parameter list for Transaction
				try
				{
					Map<String,DescribedVariantData> parameters = new HashMap<String,DescribedVariantData>();
					TransactionManager.getTransactionParameters(sObjectName, user, parameters, null);
					return 	BuildTransactionParameterListDocument(parameters,showExtraColumns,false);
				}
				catch(Exception ex)
				{
					LOG.error(ex);
					return BuildErrorResponseDoc(ex.getLocalizedMessage());
				}
			}
			else if (sClass.equals("AnimatedObject"))
			{
				// Handle input parameter list for an animated object
				Transaction _tx = LocalLoadTransaction(ComponentCatalogManager.getLocalInstance(),sObjectName);
				if (_tx == null)
					return BuildErrorResponseDoc("Transaction " + sObjectName + " not found");

				if (_tx.getSteps().size() > 0)
					sParams = _tx.getContext().Inputs(_tx);
					
				return GetParameterList(sParams);
			}
			else if (sClass.equals("ReferenceSchema"))
			{	
				String sFileName = getFileName(sClass, sObjectName);
				try
				{
				    // The schema file is parsed as a DOM document. A schema resolver rooted at the
				    // file's folder is tried, and if it cannot be built the schema is read without
				    // one.
				    Document doc  = DBFileActionHandler.getFileAsDocument(sObjectName);
				    
				    XMLEntityResolver resolver = null;
					try
					{
					  resolver  =  new DBSchemaResolver(FileConstants.getPath(sObjectName));
					}
					catch(Exception ex)
					{
					  resolver = null;
					}
					    
					SchemaInfo info = new SchemaInfo(doc, resolver);
					// Each schema element name becomes a ParamName row. The schema's target and
					// default namespaces are then copied onto the root element of the result.
					Document result =  GetParameterList(info.getElementNames().toArray(new String[0]));
					
					result.getDocumentElement().setAttribute("targetNamespace",info.getTargetNamespace());
					result.getDocumentElement().setAttribute("defaultNamespace",info.getDefaultNamespace());
					
					return result;
				}
				catch(Exception exSchema)
				{
					return BuildErrorResponseDoc("Error In Schema ["+sFileName+"] : " + exSchema.getMessage());
				}
			}
			else
				return BuildErrorResponseDoc("Invalid Class In Request");
		}
		else
			return BuildErrorResponseDoc("No Object Specified");
	}

	/**
	 * Like LocalListInputs for transactions, but the map goes into the outputs slot. Only
	 * "Transaction" is accepted, and a null or empty object name gives the "No Object Specified"
	 * error.
	 */
	public static Document LocalListOutputs(ServiceConnection conn, User user, String sClass, String sObjectName, boolean showExtraColumns)
	{
		if(!StringUtil.isNullOrEmpty(sObjectName))
		{
			if (sClass.equals("Transaction"))
			{
	  			try
				{
					Map<String,DescribedVariantData> parameters = new HashMap<String,DescribedVariantData>();
					TransactionManager.getTransactionParameters(sObjectName, user, null, parameters);
					return 	BuildTransactionParameterListDocument(parameters,showExtraColumns,false);
				}
				catch(Exception ex)
				{
					LOG.error("Error while building parameter list document " + ex.getMessage(), ex);
					return BuildErrorResponseDoc(ex.getLocalizedMessage());
				}
			}
			else 
				return BuildErrorResponseDoc("Invalid Class In Request");
		}
		else
			return BuildErrorResponseDoc("No Object Specified");
	}

	
	/**
	 * Callers return this fatal-error document in place of their normal result, so clients read
	 * errors from the document instead of catching exceptions.
	 */
	private static Document BuildErrorResponseDoc(String sMessage)
	{
		return IllumXmlUtilities.createFatalErrorDocument(sMessage);
	}
	
	private static Document BuildMessageResponseDoc(String sMessage)
	{
		return IllumXmlUtilities.createSingleMessageDocument(sMessage);
	}
	
	/**
	 * Lists the subfolders of sFolderName on the file system under the web root. A null or empty
	 * name instead returns three fixed rows: Stylesheets, Themes and CM. Entries that are not
	 * directories get no row.
	 */
	public static Document GetFolderList(HttpServletRequest req, String sFolderName) throws Exception
	{
		if (LOG.isDebugEnabled())
			LOG.debug("GetFolderList " + sFolderName);

		// Construct the folder list document
		Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(),
							LHUtilFunctions.now());

		Element eRowset = IllumXmlUtilities.addRowset(doc);

		IllumXmlUtilities.addMetaDataItem(doc, eRowset, 
 							"FolderName", "FolderName",
								Types.CHAR, 0.0, 1.0);		

		IllumXmlUtilities.addMetaDataItem(doc, eRowset, 
 							"ParentFolderName", "ParentFolderName",
								Types.CHAR, 0.0, 1.0);		

		IllumXmlUtilities.addMetaDataItem(doc, eRowset, 
 							"Path", "Path",
								Types.CHAR, 0.0, 1.0);		

		IllumXmlUtilities.addMetaDataItem(doc, eRowset, 
 							"ParentPath", "ParentPath",
								Types.CHAR, 0.0, 1.0);		

		IllumXmlUtilities.addMetaDataItem(doc, eRowset, 
 							"IsWebDir", "IsWebDir",
								Types.CHAR, 0.0, 1.0);	

		IllumXmlUtilities.addMetaDataItem(doc, eRowset, 
									"IsMetaDir", "IsMetaDir",
									Types.CHAR, 0.0, 1.0);
		
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, 
 							"ChildFolderCount", "ChildFolderCount",
								Types.CHAR, 0.0, 1.0);		

		IllumXmlUtilities.addMetaDataItem(doc, eRowset, 
 							"ChildFileCount", "ChildFileCount",
								Types.CHAR, 0.0, 1.0);		

		if (StringUtil.isNullOrEmpty(sFolderName)) {
			
			Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
			IllumXmlUtilities.addItem(doc, eRow, "FolderName", "Stylesheets");
			IllumXmlUtilities.addItem(doc, eRow, "ParentFolderName", "");
			IllumXmlUtilities.addItem(doc, eRow, "Path", "Stylesheets");
			IllumXmlUtilities.addItem(doc, eRow, "ParentPath", "");
			IllumXmlUtilities.addItem(doc, eRow, "IsWebDir", "true");
			IllumXmlUtilities.addItem(doc, eRow, "IsMetaDir", "true");
			// The fixed root rows report counts of 1 without looking at the file system.
			IllumXmlUtilities.addItem(doc, eRow, "ChildFolderCount", 1);
			IllumXmlUtilities.addItem(doc, eRow, "ChildFileCount", 1);
			
			eRow = IllumXmlUtilities.addRow(doc, eRowset);
			IllumXmlUtilities.addItem(doc, eRow, "FolderName", "Themes");
			IllumXmlUtilities.addItem(doc, eRow, "ParentFolderName", "");
			IllumXmlUtilities.addItem(doc, eRow, "Path", "Themes");
			IllumXmlUtilities.addItem(doc, eRow, "ParentPath", "");
			IllumXmlUtilities.addItem(doc, eRow, "IsWebDir", "true");
			IllumXmlUtilities.addItem(doc, eRow, "IsMetaDir", "true");
			IllumXmlUtilities.addItem(doc, eRow, "ChildFolderCount", 1);
			IllumXmlUtilities.addItem(doc, eRow, "ChildFileCount", 1);
			
			eRow = IllumXmlUtilities.addRow(doc, eRowset);
			IllumXmlUtilities.addItem(doc, eRow, "FolderName", "CM");
			IllumXmlUtilities.addItem(doc, eRow, "ParentFolderName", "");
			IllumXmlUtilities.addItem(doc, eRow, "Path", "CM");
			IllumXmlUtilities.addItem(doc, eRow, "ParentPath", "");
			IllumXmlUtilities.addItem(doc, eRow, "IsWebDir", "true");
			IllumXmlUtilities.addItem(doc, eRow, "IsMetaDir", "true");
			IllumXmlUtilities.addItem(doc, eRow, "ChildFolderCount", 1);
			IllumXmlUtilities.addItem(doc, eRow, "ChildFileCount", 1);
			return doc;
		}
		
		// Backslashes become '/' so the root joins with '/'-separated folder names. The ParentPath
		// logic below expects the root to end with a separator, e.g. "/srv/web/".
		final String rootPath = WebInfo.getWebRoot().replaceAll("\\\\", "/");
		IFileSystemAccess fileSystemAccess = FileSystemAccessFactory.getFileSystemAccessObject();
		String completePath = rootPath + sFolderName;
		String correctedPath = fileSystemAccess.checkAndCorrectFilePath(completePath);
		
		//Check if the access to the folder to be accessed is correct or not!
		if (fileSystemAccess.isFilePathAccessAllowed(correctedPath, rootPath) == false) {
			LOG.error("GetFolderList: Access to the folder " + sFolderName + " is not allowed");
			return BuildErrorResponseDoc(SessionHandler.getLocalizer(req).getMessage("GETFOLDERLIST_ACCESS_DENIED", new Object[]{sFolderName}));
		}
		String finalCalculatedPath = fileSystemAccess.sapCanonicalizeFilePath(correctedPath);
		File dirFile = new File(finalCalculatedPath);
		// File.listFiles returns null when the path does not exist or is not a directory; both
		// cases give the INVALID_FOLDER error.
		File files[] = dirFile.listFiles();

		// The folder may not exist (any more); return a user friendly message
		if(files==null) {
			return BuildErrorResponseDoc(SessionHandler.getLocalizer(req).getMessage("INVALID_FOLDER", new Object[]{sFolderName}));
		}

		for (int i = 0; i < files.length; i++)
		{
			if (files[i].isDirectory())
			{
				Element eRow = IllumXmlUtilities.addRow(doc, eRowset);

				IllumXmlUtilities.addItem(doc, eRow, "FolderName", files[i].getName());
				IllumXmlUtilities.addItem(doc, eRow, "ParentFolderName", files[i].getParentFile().getName());
				// The Path column is built from the requested name, not the canonical path, e.g.
				// "a" + "/" + "b" = "a/b".
				IllumXmlUtilities.addItem(doc, eRow, "Path", sFolderName+"/"+files[i].getName());

				// A parent one character shorter than the root is the root itself, written as "".
				// Otherwise the root prefix is cut off: with root "/srv/web/" (9 chars), the
				// parent "/srv/web/a" becomes "a".
				if(files[i].getParent().length()==rootPath.length()-1)
					IllumXmlUtilities.addItem(doc, eRow, "ParentPath", ""); //For root folder
				else
					IllumXmlUtilities.addItem(doc, eRow, "ParentPath", files[i].getParent().substring(rootPath.length()));
				
				// TODO: Check if this is a WebDir or MetaDir
				IllumXmlUtilities.addItem(doc, eRow, "IsWebDir", "true");
				IllumXmlUtilities.addItem(doc, eRow, "IsMetaDir", "true");
				
				// Calculate number of files and folders in this folder
				int folderCount = 0;
				int fileCount = 0;
				
				// Only direct children are counted, and anything that is not a regular file counts
				// as a folder.
				File tempFile[] = files[i].listFiles();
				if ((tempFile == null) || (tempFile.length == 0))
				{
					folderCount = 0;
					fileCount = 0;
				}
				else
				{
					int n = tempFile.length;
					
					for (int j = 0; j < n; j++)
					{
						if (tempFile[j].isFile())
							fileCount++;
						else
							folderCount++;
					}
				}
				
				IllumXmlUtilities.addItem(doc, eRow, "ChildFolderCount", folderCount);
				IllumXmlUtilities.addItem(doc, eRow, "ChildFileCount", fileCount);
			}
		}

		return doc;
	}

	/**
	 * Lists the files that match sMask in a web-root folder on the file system. Type is always
	 * "Content", Created is the placeholder -1, and both user columns are empty. No match gives
	 * the same INVALID_FOLDER error as a missing folder.
	 */
	public static Document GetFileList(HttpServletRequest req, String sMask, String sFolderName) throws Exception
	{
		// "ObjectName/string", "FilePath/string", "Type/string", 
		// "Created/dateTime", "CreatedBy/string", "Modified/dateTime"
		
		Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(),
					  								LHUtilFunctions.now());
		Element eRowset = IllumXmlUtilities.addRowset(doc);
		
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, 
							"ObjectName", "ObjectName", Types.CHAR, 0.0, 1.0);		
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, 
							"FilePath", "FilePath", Types.CHAR, 0.0, 1.0);		
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, 
							"Type", "Type", Types.CHAR, 0.0, 1.0);		
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, 
							"Created", "Created", Types.TIMESTAMP, 0.0, 1.0);		
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, 
							"CreatedBy", "CreatedBy", Types.CHAR, 0.0, 1.0);		
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, 
							"Modified", "Modified", Types.TIMESTAMP, 0.0, 1.0);
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, 
							"ModifiedBy", "ModifiedBy", Types.CHAR, 0.0, 1.0);		

		final String rootPath = WebInfo.getWebRoot().replaceAll("\\\\", "/");
		final String completePath = rootPath + sFolderName;
		IFileSystemAccess fileSystemAccess = FileSystemAccessFactory.getFileSystemAccessObject();
		String correctedPath = fileSystemAccess.checkAndCorrectFilePath(completePath);
		
		//Check if the access to the folder to be accessed is correct or not!!
		if (fileSystemAccess.isFilePathAccessAllowed(correctedPath, rootPath) == false) {
			LOG.error("GetFileList: Access to the folder " + sFolderName + " is not allowed");
			return BuildErrorResponseDoc(SessionHandler.getLocalizer(req).getMessage("GETFILESLIST_ACCESS_DENIED", new Object[]{sFolderName}));
		}
		String finalCalculatedPath = fileSystemAccess.sapCanonicalizeFilePath(correctedPath);
		FileDescriptor[] filenames = FileUtil.getFiles(finalCalculatedPath, sMask);
		if (LOG.isDebugEnabled()) 
			LOG.debug("getFileList:: length of filenames list is " + filenames.length);

		if((filenames==null) || (filenames.length == 0))		
		{
			// The folder may not exist (any more); return a user friendly message
			return BuildErrorResponseDoc(SessionHandler.getLocalizer(req).getMessage("INVALID_FOLDER", new Object[]{sFolderName}));	
		}
		for (int i = 0; i < filenames.length; i++)
		{
			Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
			
			IllumXmlUtilities.addItem(doc, eRow, "ObjectName", filenames[i].getName());
			IllumXmlUtilities.addItem(doc, eRow, "FilePath", sFolderName);
			IllumXmlUtilities.addItem(doc, eRow, "Type", "Content");
			IllumXmlUtilities.addItem(doc, eRow, "Created", -1);
			IllumXmlUtilities.addItem(doc, eRow, "CreatedBy", "");
			// Modified is written as the string form of the descriptor's modification value, not
			// as a formatted timestamp.
			IllumXmlUtilities.addItem(doc, eRow, "Modified", String.valueOf(filenames[i].getModified()));
			IllumXmlUtilities.addItem(doc, eRow, "ModifiedBy", "");
		}
	
		return doc;	
	}
	
	/**
	* Generate a document for a file 
	* 
	* @param file The {@link DBFileInfo}
	* @return A {@link Document} representing the file
	*/
	public static Document GenerateFileDocument(DBFileInfo file, User user) throws Exception
	{
		// Keeps the file extension in ObjectName.
		return GenerateFileDocument(file, false, user);
	}
	
	/**
	* Generate a document for a file
	* 
	* @param file the {@link DBFileInfo} to generate a document for
	* @param trimExtension if <code>true</code> the extension is removed from the file name
	* @return The {@link Document} representing the file
	*/
	public static Document GenerateFileDocument(DBFileInfo file, boolean trimExtension, User user) throws Exception
	{
		// "ObjectName/string", "FilePath/string", "Type/string", 
		// "Created/dateTime", "CreatedBy/string", "Modified/dateTime"
		Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(),
					  								LHUtilFunctions.now());
		// The document has the column layout from addFilePropertiesMetadata and exactly one row
		// for file.
		Element eRowset = IllumXmlUtilities.addRowset(doc);
		
		addFilePropertiesMetadata(doc, eRowset);
		addFileProperties(doc,eRowset,file,trimExtension,user);

		return doc;
	}

	/**
	 * Generate a document for a list of files
	 * @param fileInfoList
	 * @param user
	 * @return
	 */
	public static Document GenerateFileListDocument(List<DBFileInfo> fileInfoList, User user) throws Exception
	{
		return GenerateFileListDocument(fileInfoList,false, user);
	}

	
	/**
	 * Generate a document for a list of files
	 * @param fileInfoList
	 * @param trimExtension
	 * @param user
	 * @return
	 */
	public static Document GenerateFileListDocument(List<DBFileInfo> fileInfoList, boolean trimExtension, User user)throws Exception
	{
		// "ObjectName/string", "FilePath/string", "Type/string", 
		// "Created/dateTime", "CreatedBy/string", "Modified/dateTime"
		Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(),
					  								LHUtilFunctions.now());
		Element eRowset = IllumXmlUtilities.addRowset(doc);		
		addFilePropertiesMetadata(doc, eRowset);
		// A null list gives a document with column metadata but no rows; each entry adds one row
		// in list order.
		if(fileInfoList != null){
			for(DBFileInfo fileInfo : fileInfoList)
			{
				addFileProperties(doc, eRowset, fileInfo, trimExtension, user);
			}
		}
		return doc;

	}
	
	/**
	 * @param doc
	 * @param eRowset
	 * @throws Exception
	 */
	public static void addFilePropertiesMetadata(Document doc, Element eRowset) throws Exception
	{
		// Declares the twelve columns that addFileProperties fills for each row; the two methods
		// are meant to be used together on the same row set.
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, 
											"ObjectName", "ObjectName", Types.CHAR, 0.0, 1.0);	
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, 
											"FilePath", "FilePath", Types.CHAR, 0.0, 1.0);
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, 
											"Type", "Type", Types.CHAR, 0.0, 1.0);
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, 
											"Created", "Created", Types.TIMESTAMP, 0.0, 1.0);
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, 
											"CreatedBy", "CreatedBy", Types.CHAR, 0.0, 1.0);
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, 
											"Modified", "Modified", Types.TIMESTAMP, 0.0, 1.0);
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, 
											"ModifiedBy", "ModifiedBy", Types.CHAR, 0.0, 1.0);										
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, 
				"DcSpecificPath", "DcSpecificPath", Types.CHAR, 0.0, 1.0);
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, 
				"State", "State", Types.CHAR, 0.0 , 1.0);
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, 
				"ReadOnly", "ReadOnly", Types.CHAR, 0.0 , 1.0);
		IllumXmlUtilities.addMetaDataItem(doc, eRowset,
						"LockedUsername","LockedUsername",Types.CHAR, 0.0, 1.0);
		// Version is the only INTEGER column, declared with range 0 to 100.
		IllumXmlUtilities.addMetaDataItem(doc, eRowset,
				"Version","Version",Types.INTEGER, 0.0, 100.0);
	}
	/**
	 * Add file properties as metadata to the specified document
	 * @param doc
	 * @param eRowset
	 * @param fileInfo
	 * @param trimExtension
	 * @param user
	 * @return
	 * @throws Exception
	 */
	public static Element addFileProperties(Document doc, Element eRowset, DBFileInfo fileInfo, boolean trimExtension, User user)throws Exception
	{
		// Appends one row for fileInfo and returns it. For files without a state this may also set
		// fileInfo's read-only flag, which changes the caller's object. Throws when fileInfo is
		// null.
		String fileName = null;
		String filePath = null;
		String fileType = null;
		String createdBy = null;
		String modifiedBy = null;
		Calendar created = null;
		Calendar modified = null;
		String state = null;
		String readOnly=null;
		String lockedUserName = null;
		
		if(fileInfo == null)
		{
			throw new LHException("No File Specified");
		}
		fileName = fileInfo.getFileName();
		if (trimExtension) 
		{
			// With trimExtension set, FileConstants.getFileName strips the extension before the
			// name is shown and before the extension test below.
			fileName = FileConstants.getFileName(fileName);
		}
		PathBasic pFile = fileInfo.getPath();
		// A file with no path is shown with the literal "<UNKNOWN>" instead of failing.
		if (pFile == null)
			filePath = "<UNKNOWN>";
		else
			filePath = pFile.getFullPath();
		fileType = fileInfo.getFileType();
		createdBy = fileInfo.getCreatedBy();
		modifiedBy = fileInfo.getModifiedBy();
		
		Timestamp tsCreated = fileInfo.getCreated();
		Timestamp tsModified = fileInfo.getModified();
		
		// Missing timestamps stay null Calendars and are passed to addItem as null.
		if (tsCreated != null)
		{
			created = Calendar.getInstance();
			created.setTime(tsCreated);
		}
		
		if (tsModified != null)
		{
			modified = Calendar.getInstance();
			modified.setTime(tsModified);
		}
		
		if(!(StringUtil.isNullOrEmpty(fileInfo.getState()) )){
			state = fileInfo.getState();
			
		}	
		//Files without state: derive the read-only flag from the lock of the generated page
		if(StringUtil.isNullOrEmpty(fileInfo.getState())){
			// Everything after the last '.' is the extension, e.g. "page.html" gives "html". A
			// name without '.' yields the whole name, which matches none of the four types.
			String fileExtension = fileName.substring(fileName.lastIndexOf(".") + 1, fileName.length());
			if(fileExtension.equalsIgnoreCase("html") || fileExtension.equalsIgnoreCase("irpt")
					|| fileExtension.equalsIgnoreCase("jsp") || fileExtension.equalsIgnoreCase("js") ){
				String fullName = fileInfo.getPathAndName();
				Path metamodelPath = FileManager.generateMetamodelPathForCE(fullName,user);//Used by CE
				Path metaModelPathForWebIDE = FileManager.generateMetamodelPathForWebIDE(fullName,user);
				// The WebIDE metamodel is checked first. If its file exists, the read-only flag
				// follows whether another lock holder is recorded for this file's id: an empty
				// user name means editable, anything else read-only.
				if(metaModelPathForWebIDE != null){
					String metamodelFileName = getFinalName(fullName);
					DBFile metamodelFile = FileManager.select(metaModelPathForWebIDE,metamodelFileName);
					if(metamodelFile != null){
						String metamodelString = new String(metamodelFile.getBytes(),"UTF-8");
						//If the file is locked by other user then show read only icon
						fileInfo.setReadOnly("false");
						String checkFileLockedFilePath = fileInfo.getPathAndName();
						String checkFileLockedFileName = fileInfo.getFileName();
						Path path = getPathForFile(checkFileLockedFilePath,user.getName(),false);
						long fileID = FileManager.getFileID(path,checkFileLockedFileName);
						WEBIDEUserDetails lockedUser = WebIDEFileManager.getUserForLockedFile(fileID);
						lockedUserName = lockedUser.getUserName();
						if(StringUtil.isEmpty(lockedUserName)){
							fileInfo.setReadOnly("false");
						}else{
							fileInfo.setReadOnly("true");
						}
					}
				}
				// The CE check runs only when the WebIDE step left lockedUserName null, i.e. no
				// WebIDE metamodel file was found.
				if(lockedUserName==null && metamodelPath != null){
					// extract metamodelFileName from fullName
					String metaModelPathwithFileName=FileManager.generateMetamodelFileNameForCE(fullName);
					String metamodelFileName = getFinalName(metaModelPathwithFileName);
					DBFile metamodelFile = FileManager.select(metamodelPath,metamodelFileName);
					if(metamodelFile != null){
						String json = new String(metamodelFile.getBytes(),"UTF-8");
						// Users without "change" permission on the dashboard model always see the
						// page as read-only, whatever its lock state.
						if(validateUserPermissionsAgainstSSCEDashboard(json,user,"change")){
							fileInfo.setReadOnly("false");
							//check if the cemd file is locked by another user
							
							String checkFileLockedFilePath = fileInfo.getPathAndName();
							// Locks are held on the model, named "<page>.cemd". A mobile page maps
							// to the desktop page's model: "dash_mobile.html" becomes "dash.html",
							// then "dash.html.cemd".
							String checkFileLockedFileName = fileInfo.getFileName()+".cemd";
							if(fileInfo.getFileName().lastIndexOf("_mobile.html")!=-1){
								checkFileLockedFileName = fileInfo.getFileName().replaceAll("_mobile.html", ".html");
								checkFileLockedFileName = checkFileLockedFileName+".cemd";
							}
							// Resolving the page's full name yields its folder, which also holds
							// the model file.
							Path path = getPathForFile(checkFileLockedFilePath,user.getName(),false);

							long fileID = FileManager.getFileID(path,checkFileLockedFileName);
							
							lockedUserName = FileManager.getUserForLockedFile(fileID);
							if(StringUtil.isEmpty(lockedUserName)){
								fileInfo.setReadOnly("false");
							}
							else if(!StringUtil.isEmpty(lockedUserName) && !lockedUserName.equals(user.getName())){
								fileInfo.setReadOnly("true");
							}
							else{
								fileInfo.setReadOnly("false");
							}
						}else{
							fileInfo.setReadOnly("true");
						}
					}
				}
			}
		}
		
		// ReadOnly comes from fileInfo, so it is either the value set above or one the caller
		// already put there; an empty value is written as null.
		if(!(StringUtil.isNullOrEmpty(fileInfo.getReadOnly()))){
			readOnly=fileInfo.getReadOnly();
		}
		
		Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
		
		IllumXmlUtilities.addItem(doc, eRow, "ObjectName", fileName);
		IllumXmlUtilities.addItem(doc, eRow, "FilePath", filePath);
		IllumXmlUtilities.addItem(doc, eRow, "Type", fileType);
		IllumXmlUtilities.addItem(doc, eRow, "Created", created);
		IllumXmlUtilities.addItem(doc, eRow, "CreatedBy", createdBy);
		IllumXmlUtilities.addItem(doc, eRow, "Modified", modified);
		IllumXmlUtilities.addItem(doc, eRow, "ModifiedBy", modifiedBy);
		IllumXmlUtilities.addItem(doc, eRow, "DcSpecificPath", fileInfo.getRemotePath());
		IllumXmlUtilities.addItem(doc, eRow, "CheckedOutBy", fileInfo.getCheckedoutBy());
		IllumXmlUtilities.addItem(doc, eRow, "State", state);
		IllumXmlUtilities.addItem(doc, eRow, "ReadOnly", readOnly);
		IllumXmlUtilities.addItem(doc, eRow, "LockedUsername",lockedUserName);
		IllumXmlUtilities.addItem(doc,eRow,"Version",fileInfo.getVersion());
		return eRow;
	}

	/**
	 * showFolderType 12 matches none of the filter codes below, so every folder is listed. The
	 * call runs with no user and no state check.
	 */
	public static Document GetDBFolderList(String sFolderName, String sType) throws Exception
	{
		return GetDBFolderList(sFolderName, sType, 12, null, false);
	}
	
	/**
	 * Lists the direct subfolders of sFolderName from the database, one row per Path, with type
	 * flags, child counts, remote path, component and state. The parent columns are computed once
	 * and shared by all rows. Projects the user may not see are removed, and at the root the
	 * user's own project is added. Source-control state is refreshed before rows are written.
	 */
	public static Document GetDBFolderList(String sFolderName, String sType, int showFolderType, User user, boolean isStateCheckRequiredFromDTR ) throws Exception
	{
		if(PERFORMANCE_LOG.isDebugEnabled())
		{
			PERFORMANCE_LOG.debug("START -- CatalogUtilities [GetDBFolderList(String, String, int, User)] -- Time -- " + System.currentTimeMillis());
		}
		if (LOG.isDebugEnabled())
			LOG.debug("GetDBFolderList " + sFolderName);

		// Construct the folder list document
		Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(), LHUtilFunctions.now());
		Element eRowset = IllumXmlUtilities.addRowset(doc);

		IllumXmlUtilities.addMetaDataItem(doc, eRowset, 
											"FolderName", "FolderName", Types.CHAR, 0.0, 1.0);		
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, 
											"ParentFolderName", "ParentFolderName", Types.CHAR, 0.0, 1.0);		
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, 
											"Path", "Path", Types.CHAR, 0.0, 1.0);		
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, 
											"ParentPath", "ParentPath", Types.CHAR, 0.0, 1.0);		
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, 
											"IsWebDir", "IsWebDir", Types.CHAR, 0.0, 1.0);	
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, 
									"IsMetaDir", "IsMetaDir", Types.CHAR, 0.0, 1.0);
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, 
											"IsMDODir", "IsMDODir", Types.CHAR, 0.0, 1.0);	
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, 
											"ChildFolderCount", "ChildFolderCount", Types.CHAR, 0.0, 1.0);		
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, 
											"ChildFileCount", "ChildFileCount", Types.CHAR, 0.0, 1.0);		
		
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, 
				"RemotePath", "RemotePath", Types.CHAR, 0.0, 1.0);		
		
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, 
				"ComponentName", "ComponentName", Types.CHAR, 0.0, 1.0);	
		
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, 
				"State", "State", Types.CHAR, 0.0, 1.0);
		


		String targetFolder = "";
		// A null folder name is treated as the root "".
		if (sFolderName != null)
			targetFolder = sFolderName;
		
		if (LOG.isDebugEnabled())
			LOG.debug("ProcessFolderList (doc=" + doc + ";eRowset=" + eRowset + ";targetFolder=" + targetFolder);	
		
		String fullParentPath = "";
		String parentPathName = "";
		try
		{
			// The root has no parent, so its rows get empty ParentFolderName and ParentPath.
			if (targetFolder.length() > 0)
			{
				LOG.debug("Checking for path..");
				Path parentPath = FileManager.getPath(targetFolder);
				if (parentPath != null)
				{
					fullParentPath = parentPath.getFullPath();
					parentPathName = parentPath.getPathName();
				}
			}
		}
		catch (Throwable e1)
		{
			// Any failure while resolving the parent only blanks the two parent columns; the
			// listing still goes on.
			fullParentPath = "";
			parentPathName = "";
		}
		
		List<Path> pathList = FileManager.getPathList(targetFolder);
		// To remove projects not allowed to Logged in User
		pathList = removeUnauthorizedProjects(user, pathList);
		
		
		//Only for Workbench root
		if("".equalsIgnoreCase(targetFolder))
		{
			// The per-user project is named "MyContent_" plus the login name, e.g. user "u1" gives
			// "MyContent_u1". It is added only when its full path and project name are both
			// non-null.
			String userProjectName = "MyContent_" + user.getName();
			Path userProjectPath = FileManager.getProjectPathByName(userProjectName);
			if(userProjectPath.getFullPath()!=null && userProjectPath.getProjectName()!=null)
			{
				pathList.add(userProjectPath);
				// The list is re-sorted by project name only when the personal project was added,
				// so it lands in its sorted position.
				Collections.sort(pathList, Path.PROJECT_NAME_COMPARATOR);
			}
		}
		
		if (pathList == null) 
		{
			LOG.info("Folder List for "+targetFolder+" is empty");
		}
		else
		{ 
			// On the SP5 state updater, shared resources are set to an unknown state for users not
			// logged in to source control. Otherwise the folder state may be refreshed, and items
			// checked out by others are marked.
			if(ResourceStateUpdater.isStateUpdaterVersionSP5())
			{
				//If the user is not logged in to source control,
				//set state of shared resources to unknown
				if(!ContentManagementCommonUtilities.isUserLoggedInSourceControl(user))
				{
					ContentFolderManager.setSharedResourceToUnnkownState(pathList);
				}
				else
				{
					//For any folder, if state check is requested, then get folder state from 
					//DTR and then set state of all objects in the folder and its children
					if(!StringUtil.isNullOrEmpty(targetFolder) && isStateCheckRequiredFromDTR)
					{
						ContentFolderManager.getFolderState(targetFolder, user);
						//If the folder state check has been performed, fetch the updated path list from DB
						pathList = FileManager.getPathList(targetFolder);
						
					}
					
					//Check for resources that are checked out by other users
					ContentFolderManager.checkCheckedOutByOthersStateForResources(pathList, user);
				}
			}
			else
			{
				//If folder is not root, its state is required to be set from DTR.
				if(!StringUtil.isNullOrEmpty(targetFolder))
					ContentFolderManager.getFolderState(pathList, user);
			}
			
			

			int nFiles = pathList.size();
			for (int i = 0; i < nFiles; i++)
			{
				Path thisPath = pathList.get(i);

				// Only web folders requested, skip paths that are not web paths
				if ((showFolderType == 10) && (!thisPath.isWebPath()))
					continue;

				// Only plain folders requested, skip web, meta and mdo paths unless they are roots
				if ((showFolderType == 11) && ((thisPath.isWebPath() || thisPath.isMetaPath() || thisPath.isMDOPath()) && !thisPath.isRoot()))
					continue;
				
				// Only meta paths requested, skip paths that are not meta paths
				else if ((showFolderType == 15) && (!thisPath.isMetaPath()))
					continue;
				
				// Only mdo paths requested, skip paths that are not mdo paths
				else if ((showFolderType == 16) && (!thisPath.isMDOPath()))
					continue;
				
				if (LOG.isDebugEnabled())
					LOG.debug("ProcessFolderList "+ i + ": " + thisPath.toString() + " ");
					
				Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
				
				IllumXmlUtilities.addItem(doc, eRow, "FolderName", thisPath.getPathName());
				IllumXmlUtilities.addItem(doc, eRow, "ParentFolderName", parentPathName);
				IllumXmlUtilities.addItem(doc, eRow, "Path", thisPath.getFullPath());
				IllumXmlUtilities.addItem(doc, eRow, "ParentPath", fullParentPath);
				IllumXmlUtilities.addItem(doc, eRow, "IsWebDir", String.valueOf(thisPath.isWebPath()));
				IllumXmlUtilities.addItem(doc, eRow, "IsMetaDir", String.valueOf(thisPath.isMetaPath()));
				IllumXmlUtilities.addItem(doc, eRow, "IsMDODir", String.valueOf(thisPath.isMDOPath()));
				// Each row runs two count queries, one for child folders and one for child files,
				// so cost grows with the number of listed folders.
				IllumXmlUtilities.addItem(doc, eRow, "ChildFolderCount", PathsDAO.getChildCount(thisPath.getPathId()));
				IllumXmlUtilities.addItem(doc, eRow, "ChildFileCount", FileDAO.getChildCount(thisPath.getPathId()));
				IllumXmlUtilities.addItem(doc, eRow, "RemotePath", thisPath.getRemotePath());
				IllumXmlUtilities.addItem(doc, eRow, "ComponentName", thisPath.getComponentName());
				IllumXmlUtilities.addItem(doc, eRow, "State", thisPath.getState());
				
			}
		}
		if(PERFORMANCE_LOG.isDebugEnabled())
		{
			PERFORMANCE_LOG.debug("END -- CatalogUtilities [GetDBFolderList(String, String, int, User)] -- Time -- " + System.currentTimeMillis());
		}
		return doc;
	}

	/**
	 * Drops paths whose path name exactly equals a project name the user's roles may not see,
	 * keeping the order of the rest. With nothing restricted the same list object is returned, not
	 * a copy. If the restriction lookup fails, an empty list is returned, so nothing is shown.
	 */
	public static List<Path> removeUnauthorizedProjects(User user, List<Path> pathList)
	{
		List<String> unAuthorizedProjects = null;
		try 
		{
			unAuthorizedProjects = ProjectManager.getProjectNotAllowedForRoles(user);
			
			if(unAuthorizedProjects == null || unAuthorizedProjects.isEmpty() )
			{
				return pathList;
			}
		} 
		catch (SQLException SQLe)
		{
			LOG.error("Unable to determine projects not allowed for user " + (user == null ? null : user.getName()), SQLe);
			return new ArrayList<Path>();
		}
		List<Path> finalList = new ArrayList<Path>();
		Iterator<Path> iterator = pathList.iterator();
		Path path = null;
		while(iterator.hasNext())
		{
			path = iterator.next();
			if(!unAuthorizedProjects.contains(path.getPathName()))
			{
				finalList.add(path);
			}
		}
		return finalList;
	}
	
	/**
	 * Same four columns as the flat listing, but the rows cover the whole subtree below
	 * sFolderName, in pre-order; a null name means the root.
	 */
	public static Document GetDBFolderHierarchy(String sFolderName, boolean includeWeb) throws Exception
	{
		if (LOG.isDebugEnabled())
			LOG.debug("GetDBFolderList " + sFolderName);

		// Construct the folder hierarchy document
		Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(), LHUtilFunctions.now());
		Element eRowset = IllumXmlUtilities.addRowset(doc);

		IllumXmlUtilities.addMetaDataItem(doc, eRowset, 
 							"FolderName", "FolderName",	Types.CHAR, 0.0, 1.0);		
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, 
 							"ParentFolderName", "ParentFolderName",	Types.CHAR, 0.0, 1.0);		
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, 
 							"Path", "Path",	Types.CHAR, 0.0, 1.0);		
		IllumXmlUtilities.addMetaDataItem(doc, eRowset, 
 							"ParentPath", "ParentPath",	Types.CHAR, 0.0, 1.0);		

		String targetFolder = "";
		if (sFolderName != null)
			targetFolder = sFolderName;
	
		ProcessFolderHierarchy(doc, eRowset, targetFolder, includeWeb);

		return doc;
	}

	/**
	 * Returns a Document based on {@link com.sap.xmii.common.IllumXmlUtilities#createBasicDocument 
	 * basic document} [metadata] containing a list of files.
	 * <P>The columns [&lt;ColumnInfo&gt;] in the Document are defined as:
	 * <UL>
	 * <LI>ObjectName = the name of the file
	 * <LI>FilePath = folder path
	 * <LI>Type
     * <LI>Created
     * <LI>CreatedBy
     * <LI>Modified = date of last modification
     * <LI>ModifiedBy
	 * </UL> 
	 * 
	 * @param sMask file mask, beginning with "*". e.g. "*.txt" returns all files
	 * with ".txt" extension
	 * @param sFolder the folder to search
	 * @param user the requesting user
	 * @return the generated Document containing the information for the list of files
	 * 
	 * @see com.sap.xmii.sqlj.FileDAO
	 */
	public static Document GenericGetLocalFileList(String sMask, String sFolder, User user) throws Exception
	{
		
		return GenericGetLocalFileList(sMask, sFolder, false, user);
	}

	/**
	 * The folder is resolved once and its files matching sMask are rendered through
	 * GenerateFileListDocument, so columns and read-only handling match the other file listings.
	 */
	public static Document GenericGetLocalFileList(String sMask, String sFolder, boolean trimExtension, User user) throws Exception
	{
		if (LOG.isDebugEnabled())
			LOG.debug("GenericGetLocalFileList (" + sMask + "," + sFolder + ")");

		Path filePath = FileManager.getPath(sFolder);

		Document doc = GenerateFileListDocument(FileManager.getFileList(filePath, sMask), trimExtension, user);
		
		return doc;
	}

	/**
     * gets the new folder to be created
     *
     * @param sClass the parent path used when sFolder has no parent part
     * @param sFolder
     */
	public static String getFullPathForNewFolder(String sClass, String sFolder)
	{		
		// Joins the parent and the name with '/'. Examples: ("p", "a/b") gives "a/b"; ("p", "/b")
		// gives "p/b"; ("p", "b") gives "p/b"; ("p", "a/") gives "a/" with an empty name.
		if (LOG.isDebugEnabled())
			LOG.debug("getPathForNewFolder (" + sClass + ", "+sFolder+")");

		int newPathMarker = sFolder.lastIndexOf("/");
		
		if(LOG.isDebugEnabled())
			LOG.debug("newPathMarker: "+newPathMarker);
		
		String newpathname="";
		String filepath="";
		
		if(newPathMarker>0){
			newpathname = sFolder.substring(newPathMarker+1, sFolder.length());
			filepath = sFolder.substring(0, newPathMarker);
		}
		else if(newPathMarker==0){
			filepath = sClass;
			newpathname = sFolder.substring(newPathMarker+1, sFolder.length());
		}
		else{
			filepath = sClass;
			newpathname = sFolder;
		}
		
		if(LOG.isDebugEnabled())
			LOG.debug("path parts [newpathname: "+newpathname+", filepath: "+filepath+"]");
		
		String fullpath = filepath+"/"+newpathname;
		
		if(LOG.isDebugEnabled())
			LOG.debug("fullpath: "+fullpath);

		return fullpath;
	}

	
	
	/**
     * Gets the parent path of a file.  If the parent path does not
     * exist and <CODE>create</CODE> is <code>true</code>, it will be created.
     *
     * @param sObjectName the object to load
     * @param username the user requesting the operation. This parameter is required if 
     * <CODE>create</CODE> is <code>true</code>, otherwise it may be <CODE>null</CODE>
     * @param create set to <code>true</code> if the path should be created if it does not exist
     * @return the path or null if it could not be found.
     */
	public static Path getPathForFile(String sObjectName, String username, boolean create)
	{
		// Resolves the folder part of sObjectName, e.g. "a/b/c.txt" gives folder "a/b" and a name
		// without '/' gives the root "". The folder is created only when it is missing and create
		// is true. A failed creation is logged and null is returned. The file name is computed
		// only for the debug log.
		if (LOG.isDebugEnabled())
			LOG.debug("getPathForFile (" + sObjectName + ")");

		int filenameMarker = sObjectName.lastIndexOf("/");
		String filename = "";
		String filepath = "";
		if (filenameMarker > -1)
		{
			filename = sObjectName.substring(filenameMarker+1, sObjectName.length());
			filepath = sObjectName.substring(0, filenameMarker);
		}
		else
		{
			// The file is in the root folder
			filepath = "";
			filename = sObjectName;
		}
		
		if (LOG.isDebugEnabled())
			LOG.debug("get path [filename: "+filename+", filepath: "+filepath+"]");

		Path path = FileManager.getPath(filepath);
		
		if (path == null && create)
		{
			try
			{
				// The Path is re-read by the new id so the caller gets the stored object.
				long pathid = FileManager.createPath(filepath,username);
				path = FileManager.getPath(pathid);
			}
			catch(SQLException e)
			{
              LOG.error("Unable to create path " + filepath, e);
			}
		}
		
		return path;
	}
	
	/**
	* Gets the filename without path information.  
	*
	* @param sObjectName the object name
	* 
	* @return the filename e.g. "printjob.png"
	*/
	public static String getFinalName(String sObjectName)
	{
		// With no '/' the marker is -1, so the whole name is returned, the same as getNamePart.
		int filenameMarker = sObjectName.lastIndexOf("/");
		String filename = sObjectName.substring(filenameMarker+1, sObjectName.length());

		return filename;
	}

	/**
	 * Loads a transaction using the {@link TransactionUtilities} interface
	 * 
	 * @param catalog the component catalog
	 * @param sTransactionName the name of the transaction to load
	 * @return the transaction object
	 */
	public static Transaction LocalLoadTransaction(ComponentCatalogManager catalog, String sTransactionName)
	{
		// A mock request to localhost supplies the service connection and user name when no real
		// HTTP request exists. If building it throws, the error is logged and a null request is
		// passed on.
		HttpServletRequest req = null;
		try
		{
			req = new MockHttpServletRequest("http://localhost","UTF-8");
		}
		catch (MalformedURLException e1)
		{
			LOG.error(e1);
		}
		catch (UnsupportedEncodingException e1)
		{
			LOG.error(e1);
		}
		return TransactionUtilities.LocalLoadTransaction(new LocalServiceConnection(req),catalog,sTransactionName, false, SessionHandler.getUsername(req));
	}

	/**
	 * Returns a Document based on {@link com.sap.xmii.common.IllumXmlUtilities#createBasicDocument 
	 * basic document} [metadata] containing the parameters for the specified output parameter.
	 * 
	 * @param sClass the name of the parameter class e.g. "Transaction"
	 * @param sObjectName the object set
	 * @param sName the name of the output parameter to return, or "*" for all outputs
	 * @param conn
	 * @return
	 */
	public static Document GetOutputDetail(ServiceConnection conn, User user, String sClass, String sObjectName, String sName) throws Exception
	{
		// Only "Transaction" is accepted; any other class throws instead of returning an error
		// document. An empty name is treated as "*", which returns all outputs with the extra
		// columns. A named output returns either its XML column definitions or one row describing
		// it. Failures inside the branch become a fatal-error document.
		if (!StringUtil.isNullOrEmpty(sClass) && sClass.equals("Transaction"))
		{
			try
			{
				Map<String,DescribedVariantData> outputs = new HashMap<String,DescribedVariantData>();
				TransactionManager.getTransactionParameters(sObjectName, user, null,outputs);
				
				if(StringUtil.isNullOrEmpty(sName))
					sName = "*";
				
				if(sName.equals("*"))
					return BuildTransactionParameterListDocument(outputs, true, false);
					
				DescribedVariantData targetValue = null;
				// The loop does not stop at the first hit, so if names repeat, the last match in
				// map order wins.
				for(DescribedVariantData value : outputs.values())
				{
					if(value.getName().equals(sName))
					{
						targetValue = value;
					}
				}
				
				Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(), LHUtilFunctions.now());
				Element eRowset = IllumXmlUtilities.addRowset(doc);
				IllumXmlUtilities.addMetaDataItem(doc, eRowset,"ParamName", "ParamName", Types.CHAR, 0.0, 1.0);
				IllumXmlUtilities.addMetaDataItem(doc, eRowset,"ParamDesc", "ParamDesc", Types.CHAR, 0.0, 1.0);
				IllumXmlUtilities.addMetaDataItem(doc, eRowset,"ParamMin", "ParamMin", Types.CHAR, 0.0, 1.0);
				IllumXmlUtilities.addMetaDataItem(doc, eRowset,"ParamMax", "ParamMax", Types.CHAR, 0.0, 1.0);
				IllumXmlUtilities.addMetaDataItem(doc, eRowset,"ParamSQLType", "ParamSQLType", Types.CHAR, 0.0, 1.0);

				// For an XML output, each column found in its value document becomes one row,
				// taken from that column's Name, Description, MinRange, MaxRange and SQLDataType
				// attributes. A value without a document element gives metadata only.
				if(targetValue.getType() == VariantDataTypes.XML)
				{
					Document xmlDocument = targetValue.xmlValue().getDocument();
					
					if(xmlDocument != null && xmlDocument.getDocumentElement() != null)
					{
						NodeList columnList = IllumXmlUtilities.getColumnListFromDocument(xmlDocument);
						int n = columnList.getLength();
						
						for (int i = 0; i < n; i++)
						{
							Element eColumn = (Element)columnList.item(i);
							Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
							
							IllumXmlUtilities.addItem(doc, eRow, "ParamName", eColumn.getAttribute("Name"));
							IllumXmlUtilities.addItem(doc, eRow, "ParamDesc", eColumn.getAttribute("Description"));
							IllumXmlUtilities.addItem(doc, eRow, "ParamMin", eColumn.getAttribute("MinRange"));
							IllumXmlUtilities.addItem(doc, eRow, "ParamMax", eColumn.getAttribute("MaxRange"));
							IllumXmlUtilities.addItem(doc, eRow, "ParamSQLType", eColumn.getAttribute("SQLDataType"));
						}
					}
				}
				else
				{
					Element eRow = IllumXmlUtilities.addRow(doc, eRowset);				
					IllumXmlUtilities.addItem(doc, eRow, "ParamName", targetValue.getName());		
					IllumXmlUtilities.addItem(doc, eRow, "ParamDesc", targetValue.getDescription());
					IllumXmlUtilities.addItem(doc, eRow, "ParamMin", targetValue.getMinimum());
					IllumXmlUtilities.addItem(doc, eRow, "ParamMax", targetValue.getMaximum());
					IllumXmlUtilities.addItem(doc, eRow, "ParamSQLType",targetValue.getSqlType());
				}

				return doc;
			}
			catch (Exception e)
			{
				LOG.error("GetParameterList: " + e.getMessage());
				return BuildErrorResponseDoc(e.getLocalizedMessage());
			}
		}
		else
		{
			throw new Exception("INVALID_CLASS: " + sClass);
		}

	}
	
    /**
     * Renders a non-interactive PDF from the data and template bytes through the PDF document
     * handler and returns the result as a stream.
     */
    public static InputStream generatePDFStream(byte[] data, byte[] template) throws PDFRenderException
    {
        /*------------------------------------------------
        Comment: PDF Adapter wrapper
        ------------------------------------------------*/
        IPDFDocumentHandler pdfDocHandler = PDFDocumentFactory.getDocumentHandler();

        IPDFCreationContext pdfContext = pdfDocHandler.getPDFCreationContext();

        pdfContext.setData(data);
        pdfContext.setTemplate(template);

        pdfContext.setInteractive(false);

        IPDFExecutionEnvironment exeEnv = pdfDocHandler.getExecutionEnvironment();
        boolean enableSSL = false;
        // The HTTPS scheme is set only when the secure connection system property is on; otherwise
        // the execution environment keeps its default scheme.
        enableSSL = SystemPropertyManager.getSystemProperties().getSecureADSConnectionEnabled();
        if(enableSSL){
        	exeEnv.setADSProtocolScheme(PDFADSProtocolScheme.HTTPS);
        }     
        // Rendering happens in execute; a render failure surfaces as the declared
        // PDFRenderException, not as a null stream.
        IPDFDocument pdfDoc = pdfContext.execute(exeEnv);
    
        /*------------------------------------------------
        Comment: Return the PDF as a stream
        ------------------------------------------------*/
        InputStream pdfAsStream = pdfDoc.getPDFAsStream();
        
        return pdfAsStream;
    }

}
