/*
 * Serves catalog requests over HTTP. service reads the required Mode parameter, picks one private
 * handler by case-insensitive name and passes it the request, the response and a UTF-8 PrintWriter
 * over the response stream. Handlers read their own parameters through WebUtil, and most first
 * check the caller's read, write, import, export or shared-memory rights through
 * UserSecurityHelper. They then hand the work to the file, template, MDO, KPI, profile,
 * content-map or service-registry managers and write an XML document or a message or error
 * response to that writer. A few handlers (binary load, view, temporary PDF) write bytes to the
 * response stream themselves and set their own content type. Any throwable that escapes a handler
 * becomes a fatal-error response, and after each dispatched request the writer is flushed and
 * closed and the session is deleted.
 */
package com.sap.xmii.servlet;

import com.sap.di.sdic.DiManager;
import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.expressioneval.ExpressionLoader;
import com.sap.lhcommon.localization.LocalizedException;
import com.sap.lhcommon.schema.SchemaToXmlConverter;
import com.sap.lhcommon.util.Base64Util;
import com.sap.lhcommon.util.ConversionUtil;
import com.sap.lhcommon.util.FileSystemAccessFactory;
import com.sap.lhcommon.util.IFileSystemAccess;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.UniqueIdentifier;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.security.core.server.csi.XSSEncoder;
import com.sap.xmii.Illuminator.common.ServiceUpdateMessageSender;
import com.sap.xmii.Illuminator.content.ContentManager;
import com.sap.xmii.Illuminator.gui.handlers.HandlerUtil;
import com.sap.xmii.Illuminator.localization.Localizer;
import com.sap.xmii.Illuminator.localization.ResourceKey;
import com.sap.xmii.Illuminator.logging.AuditLog;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.ContentMap;
import com.sap.xmii.Illuminator.system.ContentMapManager;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.NWDIProperties;
import com.sap.xmii.Illuminator.system.NWDIPropertyManager;
import com.sap.xmii.Illuminator.system.ProfileManager;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.system.SystemPropertyManager;
import com.sap.xmii.Illuminator.templates.Template;
import com.sap.xmii.Illuminator.templates.TemplateManager;
import com.sap.xmii.Illuminator.templates.TemplateType;
import com.sap.xmii.Illuminator.tools.builder.BinaryBuilderUtil;
import com.sap.xmii.Illuminator.tools.builder.BuilderMode;
import com.sap.xmii.Illuminator.tools.builder.JSONBuilderUtil;
import com.sap.xmii.Illuminator.tools.builder.XMLBuilderUtil;
import com.sap.xmii.Illuminator.util.FolderInfo;
import com.sap.xmii.bls.executables.actions.file.ADSPrintingUtils;
import com.sap.xmii.common.CatalogUtil;
import com.sap.xmii.common.Constants;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.common.LocalServiceConnection;
import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.contentmanagement.versionmanagement.ContentFileManager;
import com.sap.xmii.contentmanagement.versionmanagement.ContentManagementCommonUtilities;
import com.sap.xmii.contentmanagement.versionmanagement.ResourceStateUpdater;
import com.sap.xmii.kpi.core.KPIManager;
import com.sap.xmii.kpi.dao.KPIDAO;
import com.sap.xmii.mdo.core.MDOManager;
import com.sap.xmii.mdo.dao.KPISearchDAO;
import com.sap.xmii.odatamodeller.processor.core.OdataValidationException;
import com.sap.xmii.sqlj.FileDAO;
import com.sap.xmii.storage.credentials.Credential;
import com.sap.xmii.storage.credentials.CredentialStoreManager;
import com.sap.xmii.storage.credentials.CredentialType;
import com.sap.xmii.system.AnimatedObjectManager;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.DBFileContent;
import com.sap.xmii.system.DBFileInfo;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.Path;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.system.TempFileManager;
import com.sap.xmii.system.TransactionManager;
import com.sap.xmii.system.UMEManager;
import com.sap.xmii.system.VersionInfo;
import com.sap.xmii.tagcatalog.dao.VirtualTagTransactionLiveDAO;
import com.sap.xmii.tagcatalog.objects.Category;
import com.sap.xmii.tagcatalog.util.ETCCategoryUtils;
import com.sap.xmii.util.XMLValidator;
import com.sap.xmii.webide.system.WebIDEFileManager;
import com.sap.xmii.xacute.actions.file.DBFileActionHandler;
import com.sap.xmii.xacute.common.CatalogUtilities;
import com.sap.xmii.xacute.common.ClientCatalogUtilities;
import com.sap.xmii.xacute.common.TextSearch;
import com.sap.xmii.xacute.common.UserSecurityException;
import com.sap.xmii.xacute.common.UserSecurityHelper;
import com.sap.xmii.xacute.common.WebServiceConstants;
import com.sap.xmii.xacute.components.ComponentCatalogManager;
import com.sap.xmii.xacute.core.DBSchemaResolver;
import com.sap.xmii.xacute.properties.SharedPropertyInfo;
import com.sap.xmii.xacute.properties.SharedPropertyManager;
import com.sap.xmii.xacute.properties.utils.SharedPropertyUtilities;
import com.sap.xmii.xacute.serviceregistry.ServiceRegistryFactory;
import com.sap.xmii.xacute.serviceregistry.ServiceRegistryXMLUtils;
import com.sap.xmii.xacute.serviceregistry.info.ClassificationInfo;
import com.sap.xmii.xacute.serviceregistry.info.PhysicalSystemInfo;
import com.sap.xmii.xacute.serviceregistry.info.ServiceDefinitionInfo;
import com.sap.xmii.xacute.serviceregistry.info.ServiceEndpointInfo;
import com.sap.xmii.xacute.transaction.TransactionUtilities;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.print.PrintService;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.DefaultFileItem;
import org.apache.commons.fileupload.DefaultFileItemFactory;
import org.apache.commons.fileupload.FileUpload;
import org.odata4j.core.Guid;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Text;
import org.xml.sax.InputSource;

/**
 * Web Service to access files in the Application Catalogs.
 **/
public class Catalog extends HttpServlet
   {
    private static final long serialVersionUID = 1L;
    /**
     * Shared by every handler for error, warning and debug output; many handlers log a failure
     * here and also answer it with an error response.
     */
    private static Logger LOG = new Logger(Catalog.class, LogCategory.XACUTE);
    /**
     * Separate category used only for the START and END timing lines of handleList and
     * handleListFolders, always guarded by isDebugEnabled so no timing strings are built
     * otherwise.
     */
    private static Logger PERFORMANCE_LOG = new Logger(Catalog.class,LogCategory.CONTENT_MANAGEMENT_PERFORMANCE);
    
    /**
     * Initialize servlet.
     *
     * @param cfg the servlet config.
     */

    public void init(ServletConfig cfg) throws ServletException
       {
        // Nothing is set up per servlet: the only fields are the two static loggers, and every
        // handler takes all its input from the current request.
        super.init(cfg);
       }

    /**
     * Process a generic WebMI Service Request.
     *
     * @param req the HTTP request.
     * @param res the HTTP response.
     */

    public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException
       {
        // Mode is the only parameter every request must carry; without it no handler can be
        // chosen.
        String sMode = WebUtil.getParameter(req, "Mode");
        if ((sMode == null) || (sMode.length() == 0))
           {
            // This path runs before headers are set and before the shared writer exists, so it
            // uses the single-argument displayError, which opens its own writer on the response
            // stream.
            displayError(res, new LHException("MISSING_REQ_PARAMS"));
            // The return comes before the try block, so the finally that deletes the session does
            // not run for this case.
            return;
           }
        // The guard avoids building the debug string when debug logging is off.
        if(LOG.isDebugEnabled())
        {
        	LOG.debug("Processing Mode [" + sMode + "]");
        }
        
        res.setHeader("Expires", "0");
        res.setHeader("Pragma", "no-cache");
        res.setContentType("text/xml; charset=UTF-8");
        PrintWriter os = null;
        try
           {
            // The writer is built on getOutputStream rather than getWriter, which is what lets
            // handlers such as handleLoadBinary, handleView and handleGetTempPDF also write bytes
            // to res.getOutputStream in the same request; the servlet API allows only one of the
            // two methods to be used per response.
            os = new PrintWriter(new OutputStreamWriter(res.getOutputStream(), "UTF-8"));
            // Mode names are compared with equalsIgnoreCase and tried top to bottom, so "load",
            // "Load" and "LOAD" all reach handleLoad and the first matching branch wins.
            if (sMode.equalsIgnoreCase("Load"))
                handleLoad(req, res, os);
            else if (sMode.equalsIgnoreCase("LoadMultipleObjects"))
                handleMultipleLoad(req, res, os);
            else if (sMode.equalsIgnoreCase("LoadBinary"))
                handleLoadBinary(req, res, os);
            else if (sMode.equalsIgnoreCase("Save"))
                handleSave(req, res, os);
            else if (sMode.equalsIgnoreCase("SaveBinary"))
                handleSaveBinary(req, res, os);
            else if (sMode.equalsIgnoreCase("List"))
                handleList(req, res, os);
            else if (sMode.equalsIgnoreCase("ListFolders"))
                handleListFolders(req, res, os);
            else if (sMode.equalsIgnoreCase("ListFiles"))
                handleListFiles(req, res, os);
            else if (sMode.equalsIgnoreCase("ListFileFolders"))
                handleListFileFolders(req, res, os);
            else if (sMode.equalsIgnoreCase("ListFolderHierarchy"))
                handleListFolderHierarchy(req, res, os);
            else if (sMode.equalsIgnoreCase("ListFullFolderHierarchy"))
                handleListFullFolderHierarchy(req, res, os);
            else if (sMode.equalsIgnoreCase("Delete"))
                handleDelete(req, res, os);
            else if (sMode.equalsIgnoreCase("DeleteFolder"))
                handleDeleteFolder(req, res, os);
            else if (sMode.equalsIgnoreCase("BatchDelete"))
                handleBatchDelete(req, res, os);
            else if (sMode.equalsIgnoreCase("CreateFolder"))
                handleCreateFolder(req, res, os);
            else if (sMode.equalsIgnoreCase("ListInputs"))
                handleListInputs(req, os);
            else if (sMode.equalsIgnoreCase("New"))
                handleNew(req, res, os);
            else if (sMode.equalsIgnoreCase("ListOutputs"))
                handleListOutputs(req, os);
            else if (sMode.equalsIgnoreCase("LoadSchemaElement"))
                handleLoadSchemaElement(req, os);
            else if (sMode.equalsIgnoreCase("Version"))
                handleVersion(req, os);
            else if (sMode.equalsIgnoreCase("Search"))
                handleSearch(req, res, os);
            else if (sMode.equalsIgnoreCase("Blowout"))
                handleBlowout(req, os);
            else if (sMode.equalsIgnoreCase("Move"))
                handleMove(req, os);
            else if (sMode.equalsIgnoreCase("Rename"))
                handleRename(req, os);
            else if (sMode.equalsIgnoreCase("Copy"))
                handleCopy(req, os);
            else if (sMode.equalsIgnoreCase("Exists"))
                handleExists(req, os);
            else if (sMode.equalsIgnoreCase("SameExtFileExists"))
                handleSameExtensionFileExists(req, os);
            else if (sMode.equalsIgnoreCase("View"))
                handleView(req, res);
            else if (sMode.equalsIgnoreCase("ChildCount"))
                handleChildCount(req, os);
            else if (sMode.equalsIgnoreCase("ListFileProperties"))
                handleFileProperties(req, os);
            else if (sMode.equalsIgnoreCase("TextSearch"))
                handleTextSearch(req, os);
            else if (sMode.equalsIgnoreCase("Import"))
                handleFileImport(req, res, os);
            else if (sMode.equalsIgnoreCase("ImportJs"))
                handleFileImportFromJS(req, res, os);
            else if (sMode.equalsIgnoreCase("Export"))
                handleFileExport(req, res, os);
            else if (sMode.equalsIgnoreCase("GetProperty"))
                handleGetProperty(req, res, os);
            else if (sMode.equalsIgnoreCase("SetProperty"))
                handleSetProperty(req, res, os);
            else if (sMode.equalsIgnoreCase("GetPropertyList"))
                handleGetDesignedPropertyList(req, res, os);
            else if (sMode.equalsIgnoreCase("GetRuntimePropertyList"))
                handleGetRuntimePropertyList(req, res, os);
            else if (sMode.equalsIgnoreCase("ClearRuntimeProperties"))
                handleClearRuntimeProperties(req, res, os);
            else if (sMode.equalsIgnoreCase("ResetRuntimeProperties"))
                handleResetRuntimeProperties(req, res, os);
            else if (sMode.equalsIgnoreCase("ExecuteTemporaryTransaction"))
                handleExecuteTempTrx(req, res, os);
            else if (sMode.equalsIgnoreCase("XmlValidation"))
                handleValidateXML(req, res, os);
            else if (sMode.equalsIgnoreCase("GetSourceControlInfo"))
                getSourceControlInfo(req, res, os);
            else if (sMode.equalsIgnoreCase("ServerTimeZone"))
                {
                // Answered inline without a handler: the reply carries the id of the JVM's default
                // time zone, for example "UTC", as a message response.
                Document doc = CatalogUtil.buildMessageResponseDocument(TimeZone.getDefault().getID());
                XMLHandler.outputXMLDoc(doc, os);
               }
            else if (sMode.equalsIgnoreCase("GetContentMaps"))
                getContentMaps(req, os);
            else if (sMode.equalsIgnoreCase("WebFolderInfo"))
                getWebFolderList(req, os);
            else if (sMode.equalsIgnoreCase("GetFileList"))
                getFileList(req, os);
            else if (sMode.equalsIgnoreCase("GetTemplateFolders"))
                getTemplateFolderList(req, os);
            else if (sMode.equalsIgnoreCase("HandleContentMap"))
                handleContentMapOperation(req, os);
            else if (sMode.equalsIgnoreCase("GetProfileInfo"))
                getProfileInfo(req, res, os);
            else if (sMode.equalsIgnoreCase("GetProjectProfileInfo"))
                getProjectProfileInfo(req, res, os);
            else if (sMode.equalsIgnoreCase("SaveProfileInfo"))
                saveProfileInfo(req, res, os);
            else if (sMode.equalsIgnoreCase("SaveProjectProfileInfo"))
                saveProjectProfileInfo(req, res, os);
            else if (sMode.equalsIgnoreCase("DeleteProfileInfo"))
                deleteProfileInfo(req, res, os);
            else if (sMode.equalsIgnoreCase("DeleteProjectProfileInfo"))
                deleteProjectProfileInfo(req, res, os);
            else if (sMode.equalsIgnoreCase("UserList"))
                handleGetUserList(req, res, os);
            else if (sMode.equalsIgnoreCase("RolesForUser"))
                handleGetRolesForUser(req, res, os);
            else if (sMode.equalsIgnoreCase("RoleList"))
                handleGetRoleList(req, res, os);
            else if (sMode.equalsIgnoreCase("GetOutputDetail"))
                handleGetOutputDetail(req, os);	
            else if (sMode.equalsIgnoreCase("LoadFilesInsideFolderAndSubfolders"))
                handlerGetAllFilesWithinFolder(req, res, os);
            else if (sMode.equalsIgnoreCase("ServiceRegistry"))
                handleConfigureServicesRegistry(req, res, os);    
            else if (sMode.equalsIgnoreCase("MDODataSourceStatus"))
               handleMDODSStatus(req, res, os);
            else if ((sMode.equalsIgnoreCase("LoadMultiple")))
               handleLoadMultiple(req, res, os);
            else if ((sMode.equalsIgnoreCase("GetFunctionsList")))
               handleGetFunctionsList(req, res, os);
            else if ((sMode.equalsIgnoreCase("GenerateTempPDF")))
               handleGenerateTempPDF(req, res, os);
            else if ((sMode.equalsIgnoreCase("GetTempPDF")))
               handleGetTempPDF(req, res, os);
            else if ((sMode.equalsIgnoreCase("GetPrinterList")))
               handleGetPrinterList(req, res, os);
            else if ((sMode.equalsIgnoreCase("GetSystemProperty")))
               handleGetSystemProperty(req, res, os);
            else if (sMode.equalsIgnoreCase("GetUniqueParameter"))
               handleGetUniqueParamNames(req, res, os);
            else if (sMode.equalsIgnoreCase("GetAllCategories"))
               handleGetAllCategories(req, res, os);
            else if (sMode.equalsIgnoreCase("GetKpiLinkedTags"))
               handleGetKPILinkedTag(req, res, os);
            else if (sMode.equalsIgnoreCase("GetTrxLinkedTags"))
               handleGetTrxLinkedTag(req, res, os);
            else if (sMode.equalsIgnoreCase("loadAndValidateMDO"))
                handleLoadAndValidateMDO(req, res, os);
            else if (sMode.equalsIgnoreCase("GetAllGroupByKPIDimensions"))
               handleGetAllGroupByKPIDims(req, res, os);
            else
                throw new LHException("INVALID_SERVICE_ERROR");
           }
        catch (Throwable exBig)
           {
            // Throwable is caught so errors as well as exceptions, including the
            // INVALID_SERVICE_ERROR raised for an unknown Mode, are logged once here and then sent
            // as a fatal error in the format the Content-Type request parameter asks for.
            LOG.error("Catalog Service Error", exBig);//unexpected

            // LocalizedException texts are rendered in the session user's locale; any other
            // throwable falls back to its own getLocalizedMessage.
            if (exBig instanceof LocalizedException)
                {
                LocalizedException le = (LocalizedException) exBig;
                displayError(req,res,os,le.getLocalizedMessage ( SessionHandler.getUser(req).getLocale()));
                return;
               }
            displayError(req,res,os,exBig.getLocalizedMessage ());
            return;
           }
        finally
           {
            // Runs after both the success and the error path: closing the writer pushes out
            // whatever the handler left buffered, and SessionHandler.deleteSession is called for
            // every dispatched request regardless of outcome, so no handler state may be kept in
            // the session across calls.
            if (os != null)
               {
                os.flush();
                os.close();
               }
            SessionHandler.deleteSession(req);
           }
       }

    /**
     * Loads and validates the MDO definition given by its full path and content.
     */
    private void handleLoadAndValidateMDO(HttpServletRequest req, HttpServletResponse res, PrintWriter os)
    throws Exception{
    	// FullPath and Content are passed through unchanged; CatalogUtil does both the loading and
    	// the validation of the MDO definition.
    	String sFullPath = WebUtil.getParameter(req, "FullPath");
       String sContent = WebUtil.getParameter(req,"Content");

       String loadContent = CatalogUtil.doLoadAndValidateMDO(req, res, sFullPath, sContent);
       // A null result becomes LOADED_CONTENT_WAS_EMPTY so the client receives a fatal error
       // rather than an empty body.
       if (loadContent == null)
       {
           throw new LHException("LOADED_CONTENT_WAS_EMPTY");
       }
       os.write(loadContent);
	}

	/**
	 * Writes the unique template parameter names as one plain comma-separated line, not as XML.
	 * SQL and service-locator failures are only logged, so in that case the client receives an
	 * empty body rather than an error.
	 */
	private void handleGetUniqueParamNames(HttpServletRequest req, HttpServletResponse res, PrintWriter os)
	{
		try 
		{
			List<String> parameterNameList = TemplateManager.getUniqueParamNames();
			// List.toString gives "[Plant, Line, Shift]"; removing both brackets and turning ", "
			// into "," yields "Plant,Line,Shift", and an empty list yields an empty string. A name
			// that itself contains a bracket or ", " is changed by the same replacements.
			String commaSepValues = parameterNameList.toString();
			commaSepValues = commaSepValues.replace("[", "");
			commaSepValues = commaSepValues.replace("]", "");
			commaSepValues = commaSepValues.replace(", ", ",");
			os.print(commaSepValues);
		}
		catch(SQLException e)
		{
			LOG.error(e);
		}
		catch(ServiceLocatorException e)
		{
			LOG.error(e);
		}

	}

	/**
	 * Runs a transaction that has not been saved: the posted Content is stored under a throwaway
	 * name, executed with parameters taken from Transaction.* request fields, and removed again
	 * whether or not the run succeeded.
	 */
	private void handleExecuteTempTrx(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Exception
    {
        ServiceConnection conn = new LocalServiceConnection(req);

        String sOriginalTrxPath = WebUtil.getParameter(req, "Transaction");
        String sContent = WebUtil.getParameter(req, "Content");
        String sLogType = WebUtil.getParameter(req, "LogType");
        // TMP followed by a generated identifier gives each call its own temporary name, so
        // parallel test runs use separate stored copies.
        String sTempName = "TMP" + UniqueIdentifier.makeUniqueIdentifier();
        Map<String, VariantData> parameters = new HashMap<String, VariantData>();
        Map<String, String> params = WebUtil.getParameterMap(req);

        for (Map.Entry<String, String> param : params.entrySet())
           {
            // The prefix test works on an upper-cased copy, so it is case-insensitive, but the
            // parameter name is cut from the original key: "transaction.Qty=5" becomes parameter
            // "Qty" with its case kept. Keys without the prefix, such as Mode or Content, are not
            // passed to the transaction.
            String name = param.getKey().toUpperCase(Locale.ENGLISH);

            if (name.startsWith("TRANSACTION."))
               {
                name = param.getKey().substring("TRANSACTION.".length());
                parameters.put(name, new VariantData(param.getValue()));
               }
           }

        try
        {
            // The save must come before ExecuteTransaction, which is given the temporary name to
            // run; the original Transaction path is passed alongside it.
            ClientCatalogUtilities.GenericSave(conn, "Transaction", sTempName, sContent, true, false);

            // The execution result is written to the client as returned, without wrapping it in
            // another document.
            os.write(TransactionUtilities.ExecuteTransaction(conn, sOriginalTrxPath, sTempName, sLogType, 300000, true, parameters));
        }
        finally
        {
            try
            {
                // Deletion sits in finally so a failed save or a failed execution still removes
                // the temporary transaction; a failing delete is only logged so it never replaces
                // the execution's own exception.
                TransactionUtilities.DeleteTransaction(conn, sTempName, true);
            }
            catch (Exception ex)
            {
                LOG.warn("Could not delete temp transaction", ex);
            }
        }
    }
    
    /**
     * Returns the design-time shared property definitions of Project as the string built by
     * SharedPropertyManager, written unchanged and without any permission check of its own.
     */
    private void handleGetDesignedPropertyList(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Exception
    {
        String sProject = WebUtil.getParameter(req, "Project");

        String sContent = SharedPropertyManager.getDesignProperties(sProject);

        os.write(sContent);
    }

    private void handleGetRuntimePropertyList(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Exception
    {
        // All runtime shared-property modes require the SharedMemory service right first;
        // UserSecurityHelper throws when it is missing, and service turns that into a fatal error.
        UserSecurityHelper.checkForService(SessionHandler.getUser(req), "SharedMemory");

        String sProject = WebUtil.getParameter(req, "Project");
        String sTargetNamespace = WebUtil.getParameter(req, "TargetNamespace");

        // Project and TargetNamespace are passed through exactly as received; the resulting
        // document is written as the whole reply.
        Document dContent = SharedPropertyManager.getInstance().getRuntimePropertiesDocument(-1, sProject, sTargetNamespace);

        XMLHandler.outputXMLDoc(dContent, os);
    }

    private void handleClearRuntimeProperties(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Exception
    {
        UserSecurityHelper.checkForService(SessionHandler.getUser(req), "SharedMemory");

        String sProject = WebUtil.getParameter(req, "Project");
        String sTargetNamespace = WebUtil.getParameter(req, "TargetNamespace");
        String sType = WebUtil.getParameter(req, "Type");

        // An empty TargetNamespace selects the project-wide clearRuntimeValues overload; with a
        // namespace the numeric Type is required as well, so "TargetNamespace=ns1&Type=2" clears
        // just that typed entry of the namespace.
        if (StringUtil.isNullOrEmpty(sTargetNamespace))
        {
            SharedPropertyManager.getInstance().clearRuntimeValues(sProject);
        }
        else
        {
            if (StringUtil.isEmpty(sType))
            {
                throw new LHException("INVALID_TYPE");
            }

            // Integer.valueOf throws NumberFormatException for a non-numeric Type such as "abc",
            // which reaches service as a generic fatal error rather than INVALID_TYPE.
            int iType = Integer.valueOf(sType);

            SharedPropertyManager.getInstance().clearRuntimeValues(sProject, sTargetNamespace, iType);
        }

        // The reply reuses the localized OBJECT_DELETE_SUCCESS text as its message.
        os.print(CatalogUtil.buildMessageResponse(SessionHandler.getLocalizer(req).getMessage("OBJECT_DELETE_SUCCESS")));
    }
    
    private void handleResetRuntimeProperties(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Exception
    {
        UserSecurityHelper.checkForService(SessionHandler.getUser(req), "SharedMemory");

        String sProject = WebUtil.getParameter(req, "Project");
        String sTargetNamespace = WebUtil.getParameter(req, "TargetNamespace");
        String sType = WebUtil.getParameter(req, "Type");

        // Same branching as handleClearRuntimeProperties: no namespace means the project-wide
        // reset overload, otherwise Type must be present and numeric.
        if (StringUtil.isNullOrEmpty(sTargetNamespace))
        {
            SharedPropertyManager.getInstance().resetRuntimeValues(sProject);
        }
        else
        {
            if (StringUtil.isEmpty(sType))
            {
                throw new LHException("INVALID_TYPE");
            }

            int iType = Integer.valueOf(sType);

            SharedPropertyManager.getInstance().resetRuntimeValues(sProject, sTargetNamespace, iType);
        }

        // Reset answers with the same OBJECT_DELETE_SUCCESS message as clear, so clients cannot
        // tell the two apart from the reply text.
        os.print(CatalogUtil.buildMessageResponse(SessionHandler.getLocalizer(req).getMessage("OBJECT_DELETE_SUCCESS")));
    }

    /**
     * Reads one runtime property identified by the numeric Type, TargetNamespace and
     * RuntimeNamespace and returns it in the same document shape used for property lists, holding
     * a single entry.
     */
    private void handleGetProperty(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Exception
    {
        UserSecurityHelper.checkForService(SessionHandler.getUser(req), "SharedMemory");

        String sRuntimeNamespace = WebUtil.getParameter(req, "RuntimeNamespace");
        String sTargetNamespace = WebUtil.getParameter(req, "TargetNamespace");
        String sType = WebUtil.getParameter(req, "Type");

        // Type is required; an empty value is rejected with INVALID_TYPE before any lookup.
        if (StringUtil.isEmpty(sType))
        {
            throw new LHException("INVALID_TYPE");
        }

        int iType = Integer.valueOf(sType);
        SharedPropertyInfo data = SharedPropertyManager.getInstance().getRuntimeProperty(iType, sTargetNamespace, sRuntimeNamespace);
        // The project named in the document comes from the returned property itself, not from a
        // request parameter.
        Document doc = SharedPropertyUtilities.buildDocument(data.getProject(), new SharedPropertyInfo[] { data });

        XMLHandler.outputXMLDoc(doc, os);
        return;
    }

    private void handleSetProperty(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Exception
    {
        // Sets one runtime property value on behalf of the caller, after the SharedMemory right
        // check.
        User user = SessionHandler.getUser(req);

        UserSecurityHelper.checkForService(user, "SharedMemory");

        String sRuntimeNamespace = WebUtil.getParameter(req, "RuntimeNamespace");
        String sTargetNamespace = WebUtil.getParameter(req, "TargetNamespace");
        String sType = WebUtil.getParameter(req, "Type");
        String sVal = WebUtil.getParameter(req, "RuntimeValue");

        // RuntimeValue is converted into a typed VariantData from its string form before Type is
        // checked, so the conversion happens even for a request that is then rejected for a
        // missing Type.
        VariantData val = VariantData.createVariantByStringRepresentation(sVal);

        if (StringUtil.isEmpty(sType))
        {
            throw new LHException("INVALID_TYPE");
        }

        int iType = Integer.valueOf(sType);
        // The caller's User is passed along with the new value; the reply is the localized
        // OBJECT_UPDATE_SUCCESS message.
        SharedPropertyManager.getInstance().setRuntimeProperty(iType, sTargetNamespace, sRuntimeNamespace, val, user);

        os.print(CatalogUtil.buildMessageResponse(SessionHandler.getLocalizer(req).getMessage("OBJECT_UPDATE_SUCCESS")));
    }

   /**
    * Chooses the error format from the Content-Type request parameter, not from the request
    * header: the binary and JSON builder mode strings select their own fatal-error writers, any
    * other non-null value gets the XML writer under that content type, and a missing or XML value
    * gets the XML writer.
    */
   private void displayError(HttpServletRequest request,HttpServletResponse response, PrintWriter os,String sMessage) throws IOException {
	   String contentType = WebUtil.getParameter(request,"Content-Type");
	   if(contentType!=null && !BuilderMode.XML_FORMAT.ModeString().equalsIgnoreCase(contentType)){
		   if(BuilderMode.BINARY_FORMAT.ModeString().equalsIgnoreCase(contentType)){
			   response.setContentType(contentType);
			   BinaryBuilderUtil.writeFatalError(response.getOutputStream(), sMessage);
		   }else if(BuilderMode.JSON_FORMAT.ModeString().equalsIgnoreCase(contentType)){
			   response.setContentType(contentType);
			   JSONBuilderUtil.writeFatalError(response.getOutputStream(), sMessage);
		   }else{
			   response.setContentType(contentType);
			   XMLBuilderUtil.writeFatalError(response.getOutputStream() , sMessage);
		   }
	   }else{
		   // Here contentType is either null or the XML mode string, and it is passed to
		   // setContentType unchanged.
		   response.setContentType(contentType);
		   XMLBuilderUtil.writeFatalError(response.getOutputStream() , sMessage);
	   }
    }

   /**
    * Fallback used only when Mode is missing, before service has created its writer; it opens its
    * own UTF-8 writer, writes a plain error response with the throwable's message and then logs
    * the error.
    */
   private void displayError(HttpServletResponse res, Throwable error) 
      {
       try 
          {
           PrintWriter os = new PrintWriter(new OutputStreamWriter(res.getOutputStream(), "UTF-8"));
           res.setContentType("text/xml");
           // Uses getMessage, not a localized text, because no user locale is looked up on this
           // path.
           os.print(CatalogUtil.buildErrorResponse(error.getMessage()));
           os.flush();
           os.close();
           LOG.error("Catalog Service Error", error);//unexpected
          }
       catch(UnsupportedEncodingException e)
          {
           // Encoding and I/O failures while reporting the error are only logged; nothing else can
           // be sent to the client at this point.
           LOG.error(e);//unexpected
          }
         catch(IOException e)
          {
           LOG.error(e);//unexpected
          }
      }

   /**
    * Reports a failure from PDF generation through the XML fatal-error writer, with the
    * Content-Type request parameter as the response type; a failure while writing that report is
    * only logged.
    */
   private void displayPDFRenderError(HttpServletRequest request,HttpServletResponse response, Throwable error) 
	      {
	       String contentType = WebUtil.getParameter(request,"Content-Type");      
	       response.setContentType(contentType);
	       
	        try{
	           XMLBuilderUtil.writeFatalError(response.getOutputStream() , error);
           	}catch (Exception e) {
           		LOG.error(e);//unexpected
           	}  
	         
	      }

    /**
     * Loads one catalog object by Class and ObjectName and writes its text unchanged.
     * TemporaryFile reads from the temporary store when it is "true"; Boolean.valueOf treats a
     * missing or any other value as false.
     */
    private void handleLoad(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Throwable 
      {
       String sClass = WebUtil.getParameter(req, "Class");
       String sObjectName = WebUtil.getParameter(req, "ObjectName");
       boolean isTemporaryFile = Boolean.valueOf(WebUtil.getParameter(req, "TemporaryFile"));
       
       // doLoad receives the request and response as well, so it can apply its own checks and
       // parameter handling before returning the text.
       String loadContent = CatalogUtil.doLoad(req, res, sClass, sObjectName, isTemporaryFile);
       if (loadContent == null)
           throw new LHException("LOADED_CONTENT_WAS_EMPTY");
       os.write(loadContent);
      }
    /**
     * Same contract as handleLoad, but doLoadMultipleObjects decides how ObjectName covers several
     * objects and returns one combined text.
     */
    private void handleMultipleLoad(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Throwable
    {
    	String sClass = WebUtil.getParameter(req, "Class");
        String sObjectName = WebUtil.getParameter(req, "ObjectName");
        boolean isTemporaryFile = Boolean.valueOf(WebUtil.getParameter(req, "TemporaryFile"));
        
        String loadContent = CatalogUtil.doLoadMultipleObjects(req, res, sClass, sObjectName, isTemporaryFile);
        if (loadContent == null)
        {
            throw new LHException("LOADED_CONTENT_WAS_EMPTY");
        }
        os.write(loadContent);
    }
    /**
     * Loads an object exactly like handleLoad but returns it as a byte stream rather than through
     * the text writer.
     */
    private void handleLoadBinary(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Throwable
    {
    	String sClass = WebUtil.getParameter(req, "Class");
        String sObjectName = WebUtil.getParameter(req,"ObjectName");
        boolean isTemporaryFile = Boolean.valueOf(WebUtil.getParameter(req, "TemporaryFile"));
        
        String loadContent = CatalogUtil.doLoad(req, res, sClass, sObjectName, isTemporaryFile);
        if (loadContent == null)
        {
            throw new LHException("LOADED_CONTENT_WAS_EMPTY");
        }
        
        // raw/binary replaces the text/xml type set in service; the loaded text is then sent as
        // UTF-8 bytes straight to the response stream, bypassing the shared writer.
        res.setContentType("raw/binary");
              
        DataOutputStream out = null;
		try
		{		
			out = new DataOutputStream(new BufferedOutputStream(res.getOutputStream()));
		    out.write(loadContent.getBytes("UTF-8"));
        }
		finally		
		{
			// Failures while flushing or closing, including out still being null because
			// getOutputStream failed, are swallowed so they do not hide an exception from the
			// write.
			try
			{
				out.flush();
			    out.close();
			}
			catch(Exception e){}
		}
    }
    /**
     * Answers with one of the Constants existence codes as a message. The folder test runs first,
     * so a name that resolves to both a folder and a file reports FOLDER_EXISTS.
     */
    private void handleExists(HttpServletRequest req, PrintWriter os) 
    {
        User user = SessionHandler.getUser(req);
        UserSecurityHelper.checkFileSystemReader(user);
	       
        String sClass = WebUtil.getParameter(req, "Class");
        String sObjectName = WebUtil.getParameter(req,"ObjectName");
        boolean isTemporary = Boolean.valueOf(WebUtil.getParameter(req,"TemporaryFile"));
        int exists = Constants.DOES_NOT_EXIST;
        
        Path targetPath = FileManager.getPath(sObjectName);
        // Only a non-null path with an id greater than zero counts as an existing folder; anything
        // else falls through to the file checks.
        if(targetPath!=null && targetPath.getPathId()>0){
        	exists = Constants.FOLDER_EXISTS;
        }  
        if(exists==Constants.DOES_NOT_EXIST){       
        	// Reference documents and reference schemas may be named without extension: with
        	// Class=ReferenceSchema, "Schemas/Order" is looked up as "Schemas/Order." followed by
        	// that class's extension. A name that already contains a dot is used as sent.
        	if(sObjectName.indexOf(".")==-1 && sClass!=null &&(sClass.equalsIgnoreCase("ReferenceDocument") || sClass.equalsIgnoreCase("ReferenceSchema"))) 
        		sObjectName = sObjectName +"."+FileConstants.getClassExtension(sClass);
        	try
			{
        		// TemporaryFile=true checks only the temporary store; otherwise only the regular
        		// file store is asked.
        		if (isTemporary)
        		{
        			if (TempFileManager.exists(sObjectName))
        			{
        				exists = Constants.FILE_EXISTS;
        			}
        		}
        		else if (FileManager.exists(sObjectName))
        		{
        			exists = Constants.FILE_EXISTS;
        		}
			}
			catch(Exception ex)
			{
				// Lookup failures are logged as warnings and leave the answer at DOES_NOT_EXIST
				// instead of failing the request.
				LOG.warn("Exists", ex);
			}
        }
       os.print(CatalogUtil.buildMessageResponse(String.valueOf(exists)));
    }
    
    /**
     * Tells whether a file exists under the name that checkName produces for Class, which is where
     * the class's extension rule is applied. The reply is the string "true" or "false"; lookup
     * errors are logged and answer "false".
     */
    private void handleSameExtensionFileExists(HttpServletRequest req, PrintWriter os) 
    {
    	User user = SessionHandler.getUser(req);
        UserSecurityHelper.checkFileSystemReader(user);
	       
        String sClass = WebUtil.getParameter(req, "Class");
        String sObjectName = WebUtil.getParameter(req, "ObjectName");
        boolean exists = false;
        
        sObjectName = FileConstants.checkName(sClass, sObjectName);
        
        try
		{
        	DBFile file = FileManager.selectFile(sObjectName);
        	if (file != null)
        	{
        		exists = true;
        	}   	
		}
		catch(Exception ex)
		{
			LOG.warn("File With Same Extension Exists", ex);
		}
       os.print(CatalogUtil.buildMessageResponse(String.valueOf(exists)));
    }
    
    /**
     * Returns an object's stored content for display, with the MIME type derived from Class.
     * Component catalogs and templates are rendered as XML documents; other files are looked up in
     * their folder and written as text or, in non-root web and meta folders, through the content
     * response writer.
     */
    private void handleView(HttpServletRequest req, HttpServletResponse res) throws Throwable
	   {
        User user = SessionHandler.getUser(req);
        UserSecurityHelper.checkFileSystemReader(user);
	       
        String sClass = WebUtil.getParameter(req, "Class");
        String sObjectName = WebUtil.getParameter(req, "ObjectName");
        // The MIME type is taken from Class as the client sent it, before checkClass and checkName
        // normalise class and name on the next lines.
        String sMimeType = WebServiceConstants.getClassMimeType(sClass);
        PrintWriter os;
        String username = SessionHandler.getUsername(req);
        sClass = FileConstants.checkClass(sClass, sObjectName); 
        sObjectName = FileConstants.checkName(sClass, sObjectName);   
        res.setContentType(sMimeType);
        // The component catalog is written as an XML document directly to the response stream;
        // ObjectName plays no part in this branch.
        if (sClass.equalsIgnoreCase("ComponentCatalog"))
           {
            Document componentsDoc = ComponentCatalogManager.getLocalInstance().getCatalog();
            XMLHandler.outputXMLDoc(componentsDoc, res.getOutputStream());
           }
        else if (FileConstants.isTemplate(sClass))
           {
            // Each branch that uses a writer creates and closes its own, so the writer is closed
            // in finally even when the template cannot be loaded.
            os = new PrintWriter(new OutputStreamWriter(res.getOutputStream(), "UTF-8"));
            try
               {     
                Template template = TemplateManager.get(sObjectName, user);

                Document doc = TemplateManager.toXML(template, user);

                XMLHandler.outputXMLDoc(doc, os);
               }
            finally
               {
                os.flush();
                os.close();
               }
           }
        else
           {
            os = new PrintWriter(new OutputStreamWriter(res.getOutputStream(), "UTF-8"));
            try
               {
                LOG.debug("Load: (" + sObjectName + ")");
                // getPathForFile resolves the folder part of ObjectName for this user name; null
                // is reported as OBJECT_PATH_NOT_FOUND before any file lookup.
                Path filePath = CatalogUtilities.getPathForFile(sObjectName, username, false);
                if(filePath==null) {
                	throw new LHException("OBJECT_PATH_NOT_FOUND");
                }               
                // The file name is everything after the last slash: "Plant/Web/index.html" gives
                // "index.html", and a name without a slash is used whole because lastIndexOf
                // returns -1.
                int filenameMarker = sObjectName.lastIndexOf("/");
                String filename = sObjectName.substring(filenameMarker + 1, sObjectName.length());
                DBFile file = FileManager.select(filePath,filename);

                if (file == null)
                    throw new LHException("OBJECT_NOT_FOUND");                
				
                // Files directly in a web or meta root are printed as stored text; files deeper in
                // web or meta folders are handed to writeContentResponse with a fresh QueryData
                // built from this request; files in any other folder are printed as stored text.
                if (filePath.isWebPath() || filePath.isMetaPath())
	               {
	            	if(filePath.isRoot()){
	    				String content = file.getContent();
	    				os.print(content);
	            	}else{
	            		QueryData data = new QueryData(req, res, new InputParams(req), new LocalServiceConnection(req));
	 				   	CatalogUtilities.writeContentResponse(data, file, user, sObjectName,false,null);
	            	}		                 
	               }
	           else
	               {
	        	   String content = file.getContent(); 
	        	   os.print(content);
	               }
               }
            finally
               {
                os.flush();
                os.close();
               }
           }
           
       }
    
    /**
     * Builds a sample XML instance of one element of a stored reference schema. Only the
     * ReferenceSchema class, after checkClass, is accepted; any other class ends in an "Invalid
     * Class" exception.
     */
    private void handleLoadSchemaElement(HttpServletRequest req, PrintWriter os) throws Throwable 
    {
     User user = SessionHandler.getUser(req);
     UserSecurityHelper.checkFileSystemReader(user);
	    
     String sClass = WebUtil.getParameter(req, "Class");
     String sObjectName = WebUtil.getParameter(req,"ObjectName");
     String sElementName = WebUtil.getParameter(req,"ElementName");      
       
     sClass = FileConstants.checkClass(sClass, sObjectName);
     if (sClass != null && sClass.equalsIgnoreCase("ReferenceSchema"))
     {  
    	 // The file name derived from class and object name is used only to locate the folder for
    	 // the schema resolver; the schema text itself is read with LocalLoadFile from ObjectName.
    	 String sFileName = CatalogUtilities.getFileName(sClass, sObjectName);
    	 String sContent = CatalogUtilities.LocalLoadFile(sObjectName);
    	 
             String sOutput = 
                 SchemaToXmlConverter.CreateInstanceContentFromSchema( 
                     new DBSchemaResolver(FileConstants.getPath(sFileName)), 
                     sContent, sElementName);

             // A null result from the converter is treated as a failure rather than returning an
             // empty body.
             if (sOutput == null)
                 throw new Exception("No Output Generated");
    	 
          // The writer is closed here; service's finally flushes and closes it again, which
          // PrintWriter permits.
          os.print(sOutput);
          os.flush();
          os.close();
          return;
     }
     throw new Exception("Invalid Class In req: " + sClass);
 }
    
 /**
  * Deletes one object, or a comma-separated list of objects paired by position with a
  * comma-separated Class list. Ordinary failures are collected and the batch continues, so every
  * failed name is reported in one error response; security and OData validation failures stop the
  * batch at once and propagate to service.
  */
 private void handleBatchDelete(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Throwable 
 {
	 User user = SessionHandler.getUser(req);
     UserSecurityHelper.checkFileSystemWriter(user);
     
     String sClass = WebUtil.getParameter(req, "Class");
     String sObjectName = WebUtil.getParameter(req, "ObjectName");
     String sFolder = WebUtil.getParameter(req, "Folder");
     boolean isTemporaryFile = Boolean.valueOf(WebUtil.getParameter(req, "TemporaryFile"));
     VariantData notify = new VariantData(WebUtil.getParameter(req, "notify"),true);
     // A missing ObjectName is treated as empty so the Folder fallback and the comma test below
     // need no null checks.
     if (sObjectName == null)
     {
    	 sObjectName = "";
     }
     StringBuffer errorMsg = new StringBuffer();
     //without an object name, the folder parameter names what to delete
     if (sObjectName.length() == 0 && sFolder != null && sFolder.length() > 0)
     {
    	 sObjectName = sFolder;
     }
     // The list branch is taken only when ObjectName contains a comma; Class is then split on
     // commas the same way and paired with the names by index.
     if (sObjectName.indexOf(",") > -1)
     {
    	 String[] classArray = sClass.split(",");
    	 String[] objectNameArray = sObjectName.split(",");
    	 if(classArray.length != objectNameArray.length)
    	 {
    		 // A length mismatch is only warned about; entries beyond the end of the Class list
    		 // get a null class below.
    		 LOG.warn("class list and object list do not match");
    	 }
    	 // The two loops build a deletion order in which an entry that contains another entry as a
    	 // substring comes before it. The first pass collects, for each name, every other name
    	 // that contains it; the second appends all names not yet collected in their original
    	 // order. Class entries are moved in step with their names.
    	 ArrayList<String> reOrgObjectNameArray = new ArrayList<String>();
    	 ArrayList<String> reOrgClassArray = new ArrayList<String>();
    	 for(int i=0; i< objectNameArray.length; i++)
    	 {
    		 String currentElement = objectNameArray[i];
    		 for(int j=0; j< objectNameArray.length; j++)
        	 {    			 
    			 if(objectNameArray[j].equals(currentElement))
    			 {
    				 continue;
    			 }
    			// contains is a plain substring test, not a path-prefix test, so "Line1" also
    			// counts as inside "Line10" and "Line10" is placed before it.
    			if(objectNameArray[j].contains(currentElement) && !reOrgObjectNameArray.contains(objectNameArray[j]))
    			{
    				reOrgObjectNameArray.add(objectNameArray[j]);
    				reOrgClassArray.add(classArray[j]);
    			}
        	 }
    	 }
    	 // Worked example for "A,A/x.trx,B": the first pass collects "A/x.trx" because it contains
    	 // "A"; the second pass starts from that entry and appends "A" and "B", giving
    	 // "A/x.trx,A,B", so the file is deleted before its folder.
    	 for(int k=0; k< reOrgObjectNameArray.size(); k++)
    	 {
    		 for(int j=0; j< objectNameArray.length; j++)
       	 	 {
    			 if(reOrgObjectNameArray.get(k).equals(objectNameArray[j]))
    			 {
    				 continue;
    			 }
    			 if(reOrgObjectNameArray.contains(objectNameArray[j]))
    			 {
    				 continue;
    			 }
    			 reOrgObjectNameArray.add(objectNameArray[j]);
    			 reOrgClassArray.add(classArray[j]);
       	 	 }
    	 }    	 
    	 // The new order is adopted only when it holds exactly one entry per input name. With
    	 // duplicates such as "A,A", or when no name contains another, the first pass collects
    	 // nothing, the second loop has nothing to start from, and the original order is kept.
    	 if(reOrgObjectNameArray.size() == objectNameArray.length)
    	 {
    		for(int i=0; i< reOrgObjectNameArray.size(); i++)
       	 	{
    			objectNameArray[i] = reOrgObjectNameArray.get(i);
    			classArray[i] = reOrgClassArray.get(i);
       	 	}
    	 }
    	 int n = objectNameArray.length;
    	 for (int i = 0; i<n; i++)
    	 {
    		 String classIter = null;
             // The length test keeps a shorter Class list from indexing past its end; the missing
             // class stays null.
             if(classArray != null && classArray.length > i)
             {
                 classIter = classArray[i];
             }
             Path path = FileManager.getPath(objectNameArray[i]);
	    	 try
	    	 {
	    		 // A null, empty or "Folder" class together with an existing path deletes the
	    		 // whole folder; every other entry is deleted as a file of its class.
	    		 if(isFolderClass(classIter) && path!=null)
	    		 {
	    			 CatalogUtil.doFolderDelete(path, user);
	    			 if(objectNameArray[i].indexOf("/") == -1){
		        			//Deleted folder is the root folder of the package, so remove the form cache using root package name
		        			ServiceUpdateMessageSender.getInstance().sendMessage("RESOURCE_BUNDLE","Unload_All", new ResourceKey(objectNameArray[i],null));
	        			}
	    		 }
	    		 else
	    		 {
	    			 CatalogUtil.doFileDelete(classIter, objectNameArray[i], isTemporaryFile, notify.booleanValue(), user);
	    			 //Refresh the Form Cache in case the MetaInf file is deleted
	    			 if(Path.isMetaBundlesPath(objectNameArray[i].split("/"))){
	    				 // The project is the first path segment and the language is cut from the
	    				 // final name between its last underscore and its last dot:
	    				 // "Plant/.../texts_de.properties" gives project "Plant" and language
	    				 // "de".
	    				 String projectName = objectNameArray[i].substring(0, objectNameArray[i].indexOf("/"));
	    				 String fileName = CatalogUtilities.getFinalName(objectNameArray[i]);
	    				 String language = fileName.substring(fileName.lastIndexOf("_") + 1, fileName.lastIndexOf("."));
	    				 ServiceUpdateMessageSender.getInstance().sendMessage("RESOURCE_BUNDLE", "Unload", new ResourceKey(projectName, language));
	    			 }
	    		 }
	    		 
	    		 // Each successful delete is written to the audit log and the change log before
	    		 // the next entry is processed, so entries deleted before a later failure are
	    		 // still recorded.
	    		 AuditLog.template(req, "delete", objectNameArray[i]);
	    		 CatalogUtil.LogChangeMessage("Delete", "", objectNameArray[i], req);//audit
	    	 }
	    	 catch (UserSecurityException secException)
	    	 {
	    		// Permission failures are not collected: they stop the loop and reach service,
	    		// leaving any later entries untouched.
	    		LOG.error("Error on delete of " + objectNameArray[i] + " : " + secException);
	            throw secException;
	    	 }
	    	 catch (OdataValidationException ex)
	    	 {
	    		 LOG.error("Error on delete of " + objectNameArray[i] + " : " + ex);
	    		 throw ex;
	    	 }
	    	 catch(Exception ex)
	    	 {
	    		 // Any other failure only records the name, one per line, and the loop moves on to
	    		 // the next entry.
	    		 LOG.error("Error on delete of " + objectNameArray[i] + " : " + ex);
	    		 errorMsg.append(objectNameArray[i]+ "\n");
	    	 }
    	 }
     }
     else
     {
    	 // Single-object branch with the same folder-or-file decision, cache unloading and error
    	 // handling as the list branch.
    	 Path path = FileManager.getPath(sObjectName);
    	 try
    	 {
    		 if(isFolderClass(sClass) && path!=null)
    		 {
    			 CatalogUtil.doFolderDelete(path, user);
    			 if(sObjectName.indexOf("/") == -1){
	        			//Deleted folder is the root folder of the package, so remove the form cache using root package name
	        			ServiceUpdateMessageSender.getInstance().sendMessage("RESOURCE_BUNDLE","Unload_All", new ResourceKey(sObjectName,null));
        			}
    		 }
    		 else
    		 {
    			 CatalogUtil.doFileDelete(sClass, sObjectName, isTemporaryFile, notify.booleanValue(), user);
    			//Refresh the Form Cache in case the MetaInf file is deleted
    			 if(Path.isMetaBundlesPath(sObjectName.split("/"))){
    				 String projectName = sObjectName.substring(0, sObjectName.indexOf("/"));
    				 String fileName = CatalogUtilities.getFinalName(sObjectName);
    				 String language = fileName.substring(fileName.lastIndexOf("_") + 1, fileName.lastIndexOf("."));
    				 ServiceUpdateMessageSender.getInstance().sendMessage("RESOURCE_BUNDLE", "Unload", new ResourceKey(projectName, language));
    			 }
    		 }
    		 AuditLog.template(req, "delete", sObjectName);
    		 CatalogUtil.LogChangeMessage("Delete", "", sObjectName, req);//audit
    	 }
    	 catch (UserSecurityException secException)
    	 {
    		LOG.error("Error on delete of " + sObjectName + " : " + secException);
            throw secException;
    	 }
    	 catch (OdataValidationException ex)
    	 {
    		LOG.error("Error on delete of " + sObjectName + " : " + ex);
    		throw ex;
    	 }
    	 catch(Exception ex)
    	 {
    		 LOG.error("Error on delete of " + sObjectName + " : " + ex);
    		 errorMsg.append(sObjectName+ "\n");
    	 }
     }
     // Partial failures produce one error response: the localized headline, then every failed name
     // on its own line, then the hint to check the error log. In the list case the headline is
     // given the whole comma-separated ObjectName.
     if (errorMsg.length()>0)
 	{
 		os.print(CatalogUtil.buildErrorResponse(SessionHandler.getLocalizer(req).getError("CANNOT_DELETE_RESOURCE", sObjectName) + "\n" + errorMsg.toString() + "\n" + SessionHandler.getLocalizer(req).getError("CHECK_ERROR_LOG"))); //message
 	}
 	else
 	{
 		os.print(CatalogUtil.buildMessageResponse(SessionHandler.getLocalizer(req).getMessage("OBJECT_DELETE_SUCCESS"))); //message
 	}
 }
    
    /**
     * Deletes a single object: when ObjectName resolves to a folder path the folder is deleted,
     * otherwise it is deleted as a file of Class. Unlike handleBatchDelete, any failure propagates
     * to service and no resource bundle unload message is sent.
     */
    private void handleDelete(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Throwable 
       {
    User user = SessionHandler.getUser(req);
	UserSecurityHelper.checkFileSystemWriter(user);
           
        String sClass = WebUtil.getParameter(req, "Class");
        String sObjectName = WebUtil.getParameter(req, "ObjectName");
        boolean isTemporaryFile = Boolean.valueOf(WebUtil.getParameter(req, "TemporaryFile"));
        // notify is passed to the file delete only; the folder delete takes no notify flag.
        VariantData notify = new VariantData(WebUtil.getParameter(req, "notify"),true);
        
        Path path = FileManager.getPath(sObjectName);
        if(path == null)
        	CatalogUtil.doFileDelete(sClass, sObjectName, isTemporaryFile, notify.booleanValue(), user);
        else
        	CatalogUtil.doFolderDelete(path, user);
        
        AuditLog.template(req, "delete", sObjectName);
        CatalogUtil.LogChangeMessage("Delete", "", sObjectName, req);//audit
        os.print(CatalogUtil.buildMessageResponse(SessionHandler.getLocalizer(req).getMessage("OBJECT_DELETE_SUCCESS")));
       }
	   
    /*
     * Deletes the folder given by the Folder parameter, or by ObjectName when Folder is empty.
     */
    private void handleDeleteFolder(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Throwable 
    	{
     User user = SessionHandler.getUser(req);
     UserSecurityHelper.checkFileSystemWriter(user);
	        
     String sObjectName = WebUtil.getParameter(req, "ObjectName");
     String sFolder = WebUtil.getParameter(req, "Folder");
     
     // Folder wins over ObjectName; ObjectName is used only when Folder is missing or empty.
     if(sFolder == null || sFolder.length() == 0)
     {
     	sFolder = sObjectName;
     }
     LOG.debug("handleDeleteFolder ("+sFolder+")");
     
     // Only the change log is written here; unlike the other delete modes, no AuditLog entry is
     // made.
     CatalogUtil.doFolderDelete(FileManager.getPath(sFolder), user);
     CatalogUtil.LogChangeMessage("Delete", "", sFolder, req);
     
     os.print(CatalogUtil.buildMessageResponse(SessionHandler.getLocalizer(req).getMessage("FOLDER_DELETE_SUCCESS")));
    	}
    
    /**
     * Import is a binary save guarded by the file-import right; the final true tells saveBinary it
     * is an import.
     */
    private void handleFileImport(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Throwable
    	{
     User user = SessionHandler.getUser(req);
     UserSecurityHelper.checkFileImport(user);
        
     handleSaveBinary(req, res, os, true);
    	}
    
    /**
     * Accepts a multipart upload from a browser, checks the first uploaded part's declared content
     * type against a fixed set of image, generic binary and CSV types, and hands accepted bytes to
     * the import path through request attributes.
     */
    private void handleFileImportFromJS(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Throwable
    	{
     User user = SessionHandler.getUser(req);
     UserSecurityHelper.checkFileImport(user);
     String extension = "";
     String sObjectName = WebUtil.getParameter(req, "ObjectName");
     // The extension is everything after the last dot of ObjectName, for example "logo.png" gives
     // "png"; without a dot, or without ObjectName, it stays empty.
     if(sObjectName!= null && sObjectName.lastIndexOf(".")!=-1) 
    	 extension = sObjectName.substring(sObjectName.lastIndexOf(".")+1);
     DefaultFileItemFactory defaultFileItemFactory = new DefaultFileItemFactory();
     FileUpload fileUpload = new FileUpload(defaultFileItemFactory);
     List files = fileUpload.parseRequest(req);
	 // Only the first part of the multipart body is used; any further parts are ignored.
	 DefaultFileItem file = (DefaultFileItem)files.get(0);
     String contentType = file.getContentType();
     // CSV MIME types are accepted only when the extension is csv, and a jsp extension is refused
     // whatever the content type, so "page.jsp" sent as image/png is rejected; a part without
     // content type is rejected as well.
     if((contentType != null) && (contentType.equalsIgnoreCase("image/png") || contentType.equalsIgnoreCase("image/jpeg") || 
    		 contentType.equalsIgnoreCase("image/jpg") ||contentType.equalsIgnoreCase("image/ico") ||contentType.equalsIgnoreCase("image/bmp") ||
    		 contentType.equalsIgnoreCase("image/gif")||contentType.equalsIgnoreCase("application/octet-stream")
    		 ||(extension.equalsIgnoreCase("csv") && (contentType.equalsIgnoreCase("application/vnd.ms-excel")
    				 || contentType.equalsIgnoreCase("application/csv") || contentType.equalsIgnoreCase("text/csv"))))
    		 && !extension.equalsIgnoreCase("jsp"))
	 {
       byte[] content = ((DefaultFileItem) files.get(0)).get();
       // The bytes and two flag attributes are placed on the request for the save path to pick up;
       // handleFileImport then repeats the import-right check before saving.
       req.setAttribute("Content", "NotRequired");
       req.setAttribute("ByteContent", content);
       req.setAttribute("DoNotDecode", "true");
       handleFileImport(req, res, os);
	 }
	 else
	 {
    	 // A rejected upload gets an error response and status 400 instead of an exception.
    	 os.print(CatalogUtil.buildErrorResponse(SessionHandler.getLocalizer(req).getMessage("Invalid File")));
    	 res.setStatus(HttpServletResponse.SC_BAD_REQUEST);
	 }
    	}
    
    /**
     * Export is a plain load guarded by the file-export right; the same Class, ObjectName and
     * TemporaryFile parameters as for Load apply.
     */
    private void handleFileExport(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Throwable
    	{
     User user = SessionHandler.getUser(req);
     UserSecurityHelper.checkFileExport(user);
        
     handleLoad(req, res, os);
    	}

   /**
    * Saves text Content under Class and ObjectName; Zipped and TemporaryFile default to false, and
    * the result document from doSave is written as the reply.
    */
   private void handleSave(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Throwable
      {
       String sClass = WebUtil.getParameter(req, "Class");
       String sObjectName = WebUtil.getParameter(req, "ObjectName");
       String sContent = WebUtil.getParameter(req, "Content");
       boolean isTemporaryFile = Boolean.valueOf(WebUtil.getParameter(req, "TemporaryFile"));
       boolean isZipped = Boolean.valueOf(WebUtil.getParameter(req, "Zipped"));

       XMLHandler.outputXMLDoc(CatalogUtil.doSave(req, sClass, sObjectName, sContent, isTemporaryFile, isZipped, null, false), os);
      }

    /**
     * SaveBinary mode is the non-import form of the binary save.
     */
    private void handleSaveBinary(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Throwable
      {
    	  handleSaveBinary(req, res, os, false);
      }
    
    private void handleSaveBinary(HttpServletRequest req, HttpServletResponse res, PrintWriter os, boolean isImport) throws Throwable
    {
        // Only the request and the import flag are passed; the two null arguments leave the object
        // details for saveBinary to obtain.
        XMLHandler.outputXMLDoc(CatalogUtil.saveBinary(req, null, null, isImport), os);
    }

    /**
     * Lists the files of one folder for a Class, either as templates or as stored files filtered
     * by a mask, and sets each entry's source-control state before the list document is built.
     */
    private void handleList(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Throwable
    	{
	    long starttime = System.currentTimeMillis();
	    if(PERFORMANCE_LOG.isDebugEnabled())
	    {
	    	PERFORMANCE_LOG.debug("START -- Catalog [handleList()] -- Time -- "+starttime);
	    }
    	User user = SessionHandler.getUser(req);
		UserSecurityHelper.checkFileSystemReader(user);
		
		String sClass = WebUtil.getParameter(req, "Class");
		String sFolder = WebUtil.getParameter(req, "Folder");
		String sMask = WebUtil.getParameter(req, "Mask");
	
		// Missing Class and Folder become empty strings, so the mask defaults and template test
		// below still work.
		if (sClass == null)
			sClass = "";
		if (sFolder == null)
			sFolder = "";

		if(LOG.isDebugEnabled())
		{
			LOG.debug("List [folder=" + sFolder + ",class=" + sClass + "]");
		}

		// Template classes are listed by TemplateManager for the folder; the mask is not used in
		// this branch.
		if (FileConstants.isTemplate(sClass))
		{
			List<DBFileInfo>templateNames = TemplateManager.getTemplates(sFolder, sClass);
			// Which state update runs depends on the updater version: without the SP5 updater
			// every entry goes through getFileState; with it, users not logged into source control
			// get shared resources marked with an unknown state, and logged-in users get a check
			// for items checked out by others.
			if(!ResourceStateUpdater.isStateUpdaterVersionSP5()){
				ContentFileManager.getFileState(templateNames, user);				   
			} 
			else {
				if (!ContentManagementCommonUtilities.isUserLoggedInSourceControl(user)) {
					ContentFileManager.setSharedResourceToUnnkownState(templateNames);
				} else {
					ContentFileManager.checkCheckedOutByOthersStateForResources(templateNames,user);
				}
			}
			Document gdoc = CatalogUtilities.GenerateFileListDocument(templateNames, user);
			XMLHandler.outputXMLDoc(gdoc, os);
		}
		else
		{
			// Without Mask the class's extension serves as mask, and it is then lower-cased, so
			// Mask "XML" is passed on as "xml".
			if (sMask == null || sMask.length() == 0)
				sMask = FileConstants.getClassExtension(sClass);

			//make sure we're all lower case for case insensitive comparison
			if (sMask != null)
				sMask = sMask.toLowerCase(Locale.ENGLISH);
			
			List<DBFileInfo> fileList = FileManager.getFileList(FileManager.getPath(sFolder), sMask);
			if(!ResourceStateUpdater.isStateUpdaterVersionSP5()){
				ContentFileManager.getFileState(fileList, user);				   
			} 
			else {
				if (!ContentManagementCommonUtilities.isUserLoggedInSourceControl(user)) {
					ContentFileManager.setSharedResourceToUnnkownState(fileList);
				} else {
					ContentFileManager.checkCheckedOutByOthersStateForResources(fileList,user);
				}
			}
			XMLHandler.outputXMLDoc(CatalogUtilities.GenerateFileListDocument(fileList, false, user), os);
		}
	    // The timing is logged only in debug mode; the end time is read inside the guard, so
	    // nothing is measured otherwise.
	    if(PERFORMANCE_LOG.isDebugEnabled())
	    {
	    	long endtime = System.currentTimeMillis();
			PERFORMANCE_LOG.debug("END -- Catalog [handleList()] -- Time -- "+endtime+" -- Total Time -- "+(endtime-starttime));
	    }	
    	}

    /**
     * Lists the child folders of Folder for the folder tree; Type chooses the folder-type code and
     * DoStateCheck, default false, asks for source-control state checks.
     */
    private void handleListFolders(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Throwable
    	{
    	long starttime = System.currentTimeMillis();
	    if(PERFORMANCE_LOG.isDebugEnabled())
	    {
	    	PERFORMANCE_LOG.debug("START -- Catalog [handleListFolders()] -- Time -- "+starttime);
	    }
    	User user = SessionHandler.getUser(req);
		UserSecurityHelper.checkFileSystemReader(user);

		String sFolderName = WebUtil.getParameter(req, "Folder");
		String sType = WebUtil.getParameter(req, "Type");
		boolean isStateCheckRequiredFromDTR = ConversionUtil.safeStringToBoolean(WebUtil.getParameter(req, "DoStateCheck"),false);

		if (sFolderName == null)
			sFolderName = "";
		
		// Type is mapped case-insensitively to the numeric folder-type code for GetDBFolderList:
		// Web, Content, Meta and MDO each have their own code, and any other or missing Type keeps
		// 12. The raw Type string is passed along as well.
		int showFolderType = 12;
		if (sType != null && sType.equalsIgnoreCase("Web"))
		{
			showFolderType = 10;
		}
		else if (sType != null && sType.equalsIgnoreCase("Content"))
		{
			showFolderType = 11;
		}
		else if (sType != null && sType.equalsIgnoreCase("Meta"))
		{
			showFolderType = 15;
		}
		else if (sType != null && sType.equalsIgnoreCase("MDO"))
        {
            showFolderType = 16;
        }

		Document gdoc = CatalogUtilities.GetDBFolderList(sFolderName, sType, showFolderType, user,isStateCheckRequiredFromDTR);
		XMLHandler.outputXMLDoc(gdoc, os);
	    if(PERFORMANCE_LOG.isDebugEnabled())
	    {
	    	long endtime = System.currentTimeMillis();
			PERFORMANCE_LOG.debug("END -- Catalog [handleListFolders()] -- Time -- "+endtime+" -- Total Time -- "+(endtime-starttime));
	    }	

    	}

    /**
     * Lists files below Folder through GetFileList, with the mask taken from Mask or else from the
     * class extension.
     */
    private void handleListFiles(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Throwable
    	{
    	User user = SessionHandler.getUser(req);
		UserSecurityHelper.checkFileSystemReader(user);
		
		String sClass = WebUtil.getParameter(req, "Class");
		String sFolder = WebUtil.getParameter(req, "Folder");
		String sMask = WebUtil.getParameter(req, "Mask");
		
		if (sClass == null)
			sClass = "";
		if (sFolder == null)
			sFolder = "";
		if(LOG.isDebugEnabled())
		{
			LOG.debug("ListFiles [folder=" + sFolder + ",class=" + sClass + "]");
		}
		if (sMask == null || sMask.length() == 0)
			sMask = FileConstants.getClassExtension(sClass);

		//make sure we're all lower case for case insentive comparison
		if (sMask != null)
			sMask = sMask.toLowerCase(Locale.ENGLISH);

		// A mask without any dot becomes a wildcard pattern: Mask "xml", or a Class whose
		// extension is xml, turns into "*.xml", while "*.xml" or "report.*" is passed on
		// unchanged.
		if (sMask != null && sMask.indexOf(".") == -1){
			sMask = "*." + sMask;
		}
		Document gdoc = CatalogUtilities.GetFileList(req, sMask, sFolder);

		XMLHandler.outputXMLDoc(gdoc, os);
	    	
    	}
    
    private void handleListFileFolders(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Throwable
	{
		User user = SessionHandler.getUser(req);
	    UserSecurityHelper.checkFileSystemReader(user);
	       
	    String sFolderName = WebUtil.getParameter(req, "Folder");
	    if (sFolderName == null)
	       sFolderName = "";
	    // A missing Folder is passed as the empty string; GetFileList and GetFolderList receive
	    // the request itself for anything else they need.
	    XMLHandler.outputXMLDoc(CatalogUtilities.GetFolderList(req, sFolderName), os);
	}
    
    /**
     * Describes the input parameters of an object, with its class normalised by checkClass.
     * ShowExtraColumns asks for more columns; any value that stringToBoolean rejects counts as
     * false.
     */
    private void handleListInputs(HttpServletRequest req, PrintWriter os) throws Throwable
   {
    User user = SessionHandler.getUser(req);
    UserSecurityHelper.checkFileSystemReader(user);

    String sClass = WebUtil.getParameter(req, "Class");
    String sObjectName = WebUtil.getParameter(req, "ObjectName");
    sClass = FileConstants.checkClass(sClass, sObjectName);
    String sColumns = WebUtil.getParameter(req,"ShowExtraColumns");
    boolean showExtraColumns = false;
    try
    {
    	showExtraColumns = ConversionUtil.stringToBoolean(sColumns);    
    }
    catch(Exception ex)
    {
    	showExtraColumns = false;
    }

    Document doc = CatalogUtilities.LocalListInputs(new LocalServiceConnection(req), user, sClass, sObjectName, showExtraColumns);
    XMLHandler.outputXMLDoc(doc, os);
   }

    /**
     * Counterpart of handleListInputs for the object's output parameters, with the same class
     * normalisation and ShowExtraColumns handling.
     */
    private void handleListOutputs(HttpServletRequest req, PrintWriter os) throws Throwable
   {
    User user = SessionHandler.getUser(req);
    UserSecurityHelper.checkFileSystemReader(user);

    String sClass = WebUtil.getParameter(req, "Class");
    String sObjectName = WebUtil.getParameter(req, "ObjectName");
    sClass = FileConstants.checkClass(sClass, sObjectName);
    String sColumns = WebUtil.getParameter(req,"ShowExtraColumns");
    boolean showExtraColumns = false;
    try
    {
    	showExtraColumns = ConversionUtil.stringToBoolean(sColumns);
    }
    catch(Exception ex)
    {
    	showExtraColumns = false;
    }

    Document doc = CatalogUtilities.LocalListOutputs(new LocalServiceConnection(req), user, sClass, sObjectName, showExtraColumns);
    XMLHandler.outputXMLDoc(doc, os);
   }
    
    /**
     * Returns the details of one output parameter, named by OutputParameter, of the object given
     * by Class and ObjectName.
     */
    private void handleGetOutputDetail(HttpServletRequest req, PrintWriter os) throws Throwable
    {
     User user = SessionHandler.getUser(req);
     UserSecurityHelper.checkFileSystemReader(user);
        
     String sClass = WebUtil.getParameter(req, "Class");
     String sObjectName = WebUtil.getParameter(req, "ObjectName");
     sClass = FileConstants.checkClass(sClass, sObjectName);
     String sOutputParam = WebUtil.getParameter(req, "OutputParameter");
     Document doc = CatalogUtilities.GetOutputDetail(new LocalServiceConnection(req), user, sClass, sObjectName, sOutputParam);
     XMLHandler.outputXMLDoc(doc, os);
    }

   //Returns the hierarchy of the selected folder in a single service call, without state updates
   private void handleListFolderHierarchy(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Throwable
      {
       User user = SessionHandler.getUser(req);
       UserSecurityHelper.checkFileSystemReader(user);
          
       String sFolderName = WebUtil.getParameter(req, "Folder");
    	   String type = WebUtil.getParameter(req, "Type");
    	   boolean all = type != null && type.equalsIgnoreCase("ALL");
  
       // false asks GetDBFolderHierarchy for the normal hierarchy of Folder;
       // handleListFullFolderHierarchy passes true for the full one.
       Document gdoc = CatalogUtilities.GetDBFolderHierarchy(sFolderName, false);
       XMLHandler.outputXMLDoc(gdoc, os);
      }
   
   //Returns the full hierarchy of the selected folder in a single service call, without state updates
   private void handleListFullFolderHierarchy(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Throwable
   {
    User user = SessionHandler.getUser(req);
    UserSecurityHelper.checkFileSystemReader(user);
       
    String sFolderName = WebUtil.getParameter(req, "Folder");

    // Same call as handleListFolderHierarchy with the full-hierarchy flag set.
    Document gdoc = CatalogUtilities.GetDBFolderHierarchy(sFolderName, true);
    XMLHandler.outputXMLDoc(gdoc, os);
   }

    /**
     * Creates Folder on behalf of the caller's user name. A false result from LocalCreateFolder is
     * reported as UNABLE_TO_CREATE_FOLDER; with notify=true a blowout message for the new folder
     * is sent before the success reply.
     */
    private void handleCreateFolder(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Throwable
      {
       User user = SessionHandler.getUser(req);
       UserSecurityHelper.checkFileSystemWriter(user);
       String username = user.getName();
       String sFolder = WebUtil.getParameter(req, "Folder");
       boolean notify = Boolean.valueOf( WebUtil.getParameter(req, WebServiceConstants.PARAM_NOTIFY));
       boolean success = CatalogUtilities.LocalCreateFolder(sFolder, username);
       if(success){
           if (notify)
           {
               ContentManager.sendBlowoutMessage(sFolder);
           }
           os.print(CatalogUtil.buildMessageResponse(SessionHandler.getLocalizer(req).getMessage("FOLDER_CREATE_SUCCESS")));
       }
       else
       {
           throw new LHException("UNABLE_TO_CREATE_FOLDER");
       }
      }

   /**
    * Returns a one-row rowset whose Version column holds the XML version, with the full software
    * version as the document's message; no permission check is made.
    */
   private void handleVersion(HttpServletRequest req, PrintWriter os) throws Exception
      {
       Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(), LHUtilFunctions.now());
       Element eRowset = IllumXmlUtilities.addRowset(doc);

       IllumXmlUtilities.addMetaDataItem(doc, eRowset, "Version", "XMLVersion", 1, 0.0, 100);
       Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
       IllumXmlUtilities.addItem(doc, eRow, "Version", VersionInfo.getXMLVersion());
       IllumXmlUtilities.addMessage(doc, "Software Version: " + VersionInfo.getFullVersion());
       XMLHandler.outputXMLDoc(doc, os);
      }

   /**
    * Searches stored files by name pattern below Folder and writes the matches through the content
    * response writer, keeping only files from projects the caller is authorised for.
    */
   private void handleSearch(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Throwable
      {
       User user = SessionHandler.getUser(req);
       UserSecurityHelper.checkFileSystemReader(user);
       
       String sClass = WebUtil.getParameter(req, "Class");
       String sObjectName = WebUtil.getParameter(req, "ObjectName");
       String sRootFolder = WebUtil.getParameter(req, "Folder");
       if (sClass == null)
          sClass = "";
       if (sObjectName == null)
          sObjectName = "";
       if (sRootFolder == null)
          sRootFolder = "";       
       String sMask = WebUtil.getParameter(req, "Mask");
       if (sMask == null || sMask.length() == 0)
          {
           if (sClass != null && sClass.length() > 0)
              sMask = FileConstants.getClassExtension(sClass);
           else
              sMask = "";
          }
       // The client wildcard * becomes the SQL-style %, and a plain name gets an extension
       // pattern: "Line1" with Class Transaction becomes "Line1." plus that class's extension,
       // "Line1" with neither class nor mask becomes "Line1.%", and "Line*" stays "Line%".
       sObjectName = sObjectName.replace('*', '%');
       if (sObjectName.indexOf('%') == -1 && sObjectName.indexOf('.') == -1)
          {
           if (sMask != null && sMask.length() > 0)
              sObjectName = sObjectName + "." + sMask;
           else
              sObjectName = sObjectName + ".%";
          }
       // A trailing slash is removed from the root folder, so "Plant/" is searched as "Plant".
       if (sRootFolder.endsWith("/"))
          sRootFolder = sRootFolder.substring(0, sRootFolder.length() - 1);
       if (sClass != null && sClass.length() > 0 && sObjectName.length() == 0)
          sObjectName = "%";

       try
          {
           List<DBFileInfo> results = FileManager.searchFile(sRootFolder, sObjectName, sMask);  
           List<DBFileInfo>files = new ArrayList<DBFileInfo>();
           // Each match is kept only when checkForAuthorizedProject accepts its project for this
           // user; the filtered list then replaces the contents of results.
           for (final DBFileInfo fileInfo : results)
           {
        	   if(FileManager.checkForAuthorizedProject(fileInfo.getPath().getProjectName(),user))
        	   {
        		   files.add(fileInfo);
        	   }
           }
           results.clear();
           results.addAll(files);
           

           InputParams inputParams = new InputParams(req);
           // When the client sent no Content-Type, text/xml is put into the request properties so
           // writeContentResponse produces XML by default.
           String content_type = inputParams.getRequestParameter("Content-Type");
           if( StringUtil.isNullOrEmpty(content_type))
           {
        	   inputParams.getRequestProperties().put("Content-Type", "text/xml");
           }
           QueryData data = new QueryData(req, res, inputParams, new LocalServiceConnection(req));
           CatalogUtilities.writeContentResponse(data, results);
          }
       catch (Throwable e)
          {
           // Search failures are answered with an error response from here and do not reach
           // service.
           LOG.error("Search Error",e);

           os.print(CatalogUtil.buildErrorResponse(e.getLocalizedMessage()));
          }
      }

   /**
    * Returns a blank object of the requested type: Type, or Class when Type is missing, selects a
    * default query, display or object template, or a Content load; any other type gets an error
    * response rather than an exception.
    */
   private void handleNew(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Throwable
   	{
       User user = SessionHandler.getUser(req);
       UserSecurityHelper.checkFileSystemReader(user);
       
       String sType = WebUtil.getParameter(req, "Type");
       if (sType == null || sType.length() == 0)
          sType = WebUtil.getParameter(req, "Class");
       if (TemplateType.isQueryTemplate(sType) || TemplateType.isDisplayTemplate(sType) || TemplateType.isObjectTemplate(sType))
       	  {
           Template template = TemplateManager.getDefaultTemplate(sType);

           XMLHandler.outputXMLDoc(TemplateManager.toXML(template ,user), os);
       	  } 
       else if ("Content".equalsIgnoreCase(sType))
          {
	      	String sObjectName = WebUtil.getParameter(req, "ObjectName");
	      	// Content is loaded through doLoad with the type as class, so ObjectName must name an
	      	// existing object.
	      	String loadContent = CatalogUtil.doLoad(req, res, sType, sObjectName, false);
	      	if (loadContent == null)
	      	{
	                throw new LHException("LOADED_CONTENT_WAS_EMPTY");
	      	}
	    os.write(loadContent);
          }
       else
          {
              os.print(CatalogUtil.buildErrorResponse("Operation Not Supported For " + sType));
          }
   	}
    
    /**
     * Sends a blowout message for Folder through ContentManager and confirms with BLOWOUT_SUCCESS;
     * only the file-system read right is needed.
     */
    private void handleBlowout(HttpServletRequest req, PrintWriter os) throws Throwable
       {
        User user = SessionHandler.getUser(req);
        UserSecurityHelper.checkFileSystemReader(user);
          
        String fullpath =  WebUtil.getParameter(req, "Folder");
        ContentManager.sendBlowoutMessage(fullpath);
   
        os.print(CatalogUtil.buildMessageResponse(SessionHandler.getLocalizer(req).getMessage("BLOWOUT_SUCCESS")));
       }

    /**
     * Copies one object, or a comma-separated Source list paired by position with a
     * comma-separated Class list, into Destination. KPI, MDO definition and folder classes go
     * through MDOManager, everything else through FileManager.
     */
    private void handleCopy(HttpServletRequest req, PrintWriter os) throws Throwable{
    	User user = SessionHandler.getUser(req);
		UserSecurityHelper.checkFileSystemWriter(user);

		String sSource = WebUtil.getParameter(req, "Source");
		String sClass = WebUtil.getParameter(req, "Class");
		String sDestination = WebUtil.getParameter(req, "Destination");
		boolean bOverwrite = Boolean.valueOf(WebUtil.getParameter(req, "Overwrite"));
		boolean dropAndRecreate = Boolean.valueOf(WebUtil.getParameter(req, "DropAndRecreate"));
		String customTableName = WebUtil.getParameter(req, "CustomTableName");
		
		// Missing Source and Class become empty strings so the comma test and class fallback below
		// need no null checks.
		if(sSource == null)
			sSource = "";
		if(sClass == null)
			sClass = "";
		
		if(sSource.indexOf(",") > -1)
		{
			String[] sSourceArray = sSource.split(","); 
			String[] sClassArray = sClass.split(",");
			int n = sSourceArray.length;
			for(int i=0; i<n; i++)
			{
				// Position i gets an empty class when the Class list is shorter, and any empty
				// class is derived from the source name by FileConstants.getClass, so Class may be
				// left out entirely.
				String className = i < sClassArray.length ? sClassArray[i] : "";
				if( StringUtil.isNullOrEmpty(className) )
				{
					className = FileConstants.getClass( sSourceArray[i] );
				}
				
				// Only MDOManager.copy receives DropAndRecreate and CustomTableName;
				// FileManager.copy is called without them.
				if(FileConstants.isKPI(className) || className.equalsIgnoreCase("MDOPersistentDefinition") || className.equalsIgnoreCase("MDOJoinedDefinition") || className.equalsIgnoreCase("Folder"))
				{
					MDOManager.copy(className, sSourceArray[i], sDestination, bOverwrite, user, null, dropAndRecreate, customTableName);
				}
				else
				{
					FileManager.copy( className, sSourceArray[i], sDestination, bOverwrite, user, null);
				}
			}
		}
		else
		{
			if( StringUtil.isNullOrEmpty(sClass) )
			{
				sClass = FileConstants.getClass(sSource);
			}
			if(FileConstants.isKPI(sClass) || sClass.equalsIgnoreCase("MDOPersistentDefinition") || sClass.equalsIgnoreCase("MDOJoinedDefinition") || sClass.equalsIgnoreCase("Folder"))
			{
				MDOManager.copy(sClass, sSource, sDestination, bOverwrite, user, null, dropAndRecreate, customTableName);
			}
			else
			{
				FileManager.copy(sClass, sSource, sDestination, bOverwrite, user, null);
			}
		}
		
		os.print(CatalogUtil.buildMessageResponse(SessionHandler.getLocalizer(req).getMessage("COPY_SUCCESS")));
    	
    }
    
    /**
     * Renames a folder or a single file within the catalog. Folders are renamed as a whole after
     * every contained KPI definition and transaction passes its link check; files go through
     * extension rules, link checks and a class-specific rename. Afterwards the editor locks of all
     * touched file ids are released.
     */
    private void handleRename(HttpServletRequest req, PrintWriter os) throws Exception
    {
        User user = SessionHandler.getUser(req);
        UserSecurityHelper.checkFileSystemWriter(user);
        
        String sSource = WebUtil.getParameter(req, "Source");
        String sDestination = WebUtil.getParameter(req, "Destination");
        
        boolean overwrite = Boolean.valueOf(WebUtil.getParameter(req, "Overwrite"));
        VariantData notify = new VariantData(WebUtil.getParameter(req, "notify"),true);
        
        String sSourceClass = WebUtil.getParameter(req, "Class");
        List<Long> ids = new ArrayList<Long>();
        
        if (sSource == null)
            sSource = "";
        if (sDestination == null)
            sDestination = "";      
        
        Path sourcePath = FileManager.getPath(sSource);
        
        // The folder branch needs both a folder class (null, empty or "Folder") and an existing
        // source path; otherwise the source is treated as a file.
        if(isFolderClass(sSourceClass) && sourcePath != null)
        {
        	// Renaming a folder onto exactly its own name is refused; only string equality is
        	// tested.
        	if(sSource.equals(sDestination))
            {
            	throw new LHException("CANNOT_MOVE_FOLDER_INTO_ITSELF");
            }
        	Path path = FileManager.getPath(sSource);
        	// Every file in the folder tree is visited before renamePath: the CatalogUtil link
        	// checks run for KPI definitions and transactions, so any exception they raise stops
        	// the rename before it starts, and each file id is collected for the lock release at
        	// the end.
        	List<DBFile> files = FileDAO.getEntireFileList(path);
        	for(DBFile file : files)
        	{
        		if(file.getFileType().equalsIgnoreCase("BaseKPIDefinition") || file.getFileType().equalsIgnoreCase("CompositeKPIDefinition")){
     				CatalogUtil.isKPILinkedToPIC(file.getPathAndName());	
     			}
     			if("Transaction".equalsIgnoreCase(file.getFileType())){
     				CatalogUtil.isTransactionLinkedToPIC(file.getPathAndName());
     			}
        		ids.add(Long.valueOf(file.getFileId()));
        	}
        	FileManager.renamePath(sSource, sDestination, user);
        	//Blow out folder cache 
        	if (notify.booleanValue())
            {
    	        // Only the sides that are web paths are blown out, so renaming into or out of a
    	        // web folder clears the cache on that side alone.
    	        if(Path.isWebPath(sSource.split("/")))
                    ContentManager.blowout(sSource);
                
    	        if(Path.isWebPath(sDestination.split("/")))
    	            ContentManager.blowout(sDestination);
            }
        }
        else 
        {
        	//checking whether source path and file exists or not
            if (!FileManager.exists(sSource))
                throw new LHException("OBJECT_PATH_NOT_FOUND");
            // The stored file supplies the source name and folder, while the destination name is
            // the last part of Destination.
            DBFile file = FileManager.select(sSource);
            String srcFileName = file.getFileName();        
            String destFileName = FileConstants.getFileNameFromPath(sDestination);      
            
            long targetPathId = file.getPath().getPathId();
            // A folder id of -1 is rejected like a missing path.
            if (targetPathId == -1)
                throw new LHException("OBJECT_PATH_NOT_FOUND");
            
            String srcExt = FileConstants.getExtension(srcFileName);
            //extension checks apply to non-web resources and root files
            if (!file.getPath().isWebPath() || (file.getPath().isRoot() ))
            {
                String destExt = FileConstants.getExtension(destFileName); 
                
                boolean hasSrcExt  = srcExt != null && srcExt.length() > 0;
                boolean hasDestExt = destExt != null && destExt.length() > 0;              
                boolean extAreEqual = srcExt.equalsIgnoreCase(destExt);
                
                // A destination without extension inherits the source's, so "Plant/Old.trx"
                // renamed to "New" becomes "New.trx"; a different extension is
                // CANNOT_CHANGE_EXTENSION, and a source without extension is NO_EXTENSION_FOUND.
                if (hasSrcExt && !hasDestExt)
                {
                    destFileName = destFileName + "." + srcExt; 
                }
                else if (hasSrcExt && hasDestExt && !extAreEqual)
                {
                	throw new LHException("CANNOT_CHANGE_EXTENSION");
                }
                else if (hasSrcExt && hasDestExt && extAreEqual)
                {
                    // all good
                }
                else
                {
                	if(hasSrcExt == false)
                	{
                		throw new LHException("NO_EXTENSION_FOUND");	
                	}
                }
            }
            if(LOG.isDebugEnabled())
            	{
            	LOG.debug("Rename source " + sSource + " to (" + targetPathId + ", " + destFileName + ")");
            	}
            
            if("Transaction".equalsIgnoreCase(file.getFileType()))
            {
            	CatalogUtil.isTransactionLinkedToPIC(file.getPathAndName());
            }
            //a KPI linked to any tag cannot be renamed
            boolean updateKPIPath = false;
            // The class is derived from the final destination name, after any inherited extension,
            // and selects both the KPI tag check and the rename manager below.
            String sClass = FileConstants.getClass(destFileName);  
            if(sClass.equals("BaseKPIDefinition") || sClass.equals("CompositeKPIDefinition"))
    		{
    			String sObjectName = file.getPathAndName();
    			List<String>kpiListLinkedToTag = KPISearchDAO.getKPILinkedToTag(sObjectName);
    			if(kpiListLinkedToTag != null && kpiListLinkedToTag.size()>0)
    			{
    				// The ids of the linked KPIs are joined for the message: a list printed as
    				// "[K1, K2]" becomes "K1,K2".
    				String idList = kpiListLinkedToTag.toString();
    				String csv = idList.substring(1,idList.length()-1).replace(", ", ",");
    				throw new LHException("KPI_LINKED_TO_PIC",csv);
    			}
    			updateKPIPath =true;
    		}
            
            if(file.getPath().isWebPath() &&  srcExt!=null && srcExt.equalsIgnoreCase("js"))
            {
            	// JavaScript files in a web folder are checked against dashboards; a non-null
            	// dashboard name means the file is in use and the rename is refused.
            	String dashboardName = CatalogUtilities.isJsPartOfSSCEDashboard(srcExt,file.getFileName(),user);
            	if(dashboardName != null){         		
            		throw new LHException("JS_LINKED_TO_DASHBOARD");
            	}
            }            
            // Templates, animated objects, transactions and content each have their own rename
            // manager; files in non-root web or meta folders also go through ContentManager, which
            // alone receives the notify flag.
            if (FileConstants.isTemplate(sClass))
            {
            	TemplateManager.rename(file, destFileName, user, overwrite);
            }
            else if (sClass.equals("AnimatedObject"))
            {
            	AnimatedObjectManager.rename(file, destFileName, user, overwrite);
            }
            else if (sClass.equals("Transaction"))
            {
            	TransactionManager.rename(file, destFileName,user,overwrite);
            }
            else if (sClass.equals("Content") || (!file.getPath().isRoot() && (file.getPath().isWebPath() || file.getPath().isMetaPath())))
            {
            	 ContentManager.rename(file, destFileName, user, overwrite,notify.booleanValue());
            }
                   
            else
            {
            	
            	 // Only this generic branch updates stored KPI paths, appending ".kpib" or ".kpic"
            	 // to Destination as sent to form the new path.
            	 FileManager.rename(file, destFileName, user, overwrite);
            	//now update the KPI path as per new KPI name
            	if(updateKPIPath)
                {
                	if(sClass.equals("BaseKPIDefinition")){
                		KPIDAO.updateKPIPath(sSource,sDestination+ ".kpib");
            		}
                	else if(sClass.equals("CompositeKPIDefinition")){
                		KPIDAO.updateKPIPath(sSource,sDestination + ".kpic");
            		}
                }
            } 
            // The id is read from the DBFile selected before the rename and is used only for the
            // lock release below.
            ids.add(Long.valueOf(file.getFileId()));
        }
    	//Release parallel editor's lock if any
    	try{
			// A failure here is only logged, because the rename itself has already been carried
			// out.
			WebIDEFileManager.releaseFileLockedBy(ids,null);
    	}
    	catch(Exception e){
    		LOG.error("Error while releasing lock for webide",e);
    	}
    	// Rename answers with the same MOVE_SUCCESS message as Move.
    	os.print(CatalogUtil.buildMessageResponse(SessionHandler.getLocalizer(req).getMessage("MOVE_SUCCESS")));
    }
    
    /**
     * Moves one object, or a comma-separated Source list paired with a comma-separated Class list,
     * into Destination. Folders are moved with movePath, files with moveFile; KPI definitions
     * linked to tags and linked transactions are checked before anything moves.
     */
    private void handleMove(HttpServletRequest req, PrintWriter os) throws Throwable
    	{
    	User user = SessionHandler.getUser(req);
		UserSecurityHelper.checkFileSystemWriter(user);
		
		String sSource = WebUtil.getParameter(req, "Source");
         String sDestination = WebUtil.getParameter(req, "Destination");
         String sClass = WebUtil.getParameter(req, "Class");
         boolean bOverwrite = Boolean.valueOf(WebUtil.getParameter(req, "Overwrite"));
         boolean updateKPIPath = false;
         //a KPI linked to any tag cannot be moved
         if(sClass.equals("BaseKPIDefinition") || sClass.equals("CompositeKPIDefinition"))
         {
        	 DBFile file = null;
        	 if (FileManager.exists(sSource))
             {
        		 file = FileManager.select(sSource);
             }
 			String sObjectName = file.getPathAndName();
 			List<String>kpiListLinkedToTag = KPISearchDAO.getKPILinkedToTag(sObjectName);
 			if(kpiListLinkedToTag != null && kpiListLinkedToTag.size()>0)
 			{
 				String idList = kpiListLinkedToTag.toString();
 				String csv = idList.substring(1,idList.length()-1).replace(", ", ",");
 				throw new LHException("KPI_LINKED_TO_PIC",csv);
 			}
 			// updateKPIPath is acted on only in the single-file branch below.
 			updateKPIPath =true;
         }
         // A transaction source is checked for links only when it exists; a missing source is
         // reported later as OBJECT_PATH_NOT_FOUND.
         if("Transaction".equalsIgnoreCase(sClass) && FileManager.exists(sSource)){
        	 DBFile file = FileManager.select(sSource);
        		CatalogUtil.isTransactionLinkedToPIC(file.getPathAndName());
         }

         if (sSource == null)
             sSource = "";
         
         // In the list branch Class is split on commas and indexed directly, so it must hold at
         // least as many entries as Source.
         if (sSource.indexOf(",") > -1)
         {
             String[] sSourceArray = sSource.split(",");
             String[] sClassArray = sClass.split(",");

             int n = sSourceArray.length;
             for (int i=0; i<n; i++)
             {
                 String classIter = sClassArray[i];
                 
                 if (classIter == null)
                     classIter = ""; 
                 
                 Path sourcePath = FileManager.getPath(sSourceArray[i]);
                 
                 // An existing path with a folder class moves the folder; anything else must exist
                 // as a file and is moved with its own class.
                 if(sourcePath != null && isFolderClass(classIter))
                 {
                	FileManager.movePath(sSourceArray[i], sDestination, user, bOverwrite);  
                 }
                 else
                {
                 	//checking whether source path and file exists or not
                     if (!FileManager.exists(sSourceArray[i]))
                         throw new LHException("OBJECT_PATH_NOT_FOUND");
                     
                 	FileManager.moveFile(sSourceArray[i], sDestination, bOverwrite, user, classIter);
                 }
             }
         }
         else
         {      
        	 Path sourcePath = FileManager.getPath(sSource);
        	/*
        	 * An existing path with folder class moves the folder; otherwise a single file is moved.
        	 */
        	 if(sourcePath != null && isFolderClass(sClass))
        	 {
        		Path path = FileManager.getPath(sSource);
             	// Before a folder moves, every contained KPI definition and transaction goes
             	// through the same link checks as in handleRename, so a linked item stops the
             	// whole move.
             	List<DBFile> files = FileDAO.getEntireFileList(path);
             	for(DBFile file : files)
             	{
             		if(file.getFileType().equalsIgnoreCase("BaseKPIDefinition") || file.getFileType().equalsIgnoreCase("CompositeKPIDefinition")){
         				CatalogUtil.isKPILinkedToPIC(file.getPathAndName());	
         			}
         			if("Transaction".equalsIgnoreCase(file.getFileType()))
         			{
         				CatalogUtil.isTransactionLinkedToPIC(file.getPathAndName());	
         			}
             	}
        	 	FileManager.movePath(sSource, sDestination, user, bOverwrite);  
        	}
        	else
        	{
        		//checking whether source path and file exists or not
                if (!FileManager.exists(sSource))
                    throw new LHException("OBJECT_PATH_NOT_FOUND");
                
        		FileManager.moveFile(sSource, sDestination, bOverwrite, user, sClass);
        		//now update the KPI path as per new KPI path
            	if(updateKPIPath)
                {
            		// Unlike handleRename, the stored KPI path is set to Destination exactly as
            		// sent, with no extension appended.
            		KPIDAO.updateKPIPath(sSource,sDestination);
                }
        	} 
         }   
         
         os.print(CatalogUtil.buildMessageResponse(SessionHandler.getLocalizer(req).getMessage("MOVE_SUCCESS")));
    	}

      /**
       * Returns the number of children of Folder as a message; a missing or empty Folder is
       * reported as OBJECT_PATH_NOT_FOUND.
       */
      private void handleChildCount(HttpServletRequest req, PrintWriter os) throws Throwable
      	{
         User user = SessionHandler.getUser(req);
         UserSecurityHelper.checkFileSystemReader(user);

         String sFolder = WebUtil.getParameter(req, "Folder");
         
         if(sFolder != null && sFolder.length() != 0)
         {
        	 Path sourcePath = FileManager.getPath(sFolder);
             os.print(CatalogUtil.buildMessageResponse(String.valueOf(FileManager.getChildCount(sourcePath)))); 
         } else {
        	 throw new LHException("OBJECT_PATH_NOT_FOUND");    
         }
        
      	}
   
      /**
       * Returns the property document of one file, resolved the same way as in handleView: the
       * folder through getPathForFile, then the name after the last slash.
       */
      private void handleFileProperties(HttpServletRequest req, PrintWriter os) throws Throwable
         {
          User user = SessionHandler.getUser(req);
          UserSecurityHelper.checkFileSystemReader(user);
             
          String username = user.getName();
          String sObjectName = WebUtil.getParameter(req, "ObjectName");        
          
          if(sObjectName != null && sObjectName.length() != 0)
          {
        	  Path filePath = CatalogUtilities.getPathForFile(sObjectName, username, false);
        	  if(filePath == null){
              	LOG.error("Object path not found for " + sObjectName);
                  throw new LHException("OBJECT_PATH_NOT_FOUND"); 
              }
              
              int filenameMarker = sObjectName.lastIndexOf("/");
              String filename = sObjectName.substring(filenameMarker + 1, sObjectName.length());
              DBFile file = FileManager.select(filePath, filename);

              if (file == null)
                  throw new LHException("OBJECT_NOT_FOUND");
        	  
        	  XMLHandler.outputXMLDoc(CatalogUtilities.GenerateFileDocument(file, user), os);
          } else {
        	  throw new LHException("OBJECT_PATH_NOT_FOUND");
          }          
         }
      
	/**
	 * Validates XmlContent against the schema loaded from XsdUrl and returns the validator's
	 * messages as text.
	 */
	private void handleValidateXML(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Exception
	{
		String xsdUrl = WebUtil.getParameter(req, "XsdUrl");
		String xmlContent = WebUtil.getParameter(req,"XmlContent");
		String msg = "";
		String xsdContent = null;
		try
		{
			// Without XsdUrl or XmlContent the method returns without writing anything, so the
			// client gets an empty body.
			if(StringUtil.isNullOrEmpty(xsdUrl))
			{
				return;
			}
		
			if (StringUtil.isNullOrEmpty(xmlContent))
			{
				LOG.warn("Empty XML specified, nothing to validate");				
				return;
			}
			
			// The URL is decoded before loading, while the raw value is kept for the system id
			// below.
			xsdContent = DBFileActionHandler.loadString(WebUtil.decode(xsdUrl));

			XMLValidator validator = new XMLValidator();
			
			InputSource xsdSource = null;			
			xsdSource = new InputSource(new StringReader(xsdContent));
			// The system id serves a parser as the base for resolving relative references made
			// inside the schema.
			xsdSource.setSystemId(xsdUrl);
			InputSource xmlSource = new InputSource(new StringReader(xmlContent));
			
			validator.validate(xsdSource, xmlSource);
				
			// The validator's messages are returned as a normal message response, so the outcome
			// of the validation is carried in the message text.
			msg = validator.getMessagesAsString();

			os.print(CatalogUtil.buildMessageResponse(msg));
		}
		catch(Exception exe)
		{
			// Loading, parsing or validation failures are answered with an error response and
			// logged, not passed to service.
			os.print(CatalogUtil.buildErrorResponse(exe.getLocalizedMessage()));
			LOG.error("Error while validating XML against XSD : ", exe);
		}
	}
	
    /**
     * TextSearch reads its own parameters from the request; its result document is written and
     * flushed here.
     */
    private void handleTextSearch(HttpServletRequest req, PrintWriter os) throws Exception {
         Document result = TextSearch.doSearch(req);
         XMLHandler.outputXMLDoc(result, os);
         os.flush();
	}
    
    /**
     * A missing or empty class counts as a folder, so callers that omit Class on an existing path
     * act on the folder; apart from that only the exact, case-sensitive "Folder" matches.
     */
    private boolean isFolderClass(String sClass)
    {
       return (StringUtil.isNullOrEmpty(sClass) || sClass.equals("Folder"));
    }
   
    /**
     * Reports source-control availability and login state for the caller as a one-row rowset with
     * four columns. When the feature is available and the user has no cached manager yet, it tries
     * an automatic login with the user's stored credential and caches the resulting manager.
     */
    private void getSourceControlInfo(HttpServletRequest req, HttpServletResponse res,PrintWriter os) throws Throwable{
    	User user = SessionHandler.getUser(req);
    	Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(), LHUtilFunctions.now());
        Element eRowset = IllumXmlUtilities.addRowset(doc);
        boolean isUserLoggedIn =false;

        // The four metadata columns are declared first so the row below always has the same shape,
        // whichever branch fills it.
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "NWDIAvailable", "NWDIAvailable", 1, 0.0, 1.0);
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "UserLoggedIn", "UserLoggedIn", 1, 0.0, 1.0);
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "ActivationView", "ActivationView", 1, 0.0, 1.0);
        IllumXmlUtilities.addMetaDataItem(doc, eRowset, "ExtendedHelpView", "ExtendedHelpView", 1, 0.0, 1.0);
        
        Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
        NWDIProperties props = NWDIPropertyManager.getNWDIProperties();
        if(props.getNWDIAvailable()){
        	IllumXmlUtilities.addItem(doc, eRow, "NWDIAvailable","true");
        	// An existing manager for this user already counts as logged in; only a missing one
        	// triggers the credential lookup.
        	DiManager diManager = com.sap.xmii.contentmanagement.versionmanagement.ContentManager.getInstance().getDiManagerForUser(null, user, null);
	    	if (diManager == null) {
	    		Credential credential = CredentialStoreManager.lookup(user.getName(), CredentialType.DTR, user);
	    	    if (credential != null) {
	    	        // Automatic login is tried only when the stored credential's AutoLogin
	    	        // property is "true" or the configured authentication model is SSO; otherwise
	    	        // UserLoggedIn stays false.
	    	        if(Boolean.parseBoolean(credential.getProperty("AutoLogin")) || "SSO".equals(props.getAuthenticationModel())){
	    	            com.sap.xmii.contentmanagement.versionmanagement.ContentManager contentManager = com.sap.xmii.contentmanagement.versionmanagement.ContentManager.getInstance();

		    	            try {
		    	               diManager = contentManager.getDiManager(credential.getUsername(),credential.getPassword(), null, props.getAuthenticationModel(),user);
		    	               if (diManager != null) {
		    	            	isUserLoggedIn=true;
	           					// The new manager is stored for the user so later requests find it
	           					// without logging in again.
	           					com.sap.xmii.contentmanagement.versionmanagement.ContentManager.getInstance().put(user, diManager);
	           				}else{
	           					isUserLoggedIn=false;
	           				}
	    	            }
						catch (Exception exe) {
		    	               // A failed login is only logged; the row then reports
		    	               // UserLoggedIn=false.
		    	               LOG.error("Error while Logging in MII user " + user.getName() + " to Source Control", exe);
		    	            }
	    	        }
	    		}
	    	}
	    	else
	    	{
	    		isUserLoggedIn = true;
	    	}
	    	IllumXmlUtilities.addItem(doc, eRow, "UserLoggedIn",String.valueOf(isUserLoggedIn));
	    	IllumXmlUtilities.addItem(doc, eRow, "ActivationView",String.valueOf(props.getActivationAware()));
	    	IllumXmlUtilities.addItem(doc, eRow, "ExtendedHelpView",String.valueOf(props.isExtendedNWDISupported()));
        }else{
        	// When the feature is not available all four columns are "false".
        	IllumXmlUtilities.addItem(doc, eRow, "NWDIAvailable","false");
        	IllumXmlUtilities.addItem(doc, eRow, "UserLoggedIn", "false");
        	IllumXmlUtilities.addItem(doc, eRow, "ActivationView", "false");
	    	IllumXmlUtilities.addItem(doc, eRow, "ExtendedHelpView", "false");
        }
        
    	XMLHandler.outputXMLDoc(doc, os);
    }
	   
    /**
     * Lists content maps, optionally filtered by a comma-separated RoleFilter, as rows of URLName,
     * Description, Target and Roles.
     */
    private void getContentMaps(HttpServletRequest req, PrintWriter os)throws Throwable{
    	User user = SessionHandler.getUser(req);
	    UserSecurityHelper.checkFileSystemReader(user);
	    String[] roles = null;
	    String roleFilter = WebUtil.getParameter(req, "RoleFilter");
	    if (roleFilter != null) {
	    	roles = roleFilter.split(",");
	    }
    	ContentMap[] contents = null;
    	Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(), LHUtilFunctions.now());
	    Element eRowset = IllumXmlUtilities.addRowset(doc);
	    try{
		    // An empty RoleFilter lists every map without filtering; any other value is split on
		    // commas and passed as a role list.
		    if (StringUtil.isNullOrEmpty(roleFilter)) {
		        contents = ContentMapManager.list();
		    }else {
		    	LOG.debug("Getting content map list filtered by role " + roleFilter);
		        contents = ContentMapManager.list(roles);   
		    }
    	    for (int i = 0; contents != null && i < contents.length; i++) {
    	    	ContentMap contentMapObject = contents[i];
    	    	Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
    	    	IllumXmlUtilities.addItem(doc, eRow, "URLName", contentMapObject.getName());
                IllumXmlUtilities.addItem(doc, eRow, "Description", contentMapObject.getDescription());
                IllumXmlUtilities.addItem(doc, eRow, "Target", contentMapObject.getTarget());
                String[] userRoles = contentMapObject.getRoles();
                StringBuffer buffer = new StringBuffer();
                // Every role is followed by a comma, so roles "A" and "B" are sent as "A,B,".
                for (String role: userRoles){
                	buffer.append(role);
                	buffer.append(",");
                }
                IllumXmlUtilities.addItem(doc, eRow, "Roles", buffer.toString());
    	    }
    	    XMLHandler.outputXMLDoc(doc, os);
    	}	
    	catch (Exception e){
    		// Failures are answered with an error response; the log line uses the caller's name.
    		LOG.error("Error while getting content map list "+ user.getName(),e);
    		os.print(CatalogUtil.buildErrorResponse(e.getLocalizedMessage()));
    	}	
    }
    
    /**
     * Lists the subfolders of Path below the web base folder on the server's file system, as rows
     * of FolderName and Path.
     */
    private void getWebFolderList(HttpServletRequest req, PrintWriter os)throws Throwable{
    	String folderName = WebUtil.getParameter(req, "FolderName");
    	String path = WebUtil.getParameter(req, "Path");
    	String folderPath = path;
    	String basePath = HandlerUtil.getWebPath();
    	// The request path is appended to the base path as sent; the result is then corrected,
    	// checked against the base path and canonicalised before the directory is opened, in that
    	// order.
    	path = basePath + path;
    	FolderInfo parent = new FolderInfo(folderName, folderPath);
		
		IFileSystemAccess fileSystemAccess = FileSystemAccessFactory.getFileSystemAccessObject();
		String correctedPath = fileSystemAccess.checkAndCorrectFilePath(path);
		if (!fileSystemAccess.isFilePathAccessAllowed(correctedPath,
				basePath)) {
			// Paths outside the base folder get a localized access-denied error naming the
			// requested path, and nothing is listed.
			os.print(CatalogUtil.buildErrorResponse(SessionHandler
					.getLocalizer(req).getMessage(
							"WEBFOLDERLIST_ACCESS_DENIED",
							new Object[] { folderPath })));
			LOG.error("WebFolderList: Access to the file path "
					+ folderPath + " is not allowed");
			return;
		}
		String finalCalculatedPath = fileSystemAccess
				.sapCanonicalizeFilePath(correctedPath);

    	File dirFile = new File(finalCalculatedPath);   	
    	String[] fileNames = dirFile.list();
    	// A directory that cannot be listed writes nothing, so the client gets an empty body.
    	if (fileNames == null){
    		return;
    	}
    	Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(), LHUtilFunctions.now());
    	Element eRowset = IllumXmlUtilities.addRowset(doc);

    	for (int i = 0; i < fileNames.length; i++) {
    		File file = new File(finalCalculatedPath + "/" + fileNames[i]);
    	    if(file.isDirectory()){
    	    	// Only directories become rows, and the Path column is built from the request path
    	    	// rather than the file-system path: Path "/Plant" with child "img" gives
    	    	// "/Plant/img".
    	    	FolderInfo info = new FolderInfo(fileNames[i], parent.getPath() + "/" + fileNames[i]);
    	    	LOG.debug(parent + " adding child " + info); 
                parent.addChild(info);
                Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
                IllumXmlUtilities.addItem(doc, eRow, "FolderName", info.getFolderName());
                IllumXmlUtilities.addItem(doc, eRow, "Path", info.getPath());
    	    }
    	}
    	XMLHandler.outputXMLDoc(doc, os);
	 }
    
    /**
     * Lists file names either from the web folder on disk filtered by Filter, or, with
     * Template=Template, the names of object templates under Path.
     */
    private void getFileList(HttpServletRequest req, PrintWriter os)throws Throwable{
    	 String path = WebUtil.getParameter(req, "Path");
    	 String mask = WebUtil.getParameter(req, "Filter");
    	 String tabType = WebUtil.getParameter(req, "Template");
    	 String[] fileNames=null;
    	// Without Template the disk listing runs, guarded by the same correction and base-path
    	// check as getWebFolderList.
    	if (tabType == null){
    	 String basePath = HandlerUtil.getWebPath();
    	 String strCompletePath = basePath + path;

			IFileSystemAccess fileSystemAccess = FileSystemAccessFactory
					.getFileSystemAccessObject();
			String correctedPath = fileSystemAccess
					.checkAndCorrectFilePath(strCompletePath);
			if (!fileSystemAccess.isFilePathAccessAllowed(correctedPath,
					basePath)) {
				LOG.error("GetFileList: Access to the folder " + path
						+ " is not allowed");
				XMLHandler.outputXMLDoc(
						CatalogUtil
								.buildErrorResponseDocument(SessionHandler
										.getLocalizer(req).getMessage(
												"GETFILESLIST_ACCESS_DENIED",
												new Object[] { path })), os);
				return;
			}
			// resolve the directory in the content path
			String finalCalculatedPath = fileSystemAccess
					.sapCanonicalizeFilePath(correctedPath);
    	    fileNames = HandlerUtil.getFileList(finalCalculatedPath, mask);	    
    	 }else if("Template".equals(tabType)){
    		 // The template names of type "Object" under Path are converted to an array so both
    		 // sources share the row loop below.
    		 fileNames = StringUtil.convertToStringArray(TemplateManager.getTemplateNames(path, "Object"));
    	 }
    	 Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(), LHUtilFunctions.now());
    	 Element eRowset = IllumXmlUtilities.addRowset(doc);

    	 for (int i = 0; i < fileNames.length; i++) {
    		 Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
    		 IllumXmlUtilities.addItem(doc, eRow, "FileName", fileNames[i]);
    	 }
    	 XMLHandler.outputXMLDoc(doc, os);
    }
    
    /**
     * Lists the child folders of a folder given by its numeric id, leaving out web and meta
     * folders, as rows of FolderName, Path and PathID.
     */
    private void getTemplateFolderList(HttpServletRequest req, PrintWriter os){
    	User user = SessionHandler.getUser(req);
     	String path = WebUtil.getParameter(req, "Path");  
     	String sIsRoot = WebUtil.getParameter(req, "IsRoot");
     	boolean isRoot = false;
    	List<Path> pathList;
    	long pathID = 0;
    	
    	if (!StringUtil.isNullOrEmpty(path)){
    		// Long.parseLong runs before the try, so a non-numeric Path reaches service as a fatal
    		// error instead of the error response written below.
    		pathID = Long.parseLong(path);
    	}
    	if (!StringUtil.isNullOrEmpty(sIsRoot)){
    		isRoot = Boolean.parseBoolean(sIsRoot);
    		// IsRoot=true overrides any Path id with -1, which is what is then passed to
    		// FileManager.getChildren.
    		if (isRoot == true){
    			pathID = -1;
    		}
    	}
    	try{ 		
    		Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(), LHUtilFunctions.now());
    		Element eRowset = IllumXmlUtilities.addRowset(doc);
    		pathList = FileManager.getChildren(pathID);
    		for (Path pathObj : pathList){
    			//excluded the WEB folder and metainf folders from listing
    			if (!pathObj.getFullPath().contains("WEB")
    						&& !pathObj.getFullPath().contains("META-INF")){
    				// The exclusion above is a substring test on the full path, so it also hides
    				// folders whose path includes those letters anywhere.
    				Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
    				IllumXmlUtilities.addItem(doc, eRow, "FolderName", pathObj.getPathName());
    				IllumXmlUtilities.addItem(doc, eRow, "Path", pathObj.getFullPath());
    				IllumXmlUtilities.addItem(doc, eRow, "PathID", pathObj.getPathId());
    			}
    		}
    		XMLHandler.outputXMLDoc(doc, os);
    	}
    	catch (Exception e){
    		// Failures are answered with an error response; the log text names content maps
    		// although this lists folders.
    		LOG.error("Error while getting content map list "+ user.getName(),e);
    		os.print(CatalogUtil.buildErrorResponse(e.getLocalizedMessage()));
    	}
    }
   
    /**
     * Adds, updates or deletes one content map, chosen by the exact, case-sensitive Operation
     * value; any other value writes nothing.
     */
    private void handleContentMapOperation(HttpServletRequest request,PrintWriter os){
    	User user = SessionHandler.getUser(request);
    	String name = WebUtil.getParameter(request, "Name");
    	String description = WebUtil.getParameter(request, "Description");
    	String targetURL = WebUtil.getParameter(request, "SourceURL");
    	String selectedRoles = WebUtil.getParameter(request, "Roles");
    	String operation = WebUtil.getParameter(request, "Operation");
    	try{
    		if("Add".equals(operation)){
    			 // Without Roles a new map gets one fixed default role name.
    			 if(StringUtil.isNullOrEmpty(selectedRoles)){
    				 selectedRoles = "SAP_XMII_User"; 
    			 }
    			 // An empty SourceURL is stored as a null target rather than an empty string.
    			 if(StringUtil.isEmpty(targetURL)){
    				 targetURL = null;
    			 }
    		     ContentMap newMap = new ContentMap(name, description, targetURL, selectedRoles);
    		     // A map is added only when its name is neither in the name list nor found by get;
    		     // an existing name writes nothing, so the client gets an empty body.
    		     if(!StringUtil.contains(ContentMapManager.getContentMapNames(),name) && ContentMapManager.get(name) == null)
    		     {
    		    	 ContentMapManager.add(newMap);
    		    	 os.print(CatalogUtil.buildMessageResponse(SessionHandler.getLocalizer(request).getMessage("CONTENT_OBJ_ADDED_SUCCESSFULLY")));
    		    	 
    		     }
    		}
    		else if("Update".equals(operation)){
    			 // Update changes description, target and roles of the map found by name; roles
    			 // are split on commas and an empty Roles value falls back to the same default
    			 // role.
    			 ContentMap updateMap = ContentMapManager.get(name);
    			 updateMap.setDescription(description);
    			 if(StringUtil.isEmpty(targetURL)){
    				 targetURL = null;
    			 }
    			updateMap.setTarget(targetURL);
    			 if(StringUtil.isNullOrEmpty(selectedRoles)){
    				 selectedRoles = "SAP_XMII_User"; 
    			 }
    			 updateMap.setRoles(StringUtil.parsetoArray(selectedRoles,","));
    			 ContentMapManager.update(updateMap);
    			 os.print(CatalogUtil.buildMessageResponse(SessionHandler.getLocalizer(request).getMessage("CONTENT_OBJ_UPDATED_SUCCESSFULLY")));
    		}
    		else if("Delete".equals(operation)){
    			 // Delete acts by name and confirms with the localized deleted message.
    			 ContentMapManager.delete(name);
    			 os.print(CatalogUtil.buildMessageResponse(SessionHandler.getLocalizer(request).getMessage("CONTENT_OBJ_DELETED_SUCCESSFULLY")));
    		}
    	 }
    	 catch (Exception e){
    		// Failures are answered with an error response instead of reaching service.
    		LOG.error("Error while getting content map list "+ user.getName(),e);
    		os.print(CatalogUtil.buildErrorResponse(e.getLocalizedMessage()));
    	}
    }
    
    /**
     * Returns the navigation profile document for NavigationRecord and NavigationType, using the
     * request's locale.
     */
    private void getProfileInfo(HttpServletRequest req, HttpServletResponse res,PrintWriter os) throws Throwable
    {
     String record = WebUtil.getParameter (req,"NavigationRecord");
     String type = WebUtil.getParameter (req,"NavigationType");
     // The locale is set on ProfileManager before getProfile runs.
     ProfileManager.setLocale(req.getLocale());
     // The type is upper-cased with the English locale so the lookup does not depend on the
     // server's default locale.
     Document doc = ProfileManager.getProfile(record,type.toUpperCase(Locale.ENGLISH));
     XMLHandler.outputXMLDoc(doc,os);
    }
    
    /**
     * Returns the navigation profile document of NavigationRecord within Project.
     */
    private void getProjectProfileInfo(HttpServletRequest req, HttpServletResponse res,PrintWriter os) throws Throwable
    {
     String record = WebUtil.getParameter (req,"NavigationRecord");
     String projectName = WebUtil.getParameter (req,"Project");
     Document doc = ProfileManager.getProjectProfileDocument(projectName,record); 
     XMLHandler.outputXMLDoc(doc,os);
    }
    
    /**
     * Parses NavigationDocument as XML and stores it as the profile of NavigationRecord and
     * NavigationType under the caller's name; the reply is the string "true" or "false" returned
     * by saveProfile.
     */
    private void saveProfileInfo(HttpServletRequest req, HttpServletResponse res,PrintWriter os) throws Throwable
    {
     User user = SessionHandler.getUser(req);
     String record = WebUtil.getParameter (req,"NavigationRecord");
     String type = WebUtil.getParameter (req,"NavigationType");
     String xmlString = WebUtil.getParameter (req,"NavigationDocument");
     
      try 
       {
        Document doc = XMLHandler.createDocument(xmlString);
        boolean result = ProfileManager.saveProfile(record,type,doc,user.getName());
        os.print(CatalogUtil.buildMessageResponse(new Boolean(result).toString()));
       } 
      catch(Exception e)
       {
        // Parse and save failures become an error response rather than a fatal error.
        os.print(CatalogUtil.buildErrorResponse(e.getLocalizedMessage()));
       }
    }
    
    /**
     * Project-level counterpart of saveProfileInfo, with the same "true" or "false" reply and
     * error handling.
     */
    private void saveProjectProfileInfo(HttpServletRequest req, HttpServletResponse res,PrintWriter os) throws Throwable
    {
     User user = SessionHandler.getUser(req);
     String record = WebUtil.getParameter (req,"NavigationRecord");
     String projectName = WebUtil.getParameter (req,"Project");
     String xmlString = WebUtil.getParameter (req,"NavigationDocument");
     
     try 
	     {
	      Document doc = XMLHandler.createDocument(xmlString);
	      boolean result = ProfileManager.saveProjectProfile(record,projectName,doc,user.getName());
	      os.print(CatalogUtil.buildMessageResponse(new Boolean(result).toString()));
     } 
      catch(Exception e)
	     {
	      os.print(CatalogUtil.buildErrorResponse(e.getLocalizedMessage()));
	     }
    }
    
    private void deleteProfileInfo(HttpServletRequest req, HttpServletResponse res,PrintWriter os) throws Throwable 
    {
     String record = WebUtil.getParameter (req,"NavigationRecord");
     String type = WebUtil.getParameter (req,"NavigationType");
     try
      {
       // deleteProfile takes the type first and the record second, the reverse of the other
       // profile calls; the reply is "true" or "false".
       boolean result = ProfileManager.deleteProfile(type,record);
       os.print(CatalogUtil.buildMessageResponse(new Boolean(result).toString()));
      }
     catch(Exception e)
      {
       os.print(CatalogUtil.buildErrorResponse(e.getLocalizedMessage()));
      }
    }
    
    /**
     * Deletes the profile of NavigationRecord within Project, replying "true" or "false".
     */
    private void deleteProjectProfileInfo(HttpServletRequest req, HttpServletResponse res,PrintWriter os) throws Throwable 
    {
     String record = WebUtil.getParameter (req,"NavigationRecord");
     String projectName = WebUtil.getParameter (req,"Project");
     try
      {
       boolean result = ProfileManager.deleteProjectProfile(projectName,record);
       os.print(CatalogUtil.buildMessageResponse(new Boolean(result).toString()));
      }
     catch(Exception e)
      {
       os.print(CatalogUtil.buildErrorResponse(e.getLocalizedMessage()));
      }
    }
    
    /**
     * Lists user names from the source given by NavigationUserSource, as Username rows.
     */
    private void handleGetUserList(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Throwable
    {
     User user = SessionHandler.getUser(req);
     UserSecurityHelper.checkFileSystemReader(user);
     String navigationUserSource =  WebUtil.getParameter(req, "NavigationUserSource");
     String mask = WebUtil.getParameter(req, "Mask");
     String[] userList = null;
     Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(), LHUtilFunctions.now());
	 Element eRowset = IllumXmlUtilities.addRowset(doc);
	 // MIINavigationUser lists the users that have navigation profiles; UMEUser lists users
	 // matching Mask. With any other source the list stays null, the loop fails inside the try and
	 // the client gets an error response.
	 if("MIINavigationUser".equals(navigationUserSource)){
		 userList= ProfileManager.getProfileUsers();
	 }
	 else if("UMEUser".equals(navigationUserSource)){
	     userList = UMEManager.getInstance().getXMIIUserListByFilter(mask);
	 }
	 try 
 	 {
 	 	for(String userName :userList){
 	 		Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
 	 		IllumXmlUtilities.addItem(doc, eRow, "Username", userName);
 	 	}
     	XMLHandler.outputXMLDoc(doc, os);
 	 }
 	 catch (Exception e)
 	 {
 	     LOG.error("Error while getting xmii user list " + user.getName(), e);
 	     os.print(CatalogUtil.buildErrorResponse(e.getLocalizedMessage()));
 	 }
    }
    
    /**
     * Lists role names from the source given by the NavigationUserSource parameter, as RoleName
     * rows.
     */
    private void handleGetRoleList(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Throwable
    {
     User user = SessionHandler.getUser(req);
     UserSecurityHelper.checkFileSystemReader(user);
     String navigationRoleSource =  WebUtil.getParameter(req, "NavigationUserSource");
     String mask = WebUtil.getParameter(req, "Mask");
     String[] roleList = null;
     Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(), LHUtilFunctions.now());
	 Element eRowset = IllumXmlUtilities.addRowset(doc);
	 if("MIINavigationRole".equals(navigationRoleSource)){
		 roleList = ProfileManager.getProfileRoles();
	 }else if("UMERole".equals(navigationRoleSource)){
	     // The keys of the returned role map are the role names that are listed; the
	     // Integer.MAX_VALUE argument and Mask are passed through.
	     Map<String,String> roleMap = UMEManager.getInstance().getRoleDetailsByName(Integer.MAX_VALUE,mask);
	     roleList = roleMap.keySet().toArray(new String[0]);
	 }else if("MIINavigationProjectRole".equals(navigationRoleSource)){
		 String projectName =  WebUtil.getParameter(req, "Project");
		 // Project roles need the Project parameter, read only in this branch.
		 roleList = ProfileManager.getProfileRolesForProject(projectName);
	 }
	 try 
 	 {
 	 	for(String userName :roleList){
 	 		Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
 	 		IllumXmlUtilities.addItem(doc, eRow, "RoleName", userName);
 	 	}
     	XMLHandler.outputXMLDoc(doc, os);
 	 }
 	 catch (Exception e)
 	 {
 	     LOG.error("Error while getting xmii role list " + user.getName(), e);
 	     os.print(CatalogUtil.buildErrorResponse(e.getLocalizedMessage()));
 	 }
    }
    /**
     * Lists the roles of the calling user, not of a user named in the request, as Roles rows.
     */
    private void handleGetRolesForUser(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Throwable
    {
       User user = SessionHandler.getUser(req);
	   UserSecurityHelper.checkFileSystemReader(user);
	   
     String[] roleList = null;
     Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(), LHUtilFunctions.now());
	 Element eRowset = IllumXmlUtilities.addRowset(doc);
	 
	 try 
 	 {
		 roleList = UMEManager.getInstance().getRolesForUser(user.getName());
		 
 	 	for(String role :roleList){
 	 		Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
 	 		IllumXmlUtilities.addItem(doc, eRow, "Roles", role);
 	 	}
     	XMLHandler.outputXMLDoc(doc, os);
 	 }
 	 catch (Exception e)
 	 {
 	     LOG.error("Error while getting roles for user " + user.getName(), e);
 	     os.print(CatalogUtil.buildErrorResponse(e.getLocalizedMessage()));
 	 }
	
  }
    
    /**
     * Lists files of Folder for a Class like handleList, but through getFileListInFolder, and
     * always with getFileState for the state update regardless of the updater version.
     */
    private void handlerGetAllFilesWithinFolder(HttpServletRequest req,HttpServletResponse res, PrintWriter os) throws Throwable 
    {
    User user = SessionHandler.getUser(req);
	UserSecurityHelper.checkFileSystemReader(user);
	
	String sClass = WebUtil.getParameter(req, "Class");
	String sFolder = WebUtil.getParameter(req, "Folder");
	String sMask = WebUtil.getParameter(req, "Mask");

	if (sClass == null)
		sClass = "";
	if (sFolder == null)
		sFolder = "";

	if(LOG.isDebugEnabled())
	{
	LOG.debug("List [folder=" + sFolder + ",class=" + sClass + "]");
	}

	if (FileConstants.isTemplate(sClass))
	{
		// Templates are found with a fixed file-name pattern instead of the class extension.
		List<DBFileInfo>templateNames = FileManager.getFileListInFolder(sFolder, "tq%");
		ContentFileManager.getFileState(templateNames, user);
		Document gdoc = CatalogUtilities.GenerateFileListDocument(templateNames, user);
		XMLHandler.outputXMLDoc(gdoc, os);
	}
	else
	{
		// As in handleList, the mask defaults to the class extension and is lower-cased.
		if (sMask == null || sMask.length() == 0)
			sMask = FileConstants.getClassExtension(sClass);

		//make sure we're all lower case for case insensitive comparison
		if (sMask != null)
			sMask = sMask.toLowerCase(Locale.ENGLISH);

		List<DBFileInfo> fileList = FileManager.getFileListInFolder(sFolder, sMask);
		ContentFileManager.getFileState(fileList, user);
		XMLHandler.outputXMLDoc(CatalogUtilities.GenerateFileListDocument(fileList, false, user), os);
	}
    }
    
  /**
   * Dispatches service-registry browsing by the case-sensitive Operation value; each target
   * handler writes its own XML or error response, and an unmatched operation writes nothing.
   */
  private void handleConfigureServicesRegistry(HttpServletRequest req, HttpServletResponse res, PrintWriter os) {
	String operation = WebUtil.getParameter(req, "Operation");
	if(operation.equals("ListPhysicalSystems"))
		handlePhysicalSystemList(req,res,os);
	else if(operation.equals("ListServiceDefinitionsByPhysicalSystems"))
		handleServiceDefinitionList(req,res,os);
	else if(operation.equals("ListServiceDefinitionsByServiceName"))
		handleServiceDefinitionListByServiceName(req, res, os);
	else if(operation.equals("ListServiceEndpoint"))
		handleServiceEndpointList(req,res,os);
	else if(operation.equals(WebServiceConstants.SR_OPERATION_CLASSIFICATION_LIST))
		handleClassificationList(req,res,os);
	else if (operation.equals(WebServiceConstants.SR_OPERATION_CLASSIFICATION_BROWSE)) 
		handleClassificationBrowse(req, res, os);
	else if(operation.equals("ListServiceDefinitionsByClassifications"))
		handleServiceDefinitionListByClassification(req,res,os);
	}

	/**
	 * Returns the full classification list of the service registry as XML.
	 */
	private void handleClassificationBrowse(HttpServletRequest req, HttpServletResponse res, PrintWriter os){
		try {
			List<ClassificationInfo> classifications = ServiceRegistryFactory
					.createServiceRegistryBrowser().getClassificationList();
			Document doc = ServiceRegistryXMLUtils
					.createClassificationElement(classifications);
			XMLHandler.outputXMLDoc(doc, os);
		}
		catch (Exception e) {
			// Every registry handler logs its failure and answers with an error response instead
			// of reaching service.
			LOG.error("Error while getting Physical System List", e);
			os.print(CatalogUtil.buildErrorResponse(e.getLocalizedMessage()));
		}
	}
	
	/**
	 * Lists the endpoints of the service definition identified by its UDDI key and logical key.
	 */
	private void handleServiceEndpointList(HttpServletRequest req, HttpServletResponse res, PrintWriter os) {
		String logicalKey = WebUtil.getParameter(req, "ServiceDefinitionLogicalKey");
		String uddiKey = WebUtil.getParameter(req, "ServiceDefinitionUddiKey");
		try {

			List<ServiceEndpointInfo> serviceEndpoints = ServiceRegistryFactory
					.createServiceRegistryBrowser().getServiceEndpoints(
							uddiKey, logicalKey);
			Document doc = ServiceRegistryXMLUtils
					.createServiceEndpointElement(serviceEndpoints);
			XMLHandler.outputXMLDoc(doc, os);
		} catch (Exception e) {
			LOG.error("Error while getting Physical System List", e);
			os.print(CatalogUtil.buildErrorResponse(e.getLocalizedMessage()));
		}
	}

	/**
	 * Searches service definitions by ServiceDefinitionName; the browser fills sdefList and
	 * returns a count, and both go into the reply document.
	 */
	private void handleServiceDefinitionListByServiceName(HttpServletRequest req,
			HttpServletResponse res, PrintWriter os) {
		String serviceName = WebUtil.getParameter(req, "ServiceDefinitionName");
		try {
			List<ServiceDefinitionInfo> sdefList = new ArrayList<ServiceDefinitionInfo>();
			int serviceCount = ServiceRegistryFactory
					.createServiceRegistryBrowser()
					.searchServiceDefinitionsByServiceName(serviceName,
							sdefList);
			Document doc = ServiceRegistryXMLUtils.serviceDefinitionList(
					sdefList, serviceCount);
			XMLHandler.outputXMLDoc(doc, os);
		} catch (Exception e) {
			LOG.error("Error while getting Physical System List", e);
			os.print(CatalogUtil.buildErrorResponse(e.getLocalizedMessage()));
		}
	}

	/**
	 * Lists the physical systems known to the service registry.
	 */
	private void handlePhysicalSystemList(HttpServletRequest req, HttpServletResponse res, PrintWriter os) {
		try {
			List<PhysicalSystemInfo> physicalSystems = ServiceRegistryFactory
					.createServiceRegistryBrowser().browsePhysicalSystems();
			Document doc = ServiceRegistryXMLUtils
					.physicalSystemList(physicalSystems);
			XMLHandler.outputXMLDoc(doc, os);
		} catch (Exception e) {
			LOG.error("Error while getting Physical System List", e);
			os.print(CatalogUtil.buildErrorResponse(e.getLocalizedMessage()));
		}
	}
	
	
	
	/**
	 * Searches service definitions of one physical system, described only by name and logical key
	 * in a fresh PhysicalSystemInfo.
	 */
	private void handleServiceDefinitionList(HttpServletRequest req, HttpServletResponse res, PrintWriter os) {
		String physicalSystemName = WebUtil.getParameter(req, "PhysicalSystemName");
		String logicalKey = WebUtil.getParameter(req, "PhysicalSystemLogicalKey");
		PhysicalSystemInfo info = new PhysicalSystemInfo();
		info.setName(physicalSystemName);
		info.setLogicalKey(logicalKey);
		try {
			List<ServiceDefinitionInfo> sdefList = new ArrayList<ServiceDefinitionInfo>();
			int serviceCount = ServiceRegistryFactory
					.createServiceRegistryBrowser()
					.searchServiceDefinitionsByPhysicalSystem(info,
							sdefList);
			Document doc = ServiceRegistryXMLUtils.serviceDefinitionList(
					sdefList, serviceCount);
			XMLHandler.outputXMLDoc(doc, os);
		} catch (Exception e) {
			LOG.error("Error while getting Physical System List", e);
			os.print(CatalogUtil.buildErrorResponse(e.getLocalizedMessage()));
		}
	}

	/**
	 * Searches service definitions by classification UDDI key and type, with the same
	 * list-and-count reply as the other searches.
	 */
	private void handleServiceDefinitionListByClassification(HttpServletRequest req, HttpServletResponse res, PrintWriter os) {
		String uddiKey = WebUtil.getParameter(req, "ClassificationUddiKey");
		String type = WebUtil.getParameter(req, "ClassificationType");
		try {
			List<ServiceDefinitionInfo> sdefList = new ArrayList<ServiceDefinitionInfo>();
			int serviceCount = ServiceRegistryFactory
					.createServiceRegistryBrowser()
					.searchServiceDefinitionsByClassification(uddiKey, type,
							sdefList);
			Document doc = ServiceRegistryXMLUtils.serviceDefinitionList(
					sdefList, serviceCount);
			XMLHandler.outputXMLDoc(doc, os);
		} catch (Exception e) {
			LOG.error("Error while getting Physical System List", e);
			os.print(CatalogUtil.buildErrorResponse(e.getLocalizedMessage()));
		}
	}

	/**
	 * Lists the classifications of the service definition identified by its UDDI key and logical
	 * key.
	 */
	private void handleClassificationList(HttpServletRequest req,
			HttpServletResponse res, PrintWriter os) {
		String logicalKey = WebUtil.getParameter(req,
				"ServiceDefinitionLogicalKey");
		String uddiKey = WebUtil.getParameter(req, "ServiceDefinitionUddiKey");
		try {
			List<ClassificationInfo> classifications = ServiceRegistryFactory
					.createServiceRegistryBrowser().getClassifications(uddiKey,
							logicalKey);
			Document doc = ServiceRegistryXMLUtils
					.createClassificationElement(classifications);
			XMLHandler.outputXMLDoc(doc, os);
		} catch (Exception e) {
			LOG.error("Error while getting Physical System List", e);
			os.print(CatalogUtil.buildErrorResponse(e.getLocalizedMessage()));
		}
	}
    
    /**
     * Reports whether the MDO data source is available. A true check writes
     * DATA_SOURCE_IS_AVAILABLE; a false one writes nothing; any exception is logged and replaced
     * by COULD_NOT_ACCESS_MDO_DATA_SOURCE.
     */
    private void handleMDODSStatus(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Exception
    {
       try
       {
          if(MDOManager.checkMDODataSourceStatus())
          {
             os.print(CatalogUtil.buildMessageResponse(SessionHandler.getLocalizer(req).getMessage("DATA_SOURCE_IS_AVAILABLE")));
          }
       }
       catch (Exception ex)
       {
          LOG.error("MDO DataSource Status", ex);
          throw new LHException("COULD_NOT_ACCESS_MDO_DATA_SOURCE");
       }
    }
    
	//Load Multiple files and return a single outputXML doc
    private void handleLoadMultiple(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Throwable 
    {
        // Loads several objects, paired by position from comma-separated Class and ObjectName
        // lists, into one Files document with one child per object.
        String sClass = WebUtil.getParameter(req, "Class");
        String sObjectName = WebUtil.getParameter(req, "ObjectName");
        boolean isTemporaryFile = Boolean.valueOf(WebUtil.getParameter(req, "TemporaryFile"));
        if (sObjectName == null)
        {
            sObjectName = "";
        }
    	Document parentDocument = XMLHandler.createDocument();
    	Element eFiles = parentDocument.createElement("Files");
    	// The per-object loop runs only when ObjectName contains a comma.
    	if (sObjectName.indexOf(",") > -1)
        {
           String[] classArray = sClass.split(",");
           String[] objectNameArray = sObjectName.split(",");
              
           if(classArray.length != objectNameArray.length)
              {
               LOG.warn("class list and object list do not match");
              }
              
           int n = objectNameArray.length;
           for (int i=0; i<n; i++)
              {
               try
                  {
                   String classIter = null;
                   if(classArray != null && classArray.length > i)
                     {

                      classIter = classArray[i];
               
                     }
                    Element eFile = parentDocument.createElement("File");
                    // Each object is loaded as an XML document; a null result counts as a failure
                    // for that object only.
                    Document fileContent = CatalogUtil.doLoadXml(req, res, classIter, objectNameArray[i], isTemporaryFile);

                    if (fileContent == null)
                    {
                        throw new LHException("LOADED_CONTENT_WAS_EMPTY");
                    }
                    // The serialized document is turned into UTF-8 bytes and Base64-encoded, so
                    // each File element holds the whole object as plain text without nested
                    // markup.
                    String sEncodedContent = new String(Base64Util.encode(XMLHandler.outputXMLDoc(fileContent).getBytes("UTF-8")), "UTF-8");
                    XMLHandler.setNodeValue(eFile, sEncodedContent);
                    eFiles.appendChild(eFile);
                  }
               catch (Exception ex)
                  { 
                      // A failing object adds a FatalError element with its name and message, and
                      // the loop continues, so the reply keeps one child per requested object in
                      // request order.
                      Element eError = parentDocument.createElement("FatalError");
                      XMLHandler.setNodeValue(eError, "Could not load "+objectNameArray[i]+", "+ex.getLocalizedMessage());
                      eFiles.appendChild(eError);
                  }
              }
           
        }
        parentDocument.appendChild(eFiles);
        XMLHandler.outputXMLDoc(parentDocument, os);
      }
    
    /**
     * Returns the function prototypes known to the expression loader as one Function column, one
     * row per prototype.
     */
    private void handleGetFunctionsList(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Exception
    {
       List<String> prototypes = ExpressionLoader.getPrototypes(7);
       
       Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(), LHUtilFunctions.now());
       Element eRowset = IllumXmlUtilities.addRowset(doc);
       IllumXmlUtilities.addMetaDataItem(doc, eRowset, "Function", "Function", 1, 0, 1);

       try
       {
               int nParams = prototypes.size();
               for (int i=0; i < nParams; i++)
               {
                   Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
                   IllumXmlUtilities.addItem(doc, eRow, "Function", prototypes.get(i));
               }
       }
       catch (Exception e)
       {
           // A failure while adding rows is only logged; the rows built so far are still returned.
           LOG.error("GetFunctionsList: " + e.getMessage());
       }

       XMLHandler.outputXMLDoc(doc, os);
    }
    
    /**
     * Renders a PDF from the XML in Input and the stored template at XDPFilePath, saves it as a
     * temporary file and returns the generated file name in a TempFilename row.
     */
    private void handleGenerateTempPDF(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Throwable
    {
        LOG.info("Starting to generate temp PDF...");
        Calendar start = LHUtilFunctions.now();
        SessionHandler.getLocalizer(req);
        String xmlData = WebUtil.getParameter(req, "Input");
        String xdpFilePath = WebUtil.getParameter(req, "XDPFilePath");

        // Input is decoded when present; a missing Input is rendered as empty data.
        xmlData = xmlData == null? "" : WebUtil.decode(xmlData);
        byte[] dataByteArray = xmlData.getBytes("UTF-8");

        if (xdpFilePath == null)
        {
            throw new LHException("MISSING_TEMPLATE");
        }
        xdpFilePath = WebUtil.decode(xdpFilePath);
        // The template path is decoded before lookup; a missing file is reported as
        // TEMPLATE_NOT_FOUND with that path.
        DBFileContent fileContent = FileManager.selectContent(xdpFilePath);
        if (fileContent == null)
        {
            throw new LHException("TEMPLATE_NOT_FOUND", xdpFilePath);
        }
        byte[] templateByteArray = fileContent.getBytes();
        InputStream pdlStream = null;
        ByteArrayOutputStream byteArrStream = null;

        try
        {
            pdlStream = CatalogUtilities.generatePDFStream(dataByteArray, templateByteArray);
            byteArrStream = new ByteArrayOutputStream();
            // The stream is copied in 100-byte chunks into memory until read returns 0 or -1.
            byte[] buf = new byte[100];
            int rc = 0;
            while ((rc = pdlStream.read(buf, 0, 100)) > 0)
            {
                byteArrStream.write(buf, 0, rc);
            }
            byte[] byteArray = byteArrStream.toByteArray();
            // for each request, we need to generate a unique filename
            String tempFilename = new StringBuilder().append(Guid.randomGuid()).append(".").append("pdf").toString();
            
            // The PDF bytes are stored under a random GUID followed by ".pdf", and that name is
            // what the client later passes to GetTempPDF.
            TempFileManager.create(tempFilename, byteArray, "pdf");
            LOG.info("Temp PDF " + tempFilename + " has been generated and saved to DB successfully");
            Document doc = IllumXmlUtilities.createBasicDocument(start, LHUtilFunctions.now());
            Element eRowset = IllumXmlUtilities.addRowset(doc);
            Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
            IllumXmlUtilities.addItem(doc, eRow, "TempFilename", tempFilename);
            XMLHandler.outputXMLDoc(doc, os);
        }
		catch(Exception e)
		{
			// Rendering failures are reported through displayPDFRenderError and not passed to
			// service.
			displayPDFRenderError(req, res, e);
			return;
         }
         finally
         {
            // Both streams are closed in finally whether or not rendering succeeded.
            StringUtil.closeStream(pdlStream);
            StringUtil.closeStream(byteArrStream);
         }
    }
    
    /**
     * Serves a temporary PDF. Without Title the stored bytes are sent as application/pdf; with
     * Title an HTML page is sent that embeds the PDF by calling this mode again without Title.
     */
    private void handleGetTempPDF(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Throwable
    {
        LOG.info("Starting to load temp PDF...");
        String sObjectName = WebUtil.getParameter(req, "ObjectName");
        String title = WebUtil.getParameter(req, "Title");
                
        // The Content-Disposition header is set in both branches, with a fixed inline file name.
        res.setHeader("Content-Disposition", "inline;filename=" + "\"Auto-generated PDF\"");
        byte[] fileBytes;
        if (StringUtil.isNullOrEmpty(title))
        {
        	// The file must exist and be non-empty; otherwise NO_FILE_FOUND or
        	// LOADED_CONTENT_WAS_EMPTY is raised.
        	if (!TempFileManager.exists(sObjectName))
            {
                    throw new LHException("NO_FILE_FOUND");
            }
            fileBytes = TempFileManager.get(sObjectName);

            if (fileBytes == null || fileBytes.length == 0)
            {
                    throw new LHException("LOADED_CONTENT_WAS_EMPTY");
            }
            res.setContentType("application/pdf");

            DataOutputStream out = null;
            try
            {		
                    out = new DataOutputStream(new BufferedOutputStream(res.getOutputStream()));
                out.write(fileBytes);
            }
            finally		
            {			
                try
                {		
                                out.flush();
                                out.close();
                        }
                        catch(Exception e){}
                        LOG.info("Finished loading temp PDF.");
            }
        }
        else
        {
            res.setContentType("text/html; charset=UTF-8");

            Localizer localizer = SessionHandler.getLocalizer(req);
            os.println("<!DOCTYPE HTML>");
            // The HTML direction follows the session localizer, left to right or right to left.
            if (localizer.isTextLefttoRight())
            {
                os.println("<HTML DIR=\"ltr\">");
            }
            else
            {
                os.println("<HTML DIR=\"rtl\">");
            }
            os.println("<HEAD>");
            os.print("<TITLE>");
            // The title is HTML-encoded before it is written into the page.
            os.print(XSSEncoder.encodeHTML(title));
            os.println("</TITLE>");
            os.println("<meta http-equiv=\"X-UA-Compatible\" content=\"IE=edge\" />");
            os.println("</HEAD>");
            os.println("<BODY style=\"height:100%\">");
            os.print("<embed width=\"100%\" height=\"100%\" type=\"application/pdf\" src=\"");
            // The embed source calls this servlet again with only ObjectName, HTML-encoded, so the
            // second request takes the byte-streaming branch.
            os.print("/XMII/Catalog?Mode=GetTempPDF&amp;ObjectName=" + XSSEncoder.encodeHTML(sObjectName));
            os.println("\"></embed>");
            os.println("</BODY>");
            os.print("</HTML>");
        }
	}
    
    /**
     * Lists the names of the print services that ADSPrintingUtils returns, one PrinterName row per
     * service.
     */
    private void handleGetPrinterList(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Throwable
    {
        Calendar start = LHUtilFunctions.now();
        
        PrintService[]  printServices = ADSPrintingUtils.getPrintServices();
    
        Document doc = IllumXmlUtilities.createBasicDocument(start, LHUtilFunctions.now());
        Element eRowset = IllumXmlUtilities.addRowset(doc);
        
        for (PrintService printer : printServices)
        {
			Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
			IllumXmlUtilities.addItem(doc, eRow, "PrinterName", printer.getName());
        }
        XMLHandler.outputXMLDoc(doc, os);
	}
    
    /**
     * Returns one system property, named by PropertyName, for callers with the system-properties
     * read right.
     */
    private void handleGetSystemProperty(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Throwable
    {
        Calendar start = LHUtilFunctions.now();
        User user = SessionHandler.getUser(req);

        UserSecurityHelper.checkSystemProprtiesReader(user);
        
        String propName = WebUtil.getParameter(req, "PropertyName");
        if(StringUtil.isNullOrEmpty(propName))
        {
        	throw new LHException("NO_PROPERTY_NAME");
        }
        String propValue = SystemPropertyManager.getSystemProperties().getProperty(propName);

        Document doc = IllumXmlUtilities.createBasicDocument(start, LHUtilFunctions.now());
        Element eRowset = IllumXmlUtilities.addRowset(doc);
        Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
        
        // The value goes into a SystemProperty element with the property name as its Name
        // attribute; a missing property gives an empty text rather than no element.
        Element eItem = doc.createElement(LHUtilFunctions.xmlEncodeName("SystemProperty"));
		eItem.setAttribute("Name", propName);
		eRow.appendChild(eItem);

		Text eText = doc.createTextNode(propValue==null?"":propValue);
		eItem.appendChild(eText);
        
        XMLHandler.outputXMLDoc(doc, os);
	}
    
    /**
     * Returns group and tag categories; each section is added only when its list is present and
     * non-empty.
     */
    private void handleGetAllCategories(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Throwable
    {
    	Map<String, List<Category>> catMap = ETCCategoryUtils.getAllCategories();
    	List<Category> GroupCatList = catMap.get("GroupCatList");
    	List<Category> TagCatList = catMap.get("TagCatList");
    	
        Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(), LHUtilFunctions.now());
        if(GroupCatList != null && GroupCatList.size() > 0)
		{
        	ETCCategoryUtils.buildCategoryDoc(doc, GroupCatList,"GroupCategory");
		}
        if(TagCatList != null && TagCatList.size() > 0)
		{
        	ETCCategoryUtils.buildCategoryDoc(doc, TagCatList,"TagCategory");
		}
        XMLHandler.outputXMLDoc(doc, os);
	}
    
  /**
   * Lists the tags linked to the KPI at FullPath as Tag rows; when there are none, the document
   * has no rowset at all.
   */
  private void handleGetKPILinkedTag(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Throwable 
  {
	String kpiPath = WebUtil.getParameter(req, "FullPath");
	List<String> mappedTagsList = KPISearchDAO.getKPILinkedToTag(kpiPath);
	Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(), LHUtilFunctions.now());
		if (mappedTagsList != null && mappedTagsList.size() > 0) {
			Element eRowset = IllumXmlUtilities.addRowset(doc);
			for (final String tag : mappedTagsList) {
				Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
				IllumXmlUtilities.addItem(doc, eRow, "Tag", tag);
			}
		}
	XMLHandler.outputXMLDoc(doc, os);
  }
  
  /**
   * Lists the tags linked to the transaction at FullPath as Tag rows, with no rowset when there
   * are none.
   */
  private void handleGetTrxLinkedTag(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Throwable 
  {
		String trxPath = WebUtil.getParameter(req, "FullPath");
		List<String> mappedTagsList = VirtualTagTransactionLiveDAO.getTagLinkedToTransaction(trxPath);
		Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(), LHUtilFunctions.now());
		if (mappedTagsList != null && mappedTagsList.size() > 0) {
			Element eRowset = IllumXmlUtilities.addRowset(doc);
			for (final String tag : mappedTagsList) {
				Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
				IllumXmlUtilities.addItem(doc, eRow, "Tag", tag);
			}
		}
		XMLHandler.outputXMLDoc(doc, os);
  }
	
  /**
   * Returns the group-by dimensions and KPI paths computed for the selected categories, node and
   * expressions; Dimension rows come first, then Path rows, in one rowset.
   */
  private void handleGetAllGroupByKPIDims(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Throwable 
  {
	  User user = SessionHandler.getUser(req);
	  String  selectedTagCategory = WebUtil.getParameter(req, "selectedTagCategory");
	  String  selectedNodeCategory = WebUtil.getParameter(req, "selectedNodeCategory");
	  String propertyExpression = WebUtil.getParameter(req, "propertyExpression");
	  String selectedNode = WebUtil.getParameter(req, "selectedNode");
	  String scopePropertyExpression = WebUtil.getParameter(req, "scopePropertyExpression");
	  Map< String, List<String> > result = KPIManager.getAllGroupByKPIDims(user, selectedTagCategory, selectedNodeCategory, propertyExpression, selectedNode, scopePropertyExpression, null);
	  Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(), LHUtilFunctions.now());
		if (result != null && result.get("Dimension") != null && result.get("Dimension").size() > 0) {
			Element eRowset = IllumXmlUtilities.addRowset(doc);
			for (final String dim : result.get("Dimension")) {
				Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
				IllumXmlUtilities.addItem(doc, eRow, "Dimension", dim);
			}
			// Path rows are read only when the Dimension list is non-empty, so a result with paths
			// but no dimensions returns an empty document.
			for (final String kpi : result.get("Path")) {
				Element eRow = IllumXmlUtilities.addRow(doc, eRowset);
				IllumXmlUtilities.addItem(doc, eRow, "Path", kpi);
			}
		}
	XMLHandler.outputXMLDoc(doc, os);
  }
}
