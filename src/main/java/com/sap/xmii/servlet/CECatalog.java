package com.sap.xmii.servlet;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.lhcommon.xml.XMLUtil;
import com.sap.lhcommon.xml.XPathEvaluator;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.gui.homepage.HomePageBuilder;
import com.sap.xmii.Illuminator.gui.workbench.Workbench;
import com.sap.xmii.Illuminator.localization.LocalizationManager;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.CustomAttributeManager;
import com.sap.xmii.Illuminator.security.CustomAttributeMapInfo;
import com.sap.xmii.Illuminator.security.SystemPermissionManager;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.services.ServiceManager;
import com.sap.xmii.Illuminator.services.alert.AlertUtils;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.templates.Template;
import com.sap.xmii.Illuminator.templates.TemplateManager;
import com.sap.xmii.Illuminator.templates.TemplateType;
import com.sap.xmii.Illuminator.tools.builder.IBuilder;
import com.sap.xmii.Illuminator.tools.builder.JSONBuilder;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.alerts.core.AlertManager;
import com.sap.xmii.alerts.core.AlertWatchListObject;
import com.sap.xmii.alerts.utils.AlertSeverity;
import com.sap.xmii.alerts.utils.AlertStatus;
import com.sap.xmii.common.CatalogUtil;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.common.LocalServiceConnection;
import com.sap.xmii.globalsettings.core.GlobalSettingInstance;
import com.sap.xmii.globalsettings.core.GlobalSettingProperties;
import com.sap.xmii.globalsettings.core.GlobalSettingsManager;
import com.sap.xmii.globalsettings.core.GlobalSettingsType;
import com.sap.xmii.help.HelpLinkManager;
import com.sap.xmii.kpi.core.KPIMonitorRuntimeException;
import com.sap.xmii.kpi.core.KPIRoleInfo;
import com.sap.xmii.kpi.dao.KPIDAO;
import com.sap.xmii.mdo.core.MDODefinition;
import com.sap.xmii.mdo.core.MDOManager;
import com.sap.xmii.mdo.core.RuntimeMDODefinition;
import com.sap.xmii.mdo.utils.MDOUtilities;
import com.sap.xmii.odatamodeller.util.JSONEntityDetailSerializer;
import com.sap.xmii.odatamodeller.util.JSONMDOAttributeSerializer;
import com.sap.xmii.servlet.cecatalog.CECatalogUtil;
import com.sap.xmii.system.ContentListInfo;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.DBFileInfo;
import com.sap.xmii.system.FileLockDetails;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.Path;
import com.sap.xmii.system.PropertyContext;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.system.TempFileManager;
import com.sap.xmii.system.UMEManager;
import com.sap.xmii.tagcatalog.exceptions.ETCQueryException;
import com.sap.xmii.tagcatalog.manager.ETCManager;
import com.sap.xmii.tagcatalog.util.PICAnalysisUtil;
import com.sap.xmii.xacute.common.CatalogUtilities;
import com.sap.xmii.xacute.common.UserSecurityException;
import com.sap.xmii.xacute.common.UserSecurityHelper;
import com.sap.xmii.xacute.properties.SSCEExtensionManager;
import com.sap.xmii.xacute.properties.SSCEExtnPropertyInfo;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URLDecoder;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class CECatalog extends HttpServlet {

    private static final long serialVersionUID = 1L;
    /**
     * Shared logger for all handlers. The debug line in service is guarded by isDebugEnabled, so
     * the mode string is only concatenated when debug logging is on.
     */
    private static final Logger LOG = new Logger(Illuminator.class, LogCategory.PERMISSION_CHECK);

    // Modes supported
    private static final String LOAD_PARAMETERS_MODE_INDICATOR = "loadParameters";
    /**
     * Mode values are matched with equalsIgnoreCase in service, so Mode=LOADPARAMETERSLIST reaches
     * the same handler as loadParametersList.
     */
    private static final String LOAD_PARAMETERS_LIST = "loadParametersList";
    private static final String CATEGORYLIST = "TemplateCategoryList";
    private static final String DEFAULT_PARAMETER_LIST = "DefaultParamList";
    private static final String PARAMETERS_DESCRIPTION_LIST = "ParamDescriptionList";
    private static final String VALUE_HELP_LIST = "ValueHelpList";
    private static final String QUERY_COLUMNS = "QueryColumns";
    private static final String SEARCH_TYPES = "SearchTypes";
    private static final String GET_ALERTS ="GetAlerts";
    private static final String GET_EXTENSIONS ="GetExtensions";
    private static final String GROUPID = "GroupId";
    private static final String TRXINPUTPARAMS = "GetTrxInputParams";
    private static final String LOAD_TEMPLATE_TYPE = "LoadTemplateType";
    /**
     * Group id passed to the template helpers when no specific group is wanted:
     * handleLoadTemplateParametersForCE uses it when GroupId is absent or empty, and
     * handleDefaultParamList passes it on every call. It is distinct from -1, the value these
     * handlers use to mean that no TemplateTypeId was given.
     */
    private static final long ALL_PARAM_LIST_ID = -2;
    private static final String LOAD_GROUPBY_ALIAS = "LoadGroupByAlias";
    private static final String GET_MDO_ATTRIBUTES = "getMDOAttributes";
    private static final String GET_PICANALYSIS_UOM = "getPICAnalysisUoM";
    private static final String CHECK_SHIFT_PATTERN = "checkShiftPatternBind";

    /**
     * Only delegates to HttpServlet.init. The class declares only static final fields, so every
     * handler keeps its request state in locals and parameters.
     */
    @Override
    public void init(ServletConfig cfg) throws ServletException {
        super.init(cfg);
    }

    /**
     * Overrides service rather than doGet or doPost, so every HTTP method reaches the same
     * dispatch. An empty or absent Mode is answered before any header is set or writer opened;
     * otherwise the chain of equalsIgnoreCase tests picks a handler, and an unknown mode is thrown
     * as INVALID_SERVICE_ERROR so the catch below reports it.
     */
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {

        String sMode = WebUtil.getParameter(req, "Mode");

        GsonBuilder gsonb = new GsonBuilder();
        gsonb.registerTypeAdapter(GlobalSettingInstance.class, new JSONEntityDetailSerializer());

        if (sMode == null || sMode.length() == 0) {
            // No writer exists yet, so displayError receives the response itself rather than a
            // PrintWriter.
            CECatalogUtil.displayError(resp, new LHException("MISSING_REQ_PARAMS"));
            return;
        }

        if (LOG.isDebugEnabled())
            LOG.debug("Processing Mode [" + sMode + "]");

        resp.setHeader("Expires", "0");
        resp.setHeader("Pragma", "no-cache");
        resp.setContentType("text/xml; charset=UTF-8");

        PrintWriter os = null;

        try {
            // The writer wraps the servlet output stream with an explicit UTF-8 encoder to match
            // the declared charset. It is handed to the handlers that take it, though many of them
            // ignore it and write through the QueryData builder instead.
            os = new PrintWriter(new OutputStreamWriter(resp.getOutputStream(), "UTF-8"));

            if (sMode.equalsIgnoreCase("DashboardExists")) {
                handleDashboardExists(req, resp, os);
            } else if (sMode.equalsIgnoreCase("TemplateExists")) {
                handleTemplateExists(req, resp, os);
            } else if (sMode.equalsIgnoreCase("SSCEHelp")) {
                // The four help modes receive no writer because they answer with an HTTP redirect.
                handleSSCEHelp(req, resp);
            } else if (sMode.equalsIgnoreCase("RemotePCoHelp")) {
                handleRPCoHelp(req, resp);
            } else if (sMode.equalsIgnoreCase("ProductionEventHelp")) {
                handlePEHelp(req, resp);
            } else if (sMode.equalsIgnoreCase("KPIManagementHelp")) {
                handleKPIManagementHelp(req, resp);
            } else if (sMode.equalsIgnoreCase("SSCEMaintainCache")) {
                handleSSCEMaintainCache(req, resp, os);
            } else if (sMode.equalsIgnoreCase("SSCEGetCache")) {
                handleSSCEGetCache(req, resp, os);
            } else if (sMode.equalsIgnoreCase("SSCECheckPermission")) {
                handleSSCECheckPermissionAndMode(req, resp, os);
            } else if (sMode.equalsIgnoreCase("CheckPermission")) {
                handleCheckPermission(req, resp, os);
            } else if (sMode.equalsIgnoreCase("GetData")) {
                handleGetData(req, resp, os);
            } else if (sMode.equalsIgnoreCase("ContentList")) {
                handleContentList(req, resp, os);
            } else if (sMode.equalsIgnoreCase(LOAD_PARAMETERS_MODE_INDICATOR)) {
                handleLoadTemplateParametersForCE(req, resp, os);
            } else if (sMode.equalsIgnoreCase(LOAD_PARAMETERS_LIST)) {
                handleLoadTemplateParametersList(req, resp, os);
            } else if (sMode.equalsIgnoreCase(CATEGORYLIST)) {
                handleLoadTemplateCategories(req, resp, os);
            } else if (sMode.equalsIgnoreCase(DEFAULT_PARAMETER_LIST)) {
                handleDefaultParamList(req, resp, os);
            } else if (sMode.equalsIgnoreCase(PARAMETERS_DESCRIPTION_LIST)) {
                handleGetParameterDescriptionList(req, resp, os);
            } else if (sMode.equalsIgnoreCase(VALUE_HELP_LIST)) {
                handleGetValueHelpList(req, resp, os);
            } else if (sMode.equalsIgnoreCase("UserList")) {
                handleGetUsersList(req, resp, os);
            } else if (sMode.equalsIgnoreCase("RoleList")) {
                handleGetRolesList(req, resp, os);
            } else if (sMode.equalsIgnoreCase("DashboardsForUser")) {
                handleGetDashboardsForUser(req, resp, os);
            } else if (sMode.equalsIgnoreCase("SSCECustomAttribute")) {
                handleSSCECustomAttribForUser(req, resp, os);
            } else if (sMode.equalsIgnoreCase("AddToFavorite")) {
                handleAddToFavoriteForUser(req, resp, os);
            } else if (sMode.equalsIgnoreCase("CheckInFavorite")) {
                handleCheckInFavoriteForUserAndGetLockedData(req, resp, os);
            } else if (sMode.equalsIgnoreCase("DeleteFromFavorite")) {
                handleDeleteFromFavoriteForUser(req, resp, os);
            } else if (sMode.equalsIgnoreCase("FavoriteDashboardsForUser")) {
                handleGetFavoriteDashboardsForUser(req, resp, os);
            } else if (sMode.equalsIgnoreCase(SEARCH_TYPES)) {
                handleGetContentTypes(req, resp, os);
            } else if (sMode.equalsIgnoreCase("NavigationLinksForUser")) {
                handleGetNavigationLinksForUser(req, resp, os);
            } else if (sMode.equalsIgnoreCase(QUERY_COLUMNS)) {
                handleQueryColumnsList(req, resp, os);
            } else if (sMode.equalsIgnoreCase("FindLockForFile")) {
                handleGetUserForLockedFile(req, resp, os);
            } else if (sMode.equalsIgnoreCase("AcquireLockForFile")) {
                handleAcquireLockForFile(req, resp, os);
            } else if (sMode.equalsIgnoreCase("ReleaseLockForFile")) {
                handleReleaseLockForFile(req, resp, os);
            } else if (sMode.equalsIgnoreCase("GetLockedFiles")) {
                handleGetLockedFiles(req, resp, os);
            } else if (sMode.equalsIgnoreCase("GetPropertyContext")) {
                handleGetPropertyContext(req, resp, os);
            } else if (sMode.equalsIgnoreCase(GET_ALERTS)) {
                handleGetAlerts(req, resp, os);
            } else if (sMode.equalsIgnoreCase(GET_EXTENSIONS)) {
                handleGetExtensions(req, resp, os);
            } else if (sMode.equalsIgnoreCase(TRXINPUTPARAMS)) {
                handleGetTrxInputParams(req, resp, os);
            } else if (sMode.equalsIgnoreCase("GetStructuralParameters")) {
                handleGetStructuralParameterData(req, resp, os);
            } else if (sMode.equalsIgnoreCase(LOAD_TEMPLATE_TYPE)) {
                handleGetTemplateTypeByFilePath(req, resp, os);
            } else if (sMode.equalsIgnoreCase(LOAD_GROUPBY_ALIAS)) {
                handleLoadGroupByAlias(req, resp, os);
            } else if (sMode.equalsIgnoreCase("GetSelectedTags")) {
                handleGetSelectedTags(req, resp, os);
            } else if (sMode.equalsIgnoreCase("ValidateQueryExpression")) {
            	validateQueryExpression(req, resp, os);
            } else if (sMode.equalsIgnoreCase(GET_MDO_ATTRIBUTES)) {
                handleGetMDOAttributes(req, resp, os);
            }  else if (sMode.equalsIgnoreCase("GetFilesAndFolder")) {
               handleGetFolderAndFiles(req, resp, os);
            } else if (sMode.equalsIgnoreCase("GetColumnSettingsForSDI")) {
                handleGetColumnSettingsForSDI(req, resp, os);
            } else if (sMode.equalsIgnoreCase("ExecuteQueryTemplate")) {
                handleExecuteQueryForSDI(req, resp, os);
            } else if (sMode.equalsIgnoreCase("ExecuteQueryTemplate")) {
                handleExecuteQueryForSDI(req, resp, os);
            }  else if (sMode.equalsIgnoreCase("GetGlobalSettingType")) {
                handleGetGlobalSettingTypes(req, resp, os);
            } else if (sMode.equalsIgnoreCase("GetGlobalSettingProperties")) {
                handleGetGlobalSettingProperties(req, resp, os);
            } else if (sMode.equalsIgnoreCase("GetAllGlobalSetting")) {
                handleGetAllGlobalSetting(req, resp, os);
            } else if (sMode.equalsIgnoreCase("SaveGlobalSetting")) {
                handleSaveGlobalSetting(req, resp, os);
            } else if (sMode.equalsIgnoreCase("GetSettingDetails")) {
                handleGetSettingDetails(req, resp, os);
            } else if (sMode.equalsIgnoreCase("DeleteGlobalSetting")) {
                handleDeleteGlobalSetting(req, resp, os);
            } else if (sMode.equalsIgnoreCase("GetDefaultMapProviderConfig")) {
                handleGetDefaultMapConfig(req, resp, os);
            } else if (sMode.equalsIgnoreCase(GET_PICANALYSIS_UOM)) {
                handleGetPICAnalysisUoM(req, resp, os);
            } else if (sMode.equalsIgnoreCase(CHECK_SHIFT_PATTERN)) {
                handleCheckShiftPatternBind(req, resp, os);
            } else {
                throw new LHException("INVALID_SERVICE_ERROR");
            }
        } catch (Throwable exp) {
            // Catching Throwable means any exception or error that escapes a handler, including
            // runtime ones such as NumberFormatException from Long.parseLong on TemplateTypeId, is
            // logged and turned into an error response on the same writer. The return still runs
            // the finally block.
            LOG.error("PermissionCheck Service Error", exp);
            CECatalogUtil.displayError(resp, os, exp.getLocalizedMessage());
            return;
        } finally {
            // The finally block runs on success and failure alike: it flushes and closes the
            // writer only if it was created, then calls SessionHandler.deleteSession for the
            // request whatever the outcome.
            if (os != null) {
                os.flush();
                os.close();
            }
            SessionHandler.deleteSession(req);
        }
    }

    /**
     * This method handles Default Map Provider functionality to get details of default map provider settings.
     * The response contains the default map provider setting data as json.
     */
    private void handleGetDefaultMapConfig(HttpServletRequest req, HttpServletResponse resp, PrintWriter os) {
        // Looks up the id of the default map-provider instance, fetches that instance's details as
        // a JSON string and returns it as the single SettingDetails column of one row. The
        // metadata, the id and the JSON are all produced before QueryBegin, so a failure in any of
        // them reaches the catch before a dataset is started.
        LocalServiceConnection conn = new LocalServiceConnection(req);
        IBuilder builder = null;
        QueryData data = null;
        try {
            data = ServiceManager.createData(req, resp, conn);
            builder = data.getBuilder();
            MetaData[] myMetaData = MetaDataGenerator.generate(new String[] { "SettingDetails" }, new int[] { Types.CHAR });
            IDataConsumer consumer = data.getBuilder();
            long instanceId = GlobalSettingsManager.getDefaultMapConfigInstanceId();
            String detailsJson = CECatalogUtil.getGlobalSettingDetailsAsJson(instanceId);
            consumer.QueryBegin();
            consumer.DatasetStart();
            consumer.ProcessMetaData(myMetaData);
            consumer.DataBegin();
            consumer.PrintString(detailsJson);
            consumer.DataEnd();
            consumer.DatasetEnd();
            consumer.QueryComplete();
        } catch (Exception e) {
            LOG.error("Unable to get all setting instance ", e);
            // The fatal message goes into the message store, then an empty QueryBegin and
            // QueryComplete pair is emitted, so the caller gets a result that carries the error
            // instead of a dataset.
            data.getMessageStore().addFatalMessage("Unable to get all setting instance, " + e);
            builder.QueryBegin();
            builder.QueryComplete();
        }
    }

    /**
     * This method will delete Default Map Provider settings data for given instance id.
     * The response status is true if data is successfully deleted.
     */
    private void handleDeleteGlobalSetting(HttpServletRequest req, HttpServletResponse resp, PrintWriter os) {
        LocalServiceConnection conn = new LocalServiceConnection(req);
        IBuilder builder = null;
        QueryData data = null;
        long instanceId = -1;
        boolean status = false;
        try {
            data = ServiceManager.createData(req, resp, conn);
            // Long.valueOf throws NumberFormatException for an absent or non-numeric InstanceId;
            // the exception ends in the catch because data has already been created.
            instanceId = Long.valueOf(WebUtil.getParameter(req, "InstanceId"));
            // The delete runs before any output is started. The single Status column then carries
            // String.valueOf of the returned flag, that is the text true or false.
            status = CECatalogUtil.deleteMapSetting(instanceId);
            builder = data.getBuilder();
            IDataConsumer consumer = data.getBuilder();
            MetaData[] myMetaData = MetaDataGenerator.generate(new String[] { "Status" }, new int[] { Types.CHAR });
            consumer.QueryBegin();
            consumer.DatasetStart();
            consumer.ProcessMetaData(myMetaData);
            consumer.DataBegin();
            consumer.PrintString(String.valueOf(status));
            consumer.DataEnd();
            consumer.DatasetEnd();
            consumer.QueryComplete();
        } catch (Exception e) {
            LOG.error("Unable to get global config types ", e);
            data.getMessageStore().addFatalMessage("Unable to get global config types, " + e);
            builder.QueryBegin();
            builder.QueryComplete();
        }
    }

    /**
     * This method will fetch Default Map Provider setting data for given instance id.
     * The response contains the setting details and instance details as json.
     */
    private void handleGetSettingDetails(HttpServletRequest req, HttpServletResponse resp, PrintWriter os) {
        LocalServiceConnection conn = new LocalServiceConnection(req);
        IBuilder builder = null;
        QueryData data = null;
        long instanceId = -1;
        try {
            // InstanceId is parsed before QueryData is created. Both JSON strings for the same id
            // are built before output begins and printed as the two columns of one row,
            // SettingDetails first and InstanceDetails second, in the metadata order.
            instanceId = Long.valueOf(WebUtil.getParameter(req, "InstanceId"));
            data = ServiceManager.createData(req, resp, conn);
            builder = data.getBuilder();
            MetaData[] myMetaData = MetaDataGenerator.generate(new String[] { "SettingDetails", "InstanceDetails" }, new int[] {
                    Types.CHAR, Types.CHAR });
            IDataConsumer consumer = data.getBuilder();
            String detailsJson = CECatalogUtil.getGlobalSettingDetailsAsJson(instanceId);
            String instanceJson = CECatalogUtil.getGlobalSettingInstanceAsJson(instanceId);
            consumer.QueryBegin();
            consumer.DatasetStart();
            consumer.ProcessMetaData(myMetaData);
            consumer.DataBegin();
            consumer.PrintString(detailsJson);
            consumer.PrintString(instanceJson);
            consumer.DataEnd();
            consumer.DatasetEnd();
            consumer.QueryComplete();
        } catch (Exception e) {
            LOG.error("Unable to get all setting instance ", e);
            data.getMessageStore().addFatalMessage("Unable to get all setting instance, " + e);
            builder.QueryBegin();
            builder.QueryComplete();
        }
    }

    /**
     * This method will save or update Default Map Provider setting data in the DB.
     * The response contains the id of the saved instance.
     */
    private void handleSaveGlobalSetting(HttpServletRequest req, HttpServletResponse resp, PrintWriter os) {
        LocalServiceConnection conn = new LocalServiceConnection(req);
        IBuilder builder = null;
        QueryData data = null;
        long instanceId = -1;
        try {
            data = ServiceManager.createData(req, resp, conn);
            builder = data.getBuilder();
            // MasterData and ChildData arrive as JSON text. The master object must hold GroupType
            // and ID; the child object is handed on unchanged to the save or update call.
            String masterSettingData = WebUtil.getParameter(req, "MasterData");
            String childSettingData = WebUtil.getParameter(req, "ChildData");
            JsonElement masterJsonContent = new JsonParser().parse(masterSettingData);
            JsonElement childJsonContent = new JsonParser().parse(childSettingData);
            JsonObject masterJsonObj = null, childJsonObj = null;
            String groupType = null;
            // Only a JSON object is unpacked. For any other JSON value masterJsonObj and groupType
            // stay null, and a child that is not an object is passed on as null.
            if (masterJsonContent != null && masterJsonContent.isJsonObject()) {
                masterJsonObj = (JsonObject) masterJsonContent;
                groupType = masterJsonObj.get("GroupType").getAsString();
            }
            if (childJsonContent != null && childJsonContent.isJsonObject()) {
                childJsonObj = (JsonObject) childJsonContent;
            }
            // A MAP group whose ID is -1 is new and goes to saveMapSetting; every other
            // combination goes to updateMapSetting. Example: master {"GroupType":"MAP","ID":-1} is
            // saved and a new id comes back, while the same master with ID 7 is updated. The
            // returned id is the only column of the response.
            if (groupType.equalsIgnoreCase("MAP") && masterJsonObj.get("ID").getAsLong() == -1) {
                instanceId = CECatalogUtil.saveMapSetting(masterJsonObj, childJsonObj);
            } else {
                instanceId = CECatalogUtil.updateMapSetting(masterJsonObj, childJsonObj);
            }
            MetaData[] myMetaData = MetaDataGenerator.generate(new String[] { "InstanceId" }, new int[] { Types.CHAR });
            IDataConsumer consumer = data.getBuilder();
            consumer.QueryBegin();
            consumer.DatasetStart();
            consumer.ProcessMetaData(myMetaData);
            consumer.DataBegin();
            consumer.PrintLong(instanceId);
            consumer.DataEnd();
            consumer.DatasetEnd();
            consumer.QueryComplete();
        } catch (Exception e) {
            LOG.error("Unable to get global config types ", e);
            data.getMessageStore().addFatalMessage("Unable to get global config types, " + e);
            builder.QueryBegin();
            builder.QueryComplete();
        }

    }

    /**
     * This function is used to get all global setting instances.
     */
    private void handleGetAllGlobalSetting(HttpServletRequest req, HttpServletResponse resp, PrintWriter os) {
        LocalServiceConnection conn = new LocalServiceConnection(req);
        IBuilder builder = null;
        QueryData data = null;
        try {
            data = ServiceManager.createData(req, resp, conn);
            builder = data.getBuilder();
            // Six columns per instance: id, group type, name, description, group id and the
            // default marker, in the order the Print calls below follow.
            MetaData[] myMetaData = MetaDataGenerator.generate(
                    new String[] { "ID", "GroupType", "InstanceName", "InstanceDescription", "GroupId", "IsDefault" }, new int[] {
                            Types.BIGINT, Types.CHAR, Types.CHAR, Types.CHAR, Types.BIGINT, Types.BOOLEAN });
            IDataConsumer consumer = data.getBuilder();
            List<GlobalSettingInstance> instanceList = new ArrayList<GlobalSettingInstance>();
            instanceList = GlobalSettingsManager.getAllGlobalSettings();
            consumer.QueryBegin();
            consumer.DatasetStart();
            consumer.ProcessMetaData(myMetaData);
            // One row per instance in the order getAllGlobalSettings returns them; an empty list
            // yields a dataset with metadata and no rows.
            for (GlobalSettingInstance instance : instanceList) {
                consumer.DataBegin();
                consumer.PrintLong(instance.getId());
                consumer.PrintString(instance.getGroupType());
                consumer.PrintString(instance.getInstanceName());
                consumer.PrintString(instance.getInstanceDescription());
                consumer.PrintLong(instance.getGroupId());
                consumer.PrintString(instance.getIsDefault());
                consumer.DataEnd();
            }
            consumer.DatasetEnd();
            consumer.QueryComplete();
        } catch (Exception e) {
            LOG.error("Unable to get all setting instance ", e);
            data.getMessageStore().addFatalMessage("Unable to get all setting instance, " + e);
            builder.QueryBegin();
            builder.QueryComplete();
        }
    }

    /**
     * This function is used to get global setting properties by group id.
     */
    private void handleGetGlobalSettingProperties(HttpServletRequest req, HttpServletResponse resp, PrintWriter os) {
        LocalServiceConnection conn = new LocalServiceConnection(req);
        IBuilder builder = null;
        QueryData data = null;
        try {
            data = ServiceManager.createData(req, resp, conn);
            // GroupId is read through the parsed parameters of QueryData rather than through
            // WebUtil, after createData has succeeded. A missing or non-numeric value throws
            // NumberFormatException, which the catch reports.
            long id = Long.valueOf(data.getParameters().getParameter("GroupId"));
            builder = data.getBuilder();
            MetaData[] myMetaData = MetaDataGenerator.generate(new String[] { "ID", "PropertyName", "Multivalue", "Composite",
                    "ParentId", "LanguageKey" }, new int[] { Types.BIGINT, Types.CHAR, Types.CHAR, Types.CHAR,
                    Types.BIGINT, Types.CHAR });
            IDataConsumer consumer = data.getBuilder();
            List<GlobalSettingProperties> globalSettingsList = new ArrayList<GlobalSettingProperties>();
            globalSettingsList = GlobalSettingsManager.getGlobalSettingPropertiesByGroupId(id);
            consumer.QueryBegin();
            consumer.DatasetStart();
            consumer.ProcessMetaData(myMetaData);
            // Each property becomes a row of id, name, multivalue and composite markers, parent id
            // and language key; ParentId is printed as a long like ID.
            for (GlobalSettingProperties settingProperty : globalSettingsList) {
                consumer.DataBegin();
                consumer.PrintLong(settingProperty.getId());
                consumer.PrintString(settingProperty.getPropertyName());
                consumer.PrintString(settingProperty.getMultivalue());
                consumer.PrintString(settingProperty.getComposite());
                consumer.PrintLong(settingProperty.getParentId());
                consumer.PrintString(settingProperty.getLanguageKey());
                consumer.DataEnd();
            }
            consumer.DatasetEnd();
            consumer.QueryComplete();
        } catch (Exception e) {
            LOG.error("Unable to get global config types ", e);
            data.getMessageStore().addFatalMessage("Unable to get global config types, " + e);
            builder.QueryBegin();
            builder.QueryComplete();
        }
    }

    /**
     * This function is used to get global setting groups.
     */
    private void handleGetGlobalSettingTypes(HttpServletRequest req, HttpServletResponse resp, PrintWriter os) {
        LocalServiceConnection conn = new LocalServiceConnection(req);
        IBuilder builder = null;
        QueryData data = null;
        try {
            data = ServiceManager.createData(req, resp, conn);
            builder = data.getBuilder();
            MetaData[] myMetaData = MetaDataGenerator.generate(new String[] { "ID", "GroupName", "GroupType" }, new int[] {
                    Types.BIGINT, Types.CHAR, Types.CHAR });
            IDataConsumer consumer = data.getBuilder();
            List<GlobalSettingsType> globalSettingsList = new ArrayList<GlobalSettingsType>();
            // Lists the setting groups returned by getAllGlobalSettingTypes, one row of id, group
            // name and group type each, without filtering.
            globalSettingsList = GlobalSettingsManager.getAllGlobalSettingTypes();
            consumer.QueryBegin();
            consumer.DatasetStart();
            consumer.ProcessMetaData(myMetaData);
            for (GlobalSettingsType settingType : globalSettingsList) {
                consumer.DataBegin();
                consumer.PrintLong(settingType.getId());
                consumer.PrintString(settingType.getGroupName());
                consumer.PrintString(settingType.getGroupType());
                consumer.DataEnd();
            }
            consumer.DatasetEnd();
            consumer.QueryComplete();
        } catch (Exception e) {
            LOG.error("Unable to get global config types ", e);
            data.getMessageStore().addFatalMessage("Unable to get global config types, " + e);
            builder.QueryBegin();
            builder.QueryComplete();
        }
    }
    
    /**
     * Reads the QueryExpression parameter and checks it with CECatalogUtil.validateQueryExpression
     * before QueryData is created. The boolean result is written as the text true or false in the
     * single Status column.
     */
    private void validateQueryExpression(HttpServletRequest req, HttpServletResponse resp, PrintWriter os) throws Exception{

    	String expression = WebUtil.getParameter(req, "QueryExpression");
        LocalServiceConnection conn = new LocalServiceConnection(req);
        IBuilder builder = null;
        QueryData data = null;
        
        try {
			boolean isValidExpression = CECatalogUtil.validateQueryExpression(expression);
	        data = ServiceManager.createData(req, resp, conn);
	        builder = data.getBuilder();
	        IDataConsumer consumer = data.getBuilder();
	        MetaData[] myMetaData = MetaDataGenerator.generate(new String[] { "Status" }, new int[] { Types.BOOLEAN });
	        consumer.QueryBegin();
	        consumer.DatasetStart();
	        consumer.ProcessMetaData(myMetaData);
	        consumer.DataBegin();
	        consumer.PrintString(String.valueOf(isValidExpression));
            consumer.DataEnd();
            consumer.DatasetEnd();
            consumer.QueryComplete();
		} catch (Exception e) {
            LOG.error("Unable to validate the expression", e);
            data.getMessageStore().addFatalMessage("Unable to validate the expression, " + e);
            builder.QueryBegin();
            builder.QueryComplete();
		}
    }

    /**
     * Requires ObjectName; without it a fatal MISSING_REQ_PARAMS message is written and nothing
     * else happens. Otherwise a QueryData built directly from the request, with a new InputParams
     * and a local connection, is passed to CECatalogUtil.getSelectedTagsData together with the
     * session user.
     */
    private void handleGetSelectedTags(HttpServletRequest req, HttpServletResponse resp, PrintWriter os) {
        String objectName = WebUtil.getParameter(req, "ObjectName");

        User user = SessionHandler.getUser(req);
        QueryData data = new QueryData(req, resp, new InputParams(req), new LocalServiceConnection(req));

        if (StringUtil.isNullOrEmpty(objectName)) {
            data.getMessageStore().addFatalMessage((new LHException("MISSING_REQ_PARAMS")).getMessage());
            CECatalogUtil.writeMessageResponse(data);
            return;
        }

        try {
            CECatalogUtil.getSelectedTagsData(objectName, data, user);
        } catch (Exception e) {
            // A failure is added as a plain, non-fatal message before writeMessageResponse, unlike
            // the fatal message used for the missing parameter.
            data.getMessageStore().addMessage(e.getMessage());
            CECatalogUtil.writeMessageResponse(data);
        }
    }

    /**
     * This function is used to get the existing template name for the selected cemt file.
     */
    private void handleTemplateExists(HttpServletRequest request, HttpServletResponse response, PrintWriter os) {
        // Answers whether the file named by ObjectName exists. The message store gets "1" when it
        // does and "0" otherwise, and the one-row ExistingCemtFileName column carries the name or
        // null.
        LocalServiceConnection conn = new LocalServiceConnection(request);
        IBuilder builder = null;
        QueryData data = null;
        try {
            data = ServiceManager.createData(request, response, conn);
            builder = data.getBuilder();
            String exisitingCemtFilename = null;

            String templateName = WebUtil.getParameter(request, "ObjectName");

            // A null ObjectName skips the lookup, so the answer is "0" with a null column.
            if (templateName != null) {
                if (FileManager.exists(templateName)) {
                    exisitingCemtFilename = templateName;
                }
            }

            if (exisitingCemtFilename == null) {
                data.getMessageStore().addMessage("0");
            } else {
                data.getMessageStore().addMessage("1");
            }

            MetaData[] myMetaData = MetaDataGenerator
                    .generate(new String[] { "ExistingCemtFileName" }, new int[] { Types.VARCHAR });

            builder.QueryBegin();
            builder.DatasetStart();
            builder.ProcessMetaData(myMetaData);

            builder.DataBegin();
            builder.PrintString(exisitingCemtFilename);
            builder.DataEnd();

            builder.DatasetEnd();
            builder.QueryComplete();

        } catch (Exception e) {
            LOG.error("Exists Check Failed", e);
            data.getMessageStore().addFatalMessage("Exists Check Failed" + e);
            builder.QueryBegin();
            builder.QueryComplete();
        }

    }

    /**
     * This function is used to get input parameters for selected Transaction
     */
    private void handleGetTrxInputParams(HttpServletRequest req, HttpServletResponse resp, PrintWriter os)
            throws Exception {
        IBuilder myBuilder = null;
        QueryData data = null;
        Document doc = null;
        LocalServiceConnection conn = new LocalServiceConnection(req);
        String transactionName = "";
        List<String> list = new ArrayList<String>();
        try {
            // Collects the input parameter names of the transaction given in the ID parameter.
            // Exceptions are rethrown unchanged, so service's catch-all reports them.
            data = ServiceManager.createData(req, resp, conn);
            transactionName = data.getParameters().getParameter("ID");
            myBuilder = data.getBuilder();
            User user = SessionHandler.getUser(req);
            String xmlInputParamsOnlyStr = data.getParameters().getParameter("ShowOnlyXMLParams");
            // When ShowOnlyXMLParams is present its value becomes a flag for
            // LocalListOnlyXMLInputs; without it LocalListInputs is asked for the Transaction type
            // through the request's service connection.
            if (!StringUtil.isNullOrEmpty(xmlInputParamsOnlyStr)) {
                // new Boolean(String) is true only for "true" in any letter case, so the
                // upper-casing does not change the result; any other text, for example "yes",
                // gives false.
                boolean xmlInputParamsOnly = new Boolean(xmlInputParamsOnlyStr.toUpperCase(Locale.ENGLISH));
                doc = CatalogUtilities.LocalListOnlyXMLInputs(user, transactionName, false, xmlInputParamsOnly);
            } else {
                doc = CatalogUtilities.LocalListInputs(data.getServiceConnection(), user, "Transaction",
                        transactionName, false);
            }
            XPathEvaluator eval = new XPathEvaluator(doc);
            // Each ParamName element under /Rowsets/Rowset/Row contributes its text in document
            // order; a document without rows yields an empty dataset.
            NodeList rows = eval.selectList("/Rowsets/Rowset/Row/ParamName");
            for (int i = 0; i < rows.getLength(); i++) {
                Node row = rows.item(i);
                list.add(XMLUtil.extractText(row));
            }
            MetaData[] metaData = MetaDataGenerator.generate(new String[] { "Key", "Value" },
                    new int[] { Types.CHAR, Types.CHAR });
            myBuilder.QueryBegin();
            myBuilder.DatasetStart();
            myBuilder.ProcessMetaData(metaData);
            if (list != null) {
                // Key and Value both carry the parameter name, so a parameter OrderNo gives the
                // row (OrderNo, OrderNo).
                for (String value : list) {
                    myBuilder.DataBegin();
                    String key = value;
                    myBuilder.PrintString(key);
                    myBuilder.PrintString(value);
                    myBuilder.DataEnd();
                }
            }
            myBuilder.DatasetEnd();
            myBuilder.QueryComplete();
        } catch (Exception ex) {
            throw ex;
        }
    }

    /**
     * This function is used get details of files locked by users
     */

    private void handleGetLockedFiles(HttpServletRequest req, HttpServletResponse resp, PrintWriter os) {
        LocalServiceConnection conn = new LocalServiceConnection(req);
        IBuilder builder = null;
        QueryData data = null;
        try {
            // Lists file locks for the session user as rows of lock holder, dashboard name and
            // dashboard path. Holding delete permission on "*" counts as admin and is passed to
            // getUserLockedFiles as that flag.
            data = ServiceManager.createData(req, resp, conn);
            builder = data.getBuilder();
            MetaData[] myMetaData = MetaDataGenerator.generate(new String[] { "UserID", "Name", "Path" }, new int[] {
                    Types.CHAR, Types.CHAR, Types.CHAR });
            IDataConsumer consumer = data.getBuilder();

            User user = SessionHandler.getUser(req);
            boolean adminRole = false;
            adminRole = SystemPermissionManager.hasPermission("*", "delete", user);
            String userName = user.getName();
            List<FileLockDetails> fileLockedList = new ArrayList<FileLockDetails>();
            fileLockedList = FileManager.getUserLockedFiles(userName, adminRole);
            consumer.QueryBegin();
            consumer.DatasetStart();
            consumer.ProcessMetaData(myMetaData);
            if (null != fileLockedList && fileLockedList.size() > 0) {
                for (FileLockDetails details : fileLockedList) {
                    String completePath = null;
                    String fileName = null;
                    // Each lock is normalised to a .cemd name. Example: FullPath Proj/UI with
                    // FileName Dash gives completePath Proj/UI/Dash.cemd and fileName Dash.cemd; a
                    // name that already contains .cemd is used as it is.
                    if (details.getFileName().indexOf(".cemd") == -1) {
                        completePath = details.getFullPath() + "/" + details.getFileName() + ".cemd";
                        fileName = details.getFileName() + ".cemd";
                    } else {
                        completePath = details.getFullPath() + "/" + details.getFileName();
                        fileName = details.getFileName();
                    }
                    Path path = CatalogUtilities.getPathForFile(completePath, user.getName(), false);
                    // A lock is listed only if exactMatch finds the file at the resolved path;
                    // other locks are left out of the result.
                    boolean fileExists = FileManager.exactMatch(path, fileName);
                    if (fileExists) {
                        consumer.DataBegin();
                        String lockedUserName = details.getUser();
                        consumer.PrintString(lockedUserName);
                        // The name and path are cut at the first occurrence of .cemd, so the
                        // example above prints Name Dash and Path Proj/UI/Dash.
                        consumer.PrintString(fileName.substring(0, fileName.indexOf(".cemd")));
                        consumer.PrintString(completePath.substring(0, completePath.indexOf(".cemd")));
                        consumer.DataEnd();
                    }
                }
            }
            consumer.DatasetEnd();
            consumer.QueryComplete();
        } catch (Exception e) {
            LOG.error("Unable to get locked files for User ", e);
            data.getMessageStore().addFatalMessage("Unable to get locked files  for User, " + e);
            builder.QueryBegin();
            builder.QueryComplete();
        }
    }

    /**
     * This function is used to get the columns of the Query
     */

    private void handleQueryColumnsList(HttpServletRequest req, HttpServletResponse resp, PrintWriter os) {
        // Same pattern as handleGetSelectedTags: ObjectName is required, the work is passed to
        // CECatalogUtil.getQueryColumns with the session user, and a failure is written as a plain
        // message.
        String objectName = WebUtil.getParameter(req, "ObjectName");

        User user = SessionHandler.getUser(req);
        QueryData data = new QueryData(req, resp, new InputParams(req), new LocalServiceConnection(req));

        if (StringUtil.isNullOrEmpty(objectName)) {
            data.getMessageStore().addFatalMessage((new LHException("MISSING_REQ_PARAMS")).getMessage());
            CECatalogUtil.writeMessageResponse(data);
            return;
        }

        try {
            CECatalogUtil.getQueryColumns(objectName, data, user);
        } catch (Exception e) {
            data.getMessageStore().addMessage(e.getMessage());
            CECatalogUtil.writeMessageResponse(data);
        }

    }

    /**
     * This function is used to get Search dialog types
     */

    private void handleGetContentTypes(HttpServletRequest req, HttpServletResponse resp, PrintWriter os) {
        QueryData data = new QueryData(req, resp, new InputParams(req), new LocalServiceConnection(req));
        User user = SessionHandler.getUser(req);
        String content;
        try {
            MetaData[] metaData = MetaDataGenerator.generate(new String[] { "Content" }, new int[] { Types.CHAR });
            // The user's content types are converted to one JSON string before output starts, so a
            // failure in either call reaches the catch before QueryBegin.
            content = CECatalogUtil.convertContentTypesMapToJSON(CECatalogUtil.getMIIContentTypes(user));
            data.getBuilder().QueryBegin();
            data.getBuilder().DatasetStart();
            data.getBuilder().ProcessMetaData(metaData);
            data.getBuilder().DataBegin();
            // A JSONBuilder receives the text through PrintJson so it can treat it as JSON; any
            // other builder receives it through PrintText. Either way it is the single Content
            // column of one row.
            if (data.getBuilder() instanceof JSONBuilder) {
                ((JSONBuilder) data.getBuilder()).PrintJson(content);
            } else {
                data.getBuilder().PrintText(content);
            }
            data.getBuilder().DataEnd();
            data.getBuilder().DatasetEnd();
            data.getBuilder().QueryComplete();
        } catch (Exception e) {
            data.getMessageStore().addMessage(e.getMessage());
            CECatalogUtil.writeMessageResponse(data);
        }
    }

    /**
     * isQuery comes from Boolean.valueOf, which gives false for a missing value or any text other
     * than "true" in any case. Unlike its neighbours this handler requires no parameter; Data and
     * ObjectName are passed unchecked to getDesciptionForParams.
     */
    private void handleGetParameterDescriptionList(HttpServletRequest req, HttpServletResponse resp, PrintWriter os) {
        String paramData = WebUtil.getParameter(req, "Data");
        String objectName = WebUtil.getParameter(req, "ObjectName");
        boolean isQuery = Boolean.valueOf(WebUtil.getParameter(req, "isQuery"));
        QueryData data = new QueryData(req, resp, new InputParams(req), new LocalServiceConnection(req));

        User user = SessionHandler.getUser(req);
        try {
            CECatalogUtil.getDesciptionForParams(paramData, objectName, data, user, isQuery);
        } catch (Exception e) {
            data.getMessageStore().addMessage(e.getMessage());
            CECatalogUtil.writeMessageResponse(data);
        }

    }

    /**
     * Only Name is required; ObjectName and TemplateTypeName may be null and are passed to
     * getValueHelpListForParam as they are.
     */
    private void handleGetValueHelpList(HttpServletRequest req, HttpServletResponse resp, PrintWriter os) {
        String objectName = WebUtil.getParameter(req, "ObjectName");
        String paramName = WebUtil.getParameter(req, "Name");
        String templateTypeName = WebUtil.getParameter(req, "TemplateTypeName");
        User user = SessionHandler.getUser(req);

        QueryData data = new QueryData(req, resp, new InputParams(req), new LocalServiceConnection(req));

        if (StringUtil.isNullOrEmpty(paramName)) {
            data.getMessageStore().addFatalMessage((new LHException("MISSING_REQ_PARAMS")).getMessage());
            CECatalogUtil.writeMessageResponse(data);
            return;
        }
        try {
            CECatalogUtil.getValueHelpListForParam(objectName, data, user, paramName, templateTypeName);
        } catch (Exception e) {
            data.getMessageStore().addMessage(e.getMessage());
            CECatalogUtil.writeMessageResponse(data);
        }
    }

    /**
     * Needs ObjectName or a TemplateTypeId. -1 stands for a missing TemplateTypeId, so the request
     * is rejected only when both are absent. TemplateTypeId is parsed with Long.parseLong outside
     * any try, so a non-numeric value escapes to service's catch-all. The group argument is always
     * ALL_PARAM_LIST_ID.
     */
    private void handleDefaultParamList(HttpServletRequest req, HttpServletResponse resp, PrintWriter os) {
        String objectName = WebUtil.getParameter(req, "ObjectName");
        long templateTypeId = -1L;
        if (!StringUtil.isNullOrEmpty(WebUtil.getParameter(req, "TemplateTypeId")))
            templateTypeId = Long.parseLong(WebUtil.getParameter(req, "TemplateTypeId"));
        User user = SessionHandler.getUser(req);

        QueryData data = new QueryData(req, resp, new InputParams(req), new LocalServiceConnection(req));

        if (StringUtil.isNullOrEmpty(objectName) && (templateTypeId == -1L)) {
            data.getMessageStore().addFatalMessage((new LHException("MISSING_REQ_PARAMS")).getMessage());
            CECatalogUtil.writeMessageResponse(data);
            return;
        }

        try {
            CECatalogUtil.loadDefaultTemplatePropertiesForCE(objectName, data, user, ALL_PARAM_LIST_ID, templateTypeId);
        } catch (Exception e) {
            data.getMessageStore().addMessage(e.getMessage());
            CECatalogUtil.writeMessageResponse(data);
        }
    }

    /*
     * This method is used to get the parameter categories of a template or template type
     */

    private void handleLoadTemplateCategories(HttpServletRequest req, HttpServletResponse resp, PrintWriter os) {
        // Same ObjectName-or-TemplateTypeId rule as handleDefaultParamList: TemplateTypeId=12 with
        // no ObjectName is accepted, while neither given yields MISSING_REQ_PARAMS.
        String objectName = WebUtil.getParameter(req, "ObjectName");
        long templateTypeId = -1L;
        if (!StringUtil.isNullOrEmpty(WebUtil.getParameter(req, "TemplateTypeId")))
            templateTypeId = Long.parseLong(WebUtil.getParameter(req, "TemplateTypeId"));
        User user = SessionHandler.getUser(req);
        QueryData data = new QueryData(req, resp, new InputParams(req), new LocalServiceConnection(req));

        if (StringUtil.isNullOrEmpty(objectName) && (templateTypeId == -1L)) {
            data.getMessageStore().addFatalMessage((new LHException("MISSING_REQ_PARAMS")).getMessage());
            CECatalogUtil.writeMessageResponse(data);
            return;
        }

        try {
            CECatalogUtil.loadCategoriesForTemplates(objectName, data, user, templateTypeId);
        } catch (Exception e) {
            data.getMessageStore().addMessage(e.getMessage());
            CECatalogUtil.writeMessageResponse(data);
        }
    }

    /**
     * Maps a stored file to its template type name: the file type of the entry under ObjectName
     * gives a class extension through FileConstants, and TemplateType.getByExtension turns that
     * into the type whose name fills the Name column. An empty ObjectName is rejected with
     * MISSING_REQ_PARAMS; any failure on the way is recorded as fatal and an empty result is
     * emitted.
     */
    private void handleGetTemplateTypeByFilePath(HttpServletRequest req, HttpServletResponse resp, PrintWriter os) {
        String extension = "";
        String templateType = null;
        String objectName = WebUtil.getParameter(req, "ObjectName");
        SessionHandler.getUser(req);
        QueryData data = new QueryData(req, resp, new InputParams(req), new LocalServiceConnection(req));
        IDataConsumer myBuilder = data.getBuilder();

        if (!StringUtil.isNullOrEmpty(objectName)) {
            try {
                extension = FileConstants.getClassExtension(FileManager.select(objectName).getFileType());
                templateType = TemplateType.getByExtension(extension).getName();
                MetaData[] metaData = MetaDataGenerator.generate(new String[] { "Name" },
                        new int[] { Types.CHAR });
                myBuilder.QueryBegin();
                myBuilder.DatasetStart();
                myBuilder.ProcessMetaData(metaData);
                myBuilder.DataBegin();
                myBuilder.PrintString(templateType);
                myBuilder.DataEnd();

                myBuilder.DatasetEnd();
                myBuilder.QueryComplete();
            } catch (Exception e) {
                LOG.error("Unable to get template type", e);
                data.getMessageStore().addFatalMessage("Unable to get template type, " + e);
                myBuilder.QueryBegin();
                myBuilder.QueryComplete();
            }

        } else {
            data.getMessageStore().addFatalMessage((new LHException("MISSING_REQ_PARAMS")).getMessage());
            CECatalogUtil.writeMessageResponse(data);
        }
    }

    /**
     * Same required-parameter rule as handleDefaultParamList, plus an optional GroupId.
     */
    private void handleLoadTemplateParametersForCE(HttpServletRequest req, HttpServletResponse resp, PrintWriter os) {
        String objectName = WebUtil.getParameter(req, "ObjectName");
        String groupId = WebUtil.getParameter(req, "GroupId");
        long templateTypeId = -1L;
        if (!StringUtil.isNullOrEmpty(WebUtil.getParameter(req, "TemplateTypeId")))
            templateTypeId = Long.parseLong(WebUtil.getParameter(req, "TemplateTypeId"));
        User user = SessionHandler.getUser(req);
        QueryData data = new QueryData(req, resp, new InputParams(req), new LocalServiceConnection(req));

        if (StringUtil.isNullOrEmpty(objectName) && (templateTypeId == -1L)) {
            data.getMessageStore().addFatalMessage((new LHException("MISSING_REQ_PARAMS")).getMessage());
            CECatalogUtil.writeMessageResponse(data);
            return;
        }

        // An absent or empty GroupId means ALL_PARAM_LIST_ID, so GroupId=5 asks for group 5 and no
        // GroupId asks for -2. A non-numeric GroupId throws outside the try and reaches service.
        long grpId = ALL_PARAM_LIST_ID;
        if (!StringUtil.isNullOrEmpty(groupId))
            grpId = Long.parseLong(groupId);
        try {
            CECatalogUtil.loadTemplateParametersForCE(objectName, data, user, grpId, templateTypeId);
        } catch (Exception e) {
            // Unlike several neighbours, a failure in loadTemplateParametersForCE is stored as a
            // fatal message.
            data.getMessageStore().addFatalMessage(e.getMessage());
            CECatalogUtil.writeMessageResponse(data);
        }

    }

    /*
     * This method is used to load the aliases of the selected group-by properties
     */

    private void handleLoadGroupByAlias(HttpServletRequest req, HttpServletResponse resp, PrintWriter os) {
        // SelectedGroupByProperties is passed to loadGroupByAlias as it is, possibly null; only
        // failures are reported here, as fatal messages.
        String groupByAliasList = WebUtil.getParameter(req, "SelectedGroupByProperties");
        QueryData data = new QueryData(req, resp, new InputParams(req), new LocalServiceConnection(req));

        try {
            CECatalogUtil.loadGroupByAlias(groupByAliasList, data);
        } catch (Exception e) {
            data.getMessageStore().addFatalMessage(e.getMessage());
            CECatalogUtil.writeMessageResponse(data);

        }

    }

    /*
     * This method is used to get the properties of a template or template type
     */
    private void handleLoadTemplateParametersList(HttpServletRequest req, HttpServletResponse resp, PrintWriter os) {
        // Same ObjectName-or-TemplateTypeId rule as handleDefaultParamList, with failures from
        // loadPropertiesForTemplates written as plain messages.
        String objectName = WebUtil.getParameter(req, "ObjectName");
        long templateTypeId = -1L;
        if (!StringUtil.isNullOrEmpty(WebUtil.getParameter(req, "TemplateTypeId")))
            templateTypeId = Long.parseLong(WebUtil.getParameter(req, "TemplateTypeId"));
        User user = SessionHandler.getUser(req);
        QueryData data = new QueryData(req, resp, new InputParams(req), new LocalServiceConnection(req));

        if (StringUtil.isNullOrEmpty(objectName) && (templateTypeId == -1L)) {
            data.getMessageStore().addFatalMessage((new LHException("MISSING_REQ_PARAMS")).getMessage());
            CECatalogUtil.writeMessageResponse(data);
            return;
        }
        try {
            CECatalogUtil.loadPropertiesForTemplates(objectName, data, user, templateTypeId);
        } catch (Exception e) {
            data.getMessageStore().addMessage(e.getMessage());
            CECatalogUtil.writeMessageResponse(data);
        }
    }

    /**
     * Answers with a message of "0" when access is granted and "-1" when a check refuses it.
     * Class, Path and ObjectName are required. The checks run in order: the optional PermissionFor
     * role test, template readability for Display and Query, MDO read-or-write permission, and KPI
     * role permission. The first refusing check answers and returns, so "0" is written only after
     * every applicable check has passed.
     */
    private void handleCheckPermission(HttpServletRequest req, HttpServletResponse resp, PrintWriter os) {
        User user = SessionHandler.getUser(req);

        String sClass = WebUtil.getParameter(req, "Class");
        String sPath = WebUtil.getParameter(req, "Path");
        String sName = WebUtil.getParameter(req, "ObjectName");
        String sType = WebUtil.getParameter(req, "Type");
        String permissionFor = WebUtil.getParameter(req, "PermissionFor");

        QueryData data = new QueryData(req, resp, new InputParams(req), new LocalServiceConnection(req));

        if (sClass == null || sClass.length() == 0 || sPath == null || sPath.length() == 0 || sName == null
                || sName.length() == 0) {
            data.getMessageStore().addFatalMessage((new LHException("MISSING_REQ_PARAMS")).getMessage());
            CECatalogUtil.writeMessageResponse(data);
            return;
        }

        // PermissionFor selects a write-role test against the template's suppression-point roles
        // or edit-comment roles; other values and an empty one skip it. Failing the test answers
        // -1, passing it continues to the class checks. An exception from TemplateManager.get here
        // is not caught locally and reaches service.
        if (permissionFor != null && !permissionFor.equalsIgnoreCase("")) {
            if (permissionFor.equalsIgnoreCase("SuppressionPoints")) {
                Template template = TemplateManager.get(sPath, sName, user, false);
                if (!UserSecurityHelper.compareWriteRoles(template.getSuppressionPoints(), user.getRoleNames())) {
                    data.getMessageStore().addMessage(String.valueOf(-1));
                    CECatalogUtil.writeMessageResponse(data);
                    return;
                }
            } else if (permissionFor.equalsIgnoreCase("CommentEdit")) {
                Template template = TemplateManager.get(sPath, sName, user, false);
                if (!UserSecurityHelper.compareWriteRoles(template.getEditComments(), user.getRoleNames())) {
                    data.getMessageStore().addMessage(String.valueOf(-1));
                    CECatalogUtil.writeMessageResponse(data);
                    return;
                }
            }
        }

        // For Display and Query, loading the template is itself the read check:
        // UserSecurityException answers -1, and any other exception is sent through displayError
        // as an error response instead of a message.
        if ("Display".equalsIgnoreCase(sClass) || "Query".equalsIgnoreCase(sClass)) {
            try {
                TemplateManager.get(sPath, sName, user, false);
            } catch (UserSecurityException useRead) {
                data.getMessageStore().addMessage(String.valueOf(-1));
                CECatalogUtil.writeMessageResponse(data);
                return;
            } catch (Exception e) {
                CECatalogUtil.displayError(resp, e);
                return;
            }
        }

        if ("DataObjects".equalsIgnoreCase(sClass) && "MDODefinition".equalsIgnoreCase(sType)) {
            try {
                // The stored MDO file's XML is parsed into a RuntimeMDODefinition so MDOManager
                // can check permissions on it; a load or parse failure is written as a plain
                // message and ends the call.
                String mdoPath = FileConstants.getFullPath(sPath, sName);
                DBFile file = FileManager.select(mdoPath);
                Document doc = XMLHandler.createDocument(file.getContent());
                RuntimeMDODefinition definition = new RuntimeMDODefinition();
                MDOUtilities.xmlToDefinition(doc, definition);
                // Write permission is tried only when read permission is refused, so either one is
                // enough; -1 is answered only when both throw UserSecurityException.
                try {
                    MDOManager.checkReadPermissions(definition, user);
                } catch (UserSecurityException se) {
                    try {
                        MDOManager.checkWritePermissions(definition, user);
                    } catch (UserSecurityException ex) {
                        data.getMessageStore().addMessage(String.valueOf(-1));
                        CECatalogUtil.writeMessageResponse(data);
                        return;
                    }
                }
            } catch (Exception e) {
                data.getMessageStore().addMessage(e.getMessage());
                CECatalogUtil.writeMessageResponse(data);
                return;
            }
        }

        if ("DataObjects".equalsIgnoreCase(sClass) && "KPIDefinition".equalsIgnoreCase(sType)) {
            try {
                // The KPI path drops the file extension: Path Plant/KPIs with ObjectName Yield.kpi
                // gives Plant/KPIs/Yield. An ObjectName without a dot makes substring throw, which
                // the KPIMonitorRuntimeException catch does not handle, so service reports it.
                String kpiPath = sPath + "/" + sName.substring(0, sName.lastIndexOf("."));
                List<KPIRoleInfo> kpiRoleInfo = KPIDAO.selectKPIRoles(kpiPath);
                if (!CECatalogUtil.hasPermissionOrDefault(kpiPath, user.getRoles(), kpiRoleInfo)) {
                    // A refusal here is written straight to the shared writer as a message
                    // response built by CatalogUtil, not through the QueryData message store used
                    // by the other branches.
                    os.print(CatalogUtil.buildMessageResponse(String.valueOf(-1)));
                    return;
                }
            } catch (KPIMonitorRuntimeException e) {
                data.getMessageStore().addMessage(e.getMessage());
                CECatalogUtil.writeMessageResponse(data);
                return;
            }
        }
        // Reached when every applicable check passed or none applied, for example Class
        // DataObjects with a Type other than MDODefinition and KPIDefinition.
        data.getMessageStore().addMessage(String.valueOf(0));
        CECatalogUtil.writeMessageResponse(data);
        return;
    }

    private void handleSSCECheckPermissionAndMode(HttpServletRequest req, HttpServletResponse resp, PrintWriter os) {
        User user = SessionHandler.getUser(req);
        String hasReadPermission = "false", hasChangePermission = "false", hasAllPermissions = "false",
                hasAllMIIContentPermissions = "false", hasDisplayTemplatePermission = "false",
                hasQueryTemplatePermission = "false", hasDataObjectsPermission = "false",
                hasResourceFilesPermission = "false", hasUIElementsPermission = "false", hasPICPermission = "false",
                hasLiveMode = "false", hasDeveloperPermission = "false";
        boolean hasMIIAdminRole = false;

        try {
            // The live-mode column carries the custom attribute value as returned, not a computed
            // boolean. If the lookup throws, it stays "false" and only an error is logged.
            hasLiveMode = CustomAttributeManager.getAttributeValueByAttribName("SAP_SSCE_MODE", user.getName());
        } catch (Exception e) {
            LOG.error("Unable to retrieve live mode custom attributes for User ", e);
        }

        // Each permission flag starts as "false" and becomes "true" only when user.hasPermission
        // grants the matching resource and action, e.g. read, developer, change or delete on SSCE.
        if (user.hasPermission(new UMEPermissionActionManager("SSCE", "read"))) {
            hasReadPermission = "true";
        }
        if (user.hasPermission(new UMEPermissionActionManager("SSCE", "developer"))) {
            hasDeveloperPermission = "true";
        }
        if (user.hasPermission(new UMEPermissionActionManager("SSCE", "change"))) {
            hasChangePermission = "true";
        }
        if (user.hasPermission(new UMEPermissionActionManager("SSCE", "delete"))) {
            hasAllPermissions = "true";
        }
        if (user.hasPermission(new UMEPermissionActionManager("SSCE_MIIContent_Display", "access"))) {
            hasDisplayTemplatePermission = "true";
        }
        if (user.hasPermission(new UMEPermissionActionManager("SSCE_MIIContent_Query", "access"))) {
            hasQueryTemplatePermission = "true";
        }
        if (user.hasPermission(new UMEPermissionActionManager("SSCE_MIIContent_Object", "access"))) {
            hasDataObjectsPermission = "true";
        }
        if (user.hasPermission(new UMEPermissionActionManager("SSCE_MIIContent_Resource", "access"))) {
            hasResourceFilesPermission = "true";
        }
        if (user.hasPermission(new UMEPermissionActionManager("SSCE_UIElements", "access"))) {
            hasUIElementsPermission = "true";
        }
        if (user.hasPermission(new UMEPermissionActionManager("SSCE_PIC", "access"))) {
            hasPICPermission = "true";
        }

        // The combined content flag is "true" only when all four content permissions are granted:
        // display, query, data objects and resource files. UI element and PIC access do not count
        // toward it.
        if (hasDisplayTemplatePermission.equalsIgnoreCase("true") && hasQueryTemplatePermission.equalsIgnoreCase("true")
                && hasDataObjectsPermission.equalsIgnoreCase("true")
                && hasResourceFilesPermission.equalsIgnoreCase("true")) {
            hasAllMIIContentPermissions = "true";
        }

        // Check Admin Role
        String[] roleArray = UMEManager.getInstance().getRolesForUser(user.getName());
        // The admin flag comes from the role names UMEManager returns for the user, separately
        // from the permission checks above, and is printed as String.valueOf of the boolean.
        hasMIIAdminRole = UserSecurityHelper.checkAdminRole(roleArray);

        // No try block surrounds these lookups or the output, so any exception propagates to
        // service's catch-all. The thirteen PrintString calls below must stay in the same order as
        // the thirteen column names.
        QueryData data = new QueryData(req, resp, new InputParams(req), new LocalServiceConnection(req));
        data.getBuilder().QueryBegin();
        MetaData[] md = MetaDataGenerator
                .generate(new String[] { "HasReadPermission", "HasChangePermission", "HasAllPermissions",
                        "HasAllMIIContentPermissions", "HasDisplayTemplatePermission", "HasQueryTemplatePermission",
                        "HasDataObjectsPermission", "HasResourceFilesPermission", "HasUIElementsPermission",
                        "HasPICPermission", "HasLiveMode", "HasDeveloperPermission", "HasMIIAdminRole" },
                        new int[] { Types.BOOLEAN, Types.BOOLEAN, Types.BOOLEAN, Types.BOOLEAN, Types.BOOLEAN,
                                Types.BOOLEAN, Types.BOOLEAN, Types.BOOLEAN, Types.BOOLEAN, Types.BOOLEAN,
                                Types.BOOLEAN, Types.BOOLEAN, Types.BOOLEAN });
        data.getBuilder().DatasetStart();
        data.getBuilder().ProcessMetaData(md);
        data.getBuilder().DataBegin();
        (data.getBuilder()).PrintString(hasReadPermission);
        (data.getBuilder()).PrintString(hasChangePermission);
        (data.getBuilder()).PrintString(hasAllPermissions);
        (data.getBuilder()).PrintString(hasAllMIIContentPermissions);
        (data.getBuilder()).PrintString(hasDisplayTemplatePermission);
        (data.getBuilder()).PrintString(hasQueryTemplatePermission);
        (data.getBuilder()).PrintString(hasDataObjectsPermission);
        (data.getBuilder()).PrintString(hasResourceFilesPermission);
        (data.getBuilder()).PrintString(hasUIElementsPermission);
        (data.getBuilder()).PrintString(hasPICPermission);
        (data.getBuilder()).PrintString(hasLiveMode);
        (data.getBuilder()).PrintString(hasDeveloperPermission);
        (data.getBuilder()).PrintString(String.valueOf(hasMIIAdminRole));
        data.getBuilder().DataEnd();
        data.getBuilder().DatasetEnd();
        data.getBuilder().QueryComplete();
    }

    /**
     * Returns selected template properties. ParamNames lists the wanted names separated by |, and
     * for Display or Query each name is looked up in the template's map. Other classes pass the
     * required-parameter check but return an empty map.
     */
    private void handleGetData(HttpServletRequest req, HttpServletResponse resp, PrintWriter os) {

        User user = SessionHandler.getUser(req);
        String sClass = WebUtil.getParameter(req, "Class");
        String sPath = WebUtil.getParameter(req, "Path");
        String sName = WebUtil.getParameter(req, "ObjectName");
        String sParamNames = WebUtil.getParameter(req, "ParamNames");
        List<String> paramNames = new ArrayList<String>();
        Map<String, Object> nameValueMap = new HashMap<String, Object>();
        QueryData data = new QueryData(req, resp, new InputParams(req), new LocalServiceConnection(req));

        if (sClass == null || sClass.length() == 0 || sPath == null || sPath.length() == 0 || sName == null
                || sName.length() == 0) {
            data.getMessageStore().addFatalMessage((new LHException("MISSING_REQ_PARAMS")).getMessage());
            CECatalogUtil.writeMessageResponse(data);
            return;
        }

        if (!StringUtil.isNullOrEmpty(sParamNames)) {
            // split takes a regex, so the pipe sits in a character class to be matched literally:
            // "Width|Height" gives [Width, Height]. The fixed-size list from Arrays.asList is only
            // iterated.
            paramNames = Arrays.asList(sParamNames.split("[|]"));
        }

        if ("Display".equalsIgnoreCase(sClass) || "Query".equalsIgnoreCase(sClass)) {
            try {
                Template template = TemplateManager.get(sPath, sName, user, false);
                for (String paramName : paramNames) {
                    // A name absent from the template map is still put, with a null value, so the
                    // map holds every requested name.
                    nameValueMap.put(paramName, template.getMap().get(paramName));
                }
            } catch (UserSecurityException useRead) {
                // UserSecurityException answers -1 as in handleCheckPermission; any other failure
                // becomes a fatal message and no content response is written.
                data.getMessageStore().addMessage(String.valueOf(-1));
                CECatalogUtil.writeMessageResponse(data);
                return;
            } catch (Exception e) {
                data.getMessageStore().addFatalMessage(e.getMessage());
                CECatalogUtil.writeMessageResponse(data);
                return;
            }
        }
        CECatalogUtil.writeContentResponse(data, nameValueMap);
        return;
    }

    /*
     * function to get the files and folders of a folder, or the result of a content search
     */
    private void handleContentList(HttpServletRequest req, HttpServletResponse resp, PrintWriter os)
            throws ServletException, IOException {
        // Lists a folder's files and subfolders, or searches when Method is Search. Mask, Folder,
        // Method and ObjectName default to empty strings when absent.
        LocalServiceConnection conn = new LocalServiceConnection(req);
        IBuilder builder = null;
        QueryData data = null;
        try {
            data = ServiceManager.createData(req, resp, conn);
            builder = data.getBuilder();

            String mask = data.getParameters().getParameter("Mask");
            if (mask == null)
                mask = "";

            String folder = data.getParameters().getParameter("Folder");
            if (folder == null)
                folder = "";

            User user = SessionHandler.getUser(req);

            // Masks Display, Query and DataObjects each require their own content access
            // permission before any lookup; a refusal is thrown as UserSecurityException naming
            // the missing service and reported by the catch.
            if (mask.equalsIgnoreCase("Display")) {
                if (!SystemPermissionManager.hasPermission("SSCE_MIIContent_Display", "access", user)) {
                    throw new UserSecurityException("USER_DOES_NOT_HAVE_SERVICE", user.getName(),
                            "SSCE_MIIContent_Display");
                }
            }

            if (mask.equalsIgnoreCase("Query")) {
                if (!SystemPermissionManager.hasPermission("SSCE_MIIContent_Query", "access", user)) {
                    throw new UserSecurityException("USER_DOES_NOT_HAVE_SERVICE", user.getName(),
                            "SSCE_MIIContent_Query");
                }
            }

            if (mask.equalsIgnoreCase("DataObjects")) {
                if (!SystemPermissionManager.hasPermission("SSCE_MIIContent_Object", "access", user)) {
                    throw new UserSecurityException("USER_DOES_NOT_HAVE_SERVICE", user.getName(),
                            "SSCE_MIIContent_Object");
                }
            }

            // Folder is split on / into segments for Path.isWebPath. For a web path, general SSCE
            // read permission is enough, and resource access is checked only when the user lacks
            // it.
            if (folder != "" && Path.isWebPath(folder.split("/"))) {
                if (!SystemPermissionManager.hasPermission("SSCE", "read", user)) {
                    if (!SystemPermissionManager.hasPermission("SSCE_MIIContent_Resource", "access", user)) {
                        throw new UserSecurityException("USER_DOES_NOT_HAVE_SERVICE", user.getName(),
                                "SSCE_MIIContent_Resource");
                    }
                }
            }

            String method = data.getParameters().getParameter("Method");
            if (method == null)
                method = "";

			// A search over MDO objects also requires the user to pass checkFileSystemReader.
			if (mask.equalsIgnoreCase("MDOObjects") && method.equalsIgnoreCase("Search")) {
				UserSecurityHelper.checkFileSystemReader(user);
			}

            String objectName = data.getParameters().getParameter("ObjectName");
            if (objectName == null)
                objectName = "";
            // Boolean.parseBoolean makes an absent GetCEProject false; the flag is passed only to
            // the folder listing.
            boolean getCEProject = Boolean
                    .parseBoolean(data.getParameters().getParameter("GetCEProject"));

            MetaData[] myMetaData = MetaDataGenerator.generate(new String[] { "Name", "ParentFolderName", "Path",
                    "ParentPath", "FileType", "MappedQueryTemplate", "Deployed" }, new int[] { Types.CHAR,
                    Types.CHAR, Types.CHAR, Types.CHAR, Types.CHAR, Types.CHAR, Types.CHAR });
            IDataConsumer consumer = data.getBuilder();

            List<ContentListInfo> contentInfoList = null;

            // An empty Method lists the folder's children; Search looks for ObjectName within the
            // mask.
            if (StringUtil.isNullOrEmpty(method)) {
                contentInfoList = FileManager.getFilesAndFoldersForParent(folder, mask, user, getCEProject);
            } else if (method.equalsIgnoreCase("Search")) {
                contentInfoList = FileManager.contentListSearch(mask, objectName, user);
            }

            consumer.QueryBegin();
            consumer.DatasetStart();
            consumer.ProcessMetaData(myMetaData);

            for (ContentListInfo info : contentInfoList) {
                consumer.DataBegin();
                consumer.PrintString(info.getName());
                consumer.PrintString(info.getParentName());
                consumer.PrintString(info.getPath());
                consumer.PrintString(info.getParentPath());
                consumer.PrintString(info.getFileType());
                consumer.PrintString(info.getMappedQueryTemplate());
                // Deployed is printed as the text of the boolean from isDeployedProject, true or
                // false.
                consumer.PrintString(String.valueOf(info.isDeployedProject()));
                consumer.DataEnd();
            }

            consumer.DatasetEnd();
            consumer.QueryComplete();

        } catch (Exception e) {
            LOG.error("Unable to get content list", e);
            data.getMessageStore().addFatalMessage("Unable to get content list, " + e);
            builder.QueryBegin();
            builder.QueryComplete();
        }
    }

    /*
     * function to get list of Users
     */
    private void handleGetUsersList(HttpServletRequest req, HttpServletResponse resp, PrintWriter os)
            throws ServletException, IOException {
        LocalServiceConnection conn = new LocalServiceConnection(req);
        IBuilder builder = null;
        QueryData data = null;
        try {
            data = ServiceManager.createData(req, resp, conn);
            builder = data.getBuilder();

            // Mask may be null and is passed unchanged to filterUserNames; each returned name
            // becomes one Objectname row.
            String mask = WebUtil.getParameter(req, "Mask");

            List<String> names = UMEManager.getInstance().filterUserNames(mask);
            builder.QueryBegin();
            MetaData[] md = MetaDataGenerator.generate(new String[] { "Objectname" }, new int[] { Types.VARCHAR });
            builder.DatasetStart();
            builder.ProcessMetaData(md);
            for (String username : names) {
                builder.DataBegin();
                builder.PrintString(username);
                builder.DataEnd();
            }
            builder.DatasetEnd();
            builder.QueryComplete();
        } catch (Exception e) {
            LOG.error("Unable to get Users list", e);
            data.getMessageStore().addFatalMessage("Unable to get Users list, " + e);
            builder.QueryBegin();
            builder.QueryComplete();
        }
    }

    /*
     * function to get list of Roles
     */
    private void handleGetRolesList(HttpServletRequest req, HttpServletResponse resp, PrintWriter os)
            throws ServletException, IOException {
        LocalServiceConnection conn = new LocalServiceConnection(req);
        IBuilder builder = null;
        QueryData data = null;
        try {
            data = ServiceManager.createData(req, resp, conn);
            builder = data.getBuilder();

            // Mask may be null and is passed unchanged to filterRoleNames; each role name becomes
            // one Objectname row, although the loop variable is called username.
            String mask = WebUtil.getParameter(req, "Mask");

            List<String> names = UMEManager.getInstance().filterRoleNames(mask);
            builder.QueryBegin();
            MetaData[] md = MetaDataGenerator.generate(new String[] { "Objectname" }, new int[] { Types.VARCHAR });
            builder.DatasetStart();
            builder.ProcessMetaData(md);
            for (String username : names) {
                builder.DataBegin();
                builder.PrintString(username);
                builder.DataEnd();
            }
            builder.DatasetEnd();
            builder.QueryComplete();
        } catch (Exception e) {
            LOG.error("Unable to get Role list", e);
            data.getMessageStore().addFatalMessage("Unable to get Role list, " + e);
            builder.QueryBegin();
            builder.QueryComplete();
        }
    }

    /**
     * This method will fetch the dashboards of the session user; the list may be empty.
     */
    private void handleGetDashboardsForUser(HttpServletRequest req, HttpServletResponse resp, PrintWriter os)
            throws ServletException, IOException {
        LocalServiceConnection conn = new LocalServiceConnection(req);
        IBuilder builder = null;
        QueryData data = null;
        String isFavorite = "F";
        try {
            data = ServiceManager.createData(req, resp, conn);
            builder = data.getBuilder();
            // Eight columns per dashboard: file metadata followed by two display values derived
            // from the favorite marker.
            MetaData[] myMetaData = MetaDataGenerator.generate(new String[] { "Name", "CreatedBy", "Created",
                    "ModifiedBy", "Modified", "FilePath", "isFavorite", "Path" }, new int[] { Types.CHAR,
                    Types.CHAR, Types.TIMESTAMP, Types.CHAR, Types.TIMESTAMP, Types.CHAR, Types.CHAR,
                    Types.CHAR });
            IDataConsumer consumer = data.getBuilder();
            User user = SessionHandler.getUser(req);
            List<DBFileInfo> dbFileInfoList = new ArrayList<DBFileInfo>();
            dbFileInfoList = FileManager.getDashboardsForUser(user);
            consumer.QueryBegin();
            consumer.DatasetStart();
            consumer.ProcessMetaData(myMetaData);
            for (DBFileInfo info : dbFileInfoList) {
                consumer.DataBegin();
                consumer.PrintString(info.getFileName());
                consumer.PrintString(info.getCreatedBy());
                // PrintTimestamp receives epoch milliseconds from getTime, so Created and Modified
                // must be non-null for every returned dashboard.
                consumer.PrintTimestamp(info.getCreated().getTime());
                consumer.PrintString(info.getModifiedBy());
                consumer.PrintTimestamp(info.getModified().getTime());
                consumer.PrintString(info.getPathAndName());
                isFavorite = info.getIsFavorite();
                // Only "T" counts as a favorite; any other value, null included, gives the
                // localized XBUT_NO label and the grey icon. The icon path fills the last column,
                // the one named Path.
                if ("T".equals(isFavorite)) {
                    consumer.PrintString(Workbench.getLocalizer().getLabel("XBUT_YES"));
                    consumer.PrintString("Images/CompositionEnvironment/favorite_yellow_16.png");
                } else {
                    consumer.PrintString(Workbench.getLocalizer().getLabel("XBUT_NO"));
                    consumer.PrintString("Images/CompositionEnvironment/favorite_grey_16.png");
                }
                consumer.DataEnd();
            }
            consumer.DatasetEnd();
            consumer.QueryComplete();
        } catch (Exception e) {
            LOG.error("Unable to get dashboards for User ", e);
            data.getMessageStore().addFatalMessage("Unable to get dashboards for User, " + e);
            builder.QueryBegin();
            builder.QueryComplete();
        }
    }

    /**
     * This method will insert or update an SSCE custom attribute for a user.
     */
    private void handleSSCECustomAttribForUser(HttpServletRequest req, HttpServletResponse resp, PrintWriter os) {
        LocalServiceConnection conn = new LocalServiceConnection(req);
        IBuilder builder = null;
        QueryData data = null;
        try {            
            // Stores one custom attribute, Attribute set to CustomAttribValue, for the user named
            // by uName.
            data = ServiceManager.createData(req, resp, conn);
            builder = data.getBuilder();
            int objectType = 0;
            String objectName = null;
            int priority = -1;

            String attributeName = WebUtil.getParameter(req, "Attribute");
            objectName = WebUtil.getParameter(req, "uName");
            User user = SessionHandler.getUser(req);
            // A user may set the attribute only for their own name, compared case-insensitively,
            // unless they hold delete permission on "*"; otherwise INSUFFICIENT_PERMISSION ends
            // the call as a fatal message with an empty result.
            if (!user.getName().equalsIgnoreCase(objectName) && !SystemPermissionManager.hasPermission("*", "delete", user)) {
                data.getMessageStore().addFatalMessage(LocalizationManager.getErrorMessage("INSUFFICIENT_PERMISSION"));
                builder.QueryBegin();
                builder.QueryComplete();
                return;
            }
            String attributeValue = WebUtil.getParameter(req, "CustomAttribValue");
            // The mapping uses object type 0 and priority -1 and carries a single-entry attribute
            // map; success is reported as the message SUCCESS with an empty result.
            CustomAttributeMapInfo mapInfo = new CustomAttributeMapInfo(objectType, objectName, priority);
            Map<String, String> attributes = new HashMap<String, String>();
            attributes.put(attributeName, attributeValue);
            mapInfo.setAttributes(attributes);
            CustomAttributeManager.insertOrUpdateMapping(mapInfo);
            data.getMessageStore().addMessage("SUCCESS");
            builder.QueryBegin();
            builder.QueryComplete();
        } catch (Exception e) {
            LOG.error("SSCE Maintain Cache failed", e);
            data.getMessageStore().addFatalMessage("SSCE Custom Attribute Updation" + e);
            builder.QueryBegin();
            builder.QueryComplete();
        }

    }

    /**
     * This method will add a dashboard to the favorites of the session user.
     */
    private void handleAddToFavoriteForUser(HttpServletRequest req, HttpServletResponse resp, PrintWriter os)
            throws ServletException, IOException {
        LocalServiceConnection conn = new LocalServiceConnection(req);
        IBuilder builder = null;
        QueryData data = null;
        boolean recordInserted = false;
        String recordInsertedStatus = "Failed";
        try {
            data = ServiceManager.createData(req, resp, conn);
            builder = data.getBuilder();
            MetaData[] myMetaData = MetaDataGenerator.generate(new String[] { "Status" }, new int[] { Types.CHAR });
            IDataConsumer consumer = data.getBuilder();
            User user = SessionHandler.getUser(req);
            String fullPath = WebUtil.getParameter(req, "Path");
            String userName = user.getName();
            // Resolves the dashboard's file id from Path for the session user, adds the favorite
            // and reports Successful or Failed in the Status column according to the returned
            // flag.
            long fileID = FileManager.getFileID(fullPath, userName);
            recordInserted = FileManager.addToFavorite(fileID, userName);

            if (recordInserted) {
                recordInsertedStatus = "Successful";
            }
            consumer.QueryBegin();
            consumer.DatasetStart();
            consumer.ProcessMetaData(myMetaData);
            consumer.DataBegin();
            consumer.PrintString(recordInsertedStatus);
            consumer.DataEnd();
            consumer.DatasetEnd();
            consumer.QueryComplete();
        } catch (Exception e) {
            LOG.error("Unable to add to favorite table for User", e);
            data.getMessageStore().addFatalMessage("Unable to add to favorite table for User, " + e);
            builder.QueryBegin();
            builder.QueryComplete();
        }
    }

    /**
     * This method checks whether a dashboard is a favorite of the session user and returns its lock details.
     */
    private void handleCheckInFavoriteForUserAndGetLockedData(HttpServletRequest req, HttpServletResponse resp,
            PrintWriter os) throws ServletException, IOException {
        LocalServiceConnection conn = new LocalServiceConnection(req);
        IBuilder builder = null;
        QueryData data = null;
        String recordExists = "F";
        String recordExistsStatus = "Failed";
        try {
            data = ServiceManager.createData(req, resp, conn);
            builder = data.getBuilder();
            MetaData[] myMetaData = MetaDataGenerator.generate(new String[] { "Name", "LockedUserEmail", "Admin",
                    "LockedUserFullName", "SessionUserFullName", "EnableUnlock", "RecordExists" }, new int[] {
                    Types.CHAR, Types.CHAR, Types.BOOLEAN, Types.CHAR, Types.CHAR, Types.CHAR,
                    Types.CHAR });
            IDataConsumer consumer = data.getBuilder();
            User user = SessionHandler.getUser(req);
            String fullPath = WebUtil.getParameter(req, "Path");
            String userName = user.getName();
            // Combines two answers in one row: who holds a lock on the dashboard or on its web or
            // mobile page, and whether the dashboard is a favorite. Path Proj/Dash.html.cemd gives
            // the three files Proj/Dash.html.cemd, Proj/Dash.html and Proj/Dash_mobile.html.
            long cemdFileID = FileManager.getFileID(fullPath, userName);

            String htmlPath = fullPath.replaceAll(".cemd", "");
            long htmlFileID = FileManager.getFileID(htmlPath, userName);

            String mobilePath = htmlPath.replaceAll(".html", "_mobile.html");
            long mobileFileID = FileManager.getFileID(mobilePath, userName);

            Map<Long, String> fileLockedUsers = FileManager.getUserForLockedFile(cemdFileID, mobileFileID, htmlFileID);

            // Each name is looked up by its file id; an id without an entry in the map yields
            // null.
            String cmedUserName = fileLockedUsers.get(cemdFileID);
            String htmlUserName = fileLockedUsers.get(htmlFileID);
            String mobileUserName = fileLockedUsers.get(mobileFileID);

            boolean adminRole = false;
            adminRole = SystemPermissionManager.hasPermission("*", "delete", user);

            // RecordExists becomes Successful only when findInFavorite returns "T".
            recordExists = FileManager.findInFavorite(cemdFileID, userName);
            if ("T".equals(recordExists)) {
                recordExistsStatus = "Successful";
            }
            consumer.QueryBegin();
            consumer.DatasetStart();
            consumer.ProcessMetaData(myMetaData);
            consumer.DataBegin();

            // The six lock columns come first. With no lock at all, Name is null, the admin flag
            // is filled and EnableUnlock is true; otherwise a dashboard lock takes priority over a
            // web page lock, then a mobile page lock, and only a dashboard lock enables unlocking.
            // RecordExists follows as the seventh column.
            if (cmedUserName == null && htmlUserName == null && mobileUserName == null) {
                consumer.PrintString(null);
                consumer.PrintString("");
                consumer.PrintString(String.valueOf(adminRole));
                consumer.PrintString("");
                consumer.PrintString("");
                consumer.PrintString(String.valueOf(true));
            } else if (cmedUserName != null) {
                printUserDataForLockedFile(cmedUserName, userName, adminRole, consumer, true);
            } else if (htmlUserName != null) {
                printUserDataForLockedFile(htmlUserName, userName, adminRole, consumer, false);
            } else if (mobileUserName != null) {
                printUserDataForLockedFile(mobileUserName, userName, adminRole, consumer, false);
            }

            consumer.PrintString(recordExistsStatus);
            consumer.DataEnd();
            consumer.DatasetEnd();
            consumer.QueryComplete();
        } catch (Exception e) {
            LOG.error("Unable to find in favorite table", e);
            data.getMessageStore().addFatalMessage("Unable to find in favorite table, " + e);
            builder.QueryBegin();
            builder.QueryComplete();
        }

    }

    /**
     * This method will remove a dashboard from the favorites of the session user.
     */
    private void handleDeleteFromFavoriteForUser(HttpServletRequest req, HttpServletResponse resp, PrintWriter os)
            throws ServletException, IOException {
        LocalServiceConnection conn = new LocalServiceConnection(req);
        IBuilder builder = null;
        QueryData data = null;
        boolean recordDeleted = false;
        String recordDeletedStatus = "Failed";
        try {
            data = ServiceManager.createData(req, resp, conn);
            builder = data.getBuilder();
            MetaData[] myMetaData = MetaDataGenerator.generate(new String[] { "RecordDeleted" },
                    new int[] { Types.CHAR });
            IDataConsumer consumer = data.getBuilder();
            User user = SessionHandler.getUser(req);
            String fullPath = WebUtil.getParameter(req, "Path");
            String userName = user.getName();
            // Resolves the file id from Path for the session user, deletes the favorite entry and
            // reports Successful or Failed in RecordDeleted according to the returned flag.
            long fileID = FileManager.getFileID(fullPath, userName);
            recordDeleted = FileManager.deleteFromFavorite(fileID, userName);
            if (recordDeleted) {
                recordDeletedStatus = "Successful";
            }
            consumer.QueryBegin();
            consumer.DatasetStart();
            consumer.ProcessMetaData(myMetaData);
            consumer.DataBegin();
            consumer.PrintString(recordDeletedStatus);
            consumer.DataEnd();
            consumer.DatasetEnd();
            consumer.QueryComplete();
        } catch (Exception e) {
            LOG.error("Unable to delete from favorite table", e);
            data.getMessageStore().addFatalMessage("Unable to delete from favorite table, " + e);
            builder.QueryBegin();
            builder.QueryComplete();
        }
    }

    /**
     * This method will fetch the favorite dashboards of the session user; the list may be empty.
     */
    private void handleGetFavoriteDashboardsForUser(HttpServletRequest req, HttpServletResponse resp, PrintWriter os)
            throws ServletException, IOException {
        LocalServiceConnection conn = new LocalServiceConnection(req);
        IBuilder builder = null;
        QueryData data = null;
        try {
            data = ServiceManager.createData(req, resp, conn);
            builder = data.getBuilder();
            // Same first six columns as handleGetDashboardsForUser without the favorite label and
            // icon; the list is looked up by user name rather than by User.
            MetaData[] myMetaData = MetaDataGenerator.generate(new String[] { "Name", "CreatedBy", "Created",
                    "ModifiedBy", "Modified", "FilePath" }, new int[] { Types.CHAR, Types.CHAR, Types.TIMESTAMP,
                    Types.CHAR, Types.TIMESTAMP, Types.CHAR });
            IDataConsumer consumer = data.getBuilder();
            User user = SessionHandler.getUser(req);
            String userName = user.getName();
            List<DBFileInfo> dbFileInfoList = new ArrayList<DBFileInfo>();
            dbFileInfoList = FileManager.getFavoriteDashboardsForUser(userName);
            consumer.QueryBegin();
            consumer.DatasetStart();
            consumer.ProcessMetaData(myMetaData);
            for (DBFileInfo info : dbFileInfoList) {
                consumer.DataBegin();
                consumer.PrintString(info.getFileName());
                consumer.PrintString(info.getCreatedBy());
                consumer.PrintTimestamp(info.getCreated().getTime());
                consumer.PrintString(info.getModifiedBy());
                consumer.PrintTimestamp(info.getModified().getTime());
                consumer.PrintString(info.getPathAndName());
                consumer.DataEnd();
            }
            consumer.DatasetEnd();
            consumer.QueryComplete();
        } catch (Exception e) {
            LOG.error("Unable to get dashboards for User ", e);
            data.getMessageStore().addFatalMessage("Unable to get dashboards for User, " + e);
            builder.QueryBegin();
            builder.QueryComplete();
        }
    }

    /**
     * This method will fetch the list of property contexts.
     */
    private void handleGetPropertyContext(HttpServletRequest req, HttpServletResponse resp, PrintWriter os)
            throws ServletException, IOException {
        LocalServiceConnection conn = new LocalServiceConnection(req);
        IBuilder builder = null;
        QueryData data = null;
        try {
            data = ServiceManager.createData(req, resp, conn);
            builder = data.getBuilder();
            MetaData[] myMetaData = MetaDataGenerator.generate(new String[] { "ContextName", "ContextId" }, new int[] {
                    Types.CHAR, Types.CHAR });
            IDataConsumer consumer = data.getBuilder();
            List<PropertyContext> propertyContextList = new ArrayList<PropertyContext>();
            // Each context from TemplateManager becomes a row of name and id, both printed as
            // strings.
            propertyContextList = TemplateManager.getPropertyContextList();
            consumer.QueryBegin();
            consumer.DatasetStart();
            consumer.ProcessMetaData(myMetaData);
            for (PropertyContext context : propertyContextList) {
                consumer.DataBegin();
                consumer.PrintString(context.getContextName());
                consumer.PrintString(context.getContextId());
                consumer.DataEnd();
            }
            consumer.DatasetEnd();
            consumer.QueryComplete();
        } catch (Exception e) {
            LOG.error("Unable to get property context ", e);
            data.getMessageStore().addFatalMessage("Unable to get property context, " + e);
            builder.QueryBegin();
            builder.QueryComplete();
        }
    }

    /**
     * This method will fetch the navigation links of the session user's home page.
     */

    private void handleGetNavigationLinksForUser(HttpServletRequest req, HttpServletResponse resp, PrintWriter os) {
        LocalServiceConnection conn = new LocalServiceConnection(req);
        IBuilder builder = null;
        QueryData data = null;

        String navigationItemTreePath = null;

        try {
            data = ServiceManager.createData(req, resp, conn);
            builder = data.getBuilder();

            // Builds the user's home page document and flattens its navigation tree into rows of
            // frame, label, target and a slash-joined path of labels.
            MetaData[] myMetaData = MetaDataGenerator.generate(new String[] { "frame", "label", "target", "Path" },
                    new int[] { Types.CHAR, Types.CHAR, Types.CHAR, Types.CHAR });

            IDataConsumer consumer = data.getBuilder();

            Document profileDoc = XMLHandler.createDocument();
            User user = SessionHandler.getUser(req);
            profileDoc = HomePageBuilder.createHomePage(user, false, true);

            // Only the first NavigationItems element is used; a document without one makes item(0)
            // null, the call throws and the catch reports it.
            int countTopLevlNavItemNode = profileDoc.getElementsByTagName("NavigationItems").item(0).getChildNodes()
                    .getLength(); // Total top-level of navigation item node
            NodeList navigationItemNodes = profileDoc.getElementsByTagName("NavigationItems").item(0).getChildNodes();

            consumer.QueryBegin();
            consumer.DatasetStart();
            consumer.ProcessMetaData(myMetaData);

            for (int i = 0; i < countTopLevlNavItemNode; i++) {
                Node navigationItemNode = navigationItemNodes.item(i);
                // Each top-level node starts its own path with its own label: a node labelled
                // Reports with a child Daily yields rows with paths Reports and Reports/Daily.
                // Every child of NavigationItems must be an element with a label attribute, since
                // getAttributes is null for text nodes.
                navigationItemTreePath = navigationItemNode.getAttributes().getNamedItem("label").getNodeValue();

                // Process top-level navigation item nodes
                processNavItemNode(navigationItemNode, consumer, navigationItemTreePath);

            }
            consumer.DatasetEnd();
            consumer.QueryComplete();
        } catch (Exception e) {
            LOG.error("Unable to get Navigation Links for User ", e);
            data.getMessageStore().addFatalMessage("Unable to get Navigation Links for User, " + e);
            builder.QueryBegin();
            builder.QueryComplete();
        }
    }

    /**
     * Writes the node's row before visiting its children, so rows come out depth-first in document
     * order with each parent ahead of its descendants, and recursion depth equals the nesting
     * depth of the tree. Every visited node must carry frame, label and target attributes; a
     * missing one gives null from getNamedItem and the call throws.
     */
    private void processNavItemNode(Node navigationItemNode, IDataConsumer consumer, String treePath) {
        consumer.DataBegin();
        consumer.PrintString(navigationItemNode.getAttributes().getNamedItem("frame").getNodeValue());
        consumer.PrintString(navigationItemNode.getAttributes().getNamedItem("label").getNodeValue());
        consumer.PrintString(navigationItemNode.getAttributes().getNamedItem("target").getNodeValue());
        consumer.PrintString(treePath);
        consumer.DataEnd();

        // Check if current navigation node has child nodes or not
        if (navigationItemNode.hasChildNodes()) {
            // Children are visited in document order, each getting its own row and, through the
            // recursive call, rows for its own descendants.
            int countChildNodes = navigationItemNode.getChildNodes().getLength();
            NodeList navigationItemNodeChildNodes = navigationItemNode.getChildNodes();

            for (int j = 0; j < countChildNodes; j++) {
                Node navigationItemNodeChildNode = navigationItemNodeChildNodes.item(j);
                // The child's path extends the parent's with /label, so a third-level node reads
                // Reports/Daily/Shift1.
                String treePathChild = treePath + "/"
                        + navigationItemNodeChildNode.getAttributes().getNamedItem("label").getNodeValue();
                processNavItemNode(navigationItemNodeChildNode, consumer, treePathChild); // Recursive Call
            }
        }
    }

    /**
     * Method to implement SSCE Maintain Cache Service. The method saves the incoming content into the temp table.
     */
    private void handleSSCEMaintainCache(HttpServletRequest req, HttpServletResponse resp, PrintWriter os) {
        LocalServiceConnection conn = new LocalServiceConnection(req);
        IBuilder builder = null;
        QueryData data = null;

        try {
            data = ServiceManager.createData(req, resp, conn);
            builder = data.getBuilder();
            // Stores content under ObjectName in the temporary file store with the type SSCE,
            // where handleSSCEGetCache reads it back.
            String objectName = data.getParameters().getParameter("ObjectName");
            String payload = WebUtil.getParameter(req, "Content");
            // Content that parses to a JSON object is unwrapped: its HTML member is URL-decoded as
            // UTF-8 and stored instead. Any other JSON value keeps the raw Content text. Example:
            // {"HTML":"%3Cdiv%3E"} is stored as <div>.
            JsonElement payloadElement = new JsonParser().parse(payload);
            if (payloadElement instanceof JsonObject) {
                JsonObject payloadObject = (JsonObject) payloadElement;
                payload = URLDecoder.decode(payloadObject.get("HTML").getAsString(), "UTF-8");
            }
            // The bytes are encoded as UTF-8, the charset handleSSCEGetCache uses to decode them.
            TempFileManager.create(objectName, payload.getBytes("UTF-8"), "SSCE");
            data.getMessageStore().addMessage("SUCCESS");
            builder.QueryBegin();
            builder.QueryComplete();

        } catch (Exception e) {
            LOG.error("SSCE Maintain Cache failed", e);
            data.getMessageStore().addFatalMessage("SSCE Maintain Cache failed" + e);
            builder.QueryBegin();
            builder.QueryComplete();
        }
    }

    /**
     * The method to get the content stored in the temp table; entries older than 1 hour are cleaned afterwards.
     */
    private void handleSSCEGetCache(HttpServletRequest req, HttpServletResponse resp, PrintWriter os) throws Exception {
        // Writes the stored bytes for ObjectName to the shared writer as UTF-8 text with an HTML
        // content type, then removes the user's SSCE temporary entries older than one hour.
        // Failures are logged and rethrown for service to report.
        String objectName = WebUtil.getParameter(req, "ObjectName");

        try {
            byte[] fileBytes = TempFileManager.get(objectName);
            resp.setContentType("text/html; charset=UTF-8");
            os.write(new String(fileBytes, "UTF-8"));

            // Clean temp entries older than one hour
            Calendar calNow = new GregorianCalendar();
            // GregorianCalendar is lenient by default, so setting HOUR to one less rolls back
            // across a half-day or day boundary: at 0:30 the cutoff becomes 23:30 of the previous
            // day.
            int hour = calNow.get(Calendar.HOUR);
            calNow.set(Calendar.HOUR, hour - 1);
            Timestamp now = new Timestamp(calNow.getTime().getTime());
            // The cleanup is limited to entries of type SSCE for the session user name. It runs
            // after the read, so the entry just returned is among those removed if it is older
            // than an hour.
            String userString = SessionHandler.getUsername(req);
            TempFileManager.cleanTempFileTableByTimeTypeAndName(now, "SSCE", userString);

        } catch (Exception e) {
            LOG.error("SSCE Get Cache failed", e);
            throw e;
        }
    }

    /**
     * Redirects to the help topic for this page; a Key request parameter overrides the default
     * topic, as handled in the shared handleUI5AppHelp.
     */
    private void handleSSCEHelp(HttpServletRequest request, HttpServletResponse response) throws Exception, IOException {
        handleUI5AppHelp(request, response, "ssce_home_page");
    }

    /**
     * Same as handleSSCEHelp with its own default topic key.
     */
    private void handleRPCoHelp(HttpServletRequest request, HttpServletResponse response) throws Exception, IOException {
        handleUI5AppHelp(request, response, "rpco-HomePage");
    }

    /**
     * Passes a fixed documentation base string to the four-argument overload, which hands it to
     * HelpLinkManager.getLink with the topic key.
     */
    private void handlePEHelp(HttpServletRequest request, HttpServletResponse response) throws Exception, IOException {
        handleUI5AppHelp(request, response, "ema-PEMain", "http://help.sap.com/saphelp_mii151sp03/helpdata");
    }

    /**
     * Same as handlePEHelp with the KPI management topic as the default key.
     */
    private void handleKPIManagementHelp(HttpServletRequest request, HttpServletResponse response) throws Exception, IOException {
        handleUI5AppHelp(request, response, "ema-KPIMain", "http://help.sap.com/saphelp_mii151sp03/helpdata");
    }

    /**
     * Redirects to the context sensitive help link for the desired help topic.
     */
    private void handleUI5AppHelp(HttpServletRequest request, HttpServletResponse response, String key,
            String versionString) throws Exception, IOException {

        // The user's locale language selects the help language. The topic is the Key parameter
        // when given and the page's default key otherwise; HelpLinkManager.getLink with the
        // version string builds the target for sendRedirect. Exceptions are rethrown unchanged, so
        // a failed lookup reaches service's error handling.
        User user = SessionHandler.getUser(request);
        String userLanguage = user.getLocale().getLanguage();

        String navLink = WebUtil.getParameter(request, "Key");

        String helpLink = null;
        String nvgHelpLink = null;

        if (navLink != null) {
            nvgHelpLink = navLink;
            try {
                helpLink = HelpLinkManager.getLink(nvgHelpLink, userLanguage, versionString);
                response.sendRedirect(helpLink);
            } catch (Exception e) {
                throw e;
            }
        } else {
            nvgHelpLink = key;
            try {
                helpLink = HelpLinkManager.getLink(nvgHelpLink, userLanguage, versionString);
                response.sendRedirect(helpLink);
            } catch (Exception e) {
                throw e;
            }
        }
    }

    /**
     * Identical to the four-argument overload except that getLink is called without a version
     * string.
     */
    private void handleUI5AppHelp(HttpServletRequest request, HttpServletResponse response, String key)
            throws Exception, IOException {

        User user = SessionHandler.getUser(request);
        String userLanguage = user.getLocale().getLanguage();

        String navLink = WebUtil.getParameter(request, "Key");

        String helpLink = null;
        String nvgHelpLink = null;

        if (navLink != null) {
            nvgHelpLink = navLink;
            try {
                helpLink = HelpLinkManager.getLink(nvgHelpLink, userLanguage);
                response.sendRedirect(helpLink);
            } catch (Exception e) {
                throw e;
            }
        } else {
            nvgHelpLink = key;
            try {
                helpLink = HelpLinkManager.getLink(nvgHelpLink, userLanguage);
                response.sendRedirect(helpLink);
            } catch (Exception e) {
                throw e;
            }
        }
    }

    /**
     * This function is used to get existing dashboard names for the selected cemd file, and its web and mobile files.
     */
    private void handleDashboardExists(HttpServletRequest request, HttpServletResponse response, PrintWriter os)
            throws SQLException {
        LocalServiceConnection conn = new LocalServiceConnection(request);
        IBuilder builder = null;
        QueryData data = null;

        try {
            // Checks the dashboard file named by ObjectName and the two page files derived from
            // it. The message store gets "1" if any of the three exists and "0" otherwise, and one
            // row carries the existing names with null for those not found.
            data = ServiceManager.createData(request, response, conn);
            builder = data.getBuilder();

            String exisitingCemdFilename = null;
            String existingWebFilename = null;
            String existingMobileFilename = null;

            String dashboardName = WebUtil.getParameter(request, "ObjectName");

            if (dashboardName != null) {
                if (FileManager.exists(dashboardName)) {
                    exisitingCemdFilename = dashboardName;
                }
                // The derived names strip the last extension twice: Proj/Dash.html.cemd gives the
                // web page Proj/Dash.html, then Proj/Dash plus _mobile plus .html gives
                // Proj/Dash_mobile.html. The name needs a dot at each step; without one substring
                // throws and the catch reports the failure.
                dashboardName = dashboardName.substring(0, dashboardName.lastIndexOf("."));
                if (FileManager.exists(dashboardName)) {
                    existingWebFilename = dashboardName;
                }
                dashboardName = dashboardName.substring(0, dashboardName.lastIndexOf("."))
                        + "_mobile"
                        + dashboardName.substring(dashboardName.lastIndexOf("."), dashboardName.length());
                if (FileManager.exists(dashboardName)) {
                    existingMobileFilename = dashboardName;
                }
            }

            if ((exisitingCemdFilename == null && existingWebFilename == null && existingMobileFilename == null)) {
                data.getMessageStore().addMessage("0");
            } else {
                data.getMessageStore().addMessage("1");
            }

            MetaData[] myMetaData = MetaDataGenerator.generate(new String[] { "ExistingCemdFileName",
                    "ExistingWebFileName", "ExistingMobileFileName" }, new int[] { Types.VARCHAR, Types.VARCHAR,
                    Types.VARCHAR });

            builder.QueryBegin();
            builder.DatasetStart();
            builder.ProcessMetaData(myMetaData);

            builder.DataBegin();
            builder.PrintString(exisitingCemdFilename);
            builder.PrintString(existingWebFilename);
            builder.PrintString(existingMobileFilename);
            builder.DataEnd();

            builder.DatasetEnd();
            builder.QueryComplete();
        } catch (Exception e) {
            LOG.error("Exists Check Failed", e);
            data.getMessageStore().addFatalMessage("Exists Check Failed" + e);
            builder.QueryBegin();
            builder.QueryComplete();
        }
    }

    /**
     * This function is used to get details of file which is locked by some user
     */

    private void handleGetUserForLockedFile(HttpServletRequest req, HttpServletResponse resp, PrintWriter os)
            throws SQLException {
        LocalServiceConnection conn = new LocalServiceConnection(req);
        IBuilder builder = null;
        QueryData data = null;
        try {
            data = ServiceManager.createData(req, resp, conn);
            builder = data.getBuilder();
            // Finds who holds a lock on the dashboard at FilePath or on its web or mobile page and
            // returns one row of six columns.
            MetaData[] myMetaData = MetaDataGenerator.generate(new String[] { "Name", "LockedUserEmail", "Admin",
                    "LockedUserFullName", "SessionUserFullName", "EnableUnlock" }, new int[] { Types.CHAR,
                    Types.CHAR, Types.BOOLEAN, Types.CHAR, Types.CHAR, Types.BOOLEAN });
            IDataConsumer consumer = data.getBuilder();
            User user = SessionHandler.getUser(req);
            String userName = user.getName();
            String path = WebUtil.getParameter(req, "FilePath");

            boolean adminRole = false;
            long cemdFileID = FileManager.getFileID(path, userName);

            // The web page path drops .cemd and the mobile path inserts _mobile before .html:
            // Proj/Dash.html.cemd gives Proj/Dash.html and Proj/Dash_mobile.html.
            String htmlPath = path.replaceAll(".cemd", "");
            long htmlFileID = FileManager.getFileID(htmlPath, userName);

            String mobilePath = htmlPath.replaceAll(".html", "_mobile.html");
            long mobileFileID = FileManager.getFileID(mobilePath, userName);

            // The ids are passed in the order dashboard, mobile, web, and each name is then read
            // from the returned map by its own id.
            Map<Long, String> fileLockedUsers = FileManager.getUserForLockedFile(cemdFileID, mobileFileID, htmlFileID);

            String cmedUserName = fileLockedUsers.get(cemdFileID);
            String htmlUserName = fileLockedUsers.get(htmlFileID);
            String mobileUserName = fileLockedUsers.get(mobileFileID);

            adminRole = SystemPermissionManager.hasPermission("*", "delete", user);
            consumer.QueryBegin();
            consumer.DatasetStart();
            consumer.ProcessMetaData(myMetaData);

            consumer.DataBegin();

            // A dashboard lock wins over a web page lock, which wins over a mobile page lock;
            // EnableUnlock is true only for a dashboard lock or when nothing is locked.
            if (cmedUserName == null && htmlUserName == null && mobileUserName == null) {
                consumer.PrintString(null);
                consumer.PrintString("");
                consumer.PrintString(String.valueOf(adminRole));
                consumer.PrintString("");
                consumer.PrintString("");
                consumer.PrintString(String.valueOf(true));
            } else if (cmedUserName != null) {
                printUserDataForLockedFile(cmedUserName, userName, adminRole, consumer, true);
            } else if (htmlUserName != null) {
                printUserDataForLockedFile(htmlUserName, userName, adminRole, consumer, false);
            } else if (mobileUserName != null) {
                printUserDataForLockedFile(mobileUserName, userName, adminRole, consumer, false);
            }

            consumer.DataEnd();
            consumer.DatasetEnd();
            consumer.QueryComplete();
        } catch (Exception e) {
            LOG.error("Unable to find file locked by user ", e);
            data.getMessageStore().addFatalMessage("Unable to find file locked by user, " + e);
            builder.QueryBegin();
            builder.QueryComplete();
        }
    }

    /**
     * Prints exactly six columns in the order the lock metadata declares: the locked user's name,
     * their EmailAddress1 attribute, the admin flag, their FullName, the session user's FullName
     * and the unlock flag. The attribute maps come from UMEManager; an absent attribute prints
     * null.
     */
    private static void printUserDataForLockedFile(String lockedUserName, String sessionUserName, boolean adminRole,
            IDataConsumer consumer, boolean enableUnlock) {
        Map lockedUserAttribute = UMEManager.getInstance().getUserAttributes(lockedUserName);
        Map SessionUserAttribute = UMEManager.getInstance().getUserAttributes(sessionUserName);
        consumer.PrintString(lockedUserName);
        consumer.PrintString((String) lockedUserAttribute.get("EmailAddress1"));
        consumer.PrintString(String.valueOf(adminRole));
        consumer.PrintString((String) lockedUserAttribute.get("FullName"));
        consumer.PrintString((String) SessionUserAttribute.get("FullName"));
        consumer.PrintString(String.valueOf(enableUnlock));
    }

    /**
     * This method is used to acquire the lock of a file. Exceptions are logged and reported in the response.
     */
    private void handleAcquireLockForFile(HttpServletRequest req, HttpServletResponse resp, PrintWriter os)
            throws SQLException {
        LocalServiceConnection conn = new LocalServiceConnection(req);
        IBuilder builder = null;
        QueryData data = null;
        try {
            data = ServiceManager.createData(req, resp, conn);
            builder = data.getBuilder();
            IDataConsumer consumer = data.getBuilder();
            User user = SessionHandler.getUser(req);
            String userName = user.getName();
            String path = WebUtil.getParameter(req, "FilePath");
            // Looks up the file id of FilePath for the session user and creates or refreshes that
            // user's lock on it; the integer from insertOrUpdateFileLock is returned unchanged in
            // the Value column.
            long fileID = FileManager.getFileID(path, userName);
            int res = FileManager.insertOrUpdateFileLock(fileID, userName);
            MetaData[] myMetaData = MetaDataGenerator.generate(new String[] { "Value" }, new int[] { Types.INTEGER });

            consumer.QueryBegin();
            consumer.DatasetStart();
            consumer.ProcessMetaData(myMetaData);

            consumer.DataBegin();
            consumer.PrintInteger(res);
            consumer.DataEnd();

            consumer.DatasetEnd();
            consumer.QueryComplete();
        } catch (Exception e) {
            LOG.error("Unable to acquire the lock ", e);
            data.getMessageStore().addFatalMessage("Unable to acquire the lock, " + e);
            builder.QueryBegin();
            builder.QueryComplete();
        }
    }

    /**
     * This method is used to release the locks of the ';'-separated files.
     */
    private void handleReleaseLockForFile(HttpServletRequest req, HttpServletResponse resp, PrintWriter os)
            throws SQLException {
        LocalServiceConnection conn = new LocalServiceConnection(req);
        IBuilder builder = null;
        QueryData data = null;
        try {
            data = ServiceManager.createData(req, resp, conn);
            builder = data.getBuilder();
            MetaData[] myMetaData = MetaDataGenerator.generate(new String[] { "Value" }, new int[] { Types.INTEGER });
            IDataConsumer consumer = data.getBuilder();
            User user = SessionHandler.getUser(req);
            String userName = user.getName();
            String path = WebUtil.getParameter(req, "FilePath");
            // FilePath may list several files separated by ;. StringTokenizer skips empty tokens,
            // so A/x.cemd;;A/x.html yields two paths and two ids, and all locks are released in a
            // single call with the id list.
            StringTokenizer tokenizer = new StringTokenizer(path, ";");
            List<Long> fileIdList = new ArrayList<Long>();
            while (tokenizer.hasMoreElements()) {
                String fullFilePath = (String) tokenizer.nextElement();
                long fileID = FileManager.getFileID(fullFilePath, userName);
                fileIdList.add(fileID);
            }
            // The integer from releaseFileLockedBy goes into the Value column as returned.
            int result = FileManager.releaseFileLockedBy(fileIdList);

            consumer.QueryBegin();
            consumer.DatasetStart();
            consumer.ProcessMetaData(myMetaData);

            consumer.DataBegin();
            consumer.PrintInteger(result);
            consumer.DataEnd();

            consumer.DatasetEnd();
            consumer.QueryComplete();
        } catch (Exception e) {
            LOG.error("Unable to release lock from the file ", e);
            data.getMessageStore().addFatalMessage("Unable to release lock from the file, " + e);
            builder.QueryBegin();
            builder.QueryComplete();
        }
    }

    /**
     * This method is used to get Alerts for a User, their follow-up actions and comments, or to update comments.
     */

    private void handleGetAlerts(HttpServletRequest req, HttpServletResponse resp, PrintWriter os) throws SQLException {
        LocalServiceConnection conn = new LocalServiceConnection(req);
        IBuilder builder = null;
        QueryData data = null;
        MetaData[] myMetaData;
        // The service parameter selects one of four operations: Alerts lists the user's open
        // alerts, getFollowUpActions and getComments read one alert by Id, and updateComments
        // appends a note to that alert's remarks.
        String seviceName = WebUtil.getParameter(req, "service");
        try {
            data = ServiceManager.createData(req, resp, conn);
            builder = data.getBuilder();
            myMetaData = null;

            if (seviceName.equalsIgnoreCase("Alerts")) {
                myMetaData = MetaDataGenerator.generate(new String[] { "ID", "Severity", "Status", "FileName",
                        "ShortText", "LongText", "RaisedOn", "LastChangedOn" }, new int[] { Types.CHAR,
                        Types.CHAR, Types.CHAR, Types.CHAR, Types.CHAR, Types.CHAR, Types.DATE,
                Types.DATE });
            } else if (seviceName.equalsIgnoreCase("getFollowUpActions")) {
                myMetaData = MetaDataGenerator.generate(new String[] { "Name", "URL" }, new int[] { Types.CHAR,
                Types.CHAR });
            } else if (seviceName.equalsIgnoreCase("getComments")) {
                myMetaData = MetaDataGenerator.generate(new String[] { "Remarks" }, new int[] { Types.CHAR });
            } else if (seviceName.equalsIgnoreCase("updateComments")) {
                myMetaData = MetaDataGenerator.generate(new String[] { "Remarks" }, new int[] { Types.CHAR });
            }

            User user = SessionHandler.getUser(req);

            // The metadata is chosen first, then AlertUtils.checkUserAuthorization must pass for
            // GetAlerts before anything is read or written; otherwise an INSUFFICIENT_PERMISSION
            // fatal message ends the call with an empty result.
            if (!AlertUtils.checkUserAuthorization(data, "GetAlerts")) {
                String msg = LocalizationManager.getErrorMessage("INSUFFICIENT_PERMISSION");
                data.getMessageStore().addFatalMessage(msg);
                builder.QueryBegin();
                builder.QueryComplete();
                return;
            }

			if (seviceName.equalsIgnoreCase("Alerts")) {
                builder.QueryBegin();
                builder.DatasetStart();
                builder.ProcessMetaData(myMetaData);

				List<AlertWatchListObject> listOfAlerts = AlertManager.getOpenAlertsForUser(user, null, false);
				// A null alert list produces a dataset without rows.
				if (listOfAlerts != null) {
					for (AlertWatchListObject alert : listOfAlerts) {
						builder.DataBegin();
						builder.PrintString(Long.toString(alert.getAlertId()));
						// Severity and status codes are turned into display names through their
						// enums.
						builder.PrintString(AlertSeverity.getEnumValue(alert.getSeverity()).getName());
						builder.PrintString(AlertStatus.getEnumValue(alert.getStatus()).getName());
						if (alert.getFullPath() != null) {
							// FileName keeps only the segment after the last slash:
							// Plant/Alerts/Overheat gives Overheat, and a path without a slash is
							// kept whole because lastIndexOf returns -1.
							builder.PrintString(alert.getFullPath().substring(
									alert.getFullPath().lastIndexOf("/") + 1));
						} else {
							builder.PrintString("");
						}

						if (alert.getShortText() != null) {
							builder.PrintString(alert.getShortText());
						} else {
							builder.PrintString("");
						}
						if (alert.getLongText() != null) {
							builder.PrintString(alert.getLongText());
						} else {
							builder.PrintString("");
						}
						// Missing texts and timestamps print as empty strings so that no value is
						// skipped within a row.
						if (alert.getRaisedOn() != null) {
							builder.PrintTimestamp(alert.getRaisedOn().getTime());
						} else {
							builder.PrintString("");
						}
						if (alert.getLastActionOn() != null) {
							builder.PrintTimestamp(alert.getLastActionOn().getTime());
						} else {
							builder.PrintString("");
						}
						if (alert.getRemarks() != null) {
							builder.PrintString(alert.getRemarks().toString());
						} else {
							builder.PrintString("");
						}

						builder.DataEnd();
					}
				}
			} else if (seviceName.equalsIgnoreCase("getFollowUpActions")) {
				builder.QueryBegin();
				builder.DatasetStart();
                builder.ProcessMetaData(myMetaData);

				// Id is parsed with Long.parseLong; a missing or non-numeric value throws and the
				// catch reports it.
				long alertId = Long.parseLong(WebUtil.getParameter(req, "Id"));
				AlertWatchListObject alertDetails = AlertManager.getFollowupActionDetailsForAlert(alertId);
				Map<String, String> followUpActions = alertDetails.getFollowUpActions();
				if (alertDetails != null && followUpActions.size() > 0) {
					// Each follow-up action becomes a row of name and URL in the map's key
					// iteration order.
					Set<String> keySet = followUpActions.keySet();
					Iterator<String> iterator = keySet.iterator();
					while (iterator.hasNext()) {
						builder.DataBegin();
						String key = iterator.next();
						builder.PrintString(key);
						builder.PrintString(followUpActions.get(key));
						builder.DataEnd();
					}
				}

			} else if (seviceName.equalsIgnoreCase("getComments")) {
				builder.QueryBegin();
				builder.DatasetStart();
				builder.ProcessMetaData(myMetaData);
				long alertId = Long.parseLong(WebUtil.getParameter(req, "Id"));
				AlertWatchListObject alertDetails = AlertManager.getCommentsForAlert(alertId);
				String remarks;
				// A null result produces no row; otherwise one Remarks row is written, empty when
				// the alert has no remarks.
				if (alertDetails != null) {
					builder.DataBegin();
					if (alertDetails.getRemarks() != null) {
						// Remarks are stored as bytes and decoded as UTF-8, the encoding
						// updateComments uses when writing them.
						remarks = new String(alertDetails.getRemarks(), "UTF-8");
						builder.PrintString(remarks);
					} else {
						builder.PrintString("");
					}
					builder.DataEnd();
				}
			} else if (seviceName.equalsIgnoreCase("updateComments")) {
				long alertId = Long.parseLong(WebUtil.getParameter(req, "Id"));
				String remarks = WebUtil.getParameter(req, "Remarks");
				AlertWatchListObject alertDetails = AlertManager.getCommentsForAlert(alertId);
				Calendar calDef = Calendar.getInstance();
				// The note's timestamp uses the user's locale with medium date and time styles,
				// followed by the short, non-daylight display name of the calendar's time zone.
				DateFormat dfDef = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, user.getLocale());
				dfDef.setCalendar(calDef);
				Date currentDate = new Date();
				String newCurrentTime = dfDef.format(currentDate) + " "
						+ dfDef.getTimeZone().getDisplayName(false, 0, user.getLocale());
				byte[] doc = alertDetails.getRemarks();
				Document doc1;
				// Empty remarks start a new Notes root holding the first Note; existing remarks
				// are parsed and the Note is appended to the document's first child, which is
				// taken to be that root. Each Note records the user name, the timestamp and the
				// Remarks text, giving <Notes><Note User=".." Date="..">text</Note></Notes>.
				if (doc == null || doc.length == 0) {
					doc1 = XMLHandler.createDocument();
					Element notes = doc1.createElement("Notes");
					doc1.appendChild(notes);
					Element note = doc1.createElement("Note");
					note.setAttribute("User", user.getName());
					note.setAttribute("Date", newCurrentTime);
					note.setTextContent(remarks);
					notes.appendChild(note);
					doc = XMLHandler.outputXMLDoc(doc1).getBytes("UTF-8");
				} else {
					doc1 = XMLHandler.createDocument(doc);
					Element note = doc1.createElement("Note");
					note.setAttribute("User", user.getName());
					note.setAttribute("Date", newCurrentTime);
					note.setTextContent(remarks);
					Node notes = doc1.getFirstChild();
					notes.appendChild(note);
					doc = XMLHandler.outputXMLDoc(doc1).getBytes("UTF-8");
				}
				// Remarks are saved before any output starts, so a save failure is left to the
				// catch; success is then reported as Successful in the Remarks column.
				AlertManager.updateAlertRemarks(alertId, doc, user.getName());
				builder.QueryBegin();
				builder.DatasetStart();
	            builder.ProcessMetaData(myMetaData);

				builder.DataBegin();
				builder.PrintString("Successful");
				builder.DataEnd();
			}
			// DatasetEnd and QueryComplete close whichever branch ran.
			builder.DatasetEnd();
			builder.QueryComplete();

        } catch (Exception e) {
            // This catch does not log; it stores only the localized message as fatal and emits an
            // empty result.
            data.getMessageStore().addFatalMessage(e.getLocalizedMessage());
            data.getBuilder().QueryBegin();
            data.getBuilder().QueryComplete();
        }

    }

    /**
     * this function is used to get the SSCE extensions and whether the session user may read them
     */
    private void handleGetExtensions(HttpServletRequest req, HttpServletResponse resp, PrintWriter os)
            throws ServletException, IOException {
        LocalServiceConnection conn = new LocalServiceConnection(req);
        IBuilder builder = null;
        QueryData data = null;
        try {
            data = ServiceManager.createData(req, resp, conn);
            builder = data.getBuilder();
            // Lists each extension returned by getAllExtensions with name, path and an
            // IsAuthorised flag for the session user.
            MetaData[] myMetaData = MetaDataGenerator.generate(new String[] { "ExtensionName", "ExtensionPath",
                    "IsAuthorised" }, new int[] { Types.CHAR, Types.CHAR, Types.CHAR });

            User user = SessionHandler.getUser(req);

            List<String> userRolesList = new ArrayList<String>();
            // A failure to read the user's roles is logged and an error response is also written
            // straight to the writer; the listing then continues with an empty role list, so only
            // extensions without reader roles are marked authorised.
            try {
                String[] roleArray = UMEManager.getInstance().getRolesForUser(user.getName());
                userRolesList = Arrays.asList(roleArray);
            } catch (Exception e) {
                LOG.error("Error while getting roles for user " + user.getName(), e);
                os.print(CatalogUtil.buildErrorResponse(e.getLocalizedMessage()));
            }

            IDataConsumer consumer = data.getBuilder();
            List<SSCEExtnPropertyInfo> extesnionList = new ArrayList<SSCEExtnPropertyInfo>();
            extesnionList = SSCEExtensionManager.getAllExtensions();
            consumer.QueryBegin();
            consumer.DatasetStart();
            consumer.ProcessMetaData(myMetaData);
            for (SSCEExtnPropertyInfo extension : extesnionList) {
                consumer.DataBegin();
                consumer.PrintString(extension.getName());
                consumer.PrintString(extension.getPath());
                // An extension with reader roles is authorised when the user holds any of them.
                // Roles are split on commas and compared exactly, so Admin,Operator matches a user
                // role Operator while "Admin, Operator" with a space does not. Extensions without
                // reader roles are marked true.
                if (extension.getReaderRoles() != null && extension.getReaderRoles() != "") {
                    List<String> extensionRolesList = new ArrayList<String>();
                    extensionRolesList = Arrays.asList(extension.getReaderRoles().split(","));
                    boolean hasPermission = checkSSCERoles(userRolesList, extensionRolesList);
                    if (hasPermission) {
                        consumer.PrintString("true");
                    } else {
                        consumer.PrintString("false");
                    }
                } else {
                    consumer.PrintString("true");
                }

                consumer.DataEnd();
            }
            consumer.DatasetEnd();
            consumer.QueryComplete();
        } catch (Exception e) {
            LOG.error("Unable to get Extensions ", e);
            data.getMessageStore().addFatalMessage("Unable to Extensions, " + e);
            builder.QueryBegin();
            builder.QueryComplete();
        }
    }

    /**
     * ObjectName is required except for the getPICAnalysisRegularParam operation. Operation,
     * QueryTemplate and the response are passed to CECatalogUtil.loadStructuralParameters, and its
     * failures are stored as fatal messages.
     */
    private void handleGetStructuralParameterData(HttpServletRequest req, HttpServletResponse resp, PrintWriter os) {

        String objectName = WebUtil.getParameter(req, "ObjectName");
        String operation = WebUtil.getParameter(req, "Operation");
        String queryTemplate = WebUtil.getParameter(req, "QueryTemplate");
        User user = SessionHandler.getUser(req);
        QueryData data = new QueryData(req, resp, new InputParams(req), new LocalServiceConnection(req));
        if (StringUtil.isNullOrEmpty(objectName) && (!operation.equalsIgnoreCase("getPICAnalysisRegularParam"))) {
            data.getMessageStore().addFatalMessage((new LHException("MISSING_REQ_PARAMS")).getMessage());
            CECatalogUtil.writeMessageResponse(data);
            return;
        }
        try {
            CECatalogUtil.loadStructuralParameters(objectName, operation, data, user, queryTemplate, resp);
        } catch (Exception e) {
            data.getMessageStore().addFatalMessage(e.getMessage());
            CECatalogUtil.writeMessageResponse(data);
        }

    }

    /**
     * Returns true at the first user role found in the extension's list and false for an empty
     * user role list. The cost is the user role count times the extension list length, since
     * List.contains scans linearly.
     */
    private boolean checkSSCERoles(List<String> userRolesList, List<String> extensionRolesList) {
        boolean hasAccess = false;
        for (String userRole : userRolesList) {
            if (extensionRolesList.contains(userRole)) {
                hasAccess = true;
                break;
            }
        }
        return hasAccess;
    }

    /**
     * Writes the MDO definition at Path as JSON when the Content-Type parameter is text/json;
     * other values, or an empty Path, write nothing from here. checkFileSystemReader and
     * loadDefinition run before the content type is examined, and their exceptions propagate to
     * service.
     */
    private void handleGetMDOAttributes(HttpServletRequest req, HttpServletResponse resp, PrintWriter os)
            throws Exception {
        User user = SessionHandler.getUser(req);
        String fullPath = WebUtil.getParameter(req, "Path");

        if (!StringUtil.isNullOrEmpty(fullPath)) {
            UserSecurityHelper.checkFileSystemReader(user);
            MDODefinition definition = MDOManager.loadDefinition(fullPath, user);
            String contentType = WebUtil.getParameter(req, "Content-Type");
            if (null != contentType && contentType.equalsIgnoreCase("text/json")) {
                resp.setContentType("application/json");
                resp.addHeader("Content-disposition", "inline;filename=MDO.json");
                OutputStream stream = resp.getOutputStream();

                // A separate buffered UTF-8 writer over the response stream carries the JSON;
                // closing it also closes the wrapped streams down to the response output stream.
                PrintWriter pw = new PrintWriter(new OutputStreamWriter(new BufferedOutputStream(stream), "UTF-8"));
                pw.println(populateEntityDetail(definition));
                pw.flush();
                pw.close();
            }
        }

    }

    /**
     * Gson looks up the adapter by the object's runtime class, so JSONMDOAttributeSerializer
     * applies when the definition is a RuntimeMDODefinition and reflective serialization
     * otherwise. serializeNulls keeps null fields in the output as JSON null.
     */
    private String populateEntityDetail(MDODefinition definition) {
        GsonBuilder gsonb = new GsonBuilder();
        gsonb.registerTypeAdapter(RuntimeMDODefinition.class, new JSONMDOAttributeSerializer());
        Gson gson = gsonb.serializeNulls().create();
        return gson.toJson(definition);
    }

    /**
     * A Content-Type parameter of raw/xmii switches the response content type before
     * CECatalogUtil.getColumnsSettingForSDI runs. Exceptions are only printed to standard error,
     * so the caller receives whatever was written before the failure.
     */
    private void handleGetColumnSettingsForSDI(HttpServletRequest req, HttpServletResponse resp, PrintWriter os) {
        String objectName = WebUtil.getParameter(req, "ObjectName");
        String path = WebUtil.getParameter(req, "Path");
        String contentType = WebUtil.getParameter(req, "Content-Type");

        if (contentType != null && contentType.equalsIgnoreCase("raw/xmii"))
            resp.setContentType("raw/xmii");

        User user = SessionHandler.getUser(req);
        QueryData data = new QueryData(req, resp, new InputParams(req), new LocalServiceConnection(req));

        try {
            CECatalogUtil.getColumnsSettingForSDI(path, objectName, data, user);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Null Folder and Mask become empty strings before CECatalogUtil.getFilesInFolder runs;
     * raw/xmii in Content-Type switches the response content type as in the neighbouring SDI
     * handlers.
     */
    private void handleGetFolderAndFiles(HttpServletRequest req, HttpServletResponse resp, PrintWriter os){

        String sFolder = WebUtil.getParameter(req, "Folder");
        String sMask = WebUtil.getParameter(req, "Mask");
        String contentType = WebUtil.getParameter(req, "Content-Type");

        if (contentType != null && contentType.equalsIgnoreCase("raw/xmii"))
            resp.setContentType("raw/xmii");

        User user = SessionHandler.getUser(req);
        QueryData data = new QueryData(req, resp, new InputParams(req), new LocalServiceConnection(req));

        if (sFolder == null) {
            sFolder = "";
        }

        if (sMask == null) {
            sMask = "";
        }

        // Lower-casing with Locale.ENGLISH keeps mask matching independent of the server locale;
        // under a Turkish default locale DISPLAY would otherwise become dısplay with a dotless i.
        sMask = sMask.toLowerCase(Locale.ENGLISH);

        try {
            CECatalogUtil.getFilesInFolder(sFolder, sMask, data, user,resp);
        } catch (Exception e) {
            data.getMessageStore().addFatalMessage(e.getMessage());
            CECatalogUtil.writeMessageResponse(data);
        }

    }

    /**
     * QueryTemplate names the template to run and is required; the request and response are passed
     * on to CECatalogUtil.executeQueryTemplate, and its failures are written as plain messages.
     */
    private void handleExecuteQueryForSDI(HttpServletRequest req, HttpServletResponse resp, PrintWriter os) {
        String objectName = WebUtil.getParameter(req, "QueryTemplate");
        String contentType = WebUtil.getParameter(req, "Content-Type");

        if (contentType != null && contentType.equalsIgnoreCase("raw/xmii"))
            resp.setContentType("raw/xmii");

        User user = SessionHandler.getUser(req);
        QueryData data = new QueryData(req, resp, new InputParams(req), new LocalServiceConnection(req));

        if (StringUtil.isNullOrEmpty(objectName)) {
            data.getMessageStore().addFatalMessage((new LHException("MISSING_REQ_PARAMS")).getMessage());
            CECatalogUtil.writeMessageResponse(data);
            return;
        }

        try {
        	CECatalogUtil.executeQueryTemplate(objectName, data, user, resp, req);
        } catch (Exception e) {
            data.getMessageStore().addMessage(e.getMessage());
            CECatalogUtil.writeMessageResponse(data);
        }

    }

    /**
     * Computes one unit of measure per selected tag category. Categories, current UoMs,
     * intermediate flags and cost flags arrive as parallel comma-separated lists aligned by
     * position, and the selected nodes are resolved once before the loop.
     */
    private void handleGetPICAnalysisUoM(HttpServletRequest req, HttpServletResponse resp, PrintWriter os) {
        QueryData data = new QueryData(req, resp, new InputParams(req), new LocalServiceConnection(req));
        User user = SessionHandler.getUser(req);
        boolean isPIMSuperAdmin = ETCManager.isPIMSuperAdmin();
        Set<String> userGroupNames = user.getGroups();
        IBuilder myBuilder = data.getBuilder();
        String selectedCategoryExpr = WebUtil.getParameter(req, "selectedTagCategory");
        String scopePropertyExpr = WebUtil.getParameter(req, "scopePropertyExpression");
        String currentUoMExpr = WebUtil.getParameter(req, "currentUoM");
        String currentIntermediateExpr = WebUtil.getParameter(req, "selectedTagCategoryIntermediate");

        // Get Real UoM for Selected Nodes search query
        String drillDownType = WebUtil.getParameter(req, "DrillDownType");
        String selectedNodeCategory = WebUtil.getParameter(req, "SelectedGroupCategories");
        String propertyExpression = WebUtil.getParameter(req, "NodeSelectionExpression");
        String selectedPICNodes = WebUtil.getParameter(req, "selectedNodes");
        String toSelectedCatCost = WebUtil.getParameter(req, "SelectedTagCategoryCostCalculates");

        String selectNodeExpr = "";
        List<String> selectedNodes = new ArrayList<String>();

        try {
            selectNodeExpr = PICAnalysisUtil.replaceExprByNodeAliasAddCategory(propertyExpression);
            selectedNodes = PICAnalysisUtil.getSelectedNodes(isPIMSuperAdmin, drillDownType, selectedNodeCategory,
                    propertyExpression, selectedPICNodes, selectNodeExpr, userGroupNames);

            MetaData[] metaData = MetaDataGenerator.generate(new String[] { "UoM" }, new int[] { Types.CHAR });
            myBuilder.QueryBegin();
            myBuilder.DatasetStart();
            myBuilder.ProcessMetaData(metaData);

            int index = 0;
            // Example: selectedTagCategory Energy,Water with currentUoM kWh starts Energy at kWh
            // and Water at Default; missing positions in the intermediate and cost lists default
            // to false. String.split always returns at least one element, so the index bound
            // decides, and each of these lists must be present or trim throws.
            for (String selectedCategory : selectedCategoryExpr.trim().split(",")) {
                myBuilder.DataBegin();
                String resultUoM = "Default";
                String currentIntermediate = "false";
                String currentCost = "false";
                if ((currentUoMExpr.trim().split(",").length > 0) && (index < currentUoMExpr.trim().split(",").length)) {
                    resultUoM = currentUoMExpr.trim().split(",")[index];
                }
                if ((currentIntermediateExpr.trim().split(",").length > 0) && (index < currentIntermediateExpr.trim().split(",").length)) {
                    currentIntermediate = currentIntermediateExpr.trim().split(",")[index];
                }
                if ((toSelectedCatCost.trim().split(",").length > 0) && (index < toSelectedCatCost.trim().split(",").length)) {
                    currentCost = toSelectedCatCost.trim().split(",")[index];
                }
                // The printed value is the result of getRealUoMForTagCategory for the starting
                // UoM, the selected nodes and the per-position flags.
                resultUoM = PICAnalysisUtil.getRealUoMForTagCategory(resultUoM, selectedNodes, selectedCategory, currentIntermediate,
                        scopePropertyExpr, user, isPIMSuperAdmin, userGroupNames, currentCost);

                myBuilder.PrintString(resultUoM);
                index++;
                myBuilder.DataEnd();
            }

            myBuilder.DatasetEnd();
            myBuilder.QueryComplete();
        } catch (ETCQueryException e) {
            LOG.error("Unable to get global config types ", e);
            data.getMessageStore().addFatalMessage("Unable to get global config types, " + e);
            myBuilder.QueryBegin();
            myBuilder.QueryComplete();
        }
    }

    /**
     * Writes the boolean from PICAnalysisUtil.checkTagsShiftPattern as a small JSON text directly
     * to the shared writer, e.g. {"status" : "success", "output" : "true"}. The content type stays
     * the text/xml value set in service.
     */
    private void handleCheckShiftPatternBind(HttpServletRequest req, HttpServletResponse resp, PrintWriter os)
            throws ETCQueryException, SQLException {
        String serviceOutput = null;
        User user = SessionHandler.getUser(req);
        String selectedCategoryExpr = WebUtil.getParameter(req, "selectedTagCategory");
        String scopePropertyExpr = WebUtil.getParameter(req, "scopePropertyExpression");
        String currentIntermediateExpr = WebUtil.getParameter(req, "selectedTagCategoryIntermediate");
        String selectedNodeCategory = WebUtil.getParameter(req, "SelectedGroupCategories");
        String propertyExpression = WebUtil.getParameter(req, "NodeSelectionExpression");
        String selectedPICNodes = WebUtil.getParameter(req, "selectedNodes");
        String[] selectedIntermediate = null;

        // split always returns at least one element, so selectedIntermediate is set whenever the
        // parameter is present; the text a,b gives [a, b].
        if (currentIntermediateExpr.trim().split(",").length > 0) {
            selectedIntermediate = currentIntermediateExpr.trim().split(",");
        }

        // The database column alias of the shift pattern property is looked up first and passed to
        // the check together with the selection parameters.
        String propAlias = PICAnalysisUtil.getMapPropertiesDBCol("SAP_ShiftPattern");
        boolean isValid = PICAnalysisUtil.checkTagsShiftPattern(propAlias, user, selectedCategoryExpr, selectedNodeCategory,
                propertyExpression, selectedPICNodes, scopePropertyExpr, selectedIntermediate);

        // serviceOutput is still null here, so the success JSON is built on every call that
        // reaches this line; errors thrown above propagate to service instead.
        if (serviceOutput == null) {
            serviceOutput = "{\"status\" : \"success\", \"output\" : \"" + isValid + "\"}";
        }
        os.write(serviceOutput);
    }
}
