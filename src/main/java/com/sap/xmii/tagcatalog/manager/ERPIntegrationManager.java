/*
 * Connects an ERP back end to the tag catalog through static methods. Fetch methods build a
 * request with ERPSourcePopulator, run a named remote function on the connection chosen by
 * factoryName, and parse the reply into plant, workcenter, functional location, equipment,
 * capacity or measurement point objects. Write methods either create new groups and tags from
 * those objects under a parent namespace or map them onto existing ones, filling category property
 * sets inside a JTAHandler transaction after permission, open change list and JRA id checks.
 * Adding with children runs on its own thread and walks a workcenter or maintenance hierarchy.
 * Conflict helpers compare resolved names beforehand.
 */
package com.sap.xmii.tagcatalog.manager;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.databuffer.info.JCoServerInfo;
import com.sap.xmii.databuffer.sqlj.JCoDAO;
import com.sap.xmii.databuffer.util.JCoServerManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.dao.ETCDAO;
import com.sap.xmii.tagcatalog.dao.NodeAdminDAO;
import com.sap.xmii.tagcatalog.dao.TagGroupAuthorizationDAO;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.objects.CatalogObjectProperty;
import com.sap.xmii.tagcatalog.objects.CatalogObjectPropertySet;
import com.sap.xmii.tagcatalog.objects.Category;
import com.sap.xmii.tagcatalog.objects.ChangeList;
import com.sap.xmii.tagcatalog.objects.ERPSystem;
import com.sap.xmii.tagcatalog.objects.NodeAdmin;
import com.sap.xmii.tagcatalog.objects.PICGroupComparator;
import com.sap.xmii.tagcatalog.objects.PICObject;
import com.sap.xmii.tagcatalog.objects.PreShippedCategory;
import com.sap.xmii.tagcatalog.objects.Property;
import com.sap.xmii.tagcatalog.objects.PropertySet;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagGroup;
import com.sap.xmii.tagcatalog.objects.TagGroupAuthorization;
import com.sap.xmii.tagcatalog.objects.TagGroupPropLog;
import com.sap.xmii.tagcatalog.objects.TagPropLog;
import com.sap.xmii.tagcatalog.objects.erpobjects.Capacity;
import com.sap.xmii.tagcatalog.objects.erpobjects.ERPObject;
import com.sap.xmii.tagcatalog.objects.erpobjects.ERPRequestObject;
import com.sap.xmii.tagcatalog.objects.erpobjects.ERPResponseObject;
import com.sap.xmii.tagcatalog.objects.erpobjects.Equipment;
import com.sap.xmii.tagcatalog.objects.erpobjects.FunctionalLocation;
import com.sap.xmii.tagcatalog.objects.erpobjects.Hierarchy;
import com.sap.xmii.tagcatalog.objects.erpobjects.MeasurementPoint;
import com.sap.xmii.tagcatalog.objects.erpobjects.Plant;
import com.sap.xmii.tagcatalog.objects.erpobjects.Workcenter;
import com.sap.xmii.tagcatalog.objects.erpobjects.WorkcenterNode;
import com.sap.xmii.tagcatalog.populator.ERPSourcePopulator;
import com.sap.xmii.tagcatalog.util.ETCConstants;
import com.sap.xmii.tagcatalog.util.ETCOperations;
import com.sap.xmii.tagcatalog.util.ETCTagPropertyType;

import java.io.IOException;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.resource.ResourceException;
import javax.resource.cci.Connection;
import javax.resource.cci.ConnectionFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class controls the various Operations of Add to PIC option. 
 */
public class ERPIntegrationManager {

	/**
	 * Shared by all static methods and by the helper thread. Fetch methods log through it and then
	 * rethrow, so a failure is both recorded on the server and seen by the caller.
	 */
	private static Logger LOG = new Logger(ERPIntegrationManager.class);

	/**
	 * This method is used to get the plants from ERP.
	 * 
	 * @param factoryName
	 * @return
	 * @throws Exception
	 */
	public static List<Plant> getPlants(String factoryName) throws Exception{
		// Builds the plant-list request, runs it on the connection named by factoryName and
		// returns the plants parsed from the response. Any failure is logged with its message and
		// rethrown unchanged, so callers still see the original exception type.
		try {
			ERPRequestObject erpRequestObj = ERPSourcePopulator.getRequestObjectFor_RFC_BBP_PLANTS_GET();
			ERPResponseObject erpResponseObj = ERPSourcePopulator.getResponseObject(erpRequestObj, "BBP_PLANTS_GET", factoryName);

			return erpResponseObj.getPlantObjects();
		} catch (Exception e) {
			LOG.error("Exception while fetching Plants from ERP System: " + e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * @param plantId
	 * @param funcLocationName
	 * @param factoryName
	 * @return
	 * @throws Exception
	 */
	public static FunctionalLocation getFunctionalLocation(String plantId, String funcLocationName, String factoryName) throws Exception {

		// Reuses the general search with only plant and name filled in, all other filters null and
		// the language fixed to "EN". A search exception propagates to the caller unchanged.
		List<FunctionalLocation> functionalLocationList = ERPIntegrationManager.searchFunctionalLocations(plantId, funcLocationName, null, null, null, null, null, null, null, null, "EN", factoryName);
		// Starts from an empty object, so a search that finds nothing gives the caller an empty
		// FunctionalLocation instead of null. When several match, the first returned element wins.
		FunctionalLocation functionalLocation = new FunctionalLocation();
		if (!functionalLocationList.isEmpty()) {
			functionalLocation = functionalLocationList.get(0);
		}
		return functionalLocation;
	}

	/**
	 * @param plantId
	 * @param equipmentNumber
	 * @param factoryName
	 * @return
	 * @throws Exception
	 */
	public static Equipment getEquipment(String plantId, String equipmentNumber, String factoryName) throws Exception {

		// Same pattern as the functional location lookup: a search by plant and equipment number,
		// with the other filters null and language "EN".
		List<Equipment> equipmentList = ERPIntegrationManager.searchEquipments(plantId, equipmentNumber, null, null, null, null, null, null, null, null, "EN", factoryName);
		// An empty Equipment is returned when nothing matches; otherwise the first search hit is
		// returned.
		Equipment equipment = new Equipment();
		if (!equipmentList.isEmpty()) {
			equipment = equipmentList.get(0);
		}

		return equipment;
	}

	/**
	 * This method is used to get workcenter hierarchies from ERP.
	 * 
	 * @param plantId
	 * @param language
	 * @param factoryName
	 * @return
	 * @throws Exception
	 */
	public static Map<String, List<Workcenter>> getWorkcenterHierarchies(String plantId, String language, String factoryName) throws Exception{
		// Sends the plant and language to the hierarchy function and hands back the response's map
		// of hierarchies to their workcenters. The helper thread and the plant conflict check both
		// depend on this map.
		try {
			ERPRequestObject erpRequestObj = ERPSourcePopulator.getRequestObjectFor_RFC_CR_RFC_GET_HIERARCHIES(plantId, language);
			ERPResponseObject erpResponseObj = ERPSourcePopulator.getResponseObject(erpRequestObj, "CR_RFC_GET_HIERARCHIES", factoryName);

			return erpResponseObj.getHierarchyWorkcenterMap();
		} catch (Exception e) {
			LOG.error("Exception while fetching Hierarchies from ERP System: " + e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * This method is used to get the capacities of a workcenter.
	 * 
	 * @param plantId
	 * @param workCenterId
	 * @param workCenterName
	 * @param factoryName
	 * @return
	 * @throws Exception
	 */
	public static List<Capacity> getWorkcenterCapacities(String plantId, String workCenterId, String workCenterName, String factoryName) throws Exception{
		try {
			// plantId and workCenterId go into the request and are also passed again to the
			// response parser when the capacity objects are built.
			ERPRequestObject erpRequestObj = ERPSourcePopulator.getRequestObjectFor_RFC_CR_RFC_GET_CAPACITIES(plantId, workCenterId, workCenterName);
			ERPResponseObject erpResponseObj = ERPSourcePopulator.getResponseObject(erpRequestObj, "CR_RFC_GET_CAPACITIES", factoryName);

			return erpResponseObj.getCapacityObjects(plantId, workCenterId);
		} catch (Exception e) {
			LOG.error("Exception while fetching Capacity Objects from ERP System: " + e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * @param plantId
	 * @param hierarchyId
	 * @param workCenterId
	 * @param workCenterType
	 * @param level
	 * @param language
	 * @param factoryName
	 * @return
	 * @throws Exception
	 */
	public static List<Workcenter> getChildWorkcenters(String plantId, String hierarchyId, String workCenterId, String workCenterType, String level, String language, String factoryName) throws Exception {
		try {
			// Fetches the next level below the given workcenter in one hierarchy. The hierarchyId
			// is passed to the parser as well, so the result is tied to that hierarchy.
			ERPRequestObject erpRequestObj = ERPSourcePopulator.getRequestObjectFor_RFC_CR_RFC_GET_HIER_NEXT_LEVEL(plantId, hierarchyId, workCenterId, workCenterType, level, language);
			ERPResponseObject erpResponseObj = ERPSourcePopulator.getResponseObject(erpRequestObj, "CR_RFC_GET_HIER_NEXT_LEVEL", factoryName);

			List<Workcenter> workcenterList = erpResponseObj.getChildWorkcenterObjects(hierarchyId);

			return workcenterList;
		} catch (Exception e) {
			LOG.error("Exception while fetching Workcenters from ERP System: " + e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * @param plantId
	 * @param hierarchyId
	 * @param workCenterId
	 * @param workCenterType
	 * @param level
	 * @param language
	 * @param factoryName
	 * @return
	 * @throws Exception
	 */
	private static List<Workcenter> getChildWorkcentersForHierachy(String plantId, String hierarchyId, String workCenterId, String workCenterType, String level, String language, String factoryName) throws Exception {
		// Makes the same call as getChildWorkcenters, then filters the parsed list against the raw
		// response XML. The conflict check for a hierarchy uses it to get the first-level
		// workcenters that have children.
		try {
			ERPRequestObject erpRequestObj = ERPSourcePopulator.getRequestObjectFor_RFC_CR_RFC_GET_HIER_NEXT_LEVEL(plantId, hierarchyId, workCenterId, workCenterType, level, language);
			ERPResponseObject erpResponseObj = ERPSourcePopulator.getResponseObject(erpRequestObj, "CR_RFC_GET_HIER_NEXT_LEVEL", factoryName);

			List<Workcenter> workcenterList = erpResponseObj.getChildWorkcenterObjects(hierarchyId);
			// With no hierarchy id, the parsed list is returned unfiltered.
			if(StringUtil.isNullOrEmpty(hierarchyId)){
				return workcenterList;
			}
			// Reads the raw hierarchy rows straight from the response document, because the parsed
			// workcenter objects do not carry the parent links.
			Element hierarchyData = XMLHandler.getElementByTagName(erpResponseObj.getResponseXML().getDocument().getDocumentElement(), "ET_HIERARCHY_TAB");

			NodeList nodes = hierarchyData.getChildNodes();
			List<Workcenter> newWorkcenterList = new ArrayList<>();
			if (nodes != null && nodes.getLength()>0){
				ArrayList<String> parentWorkcenterIdList = new ArrayList<String>();

				for (int i=0 ; i<nodes.getLength() ; i++){

					// Collects the parent id of every row. A workcenter appearing here is the
					// parent of at least one other workcenter.
					parentWorkcenterIdList.add(XMLHandler.getElementValueByTagName((Element)nodes.item(i), "OBJID_UP"));
				}

				// Keeps only the workcenters that are parents. Example: rows (A above B) and (A
				// above C) give the parent list [A, A], so from the parsed list [A, D] only A
				// survives.
				for (Workcenter workcenter : workcenterList) {
					if(parentWorkcenterIdList.contains(workcenter.getId())){
						newWorkcenterList.add(workcenter);
					}
				}
			}


			// When the hierarchy table has no rows, the result is an empty list, not the
			// unfiltered one.
			return newWorkcenterList;
		} catch (Exception e) {
			LOG.error("Exception while fetching Workcenters from ERP System: " + e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * This method is used to search workcenters from ERP.
	 * 
	 * @param plantId
	 * @param workCenterName
	 * @param language
	 * @param factoryName
	 * @return
	 * @throws Exception
	 */
	public static List<Workcenter> searchWorkcenters(String plantId, String workCenterName, String language, String factoryName) throws Exception{
		try {
			// Searches workcenters by plant, name pattern and language. The plant id is passed to
			// the parser again when the result objects are built.
			ERPRequestObject erpRequestObj = ERPSourcePopulator.getRequestObjectFor_RFC_CR_RFC_WORKCENTER_LIST(plantId, workCenterName, language);
			ERPResponseObject erpResponseObj = ERPSourcePopulator.getResponseObject(erpRequestObj, "CR_RFC_WORKCENTER_LIST", factoryName);

			List<Workcenter> workcenterList = erpResponseObj.getWorkcenterObjectsSearched(plantId);
			
			return workcenterList;
		} catch (Exception e) {
			LOG.error("Exception while Searching Workcenters from ERP System: " + e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * This method is used to search Functional Locations from ERP.
	 * 
	 * @param plantId
	 * @param funcLocationName
	 * @param constructionType
	 * @param workcenter
	 * @param location
	 * @param room
	 * @param plantSection
	 * @param abcIndicator
	 * @param sClass
	 * @param classType
	 * @param language
	 * @param factoryName
	 * @return
	 * @throws Exception
	 */
	public static List<FunctionalLocation> searchFunctionalLocations(String plantId, String funcLocationName, String constructionType, String workcenter, String location, String room, String plantSection, String abcIndicator, String sClass, String classType, String language, String factoryName) throws Exception{
		try {
			// The same request builder serves both functional location and equipment searches; the
			// function name given first selects which list is requested, and the same name is then
			// used to run it.
			ERPRequestObject erpRequestObj = ERPSourcePopulator.getRequestObjectForFLocOrEquipSearch("EAMPIC_FUNCLOC_GETLIST", plantId, funcLocationName, constructionType, workcenter, location, room, plantSection, abcIndicator, sClass, classType, language);
			ERPResponseObject erpResponseObj = ERPSourcePopulator.getResponseObject(erpRequestObj, "EAMPIC_FUNCLOC_GETLIST", factoryName);

			List<FunctionalLocation> funcLocationList = erpResponseObj.getFuncLocationObjectsSearched();

			return funcLocationList;
		} catch (Exception e) {
			LOG.error("Exception while Searching Functional Locations from ERP System: " + e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * This method is used to search Equipments from ERP.
	 * 
	 * @param plantId
	 * @param equipmentNumber
	 * @param constructionType
	 * @param workcenter
	 * @param location
	 * @param room
	 * @param plantSection
	 * @param abcIndicator
	 * @param sClass
	 * @param classType
	 * @param language
	 * @param factoryName
	 * @return
	 * @throws Exception
	 */
	public static List<Equipment> searchEquipments(String plantId, String equipmentNumber, String constructionType, String workcenter, String location, String room, String plantSection, String abcIndicator, String sClass, String classType, String language, String factoryName) throws Exception{
		try {
			// Identical to the functional location search except for the function name, so both
			// searches accept the same eleven filter arguments in the same order.
			ERPRequestObject erpRequestObj = ERPSourcePopulator.getRequestObjectForFLocOrEquipSearch("EAMPIC_EQUIPMENT_GETLIST", plantId, equipmentNumber, constructionType, workcenter, location, room, plantSection, abcIndicator, sClass, classType, language);
			ERPResponseObject erpResponseObj = ERPSourcePopulator.getResponseObject(erpRequestObj, "EAMPIC_EQUIPMENT_GETLIST", factoryName);

			List<Equipment> equipmentList = erpResponseObj.getEquipmentObjectsSearched();

			return equipmentList;
		} catch (Exception e) {
			LOG.error("Exception while Searching Equipments from ERP System: " + e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * 
	 * @param measPointId
	 * @param factoryName
	 * @return
	 * @throws Exception
	 */
	public static MeasurementPoint getMeasurementPoints(String measPointId,String factoryName) throws Exception {
		// Looks up a measurement point by id alone, with every other search filter null.
		List<MeasurementPoint> measPointList = ERPIntegrationManager.searchMeasurementPoints(measPointId, null, null, null, null, null, null, factoryName);
		MeasurementPoint measurmentPoints = null;
		if (!measPointList.isEmpty()) {
			measurmentPoints = measPointList.get(0);
		}
		// Covers both an empty result and a null first element, so the caller gets an empty
		// MeasurementPoint instead of null.
		if (measurmentPoints == null) {
			measurmentPoints = new MeasurementPoint();
		}
		return measurmentPoints;
	}

	/**
	 * This method is used to search Measurement Points from ERP.
	 * 
	 * @param measPointId
	 * @param measPointDesciption
	 * @param funcLocation
	 * @param equipment
	 * @param charactersticName
	 * @param catalogType
	 * @param codeGroup
	 * @param factoryName
	 * @return
	 * @throws Exception
	 */
	public static List<MeasurementPoint> searchMeasurementPoints(String measPointId, String measPointDesciption, String funcLocation, String equipment, String charactersticName, String catalogType, String codeGroup, String factoryName) throws Exception{
		try {
			// Builds the search from seven optional filters. Unlike the functional location
			// search, no language argument is sent.
			ERPRequestObject erpRequestObj = ERPSourcePopulator.getRequestObjectForMeasPointSearch(measPointId, measPointDesciption, funcLocation, equipment, charactersticName, catalogType, codeGroup);
			ERPResponseObject erpResponseObj = ERPSourcePopulator.getResponseObject(erpRequestObj, "EAMPIC_MEASPOINT_GETLIST", factoryName);

			List<MeasurementPoint> measPointList = erpResponseObj.getSearchedMeasurementPoints();
			
			return measPointList;
		} catch (Exception e) {
			LOG.error("Exception while Searching Measurement Points from ERP System: " + e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * This method is used to get the workcenters of a given hierarchy.
	 * 
	 * @param plantId
	 * @param workcenterId
	 * @param workcenterType
	 * @param hierarchyId
	 * @param language
	 * @param factoryName
	 * @return
	 * @throws Exception
	 */
	private static XMLDataType getAllWorkcenters(String plantId, String workcenterId, String workcenterType, String hierarchyId, String language, String factoryName) throws Exception{
		try {
			// Passes "X" as the level argument instead of a caller-chosen level, and returns the
			// raw response XML rather than parsed objects. The helper thread reads the hierarchy
			// rows and the workcenter details tables directly from this XML.
			ERPRequestObject erpRequestObj = ERPSourcePopulator.getRequestObjectFor_RFC_CR_RFC_GET_HIER_NEXT_LEVEL(plantId, hierarchyId, workcenterId, workcenterType , "X" ,language);
			ERPResponseObject erpResponseObj = ERPSourcePopulator.getResponseObject(erpRequestObj, "CR_RFC_GET_HIER_NEXT_LEVEL", factoryName);

			return erpResponseObj.getResponseXML();
		} catch (Exception e) {
			LOG.error("Exception while fetching Child Workcenters from ERP System: " + e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * This method is used to get the Plant Maintenance hierarchy from ERP.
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
	 * @param factoryName
	 * @return
	 * @throws Exception
	 */
	public static XMLDataType getPlantMaintenanceHierarchy(String maintPlantId, String selectByPlant, String selectFLoc, String selectEquipment, String functLocationId, String labelingSystem, String equipmentId, String levelDown, String levelUp, String language, String selectionDate, String withEquipHier, String withIflowHier, String withMeasPointHier, String readTexts, String factoryName) throws Exception{
		try {
			// The language is upper-cased with Locale.ENGLISH so the result does not depend on the
			// server's default locale. A null language fails here with a NullPointerException,
			// which is logged and rethrown like any other error.
			ERPRequestObject erpRequestObj = ERPSourcePopulator.getRequestObjectFor_RFC_EAMPIC_HIERARCHY_CALL(maintPlantId, selectByPlant, selectFLoc, selectEquipment, functLocationId, labelingSystem, equipmentId, levelDown, levelUp, language.toUpperCase(Locale.ENGLISH), selectionDate, withEquipHier, withIflowHier, withMeasPointHier, readTexts);
			ERPResponseObject erpResponseObj = ERPSourcePopulator.getResponseObject(erpRequestObj, "EAMPIC_HIERARCHY_CALL", factoryName);

			return erpResponseObj.getResponseXML();
		} catch (Exception e) {
			LOG.error("Exception while fetching Plant Maintenace Objects from ERP System: " + e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * @param plantId
	 * @param objDirectlyunderPlant
	 * @param funcLocationId
	 * @param equipmentId
	 * @param language
	 * @param factoryName
	 * @return
	 * @throws Exception
	 */
	public static List<ERPObject> getERPObjectsForPlantMaintenanceHierarchy(String plantId, boolean objDirectlyunderPlant, String funcLocationId, String equipmentId, String language, String factoryName) throws Exception{
		// Returns the objects one level below a start node, or directly under a plant, with groups
		// first and the start node's measurement points appended at the end. The helper thread
		// calls it recursively to build a plant maintenance tree.
		try {
			
			List<ERPObject> listOfERPObject = new ArrayList<>();
			List<ERPObject> listOfMeasPoints = new ArrayList<>();
			
			// Default mode is a start at a functional location or an equipment, with levelDown
			// "01" and an empty selectByPlant flag.
			String selectUnderPlant = "";
			String levelDown = "01";
			// In plant mode the flag is set to "X", both object ids are cleared and levelDown
			// becomes "00", so the request is driven by the plant id alone.
			if(objDirectlyunderPlant){
				selectUnderPlant = "X";
				funcLocationId ="";
				equipmentId ="";
				levelDown ="00";
			}

			// The selection date is today's date in the day.month.four-digit-year pattern the
			// request builder receives as a string.
			DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy");
			Date date = new Date();
			String currentDate = dateFormat.format(date);
			// Argument mapping: functional locations and equipment are both selected ("X"), the
			// labeling system is empty, levelUp is "00", the three hierarchy flags are "X" and
			// readTexts is empty.
			XMLDataType rfcOutput = getPlantMaintenanceHierarchy(plantId, selectUnderPlant, "X", "X", funcLocationId, "", equipmentId, levelDown, "00", language, currentDate, "X", "X", "X", "", factoryName);
			if(LOG.isDebug()) LOG.debug("ETC-ERP: RFC Output for Plant Maintainance hierarchy for Plant "+plantId+ " SelectUnderPlant :"+selectUnderPlant+" funcLocationId "+funcLocationId +" equipmentId"+equipmentId+":"+rfcOutput);
			
			// This element holds an XML document as text, so its text content is parsed into a
			// second DOM before the OBJECT entries can be read.
			Element fLocDataElement = XMLHandler.getElementByTagName(rfcOutput.getDocument().getDocumentElement(), "HIER_DATA_FL");

			if(fLocDataElement!=null) {
				Document fLocDocument = XMLHandler.createDocument(fLocDataElement.getTextContent());
				NodeList fLocNodeList = fLocDocument.getElementsByTagName("OBJECT");

				if(fLocNodeList != null && fLocNodeList.getLength()>0){
					// Guards the start-node case so that only the first object at level 0 is
					// treated as the start node.
					boolean boolLevel0ObjectFound = false;
					for(int index = 0 ; index < fLocNodeList.getLength() ; index ++){
						Node objectNode = fLocNodeList.item(index);
						//The first level 0 object is the start node itself; only its measurement points are collected.
						//All other objects are created as Plant Maintenance objects.
						if(!boolLevel0ObjectFound && !objDirectlyunderPlant && (XMLHandler.getElementValueByTagName((Element)objectNode, "LEVEL").trim()).equals("0")){
							List <MeasurementPoint> measurementPointList = createMeasurePointObjects((Element)objectNode);
							if(measurementPointList!=null && measurementPointList.size()>0){
								listOfMeasPoints.addAll(measurementPointList);
							}
							boolLevel0ObjectFound = true;
						} else {
							ERPObject object = createPlantMaintenanceObjects((Element) objectNode);
							// Objects with an empty name are dropped here rather than becoming
							// unnamed groups.
							if(!StringUtil.isNullOrEmpty(object.getName())) {
								listOfERPObject.add(object);
							}
						}
					}
				}
			}

			// The equipment section repeats the same logic with its own flag, so each section may
			// supply its own level-0 start node.
			Element equipDataElement = XMLHandler.getElementByTagName(rfcOutput.getDocument().getDocumentElement(), "HIER_DATA_EQ");

			if(equipDataElement!=null) {
				Document equipDocument = XMLHandler.createDocument(equipDataElement.getTextContent());
				NodeList equipNodeList = equipDocument.getElementsByTagName("OBJECT");

				if(equipNodeList != null && equipNodeList.getLength()>0){
					boolean boolLevel0ObjectFound = false;
					for(int index = 0 ; index < equipNodeList.getLength() ; index ++){
						Node objectNode = equipNodeList.item(index);
						if(!boolLevel0ObjectFound && !objDirectlyunderPlant && (XMLHandler.getElementValueByTagName((Element)objectNode, "LEVEL").trim()).equals("0")){
							List <MeasurementPoint> measurementPointList = createMeasurePointObjects((Element)objectNode);
							if(measurementPointList!=null && measurementPointList.size()>0){
								listOfMeasPoints.addAll(measurementPointList);
							}
							boolLevel0ObjectFound = true;
						} else {
							ERPObject object = createPlantMaintenanceObjects((Element) objectNode);
							if(!StringUtil.isNullOrEmpty(object.getName())) {
								listOfERPObject.add(object);
							}
						}
					}
				}
			}

			// Measurement points go after the groups. The recursive caller turns them into tags
			// under the current parent namespace.
			listOfERPObject.addAll(listOfMeasPoints);

			return listOfERPObject;
		} catch (Exception e) {
			LOG.error("Exception while fetching Plant Maintenace Objects from ERP System: " + e.getMessage(), e);
			throw e;
		}
	}

	private static ERPObject createPlantMaintenanceObjects(Element element) {
		// OTYPE selects the object kind: "T" builds a FunctionalLocation, "E" builds an Equipment,
		// and any other value returns null.
		String objectType = XMLHandler.getElementValueByTagName(element, "OTYPE");
		if(objectType.equals("T")){
			FunctionalLocation funcLocation = new FunctionalLocation();
			// Id, name and resolved name all come from the same key field, so a new group's name
			// starts equal to its ERP key until a conflict resolution or sanitizing step renames
			// it.
			funcLocation.setId(XMLHandler.getElementValueByTagName(element, "FUNCLOC"));
			funcLocation.setName(XMLHandler.getElementValueByTagName(element, "FUNCLOC"));
			funcLocation.setResolvedName(XMLHandler.getElementValueByTagName(element, "FUNCLOC"));
			// The label is read from a different field than the key above, so the label and the id
			// can differ.
			funcLocation.setFuncLocationLabel(XMLHandler.getElementValueByTagName(element, "FUNCTLOCATION"));
			funcLocation.setDescription(XMLHandler.getElementValueByTagName(element, "DESCRIPTION"));
			funcLocation.setCategory(XMLHandler.getElementValueByTagName(element, "CATEGORY"));
			funcLocation.setMaintenancePlant(XMLHandler.getElementValueByTagName(element, "MAINTPLANT"));
			funcLocation.setPlanningPlant(XMLHandler.getElementValueByTagName(element, "PLANPLANT"));
			funcLocation.setLabelingSystem(XMLHandler.getElementValueByTagName(element, "LABEL_SYST"));
			funcLocation.setPlannerGroup(XMLHandler.getElementValueByTagName(element, "PLANGROUP"));
			funcLocation.setStructureIndicator(XMLHandler.getElementValueByTagName(element, "STRIND"));
			funcLocation.setSortField(XMLHandler.getElementValueByTagName(element, "SORTFIELD"));
			funcLocation.setSuperiorFuncLocation(XMLHandler.getElementValueByTagName(element, "SUPFLOC"));
			funcLocation.setAssetLocation(XMLHandler.getElementValueByTagName(element, "MAINTLOC"));
			funcLocation.setRoom(XMLHandler.getElementValueByTagName(element, "MAINTROOM"));
			funcLocation.setPlantSection(XMLHandler.getElementValueByTagName(element, "PLSECTN"));
			funcLocation.setAbcIndicator(XMLHandler.getElementValueByTagName(element, "ABCINDIC"));
			funcLocation.setAssetNumber(XMLHandler.getElementValueByTagName(element, "ASSET_NO"));
			funcLocation.setAssetSubNumber(XMLHandler.getElementValueByTagName(element, "SUB_NUMBER"));
			funcLocation.setCostcenter(XMLHandler.getElementValueByTagName(element, "COSTCENTER"));
			funcLocation.setWorkcenter(XMLHandler.getElementValueByTagName(element, "WORK_CTR"));
			funcLocation.setObjectType(XMLHandler.getElementValueByTagName(element, "OBJECTTYPE"));
			funcLocation.setManufacturer(XMLHandler.getElementValueByTagName(element, "MANFACTURE"));
			funcLocation.setManufacturerModel(XMLHandler.getElementValueByTagName(element, "MANMODEL"));
			funcLocation.setManufacturerCountry(XMLHandler.getElementValueByTagName(element, "MANCOUNTRY"));
			funcLocation.setManufacturerPartNumber(XMLHandler.getElementValueByTagName(element, "MANPARNO"));
			funcLocation.setManufacturerSerialNumber(XMLHandler.getElementValueByTagName(element, "MANSERNO"));
			funcLocation.setConstructionYear(XMLHandler.getElementValueByTagName(element, "CONSTYEAR"));
			funcLocation.setConstructionMonth(XMLHandler.getElementValueByTagName(element, "CONSTMONTH"));
			funcLocation.setConstructionTypeMaterial(XMLHandler.getElementValueByTagName(element, "CONSTTYPE"));
			funcLocation.setConstructionTypeDescription(XMLHandler.getElementValueByTagName(element, "CONSTTYPEDESCR"));

			return funcLocation;
		} else if(objectType.equals("E")){
			Equipment equipment = new Equipment();
			// Equipment uses its own key field for id, name and resolved name, matching the
			// functional location branch.
			equipment.setId(XMLHandler.getElementValueByTagName(element, "EQUIPMENT"));
			equipment.setName(XMLHandler.getElementValueByTagName(element, "EQUIPMENT"));
			equipment.setResolvedName(XMLHandler.getElementValueByTagName(element, "EQUIPMENT"));
			equipment.setDescription(XMLHandler.getElementValueByTagName(element, "DESCRIPTION"));
			equipment.setCategory(XMLHandler.getElementValueByTagName(element, "EQUICATGRY"));
			equipment.setMaintenancePlant(XMLHandler.getElementValueByTagName(element, "MAINTPLANT"));
			equipment.setPlanningPlant(XMLHandler.getElementValueByTagName(element, "PLANPLANT"));
			equipment.setSortField(XMLHandler.getElementValueByTagName(element, "SORTFIELD"));
			equipment.setPlannerGroup(XMLHandler.getElementValueByTagName(element, "PLANGROUP"));
			equipment.setAssetLocation(XMLHandler.getElementValueByTagName(element, "MAINTLOC"));
			equipment.setRoom(XMLHandler.getElementValueByTagName(element, "MAINTROOM"));
			equipment.setPlantSection(XMLHandler.getElementValueByTagName(element, "PLSECTN"));
			equipment.setAbcIndicator(XMLHandler.getElementValueByTagName(element, "ABCINDIC"));
			equipment.setAssetNumber(XMLHandler.getElementValueByTagName(element, "ASSET_NO"));
			equipment.setAssetSubNumber(XMLHandler.getElementValueByTagName(element, "SUB_NUMBER"));
			equipment.setSuperordinateEquipment(XMLHandler.getElementValueByTagName(element, "SUPEQUI"));
			// The superior functional location of an equipment is read from the FUNCLOC field,
			// which is the key field in the functional location branch.
			equipment.setSuperiorFuncLocation(XMLHandler.getElementValueByTagName(element, "FUNCLOC"));
			equipment.setConstructionType(XMLHandler.getElementValueByTagName(element, "CONSTTYPE"));
			equipment.setWorkcenter(XMLHandler.getElementValueByTagName(element, "WORK_CTR"));
			equipment.setMaterialNumber(XMLHandler.getElementValueByTagName(element, "MATNR"));
			equipment.setSerialNumber(XMLHandler.getElementValueByTagName(element, "SERIALNO"));
			equipment.setCostcenter(XMLHandler.getElementValueByTagName(element, "COSTCENTER"));
			equipment.setValidFrom(XMLHandler.getElementValueByTagName(element, "DATAB"));
			equipment.setValidTo(XMLHandler.getElementValueByTagName(element, "DATBI"));
			equipment.setObjectType(XMLHandler.getElementValueByTagName(element, "OBJECTTYPE"));
			equipment.setManufacturer(XMLHandler.getElementValueByTagName(element, "MANFACTURE"));
			equipment.setManufacturerModel(XMLHandler.getElementValueByTagName(element, "MANMODEL"));
			equipment.setManufacturerCountry(XMLHandler.getElementValueByTagName(element, "MANCOUNTRY"));
			equipment.setManufacturerDrawingNumber(XMLHandler.getElementValueByTagName(element, "MANDRAWNO"));
			equipment.setManufacturerSerialNumber(XMLHandler.getElementValueByTagName(element, "MANSERNO"));
			equipment.setManufacturerPartNumber(XMLHandler.getElementValueByTagName(element, "MANPARNO"));
			equipment.setConstrctionYear(XMLHandler.getElementValueByTagName(element, "CONSTYEAR"));
			equipment.setConstructionMonth(XMLHandler.getElementValueByTagName(element, "CONSTMONTH"));
			equipment.setVendor(XMLHandler.getElementValueByTagName(element, "VENDOR"));
			equipment.setConfigurableMaterial(XMLHandler.getElementValueByTagName(element, "CONFIGMAT"));
			equipment.setStorageLocation(XMLHandler.getElementValueByTagName(element, "STGE_LOC"));
			equipment.setBatchNumber(XMLHandler.getElementValueByTagName(element, "BATCH"));
			equipment.setConstructionTypeDescription(XMLHandler.getElementValueByTagName(element, "CONSTTYPEDESCR"));

			return equipment;
		}
		// Reached for any object type other than "T" or "E".
		return null;

	}

	/**
	 * Returns null instead of an empty list when no point details are found, so callers check for
	 * null before adding.
	 */
	private static List<MeasurementPoint> createMeasurePointObjects(Element element) {
		List <MeasurementPoint> measurementPointList = null;
		// getElementsByTagName searches every descendant, so MP elements nested anywhere below
		// this object are collected, not just direct children.
		NodeList mpElementList = element.getElementsByTagName("MP");
		if(mpElementList!=null && mpElementList.getLength()>0){
			for (int indexMP=0 ; indexMP<mpElementList.getLength() ; indexMP++) {
				Element mpElement =(Element) mpElementList.item(indexMP);
				NodeList mpDetailElementList = mpElement.getElementsByTagName("EAMPIC_S_MP");
				if(mpDetailElementList!=null && mpDetailElementList.getLength()>0){
					for (int index=0 ; index<mpDetailElementList.getLength() ; index++){
						// The list is created lazily on the first detail entry, which is why an
						// object without measurement points yields null.
						if(measurementPointList == null ){
							measurementPointList = new ArrayList<MeasurementPoint>();
						}
						Element mpDetailElement = (Element) mpDetailElementList.item(index);
						MeasurementPoint measPoint = new MeasurementPoint();
						// Id, name and resolved name all start from the POINT value, so the tag
						// created later is named after the point key unless a conflict resolution
						// renames it.
						measPoint.setId(XMLHandler.getElementValueByTagName(mpDetailElement, "POINT"));
						measPoint.setName(XMLHandler.getElementValueByTagName(mpDetailElement, "POINT"));
						measPoint.setResolvedName(XMLHandler.getElementValueByTagName(mpDetailElement, "POINT"));
						measPoint.setPositionNumber(XMLHandler.getElementValueByTagName(mpDetailElement, "PSORT"));
						measPoint.setDescription(XMLHandler.getElementValueByTagName(mpDetailElement, "PTTXT"));
						measPoint.setCharacteristicName(XMLHandler.getElementValueByTagName(mpDetailElement, "ATNAM"));
						measPoint.setIsCounter(XMLHandler.getElementValueByTagName(mpDetailElement, "INDCT"));
						measPoint.setUnitOfMeasure(XMLHandler.getElementValueByTagName(mpDetailElement, "UNITC"));
						measPoint.setLowerLimit(XMLHandler.getElementValueByTagName(mpDetailElement, "MRMIC"));
						measPoint.setUpperLimit(XMLHandler.getElementValueByTagName(mpDetailElement, "MRMAC"));
						measPoint.setRange(XMLHandler.getElementValueByTagName(mpDetailElement, "UNITM"));
						measPoint.setDataType(XMLHandler.getElementValueByTagName(mpDetailElement, "ATFOR"));
						measPoint.setLanguageKey(XMLHandler.getElementValueByTagName(mpDetailElement, "MLANG"));

						measurementPointList.add(measPoint);
					}
				}
			}
		}
		
		return measurementPointList;
	}

	/**
	 * Maps the given ERP object to an existing tag group.
	 * 
	 * @param erpObject
	 * @param mappedGroup
	 * @param language
	 * @param loggedInUser
	 * @param erpSystem
	 * @throws ETCValidationException
	 * @throws SQLException
	 * @throws Exception
	 */
	public static void mapERPObjectToGroup(ERPObject erpObject, TagGroup mappedGroup, String language, String loggedInUser, ERPSystem erpSystem) throws ETCValidationException, SQLException, Exception {
		// Super admins skip the node permission check; everyone else needs write permission on the
		// target group itself.
		if (!ETCManager.isPIMSuperAdmin()) {
			long targetId = mappedGroup.getId();
			if (!ETCManager.checkPermissionAtNode(targetId, "write")) {
				throw new ETCValidationException("PERMISSION_DENIED");
			}
		}
		// Loads the group's current node admins and authorizations onto the object before it is
		// passed to updateTagGroup later.
		mappedGroup.setNodeAdmin(NodeAdminDAO.getNodeAdmin(mappedGroup.getId()));
		mappedGroup.setNodeAuthorization(TagGroupAuthorizationDAO.getTagGroupAuthorization(mappedGroup.getId()));
		// If the hierarchy that contains this group still has nodes in an open change list,
		// mapping is refused with the start node's namespace in the message.
		String nameSpaceOfStratNodeofHierarchy =ETCManager.namespaceOfStartNodeOfHierarchy(mappedGroup.getNamespace());
		if(nameSpaceOfStratNodeofHierarchy != null){
			if (ETCManager.isHierarchynodesAreinOpenChangeList(nameSpaceOfStratNodeofHierarchy)) {
				throw new ETCValidationException("XMSG_NODES_IN_OPENCL", nameSpaceOfStratNodeofHierarchy);
			}
		}
		// The transaction object is created here but begun only after the lock and delete checks
		// pass; the catch block calls rollback on it either way.
		JTAHandler trans = new JTAHandler();
		List<CatalogObjectProperty> updatedProperties = null;
		boolean isUpdate = false;
		// The JRA id of the chosen ERP system is what the consistency checks below compare
		// against. The PIC JRA info update runs before trans.begin().
		long jraID = JCoServerManager.getServerId(erpSystem.getResourceAdaptername());
		ETCManager.updatePICJRAInfo(jraID, erpSystem.getSapServerName(), erpSystem.getSapClientName());
		ArrayList<String> parentnameSpaceList = new ArrayList<String>();
		try {
			// A group whose namespace is "Root" is skipped completely: nothing is written and no
			// error is raised.
			if (mappedGroup != null && !mappedGroup.getNamespace().equals("Root")) {
				String nameSpace = mappedGroup.getNamespace();
				StringBuffer sb = new StringBuffer();
				// Builds the list of ancestor namespaces. Example: "Root/A/B" splits into three
				// parts, giving two ancestors; the first pass adds "Root/" (the separator is
				// appended before the add), and the second adds "Root/A".
				String[] nameSpaces = nameSpace.split("/");
				int numberOfParentGroups = nameSpaces.length -1 ;
				for (int i = 0; i < numberOfParentGroups; i++) {
					sb.append(nameSpaces[i]);
					if (i != (numberOfParentGroups - 1)) {
						sb.append("/");

					}
					parentnameSpaceList.add(sb.toString());
				}
				//Parent groups must not be mapped to a different ERP System
				//If a child group is mapped to any ERP, it must be mapped with the same JRA
				if (ETCManager.getJRAIDOFMappedParentGroups(parentnameSpaceList) != -1 && ETCManager.getJRAIDOFMappedParentGroups(parentnameSpaceList) != jraID) {
					throw new ETCValidationException("MAPPED_WITH_DIFFERENT_ERP_SYSTEM_GROUP");
				}  else if(ETCManager.getJRAIDOFMappedChildGroups(nameSpace)!= -1){
					if(ETCManager.getJRAIDOFMappedChildGroups(nameSpace) != jraID ){
						throw new ETCValidationException("MAPPED_WITH_DIFFERENT_ERP_SYSTEM_GROUP");
					} else if(ETCManager.getJRAIDOFMappedTags(nameSpace) != -1 && ETCManager.getJRAIDOFMappedTags(nameSpace) != jraID) {
						throw new ETCValidationException("MAPPED_WITH_DIFFERENT_ERP_SYSTEM_GROUP");
					}
				} 
				//If a tag below is mapped with any ERP, it must be mapped with the same JRA
				if(ETCManager.getJRAIDOFMappedTags(nameSpace) != -1 && ETCManager.getJRAIDOFMappedTags(nameSpace) != jraID) {
					throw new ETCValidationException("MAPPED_WITH_DIFFERENT_ERP_SYSTEM_GROUP");
				}
				// These flags are set on the in-memory object, so the later updateTagGroup call
				// writes them together with the category type id.
				mappedGroup.setCategorySynchronized(true);
				mappedGroup.setMappingType(ETCConstants.ERP_MAPPED_GROUP);
				// If the group is locked for this user or marked deleted, the method returns
				// normally without writing anything and without beginning the transaction.
				if (! ETCManager.isTagGroupLocked(mappedGroup.getId(), loggedInUser) && !ETCDAO.isTagGroupDeleted(mappedGroup.getId())) {
					// A snapshot of the stored group, taken before any change. Its property sets,
					// pending operation and synchronization flag drive the decisions below, while
					// mappedGroup carries the new values.
					TagGroup existingGroup = ETCManager.getTagGroupDetails(mappedGroup.getId());
					//Begin transaction for moodifying a group
					trans.begin();
					// Plant branch: sets the plant category as the group type and fills the
					// category's plant property set from the plant fields.
					if(erpObject instanceof Plant){
						mappedGroup.setTagGroupTypeId(CategoryManager.getCategoryId("SAP_Plant"));
						Plant plant = (Plant) erpObject;
						Category plantCategory = CategoryManager.getTagGroupTypeDetails(PreShippedCategory.SAP_PLANT.getName(),0);
						for (PropertySet propertySet : plantCategory.getPropertySets()) {
							// Only the property set named after the category is filled. Every
							// property in it becomes a CatalogObjectProperty, including properties
							// that no branch matched, which keep the category's value.
							if(propertySet.getName().equals(PreShippedCategory.SAP_PLANT.getName())){
								updatedProperties = new ArrayList<CatalogObjectProperty>();
								for (Property property : propertySet.getPropertiesList()) {
									if(property.getName().equalsIgnoreCase("ID")){
										property.setValue(plant.getId());
									} else if(property.getName().equalsIgnoreCase("Name")){
										property.setValue(plant.getName());
									} else if (property.getName().equalsIgnoreCase("Country")) {
										property.setValue(plant.getCountry());
									} else if (property.getName().equalsIgnoreCase("Address")) {
										property.setValue(plant.getAddress());
									}
									CatalogObjectProperty catalogObjectProperty = new CatalogObjectProperty(property);
									catalogObjectProperty.setObjectId(existingGroup.getId());
									catalogObjectProperty.setPropType(ETCTagPropertyType.STANDARD.getName());
									updatedProperties.add(catalogObjectProperty);
								}
							}
						}
						// Lock the Group
						if (StringUtil.isNullOrEmpty(existingGroup.getTagGroupOperation())) {
							ETCManager.lockObject(mappedGroup.getId(), true, ETCOperations.EDIT.getName(), loggedInUser);
						}
						// Update the group
						ETCManager.updateTagGroup(mappedGroup, mappedGroup.getLockedBy());
						// Check whether Group's and Category's property set are
						// same,if not same,delete old property set before the
						// category property values are stored
						isUpdate = createOrUpdatePropertySets(existingGroup, erpObject, mappedGroup, loggedInUser);
						// Decision: updatable and already synchronized gives a plain value update.
						// Otherwise an unsynchronized group still gets its values written, and
						// then the category is assigned and the property set changes are logged.
						if(isUpdate==true && existingGroup.isCategorySynchronized()){
							ETCDAO.updateProperties(null, updatedProperties);
						} else {
							if(!existingGroup.isCategorySynchronized()){
								ETCDAO.updateProperties(null, updatedProperties);
							}
							// Assign category to group
							ETCManager.updateTagGroupCategory(existingGroup.getId(), plantCategory, true);
							// Log the Information in Change List with reason
							setLogDetails(plantCategory, existingGroup, mappedGroup, loggedInUser);
						}

					} else if (erpObject instanceof Workcenter) {
						// Workcenter branch: same flow as the plant branch, with the workcenter
						// category and its six fields.
						mappedGroup.setTagGroupTypeId(CategoryManager.getCategoryId("SAP_WorkCenter"));
						Workcenter workcenter = (Workcenter) erpObject;
						Category workcenterCategory = CategoryManager.getTagGroupTypeDetails(PreShippedCategory.SAP_WORKCENTER.getName(), 0);
						for (PropertySet propertySet : workcenterCategory.getPropertySets()) {
							if (propertySet.getName().equals(PreShippedCategory.SAP_WORKCENTER.getName())) {
								updatedProperties = new ArrayList<CatalogObjectProperty>();
								for (Property property : propertySet.getPropertiesList()) {
									if (property.getName().equalsIgnoreCase("ID")) {
										property.setValue(workcenter.getId());
									} else if (property.getName().equalsIgnoreCase("Name")) {
										property.setValue(workcenter.getName());
									} else if (property.getName().equalsIgnoreCase("Description")) {
										property.setValue(workcenter.getDescription());
									} else if (property.getName().equalsIgnoreCase("Plant")) {
										property.setValue(workcenter.getPlantId());
									} else if (property.getName().equalsIgnoreCase("Type")) {
										property.setValue(workcenter.getType());
									} else if (property.getName().equalsIgnoreCase("Category")) {
										property.setValue(workcenter.getCategory());
									}
									CatalogObjectProperty catalogObjectProperty = new CatalogObjectProperty(property);;
									catalogObjectProperty.setObjectId(existingGroup.getId());
									catalogObjectProperty.setPropType(ETCTagPropertyType.STANDARD.getName());
									updatedProperties.add(catalogObjectProperty);
								}
							}
						}
						// Lock the Group
						if (StringUtil.isNullOrEmpty(existingGroup.getTagGroupOperation())) {
							ETCManager.lockObject(mappedGroup.getId(), true, ETCOperations.EDIT.getName(), loggedInUser);
						}
						// Update the group
						ETCManager.updateTagGroup(mappedGroup, mappedGroup.getLockedBy());
						// Check whether Group's and Category's property set are same
						isUpdate = createOrUpdatePropertySets(existingGroup, erpObject, mappedGroup, loggedInUser);
						if (isUpdate==true && existingGroup.isCategorySynchronized()) {
							ETCDAO.updateProperties(null, updatedProperties);
						} else {
							if(!existingGroup.isCategorySynchronized()){
								ETCDAO.updateProperties(null, updatedProperties);
							}
							// Assign category to group
							ETCManager.updateTagGroupCategory(existingGroup.getId(), workcenterCategory, true);
							// Log the Information in Change List with reason
							setLogDetails(workcenterCategory, existingGroup, mappedGroup, loggedInUser);
						}
					} else if (erpObject instanceof FunctionalLocation) {
						// Functional location branch: property names are matched
						// case-insensitively against display labels, so a renamed category
						// property silently keeps its old value.
						mappedGroup.setTagGroupTypeId(CategoryManager.getCategoryId("SAP_FunctionalLocation"));
						FunctionalLocation funcLocation = (FunctionalLocation) erpObject;
						Category funcLocationCategory = CategoryManager.getTagGroupTypeDetails(PreShippedCategory.SAP_FUNCTIONALLOCATION.getName(),0);
						for (PropertySet propertySet : funcLocationCategory.getPropertySets()) {
							if(propertySet.getName().equals(PreShippedCategory.SAP_FUNCTIONALLOCATION.getName())){
								updatedProperties = new ArrayList<CatalogObjectProperty>();
								for (Property property : propertySet.getPropertiesList()) {
									if(property.getName().equalsIgnoreCase("Functional Location")){
										property.setValue(funcLocation.getId());
									} else if (property.getName().equalsIgnoreCase("Functional Location Label")) {
										property.setValue(funcLocation.getFuncLocationLabel());
									} else if (property.getName().equalsIgnoreCase("Description")) {
										property.setValue(funcLocation.getDescription());
									} else if (property.getName().equalsIgnoreCase("Category")) {
										property.setValue(funcLocation.getCategory());
									} else if (property.getName().equalsIgnoreCase("Labeling System")) {
										property.setValue(funcLocation.getLabelingSystem());
									} else if (property.getName().equalsIgnoreCase("Structure Indicator")) {
										property.setValue(funcLocation.getStructureIndicator());
									} else if (property.getName().equalsIgnoreCase("Maintenance Plant")) {
										property.setValue(funcLocation.getMaintenancePlant());
									} else if (property.getName().equalsIgnoreCase("Planning Plant")) {
										property.setValue(funcLocation.getPlanningPlant());
									} else if (property.getName().equalsIgnoreCase("Planner Group")) {
										property.setValue(funcLocation.getPlannerGroup());
									} else if (property.getName().equalsIgnoreCase("Sort Field")) {
										property.setValue(funcLocation.getSortField());
									} else if (property.getName().equalsIgnoreCase("Superior Functional Location")) {
										property.setValue(funcLocation.getSuperiorFuncLocation());
									} else if (property.getName().equalsIgnoreCase("Asset Location")) {
										property.setValue(funcLocation.getAssetLocation());
									} else if (property.getName().equalsIgnoreCase("Room")) {
										property.setValue(funcLocation.getRoom());
									} else if (property.getName().equalsIgnoreCase("Plant Section")) {
										property.setValue(funcLocation.getPlantSection());
									} else if (property.getName().equalsIgnoreCase("ABC Indicator")) {
										property.setValue(funcLocation.getAbcIndicator());
									} else if (property.getName().equalsIgnoreCase("Asset Number")) {
										property.setValue(funcLocation.getAssetNumber());
									} else if (property.getName().equalsIgnoreCase("Asset Sub Number")) {
										property.setValue(funcLocation.getAssetSubNumber());
									} else if (property.getName().equalsIgnoreCase("Cost Center")) {
										property.setValue(funcLocation.getCostcenter());
									} else if (property.getName().equalsIgnoreCase("Work Center")) {
										property.setValue(funcLocation.getWorkcenter());
									} else if (property.getName().equalsIgnoreCase("Object Type")) {
										property.setValue(funcLocation.getObjectType());
									} else if (property.getName().equalsIgnoreCase("Manufacturer")) {
										property.setValue(funcLocation.getManufacturer());
									} else if (property.getName().equalsIgnoreCase("Manufacturer Model")) {
										property.setValue(funcLocation.getManufacturerModel());
									} else if (property.getName().equalsIgnoreCase("Manufacturer Country")) {
										property.setValue(funcLocation.getManufacturerCountry());
									} else if (property.getName().equalsIgnoreCase("Manufacturer Part Number")) {
										property.setValue(funcLocation.getManufacturerPartNumber());
									} else if (property.getName().equalsIgnoreCase("Manufacturer Serial Number")) {
										property.setValue(funcLocation.getManufacturerSerialNumber());
									} else if (property.getName().equalsIgnoreCase("Construction Year")) {
										property.setValue(funcLocation.getConstructionYear());
									} else if (property.getName().equalsIgnoreCase("Construction Month")) {
										property.setValue(funcLocation.getConstructionMonth());
									} else if (property.getName().equalsIgnoreCase("Construction Type Material")) {
										property.setValue(funcLocation.getConstructionTypeMaterial());
									} else if (property.getName().equalsIgnoreCase("Construction Type Description")) {
										property.setValue(funcLocation.getConstructionTypeDescription());
									}
									CatalogObjectProperty catalogObjectProperty = new CatalogObjectProperty(property);
									catalogObjectProperty.setObjectId(existingGroup.getId());
									catalogObjectProperty.setPropType(ETCTagPropertyType.STANDARD.getName());
									updatedProperties.add(catalogObjectProperty);
								}
							}
						}
						// Lock the Group
						if (StringUtil.isNullOrEmpty(existingGroup.getTagGroupOperation())) {
							ETCManager.lockObject(mappedGroup.getId(), true, ETCOperations.EDIT.getName(), loggedInUser);
						}
						// Update the group
						ETCManager.updateTagGroup(mappedGroup, mappedGroup.getLockedBy());
						// Check whether Group's and Category's property set are same
						isUpdate = createOrUpdatePropertySets(existingGroup, erpObject, mappedGroup, loggedInUser);
						if (isUpdate==true && existingGroup.isCategorySynchronized()) {
							ETCDAO.updateProperties(null, updatedProperties);
						} else {
							if(!existingGroup.isCategorySynchronized()){
								ETCDAO.updateProperties(null, updatedProperties);
							}
							// Assign category to group
							ETCManager.updateTagGroupCategory(existingGroup.getId(), funcLocationCategory, true);
							// Log the Information in Change List with reason
							setLogDetails(funcLocationCategory, existingGroup, mappedGroup, loggedInUser);
						}
					} else if (erpObject instanceof Equipment) {
						// Equipment branch: same flow as the other category branches, with the
						// equipment category's fields.
						mappedGroup.setTagGroupTypeId(CategoryManager.getCategoryId("SAP_Equipment"));
						Equipment equipment = (Equipment) erpObject;
						Category equipmentCategory = CategoryManager.getTagGroupTypeDetails(PreShippedCategory.SAP_EQUIPMENT.getName(),0);
						for (PropertySet propertySet : equipmentCategory.getPropertySets()) {
							if(propertySet.getName().equals(PreShippedCategory.SAP_EQUIPMENT.getName())){
								updatedProperties = new ArrayList<CatalogObjectProperty>();
								for (Property property : propertySet.getPropertiesList()) {
									if(property.getName().equalsIgnoreCase("Equipment Number")){
										property.setValue(equipment.getId());
									} else if (property.getName().equalsIgnoreCase("Description")) {
										property.setValue(equipment.getDescription());
									} else if (property.getName().equalsIgnoreCase("Category")) {
										property.setValue(equipment.getCategory());
									} else if (property.getName().equalsIgnoreCase("Maintenance Plant")) {
										property.setValue(equipment.getMaintenancePlant());
									} else if (property.getName().equalsIgnoreCase("Planning Plant")) {
										property.setValue(equipment.getPlanningPlant());
									} else if (property.getName().equalsIgnoreCase("Planner Group")) {
										property.setValue(equipment.getPlannerGroup());
									} else if (property.getName().equalsIgnoreCase("Sort Field")) {
										property.setValue(equipment.getSortField());
									} else if (property.getName().equalsIgnoreCase("Asset Location")) {
										property.setValue(equipment.getAssetLocation());
									} else if (property.getName().equalsIgnoreCase("Room")) {
										property.setValue(equipment.getRoom());
									} else if (property.getName().equalsIgnoreCase("Plant Section")) {
										property.setValue(equipment.getPlantSection());
									} else if (property.getName().equalsIgnoreCase("ABC Indicator")) {
										property.setValue(equipment.getAbcIndicator());
									} else if (property.getName().equalsIgnoreCase("Asset Number")) {
										property.setValue(equipment.getAssetNumber());
									} else if (property.getName().equalsIgnoreCase("Asset Sub Number")) {
										property.setValue(equipment.getAssetSubNumber());
									} else if (property.getName().equalsIgnoreCase("Superordinate Equipment")) {
										property.setValue(equipment.getSuperordinateEquipment());
									} else if (property.getName().equalsIgnoreCase("Superior Functional Location")) {
										property.setValue(equipment.getSuperiorFuncLocation());
									} else if (property.getName().equalsIgnoreCase("Construction Type")) {
										property.setValue(equipment.getConstructionType());
									} else if (property.getName().equalsIgnoreCase("Work Center")) {
										property.setValue(equipment.getWorkcenter());
									} else if (property.getName().equalsIgnoreCase("Material Number")) {
										property.setValue(equipment.getMaterialNumber());
									} else if (property.getName().equalsIgnoreCase("Cost Center")) {
										property.setValue(equipment.getCostcenter());
									} else if (property.getName().equalsIgnoreCase("Valid From")) {
										property.setValue(equipment.getValidFrom());
									} else if (property.getName().equalsIgnoreCase("Valid To")) {
										property.setValue(equipment.getValidTo());
									} else if (property.getName().equalsIgnoreCase("Serial Number")) {
										property.setValue(equipment.getSerialNumber());
									} else if (property.getName().equalsIgnoreCase("Object Type")) {
										property.setValue(equipment.getObjectType());
									} else if (property.getName().equalsIgnoreCase("Manufacturer")) {
										property.setValue(equipment.getManufacturer());
									} else if (property.getName().equalsIgnoreCase("Manufacturer Model")) {
										property.setValue(equipment.getManufacturerModel());
									} else if (property.getName().equalsIgnoreCase("Manufacturer Country")) {
										property.setValue(equipment.getManufacturerCountry());
									} else if (property.getName().equalsIgnoreCase("Manufacturer Drawing Number")) {
										property.setValue(equipment.getManufacturerDrawingNumber());
									} else if (property.getName().equalsIgnoreCase("Manufacturer Serial Number")) {
										property.setValue(equipment.getManufacturerSerialNumber());
									} else if (property.getName().equalsIgnoreCase("Manufacturer Part Number")) {
										property.setValue(equipment.getManufacturerPartNumber());
									} else if (property.getName().equalsIgnoreCase("Construction Year")) {
										property.setValue(equipment.getConstrctionYear());
									}  else if (property.getName().equalsIgnoreCase("Construction Month")) {
										property.setValue(equipment.getConstructionMonth());
									} else if (property.getName().equalsIgnoreCase("Vendor")) {
										property.setValue(equipment.getVendor());
									} else if (property.getName().equalsIgnoreCase("Configurable Material")) {
										property.setValue(equipment.getConfigurableMaterial());
									} else if (property.getName().equalsIgnoreCase("Storage Location")) {
										property.setValue(equipment.getStorageLocation());
									}else if (property.getName().equalsIgnoreCase("Batch")) {
										property.setValue(equipment.getBatchNumber());
									}else if (property.getName().equalsIgnoreCase("Construction Type Description")) {
										property.setValue(equipment.getConstructionTypeDescription());
									}
									CatalogObjectProperty catalogObjectProperty = new CatalogObjectProperty(property);
									catalogObjectProperty.setObjectId(existingGroup.getId());
									catalogObjectProperty.setPropType(ETCTagPropertyType.STANDARD.getName());
									updatedProperties.add(catalogObjectProperty);
								}
							}
						}
						// Lock the Group
						if (StringUtil.isNullOrEmpty(existingGroup.getTagGroupOperation())) {
							ETCManager.lockObject(mappedGroup.getId(), true, ETCOperations.EDIT.getName(), loggedInUser);
						}
						// Update the group
						ETCManager.updateTagGroup(mappedGroup, mappedGroup.getLockedBy());
						// Check whether Group's and Category's property set are same
						isUpdate = createOrUpdatePropertySets(existingGroup, erpObject, mappedGroup, loggedInUser);
						if (isUpdate==true && existingGroup.isCategorySynchronized()) {
							ETCDAO.updateProperties(null, updatedProperties);
						} else {
							if(!existingGroup.isCategorySynchronized()){
								ETCDAO.updateProperties(null, updatedProperties);
							}
							// Assign category to group
							ETCManager.updateTagGroupCategory(existingGroup.getId(), equipmentCategory, true);
							// Log the Information in Change List with reason
							setLogDetails(equipmentCategory, existingGroup, mappedGroup, loggedInUser);
						}
					} else if (erpObject instanceof Capacity) {
						// Capacity branch: capacity has no category, so the group's type id is
						// left alone and the capacity property set is looked up by name, taking
						// the first result.
						Capacity capacity = (Capacity) erpObject;
						PropertySet propertySet = PropertySetManager.getPropertySetsFromNameOrDescription("SAP_Capacity", null).get(0);
						updatedProperties = new ArrayList<CatalogObjectProperty>();
						for (Property property : propertySet.getPropertiesList()) {
							if(property.getName().equalsIgnoreCase("ID")){
								property.setValue(capacity.getId());
							} else if (property.getName().equalsIgnoreCase("Name")) {
								property.setValue(capacity.getName());
							} else if (property.getName().equalsIgnoreCase("Number Of Individual Capacities")) {
								property.setValue(capacity.getNumberOfIndividualCapacity());
							} else if (property.getName().equalsIgnoreCase("Plant")) {
								property.setValue(capacity.getPlantId());
							} else if (property.getName().equalsIgnoreCase("Work Center ID")) {
								property.setValue(capacity.getWorkcenterId());
							}
							CatalogObjectProperty catalogObjectProperty = new CatalogObjectProperty(property);
							catalogObjectProperty.setObjectId(existingGroup.getId());
							catalogObjectProperty.setPropType(ETCTagPropertyType.STANDARD.getName());
							updatedProperties.add(catalogObjectProperty);
						}
						// Update the group
						ETCManager.updateTagGroup(mappedGroup, mappedGroup.getLockedBy());

						// Check whether the group already has the capacity property set
						isUpdate = createOrUpdatePropertySets(existingGroup, erpObject, mappedGroup, loggedInUser);
						// Lock the Group
						if(StringUtil.isNullOrEmpty(existingGroup.getTagGroupOperation())){
							ETCManager.lockObject(mappedGroup.getId(), true, ETCOperations.EDIT.getName(), loggedInUser);
						}
						if(isUpdate==true && existingGroup.isCategorySynchronized()){
							// Update group's property
							ETCDAO.updateProperties(null, updatedProperties);
						} else {
							if(!existingGroup.isCategorySynchronized()){
								ETCDAO.updateProperties(null, updatedProperties);
							}
							//Adding Group Property Set and Properties and Logs
							ETCDAO.insertTagGroupPropSet(existingGroup.getId(),propertySet);
							ETCDAO.insertTagGroupProperties(existingGroup.getId(),ETCManager.convertPropertyType(propertySet.getPropertiesList(), false, propertySet.getSetid()));
							insertLogOjbect(existingGroup, mappedGroup, "SAP_Capacity", null, loggedInUser);
						}
					}
					//insert record in TGMETAINFO table 
					ETCManager.updateTGMETAINFOTable(jraID, mappedGroup.getId());
					// Commit the transaction after all operations on Group.
					trans.commit();
				}
			}
		}  catch (Exception e) {
			// Every failure is rolled back and rethrown as an ETCValidationException carrying only
			// the message, so callers do not see the original exception type.
			if(trans != null){
				trans.rollback();
			}
			LOG.error("Exception while Mapping ERP Object: " + e.getMessage(), e);
			throw new ETCValidationException(e.getMessage());
		}

	}

	/**
	 * Maps the given ERP object to an existing tag.
	 * 
	 * @param erpObject
	 * @param tagNameSpace
	 * @param changeListId
	 * @param userName
	 * @param erpSystem
	 * @throws ETCValidationException
	 * @throws SQLException
	 * @throws ServiceLocatorException
	 */
	public static void mapERPObjectToTag(ERPObject erpObject, String tagNameSpace, long changeListId, String userName, ERPSystem erpSystem) throws ETCValidationException, SQLException, ServiceLocatorException {
		// The permission check runs against the tag's parent group, since tags carry no node
		// permissions of their own here.
		if (!ETCManager.isPIMSuperAdmin()) {
			long tagId = ETCDAO.getTagId(null, tagNameSpace);
			long parentId = (ETCDAO.getTagGroupIdForTag(tagId));
			if (!ETCManager.checkPermissionAtNode(parentId, "write")) {
				throw new ETCValidationException("PERMISSION_DENIED");
			}
		}
		JTAHandler transaction = new JTAHandler();
		// The transaction begins before validation, so a missing, foreign-locked or delete-marked
		// tag is rolled back through the catch blocks.
		try {

			//Begin Transaction
			transaction.begin();
			Tag tag = ETCManager.getTagDetails(tagNameSpace);
			// Three refusals in order: the tag does not exist, it is locked by another user, or it
			// is already marked for deletion.
			if (tag == null) {
				throw new ETCValidationException("TAG_DOES_NOT_EXIST");
			} else if(!StringUtil.isNullOrEmpty(tag.getLockedBy()) && !tag.getLockedBy().equals(userName)){
				throw new ETCValidationException("XMSG_TAG_LOCKED_BY_OTHERS","Locked");
			} else if(!StringUtil.isNullOrEmpty(tag.getTagOperation()) && tag.getTagOperation().equals(ETCOperations.DELETE.getValue())){
				throw new ETCValidationException("XMSG_TAG_MARKED_FOR_DELETE","Delete");
			}

			Category category = null;
			List<CatalogObjectProperty> erpProperties = new ArrayList<CatalogObjectProperty>();
			long jraID = JCoServerManager.getServerId(erpSystem.getResourceAdaptername());
			ETCManager.updatePICJRAInfo(jraID, erpSystem.getSapServerName(), erpSystem.getSapClientName());
			ArrayList<String> parentnameSpaces  = new ArrayList<String>();
			StringBuffer sb = new StringBuffer();
			// Ancestor list as in group mapping. Example: "Root/G/T" gives "Root/" and "Root/G". A
			// one-part namespace keeps numberOfParentGroups at 1, so the list holds that namespace
			// itself.
			String[] nameSpaces = tagNameSpace.split("/");
			int numberOfParentGroups = 1;
			if (nameSpaces.length > 1) {
				numberOfParentGroups = nameSpaces.length -1 ;
			}
			for (int i=0; i<numberOfParentGroups; i++) {
				sb.append(nameSpaces[i]);
				if (i != (numberOfParentGroups -1)) {
					sb.append("/");
				}
				parentnameSpaces.add(sb.toString());
			}

			// Only the ancestor groups are checked here; tags have no children to compare.
			if (ETCManager.getJRAIDOFMappedParentGroups(parentnameSpaces) != -1 && ETCManager.getJRAIDOFMappedParentGroups(parentnameSpaces) != jraID) {
				throw new ETCValidationException("MAPPED_WITH_DIFFERENT_ERP_SYSTEM_TAG");
			}
			// Only a measurement point sets a category. For any other ERP object type, category
			// stays null, the block below is skipped and no catalog data is written.
			if (erpObject instanceof MeasurementPoint) {
				//Measurement Point Category
				category = CategoryManager.getTagGroupTypeDetails("SAP_MeasurementPoint", -1);
				MeasurementPoint measPoint = (MeasurementPoint) erpObject;
				// Assigning category to tag when user maps a measurement point
				// object
				//Assign values to the SAP_measurement Point
				for (PropertySet propertySet : category.getPropertySets()) {
					if(propertySet.getName().equals("SAP_MeasurementPoint")){
						for (Property property : propertySet.getPropertiesList()) {
							if(property.getName().equalsIgnoreCase("Measuring Point")){
								property.setValue(measPoint.getId());
							} else if (property.getName().equalsIgnoreCase("Position Number")) {
								property.setValue(measPoint.getPositionNumber());
							} else if (property.getName().equalsIgnoreCase("Description")) {
								property.setValue(measPoint.getDescription());
							} else if (property.getName().equalsIgnoreCase("Characteristic Name")) {
								property.setValue(measPoint.getCharacteristicName());
							} else if (property.getName().equalsIgnoreCase("Is Counter")) {
								// "X" in any case maps to "True"; anything else, including an
								// empty value, maps to "False".
								if ("X".equalsIgnoreCase(measPoint.getIsCounter())) {
									property.setValue("True");
								} else {
									property.setValue("False");
								}
							} else if (property.getName().equalsIgnoreCase("Unit of Measure")) {
								property.setValue(measPoint.getUnitOfMeasure());
							} else if (property.getName().equalsIgnoreCase("Lower Limit")) {
								property.setValue(measPoint.getLowerLimit());
							} else if (property.getName().equalsIgnoreCase("Upper Limit")) {
								property.setValue(measPoint.getUpperLimit());
							}else if (property.getName().equalsIgnoreCase("Range")) {
								property.setValue(measPoint.getRange());
							}else if (property.getName().equalsIgnoreCase("Data Type")) {
								property.setValue(measPoint.getDataType());
							}else if (property.getName().equalsIgnoreCase("Language Key")) {
								property.setValue(measPoint.getLanguageKey());
							} 
							CatalogObjectProperty catalogObjectProperty = new CatalogObjectProperty(property);
							catalogObjectProperty.setObjectId(tag.getId());
							catalogObjectProperty.setPropType(ETCTagPropertyType.STANDARD.getName());
							erpProperties.add(catalogObjectProperty);
						}
					}
				}
			}
			if (category != null) {
				// Lock Tag with user name if any update by user.
				if (StringUtil.isNullOrEmpty(tag.getTagOperation())) {
					ETCDAO.updateCategoryAndLockTagForERPMapping(tag.getId(), category.getId(), changeListId, userName, true);
				} else {
					ETCDAO.updateCategoryAndLockTagForERPMapping(tag.getId(), category.getId(), changeListId, null, false);
				}
				// Assign category to tag

				ETCManager.updateTagCategory(tag.getId(), category);
				// Store the property values
				ETCDAO.updateProperties(erpProperties, null);
				ETCManager.updateTAGMETAINFOTable(jraID, tag.getId());
				//Commit Transaction									
				transaction.commit();

			}
		} catch (ETCValidationException e) {
			// Each of the three checked exception types is rolled back and rethrown unchanged.
			// Unchecked exceptions are not caught here.
			transaction.rollback();
			LOG.error("ETCValidationException while Mapping ERP objects: " + e.getMessage(), e);
			throw e;
		} catch (SQLException e) {
			transaction.rollback();
			LOG.error("SQLException while Mapping ERP objects: " + e.getMessage(), e);
			throw e;
		} catch (ServiceLocatorException e) {
			transaction.rollback();
			LOG.error("ServiceLocatorException while Mapping ERP objects: " + e.getMessage(), e);
			throw e;
		}
	}

	/**
	 * 
	 * This method is used to call the addERPObject method.
	 * 
	 * @param parentNamespace
	 * @param erpObjectList
	 * @param conflictingERPObjectList
	 * @param changeListId
	 * @param username
	 * @param language
	 * @param erpSystem
	 * @throws ETCValidationException
	 * @throws Exception
	 */
	public static void addERPObjects(String parentNamespace, List<ERPObject> erpObjectList, List<ERPObject> conflictingERPObjectList, long changeListId, String username, String language, ERPSystem erpSystem) throws ETCValidationException, Exception {
		// Entry point that checks permission and open change lists, then adds with throwExp true,
		// so any failure inside addERPObject reaches the caller as the original exception.
		if (!ETCManager.isPIMSuperAdmin()) {
			long targetId = ETCDAO.getTagGroupId(null, parentNamespace);
			if (!ETCManager.checkPermissionAtNode(targetId, "write")) {
				throw new ETCValidationException("PERMISSION_DENIED");
			}
		}
		String nameSpaceOfStratNodeofHierarchy =ETCManager.namespaceOfStartNodeOfHierarchy(parentNamespace);
		if(nameSpaceOfStratNodeofHierarchy != null){
			if (ETCManager.isHierarchynodesAreinOpenChangeList(nameSpaceOfStratNodeofHierarchy)) {
				throw new ETCValidationException("XMSG_NODES_IN_OPENCL", nameSpaceOfStratNodeofHierarchy);
			}
		}
		addERPObject(parentNamespace, erpObjectList, conflictingERPObjectList, changeListId, username, language, erpSystem, null, true);
	}

	/**
	 * 
	 * This method is used to call the addERPObject method.
	 * 
	 * @param parentNamespace
	 * @param erpObjectList
	 * @param conflictingERPObjectList
	 * @param changeListId
	 * @param username
	 * @param language
	 * @param erpSystem
	 * @return
	 * @throws ETCValidationException
	 * @throws Exception
	 */
	public static String addERPSysObjects(String parentNamespace, List<ERPObject> erpObjectList, List<ERPObject> conflictingERPObjectList, long changeListId, String username, String language, ERPSystem erpSystem) throws ETCValidationException, Exception {
		// Unlike addERPObjects, there is no open change list check. With throwExp false, errors
		// come back as a message string, which is then thrown as an ETCValidationException, so a
		// normal return always yields null.
		if (!ETCManager.isPIMSuperAdmin()) {
			long targetId = ETCDAO.getTagGroupId(null, parentNamespace);
			if (!ETCManager.checkPermissionAtNode(targetId, "write")) {
				throw new ETCValidationException("PERMISSION_DENIED");
			}
		}
		String operationMessage = null;

		operationMessage = addERPObject(parentNamespace, erpObjectList, conflictingERPObjectList, changeListId, username, language, erpSystem, operationMessage, false);

		if (operationMessage!=null) {
			throw new ETCValidationException(operationMessage);
		}

		return operationMessage;

	}

	/**
	 * Shared worker for both add entry points. It checks JRA consistency, applies conflict
	 * resolutions, builds tag and group objects, copies inheritable permissions from the parent
	 * and persists everything in one transaction.
	 */
	private static String addERPObject(String parentNamespace, List<ERPObject> erpObjectList, List<ERPObject> conflictingERPObjectList, long changeListId, String username, String language, ERPSystem erpSystem, String operationMessage, boolean throwExp) throws Exception {
		ArrayList<TagGroup> listOfGroup = new ArrayList<>();
		ArrayList<Tag> listOfTag = new ArrayList<>();
		JTAHandler transaction = new JTAHandler();
		ArrayList<String> parentnameSpaceList=new ArrayList<String>();
		long jraID = JCoServerManager.getServerId(erpSystem.getResourceAdaptername());
		StringBuffer sb = new StringBuffer();
		String[] nameSpaces = parentNamespace.split("/");
		// The ancestor and JRA checks run only when the parent namespace has more than one
		// segment. They throw before the try block, so they propagate even when throwExp is false.
		int numberOfParentGroups = 1;
		if(nameSpaces.length > 1){
			numberOfParentGroups = nameSpaces.length -1 ;

			for (int i = 0; i < numberOfParentGroups; i++) {
				sb.append(nameSpaces[i]);
				if(i != (numberOfParentGroups - 1)){
					sb.append("/");

				}
				parentnameSpaceList.add(sb.toString());
			} 
			//Parent groups must not be mapped to a different ERP System
			//If a child group is mapped to any ERP, it must be mapped with the same JRA
			if(ETCManager.getJRAIDOFMappedParentGroups(parentnameSpaceList) != -1 && ETCManager.getJRAIDOFMappedParentGroups(parentnameSpaceList) != jraID){
				throw new ETCValidationException("MAPPED_WITH_DIFFERENT_ERP_SYSTEM_GROUP");
			} else if(ETCManager.getJRAIDOFMappedChildGroups(parentNamespace) != -1){
				if(ETCManager.getJRAIDOFMappedChildGroups(parentNamespace) != jraID ){
					throw new ETCValidationException("MAPPED_WITH_DIFFERENT_ERP_SYSTEM_GROUP");
				} else if(ETCManager.getJRAIDOFMappedTags(parentNamespace) != -1 && ETCManager.getJRAIDOFMappedTags(parentNamespace) != jraID) {
					throw new ETCValidationException("MAPPED_WITH_DIFFERENT_ERP_SYSTEM_GROUP");
				}
			}
			//If a tag below is mapped with any ERP, it must be mapped with the same JRA
			if(ETCManager.getJRAIDOFMappedTags(parentNamespace) != -1 && ETCManager.getJRAIDOFMappedTags(parentNamespace) != jraID) {
				throw new ETCValidationException("MAPPED_WITH_DIFFERENT_ERP_SYSTEM_GROUP");
			}

		} 
		// Objects the user renamed in the conflict dialog are matched by id and class, plus
		// hierarchy for workcenters, and take over the chosen resolved name before namespaces are
		// built.
		for (ERPObject erpObject : erpObjectList) {
			ERPObject object = findERPObjectByIdAndName(conflictingERPObjectList, erpObject);
			if (object != null) {
				erpObject.setResolvedName(object.getResolvedName());
			}
		}
		try {
			//Begin Transaction
			transaction.begin();

			// Measurement points become tags; every other ERP object becomes a group directly
			// under parentNamespace.
			for (ERPObject erpObject : erpObjectList) {
				if(erpObject instanceof MeasurementPoint){
					listOfTag.add(createTagObjectForERPObject(parentNamespace, erpObject, changeListId, username, language, null, erpSystem
							.getResourceAdaptername()));
				} else {
					listOfGroup.add(createGroupObjectForERPObject(parentNamespace, erpObject, changeListId, username, language, null, erpSystem
							.getResourceAdaptername()));
				}
			}

			// Update PIC_JRA_INFO with present ERP System
			ETCManager.updatePICJRAInfo(jraID, erpSystem.getSapServerName(), erpSystem.getSapClientName());

			// The parent group's own name is the last path segment. Example: "Root/A/B" gives "B",
			// looked up together with the full namespace.
			String parentGroupName = parentNamespace.substring(parentNamespace.lastIndexOf("/") + 1);
			TagGroup parentGroup = ETCManager.getTagGroupDetails(parentGroupName, parentNamespace);
			Iterator<TagGroup> groupListIterator = listOfGroup.iterator();
			List<NodeAdmin> adminGroupsTobePropagate = new ArrayList<NodeAdmin>();
			List<TagGroupAuthorization> tagGroupAuthorizationGroupsTobePropagate = new ArrayList<TagGroupAuthorization>();
			Iterator<NodeAdmin> nodeAdminItr = parentGroup.getNodeAdmin().iterator();
			Iterator<TagGroupAuthorization> tagGroupAuthorizationItr = parentGroup.getNodeAuthorization().iterator();
			// Only admins marked inherited ("Y") and authorizations marked to propagate ("Y") are
			// handed down to the new groups.
			while (nodeAdminItr.hasNext()) {
				NodeAdmin nodeAdmin = nodeAdminItr.next();
				if ("Y".equalsIgnoreCase(nodeAdmin.getIsInherited())) {
					adminGroupsTobePropagate.add(nodeAdmin);
				}
			}

			while (tagGroupAuthorizationItr.hasNext()) {
				TagGroupAuthorization tagGroupAuthorization = tagGroupAuthorizationItr.next();
				if ("Y".equalsIgnoreCase(tagGroupAuthorization.getPropagate())) {
					tagGroupAuthorizationGroupsTobePropagate.add(tagGroupAuthorization);
				}
			}

			while (groupListIterator.hasNext()) {
				TagGroup group = groupListIterator.next();
				// The same two list instances are assigned to every new group, so changing one
				// group's list changes them all.
				group.setNodeAdmin(adminGroupsTobePropagate);
				group.setNodeAuthorization(tagGroupAuthorizationGroupsTobePropagate);
			}

			// Add object to database
			ETCManager.pasteElements(listOfTag, listOfGroup, false, username);
			//Insert record in TAGMETAINFO table.
			if (!listOfTag.isEmpty()) {
				Iterator<Tag> itrator = listOfTag.iterator();
				while (itrator.hasNext()) {
					ETCManager.updateTAGMETAINFOTable(jraID, itrator.next().getId());
				}

			}
			//insert record in TGMETAINFO table.
			if (!listOfGroup.isEmpty()) {
				Iterator<TagGroup> itrator = listOfGroup.iterator();
				while (itrator.hasNext()) {
					ETCManager.updateTGMETAINFOTable(jraID, itrator.next().getId());
				}
			}

			//Commit Transaction									
			transaction.commit();
		} catch (SQLException e) {
			transaction.rollback();  
			LOG.error("SQLException while Adding ERP objects: " + e.getMessage(), e);
			if (throwExp) {
				throw e;
			} else {
				// The message is the exception's localized text, a colon and the first object's
				// name. Example: text "Duplicate" with first object "P1" gives "Duplicate:P1".
				operationMessage = e.getLocalizedMessage() + ":" + erpObjectList.get(0).getName(); 
			}
		} catch (ServiceLocatorException e) {
			transaction.rollback();
			LOG.error("ServiceLocatorException while Adding ERP objects: " + e.getMessage(), e);
			if (throwExp) {
				throw e;
			} else {
				operationMessage = e.getLocalizedMessage() + ":" + erpObjectList.get(0).getName(); 
			}
		} catch (ETCValidationException e) {
			transaction.rollback();
			LOG.error("ETCValidationException while Adding ERP objects: " + e.getMessage(), e);
			if (throwExp) {
				throw e;
			} else {
				operationMessage = e.getLocalizedMessage() + ":" + erpObjectList.get(0).getName(); 
			}
		} catch (Exception e) {
			transaction.rollback();
			LOG.error("Exception while Adding ERP objects: " + e.getMessage(), e);
			if (throwExp) {
				throw e;
			} else {
				operationMessage = e.getLocalizedMessage() + ":" + erpObjectList.get(0).getName(); 
			}
		}
		return operationMessage;
	}

	/**
	 * 
	 * @param parentNamespace
	 * @param erpObject
	 * @param changeListId
	 * @param username
	 * @param language
	 * @param thread
	 * @param resourceAdapterName
	 * @return
	 * @throws SQLException
	 * @throws ETCValidationException
	 * @throws Exception
	 */
	private static TagGroup createGroupObjectForERPObject(String parentNamespace,ERPObject erpObject, long changeListId, String username, String language, AddWithChildrenHelperThread thread, String resourceAdapterName) throws SQLException, ETCValidationException, Exception{
		// The sanitized name decides the namespace. If sanitizing changed it, the change is
		// logged, the thread's parent log gets a single warning, and the object's resolved name is
		// replaced.
		String objectName = erpObject.getResolvedName();
		String newName = removeUnsupportedCharactersFromPICObjectName(objectName);
		String namespace = parentNamespace + "/" + newName;
		if(!objectName.equals(newName)){
			LOG.info("Following Object contains unsupported character : " + objectName + ". Namespace changed to: " + namespace);
			// thread is null for direct adds and set for add with children; the flag stops a
			// second warning entry in the same run.
			if (thread!=null && !thread.isWarningMessageLogged()) {
				thread.setWarningMessageLogged(true);
				thread.insertErrorEntryInParentLog("Warning", "Add with Children finished with warnings. See Logs for detail.");
			}
			erpObject.setResolvedName(newName);
		}

		// Checking For Duplicate In Database
		ETCDAO.isTagGroupDuplicate(namespace);

		TagGroup group = new TagGroup();
		group.setName(erpObject.getResolvedName());
		group.setNamespace(namespace);
		// A new group starts locked to the creating user, marked as a NEW operation, synchronized
		// with its category, mapped to ERP and attached to the given change list.
		group.setLockedBy(username);
		group.setCreatedBy(username);
		group.setCreated(new Timestamp(new Date().getTime()));
		group.setTagGroupOperation(ETCOperations.NEW.getValue());
		group.setCategorySynchronized(true);
		group.setMappingType(ETCConstants.ERP_MAPPED_GROUP);
		ChangeList changeList = new ChangeList();
		changeList.setChangeListId(changeListId);
		group.setChangeListObj(changeList);

		List<CatalogObjectPropertySet> propertySetList = new ArrayList<CatalogObjectPropertySet>();
		propertySetList.addAll(createPropertySetListForERPObject(erpObject, language));
		group.setStandardPropSetList(propertySetList);
		TagGroupPropLog log;
		//Creating Log details
		for (CatalogObjectPropertySet propertySet : group.getStandardPropSetList()) {
			log = new TagGroupPropLog();
			log.setPropName("Property Set");
			log.setPropValue(propertySet.getName());
			log.setPropOldValue("");
			log.setCreated(group.getModified());
			log.setCreatedBy(group.getModifiedBy());
			group.getLogsList().add(log);
		}

		//Assigning the group type based on ERP Object

		if(erpObject instanceof Plant){
			group.setTagGroupTypeId(ETCConstants.CATEGORY_SAP_PLANT_ID);
		} else if (erpObject instanceof Workcenter) {
			group.setTagGroupTypeId(ETCConstants.CATEGORY_SAP_WORKCENTER_ID);
		} else if (erpObject instanceof FunctionalLocation) {
			group.setTagGroupTypeId(ETCConstants.CATEGORY_SAP_FUNCTIONALLOCATION_ID);
		} else if(erpObject instanceof Equipment){
			group.setTagGroupTypeId(ETCConstants.CATEGORY_SAP_EQUIPMENT_ID);
		}
		//Return groupObject
		return group;
	}

	/**
	 * 
	 * @param parentNamespace
	 * @param erpObject
	 * @param changeListId
	 * @param username
	 * @param language
	 * @param thread
	 * @param resourceAdapterName
	 * @return
	 * @throws SQLException
	 * @throws ETCValidationException
	 * @throws Exception
	 */
	private static Tag createTagObjectForERPObject(String parentNamespace,ERPObject erpObject, long changeListId, String username, String language, AddWithChildrenHelperThread thread, String resourceAdapterName) throws SQLException, ETCValidationException, Exception{
		// Mirrors createGroupObjectForERPObject, but builds a Tag with mapping type 1. The
		// category id is set only for measurement points.
		String objectName = erpObject.getResolvedName();
		String newName = removeUnsupportedCharactersFromPICObjectName(objectName);
		String namespace = parentNamespace + "/" + newName;
		if(!objectName.equals(newName)){
			LOG.info("Following Object contains unsupported character : " + objectName + ". Namespace changed to: " + namespace);
			if (thread!= null && !thread.isWarningMessageLogged()) {
				thread.setWarningMessageLogged(true);
				thread.insertErrorEntryInParentLog("Warning", "Add with Children finished with warnings. See Logs for detail.");
			}
			erpObject.setResolvedName(newName);
		}

		// Checking For Duplicate in Database
		ETCDAO.isTagDuplicate(namespace);
		Tag tag = new Tag();
		tag.setName(erpObject.getResolvedName());
		tag.setNamespace(namespace);
		tag.setLockedBy(username);
		tag.setCreatedBy(username);
		tag.setCreated(new Timestamp(new Date().getTime()));
		tag.setTagOperation(ETCOperations.NEW.getValue());
		tag.setCategorySynchronized(true);
		tag.setMappingType((short) 1);
		ChangeList changeList = new ChangeList();
		changeList.setChangeListId(changeListId);
		tag.setChangeListObj(changeList);
		if (erpObject instanceof MeasurementPoint) {
			tag.setCategoryId(ETCConstants.CATEGORY_SAP_MEASUREMENT_POINT_ID);
		}

		List<CatalogObjectPropertySet> propertySetList = new ArrayList<CatalogObjectPropertySet>();
		propertySetList.addAll(createPropertySetListForERPObject(erpObject, language));
		tag.setStandardPropSetList(propertySetList);

		TagPropLog log;
		//Creating Log details
		for (CatalogObjectPropertySet propertySet : tag.getStandardPropSetList()) {
			log = new TagPropLog();
			log.setPropName("Property Set");
			log.setPropValue(propertySet.getName());
			log.setPropOldValue("");
			log.setCreated(tag.getModified());
			log.setCreatedBy(tag.getModifiedBy());
			tag.getLogsList().add(log);
		}

		return tag;
	}

	/**
	 * 
	 * @param erpObjectName
	 * @return
	 */
	private static String removeUnsupportedCharactersFromPICObjectName(String erpObjectName){
		// Slashes become three underscores first, then spaces become two. Example: "PUMP 01/A"
		// becomes "PUMP 01___A", then "PUMP__01___A". The result contains no slash or space, so it
		// cannot split a namespace.
		if(erpObjectName.contains("/")){
			String oldName = erpObjectName;
			erpObjectName = erpObjectName.replace("/", "___");
			LOG.info("Following Object contains unsupported character : " + oldName + ". Name changed to: " + erpObjectName);
		}
		if(erpObjectName.contains(" ")){
			String oldName = erpObjectName;
			erpObjectName = erpObjectName.replace(" ", "__");
			LOG.info("Following Object contains unsupported character : " + oldName + ". Name changed to: " + erpObjectName);
		}
		return erpObjectName;
	}

	/**
	 * 
	 * @param parentNamespace
	 * @param erpObject
	 * @param changeListId
	 * @param username
	 * @param language
	 * @param conflictingERPObjectList
	 * @param hierarchyType
	 * @param factoryName
	 * @param erpSystem
	 * @throws ETCValidationException
	 * @throws Exception
	 */
	public static void addERPObjectWithChildren(String parentNamespace, ERPObject erpObject, long changeListId, String username, String language, List<ERPObject> conflictingERPObjectList, String hierarchyType, String factoryName, ERPSystem erpSystem) throws ETCValidationException, Exception {
		// The checks run synchronously and may throw. The hierarchy walk and the writes run on a
		// new thread, so this method returns before anything is stored, and later failures reach
		// only the logs and the parent group's log.
		if (!ETCManager.isPIMSuperAdmin()) {
			long targetId = ETCDAO.getTagGroupId(null, parentNamespace);
			if (!ETCManager.checkPermissionAtNode(targetId, "write")) {
				throw new ETCValidationException("PERMISSION_DENIED");
			}
		}
		String nameSpaceOfStratNodeofHierarchy =ETCManager.namespaceOfStartNodeOfHierarchy(parentNamespace);
		if(nameSpaceOfStratNodeofHierarchy != null){
			if (ETCManager.isHierarchynodesAreinOpenChangeList(nameSpaceOfStratNodeofHierarchy)) {
				throw new ETCValidationException("XMSG_NODES_IN_OPENCL", nameSpaceOfStratNodeofHierarchy);
			}
		}
		StringBuffer sb = new StringBuffer();
		long jraID = JCoServerManager.getServerId(erpSystem.getResourceAdaptername());
		ArrayList<String> parentnameSpaceList=new ArrayList<String>();
		String[] nameSpaces = parentNamespace.split("/");
		int numberOfParentGroups = 1;
		if(nameSpaces.length > 1){
			numberOfParentGroups = nameSpaces.length -1 ;

			for (int i = 0; i < numberOfParentGroups; i++) {
				sb.append(nameSpaces[i]);
				if(i != (numberOfParentGroups - 1)){
					sb.append("/");

				}
				parentnameSpaceList.add(sb.toString());
			} 
			//Parent groups must not be mapped to a different ERP System
			//If a child group is mapped to any ERP, it must be mapped with the same JRA
			if(ETCManager.getJRAIDOFMappedParentGroups(parentnameSpaceList) != -1 && ETCManager.getJRAIDOFMappedParentGroups(parentnameSpaceList) != jraID){
				throw new ETCValidationException("MAPPED_WITH_DIFFERENT_ERP_SYSTEM_GROUP");
			} else if(ETCManager.getJRAIDOFMappedChildGroups(parentNamespace) != -1){
				if(ETCManager.getJRAIDOFMappedChildGroups(parentNamespace) != jraID ){
					throw new ETCValidationException("MAPPED_WITH_DIFFERENT_ERP_SYSTEM_GROUP");
				} else if(ETCManager.getJRAIDOFMappedTags(parentNamespace) != -1 && ETCManager.getJRAIDOFMappedTags(parentNamespace) != jraID) {
					throw new ETCValidationException("MAPPED_WITH_DIFFERENT_ERP_SYSTEM_GROUP");
				}
			}
			//If a tag below is mapped with any ERP, it must be mapped with the same JRA
			if(ETCManager.getJRAIDOFMappedTags(parentNamespace) != -1 && ETCManager.getJRAIDOFMappedTags(parentNamespace) != jraID) {
				throw new ETCValidationException("MAPPED_WITH_DIFFERENT_ERP_SYSTEM_GROUP");
			}

		} 
		// A plain new Thread per call; no pool or join is involved, so concurrent calls run their
		// transactions independently.
		AddWithChildrenHelperThread helperThread = new AddWithChildrenHelperThread(parentNamespace, erpObject, changeListId, username, language, conflictingERPObjectList, hierarchyType, factoryName, erpSystem);
		(new Thread(helperThread)).start();
	}
	/**
	 * Carries one add-with-children request to a background thread and builds the whole subtree
	 * there in a single transaction.
	 */
	private static class AddWithChildrenHelperThread implements Runnable {

		private String parentNamespace;
		private ERPObject erpObject;
		private long changeListId;
		private String username;
		private String language;
		private List<ERPObject> conflictingERPObjectList;
		private String hierarchyType;
		/**
		 * Set after the first rename warning is written to the parent group's log; later renames
		 * in the same run go only to the server log.
		 */
		private boolean warningMessageLogged = false;
		private String factoryName;
		private ERPSystem erpSystem;

		public AddWithChildrenHelperThread(String parentNamespace,
				ERPObject erpObject, long changeListId, String username, String language,
				List<ERPObject> conflictingERPObjectList, String hierarchyType, String factoryName, ERPSystem erpSystem) {
			super();
			this.parentNamespace = parentNamespace;
			this.erpObject = erpObject;
			this.changeListId = changeListId;
			this.username = username;
			this.language = language;
			this.conflictingERPObjectList = conflictingERPObjectList;
			this.hierarchyType = hierarchyType;
			this.factoryName =factoryName;
			this.erpSystem = erpSystem;
		}
		@Override
		public void run() {
			XMLDataType xmlDocument = null;
			Map<String, List <Workcenter>> workcenterHierarchiesList = null;
			JTAHandler transaction = new JTAHandler();
			List<TagGroup> listOfGroup = new ArrayList<>();
			List<Tag> listOfTag = new ArrayList<Tag>();
			long jraID = JCoServerManager.getServerId(erpSystem.getResourceAdaptername());
			try {
				//Begin Transaction
				transaction.begin();

				// Applies the user's conflict resolution to the start object before its name is
				// used in namespaces.
				ERPObject object = findERPObjectByIdAndName(conflictingERPObjectList, erpObject);
				if (object != null) {
					erpObject.setResolvedName(object.getResolvedName());
				}
				// Hierarchy types are matched by exact string. Any other value leaves both lists
				// empty, yet the method still reaches the paste and the commit with nothing to
				// write.
				if (hierarchyType.equals("Production Planning")) {

					// Only a plant start object becomes a group itself here. A workcenter gets its
					// group through the hierarchy nodes or the fallback further down, and a
					// hierarchy object gets no group of its own.
					if(erpObject instanceof Plant){
						listOfGroup.add(createGroupObjectForERPObject(parentNamespace, erpObject, changeListId,username, language, this, factoryName));
					}
					//Here the root node for all further objects is Plant + Hierarchy
					String workcenterRootNamespace = parentNamespace;

					if(erpObject instanceof Plant){
						Plant plant = (Plant) erpObject;
						// Plant and hierarchy starts also fetch the first-level workcenters of
						// each hierarchy, which are later used to add workcenters that have no
						// children.
						workcenterHierarchiesList = getWorkcenterHierarchies(plant.getId(),language, factoryName);
						// Empty workcenter, type and hierarchy ids ask for the plant's full
						// workcenter structure.
						xmlDocument = getAllWorkcenters(plant.getId(), "", "", "", language,factoryName);
						// Workcenters are placed below the new plant group, while parentNamespace
						// still points at the existing parent group for the lookup below.
						workcenterRootNamespace = parentNamespace + "/" + plant.getResolvedName();
						if(LOG.isDebug()) LOG.debug("Get All Workcenter resoponse Plant "+plant.getId()+":"+xmlDocument);
					} else if(erpObject instanceof Workcenter){
						Workcenter workcenter = (Workcenter)erpObject;
						xmlDocument = getAllWorkcenters(workcenter.getPlantId(), workcenter.getId(), workcenter.getType(), workcenter.getHierarchyId(), language, factoryName);
						if(LOG.isDebug()) LOG.debug("Get All Workcenter resoponse wc.plant "+workcenter.getPlantId()+" wc: "+workcenter.getId()+" : "+xmlDocument);
					} else if (erpObject instanceof Hierarchy) {
						Hierarchy hierarchy = (Hierarchy) erpObject;
						workcenterHierarchiesList = getWorkcenterHierarchies(hierarchy.getPlantId(),language, factoryName);
						xmlDocument = getAllWorkcenters(hierarchy.getPlantId(), "", "", hierarchy.getId(), language, factoryName);

						if(LOG.isDebug()) LOG.debug("Get All Workcenter resoponse hierarchy.plant "+hierarchy.getPlantId()+" hierarchy: "+hierarchy.getId()+" : "+xmlDocument);
					}
					
					// xmlDocument stays null for other start types, which fails here and ends in
					// the error branch with a rollback.
					Element hierarchyData = XMLHandler.getElementByTagName(xmlDocument.getDocument().getDocumentElement(), "ET_HIERARCHY_TAB");
					Element workcenterData = XMLHandler.getElementByTagName(xmlDocument.getDocument().getDocumentElement(), "ET_WORKCENTER_DETAIL");
					// Maps a hierarchy id to its nodes. Each node holds a workcenter and its
					// parent id, which createNamespaceForWorkcenter later follows upwards.
					Map<String, List <WorkcenterNode>> hierarchyMap = new HashMap<String, List <WorkcenterNode>>();
					NodeList nodes = hierarchyData.getChildNodes();
					String hierarchyId;
					String workcenterId;
					String parentWorkcenterId;
					if(nodes != null && nodes.getLength() >0 ){
						// Each row links a workcenter to the workcenter above it within one
						// hierarchy. Rows with an empty workcenter id are skipped.
						for(int i = 0; i< nodes.getLength() ; i++){
							hierarchyId = XMLHandler.getElementValueByTagName((Element)nodes.item(i), "OBJID_HY");
							workcenterId = XMLHandler.getElementValueByTagName((Element)nodes.item(i), "OBJID_HO");
							parentWorkcenterId = XMLHandler.getElementValueByTagName((Element)nodes.item(i), "OBJID_UP");
							if (!StringUtil.isNullOrEmpty(workcenterId)) {
								List<WorkcenterNode> workcenterNodeList = hierarchyMap.get(hierarchyId);
								if (workcenterNodeList == null) {
									workcenterNodeList = new ArrayList<WorkcenterNode>();
									hierarchyMap.put(hierarchyId, workcenterNodeList);
								}
								WorkcenterNode nodeObject = null;
								WorkcenterNode parentnodeObject = null;
								// Looks for nodes already created for this workcenter and for its
								// parent, since a workcenter may first appear as someone else's
								// parent.
								for (WorkcenterNode node : workcenterNodeList) {
									if (node.getNode().getId().equals(workcenterId)) {
										nodeObject = node;
									} else if(node.getNode().getId().equals(parentWorkcenterId)) {
										parentnodeObject = node;
									}
								}
								// A node first created as a parent gets its own parent set now.
								// Example: row (B under A) creates B with parent A and A with
								// none; a later row (A under R) finds A, sets its parent to R and
								// creates R.
								if (nodeObject !=null) {
									nodeObject.setParentId(parentWorkcenterId);
								} else {
									nodeObject = createWorkcenterNode(parentWorkcenterId, workcenterId, hierarchyId, workcenterData, conflictingERPObjectList);
									workcenterNodeList.add(nodeObject);
								}
								// A missing parent is created with no parent of its own, so it
								// stays a root until a later row names its parent.
								if (parentnodeObject == null) {
									parentnodeObject = createWorkcenterNode(null, parentWorkcenterId, hierarchyId, workcenterData, conflictingERPObjectList);
									workcenterNodeList.add(parentnodeObject);
								}
							}
						}
					}
					//Creating workcenternode objects for workcenter hierarches which doesn't have child nodes.
					Map<String, List<Workcenter>> mapHierarchyWorkcenters = new HashMap<String, List<Workcenter>>();
					if (workcenterHierarchiesList!= null) {
						for(Map.Entry<String,List<Workcenter>> entry : workcenterHierarchiesList.entrySet()) {
							List<Workcenter> workcenterList = entry.getValue();
							hierarchyId = null; 
							for (int i=0;i<workcenterList.size();i++) {
								hierarchyId = workcenterList.get(i).getHierarchyId();
							}
							mapHierarchyWorkcenters.put(hierarchyId, workcenterList);
						}
					}
					// Adds first-level workcenters that appear in no hierarchy row as root nodes,
					// so childless workcenters still get a group.
					if (workcenterHierarchiesList!= null) {
						for(Map.Entry<String,List<WorkcenterNode>> entry : hierarchyMap.entrySet()) {
							hierarchyId = entry.getKey();
							List<WorkcenterNode> workcenterNodeList = entry.getValue();
							List<String> wcWithChilds = null;
							wcWithChilds = new ArrayList<String>();
							// Collects every node id already present in this hierarchy, both
							// children and parents.
							for (int j=0;j<workcenterNodeList.size();j++){
								String wcIdwithChild = workcenterNodeList.get(j).getNode().getId();
								wcWithChilds.add(wcIdwithChild);
							}
							List<String> firstLevelWC = null;
							firstLevelWC = new ArrayList<String>();
							List<Workcenter> workcenterList = mapHierarchyWorkcenters.get(hierarchyId);
							for (int i=0;i<workcenterList.size();i++){
								String firstLevelWCId = workcenterList.get(i).getId(); 
								firstLevelWC.add(firstLevelWCId);
							}
							WorkcenterNode nodeObject;
							for (int wc=0; wc<firstLevelWC.size();wc++){
								if (!wcWithChilds.contains(firstLevelWC.get(wc))){
									nodeObject = createWorkcenterNode(null, firstLevelWC.get(wc), hierarchyId, workcenterData, conflictingERPObjectList);
									workcenterNodeList.add(nodeObject);
								}
							}
						}			
					}
					// Each node's group goes under its full parent path. Example: root "Root/P1"
					// and node C under B under A gives "Root/P1/A/B/C"; cutting the last segment
					// leaves "Root/P1/A/B" as the parent namespace for C.
					Set<String> hierarchyIdSet = hierarchyMap.keySet();
					Iterator<String> itr1 = hierarchyIdSet.iterator();
					String namespace;
					while(itr1.hasNext()) {
						List<WorkcenterNode> workcenterNodeList = hierarchyMap.get(itr1.next());
						for (WorkcenterNode workcenterNode : workcenterNodeList) {
							namespace = workcenterRootNamespace + "/" + createNamespaceForWorkcenter(workcenterNode, workcenterNodeList);
							namespace = namespace.substring(0, namespace.lastIndexOf("/"));
							listOfGroup.add(ERPIntegrationManager.createGroupObjectForERPObject(namespace,workcenterNode.getNode(), changeListId, username,language, this, factoryName));
						}

					}
					// A workcenter start with no hierarchy rows still becomes a single group under
					// the parent namespace.
					if (listOfGroup.isEmpty() &&  erpObject instanceof Workcenter) {
						listOfGroup.add(ERPIntegrationManager.createGroupObjectForERPObject(parentNamespace,erpObject, changeListId, username, language, this, factoryName));
					}


				} else if (hierarchyType.equals("Plant Maintenance")) {
					// Plant maintenance objects are collected recursively, with groups and
					// measurement point tags added to the two lists.
					getAllChildObjectsForPM(erpObject, parentNamespace, listOfGroup, listOfTag);
				}

				// Groups are ordered with PICGroupComparator before persisting, so the comparator
				// decides the order in which pasteElements receives them.
				Collections.sort(listOfGroup, new PICGroupComparator());
				// Update PIC_JRA_INFO with present ERP System
				ETCManager.updatePICJRAInfo(jraID, erpSystem.getSapServerName(), erpSystem.getSapClientName());

				// The original parentNamespace is used, not the workcenter root, because inherited
				// permissions come from the group the user chose.
				String parentGroupName = parentNamespace.substring(parentNamespace.lastIndexOf("/") + 1);
				TagGroup parentGroup = ETCManager.getTagGroupDetails(parentGroupName, parentNamespace);
				Iterator<TagGroup> groupListIterator = listOfGroup.iterator();
				List<NodeAdmin> adminGroupsTobePropagate = new ArrayList<NodeAdmin>();
				List<TagGroupAuthorization> tagGroupAuthorizationGroupsTobePropagate = new ArrayList<TagGroupAuthorization>();
				Iterator<NodeAdmin> nodeAdminItr = parentGroup.getNodeAdmin().iterator();
				Iterator<TagGroupAuthorization> tagGroupAuthorizationItr = parentGroup.getNodeAuthorization().iterator();
				while(nodeAdminItr.hasNext()) {
					NodeAdmin nodeAdmin = nodeAdminItr.next();
					if("Y".equalsIgnoreCase(nodeAdmin.getIsInherited())) {
						adminGroupsTobePropagate.add(nodeAdmin);
					}
				}

				while(tagGroupAuthorizationItr.hasNext()) {
					TagGroupAuthorization tagGroupAuthorization = tagGroupAuthorizationItr.next();
					if("Y".equalsIgnoreCase(tagGroupAuthorization.getPropagate())) {
						tagGroupAuthorizationGroupsTobePropagate.add(tagGroupAuthorization);
					}
				}

				while(groupListIterator.hasNext()) {
					TagGroup group = groupListIterator.next();
					group.setNodeAdmin(adminGroupsTobePropagate);
					group.setNodeAuthorization(tagGroupAuthorizationGroupsTobePropagate);
				}

				// This path persists through ETCDAO.pasteElements, whereas addERPObject goes
				// through ETCManager.pasteElements.
				ETCDAO.pasteElements(listOfTag, listOfGroup, false, username);
				//Insert record in TAGMETAINFO table.
				if (!listOfTag.isEmpty()) {
					Iterator<Tag> itrator = listOfTag.iterator();
					while (itrator.hasNext()) {
						ETCManager.updateTAGMETAINFOTable(jraID, itrator.next().getId());
					}

				}
				if (!listOfGroup.isEmpty()) {
					Iterator<TagGroup> itrator = listOfGroup.iterator();
					while (itrator.hasNext()) {
						ETCManager.updateTGMETAINFOTable(jraID, itrator.next().getId());
					}
				}
				//Commit Transaction									
				transaction.commit();
			} catch (ETCValidationException e) {
				// Validation failures are logged, noted on the parent group as an error entry and
				// then rolled back. A failing rollback is only logged, because the thread has no
				// caller to report to.
				LOG.error("Adding ERP objects with Children cancelled because of ETCValidationException: " + e.getMessage(), e);
				insertErrorEntryInParentLog("Error", "Add with Children failed. See Logs for detail.");
				try {
					transaction.rollback();
				} catch (SQLException e1) {
					LOG.error("Exception while Rolling back the transaction: " + e1.getMessage(), e1);
				}
			} catch (Exception e) {
				LOG.error("Adding ERP objects with Children cancelled because of Exception: " + e.getMessage(), e);
				insertErrorEntryInParentLog("Error", "Add with Children failed. See Logs for detail.");
				try{
					transaction.rollback();
				} catch ( SQLException e1) {
					LOG.error("Exception while Rolling back the transaction: " + e1.getMessage(), e1);
				}
			}
		}

		/**
		 * Writes one log entry on the group at parentNamespace. If the group is not found nothing
		 * is written, and every exception is swallowed so that a logging failure cannot hide the
		 * original error.
		 */
		public void insertErrorEntryInParentLog(String logType, String logMessage) {
			try {
				TagGroup group = ETCManager.getTagGroupDetails(null, parentNamespace);
				if (group != null) {
					TagGroupPropLog log = new TagGroupPropLog();
					log.setPropName(logType);
					log.setTagGroupId(group.getId());
					log.setPropValue(logMessage);
					log.setPropOldValue("");
					List<TagGroupPropLog> logList = new ArrayList<TagGroupPropLog>();
					logList.add(log);
					ETCDAO.insertLogsForGroup(group.getId(), logList, username);
				}
			} catch (Exception ex) {
				LOG.error("Exception while Inserting the logs in Parent Group Object: " + ex.getMessage(), ex);
			}

		}

		/**
		 * Recursive walk: plants, functional locations and equipment become groups, their children
		 * are fetched one level at a time from ERP, and measurement points become tags. The
		 * recursion stops when ERP returns no children.
		 */
		private void getAllChildObjectsForPM(ERPObject erpObject, String parentNamespace, List<TagGroup> groupObjects, List<Tag> tagObjects) throws Exception {
			if (erpObject instanceof Plant || erpObject instanceof FunctionalLocation || erpObject instanceof Equipment) {
				groupObjects.add(createGroupObjectForERPObject(parentNamespace, erpObject, changeListId, username, language, this, factoryName));
				List<ERPObject> childERPObjects = new ArrayList<ERPObject>();
				// A plant asks for objects directly under the plant. Functional locations and
				// equipment ask for one level below their own id.
				if(erpObject instanceof Plant){
					childERPObjects.addAll(getERPObjectsForPlantMaintenanceHierarchy(erpObject.getId(), true, "", "",language, factoryName));
				} else if(erpObject instanceof FunctionalLocation){
					childERPObjects.addAll(getERPObjectsForPlantMaintenanceHierarchy("", false, erpObject.getId(), "", language, factoryName));
				} else if(erpObject instanceof Equipment){
					childERPObjects.addAll(getERPObjectsForPlantMaintenanceHierarchy("", false, "", erpObject.getId(), language, factoryName));
				}
				if(childERPObjects != null && childERPObjects.size()>0){
					String objectName;
					String newName;
					for(ERPObject childERPObject : childERPObjects) {
						// The name of the current object (the parent), not of the child, forms the
						// children's namespace. createGroupObjectForERPObject has already stored
						// the sanitized name, so this call leaves it unchanged.
						objectName = erpObject.getResolvedName();
						newName = removeUnsupportedCharactersFromPICObjectName(objectName);
						// Example: plant P1 under "Root" gives group Root/P1; a child functional
						// location F1 recurses with "Root/P1" and gives Root/P1/F1; F1's
						// measurement point M becomes tag Root/P1/F1/M.
						if (childERPObject instanceof MeasurementPoint) {
							tagObjects.add(ERPIntegrationManager.createTagObjectForERPObject(parentNamespace + "/" +newName, childERPObject, changeListId, username, language, this, factoryName));
						} else {
							getAllChildObjectsForPM(childERPObject, parentNamespace + "/" + newName, groupObjects, tagObjects);
						}
					}
				}
			} else if (erpObject instanceof MeasurementPoint) {
				// Reached when the start object itself is a measurement point; it becomes a tag
				// directly under the parent namespace.
				tagObjects.add(ERPIntegrationManager.createTagObjectForERPObject(parentNamespace, erpObject, changeListId, username, language, this, factoryName));
			}
		}

		public boolean isWarningMessageLogged() {
			return warningMessageLogged;
		}

		public void setWarningMessageLogged(boolean warningMessageLogged) {
			this.warningMessageLogged = warningMessageLogged;
		}

	}

	/**
	 * 
	 * @param workcenterNode
	 * @param workcenterNodeList
	 * @return
	 */
	private static String createNamespaceForWorkcenter(WorkcenterNode workcenterNode, List<WorkcenterNode> workcenterNodeList) {
		// Builds the path of resolved names from the root down to this node by following parent
		// ids recursively. Example: C with parent B, B with parent A, A with none gives "A/B/C".
		String parentWorkcenterId = workcenterNode.getParentId();

		if (StringUtil.isNullOrEmpty(parentWorkcenterId)) {
			return workcenterNode.getNode().getResolvedName();
		} else {
			WorkcenterNode parentWorkcenterNode = null;
			// Parent ids are looked up by workcenter id within the same hierarchy's node list; the
			// first match is used.
			for (WorkcenterNode workcenterNodeObject : workcenterNodeList) {
				if(workcenterNodeObject.getNode().getId().equals(parentWorkcenterId)){
					parentWorkcenterNode = workcenterNodeObject;
					break;
				}
			}
			return createNamespaceForWorkcenter(parentWorkcenterNode, workcenterNodeList) + "/" + workcenterNode.getNode().getResolvedName();
		}
	}

	/**
	 * 
	 * @param parentWorkcenterId
	 * @param workcenterId
	 * @param hierarchyId
	 * @param workcenterData
	 * @param conflictingERPObjectList
	 * @return
	 */
	private static WorkcenterNode createWorkcenterNode(String parentWorkcenterId, String workcenterId, String hierarchyId, Element workcenterData, List<ERPObject> conflictingERPObjectList){
		// Takes the workcenter's details from the first matching row of the detail table. If no
		// row matches, the workcenter is left without id or name.
		Workcenter workcenter = new Workcenter();
		NodeList nodes = workcenterData.getChildNodes();
		if(nodes != null && nodes.getLength() >0 ){
			for(int i = 0; i< nodes.getLength() ; i++){
				if (workcenterId.equals(XMLHandler.getElementValueByTagName((Element)nodes.item(i), "WORKCENTER_ID"))) {
					workcenter.setCategory(XMLHandler.getElementValueByTagName((Element)nodes.item(i), "WORKCENTER_CAT"));
					workcenter.setDescription(XMLHandler.getElementValueByTagName((Element)nodes.item(i), "WORKCENTER_DESC"));
					workcenter.setHierarchyId(hierarchyId);
					workcenter.setId(workcenterId);
					workcenter.setName(XMLHandler.getElementValueByTagName((Element)nodes.item(i), "WORKCENTER_NAME"));
					workcenter.setPlantId(XMLHandler.getElementValueByTagName((Element)nodes.item(i), "PLANT"));
					workcenter.setType(XMLHandler.getElementValueByTagName((Element)nodes.item(i), "WORKCENTER_TYPE"));
					// The resolved name starts as the ERP name, so it only differs when a conflict
					// resolution applies below.
					workcenter.setResolvedName(workcenter.getName());
					break;
				}
			}
		}
		// Use the resolved name of a matching conflicting workcenter
		for (ERPObject conflictingERPObject : conflictingERPObjectList) {
			if(conflictingERPObject instanceof Workcenter){
				Workcenter conflictingworkcenter = (Workcenter) conflictingERPObject;
				if(conflictingworkcenter.getId().equals(workcenter.getId()) && conflictingworkcenter.getHierarchyId().equals(workcenter.getHierarchyId())){
					workcenter.setResolvedName(conflictingworkcenter.getResolvedName());
					break;
				}

			}
		}
		return new WorkcenterNode(parentWorkcenterId, workcenter);
	}

	/**
	 * 
	 * @param hierarchyType
	 * @param erpObject
	 * @param conflictingERPObjectList
	 * @param groupId
	 * @param factoryName
	 * @return
	 * @throws Exception
	 */
	public static List<Object> getConflictingNamespaces(String hierarchyType, ERPObject erpObject, List<ERPObject> conflictingERPObjectList, long groupId, String factoryName) throws Exception {
		// Returns a mixed list of ERP objects and catalog objects whose names clash, which the
		// caller shows for renaming before adding.
		List<Object> duplicateWorkcenters = new ArrayList<Object>();

		// Applies an earlier resolution to the start object before it is compared with catalog
		// names.
		ERPObject object = findERPObjectByIdAndName(conflictingERPObjectList, erpObject);
		if (object != null) {
			erpObject.setResolvedName(object.getResolvedName());
		}
		if (hierarchyType.equals("Production Planning")) {
			// For a plant, clashes among the plant's workcenters are checked across all its
			// hierarchies, and then the plant name is checked against the groups under groupId.
			if(erpObject instanceof Plant){
				Plant plant = (Plant) erpObject;
				getERPConflicts(plant, conflictingERPObjectList, duplicateWorkcenters, factoryName);
				getPICConflicts(erpObject, duplicateWorkcenters, groupId);
			} else if (erpObject instanceof Workcenter) {
				// For a workcenter, only its own name is checked against the catalog.
				getPICConflicts(erpObject, duplicateWorkcenters, groupId);
			} else if (erpObject instanceof Hierarchy) {
				Hierarchy hierarchy = (Hierarchy) erpObject;
				// Passes level "1", an empty language and empty workcenter and type ids, so the
				// list holds the first-level workcenters that have children.
				List<Workcenter> workcenterList = getChildWorkcentersForHierachy(hierarchy.getPlantId(), erpObject.getId(), "", "", "1", "" , factoryName);
				for (ERPObject conflictingERPObject : conflictingERPObjectList) {
					if(conflictingERPObject instanceof Workcenter){
						for (Workcenter workcenter : workcenterList) {
							// Resolutions apply before comparison, so an object the user already
							// renamed no longer clashes under its old name.
							if(workcenter.getId().equals(conflictingERPObject.getId()) && workcenter.getHierarchyId().equals(((Workcenter) conflictingERPObject).getHierarchyId())){
								workcenter.setResolvedName(conflictingERPObject.getResolvedName());
							}
						}
					}
				}
				for (Workcenter workcenter : workcenterList) {
					getPICConflicts(workcenter, duplicateWorkcenters, groupId);
				}
				// Pairwise comparison of resolved names, ignoring case. Example: "Mix", "MIX" and
				// "Pack" add the first two and leave "Pack" out.
				for(int index = 0; index < workcenterList.size() ; index++){
					Workcenter workcenter = workcenterList.get(index);
					List<Workcenter> otherWorkcenters = new ArrayList<Workcenter>();
					for(int index1 = index+1; index1 < workcenterList.size() ; index1++){
						Workcenter otherWorkcenter = workcenterList.get(index1);
						if(workcenter.getResolvedName().equalsIgnoreCase(otherWorkcenter.getResolvedName())){
							otherWorkcenters.add(otherWorkcenter);
						}
					}
					if(otherWorkcenters.size() > 0){
						if(!isERPObjectPresent(duplicateWorkcenters, workcenter)){
							duplicateWorkcenters.add(workcenter);
						}
						for (Workcenter duplicateworkcenter : otherWorkcenters) {
							if (!isERPObjectPresent(duplicateWorkcenters, duplicateworkcenter)) {
								duplicateWorkcenters.add(duplicateworkcenter);
							}
						}
					}
				}

			}			
		} else if (hierarchyType.equals("Plant Maintenance")) {
			// For plant maintenance, only the start object's name is checked against the catalog.
			getPICConflicts(erpObject, duplicateWorkcenters, groupId);
		}
		return duplicateWorkcenters;
	}

	/**
	 * Compares the resolved names of every workcenter in every hierarchy of the plant and adds
	 * clashing ones to the shared result list.
	 */
	private static void getERPConflicts(Plant plant, List<ERPObject> conflictingERPObjectList, List<Object> duplicateWorkcenters, String factoryName) throws Exception {
		Workcenter[] allWorkcentersArray = null;
		Map<String, List <Workcenter>> hierarchyAndWorkcenterMap = null;
		try {
			// Fetched with an empty language; the fetch error is logged here with a context
			// message and rethrown.
			hierarchyAndWorkcenterMap = ERPIntegrationManager.getWorkcenterHierarchies(plant.getId(), "", factoryName);
		} catch (Exception e) {
			LOG.error("Exception while Fetching ERP Hierarchies for Dublicate Workcenters Check: " + e.getMessage(), e);
			throw e;
		}
		// A null or empty hierarchy map yields null, which skips the comparison below.
		allWorkcentersArray = getArrayOfWorkcenters(hierarchyAndWorkcenterMap);
		if (allWorkcentersArray != null && allWorkcentersArray.length != 0) {
			for (ERPObject conflictingERPObject : conflictingERPObjectList) {
				for (int index = 0; index < allWorkcentersArray.length; index++) {
					if (conflictingERPObject instanceof Workcenter) {
						Workcenter workcenter = allWorkcentersArray[index];
						if(workcenter.getId().equals(conflictingERPObject.getId()) && workcenter.getHierarchyId().equals(((Workcenter) conflictingERPObject).getHierarchyId())){
							workcenter.setResolvedName(conflictingERPObject.getResolvedName());
						}
					}
				}
			}
			// A workcenter that appears in two hierarchies is in the array twice;
			// isERPObjectPresent tells them apart only by hierarchy id.
			for(int index = 0; index < allWorkcentersArray.length ; index++){
				Workcenter workcenter = allWorkcentersArray[index];
				List<Workcenter> otherWorkcenters = new ArrayList<Workcenter>();
				for(int index1 = index+1; index1 < allWorkcentersArray.length ; index1++){
					Workcenter otherWorkcenter = allWorkcentersArray[index1];
					if(workcenter.getResolvedName().equalsIgnoreCase(otherWorkcenter.getResolvedName())){
						otherWorkcenters.add(otherWorkcenter);
					}
				}
				if(otherWorkcenters.size() > 0){
					if(!isERPObjectPresent(duplicateWorkcenters, workcenter)){
						duplicateWorkcenters.add(workcenter);
					}
					for (Workcenter duplicateworkcenter : otherWorkcenters) {
						if (!isERPObjectPresent(duplicateWorkcenters, duplicateworkcenter)) {
							duplicateWorkcenters.add(duplicateworkcenter);
						}
					}
				}
			}
		}
	}

	/**
	 * Checks a flat selection: applies earlier resolutions, finds clashes within the selection,
	 * then checks each object against the catalog under groupId.
	 */
	public static List<Object> getConflictingNamespacesForAdd(List<ERPObject> erpObjectList, List<ERPObject> conflictingERPObjectList, long groupId) throws Exception {
		List<Object> duplicateObjects = new ArrayList<Object>();
		for (ERPObject erpObject : erpObjectList) {
			ERPObject object = findERPObjectByIdAndName(conflictingERPObjectList, erpObject);
			if (object != null) {
				erpObject.setResolvedName(object.getResolvedName());
			}
		}

		getERPConflicts(erpObjectList, duplicateObjects);
		for (ERPObject erpObject : erpObjectList) {
			getPICConflicts(erpObject, duplicateObjects, groupId);
		}
		return duplicateObjects;
	}

	/**
	 * This method is used to check if there is any duplicate namespace exists
	 * in the PIC database apart from the ERP search result 
	 * and then we create a list of those objects that is duplicate in ERP
	 *  and has a duplicate namespace in PIC DB
	 *  
	 * @param erpObject
	 * @param duplicateObjects
	 * @param groupId
	 * @throws SQLException
	 */
	private static void getPICConflicts(ERPObject erpObject, List<Object> duplicateObjects, long groupId) throws SQLException {
		// Measurement points are compared with tags, and other objects with groups, directly under
		// groupId. At the first case-insensitive name match, the catalog object and the ERP object
		// are each added once, and the search stops.
		if(erpObject instanceof MeasurementPoint){
			List<Tag> searchTagForCatalogNode = ETCManager.searchTagsForCatalogNode(groupId);
			for(int i=0;i<searchTagForCatalogNode.size();i++){
				if(searchTagForCatalogNode.get(i).getName().equalsIgnoreCase(erpObject.getResolvedName()))
				{
					if(!isPICObjectPresent(duplicateObjects, erpObject.getResolvedName())){
						duplicateObjects.add(searchTagForCatalogNode.get(i));
					}
					if(!isERPObjectPresent(duplicateObjects, erpObject.getName(), erpObject.getResolvedName())){
						duplicateObjects.add(erpObject);
					}
					return;
				}
			}
		} else {
			List<TagGroup> searchTagGroupsForCatalogNode = ETCManager.searchTagGroupsForCatalogNode(groupId);
			for(int i=0;i<searchTagGroupsForCatalogNode.size();i++){
				if(searchTagGroupsForCatalogNode.get(i).getName().equalsIgnoreCase(erpObject.getResolvedName()))
				{
					if(!isPICObjectPresent(duplicateObjects, erpObject.getResolvedName())){
						duplicateObjects.add(searchTagGroupsForCatalogNode.get(i));
					}
					if(!isERPObjectPresent(duplicateObjects, erpObject.getName(), erpObject.getResolvedName())){
						duplicateObjects.add(erpObject);
					}
					break;
				}
			}
		}
	}

	/**
	 * This method is used to check if there is any duplicate namespace exist
	 * in the ERP search result. This method compares every object with every 
	 * other object for getting the duplicate.
	 * 
	 * @param selectedERPObjectList
	 * @param duplicateERPObjectList
	 */
	private static void getERPConflicts(List<ERPObject> selectedERPObjectList, List<Object> duplicateERPObjectList) {
		// Pairwise over the selection. Example: resolved names "X", "x", "Y": the outer "X" finds
		// "x", adds it and sets the flag, then adds "X" itself; "Y" matches nothing.
		for(int index1 = 0; index1 < selectedERPObjectList.size() ; index1++){
			boolean duplicateFound = false;
			ERPObject outerERPObject = selectedERPObjectList.get(index1);
			for(int index2 = index1+1; index2 < selectedERPObjectList.size() ; index2++){
				ERPObject innerERPObject = selectedERPObjectList.get(index2);
				if(outerERPObject.getResolvedName().equalsIgnoreCase(innerERPObject.getResolvedName())){
					if(!isERPObjectPresent(duplicateERPObjectList, innerERPObject)){
						duplicateERPObjectList.add(innerERPObject);
						// The flag is set only when the inner object was newly added, so an outer
						// object whose match was already listed is not added here.
						duplicateFound = true;
					}
				}
			}
			if(duplicateFound && !isERPObjectPresent(duplicateERPObjectList, outerERPObject)){
				duplicateERPObjectList.add(outerERPObject);
			}
		}
	}

	/**
	 * This method is used to check if a ERP object is present in the list of ERP objects.This is for the comparision of ERP Objects.
	 * 
	 * @param duplicateObjectList
	 * @param erpObject
	 * @return
	 */
	private static boolean isERPObjectPresent(List<Object> duplicateObjectList, ERPObject erpObject)
	{
		// Two ERP objects count as the same when both name and resolved name match ignoring case,
		// the class is identical, and for workcenters the hierarchy id is equal.
		ERPObject duplicateERPObject;
		for (Object duplicateObject : duplicateObjectList) {
			if(duplicateObject instanceof ERPObject){
				duplicateERPObject = (ERPObject) duplicateObject;
				if(duplicateERPObject.getResolvedName().equalsIgnoreCase(erpObject.getResolvedName()) && duplicateERPObject.getName().equalsIgnoreCase(erpObject.getName()) && duplicateERPObject.getClass().getName().equals(erpObject.getClass().getName())){
					if(duplicateERPObject instanceof Workcenter && erpObject instanceof Workcenter) {
						if(((Workcenter) duplicateERPObject).getHierarchyId().equals(((Workcenter) erpObject).getHierarchyId())){
							return true;
						}
					} else {
						return true;
					}
				}
			}
		}
		return false;
	}

	/**
	 * Matches by exact id and class (and hierarchy id for workcenters); names are not compared. A
	 * null list returns null.
	 */
	private static ERPObject findERPObjectByIdAndName(List<ERPObject> duplicateObjectList, ERPObject erpObject) {
		ERPObject duplicateERPObject;
		if (duplicateObjectList != null) {
			for (Object duplicateObject : duplicateObjectList) {
				if(duplicateObject instanceof ERPObject){
					duplicateERPObject = (ERPObject) duplicateObject;
					if(duplicateERPObject.getId().equals(erpObject.getId()) && duplicateERPObject.getClass().getName().equals(erpObject.getClass().getName())){
						if(duplicateERPObject instanceof Workcenter && erpObject instanceof Workcenter) {
							if(((Workcenter) duplicateERPObject).getHierarchyId().equals(((Workcenter) erpObject).getHierarchyId())){
								return duplicateERPObject;
							}
						} else {
							return duplicateERPObject;
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * This method is used to check if an ERP object with the given name and resolved name is present in the list of Conflicts.
	 * 
	 * @param duplicateObjectList
	 * @param name
	 * @param resolvedName
	 * @return
	 */
	private static boolean isERPObjectPresent(List<Object> duplicateObjectList, String name, String resolvedName) {
		// Matches on name and resolved name alone, ignoring case and class, so a same-named object
		// of another type also counts as present.
		ERPObject erpObject;
		for(Object duplicateObject : duplicateObjectList) {
			if (duplicateObject instanceof ERPObject) {
				erpObject = (ERPObject) duplicateObject;
				if (erpObject.getResolvedName().equalsIgnoreCase(resolvedName) && erpObject.getName().equalsIgnoreCase(name)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * This method is used to check if a object is present in the list of PIC objects.This is for the comparision of ERP Objects.
	 * 
	 * @param duplicateWorkcenters
	 * @param name
	 * @return
	 */
	private static boolean isPICObjectPresent(List<Object> duplicateWorkcenters, String name)
	{
		// Matches catalog objects by name, ignoring case; ERP objects in the mixed list are
		// skipped.
		PICObject group;
		for (Object object : duplicateWorkcenters) {
			if(object instanceof PICObject){
				group = (PICObject) object;
				if (group.getName().equalsIgnoreCase(name)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * This method is used to return an array of Workcenter objects based on the results of getWorkcenter Hierarchies method.
	 * 
	 * @param hierarchyAndWorkcenterMap
	 * @return
	 */
	private static Workcenter[] getArrayOfWorkcenters(Map<String, List<Workcenter>> hierarchyAndWorkcenterMap) {
		// Flattens the map's lists into one array. A null or empty map returns null, so callers
		// check for null before iterating.
		if (hierarchyAndWorkcenterMap != null && !hierarchyAndWorkcenterMap.keySet().isEmpty()) {
			Collection<List<Workcenter>> workcenterListofList =  hierarchyAndWorkcenterMap.values();
			List<Workcenter> workcenterList = new ArrayList<Workcenter>(); 
			Iterator<List<Workcenter>> iterator1 = workcenterListofList.iterator();
			while(iterator1.hasNext()){
				workcenterList.addAll(iterator1.next());
			}
			Workcenter[] allWorkcentersArray = workcenterList.toArray(new Workcenter[0]);
			return allWorkcentersArray;
		}
		return null;
	}

	/**
	 * Creates a list of CatalogObjectPropertySet for each ERPObject 
	 * 
	 * @param erpObject
	 * @param language
	 * @return
	 * @throws Exception
	 */
	private static List<CatalogObjectPropertySet> createPropertySetListForERPObject(ERPObject erpObject, String language) throws Exception{
		// Builds the property sets for a new group or tag. Every property set of the category is
		// copied with the category id attached, but only the set named after the category gets
		// values from the ERP object. Capacity and hierarchy objects yield an empty list.
		List<CatalogObjectPropertySet> returnPropertySet = new ArrayList<CatalogObjectPropertySet>();
		if (erpObject instanceof Plant) {
			Plant plant = (Plant) erpObject;
			Category category = CategoryManager.getTagGroupTypeDetails("SAP_Plant",-1);
			for (PropertySet propertySet : category.getPropertySets()) {
				// Plant and workcenter match property names case-sensitively, while the other
				// object types ignore case.
				if(propertySet.getName().equals("SAP_Plant")){
					for (Property property : propertySet.getPropertiesList()) {
						if(property.getName().equals("ID")){
							property.setValue(plant.getId());
						} else if (property.getName().equals("Name")) {
							property.setValue(plant.getName());
						} else if (property.getName().equals("Address")) {
							property.setValue(plant.getAddress());
						} else if (property.getName().equals("Country")) {
							property.setValue(plant.getCountry());
						}
					}
				}
				// Created outside the name check, so the category's other sets are copied too,
				// keeping their category values.
				CatalogObjectPropertySet propSet = new CatalogObjectPropertySet(propertySet);
				propSet.setAssociatedCategoryId(ETCConstants.CATEGORY_SAP_PLANT_ID);
				returnPropertySet.add(propSet);
			}
		} else if (erpObject instanceof Workcenter) {
			Workcenter workcenter = (Workcenter) erpObject;
			Category category = CategoryManager.getTagGroupTypeDetails("SAP_WorkCenter",-1);
			for (PropertySet propertySet : category.getPropertySets()) {
				if(propertySet.getName().equals("SAP_WorkCenter")){
					for (Property property : propertySet.getPropertiesList()) {
						if(property.getName().equals("ID")){
							property.setValue(workcenter.getId());
						} else if (property.getName().equals("Name")) {
							property.setValue(workcenter.getName());
						} else if (property.getName().equals("Description")) {
							property.setValue(workcenter.getDescription());
						} else if (property.getName().equals("Category")) {
							property.setValue(workcenter.getCategory());
						} else if (property.getName().equals("Type")) {
							property.setValue(workcenter.getType());
						} else if (property.getName().equals("Plant")) {
							property.setValue(workcenter.getPlantId());
						}
					}
				}
				CatalogObjectPropertySet propSet = new CatalogObjectPropertySet(propertySet);
				propSet.setAssociatedCategoryId(ETCConstants.CATEGORY_SAP_WORKCENTER_ID);
				returnPropertySet.add(propSet);
			}
		} else if (erpObject instanceof FunctionalLocation) {
			FunctionalLocation funcLocation = (FunctionalLocation) erpObject;
			Category category = CategoryManager.getTagGroupTypeDetails("SAP_FunctionalLocation",-1);
			for (PropertySet propertySet : category.getPropertySets()) {
				if(propertySet.getName().equals("SAP_FunctionalLocation")){
					for (Property property : propertySet.getPropertiesList()) {
						if(property.getName().equalsIgnoreCase("Functional Location")){
							property.setValue(funcLocation.getId());
						} else if (property.getName().equalsIgnoreCase("Functional Location Label")) {
							property.setValue(funcLocation.getFuncLocationLabel());
						} else if (property.getName().equalsIgnoreCase("Description")) {
							property.setValue(funcLocation.getDescription());
						} else if (property.getName().equalsIgnoreCase("Category")) {
							property.setValue(funcLocation.getCategory());
						} else if (property.getName().equalsIgnoreCase("Labeling System")) {
							property.setValue(funcLocation.getLabelingSystem());
						} else if (property.getName().equalsIgnoreCase("Structure Indicator")) {
							property.setValue(funcLocation.getStructureIndicator());
						} else if (property.getName().equalsIgnoreCase("Maintenance Plant")) {
							property.setValue(funcLocation.getMaintenancePlant());
						} else if (property.getName().equalsIgnoreCase("Planning Plant")) {
							property.setValue(funcLocation.getPlanningPlant());
						} else if (property.getName().equalsIgnoreCase("Planner Group")) {
							property.setValue(funcLocation.getPlannerGroup());
						} else if (property.getName().equalsIgnoreCase("Sort Field")) {
							property.setValue(funcLocation.getSortField());
						} else if (property.getName().equalsIgnoreCase("Superior Functional Location")) {
							property.setValue(funcLocation.getSuperiorFuncLocation());
						} else if (property.getName().equalsIgnoreCase("Asset Location")) {
							property.setValue(funcLocation.getAssetLocation());
						} else if (property.getName().equalsIgnoreCase("Room")) {
							property.setValue(funcLocation.getRoom());
						} else if (property.getName().equalsIgnoreCase("Plant Section")) {
							property.setValue(funcLocation.getPlantSection());
						} else if (property.getName().equalsIgnoreCase("ABC Indicator")) {
							property.setValue(funcLocation.getAbcIndicator());
						} else if (property.getName().equalsIgnoreCase("Asset Number")) {
							property.setValue(funcLocation.getAssetNumber());
						} else if (property.getName().equalsIgnoreCase("Asset Sub Number")) {
							property.setValue(funcLocation.getAssetSubNumber());
						} else if (property.getName().equalsIgnoreCase("Cost Center")) {
							property.setValue(funcLocation.getCostcenter());
						} else if (property.getName().equalsIgnoreCase("Work Center")) {
							property.setValue(funcLocation.getWorkcenter());
						} else if (property.getName().equalsIgnoreCase("Object Type")) {
							property.setValue(funcLocation.getObjectType());
						} else if (property.getName().equalsIgnoreCase("Manufacturer")) {
							property.setValue(funcLocation.getManufacturer());
						} else if (property.getName().equalsIgnoreCase("Manufacturer Model")) {
							property.setValue(funcLocation.getManufacturerModel());
						} else if (property.getName().equalsIgnoreCase("Manufacturer Country")) {
							property.setValue(funcLocation.getManufacturerCountry());
						} else if (property.getName().equalsIgnoreCase("Manufacturer Part Number")) {
							property.setValue(funcLocation.getManufacturerPartNumber());
						} else if (property.getName().equalsIgnoreCase("Manufacturer Serial Number")) {
							property.setValue(funcLocation.getManufacturerSerialNumber());
						} else if (property.getName().equalsIgnoreCase("Construction Year")) {
							property.setValue(funcLocation.getConstructionYear());
						} else if (property.getName().equalsIgnoreCase("Construction Month")) {
							property.setValue(funcLocation.getConstructionMonth());
						} else if (property.getName().equalsIgnoreCase("Construction Type Material")) {
							property.setValue(funcLocation.getConstructionTypeMaterial());
						} else if (property.getName().equalsIgnoreCase("Construction Type Description")) {
							property.setValue(funcLocation.getConstructionTypeDescription());
						}
					}
				}
				CatalogObjectPropertySet propSet = new CatalogObjectPropertySet(propertySet);
				propSet.setAssociatedCategoryId(ETCConstants.CATEGORY_SAP_FUNCTIONALLOCATION_ID);
				returnPropertySet.add(propSet);
			}
		} else if (erpObject instanceof Equipment) {
			Equipment equipment = (Equipment) erpObject;
			Category category = CategoryManager.getTagGroupTypeDetails("SAP_Equipment",-1);
			for (PropertySet propertySet : category.getPropertySets()) {
				if(propertySet.getName().equals("SAP_Equipment")){
					for (Property property : propertySet.getPropertiesList()) {
						if(property.getName().equalsIgnoreCase("Equipment Number")){
							property.setValue(equipment.getId());
						} else if (property.getName().equalsIgnoreCase("Description")) {
							property.setValue(equipment.getDescription());
						} else if (property.getName().equalsIgnoreCase("Category")) {
							property.setValue(equipment.getCategory());
						} else if (property.getName().equalsIgnoreCase("Maintenance Plant")) {
							property.setValue(equipment.getMaintenancePlant());
						} else if (property.getName().equalsIgnoreCase("Planning Plant")) {
							property.setValue(equipment.getPlanningPlant());
						} else if (property.getName().equalsIgnoreCase("Planner Group")) {
							property.setValue(equipment.getPlannerGroup());
						} else if (property.getName().equalsIgnoreCase("Sort Field")) {
							property.setValue(equipment.getSortField());
						} else if (property.getName().equalsIgnoreCase("Asset Location")) {
							property.setValue(equipment.getAssetLocation());
						} else if (property.getName().equalsIgnoreCase("Room")) {
							property.setValue(equipment.getRoom());
						} else if (property.getName().equalsIgnoreCase("Plant Section")) {
							property.setValue(equipment.getPlantSection());
						} else if (property.getName().equalsIgnoreCase("ABC Indicator")) {
							property.setValue(equipment.getAbcIndicator());
						} else if (property.getName().equalsIgnoreCase("Asset Number")) {
							property.setValue(equipment.getAssetNumber());
						} else if (property.getName().equalsIgnoreCase("Asset Sub Number")) {
							property.setValue(equipment.getAssetSubNumber());
						} else if (property.getName().equalsIgnoreCase("Superordinate Equipment")) {
							property.setValue(equipment.getSuperordinateEquipment());
						} else if (property.getName().equalsIgnoreCase("Superior Functional Location")) {
							property.setValue(equipment.getSuperiorFuncLocation());
						} else if (property.getName().equalsIgnoreCase("Construction Type")) {
							property.setValue(equipment.getConstructionType());
						} else if (property.getName().equalsIgnoreCase("Work Center")) {
							property.setValue(equipment.getWorkcenter());
						} else if (property.getName().equalsIgnoreCase("Material Number")) {
							property.setValue(equipment.getMaterialNumber());
						} else if (property.getName().equalsIgnoreCase("Serial Number")) {
							property.setValue(equipment.getSerialNumber());
						} else if (property.getName().equalsIgnoreCase("Cost Center")) {
							property.setValue(equipment.getCostcenter());
						} else if (property.getName().equalsIgnoreCase("Valid From")) {
							property.setValue(equipment.getValidFrom());
						} else if (property.getName().equalsIgnoreCase("Valid To")) {
							property.setValue(equipment.getValidTo());
						} else if (property.getName().equalsIgnoreCase("Object Type")) {
							property.setValue(equipment.getObjectType());
						} else if (property.getName().equalsIgnoreCase("Manufacturer")) {
							property.setValue(equipment.getManufacturer());
						} else if (property.getName().equalsIgnoreCase("Manufacturer Model")) {
							property.setValue(equipment.getManufacturerModel());
						} else if (property.getName().equalsIgnoreCase("Manufacturer Country")) {
							property.setValue(equipment.getManufacturerCountry());
						} else if (property.getName().equalsIgnoreCase("Manufacturer Drawing Number")) {
							property.setValue(equipment.getManufacturerDrawingNumber());
						} else if (property.getName().equalsIgnoreCase("Manufacturer Serial Number")) {
							property.setValue(equipment.getManufacturerSerialNumber());
						} else if (property.getName().equalsIgnoreCase("Manufacturer Part Number")) {
							property.setValue(equipment.getManufacturerPartNumber());
						} else if (property.getName().equalsIgnoreCase("Construction Year")) {
							property.setValue(equipment.getConstrctionYear());
						}  else if (property.getName().equalsIgnoreCase("Construction Month")) {
							property.setValue(equipment.getConstructionMonth());
						} else if (property.getName().equalsIgnoreCase("Vendor")) {
							property.setValue(equipment.getVendor());
						} else if (property.getName().equalsIgnoreCase("Configurable Material")) {
							property.setValue(equipment.getConfigurableMaterial());
						} else if (property.getName().equalsIgnoreCase("Storage Location")) {
							property.setValue(equipment.getStorageLocation());
						}else if (property.getName().equalsIgnoreCase("Batch")) {
							property.setValue(equipment.getBatchNumber());
						}else if (property.getName().equalsIgnoreCase("Construction Type Description")) {
							property.setValue(equipment.getConstructionTypeDescription());
						}
					}
				}
				CatalogObjectPropertySet propSet = new CatalogObjectPropertySet(propertySet);
				propSet.setAssociatedCategoryId(ETCConstants.CATEGORY_SAP_EQUIPMENT_ID);
				returnPropertySet.add(propSet);
			}
		} else if (erpObject instanceof MeasurementPoint) {
			//SAP_MeasurementPoint
			MeasurementPoint measPoint = (MeasurementPoint) erpObject;
			Category category = CategoryManager.getTagGroupTypeDetails("SAP_MeasurementPoint",-1);
			for (PropertySet propertySet : category.getPropertySets()) {
				if(propertySet.getName().equals("SAP_MeasurementPoint")){
					for (Property property : propertySet.getPropertiesList()) {
						if(property.getName().equalsIgnoreCase("Measuring Point")){
							property.setValue(measPoint.getId());
						} else if (property.getName().equalsIgnoreCase("Position Number")) {
							property.setValue(measPoint.getPositionNumber());
						} else if (property.getName().equalsIgnoreCase("Description")) {
							property.setValue(measPoint.getDescription());
						} else if (property.getName().equalsIgnoreCase("Characteristic Name")) {
							property.setValue(measPoint.getCharacteristicName());
						} else if (property.getName().equalsIgnoreCase("Is Counter")) {
							if ("X".equalsIgnoreCase(measPoint.getIsCounter())) {
								property.setValue("True");
							} else {
								property.setValue("False");
							}
						} else if (property.getName().equalsIgnoreCase("Unit of Measure")) {
							property.setValue(measPoint.getUnitOfMeasure());
						} else if (property.getName().equalsIgnoreCase("Lower Limit")) {
							property.setValue(measPoint.getLowerLimit());
						} else if (property.getName().equalsIgnoreCase("Upper Limit")) {
							property.setValue(measPoint.getUpperLimit());
						}else if (property.getName().equalsIgnoreCase("Range")) {
							property.setValue(measPoint.getRange());
						}else if (property.getName().equalsIgnoreCase("Data Type")) {
							property.setValue(measPoint.getDataType());
						}else if (property.getName().equalsIgnoreCase("Language Key")) {
							property.setValue(measPoint.getLanguageKey());
						} 
					}
				}
				CatalogObjectPropertySet propSet = new CatalogObjectPropertySet(propertySet);
				propSet.setAssociatedCategoryId(ETCConstants.CATEGORY_SAP_MEASUREMENT_POINT_ID);
				returnPropertySet.add(propSet);

			}
			//PCO Table
			PropertySet pcoPropSet = PropertySetManager.getPropertySetsFromNameOrDescription("SAP_PCo Metadata", "").get(0);
			CatalogObjectPropertySet pcoPropSet1 = new CatalogObjectPropertySet(pcoPropSet);
			returnPropertySet.add(pcoPropSet1);
		}
		return returnPropertySet;
	}


	/**
	 *  Checks whether the group's property sets match the ERP object's category. If they differ,
	 *  the group's old category property set is deleted. Returns true if the properties of the
	 *  existing property set can be updated.
	 * @param group
	 * @param erpObject
	 * @return 
	 * @throws SQLException 
	 */
	private static boolean createOrUpdatePropertySets(TagGroup group, ERPObject erpObject, TagGroup mappedGroup, String loggedInUser) throws SQLException {
		// Decision table: a group with a type name returns, for capacity, whether the capacity set
		// exists; if the type matches the object kind, true. Otherwise the old type's set is
		// deleted and logged, and the method returns whether the object's set is present. An
		// untyped group returns false except for capacity.
		if(!StringUtil.isNullOrEmpty(group.getTagGroupTypeName())){
			if(erpObject instanceof Capacity){
				return isPropertySetPresent(group.getStandardPropSetList(), "SAP_Capacity");
			}
			// Example: a group typed as plant being mapped to a workcenter has its plant set
			// deleted and logged, then reports whether a workcenter set is already attached.
			if(!arePropSetsIdentical(erpObject, group.getTagGroupTypeName())){
				for (CatalogObjectPropertySet propertySet : group.getStandardPropSetList()) {
					if (propertySet.getName().equals(group.getTagGroupTypeName())) {
						ETCDAO.deleteTagGroupPropertySet(group.getId(), propertySet, true);
						insertLogOjbect(group, mappedGroup, null, propertySet.getName(), loggedInUser);
					}
				}
				if(erpObject instanceof Plant){
					return isPropertySetPresent(group.getStandardPropSetList(), PreShippedCategory.SAP_PLANT.getName());
				} else if(erpObject instanceof Workcenter){
					return isPropertySetPresent(group.getStandardPropSetList(), PreShippedCategory.SAP_WORKCENTER.getName());

				} else if(erpObject instanceof FunctionalLocation){
					return isPropertySetPresent(group.getStandardPropSetList(), PreShippedCategory.SAP_FUNCTIONALLOCATION.getName());
				} else if(erpObject instanceof Equipment){
					return isPropertySetPresent(group.getStandardPropSetList(), PreShippedCategory.SAP_EQUIPMENT.getName());
				}
			} else {
				return true;
			}
		} else {
			if(erpObject instanceof Capacity){
				return isPropertySetPresent(group.getStandardPropSetList(), "SAP_Capacity");
			}
		}
		return false;
	}

	/**
	 * This method is used to check if the arguments are same. 
	 * 
	 * @param erpObject
	 * @param tagGroupTypeName
	 * @return
	 */
	private static boolean arePropSetsIdentical(ERPObject erpObject, String tagGroupTypeName) {
		// Compares the group's type name, ignoring case, with the category that belongs to the
		// object's class. Capacity and measurement point objects never match.
		if((erpObject instanceof Plant && tagGroupTypeName.equalsIgnoreCase(PreShippedCategory.SAP_PLANT.getName()))||
				(erpObject instanceof Workcenter && tagGroupTypeName.equalsIgnoreCase(PreShippedCategory.SAP_WORKCENTER.getName())) ||
				(erpObject instanceof FunctionalLocation && tagGroupTypeName.equalsIgnoreCase(PreShippedCategory.SAP_FUNCTIONALLOCATION.getName())) ||
				(erpObject instanceof Equipment && tagGroupTypeName.equalsIgnoreCase(PreShippedCategory.SAP_EQUIPMENT.getName()))){
			return true;
		} else {
			return false;
		}
	}

	/**
	 * This method is used to check whether a property set with the given argument is present in the list.
	 * 
	 * @param groupPropertySets
	 * @param erpSetName
	 * @return
	 */
	private static boolean isPropertySetPresent(List<CatalogObjectPropertySet> groupPropertySets, String erpSetName) {
		// A null or empty list counts as "not present".
		if (groupPropertySets != null && !groupPropertySets.isEmpty()) {
			for (CatalogObjectPropertySet propertySet : groupPropertySets) {
				if(propertySet.getName().equalsIgnoreCase(erpSetName)){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * This method is used to set the log details with the reason.
	 * 
	 * @param plantCategory
	 * @param existingGroup
	 * @param mappedGroup
	 * @param loggedInUser
	 * @throws SQLException 
	 */
	private static void setLogDetails(Category plantCategory, TagGroup existingGroup, TagGroup mappedGroup, String loggedInUser) throws SQLException  {
		//Iterate over each property set of plantCategory
		for (PropertySet categoryPropertySet : plantCategory.getPropertySets()) {
			//Iterate over each property set of group
			boolean isPropertySetPartOfGroup = false;
			// First pass: a category set that the group does not yet have is logged as added.
			// Second pass: a group set missing from the category is logged as removed, but only
			// when its name starts with the prefix tested there.
			for (PropertySet groupPropertySet : existingGroup.getStandardPropSetList()) {
				//Compare names ignoring case
				if (groupPropertySet.getName().equalsIgnoreCase(categoryPropertySet.getName())) {
					isPropertySetPartOfGroup = true;
				}
			}
			if(!isPropertySetPartOfGroup){
				insertLogOjbect(existingGroup, mappedGroup, categoryPropertySet.getName(), null, loggedInUser);
			}
		}

		for (PropertySet groupPropertySet : existingGroup.getStandardPropSetList()) {
			//Iterate over each property set of category
			boolean isPropertySetPartOfGroup = false;
			for (PropertySet categoryPropertySet : plantCategory.getPropertySets()) {
				//Compare names ignoring case
				if (groupPropertySet.getName().equalsIgnoreCase(categoryPropertySet.getName())) {
					isPropertySetPartOfGroup = true;
				}
			}
			if(!isPropertySetPartOfGroup && groupPropertySet.getName().startsWith("SAP_")){
				insertLogOjbect(existingGroup, mappedGroup, null, groupPropertySet.getName(), loggedInUser);
			}
		}
	}

	/**
	 * This method is used to insert a property set log for the group.
	 * 
	 * @param existingGroup
	 * @param mappedGroup
	 * @param propNewValue
	 * @param propOldValue
	 * @param loggedInUser
	 * @throws SQLException
	 */
	private static void insertLogOjbect(TagGroup existingGroup, TagGroup mappedGroup, String propNewValue, String propOldValue, String loggedInUser) throws SQLException {
		// Writes a single log row. The mapped group's log list is cleared and reused as the
		// carrier, so earlier entries in that list are discarded.
		TagGroupPropLog log = new TagGroupPropLog();
		log.setPropName("Property Set");
		log.setTagGroupId(existingGroup.getId());
		log.setPropValue(propNewValue);
		log.setPropOldValue(propOldValue);
		//Modified and Modifier's name of Mapped Group
		log.setCreated(mappedGroup.getModified());
		log.setCreatedBy(mappedGroup.getModifiedBy());
		mappedGroup.getLogsList().clear();
		mappedGroup.getLogsList().add(log);
		ETCDAO.insertLogsForGroup(existingGroup.getId(), mappedGroup.getLogsList(), loggedInUser);
	}

	/**
	 * Returns the PIC objects mapped to the given ERP object.
	 * 
	 * @param erpObject
	 * @return
	 * @throws ServiceLocatorException 
	 * @throws SQLException 
	 * @throws IOException 
	 * @throws ClassNotFoundException 
	 */
	public static List<? extends PICObject> getERPObjectUsageStats(ERPObject erpObject) throws ServiceLocatorException, SQLException, IOException, ClassNotFoundException {
		// Each ERP type queries with its own code number and the property name that holds its key.
		// Types not listed, such as hierarchy, fall through and return null.
		try {
			if (erpObject instanceof Plant) {
				return ETCDAO.getGroupMappedToERPObject((short) 1, 8, "ID", ((Plant)erpObject).getId());
			} else if (erpObject instanceof FunctionalLocation) {
				return ETCDAO.getGroupMappedToERPObject((short) 1, 9, "Functional Location", ((FunctionalLocation)erpObject).getId());
			} else if (erpObject instanceof Equipment) {
				return ETCDAO.getGroupMappedToERPObject((short) 1, 10, "Equipment Number", ((Equipment)erpObject).getId());
			} else if(erpObject instanceof MeasurementPoint){
				return ETCDAO.getTagMappedToERPObject((short) 1, 11, "Measuring Point", ((MeasurementPoint)erpObject).getId());
			} else if (erpObject instanceof Workcenter) {
				return ETCDAO.getGroupMappedToERPObject((short) 1, 12, "ID", ((Workcenter)erpObject).getId());
			} else if (erpObject instanceof Capacity) {
				return ETCDAO.getGroupMappedToERPObject((short) 1, 13, "ID", ((Capacity)erpObject).getId());
			} 
		} catch (ServiceLocatorException e) {
			LOG.error("ServiceLocatorException occurred while searching for mapped PIC Objects for ERP Object", e);
			throw e;
		} catch(SQLException e){
			LOG.error("SQLException occurred while searching for mapped PIC Objects for ERP Object", e);
			throw e;
		} catch (IOException e) {
			LOG.error("IOException occurred while searching for mapped PIC Objects for ERP Object", e);
			throw e;
		} catch (ClassNotFoundException e) {
			LOG.error("ClassNotFoundException occurred while searching for mapped PIC Objects for ERP Object", e);
			throw e;
		} 
		return null;
	}


	public static ERPSystem getERPSystemByFactoryName(String resourceAdapterName) {
		ERPSystem erpSystem = null;
		ConnectionFactory factory = null;
		Connection conn = null;
		String metaData = null;
		StringTokenizer token = null;
		String[] metaInfo = null;
		try {
			Context ctx = new InitialContext();
			try {
				// The adapter's connection factory is found by a lookup name that repeats the
				// adapter name twice. If the lookup fails, metaData stays null, the tokenizer
				// fails and the outer catch returns null.
				factory = (ConnectionFactory) ctx.lookup("deployedAdapters/eis/" + resourceAdapterName + "/nonGlobalTx/eis/" + resourceAdapterName);
				conn = factory.getConnection();
				metaData = conn.getMetaData().toString();
			} catch (Throwable e) {
				LOG.error("Unable to get configuration of PIC JRA adapter "+resourceAdapterName, e);
			} 
			// Splits the metadata string on commas. A token that contains a key has the key and
			// "=" cut off after trimming. Example: " SystemID=AB1" becomes "AB1".
			token = new StringTokenizer(metaData, ",");
			metaInfo = new String[2];
			while(token.hasMoreTokens()) {
				String tokenString = (String)token.nextElement();
				if(tokenString != null && tokenString.indexOf("SAPClient") != -1) {
					metaInfo[0] = tokenString.trim().substring("SAPClient=".length()); 
				} else if(tokenString != null && tokenString.indexOf("SystemID") != -1) {
					metaInfo[1] = tokenString.trim().substring("SystemID=".length());
				}
			}
			// Built as (system id, client). A value missing from the metadata is passed as null.
			erpSystem = new ERPSystem(metaInfo[1],metaInfo[0]);
		} catch(Throwable e){
			LOG.error("Unable to get ERP Systems configured for PIC", e);
		} finally {
			// Closed in finally so the connection is released even when parsing fails.
			if(null != conn) {
				try {
					conn.close();
				} catch (ResourceException e) {
					LOG.error("Unable to close connection", e);
				}

			}
		}
		return erpSystem;
	}

	/**
	 * Lists one entry per PIC server whose adapter metadata yields both values. A failing lookup
	 * or missing values skip that server, and a failure before the loop gives an empty list.
	 */
	public static List<String> getERPSystems() {
		List<String> erpSystems = new ArrayList<String>();
		ConnectionFactory factory = null;
		Connection conn = null;
		String metaData = null;
		StringTokenizer token = null;
		String[] metaInfo = null;
		try {
			List<JCoServerInfo> list = JCoDAO.getPICServers();
			Context ctx = new InitialContext();
			for (JCoServerInfo jCoServerInfo : list) {
				String serverName = jCoServerInfo.getJcoServerName();
				try {

					factory = (ConnectionFactory) ctx.lookup("deployedAdapters/eis/" + serverName + "/nonGlobalTx/eis/" + serverName);
					conn = factory.getConnection();
					metaData = conn.getMetaData().toString();
					// The connection is closed before parsing, since only the metadata string is
					// needed.
					conn.close();
				} catch (Throwable e) {
					LOG.error("Unable to get configuration of PIC JRA adapter "+serverName, e);
					continue;
				} 
				token = new StringTokenizer(metaData, ",");
				metaInfo = new String[2];
				while(token.hasMoreTokens()) {
					String tokenString = (String)token.nextElement();
					if(tokenString != null && tokenString.indexOf("SAPClient") != -1) {
						metaInfo[0] = tokenString.trim().substring("SAPClient=".length()); 
					} else if(tokenString != null && tokenString.indexOf("SystemID") != -1) {
						metaInfo[1] = tokenString.trim().substring("SystemID=".length());
					}
				}
				if (StringUtil.isNullOrEmpty(metaInfo[1]) || StringUtil.isNullOrEmpty(metaInfo[0])) {
					continue;
				}
				// Entry format is server(system-client). Example: server "JRA1", system "AB1",
				// client "100" gives "JRA1(AB1-100)".
				erpSystems.add(jCoServerInfo.getJcoServerName() + "(" + metaInfo[1] + "-" + metaInfo[0] + ")");
			}
		} catch(Throwable e){
			LOG.error("Unable to get ERP Systems configured for PIC", e);
		}
		return erpSystems;
	}

}
