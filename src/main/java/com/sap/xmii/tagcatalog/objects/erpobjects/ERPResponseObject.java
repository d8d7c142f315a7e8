/*
 * Turns an ERP response, held as an XML document, into catalog objects: work centers, functional
 * locations, equipment, measurement points, capacities and plants, plus work centers grouped by
 * hierarchy. Each public getter follows the same path. It finds one named list element under the
 * document root, walks that element's child nodes as row elements, and skips any row whose key
 * field is null or empty. For every other row it builds one object, copying named child fields
 * through setters. The only shared state is the response document, so it must be set before any
 * getter runs; the getters neither change it nor depend on each other's call order.
 */
package com.sap.xmii.tagcatalog.objects.erpobjects;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLDataType;
import com.sap.lhcommon.xml.XMLHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ERPResponseObject {	
	/**
	 * The parsed response that every getter reads; it is held as given and never modified here, so
	 * a getter called before setResponseXML has no document to read.
	 */
	private XMLDataType responseXML;

	public XMLDataType getResponseXML() {
		return responseXML;
	}

	public void setResponseXML(XMLDataType responseXML) {
		this.responseXML = responseXML;
	}

	/**
	 * Builds one Workcenter per row of the ET_WORKCENTER_LIST element, reading id, name, category
	 * and description from the row. Returns null when that element has no child nodes at all.
	 * Returns an empty list when it has rows but none carries a non-empty WORKCENTER_ID.
	 */
	public List<Workcenter> getWorkcenterObjectsSearched(String plantId) {
		List<Workcenter> workcenters = null;
		Document doc = responseXML.getDocument();
		// The search runs from the document root, so the response is expected to contain this list
		// element; its result is used below without a null check.
		Element workcenterData=XMLHandler.getElementByTagName(doc.getDocumentElement(), "ET_WORKCENTER_LIST");
		NodeList nodes=workcenterData.getChildNodes();	
		// Checking the count here decides between returning null (no children) and returning a
		// list. Callers must treat both results as "nothing found".
		if(nodes != null && nodes.getLength() > 0){
			
			workcenters = new ArrayList<Workcenter>();
			
			for(int i=0;i<nodes.getLength();i++){
				
				// Each child node is cast straight to Element, so the list element's children are
				// expected to be row elements only.
				String workcenterId = XMLHandler.getElementValueByTagName((Element) nodes.item(i), "WORKCENTER_ID");

				// Rows lacking an id are dropped silently. For example, with three rows where the
				// second has an empty WORKCENTER_ID, the list holds two objects in document order.
				if (!StringUtil.isNullOrEmpty(workcenterId)) {
				
					Workcenter workcenterObj =new Workcenter();
					workcenterObj.setId(workcenterId);
					String workcenterName = XMLHandler.getElementValueByTagName((Element)nodes.item(i), "WORKCENTER_NAME");
					workcenterObj.setName(workcenterName);
					String workcenterCat = XMLHandler.getElementValueByTagName((Element)nodes.item(i), "WORKCENTER_CAT");
					workcenterObj.setCategory(workcenterCat);
					String workcenterDesc = XMLHandler.getElementValueByTagName((Element)nodes.item(i), "WORKCENTER_DESC");	
					workcenterObj.setDescription(workcenterDesc);
					// The plant is not read from the row; every returned work center gets the
					// caller's plantId, which may be null.
					workcenterObj.setPlantId(plantId);
					workcenters.add(workcenterObj);
					
				}
			}
			
		}
		
		return workcenters;
	}

	/**
	 * Builds one FunctionalLocation per row of EAMPIC_FLOC_LIST that has a non-empty FUNCLOC,
	 * copying the row's descriptive, organisational, asset and manufacturer fields. It returns
	 * null when the list element has no children, otherwise a list in document order.
	 */
	public List<FunctionalLocation> getFuncLocationObjectsSearched() {
		List<FunctionalLocation> funcLocations = null;
		Document doc = responseXML.getDocument();
		Element funcLocData = XMLHandler.getElementByTagName(doc.getDocumentElement(), "EAMPIC_FLOC_LIST");

		NodeList nodes = funcLocData.getChildNodes();
		if (nodes != null && nodes.getLength() > 0) {

			funcLocations = new ArrayList<FunctionalLocation>();

			for (int i = 0; i < nodes.getLength(); i++) {
				
				Element element = (Element) nodes.item(i);

				String funcLocation = XMLHandler.getElementValueByTagName(element, "FUNCLOC");

				if (!StringUtil.isNullOrEmpty(funcLocation)) {

					FunctionalLocation funcLocationObj = new FunctionalLocation();
					// The FUNCLOC value serves as id, name and resolved name at once, so all three
					// are always equal for objects built here.
					funcLocationObj.setId(funcLocation);
					funcLocationObj.setName(funcLocation);
					funcLocationObj.setResolvedName(funcLocation);
					// The label comes from a separate FUNCTLOCATION field and is not derived from
					// FUNCLOC.
					funcLocationObj.setFuncLocationLabel(XMLHandler.getElementValueByTagName(element, "FUNCTLOCATION"));
					funcLocationObj.setDescription(XMLHandler.getElementValueByTagName(element, "DESCRIPTION"));
					funcLocationObj.setCategory(XMLHandler.getElementValueByTagName(element, "CATEGORY"));
					funcLocationObj.setMaintenancePlant(XMLHandler.getElementValueByTagName(element, "MAINTPLANT"));
					funcLocationObj.setPlanningPlant(XMLHandler.getElementValueByTagName(element, "PLANPLANT"));
					funcLocationObj.setLabelingSystem(XMLHandler.getElementValueByTagName(element, "LABEL_SYST"));
					funcLocationObj.setPlannerGroup(XMLHandler.getElementValueByTagName(element, "PLANGROUP"));
					funcLocationObj.setStructureIndicator(XMLHandler.getElementValueByTagName(element, "STRIND"));
					funcLocationObj.setSortField(XMLHandler.getElementValueByTagName(element, "SORTFIELD"));

					// Fields missing from a row are passed to the setters as whatever XMLHandler
					// returns for an absent tag; no defaults are applied here.
					funcLocationObj.setSuperiorFuncLocation(XMLHandler.getElementValueByTagName(element, "SUPFLOC"));					
					funcLocationObj.setAssetLocation(XMLHandler.getElementValueByTagName(element, "MAINTLOC"));
					funcLocationObj.setRoom(XMLHandler.getElementValueByTagName(element, "MAINTROOM"));
					funcLocationObj.setPlantSection(XMLHandler.getElementValueByTagName(element, "PLSECTN"));
					funcLocationObj.setAbcIndicator(XMLHandler.getElementValueByTagName(element, "ABCINDIC"));
					funcLocationObj.setAssetNumber(XMLHandler.getElementValueByTagName(element, "ASSET_NO"));
					funcLocationObj.setAssetSubNumber(XMLHandler.getElementValueByTagName(element, "SUB_NUMBER"));
					funcLocationObj.setCostcenter(XMLHandler.getElementValueByTagName(element, "COSTCENTER"));
					funcLocationObj.setWorkcenter(XMLHandler.getElementValueByTagName(element, "WORK_CTR"));


					funcLocationObj.setObjectType(XMLHandler.getElementValueByTagName(element, "OBJECTTYPE"));
					funcLocationObj.setManufacturer(XMLHandler.getElementValueByTagName(element, "MANFACTURE"));
					funcLocationObj.setManufacturerModel(XMLHandler.getElementValueByTagName(element, "MANMODEL"));
					funcLocationObj.setManufacturerCountry(XMLHandler.getElementValueByTagName(element, "MANCOUNTRY"));
					funcLocationObj.setManufacturerPartNumber(XMLHandler.getElementValueByTagName(element, "MANPARNO"));
					funcLocationObj.setManufacturerSerialNumber(XMLHandler.getElementValueByTagName(element, "MANSERNO"));
					funcLocationObj.setConstructionYear(XMLHandler.getElementValueByTagName(element, "CONSTYEAR"));
					funcLocationObj.setConstructionMonth(XMLHandler.getElementValueByTagName(element, "CONSTMONTH"));
					funcLocationObj.setConstructionTypeMaterial(XMLHandler.getElementValueByTagName(element, "CONSTTYPE"));
					funcLocationObj.setConstructionTypeDescription(XMLHandler.getElementValueByTagName(element, "CONSTTYPEDESCR"));
					
					
					funcLocations.add(funcLocationObj);

				}
			}

		}

		return funcLocations;

	}
	
	
	/**
	 * Builds one Equipment per row of EAMPIC_EQUI_LIST that has a non-empty EQUIPMENT value, which
	 * becomes the id. No name or resolved name is set, unlike functional locations and measurement
	 * points. Returns null when the list element has no children.
	 */
	public List<Equipment> getEquipmentObjectsSearched() {
		List<Equipment> equipments = null;
		Document doc = responseXML.getDocument();
		Element equipmentData = XMLHandler.getElementByTagName(doc.getDocumentElement(), "EAMPIC_EQUI_LIST");

		NodeList nodes = equipmentData.getChildNodes();
		if (nodes != null && nodes.getLength() > 0) {

			equipments = new ArrayList<Equipment>();

			for (int i = 0; i < nodes.getLength(); i++) {
				
				Element element = (Element) nodes.item(i);

				String equipmentName = XMLHandler.getElementValueByTagName(element, "EQUIPMENT");

				if (!StringUtil.isNullOrEmpty(equipmentName)) {

					Equipment equipment = new Equipment();
					equipment.setId(equipmentName);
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
					
					// In equipment rows, FUNCLOC is the functional location the equipment sits
					// under, not the object's own id as in the functional-location list.
					equipment.setSuperiorFuncLocation(XMLHandler.getElementValueByTagName(element, "FUNCLOC"));
					equipment.setConstructionType(XMLHandler.getElementValueByTagName(element, "CONSTTYPE"));
					equipment.setWorkcenter(XMLHandler.getElementValueByTagName(element, "WORK_CTR"));
					equipment.setMaterialNumber(XMLHandler.getElementValueByTagName(element, "MATNR"));
					equipment.setSerialNumber(XMLHandler.getElementValueByTagName(element, "SERIALNO"));
					equipment.setCostcenter(XMLHandler.getElementValueByTagName(element, "COSTCENTER"));
					// Validity dates are kept as the raw strings from DATAB and DATBI; no date
					// parsing or range check happens here.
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
					
					
					equipments.add(equipment);

				}
			}

		}

		return equipments;

	}
	
	/**
	 * Builds one MeasurementPoint per row of EAMPIC_MP_LIST that has a non-empty POINT value. It
	 * returns null when the list element has no children, otherwise a list in document order,
	 * possibly empty.
	 */
	public List<MeasurementPoint> getSearchedMeasurementPoints(){
		List<MeasurementPoint> measPointsList=null;
		Document doc = responseXML.getDocument();
		Element measPointData = XMLHandler.getElementByTagName(doc.getDocumentElement(), "EAMPIC_MP_LIST");
		NodeList nodes=measPointData.getChildNodes();
		if(nodes!=null && nodes.getLength()>0){
			
			measPointsList = new ArrayList<MeasurementPoint>();
			
			for(int i=0; i<nodes.getLength(); i++){
				Element mpDetailElement = (Element) nodes.item(i);
				
				String measPointId = XMLHandler.getElementValueByTagName(mpDetailElement, "POINT");
				
				if(!StringUtil.isNullOrEmpty(measPointId)){
					
					MeasurementPoint measPoint = new MeasurementPoint();
					
					// The POINT value is used as id, name and resolved name alike.
					measPoint.setId(measPointId);
					measPoint.setName(measPointId);
					measPoint.setResolvedName(measPointId);
					
					measPoint.setPositionNumber(XMLHandler.getElementValueByTagName(mpDetailElement, "PSORT"));
					measPoint.setDescription(XMLHandler.getElementValueByTagName(mpDetailElement, "PTTXT"));
					measPoint.setCharacteristicName(XMLHandler.getElementValueByTagName(mpDetailElement, "ATNAM"));
					// The counter flag, limits and range are all passed on as strings exactly as
					// read; interpreting them is left to MeasurementPoint and its users.
					measPoint.setIsCounter(XMLHandler.getElementValueByTagName(mpDetailElement, "INDCT"));
					measPoint.setUnitOfMeasure(XMLHandler.getElementValueByTagName(mpDetailElement, "UNITC"));
					measPoint.setLowerLimit(XMLHandler.getElementValueByTagName(mpDetailElement, "MRMIC"));
					measPoint.setUpperLimit(XMLHandler.getElementValueByTagName(mpDetailElement, "MRMAC"));
					measPoint.setRange(XMLHandler.getElementValueByTagName(mpDetailElement, "UNITM"));
					measPoint.setDataType(XMLHandler.getElementValueByTagName(mpDetailElement, "ATFOR"));
					measPoint.setLanguageKey(XMLHandler.getElementValueByTagName(mpDetailElement, "MLANG"));					
					
					measPointsList.add(measPoint);
				}
			}
		}
		return measPointsList;
	}
	
	/**
	 * Builds one Capacity per row of ET_CAPACITY_TAB with a non-empty KAPID, reading only name and
	 * AZNOR from the row. Returns null when the table element has no children.
	 */
	public List<Capacity> getCapacityObjects(String plantId, String workCenterId) {
		List<Capacity> capacities = null;
		Document doc = responseXML.getDocument();
		Element capacityData=XMLHandler.getElementByTagName(doc.getDocumentElement(), "ET_CAPACITY_TAB");
		NodeList nodes=capacityData.getChildNodes();	
		if(nodes != null && nodes.getLength() > 0){
			
			capacities = new ArrayList<Capacity>();
			
			for(int i=0;i<nodes.getLength();i++){
				
				String capacityId = XMLHandler.getElementValueByTagName((Element)nodes.item(i), "KAPID");

				if (!StringUtil.isNullOrEmpty(capacityId)) {

					Capacity capacityObj =new Capacity();
					capacityObj.setId(capacityId);
					capacityObj.setName(XMLHandler.getElementValueByTagName((Element)nodes.item(i), "NAME"));
					capacityObj.setNumberOfIndividualCapacity(XMLHandler.getElementValueByTagName((Element)nodes.item(i), "AZNOR"));
					// Plant and work center come from the caller, not the row, so every capacity
					// in the result shares the same two values.
					capacityObj.setPlantId(plantId);
					capacityObj.setWorkcenterId(workCenterId);
					capacities.add(capacityObj);
				}
			}
			
		}
		
		return capacities;
	}
	
	/**
	 * Builds one Plant per row of ET_PLANT_DATA with a non-empty PLANT value, taking the name from
	 * NAME1 and the address from several row fields. Returns null when the element has no
	 * children.
	 */
	public List<Plant> getPlantObjects(){
		List<Plant> plants = null;
		Document doc = responseXML.getDocument();
		Element plantData = XMLHandler.getElementByTagName(doc.getDocumentElement(), "ET_PLANT_DATA");
		NodeList nodes = plantData.getChildNodes();
		if(nodes != null && nodes.getLength() > 0){
			plants = new ArrayList<Plant>();
			
			for(int i=0;i<nodes.getLength();i++){
				String plantId = XMLHandler.getElementValueByTagName((Element) nodes.item(i), "PLANT");
				
				if(!StringUtil.isNullOrEmpty(plantId)){
					Plant plant = new Plant();
					
					plant.setId(plantId);
					plant.setName(XMLHandler.getElementValueByTagName((Element) nodes.item(i), "NAME1"));
					plant.setCountry(XMLHandler.getElementValueByTagName((Element) nodes.item(i), "COUNTRY"));
					// The row node is handed over whole so the address helper can pick its own
					// fields from it.
					plant.setAddress(concatenateAddressFields(nodes.item(i)));
					
					plants.add(plant);
				}
				
			}
		}		
		return plants;
	}
	
	/**
	 * Groups work centers from ET_HIERARCHIES by their HIERARCHY_NAME. Each row with a non-empty
	 * WORKCENTER_ID becomes one Workcenter whose plant, hierarchy id and hierarchy name come from
	 * the row itself. Returns null when the element has no children, and an empty map when no row
	 * has an id.
	 */
	public Map<String, List<Workcenter>> getHierarchyWorkcenterMap(){
		Map<String, List<Workcenter>> mapHierarchyWorkcenters = null;
		Document doc = responseXML.getDocument();
		Element hierarchies = XMLHandler.getElementByTagName(doc.getDocumentElement(), "ET_HIERARCHIES");
		NodeList nodes = hierarchies.getChildNodes();
		
		if(nodes !=  null && nodes.getLength() > 0){
			mapHierarchyWorkcenters = new HashMap<String, List<Workcenter>>();
			for(int i = 0; i < nodes.getLength(); i++){
				String workCenterId = XMLHandler.getElementValueByTagName((Element) nodes.item(i), "WORKCENTER_ID");
				if(!StringUtil.isNullOrEmpty(workCenterId)){
					String hierarchyName = XMLHandler.getElementValueByTagName((Element) nodes.item(i), "HIERARCHY_NAME");
					
					Workcenter workCenterObj = new Workcenter();
					workCenterObj.setHierarchyName(hierarchyName);
					workCenterObj.setName(XMLHandler.getElementValueByTagName((Element) nodes.item(i), "WORKCENTER_NAME"));
					workCenterObj.setId(workCenterId);
					workCenterObj.setHierarchyId(XMLHandler.getElementValueByTagName((Element) nodes.item(i), "HIERARCHY_ID"));
					workCenterObj.setPlantId(XMLHandler.getElementValueByTagName((Element) nodes.item(i), "PLANT"));
					workCenterObj.setDescription(XMLHandler.getElementValueByTagName((Element) nodes.item(i), "WORKCENTER_DESC"));
					workCenterObj.setType(XMLHandler.getElementValueByTagName((Element) nodes.item(i), "WORKCENTER_TYPE"));
					workCenterObj.setCategory(XMLHandler.getElementValueByTagName((Element) nodes.item(i), "WORKCENTER_CAT"));
					// This must follow setName, since the resolved name is copied from the name
					// already set on the object.
					workCenterObj.setResolvedName(workCenterObj.getName());
					// The first row of a hierarchy creates its list and later rows append to it,
					// keeping document order. For example, rows for hierarchies A, B, A give A
					// with the first and third work centers and B with the second. Because HashMap
					// accepts a null key, rows whose hierarchy name is null are grouped together
					// under null.
					if(!mapHierarchyWorkcenters.containsKey(hierarchyName)){
						List<Workcenter> workCenters = new ArrayList<Workcenter>();
						workCenters.add(workCenterObj);
						mapHierarchyWorkcenters.put(hierarchyName, workCenters);
					}else{
						List<Workcenter> workCenters = mapHierarchyWorkcenters.get(hierarchyName);
						workCenters.add(workCenterObj);
					}
					
				}
			}
		}
		return mapHierarchyWorkcenters;
	}

	/**
	 * Builds the work centers listed in ET_WORKCENTER_DETAIL, keeping rows with a non-empty
	 * WORKCENTER_ID. Each is tagged with the caller's hierarchyId, while its plant comes from the
	 * row. Returns null when the element has no children.
	 */
	public List<Workcenter> getChildWorkcenterObjects(String hierarchyId){
		List<Workcenter> workcenters = null;
		Document doc = responseXML.getDocument();
		Element workcenterData=XMLHandler.getElementByTagName(doc.getDocumentElement(), "ET_WORKCENTER_DETAIL");
		NodeList nodes = workcenterData.getChildNodes();
		
		if(nodes != null && nodes.getLength() > 0){
			workcenters = new ArrayList<Workcenter>();
			for(int i = 0;i < nodes.getLength();i++){
				String workCenterId = XMLHandler.getElementValueByTagName((Element) nodes.item(i), "WORKCENTER_ID");
				
				if(!StringUtil.isNullOrEmpty(workCenterId)){
					Workcenter workcenterObj = new Workcenter();
					workcenterObj.setId(workCenterId);
					workcenterObj.setName(XMLHandler.getElementValueByTagName((Element) nodes.item(i), "WORKCENTER_NAME"));
					workcenterObj.setType(XMLHandler.getElementValueByTagName((Element) nodes.item(i), "WORKCENTER_TYPE"));
					workcenterObj.setDescription(XMLHandler.getElementValueByTagName((Element) nodes.item(i), "WORKCENTER_DESC"));
					workcenterObj.setCategory(XMLHandler.getElementValueByTagName((Element) nodes.item(i), "WORKCENTER_CAT"));
					workcenterObj.setPlantId(XMLHandler.getElementValueByTagName((Element) nodes.item(i), "PLANT"));
					// Resolved name is copied from the name set just above, so the two stay equal.
					workcenterObj.setResolvedName(workcenterObj.getName());
					workcenterObj.setHierarchyId(hierarchyId);
					workcenters.add(workcenterObj);
				}
			}
		}
		return workcenters;
	}
	
	/**
	 * Joins PO box, street, city, post code and region, in that fixed order, into one address
	 * string, skipping any part that is null or empty. The node must be an element because it is
	 * cast before each lookup.
	 */
	private String concatenateAddressFields(Node node){
		StringBuffer fullAddress = new StringBuffer();
		
		String poBox = XMLHandler.getElementValueByTagName((Element) node, "PO_BOX");
		String street = XMLHandler.getElementValueByTagName((Element) node, "STREET");
		String city = XMLHandler.getElementValueByTagName((Element) node, "CITY");
		String postcode = XMLHandler.getElementValueByTagName((Element) node, "POST_CODE");
		String region = XMLHandler.getElementValueByTagName((Element) node, "REGION");
		
		
		if(!StringUtil.isNullOrEmpty(poBox)){
			// Each part before region is followed by a comma and a space, whether or not a later
			// part exists.
			fullAddress.append(poBox).append(",").append(" ");
		}
		
		if(!StringUtil.isNullOrEmpty(street)){
			fullAddress.append(street).append(",").append(" ");
		}
		
		if(!StringUtil.isNullOrEmpty(city)){
			fullAddress.append(city).append(",").append(" ");
		}
		
		if(!StringUtil.isNullOrEmpty(postcode)){
			fullAddress.append(postcode).append(",").append(" ");
		}
		
		// Region is appended with no separator after it. For example, street "Main St", city
		// "Springfield" and an empty region give "Main St, Springfield, " with the trailing
		// separator left from city.
		if(!StringUtil.isNullOrEmpty(region)){
			fullAddress.append(region);
		}
		
		// When every part is null or empty the result is an empty string, never null.
		return fullAddress.toString();
	}
	

}
