/*
 * Builds XML request documents for a fixed set of remote function calls and runs them against an
 * ERP back end through one cached JRA connection. Each request builder creates a fresh DOM whose
 * root element is the function name, with an INPUT child for scalar parameters and, for the search
 * and list functions, a TABLES child holding range entries made by addSearchNodeToTableElement;
 * the finished document is wrapped in an XMLDataType inside an ERPRequestObject. A caller then
 * hands that request, the function name and a resource adapter factory name to getResponseObject,
 * which reuses or replaces the shared connection, executes the function and wraps the returned XML
 * in an ERPResponseObject. The response content is not read or checked here.
 */
package com.sap.xmii.tagcatalog.populator;

import com.sap.lhcommon.localization.LocalizedException;
import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.system.CommunicationException;
import com.sap.xmii.storage.connections.JRAConnection;
import com.sap.xmii.storage.connections.RFCTypes;
import com.sap.xmii.system.Logger;
import com.sap.xmii.tagcatalog.objects.erpobjects.ERPRequestObject;
import com.sap.xmii.tagcatalog.objects.erpobjects.ERPResponseObject;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/*
This class  fetches the SAP ERP data
required by the source model.The RFC's are called using the usual RFC functionality
of the JRA connectivity. The data is fetched and provided to the client as a return
value. Functionality of any of the RFC's is nowhere used here. It is used as a 'black box'.
Note that this class does not provide any functionality to populate any model with the data fetched.
 */
public class ERPSourcePopulator {

    private static Logger LOG = new Logger(ERPSourcePopulator.class);
    /**
     * Single connection shared by every caller of this class. getConnection replaces it when it is
     * absent, not connected or built for a different factory. It is read and written only inside
     * getResponseObject, which is synchronized on the class, so replacement and use do not
     * interleave between threads.
     */
    private static JRAConnection conn=null;

    /**
     * Returns the cached connection when it is connected and belongs to the requested factory,
     * otherwise builds a new one from the adapter path and connects it. A failed connect is turned
     * into a LocalizedException. It is called only from the synchronized getResponseObject, which
     * is what keeps access to the static field serialized.
     */
    private static JRAConnection getConnection(String factoryName) throws Exception {

        String connFactoryName = null;
        if(conn!=null){
            // The name is compared only by its last path segment. If the stored factory name is
            // the full path built below, the text after the last slash is the short factory name:
            // for factory XMII_ERP, the path
            // deployedAdapters/eis/XMII_ERP/nonGlobalTx/eis/XMII_ERP yields XMII_ERP. If there is
            // no slash, lastIndexOf gives -1 and substring(0) keeps the whole name.
            int index = conn.getFactoryName().lastIndexOf("/");
            connFactoryName = conn.getFactoryName().substring(index + 1);
        }
        // The three conditions are checked in order, so a connected connection for the same short
        // name is reused as is. factoryName.equals is called on the argument, so a null
        // factoryName throws NullPointerException once a connected connection is cached. When no
        // connection exists yet, the first condition short-circuits and equals is never reached.
        if (conn == null || !conn.isConnected() || !factoryName.equals(connFactoryName)){
            // The factory name goes into the path twice, once as the adapter entry and once as the
            // last entry after nonGlobalTx. The new object is stored in the shared field before
            // connecting, so it stays cached even if connect fails below. A later call builds a
            // fresh one if isConnected then reports false.
            conn = new JRAConnection("deployedAdapters/eis/" + factoryName + "/nonGlobalTx/eis/" + factoryName);
            if (conn != null && !conn.isConnected()) {
                try {
                    // Connects only when the newly built adapter object does not already report a
                    // live connection.
                    conn.connect();
                } catch (CommunicationException e) {
                     // The log entry keeps the caught exception. The LocalizedException thrown
                     // next carries only the message key and the factory name as its argument.
                     // Exceptions from connect other than CommunicationException are not caught
                     // and pass through the throws clause unchanged.
                     LOG.error("Unable to connect to SAP ERP system; check if the SAP ERP system configured under Resource Adapter " + factoryName + " is up and running", e);
                    throw new LocalizedException("XMSG_ERP_CONNECTION_ERROR",factoryName);
                }
            }
        }
         return conn;

    }

    /**
     * Method to create a ERPRequestObject  for RFC:'BBP_PLANTS_GET'
     *
     * @return
     */
    public static ERPRequestObject getRequestObjectFor_RFC_BBP_PLANTS_GET() {
        // The document holds only the function root and an empty INPUT element, so the function is
        // called without input values.
        ERPRequestObject erpRequestObj = new ERPRequestObject();

        Document document = XMLHandler.createDocument();
        Element functionElement = document.createElement("BBP_PLANTS_GET");
        Element inputElement = document.createElement("INPUT");
        functionElement.appendChild(inputElement);
        document.appendChild(functionElement);
        erpRequestObj.setRequestXML(new XMLDataType(document));

        return erpRequestObj;
    }

    /**
     * Method to create a ERPRequestObject  for RFC:'BAPI_FUNCLOC_GETDETAIL'
     *
     * @param functionLocation
     * @return
     */
    public static ERPRequestObject getRequestObjectFor_RFC_BAPI_FUNCLOC_GETDETAIL(String functionLocation) {
        ERPRequestObject erpRequestObj = new ERPRequestObject();

        // FUNCTLOCATION is always appended to INPUT. A null or empty location leaves it without
        // text rather than omitting it. The same pattern, where every element is present and only
        // non-empty values are written, holds in all the INPUT builders below.
        Document document = XMLHandler.createDocument();
        Element functionElement = document.createElement("BAPI_FUNCLOC_GETDETAIL");
        Element inputElement = document.createElement("INPUT");
        Element funcLocation = document.createElement("FUNCTLOCATION");
        if (!StringUtil.isNullOrEmpty(functionLocation)) {
            XMLHandler.setNodeValue(funcLocation, functionLocation);
        }
        inputElement.appendChild(funcLocation);
        functionElement.appendChild(inputElement);
        document.appendChild(functionElement);
        erpRequestObj.setRequestXML(new XMLDataType(document));

        return erpRequestObj;
    }


    /**
     * Method to create a ERPRequestObject  for RFC:'BAPI_EQUI_GETDETAIL'
     *
     * @param equipmentNumber
     * @return
     */
    public static ERPRequestObject getRequestObjectFor_RFC_BAPI_EQUI_GETDETAIL(String equipmentNumber) {
        // Same shape as the functional location request: one EQUIPMENT element under INPUT, left
        // empty when equipmentNumber is null or empty.
        ERPRequestObject erpRequestObj = new ERPRequestObject();

        Document document = XMLHandler.createDocument();
        Element functionElement = document.createElement("BAPI_EQUI_GETDETAIL");
        Element inputElement = document.createElement("INPUT");
        Element equipNumber = document.createElement("EQUIPMENT");
        if (!StringUtil.isNullOrEmpty(equipmentNumber)) {
            XMLHandler.setNodeValue(equipNumber, equipmentNumber);
        }
        inputElement.appendChild(equipNumber);
        functionElement.appendChild(inputElement);
        document.appendChild(functionElement);
        erpRequestObj.setRequestXML(new XMLDataType(document));

        return erpRequestObj;
    }

    /**
     * Method to create a ERPRequestObject  for RFC:'CR_RFC_GET_HIERARCHIES'
     *
     * @param plant
     * @param language
     * @return
     */
    public static ERPRequestObject getRequestObjectFor_RFC_CR_RFC_GET_HIERARCHIES(String plant, String language) {
        // INPUT receives IV_PLANT then IV_LANG, in that order. Either one is sent without text
        // when its argument is null or empty.
        ERPRequestObject erpRequestObj = new ERPRequestObject();

        Document document = XMLHandler.createDocument();
        Element functionElement = document.createElement("CR_RFC_GET_HIERARCHIES");
        Element inputElement = document.createElement("INPUT");
        Element plantElement = document.createElement("IV_PLANT");
        if (!StringUtil.isNullOrEmpty(plant)) {
            XMLHandler.setNodeValue(plantElement, plant);
        }
        inputElement.appendChild(plantElement);
        Element langElement = document.createElement("IV_LANG");
        if (!StringUtil.isNullOrEmpty(language)) {
            XMLHandler.setNodeValue(langElement, language);
        }
        inputElement.appendChild(langElement);
        functionElement.appendChild(inputElement);
        document.appendChild(functionElement);
        erpRequestObj.setRequestXML(new XMLDataType(document));

        return erpRequestObj;
    }

    /**
     * Method to create a ERPRequestObject  for RFC:'CR_RFC_GET_CAPACITIES'
     *
     * @param plantId
     * @param workCenterId
     * @param workCenterName
     * @return
     */
    public static ERPRequestObject getRequestObjectFor_RFC_CR_RFC_GET_CAPACITIES(String plantId, String workCenterId, String workCenterName) {
        // INPUT receives IV_PLANT, IV_WORKCENTER_ID and IV_WORKCENTER_NAME in parameter order.
        // Each is present even when its argument is null or empty.
        ERPRequestObject erpRequestObj = new ERPRequestObject();

        Document document = XMLHandler.createDocument();
        Element functionElement = document.createElement("CR_RFC_GET_CAPACITIES");
        Element inputElement = document.createElement("INPUT");
        Element plantElement = document.createElement("IV_PLANT");
        if (!StringUtil.isNullOrEmpty(plantId)) {
            XMLHandler.setNodeValue(plantElement, plantId);
        }
        inputElement.appendChild(plantElement);
        Element wcIdElement = document.createElement("IV_WORKCENTER_ID");
        if (!StringUtil.isNullOrEmpty(workCenterId)) {
            XMLHandler.setNodeValue(wcIdElement, workCenterId);
        }
        inputElement.appendChild(wcIdElement);
        Element wcNameElement = document.createElement("IV_WORKCENTER_NAME");
        if (!StringUtil.isNullOrEmpty(workCenterName)) {
            XMLHandler.setNodeValue(wcNameElement, workCenterName);
        }
        inputElement.appendChild(wcNameElement);

        functionElement.appendChild(inputElement);
        document.appendChild(functionElement);
        erpRequestObj.setRequestXML(new XMLDataType(document));

        return erpRequestObj;
    }

    /**
     * Method to create a ERPRequestObject  for RFC:'CR_RFC_GET_HIER_NEXT_LEVEL'
     *
     * @param plantId
     * @param hierarchyId
     * @param workCenterId
     * @param workCenterType
     * @param level
     * @param language
     * @return
     */
    public static ERPRequestObject getRequestObjectFor_RFC_CR_RFC_GET_HIER_NEXT_LEVEL(String plantId, String hierarchyId, String workCenterId, String workCenterType, String level, String language) {
        // Elements are appended in the order IV_PLANT, IV_HIERARCHY_ID, IV_WORKCENTER_ID,
        // IV_WORKCENTER_TYPE, IV_LANG, IV_LEVEL. That puts IV_LEVEL after IV_LANG, which differs
        // from the parameter order where level comes before language.
        ERPRequestObject erpRequestObj = new ERPRequestObject();

        Document document = XMLHandler.createDocument();
        Element functionElement = document.createElement("CR_RFC_GET_HIER_NEXT_LEVEL");
        Element inputElement = document.createElement("INPUT");
        Element plantElement = document.createElement("IV_PLANT");
        if (!StringUtil.isNullOrEmpty(plantId)) {
            XMLHandler.setNodeValue(plantElement, plantId);
        }
        inputElement.appendChild(plantElement);
        Element hierIdElement = document.createElement("IV_HIERARCHY_ID");
        if (!StringUtil.isNullOrEmpty(hierarchyId)) {
            XMLHandler.setNodeValue(hierIdElement, hierarchyId);
        }
        inputElement.appendChild(hierIdElement);
        Element wcIdElement = document.createElement("IV_WORKCENTER_ID");
        if (!StringUtil.isNullOrEmpty(workCenterId)) {
            XMLHandler.setNodeValue(wcIdElement, workCenterId);
        }
        inputElement.appendChild(wcIdElement);
        Element wcTypeElement = document.createElement("IV_WORKCENTER_TYPE");
        if (!StringUtil.isNullOrEmpty(workCenterType)) {
            XMLHandler.setNodeValue(wcTypeElement, workCenterType);
        }
        inputElement.appendChild(wcTypeElement);
        Element languageElement = document.createElement("IV_LANG");
        if (!StringUtil.isNullOrEmpty(language)) {
            XMLHandler.setNodeValue(languageElement, language);
        }
        inputElement.appendChild(languageElement);
        Element levelElement = document.createElement("IV_LEVEL");
        if (!StringUtil.isNullOrEmpty(level)) {
            XMLHandler.setNodeValue(levelElement, level);
        }
        inputElement.appendChild(levelElement);
        functionElement.appendChild(inputElement);
        document.appendChild(functionElement);
        erpRequestObj.setRequestXML(new XMLDataType(document));

        return erpRequestObj;
    }

    /**
     * Method to create a ERPRequestObject  for RFC:'EAMPIC_HIERARCHY_CALL'
     *
     * @param maintPlantId
     * @param selectByPlant
     * @param selectFLoc
     * @param selectEquipment
     * @param functLocationId
     * @param labelingSystem
     * @param equipmentId
     * @param levelDown
     * @param levelUp
     * @param language
     * @param selectionDate
     * @param withEquipHier
     * @param withIflowHier
     * @param withMeasPointHier
     * @param readTexts
     * @return
     */
    public static ERPRequestObject getRequestObjectFor_RFC_EAMPIC_HIERARCHY_CALL(String maintPlantId, String selectByPlant, String selectFLoc, String selectEquipment, String functLocationId, String labelingSystem, String equipmentId, String levelDown, String levelUp, String language, String selectionDate, String withEquipHier, String withIflowHier, String withMeasPointHier, String readTexts) {
        // INPUT receives fourteen elements in a fixed order, from MAINTPLANT through
        // WITH_MEAS_POINT. Each is present and written only when its argument is non-empty.
        // Flag-like inputs such as the SEL_BY and WITH values are copied as the given strings,
        // with no conversion.
        ERPRequestObject erpRequestObj = new ERPRequestObject();

        Document document = XMLHandler.createDocument();
        Element functionElement = document.createElement("EAMPIC_HIERARCHY_CALL");
        Element inputElement = document.createElement("INPUT");

        Element plantElement = document.createElement("MAINTPLANT");
        if (!StringUtil.isNullOrEmpty(maintPlantId)) {
            XMLHandler.setNodeValue(plantElement, maintPlantId);
        }
        inputElement.appendChild(plantElement);

        Element selectByPlantElement = document.createElement("SEL_BY_MAINTPLANT");
        if (!StringUtil.isNullOrEmpty(selectByPlant)) {
            XMLHandler.setNodeValue(selectByPlantElement, selectByPlant);
        }
        inputElement.appendChild(selectByPlantElement);

        Element selectFLocElement = document.createElement("SEL_BY_FL");
        if (!StringUtil.isNullOrEmpty(selectFLoc)) {
            XMLHandler.setNodeValue(selectFLocElement, selectFLoc);
        }
        inputElement.appendChild(selectFLocElement);

        Element selectEquipmentElement = document.createElement("SEL_BY_EQ");
        if (!StringUtil.isNullOrEmpty(selectEquipment)) {
            XMLHandler.setNodeValue(selectEquipmentElement, selectEquipment);
        }
        inputElement.appendChild(selectEquipmentElement);
        Element functLocationIdElement = document.createElement("FUNCTIONAL_LOCATION");
        if (!StringUtil.isNullOrEmpty(functLocationId)) {
            XMLHandler.setNodeValue(functLocationIdElement, functLocationId);
        }
        inputElement.appendChild(functLocationIdElement);

        Element labelingSystemElement = document.createElement("LABELING_SYSTEM");
        if (!StringUtil.isNullOrEmpty(labelingSystem)) {
            XMLHandler.setNodeValue(labelingSystemElement, labelingSystem);
        }
        inputElement.appendChild(labelingSystemElement);
        Element equipmentIdElement = document.createElement("EQUIPMENT");
        if (!StringUtil.isNullOrEmpty(equipmentId)) {
            XMLHandler.setNodeValue(equipmentIdElement, equipmentId);
        }
        inputElement.appendChild(equipmentIdElement);
        Element levelDownElement = document.createElement("LEVEL_DOWN");
        if (!StringUtil.isNullOrEmpty(levelDown)) {
            XMLHandler.setNodeValue(levelDownElement, levelDown);
        }
        inputElement.appendChild(levelDownElement);
        Element levelUpElement = document.createElement("LEVEL_UP");
        if (!StringUtil.isNullOrEmpty(levelUp)) {
            XMLHandler.setNodeValue(levelUpElement, levelUp);
        }
        inputElement.appendChild(levelUpElement);

        Element languageElement = document.createElement("LANGUAGE");
        if (!StringUtil.isNullOrEmpty(language)) {
            XMLHandler.setNodeValue(languageElement, language);
        }
        inputElement.appendChild(languageElement);
        Element selectionDateElement = document.createElement("SELECTION_DATE");
        if (!StringUtil.isNullOrEmpty(selectionDate)) {
            XMLHandler.setNodeValue(selectionDateElement, selectionDate);
        }
        inputElement.appendChild(selectionDateElement);
        Element withEquipHierElement = document.createElement("WITH_EQUI_HIER");
        if (!StringUtil.isNullOrEmpty(withEquipHier)) {
            XMLHandler.setNodeValue(withEquipHierElement, withEquipHier);
        }
        inputElement.appendChild(withEquipHierElement);
        Element withIflowHierElement = document.createElement("WITH_IFLO_HIER");
        if (!StringUtil.isNullOrEmpty(withIflowHier)) {
            XMLHandler.setNodeValue(withIflowHierElement, withIflowHier);
        }
        inputElement.appendChild(withIflowHierElement);
        Element withMeasPointHierElement = document.createElement("WITH_MEAS_POINT");
        if (!StringUtil.isNullOrEmpty(withMeasPointHier)) {
            XMLHandler.setNodeValue(withMeasPointHierElement, withMeasPointHier);
        }
        inputElement.appendChild(withMeasPointHierElement);
        functionElement.appendChild(inputElement);
        document.appendChild(functionElement);
        erpRequestObj.setRequestXML(new XMLDataType(document));

        return erpRequestObj;
    }

    /**
     * Method to create a ERPRequestObject  for RFC:'CR_RFC_WORKCENTER_LIST'
     *
     * @param plantId
     * @param workCenterName
     * @param language
     * @return
     */
    public static ERPRequestObject getRequestObjectFor_RFC_CR_RFC_WORKCENTER_LIST(String plantId, String workCenterName, String language) {
        // This is the only builder here that attaches TABLES to the root before INPUT. The work
        // center name is always sent as a single IT_SELTAB range entry, even when the name is
        // empty. In that case the entry has OPTION EQ and an empty LOW. A null workCenterName
        // makes addSearchNodeToTableElement throw NullPointerException when it calls contains.
        ERPRequestObject erpRequestObj = new ERPRequestObject();

        Document document = XMLHandler.createDocument();
        Element functionElement = document.createElement("CR_RFC_WORKCENTER_LIST");
        Element inputElement = document.createElement("INPUT");
        Element plantElement = document.createElement("IV_PLANT");
        if (!StringUtil.isNullOrEmpty(plantId)) {
            XMLHandler.setNodeValue(plantElement, plantId);
        }
        inputElement.appendChild(plantElement);

        Element languageElement = document.createElement("IV_LANG");
        if (!StringUtil.isNullOrEmpty(language)) {
            XMLHandler.setNodeValue(languageElement, language);
        }
        inputElement.appendChild(languageElement);

        // TABLES is attached to the root here, ahead of INPUT, which is appended further down. The
        // root therefore lists TABLES first and INPUT second.
        Element tableElement = document.createElement("TABLES");
        functionElement.appendChild(tableElement);

        Element seltabElement = document.createElement("IT_SELTAB");
        tableElement.appendChild(seltabElement);
        // The name becomes one Item under IT_SELTAB. For example, a name ending in an asterisk
        // yields OPTION CP, and a plain name yields OPTION EQ, with the name copied into LOW.
        addSearchNodeToTableElement(document, seltabElement, workCenterName);

        functionElement.appendChild(inputElement);

        document.appendChild(functionElement);
        erpRequestObj.setRequestXML(new XMLDataType(document));

        return erpRequestObj;
    }

    /**
     * Method to create a ERPRequestObject  for RFCs :'EAMPIC_FUNCLOC_GETLIST' OR 'EAMPIC_EQUIPMENT_GETLIST'
     *
     * @param rfcName
     * @param plantId
     * @param objectName
     * @param constructionType
     * @param workcenter
     * @param location
     * @param room
     * @param plantSection
     * @param abcIndicator
     * @param sClass
     * @param classType
     * @param language
     * @return
     * @throws Exception
     */
    public static ERPRequestObject getRequestObjectForFLocOrEquipSearch(String rfcName, String plantId, String objectName, String constructionType, String workcenter, String location, String room, String plantSection, String abcIndicator, String sClass, String classType, String language) throws Exception {
        // rfcName picks the root element name and decides whether objectName lands in FUNCLOC_RA
        // or EQUIPMENT_RA. Only the two names in the comparisons are recognized, and rfcName must
        // not be null because equals is called on it. The remaining criteria build the same range
        // tables for both functions.
        ERPRequestObject erpRequestObj = new ERPRequestObject();
        Document document = XMLHandler.createDocument();
        Element functionElement = null;

        if (rfcName.equals("EAMPIC_FUNCLOC_GETLIST")) {
            functionElement = document.createElement("EAMPIC_FUNCLOC_GETLIST");
        } else if (rfcName.equals("EAMPIC_EQUIPMENT_GETLIST")) {
            functionElement = document.createElement("EAMPIC_EQUIPMENT_GETLIST");
        }

        Element inputElement = document.createElement("INPUT");

        Element classElement = document.createElement("CLASS");
        if (!StringUtil.isNullOrEmpty(sClass)) {
            XMLHandler.setNodeValue(classElement, sClass);
        }
        inputElement.appendChild(classElement);
        Element classTypeElement = document.createElement("CLASS_TYPE");
        if (!StringUtil.isNullOrEmpty(classType)) {
            XMLHandler.setNodeValue(classTypeElement, classType);
        }
        inputElement.appendChild(classTypeElement);
        Element languageElement = document.createElement("LANGUAGE");
        if (!StringUtil.isNullOrEmpty(language)) {
            XMLHandler.setNodeValue(languageElement, language);
        }
        inputElement.appendChild(languageElement);
        // PARTNERFUNCTION is always sent empty, since no parameter feeds it.
        Element partnerFunctionElement = document.createElement("PARTNERFUNCTION");
        inputElement.appendChild(partnerFunctionElement);

        // TABLES is attached only if at least one range criterion is added. A criterion counts as
        // unset when it is null or empty, or when it is a lone asterisk after trimming. For
        // example, plantId " * " adds nothing, "10*" adds a CP entry with LOW 10*, and "1000" adds
        // an EQ entry. LOW receives the untrimmed value.
        Element tableElement = document.createElement("TABLES");
        boolean addTableElement = false;

        // Range tables are appended in this order: MAINTPLANT_RA, then FUNCLOC_RA or EQUIPMENT_RA,
        // ABCINDIC_RA, PLSECTN_RA, WORKCTR_RA, CONSTTYPE_RA, MAINTLOC_RA and MAINTROOM_RA. Each
        // holds exactly one Item built from its argument.
        if (!StringUtil.isNullOrEmpty(plantId) && !plantId.trim().equals("*")) {
            Element maintenancePlantElement = document.createElement("MAINTPLANT_RA");
            addSearchNodeToTableElement(document, maintenancePlantElement, plantId);
            tableElement.appendChild(maintenancePlantElement);
            addTableElement = true;
        }

        // The object name needs a recognized rfcName as well as a real value. With any other
        // rfcName the value is skipped and addTableElement stays unchanged.
        if (!StringUtil.isNullOrEmpty(objectName) && !objectName.trim().equals("*")) {
            if (rfcName.equals("EAMPIC_FUNCLOC_GETLIST")) {
                Element fLocElement = document.createElement("FUNCLOC_RA");
                addSearchNodeToTableElement(document, fLocElement, objectName);
                tableElement.appendChild(fLocElement);
                addTableElement = true;
            } else if (rfcName.equals("EAMPIC_EQUIPMENT_GETLIST")) {
                Element fLocElement = document.createElement("EQUIPMENT_RA");
                addSearchNodeToTableElement(document, fLocElement, objectName);
                tableElement.appendChild(fLocElement);
                addTableElement = true;
            }
        }

        if (!StringUtil.isNullOrEmpty(abcIndicator) && !abcIndicator.trim().equals("*")) {
            Element abcIndElement = document.createElement("ABCINDIC_RA");
            addSearchNodeToTableElement(document, abcIndElement, abcIndicator);
            tableElement.appendChild(abcIndElement);
            addTableElement = true;
        }

        if (!StringUtil.isNullOrEmpty(plantSection) && !plantSection.trim().equals("*")) {
            Element plantSectionElement = document.createElement("PLSECTN_RA");
            addSearchNodeToTableElement(document, plantSectionElement, plantSection);
            tableElement.appendChild(plantSectionElement);
            addTableElement = true;
        }

        if (!StringUtil.isNullOrEmpty(workcenter) && !workcenter.trim().equals("*")) {
            Element workcenterElement = document.createElement("WORKCTR_RA");
            addSearchNodeToTableElement(document, workcenterElement, workcenter);
            tableElement.appendChild(workcenterElement);
            addTableElement = true;
        }

        if (!StringUtil.isNullOrEmpty(constructionType) && !constructionType.trim().equals("*")) {
            Element consTypeElement = document.createElement("CONSTTYPE_RA");
            addSearchNodeToTableElement(document, consTypeElement, constructionType);
            tableElement.appendChild(consTypeElement);
            addTableElement = true;
        }

        if (!StringUtil.isNullOrEmpty(location) && !location.trim().equals("*")) {
            Element maintLocationElement = document.createElement("MAINTLOC_RA");
            addSearchNodeToTableElement(document, maintLocationElement, location);
            tableElement.appendChild(maintLocationElement);
            addTableElement = true;
        }

        if (!StringUtil.isNullOrEmpty(room) && !room.trim().equals("*")) {
            Element maintRoomElement = document.createElement("MAINTROOM_RA");
            addSearchNodeToTableElement(document, maintRoomElement, room);
            tableElement.appendChild(maintRoomElement);
            addTableElement = true;
        }

        // When no criterion is set, the root ends up with only INPUT. When TABLES is attached, it
        // comes before INPUT in document order.
        if (addTableElement) {
            functionElement.appendChild(tableElement);
        }
        functionElement.appendChild(inputElement);

        document.appendChild(functionElement);
        erpRequestObj.setRequestXML(new XMLDataType(document));

        return erpRequestObj;
    }

    /**
     * Method to create a ERPRequestObject  for a measurement point search
     *
     * @param measPointId
     * @param measPointDesciption
     * @param funcLocation
     * @param equipment
     * @param charactersticName
     * @param catalogType
     * @param codeGroup
     * @return
     * @throws Exception
     */
    public static ERPRequestObject getRequestObjectForMeasPointSearch(String measPointId, String measPointDesciption, String funcLocation, String equipment, String charactersticName, String catalogType, String codeGroup) throws Exception {
        // The root element carries the equipment list function name whatever is being searched.
        // The function actually executed is the functionName given separately to
        // getResponseObject. CATALOG_TYPE and CODE_GROUP always go into INPUT and play no part in
        // the range logic below.
        ERPRequestObject erpRequestObj = new ERPRequestObject();
        Document document = XMLHandler.createDocument();
        Element functionElement = document.createElement("EAMPIC_EQUIPMENT_GETLIST");
        Element inputElement = document.createElement("INPUT");

        Element catalogTypeElement = document.createElement("CATALOG_TYPE");
        if (!StringUtil.isNullOrEmpty(catalogType)) {
            XMLHandler.setNodeValue(catalogTypeElement, catalogType);
        }
        inputElement.appendChild(catalogTypeElement);
        Element codeGroupElement = document.createElement("CODE_GROUP");
        if (!StringUtil.isNullOrEmpty(codeGroup)) {
            XMLHandler.setNodeValue(codeGroupElement, codeGroup);
        }
        inputElement.appendChild(codeGroupElement);
        Element tableElement = document.createElement("TABLES");
        boolean addTableElement = false;
        // Five criteria decide the range tables: point id, description, functional location,
        // equipment and characteristic name. Each is set when it is non-empty and not a lone
        // asterisk after trimming. If any is set, one range table is added per set criterion. If
        // none is set, the else branch adds a MEASPOINT_RA entry with LOW set to the bare
        // wildcard. So TABLES is attached in both cases.
        if ((!StringUtil.isNullOrEmpty(measPointId) && !measPointId.trim().equals("*")) || (!StringUtil.isNullOrEmpty(measPointDesciption) && !measPointDesciption.trim().equals("*")) || (!StringUtil.isNullOrEmpty(funcLocation) && !funcLocation.trim().equals("*")) || (!StringUtil.isNullOrEmpty(equipment) && !equipment.trim().equals("*")) || (!StringUtil.isNullOrEmpty(charactersticName) && !charactersticName.trim().equals("*"))) {
            // Range tables appear in the order MEASPOINT_RA, MEASPOINT_DESCR_RA, FUNCLOC_RA,
            // EQUIPMENT_RA, ATNAM_RA, each with one Item. For example, only equipment "P-100"
            // yields a single EQUIPMENT_RA Item with OPTION EQ.
            if (!StringUtil.isNullOrEmpty(measPointId) && !measPointId.trim().equals("*")) {
                Element measPointElement = document.createElement("MEASPOINT_RA");
                addSearchNodeToTableElement(document, measPointElement, measPointId);
                tableElement.appendChild(measPointElement);
                addTableElement = true;
            }
            if (!StringUtil.isNullOrEmpty(measPointDesciption) && !measPointDesciption.trim().equals("*")) {
                Element measPointDescElement = document.createElement("MEASPOINT_DESCR_RA");
                addSearchNodeToTableElement(document, measPointDescElement, measPointDesciption);
                tableElement.appendChild(measPointDescElement);
                addTableElement = true;
            }
            if (!StringUtil.isNullOrEmpty(funcLocation) && !funcLocation.trim().equals("*")) {
                Element funcLocElement = document.createElement("FUNCLOC_RA");
                addSearchNodeToTableElement(document, funcLocElement, funcLocation);
                tableElement.appendChild(funcLocElement);
                addTableElement = true;
            }
            if (!StringUtil.isNullOrEmpty(equipment) && !equipment.trim().equals("*")) {
                Element equipmentElement = document.createElement("EQUIPMENT_RA");
                addSearchNodeToTableElement(document, equipmentElement, equipment);
                tableElement.appendChild(equipmentElement);
                addTableElement = true;
            }
            if (!StringUtil.isNullOrEmpty(charactersticName) && !charactersticName.trim().equals("*")) {
                Element charNameElement = document.createElement("ATNAM_RA");
                addSearchNodeToTableElement(document, charNameElement, charactersticName);
                tableElement.appendChild(charNameElement);
                addTableElement = true;
            }
        } else {
            // With every criterion unset, the request still carries one range, MEASPOINT_RA with
            // OPTION CP and LOW "*", instead of sending TABLES empty.
            Element measPointElement = document.createElement("MEASPOINT_RA");
            addSearchNodeToTableElement(document, measPointElement, "*");
            tableElement.appendChild(measPointElement);
            addTableElement = true;

        }
        if (addTableElement) {
            functionElement.appendChild(tableElement);
        }
        functionElement.appendChild(inputElement);
        document.appendChild(functionElement);
        erpRequestObj.setRequestXML(new XMLDataType(document));

        return erpRequestObj;
    }


    /**
     * Synchronized on the class so that fetching, possibly replacing and using the shared
     * connection happens for one caller at a time. functionName is passed to executeFunction on
     * its own, apart from the root element of the request XML, and the call always uses the
     * standard RFC type. Exceptions from getConnection or executeFunction reach the caller
     * unchanged.
     */
    public static synchronized ERPResponseObject getResponseObject(ERPRequestObject requestObj, String functionName, String factoryName) throws Exception {
        conn = getConnection(factoryName);
        if (conn != null) {
            ERPResponseObject erpResponseObj = new ERPResponseObject();
            // The request XML is sent as built by one of the builders above. The returned XML is
            // stored in the response object without being examined here.
            XMLDataType responseXML = conn.executeFunction(requestObj.getRequestXML(), functionName, RFCTypes.STANDARD.value());
            erpResponseObj.setResponseXML(responseXML);
            return erpResponseObj;
        }
        return null;
    }

    /**
     * Generic method to help add search criterias for 'TABLES' element of Search RFCs
     *
     * @param document
     * @param element
     * @param value
     */
    private static void addSearchNodeToTableElement(Document document, Element element, String value) {
        Element itemElement = document.createElement("Item");
        element.appendChild(itemElement);
        Element signElement = document.createElement("SIGN");
        XMLHandler.setNodeValue(signElement, "I");
        itemElement.appendChild(signElement);
        Element optionElement = document.createElement("OPTION");
        if (value.contains("*")) {
            XMLHandler.setNodeValue(optionElement, "CP");
        } else {
            XMLHandler.setNodeValue(optionElement, "EQ");
        }
        itemElement.appendChild(optionElement);
        Element lowElement = document.createElement("LOW");
        // LOW keeps the value untrimmed, including any asterisk, so surrounding spaces from the
        // caller reach the request as given.
        XMLHandler.setNodeValue(lowElement, value);
        itemElement.appendChild(lowElement);
        Element highElement = document.createElement("HIGH");
        itemElement.appendChild(highElement);
    }

}
