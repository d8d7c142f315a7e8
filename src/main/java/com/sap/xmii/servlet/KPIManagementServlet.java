/*
 * Serves KPI maintenance requests over HTTP, dispatching on the Mode parameter to handlers that
 * list KPIs, describe KPI dimensions and attributes, report missing data timestamps, report a
 * user's permissions and write KPI values. Each handler reads its own request parameters, calls
 * KPIManager, KPIMonitorManager or ETCLiveManager, and writes a JSON string to the shared UTF-8
 * writer that service opens. Filter expressions travel in one text format, "[Name]='Value' AND
 * [Name]='Value'", which one handler builds from a tag and convertFilterExprToDimList parses back
 * into dimension objects. Any Throwable from a handler is logged and returned as an error
 * response, and the session is deleted after every request.
 */
package com.sap.xmii.servlet;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sap.lhcommon.localization.LocalizedException;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.common.CatalogUtil;
import com.sap.xmii.kpi.core.KPIManager;
import com.sap.xmii.kpi.core.KPIMonitorManager;
import com.sap.xmii.kpi.core.KPIMonitorRuntimeException;
import com.sap.xmii.kpi.core.RuntimeKPIDefinition;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.tagcatalog.manager.ETCLiveManager;
import com.sap.xmii.tagcatalog.objects.ETCKpiDimension;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class KPIManagementServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;
    /**
     * Logs debug and error output under the KPI management category.
     */
    private static Logger LOG = new Logger(Catalog.class, LogCategory.KPI_MANAGEMENT);

    /* (non-Javadoc)
     * @see javax.servlet.GenericServlet#init(javax.servlet.ServletConfig)
     */
    @Override
    public void init(ServletConfig cfg) throws ServletException {
        super.init(cfg);
    }

    /* (non-Javadoc)
     * @see javax.servlet.GenericServlet#service(javax.servlet.ServletRequest, javax.servlet.ServletResponse)
     */
    public void service(final HttpServletRequest req, final HttpServletResponse res) {
        // Mode is required; an absent or empty value gets an error response before any header or
        // writer is set up.
        final String sMode = WebUtil.getParameter(req, "Mode");
        if (sMode == null || sMode.length() == 0) {
            displayError(res, new LHException("MISSING_REQ_PARAMS"));
            return;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("Processing Mode[" + sMode + "]");
        }

        // Disable caching.
        res.setHeader("Expires", "0");
        res.setHeader("Pragma", "no-cache");
        res.setContentType("text/xml; charset=UTF-8");

        PrintWriter os = null;
        try {
            // All handlers share this one writer, and the finally block flushes and closes it, so
            // handlers only write and never close.
            os = new PrintWriter(new OutputStreamWriter(res.getOutputStream(), "UTF-8"));
            // The first four modes and updateKpiDataByKpiDim match in any letter case, while
            // getKpiDimensions, getPermissions and getTagKpiDimensionValue must match exactly; a
            // Mode matching no branch writes an empty body.
            if (sMode.equalsIgnoreCase("getAllKpisForUser")) {
                handleGetAllKpisForUser(req, res, os);
            } else if (sMode.equalsIgnoreCase("getAllKpis")) {
                handleGetAllKpis(req, res, os);
            } else if (sMode.equalsIgnoreCase("getKpiMissingDataByKpiDim")) {
                handleGetKpiMissingDataByKpiDim(req, res, os);
            } else if (sMode.equalsIgnoreCase("getKpiDimensionsInKey")) {
                handleGetKpiDimensionsInKey(req, res, os);
            } else if (sMode.equals("getKpiDimensions")) {
                handleGetKpiDimensionsNotInKey(req, res, os);
            } else if (sMode.equals("getPermissions")) {
                handleGetPermissionsForUser(req, res, os);
            } else if (sMode.equals("getTagKpiDimensionValue")) {
                handleGetTagKpiDimensionValueToFilterExpr(req, res, os);
            } else if (sMode.equalsIgnoreCase("updateKpiDataByKpiDim")) {
                handleUpdateKpiDataByKpiDim(req, res, os);
            }

        } catch (Throwable exBig) {
            LOG.error("Catalog Service Error", exBig);

            if (exBig instanceof LocalizedException) {
                LocalizedException le = (LocalizedException) exBig;
                displayError(res, le);
            } else {
                displayError(res, exBig);
            }

        } finally {
            if (os != null) {
                os.flush();
                os.close();
            }
            // Runs on success and on failure, so no request leaves its session behind.
            SessionHandler.deleteSession(req);
        }
    }


    /**
     * Builds a filter expression from a tag's KPI dimensions, for example dimensions Plant=P1 and
     * Line=L2 give [Plant]='P1' AND [Line]='L2', written as a JSON string; a tag with no
     * dimensions writes an empty JSON string.
     */
    private void handleGetTagKpiDimensionValueToFilterExpr(HttpServletRequest req, HttpServletResponse res,
                                                           PrintWriter os) throws Throwable {
        String tagPath = WebUtil.getParameter(req, "Tag");
        // Default body is the JSON literal for an empty string.
        String output = "\"\"";
        if (StringUtil.isNullOrEmpty(tagPath)) {
            displayError(res, new LHException("MISSING_REQ_PARAMS"));
            return;
        }
        List<ETCKpiDimension> dimensionList = ETCLiveManager.getTagDetails(null, tagPath).getKpiDimensions();

        if (dimensionList.size() > 0 && dimensionList != null) {
            Gson gson = new Gson();
            String filterValue = "";
            for (int i = 0; i < dimensionList.size(); i++) {
                filterValue += "[" + dimensionList.get(i).getName() + "]='";
                filterValue += dimensionList.get(i).getValue() + "'";
                // Puts " AND " only between entries, so the last pair has no trailing separator.
                if (i < dimensionList.size() - 1)
                    filterValue += " AND ";
            }
            // Gson quotes the expression and escapes its inner characters so the body is a valid
            // JSON string.
            output = gson.toJson(filterValue);
        }
        os.write(output);
    }


    /**
     * Writes the KPI's key dimensions as an array of objects with dimensionName and defaultValue,
     * in the order the returned map iterates; no dimensions gives [].
     */
    private void handleGetKpiDimensionsInKey(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws
            Throwable {
        String kpiPath = WebUtil.getParameter(req, "KPI");
        if (StringUtil.isNullOrEmpty(kpiPath)) {
            displayError(res, new LHException("MISSING_REQ_PARAMS"));
            return;
        }
        String output = "[]";
        Map<String, String> dimensionMap = KPIMonitorManager.getDimensionsLinkedHashMapFromDefinition(kpiPath);
        if (dimensionMap.size() > 0 && dimensionMap != null) {
            Gson gson = null;
            JsonObject jObj;
            GsonBuilder gsonBuilder = new GsonBuilder();
            // serializeNulls keeps a dimension whose default value is null in the output as
            // "defaultValue": null.
            gson = gsonBuilder.serializeNulls().create();
            JsonArray jArray = new JsonArray();

            for (String dimensionName : dimensionMap.keySet()) {
                jObj = new JsonObject();
                jObj.addProperty("dimensionName", dimensionName);
                jObj.addProperty("defaultValue", dimensionMap.get(dimensionName));
                jArray.add(jObj);
            }
            output = gson.toJson(jArray);
        }
        os.write(output);
    }

    /**
     * Writes the KPI's non-key attributes as objects with Name and a boolean allowNull; no
     * attributes gives [].
     */
    private void handleGetKpiDimensionsNotInKey(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws
            Throwable {
        String kpiPath = WebUtil.getParameter(req, "KPI");
        if (StringUtil.isNullOrEmpty(kpiPath)) {
            displayError(res, new LHException("MISSING_REQ_PARAMS"));
            return;
        }
        String output = "[]";

        Map<String, Boolean> attrMap = KPIMonitorManager.getKpiNotKeyAttributesName(kpiPath);
        if (attrMap.size() > 0 && attrMap != null) {
            Gson gson = null;
            JsonObject jObj;
            GsonBuilder gsonBuilder = new GsonBuilder();
            gson = gsonBuilder.serializeNulls().create();
            JsonArray jArray = new JsonArray();

            for (String attrName : attrMap.keySet()) {
                jObj = new JsonObject();
                jObj.addProperty("Name", attrName);
                jObj.addProperty("allowNull", attrMap.get(attrName));
                jArray.add(jObj);
            }
            output = gson.toJson(jArray);
        }
        os.write(output);
    }

    /**
     * Writes new KPI values for one dimension combination and answers {"isSuccess": true|false}.
     */
    private void handleUpdateKpiDataByKpiDim(HttpServletRequest req, HttpServletResponse res,
                                             PrintWriter os) throws Throwable {
        User user = SessionHandler.getUser(req);
        String output = null;

        final String kpiPath = WebUtil.getParameter(req, "KPI");
        if (StringUtil.isNullOrEmpty(kpiPath)) {
            displayError(res, new LHException("MISSING_REQ_PARAMS"));
            return;
        }
        // The definition is loaded with the caller's user and later supplies the time zone used to
        // read the timestamps in Values.
        RuntimeKPIDefinition definition = KPIManager.loadDefinition(kpiPath, user);

        String filterExpr = WebUtil.getParameter(req, "FilterExpr");
        // An absent or empty FilterExpr yields an empty dimension list rather than an error.
        List<ETCKpiDimension> dimList = convertFilterExprToDimList(filterExpr);
        String updates = WebUtil.getParameter(req, "Values");
        String attributes = WebUtil.getParameter(req, "Attributes");
        // Attributes is a bracketed comma list such as [A,B], reduced to the column names A and B;
        // parts are not trimmed, so [A, B] gives " B" with a leading space.
        attributes = attributes.replace("[", "");
        attributes = attributes.replace("]", "");
        List<String> columns = Arrays.asList(attributes.split(","));

        // Column order must match the value order after the timestamp in each Values entry, since
        // updateToDb passes both through unchanged.
        boolean result = updateToDb(definition, updates, columns, user, dimList);
        Gson gSon = null;
        GsonBuilder gsonBuilder = new GsonBuilder();
        JsonObject jObj = new JsonObject();
        gSon = gsonBuilder.serializeNulls().create();
        jObj.addProperty("isSuccess", result);
        output = gSon.toJson(jObj);
        os.write(output);
    }


    /**
     * Answers with the timestamps for which the KPI has no data between StartDate and EndDate
     * within the filtered dimensions.
     */
    private void handleGetKpiMissingDataByKpiDim(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws
            Throwable {
        String output = null;
        User user = SessionHandler.getUser(req);

        final String kpiPath = WebUtil.getParameter(req, "KPI");
        // Only a null KPI is rejected here; an empty KPI string passes on to KPIManager.
        if (StringUtil.isNull(kpiPath)) {
            displayError(res, new LHException("MISSING_REQ_PARAMS"));
            return;
        }

        String startTime = WebUtil.getParameter(req, "StartDate");
        String endTime = WebUtil.getParameter(req, "EndDate");
        if (StringUtil.isNullOrEmpty(startTime) || StringUtil.isNullOrEmpty(endTime)) {
            displayError(res, new LHException("MISSING_REQ_PARAMS"));
            return;
        }

        String filterExpr = WebUtil.getParameter(req, "FilterExpr");
        List<ETCKpiDimension> dimList = convertFilterExprToDimList(filterExpr);
        output = getKpiMissingData(kpiPath, dimList, user, startTime, endTime);
        os.write(output);
    }

    /**
     * Lists, as objects with a kpiPath field, the KPIs that KPIMonitorManager returns for the
     * session user's role names.
     */
    private void handleGetAllKpisForUser(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws
            Throwable {
        User user = SessionHandler.getUser(req);
        String output = "[]";
        JsonObject jObj;


        List<String> userRoles = Arrays.asList(user.getRoleNames());
        List<String> kpiList = KPIMonitorManager.getKPIsForUser(userRoles);

        if (kpiList.size() > 0 && kpiList != null) {
            Gson gson = null;
            GsonBuilder gsonBuilder = new GsonBuilder();
            gson = gsonBuilder.serializeNulls().create();
            JsonArray jArray = new JsonArray();

            for (String kpiPath : kpiList) {
                jObj = new JsonObject();
                jObj.addProperty("kpiPath", kpiPath);
                jArray.add(jObj);
            }

            output = gson.toJson(jArray);
        }
        os.write(output);
    }


    private void handleGetAllKpis(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws
            Throwable {
        String output = "[]";
        JsonObject jObj;

        // The returned list is sorted in place, so clients get paths in natural string order.
        List<String> kpiList = KPIMonitorManager.getAllKpis();
        Collections.sort(kpiList);

        if (kpiList.size() > 0 && kpiList != null) {
            Gson gson = null;
            GsonBuilder gsonBuilder = new GsonBuilder();
            gson = gsonBuilder.serializeNulls().create();
            JsonArray jArray = new JsonArray();

            for (String kpiPath : kpiList) {
                jObj = new JsonObject();
                jObj.addProperty("kpiPath", kpiPath);
                jArray.add(jObj);
            }

            output = gson.toJson(jArray);
        }
        os.write(output);
    }


    /**
     * Checks the four KPIValueMaintenance actions one by one, so a user may get several, for
     * example {"permissions" : ["read","write"]}, or an empty array when none is granted.
     */
    private void handleGetPermissionsForUser(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws
            Throwable {
        User user = SessionHandler.getUser(req);
        String output = null;
        Gson gson = null;
        List<String> permissions = new ArrayList<String>();

        if (user.hasPermission(new UMEPermissionActionManager("KPIValueMaintenance", "read"))) {
            permissions.add("read");
        }

        if (user.hasPermission(new UMEPermissionActionManager("KPIValueMaintenance", "write"))) {
            permissions.add("write");
        }

        if (user.hasPermission(new UMEPermissionActionManager("KPIValueMaintenance", "delete"))) {
            permissions.add("delete");
        }

        if (user.hasPermission(new UMEPermissionActionManager("KPIValueMaintenance", "all"))) {
            permissions.add("all");
        }

        GsonBuilder gsonBuilder = new GsonBuilder();
        gson = gsonBuilder.serializeNulls().create();

        // Only the array comes from Gson; the wrapping object is joined as text around it.
        output = "{\"permissions\" : " + gson.toJson(permissions) + "}";

        os.write(output);
    }


    /**
     * Writes an XML error body built from the throwable's message and logs the throwable; failures
     * while writing are only logged, so this method never throws.
     */
    private void displayError(HttpServletResponse res, final Throwable error) {
        try {
            PrintWriter os = new PrintWriter(new OutputStreamWriter(res.getOutputStream(), "UTF-8"));
            res.setContentType("text/xml");
            os.print(CatalogUtil.buildErrorResponse(error.getMessage()));
            os.flush();
            os.close();
            LOG.error("Catalog Service Error", error);
        } catch (UnsupportedEncodingException e) {
            LOG.error(e);
        } catch (IOException e) {
            LOG.error(e);
        }
    }

    /**
     * Turns each missing timestamp string from KPIManager into an object with a TimeStamp field; a
     * null or empty result gives [].
     */
    private String getKpiMissingData(String kpiPath, List<ETCKpiDimension> dimList, User user, String start,
                                     String end) throws KPIMonitorRuntimeException {
        String output = "[]";
        List<String> resultList = KPIManager.getKpiMissingDateWithStartEndTime(kpiPath, dimList, user, start, end);
        if (resultList != null && resultList.size() > 0) {
            Gson gson = null;
            JsonObject jObj;
            GsonBuilder gsonBuilder = new GsonBuilder();
            gson = gsonBuilder.serializeNulls().create();
            JsonArray jArray = new JsonArray();
            for (String dt : resultList) {
                jObj = new JsonObject();
                jObj.addProperty("TimeStamp", dt);
                jArray.add(jObj);
            }
            output = gson.toJson(jArray);
        }
        return output;
    }

    /**
     * Parses the text made by handleGetTagKpiDimensionValueToFilterExpr, for example [Plant]='P1'
     * AND [Line]='L2' becomes Plant=P1 , Line=L2 and then the pairs (Plant, P1) and (Line, L2).
     */
    private List<ETCKpiDimension> convertFilterExprToDimList(String filterExpr) {
        List<ETCKpiDimension> dimList = new ArrayList<ETCKpiDimension>();
        if (StringUtil.isNullOrEmpty(filterExpr))
            return dimList;
        // The word boundaries keep AND inside a longer word from being replaced, but a standalone
        // AND or a comma inside a value is still read as a separator.
        filterExpr = filterExpr.replaceAll("\\bAND\\b", ",");
        filterExpr = filterExpr.replace("'", "");
        filterExpr = filterExpr.replace("[", "");
        filterExpr = filterExpr.replace("]", "");
        String dimName;
        String dimValue;
        String[] strArray = filterExpr.split(",");
        for (int i = 0; i < strArray.length; i++) {
            // A part with no '=' makes index 1 throw ArrayIndexOutOfBoundsException, which service
            // turns into an error response.
            dimName = strArray[i].split("=")[0].trim();
            dimValue = strArray[i].split("=")[1].trim();
            // A null name or value stops parsing and returns only the dimensions gathered so far.
            if (StringUtil.isNull(dimValue) || StringUtil.isNull(dimName))
                return dimList;
            dimList.add(new ETCKpiDimension(dimName, dimValue));
        }
        return dimList;
    }


    /**
     * Reads Values as a JSON array of strings, each a timestamp followed by comma-separated
     * values, and hands a timestamp-to-values map to KPIManager; absent or empty Values returns
     * false without writing.
     */
    private boolean updateToDb(RuntimeKPIDefinition definition, String updates, List<String> columns, User user,
                               List<ETCKpiDimension> dimList) {
        if (StringUtil.isNullOrEmpty(updates))
            return false;
        TimeZone tz = definition.getTimezone();
        Map<Timestamp, List<String>> updateMap = new HashMap<Timestamp, List<String>>();
        Gson gson = new Gson();
        GsonBuilder gsonb = new GsonBuilder();
        gson = gsonb.serializeNulls().create();
        String dt;
        Timestamp ts;
        JsonElement jsonElement = new JsonParser().parse(updates);

        // The cast requires Values to be a JSON array; any other JSON shape throws
        // ClassCastException.
        JsonArray valueMap = (JsonArray) jsonElement;
        for (JsonElement singleValue : valueMap) {
            dt = singleValue.getAsString();
            // A LinkedList copy is needed because the list from Arrays.asList is fixed-size and
            // does not support remove.
            List<String> contents = new LinkedList<String>(Arrays.asList(dt.split(",")));
            ts = setTimezoneTimestamp(contents.get(0), tz);
            contents.remove(0);
            // Keys are timestamps, so two entries with the same time keep only the later values.
            updateMap.put(ts, contents);
        }

        return KPIManager.updateKPIDataMapToDB(definition, updateMap, user, dimList, columns);
    }

    /**
     * Reads a fixed-position yyyy-MM-dd HH:mm:ss string in the given zone, or in the JVM default
     * zone when the definition has none.
     */
    private Timestamp setTimezoneTimestamp(String time, TimeZone tz) {
        Calendar cal = Calendar.getInstance();
        if (tz == null) {
            cal.setTimeZone(TimeZone.getDefault());
        } else {
            cal.setTimeZone(tz);
        }

        int year = Integer.valueOf(time.substring(0, 4));
        // Calendar months start at zero, so text month 03 becomes 2.
        int month = Integer.valueOf(time.substring(5, 7)) - 1;
        int date = Integer.valueOf(time.substring(8, 10));
        int hour = Integer.valueOf(time.substring(11, 13));
        int minute = Integer.valueOf(time.substring(14, 16));
        int second = Integer.valueOf(time.substring(17, 19));

        // set does not touch MILLISECOND, which still holds the current time's milliseconds from
        // getInstance.
        cal.set(year, month, date, hour, minute, second);

        Timestamp timestamp = new Timestamp(cal.getTimeInMillis());
        // Clearing the nanos drops those leftover milliseconds so equal input text always gives an
        // equal timestamp.
        timestamp.setNanos(0);
        return timestamp;
    }

}
