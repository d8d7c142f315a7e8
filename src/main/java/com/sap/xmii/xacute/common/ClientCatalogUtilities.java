/*
 * Builds form-encoded query strings for the server's Catalog, Illuminator, Runner and
 * PropertyAccessServlet endpoints, posts them through a ServiceConnection, and turns the XML
 * Rowsets replies into workbench objects such as file and folder infos, parameter lists, jobs,
 * roles, content maps and connection properties. Nearly every operation follows the same path:
 * append Mode and its parameters, call postServiceConnection to read the whole reply as text,
 * parse it, and look for a fatal error element. It then either throws, returns an error string, or
 * walks the /Rowsets/Rowset/Row elements. A few helpers read and write local files directly, and
 * several methods use the shared HostConnection service connection rather than a passed one. The
 * class holds no mutable state; its only fields are two string constants used by the version
 * requests.
 */
package com.sap.xmii.xacute.common;

import com.sap.lhcommon.common.DescribedVariantData;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.schema.SchemaInfo;
import com.sap.lhcommon.util.Base64Util;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.gui.workbench.components.FileBrowser;
import com.sap.xmii.Illuminator.gui.workbench.core.AbstractFileInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.FileInfoFactory;
import com.sap.xmii.Illuminator.gui.workbench.core.SearchResult;
import com.sap.xmii.Illuminator.gui.workbench.core.UserContentInfo;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchFolder;
import com.sap.xmii.Illuminator.gui.workbench.core.WorkbenchHandle;
import com.sap.xmii.Illuminator.gui.workbench.utils.WorkbenchUtils;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.system.ContentMap;
import com.sap.xmii.Illuminator.util.ContentMapInfo;
import com.sap.xmii.applet.dialogs.ColumnDescribedItem;
import com.sap.xmii.applet.util.UrlBuilder;
import com.sap.xmii.common.ComparatorUtils;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.common.RemoteServiceConnection;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.mdo.core.MDODefinition;
import com.sap.xmii.mdo.utils.MDOUtilities;
import com.sap.xmii.protocol.ResultModel;
import com.sap.xmii.protocol.Table;
import com.sap.xmii.scheduler.Job;
import com.sap.xmii.scheduler.JobState;
import com.sap.xmii.servlet.ContentCatalogUtilities;
import com.sap.xmii.storage.connections.BCConnProperties;
import com.sap.xmii.storage.connections.ConnProperties;
import com.sap.xmii.storage.connections.EJBCallbackConnProperties;
import com.sap.xmii.storage.connections.FTPConnProperties;
import com.sap.xmii.storage.connections.HanaSdaConnProperties;
import com.sap.xmii.storage.connections.JCOConnProperties;
import com.sap.xmii.storage.connections.JMSConnProperties;
import com.sap.xmii.storage.connections.MailConnProperties;
import com.sap.xmii.storage.connections.RemoteConnectionType;
import com.sap.xmii.storage.connections.WASConnProperties;
import com.sap.xmii.storage.credentials.CredentialType;
import com.sap.xmii.system.Path;
import com.sap.xmii.xacute.core.Transaction;
import com.sap.xmii.xacute.properties.SharedPropertyInfo;
import com.sap.xmii.xacute.serviceregistry.ServiceRegistryXMLUtils;
import com.sap.xmii.xacute.serviceregistry.info.ClassificationInfo;
import com.sap.xmii.xacute.serviceregistry.info.PhysicalSystemInfo;
import com.sap.xmii.xacute.serviceregistry.info.ServiceDefinitionInfo;
import com.sap.xmii.xacute.serviceregistry.info.ServiceEndpointInfo;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXParseException;

public class ClientCatalogUtilities
{
    /**
     * Marker searched for in the Message text of the version reply; Version keeps only what
     * follows it.
     */
    private static final String versionPrefix = "Software Version:";
    /**
     * Query posted to the Catalog servlet by both Version and getXMLVersion, which read different
     * elements of the same reply.
     */
    public static final String VERSION_URL = "Mode=Version";

    /**
     * Asks the Catalog servlet to create a folder and reports the outcome as a string. It returns
     * an empty string on success, the server's fatal error text if the reply carries one, or the
     * exception message if posting or parsing fails, so callers test for emptiness instead of
     * catching. A null class omits the Class parameter; the folder path is URL-encoded while the
     * class is appended as given.
     */
    public static String GenericCreateFolder(ServiceConnection conn, String sClass, String sFolder)
    {
        try
        {
            StringBuffer sbURL = new StringBuffer();
            sbURL.append("Mode").append('=').append("CreateFolder");
            if(sClass != null) sbURL.append('&').append("Class").append('=').append(sClass);
            sbURL.append('&').append("Folder").append('=').append(WebUtil.encode(sFolder));

            // Notify
            sbURL.append('&').append(WebServiceConstants.PARAM_NOTIFY).append('=').append(true);

            String content = postServiceConnection(conn, "Catalog", sbURL.toString());
            // The reply is parsed directly rather than through convert, so a server error becomes
            // a returned message instead of an exception.
            Document docnew = XMLHandler.createDocument(content);
            Element eError = IllumXmlUtilities.getFatalErrorFromDocument(docnew);
            if(eError == null)
            {
                return "";
            }
            return XMLHandler.getNodeValue(eError);	
        }
        catch (Exception ex)
        {
            return ex.getMessage();
        }
    }
    
    /**
     * Folder creation for the ReferenceDocument class, with the same string result contract as
     * GenericCreateFolder.
     */
    public static String CreateReferenceDocumentFolder(ServiceConnection conn, String sFolder)
    {
        return GenericCreateFolder(conn, "ReferenceDocument", sFolder);
    }

    // Support for list folders
    private static Document LoadList(ServiceConnection conn, String sMode, String sClass, String sFolder, String sMask)
    {
        // Shared by the List and ListFiles variants: null or empty class, folder and mask are left
        // out of the query, and each present value is URL-encoded. The reply then goes through
        // convert. Any failure, including an empty reply or a server fatal error raised by
        // convert, is logged and turns into null, which ParseFileListDocument later maps to an
        // empty array.
        try
        {
            Document docnew;
            StringBuffer sbURL = new StringBuffer();
            sbURL.append("Mode").append('=').append(sMode);
            if(sClass != null && sClass.length() > 0) sbURL.append('&').append("Class").append('=').append(WebUtil.encode(sClass));
            if(sFolder != null && sFolder.length() > 0) sbURL.append('&').append("Folder").append('=').append(WebUtil.encode(sFolder));
            if((sMask != null) && (sMask.length() > 0)) sbURL.append('&').append("Mask").append('=').append(WebUtil.encode(sMask));
            String content = postServiceConnection(conn, "Catalog", sbURL.toString());
            docnew = convert(content);
            return docnew;
        }
        catch (Exception ex)
        {
            ConsoleLogger.error("Load List Error", ex);
            return null;
        }
    }

	/**
	 * Returns the raw List document for a class and folder, or null on any failure, as LoadList
	 * does.
	 */
	private static Document GenericLoadList(ServiceConnection conn, String sClass, String sFolder, String sMask)
	{
		return LoadList(conn, "List", sClass, sFolder, sMask);
	}
	
	private static Document GenericLoadFileList(ServiceConnection conn, String sClass, String sFolder, String sMask)
	{
		return LoadList(conn, "ListFiles", sClass, sFolder, sMask);
	}

    /**
     * Loads one catalog object as XML. The class is appended unencoded and an empty name omits
     * ObjectName. The reply goes through convert, so an empty reply or a server fatal error
     * surfaces as LHException rather than null.
     */
    public static Document GenericLoad(ServiceConnection conn, String sClass, String sName, boolean isTemporary) throws LHException
    {	
        StringBuffer sbURL = new StringBuffer();
        sbURL.append("Mode").append('=').append("Load");

        sbURL.append('&').append("Class").append('=').append(sClass);
        if((sName != null) && (sName.length() > 0))
            sbURL.append('&').append("ObjectName").append('=').append(WebUtil.encode(sName));

        sbURL.append('&').append("TemporaryFile").append('=').append(isTemporary);

        sbURL.append("&Content-Type=text/xml");
        String content = postServiceConnection(conn, "Catalog", sbURL.toString());
        return convert(content);
    }

    /**
     * Requests an Export of the object and parses the reply without checking for a fatal error, so
     * an error reply is still returned as a document. Any throwable, including an empty reply
     * failing to parse, is logged and yields null.
     */
    public static Document GenericExport(ServiceConnection conn, String sClass, String sName, boolean isTemporary)
    {
        Document docnew = null;
        try
        {
            StringBuffer sbURL = new StringBuffer();
            sbURL.append("Mode").append('=').append("Export");

            sbURL.append('&').append("Class").append('=').append(sClass);
            if((sName != null) && (sName.length() > 0))
                sbURL.append('&').append("ObjectName").append('=').append(WebUtil.encode(sName));

            sbURL.append('&').append("TemporaryFile").append('=').append(isTemporary);

            sbURL.append("&Content-Type=text/xml");
            String content = postServiceConnection(conn, "Catalog", sbURL.toString());
            docnew = XMLHandler.createDocument(content);
        }
        catch (Throwable ex)
        {
            ConsoleLogger.error(ex);
        }
        return docnew;
    }

    /**
     * Non-temporary load; it raises the same exceptions as the four-argument form.
     */
    public static Document GenericLoad(ServiceConnection conn, String sClass, String sName) throws Exception
    {
        return GenericLoad(conn, sClass, sName, false);
    }

    /**** generic load binary routine *********/
    public static String GenericLoadBinary(ServiceConnection conn, String sClass, String sName, boolean isTemporary, boolean isZipped)
    {
        // Posts a LoadBinary request with raw/binary content type and collects the whole reply
        // stream as bytes before decoding it as UTF-8. An empty reply and any failure both give
        // null, so callers cannot tell a missing object from an error. A non-empty reply is
        // returned verbatim, with no XML parsing or fatal error check.
        String result = null;
        try
        {
            StringBuffer sbURL = new StringBuffer();
            sbURL.append("Content-Type=");
            sbURL.append("raw/binary");
            sbURL.append('&');
            sbURL.append("Mode").append('=').append("LoadBinary");
            sbURL.append('&').append("Class").append('=').append(sClass);
            sbURL.append('&').append("ObjectName").append('=').append(WebUtil.encode(sName));
            sbURL.append('&').append("TemporaryFile").append('=').append(isTemporary);
            sbURL.append('&').append("Zipped").append('=').append(isZipped);

            String content = "";
            // Reading the raw stream keeps the reply byte for byte; postServiceConnection would
            // instead rejoin lines with the platform line separator.
            DataInputStream istrm = conn.post("Catalog", sbURL.toString(), null);
            // The reply is read in chunks of up to 16384 bytes until the stream ends.
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] result1 = new byte[16384];
            int n;
            while ((n = istrm.read(result1)) != -1) bos.write(result1, 0, n);
            // Only the bytes actually read are decoded, so an empty reply gives an empty string.
            content = new String(bos.toByteArray(), "UTF-8");

            // An empty string is mapped to null here, so this method never returns an empty
            // string.
            if (!content.equals(""))
                result = content;
        }
        catch (Throwable ex)
        {
            ConsoleLogger.error(ex);
            result = null;
        }
        return result;
    }

    /**
     * Lists files of one class in a folder and turns the rows into file infos. The mode is both
     * the server Mode, for example List or ListFiles, and the switch ParseFileListDocument uses
     * for extension trimming. A failed request gives an empty array, never null.
     */
    public static AbstractFileInfo[] LoadFileList(ServiceConnection conn, String sClass, String sFolder, String sMask, boolean trimExtension, String mode)
    {
        Document docnew;

        // A null folder becomes empty, which LoadList then leaves out of the query, so null and
        // empty send the same request.
        if (sFolder == null){
        	sFolder = "";
        }
        docnew = LoadList(conn, mode, sClass, sFolder, sMask);
        return ParseFileListDocument(docnew, trimExtension, mode);
    }

    /**
     * Builds one AbstractFileInfo per /Rowsets/Rowset/Row. The class is derived from the full
     * ObjectName before any trimming, the folder is reused from FileBrowser when it knows the
     * path, and the display name is trimmed or kept according to trimExtension and mode. Attribute
     * errors on one row are logged and the row is still added; an error outside that inner block
     * stops the loop and returns the rows built so far. A null document gives an empty array.
     */
    public static AbstractFileInfo[] ParseFileListDocument(Document document, boolean trimExtension, String mode)
    {  
        if(document == null) return new AbstractFileInfo[0];
        List<AbstractFileInfo> aItems = new ArrayList<AbstractFileInfo>();
        try 
        {
            Element row;
            NodeList nlObjects = null;
            nlObjects = XMLHandler.selectNodes(document, "/Rowsets/Rowset/Row");
            int nObjects = nlObjects.getLength();

            for (int i = 0; i < nObjects; i++)
            {
                row = (Element) nlObjects.item(i);
                String filename = XMLHandler.getElementValueByTagName(row, "ObjectName");
                // The class is computed here, before the name may lose its extension below, and is
                // passed to FileInfoFactory unchanged.
                String className = FileConstants.getClass(filename);
                String folderPath = XMLHandler.getElementValueByTagName(row, "FilePath");
                // A WorkbenchFolder the browser already holds keeps its project, web and meta
                // flags; an unknown path gets a fresh folder built from the path string alone.
                WorkbenchFolder folder = FileBrowser.getFolder(folderPath);

                if(folder == null){
                	folder = new WorkbenchFolder(folderPath);
                }

                // With trimExtension, every name goes through getFileName unless its extension is
                // XML or XSD (in any case) or there is no extension. Without it, only mode List
                // trims, and then only outside project, web and meta folders; any other mode keeps
                // the full name. For example, with trimExtension a name ending in xsd stays whole.
                if(trimExtension)
                {
                	//for configurations, don't trim extension
                	String ext = FileConstants.getExtension(filename);
                	if(ext != null && !ext.equalsIgnoreCase("XML") && !ext.equalsIgnoreCase("XSD")){
                		filename = FileConstants.getFileName(filename);
                	}
                }else if (mode != null && mode.equals("List")){
					if(folder.isProject()){
						//don't trim extension for project folders
					}else if(folder.isWebFolder() || folder.isMetaFolder()){
						
	                	//don't trim extensions for web & meta folders
					}else{
						//trim extension for all other folders
						filename = FileConstants.getFileName(filename);
					}
				}

                AbstractFileInfo ti = FileInfoFactory.getFileObject(className, folder, filename);
              
              //set the extra file attributes retrieved
              try{
                // Created and Modified go through getTime, which accepts several formats and
                // yields null for empty or unparseable text.
                String sCreated = XMLHandler.getElementValueByTagName(row, "Created");
                ti.setCreated(getTime(sCreated));
                String sModified = XMLHandler.getElementValueByTagName(row, "Modified");
                ti.setModified(getTime(sModified));
                ti.setCreatedBy(XMLHandler.getElementValueByTagName(row, "CreatedBy"));
                ti.setModifiedBy(XMLHandler.getElementValueByTagName(row, "ModifiedBy"));
                
                // A non-empty DcSpecificPath marks the file as shared; an absent or empty one
                // means not shared.
                String dcSpecificPath = XMLHandler.getElementValueByTagName(row, "DcSpecificPath");
                if(StringUtil.isNullOrEmpty(dcSpecificPath)){
                	ti.setShared(false);
                }else{
                	ti.setShared(true);
                }
                
                ti.setCheckedOutBy(XMLHandler.getElementValueByTagName(row, "CheckedOutBy"));
                ti.setVersion(XMLHandler.getElementValueByTagName(row, "Version"));
                // Boolean.parseBoolean gives false for anything but a case-insensitive true,
                // including a missing value.
                ti.setReadOnly(Boolean.parseBoolean(XMLHandler.getElementValueByTagName(row, "ReadOnly")));
                ti.setLockedUsername(XMLHandler.getElementValueByTagName(row, "LockedUsername"));
                
				ti.setState(XMLHandler.getElementValueByTagName(row, "State"));                
              }catch(Exception ex){
                ConsoleLogger.error(ex);
              }              
              // The entry is added even when the attribute block failed, so it appears with
              // whatever attributes were set before the error.
              aItems.add(ti);
            }
        } catch (Exception e) {
          ConsoleLogger.error("GetArrayList: " + e.getMessage(), e);
        }
        return aItems.toArray(new AbstractFileInfo[0]);
    }

    /**
     * Tries each known timestamp form in turn and stops at the first success: ISO style with a
     * literal T, then US month-first, then a plain count of milliseconds. For example, 1000 fails
     * both patterns at their first separator and becomes one second after the epoch. Patterns use
     * the default time zone. Null or empty input returns null quietly, while text that nothing
     * accepts is logged and also returns null.
     */
    private static Date getTime(String sDateTime)
    {
      if(sDateTime == null || sDateTime.length() == 0) return null;
      Date retDate = null;

      //2007-06-15T18:06:13
      try{
        // A new formatter is created per call, so no SimpleDateFormat instance is shared between
        // threads.
        SimpleDateFormat xmlFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        retDate = xmlFormat.parse(sDateTime);
      }catch(Exception ex){retDate = null;}

      //06/25/2007 16:04:49
      if(retDate == null){
        try{
          SimpleDateFormat xmlFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
          retDate = xmlFormat.parse(sDateTime);
        }catch(Exception ex){retDate = null;}
      }

      //milliseconds since the epoch
      if(retDate == null){
        try{
          long val = Long.valueOf(sDateTime);
          retDate = new Date(val);
        }catch(Exception ex){retDate = null;}
      }

      if(retDate == null){
        try{
          SimpleDateFormat xmlFormat = new SimpleDateFormat("yyyy-MM-ddTHH:mm:ss");
          retDate = xmlFormat.parse(sDateTime);
        }catch(Exception ex){retDate = null;}
      }

      if(retDate == null){
        String errorMsg = "Could Not Parse " + sDateTime;
        ConsoleLogger.error(errorMsg);
      }

      return retDate;
    }

    /**
     * Folder listing in ListFileFolders mode that never asks for the state check.
     */
    public static List<WorkbenchFolder> GenericLoadFileFolderList(ServiceConnection conn, String sType,
            String sRootFolder) throws Exception
    {
        return LoadFolderList(conn, "ListFileFolders", sType, sRootFolder ,false);
    }
    
    /**
     * Folder listing in ListFolders mode; the state-check flag is sent as DoStateCheck true or
     * false.
     */
    public static List<WorkbenchFolder> GenericLoadFolderList(ServiceConnection conn, String sType,
            String sRootFolder, boolean isStateCheckRequiredFromDTR) throws Exception
    {
        return LoadFolderList(conn, "ListFolders", sType, sRootFolder ,isStateCheckRequiredFromDTR);
    }

    /**
     * Asks the Illuminator servlet for the target folders on a named server, capped at 9999 rows.
     * A missing server fails with NO_SERVER_DEFINED before any request is sent. Server and folder
     * are trimmed and appended as given, and the reply is parsed with an empty type.
     */
    public static List<WorkbenchFolder> GenericLoadTransactionFolderList(ServiceConnection conn, String server, String folder) throws Exception
    {
        StringBuffer buf = new StringBuffer("Content-Type=text/xml&RowCount=9999&");
        buf.append("Mode").append('=').append("TargetFolderList");
        if(server == null || server.length() == 0){
          throw new LHException("NO_SERVER_DEFINED");
        }
        buf.append("&Server=").append(server.trim());
        if(folder != null && folder.length() > 0){
          buf.append("&Folder=").append(folder.trim());
        }
        String content = postServiceConnection(conn, "Illuminator", buf.toString());
        return ParseFolderListDocument(content, "");
    }

    /**
     * Lists the transactions on a server and falls back to the XacuteConnector server when none is
     * given, instead of failing like the folder variants. Rows become file infos with extensions
     * trimmed, XML and XSD excepted, and with no mode.
     */
    public static AbstractFileInfo[] GenericLoadTransactionList(ServiceConnection conn, String server, String folder) throws Exception
    {
        StringBuffer buf = new StringBuffer("Content-Type=text/xml&RowCount=9999&");
        buf.append("Mode").append('=').append("TransactionList");
        if(server == null || server.length() == 0){
          buf.append("&Server=XacuteConnector");
        }else{
          buf.append("&Server=").append(server.trim());
        }
        if(folder != null && folder.length() > 0){
          buf.append("&Folder=").append(folder.trim());
        }
        String content = postServiceConnection(conn, "Illuminator", buf.toString());
        return ParseFileListDocument(XMLHandler.createDocument(content), true, null);
    }

    /**
     * Same request as GenericLoadTransactionFolderList plus an optional Type filter; an empty
     * folder or type is left out.
     */
    public static List<WorkbenchFolder> GenericLoadTargetFolderList(ServiceConnection conn, String sType, String server, String folder) throws Exception
    {
    	StringBuffer buf = new StringBuffer("Content-Type=text/xml&RowCount=9999&");
    	buf.append("Mode").append('=').append("TargetFolderList");
    	if(server == null || server.length() == 0){
    		throw new LHException("NO_SERVER_DEFINED");
    	}
    	buf.append("&Server=").append(server.trim());
    	if(!StringUtil.isNullOrEmpty(folder)){
    		buf.append("&Folder=").append(folder.trim());
    	}
    	if(!StringUtil.isNullOrEmpty(sType)){
    		buf.append("&Type=").append(sType.trim());
    	}
    	String content = postServiceConnection(conn, "Illuminator", buf.toString());
    	return ParseFolderListDocument(content, "");
    }

    /**
     * Lists the files of an optional class in a folder of a named server. A missing server throws
     * NO_SERVER_DEFINED, and the rows become file infos with extensions trimmed.
     */
    public static AbstractFileInfo[] GenericLoadTargetFileList(ServiceConnection conn, String sClass, String server, String folder) throws Exception
    {
        StringBuffer buf = new StringBuffer("Content-Type=text/xml&RowCount=9999&");
        buf.append("Mode").append('=').append("TargetFileList");
        if(server == null || server.length() == 0){
          throw new LHException("NO_SERVER_DEFINED");
        }
        buf.append("&Server=").append(server.trim());
        if(!StringUtil.isNullOrEmpty(folder)){
        	buf.append("&Folder=").append(folder.trim());
        }
        if(!StringUtil.isNullOrEmpty(sClass)){
        	buf.append("&Class=").append(sClass.trim());
        }
        String content = postServiceConnection(conn, "Illuminator", buf.toString());
        return ParseFileListDocument(XMLHandler.createDocument(content), true, null);
    }

    /**
     * Common request for both folder listings. Type and root folder are URL-encoded and omitted
     * when empty, while DoStateCheck is always sent. ParseFolderListDocument then throws on an
     * empty reply or a server fatal error.
     */
    private static List<WorkbenchFolder> LoadFolderList(ServiceConnection conn, String sMode, String sType,
            String sRootFolder, boolean isStateCheckRequiredFromDTR) throws Exception
    {
        StringBuffer sbURL = new StringBuffer();

        sbURL.append("Mode").append('=').append(sMode);
        if((sType != null) && (sType.length() > 0))
            sbURL.append('&').append("Type").append('=').append(WebUtil.encode(sType));

        if((sRootFolder != null) && (sRootFolder.length() > 0))
            sbURL.append('&').append("Folder").append('=').append(WebUtil.encode(sRootFolder));

        sbURL.append('&').append("DoStateCheck").append('=').append(WebUtil.encode(String.valueOf(isStateCheckRequiredFromDTR)));

        
        String content = postServiceConnection(conn, "Catalog", sbURL.toString());
        return ParseFolderListDocument(content, sType);
    }


    /**
     * Turns each Row into a WorkbenchFolder with its names, paths, child counts and flags. The
     * content must pass convert first, so an empty reply or a fatal error throws. ChildFolderCount
     * and ChildFileCount must be present integers, because Integer.valueOf fails on a missing or
     * non-numeric value and the whole listing fails. The web, meta and MDO flags default to false
     * when their column is missing or empty.
     */
    private static List<WorkbenchFolder> ParseFolderListDocument(String content, String sType) throws Exception
    {
        Document doc = convert(content);
        Element eRow;
        List<WorkbenchFolder> alFolders = new ArrayList<WorkbenchFolder>();
        String sFolder;
        NodeList nlFolders;

        nlFolders = XMLHandler.selectNodes(doc, "/Rowsets/Rowset/Row");

        // A null node list yields an empty folder list with a warning rather than an exception.
        if(nlFolders == null)
        {
            ConsoleLogger.warn("Folder List Is Null");
            return alFolders;
        }

        int nFolders = nlFolders.getLength();

        for(int i = 0; i < nFolders; i++)
        {
          eRow = (Element) nlFolders.item(i);
          sFolder = XMLHandler.getChildElementValueByTagName(eRow, "FolderName");
          String sParentFolder = XMLHandler.getChildElementValueByTagName(eRow, "ParentFolderName");
          String sPath = XMLHandler.getChildElementValueByTagName(eRow, "Path");
          String sParentPath = XMLHandler.getChildElementValueByTagName(eRow, "ParentPath");

  
          int childFolderCount = Integer.valueOf(XMLHandler.getChildElementValueByTagName(eRow, "ChildFolderCount"));
          int childFileCount = Integer.valueOf(XMLHandler.getChildElementValueByTagName(eRow, "ChildFileCount"));

          String sIsWebDir = XMLHandler.getChildElementValueByTagName(eRow, "IsWebDir");
          String sIsMetaDir = XMLHandler.getChildElementValueByTagName(eRow, "IsMetaDir");
          String sIsMDODir = XMLHandler.getChildElementValueByTagName(eRow, "IsMDODir");
          boolean isWebDir = false;
          boolean isMetaDir = false;
          boolean isMDODir = false;
          
          if(sIsWebDir != null && sIsWebDir.length() != 0)
            isWebDir = Boolean.valueOf(sIsWebDir);
          
          if(sIsMetaDir != null && sIsMetaDir.length() != 0)
            isMetaDir = Boolean.valueOf(sIsMetaDir);
          
          if(sIsMDODir != null && sIsMDODir.length() != 0)
            isMDODir = Boolean.valueOf(sIsMDODir);
          
		  // A non-empty RemotePath marks the folder as shared.
		  String dcSpecificPath = XMLHandler.getChildElementValueByTagName(eRow, "RemotePath");
          boolean isShared = !StringUtil.isNullOrEmpty(dcSpecificPath);
          
          // A folder counts as deployed when a ComponentName is present, or otherwise when State
          // reads exactly Deployed. For example, an empty ComponentName with State Deployed still
          // counts, while a lower-case deployed does not.
          String componentname = XMLHandler.getChildElementValueByTagName(eRow, "ComponentName");
          boolean isDeployed = !StringUtil.isNullOrEmpty(componentname);
          String state = XMLHandler.getChildElementValueByTagName(eRow, "State");
  		  if (!isDeployed && !StringUtil.isNullOrEmpty(state) && (state.equals("Deployed"))){
              isDeployed = true;
  		  }
          
          boolean addFolder = true;

          if(isWebDir && alFolders.equals(sType))
            addFolder = false;

          if(addFolder)
            alFolders.add(new WorkbenchFolder(sFolder, sParentFolder, sPath, sParentPath,
                isWebDir, isMetaDir, isMDODir,childFolderCount,childFileCount,isShared, isDeployed, state));
        }
        return alFolders;
    }

  /**
   * Posts a Search request in which class and folder are optional and encoded, and the name is
   * always sent encoded. The reply must pass convert, so an empty reply or a server error throws.
   */
  public static Document GenericSearch(ServiceConnection conn, String sClass, String fileName, String sFolderName) throws Exception
  {
    StringBuffer sbURL = new StringBuffer();

    sbURL.append("Mode").append('=').append("Search");
    
    if((sClass != null) && (sClass.length() > 0))
      sbURL.append('&').append("Class").append('=').append(WebUtil.encode(sClass));
    
    if ((sFolderName != null) && (sFolderName.length() > 0))
    {
	  sbURL.append('&').append("Folder").append('=').append(WebUtil.encode(sFolderName));
    }
    sbURL.append('&').append("ObjectName").append('=').append(WebUtil.encode(fileName));

    String content = postServiceConnection(conn, "Catalog", sbURL.toString());
    return convert(content);
  }

  /**
   * Runs GenericSearch on the shared HostConnection and maps each Row's ObjectName, FilePath and
   * Type into a SearchResult, in document order. A null document gives an empty list, and errors
   * from the search propagate.
   */
  public static List<SearchResult> GetSearchResults(String sClass, String fileName, String sRootFolder) 
      throws Exception 
  {
    List<SearchResult> results = new ArrayList<SearchResult>();
    
    Document doc = GenericSearch(HostConnection.getServiceConnection(), sClass, fileName, sRootFolder);
    
    if(doc != null)
    {
    	Element eRow;
        NodeList searchResults;
        
        searchResults = XMLHandler.selectNodes(doc, "/Rowsets/Rowset/Row");
        
        int nFolders = searchResults.getLength();
    	
        for(int i = 0; i < nFolders; i++)
    	{
    		eRow = (Element)searchResults.item(i);
    	    String sObjectName =
                XMLHandler.getChildElementValueByTagName(eRow, "ObjectName");
    	    String sPath =
                XMLHandler.getChildElementValueByTagName(eRow, "FilePath");
    	    String sType =
                XMLHandler.getChildElementValueByTagName(eRow, "Type");
    	    
    	    results.add(new SearchResult(sObjectName, sPath, sType));
    	}
    }
    
    return results;
  }

	/**
	 * Serializes the document and saves it as a non-temporary, uncompressed object.
	 */
	public static void GenericSave(ServiceConnection conn, String sClass, String sName, Document doc)
		throws LHException
	{
		GenericSave(conn, sClass, sName, XMLHandler.outputXMLDoc(doc), false, false);
	}
	
	/**
	 * String-content variant with the same non-temporary, uncompressed defaults.
	 */
	public static void GenericSave(ServiceConnection conn, String sClass, String sName, String content)
		throws LHException
	{
		GenericSave(conn, sClass, sName, content, false, false);
	}
	
	/**
	 * Sends the whole content URL-encoded inside the query as a Save request with notify set. An
	 * empty reply or a fatal error throws its LHException unchanged. Any other failure, including
	 * one during encoding, is wrapped as ERROR_ON_SAVE.
	 */
	public static void GenericSave(ServiceConnection conn, String sClass, String sName, String content, boolean isTemporary, boolean shouldCompress)
		throws LHException
	{
		try 
		{
			String targetContent = "";
			targetContent = WebUtil.encode(content);
			StringBuffer sbContent = new StringBuffer();
			sbContent.append("Mode").append('=').append("Save");
			sbContent.append('&').append("Class").append('=').append(sClass);
			if ((sName != null) && (sName.length() > 0))
				sbContent.append('&').append("ObjectName").append('=').append(WebUtil.encode(sName));
			sbContent.append('&').append("Content").append('=').append(targetContent);
			sbContent.append('&').append("TemporaryFile").append('=').append(isTemporary);
			sbContent.append('&').append("Zipped").append('=').append(shouldCompress);
			sbContent.append('&').append("notify").append('=').append("true");

			String sDoc = postServiceConnection(conn, "Catalog", sbContent.toString());
			// The parsed document is discarded; the call is there for the exceptions convert
			// raises.
			convert(sDoc);
		}
		catch (LHException ex0) 
		{
			throw ex0;
		} 
		catch (Throwable t) 
		{
			throw new LHException("ERROR_ON_SAVE", t);
		}
	}

    /**** generic save binary routine *********/
    public static String GenericSaveBinary(ServiceConnection serviceConnection, String sClass, String sName, String content)
    {
    	// Non-temporary, uncompressed binary save.
    	return GenericSaveBinary(serviceConnection, sClass, sName, content, false, false);
    }
    /**
     * Saves already-encoded content as a SaveBinary request, URL-encoding it once more for the
     * query, and posts it through HostConnection's service connection. It returns an empty string
     * on success, the fatal error text from the reply, or a composed message naming class and
     * object when anything throws, so callers check for an empty result.
     */
    public static String GenericSaveBinary(ServiceConnection serviceConnection, String sClass, String sName, String sEncodedContent, boolean isTemporary, boolean shouldCompress)
    {
        String result = null;

        try
        {
            String targetContent = WebUtil.encode(sEncodedContent);
            StringBuffer sbContent = new StringBuffer();
            sbContent.append("Content-Type").append('=').append("raw/binary").append('&');
            sbContent.append("Mode").append('=').append("SaveBinary");
            if(sClass != null && sClass.length() > 0)
            	sbContent.append('&').append("Class").append('=').append(sClass);
	        sbContent.append('&').append("ObjectName").append('=').append(WebUtil.encode(sName));
	        sbContent.append('&').append("Content").append('=').append(targetContent);
	        sbContent.append('&').append("TemporaryFile").append('=').append(isTemporary);
	        sbContent.append('&').append("notify").append('=').append("true");

            String sDoc = postServiceConnection(HostConnection.getServiceConnection(), "Catalog", sbContent.toString());
            Document docnew = XMLHandler.createDocument(sDoc);
            Element eError = IllumXmlUtilities.getFatalErrorFromDocument(docnew);
            if(eError == null)
            {
                result = "";
            }
            else
            {
                result = XMLHandler.getNodeValue(eError);	
            }
        }
        catch(Throwable ex)
        {
            result = "Error Saving Binary Object " + sClass + "/" + sName + ": " + ex.getMessage();
            ConsoleLogger.error(result);
        }

        return result;
    }
    
    /**** generic import routine *********/
    public static String GenericImport(ServiceConnection serviceConnection, String sClass, String sName, String sEncodedContent, boolean isTemporary, boolean shouldCompress)
    {
        // Same request shape and result contract as GenericSaveBinary but with Mode Import. The
        // request is posted on HostConnection's service connection and returns an empty string on
        // success, or the fatal error text or a composed error message otherwise.
        String result = null;

        try
        {
            String targetContent = WebUtil.encode(sEncodedContent);
            StringBuffer sbContent = new StringBuffer();
            sbContent.append("Content-Type").append('=').append("raw/binary").append('&');
            sbContent.append("Mode").append('=').append("Import");
            if(sClass != null && sClass.length() > 0)
            	sbContent.append('&').append("Class").append('=').append(sClass);
	        sbContent.append('&').append("ObjectName").append('=').append(WebUtil.encode(sName));
	        sbContent.append('&').append("Content").append('=').append(targetContent);
	        sbContent.append('&').append("TemporaryFile").append('=').append(isTemporary);
	        sbContent.append('&').append("notify").append('=').append("true");

            String sDoc = postServiceConnection(HostConnection.getServiceConnection(), "Catalog", sbContent.toString());
            Document docnew = XMLHandler.createDocument(sDoc);
            Element eError = IllumXmlUtilities.getFatalErrorFromDocument(docnew);
            if(eError == null)
            {
                result = "";
            }
            else
            {
                result = XMLHandler.getNodeValue(eError);	
            }
        }
        catch(Throwable ex)
        {
            result = "Error Saving Binary Object " + sClass + "/" + sName + ": " + ex.getMessage();
            ConsoleLogger.error(result);
        }

        return result;
    }

    /**
     * Deletes a non-temporary object through the shared HostConnection.
     */
    public static String GenericDelete(String sClass, String sName)
    {
        return GenericDelete(HostConnection.getServiceConnection(), sClass, sName, false);
    }

    /**
     * Posts a Delete request in which the class is omitted when empty and appended unencoded, and
     * the name is encoded. convert turns an empty reply or a fatal error into an exception, which
     * is caught with everything else. The method therefore returns an empty string on success and
     * the exception message on any failure, logging the class and name.
     */
    public static String GenericDelete(ServiceConnection conn, String sClass, String sName, boolean isTemporary)
    {
        try
        {
            StringBuffer sbContent = new StringBuffer();
            sbContent.append("Mode").append('=').append("Delete");
            if ((sClass != null) && (sClass.length() > 0))
                sbContent.append('&').append("Class").append('=').append(sClass);
            sbContent.append('&').append("ObjectName").append('=').append(WebUtil.encode(sName));
            sbContent.append('&').append("TemporaryFile").append('=').append(isTemporary);
            String sDoc = postServiceConnection(conn, "Catalog", sbContent.toString());

            convert(sDoc);
            return "";
        }
        catch (Throwable ex)
        {
            String deleteMsg = "Error Deleting Object " + sClass + "/" + sName + ": " + ex.getMessage();
            ConsoleLogger.error(deleteMsg);
            return ex.getMessage();
        }
    }

    /**
     * Non-temporary folder delete.
     */
    public static String GenericDeleteFolder(ServiceConnection conn, String sClass, String sName)
    {
        return GenericDeleteFolder(conn, sClass, sName, false);
    }
    
    /**
     * DeleteFolder request. Unlike GenericDelete, an LHException, which convert raises for an
     * empty reply or a server fatal error, escapes to the caller. Other failures are logged and
     * returned as their message, and success returns an empty string.
     */
    public static String GenericDeleteFolder(ServiceConnection conn, String sClass, String sName, boolean isTemporary)
    {
        try
        {
            StringBuffer sbContent = new StringBuffer();
            sbContent.append("Mode").append('=').append("DeleteFolder");
            sbContent.append('&').append("Class").append('=').append(sClass);
            sbContent.append('&').append("ObjectName").append('=').append(WebUtil.encode(sName));
            sbContent.append('&').append("TemporaryFile").append('=').append(isTemporary);
            String sDoc = postServiceConnection(conn, "Catalog", sbContent.toString());
            convert(sDoc);
            return "";
		}
		catch (LHException ex) 
		{
			throw ex;    	
		}
        catch (Throwable ex)
        {
            String deleteMsg = "Error Deleting Object " + sClass + "/" + sName + ": " + ex.getMessage();
            ConsoleLogger.error(deleteMsg);
            return ex.getMessage();
        }
    }
    
    /**
     * Deletes several objects in one BatchDelete request built from pre-joined class and name
     * strings. When both are empty nothing is sent and an empty string comes back. Server errors
     * raised by convert propagate as LHException, while other failures return their message.
     */
    public static String GenericBatchDelete(String sClasses, String sNames, boolean isTemporary)
    {
    	if(StringUtil.isNullOrEmpty(sClasses) && StringUtil.isNullOrEmpty(sNames))
    		return "";
    	
    	try
        {
    		StringBuffer sbContent = new StringBuffer();
            sbContent.append("Mode").append('=').append("BatchDelete");
            sbContent.append('&').append("Class").append('=').append(sClasses);
            sbContent.append('&').append("ObjectName").append('=').append(WebUtil.encode(sNames));
            sbContent.append('&').append("TemporaryFile").append('=').append(isTemporary);
            String sDoc = postServiceConnection(HostConnection.getServiceConnection(), "Catalog", sbContent.toString());
            convert(sDoc);
            return "";
		}
		catch (LHException ex) 
		{
			throw ex;    	
		}
        catch (Throwable ex)
        {
            String deleteMsg = "Error Deleting Object " + sNames.toString() + ": " + ex.getMessage();
            ConsoleLogger.error(deleteMsg);
            return ex.getMessage();
        }
    }

    /**
     * Joins the class and name arrays with commas, so {A, B} becomes A,B, and sends both lists
     * encoded in one DeleteFolder request on HostConnection's connection. A null array sends an
     * empty list. Success returns an empty string, a fatal error in the reply returns its text,
     * and any exception returns its message.
     */
    public static String GenericBatchDelete(String[] sClass, String[] sNames, boolean isTemporary)
    {
        try
        {
        	int n;
            StringBuffer classListBuffer = new StringBuffer();
        	if(sClass != null)
        	{
	        	n = sClass.length;
	        	for(int i = 0; i < n; i++)
	        	{
	        		// A comma goes before every element but the first, so the joined list has no
	        		// leading or trailing separator.
	        		if(i > 0)
	        			classListBuffer.append(",");
	        		classListBuffer.append(sClass[i]);
	        	}
        	}
        
            StringBuffer nameListBuffer = new StringBuffer();
            if(sNames != null)
            {
	        	n = sNames.length;
	        	for(int i = 0; i < n; i++)
	        	{
	        		if(i > 0)
	        			nameListBuffer.append(",");
	        		nameListBuffer.append(sNames[i]);
	        	}
            }
        	
            StringBuffer sbContent = new StringBuffer();
            sbContent.append("Mode").append('=').append("DeleteFolder");
            sbContent.append('&').append("Class").append('=').append(WebUtil.encode(classListBuffer.toString()));
            sbContent.append('&').append("ObjectName").append('=').append(WebUtil.encode(nameListBuffer.toString()));
            sbContent.append('&').append("TemporaryFile").append('=').append(isTemporary);
            String sDoc = postServiceConnection(HostConnection.getServiceConnection(), "Catalog", sbContent.toString());

            Document docnew = XMLHandler.createDocument(sDoc);
            Element eError = IllumXmlUtilities.getFatalErrorFromDocument(docnew);
            if(eError == null) return "";
            return XMLHandler.getNodeValue(eError);	
        }
        catch (Throwable ex)
        {
            String deleteMsg = "Error Deleting Object " + sClass + "/" + sNames.toString() + ": " + ex.getMessage();
            ConsoleLogger.error(deleteMsg);
            return ex.getMessage();
        }
    }

    /**
     * Lists the inputs of a transaction with extra columns shown. A fatal error in the reply and
     * any exception both yield null, so callers get no document rather than an error and the cause
     * appears only in the log.
     */
    public static Document LoadTransactionInputList(ServiceConnection conn, String sTransaction)
    {
        try
        {
            StringBuffer sbURL = new StringBuffer();
            sbURL.append("Mode").append('=').append("ListInputs");
            sbURL.append('&').append("Class").append('=').append("Transaction");
            sbURL.append('&').append("ObjectName").append('=').append(WebUtil.encode(sTransaction));

            sbURL.append('&').append("ShowExtraColumns").append('=').append(true);

    		String sDoc = postServiceConnection(conn, "Catalog", sbURL.toString());
    		Document doc = XMLHandler.createDocument(sDoc);
    		Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
    		if(eError != null)
    		{
    			return null;
    		}
    		else
    		{
		    return doc;
    		}
        }
        catch (Exception ex)
        {
            ConsoleLogger.error("LoadTransactionInputList error: " + ex.getMessage());
            return null;
        }
    }

    /** The output list dialog call**/
    public static Document LoadTransactionOutputList(ServiceConnection conn, String sTransaction)
    {
        // Output counterpart of LoadTransactionInputList, with the same null-on-error contract.
        try
        {
            StringBuffer sbURL = new StringBuffer();
            sbURL.append("Mode").append('=').append("ListOutputs");
            sbURL.append('&').append("Class").append('=').append("Transaction");
            sbURL.append('&').append("ObjectName").append('=').append(WebUtil.encode(sTransaction));

            sbURL.append('&').append("ShowExtraColumns").append('=').append(true);

    		String sDoc = postServiceConnection(conn, "Catalog", sbURL.toString());
    		Document doc = XMLHandler.createDocument(sDoc);
    		Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
    		if(eError != null)
    		{
    			return null;
    		}
    		else
    		{
		    return doc;
    		}
        }
        catch (Exception ex)
        {
            String msg = "LoadTransactionOutputList error: " + ex.getMessage();
            ConsoleLogger.error(msg);
            return null;
        }
    }

    /**
     * Executes the transaction synchronously and reads the column metadata of its result rowset,
     * not the declared outputs. Errors from execution are logged and rethrown.
     */
    public static List<ColumnDescribedItem> GetExecTransactionOutputList(ServiceConnection conn, String sTransaction, String sOutputParameter) throws Exception
	{
        try
        {
            Document docnew = ExecuteTransaction(conn, sTransaction, sOutputParameter);
            return GetExecTransactionOutputList(docnew);
        }
        catch (Exception e)
        {
            ConsoleLogger.error("GetTransactionOutputList: " + e.getMessage());
			throw e;
        }
	}

	/** The specific transaction output dialog **/
	public static List<ColumnDescribedItem> GetSpecificTransactionOutput(ServiceConnection conn, String sTransaction, String sOutputParameter) throws Exception
	{
		// Asks the catalog for the detail of one named output parameter and returns it as a
		// parameter list. An empty reply, an unparseable reply and a fatal error each become an
		// Exception with its own message; all of them are logged and rethrown.
		try
		{
      		StringBuffer sbURL = new StringBuffer();
			sbURL.append("Mode").append('=').append("GetOutputDetail");
			sbURL.append('&').append("Class").append('=').append("Transaction");
			sbURL.append('&').append("ObjectName").append('=').append(WebUtil.encode(sTransaction));
			sbURL.append('&').append("OutputParameter").append('=').append(WebUtil.encode(sOutputParameter));
    		String sDoc = postServiceConnection(conn, "Catalog", sbURL.toString());
			if(StringUtil.isNullOrEmpty(sDoc))
			{
				throw new Exception("No Output Document Found");
			}
			Document doc = null;
			try{
                doc = XMLHandler.createDocument(sDoc);
			}catch(org.xml.sax.SAXParseException ex){
				ConsoleLogger.error(ex);
				throw new Exception("Could Not Parse Output Document");
			}
			Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
			if(eError != null)
			{
				throw new Exception(XMLHandler.getNodeValue(eError));
			}
			else
		        {
			    return ClientCatalogUtilities.GetTransactionParameterList(doc);
            }
        }
        catch (Exception e)
        {
            ConsoleLogger.error("GetTransactionOutputList: " + e.getMessage());
            throw e;
        }
	}

    /**
     * Runs the transaction through the Runner servlet with IsAsync false, on HostConnection's
     * service connection. An empty output parameter sends * so that the reply carries every
     * output; otherwise the named output is sent encoded. A fatal error in the reply is thrown
     * with its text.
     */
    private static Document ExecuteTransaction(ServiceConnection conn, String transaction, String sOutputParameter) throws Exception
    {
		StringBuffer sbContent = new StringBuffer();
        sbContent.append("Transaction").append('=').append(WebUtil.encode(transaction));
        sbContent.append('&').append("IsAsync").append('=').append(false);
 		if(StringUtil.isNullOrEmpty(sOutputParameter))
		{
			sbContent.append('&').append("OutputParameter").append('=').append("*");
		}
		else
		{
			sbContent.append('&').append("OutputParameter").append('=').append(WebUtil.encode(sOutputParameter));
		}
        String sDoc = postServiceConnection(HostConnection.getServiceConnection(), "Runner", sbContent.toString());
		Document docnew = XMLHandler.createDocument(sDoc);
        Element eError = IllumXmlUtilities.getFatalErrorFromDocument(docnew);
        if(eError == null)
        {
        	return docnew;
        }
        else
        {
        	throw new Exception(XMLHandler.getNodeValue(eError));
        }
    }

    /**
     * Reads the name, description, range and SQL type attributes of each
     * /Rowsets/Rowset/Columns/Column. A missing attribute comes back from DOM getAttribute as an
     * empty string, and the value is always empty. A null document gives an empty list.
     */
    public static List<ColumnDescribedItem> GetExecTransactionOutputList(Document docnew)
	{
        List<ColumnDescribedItem> aItems = new ArrayList<ColumnDescribedItem>();
        
        if(docnew != null)
        {
            NodeList nlParams = XMLHandler.selectNodes(docnew, "/Rowsets/Rowset/Columns/Column");
            int nParams = nlParams.getLength();
            for(int i = 0; i < nParams; i++)
            {
                Element eRow = (Element) nlParams.item(i);
                String sName = eRow.getAttribute("Name");
                String sDesc = eRow.getAttribute("Description");
                String sMin = eRow.getAttribute("MinRange");
                String sMax = eRow.getAttribute("MaxRange");
                String sSQLType = eRow.getAttribute("SQLDataType");

                ColumnDescribedItem item = new ColumnDescribedItem(sName, sDesc, sMin, sMax, sSQLType, "");
                aItems.add(item);
            }
        }

        return aItems;
	}

	/**
	 * LoadTransactionOutputList returns null on any error, so a failed request here gives an empty
	 * list rather than an exception.
	 */
	public static List<ColumnDescribedItem> GetTransactionOutputList(ServiceConnection conn, String sTransaction) throws Exception
	{
        try
        {
            Document docnew = LoadTransactionOutputList(conn, sTransaction);
            return GetTransactionParameterList(docnew);
        }
        catch (Exception e)
        {
            ConsoleLogger.error("GetTransactionOutputList: " + e.getMessage());
			throw e;
        }
	}

	/**
	 * Input counterpart; a failed request likewise gives an empty list.
	 */
	public static List<ColumnDescribedItem> GetTransactionInputList(ServiceConnection conn, String sTransaction) throws Exception
	{
        try
        {
            Document docnew = LoadTransactionInputList(conn, sTransaction);
            return GetTransactionParameterList(docnew);
        }
        catch (Exception e)
        {
            ConsoleLogger.error("GetTransactionOutputList: " + e.getMessage());
			throw e;
        }
	}

	/**
	 * Maps each Row's ParamName, ParamDesc, ParamMin, ParamMax, ParamSQLType and ParamValue child
	 * elements to a ColumnDescribedItem, in document order. A null document gives an empty list.
	 */
	public static List<ColumnDescribedItem> GetTransactionParameterList(Document docnew)
	{
        List<ColumnDescribedItem> aItems = new ArrayList<ColumnDescribedItem>();

        if(docnew != null)
        {
            NodeList nlParams = XMLHandler.selectNodes(docnew, "/Rowsets/Rowset/Row");
            int nParams = nlParams.getLength();
            for(int i = 0; i < nParams; i++)
            {
                Element eRow = (Element) nlParams.item(i);
                String sName = XMLHandler.getChildElementValueByTagName(eRow, "ParamName");
                String sDesc = XMLHandler.getChildElementValueByTagName(eRow, "ParamDesc");
                String sMin = XMLHandler.getChildElementValueByTagName(eRow, "ParamMin");
                String sMax = XMLHandler.getChildElementValueByTagName(eRow, "ParamMax");
                String sSQLType = XMLHandler.getChildElementValueByTagName(eRow, "ParamSQLType");
                String sParamValue = XMLHandler.getChildElementValueByTagName(eRow, "ParamValue");

                ColumnDescribedItem item = new ColumnDescribedItem(sName, sDesc, sMin, sMax, sSQLType, sParamValue);
                aItems.add(item);
            }
        }

        return aItems;
	}

    /**
     * Lists the elements of a reference schema by posting ListInputs for the ReferenceSchema
     * class. Any failure, a fatal error in the reply included, is logged and rethrown as an
     * LHException whose message starts with LoadSchemaElementList error.
     */
    public static Document LoadSchemaElementList(ServiceConnection conn, String sSchema) throws Exception
    {
		try
		{
			StringBuffer sbURL = new StringBuffer();
			sbURL.append("Mode").append('=').append("ListInputs");
			sbURL.append('&').append("Class").append('=').append("ReferenceSchema");
			sbURL.append('&').append("ObjectName").append('=').append(WebUtil.encode(sSchema));
			String sDoc = postServiceConnection(conn, "Catalog", sbURL.toString());
			Document doc = XMLHandler.createDocument(sDoc);
			Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
			if(eError != null)
			{
				throw new LHException(XMLHandler.getNodeValue(eError));
			}
			else
			{
				return doc;
			}
		}
		catch (Exception ex)
		{
			String msg = "LoadSchemaElementList error: " + ex.getMessage();
			ConsoleLogger.error(msg, ex);
			throw new LHException(msg, ex);
		}
    }
    
	/**
	 * Sends the same request as LoadSchemaElementList, but reads targetNamespace and
	 * defaultNamespace from the root element, which are empty strings when absent. It also
	 * collects the ParamName texts in document order, unsorted. Failures are wrapped with a
	 * loadSchemaInfo error prefix.
	 */
	public static SchemaInfo loadSchemaInfo(ServiceConnection conn, String sSchema) throws Exception {
		try {
			StringBuffer sbURL = new StringBuffer();
			sbURL.append("Mode").append('=')
					.append("ListInputs");
			sbURL.append('&').append("Class")
					.append('=').append("ReferenceSchema");
			sbURL.append('&').append("ObjectName")
					.append('=').append(WebUtil.encode(sSchema));
			String sDoc = postServiceConnection(conn, "Catalog", sbURL.toString());
			Document doc = XMLHandler.createDocument(sDoc);
			Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
			if (eError != null) {
				throw new LHException(XMLHandler.getNodeValue(eError));
			} else {
				String targetNamespace = doc.getDocumentElement().getAttribute("targetNamespace");
				String defaultNamespace = doc.getDocumentElement().getAttribute("defaultNamespace");
				ArrayList<String> elements = new ArrayList<String>();
			    NodeList nlParams = XMLHandler.selectNodes(doc, "/Rowsets/Rowset/Row/ParamName");
    		    for(int i=0; i < nlParams.getLength(); i++ ){
        		    Element param = (Element) nlParams.item(i);
        		    elements.add(XMLHandler.getNodeValue(param));
          		}
				return new SchemaInfo(targetNamespace, defaultNamespace, elements);
			}

		} catch (Exception ex) {
			String msg = "loadSchemaInfo error: " + ex.getMessage();
			ConsoleLogger.error(msg, ex);
			throw new LHException(msg, ex);
		}
	}

    /**
     * Adds Type SchemaElementType to the ListInputs request; error handling matches
     * LoadSchemaElementList, including its message prefix.
     */
    public static Document LoadSchemaElementTypeList(ServiceConnection conn, String sSchema) throws Exception
    {
		try
		{
			StringBuffer sbURL = new StringBuffer();
			sbURL.append("Mode").append('=').append("ListInputs");
			sbURL.append('&').append("Class").append('=').append("ReferenceSchema");
			sbURL.append('&').append("ObjectName").append('=').append(WebUtil.encode(sSchema));
			sbURL.append('&').append("Type").append('=').append("SchemaElementType");
			String sDoc = postServiceConnection(conn, "Catalog", sbURL.toString());
			Document doc = XMLHandler.createDocument(sDoc);
			Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
			if(eError != null)
			{
				throw new LHException(XMLHandler.getNodeValue(eError));
			}
			else
			{
				return doc;
			}
		}
		catch (Exception ex)
		{
			String msg = "LoadSchemaElementList error: " + ex.getMessage();
			ConsoleLogger.error(msg, ex);
			throw new LHException(msg, ex);
		}
    }

    /**
     * Element names from LoadSchemaElementList, sorted in natural string order. Errors from the
     * load propagate.
     */
    public static ArrayList<String> GetSchemaElementList(ServiceConnection conn, String sSchema) throws Exception
    {
        ArrayList<String> aItems = new ArrayList<String>();

		Document docnew = LoadSchemaElementList(conn, sSchema);

		if(docnew != null)
		{
		    NodeList nlParams = XMLHandler.selectNodes(docnew, "/Rowsets/Rowset/Row/ParamName");
		    int nParams = nlParams.getLength();
		    for(int i = 0; i < nParams; i++)
		    {
				Element eRow = (Element) nlParams.item(i);
				aItems.add(XMLHandler.getNodeValue(eRow));
		    }
		}

		Collections.sort(aItems);

        return aItems;
    }

    /**
     * Element type names, collected and sorted the same way.
     */
    public static ArrayList<String> GetSchemaElementTypeList(ServiceConnection conn, String sSchema) throws Exception
    {
        ArrayList<String> aItems = new ArrayList<String>();

		Document docnew = LoadSchemaElementTypeList(conn, sSchema);

		if(docnew != null)
		{
		    NodeList nlParams = XMLHandler.selectNodes(docnew, "/Rowsets/Rowset/Row/ParamName");
		    int nParams = nlParams.getLength();
		    for(int i = 0; i < nParams; i++)
		    {
				Element eRow = (Element) nlParams.item(i);
				aItems.add(XMLHandler.getNodeValue(eRow));
		    }
		}

		Collections.sort(aItems);

        return aItems;
    }

    /**
     * Loads one element of a reference schema, or sends no ElementName when none is given. An
     * empty reply or a parse failure throws COULD_NOT_LOAD_XML, and a fatal error with text throws
     * that text. A fatal error element with empty text still returns the document. Other failures
     * are wrapped with a LoadSchemaElement error prefix.
     */
    public static Document LoadSchemaElement(ServiceConnection conn, String sSchema, String sElement) throws Exception
    {
    	try
    	{
    		StringBuffer sbURL = new StringBuffer();
    		sbURL.append("Mode").append('=').append("LoadSchemaElement");
    		sbURL.append('&').append("Class").append('=').append("ReferenceSchema");
    		sbURL.append('&').append("ObjectName").append('=').append(WebUtil.encode(sSchema));

    		if((sElement != null) && (sElement.length() > 0))
    			sbURL.append('&').append("ElementName").append('=').append(WebUtil.encode(sElement));
                String sDoc = postServiceConnection(conn, "Catalog", sbURL.toString());

    		if((sDoc == null) || (sDoc.length() == 0))
    		{
    			throw new LHException("COULD_NOT_LOAD_XML");
    		}

			Document doc = XMLHandler.createDocument(sDoc);
			Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
			if(eError == null)
			{
				return doc;
			}
			else
			{
				String errorText = XMLHandler.getNodeValue(eError);
		
				if(!StringUtil.isNullOrEmpty(errorText))
				{
					throw new LHException(errorText);
				}
				else
				{
					return doc;
				}
			}
    	}
    	catch (SAXParseException ex)
    	{
    		// This exception is thrown from a catch clause, so the sibling LHException handler
    		// below does not see it and nothing is logged for parse failures.
    		throw new LHException("COULD_NOT_LOAD_XML", ex);
    	}
    	catch (LHException ex)
        {
            ConsoleLogger.error("LoadSchemaElement: ", ex);
			throw ex;
        }
    	catch (Exception ex)
    	{
    		String msg = "LoadSchemaElement error: " + ex.getMessage();
    		ConsoleLogger.error(msg, ex);
    		throw new LHException(msg, ex);
    	}
    }

    /**
     * Fetches all roles from the SystemInfo service through the Illuminator servlet, up to 1000
     * rows. Any failure, including a fatal error in the reply, is logged and leaves the list empty
     * or partly filled. The result is sorted with keysComparator in every case.
     */
    public static List<String> GetRoleList()
    {
        List<String> alRoles = new ArrayList<String>();
        StringBuffer sbQuery = new StringBuffer();
        Document doc = null;
        try
        {
        	sbQuery.append("Service").append("=SystemInfo&").append("Mode").append("=RoleList&RowCount=1000");
            sbQuery.append('&').append("Content-Type").append('=').append(WebUtil.encode("text/xml"));
            String sDoc = ClientCatalogUtilities.postServiceConnection (HostConnection.getServiceConnection(), "Illuminator", sbQuery.toString());
            doc = XMLHandler.createDocument(sDoc);
            Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
            if(eError == null)
            {
                NodeList nlObjects = null;
                nlObjects = XMLHandler.selectNodes(doc, "/Rowsets/Rowset/Row/Role");
                int nObjects = nlObjects.getLength();
                for(int i = 0; i < nObjects; i++)
                {
                  Element tran = (Element) nlObjects.item(i);
                  alRoles.add(XMLHandler.getNodeValue(tran));
                }
            }
            else
            {
                throw new LHException(XMLHandler.getNodeValue(eError));
            }
        }
        catch (Throwable e)
        {
            ConsoleLogger.error(e);
        }
        Collections.sort(alRoles, ComparatorUtils.keysComparator);
        return alRoles;
    }

    /**
     * Lists the user names of a navigation user source, optionally filtered by mask. Every
     * exception, a fatal error included, is swallowed without logging, so an empty list may mean
     * either no users or a failed call. The result is sorted with keysComparator.
     */
    public static List<String> GetUserList(String type, String mask)
    {
        List<String> alUsers = new ArrayList<String>();
        Document doc = null;
        try
        {
                    StringBuffer sbURL = new StringBuffer();
                    sbURL.append("Mode").append('=').append("UserList");
                    sbURL.append('&').append("NavigationUserSource").append('=').append(WebUtil.encode(type));

                    if(!StringUtil.isNullOrEmpty(mask))
                    {
                        sbURL.append('&').append("Mask").append('=').append(WebUtil.encode(mask));
                    }
                    sbURL.append('&').append("&Content-Type=text/xml");
                    String sDoc = postServiceConnection(HostConnection.getServiceConnection(), "Catalog", sbURL.toString());
                    doc = XMLHandler.createDocument(sDoc);
                    Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
                    if(eError == null)
                    {
                        NodeList nlObjects = XMLHandler.selectNodes(doc, "/Rowsets/Rowset/Row/Username");
                        int nObjects = nlObjects.getLength();

                        for (int i = 0; i < nObjects; i++)
                        {
                            Element tran = (Element) nlObjects.item(i);
                            alUsers.add(XMLHandler.getNodeValue(tran));
                        }
                    }
                    else
                    {
                        throw new LHException(XMLHandler.getNodeValue(eError));
                    }
        }
        catch (Exception e)
        {
        }
        Collections.sort(alUsers, ComparatorUtils.keysComparator);
        return alUsers;
    }

    /**
     * Catalog variant of role listing with a user source, an optional mask and an optional
     * project; it reads RoleName rather than Role. Failures are logged and give an empty or
     * partial sorted list.
     */
    public static List<String> GetRoleList(String type, String mask, String projectName)
    {
        List<String> alRoles = new ArrayList<String>();
        Document doc = null;
        try
        {
            StringBuffer sbURL = new StringBuffer();
			sbURL.append("Mode").append('=').append("RoleList");
			sbURL.append('&').append("NavigationUserSource").append('=').append(WebUtil.encode(type));

			if(!StringUtil.isNullOrEmpty(mask))
			{
				sbURL.append('&').append("Mask").append('=').append(WebUtil.encode(mask));
			}

			if(!StringUtil.isNullOrEmpty(projectName))
			{
				sbURL.append('&').append("Project").append('=').append(WebUtil.encode(projectName));
			}
			sbURL.append('&').append("&Content-Type=text/xml");
            String sDoc = postServiceConnection(HostConnection.getServiceConnection(), "Catalog", sbURL.toString());
            doc = XMLHandler.createDocument(sDoc);
            Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
            if(eError == null)
            {
                NodeList nlObjects = XMLHandler.selectNodes(doc, "/Rowsets/Rowset/Row/RoleName");
                int nObjects = nlObjects.getLength();

                for (int i = 0; i < nObjects; i++)
                {
                    Element tran = (Element) nlObjects.item(i);
                    alRoles.add(XMLHandler.getNodeValue(tran));
                }
            }
            else
            {
                throw new LHException(XMLHandler.getNodeValue(eError));
            }
        }
        catch (Exception ex)
        {
            ConsoleLogger.error(ex);
        }
        Collections.sort(alRoles, ComparatorUtils.keysComparator);
        return alRoles;
    }
    
    /**
     * No user is sent, so the server decides whose roles come back in the Roles elements. Logging
     * and sorting behave as in the other role lists.
     */
    public static List<String> GetRolesForUser()
    {
        List<String> alRoles = new ArrayList<String>();
        Document doc = null;
        try
        {
            StringBuffer sbURL = new StringBuffer();
			sbURL.append("Mode").append('=').append("RolesForUser");
			sbURL.append('&').append("&Content-Type=text/xml");
            String sDoc = postServiceConnection(HostConnection.getServiceConnection(), "Catalog", sbURL.toString());
            doc = XMLHandler.createDocument(sDoc);
            Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
            if(eError == null)
            {
                NodeList nlObjects = XMLHandler.selectNodes(doc, "/Rowsets/Rowset/Row/Roles");
                int nObjects = nlObjects.getLength();

                for (int i = 0; i < nObjects; i++)
                {
                    Element tran = (Element) nlObjects.item(i);
                    alRoles.add(XMLHandler.getNodeValue(tran));
                }
            }
            else
            {
                throw new LHException(XMLHandler.getNodeValue(eError));
            }
        }
        catch (Exception ex)
        {
            ConsoleLogger.error(ex);
        }
        Collections.sort(alRoles, ComparatorUtils.keysComparator);
        return alRoles;
    }

    /**
     * Runs a query template with RowCount 0 and returns its column definitions. SourceColumn is
     * preferred as the name, and Name is used only when SourceColumn is empty. A fatal error is
     * thrown with its text.
     */
    public static List<ColumnDescribedItem> GetQueryColumnList(String queryTemplate) throws Exception
    {
      StringBuffer sbQuery = new StringBuffer();
      List<ColumnDescribedItem> columns = new ArrayList<ColumnDescribedItem>();
      sbQuery.append("QueryTemplate=" + WebUtil.encode(queryTemplate));
      sbQuery.append("&RowCount=0");
      sbQuery.append('&').append("Content-Type").append('=').append(WebUtil.encode("text/xml"));

      String sDoc = ClientCatalogUtilities.postServiceConnection(HostConnection.getServiceConnection(), "Illuminator", sbQuery.toString());

      Document doc = XMLHandler.createDocument(sDoc);

      Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);

      if (eError == null)
      {
        NodeList nlObjects = IllumXmlUtilities.getColumnListFromDocument(doc);

        int nObjects = nlObjects.getLength();

        for (int i = 0; i < nObjects; i++)
        {
          Element tran = (Element) nlObjects.item(i);
          String name = tran.getAttribute("SourceColumn");
          if(StringUtil.isNullOrEmpty(name)){
        	  name = tran.getAttribute("Name");
          }
          String desc = tran.getAttribute("Description");

          ColumnDescribedItem item = new ColumnDescribedItem(name, desc, tran.getAttribute("MinRange"), 
                                                          tran.getAttribute("MaxRange"), tran.getAttribute("SQLDataType"),
                                                          "");
          columns.add(item);
        }

        return columns;
      }
      else
      {
        throw new LHException(XMLHandler.getNodeValue(eError));
      }

    }

    /**
     * SystemInfo role list, filtered by Group when a user name is given; the name is appended
     * unencoded. Failures are logged and swallowed. Unlike the other role lists, the result is
     * sorted in natural string order.
     */
    public static List<String> GetRoleList(String username) throws Exception
    {
        List<String> alRoles = new ArrayList<String>();
        StringBuffer sbQuery = new StringBuffer();
        Document doc = null;
        try
        {
            sbQuery.append("Service").append("=SystemInfo&").append("Mode").append("=RoleList");
           
            if(username != null && username.length() > 0)
            	sbQuery.append("&Group=").append(username);
            
            sbQuery.append('&').append("Content-Type").append('=').append(WebUtil.encode("text/xml"));
            String sDoc = postServiceConnection(HostConnection.getServiceConnection(), "Illuminator", sbQuery.toString());
            doc = XMLHandler.createDocument(sDoc);
            Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
            if(eError == null)
            {
                NodeList nlObjects = null;
                nlObjects = XMLHandler.selectNodes(doc, "/Rowsets/Rowset/Row/Role");
                int nObjects = nlObjects.getLength();
                for(int i = 0; i < nObjects; i++)
                {
                  Element tran = (Element) nlObjects.item(i);
                  alRoles.add(XMLHandler.getNodeValue(tran));
                }
            }
            else
            {
                throw new LHException(XMLHandler.getNodeValue(eError));
            }
            
            // The debug check avoids building the message when debug logging is off.
            if (ConsoleLogger.isDebugEnabled())
            	ConsoleLogger.debug("GetRoleList for user " + username + " - " + alRoles.toString());
        }
        catch (Throwable e)
        {
            ConsoleLogger.error(e);
        }
        Collections.sort(alRoles);
        return alRoles;
    }

    /**
     * Probes the server with a Version request. Without a session it returns false at once and
     * sends nothing; a fatal error or any exception is logged and also gives false.
     */
    public static boolean checkSession() {
      if(!HostConnection.hasSession()) return false;
      try
      {
          StringBuffer sbURL = new StringBuffer();
          sbURL.append("Mode").append('=').append("Version");
          sbURL.append('&').append("&Content-Type=text/xml");
          String sDoc = ClientCatalogUtilities.postServiceConnection(HostConnection.getServiceConnection(), "Catalog", sbURL.toString());
          Document doc = XMLHandler.createDocument(sDoc);
          Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
          if(eError == null)
          {
              return true;
          }
          else
          {
              throw new LHException(XMLHandler.getNodeValue(eError));
          }
      }
      catch(Exception ex)
      {
          ConsoleLogger.error("checkSession: " + ex.getMessage(), ex);
          return false;
      }
    }


    /**
     * Called for LOCAL file system load
     */
    public static String LocalFileSystemLoad(String sFileName) throws Exception
    {
        // Reads a local file as UTF-8 and rejoins its lines with the platform line separator, so
        // CRLF and LF files read the same on one platform. The final trim drops leading and
        // trailing whitespace, including the separator after the last line. The reader is closed
        // even when reading fails.
        StringBuffer sbContent = new StringBuffer();
        BufferedReader reader = null;

        try
        {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(sFileName), "UTF-8"));
            String str = "";
            String lineSeparator = System.getProperty("line.separator");
            do
            {
                str = reader.readLine();
                if(str != null) sbContent.append(str).append(lineSeparator);
            }
            while(str != null);
        }
        finally
        {
            if(reader != null) reader.close();
        }
        return sbContent.toString().trim();
    }

    /**
     * Called for LOCAL file system load
     */
    public static byte[] LocalFileSystemLoadBinary(String sFileName) throws Exception
    {
      return LocalFileSystemLoadBinary(new File(sFileName));
    }

    /**
     * Reads the whole file into an array sized from File.length. A single read may return fewer
     * bytes than asked, so the loop advances the offset until the array is full or the stream
     * ends. An empty file gives a zero-length array, and the stream is closed in all cases.
     */
    public static byte[] LocalFileSystemLoadBinary(File file) throws Exception
    {
        InputStream is = new FileInputStream(file);
        try 
        {
            long length = file.length();
            byte[] bytes = new byte[(int) length];

            int offset = 0;
            int numRead = 0;
            while ((offset < bytes.length) &&
                   ((numRead = is.read(bytes, offset, bytes.length-offset)) >=0)) 
            {
                offset += numRead;
            }

            // Only a stream that ended early leaves the offset short of the length; a completely
            // filled array passes.
            if (offset < bytes.length)
            {
                throw new IOException("Could not completely read file " + file.getName());
            }

            return bytes;
        } 
        finally 
        {
            StringUtil.closeStream(is);
        }
    }

    /**
     * called for LOCAL file system save
     */
    public static void LocalFileSystemSave(String sFilePath, String sContent) throws Exception
    {
        // Overwrites the file with the trimmed content in UTF-8, and null content writes an empty
        // file. The writer is flushed and closed before the underlying stream, so its buffered
        // characters reach the file.
        if(sContent == null) sContent = "";

        FileOutputStream fos = null;
        Writer out = null;
        try
        {
            fos = new FileOutputStream(sFilePath, false);
            out = new OutputStreamWriter(fos, "UTF-8");
            out.write(sContent.trim());
        }
        finally
        {
            if(out != null)
            {
                out.flush();
                out.close();
            }
            if(fos != null)
            {
                fos.flush();
                fos.close();
            }
        }
    }
    
    /**
     * Same as LocalFileSystemSave, but URL-decodes the trimmed content before writing it.
     */
    public static void LocalFileSystemSaveDecodeURL(String sFilePath, String sContent) throws Exception
    {
        if(sContent == null) sContent = "";
        FileOutputStream fos = null;
        Writer out = null;
        try
        {
            fos = new FileOutputStream(sFilePath, false);
            out = new OutputStreamWriter(fos, "UTF-8");
            out.write(WebUtil.decodeURI(sContent.trim()));
        }
        finally
        {
            if(out != null)
            {
                out.flush();
                out.close();
            }
            if(fos != null)
            {
                fos.flush();
                fos.close();
            }
        }
    }

    /**
     * Base64-decodes the content straight into the file, replacing any existing file. Null content
     * throws CONTENT_WAS_NULL before the file is opened, so no file is created or truncated.
     */
    public static void LocalFileSystemSaveEncodedContent(String sFilePath, String sEncodedContent) throws Exception
    {
        if(sEncodedContent == null) throw new LHException("CONTENT_WAS_NULL");

        OutputStream os = null;
        try
        {
            os = new FileOutputStream(sFilePath, false);
            Base64Util.decode(sEncodedContent, os);
        }
        finally
        {
            if(os != null)
            {
                os.flush();
                os.close();
            }
        }
    }

  /**
   * GET counterpart of postServiceConnection. Each line is trimmed and concatenated with no
   * separator, so line breaks and indentation in the reply are lost.
   */
  public static String getServiceConnection(ServiceConnection conn, String servletName, String URL) throws Exception
  {
      StringBuffer buffer = new StringBuffer();
      BufferedReader reader = null;

      try
      {
          reader = new BufferedReader(new InputStreamReader(conn.get(servletName, URL, "application/x-www-form-urlencoded"), "UTF-8"));
          String str = "";
          do
          {
              str = reader.readLine();
              if(str != null) buffer.append(str.trim());
          }
          while(str != null);
      }
      finally
      {
          if(reader != null) reader.close();
      }

      return buffer.toString();
  }

  /**
   * Posts with the default form-urlencoded content type.
   */
  public static String postServiceConnection(ServiceConnection conn, String servletName, String URL) throws LHException
  {
    return postServiceConnection(conn, servletName, URL, null);
  }

  /**
   * Central transport for the class: posts the query to the named servlet and reads the reply as
   * UTF-8 text, appending the platform line separator after every line, so a non-empty reply
   * always ends with one. The calling thread's interrupt is checked before connecting and around
   * each line read. Thread.interrupted clears the flag, and the resulting InterruptedException is
   * wrapped like any other failure as ERROR_ON_LOAD. An LHException from the connection passes
   * through, and a failure while closing is only logged.
   */
  public static String postServiceConnection(ServiceConnection conn, String servletName, String URL, String contentType) throws LHException
  {
    // A null or empty content type falls back to form-urlencoded, the encoding the query strings
    // here are built in.
    if(StringUtil.isNullOrEmpty(contentType)) contentType = "application/x-www-form-urlencoded";
    StringBuilder buffer = new StringBuilder();
    BufferedReader reader = null;

    if(ConsoleLogger.isDebugEnabled()) ConsoleLogger.debug(servletName + ", " + URL);
    
    try
    {
      if(Thread.interrupted()) throw new InterruptedException();

      // The reply stream is always decoded as UTF-8, whatever charset the reply may declare.
      reader = new BufferedReader(new InputStreamReader(conn.post(servletName, URL, contentType), "UTF-8"));
      String str = "";
      String lineSeparator = System.getProperty("line.separator");

      do
      {
        if(Thread.interrupted()) throw new InterruptedException();
        str = reader.readLine();
        if(str != null)
        {
            buffer.append(str);
            buffer.append(lineSeparator);
        }
        if(Thread.interrupted()) throw new InterruptedException();
      }
      while(str != null);
    } 
    catch(LHException ex)
    {
    	throw ex;
    } 
    catch(Exception ex) 
    {
    	throw new LHException("ERROR_ON_LOAD", ex);
    }
    finally
    {
    	try 
    	{
            if(reader != null) reader.close();
        } 
    	catch (IOException ex) 
        {
            ConsoleLogger.warn(ex);
        }
    }

    return buffer.toString();
  }

    /**
     * Raw ReferenceSchema listing for a folder; null on failure.
     */
    public static Document LoadReferenceSchemaList(ServiceConnection conn, String sFolder)
    {
	return GenericLoadList(conn, "ReferenceSchema", sFolder, null);
    }

    /**
     * ReferenceSchema file listing in List mode without forced trimming, so extensions are kept
     * only in project, web and meta folders.
     */
    public static AbstractFileInfo[] GetReferenceSchemaList(ServiceConnection conn, String sFolder)
    {
        return LoadFileList(conn, "ReferenceSchema", sFolder, null, false, "List");
    }

    /**
     * All ReferenceSchema folders, with no root folder and no state check.
     */
    public static List<WorkbenchFolder> GetReferenceSchemaFolderList(ServiceConnection conn) throws Exception
    {
        return GenericLoadFolderList(conn, "ReferenceSchema", null, false);
    }

    public static String CreateReferenceSchemaFolder(ServiceConnection conn, String sFolder)
    {
	return GenericCreateFolder(conn, "ReferenceSchema", sFolder);
    }

    public static void SaveReferenceSchema(ServiceConnection conn, String sDocument, Document doc) throws Throwable
    {
	GenericSave(conn, "ReferenceSchema", sDocument, doc);
    }

    /** TRANSACTION OPERATIONS **/

    public static String CreateTransactionFolder(ServiceConnection conn, String sFolder)
    {
	return GenericCreateFolder(conn, "Transaction", sFolder);
    }

    public static List<WorkbenchFolder> GetTransactionFolderList(ServiceConnection conn) throws Exception
    {
	return GenericLoadFolderList(conn, "Transaction", null, false);
    }

    public static Document LoadTransactionList(ServiceConnection conn, String sFolder)
    {
	return GenericLoadList(conn, "Transaction", sFolder, null);
    }

    /**
     * Transaction listing with trimExtension true, so names lose their extension unless it is XML
     * or XSD.
     */
    public static AbstractFileInfo[] GetTransactionList(ServiceConnection conn, String sFolder)
    {
        return LoadFileList(conn, "Transaction", sFolder, null, true, "List");
    }

    /**
     * Builds typed, described values for a transaction's inputs or outputs. Each row's ParamType
     * is mapped to a VariantDataTypes through getTypeFromSchema, with STRING when the column is
     * absent, and ParamValue becomes a value of that type. A failed load gives an empty list, and
     * an exception midway is logged and returns the values built so far.
     */
    public static List<DescribedVariantData> GetTransactionPropertyList(ServiceConnection conn, String sTransaction,
        boolean isInput)
    {
      List<DescribedVariantData> aItems = new ArrayList<DescribedVariantData>();

      try{
        Document docnew = null;
        if(isInput)
            docnew = LoadTransactionInputList(conn, sTransaction);
        else
            docnew = LoadTransactionOutputList(conn, sTransaction);

        if(docnew != null)
        {
            NodeList nlRows = XMLHandler.selectNodes(docnew, "/Rowsets/Rowset/Row");
            int nParams = nlRows.getLength();
            for(int i = 0; i < nParams; i++)
            {
                Element row = (Element) nlRows.item(i);
                String paramName = XMLHandler.getElementValueByTagName(row, "ParamName");
                String paramDesc = XMLHandler.getElementValueByTagName(row, "ParamDesc");
                String paramType = XMLHandler.getElementValueByTagName(row, "ParamType");
                String paramValue = XMLHandler.getElementValueByTagName(row, "ParamValue");

                VariantDataTypes type = null;
                
                if(paramType == null){
                  type = VariantDataTypes.STRING;
                }else{
                  type = VariantDataTypes.getTypeFromSchema(paramType);
                }
                
                VariantData vd = VariantData.createVariantDataByType(type, paramValue);
                DescribedVariantData dvd = new DescribedVariantData(paramName, vd);
                dvd.setDescription(paramDesc);
                aItems.add(dvd);
            }
        }
      }
      catch (Exception e)
      {
        ConsoleLogger.error("GetTransactionPropertyList: " + e.getMessage());
      }

      return aItems;
    }

    /**
     * Moves an object.
     * 
     * @param conn
     * @param sourceIsFile
     * @param sourcePath
     * @param destinationPath
     * @param sourceClass
     * @throws Exception
     */
    public static void MoveObject(ServiceConnection conn, boolean sourceIsFile, String sourcePath, 
        String destinationPath, String sourceClass) throws Exception
    {
        // Both paths are required, and a folder move ignores the given class and sends Folder.
        // Overwrite is always sent as true. A fatal error in the reply is thrown with its text.
        if (sourcePath == null)
            throw new LHException("Source Not Specified");
        if (destinationPath == null)
            throw new LHException("Destination Not Specified");
        if (!sourceIsFile)
            sourceClass = "Folder";

        StringBuffer sbURL = new StringBuffer();
        sbURL.append("Mode").append('=').append("Move");
        sbURL.append('&').append("Source").append('=').append(WebUtil.encode(sourcePath));
        sbURL.append('&').append("Destination").append('=').append(WebUtil.encode(destinationPath));
        sbURL.append('&').append("Overwrite").append('=').append("true");
        if ((sourceClass != null) && (sourceClass.length() > 0))
            sbURL.append('&').append("Class").append('=').append(sourceClass);

        String result = postServiceConnection(HostConnection.getServiceConnection(), "Catalog", sbURL.toString());

        Document docnew = XMLHandler.createDocument(result);
        Element eError = IllumXmlUtilities.getFatalErrorFromDocument(docnew);
        if (eError == null)
        {
            return;
        }
        else
        {
            throw new LHException(XMLHandler.getNodeValue(eError));
        }
    }

    /**
     * Copies an object.
     * 
     * @param conn
     * @param sourceIsFile
     * @param sourceClass
     * @param sourcePath
     * @param destinationPath
     * @param dropAndRecreate
     * @param tableName
     * @throws Exception
     */
    public static void CopyObject(ServiceConnection conn, boolean sourceIsFile, String sourceClass, 
    		String sourcePath, String destinationPath,boolean dropAndRecreate, String tableName) throws Exception
    {
        // Copy request shaped like MoveObject, plus DropAndRecreate and CustomTableName taken as
        // given. Errors in the reply are thrown with their text.
        if (sourcePath == null)
            throw new LHException("Source Not Specified");
        if (destinationPath == null)
            throw new LHException("Destination Not Specified");
        if (!sourceIsFile)
            sourceClass = "Folder";

        StringBuffer sbURL = new StringBuffer();
        sbURL.append("Mode").append('=').append("Copy");
        sbURL.append('&').append("Source").append('=').append(WebUtil.encode(sourcePath));
        sbURL.append('&').append("Destination").append('=').append(WebUtil.encode(destinationPath));
        sbURL.append('&').append("Overwrite").append('=').append("true");
        if ((sourceClass != null) && (sourceClass.length() > 0))
            sbURL.append('&').append("Class").append('=').append(sourceClass);
        sbURL.append('&').append("DropAndRecreate").append('=').append(dropAndRecreate);
        sbURL.append('&').append("CustomTableName").append('=').append(tableName);
        
        String result = postServiceConnection(HostConnection.getServiceConnection(), "Catalog", sbURL.toString());
        Document docnew = XMLHandler.createDocument(result);
        Element eError = IllumXmlUtilities.getFatalErrorFromDocument(docnew);
        if (eError == null)
        {
            return;
        }
        else
        {
            throw new LHException(XMLHandler.getNodeValue(eError));
        }
        
    }
    
    /**
     * Rename request whose Overwrite flag comes from the caller and whose class, Folder for
     * non-files, is URL-encoded; notify is set. A fatal error in the reply throws its text.
     */
    public static void RenameObject(ServiceConnection conn, boolean sourceIsFile, String sClassType, String sourcePath, String destinationPath,
        boolean overwrite) throws Exception
    {
        if(sourcePath == null)
            throw new LHException("Source Not Specified");
        if(destinationPath == null)
            throw new LHException("Destination Not Specified");

        if(!sourceIsFile)
            sClassType = "Folder";

        StringBuffer sbURL = new StringBuffer();
        sbURL.append("Mode").append('=').append("Rename");

        if((!StringUtil.isNullOrEmpty(sClassType)))
            sbURL.append('&').append("Class").append('=').append(WebUtil.encode(sClassType));

        sbURL.append('&').append("Source").append('=').append(WebUtil.encode(sourcePath));
        sbURL.append('&').append("Destination").append('=').append(WebUtil.encode(destinationPath));
        sbURL.append('&').append("Overwrite").append('=').append(overwrite);

        sbURL.append('&').append("notify").append('=').append(true);

        String result = postServiceConnection(HostConnection.getServiceConnection(), "Catalog", sbURL.toString());
        Document docnew = XMLHandler.createDocument(result);
        Element eError = IllumXmlUtilities.getFatalErrorFromDocument(docnew);

        if(eError == null)
        {
            return;
        }
        else
        {
            throw new LHException(XMLHandler.getNodeValue(eError));
        }
    }


////////////////////////////////FUNCTION OPERATIONS/////////////////
  public static String[] getFunctionsList(ServiceConnection conn) throws Exception
  {
    // Lists the Function value of each row; a fatal error in the reply is thrown.
    List<String> list = new ArrayList<String>();
    
    String result = postServiceConnection(conn, "Catalog", "Mode=GetFunctionsList&Content-Type=text/xml");
    Document doc = XMLHandler.createDocument(result);
    Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
    if (eError == null)
    {
        NodeList nlParams = XMLHandler.selectNodes(doc, "/Rowsets/Rowset/Row");
        int nParams = nlParams.getLength();
        for(int i = 0; i < nParams; i++)
        {
            Element row = (Element) nlParams.item(i);
            list.add(XMLHandler.getElementValueByTagName(row, "Function"));
        }

        return list.toArray(new String[0]);
    }
    else
    {
        throw new LHException(XMLHandler.getNodeValue(eError));
    }
  }

  /**
   * Posts a Blowout for the folder and throws the server's error text if the reply carries one.
   */
  public static void Blowout(ServiceConnection conn, String targetPath) throws Exception 
  {
		StringBuffer sbURL = new StringBuffer();
		sbURL.append("Mode").append('=')
				.append("Blowout");
		sbURL.append('&').append("Folder").append('=')
				.append(WebUtil.encode(targetPath));
		String result = postServiceConnection(conn, "Catalog", sbURL.toString());
		Document docnew = XMLHandler.createDocument(result);
		Element eError = IllumXmlUtilities.getFatalErrorFromDocument(docnew);
		if (eError == null) {
			return;
		} else {
			throw new LHException(XMLHandler.getNodeValue(eError));
		}
  }
   /**
    * Runs a scheduled task through the Scheduler service, identified by file, task name or both,
    * with empty ones left out. A fatal error's text is passed through the workbench localizer
    * before being thrown as a plain Exception.
    */
   public static void RunScheduledTask(ServiceConnection conn, String fileName, String taskName)  throws Exception
  {
    StringBuffer sbURL = new StringBuffer();
    sbURL.append("Content-Type").append('=').append("text/xml").append("&");
    sbURL.append("Service").append('=').append("Scheduler");
    sbURL.append('&').append("Mode").append('=').append("Run");
    if(! StringUtil.isNullOrEmpty(fileName))
      sbURL.append('&').append("File").append('=').append(WebUtil.encode(fileName));
    
    if(! StringUtil.isNullOrEmpty(taskName))
      sbURL.append('&').append("TaskName").append('=').append(WebUtil.encode(taskName));
    String result = postServiceConnection(conn, "Illuminator", sbURL.toString());
    Document docnew = XMLHandler.createDocument(result);
    Element eError = IllumXmlUtilities.getFatalErrorFromDocument(docnew);
    if (eError == null) {
            return;
    } else {
            throw new Exception(Workbench.getLocalizer().getError(XMLHandler.getNodeValue(eError)));
    }
  }

/**
 * Returns the existence code reported by the server for the handle,
 * or 0 if the handle is null.
 * @param conn
 * @param handle
 * @return
 * @throws Exception
 */
  public static int Exists(ServiceConnection conn, WorkbenchHandle handle) throws Exception
  {
    // Files are checked with their class type, and folders without a class, so the Class parameter
    // is omitted for them.
    if(handle == null) return 0;
    
    if(handle.isFile()){
      AbstractFileInfo file = (AbstractFileInfo)handle;
      return Exists(conn, file.getClassType(), file.getFullPath());
    }else{
      return Exists(conn, null, handle.getFullPath());
    }
  }

  
  /**
   * The reply's Message text must be an integer, because a missing or non-numeric message makes
   * parseInt throw. A null class or path is left out of the request.
   */
  public static int Exists(ServiceConnection conn, String sClass, String targetPath) throws Exception 
  {
		StringBuffer sbURL = new StringBuffer();
		sbURL.append("Mode").append('=').append("Exists");
		if(sClass != null) sbURL.append('&').append("Class").append('=').append(WebUtil.encode(sClass));
		if(targetPath != null) sbURL.append('&').append("ObjectName").append('=').append(WebUtil.encode(targetPath));
		String result = postServiceConnection(conn, "Catalog", sbURL.toString());
		Document docnew = XMLHandler.createDocument(result);
		Element eError = IllumXmlUtilities.getFatalErrorFromDocument(docnew);
		if (eError == null) {
			Element message = XMLHandler.getElementByTagName(docnew.getDocumentElement(), "Message");
			String sValue = XMLHandler.getNodeValue(message);
			return Integer.parseInt(sValue);
		} else {
			throw new LHException(XMLHandler.getNodeValue(eError));
		}
  }
  
	/**
	 * Both class and path are required. The Message text is read with Boolean.valueOf, so only a
	 * case-insensitive true gives true, and anything else, including a missing value, gives false.
	 */
	public static boolean FileWithSameExtensionExists(ServiceConnection conn, String sClass, String targetPath) throws Exception {
		StringBuffer sbURL = new StringBuffer();
		
		if (StringUtil.isNullOrEmpty(sClass)) {
			throw new LHException("Class Not Specified");
		}
		if (StringUtil.isNullOrEmpty(targetPath)) {
			throw new LHException("Target Path Not Specified");
		}

		sbURL.append("Mode").append('=').append("SameExtFileExists");
		sbURL.append('&').append("Class").append('=').append(WebUtil.encode(sClass));
		sbURL.append('&').append("ObjectName").append('=').append(WebUtil.encode(targetPath));
		
		String result = postServiceConnection(conn, "Catalog", sbURL.toString());
		Document docnew = XMLHandler.createDocument(result);
		Element eError = IllumXmlUtilities.getFatalErrorFromDocument(docnew);
		
		if (eError == null) {
			Element message = XMLHandler.getElementByTagName(docnew.getDocumentElement(), "Message");
			String sValue = XMLHandler.getNodeValue(message);
			return Boolean.valueOf(sValue);
		} else {
			throw new LHException(XMLHandler.getNodeValue(eError));
		}
	}

  /**
   * Version info
   * 
   * @return
   * @throws Exception
   */
  public static String Version(ServiceConnection conn) throws Exception 
  {
    // checkFatalError is applied before Message is read. The text after the Software Version:
    // marker is kept and trimmed; for example, Message Build Software Version: ABC yields ABC.
    // Without the marker the whole Message is returned.
    String result = postServiceConnection(conn, "Catalog", VERSION_URL);
    Document doc = XMLHandler.createDocument(result);
    IllumXmlUtilities.checkFatalError(doc);
    Element eMessage = XMLHandler.getElementByTagName(doc.getDocumentElement(), "Message");
    String sVersion = XMLHandler.getNodeValue(eMessage);
    int prefix = sVersion.indexOf(versionPrefix);
    if(prefix > -1){
    	sVersion = sVersion.substring(prefix + versionPrefix.length(), sVersion.length()).trim();
	}
    return sVersion;
  }

    /**
   * XML Version info
   * 
   * @return
   * @throws Exception
   */
  public static String getXMLVersion(ServiceConnection conn) throws Exception 
  {
    // Uses the same reply as Version but returns the Version element's text unchanged.
    String result = postServiceConnection(conn, "Catalog", VERSION_URL);
    Document doc = XMLHandler.createDocument(result);
    IllumXmlUtilities.checkFatalError(doc);
    Element xmlVersion = XMLHandler.getElementByTagName(doc.getDocumentElement(), "Version");

    String sVersion = XMLHandler.getNodeValue(xmlVersion);
    return sVersion;
  }

  /**
   * Validates XML content against a schema URL on the server, leaving out null arguments. A fatal
   * error throws its text; otherwise the Message text is the result.
   */
  public static String xmlValidation(ServiceConnection conn, String xmlContent, String xsdURL) throws Exception
  {
    StringBuffer sbURL = new StringBuffer();
	sbURL.append("Mode").append('=').append("XmlValidation");
	if(xmlContent != null)
		sbURL.append('&').append("XmlContent").append('=').append(WebUtil.encode(xmlContent));
	if(xsdURL != null)
		sbURL.append('&').append("XsdUrl").append('=').append(WebUtil.encode(xsdURL));
	String result = postServiceConnection(conn, "Catalog",sbURL.toString());
	Document docnew = XMLHandler.createDocument(result);
	Element eError = IllumXmlUtilities.getFatalErrorFromDocument(docnew);
	if(eError != null)
	{
	       throw new LHException(XMLHandler.getNodeValue(eError));
	}
	Element eMessage = XMLHandler.getElementByTagName(docnew.getDocumentElement(), "Message");
	return XMLHandler.getNodeValue(eMessage);
    }


  /**
   * returns session properties
   * @param conn
   * @return map of property attributes
   * @throws Exception
   */
  public static Map<String, String> GetSessionProperties(ServiceConnection conn) throws Exception
  {
    // Row children are read by position: the first child gives the key and the last child gives
    // the value. The key is lower-cased with Locale.ENGLISH, so the result does not depend on the
    // default locale. A later row with the same key replaces the earlier one.
    String result = postServiceConnection(conn, "PropertyAccessServlet", "Mode=List&Content-Type=text/xml");
    Document doc = XMLHandler.createDocument(result);
    Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
    if(eError != null){
      throw new LHException(XMLHandler.getNodeValue(eError));
    }
        
    Map<String, String> targetMap = new HashMap<String, String>();
    NodeList nlParams = XMLHandler.selectNodes(doc, "/Rowsets/Rowset/Row");
    int nParams = nlParams.getLength();
    for(int i = 0; i < nParams; i++)
    {
        Node param = nlParams.item(i);
        targetMap.put(XMLHandler.getNodeValue(param.getFirstChild()).toLowerCase(Locale.ENGLISH), 
        XMLHandler.getNodeValue(param.getLastChild()));
    }
    
    return targetMap;
  }

    /**
     * An empty or null path returns an empty map without a request. Otherwise every child of every
     * Row becomes an entry keyed by its node name, so rows are merged and later rows win on equal
     * names.
     */
    public static Map<String, String> GetFileProperties(ServiceConnection conn, String fullPath) throws Exception
    {
        if (fullPath != null && fullPath.length() != 0)
        {
            String result = postServiceConnection(conn, "Catalog",
                    "Mode=ListFileProperties&Content-Type=text/xml&ObjectName=" + fullPath);

            Document doc = XMLHandler.createDocument(result);
            Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
            if (eError == null)
            {
                Map<String, String> targetMap = new HashMap<String, String>();
                NodeList nlParams = XMLHandler.selectNodes(doc, "/Rowsets/Rowset/Row");
                int nParams = nlParams.getLength();
                for (int i = 0; i < nParams; i++)
                {
                    Node param = nlParams.item(i);
                    NodeList childNodes = param.getChildNodes();
                    int k = childNodes.getLength();
                    for (int j = 0; j < k; j++)
                    {
                        targetMap.put(childNodes.item(j).getNodeName(), XMLHandler.getNodeValue(childNodes.item(j)));
                    }
                }
                return targetMap;

            }
            else
            {
                throw new LHException(XMLHandler.getNodeValue(eError));
            }
        }

        return new HashMap<String, String>();
    }

    /**
     * Refreshes the creation, modification and read-only attributes of a saved file from the
     * server; untitled and null files are left untouched and nothing is sent. When several rows
     * come back, the last row's values remain. A fatal error throws its text.
     */
    public static void UpdateFileProperties(ServiceConnection conn, AbstractFileInfo file) throws Exception
    {
        if (file != null && !file.isUntitled())
        {
            String result = postServiceConnection(conn, "Catalog",
                    "Mode=ListFileProperties&Content-Type=text/xml&ObjectName=" + file.getFullPath());

            Document doc = XMLHandler.createDocument(result);
            Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
            NodeList nlParams;
            if (eError == null)
            {
                nlParams = XMLHandler.selectNodes(doc, "/Rowsets/Rowset/Row");
                int nParams = nlParams.getLength();
                for (int i = 0; i < nParams; i++)
                {
                    Element row = (Element) nlParams.item(i);
                    file.setCreated(getTime(XMLHandler.getElementValueByTagName(row, "Created")));
                    file.setModified(getTime(XMLHandler.getElementValueByTagName(row, "Modified")));
                    file.setCreatedBy(XMLHandler.getElementValueByTagName(row, "CreatedBy"));
                    file.setModifiedBy(XMLHandler.getElementValueByTagName(row, "ModifiedBy"));
                    file.setReadOnly(Boolean.parseBoolean(XMLHandler.getElementValueByTagName(row, "ReadOnly")));
                }
            }
            else
            {
                throw new LHException(XMLHandler.getNodeValue(eError));
            }

        }
    }

    /**
     * Loads a reference document after converting its path to plain form, and load failures are
     * logged and give null. For a web path, the payload inside the wrapper document is parsed and
     * returned in its place. A fatal error in the reply throws its text.
     */
    public static Document LoadReferenceDocument(ServiceConnection conn, String sDocument) throws Exception
    {
        sDocument = WorkbenchUtils.convertPath("plain", sDocument, false);

        Document doc = null;
        try
        {
            doc = GenericLoad(conn, "ReferenceDocument", sDocument, false);
        }
        catch (Throwable ex)
        {
            ConsoleLogger.error(ex);
        }

        if (doc != null)
        {
            Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
            if (eError == null)
            {
                // The path is split on / so that Path.isWebPath can inspect its segments.
                if (Path.isWebPath(sDocument.split("/")))
                {
                    String str = UserContentInfo.getPayloadAsString(doc);
                    return XMLHandler.createDocument(str);
                }
                else
                    return doc;
            }
            else
            {
                throw new LHException(XMLHandler.getNodeValue(eError));
            }
        }
        else
            return null;
    }

    // Set Variables on the transaction to be used to run a particular transaction
  public static Document executeTemporaryTransaction(ServiceConnection conn, Transaction transaction,
      String sTransactionName, String logType, int iTimeout, Map<String, VariantData> parameters) throws Exception
  {
    // The caller's transaction is renamed and its version incremented in place before
    // serialization, so the object keeps these changes after the call.
    transaction.setName(sTransactionName);
    transaction.setVersion(transaction.getVersion() + 1);
    Document docXML = TransactionUtilities.toXML(transaction);
    StringBuffer sbURL = new StringBuffer();
    sbURL.append("Mode").append('=').append("ExecuteTemporaryTransaction");
    sbURL.append('&').append("Transaction").append('=').append(WebUtil.encode(sTransactionName));
    // The whole transaction XML travels inside the query, URL-encoded.
    sbURL.append('&').append("Content").append('=').append(WebUtil.encode(XMLHandler.outputXMLDoc(docXML)));
    sbURL.append('&').append("LogType").append('=').append(logType);
    sbURL.append('&').append("TemporaryFile").append('=').append(true);
    
    // The read timeout is set on the connection object itself and stays in effect for later
    // requests on it.
    if (conn instanceof RemoteServiceConnection)
    {
    	((RemoteServiceConnection)conn).setReadTimeout(iTimeout);
    }
    
    // Each parameter becomes &TRANSACTION.name=value with the value encoded and the name as given;
    // for example, Count with value 5 gives &TRANSACTION.Count=5. The buffer is cleared per entry,
    // so a value whose string conversion throws is dropped on its own while the others are still
    // sent.
    if (parameters != null){
        StringBuffer paramBuffer = new StringBuffer();
        for (Map.Entry<String, VariantData> entry : parameters.entrySet())
        {
            if (paramBuffer.length() > 0) paramBuffer.delete(0, paramBuffer.length());
            try 
            {
                paramBuffer.append('&');
                paramBuffer.append("TRANSACTION." + entry.getKey());
                paramBuffer.append('=');
                paramBuffer.append(WebUtil.encode(entry.getValue().stringValue()));
            } 
            catch (Exception e) 
            {
                paramBuffer.delete(0, paramBuffer.length());
            }

            if (paramBuffer.length() > 0) sbURL.append(paramBuffer.toString());

        }
    }
    
    String content = postServiceConnection(conn, "Catalog", sbURL.toString()); 
    // An empty reply and an unparseable one both become NO_RESULT; only the parse case logs the
    // content.
    if(content == null || content.length() == 0)
      throw new LHException("NO_RESULT");

    try
    {
      return XMLHandler.createDocument(content); 
    }
    catch(SAXParseException ex)
    {
      ConsoleLogger.error("XML Parsing Error: " + ex.getMessage() + ", content=" + content);
      throw new LHException("NO_RESULT", ex);
    }            

  }    

  /**
   * The name is sent without URL encoding. Only an empty reply is treated as a failure,
   * and the reply is not parsed.
   */
  public static void changeVariable(ServiceConnection conn, int timeout, long id, String name, VariantData value) throws DataConversionException
  {
		StringBuffer sbURL = new StringBuffer();
		sbURL.append("Content-Type").append('=')
				.append("text/xml").append("&");
		sbURL.append("service").append('=')
				.append("BLSManager");
		sbURL.append('&').append("Mode").append('=')
				.append("DebugVariableModification");
		sbURL.append('&').append("TransactionId")
				.append('=').append(id);
		sbURL.append('&').append("Variable").append('=').append(
				name);
		sbURL.append('&').append("Value").append('=').append(
				WebUtil.encode(value.stringValue()));

		// As in executeTemporaryTransaction, the timeout stays set on the connection after this
		// call.
		if (conn instanceof RemoteServiceConnection) {
			((RemoteServiceConnection) conn).setReadTimeout(timeout);
		}

		String content = postServiceConnection(conn, "Illuminator",
				sbURL.toString());
		if (content == null || content.length() == 0)
			throw new LHException("NO_RESULT");
  }

  /**
   * Polls the debug status of a transaction by id through the BLSManager service, sending the
   * Export flag and the given last sequence number. The timeout is applied to a remote connection
   * and remains set. An empty reply throws NO_RESULT; otherwise ConversionUtil turns the text into
   * a document, with no fatal error check here.
   */
  public static Document checkDebugTransactionStatus(ServiceConnection conn, int timeout, long id, boolean export, long lastSeqnum) throws Exception
  {
	 	StringBuffer sbURL = new StringBuffer();
	   sbURL.append("Content-Type").append('=').append("text/xml").append("&");
	   sbURL.append("service").append('=').append("BLSManager");
	   sbURL.append('&').append("Mode").append('=').append("DebugStatus");
	   sbURL.append('&').append("TransactionId").append('=').append(id);
	   sbURL.append('&').append("Export").append('=').append(export);
	   sbURL.append('&').append("LastSeqNum").append('=').append(lastSeqnum);
	   
	   if (conn instanceof RemoteServiceConnection)
	   {
	   	((RemoteServiceConnection)conn).setReadTimeout(timeout);
	   }

    String content = postServiceConnection(conn, "Illuminator", sbURL.toString()); 
    if(StringUtil.isNullOrEmpty(content))
      throw new LHException("NO_RESULT");
    
      XMLDataType xml = ConversionUtil.stringToXml(content);
      return xml.getDocument();
  }

    /**
     * Shared parse step. Empty input throws CONTENT_WAS_EMPTY, and a parse failure becomes
     * COULD_NOT_PARSE_CONTENT carrying only the parser's message, not the exception itself. The
     * parsed document is checked by checkFatalError before it is returned, and an LHException from
     * that check passes through unchanged.
     */
    public static Document convert(String sOutput) throws LHException
    {
        try
        {
            if(StringUtil.isEmpty(sOutput)) throw new LHException("CONTENT_WAS_EMPTY");
            Document docnew = XMLHandler.createDocument(sOutput);
            IllumXmlUtilities.checkFatalError(docnew);
            return docnew;
        }
        catch(LHException ex)
        {
            throw ex;
        }
        catch(Exception ex)
        {
            throw new LHException("COULD_NOT_PARSE_CONTENT", ex.getMessage());
        }
    }
    
    /**
     * Asks the Indexing service, through a UrlBuilder, which objects use the given file. For
     * MDOPersistentDefinition the Type is file,Entity, so entity usages are included. Each row's
     * first column is a full name split into path and name, and its second column is a detail. The
     * class comes from the full name unless the detail is OdataEntityDetail.
     */
    public static List<SearchResult> getFileIndexingData(ServiceConnection conn, String fullpath, String classType) throws Exception 
    {
        List<SearchResult> list = new ArrayList<SearchResult>();
        
		UrlBuilder ub = new UrlBuilder(conn);
		ub.addParameter("Service",
				"Indexing");
		ub.addParameter("Mode",
				"usage"); // Usage
		if (classType != null && StringUtil.equals("MDOPersistentDefinition", classType)) {// include MDO entity usage
			ub.addParameter("Type",
					"file" + "," + "Entity");
		} else {
			ub.addParameter("Type",
					"file");
		}
		ub.addParameter("Name", fullpath);
				
		ResultModel rm = ub.getResults();
		
		while (rm.nextTable()) 
		{
			Table table = rm.getTable();
			while (table.nextRow())
			{
				List<VariantData>row = table.getRowData();
				
				String fullname = row.get(0).stringValue();
				String detail = row.get(1).stringValue();
				 
				 String[] path = FileConstants.getPathAndName(fullname);
				 String type = FileConstants.getClass(fullname);
				 // OData entity usages are reported as MDO entities
				 if (!StringUtil.isNullOrEmpty(detail) && StringUtil.equals(detail, "OdataEntityDetail")) {
					 type = "Entity";
				 }
				 // Index 1 goes in the name slot and index 0 in the path slot, matching the
				 // ObjectName, FilePath, Type order used in GetSearchResults.
				 SearchResult result = new SearchResult(path[1], path[0], type);
				 list.add(result);
			 }
		}
        
        return list;
    }

/**
 * Collects the first column of every row of every table in the SystemInfo CredentialList reply, in
 * order.
 */
public static String[] getCredentialAliasList(ServiceConnection conn, CredentialType type) throws Exception {
		List<String> list = new ArrayList<String>();
		UrlBuilder ub = new UrlBuilder(conn);
		ub.addParameter("Service", "SystemInfo");
		ub.addParameter("Mode", "CredentialList");
		ub.addParameter("Type", type.getName());
		ResultModel rm = ub.getResults();
		while (rm.nextTable()) {
			Table table = rm.getTable();
			while (table.nextRow()) {
				List<VariantData> row = table.getRowData();
				list.add(row.get(0).stringValue());
			}
		}
		return list.toArray(new String[0]);
	}

  /**
   * Connection aliases of one type, gathered the same way as the credential aliases.
   */
  public static String[] getConnectionAliasList(ServiceConnection conn,
      RemoteConnectionType type) throws Exception {
    List<String> list = new ArrayList<String>();
    UrlBuilder ub = new UrlBuilder(conn);
    ub.addParameter("Service", "SystemInfo");
    ub.addParameter("Mode", "ConnectionList");
    ub.addParameter("Type", type.getName());
    ResultModel rm = ub.getResults();
    while(rm.nextTable()) {
      Table table = rm.getTable();
      while(table.nextRow()) {
        List<VariantData> row = table.getRowData();
        list.add(row.get(0).stringValue());
      }
    }
    return list.toArray(new String[0]);
  } 

  /**
   * Reads the key/value rows of a named connection into a map, with later keys replacing earlier
   * ones. The map is then wrapped in the properties class that matches the connection type, and a
   * type outside the listed cases gives null.
   */
  public static ConnProperties getConnectionInfo(ServiceConnection conn,
      RemoteConnectionType type, String name) throws Exception {
    Map<String, String> props = new HashMap<String, String>();
    UrlBuilder ub = new UrlBuilder(conn);
    ub.addParameter("Service", "SystemInfo");
    ub.addParameter("Mode", "ConnectionInfo");
    ub.addParameter("Type", type.getName());
    ub.addParameter("Name", name);
    ResultModel rm = ub.getResults();
    while(rm.nextTable()) {
      Table table = rm.getTable();
      while(table.nextRow()) {
        List<VariantData> row = table.getRowData();
        props.put(row.get(0).stringValue(), row.get(1).stringValue());
      }
    }
    ConnProperties toRet = null;
    switch(type){
      case BC:
        toRet = new BCConnProperties(props);
        break;
      case WAS:
        toRet = new WASConnProperties(props);
        break;
      case JCO:
        toRet = new JCOConnProperties(props);
        break;
      case MAIL:
	    toRet = new MailConnProperties(props);
        break;
      case JMS:
        toRet = new JMSConnProperties(props);
        break;
      case FTP:
        toRet = new FTPConnProperties(props);
        break;
      case EJB:
        toRet = new EJBCallbackConnProperties(props);
        break;
      case HANA_SDA:
        toRet = new HanaSdaConnProperties(props);
        break;
      default:
        toRet = null;
    }
    return toRet;
  }

	/**
	 * Lists content maps, optionally filtered by role, through
	 * ContentCatalogUtilities.postServiceConnection on the shared HostConnection. Each row yields
	 * URLName, Description, Target and Roles. A fatal error is thrown with its text; other
	 * failures are logged and wrapped in LHException, which must be unchecked since the method
	 * declares nothing.
	 */
	public static List<ContentMap> getContentMaps(String roleFilter) {
		try {
			StringBuffer sbContent = new StringBuffer();
			sbContent.append("Content-Type").append(
					'=').append(
					"raw/binary").append('&');
			sbContent.append("Mode").append('=');
			sbContent.append("GetContentMaps");
            if(!StringUtil.isNullOrEmpty(roleFilter)) {
                sbContent.append('&').append("RoleFilter").append('=').append(WebUtil.encode(roleFilter));
            }

			String result = ContentCatalogUtilities.postServiceConnection(
					HostConnection.getServiceConnection(), "Catalog", sbContent
							.toString());
			Document doc = XMLHandler.createDocument(result);
			Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
			if (eError != null) {
				throw new LHException(XMLHandler.getNodeValue(eError));
			}

			List<ContentMap> contentMaps = new ArrayList<ContentMap>();
			NodeList nlParams = XMLHandler.selectNodes(doc,
					"/Rowsets/Rowset/Row");
			int nParams = nlParams.getLength();
			for (int i = 0; i < nParams; i++) {
				Element row = (Element) nlParams.item(i);

				String urlName = XMLHandler.getChildElementValueByTagName(row,
						"URLName");
				String description = XMLHandler.getChildElementValueByTagName(
						row, "Description");
				String target = XMLHandler.getChildElementValueByTagName(row,
						"Target");
				String roles = XMLHandler.getChildElementValueByTagName(row,
						"Roles");
				ContentMap cm = new ContentMap(urlName, description, target,
						roles);
				contentMaps.add(cm);
			}
			return contentMaps;
		} catch (LHException ex) {
			throw ex;
		} catch (Exception ex) {
			ConsoleLogger.error(ex);
			throw new LHException(ex);
		}
	}

	/**
	 * Web folder entries with name and path, filtered by an optional folder name and path. The
	 * parameters are reused as loop variables, so their incoming values matter only for the
	 * request.
	 */
	public static List<ContentMapInfo> getWebFolderInfo(String folderName,String path) {
		try {
			StringBuffer sbContent = new StringBuffer();
			sbContent.append("Content-Type").append(
					'=').append(
					"raw/binary").append('&');
			sbContent.append("Mode").append('=');
			sbContent.append("WebFolderInfo");
			if(!StringUtil.isNullOrEmpty(folderName)){
				sbContent.append('&').append("FolderName").append('=').append(WebUtil.encode(folderName));	
			}
			if(!StringUtil.isNullOrEmpty(path)){
				sbContent.append('&').append("Path").append('=').append(WebUtil.encode(path));
			}
			String result = ContentCatalogUtilities.postServiceConnection(
					HostConnection.getServiceConnection(), "Catalog", sbContent
					.toString());
			Document doc = XMLHandler.createDocument(result);
			Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
			if (eError != null) {
				throw new LHException(XMLHandler.getNodeValue(eError));
			}

			List<ContentMapInfo> contentMaps = new ArrayList<ContentMapInfo>();
			NodeList nlParams = XMLHandler.selectNodes(doc,
					"/Rowsets/Rowset/Row");
			int nParams = nlParams.getLength();
			for (int i = 0; i < nParams; i++) {
				Element row = (Element) nlParams.item(i);
				folderName = XMLHandler.getChildElementValueByTagName(row, "FolderName");
				path = XMLHandler.getChildElementValueByTagName(row, "Path");
				ContentMapInfo cm = new ContentMapInfo(folderName, path);
				contentMaps.add(cm);
			}
			return contentMaps;
		} catch (LHException ex) {
			throw ex;
		} catch (Exception ex) {
			ConsoleLogger.error(ex);
			throw new LHException(ex);
		}
	}

	/**
	 * File names under a path, with an optional extension Filter and Template, one FileName per
	 * row in order. Error handling matches getContentMaps.
	 */
	public static List<String> getFileList(String path,String ext,String type) {
		try {
			StringBuffer sbContent = new StringBuffer();
			sbContent.append("Content-Type").append(
					'=').append(
					"raw/binary").append('&');
			sbContent.append("Mode").append('=');
			sbContent.append("GetFileList");
			if(!StringUtil.isNullOrEmpty(ext)){
				sbContent.append('&').append("Filter").append('=').append(WebUtil.encode(ext));	
			}
			if(!StringUtil.isNullOrEmpty(path)){
				sbContent.append('&').append("Path").append('=').append(WebUtil.encode(path));
			}
			if(!StringUtil.isNullOrEmpty(type)){
				sbContent.append('&').append("Template").append('=').append(WebUtil.encode(type));	
			}
			String result = ContentCatalogUtilities.postServiceConnection(
					HostConnection.getServiceConnection(), "Catalog", sbContent
							.toString());
			Document doc = XMLHandler.createDocument(result);
			Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
			if (eError != null) {
				throw new LHException(XMLHandler.getNodeValue(eError));
			}

			List<String> fileNames = new ArrayList<String>();
			NodeList nlParams = XMLHandler.selectNodes(doc,
					"/Rowsets/Rowset/Row");
			
			String fileName = null;
			int nParams = nlParams.getLength();
			for (int i = 0; i < nParams; i++) {
				Element row = (Element) nlParams.item(i);
				fileName = XMLHandler.getChildElementValueByTagName(row, "FileName");
				fileNames.add(fileName);
			}
			return fileNames;
		} catch (LHException ex) {
			throw ex;
		} catch (Exception ex) {
			ConsoleLogger.error(ex);
			throw new LHException(ex);
		}
	}

	/**
	 * Template folders below a numeric path, or the roots when isRoot is set. Each row's PathID
	 * must parse as an int; otherwise the whole call fails with a wrapped LHException.
	 */
	public static List<ContentMapInfo> getTemplateFolderList(long path, boolean isRoot) {
		try {
			StringBuffer sbContent = new StringBuffer();
			sbContent.append("Content-Type").append(
					'=').append(
					"raw/binary").append('&');
			sbContent.append("Mode").append('=');
			sbContent.append("GetTemplateFolders");
			sbContent.append('&').append("IsRoot").append('=').append(isRoot);
			sbContent.append('&').append("Path").append('=').append(path);
			String result = ContentCatalogUtilities.postServiceConnection(
					HostConnection.getServiceConnection(), "Catalog", sbContent
					.toString());
			Document doc = XMLHandler.createDocument(result);
			Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
			if (eError != null) {
				throw new LHException(XMLHandler.getNodeValue(eError));
			}

			List<ContentMapInfo> contentMaps = new ArrayList<ContentMapInfo>();
			NodeList nlParams = XMLHandler.selectNodes(doc,
					"/Rowsets/Rowset/Row");
			
			String name = null;
			String sFullPath = null;
			String sPathID = null ;
			int nParams = nlParams.getLength();
			for (int i = 0; i < nParams; i++) {
				Element row = (Element) nlParams.item(i);
				name = XMLHandler.getChildElementValueByTagName(row, "FolderName");
				sFullPath = XMLHandler.getChildElementValueByTagName(row, "Path");
				sPathID = XMLHandler.getChildElementValueByTagName(row, "PathID");
				ContentMapInfo info = new ContentMapInfo(name, sFullPath);
				info.setPathID(Integer.parseInt(sPathID));			
				contentMaps.add(info);
			}
			return contentMaps;
		} catch (LHException ex) {
			throw ex;
		} catch (Exception ex) {
			ConsoleLogger.error(ex);
			throw new LHException(ex);
		}
	}
	//Sends a content map operation to the server and returns its message
	public static String handleContentMapOperation(
			String name,
			String description, 	
			String url, 
			String roles,
			String operation) {
		
		// Only non-empty arguments are sent, each encoded. A fatal error throws its text, and
		// other failures are logged and wrapped in LHException.
		String message = null;
		try {
			StringBuffer sbContent = new StringBuffer();
			sbContent.append("Content-Type").append(
					'=').append(
					"raw/binary").append('&');
			sbContent.append("Mode").append('=');
			sbContent.append("HandleContentMap");
			if(!StringUtil.isNullOrEmpty(name)){			
				sbContent.append('&').append("Name").append('=').append(WebUtil.encode(name));
			}			
			if(!StringUtil.isNullOrEmpty(description)){
				sbContent.append('&').append("Description").append('=').append(WebUtil.encode(description));
			}
			if(!StringUtil.isNullOrEmpty(url)){
				sbContent.append('&').append("SourceURL").append('=').append(WebUtil.encode(url));
			}
			if(!StringUtil.isNullOrEmpty(roles)){
				sbContent.append('&').append("Roles").append('=').append(WebUtil.encode(roles));	
			}
			if(!StringUtil.isNullOrEmpty(operation)){
				sbContent.append('&').append("Operation").append('=').append(WebUtil.encode(operation));
			}
			String result = ContentCatalogUtilities.postServiceConnection(
					HostConnection.getServiceConnection(), "Catalog", sbContent
							.toString());
			Document docnew = XMLHandler.createDocument(result);
			Element eError = IllumXmlUtilities.getFatalErrorFromDocument(docnew);
			if (eError != null) {
				throw new LHException(XMLHandler.getNodeValue(eError));
			} else {
				if(XMLHandler.createDocument(result) != null){	
					Document doc = XMLHandler.createDocument(result);
					Element eMessage = XMLHandler.getElementByTagName(doc.getDocumentElement(), "Message");
					message = XMLHandler.getNodeValue(eMessage);
				}
			}
			
		
			return message;
		} catch (LHException ex) {
			throw ex;
		} catch (Exception ex) {
			ConsoleLogger.error(ex);
			throw new LHException(ex);
		}	
	}

    /////////// Get Profile Info 
    
    public static Document GetProfileDocument(ServiceConnection conn, String navigationType,String navigationRecord){
			// Loads the profile for a navigation record and type. convert throws on an empty reply
			// or a server error, and because LHException is unchecked the method needs no throws
			// clause.
			StringBuffer sbURL = new StringBuffer();
			sbURL.append("Mode").append('=')
			.append("GetProfileInfo");
			sbURL.append('&').append("NavigationRecord").append('=')
			.append(WebUtil.encode(navigationRecord));
			sbURL.append('&').append("NavigationType").append('=')
			.append(WebUtil.encode(navigationType));
		String content = postServiceConnection(conn, "Catalog", sbURL.toString());
    	return convert(content);
    }    

    /**
     * Project-scoped profile load; errors surface from convert.
     */
    public static Document GetProjectProfileDocument(ServiceConnection conn, String projectName,String navigationRecord){
		StringBuffer sbURL = new StringBuffer();
		sbURL.append("Mode").append('=')
		.append("GetProjectProfileInfo");
		sbURL.append('&').append("Project").append('=')
		.append(WebUtil.encode(projectName));
		sbURL.append('&').append("NavigationRecord").append('=')
		.append(WebUtil.encode(navigationRecord));
		String content = postServiceConnection(conn, "Catalog", sbURL.toString());
    	return convert(content);
    }    
    //////////////Save Profile Info
    
    public static String SaveProfileDocument(ServiceConnection conn, String record, String type, String xmlString)
    {
			
			// Saves the profile XML, encoded, for a record and type, and returns the reply's
			// Message text. A fatal error throws its text; other failures are logged and wrapped.
			StringBuffer sbURL = new StringBuffer();
			String message = null;
			try{
			sbURL.append("Mode").append('=').append("SaveProfileInfo");
			sbURL.append('&').append("NavigationRecord").append('=').append(WebUtil.encode(record));
			sbURL.append('&').append("NavigationType").append('=').append(WebUtil.encode(type));
			sbURL.append('&').append("NavigationDocument").append('=').append(WebUtil.encode(xmlString));	
			String result = postServiceConnection(conn, "Catalog", sbURL.toString());								
			Document docnew = XMLHandler.createDocument(result);
		      Element eError = IllumXmlUtilities.getFatalErrorFromDocument(docnew);
		      if(eError != null){
		    	  throw new LHException(XMLHandler.getNodeValue(eError));
		      } else {					
					if(XMLHandler.createDocument(result) != null){	
						Document doc = XMLHandler.createDocument(result);
						Element eMessage = XMLHandler.getElementByTagName(doc.getDocumentElement(), "Message");
						message = XMLHandler.getNodeValue(eMessage);
					}
		      }
				return message;
			} catch (LHException ex) {
				throw ex;
			} catch (Exception ex) {
				ConsoleLogger.error(ex);
				throw new LHException(ex);
			}
    }
    
    /**
     * Project-scoped save with the same result and error contract.
     */
    public static String SaveProjectProfileDocument(ServiceConnection conn, String record, String projectName, String xmlString)
    {			
			StringBuffer sbURL = new StringBuffer();
			String message = null;
			try{
			sbURL.append("Mode").append('=').append("SaveProjectProfileInfo");
			sbURL.append('&').append("NavigationRecord").append('=').append(WebUtil.encode(record));
			sbURL.append('&').append("Project").append('=').append(WebUtil.encode(projectName));
			sbURL.append('&').append("NavigationDocument").append('=').append(WebUtil.encode(xmlString));	
			String result = postServiceConnection(conn, "Catalog", sbURL.toString());								
			Document docnew = XMLHandler.createDocument(result);
		      Element eError = IllumXmlUtilities.getFatalErrorFromDocument(docnew);
		      if(eError != null){
		    	  throw new LHException(XMLHandler.getNodeValue(eError));
		      } else {					
					if(XMLHandler.createDocument(result) != null){	
						Document doc = XMLHandler.createDocument(result);
						Element eMessage = XMLHandler.getElementByTagName(doc.getDocumentElement(), "Message");
						message = XMLHandler.getNodeValue(eMessage);
					}
		      }
				return message;
			} catch (LHException ex) {
				throw ex;
			} catch (Exception ex) {
				ConsoleLogger.error(ex);
				throw new LHException(ex);
			}
    }
    
    //deleting Profile Document
    
public static String deleteProfileDocument(ServiceConnection conn, String record, String type)
    {
			
			// Deletes a record's profile of the given type and returns the Message text; errors
			// behave as in SaveProfileDocument.
			StringBuffer sbURL = new StringBuffer();
			String message = null;
			try{
			sbURL.append("Mode").append('=').append("DeleteProfileInfo");
			sbURL.append('&').append("NavigationRecord").append('=').append(WebUtil.encode(record));
			sbURL.append('&').append("NavigationType").append('=').append(WebUtil.encode(type));
			String result = postServiceConnection(conn, "Catalog", sbURL.toString());								
			Document docnew = XMLHandler.createDocument(result);
		      Element eError = IllumXmlUtilities.getFatalErrorFromDocument(docnew);
		      if(eError != null){
		    	  throw new LHException(XMLHandler.getNodeValue(eError));
		      } else {					
					if(XMLHandler.createDocument(result) != null){	
						Document doc = XMLHandler.createDocument(result);
						Element eMessage = XMLHandler.getElementByTagName(doc.getDocumentElement(), "Message");
						message = XMLHandler.getNodeValue(eMessage);
					}
		      }
				return message;
			} catch (LHException ex) {
				throw ex;
			} catch (Exception ex) {
				ConsoleLogger.error(ex);
				throw new LHException(ex);
			}
    }    

/**
 * Project-scoped profile delete with the same contract.
 */
public static String deleteProjectProfileDocument(ServiceConnection conn, String record, String projectName)
{
		
		StringBuffer sbURL = new StringBuffer();
		String message = null;
		try{
		sbURL.append("Mode").append('=').append("DeleteProjectProfileInfo");
		sbURL.append('&').append("NavigationRecord").append('=').append(WebUtil.encode(record));
		sbURL.append('&').append("Project").append('=').append(WebUtil.encode(projectName));
		String result = postServiceConnection(conn, "Catalog", sbURL.toString());								
		Document docnew = XMLHandler.createDocument(result);
	      Element eError = IllumXmlUtilities.getFatalErrorFromDocument(docnew);
	      if(eError != null){
	    	  throw new LHException(XMLHandler.getNodeValue(eError));
	      } else {					
				if(XMLHandler.createDocument(result) != null){	
					Document doc = XMLHandler.createDocument(result);
					Element eMessage = XMLHandler.getElementByTagName(doc.getDocumentElement(), "Message");
					message = XMLHandler.getNodeValue(eMessage);
				}
	      }
			return message;
		} catch (LHException ex) {
			throw ex;
		} catch (Exception ex) {
			ConsoleLogger.error(ex);
			throw new LHException(ex);
		}
}    

	/**
	 * Reads one runtime property. The project goes as RuntimeNamespace and the full namespace as
	 * TargetNamespace, each only when non-empty. The Property child of the reply root is turned
	 * into a SharedPropertyInfo, and a fatal error throws its text.
	 */
	public static SharedPropertyInfo GetRuntimePropertyValue(ServiceConnection conn, String project, 
			String fullNamespace, int type) throws Exception
	{
		StringBuffer sbURL = new StringBuffer();
		sbURL.append("Mode").append('=').append(
				"GetProperty");
		sbURL.append('&').append("Type")
				.append('=').append(type);

		if (!StringUtil.isNullOrEmpty(project))
			sbURL.append('&').append("RuntimeNamespace").append(
					'=').append(WebUtil.encode(project));
		if (!StringUtil.isNullOrEmpty(fullNamespace))
			sbURL.append('&').append("TargetNamespace").append(
					'=').append(WebUtil.encode(fullNamespace));

		String result = postServiceConnection(conn, "Catalog", sbURL
				.toString());
		Document doc = XMLHandler.createDocument(result);
		Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
		if (eError == null) {
			Element eRoot=doc.getDocumentElement();
			if(eRoot == null){
				throw new LHException("No Property Found");
			}
			Element eProperty=XMLHandler.getChildElementByTagName(eRoot, "Property");
			return SharedPropertyInfo.fromXml(eProperty);
		} else {
			throw new LHException(XMLHandler.getNodeValue(eError));
		}
	}
	
	/**
	 * Lists the runtime properties of an optional project. Every child node of the reply root is
	 * cast to Element and parsed as a property, so the reply is expected to carry only element
	 * children there.
	 */
	public static List<SharedPropertyInfo> GetRuntimePropertyList(ServiceConnection conn, String project) throws Exception
	{
		StringBuffer sbURL = new StringBuffer();
		sbURL.append("Mode").append('=').append(
				"GetRuntimePropertyList");
		
		if (!StringUtil.isNullOrEmpty(project))
			sbURL.append('&').append("Project").append('=')
					.append(WebUtil.encode(project));
		
		String result = postServiceConnection(conn, "Catalog", sbURL
				.toString());
		Document doc = XMLHandler.createDocument(result);
		Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
		if (eError == null) {
			Element eRoot=doc.getDocumentElement();
			if(eRoot == null){
				throw new LHException("No Property Found");
			}						
			NodeList properties=eRoot.getChildNodes();
			List<SharedPropertyInfo> finalPropList = new ArrayList<SharedPropertyInfo>();
			int n=properties.getLength();
			for(int i=0;i<n;i++){
				Element eProperty=(Element)properties.item(i);
				SharedPropertyInfo info=SharedPropertyInfo.fromXml(eProperty);
				finalPropList.add(info);			
			}
			return  finalPropList;
		} else {
			throw new LHException(XMLHandler.getNodeValue(eError));
		}
	}
	
	/**
	 * Clears runtime properties by type, project and namespace; the only outcome besides a normal
	 * return is an exception carrying the server's error text.
	 */
	public static void ClearRuntimePropertyValue(ServiceConnection conn, String project, String fullNamespace, int type) throws Exception
	{
		StringBuffer sbURL = new StringBuffer();
		sbURL.append("Mode").append('=').append(
				"ClearRuntimeProperties");
		sbURL.append('&').append("Type")
				.append('=').append(type);
		if (!StringUtil.isNullOrEmpty(project))
			sbURL.append('&').append("Project").append('=')
					.append(WebUtil.encode(project));
		if (!StringUtil.isNullOrEmpty(fullNamespace))
			sbURL.append('&').append("TargetNamespace").append(
					'=').append(WebUtil.encode(fullNamespace));

		String result = postServiceConnection(conn, "Catalog", sbURL
				.toString());
		Document doc = XMLHandler.createDocument(result);
		Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
		if (eError == null) {
			return;
		} else {
			throw new LHException(XMLHandler.getNodeValue(eError));
		}
	} 
	/**
	 * Resets the selected property and returns the value read from the reply's Property child, as
	 * GetRuntimePropertyValue does.
	 */
	public static SharedPropertyInfo ResetRuntimePropertyValue(ServiceConnection conn, String project, String fullNamespace, int type) throws Exception
	{
		StringBuffer sbURL = new StringBuffer();
		sbURL.append("Mode").append('=').append(
				"ResetRuntimeProperties");
		sbURL.append('&').append("Type")
				.append('=').append(type);
		if (!StringUtil.isNullOrEmpty(project))
			sbURL.append('&').append("Project").append('=')
					.append(WebUtil.encode(project));
		if (!StringUtil.isNullOrEmpty(fullNamespace))
			sbURL.append('&').append("TargetNamespace").append(
					'=').append(WebUtil.encode(fullNamespace));

		String result = postServiceConnection(conn, "Catalog", sbURL
				.toString());
		Document doc = XMLHandler.createDocument(result);
		Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
		if (eError == null) {
			Element eRoot=doc.getDocumentElement();
			if(eRoot == null){
				throw new LHException("No Property Found");
			}
			Element eProperty=XMLHandler.getChildElementByTagName(eRoot, "Property");
			return SharedPropertyInfo.fromXml(eProperty);
		} else {
			throw new LHException(XMLHandler.getNodeValue(eError));
		} 
	}
	/**
	 * Sets a runtime value using VariantData.toString; a null value leaves RuntimeValue out of the
	 * request. A fatal error throws its text.
	 */
	public static void SaveRuntimePropertyValue(ServiceConnection conn, String project, 
			String fullNamespace, int type, VariantData runtimeValue) throws Exception
	{
		StringBuffer sbURL = new StringBuffer();
		sbURL.append("Mode").append('=').append(
				"SetProperty");
		sbURL.append('&').append("Type")
				.append('=').append(type);
		if (!StringUtil.isNullOrEmpty(project))
			sbURL.append('&').append("RuntimeNamespace").append(
					'=').append(WebUtil.encode(project));
		if (!StringUtil.isNullOrEmpty(fullNamespace))
			sbURL.append('&').append("TargetNamespace").append(
					'=').append(WebUtil.encode(fullNamespace));

		if(runtimeValue != null)
		{
			String sVal = runtimeValue.toString();
			sbURL.append('&').append("RuntimeValue").append('=').append(WebUtil.encode(sVal));
		}

		String result = postServiceConnection(conn, "Catalog", sbURL
				.toString());
		Document doc = XMLHandler.createDocument(result);
		Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
		if (eError == null) {
			return;
		} else {
			throw new LHException(XMLHandler.getNodeValue(eError));
		}
	}

  /**
   * Each service-registry call posts Mode ServiceRegistry with an Operation through
   * HostConnection, throws the server's error text, and hands the document to
   * ServiceRegistryXMLUtils. This one lists physical systems.
   */
  public static List<PhysicalSystemInfo> GetPhysicalSystemList() throws Exception
  {
    StringBuffer sbContent = new StringBuffer();
    sbContent.append("Content-Type").append('=').append("raw/binary").append('&');
    sbContent.append("Mode").append('=').append("ServiceRegistry");
    sbContent.append('&').append("Operation").append('=').append("ListPhysicalSystems");
    String result = ContentCatalogUtilities.postServiceConnection(HostConnection.getServiceConnection(), "Catalog", sbContent.toString());
    Document doc = XMLHandler.createDocument(result);
    Element error = IllumXmlUtilities.getFatalErrorFromDocument(doc);
    if(error != null)
      throw new LHException(XMLHandler.getNodeValue(error));

    return ServiceRegistryXMLUtils.getPhysicalSystems(doc);
  }

  /**
   * Service definitions of a physical system, adding its logical key when present. The definitions
   * are added to the given list, and the returned int comes straight from getServiceDefinitions.
   */
  public static int GetServiceDefinition(PhysicalSystemInfo info, List<ServiceDefinitionInfo> serviceDefinitionList) throws Exception
  {
    StringBuffer sbContent = new StringBuffer();
    sbContent.append("Content-Type").append('=').append("raw/binary").append('&');
    sbContent.append("Mode").append('=').append("ServiceRegistry");
    sbContent.append('&').append("Operation").append('=').append("ListServiceDefinitionsByPhysicalSystems");
    sbContent.append('&').append("PhysicalSystemName").append('=').append(info.getName());
    if(!StringUtil.isNullOrEmpty(info.getLogicalKey()))
      sbContent.append('&').append("PhysicalSystemLogicalKey").append('=').append(info.getLogicalKey());
    String result = ContentCatalogUtilities.postServiceConnection(HostConnection.getServiceConnection(), "Catalog", sbContent.toString());
    Document doc = XMLHandler.createDocument(result);
    Element error = IllumXmlUtilities.getFatalErrorFromDocument(doc);
    if(error != null)
      throw new LHException(XMLHandler.getNodeValue(error));

    return ServiceRegistryXMLUtils.getServiceDefinitions(doc, serviceDefinitionList);
  }

  /**
   * Same lookup, selected by a classification's UDDI key and type.
   */
  public static int GetServiceDefinition(ClassificationInfo info, List<ServiceDefinitionInfo> serviceList) throws Exception
  {
    StringBuffer sbContent = new StringBuffer();
    sbContent.append("Content-Type").append('=').append("raw/binary").append('&');
    sbContent.append("Mode").append('=').append("ServiceRegistry");
    sbContent.append('&').append("Operation").append('=').append("ListServiceDefinitionsByClassifications");
    sbContent.append('&').append("ClassificationUddiKey").append('=').append(info.getUddiKey());
    sbContent.append('&').append("ClassificationType").append('=').append(info.getType());
    String result = ContentCatalogUtilities.postServiceConnection(HostConnection.getServiceConnection(), "Catalog", sbContent.toString());
    Document doc = XMLHandler.createDocument(result);
    Element error = IllumXmlUtilities.getFatalErrorFromDocument(doc);
    if(error != null)
      throw new LHException(XMLHandler.getNodeValue(error));

    return ServiceRegistryXMLUtils.getServiceDefinitions(doc, serviceList);
  }

  /**
   * Same lookup, selected by service definition name.
   */
  public static int GetServiceDefinition(String serviceName, List<ServiceDefinitionInfo> serviceList) throws Exception
  {
    StringBuffer sbContent = new StringBuffer();
    sbContent.append("Content-Type").append('=').append("raw/binary").append('&');
    sbContent.append("Mode").append('=').append("ServiceRegistry");
    sbContent.append('&').append("Operation").append('=').append("ListServiceDefinitionsByServiceName");
    sbContent.append('&').append("ServiceDefinitionName").append('=').append(serviceName);
    String result = ContentCatalogUtilities.postServiceConnection(HostConnection.getServiceConnection(), "Catalog", sbContent.toString());
    Document doc = XMLHandler.createDocument(result);
    Element error = IllumXmlUtilities.getFatalErrorFromDocument(doc);
    if(error != null)
      throw new LHException(XMLHandler.getNodeValue(error));

    return ServiceRegistryXMLUtils.getServiceDefinitions(doc, serviceList);
  }

  /**
   * Endpoints of a service definition, with the logical key added when present; the list from
   * getEndpointList is cast to ArrayList.
   */
  public static List<ServiceEndpointInfo> GetServiceEndpoints(String uddiKey, String logicalKey) throws Exception
  {
    StringBuffer sbContent = new StringBuffer();
    sbContent.append("Content-Type").append('=').append("raw/binary").append('&');
    sbContent.append("Mode").append('=').append("ServiceRegistry");
    sbContent.append('&').append("Operation").append('=').append("ListServiceEndpoint");
    sbContent.append('&').append("ServiceDefinitionUddiKey").append('=').append(uddiKey);
    if(!StringUtil.isNullOrEmpty(logicalKey))
      sbContent.append('&').append("ServiceDefinitionLogicalKey").append('=').append(logicalKey);
    String result = ContentCatalogUtilities.postServiceConnection(HostConnection.getServiceConnection(), "Catalog", sbContent.toString());
    Document doc = XMLHandler.createDocument(result);
    Element error = IllumXmlUtilities.getFatalErrorFromDocument(doc);
    if(error != null)
      throw new LHException(XMLHandler.getNodeValue(error));

    return (ArrayList) ServiceRegistryXMLUtils.getEndpointList(doc);
  }

  /**
   * Classifications of one service definition, with the optional logical key.
   */
  public static List<ClassificationInfo> GetClassifications(String uddiKey, String logicalKey) throws Exception
  {
    StringBuffer sbContent = new StringBuffer();
    sbContent.append("Content-Type").append('=').append("raw/binary").append('&');
    sbContent.append("Mode").append('=').append("ServiceRegistry");
    sbContent.append('&').append("Operation").append('=').append(WebServiceConstants.SR_OPERATION_CLASSIFICATION_LIST);
    sbContent.append('&').append("ServiceDefinitionUddiKey").append('=').append(uddiKey);
    if(!StringUtil.isNullOrEmpty(logicalKey))
      sbContent.append('&').append("ServiceDefinitionLogicalKey").append('=').append(logicalKey);
    String result = ContentCatalogUtilities.postServiceConnection(HostConnection.getServiceConnection(), "Catalog", sbContent.toString());
    Document doc = XMLHandler.createDocument(result);
    Element error = IllumXmlUtilities.getFatalErrorFromDocument(doc);
    if(error != null)
      throw new LHException(XMLHandler.getNodeValue(error));

    return ServiceRegistryXMLUtils.getClassificationList(doc);
  }

  /**
   * Browses classifications without naming a service definition.
   */
  public static List<ClassificationInfo> GetClassifications() throws Exception
  {
    StringBuffer sbContent = new StringBuffer();
    sbContent.append("Content-Type").append('=').append("raw/binary").append('&');
    sbContent.append("Mode").append('=').append("ServiceRegistry");
    sbContent.append('&').append("Operation").append('=').append(WebServiceConstants.SR_OPERATION_CLASSIFICATION_BROWSE);
    String result = ContentCatalogUtilities.postServiceConnection(HostConnection.getServiceConnection(), "Catalog", sbContent.toString());
    Document doc = XMLHandler.createDocument(result);
    Element error = IllumXmlUtilities.getFatalErrorFromDocument(doc);
    if(error != null)
      throw new LHException(XMLHandler.getNodeValue(error));

    return ServiceRegistryXMLUtils.getClassificationList(doc);
  }

  /**
   * Lists scheduler jobs through the Illuminator servlet; convert throws on an empty reply or a
   * server error before the rows are parsed.
   */
  public static List<Job> GetJobList(ServiceConnection conn) throws Exception
  {
    StringBuffer sbURL = new StringBuffer();
	sbURL.append("Content-Type").append('=').append("text/xml").append('&');
    sbURL.append("Service").append('=').append("Scheduler");
	sbURL.append('&').append("Mode").append('=').append("List");
    String content = postServiceConnection(conn, "Illuminator", sbURL.toString());
    Document doc = convert(content);
    return parseJobList(doc);
  }

  /**
   * Same request, returned as a map keyed by job name.
   */
  public static Map<String, Job> GetJobMap(ServiceConnection conn) throws Exception
  {
    StringBuffer sbURL = new StringBuffer();
	sbURL.append("Content-Type").append('=').append("text/xml").append('&');
    sbURL.append("Service").append('=').append("Scheduler");
	sbURL.append('&').append("Mode").append('=').append("List");
    String content = postServiceConnection(conn, "Illuminator", sbURL.toString());
    Document doc = convert(content);
    return parseJobMap(doc);
  }

  /**
   * Builds a Job per row from its name, pattern, worker class, ids, description, next run time,
   * status and full name, with ids read by ConversionUtil.stringToLong. A NextRunTime that is
   * empty or TimeUnavailable leaves the time unset, as does a null calendar from stringToCalendar.
   */
  private static List<Job> parseJobList(Document doc) throws Exception
  {
    List<Job> retList = new ArrayList<Job>();
    NodeList rows = IllumXmlUtilities.getRowsFromDocument(doc);
    int n = rows.getLength();
    Element row;
    Job job;
    for(int i = 0; i < n; i++)
    {
      row = (Element) rows.item(i);
      job = new Job();
      job.setName(XMLHandler.getChildElementValueByTagName(row, "Name"));
      job.setPattern(XMLHandler.getChildElementValueByTagName(row, "Pattern"));
      job.setWorkerClassName(XMLHandler.getChildElementValueByTagName(row, "ClassName"));
      job.setName(XMLHandler.getChildElementValueByTagName(row, "Name"));
      job.setId(ConversionUtil.stringToLong(XMLHandler.getChildElementValueByTagName(row, "ID")));
      job.setFileId(ConversionUtil.stringToLong(XMLHandler.getChildElementValueByTagName(row, "FileID")));
      job.setDescription(XMLHandler.getChildElementValueByTagName(row, "Description"));
      String sNextRunTime = XMLHandler.getChildElementValueByTagName(row, "NextRunTime");
      if(!StringUtil.isNullOrEmpty(sNextRunTime) && !sNextRunTime.equals("TimeUnavailable"))
      {
        Calendar cNextRunTime = ConversionUtil.stringToCalendar(sNextRunTime);
        if(cNextRunTime != null)
          job.setNextRunTime(new Timestamp(cNextRunTime.getTimeInMillis()));
      }

      // Status maps to a JobState key: STOPPED 0, PENDING 1, SCHEDULED 2, RUNNING 3, and UNMAPPED
      // or any other text 4; for example, PAUSED gives JobState.get(4). An empty status uses
      // JobState.UNMAPPED directly.
      int key = -1;
      String sStatus = XMLHandler.getChildElementValueByTagName(row, "Status");
      JobState state = null;
      if(StringUtil.isNullOrEmpty(sStatus))
      {
        state = JobState.UNMAPPED;
      }
      else
      {
        if(sStatus.equals("STOPPED"))
        {
          key = 0;
        }
        else if(sStatus.equals("PENDING"))
        {
          key = 1;
        }
        else if(sStatus.equals("SCHEDULED"))
        {
          key = 2;
        }
        else if(sStatus.equals("RUNNING"))
        {
          key = 3;
        }
        else if(sStatus.equals("UNMAPPED"))
        {
          key = 4;
        }
        else
        {
          key = 4;
        }
        state = JobState.get(key);
      }
    
      job.setState(state);
      job.setFullPath(XMLHandler.getChildElementValueByTagName(row, "FullName"));
      retList.add(job);
    }
    return retList;
  }

  private static Set<String> parseJobNameSet(Document doc) throws Exception
  {
    Set<String> retList = new HashSet<String>();
    NodeList rows = IllumXmlUtilities.getRowsFromDocument(doc);
    int n = rows.getLength();
    Element row;
    for(int i = 0; i < n; i++)
    {
      row = (Element) rows.item(i);
      retList.add(XMLHandler.getChildElementValueByTagName(row, "Name"));
    }
    return retList;
  }

  /**
   * Jobs with the same name collapse to the last one parsed.
   */
  private static Map<String, Job> parseJobMap(Document doc) throws Exception
  {
    Map<String, Job> retList = new HashMap<String, Job>();
    List<Job> jobs = parseJobList(doc);
    for(Job job : jobs)
    {
      retList.put(job.getName(), job);
    }
    return retList;
  }

  /*** Lists the files of the given type that use the given file */
  public static List<String> checkFileUsage(ServiceConnection conn, String fileName, String fileType) throws Exception
  {
    // An empty name returns an empty list without a request. The name is reduced with getFileName
    // before the Indexing service is asked for its usages. Each using object's class is compared
    // with fileType, and MDODefinition matches any class isMDO accepts. Parse and server errors
    // are logged and rethrown.
    List<String> sourceFiles = new ArrayList<String>();
    if(StringUtil.isNullOrEmpty(fileName)) return sourceFiles;
    
    fileName = FileConstants.getFileName(fileName);
    
    StringBuffer sbURL = new StringBuffer();
    sbURL.append("Content-Type").append('=').append("text/xml").append('&');
    sbURL.append("Service").append('=').append("Indexing");
    sbURL.append('&').append("Mode").append('=').append("Usage");
    sbURL.append('&').append("Type").append('=').append("File");
    sbURL.append('&').append("Name").append('=').append(WebUtil.encode(fileName));
    String result = ClientCatalogUtilities.postServiceConnection(conn, "Illuminator", sbURL.toString());
    try
    {
      Document doc = XMLHandler.createDocument(result);
      Element eError = IllumXmlUtilities.getFatalErrorFromDocument(doc);
      if(eError != null)
        throw new LHException(XMLHandler.getNodeValue(eError));

      NodeList rows = IllumXmlUtilities.getRowsFromDocument(doc);
      int n = rows.getLength();
      Element row;
      for(int i = 0; i < n; i++)
      {
        row = (Element) rows.item(i);
        String name = XMLHandler.getChildElementValueByTagName(row, "Name");
        String iterFileType = FileConstants.getClass(name);
        boolean foundMatch;
        if(fileType.equals("MDODefinition"))
          foundMatch = FileConstants.isMDO(iterFileType);
        else
          foundMatch = fileType.equals(iterFileType);
        if(foundMatch) sourceFiles.add(name);
      }
    }
    catch(Exception ex)
    {
      ConsoleLogger.error("Cannot Check File Usage: " + fileName + ", " + ex.getLocalizedMessage());
      throw ex;
    }

    return sourceFiles;
  }

  /**
   * Imports a scheduler payload with Deploy false and returns the jobs the reply lists; convert
   * throws on an empty reply or a server error.
   */
  public static List<Job> DeployJobList(ServiceConnection conn, String payload) throws Exception
  {
    StringBuffer sbURL = new StringBuffer();
	sbURL.append("Content-Type").append('=').append("text/xml").append('&');
    sbURL.append("Service").append('=').append("Scheduler");
	sbURL.append('&').append("Mode").append('=').append("Import");
    sbURL.append('&').append("Payload").append('=').append(WebUtil.encode(payload));
    sbURL.append('&').append("Deploy").append('=').append(false);
    String content = postServiceConnection(conn, "Illuminator", sbURL.toString());
    Document doc = convert(content);
    return parseJobList(doc);
  }

  /**
   * Drops the named object from the MDO cache.
   */
   public static void DropMDOCache(ServiceConnection conn, String objectName) throws Exception 
   {
     // Drops an MDO cache entry through the MDO service; a fatal error in the reply throws its
     // text.
     StringBuffer sbURL = new StringBuffer();
     sbURL.append("Content-Type").append('=').append("text/xml").append('&');
     sbURL.append("Service").append('=').append("MDO");
     sbURL.append('&').append("Mode").append('=').append("DropCache");
     sbURL.append('&').append("ObjectName").append('=').append(WebUtil.encode(objectName));
     String content = postServiceConnection(conn, "Illuminator", sbURL.toString());
     Element eError = IllumXmlUtilities.getFatalErrorFromDocument(XMLHandler.createDocument(content));
       if(eError != null)
         throw new LHException(XMLHandler.getNodeValue(eError));
   }

    /**
     * Gets the common column names from MDO in project.
     * @param serviceConnection
     * @return List
     * @throws Exception
     */
	public static List<String> GetUniqueParamNames(ServiceConnection serviceConnection) throws Exception {
		// The reply is split on commas as plain text, with no XML parsing or error check, so an
		// empty reply gives a list holding one empty string.
		StringBuffer sbURL = new StringBuffer();
		sbURL.append("Mode").append('=').append(
				"GetUniqueParameter");
				String result = postServiceConnection(serviceConnection, "Catalog", sbURL
				.toString());
		List<String> list = new ArrayList<String>(Arrays.asList(result.split(",")));
		return list;
	}
	/**
	 * This method is to validate column names of the MDO object.
	 * @param serviceConnection
	 * @param fullName
	 * @param mdoDefinition
	 * @return
	 * @throws Exception
	 */
	public static Document loadAndValidateMDO(ServiceConnection serviceConnection, String fullName, MDODefinition mdoDefinition) throws Exception{
		// Serializes the MDO definition to XML and sends it URL-encoded, with its full path, in a
		// loadAndValidateMDO request. convert throws on an empty reply or a server error;
		// otherwise the reply document is returned.
		StringBuffer sbURL = new StringBuffer();
		sbURL.append("Mode").append('=').append(
				"loadAndValidateMDO");
		sbURL.append('&').append("FullPath").append('=').append(
				WebUtil.encode(fullName));
		Document doc = MDOUtilities.definitionToXML(mdoDefinition);
		String content = XMLHandler.outputXMLDoc(doc);
		String targetContent=WebUtil.encode(content);
		sbURL.append('&').append("Content").append('=').append(targetContent);				
		sbURL.append("&Content-Type=text/xml");
		String sDoc = postServiceConnection(serviceConnection, "Catalog", sbURL.toString());
		return convert(sDoc);
	}

}
