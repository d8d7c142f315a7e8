/*
 * Routes servlet requests that load, save and delete catalog objects, choosing the handling by a
 * class name that is inferred from the object name when it is missing. doLoadObject checks read
 * access and sends each class to its manager. It either returns the content as a string, DOM or
 * XMLDataType, or streams it to the response and returns an empty string; doLoadString and
 * doLoadXml then turn that result into one shape. doSave checks write access, source-control
 * state, deployed folders and extension clashes, hands the content to the matching manager, writes
 * an audit line and returns a success document; saveBinary feeds it from request parameters.
 * doFileDelete and doFolderDelete refuse to delete while KPIs, transactions or MDO definitions are
 * still referenced or shared resources are checked out, then remove the files and send
 * notifications for web and meta paths.
 */
package com.sap.xmii.common;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.lhcommon.localization.MessageCatalog;
import com.sap.lhcommon.util.Base64Util;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.Illuminator.content.ContentManager;
import com.sap.xmii.Illuminator.gui.workbench.components.desktop.custom.helpers.ValueHelpModelJsonUtil;
import com.sap.xmii.Illuminator.localization.UserLocalizer;
import com.sap.xmii.Illuminator.logging.AuditLog;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.SystemPermissionManager;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.templates.ETCPropertyObject;
import com.sap.xmii.Illuminator.templates.ETCQueryETCServerInfo;
import com.sap.xmii.Illuminator.templates.ETCQueryObjectPropertiesInfo;
import com.sap.xmii.Illuminator.templates.ETCQueryPCoServerInfo;
import com.sap.xmii.Illuminator.templates.Template;
import com.sap.xmii.Illuminator.templates.TemplateLocalizedProperties;
import com.sap.xmii.Illuminator.templates.TemplateManager;
import com.sap.xmii.Illuminator.templates.TemplateType;
import com.sap.xmii.Illuminator.tools.builder.JSONBuilder;
import com.sap.xmii.alerts.core.AlertDefinition;
import com.sap.xmii.alerts.core.AlertManager;
import com.sap.xmii.alerts.utils.AlertUtilities;
import com.sap.xmii.applet.common.JSFunctions;
import com.sap.xmii.contentmanagement.exception.ContentManagementException;
import com.sap.xmii.contentmanagement.versionmanagement.ContentFileManager;
import com.sap.xmii.contentmanagement.versionmanagement.ContentManagementCommonUtilities;
import com.sap.xmii.contentmanagement.versionmanagement.ContentResourceInfo;
import com.sap.xmii.contentmanagement.versionmanagement.ResourceStateUpdater;
import com.sap.xmii.kpi.core.KPIDefinition;
import com.sap.xmii.kpi.core.KPIManager;
import com.sap.xmii.kpi.core.KPIRuntimeException;
import com.sap.xmii.kpi.core.KPIValidationException;
import com.sap.xmii.kpi.utils.KPIUtilities;
import com.sap.xmii.mdo.core.MDODefinition;
import com.sap.xmii.mdo.core.MDOManager;
import com.sap.xmii.mdo.core.RuntimeMDODefinition;
import com.sap.xmii.mdo.dao.KPISearchDAO;
import com.sap.xmii.mdo.utils.MDOUtilities;
import com.sap.xmii.migration.SAPServer;
import com.sap.xmii.migration.SAPServerMigrator;
import com.sap.xmii.migration.TemplateMigrator;
import com.sap.xmii.migration.TransactionMigrator;
import com.sap.xmii.odatamodeller.processor.core.OdataValidationException;
import com.sap.xmii.sqlj.FileDAO;
import com.sap.xmii.system.AnimatedObjectManager;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.DBFileInfo;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.Path;
import com.sap.xmii.system.PathBasic;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.system.TempFileManager;
import com.sap.xmii.system.TransactionManager;
import com.sap.xmii.tagcatalog.dao.VirtualTagTransactionLiveDAO;
import com.sap.xmii.xacute.common.CatalogUtilities;
import com.sap.xmii.xacute.common.UserSecurityException;
import com.sap.xmii.xacute.common.UserSecurityHelper;
import com.sap.xmii.xacute.components.ComponentCatalogManager;
import com.sap.xmii.xacute.components.GlobalsManager;
import com.sap.xmii.xacute.core.Globals;
import com.sap.xmii.xacute.properties.SSCEExtensionManager;
import com.sap.xmii.xacute.properties.SharedPropertyManager;
import com.sap.xmii.xacute.valuemapping.ValueMappingManager;
import com.sun.jndi.toolkit.url.UrlUtil;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

/**
 * Every member is static, so no instance is ever created; the only state shared between requests
 * is the loggers and the message catalog, each built once when the class loads.
 */
public class CatalogUtil
{
    /**
     * Used only for debug traces of names, paths and content, and for the error line written
     * before checkForDuplicate throws.
     */
    private static Logger LOG = new Logger(CatalogUtil.class, LogCategory.XACUTE);
    /**
     * Stands in for the user name in audit lines when the session has no IllumLoginName attribute.
     */
    private static String UNKNOWN_USERNAME = "Unknown";
    /**
     * LogChangeMessage skips a Transaction whose object name starts with this prefix, so a name
     * like TMP123 produces no audit line while Proj/TMP123 does, because only the start of the
     * whole name is tested.
     */
    private static String TEMPFILE_INDICATOR = "TMP";
    public static final String DB_URL_PREFIX = "DB://";
    public static final String WEB_URL_PREFIX = "WEB://";
    private static final String WEB = "WEB";
    /**
     * A second logger bound to the AuditLog class and the EVENT category, so catalog change lines
     * from LogChangeMessage go to the event log rather than the XACUTE log used by LOG.
     */
    private static Logger AUDITLOG = new Logger(AuditLog.class, LogCategory.EVENT);
    /**
     * Formats messages from bundles/ErrorMessages in the JVM default locale, not the requesting
     * user's locale; doLoadObject uses it for the role-denied message it adds to the response.
     */
    private static MessageCatalog catalog = new MessageCatalog(Locale.getDefault(), "bundles/ErrorMessages");

    /**
     * Loads an Xacute object from the Local Catalog and returns the object definition as a String.
     * @param req
     * @param res
     * @param sClass
     * @param sObjectName
     * @param boolean isTemporaryFile
     * @return
     * @throws Exception
     */
    public static String doLoad(HttpServletRequest req, HttpServletResponse res,
                                String sClass, String sObjectName, boolean isTemporaryFile) throws Exception
    {
        // loadString returns the string value of the loaded content
        return doLoadString(req, res, sClass, sObjectName, isTemporaryFile);
    }

    /**
     * Loads and compiles an Xacute object and returns it as a String.
     *
     * @param req
     * @param res
     * @param sClass
     * @param sObjectName
     * @param boolean isTemporaryFile
     * @return
     * @throws Exception
     */
    public static String doLoadString(HttpServletRequest req, HttpServletResponse res,
                                      String sClass, String sObjectName, boolean isTemporaryFile
    ) throws Exception
    {
        // A branch that streamed its output to the response returns an empty string, so the result
        // here is also empty; a null result from a manager becomes the text null through
        // String.valueOf.
        Object ret = doLoadObject(req, res, sClass, sObjectName, isTemporaryFile);
        if (ret instanceof String) {
            return (String) ret;
        } else {
            if (ret instanceof Document) {
                // A DOM is serialized with XMLHandler.outputXMLDoc, and an XMLDataType gives its
                // formatted content, so both end as XML text.
                return XMLHandler.outputXMLDoc((Document) ret);
            } else if (ret instanceof XMLDataType) {
                return ((XMLDataType) ret).getFormattedContent();
            }
            return String.valueOf(ret);
        }
    }

    /**
     * Loads and compiles an Xacute object and returns it as a XML Document.
     *
     * @param req
     * @param res
     * @param sClass
     * @param sObjectName
     * @param boolean isTemporaryFile
     * @return
     * @throws Exception
     */
    public static Document doLoadXml(HttpServletRequest req, HttpServletResponse res, String sClass,
                                     String sObjectName, boolean isTemporaryFile)
        throws Exception
    {
        // The mirror of doLoadString: string results are parsed into a DOM, and any other object
        // is parsed from its String.valueOf text.
        Object ret = doLoadObject(req, res, sClass, sObjectName, isTemporaryFile);
        if (ret instanceof String) {
            return XMLHandler.createDocument((String) ret);
        } else {
            if (ret instanceof Document) {
                return (Document) ret;
            } else if (ret instanceof XMLDataType) {
                // An XMLDataType hands over its own Document, so no round trip through text is
                // needed.
                return ((XMLDataType) ret).getDocument();
            }
            return XMLHandler.createDocument(String.valueOf(ret));
        }
    }

    /**
     * Loads and compiles an Xacute object and returns it as either a String or a Document.
     *
     * @param req
     * @param res
     * @param sClass
     * @param sObjectName
     * @param boolean isTemporaryFile
     * @return
     * @throws Exception
     */
    public static Object doLoadObject(HttpServletRequest req, HttpServletResponse res, String sClass,
                                      String sObjectName, boolean isTemporaryFile)
        throws Exception
    {
        // The user comes from the session, and the reader check runs before any class branch, so
        // temporary files, globals and the component catalog all pass through it.
        User user = SessionHandler.getUser(req);
        UserSecurityHelper.checkFileSystemReader(user);

        String username = user.getName();

        // Only a null or empty class is inferred from the object name; a non-empty class is used
        // as given, unlike doSave, which always passes the class through FileConstants.checkClass.
        if (sClass == null || sClass.length() == 0) {
            sClass = FileConstants.checkClass(sClass, sObjectName);
        }

        // All class tests here are case-insensitive, so globals, Globals and GLOBALS reach the
        // same branch.
        if (sClass.equalsIgnoreCase("ComponentCatalog")) {
            return ComponentCatalogManager.getLocalInstance().getCatalog();
        } else {
            if (sClass.equalsIgnoreCase("Globals")) {
                Globals globals = GlobalsManager.getLocalInstance(true);
                // A missing Globals instance is an error rather than an empty document, so callers
                // never receive XML for absent globals.
                if (globals == null) {
                    throw new LHException("ERROR_LOADING_GLOBALS");
                } else {
                    return Globals.toXML(globals);
                }
            } else {
                if (sClass.equalsIgnoreCase("GlobalMemory")) {
                    String project = "";
                    // The project is the first path segment: Proj/Sub/Item gives Proj, and a name
                    // without any slash is used whole as the project.
                    int projectIdx = sObjectName.indexOf("/");
                    if(projectIdx>-1)
                        project = sObjectName.substring(0,projectIdx);
                    else
                        project = sObjectName;
                    return SharedPropertyManager.getInstance().getDesignProperties(project);
                } else {
                    if (sClass.equalsIgnoreCase("SSCEEXTN")) {
                        String project = "";
                        // Same first-segment rule as for GlobalMemory: Proj/x gives Proj.
                        int projectIdx = sObjectName.indexOf("/");
                        if(projectIdx>-1)
                            project = sObjectName.substring(0,projectIdx);
                        else
                            project = sObjectName;
                        return SSCEExtensionManager.getInstance().getSSCEExtension(project);
                    } else {
                        if (FileConstants.isTemplate(sClass)) {
                            Template template = null;
                            // A temporary template is read as raw bytes from TempFileManager and
                            // parsed directly, bypassing TemplateManager, the not-found check and
                            // the JSON option below.
                            if (isTemporaryFile) {
                                byte[] templateBytes = TempFileManager.get(sObjectName);
                                Document doc = XMLHandler.getDocument(new ByteArrayInputStream(templateBytes));
                                return doc;
                            } else {
                                // TemplateManager.get is given the user; a null result raises
                                // TEMPLATE_NOT_FOUND carrying the requested name.
                                template = TemplateManager.get(sObjectName, user);
                                if (template == null) {
                                    throw new LHException("TEMPLATE_NOT_FOUND", sObjectName);
                                } else {
                                    TemplateType tType = template.getType();
                                    tType.getKind();
                                    // The Content-Type value is fetched through
                                    // WebUtil.getParameter, and only text/json, in any letter
                                    // case, switches to the JSON response; any other value, or
                                    // none, returns the template XML.
                                    String contentType = WebUtil.getParameter(req, "Content-Type");
                                    if ("text/json".equalsIgnoreCase(contentType)) {
                                        // The JSON is written as UTF-8 through a buffered writer;
                                        // flush then close pushes it out and closes the response
                                        // stream. Control then falls through to the final return,
                                        // so the caller receives an empty string while the body
                                        // holds the JSON.
                                        res.setContentType("application/json");
                                        res.addHeader("Content-disposition", "inline;filename=Template.json");
                                        OutputStream stream = res.getOutputStream();
                                        PrintWriter pw = new PrintWriter(new OutputStreamWriter(new BufferedOutputStream(stream), "UTF-8"));
                                        String jsonText = "";
                                        jsonText = convertTemplateDataToJSON(template, user);
                                        pw.println(jsonText);
                                        pw.flush();
                                        pw.close();
                                    } else {
                                        return TemplateManager.toXML(template, user);
                                    }
                                }
                            }
                        } else if (sClass.equalsIgnoreCase("Transaction")) {
                            // Any name already containing the text trx is used unchanged;
                            // otherwise the extension is appended, so Proj/Order becomes
                            // Proj/Order.trx.
                            if (!sObjectName.contains("trx")) {
                                sObjectName = sObjectName + "." + "trx";
                            }
                            // Unlike the other classes, the temporary flag is passed to
                            // TransactionManager, which decides how a temporary transaction is
                            // read.
                            return TransactionManager.get(sObjectName, isTemporaryFile, user);
                        } else if (sClass.equalsIgnoreCase("ValueMap")) {
                            String project = "";
                            int projectIdx = sObjectName.indexOf("/");
                            if(projectIdx>-1)
                                project = sObjectName.substring(0,projectIdx);
                            else
                                project = sObjectName;
                            return ValueMappingManager.getInstance().getValueMap(project);
                        } else if (sClass.equalsIgnoreCase("MDOOnDemandDefinition") || sClass.equalsIgnoreCase("MDOPersistentDefinition")
                                        || sClass.equalsIgnoreCase("MDOJoinedDefinition")) {
                            // A temporary MDO definition is decoded from UTF-8 bytes and returned
                            // as a parsed Document without going through MDOManager.
                            if (isTemporaryFile) {
                                byte[] content = TempFileManager.get(sObjectName);
                                return XMLHandler.createDocument(new String(content, "UTF-8"));
                            }
                            MDODefinition definition = MDOManager.loadDefinition(sObjectName, user);
                            String contentType = WebUtil.getParameter(req, "Content-Type");
                            // A null Content-Type, or any value other than text/json, returns the
                            // definition as serialized XML; the JSON path streams to the response
                            // and returns an empty string.
                            if (contentType == null || !contentType.equalsIgnoreCase("text/json")) {
                                Document defXml = MDOUtilities.definitionToXML(definition);
                                return XMLHandler.outputXMLDoc(defXml);
                            } else {
                                res.setContentType("application/json");
                                res.addHeader("Content-disposition", "inline;filename=MDO.json");
                                OutputStream stream = res.getOutputStream();
                                PrintWriter pw = new PrintWriter(new OutputStreamWriter(new BufferedOutputStream(stream), "UTF-8"));
                                pw.println(MDOUtilities.definitionToJSON(definition));
                                pw.flush();
                                pw.close();
                                return "";
                            }

                        } else if ((sClass.equalsIgnoreCase("BaseKPIDefinition")) || (sClass.equalsIgnoreCase("CompositeKPIDefinition"))) {
                            // Works like the MDO branch, with the temporary case parsed straight
                            // from TempFileManager, but the JSON case is tested first here.
                            if (isTemporaryFile) {
                                byte[] content = TempFileManager.get(sObjectName);
                                return XMLHandler.createDocument(new String(content, "UTF-8"));
                            }
                            KPIDefinition definition = KPIManager.loadDefinition(sObjectName, user);
                            String contentType = WebUtil.getParameter(req, "Content-Type");
                            if ("text/json".equalsIgnoreCase(contentType)) {
                                res.setContentType("application/json");
                                res.addHeader("Content-disposition", "inline;filename=KPI.json");
                                OutputStream stream = res.getOutputStream();
                                PrintWriter pw = new PrintWriter(new OutputStreamWriter(new BufferedOutputStream(stream), "UTF-8"));
                                pw.println(KPIUtilities.definitionToJSON(definition));
                                pw.flush();
                                pw.close();
                                return "";
                            }
                            Document defXml = KPIUtilities.definitionToXML(definition);
                            return XMLHandler.outputXMLDoc(defXml);
                        } else if(sClass.equalsIgnoreCase("AlertDefinition")) {
                            // Alert definitions have no JSON option; temporary ones are parsed
                            // from their bytes and stored ones are returned as serialized XML.
                            if (isTemporaryFile) {
                                byte[] content = TempFileManager.get(sObjectName);
                                return XMLHandler.createDocument(new String(content, "UTF-8"));
                            }
                            AlertDefinition definition = AlertManager.loadDefinition(sObjectName, user);
                            Document defXml = AlertUtilities.definitionToXML(definition);
                            return XMLHandler.outputXMLDoc(defXml);
                        } else if (FileConstants.getClass(sObjectName).equalsIgnoreCase("SSCEDashboard")) {
                            // Reading a dashboard needs the SSCE read action; with it, the file is
                            // streamed through CatalogUtilities.writeContentResponse and an empty
                            // string is returned.
                            if (user.hasPermission(new UMEPermissionActionManager("SSCE", "read"))) {
                                DBFile file;
                                Path filePath = CatalogUtilities.getPathForFile(sObjectName, username, false);

                                if (filePath == null) {
                                    throw new LHException("OBJECT_PATH_NOT_FOUND");
                                }

                                // The file name is everything after the last slash:
                                // Proj/WEB/dash.html gives dash.html, and a name with no slash is
                                // used whole because lastIndexOf returns -1.
                                int filenameMarker = sObjectName.lastIndexOf("/");
                                String filename = sObjectName.substring(filenameMarker + 1, sObjectName.length());

                                file = FileManager.select(filePath, filename);

                                if (file == null) {
                                    throw new LHException("FILE_IO_ERROR", filename);
                                } else {
                                    // QueryData bundles the request, response, input parameters
                                    // and a local connection so writeContentResponse can write the
                                    // file to the response.
                                    QueryData data = new QueryData(req,
                                                                   res,
                                                                   new InputParams(req),
                                                                   new LocalServiceConnection(req));
                                    CatalogUtilities.writeContentResponse(data, file, user, sObjectName, false, null);
                                    return "";
                                }
                            }
                        } else if (FileConstants.getClass(sObjectName).equalsIgnoreCase("SSCETemplate")) {
                            DBFile file;
                            Path filePath = CatalogUtilities.getPathForFile(sObjectName, username, false);

                            if (filePath == null) {
                                throw new LHException("OBJECT_PATH_NOT_FOUND");
                            }

                            int filenameMarker = sObjectName.lastIndexOf("/");
                            String filename = sObjectName.substring(filenameMarker + 1, sObjectName.length());

                            file = FileManager.select(filePath, filename);

                            if (file == null) {
                                throw new LHException("FILE_IO_ERROR", filename);
                            } else {
                                QueryData data = new QueryData(req,
                                                               res,
                                                               new InputParams(req),
                                                               new LocalServiceConnection(req));
                                // The stored bytes are decoded as UTF-8 and URL-encoded with UTF-8
                                // before writeContentResponse sends them with the extension taken
                                // from the object name.
                                String jsonPayload = new String(file.getBytes(), "UTF-8");
                                jsonPayload = UrlUtil.encode(jsonPayload, "UTF-8");
                                CatalogUtilities.writeContentResponse(data, sObjectName, FileConstants.getExtension(sObjectName),
                                                                      jsonPayload);
                                return "";
                            }
                        } else {
                            // A null name is rejected here, before the extension and path handling
                            // that follows.
                            if (sObjectName == null) {
                                throw new LHException("_INVALID_OBJECT_NAME");
                            }

                            // If the object name does not contain an extension, then try to determine it based on the class
                            if (sObjectName.indexOf(".") == -1) { // No - there is no extension
                                // Only ReferenceDocument and ReferenceSchema get a default
                                // extension: Docs/readme with class ReferenceDocument becomes
                                // Docs/readme plus the class extension, while other classes keep
                                // an extensionless name as given.
                                if ((sClass != null)
                                            && (sClass.equalsIgnoreCase("ReferenceDocument")
                                                || sClass.equalsIgnoreCase("ReferenceSchema"))) { // The default class have
                                    // default extensions
                                    sObjectName = sObjectName + "." + FileConstants.getClassExtension(sClass);
                                }
                            }

                            // Handle temp files separately
                            if (isTemporaryFile) {
                                // Temporary content comes from TempFileManager by the full name; a
                                // null result raises FILE_IO_ERROR for that name.
                                byte[] content = TempFileManager.get(sObjectName);
                                if (content == null) {
                                    throw new LHException("FILE_IO_ERROR", sObjectName);
                                } else {
                                    // Temporary files below a web or meta path are written to the response,
                                    // all others are returned as a string.
                                    if (((Path.isWebPath(sObjectName.split("/"))) || (Path.isMetaPath(sObjectName.split("/")))) &&
                                                sObjectName.split("/").length > 1) {
                                        // A temporary file under a web or meta path is written to
                                        // the response under its bare file name, and the method
                                        // then returns an empty string; the segment count above
                                        // limits this to names with at least one slash.
                                        String fileName = FileConstants.getFileNameFromPath(sObjectName);
                                        QueryData data = new QueryData(req, res, new InputParams(req), new LocalServiceConnection(req));
                                        CatalogUtilities.writeContentResponse(data, fileName, content);
                                    } else {
                                        return new String(content, "UTF-8");
                                    }
                                }
                            } else {
                                // The debug guard keeps the string concatenation off the normal
                                // path.
                                if (LOG.isDebugEnabled()) {
                                    LOG.debug("Load: (" + sObjectName + ")");
                                }

                                // A null path means the folder part of the name did not resolve,
                                // which is reported as OBJECT_PATH_NOT_FOUND before any file
                                // lookup.
                                Path filePath = CatalogUtilities.getPathForFile(sObjectName, username, false);

                                if (filePath == null) {
                                    throw new LHException("OBJECT_PATH_NOT_FOUND");
                                }

                                int filenameMarker = sObjectName.lastIndexOf("/");
                                String filename = sObjectName.substring(filenameMarker + 1, sObjectName.length());
                                DBFile file = FileManager.select(filePath, filename);

                                if (file == null) {
                                    throw new LHException("FILE_IO_ERROR", filename);
                                } else {
                                    // The extension is the text after the last dot:
                                    // Proj/WEB/page.html gives html. With no dot, lastIndexOf is
                                    // -1, so the whole name is used.
                                    String fileExtension = sObjectName
                                                               .substring(sObjectName.lastIndexOf(".") + 1, sObjectName.length());
                                    // A null result marks an ordinary file; otherwise index 1 of
                                    // the array holds the metamodel DBFile whose JSON governs
                                    // access to the generated page.
                                    Object[] metadataPathAndFiles =
                                        CatalogUtilities.isSSCEGeneratedWebPage(fileExtension, sObjectName, user);

                                    if (metadataPathAndFiles != null) {
                                        DBFile metamodelFile = (DBFile) metadataPathAndFiles[1];
                                        String json = new String(metamodelFile.getBytes(), "UTF-8");
                                        QueryData data = new QueryData(req,
                                                                       res,
                                                                       new InputParams(req),
                                                                       new LocalServiceConnection(req));

                                        // The creator of the metamodel, compared
                                        // case-insensitively, may always read the page; anyone
                                        // else needs the read action granted in the metamodel
                                        // JSON.
                                        if (!metamodelFile.getCreatedBy().equalsIgnoreCase(user.getName())) {
                                            if (CatalogUtilities.validateUserPermissionsAgainstSSCEDashboard(json,
                                                                                                             user,
                                                                                                             "read")) {
                                                CatalogUtilities.writeContentResponse(data, file, user, sObjectName, true,
                                                                                      metamodelFile);
                                            } else {
                                                // On denial nothing from the file is written; a
                                                // fatal message and an empty query result go into
                                                // the response instead, and the method still returns
                                                // an empty string.
                                                data.getMessageStore()
                                                    .addFatalMessage(catalog.formatMessage("USER_DOES_NOT_HAVE_ROLE",
                                                                                           new String[] {user.getName()}));
                                                data.getBuilder().QueryBegin();
                                                data.getBuilder().QueryComplete();
                                            }
                                        } else {
                                            CatalogUtilities.writeContentResponse(data, file, user, sObjectName, true,
                                                                                  metamodelFile);
                                        }
                                        return "";
                                    }
                                    // Files below a web or meta path (other than the root) are written to the response
                                    else if (((filePath.isWebPath()) || (filePath.isMetaPath())) && !filePath.isRoot()) {
                                        QueryData data = new QueryData(req, res, new InputParams(req), new LocalServiceConnection(req));
                                        CatalogUtilities.writeContentResponse(data, file, user, sObjectName, false, null);
                                    } else {
                                        return file.getContent();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Branches that stream to the response, and any branch that reaches the end without
        // returning, end here with an empty string.
        return "";
    }

    /**
     * Loads and compiles Xacute objects and writes them to the response as a json string.
     * The json object contains the template contents along with the user and the user's locale patterns.
     *
     *
     * @param req
     * @param res
     * @param sClass
     * @param sObjectNames
     * @param boolean isTemporaryFile
     * @return
     * @throws Exception
     */
    public static String doLoadMultipleObjects(HttpServletRequest req, HttpServletResponse res, String sClass,
                                               String sObjectNames, boolean isTemporaryFile) throws Exception
    {
        // The names are split on commas without trimming, so A,B gives two lookups while A, B
        // keeps a leading space in the second name.
        User user = SessionHandler.getUser(req);
        String[] objs = sObjectNames.split(",");

        String contentType = WebUtil.getParameter(req, "Content-Type");
        // Only text/json is accepted; any other value throws CONTENTTYPE_NOT_SUPPORTED before
        // anything is written to the response.
        if ("text/json".equalsIgnoreCase(contentType)) {
            res.setContentType("application/json");
            res.addHeader("Content-disposition", "inline;filename=Template.json");
            OutputStream stream = res.getOutputStream();
            PrintWriter pw = new PrintWriter(new OutputStreamWriter(new BufferedOutputStream(stream), "UTF-8"));
            String jsonText = "";
            StringBuffer templateJSON = new StringBuffer();
            templateJSON.append("{");
            templateJSON.append("\"Output\"");
            templateJSON.append(":");
            templateJSON.append("[");

            // A separator follows every template entry without a trailing-comma check, because the
            // three locale entries always come after them and the last of those is closed without
            // one.
            String separator = ",";

            for (int i = 0; i < objs.length; i++) {
                Template template = null;
                String temp = objs[i];
                template = TemplateManager.get(temp, user);
                // The position i in the list picks the key of the placeholder: a missing first
                // template yields {"Display":"true"} and a missing second one yields
                // {"Query":"true"}.
                if (template == null) {

                    //send error message
                    jsonText = invalidTemplateDataToJSON(template, i);
                } else {

                    //Convert data to JSON
                    jsonText = convertTemplateDataToJSON(template, user);
                }

                templateJSON.append(jsonText);
                templateJSON.append(separator);


            }

            /* send user's locale details*/
            String datetimePatterForLocale = JSFunctions.dateTimePatternForLocale(user.getLocale());
            templateJSON.append("{\"DatetimePattern\"");
            templateJSON.append(":");
            templateJSON.append("\"" + datetimePatterForLocale + "\"");
            templateJSON.append("}" + separator);

            String numberformatPatternForLocale = JSFunctions.numberFormatPatternForLocale(user.getLocale());
            templateJSON.append("{\"NumberformatPattern\"");
            templateJSON.append(":");
            templateJSON.append("\"" + numberformatPatternForLocale + "\"");
            templateJSON.append("}" + separator);

            String loggedInUserLocale = user.getLocale().toString();
            templateJSON.append("{\"Userlocale\"");
            templateJSON.append(":");
            templateJSON.append("\"" + loggedInUserLocale + "\"");
            templateJSON.append("}");

            templateJSON.append("]");
            templateJSON.append("}");
            // For two templates the body reads {"Output":[{template 1},{template
            // 2},{"DatetimePattern":"…"},{"NumberformatPattern":"…"},{"Userlocale":"…"}]}.
            jsonText = templateJSON.toString();
            pw.println(jsonText);
            pw.flush();
            pw.close();
        } else {
            throw new LHException("CONTENTTYPE_NOT_SUPPORTED", contentType);
        }

        return "";
    }

    /**
     * @param template
     * @param index
     */
    private static String invalidTemplateDataToJSON(Template template, int index) {
        // Traced for index 0: the pieces appended give {"Display":"true"}, with the boolean
        // written as quoted text; index 1 gives {"Query":"true"}.
        StringBuffer templateJSON = new StringBuffer();
        templateJSON.append("{");
        templateJSON.append("\"");
        Boolean invalid = false;
        if (index == 0) {
            templateJSON.append("Display");
            templateJSON.append("\"");
            templateJSON.append(":");
            templateJSON.append("\"");
            invalid = true;
            templateJSON.append(invalid);
        } else if (index == 1) {
            templateJSON.append("Query");
            templateJSON.append("\"");
            templateJSON.append(":");
            templateJSON.append("\"");
            invalid = true;
            templateJSON.append(invalid);
        }
        templateJSON.append("\"");
        templateJSON.append("}");
        // Newlines are removed so every JSON entry stays on a single line when joined into the
        // Output array.
        String finalJSON = templateJSON.toString().replace("\n", "");
        return finalJSON;
    }

    /**
     * @param template
     * @param user
     */
    private static String convertTemplateDataToJSON(Template template, User user) throws IOException {

        // count advances for every key, including skipped ETCQuery keys, so it tracks the position
        // in the whole key set rather than the number of emitted properties.
        int count = 0;

        StringBuffer templateJSON = new StringBuffer();
        templateJSON.append("{");
        templateJSON.append("\"");
        String tempType = template.getTypeName();
        // The outer key is Query when the type name contains that text anywhere, and Display for
        // any other type; doLoadMultipleObjects relies on this key to tell the entries apart.
        if (tempType.contains("Query")) {
            templateJSON.append("Query");
        } else {
            templateJSON.append("Display");

        }
        templateJSON.append("\"");
        templateJSON.append(":");

        templateJSON.append("{");

        //send template type
        templateJSON.append("\"").append("Type").append("\"").append(":");
        templateJSON.append("\"").append(template.getTypeName()).append("\"");
        templateJSON.append(",");

        //send current user
        templateJSON.append("\"").append("User").append("\"").append(":");
        templateJSON.append("\"").append(user.getName()).append("\"");

        templateJSON.append(",");


        // Properties are emitted in the map's key-set order.
        Map<String, String> properties = template.getProperties();
        Iterator iterator = properties.keySet().iterator();
        while (iterator.hasNext()) {
            String propName = (String)iterator.next();
            // Keys containing ETCQuery are left out of the flat list; the query browser selections
            // are written below from the template's typed ETC accessors instead.
            if (!propName.contains("ETCQuery")) {
                String propVal = properties.get(propName);

                // Properties listed in TemplateLocalizedProperties are translated for the user
                // before escaping, with the template path supplying the project used for lookups.
                if (TemplateLocalizedProperties.contains(propName)) {
                    propVal = getLocalizedValue(propName, propVal, user, template.getPath());
                }
                // Each value is escaped by JSONBuilder.escapeSymbols before being wrapped in
                // quotes; property names are written without escaping.
                propVal = JSONBuilder.escapeSymbols(propVal);
                templateJSON.append("\"").append(propName).append("\"").append(":");
                templateJSON.append("\"").append(propVal).append("\"");

                // A comma is added unless this is the last key overall. With keys A and ETCQueryX
                // in that order, A is at count 0 of size 2 and gets a comma, and ETCQueryX is
                // skipped, leaving a dangling comma for the trim below.
                if (count != properties.size() - 1) {
                    templateJSON.append(",");
                }
            }
            count++;
        }
        // Removes a dangling comma left by skipped keys; with no properties at all it removes the
        // comma written after User.
        if (templateJSON.charAt(templateJSON.length() - 1) == ',') {
            templateJSON.setLength(templateJSON.length() - 1);
        }
        // logic for ETCServer selected in the query browser
        if (template.getEtcQueryInfo() != null && template.getEtcQueryInfo().getAllETCServers() != null &&
                    template.getEtcQueryInfo().getAllETCServers().size() > 0) {
            templateJSON.append(",");
            templateJSON.append("\"ETCServers\"");
            templateJSON.append(":");
            templateJSON.append("{");
            templateJSON.append("\"ETCServer\"");
            templateJSON.append(":");
            templateJSON.append("[");

            // The counter starts at 1 and is compared with the list size, so every server except
            // the last is followed by a comma.
            int selectedObjectsSize = 1;
            for (ETCQueryETCServerInfo etcserver : template.getEtcQueryInfo().getAllETCServers()) {
                templateJSON.append("{");
                templateJSON.append("\"Name\"");
                templateJSON.append(":");
                templateJSON.append("\"" + etcserver.getEtcServerName() + "\"");
                // The PCoServer array is written only for servers that have PCo servers; otherwise
                // the server object holds only its Name.
                if (etcserver.getPcoServers() != null && etcserver.getPcoServers().size() > 0) {
                    templateJSON.append(",");
                    templateJSON.append("\"PCoServer\"");
                    templateJSON.append(":");
                    templateJSON.append("[");

                    int pcoServerSize = 1;
                    for (ETCQueryPCoServerInfo pcoServer : etcserver.getPcoServers()) {
                        templateJSON.append("{");

                        templateJSON.append("\"Name\"");
                        templateJSON.append(":");
                        templateJSON.append("\"" + pcoServer.getPcoServerName() + "\"");
                        templateJSON.append(",");

                        templateJSON.append("\"SelectedMetadata\"");
                        templateJSON.append(":");
                        // The first and last characters of the toString text are dropped, so a
                        // collection printed as [a, b] becomes a, b inside the quotes.
                        templateJSON.append("\"" +
                                                pcoServer.getSelectedMetaData().toString().substring(1,
                                                                                                     pcoServer.getSelectedMetaData()
                                                                                                         .toString()
                                                                                                         .length() -
                                                                                                         1) + "\"");
                        templateJSON.append(",");

                        templateJSON.append("\"SelectedSecondary\"");
                        templateJSON.append(":");
                        templateJSON.append("\"" +
                                                pcoServer.getSelectedSecondaries().toString().substring(1,
                                                                                                        pcoServer.getSelectedSecondaries()
                                                                                                            .toString()
                                                                                                            .length() -
                                                                                                            1) + "\"");
                        templateJSON.append("}");
                        if (pcoServerSize != etcserver.getPcoServers().size()) {
                            templateJSON.append(",");
                        }
                        pcoServerSize++;
                    }
                    templateJSON.append("]");
                }
                templateJSON.append("}");
                if (selectedObjectsSize != template.getEtcQueryInfo().getAllETCServers().size()) {
                    templateJSON.append(",");
                }
                selectedObjectsSize++;
            }
            templateJSON.append("]");
            templateJSON.append("}");
        }
        // Logic for Objects selected in query browser
        if (template.getEtcQueryPropertiesInfo() != null &&
                ((template.getEtcQueryPropertiesInfo().getListOfETCObjects() != null &&
                    template.getEtcQueryPropertiesInfo().getListOfETCObjects().size() > 0) ||
                    (template.getEtcQueryPropertiesInfo().getListOfPropSelectedForAll() != null &&
                        template.getEtcQueryPropertiesInfo().getListOfPropSelectedForAll().size() >
                            0))) {
            templateJSON.append(",");
            templateJSON.append("\"ETCObjects\"");
            templateJSON.append(":");
            templateJSON.append("{");

            boolean objectAdded = false;

            if (template.getEtcQueryPropertiesInfo().getListOfETCObjects() != null &&
                    template.getEtcQueryPropertiesInfo().getListOfETCObjects().size() > 0) {
                templateJSON.append("\"ETCObject\"");
                templateJSON.append(":");
                templateJSON.append("[");

                int selectedObjectsSize = 1;
                for (ETCQueryObjectPropertiesInfo etcObject :
                     template.getEtcQueryPropertiesInfo().getListOfETCObjects()) {
                    // Tag: and Group: prefixes are cut off by their lengths, 4 and 6 characters:
                    // Tag:Line1 becomes Line1. A null or empty name is written as it is.
                    String etcObjName = etcObject.getObjectName();
                    if (!StringUtil.isNullOrEmpty(etcObjName)) {
                        if (etcObject.getObjectName().startsWith("Tag:")) {
                            etcObjName = etcObjName.substring(4);
                        }
                        if (etcObject.getObjectName().startsWith("Group:")) {
                            etcObjName = etcObjName.substring(6);
                        }
                    }
                    templateJSON.append("{");

                    templateJSON.append("\"Name\"");
                    templateJSON.append(":");
                    templateJSON.append("\"" + etcObjName + "\"");
                    templateJSON.append(",");


                    templateJSON.append("\"Property\"");
                    templateJSON.append(":");
                    templateJSON.append("[");

                    int noOfProperty = 1;
                    // Each object's properties become a Property array of Name and PropertySetName
                    // pairs, separated by the same count-against-size rule as the server lists.
                    for (ETCPropertyObject property : etcObject.getListOfProperties()) {
                        templateJSON.append("{");

                        templateJSON.append("\"Name\"");
                        templateJSON.append(":");
                        templateJSON.append("\"" + property.getPropertyName() + "\"");
                        templateJSON.append(",");

                        templateJSON.append("\"PropertySetName\"");
                        templateJSON.append(":");
                        templateJSON.append("\"" + property.getPropertySetName() + "\"");
                        templateJSON.append("}");

                        if (noOfProperty != etcObject.getListOfProperties().size()) {
                            templateJSON.append(",");
                        }
                        noOfProperty++;
                    }
                    templateJSON.append("]");
                    templateJSON.append("}");
                    if (selectedObjectsSize != template.getEtcQueryPropertiesInfo().getListOfETCObjects().size()) {
                        templateJSON.append(",");
                    }
                    selectedObjectsSize++;
                }
                templateJSON.append("]");
                objectAdded = true;
            }
            if (template.getEtcQueryPropertiesInfo().getListOfPropSelectedForAll() != null &&
                    template.getEtcQueryPropertiesInfo().getListOfPropSelectedForAll().size() > 0) {
                // objectAdded tells whether an ETCObject array was written, so the comma before
                // PropertiesSelectedForAll appears only when something precedes it.
                if (objectAdded) {
                    templateJSON.append(",");
                }

                templateJSON.append("\"PropertiesSelectedForAll\"");
                templateJSON.append(":");
                templateJSON.append("{");

                templateJSON.append("\"Property\"");
                templateJSON.append(":");
                templateJSON.append("[");
                int indexForProperty = 1;
                for (ETCPropertyObject property : template.getEtcQueryPropertiesInfo()
                    .getListOfPropSelectedForAll()) {
                    templateJSON.append("{");

                    templateJSON.append("\"Name\"");
                    templateJSON.append(":");
                    templateJSON.append("\"" + property.getPropertyName() + "\"");
                    templateJSON.append(",");

                    templateJSON.append("\"PropertySetName\"");
                    templateJSON.append(":");
                    templateJSON.append("\"" + property.getPropertySetName() + "\"");
                    templateJSON.append("}");

                    if (indexForProperty != template.getEtcQueryPropertiesInfo().getListOfPropSelectedForAll().size()) {
                        templateJSON.append(",");
                    }
                    indexForProperty++;
                }
                templateJSON.append("]");
                templateJSON.append("}");
            }

            templateJSON.append("}");
        }

        // These two braces close the object under Query or Display and then the outer object
        // opened at the start.
        templateJSON.append("}");
        templateJSON.append("}");

        // Every literal newline in the built text, including any inside values, is removed so the
        // fragment stays on one line.
        String finalJSON = templateJSON.toString().replace("\n", "");
        return finalJSON;
    }

    /**
     * if translated value found then return it
     * Otherwise, remove {## and } from the substring and return the value
     * @param propName
     * @param propVal
     * @return
     */
    public static String getLocalizedValue(String propName, String propVal, User user, String objectPath) throws IOException {
        // The localizer uses the user's locale, so the same key can translate differently per
        // user.
        UserLocalizer userLocalizer = new UserLocalizer(user.getLocale());
        String project = "";
        // The project is the first segment of the object path: Proj/Templates/T gives Proj. With a
        // null or empty path the project stays empty and lookups use the global bundle.
        if(!StringUtil.isNullOrEmpty(objectPath)){
            int projectIdx = objectPath.indexOf("/");
        if(projectIdx>-1)
            project = objectPath.substring(0,projectIdx);
        else
            project = objectPath;
        }
        if (propName.equals(TemplateLocalizedProperties.COLUMNHEADINGS.getPropertyName()) ||
                propName.equals(TemplateLocalizedProperties.ROWHEADINGS.getPropertyName())) {
            // Column and row headings are comma lists that are translated entry by entry; entries
            // without the {## marker are kept unchanged.
            List columnHeaderArray = StringUtil.makeList(propVal, ",");
            String finalPropValue = "";
            for (Object headerName : columnHeaderArray) {
                String columnHeaderName = (String)headerName;
                if (!StringUtil.isNullOrEmpty(columnHeaderName) && columnHeaderName.startsWith("{##")) {
                    // The key is the text between the three-character marker and the last
                    // character: {##Title} gives Title.
                    String keyName = columnHeaderName.substring(3, columnHeaderName.length() - 1);
                    String translatedValue = keyName;
                    // An empty project uses the single-argument lookup; otherwise the lookup is
                    // scoped to the project.
                    if(project.equals(""))
                        translatedValue = userLocalizer.getLocalizedString(keyName);
                    else
                        translatedValue = userLocalizer.getLocalizedString(project, keyName);
                    // A null or empty translation falls back to the bare key, so {##Title} with no
                    // translation shows Title rather than the marker.
                    if (!StringUtil.isNullOrEmpty(translatedValue)) {
                        finalPropValue = finalPropValue + translatedValue + ",";
                    } else {
                        finalPropValue = finalPropValue + keyName + ",";
                    }
                } else {
                    finalPropValue = finalPropValue + columnHeaderName + ",";
                }
            }
            // Every entry was appended with a trailing comma. When the input had none, that comma
            // is dropped: {##A},B with A translated to Alpha gives Alpha,B. An input ending in a
            // comma keeps the built text with its trailing comma.
            if (!propVal.endsWith(",") && !finalPropValue.equals("")) {
                propVal = finalPropValue.substring(0, finalPropValue.length() - 1);
            } else {
                propVal = finalPropValue;
            }
        } else if(propName.equals(TemplateLocalizedProperties.SEARCHCRITERIA.getPropertyName())){
            // Search criteria hold JSON, so their localization is delegated to
            // ValueHelpModelJsonUtil with the same project.
            propVal = ValueHelpModelJsonUtil.getLocalizedJSON(propVal, user, project);
        }else if (propVal.startsWith("{##")) {
            // A single value is translated only when it starts with {##; the key extraction and
            // the key fallback follow the same rules as for headings.
            String keyName = propVal.substring(3, propVal.length() - 1);
            String translatedValue = keyName;
            if(project.equals(""))
                translatedValue = userLocalizer.getLocalizedString(keyName);
            else
                translatedValue = userLocalizer.getLocalizedString(project, keyName);
            if (!StringUtil.isNullOrEmpty(translatedValue)) {
                propVal = translatedValue;
            } else {
                propVal = keyName;
            }
        }
        return propVal;
    }

    /**
     * Saves an Xacute object in the Local Catalog.
     * @param req
     * @param sClass
     * @param sObjectName
     * @param sContent
     * @throws Exception
     */
    public static Document doSave(HttpServletRequest req,
                                  String sClass, String sObjectName,
                                  String sContent, boolean isTemporaryFile, boolean isZipped,
                                  ContentResourceInfo info, boolean isImport) throws Exception
    {
        // The user comes from the session, and the writer check runs before any class handling, so
        // temporary saves need write access too.
        User user = SessionHandler.getUser(req);
        String username = user.getName();
        UserSecurityHelper.checkFileSystemWriter(user);

        String result = null;
        int counter = 0;

        // The class always passes through checkClass here, even when the request supplies one; a
        // null result means it could not be determined and the save is refused.
        sClass = FileConstants.checkClass(sClass, sObjectName);

        if (sClass == null) {
            throw new LHException("INVALID_CLASS_IN_REQUEST");
        }
        String filepath = "";
        // An empty name defaults to the class name, which checkName below may then turn into a
        // full file name.
        if (sObjectName == null || sObjectName.length() == 0) {
            sObjectName = sClass; // if no name, default to class
        }
        if (sObjectName != null) {
            int filenameMarker = sObjectName.lastIndexOf("/");
            if (filenameMarker > -1) {
                filepath = sObjectName.substring(0, filenameMarker);
                filepath = DB_URL_PREFIX + filepath;
            }

        }
        // The name returned by FileConstants.checkName replaces the requested one for every later
        // lookup, save and audit line.
        sObjectName = FileConstants.checkName(sClass, sObjectName);

        if (!isTemporaryFile) {
            DBFile fileInfo = FileManager.select(sObjectName);
            // Only files that already exist and have a remote path, that is resources under source
            // control, go through the state checks below.
            if (fileInfo != null && !StringUtil.isNullOrEmpty(fileInfo.getRemotePath())) {
                List<DBFileInfo> fileList = new ArrayList<DBFileInfo>();
                fileList.add(fileInfo);
                // The file state is refreshed in one of two ways depending on
                // ResourceStateUpdater. In the first, getFileState updates the list and the file
                // is read back from it. In the second, the state is set to unknown when the user
                // is not logged in to source control, or checked for check-outs by others when
                // they are.
                if (!ResourceStateUpdater.isStateUpdaterVersionSP5()) {
                    ContentFileManager.getFileState(fileList, user);
                    fileInfo = (DBFile)fileList.get(0);
                } else {
                    if (!ContentManagementCommonUtilities.isUserLoggedInSourceControl(user)) {
                        ContentFileManager.setSharedResourceToUnnkownState(fileList);
                    } else {
                        ContentFileManager.checkCheckedOutByOthersStateForResources(fileList, user);
                    }
                }

                // Only CheckedOutForEdit and CheckedOutForCreate allow the save. UnknownState is
                // refused as read-only, so a user not logged in to source control cannot save a
                // shared file; states not named here fall through and the save goes on.
                String destFileState = fileInfo.getState();

                if ("CheckedOutByOthersForCreate".equals(destFileState)) {
                    throw new LHException("TARGET_RESOURCE_IS_NOT_SHARED");
                } else if ("CheckedOutByOthers".equals(destFileState)) {
                    throw new LHException("TARGET_RESOURCE_IS_CHECKED_OUT_BY_OTHERS");
                } else if ("CheckedOutForDelete".equals(destFileState)) {
                    throw new LHException("TARGET_RESOURCE_IS_CHECKED_OUT_FOR_DELETE");
                } else if ("CheckedOutForEdit".equals(destFileState) ||
                               "CheckedOutForCreate".equals(destFileState)) {
                    // everything ok, user can continue setting the checked out content
                } else if ("NotCheckedOut".equals(destFileState) ||
                               "OutOfSync".equals(destFileState) ||
                               "Deployed".equals(destFileState) ||
                               "UnknownState".equals(destFileState)) {
                    throw new LHException("RESOURCE_IS_READONLY");
                }
            }
            // The deployed-project check also covers new files and files without a remote path,
            // using the file's own folder or the first segment of the name.
            checkFileSaveFolderIsDeployed(fileInfo, sObjectName);
            // Content, Globals and Configuration are exempt from the extension clash check; this
            // comparison is case-sensitive, unlike the class tests further down.
            if (!"Content".equals(sClass) &&
                    !"Globals".equals(sClass) &&
                    !"Configuration".equals(sClass)) {
                checkForDuplicate(sObjectName);
            }
        }
        // At debug level the full content is logged, which can be large.
        if (LOG.isDebugEnabled()) {
            LOG.debug("handleSave Content: " + sContent);
        }

        if (FileConstants.isTemplate(sClass)) {
            if (isTemporaryFile) {
                // A temporary template is stored under the TempFileName request parameter rather
                // than the object name, as UTF-8 bytes.
                String tempFileName = WebUtil.getParameter(req, "TempFileName");
                TempFileManager.create(tempFileName, sContent.getBytes("UTF-8"), sClass);
            } else {
                Document document;
                // Content that does not parse as XML is treated as Base64 and decoded before
                // parsing; if that also fails, the exception propagates and nothing is saved.
                try {
                    document = XMLHandler.createDocument(sContent);
                } catch (Exception e) {
                    document = XMLHandler.createDocument(Base64Util.decodeString(sContent));
                }
                // The template is migrated in place and serialized again before saving, so the
                // stored XML is always the migrated form.
                TemplateMigrator migrator = new TemplateMigrator();
                migrator.migrate(document);
                sContent = XMLHandler.outputXMLDoc(document);
                TemplateManager.save(sObjectName, sContent, user, info, true);
            }
        } else {
            if (sClass.equalsIgnoreCase("Transaction")) {
                Document document;
                try {
                    document = XMLHandler.createDocument(sContent);
                } catch (Exception e) {
                    document = XMLHandler.createDocument(Base64Util.decodeString(sContent));
                }
                // Transactions are migrated with the user and saved as a Document, with the
                // temporary and import flags passed on to TransactionManager.
                TransactionMigrator migrator = new TransactionMigrator();
                migrator.migrate(document, user);
                TransactionManager.save(sObjectName, document, user, isTemporaryFile,
                                        false, info, true, isImport);
            } else {
                if (sClass.equalsIgnoreCase("AnimatedObject")) {
                    AnimatedObjectManager.save(sObjectName, sContent, user, isTemporaryFile, info);
                } else {
                    if (sClass.equalsIgnoreCase("GlobalMemory")) {
                        SharedPropertyManager.getInstance()
                            .saveDesignDocument(sObjectName, sContent, user, isTemporaryFile, info);
                    } else {
                        if (sClass.equalsIgnoreCase("SSCEEXTN")) {
                            SSCEExtensionManager.getInstance()
                                .saveSSCEExtension(sObjectName, sContent, user, isTemporaryFile, info);
                        } else {
                            if (sClass.equalsIgnoreCase("ValueMap")) {
                                ValueMappingManager.getInstance().save(sObjectName, sContent, user, isTemporaryFile, info);
                            } else if (sClass.equalsIgnoreCase("Content") ||
                                           sClass.equalsIgnoreCase("TransactionDocumentation")) {
                                // notify defaults to true when the parameter is absent and is
                                // passed on to ContentManager.save.
                                VariantData notify = new VariantData(WebUtil.getParameter(req, "notify"), true);
                                boolean is_WebIDE =
                                    Boolean.valueOf(WebUtil.getParameter(req, "Is_WebIDE")).booleanValue();
                                // A save from the Web IDE sends JSON whose HTML field is decoded
                                // with WebUtil.decode and stored as UTF-8; content that does not
                                // parse as a JSON object is not saved.
                                if (is_WebIDE) {// check if this object is saved from WebIDE
                                    JsonElement jsonContent = new JsonParser().parse(sContent);
                                    if (jsonContent != null && jsonContent.isJsonObject()) {
                                        JsonObject contentObject = jsonContent.getAsJsonObject();
                                        String encodedHtmlContent =
                                            contentObject.get("HTML").getAsString();
                                        String decodedHtmlContent = WebUtil.decode(encodedHtmlContent);
                                        ContentManager.save(sObjectName, decodedHtmlContent.getBytes("UTF-8"), user,
                                                            notify.booleanValue(), info, true);
                                    }
                                } else {
                                    byte[] content;
                                    // With the DoNotDecode attribute set to true, the raw bytes
                                    // from the ByteContent attribute are saved; otherwise the
                                    // content is Base64-decoded here, which is why saveBinary
                                    // leaves Content classes encoded.
                                    if (Boolean.parseBoolean((String)req.getAttribute("DoNotDecode"))) {
                                        content = (byte[])req.getAttribute("ByteContent");
                                    } else {
                                        content = Base64Util.decode(sContent);
                                    }
                                    ContentManager.save(sObjectName, content, user, notify.booleanValue(), info, true);
                                }

                            } else {
                                if (sClass.equalsIgnoreCase("SSCEDashboard")) {
                                    VariantData notify = new VariantData(WebUtil.getParameter(req, "notify"), true);
                                    VariantData jsCodeSeparation =
                                        new VariantData(WebUtil.getParameter(req, "JsCodeSeparation"), false);
                                    // Saving a dashboard needs the SSCE change action. An existing
                                    // dashboard created by someone else, compared
                                    // case-insensitively, also needs change rights in its stored
                                    // metadata JSON; new dashboards and the creator's own are
                                    // saved directly.
                                    if (!user.hasPermission(new UMEPermissionActionManager("SSCE", "change"))) {
                                        throw new UserSecurityException("USER_DOES_NOT_HAVE_ROLE", user.getName());
                                    }
                                    if (FileManager.exists(sObjectName)) {
                                        DBFile oldFile = FileManager.select(sObjectName);
                                        if (!oldFile.getCreatedBy().equalsIgnoreCase(user.getName())) {
                                            if (CatalogUtilities.validateUserPermissionsAgainstSSCEDashboard(oldFile.getContent(),
                                                                                                             user,
                                                                                                             "change")) {
                                                saveDashboard(sObjectName, sContent, info, user, notify, jsCodeSeparation);
                                            } else {
                                                throw new UserSecurityException("USER_DOES_NOT_HAVE_ROLE", user.getName());
                                            }
                                        } else {
                                            saveDashboard(sObjectName, sContent, info, user, notify, jsCodeSeparation);
                                        }
                                    } else {
                                        saveDashboard(sObjectName, sContent, info, user, notify, jsCodeSeparation);
                                    }
                                } else {
                                    if (sClass.equalsIgnoreCase("SSCETemplate")) {
                                        VariantData notify = new VariantData(WebUtil.getParameter(req, "notify"), true);
                                        saveSSCETemplate(sObjectName, sContent, info, user, notify);
                                    } else {
                                        // Configuration content is not stored as a file here: each
                                        // SAP server parsed from the XML is migrated, and empty
                                        // content is refused as CONTENT_IS_EMPTY.
                                        if (sClass.equalsIgnoreCase("Configuration")) {
                                            Document doc = null;
                                            if (sContent != null && sContent.length() > 0) {
                                                doc = XMLHandler.createDocument(sContent);
                                            }
                                            if (doc == null) {
                                                throw new LHException("CONTENT_IS_EMPTY");
                                            }
                                            List<SAPServer> sapServers = SAPServerMigrator.fromXML(doc);
                                            for (SAPServer server : sapServers) {
                                                SAPServerMigrator.migrate(server, user);
                                            }
                                        } else {
                                            if (sClass.equalsIgnoreCase("Globals")) {
                                                Document doc = null;
                                                if (sContent != null && sContent.length() > 0) {
                                                    doc = XMLHandler.createDocument(sContent);
                                                }
                                                if (doc == null) {
                                                    throw new LHException("CONTENT_IS_EMPTY");
                                                }
                                                // Globals are rebuilt from the XML and saved through
                                                // GlobalsManager; empty content is refused before
                                                // parsing.
                                                Globals newGlobals = Globals.fromXML(doc);
                                                GlobalsManager.save(newGlobals, user);
                                            } else {
                                                if (sClass.equalsIgnoreCase("MDOOnDemandDefinition") ||
                                                        sClass.equalsIgnoreCase("MDOPersistentDefinition") ||
                                                        sClass.equalsIgnoreCase("MDOJoinedDefinition")) {
                                                    // Definition classes are saved by their managers
                                                    // with the import flag; the false argument is passed
                                                    // the same way for MDO, KPI and alert definitions.
                                                    MDOManager.saveDefinition(sObjectName, sContent, info, user, isImport, false);
                                                } else {
                                                    if ((sClass.equalsIgnoreCase("BaseKPIDefinition")) ||
                                                            (sClass.equalsIgnoreCase("CompositeKPIDefinition"))) {
                                                        KPIManager.saveDefinition(sObjectName, sContent, info, user, isImport, false);
                                                    } else {
                                                        if(sClass.equalsIgnoreCase("AlertDefinition")){
                                                            AlertManager.saveDefinition(sObjectName, sContent, info, user, isImport, false);
                                                        } else {
                                                            // Any other class is stored as UTF-8 bytes, either
                                                            // in TempFileManager under the object name or in the
                                                            // catalog folder resolved from it, with the final
                                                            // file name from getFinalName.
                                                            if (isTemporaryFile) {
                                                                TempFileManager.create(sObjectName, sContent.getBytes("UTF-8"), sClass);
                                                            } else {
                                                                Path path = CatalogUtilities.getPathForFile(sObjectName, username, true);
                                                                String fileName = CatalogUtilities.getFinalName(sObjectName);

                                                                if (path == null) {
                                                                    throw new LHException("OBJECT_PATH_NOT_FOUND");
                                                                }

                                                                if (LOG.isDebugEnabled()) {
                                                                    LOG.debug("Path: " + path.toString());
                                                                }

                                                                if (LOG.isDebugEnabled()) {
                                                                    LOG.debug("TrName: " + fileName);
                                                                }

                                                                FileManager.save(path, fileName, sContent.getBytes("UTF-8"), username, info);
                                                            }
                                                        }

                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // The audit line is written only after the save returned normally, so a failed save leaves
        // no Save entry.
        LogChangeMessage("Save", sClass, sObjectName, req);
        // The success text is localized for the session before being wrapped in a message
        // document.
        return buildMessageResponseDocument(SessionHandler.getLocalizer(req).getMessage("OBJECT_SAVE_SUCCESS"));
    }

    /**
     * Save SSCE Template to content
     * @param sObjectName
     * @param sContent
     * @param info
     * @param user
     * @param notify
     * @throws UnsupportedEncodingException
     * @throws DataConversionException
     * @throws Exception
     */
    private static void saveSSCETemplate(String sObjectName, String sContent, ContentResourceInfo info, User user,
                                         VariantData notify) throws UnsupportedEncodingException,
                                                                    DataConversionException, Exception {
        // Only the Metadata field of the JSON is stored, URL-decoded with IllumWebUtil, under the
        // template's own name; content that is not a JSON object saves nothing.
        JsonElement jsonContent = new JsonParser().parse(sContent);
        if (jsonContent != null && jsonContent.isJsonObject()) {
            JsonObject contentObject = jsonContent.getAsJsonObject();
            String encodedMetadata = contentObject.get("Metadata").getAsString();
            String decodedMetadata = IllumWebUtil.urlDecode(encodedMetadata);
            ContentManager.save(sObjectName, decodedMetadata.getBytes("UTF-8"), user, notify.booleanValue(), info, true);
        }
    }

    /**
     * Save SSCE Dashboard metadata, HTML, JS and mobile HTML to content
     * @param sObjectName
     * @param sContent
     * @param info
     * @param user
     * @param notify
     * @param jsCodeSeparation
     * @throws UnsupportedEncodingException
     * @throws Exception
     * @throws DataConversionException
     */
    private static void saveDashboard(String sObjectName, String sContent, ContentResourceInfo info,
                                      User user, VariantData notify,
                                      VariantData jsCodeSeparation) throws UnsupportedEncodingException,
                                                                              Exception, DataConversionException {

        // A dashboard is stored as up to four files: the metadata under the object name, then the
        // HTML, JS and mobile HTML files derived from it.
        JsonElement jsonContent = new JsonParser().parse(sContent);
        if (jsonContent != null && jsonContent.isJsonObject()) {
            JsonObject contentObject = jsonContent.getAsJsonObject();
            String encodedMetadata = contentObject.get("Metadata").getAsString();
            String decodedMetadata = IllumWebUtil.urlDecode(encodedMetadata);
            ContentManager.save(sObjectName, decodedMetadata.getBytes("UTF-8"), user, notify.booleanValue(), info, true);

            // The HTML name drops the last extension: for d.html.cemd it is d.html. This needs at
            // least one dot in the name, or substring fails with index -1.
            String htmlFileName = sObjectName.substring(0, sObjectName.lastIndexOf("."));
            String encodedHtmlContent = contentObject.get("HTML").getAsString();
            String decodedHtmlContent = WebUtil.decode(encodedHtmlContent);
            ContentManager.save(htmlFileName, decodedHtmlContent.getBytes("UTF-8"), user, notify.booleanValue(),
                                info, true);

            // The JS name replaces the HTML extension: d.html gives d_js.js.
            String jsFileName =
                htmlFileName.substring(0, htmlFileName.lastIndexOf(".")) + "_js" + ".js"; //save js to different file
            // With code separation on, the JS field is decoded and saved; with it off, any
            // existing JS file is deleted so the page no longer uses separate script.
            if (jsCodeSeparation.booleanValue()) {
                String encodedJsContent = contentObject.get("JS").getAsString();
                String decodedJsContent = WebUtil.decode(encodedJsContent);
                ContentManager.save(jsFileName, decodedJsContent.getBytes("UTF-8"), user, notify.booleanValue(), info,
                                    true);
            } else {
                ContentManager.delete(jsFileName, user, false);
            }

            // The mobile name inserts _mobile before the HTML extension: d.html gives
            // d_mobile.html; the MHTML field is always required and saved.
            String mobileHtmlFileName =
                htmlFileName.substring(0, htmlFileName.lastIndexOf(".")) + "_mobile" +
                    htmlFileName.substring(htmlFileName.lastIndexOf("."), htmlFileName.length());
            String encodedMHtmlContent = contentObject.get("MHTML").getAsString();
            String decodedMHtmlContent = WebUtil.decode(encodedMHtmlContent);
            ContentManager.save(mobileHtmlFileName, decodedMHtmlContent.getBytes("UTF-8"), user, notify.booleanValue(),
                                info, true);
        }
    }

    /**
     * @param sObjectName
     * @throws Exception
     */
    private static void checkForDuplicate(String sObjectName) throws Exception {
        // check for duplicates - do not write if duplicate exists and
        // matches a different extension (trx vs trxd are okay)!!!! Otherwise - we cannot reload!

        String[] matches = FileManager.getMatches(sObjectName);
        // Each match is compared with the extension being saved: x.trx next to x.trxd or another
        // x.trx passes, while x.trx next to x.xml throws and the save stops.
        String ext = FileConstants.getExtension(sObjectName); // save action!

        for (int i = 0; i < matches.length; i++) {
            String matchExt = FileConstants.getExtension(matches[i]); //there are dups - compare extensions
            if ((ext.equalsIgnoreCase("trx") && matchExt.equalsIgnoreCase("trxd")) ||
                    (ext.equalsIgnoreCase(matchExt))) {
                //Match to trxd okay if saving a trx file or
                //Match for same extensions is okay
                continue;
            } else {
                //exit!
                LOG.error("File " + sObjectName + " already exists with a different file type " + matchExt);
                throw new LHException("File " + sObjectName + " already exists with a different file type " +
                                          matchExt);
            }
        } // end loop over matches
    }

    /**
     * Deletes an Xacute object from the Local Catalog.
     * @param sClass
     * @param sObjectName
     * @param isTemporaryFile
     * @param notify
     * @param user
     * @throws Throwable
     */
    public static void doFileDelete(String sClass, String sObjectName,
                                    boolean isTemporaryFile, boolean notify, User user) throws Throwable
    {
        // Only a null name is rejected here; an empty name goes on to class and extension
        // handling.
        if (sObjectName == null) {
            throw new Exception("Could not delete, no object defined");
        }

        sClass = FileConstants.checkClass(sClass, sObjectName);

        if (sClass != null && sClass.length() > 0) {
            String sExt = FileConstants.getExtension(sObjectName);
            /* Empty file extension or an extension of the content class:
             * use the extension of the class instead */
            String extClass = FileConstants.getExtensionClass(sExt);
            // An empty extension, or one that maps to the Content class, is replaced by the class
            // extension: Proj/Order with class Transaction becomes Proj/Order plus that class's
            // extension. A class with no extension keeps the name as given.
            if (StringUtil.isNullOrEmpty(sExt) || "Content".equals(extClass)) {
                sExt = FileConstants.getClassExtension(sClass);
                /* if no extension is defined for the class, keep the name,
                * otherwise add the extension to the object name before
                * looking in the catalog */
                if (sExt != null) {
                    sObjectName += "." + sExt; //add extension
                }
            }
        }

        // Temporary files are removed from TempFileManager only; none of the link, checkout or
        // deployed checks apply.
        if (isTemporaryFile) {
            TempFileManager.delete(sObjectName);
        } else {
            if (LOG.isDebugEnabled()) {
                LOG.debug("LocalDeleteFile (" + sObjectName + ")");
            }

            Path path = CatalogUtilities.getPathForFile(sObjectName, user.getName(), false);
            String fileName = CatalogUtilities.getFinalName(sObjectName);

            if (path == null) {
                throw new LHException("OBJECT_PATH_NOT_FOUND");
            }

            if (LOG.isDebugEnabled()) {
                LOG.debug("Path: " + path.toString());
            }

            if (LOG.isDebugEnabled()) {
                LOG.debug("FileName: " + fileName);
            }

            // Files inside a deployed project cannot be deleted, whatever the user's permissions.
            validateIsDeployedProject(path.getState(), "TARGET_RESOURCE_IS_A_DEPLOYED_RESOURCE");

            // An existing file is deleted after the checks below; a name that is not a file is
            // treated as a folder in the else branch.
            if (FileManager.exists(path, fileName)) {
                // The write-permission check precedes the link checks, so a user without rights
                // gets a security error before any dependency message.
                UserSecurityHelper.checkFileWritePermissions(path, sClass, fileName, user);

                // The KPI test is case-sensitive, unlike the case-insensitive Transaction test
                // that follows.
                if (sClass.equals("BaseKPIDefinition") || sClass.equals("CompositeKPIDefinition")) {
                    isKPILinkedToPIC(sObjectName);
                }

                if ("Transaction".equalsIgnoreCase(sClass)) {
                    isTransactionLinkedToPIC(sObjectName);
                }
                // MDO files are looked up by id, and deletion is refused while an entity still
                // uses the definition.
                if (path.isMDOPath()) {
                    long fileId = FileManager.getID(path.getPathId(), fileName);
                    isMDOLinkedToEntity(fileId, fileName);
                }

                // A shared file checked out in source control cannot be deleted.
                if (ContentManagementCommonUtilities.isFileSharedAndCheckedOut(path.getFullPath(), fileName)) {
                    throw new ContentManagementException("CANNOT_DELETE_RESOURCE_CHECKED_OUT");
                }

                String name = path.getFullPath() + "/" + fileName;
                // The transaction cache is cleared by full path before deletion, for every file
                // type, so a cached copy of a deleted transaction is not served afterwards.
                com.sap.xmii.bls.engine.TransactionManager.clearTransactionFromCache(name);
                if (path.isWebPath()) {
                    String ext = name.substring(name.lastIndexOf(".") + 1, name.length());
                    // For a generated web page the metamodel file at index 1 decides access, and
                    // index 2 and index 0 give the folder and name of the metadata file to delete
                    // with it.
                    Object[] metadataPathAndFiles = CatalogUtilities.isSSCEGeneratedWebPage(ext, name, user);

                    if (metadataPathAndFiles != null) {
                        DBFile metamodelFile = (DBFile)metadataPathAndFiles[1];
                        // Deleting any part of a dashboard needs the SSCE delete action; a user
                        // who did not create the metamodel also needs the all right in its JSON.
                        if (!SystemPermissionManager.hasPermission("SSCE", "delete", user)) {
                            throw new UserSecurityException("USER_DOES_NOT_HAVE_SERVICE", user.getName(), "SSCE");
                        }
                        String json = new String(metamodelFile.getBytes(), "UTF-8");
                        if (!metamodelFile.getCreatedBy().equalsIgnoreCase(user.getName())) {
                            if (CatalogUtilities.validateUserPermissionsAgainstSSCEDashboard(json, user, "all")) {
                                // The metadata file is deleted before the page, both only after
                                // the permission checks succeed.
                                FileManager.delete((Path)metadataPathAndFiles[2], (String)metadataPathAndFiles[0]);
                                FileManager.delete(path, fileName);
                            } else {
                                throw new UserSecurityException("USER_DOES_NOT_HAVE_ROLE", user.getName());
                            }
                        } else {
                            FileManager.delete((Path)metadataPathAndFiles[2], (String)metadataPathAndFiles[0]);
                            FileManager.delete(path, fileName);
                        }

                    }else if(ext.equalsIgnoreCase("cemd")){
                        if (!SystemPermissionManager.hasPermission("SSCE", "delete", user)) {
                            throw new UserSecurityException("USER_DOES_NOT_HAVE_SERVICE", user.getName(), "SSCE");
                        }
                        DBFile metamodelFile = FileManager.select(path,fileName);
                        String json = new String(metamodelFile.getBytes(), "UTF-8");
                        if (!metamodelFile.getCreatedBy().equalsIgnoreCase(user.getName())) {
                            if (CatalogUtilities.validateUserPermissionsAgainstSSCEDashboard(json, user, "all")) {
                                FileManager.delete(path, fileName);
                                String webFileName = fileName.substring(0, fileName.lastIndexOf("."));
                                FileManager.delete(path, webFileName);
                                String mobileFilename =
                                    webFileName.substring(0, webFileName.lastIndexOf(".")) + "_mobile" +
                                        webFileName.substring(webFileName.lastIndexOf("."), webFileName.length());
                                if (FileManager.exists(path, mobileFilename)) {
                                    FileManager.delete(path, mobileFilename);
                                }
                                String jsFileName = webFileName.substring(0, webFileName.lastIndexOf(".")) + "_js" + "." + "js";
                                if (FileManager.exists(path, jsFileName)) {
                                    FileManager.delete(path, jsFileName);
                                }
                            } else {
                                throw new UserSecurityException("USER_DOES_NOT_HAVE_ROLE", user.getName());
                            }
                        } else {
                            FileManager.delete(path, fileName);
                            String webFileName = fileName.substring(0, fileName.lastIndexOf("."));
                            FileManager.delete(path, webFileName);
                            String mobileFilename =
                                webFileName.substring(0, webFileName.lastIndexOf(".")) + "_mobile" +
                                    webFileName.substring(webFileName.lastIndexOf("."), webFileName.length());
                            if (FileManager.exists(path, mobileFilename)) {
                                FileManager.delete(path, mobileFilename);
                            }
                            String jsFileName = webFileName.substring(0, webFileName.lastIndexOf(".")) + "_js" + "." + "js";
                            if (FileManager.exists(path, jsFileName)) {
                                FileManager.delete(path, jsFileName);
                            }
                        }

                    } else {
                        // Any other web file is refused when it is the separated script of a
                        // dashboard, and the error names that dashboard.
                        String dashboardName = CatalogUtilities.isJsPartOfSSCEDashboard(ext, name, user);
                        if (dashboardName != null) {
                            throw new ContentManagementException("CANNOT_DELETE_JS_SSCE_DASHBOARD", dashboardName);
                        } else {
                            FileManager.delete(path, fileName);
                        }
                    }
                } else {
                    FileManager.delete(path, fileName);
                }
            } else {
                // When no file matches, the name is resolved as a folder, which is deleted unless
                // a shared child is checked out; a name that resolves to nothing does nothing.
                Path targetpath = FileManager.getPath(sObjectName);
                if (targetpath != null) {
                    if (ContentManagementCommonUtilities.isFolderSharedAndChildrenCheckedOut(targetpath, user)) {
                        throw new ContentManagementException("CANNOT_DELETE_RESOURCE_OR_CHILDREN_CHECKED_OUT");
                    } else {
                        FileManager.deletePath(targetpath, user, true);
                    }
                }
            }
        }

        // The notification runs after temporary and persistent deletes alike, but only for web or
        // meta names and only when notify is true.
        if (((Path.isWebPath(sObjectName.split("/"))) ||
                 (Path.isMetaPath(sObjectName.split("/")))) && (notify)) {
            ContentManager.sendNotificationMessage(new String[] {sObjectName});
        }
    }

    /**
     * @param fileID
     * @param fileName
     * @throws ServiceLocatorException
     * @throws SQLException
     * @throws OdataValidationException
     */
    private static void isMDOLinkedToEntity(long fileID, String fileName) throws SQLException,
                                                                                     ServiceLocatorException,
                                                                                     OdataValidationException {

        // A non-empty list stops the deletion; the names are joined from the list text with ", "
        // turned into ",", so two entities E1 and E2 appear as [E1,E2].
        List<String> existingEntities = MDOUtilities.ValidateEntityWithGivenFileId(fileID);
        String existingEntityNames = existingEntities.toString();
        if (!existingEntities.isEmpty()) {
            String commaSepEntities = existingEntityNames.replace(", ", ",");
            throw new OdataValidationException("MDO_OF_ENTITY_DELETION_ERROR",
                                               new Object[] {FileConstants.getFileName(fileName), commaSepEntities});
        }
    }

    /**
     * @param sObjectName
     * @throws KPIRuntimeException
     * @throws KPIValidationException
     */
    public static void isKPILinkedToPIC(String sObjectName) throws KPIRuntimeException, KPIValidationException {
        // The list text [K1, K2] has its brackets stripped and separators tightened to give K1,K2
        // in the error message.
        List<String> kpiListLinkedToTag = KPISearchDAO.getKPILinkedToTag(sObjectName);
        if (kpiListLinkedToTag != null && kpiListLinkedToTag.size() > 0) {
            String idList = kpiListLinkedToTag.toString();
            String csv = idList.substring(1, idList.length() - 1).replace(", ", ",");
            throw new KPIValidationException("KPI_LINKED_TO_PIC", csv);
        }
    }

    /**
     * This method is used check the dependencies of the Tag on Transaction
     *
     * @param sObjectName
     * @return void
     *
     */
    public static void isTransactionLinkedToPIC(String sObjectName) throws Exception {

        // Same formatting as for KPIs: tags T1 and T2 are reported as T1,T2, and any linked tag
        // blocks the delete.
        List<String> tagListLinkedToTrx = VirtualTagTransactionLiveDAO.getTagLinkedToTransaction(sObjectName);

        if (tagListLinkedToTrx != null && tagListLinkedToTrx.size() > 0) {
            String idList = tagListLinkedToTrx.toString();
            String csv = idList.substring(1, idList.length() - 1).replace(", ", ",");
            throw new LHException("TRX_LINKED_TO_PIC", csv);
        }
    }

    /**
     * Deletes an Xacute folder from the Local Catalog.
     * @param path
     * @param user
     * @throws Throwable
     */
    public static void doFolderDelete(Path path, User user) throws Throwable
    {
        // The folder delete needs a resolved path; a null path is reported like an unresolved file
        // path.
        if (path == null) {
            throw new LHException("OBJECT_PATH_NOT_FOUND");
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("Path: " + path.toString());
        }
        // The file listing is taken from a new Path carrying only the id and full path of the
        // given folder.
        Path p = new Path();
        p.setPathId(path.getPathId());
        p.setFullPath(path.getFullPath());

        // Every file in the tree is checked before anything is deleted, so one linked KPI,
        // transaction or persistent MDO leaves the whole folder in place.
        List<DBFile> files = FileDAO.getEntireFileList(p);
        for (DBFile file : files) {
            if (file.getFileType().equalsIgnoreCase("BaseKPIDefinition") ||
                    file.getFileType().equalsIgnoreCase("CompositeKPIDefinition")) {
                isKPILinkedToPIC(file.getPathAndName());
            }

            if ("Transaction".equalsIgnoreCase(file.getFileType())) {
                isTransactionLinkedToPIC(file.getPathAndName());
            }

            if(StringUtil.equals(file.getFileType(), "MDOPersistentDefinition"))
                isMDOLinkedToEntity( file.getFileId(), file.getFileName());
        }

        // The folder is removed only when no shared child is checked out; web and meta folders
        // then get a blowout message for the full path.
        if (!ContentManagementCommonUtilities.isFolderSharedAndChildrenCheckedOut(path, user)) {
            FileManager.deletePath(path, user, true);
            if ((path.isWebPath()) || (path.isMetaPath())) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug("Sending Notification Message For " + path.getFullPath());
                }
                ContentManager.sendBlowoutMessage(path.getFullPath());
            }
        } else {
            throw new ContentManagementException("CANNOT_DELETE_RESOURCE_OR_CHILDREN_CHECKED_OUT");
        }
    }

    /**
     * Builds an XML error response and returns it as a string, in the standard XMLA structure.
     * @param   sMessage
     * @return
     */
    public static String buildErrorResponse(String sMessage)
    {
        // Both error builders use the same fatal-error document; this one serializes it for
        // callers that need text.
        return XMLHandler.outputXMLDoc(IllumXmlUtilities.createFatalErrorDocument(sMessage));
    }

    /**
     * Builds an XML error response document and returns it, in the standard XMLA structure.
     * @param   sMessage
     * @return
     */
    public static Document buildErrorResponseDocument(String sMessage)
    {
        return IllumXmlUtilities.createFatalErrorDocument(sMessage);
    }

    /**
     * Builds an XML message response and returns it as a string, in the standard XMLA structure.
     * @param   sMessage
     * @return
     */
    public static String buildMessageResponse(String sMessage)
    {
        return XMLHandler.outputXMLDoc(IllumXmlUtilities.createSingleMessageDocument(sMessage));
    }

    /**
     * Builds an XML message response document and returns it in the standard XMLA structure.
     * @param   sMessage
     * @return
     */
    public static Document buildMessageResponseDocument(String sMessage)
    {
        return IllumXmlUtilities.createSingleMessageDocument(sMessage);
    }

    //Method to track modifications to the Local Catalog
    //Message format: IP Machine [User] - Mode: Mode; Type: Type; sObject: Object
    public static void LogChangeMessage(String sMode, String sType, String sObject, HttpServletRequest req)
    {
        // temporary transactions are not logged
        if (sType.equalsIgnoreCase("Transaction")) {
            // Only Transaction names starting with TMP are skipped; temporary objects of other
            // classes are still logged.
            if(sObject.startsWith(TEMPFILE_INDICATOR)){
                return;
            }
        }
        // The user name and machine come from session attributes, with fixed placeholders when
        // absent.
        Object sUserName = req.getSession().getAttribute("IllumLoginName");
        if (sUserName == null) {
            sUserName = UNKNOWN_USERNAME;
        }
        // Log the MachineName from where the change is performed.
        Object machineName = req.getSession().getAttribute("Machine");
        if (machineName == null) {
            machineName = "Unknown Machine";
        }


        StringBuffer logMessage = new StringBuffer();
        // The line reads like IP host1 [user1] - Mode: Save; Type: Transaction; sObject:
        // Proj/Order.trx.
        logMessage.append("IP " + machineName +" [" + sUserName + "] - Mode: " + sMode + "; Type: " + sType + "; sObject: " +
                              sObject);

        AUDITLOG.system(logMessage.toString());
    }

    public static Document saveBinary(HttpServletRequest req, String content,
                                      ContentResourceInfo info) throws Exception {
        // The short form is a non-import save.
        return saveBinary(req, content, info, false);
    }

    public static Document saveBinary(HttpServletRequest req, String content,
                                      ContentResourceInfo info, boolean isImport) throws Exception
    {
        // The class, name and temporary flag come from request parameters, not from arguments.
        String sClass = WebUtil.getParameter(req, "Class");
        String sObjectName = WebUtil.getParameter(req, "ObjectName");
        String sContent = WebUtil.getParameter(req, "Content");
        // Content is taken from the request parameter, then from the request attribute, and only
        // then from the content argument when both were null.
        if (sContent == null || "".equalsIgnoreCase(sContent)) {
            sContent = (String)req.getAttribute("Content");
        }
        boolean isTemporaryFile = Boolean.valueOf(WebUtil.getParameter(req, "TemporaryFile")).booleanValue();

        if (StringUtil.isNull(sContent)) {
            sContent = content;
        }

        if (LOG.isDebugEnabled() && !StringUtil.isNullOrEmpty(sContent)) {
            LOG.debug("handleSaveBinary Initial Content Size: " + sContent.length());
            if (sContent.length() > 10) {
                LOG.debug("handleSaveBinary Initial Content Part: " + sContent.substring(0, 10));
            }
        }

        // Content and TransactionDocumentation stay Base64-encoded because doSave decodes them
        // itself; every other class is decoded to text here.
        if (!sClass.equalsIgnoreCase("Content") &&
                !sClass.equalsIgnoreCase("TransactionDocumentation")) {
            sContent = Base64Util.decodeString(sContent);

            if (LOG.isDebugEnabled() && !StringUtil.isNullOrEmpty(sContent)) {
                LOG.debug("handleSaveBinary Decoded Content Size: " + sContent.length());
                if (sContent.length() > 10 && !StringUtil.isNullOrEmpty(sContent)) {
                    LOG.debug("handleSaveBinary Decoded Content Part: " + sContent.substring(0, 10));
                }
            }
        }

        // A null content after decoding is refused, but empty content is passed on to doSave.
        if (sContent == null) {
            throw new LHException("CONTENT_IS_EMPTY");
        }

        // The zipped flag is always false for this path.
        boolean isZipped = false;

        return doSave(req, sClass, sObjectName, sContent, isTemporaryFile, isZipped, info, isImport);
    }


    /**
     * Loads an MDO definition, validates the given content against it and returns the loaded definition as a String.
     * @param req
     * @param res
     * @param sFullPath
     * @param sContent
     * @return MDO Definition
     */
    public static String doLoadAndValidateMDO(HttpServletRequest req, HttpServletResponse res,
                                              String sFullPath, String sContent) throws Exception {
        User user = SessionHandler.getUser(req);
        UserSecurityHelper.checkFileSystemReader(user);

        // The stored definition is loaded first, so a missing one fails before the new content is
        // parsed.
        RuntimeMDODefinition definition = MDOManager.loadDefinition(sFullPath, user);
        Document xmlDefinition;
        // The new content is accepted as XML or, failing that, as Base64-encoded XML; the first
        // parse error is logged at debug level only.
        try {
            xmlDefinition = XMLHandler.createDocument(sContent);
        } catch (Exception e) {
            LOG.debug(e);
            xmlDefinition = XMLHandler.createDocument(Base64Util.decodeString(sContent));
        }
        MDODefinition newDefinition = MDOUtilities.xmlToDefinition(xmlDefinition);
        // The new definition is validated against the stored one, and the stored definition, not
        // the new one, is returned as XML.
        MDOUtilities.validateEntityExits(definition, newDefinition);
        Document defXml = MDOUtilities.definitionToXML(definition);
        return XMLHandler.outputXMLDoc(defXml);
    }


    private static void checkFileSaveFolderIsDeployed(DBFile fileInfo, String sObjectName) {
        // For an existing file, the state of its own folder decides; any error uses the
        // RESOURCE_IS_READONLY key.
        if (fileInfo != null) {
            PathBasic pathBasic = fileInfo.getPath();
            if (pathBasic != null && pathBasic instanceof Path) {
                validateIsDeployedProject(((Path)pathBasic).getState(), "RESOURCE_IS_READONLY");
            }
        } else if (sObjectName != null) {
            // For a new file, only the top folder is checked: Proj/a/b.xml checks Proj, and a name
            // without a slash is not checked.
            int fileFolderMarker = sObjectName.indexOf("/");
            if (fileFolderMarker > -1) {
                String folderName = sObjectName.substring(0, fileFolderMarker);
                Path path = FileManager.getPath(folderName);
                // the folder may not exist yet when saving into a new project
                if (path != null) {
                    validateIsDeployedProject(path.getState(), "RESOURCE_IS_READONLY");
                }
            }
        }
    }

    private static void validateIsDeployedProject(String state, String errorMessageKey) {
        // Only the state Deployed, in any letter case, raises the given key; null, empty and other
        // states pass.
        if (state != null && !StringUtil.isNullOrEmpty(state) &&
                "Deployed".equalsIgnoreCase(state)) {
            throw new LHException(errorMessageKey);
        }
    }
}
