/*
 * Serves a JSON HTTP endpoint for remote PCo notification configurations. processRequest reads the
 * Operation parameter and the other request parameters, then hands the work to a
 * PCoNotificationManager built for the session user, or to RemotePCoUtil and ETCLiveManager for
 * tag lookups. Each branch leaves a JSON fragment in opertaionOutput, which is then wrapped as
 * {"status" : "success", "output" : ...}, unless a branch or the exception handler has already put
 * a failed envelope in serviceOutput. The private converters turn entities and lists into JSON
 * text through the shared gson field, which processRequest builds first on each request. Entities
 * are detached from their parents in place before serialization so Gson does not follow cycles.
 */
package com.sap.xmii.Illuminator.services.handlers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sap.lhcommon.localization.LocalizedException;
import com.sap.lhcommon.util.JSONDateDeserializer;
import com.sap.lhcommon.util.JSONDateSerializer;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.Illuminator.connectors.PCo.PCoMIIDestinationsInfo;
import com.sap.xmii.Illuminator.connectors.PCo.PCoVersionedNotificationResponse;
import com.sap.xmii.Illuminator.connectors.PCo.PCoWSDestinationInfo;
import com.sap.xmii.Illuminator.logging.ErrorAcceptor;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.IExempt;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.remotepcoejb.entities.XmiiNotiCommvar;
import com.sap.xmii.remotepcoejb.entities.XmiiNotiDestinfo;
import com.sap.xmii.remotepcoejb.entities.XmiiNotiDtrx;
import com.sap.xmii.remotepcoejb.entities.XmiiNotiLclizatn;
import com.sap.xmii.remotepcoejb.entities.XmiiNotiOutcntxt;
import com.sap.xmii.remotepcoejb.entities.XmiiNotiOutexpr;
import com.sap.xmii.remotepcoejb.entities.XmiiNotiPropset;
import com.sap.xmii.remotepcoejb.entities.XmiiNotiSubItem;
import com.sap.xmii.remotepcoejb.entities.XmiiNotificConf;
import com.sap.xmii.remotepcoejb.search.SearchNotifCriteria;
import com.sap.xmii.remotepcoejb.search.XmiiNotificationHeader;
import com.sap.xmii.rpco.NotificationStatusEnum;
import com.sap.xmii.rpco.PCoNode;
import com.sap.xmii.rpco.PCoNodesSearchResult;
import com.sap.xmii.rpco.PICNode;
import com.sap.xmii.rpco.RemotePCoUtil;
import com.sap.xmii.rpco.manager.PCoNotificationManager;
import com.sap.xmii.rpco.xml.PCoNotificationXmlUtil;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.tagcatalog.manager.ETCLiveManager;

import java.io.BufferedOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletResponse;

/**
 * Request handler with a single entry point, processRequest, which dispatches on the Operation
 * parameter; every other method here is a helper that builds JSON text for it.
 */
public class PCoNotificationService implements IExempt, IService, ErrorAcceptor {

    private static final Logger LOG = new Logger(PCoNotificationService.class, LogCategory.SERVICE);
    private QueryData datawrapper;
    /**
     * Built anew at the start of each processRequest call and read by every converter and parser
     * below, so none of them can run before processRequest has assigned it; until then it is null.
     */
    Gson gson = null;

    public String getServiceName() {
        return "CombineQueryRowsets";
    }

    public boolean isListable() {
        return true;
    }

    public void processRequest(QueryData data) {

        // opertaionOutput holds the branch result that goes inside the success envelope, while
        // serviceOutput, once set, is the complete reply and overrides the envelope.
        PrintWriter pw = null;
        String opertaionOutput = null;
        String serviceOutput = null;
        HttpServletResponse res = data.getResponse();
        OutputStream stream = null;
        // The session user is read before the try block so the exception handler can still use its
        // locale when localizing an error message.
        User user = SessionHandler.getUser(data.getRequest());

        try {
            
            GsonBuilder gsonb = new GsonBuilder();
            // Both Date adapters go on the same builder so dates are written and read in one
            // format; serializeNulls keeps null fields in the output as null instead of dropping
            // them.
            gsonb.registerTypeAdapter(Date.class, new JSONDateSerializer());
            gsonb.registerTypeAdapter(Date.class, new JSONDateDeserializer());
            gson = gsonb.serializeNulls().create();

            long notiConfId = -1L;
            String pcoDetailsJSONString = null;
            XmiiNotificConf xmiiNotificConf = null;
            List<XmiiNotificConf> notifications = null;

            // All parameters are read up front and are null when absent; each branch checks only
            // the ones it needs, so a missing value for one operation does no harm to the others.
            String operation = data.getParameters().getParameter("Operation");
            String notificationName = data.getParameters().getParameter("Name");
            String notificationStatus = data.getParameters().getParameter("Status");
            String pcoDataServer = data.getParameters().getParameter("DataServer");
            String dataServerName = data.getParameters().getParameter("ServerName");
            String versionedNotificationIds = data.getParameters().getParameter("VersionedNotificationIds");
            String miiExpression = data.getParameters().getParameter("miiExpression");
            String destinationType = data.getParameters().getParameter("DestinationType");
            String copy = data.getParameters().getParameter("isCopy");

            // A malformed NotificationObj makes Gson throw here, before any operation runs, and
            // the catch block turns that into a failed reply whatever the operation was.
            if (!StringUtil.isNullOrEmpty(data.getParameters().getParameter("NotificationObj"))) {
                pcoDetailsJSONString = data.getParameters().getParameter("NotificationObj");
                xmiiNotificConf = this.parseJSONObject(pcoDetailsJSONString);
            }

            // -1 stands for "no Id given" and is what the id guards below test against; a
            // non-numeric Id throws NumberFormatException, which is reported as a failed reply.
            if (!StringUtil.isNullOrEmpty(data.getParameters().getParameter("Id"))) {
                notiConfId = Long.parseLong(data.getParameters().getParameter("Id"));
            }

            // When Operation is null or empty nothing at all is written to the response, neither a
            // success nor a failure envelope.
            if (!StringUtil.isNullOrEmpty(operation)) {
                
                // The manager is created with the session user, so the user's identity travels
                // with every manager call below.
                PCoNotificationManager pcoNotificationManager = new PCoNotificationManager(user);

                // Branches are tested in order, and each guard combines the operation name with
                // its required inputs. If the inputs are missing the branch is skipped and the
                // chain ends in "Invalid operation": for example getNotificationById without Id
                // leaves notiConfId at -1, so that request gets {"status" : "failed", "output" :
                // "Invalid operation"}.
                if ("createNotification".equalsIgnoreCase(operation) && xmiiNotificConf != null) {
                    xmiiNotificConf = pcoNotificationManager.createNotificationConfiguration(xmiiNotificConf, copy);
                    if(xmiiNotificConf != null)
                    {
                        opertaionOutput = convertToJSONObject(xmiiNotificConf);
                    }
                }
                else if ("getAllNotifications".equalsIgnoreCase(operation)) {
                    // An empty or null result leaves opertaionOutput null, and the envelope then
                    // reads {"status" : "success", "output" : null}; the same holds for the other
                    // list lookups guarded by a size check.
                    notifications = pcoNotificationManager.getAllNotificationConfigurations();
                    if (notifications != null && notifications.size() > 0) {
                        opertaionOutput = convertToJSONObject(notifications);
                    }
                }
                else if ("getNotificationById".equalsIgnoreCase(operation) && notiConfId > -1) {
                    xmiiNotificConf = pcoNotificationManager.getNotificationConfigurationById(notiConfId);
                    if (xmiiNotificConf != null) {
                        opertaionOutput = convertToJSONObject(xmiiNotificConf);
                    }
                }
                else if ("getNotificationsByName".equalsIgnoreCase(operation) && !StringUtil.isNullOrEmpty(notificationName)) {
                    notifications = pcoNotificationManager.getNotificationConfigurationsByName(notificationName, dataServerName);
                    if (notifications != null && notifications.size() > 0) {
                        opertaionOutput = convertToJSONObject(notifications);
                    }
                }
                else if ("getNotificationsByStatus".equalsIgnoreCase(operation) && !StringUtil.isNullOrEmpty(notificationStatus)){
                    notifications = pcoNotificationManager.getNotificationConfigurationsByStatus(notificationStatus);
                    if (notifications != null && notifications.size() > 0){
                        opertaionOutput = convertToJSONObject(notifications);
                    }
                }
                else if ("getNotificationsByDataServer".equalsIgnoreCase(operation) && !StringUtil.isNullOrEmpty(pcoDataServer)) {
                    // This lookup returns lightweight headers rather than full configurations, so
                    // they go through the header converter without detaching child entities.
                    String notificationtype = data.getParameters().getParameter("notificationType");
                    List<XmiiNotificationHeader> notificationHeaders = pcoNotificationManager.getNotificationConfigurationsByDataServer(pcoDataServer, notificationtype);
                    if (notificationHeaders != null && notificationHeaders.size() > 0) {
                        opertaionOutput = convertNotificationHeadersToJSONObject(notificationHeaders);
                    }
                }
                else if ("deleteNotification".equalsIgnoreCase(operation) && notiConfId > -1L) {
                    // A missing or non-numeric notificationSelectionStatus throws
                    // NumberFormatException and ends in a failed reply, whereas
                    // expireCurrentVersion falls back to false unless it is "true" in any case.
                    short notificationSelectionStatus = Short.parseShort(data.getParameters().getParameter("notificationSelectionStatus"));
                    boolean expireCurrentVersion = Boolean.parseBoolean(data.getParameters().getParameter("expireCurrentVersion"));
                    PCoVersionedNotificationResponse pcoVersionedNotificationResponse = pcoNotificationManager.deleteVersionedNotifications(notiConfId, notificationSelectionStatus ,expireCurrentVersion);
                    opertaionOutput =  convertToJSONObject(pcoVersionedNotificationResponse);
                }
                else if ("updateNotification".equalsIgnoreCase(operation) && notiConfId > -1L && xmiiNotificConf != null) {
                    xmiiNotificConf = pcoNotificationManager.updateNotificationConfiguration(notiConfId, xmiiNotificConf);
                    if (xmiiNotificConf != null) {
                        opertaionOutput = convertToJSONObject(xmiiNotificConf);
                    }
                }
               
                // Fetches destination systems
                else if ("getDestinations".equalsIgnoreCase(operation) && !StringUtil.isNullOrEmpty(dataServerName)) {
                    // MIIDestination destinations are resolved against this server's own host name
                    // and port taken from the request; any other type is passed to the manager as
                    // given, together with the port.
                    if (destinationType.equalsIgnoreCase("MIIDestination")) {
                        String miiServerName = data.getRequest().getServerName();
                        List<PCoMIIDestinationsInfo> miiDestinations = pcoNotificationManager.getMIIDestinations(miiServerName, dataServerName, String.valueOf(data.getRequest().getServerPort()));
                        if (miiDestinations != null && miiDestinations.size() > 0) {
                            opertaionOutput = convertDestinationsToJSONObject(miiDestinations);
                        }
                    }else{
                        List<PCoMIIDestinationsInfo> destinations = pcoNotificationManager.getDestinations(dataServerName, String.valueOf(data.getRequest().getServerPort()),destinationType);
                        if (destinations != null && destinations.size() > 0) {
                            opertaionOutput = convertDestinationsToJSONObject(destinations);
                        }
                    }
                     // Fetches the destination details as per the destination systems selected  
                }else if (("GetWebServiceDestinationSystems".equalsIgnoreCase(operation) || 
                		"GetODataDestinationSystems".equalsIgnoreCase(operation) || 
                		"GetOdbcDestinationSystems".equalsIgnoreCase(operation) ||
                		"GetRestfulWebServiceDestinationSystems".equalsIgnoreCase(operation)||
                		"GetEspDestinationSystems".equalsIgnoreCase(operation)) &&
                		!StringUtil.isNullOrEmpty(dataServerName)) {
                	 String DestName = data.getParameters().getParameter("DestinationName");
                     if (!StringUtil.isNullOrEmpty(DestName)) {
                    	 // The operation name itself is passed to the manager to choose which kind
                    	 // of destination system to look up, so the five operation names above
                    	 // must stay in step with what getDestinationDetails accepts.
                    	 PCoWSDestinationInfo Dest = pcoNotificationManager.getDestinationDetails(operation,DestName,dataServerName);
                    	 
                    	 opertaionOutput = gson.toJson(Dest); 
                     }
                }
                else if ("convertToPCoExpression".equalsIgnoreCase(operation)) {
                    String pcoExpr = pcoNotificationManager.getPCoExpression(dataServerName, miiExpression);
                    // gson.toJson on a String yields a quoted, escaped JSON string literal, so the
                    // output field is a JSON string rather than raw text.
                    opertaionOutput = gson.toJson(pcoExpr);
                }
                
                else if ("checkPICExprToEvaluate".equalsIgnoreCase(operation)) {
                    String pcoExpr = pcoNotificationManager.getPICExpressionToEvaluate(miiExpression);
                    // Here the expression is quoted by hand after StringUtil.escapeSymbols instead
                    // of through gson, so the output field is still a JSON string literal.
                    opertaionOutput = "\"" + StringUtil.escapeSymbols(pcoExpr) + "\"";
                }
                else if("checkForDuplicates".equalsIgnoreCase(operation)){
                    // The name is upper-cased with Locale.ENGLISH so the comparison does not
                    // depend on the server's default locale, for example the Turkish dotted and
                    // dotless i.
                    opertaionOutput = gson.toJson(pcoNotificationManager.checkForDuplicates(notificationName.toUpperCase(Locale.ENGLISH), dataServerName));
                }
                else if("searchNotifications".equalsIgnoreCase(operation)){
                    opertaionOutput = searchNotifications(data, dataServerName, pcoNotificationManager);
                }
                else if ("PublishVersionedNotifications".equalsIgnoreCase(operation) && notiConfId > -1L) {
                    PCoVersionedNotificationResponse pcoVersionedNotificationResponse = pcoNotificationManager.publishVersionedNotification(notiConfId);
                    opertaionOutput = convertToJSONObject(pcoVersionedNotificationResponse);
                }
                else if ("ActivateVersionedNotifications".equalsIgnoreCase(operation) && !StringUtil.isNullOrEmpty(dataServerName)) {
                    // VersionedNotificationIds is a comma-separated id list, for example "10,20"
                    // gives {10, 20}; a bad or missing list throws and is reported as a failed
                    // reply.
                    long[] ids = createArrVersionedNotificationIds(versionedNotificationIds);;
                    List<PCoVersionedNotificationResponse> pcoVersionedNotificationResponse = pcoNotificationManager.activateVersionedNotifications(dataServerName,ids);
                    opertaionOutput = convertNotificationResponseToJSONObject(pcoVersionedNotificationResponse);
                }
                else if ("PauseVersionedNotifications".equalsIgnoreCase(operation) && !StringUtil.isNullOrEmpty(dataServerName)) {
                    long[] ids = createArrVersionedNotificationIds(versionedNotificationIds);;
                    List<PCoVersionedNotificationResponse> pcoVersionedNotificationResponse = pcoNotificationManager.pauseVersionedNotifications(dataServerName,ids);
                    opertaionOutput = convertNotificationResponseToJSONObject(pcoVersionedNotificationResponse);
                }
                else if ("ResumeVersionedNotifications".equalsIgnoreCase(operation) && !StringUtil.isNullOrEmpty(dataServerName)) {
                    long[] ids = createArrVersionedNotificationIds(versionedNotificationIds);;
                    List<PCoVersionedNotificationResponse> pcoVersionedNotificationResponse = pcoNotificationManager.resumeVersionedNotifications(dataServerName,ids);
                    opertaionOutput = convertNotificationResponseToJSONObject(pcoVersionedNotificationResponse);
                }
                else if ("PublishAndActivateVersionedNotification".equalsIgnoreCase(operation) && !StringUtil.isNullOrEmpty(dataServerName)) {
                    // Only the data server is checked here, so notiConfId reaches the manager as
                    // -1 when no Id was sent.
                    List<PCoVersionedNotificationResponse> pcoVersionedNotificationResponse = pcoNotificationManager.publishAndActivateVersionedNotifications(dataServerName,notiConfId);
                    opertaionOutput = convertNotificationResponseToJSONObject(pcoVersionedNotificationResponse);
                } else if ("getVersions".equalsIgnoreCase(operation)) {
                    // notiConfId is boxed to Long for the helper; with no Id given, -1 is looked
                    // up like any other id.
                    opertaionOutput= getVersionsForNotif(notiConfId, pcoNotificationManager);
                }
                else if("generateSchema".equalsIgnoreCase(operation)){
                    // The schema is written straight to the output stream and the method returns,
                    // so no JSON envelope or content type is added by this service.
                    new PCoNotificationXmlUtil().generateSchema(data.getOutputStream());
                    return;
                }
                else if("exportNotifications".equalsIgnoreCase(operation)){
                    String notificationsExport = data.getParameters().getParameter("Notifications");
                    // The export writes its own response through the QueryData it receives, which
                    // is why this branch returns early instead of falling through to the envelope.
                    pcoNotificationManager.exportNotifications(data, notificationsExport);
                    return;
                }
                else if("importNotifications".equalsIgnoreCase(operation)){
                    // Unlike export, import falls through, so on success the reply is the success
                    // envelope with a null output.
                    pcoNotificationManager.importNotifications(data);
                }
                else if ("getNotificationStatuses".equalsIgnoreCase(operation)) {
                    // Produces an object of the form {"statuses" : [...]}, with the list taken
                    // from NotificationStatusEnum.
                    opertaionOutput = "{\"statuses\" : " + gson.toJson(NotificationStatusEnum.getStatusList()) + "}";
                }
                else if ("getNotificationsForUser".equalsIgnoreCase(operation)) {
                    String rowCount = data.getParameters().getParameter("RowCount");
                    // A missing or non-numeric RowCount makes Integer.parseInt throw, which ends
                    // in a failed reply.
                    notifications = pcoNotificationManager.getNotificationsForUser(user.getName(), Integer.parseInt(rowCount));

                    if (notifications != null && notifications.size() > 0) {
                        opertaionOutput = convertToJSONObject(notifications);
                    }
                }else if ("getPermissions".equalsIgnoreCase(operation)) {
                	 opertaionOutput = getPermissionsForUser(user);
                }
                else if ("getTagsByPCoDataServer".equalsIgnoreCase(operation)) {
                    PCoNode selectedNode = null;
                    // selectedNode is optional; when absent, null is passed on to
                    // getTagsByDataServer.
                    if (!StringUtil.isNullOrEmpty(data.getParameters().getParameter("selectedNode"))) {
                        String jsonSelectedNode = data.getParameters().getParameter("selectedNode");
                        selectedNode = this.parsePCONodeJSONObject(jsonSelectedNode);
                    }
                    List<PCoNode> tags = RemotePCoUtil.getTagsForDataServer(pcoDataServer, selectedNode, user);
                    opertaionOutput = convertPCoTagsToJSONObject(tags);
                }
                else if ("searchTagsForDataServer".equalsIgnoreCase(operation)){
                    String mask = data.getParameters().getParameter("Mask");
                    PCoNodesSearchResult result = RemotePCoUtil.searchTagsForDataServer(pcoDataServer,  mask, user);
                    if (result.isStatus()){
                        opertaionOutput = convertPCoTagsToJSONObject(result.getPcoNodes());
                    }
                    else {
                        // A failed search writes its own failed envelope, bypassing the success
                        // wrapper; the message is inserted as it is, between quotes.
                        serviceOutput = "{\"status\" : \"failed\", \"output\" : \"" + result.getMessage() + "\"}";
                    }
                }
                else if ("getPICTagsByDataServer".equalsIgnoreCase(operation)){
                    List<PICNode> mappedPICHierarchy = ETCLiveManager.getMappedPICNodesForDataServer(pcoDataServer);
                    if (mappedPICHierarchy != null && mappedPICHierarchy.size() > 0){
                        opertaionOutput = convertPICObjectsToJSONObject(mappedPICHierarchy);
                    }
                }
                else {
                    serviceOutput = "{\"status\" : \"failed\", \"output\" : \"Invalid operation\"}";
                }

                // Reached by every branch that did not return early; a non-null serviceOutput here
                // is either the invalid-operation or the tag-search failure envelope.
                if(serviceOutput == null){
                    serviceOutput = "{\"status\" : \"success\", \"output\" : " + opertaionOutput + "}";
                }

                stream = res.getOutputStream();
                res.setContentType("application/json");
                // The reply is encoded as UTF-8 explicitly so it does not depend on the
                // container's default encoding; println adds a trailing line break after the JSON.
                pw = new PrintWriter(new OutputStreamWriter(new BufferedOutputStream(stream), "UTF-8"));
                pw.println(serviceOutput);
                pw.flush();
                pw.close();
            }
        } catch (Exception e) {
            LOG.error("Caught Exception: ", e);

            // A LocalizedException is rendered in the session user's locale, while any other
            // exception uses its own localized message in the JVM default.
            if(e instanceof LocalizedException){
                LocalizedException le = (LocalizedException)e;
                serviceOutput = "{\"status\" : \"failed\", \"output\" : \"" + le.getLocalizedMessage(user.getLocale()) + "\"}";
            }else {
                serviceOutput = "{\"status\" : \"failed\", \"output\" : \"" + e.getLocalizedMessage() + "\"}";
            }

            // write the response
            try {
                // The error reply is written without setting a content type; if writing it fails
                // too, the failure is rethrown as LHException to the caller of processRequest.
                stream = res.getOutputStream();
                pw = new PrintWriter(new OutputStreamWriter(new BufferedOutputStream(stream), "UTF-8"));
                pw.println(serviceOutput);
                pw.flush();
                pw.close();
            } catch (Exception exp) {
                throw new LHException(exp);
            }
        }
    }
    /**
     * StringTokenizer skips empty tokens, so "1,,2" yields {1, 2} and "" yields an empty array. A
     * token with spaces such as "1, 2" makes Long.parseLong throw NumberFormatException, and a
     * null input throws NullPointerException in the StringTokenizer constructor.
     */
    private static long[] createArrVersionedNotificationIds(String notificationIds) throws IllegalArgumentException{
        StringTokenizer tokenizer = new StringTokenizer(notificationIds, ",");
        int n = tokenizer.countTokens();
        long[] ids = new long[n];
        for(int i = 0; i < n; i++){
            String id = tokenizer.nextToken();
            ids[i] = Long.parseLong(id);
        }
        return ids;
    }

    /**
     * Builds a JSON array of {"id", "version"} pairs for every configuration that shares the name
     * and data server of the given id, for example [{"id":5,"version":1},{"id":7,"version":2}]. It
     * returns an empty string when the id matches no configuration.
     */
    private String getVersionsForNotif(Long notifId, PCoNotificationManager pcoNotificationManager) throws Exception {
        XmiiNotificConf notific = pcoNotificationManager.getNotificationConfigurationById(notifId);
        if(notific==null)
            return "";
        String notificationName = notific.getName();
        List<XmiiNotificConf> notifications = pcoNotificationManager.getNotificationConfigurationsByName(notificationName,notific.getPcodataserver());
        String output = null;
        for (XmiiNotificConf xmiiNotificConf : notifications) {

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("id", xmiiNotificConf.getId());
            jsonObject.addProperty("version", xmiiNotificConf.getVersion());
            // The first element is stored without a leading comma and later ones are appended with
            // one, so the items are joined by commas with no trailing separator.
            if(output == null){
                output = jsonObject.toString();
            }else {
                output += "," + jsonObject.toString();
            }
        }
        return "["+output+"]";
    }

    /**
     * Each filter is a comma-separated parameter, for example Status "ACTIVE,PAUSED", and is set
     * on the criteria only when non-empty, so an absent filter does not restrict the search. For
     * each matching header, all versions sharing its name and data server are attached.
     */
    private String searchNotifications(QueryData data, String dataServerName, PCoNotificationManager pcoNotificationManager) throws Exception{
        String serviceOutput = null;

        SearchNotifCriteria searchCriteria = new SearchNotifCriteria();
        List list;

        // dataServerName doubles as a comma-separated list here, unlike the single server name the
        // other operations expect.
        if(!StringUtil.isNullOrEmpty(dataServerName)) {
            list = StringUtil.makeList(dataServerName, ",");
            searchCriteria.setDataServers(list);
        }

        if(!StringUtil.isNullOrEmpty(data.getParameters().getParameter("Name"))) {
            list = StringUtil.makeList(data.getParameters().getParameter("Name"), ",");
            searchCriteria.setNotifNames(list);
        }

        if(!StringUtil.isNullOrEmpty(data.getParameters().getParameter("Status"))) {
            list = StringUtil.makeList(data.getParameters().getParameter("Status"), ",");
            searchCriteria.setStatuses(list);
        }

        List<XmiiNotificationHeader> notifications = pcoNotificationManager.browseNotifications(searchCriteria);
        StringBuffer output = new StringBuffer();
        if (notifications != null && notifications.size() > 0) {
            JsonArray notificationArray = new JsonArray();
            for(XmiiNotificationHeader notific : notifications){

                String name = notific.getName();
                List<XmiiNotificConf> notifList = pcoNotificationManager.getNotificationConfigurationsByName(name, notific.getPcodataserver());
                JsonArray versionsOfNotification = new JsonArray();
                for (XmiiNotificConf xmiiNotificConf : notifList) {
                    JsonObject jsonObject = new JsonObject();
                    jsonObject.addProperty("id", xmiiNotificConf.getId());
                    jsonObject.addProperty("version", xmiiNotificConf.getVersion());
                    versionsOfNotification.add(jsonObject);
                }

                // Headers are serialized with a fresh default Gson, not the shared one, so here
                // null fields are left out and dates use Gson's default format rather than the
                // registered adapters.
                JsonObject jsonNotif = new Gson().toJsonTree(notific).getAsJsonObject();
                jsonNotif.add("versions", versionsOfNotification);
                notificationArray.add(jsonNotif);
            }
            // The result is a bare JSON array; with no matches the method returns the object
            // {"message" : "No Data"} instead, so callers must handle both shapes.
            serviceOutput = "" + gson.toJson(notificationArray) ;
        }
        else {
            serviceOutput = "{\"message\" : \"No Data\"}";
        }
        return serviceOutput;
    }

    /**
    *
    * @param jsonString : JSON object String to parse (Retrieve the pco notification details
    * object from jsonString)
    * @return xmiiNotificConf : XmiiNotificConf object
    **/
    private XmiiNotificConf parseJSONObject(String jsonString){

        // Uses the shared gson, so dates in the incoming JSON are read with the registered Date
        // adapters.
        return gson.fromJson(jsonString, XmiiNotificConf.class);
    }

    /**
     *
     * @param jsonString : JSON object String to parse (Retrieve the pco Node
     * object from jsonString)
     * @return pcoNode : PCoNode object
     **/
    private PCoNode parsePCONodeJSONObject(String jsonString){
        return gson.fromJson(jsonString, PCoNode.class);
    }

    /**
    *
    * This method manages the loop dependency in the XmiiNotificConf object by breaking the link between
    * the child entities and the parent entity so that we can build JSON object
    *
    * @param xmiiNotificConf : XmiiNotificConf object whose child entities are unlinked from their parents
    *
    **/
    private void updateXmiiNoticonfForJSON(XmiiNotificConf xmiiNotificConf){
        // The entity graph is changed in place: after this call the children no longer point back
        // to their parent, so callers must not rely on those back-references afterwards. Two
        // nested levels are cut, destinfos under each dtrx and outcntxts under each outexpr.
        if(xmiiNotificConf.getXmiiNotiDtrxs() != null && xmiiNotificConf.getXmiiNotiDtrxs().size() > 0){
            for(XmiiNotiDtrx dtrx : xmiiNotificConf.getXmiiNotiDtrxs()){
                dtrx.setXmiiNotificConf(null);
                if(dtrx.getXmiiNotiDestinfos() != null && dtrx.getXmiiNotiDestinfos().size() > 0){
                    for(XmiiNotiDestinfo destinfo : dtrx.getXmiiNotiDestinfos()){
                        destinfo.setXmiiNotiDtrx(null);
                    }
                }
            }
        }

        if(xmiiNotificConf.getXmiiNotiLclizatns() != null && xmiiNotificConf.getXmiiNotiLclizatns().size() > 0){
            for(XmiiNotiLclizatn lclizatn : xmiiNotificConf.getXmiiNotiLclizatns()){
                lclizatn.setXmiiNotificConf(null);
            }
        }

        if(xmiiNotificConf.getXmiiNotiCommvars() != null && xmiiNotificConf.getXmiiNotiCommvars().size() > 0){
            for(XmiiNotiCommvar xmiiNotiCommvar : xmiiNotificConf.getXmiiNotiCommvars()){
                xmiiNotiCommvar.setXmiiNotificConf(null);
            }
        }

        if(xmiiNotificConf.getXmiiNotiOutexprs() != null && xmiiNotificConf.getXmiiNotiOutexprs().size() > 0){
            for(XmiiNotiOutexpr notiOutexpr : xmiiNotificConf.getXmiiNotiOutexprs()){
                notiOutexpr.setXmiiNotificConf(null);
                if(notiOutexpr.getXmiiNotiOutcntxts() != null && notiOutexpr.getXmiiNotiOutcntxts().size() > 0){
                    for(XmiiNotiOutcntxt notiOutcntxt : notiOutexpr.getXmiiNotiOutcntxts()){
                        notiOutcntxt.setXmiiNotiOutexpr(null);
                    }
                }
            }
        }

        if(xmiiNotificConf.getXmiiNotiPropsets() != null && xmiiNotificConf.getXmiiNotiPropsets().size() > 0){
            for(XmiiNotiPropset notiPropset : xmiiNotificConf.getXmiiNotiPropsets()){
                notiPropset.setXmiiNotificConf(null);
            }
        }

        if(xmiiNotificConf.getXmiiNotiSubItems() != null && xmiiNotificConf.getXmiiNotiSubItems().size() > 0 ){
            for(XmiiNotiSubItem notiSubItem : xmiiNotificConf.getXmiiNotiSubItems()){
                notiSubItem.setXmiiNotificConf(null);
            }
        }
    }

    /**
    *
    * @param xmiiNotificConf : XmiiNotificConf object
    * @return jsonString : JSON object string created using the given
    * notification object
    *
    **/
    private String convertToJSONObject(XmiiNotificConf xmiiNotificConf){
        // A null configuration skips the detaching step, and gson then writes the literal null.
        if(xmiiNotificConf != null)
            updateXmiiNoticonfForJSON(xmiiNotificConf);
     return gson.toJson(xmiiNotificConf);
    }

    /**
     *
     * @param miiDestination : PCoMIIDestinationsInfo object
     * @return jsonString : JSON object string created using the given
     * Destination object
     *
     **/
    private String convertToJSONObject(PCoMIIDestinationsInfo miiDestination){
        return gson.toJson(miiDestination);
    }
    
    
    /**
    *
    * This method builds the JSON string containing the notification configurations
    *
    * @param notifications : List of XmiiNotificConf objects
    * @return jsonString : JSON string containing the notification configurations
    *
    **/
    private String convertToJSONObject(List<XmiiNotificConf> notifications){
       // Each element goes through the single-entity converter, so every configuration in the list
       // is detached from its children's back-references before it is serialized.
       String output = null;
       for (XmiiNotificConf xmiiNotificConf : notifications){
           if(output == null){
               output = convertToJSONObject(xmiiNotificConf);
           }else {
               output = output + "," + convertToJSONObject(xmiiNotificConf);
           }
       }
       return "[" + output + "]";
    }

    /**
     *
     * This method builds the JSON string containing the notification headers
     *
     * @param headers : List of XmiiNotificationHeader objects
     * @return jsonString : JSON string containing the notification headers
     *
     **/
    private String convertNotificationHeadersToJSONObject(List<XmiiNotificationHeader> headers){
        // Headers are written with the shared gson, so unlike searchNotifications, null fields
        // appear here as null.
        String output = null;
        for(XmiiNotificationHeader header : headers){
            if(output == null){
                output = gson.toJson(header);
            }else {
                output = output + "," + gson.toJson(header);
            }
        }
        return "[" + output + "]";
    }

    /**
     *
     * Converts the tags specified for the data source into json
     *
     * @param tags : List of PCO Nodes for the specified data Source
     * @return jsonString : JSON string containing the tags of the specified data sources
     *
     **/
    private String convertPCoTagsToJSONObject(List<PCoNode> tags){
        String output = null;
        // Joins each node's JSON with commas inside square brackets; the nodes are serialized as
        // they are, with no detaching step.
        for(PCoNode tag : tags){
            if(output == null){
                output = gson.toJson(tag);
            }
            else {
                output = output + "," + gson.toJson(tag);
            }
        }
        return "[" + output + "]";
    }
    
    /**
    *
    * Converts the PIC nodes mapped to the data source into json
    *
    * @param picObjects : List of PIC Nodes for the specified data Source
    * @return jsonString : JSON string containing the PIC nodes of the specified data sources
    *
    **/
   private String convertPICObjectsToJSONObject(List<PICNode> picObjects){
       String output = null;
       // Same comma-joined array construction as the PCo tag converter, here applied to PIC nodes.
       for(PICNode picObject : picObjects){
           if(output == null){
               output = gson.toJson(picObject);
           }
           else {
               output = output + "," + gson.toJson(picObject);
           }
       }
       return "[" + output + "]";
   }
    

    /**
     *
     * This method builds the JSON string containing the destinations
     *
     * @param miiDestinations : List of MIIDestinationsInfo objects
     * @return jsonString : JSON string containing the destinations
     *
     **/
    private String convertDestinationsToJSONObject(List<PCoMIIDestinationsInfo> miiDestinations){
        String output = null;
        for (PCoMIIDestinationsInfo miiDestination : miiDestinations){
            if(output == null){
                output = convertToJSONObject(miiDestination);
            }else {
                output = output + "," + convertToJSONObject(miiDestination);
            }
        }
        // Each destination is serialized through the single-destination overload and the results
        // are joined by commas inside square brackets.
        return "[" + String.valueOf(output) + "]";
    }

    /**
     * This method converts PcoVersionedNotification to a JSON array string
     *
     * @param resp : versioned notification response
     * @return JSON array string containing the response
     */
    private String convertToJSONObject(PCoVersionedNotificationResponse resp){
        // The embedded notification, when present, is detached first, and the response is wrapped
        // in its own one-element array, so a single response reads [ {...} ].
        if(resp.getNotificationObject() != null)
            updateXmiiNoticonfForJSON(resp.getNotificationObject());
        return "[" + gson.toJson(resp) + "]";
    }

    /**
     * Because each element is already wrapped by the single-response converter, the list comes out
     * as an array of one-element arrays, for example [[{...}],[{...}]] for two responses.
     */
    private String convertNotificationResponseToJSONObject(List<PCoVersionedNotificationResponse> pcoVersionedNotificationResponse){

        String output = null;
        for (PCoVersionedNotificationResponse resp : pcoVersionedNotificationResponse){
            if(output == null)
                output = convertToJSONObject(resp);
            else
                output += "," + convertToJSONObject(resp);
        }
        return "[" + output + "]";
    }

    public QueryData getDataWrapper() {
        return datawrapper;
    }

private String getPermissionsForUser(User user) {
	List<String> permissions = new ArrayList<>();
	// Seven RemotePCo actions are checked one by one in a fixed order, and each granted action is
	// added to the list under its own name.
	if (user.hasPermission(new UMEPermissionActionManager("RemotePCo", "read"))) {
		permissions.add("read");
	}
	if (user.hasPermission(new UMEPermissionActionManager("RemotePCo", "write"))) {
		permissions.add("write");
	}
	if (user.hasPermission(new UMEPermissionActionManager("RemotePCo", "delete"))) {
		permissions.add("delete");
	}
	if (user.hasPermission(new UMEPermissionActionManager("RemotePCo", "publish"))) {
		permissions.add("publish");
	}
	if (user.hasPermission(new UMEPermissionActionManager("RemotePCo", "activate"))) {
		permissions.add("activate");
	}
	if (user.hasPermission(new UMEPermissionActionManager("RemotePCo", "pause"))) {
		permissions.add("pause");
	}
	if (user.hasPermission(new UMEPermissionActionManager("RemotePCo", "transport"))) {
		permissions.add("transport");
	}
	
	// For a user granted only read and write this yields {"permissions" : ["read","write"]}; a
	// user with none gets an empty array.
	String strPermissions = "{\"permissions\" : " + gson.toJson(permissions) + "}";
	return strPermissions;
}

}
