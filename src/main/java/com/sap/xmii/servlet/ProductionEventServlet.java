package com.sap.xmii.servlet;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sap.lhcommon.common.LHUtilFunctions;
import com.sap.lhcommon.localization.LocalizedException;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.WebUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.UMEPermissionActionManager;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.server.Server;
import com.sap.xmii.common.IllumXmlUtilities;
import com.sap.xmii.pe.manager.ProductionEventManager;
import com.sap.xmii.pe.manager.WorkerManager;
import com.sap.xmii.pe.objects.MappingField;
import com.sap.xmii.pe.objects.PEColDefinition;
import com.sap.xmii.pe.objects.PEInfoDetail;
import com.sap.xmii.pe.objects.PETemplateInfo;
import com.sap.xmii.pe.util.ProductionEventUtil;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.SessionHandler;
import com.sap.xmii.tagcatalog.objects.Property;
import com.sap.xmii.tagcatalog.objects.PropertySet;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.w3c.dom.Document;

/**
 *	A generic servlet that processes all MII Production Event (PE) server side
 *	models.
 *
 *	This servlet detects the requested model and uses the Production Event
 *  Manager class to produce the models. Models are returned in JSON format,
 *  except the workbench PE information which is returned as XML.
 */
@SuppressWarnings("deprecation")
public class ProductionEventServlet extends HttpServlet {
    private static final long serialVersionUID = 1L;

    private static Logger LOG = new Logger(ProductionEventServlet.class, LogCategory.PE);

    /**
     *	Overrides init, provides a good place for initialization code, but not
     *	this class.
     */
    @Override
    public void init(ServletConfig cfg) throws ServletException {
        super.init(cfg);
    }

    /**
     * 	Receives the HTTP Servlet request and respond to client or browser.
     */
    @Override
    public void service(HttpServletRequest req, HttpServletResponse res) {
        String sMode = WebUtil.getParameter(req, "Mode");

        if (null == sMode || 0 == sMode.length()) {
            displayError(res, new LHException("MISSING_REQ_PARAMS"));

            return;
        }

        if (LOG.isDebugEnabled()) {
            StringBuilder logMessage = new StringBuilder();
            logMessage.append("Processing Mode [").append(sMode).append("]");
            LOG.debug(logMessage.toString());
        }

        res.setHeader("Expires", "0");
        res.setHeader("Pragma", "no-cache");
        res.setContentType("application/json; charset=UTF-8");
        PrintWriter os = null;
        try {
            os = new PrintWriter(new OutputStreamWriter(res.getOutputStream(), "UTF-8"));
            if (sMode.equalsIgnoreCase("getAllTemplate")) {
                handleGetAllTemplate(req, res, os);
            } else if (sMode.equalsIgnoreCase("getTemplateByType")) {
                handleGetTemplateByType(req, res, os, sMode);
            } else if (sMode.equalsIgnoreCase("getMapColsByPEId")) {
                handleGetMapColsByPEId(req, res, os);
            } else if (sMode.equalsIgnoreCase("getAllPEInfo")) {
                handleGetAllPEInfo(req, res, os);
            } else if (sMode.equalsIgnoreCase("getAllPEInfoForWB")) {
                handleGetAllPEInfoForWorkBench(req, res, os);
            } else if (sMode.equalsIgnoreCase("createPEConfigInfo")) {
                handleCreatePEConfigInfo(req, res, os);
            } else if (sMode.equalsIgnoreCase("updatePEConfigInfo")) {
                handleUpdatePEConfigInfo(req, res, os);
            } else if (sMode.equalsIgnoreCase("deletePEConfigInfo")) {
                handleDeletePEConfigInfo(req, res, os);
            } else if (sMode.equalsIgnoreCase("updatePEServerConfig")) {
                handleUpdatePEServerConfig(req, res, os);
            } else if (sMode.equalsIgnoreCase("createPETemplate")) {
                handleCreatePETemplate(req, res, os);
            } else if (sMode.equalsIgnoreCase("createPEColDefs")) {
                handleCreatePEColDefs(req, res, os);
            } else if (sMode.equalsIgnoreCase("deletePEColDefs")) {
                handleDeletePEColDefs(req, res, os, sMode);
            } else if (sMode.equalsIgnoreCase("getColsByTempId")) {
                handleGetColsByTempId(req, res, os, sMode);
            } else if (sMode.equalsIgnoreCase("getAllAvaiableDataServer")) {
                handleGetAllAvaiableDataServer(req, res, os);
            } else if (sMode.equalsIgnoreCase("getAllAvaiableMappingField")) {
                handleGetAllAvaiableMappingField(req, res, os);
            } else if (sMode.equalsIgnoreCase("deleteAndCreateTemplate")) {
                String templateIdStr = req.getParameter("templateId");
                synchronized (templateIdStr.intern()) {
                    handleDeleteAndInsertTemplate(req, res, os);
                }
            } else if (sMode.equalsIgnoreCase("checkIsTemplateUsed")) {
                handleCheckIsTemplateUsed(req, res, os);
            } else if (sMode.equalsIgnoreCase("updateTemplate")) {
                String templateIdStr = req.getParameter("templateId");
                synchronized (templateIdStr.intern()) {
                    handleUpdateTemplate(req, res, os);
                }
            } else if (sMode.equalsIgnoreCase("checkIsPEDataExisted")) {
                handleCheckIsPEDataExisted(req, res, os);
            } else if (sMode.equalsIgnoreCase("editPETemplate")) {
                handleEditPETemplate(req, res, os);
            } else if (sMode.equalsIgnoreCase("deleteTemplateByTempltId")) {
                String templateIdStr = req.getParameter("templateId");
                synchronized (templateIdStr.intern()) {
                    handleDeleteTemplateByTempltId(req, res, os);
                }
            } else if (sMode.equalsIgnoreCase("unlockTemplate")) {
                handleUnlockTemplate(req, res, os);
            } else if (sMode.equalsIgnoreCase("unlockTemplateByUser")) {
                handleUnlockTemplateByUser(req, res, os);
            } else if (sMode.equalsIgnoreCase("getPETableData")) {
                handleGetPETableData(req, res, os);
            } else if (sMode.equalsIgnoreCase("getTargetTableByTemplateId")) {
                handleGetTargetTableList(req, res, os);
            } else if (sMode.equalsIgnoreCase("getPEPermissions")) {
                handleGetEnergyPEPermissions(req, res, os);
            } else if (sMode.equalsIgnoreCase("getShiftPatternPermissions")) {
                handleGetEnergyShiftPatternPermissions(req, res, os);
            } else if (sMode.equalsIgnoreCase("getTariffPermissions")) {
                handleGetEnergyTariffPermissions(req, res, os);
            }
        } catch (Throwable exBig) {
            LOG.error("Catalog Service Error", exBig);

            if (exBig instanceof LocalizedException) {
                LocalizedException le = (LocalizedException) exBig;
                displayError(res, le.getLocalizedMessage());
                return;
            }

            displayError(res, exBig);
            return;
        } finally {
            if (os != null) {
                os.flush();
                os.close();
            }

            SessionHandler.deleteSession(req);
        }

    }

    /**
     * 	This is a method to get all PE information as an XML document.
     * 
     * 	@param HttpServletRequest
     *			an object of HttpServletrequest.
     *  @param HttpServletResponse
     * 			an object of HttpServletResponse
     *  @param PrintWriter
     *  		an Object of PrintWriter
     */
    private void handleGetAllPEInfoForWorkBench(HttpServletRequest req, HttpServletResponse res, PrintWriter os)
            throws Throwable {
        List<PEInfoDetail> peInfoList = ProductionEventManager.getAllPEInfo();
        Document doc = IllumXmlUtilities.createBasicDocument(LHUtilFunctions.now(), LHUtilFunctions.now());

        if (peInfoList != null) {
            ProductionEventUtil.buildPEInfoDoc(doc, peInfoList);
        }

        XMLHandler.outputXMLDoc(doc, os);
        res.setContentType("text/xml; charset=UTF-8");
    }

    /**
     * This is a method to update PE configuration.
     * 
     * 	@param HttpServletRequest
     *			an object of HttpServletrequest.
     *  @param HttpServletResponse
     * 			an object of HttpServletResponse
     *  @param PrintWriter
     *  		an Object of PrintWriter
     *  @throws RuntimeException
     *	 		Thrown when peInfoId is null or empty 
     *			and if there is any issue in accessing/fetching data from database.
     */
    private void handleUpdatePEConfigInfo(HttpServletRequest req, HttpServletResponse res, PrintWriter os)
            throws Throwable {
        int ret = 0;
        String serviceOutput = null;
        String updateBy = req.getParameter("updateBy");
        PEInfoDetail peInfoDetail = new PEInfoDetail();
        peInfoDetail.setId(Long.valueOf(req.getParameter("peInfoId")));
        peInfoDetail.setPeName(req.getParameter("peName"));
        peInfoDetail.setTableName(req.getParameter("tableName"));
        peInfoDetail.setTemplateId(Long.valueOf(req.getParameter("templateId")));
        peInfoDetail.setServerName(req.getParameter("serverName"));
        if ("ID".equals(updateBy)) {
            ret = ProductionEventManager.updatePEConfigInfoById(peInfoDetail);
        } else {
            ret = ProductionEventManager.updatePEConfigInfoByName(peInfoDetail);
        }

        if (serviceOutput == null) {
            serviceOutput = "{\"status\" : \"success\", \"output\" : " + String.valueOf(ret) + "}";
        }
        os.write(serviceOutput);
    }

    /**
     * 	This is a method to get all available servers.
     *  @param HttpServletRequest
     *			an object of HttpServletrequest.
     *  @param HttpServletResponse
     * 			an object of HttpServletResponse
     *  @param PrintWriter
     *  		an Object of PrintWriter
     * 
     */
    private void handleGetAllAvaiableDataServer(HttpServletRequest req, HttpServletResponse res, PrintWriter os)
            throws Throwable {
        String serviceOutput = null;
        String operationOutput = null;
        List<Server> serverList = ProductionEventManager.getAllAvaiableDataServer();
        if (serverList != null) {
            Gson gson = null;
            GsonBuilder gsonb = new GsonBuilder();
            gson = gsonb.serializeNulls().create();
            JsonArray peColJson = new JsonArray();
            for (Server serv : serverList) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("name", serv.getName());
                jsonObject.addProperty("description", serv.getDescription());
                peColJson.add(jsonObject);
            }
            operationOutput = gson.toJson(peColJson);
        }
        if (serviceOutput == null) {
            serviceOutput = "{\"status\" : \"success\", \"output\" : " + operationOutput + "}";
        }
        os.write(serviceOutput);
    }

    /**
     * 	This is a method to delete Production Event column information by template ID.
     *  @param HttpServletRequest
     *			an object of HttpServletrequest.
     *  @param HttpServletResponse
     * 			an object of HttpServletResponse
     *  @param PrintWriter
     *  		an Object of PrintWriter
     *  @throws RuntimeException
     *	 		if there is any issue in accessing/fetching data from database.
     */
    private void handleDeletePEColDefs(HttpServletRequest req, HttpServletResponse res, PrintWriter os, String sMode)
            throws Throwable {
        String serviceOutput = null;
        long templateId = Long.valueOf(req.getParameter("templateId"));
        long colCount = ProductionEventManager.deletePEColDefsByTmpltId(templateId);
        if (serviceOutput == null) {
            serviceOutput = "{\"status\" : \"success\", \"output\" : " + String.valueOf(colCount) + "}";
        }
        os.write(serviceOutput);
    }

    /**
     * 	This is a method to create Production Event columns.
     *  @param HttpServletRequest
     *			an object of HttpServletrequest.
     *  @param HttpServletResponse
     * 			an object of HttpServletResponse
     *  @param PrintWriter
     *  		an Object of PrintWriter
     *  @throws RuntimeException
     *	 		if there is any issue in accessing/fetching data from database.
     */
    private void handleCreatePEColDefs(HttpServletRequest req, HttpServletResponse res, PrintWriter os)
            throws Throwable {
        String serviceOutput = null;
        PETemplateInfo template = new PETemplateInfo();
        template.setId(Long.valueOf(req.getParameter("templateId")));
        String allSelectedCols = req.getParameter("allpeColDefs");
        String[] allSelectedColsList = allSelectedCols.trim().split(";");
        {
            Gson gson = null;
            GsonBuilder gsonb = new GsonBuilder();
            gson = gsonb.serializeNulls().create();
            List<PEColDefinition> peColDefsList = new ArrayList<PEColDefinition>();
            // convert to object
            for (int i = 0; i < allSelectedColsList.length; i++) {
                PEColDefinition peCol = new PEColDefinition();
                JsonObject obj =
                    new JsonParser().parse(allSelectedColsList[i].trim())
                        .getAsJsonObject();
                obj.addProperty("dataType",
                    ProductionEventUtil.getDataTypeByName(obj.get("dataType").getAsString()));
                peCol = gson.fromJson(obj, PEColDefinition.class);
                peColDefsList.add(peCol);
            }
            template.setPeColDef(peColDefsList);
            long colCount = ProductionEventManager.createPEColDefs(template);

            if (serviceOutput == null) {
                serviceOutput = "{\"status\" : \"success\", \"output\" : " + String.valueOf(colCount) + "}";
            }
        }
        os.write(serviceOutput);
    }

    /**
     * 	This is a method to create a Production Event Template.
     *  @param HttpServletRequest
     *			an object of HttpServletrequest.
     *  @param HttpServletResponse
     * 			an object of HttpServletResponse
     *  @param PrintWriter
     *  		an Object of PrintWriter
     *  @throws RuntimeException
     *	 		if there is any issue in accessing/fetching data from database.
     */
    private void handleCreatePETemplate(HttpServletRequest req, HttpServletResponse res, PrintWriter os)
            throws Throwable {
        String serviceOutput = null;
        PETemplateInfo template = new PETemplateInfo();
        template.setName(req.getParameter("templateName"));
        template.setDescription(req.getParameter("tempDescription"));
        template.setTemplateType(req.getParameter("templateType"));
        String allSelectedCols = req.getParameter("allpeColDefs");
        String[] allSelectedColsList = allSelectedCols.trim().split(";");
        boolean isPETemplateExisted = ProductionEventManager.checkPETemplateExisted(template.getName());
        if (!isPETemplateExisted) {
            Gson gson = null;
            GsonBuilder gsonb = new GsonBuilder();
            gson = gsonb.serializeNulls().create();
            List<PEColDefinition> peColDefsList = new ArrayList<PEColDefinition>();
            // convert to object
            for (int i = 0; i < allSelectedColsList.length; i++) {
                PEColDefinition peCol = new PEColDefinition();
                JsonObject obj =
                    new JsonParser().parse(allSelectedColsList[i].trim())
                        .getAsJsonObject();
                obj.addProperty("dataType",
                    ProductionEventUtil.getDataTypeByName(obj.get("dataType").getAsString()));
                peCol = gson.fromJson(obj, PEColDefinition.class);
                peColDefsList.add(peCol);
            }
            template.setPeColDef(peColDefsList);
            long peColMapId = ProductionEventManager.createPETemplate(template);

            if (serviceOutput == null) {
                serviceOutput = "{\"status\" : \"success\", \"output\" : " + String.valueOf(peColMapId) + "}";
            }
        } else {
            if (serviceOutput == null) {
                serviceOutput = "{\"status\" : \"success\", \"output\" : " + String.valueOf(-2) + "}";
            }
        }
        os.write(serviceOutput);
    }

    /**
     * 	This is a method to delete Production Event configuration.
     *  @param HttpServletRequest
     *			an object of HttpServletrequest.
     *  @param HttpServletResponse
     * 			an object of HttpServletResponse
     *  @param PrintWriter
     *  		an Object of PrintWriter
     *  @throws RuntimeException
     *	 		if there is any issue in accessing/fetching data from database.
     */
    private void handleDeletePEConfigInfo(HttpServletRequest req, HttpServletResponse res, PrintWriter os)
            throws Throwable {

        int rs = 0;
        String serviceOutput = null;
        long peInfoId = Long.valueOf(req.getParameter("peInfoId"));
        PEInfoDetail peInfoDetail = new PEInfoDetail();
        peInfoDetail = ProductionEventManager.getPEInfoDetailByPEInfoId(peInfoId, false);
        rs = ProductionEventManager.deletePEConfigInfo(peInfoDetail);

        if (serviceOutput == null) {
            serviceOutput = "{\"status\" : \"success\", \"output\" : " + rs + "}";
        }
        os.write(serviceOutput);
    }

    /**
     * 	This is a method to update Production Event server configuration.
     *  @param HttpServletRequest
     *			an object of HttpServletrequest.
     *  @param HttpServletResponse
     * 			an object of HttpServletResponse
     *  @param PrintWriter
     *  		an Object of PrintWriter
     *  @throws RuntimeException
     *	 		Thrown when peInfoId is null or empty 
     *			and if there is any issue in accessing/fetching data from database.
     */
    private void handleUpdatePEServerConfig(HttpServletRequest req, HttpServletResponse res, PrintWriter os)
            throws Throwable {
        String serviceOutput = null;
        PEInfoDetail peInfoDetail = new PEInfoDetail();
        peInfoDetail.setId(Long.valueOf(req.getParameter("peInfoId")));
        peInfoDetail.setServerName(req.getParameter("serverName"));
        int result = ProductionEventManager.updatePEServerConfig(peInfoDetail);

        if (serviceOutput == null) {
            serviceOutput = "{\"status\" : \"success\", \"output\" : " + String.valueOf(result) + "}";
        }
        os.write(serviceOutput);
    }

    /**
     * 	This is a method to create Production Event configuration information.
     *  @param HttpServletRequest
     *			an object of HttpServletrequest.
     *  @param HttpServletResponse
     * 			an object of HttpServletResponse
     *  @param PrintWriter
     *  		an Object of PrintWriter
     *  @throws RuntimeException
     *	 		if there is any issue in accessing/fetching data from database.
     */
    private void handleCreatePEConfigInfo(HttpServletRequest req, HttpServletResponse res, PrintWriter os)
            throws Throwable {
        String serviceOutput = null;
        long peInfoId =-1;
        PEInfoDetail peInfoDetail = new PEInfoDetail();
        peInfoDetail.setPeName(req.getParameter("peName"));
        peInfoDetail.setTemplateId(Long.valueOf(req.getParameter("templateId")));
        peInfoDetail.setServerName(req.getParameter("serverName"));
        PEInfoDetail peInfo = ProductionEventManager.getPEInfoByName(peInfoDetail.getPeName());

        if(peInfo==null){
            peInfoId = ProductionEventManager.createPEConfigInfo(peInfoDetail);
            if (peInfoId > 0) {
                WorkerManager.createPEInfoDetailTable(peInfoDetail.getPeName());
            }
        }else{
            peInfoId = -2;
        }

        if (serviceOutput == null) {
            serviceOutput = "{\"status\" : \"success\", \"output\" : " + peInfoId + "}";
        }
        os.write(serviceOutput);
    }

    /**
     *	This is a method to get Production Event mapping column information by PE id.
     * 
     *  @param HttpServletRequest
     *			an object of HttpServletrequest.
     *  @param HttpServletResponse
     * 			an object of HttpServletResponse
     *  @param PrintWriter
     *  		an Object of PrintWriter
     * @throws RuntimeException,
     * 		   when there is any issue in accessing/fetching data from database through pe manager.
     */
    private void handleGetMapColsByPEId(HttpServletRequest req, HttpServletResponse res, PrintWriter os)
            throws Throwable {
        String serviceOutput = null;
        String operationOutput = null;
        Long peId = Long.valueOf(req.getParameter("peId"));
        List<PEColDefinition> peCols = ProductionEventManager.getMapColsByPEId(peId);
        if (peCols != null) {
            Gson gson = null;
            GsonBuilder gsonb = new GsonBuilder();
            gson = gsonb.serializeNulls().create();
            JsonArray peColJson = new JsonArray();
            for (PEColDefinition colInfo : peCols) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("id", colInfo.getId());
                jsonObject.addProperty("peInfoId", peId);
                jsonObject.addProperty("columnId", colInfo.getId());
                if (colInfo.getAnalysisRelevant() != null && colInfo.getAnalysisRelevant().equalsIgnoreCase("T")) {
                    jsonObject.addProperty("analysisRelevant", true);
                } else {
                    jsonObject.addProperty("analysisRelevant", false);
                }
                if (colInfo.getIsWeight() != null && colInfo.getIsWeight().equalsIgnoreCase("T")) {
                    jsonObject.addProperty("isWeight", true);
                } else {
                    jsonObject.addProperty("isWeight", false);
                }
                jsonObject.addProperty("columnName", colInfo.getColumnName());
                jsonObject.addProperty("targetTable", colInfo.getTargetTable());
                jsonObject.addProperty("description", colInfo.getDescription());
                jsonObject.addProperty("targetCol", colInfo.getTargetCol());

                peColJson.add(jsonObject);
            }
            operationOutput = gson.toJson(peColJson);
        }
        if (serviceOutput == null) {
            serviceOutput = "{\"status\" : \"success\", \"output\" : " + operationOutput + "}";
        }
        os.write(serviceOutput);
    }

    /**
     * This is a method to get PE column information.
     * @param HttpServletRequest
     *			an object of HttpServletrequest.
     *  @param HttpServletResponse
     * 			an object of HttpServletResponse
     *  @param PrintWriter
     *  		an Object of PrintWriter
     * @param sMode
     * @throws RuntimeException 
     *  		if there is any issue in accessing/fetching data from database. 
     */
    private void handleGetColsByTempId(HttpServletRequest req, HttpServletResponse res, PrintWriter os, String sMode)
            throws Throwable {
        String serviceOutput = null;
        String operationOutput = null;
        Long tempId = Long.valueOf(req.getParameter("templateId"));
        List<PEColDefinition> peCols = ProductionEventManager.getColsByTempId(tempId);
        if (peCols != null) {
            Gson gson = null;
            GsonBuilder gsonb = new GsonBuilder();
            gson = gsonb.serializeNulls().create();
            JsonArray peColJson = new JsonArray();
            for (PEColDefinition colInfo : peCols) {
                peColJson.add(buildPEColDefJson(colInfo));
            }
            operationOutput = gson.toJson(peColJson);
        }
        if (serviceOutput == null) {
            serviceOutput = "{\"status\" : \"success\", \"output\" : " + operationOutput + "}";
        }
        os.write(serviceOutput);
    }

    /**
     * 	This is a method to get column information
     * 
     * @param colInfo
     * @return jsonObject.
     * @throws SQLException 
     *		Thrown when there is any issue in accessing/fetching data from database
     *		through pe manager.
     */
    private JsonObject buildPEColDefJson(PEColDefinition colInfo) throws SQLException {
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("id", colInfo.getId());
        jsonObject.addProperty("columnName", colInfo.getColumnName());
        jsonObject.addProperty("description", colInfo.getDescription());
        jsonObject.addProperty("targetTable", colInfo.getTargetTable());
        jsonObject.addProperty("targetCol", colInfo.getTargetCol());
        jsonObject.addProperty("analysisRelevant", "T".equalsIgnoreCase(colInfo.getAnalysisRelevant()));
        jsonObject.addProperty("isWeight", "T".equalsIgnoreCase(colInfo.getIsWeight()));
        if (!StringUtil.isNullOrEmpty(colInfo.getMappingPropertyValue())) {
            jsonObject.addProperty("mappingPropertyValue", colInfo.getMappingPropertyValue());
            MappingField mf = new MappingField();
            mf.setFieldValue(colInfo.getMappingPropertyValue());
            MappingField mfield = ProductionEventManager.getPropertyNameAliasByPropertyName(mf);
            jsonObject.addProperty("mappingPropertyKey", mfield.getFieldKey());
        }

        jsonObject.addProperty("dataType", ProductionEventUtil.getDataTypeName(colInfo.getDataType()));
        return jsonObject;
    }

    /**
     *  This is a method to get all templates with their column information.
     * 
     * @param HttpServletRequest
     *			an object of HttpServletrequest.
     *  @param HttpServletResponse
     * 			an object of HttpServletResponse
     *  @param PrintWriter
     *  		an Object of PrintWriter
     * @throws RuntimeException 
     *  		if there is any issue in accessing/fetching data from database. 
     */
    private void handleGetAllTemplate(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Throwable {
        String serviceOutput = null;
        String operationOutput = null;

        List<PETemplateInfo> templates = ProductionEventManager.getAllPETemplates();

        if (templates != null) {
            Gson gson = null;
            GsonBuilder gsonb = new GsonBuilder();
            gson = gsonb.serializeNulls().create();
            JsonArray templateJson = new JsonArray();
            for (PETemplateInfo temp : templates) {
                JsonArray colJson = new JsonArray();
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("id", temp.getId());
                jsonObject.addProperty("templateName", temp.getName());
                jsonObject.addProperty("templateDesc", temp.getDescription());
                jsonObject.addProperty("templateType", temp.getTemplateType());
                jsonObject.addProperty("lockedBy", temp.getLockedBy());

                if (temp.getPeColDef() != null) {
                    for (PEColDefinition colInfo : temp.getPeColDef()) {
                        colJson.add(buildPEColDefJson(colInfo));
                    }
                    jsonObject.add("colInfo", colJson);
                }
                templateJson.add(jsonObject);
            }
            operationOutput = gson.toJson(templateJson);
        }
        if (serviceOutput == null) {
            serviceOutput = "{\"status\" : \"success\", \"output\" : " + operationOutput + "}";
        }
        os.write(serviceOutput);
    }

    /**
     * 	This is a method to get template information by template type. 
     * 
     * 	@param HttpServletRequest
     *			an object of HttpServletrequest.
     *  @param HttpServletResponse
     * 			an object of HttpServletResponse
     *  @param PrintWriter
     *  		an Object of PrintWriter
     *  @param sMode 
     *  @throws RuntimeException 
     *	 		if there is any issue in accessing/fetching data from database.
     */
    private void handleGetTemplateByType(HttpServletRequest req, HttpServletResponse res, PrintWriter os, String sMode)
            throws Throwable {
        String serviceOutput = null;
        String operationOutput = null;
        String templateType = req.getParameter("templateType");
        List<PETemplateInfo> templates = ProductionEventManager.getPETemplatesByType(templateType);

        if (templates != null) {
            Gson gson = null;
            GsonBuilder gsonb = new GsonBuilder();
            gson = gsonb.serializeNulls().create();
            JsonArray templateJson = new JsonArray();
            for (PETemplateInfo temp : templates) {
                JsonArray colJson = new JsonArray();
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("id", temp.getId());
                jsonObject.addProperty("templateName", temp.getName());
                jsonObject.addProperty("templateDesc", temp.getDescription());
                jsonObject.addProperty("templateType", temp.getTemplateType());
                jsonObject.addProperty("lockedBy", temp.getLockedBy());

                if (temp.getPeColDef() != null) {
                    for (PEColDefinition colInfo : temp.getPeColDef()) {
                        colJson.add(buildPEColDefJson(colInfo));
                    }
                    jsonObject.add("colInfo", colJson);
                }
                templateJson.add(jsonObject);
            }
            operationOutput = gson.toJson(templateJson);
        }
        if (serviceOutput == null) {
            serviceOutput = "{\"status\" : \"success\", \"output\" : " + operationOutput + "}";
        }
        os.write(serviceOutput);
    }

    /**
     *	This is a method to send the error message of an exception back to the client
     *	with status 500.
     * 
     * 	@param  HttpServletResponse
     * 			an object of HttpServletResponse
     * 	@param 	ex
     */
    private void displayError(HttpServletResponse resp, Throwable ex) {
        try {
            ServletOutputStream out = resp.getOutputStream();
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);

            StringBuilder msg = new StringBuilder();
            msg.append("Production Event Error ").append(ex.getMessage());

            out.write(msg.toString().getBytes("UTF-8"));
            LOG.error("Production Event Error" + ex.getMessage());
            out.flush();
        } catch (IOException e) {
            LOG.error(e);
        }
    }

    /**
     * 	This is a method to send the given error message back to the client with status 500.
     * 
     * 	@param  HttpServletResponse
     * 			an object of HttpServletResponse
     * 	@param 	message
     */
    private void displayError(HttpServletResponse resp, String message) {
        try {
            ServletOutputStream out = resp.getOutputStream();
            resp.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            out.write(message.getBytes("UTF-8"));
            LOG.error("Production Event Error" + message);
            out.flush();
        } catch (IOException e) {
            LOG.error(e);
        }
    }

    /**
     * This is a method to get Production Event Information, e.g. name, id.
     *  @param HttpServletRequest
     *			an object of HttpServletrequest.
     *  @param HttpServletResponse
     * 			an object of HttpServletResponse
     *  @param PrintWriter
     *  		an Object of PrintWriter
     * @throws RuntimeException,
     * 		   when there is any issue in accessing/fetching data from database through pe manager.
     */
    private void handleGetAllPEInfo(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Throwable {
        String serviceOutput = null;
        String operationOutput = null;

        List<PEInfoDetail> peInfoList = ProductionEventManager.getAllPEInfo();
        if (peInfoList != null) {
            Gson gson = null;
            GsonBuilder gsonb = new GsonBuilder();
            gson = gsonb.serializeNulls().create();
            JsonArray peInfoJson = new JsonArray();
            for (PEInfoDetail peInfo : peInfoList) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("id", peInfo.getId());
                jsonObject.addProperty("peName", peInfo.getPeName());
                jsonObject.addProperty("tableName", peInfo.getTableName());
                jsonObject.addProperty("serverName", peInfo.getServerName());
                jsonObject.addProperty("created", peInfo.getCreated().toString());
                jsonObject.addProperty("createdBy", peInfo.getCreatedBy());
                jsonObject.addProperty("modified", peInfo.getModified().toString());
                jsonObject.addProperty("modifiedBy", peInfo.getModifiedBy());
                jsonObject.addProperty("templateName", peInfo.getTemplateName());
                jsonObject.addProperty("templateId", peInfo.getTemplateId());
                JsonArray peColArray = new JsonArray();
                if (peInfo.getPeCols() != null) {
                    for (PEColDefinition col : peInfo.getPeCols()) {
                        JsonObject jso = new JsonObject();
                        jso.addProperty("peColName", col.getColumnName());
                        jso.addProperty("analysisRelevant", col.getAnalysisRelevant());
                        jso.addProperty("description", col.getDescription());
                        jso.addProperty("weight", "T".equalsIgnoreCase(col.getIsWeight()));
                        peColArray.add(jso);
                    }
                }
                jsonObject.add("peColDetail", peColArray);
                peInfoJson.add(jsonObject);
            }
            operationOutput = gson.toJson(peInfoJson);
        }
        if (serviceOutput == null) {
            serviceOutput = "{\"status\" : \"success\", \"output\" : " + operationOutput + "}";
        }
        os.write(serviceOutput);
    }

    /**
     * This is a method to get mapping field, e.g. property name and key from a property set.
     *  @param HttpServletRequest
     *			an object of HttpServletrequest.
     *  @param HttpServletResponse
     * 			an object of HttpServletResponse
     *  @param PrintWriter
     *  		an Object of PrintWriter
     * @throws RuntimeException 
     * 			if there is any issue in accessing/fetching data from database. 
     */
    private void handleGetAllAvaiableMappingField(HttpServletRequest req, HttpServletResponse res, PrintWriter os)
            throws Throwable {
        String serviceOutput = null;
        String operationOutput = null;

        List<PropertySet> propertySetList = ProductionEventManager.getAllAvaiableMappingField();

        if (propertySetList != null) {
            Gson gson = null;
            GsonBuilder gsonb = new GsonBuilder();
            gson = gsonb.serializeNulls().create();
            JsonArray propertySetJson = new JsonArray();
            for (PropertySet ps : propertySetList) {
                JsonObject jsonObject = new JsonObject();
                jsonObject.addProperty("id", ps.getSetid());
                jsonObject.addProperty("propertySetName", ps.getName());

                if (ps.getPropertiesList() != null) {
                    for (Property p : ps.getPropertiesList()) {
                        JsonObject jso = new JsonObject();

                        jso.addProperty("id", ps.getSetid());
                        jso.addProperty("propertySetName", ps.getName());
                        jso.addProperty("propertyName", p.getName());
                        jso.addProperty("propertyId", p.getPropertyid());
                        jso.addProperty("propertyNameAlias", p.getPropertyAlias());
                        MappingField mf = new MappingField();
                        mf.setFieldKey(p.getPropertyAlias());
                        MappingField mfield = ProductionEventManager.getPropertyByAliasName(mf);
                        jso.addProperty("mappingPropertyKey", mfield.getFieldKey());
                        jso.addProperty("mappingPropertyValue", mfield.getFieldValue());
                        propertySetJson.add(jso);
                    }
                }
            }
            operationOutput = gson.toJson(propertySetJson);
        }

        if (serviceOutput == null) {
            serviceOutput = "{\"status\" : \"success\", \"output\" : " + operationOutput + "}";
        }
        os.write(serviceOutput);
    }

    /**
     * This is a method to replace the columns of a template and unlock the template.
     *  @param HttpServletRequest
     *			an object of HttpServletrequest.
     *  @param HttpServletResponse
     * 			an object of HttpServletResponse
     *  @param PrintWriter
     *  		an Object of PrintWriter
     * @throws RuntimeException 
     * 			if there is any issue in accessing/fetching data from database. 
     */
    private void handleDeleteAndInsertTemplate(HttpServletRequest req, HttpServletResponse res, PrintWriter os)
            throws Throwable {
        String tempCols = req.getParameter("tempCols");
        long templateId = Long.valueOf(req.getParameter("templateId"));

        Gson gson = null;
        GsonBuilder gsonb = new GsonBuilder();
        gson = gsonb.serializeNulls().create();
        List<PEColDefinition> peCols = new ArrayList<PEColDefinition>();
        // convert tempCols to object
        String[] tempColsList = tempCols.trim().split(";");
        for (int i = 0; i < tempColsList.length; i++) {
            PEColDefinition peCol = new PEColDefinition();
            JsonObject obj =
                new JsonParser().parse(tempColsList[i].trim()).getAsJsonObject();
            obj.addProperty("dataType", ProductionEventUtil.getDataTypeByName(obj.get("dataType")
                .getAsString()));
            peCol = gson.fromJson(obj, PEColDefinition.class);
            peCols.add(peCol);
        }
        ProductionEventManager.deleteAndInsertTemplate(peCols, templateId);
        ProductionEventManager.unlockedCurrentPETemplate(templateId);

    }

    /**
     * This is a method to update the mapping fields of template columns and unlock the template.
     *  @param HttpServletRequest
     *			an object of HttpServletrequest.
     *  @param HttpServletResponse
     * 			an object of HttpServletResponse
     *  @param PrintWriter
     *  		an Object of PrintWriter
     * @throws RuntimeException 
     * 			if there is any issue in accessing/fetching data from database. 
     */
    private void handleUpdateTemplate(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Throwable {
        String tempCols = req.getParameter("tempCols");
        String templateId = req.getParameter("templateId");
        Gson gson = null;
        GsonBuilder gsonb = new GsonBuilder();
        gson = gsonb.serializeNulls().create();
        List<PEColDefinition> peCols = new ArrayList<PEColDefinition>();
        // convert tempCols to object
        String[] tempColsList = tempCols.trim().split(";");
        for (int i = 0; i < tempColsList.length; i++) {
            PEColDefinition peCol = new PEColDefinition();
            JsonObject obj =
                new JsonParser().parse(tempColsList[i].trim()).getAsJsonObject();
            obj.addProperty("dataType", ProductionEventUtil.getDataTypeByName(obj.get("dataType")
                .getAsString()));
            peCol = gson.fromJson(obj, PEColDefinition.class);
            peCols.add(peCol);
        }
        ProductionEventManager.updateMappingField(peCols);
        ProductionEventManager.unlockedCurrentPETemplate(Long.valueOf(templateId));
    }

    /**
     * 	This is a method to check if current template has been used by PE instance.
     *  @param HttpServletRequest
     *			an object of HttpServletrequest.
     *  @param HttpServletResponse
     * 			an object of HttpServletResponse
     *  @param PrintWriter
     *  		an Object of PrintWriter
     * @throws RuntimeException 
     * 			if there is any issue in accessing/fetching data from database. 
     */
    private void handleCheckIsTemplateUsed(HttpServletRequest req, HttpServletResponse res, PrintWriter os)
            throws Throwable {
        String serviceOutput = null;
        long templateId = Long.valueOf(req.getParameter("templateId"));
        boolean result = ProductionEventManager.checkIsTemplateUsed(templateId);

        if (serviceOutput == null) {
            serviceOutput = "{\"status\" : \"success\", \"output\" : " + result + "}";
        }
        os.write(serviceOutput);
    }

    /**
     * This is a method to check pe has PE Scheduler Existed, or PE Data Existed.
     *  @param HttpServletRequest
     *			an object of HttpServletrequest.
     *  @param HttpServletResponse
     * 			an object of HttpServletResponse
     *  @param PrintWriter
     *  		an Object of PrintWriter
     * @throws RuntimeException 
     * 			if there is any issue in accessing/fetching data from database. 
     */
    private void handleCheckIsPEDataExisted(HttpServletRequest req, HttpServletResponse res, PrintWriter os)
            throws Throwable {
        String serviceOutput = null;
        long peInfoId = Long.valueOf(req.getParameter("peInfoId"));
        boolean result = false;
        String resultStr = "";
        PEInfoDetail peInfo = ProductionEventManager.getPEInfoDetailByPEInfoId(peInfoId, false);
        try {
            result = ProductionEventManager.checkIsPEDataExisted(peInfo);
        } catch (SQLException e) {
            result = false;
        }
        if (result) {
            resultStr = "IsPEDataExisted";
        } else {
            result = ProductionEventManager.checkIsPESchedulerExisted(peInfo);
            if (result) {
                resultStr = "IsPESchedulerExisted";
            }
        }
        if (serviceOutput == null) {
            serviceOutput = "{\"status\" : \"success\", \"output\" : " + "\"" + resultStr + "\"" + "}";
        }
        os.write(serviceOutput);
    }

    /**
     * This is a method to delete template which has not been used and return the message related with locked user related with current template.
     *  @param HttpServletRequest
     *			an object of HttpServletrequest.
     *  @param HttpServletResponse
     * 			an object of HttpServletResponse
     *  @param PrintWriter
     *  		an Object of PrintWriter
     * @throws RuntimeException 
     * 			if there is any issue in accessing/fetching data from database. 
     */
    private void handleDeleteTemplateByTempltId(HttpServletRequest req, HttpServletResponse res, PrintWriter os)
            throws Throwable {
        String serviceOutput = null;

        long templateId = Long.valueOf(req.getParameter("templateId"));
        long result = -1;
        PETemplateInfo template = null;
        try {
            // get locked user related with templateId
            template = ProductionEventManager.getPETemplateById(templateId);
            if (!StringUtil.isEmpty(template.getLockedBy())) {
                // template is locked: return lockedBy to client instead of deleting
                serviceOutput =
                    "{\"status\" : \"success\", \"output\" : " + "\"" + template.getLockedBy() + "\"" + "}";
            } else {
                result = ProductionEventManager.deleteTemplateByTempltId(templateId);
            }
        } catch (SQLException e) {
            result = -1;
        }
        if (serviceOutput == null) {
            serviceOutput = "{\"status\" : \"success\", \"output\" : " + result + "}";
        }
        os.write(serviceOutput);
    }

    /**
     * 	This is a method to lock template and return the status if the current template is locked.
     *  @param HttpServletRequest
     *			an object of HttpServletrequest.
     *  @param HttpServletResponse
     * 			an object of HttpServletResponse
     *  @param PrintWriter
     *  		an Object of PrintWriter
     * @throws RuntimeException 
     * 			if there is any issue in accessing/fetching data from database. 
     */
    private void handleEditPETemplate(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Throwable {
        String serviceOutput = null;
        String result = "";
        String templateId = req.getParameter("templateId");
        synchronized (templateId.intern()) {
            PETemplateInfo template = ProductionEventManager.getPETemplateById(Long.valueOf(templateId));
            if (StringUtil.isEmpty(template.getLockedBy())) {
                ProductionEventManager.lockedCurrentPETemplate(Long.valueOf(templateId));
            } else {
                result = template.getLockedBy();
            }
        }
        if (serviceOutput == null) {
            serviceOutput = "{\"status\" : \"success\", \"output\" :" + "\"" + result + "\"" + "}";
        }
        os.write(serviceOutput);
    }

    /**
     * 	This is a method to unlock current template.
     *  @param HttpServletRequest
     *			an object of HttpServletrequest.
     *  @param HttpServletResponse
     * 			an object of HttpServletResponse
     *  @param PrintWriter
     *  		an Object of PrintWriter
     * @throws RuntimeException 
     * 			if there is any issue in accessing/fetching data from database. 
     */
    private void handleUnlockTemplate(HttpServletRequest req, HttpServletResponse res, PrintWriter os)
            throws Throwable {
        String templateId = req.getParameter("templateId");
        ProductionEventManager.unlockedCurrentPETemplate(Long.valueOf(templateId));
    }

    /**
     * 	This is a method to unlock current template related with current user.
     *  @param HttpServletRequest
     *			an object of HttpServletrequest.
     *  @param HttpServletResponse
     * 			an object of HttpServletResponse
     *  @param PrintWriter
     *  		an Object of PrintWriter
     * @throws RuntimeException 
     * 			if there is any issue in accessing/fetching data from database. 
     */
    private void handleUnlockTemplateByUser(HttpServletRequest req, HttpServletResponse res, PrintWriter os)
            throws Throwable {
        ProductionEventManager.unlockedCurrentPETemplateByUser();
    }

    /**
     * This is a method to get all data from production event table. 
     *  @param HttpServletRequest
     *			an object of HttpServletrequest.
     *  @param HttpServletResponse
     * 			an object of HttpServletResponse
     *  @param PrintWriter
     *  		an Object of PrintWriter
     * @throws RuntimeException 
     * 			if there is any issue in accessing/fetching data from database. 
     */
    private void handleGetPETableData(HttpServletRequest req, HttpServletResponse res, PrintWriter os) throws Throwable {
        String serviceOutput = null;
        String result = null;

        long peInfoId = Long.valueOf(req.getParameter("peInfoId"));
        String startTime = req.getParameter("startTime");
        String endTime = req.getParameter("endTime");
        Timestamp st = null;
        Timestamp et = null;
        if (!StringUtil.isNullOrEmpty(startTime)) {
            st = ProductionEventUtil.convertToUTCTimestamp(startTime);
        }
        if (!StringUtil.isNullOrEmpty(endTime)) {
            et = ProductionEventUtil.convertToUTCTimestamp(endTime);
        }

        List<Map<String, String>> values = ProductionEventManager.getPETableData(peInfoId, st, et);
        Gson gson = null;
        GsonBuilder gsonb = new GsonBuilder();
        gson = gsonb.serializeNulls().create();
        JsonArray valJson = new JsonArray();
        if (values != null && values.size() > 0) {
            Set<String> cols = values.get(0).keySet();
            for (Map<String, String> colMap : values) {
                JsonObject jsonObject = new JsonObject();
                for (String col : cols) {
                    jsonObject.addProperty(col, colMap.get(col));
                }
                valJson.add(jsonObject);
            }
        }
        result = gson.toJson(valJson);
        if (serviceOutput == null) {
            serviceOutput = "{\"status\" : \"success\", \"output\" : " + result + "}";
        }
        os.write(serviceOutput);
    }

    /**
     * This is a method to get target table list by template id.
     *  @param HttpServletRequest
     *			an object of HttpServletrequest.
     *  @param HttpServletResponse
     * 			an object of HttpServletResponse
     *  @param PrintWriter
     *  		an Object of PrintWriter
     * @throws RuntimeException 
     * 			if there is any issue in accessing/fetching data from database. 
     */
    private void handleGetTargetTableList(HttpServletRequest req, HttpServletResponse res, PrintWriter os)
            throws Throwable {
        long templateId = Long.valueOf(req.getParameter("templateId"));
        List<String> targetTable = ProductionEventManager.getTargetTableByTemplateId(templateId);

        String serviceOutput = null;
        Gson gson = null;
        GsonBuilder gsonb = new GsonBuilder();
        gson = gsonb.serializeNulls().create();

        if (serviceOutput == null) {
            serviceOutput = "{\"status\" : \"success\", \"output\" : " + gson.toJson(targetTable) + "}";
        }
        os.write(serviceOutput);
    }

    /**
     * This is a method to get list of permissions from the current user UMEAction.
     * 
     *  @param HttpServletRequest
     *			an object of HttpServletrequest.
     *  @param HttpServletResponse
     * 			an object of HttpServletResponse
     *  @param PrintWriter
     *  		an Object of PrintWriter
     */
    private void handleGetEnergyPEPermissions(HttpServletRequest req, HttpServletResponse res, PrintWriter os) {
        String serviceOutput = null;
        final String UME_ENERGY_PE_PRODUCTION_EVENT = "EnergyProductionEvent";
        final String UME_ENERGY_PE_READ_ACTION = "read";
        final String UME_ENERGY_PE_WRITE_ACTION = "write";
        final String UME_ENERGY_PE_DELETE_ACTION = "delete";

        Gson gson = null;
        GsonBuilder gsonb = new GsonBuilder();
        gson = gsonb.serializeNulls().create();
        User user = SessionHandler.getUser(req);
        List<String> permissions = new ArrayList<String>();
        if (user.hasPermission(new UMEPermissionActionManager(UME_ENERGY_PE_PRODUCTION_EVENT,
            UME_ENERGY_PE_READ_ACTION))) {
            permissions.add(UME_ENERGY_PE_READ_ACTION);
        }
        if (user.hasPermission(new UMEPermissionActionManager(UME_ENERGY_PE_PRODUCTION_EVENT,
            UME_ENERGY_PE_WRITE_ACTION))) {
            permissions.add(UME_ENERGY_PE_WRITE_ACTION);
        }
        if (user.hasPermission(new UMEPermissionActionManager(UME_ENERGY_PE_PRODUCTION_EVENT,
            UME_ENERGY_PE_DELETE_ACTION))) {
            permissions.add(UME_ENERGY_PE_DELETE_ACTION);
        }

        if (serviceOutput == null) {
            serviceOutput = "{\"status\" : \"success\", \"output\" : " + gson.toJson(permissions) + "}";
        }
        os.write(serviceOutput);
    }

    private void handleGetEnergyTariffPermissions(HttpServletRequest req, HttpServletResponse res, PrintWriter os) {
        String serviceOutput = null;
        final String UME_ENERGY_TARIFF_PRODUCTION_EVENT = "EnergyTariff";
        final String UME_ENERGY_TARIFF_READ_ACTION = "read";
        final String UME_ENERGY_TARIFF_WRITE_ACTION = "write";
        final String UME_ENERGY_TARIFF_DELETE_ACTION = "delete";

        Gson gson = null;
        GsonBuilder gsonb = new GsonBuilder();
        gson = gsonb.serializeNulls().create();
        User user = SessionHandler.getUser(req);
        List<String> permissions = new ArrayList<String>();
        if (user.hasPermission(new UMEPermissionActionManager(UME_ENERGY_TARIFF_PRODUCTION_EVENT,
            UME_ENERGY_TARIFF_READ_ACTION))) {
            permissions.add(UME_ENERGY_TARIFF_READ_ACTION);
        }
        if (user.hasPermission(new UMEPermissionActionManager(UME_ENERGY_TARIFF_PRODUCTION_EVENT,
            UME_ENERGY_TARIFF_WRITE_ACTION))) {
            permissions.add(UME_ENERGY_TARIFF_WRITE_ACTION);
        }
        if (user.hasPermission(new UMEPermissionActionManager(UME_ENERGY_TARIFF_PRODUCTION_EVENT,
            UME_ENERGY_TARIFF_DELETE_ACTION))) {
            permissions.add(UME_ENERGY_TARIFF_DELETE_ACTION);
        }

        if (serviceOutput == null) {
            serviceOutput = "{\"status\" : \"success\", \"output\" : " + gson.toJson(permissions) + "}";
        }
        os.write(serviceOutput);
    }

    private void handleGetEnergyShiftPatternPermissions(HttpServletRequest req, HttpServletResponse res, PrintWriter os) {
        String serviceOutput = null;
        final String UME_ENERGY_SHIFT_PATTERN = "EnergyShiftPattern";
        final String UME_ENERGY_SHIFT_PATTERN_READ_ACTION = "read";
        final String UME_ENERGY_SHIFT_PATTERN_WRITE_ACTION = "write";
        final String UME_ENERGY_SHIFT_PATTERN_DELETE_ACTION = "delete";

        Gson gson = null;
        GsonBuilder gsonb = new GsonBuilder();
        gson = gsonb.serializeNulls().create();
        User user = SessionHandler.getUser(req);
        List<String> permissions = new ArrayList<String>();
        if (user.hasPermission(new UMEPermissionActionManager(UME_ENERGY_SHIFT_PATTERN,
            UME_ENERGY_SHIFT_PATTERN_READ_ACTION))) {
            permissions.add(UME_ENERGY_SHIFT_PATTERN_READ_ACTION);
        }
        if (user.hasPermission(new UMEPermissionActionManager(UME_ENERGY_SHIFT_PATTERN,
            UME_ENERGY_SHIFT_PATTERN_WRITE_ACTION))) {
            permissions.add(UME_ENERGY_SHIFT_PATTERN_WRITE_ACTION);
        }
        if (user.hasPermission(new UMEPermissionActionManager(UME_ENERGY_SHIFT_PATTERN,
            UME_ENERGY_SHIFT_PATTERN_DELETE_ACTION))) {
            permissions.add(UME_ENERGY_SHIFT_PATTERN_DELETE_ACTION);
        }

        if (serviceOutput == null) {
            serviceOutput = "{\"status\" : \"success\", \"output\" : " + gson.toJson(permissions) + "}";
        }
        os.write(serviceOutput);
    }

}
