/*
 * Serves JSON over HTTP for maintaining cost category patterns and tariffs, plus the category and
 * unit lookups their editing screens need. service reads the Mode parameter, sets no-cache headers
 * and a UTF-8 JSON content type, opens one UTF-8 writer on the response stream, and passes it to
 * at most one handler chosen by a case-insensitive match on Mode. Each handler reads its own
 * request parameters, calls a static manager or utility, and writes one envelope of the form
 * {"status" : "success", "output" : ...} to that writer. Any exception thrown by a handler
 * propagates back to service, which logs it and writes a plain-text error instead; once Mode is
 * present, service then closes the writer and deletes the request's session.
 */
package com.sap.xmii.servlet;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sap.lhcommon.localization.LocalizedException;
import com.sap.lhcommon.util.WebUtil;
import com.sap.xmii.Illuminator.config.UnitManager;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.cost.CostCat;
import com.sap.xmii.cost.CostDate;
import com.sap.xmii.cost.CostDefinition;
import com.sap.xmii.cost.CostRule;
import com.sap.xmii.cost.TariffCatRelation;
import com.sap.xmii.cost.manager.CostCatManager;
import com.sap.xmii.cost.manager.CostDefinitionManager;
import com.sap.xmii.cost.manager.CostRuleManager;
import com.sap.xmii.cost.manager.TariffCatRelationManager;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.tagcatalog.objects.Category;
import com.sap.xmii.tagcatalog.util.ETCCategoryUtils;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Keeps no per-request state in fields; the static logger is all that requests share, so the
 * handlers stay independent across concurrent calls.
 */
public class CostServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;
    /**
     * Logs under the cost category; both displayError overloads and the catch block in service
     * write here.
     */
    private static Logger LOG = new Logger(CostServlet.class, LogCategory.COST);

    /**
     * Only delegates to HttpServlet so the container configuration is stored; no cost-specific
     * setup happens at startup.
     */
    @Override
    public void init(ServletConfig cfg) throws ServletException {
        super.init(cfg);
    }

    /**
     * processing servlet request
     *
     * @param req
     *            servlet request
     * @param res
     *            servlet response
     */
    public void service(HttpServletRequest req, HttpServletResponse res) {
        // Mode selects the operation. A missing or empty value gets an error reply before any
        // headers are set, and because this return comes before the try block, the finally step
        // that deletes the session does not run for it.
        String sMode = WebUtil.getParameter(req, "Mode");
        if (sMode == null || sMode.length() == 0) {
            displayError(res, new LHException("MISSING_REQ_PARAMS"));
            return;
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug("Processing Mode [" + sMode + "]");
        }

        res.setHeader("Expires", "0");
        res.setHeader("Pragma", "no-cache");
        res.setContentType("application/json; charset=UTF-8");
        PrintWriter os = null;
        try {
            // An explicit UTF-8 writer keeps the body encoding in step with the charset declared
            // just above, whatever the container's default is. Every handler writes into this one
            // writer, and its buffered output is flushed in finally.
            os = new PrintWriter(new OutputStreamWriter(res.getOutputStream(), "UTF-8"));

            // Matching ignores case, so getAllTariffs and GETALLTARIFFS select the same handler. A
            // Mode matching none of these names writes no body and leaves an empty reply carrying
            // the headers set above.
            if (sMode.equalsIgnoreCase("createCatPattern")) {
                handleCreateCatPattern(req, res, os);
            } else if (sMode.equalsIgnoreCase("getAllCatPatterns")) {
                handleGetAllCatPatterns(req, res, os);
            } else if (sMode.equalsIgnoreCase("updateCatPattern")) {
                handleUpdateCatPattern(req, res, os);
            } else if (sMode.equalsIgnoreCase("deleteCatPatternById")) {
                handleDeleteCatPatternById(req, res, os);
            } else if (sMode.equalsIgnoreCase("getCatPatternById")) {
                handleGetCatPatternById(req, res, os);
            } else if (sMode.equalsIgnoreCase("getCatPatternByCategoryId")) {
                handleGetCatPatternByCategoryId(req, res, os);
            } else if (sMode.equalsIgnoreCase("checkCatPatternExisted")) {
                handleCheckCatPatternExisted(req, res, os);
            } else if (sMode.equalsIgnoreCase("checkCatPatternBound")) {
                handleCheckCatPatternBound(req, res, os);
            } else if (sMode.equalsIgnoreCase("createTariff")) {
                handleCreateTariff(req, res, os);
            } else if (sMode.equalsIgnoreCase("getAllTariffs")) {
                handleGetAllCostDefs(req, res, os);
            } else if (sMode.equalsIgnoreCase("getTariffById")) {
                handleGetCostDefById(req, res, os);
            } else if (sMode.equalsIgnoreCase("deleteTariff")) {
                handleDeleteCostDef(req, res, os);
            } else if (sMode.equalsIgnoreCase("updateTariff")) {
                handleUpdateTariff(req, res, os);
            } else if (sMode.equalsIgnoreCase("checkTariffExisted")) {
                handleCheckCostDefExisted(req, res, os);
            } else if (sMode.equalsIgnoreCase("checkTariffUsedByPIC")) {
                handleCheckCostDefUsedByPIC(req, res, os);
            } else if (sMode.equalsIgnoreCase("getAllCategories")) {
                handleGetAllCategories(req, res, os);
            } else if (sMode.equalsIgnoreCase("getAllUOMs")) {
                handleGetAllUoMs(req, res, os);
            } else if (sMode.equalsIgnoreCase("getCostRulesByCostDateId")) {
                hanldeGetCostRulesByCostDateId(req, res, os);
            }

        } catch (Throwable exBig) {
            LOG.error("Catalog Service Error", exBig);
            // A LocalizedException is reported by its localized message alone. Every other
            // throwable goes through the overload that adds the "Cost servlet Error" prefix to its
            // message.
            if (exBig instanceof LocalizedException) {
                LocalizedException le = (LocalizedException) exBig;
                displayError(res, le.getLocalizedMessage());
            } else {
                displayError(res, exBig);
            }
        } finally {
            // Runs after any error text has been written, so the error and any buffered handler
            // output share the same stream. Closing the writer also closes the response output
            // stream beneath it.
            if (os != null) {
                os.flush();
                os.close();
            }
            SessionHandler.deleteSession(req);
        }
    }

    /**
     * Builds a CostCat from form parameters plus a nested JSON list, stores the whole tree with
     * one CostCatManager.createCostCat call, and returns that call's id as output, for example
     * {"status" : "success", "output" : 42}.
     */
    protected void handleCreateCatPattern(HttpServletRequest req, HttpServletResponse res, PrintWriter os)
            throws SQLException, LocalizedException, ServiceLocatorException {

        String serviceOutput = null;
        CostCat costCat = new CostCat();

        String catPattern = req.getParameter("catPattern");
        costCat.setCatPattern(catPattern);
        // The pattern is also kept upper-cased with the English locale, giving a case-insensitive
        // form; handleCheckCatPatternExisted upper-cases its input the same way. A fixed locale
        // keeps the mapping the same on every server. A missing catPattern throws a
        // NullPointerException here.
        costCat.setCatPatternUp(catPattern.toUpperCase(Locale.ENGLISH));
        costCat.setCategoryId(Long.parseLong(req.getParameter("categoryId")));
        costCat.setUOM(req.getParameter("UOM"));
        costCat.setEUOM(req.getParameter("EUOM"));

        // costDateList must be a JSON array of date objects, each holding its own costRuleList
        // array. For example, two dates carrying three rules and an empty rule array yield two
        // CostDate entries with three and zero CostRule entries.
        String costDateListStr = req.getParameter("costDateList");
        Gson gson = new Gson();
        List<CostDate> costDateList = new ArrayList<>();
        JsonArray costDateJsonArray = new JsonArray();
        JsonArray costRuleJsonArray = new JsonArray();
        JsonParser jp = new JsonParser();
        // The cast requires a top-level JSON array; an object or a primitive throws
        // ClassCastException, which service reports as an error.
        costDateJsonArray = (JsonArray) jp.parse(costDateListStr);
        for (int i = 0; i < costDateJsonArray.size(); i++) {
            List<CostRule> crList = new ArrayList<>();
            JsonObject costDateJOb = new JsonObject();
            costDateJOb = (JsonObject) costDateJsonArray.get(i);
            // Each date object must contain costRuleList. If the key is absent, getAsJsonArray
            // returns null and the size call below throws.
            costRuleJsonArray = costDateJOb.getAsJsonArray("costRuleList");
            for (int j = 0; j < costRuleJsonArray.size(); j++) {
                JsonObject costRuleJObj = new JsonObject();
                costRuleJObj = (JsonObject) costRuleJsonArray.get(j);
                CostRule cr = gson.fromJson(costRuleJObj, CostRule.class);
                crList.add(cr);
            }
            // The date is mapped after its rules, and setCostRuleList then replaces whatever Gson
            // put in its rule list with the list built above.
            CostDate costDate = gson.fromJson(costDateJOb, CostDate.class);
            costDate.setCostRuleList(crList);
            costDateList.add(costDate);
        }
        costCat.setCostDateList(costDateList);

        long id = CostCatManager.createCostCat(costCat);
        if (serviceOutput == null) {
            serviceOutput = "{\"status\" : \"success\", \"output\" : " + String.valueOf(id) + "}";
        }
        os.write(serviceOutput);
    }

    /**
     * Serializes every CostCat with Gson's default field mapping, so the JSON keys follow
     * CostCat's own field names, including any nested lists it holds.
     */
    protected void handleGetAllCatPatterns(HttpServletRequest req, HttpServletResponse res, PrintWriter os)
            throws SQLException, ServiceLocatorException {

        String serviceOutput = null;
        String operationOutput = null;

        List<CostCat> costCatList = CostCatManager.getAllCostCats();

        Gson gson = new Gson();
        operationOutput = gson.toJson(costCatList);

        if (serviceOutput == null) {
            serviceOutput = "{\"status\" : \"success\", \"output\" : " + operationOutput + "}";
            os.write(serviceOutput);
        }
    }

    /**
     * Takes the same parameters as create plus catPatternId, which selects the row to change. The
     * costDateList parsing matches handleCreateCatPattern line for line, so a change to that JSON
     * shape must be made in both places.
     */
    protected void handleUpdateCatPattern(HttpServletRequest req, HttpServletResponse res, PrintWriter os)
            throws SQLException, LocalizedException, ServiceLocatorException {
        String serviceOutput = null;
        CostCat costCat = new CostCat();
        // catPatternId is parsed before any other parameter, so a missing or non-numeric id fails
        // before the pattern or the JSON is read.
        costCat.setId(Long.parseLong(req.getParameter("catPatternId")));
        String catPattern = req.getParameter("catPattern");
        costCat.setCatPattern(catPattern);
        costCat.setCatPatternUp(catPattern.toUpperCase(Locale.ENGLISH));
        costCat.setCategoryId(Long.parseLong(req.getParameter("categoryId")));
        costCat.setUOM(req.getParameter("UOM"));
        costCat.setEUOM(req.getParameter("EUOM"));
        String costDateListStr = req.getParameter("costDateList");

        Gson gson = new Gson();

        List<CostDate> costDateList = new ArrayList<>();
        JsonArray costDateJsonArray = new JsonArray();
        JsonArray costRuleJsonArray = new JsonArray();
        JsonParser jp = new JsonParser();
        costDateJsonArray = (JsonArray) jp.parse(costDateListStr);
        for (int i = 0; i < costDateJsonArray.size(); i++) {
            List<CostRule> crList = new ArrayList<>();
            JsonObject costDateJOb = new JsonObject();
            costDateJOb = (JsonObject) costDateJsonArray.get(i);
            costRuleJsonArray = costDateJOb.getAsJsonArray("costRuleList");
            for (int j = 0; j < costRuleJsonArray.size(); j++) {
                JsonObject costRuleJObj = new JsonObject();
                costRuleJObj = (JsonObject) costRuleJsonArray.get(j);
                CostRule cr = gson.fromJson(costRuleJObj, CostRule.class);
                crList.add(cr);
            }
            CostDate costDate = gson.fromJson(costDateJOb, CostDate.class);
            costDate.setCostRuleList(crList);
            costDateList.add(costDate);
        }
        costCat.setCostDateList(costDateList);

        long id = CostCatManager.updateCostCat(costCat);
        if (serviceOutput == null) {
            serviceOutput = "{\"status\" : \"success\", \"output\" : " + String.valueOf(id) + "}";
        }
        os.write(serviceOutput);

    }

    /**
     * Deletes by catPatternId and returns the manager's long result as output.
     */
    protected void handleDeleteCatPatternById(HttpServletRequest req, HttpServletResponse res, PrintWriter os)
            throws NumberFormatException, SQLException, ServiceLocatorException {
        String serviceOutput = null;
        long costCatId = Long.parseLong(req.getParameter("catPatternId"));
        long resultId = CostCatManager.deleteCostCatById(costCatId);
        if (serviceOutput == null) {
            serviceOutput = "{\"status\" : \"success\", \"output\" : " + String.valueOf(resultId) + "}";
        }
        os.write(serviceOutput);
    }

    /**
     * Returns one CostCat as Gson maps it. If the manager returns null, Gson writes the literal
     * null, so the output becomes null rather than an error.
     */
    protected void handleGetCatPatternById(HttpServletRequest req, HttpServletResponse res, PrintWriter os)
            throws SQLException, ServiceLocatorException {
        String serviceOutput = null;
        String operationOutput = null;
        long costCatId = Long.parseLong(req.getParameter("catPatternId"));
        CostCat costCat = CostCatManager.getCostCatById(costCatId);

        Gson gson = new Gson();
        operationOutput = gson.toJson(costCat);

        if (serviceOutput == null) {
            serviceOutput = "{\"status\" : \"success\", \"output\" : " + operationOutput + "}";
            os.write(serviceOutput);
        }
    }

    /**
     * Unlike handleGetAllCatPatterns, this returns only catPattern and catPatternId for each
     * entry, for example [{"catPattern":"A*","catPatternId":7}], which keeps the reply small for
     * selection lists.
     */
    protected void handleGetCatPatternByCategoryId(HttpServletRequest req, HttpServletResponse res, PrintWriter os)
            throws SQLException {
        String serviceOutput = null;
        String operationOutput = null;
        long categoryId = Long.parseLong(req.getParameter("categoryId"));

        List<CostCat> costCatList = CostCatManager.getCatPatternByCategoryId(categoryId);

        JsonArray jsonArray = new JsonArray();
        for (int i = 0; i < costCatList.size(); i++) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("catPattern", costCatList.get(i).getCatPattern());
            jsonObject.addProperty("catPatternId", costCatList.get(i).getId());
            jsonArray.add(jsonObject);
        }

        Gson gson = new Gson();
        operationOutput = gson.toJson(jsonArray);

        if (serviceOutput == null) {
            serviceOutput = "{\"status\" : \"success\", \"output\" : " + operationOutput + "}";
            os.write(serviceOutput);
        }

    }

    /**
     * Upper-cases the candidate pattern with the English locale so the comparison matches the
     * stored upper-case form, and passes catPatternId along to the manager. The output is true or
     * false.
     */
    protected void handleCheckCatPatternExisted(HttpServletRequest req, HttpServletResponse res, PrintWriter os)
            throws SQLException {

        String serviceOutput = null;
        String catPatternUp = req.getParameter("catPattern").toUpperCase(Locale.ENGLISH);
        Long catPatternId = Long.parseLong(req.getParameter("catPatternId"));

        boolean isCatPatternExisted = CostCatManager.checkCatPatternExisted(catPatternUp, catPatternId);

        if (serviceOutput == null) {
            serviceOutput = "{\"status\" : \"success\", \"output\" : " + String.valueOf(isCatPatternExisted) + "}";
        }
        os.write(serviceOutput);
    }

    /**
     * A pattern counts as bound when at least one TariffCatRelation references it. A null or empty
     * list from the manager gives false.
     */
    protected void handleCheckCatPatternBound(HttpServletRequest req, HttpServletResponse res, PrintWriter os)
            throws SQLException, ServiceLocatorException {
        String serviceOutput = null;
        Long catPatternId = Long.parseLong(req.getParameter("catPatternId"));
        List<TariffCatRelation> tcrList = TariffCatRelationManager.getTariffCatRelationByCatPatternId(catPatternId);
        Boolean isCatPatternBound = false;
        if (tcrList != null && !tcrList.isEmpty()) {
            isCatPatternBound = true;
        }
        if (serviceOutput == null) {
            serviceOutput = "{\"status\" : \"success\", \"output\" : " + String.valueOf(isCatPatternBound) + "}";
        }
        os.write(serviceOutput);
    }

    /**
     * Builds a CostDefinition from tariffName, its English-locale upper-cased copy and
     * description. tariffCatRelationList is a JSON array whose objects Gson maps directly into
     * TariffCatRelation. Unlike update, no tariff id is set on the relations here.
     */
    protected void handleCreateTariff(HttpServletRequest req, HttpServletResponse res, PrintWriter os)
            throws SQLException, ServiceLocatorException {
        String serviceOutput = null;
        CostDefinition costDefinition = new CostDefinition();
        costDefinition.setRuleName(req.getParameter("tariffName"));
        // tariffName is read a second time for the upper-cased copy; a missing value throws a
        // NullPointerException at this call.
        costDefinition.setRuleNameUp(req.getParameter("tariffName").toUpperCase(Locale.ENGLISH));
        costDefinition.setDescription(req.getParameter("description"));

        String tcrStr = req.getParameter("tariffCatRelationList");
        List<TariffCatRelation> tcrList = new ArrayList<>();
        Gson gson = new Gson();
        JsonParser jsonParser = new JsonParser();
        JsonArray tcrJsonArray = (JsonArray) jsonParser.parse(tcrStr);
        for (int i = 0; i < tcrJsonArray.size(); i++) {
            JsonObject jsonObject = (JsonObject) tcrJsonArray.get(i);
            TariffCatRelation tcr = gson.fromJson(jsonObject, TariffCatRelation.class);
            tcrList.add(tcr);
        }
        costDefinition.setTcrList(tcrList);

        long id = CostDefinitionManager.createCostDef(costDefinition);
        if (serviceOutput == null) {
            serviceOutput = "{\"status\" : \"success\", \"output\" : " + String.valueOf(id) + "}";
        }
        os.write(serviceOutput);
    }

    /**
     * Replaces a tariff identified by tariffId, its name, its description and its relation list in
     * one CostDefinitionManager.updateCostDef call, and returns that call's id as output.
     */
    protected void handleUpdateTariff(HttpServletRequest req, HttpServletResponse res, PrintWriter os)
            throws SQLException, ServiceLocatorException {
        String serviceOutput = null;
        CostDefinition costDefinition = new CostDefinition();

        long tariffId = Long.parseLong(req.getParameter("tariffId"));
        costDefinition.setId(tariffId);
        costDefinition.setRuleName(req.getParameter("tariffName"));
        costDefinition.setRuleNameUp(req.getParameter("tariffName").toUpperCase(Locale.ENGLISH));
        costDefinition.setDescription(req.getParameter("description"));

        String tcrStr = req.getParameter("tariffCatRelationList");
        List<TariffCatRelation> tcrList = new ArrayList<>();
        Gson gson = new Gson();
        JsonParser jsonParser = new JsonParser();
        JsonArray tcrJsonArray = (JsonArray) jsonParser.parse(tcrStr);
        for (int i = 0; i < tcrJsonArray.size(); i++) {
            JsonObject jsonObject = (JsonObject) tcrJsonArray.get(i);
            TariffCatRelation tcr = gson.fromJson(jsonObject, TariffCatRelation.class);
            // Stamps every relation with the tariffId from the request, so relation objects in the
            // JSON need not carry it, and any tariff id they do carry is overwritten.
            tcr.setTariffId(tariffId);
            tcrList.add(tcr);
        }
        costDefinition.setTcrList(tcrList);

        long id = CostDefinitionManager.updateCostDef(costDefinition);
        if (serviceOutput == null) {
            serviceOutput = "{\"status\" : \"success\", \"output\" : " + String.valueOf(id) + "}";
        }
        os.write(serviceOutput);
    }

    /**
     * Serves getAllTariffs: every CostDefinition goes through Gson's default mapping, so the JSON
     * keys follow the class's field names.
     */
    protected void handleGetAllCostDefs(HttpServletRequest req, HttpServletResponse res, PrintWriter os)
            throws SQLException, ServiceLocatorException {
        String serviceOutput = null;
        String operationOutput = null;

        List<CostDefinition> cdfList = CostDefinitionManager.getAllCostDefs();

        Gson gson = new Gson();
        operationOutput = gson.toJson(cdfList);

        if (serviceOutput == null) {
            serviceOutput = "{\"status\" : \"success\", \"output\" : " + operationOutput + "}";
            os.write(serviceOutput);
        }
    }

    /**
     * Serves getTariffById. A null result from the manager is serialized as the literal null.
     */
    protected void handleGetCostDefById(HttpServletRequest req, HttpServletResponse res, PrintWriter os)
            throws NumberFormatException, SQLException, ServiceLocatorException {
        String serviceOutput = null;
        String operationOutput = null;

        long tariffId = Long.parseLong(req.getParameter("tariffId"));

        Gson gson = new Gson();
        CostDefinition cdf = CostDefinitionManager.getCostDefById(tariffId);

        operationOutput = gson.toJson(cdf);
        if (serviceOutput == null) {
            serviceOutput = "{\"status\" : \"success\", \"output\" : " + operationOutput + "}";
        }
        os.write(serviceOutput);
    }

    /**
     * tariffId is converted only in the manager call, so a missing value fails with
     * NumberFormatException before anything is deleted.
     */
    protected void handleDeleteCostDef(HttpServletRequest req, HttpServletResponse res, PrintWriter os)
            throws NumberFormatException, SQLException, ServiceLocatorException {
        String serviceOutput = null;
        String tariffId = req.getParameter("tariffId");

        long resultId = CostDefinitionManager.deleteCostDefById(Long.parseLong(tariffId));

        if (serviceOutput == null) {
            serviceOutput = "{\"status\" : \"success\", \"output\" : " + String.valueOf(resultId) + "}";
        }
        os.write(serviceOutput);
    }

    /**
     * Compares the English-locale upper-cased tariffName together with tariffId through the
     * manager, giving true or false. It uses the same case rule as the stored ruleNameUp.
     */
    protected void handleCheckCostDefExisted(HttpServletRequest req, HttpServletResponse res, PrintWriter os)
            throws SQLException {
        String serviceOutput = null;

        String ruleNameUp = req.getParameter("tariffName").toUpperCase(Locale.ENGLISH);
        Long id = Long.parseLong(req.getParameter("tariffId"));

        boolean isCostDefExisted = CostDefinitionManager.checkCostDefExisted(ruleNameUp, id);

        if (serviceOutput == null) {
            serviceOutput = "{\"status\" : \"success\", \"output\" : " + String.valueOf(isCostDefExisted) + "}";
        }
        os.write(serviceOutput);
    }

    /**
     * Checks usage by the upper-cased name alone, with no id, and returns the manager's boolean as
     * output.
     */
    protected void handleCheckCostDefUsedByPIC(HttpServletRequest req, HttpServletResponse res, PrintWriter os)
            throws SQLException {
        String serviceOutput = null;

        String ruleNameUp = req.getParameter("tariffName").toUpperCase(Locale.ENGLISH);

        boolean isCostDefUsed = CostDefinitionManager.checkCostDefUsedByPIC(ruleNameUp);

        if (serviceOutput == null) {
            serviceOutput = "{\"status\" : \"success\", \"output\" : " + String.valueOf(isCostDefUsed) + "}";
        }
        os.write(serviceOutput);

    }

    /**
     * Splits the categories from ETCCategoryUtils into GroupCategory and TagCategory arrays of
     * CategoryName and CategoryId, for example
     * {"GroupCategory":[{"CategoryName":"Line","CategoryId":3}],"TagCategory":[]}. The map must
     * contain both GroupCatList and TagCatList, because a missing key gives null and the size call
     * then throws.
     */
    protected void handleGetAllCategories(HttpServletRequest req, HttpServletResponse res, PrintWriter os)
            throws Exception {
        String serviceOutput = null;
        String operationOutput = null;

        Map<String, List<Category>> catMap = ETCCategoryUtils.getAllCategories();

        List<Category> groupCatList = catMap.get("GroupCatList");
        List<Category> tagCatList = catMap.get("TagCatList");

        JsonArray groupCatJArray = new JsonArray();
        for (int i = 0; i < groupCatList.size(); i++) {
            JsonObject groupCatJOb = new JsonObject();
            groupCatJOb.addProperty("CategoryName", groupCatList.get(i).getName());
            groupCatJOb.addProperty("CategoryId", groupCatList.get(i).getId());
            groupCatJArray.add(groupCatJOb);
        }

        JsonArray tagCatJArray = new JsonArray();
        for (int i = 0; i < tagCatList.size(); i++) {
            JsonObject tagCatJOb = new JsonObject();
            tagCatJOb.addProperty("CategoryName", tagCatList.get(i).getName());
            tagCatJOb.addProperty("CategoryId", tagCatList.get(i).getId());
            tagCatJArray.add(tagCatJOb);
        }

        JsonObject responseJOb = new JsonObject();
        responseJOb.add("GroupCategory", groupCatJArray);
        responseJOb.add("TagCategory", tagCatJArray);

        Gson gson = new Gson();
        operationOutput = gson.toJson(responseJOb);

        if (serviceOutput == null) {
            serviceOutput = "{\"status\" : \"success\", \"output\" : " + operationOutput + "}";
            os.write(serviceOutput);
        }
    }

    /**
     * Sends only the keys of the unit map, each wrapped as {"UOM": key}; the map values are not
     * sent. The order follows the map's key iteration.
     */
    protected void handleGetAllUoMs(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws SQLException {
        String serviceOutput = null;
        String operationOutput = null;
        Map uomMap = UnitManager.get();

        JsonArray uomJArray = new JsonArray();
        Iterator<String> iterator = uomMap.keySet().iterator();
        while (iterator.hasNext()) {
            JsonObject uomJOb = new JsonObject();
            uomJOb.addProperty("UOM", iterator.next());
            uomJArray.add(uomJOb);
        }

        Gson gson = new Gson();
        operationOutput = gson.toJson(uomJArray);

        if (serviceOutput == null) {
            serviceOutput = "{\"status\" : \"success\", \"output\" : " + operationOutput + "}";
            os.write(serviceOutput);
        }
    }

    /**
     * Returns the rules of one cost date, mapped by Gson. A non-numeric or missing costDateId
     * fails in parseLong before the manager is called.
     */
    private void hanldeGetCostRulesByCostDateId(HttpServletRequest req, HttpServletResponse res, PrintWriter os)
            throws SQLException {
        String serviceOutput = null;
        String operationOutput = null;
        Long id = Long.parseLong(req.getParameter("costDateId"));

        List<CostRule> costRuleList = new ArrayList<>();
        costRuleList = CostRuleManager.getCostRuleByCostdateId(id);

        Gson gson = new Gson();
        operationOutput = gson.toJson(costRuleList);

        if (serviceOutput == null) {
            serviceOutput = "{\"status\" : \"success\", \"output\" : " + operationOutput + "}";
        }

        os.write(serviceOutput);
    }

    private JsonObject buildCostRuleJson(CostRule cr) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", cr.getId());
        jsonObject.addProperty("dateId", cr.getDateId());
        jsonObject.addProperty("fromHour", cr.getFromHour());
        jsonObject.addProperty("toHour", cr.getToHour());
        jsonObject.addProperty("price", cr.getPrice());
        return jsonObject;
    }

    private JsonObject buildCostDateJson(CostDate cDate) {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", cDate.getId());
        jsonObject.addProperty("costDefId", cDate.getCatId());
        jsonObject.addProperty("fromDate", cDate.getFromDate());
        jsonObject.addProperty("toDate", cDate.getToDate());
        return jsonObject;
    }

    /**
     * Writes plain text straight to the response output stream, outside the JSON envelope, so
     * clients must accept a non-JSON body on failure. The second setStatus call sets the status
     * that is sent, 500. An IOException is logged and swallowed so service still reaches its
     * finally block.
     */
    private void displayError(HttpServletResponse resp, Throwable ex) {
        try {
            resp.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            ServletOutputStream out = resp.getOutputStream();
            String msg = "Cost servlet Error " + ex.getMessage();
            out.write(msg.getBytes("UTF-8"));
            LOG.error("Cost servlet Error " + ex.getMessage());
            out.flush();
        } catch (IOException e) {
            LOG.error(e);
        }
    }

    /**
     * Serves LocalizedException messages without the prefix on the body, although the log line
     * keeps it. The status is set before any byte is written, so it takes effect unless the
     * response has already been committed.
     */
    private void displayError(HttpServletResponse resp, String message) {
        try {
            ServletOutputStream out = resp.getOutputStream();
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            out.write(message.getBytes("UTF-8"));
            LOG.error("Cost servlet Error" + message);
            out.flush();
        } catch (IOException e) {
            LOG.error(e);
        }
    }
}
