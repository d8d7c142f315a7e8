/*
 * Brings catalog tag groups and tags that are mapped to PM objects (plants, functional locations,
 * equipment and measurement points) up to date with what ERPIntegrationManager reads from the ERP
 * side. pmHierarchySynchronize is the only public entry besides checkUserIdentifier, and the mode
 * picks the work. In "Update" mode it refreshes the properties of every mapped child group and tag
 * under the target namespace, each node in its own transaction. In "Modify" mode it checks the
 * target group's PM object and refreshes it, then walks the PM hierarchy below it: new objects are
 * added, matched nodes are refreshed and unmatched nodes are marked for deletion. Counters for
 * these outcomes are shared instance state that setOperationStatus copies into the returned map.
 */
package com.sap.xmii.tagcatalog.objects;

import com.sap.xmii.dao.JTAHandler;
import com.sap.xmii.system.Logger;
import com.sap.xmii.tagcatalog.dao.ETCDAO;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.manager.CategoryManager;
import com.sap.xmii.tagcatalog.manager.ERPIntegrationManager;
import com.sap.xmii.tagcatalog.manager.ETCChangeListManager;
import com.sap.xmii.tagcatalog.manager.ETCManager;
import com.sap.xmii.tagcatalog.objects.erpobjects.ERPObject;
import com.sap.xmii.tagcatalog.objects.erpobjects.Equipment;
import com.sap.xmii.tagcatalog.objects.erpobjects.FunctionalLocation;
import com.sap.xmii.tagcatalog.objects.erpobjects.MeasurementPoint;
import com.sap.xmii.tagcatalog.objects.erpobjects.Plant;
import com.sap.xmii.tagcatalog.util.ETCTagPropertyType;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Counters and the plant cache are instance fields that are never reset, so a second
 * pmHierarchySynchronize call on the same instance adds to the earlier counts and reuses the
 * cached plant list.
 */
public class PICSynchronizationForPM {

	/**
	 * Language key passed to addERPSysObjects when nodes are created and to the ERP child lookups
	 * made in Modify mode.
	 */
	private static final String LANGAUGE = "EN";
	private static final Logger LOG = new Logger(PICSynchronizationForPM.class);
	/**
	 * EQUIPMENT_NUMBER, FUNCTIONAL_LOCATION and MAINTENANCE_PLANT are keys into the property maps
	 * that ETCDAO returns for a group's namespace.
	 */
	private static final String EQUIPMENT_NUMBER = "Equipment Number";
	/**
	 * The SAP_ constants are node-type strings. They are compared, mostly ignoring case, with the
	 * types ETCDAO reports. They serve as the type prefix in the "type/identifier" strings, and
	 * they are passed to CategoryManager as category names.
	 */
	private static final String SAP_MEASUREMENT_POINT = "SAP_MeasurementPoint";
	private static final String FUNCTIONAL_LOCATION = "Functional Location";
	private static final String MAINTENANCE_PLANT = "Maintenance Plant";
	private static final String SAP_EQUIPMENT = "SAP_Equipment";
	private static final String SAP_FUNCTIONAL_LOCATION = "SAP_FunctionalLocation";
	private static final String SAP_PLANT = "SAP_Plant";
	/**
	 * Filled on the first plant lookup from the factory of that first group, then reused for every
	 * later plant lookup made by this instance.
	 */
	private List<Plant> listofplants = null;
	/**
	 * Starting point of the run: Update mode collects the mapped children below it, and Modify
	 * mode treats it as a mapped group itself.
	 */
	private String nameSpaceofTargetGrouporTag = null;
	/**
	 * Compared case-insensitively with "Update" and "Modify"; any other value, or null, runs
	 * neither branch and returns only the counters. checkUserIdentifier also reads it to decide
	 * how many nodes a deleted group counts as.
	 */
	private String mode;
	/**
	 * User whose default change list is used, who must hold any existing lock on a node, and under
	 * whose name edits and deletion marks are recorded.
	 */
	private String userName;
	/**
	 * Stays null unless an exception ends the run, in which case it holds that exception's
	 * localized message.
	 */
	private String errorMessage = null;

	/**
	 * Filled by setOperationStatus; the same map object is returned by every call.
	 */
	private Map<String, String> operationStatus = null;
	/**
	 * Reported as Edit, New, Delete and NonOperated. Edit grows once per successful property write
	 * and New once per added ERP object. Delete grows by the node counts ETCManager reports.
	 * NonOperated grows for every node that checkUserIdentifier refuses.
	 */
	private int editNodeCount = 0;
	private int newNodeCount = 0;
	private int deleteNodeCount = 0;
	private int untouchedNodeCount = 0;

	/**
	 * Only stores its arguments and creates the result map; all database and ERP access happens in
	 * pmHierarchySynchronize.
	 */
	public PICSynchronizationForPM(String nameSpaceofTargetGrouporTag, String mode, String userName) {
		super();
		this.nameSpaceofTargetGrouporTag = nameSpaceofTargetGrouporTag;
		this.mode = mode;
		this.userName = userName;
		operationStatus = new HashMap<String, String>();
	}

	/**
	 * Writes properties only when the fetched plant has a non-null ID. If no ERP plant matched,
	 * getPlantObjectFromPMSide returns a newly built Plant with nothing copied into it, and the
	 * group is then neither written nor counted.
	 */
	private void updatePropertySetForPlant(TagGroup tagGroup) throws Exception {
		Plant plant = new Plant();
		plant = getPlantObjectFromPMSide(tagGroup);
		if (plant.getId() != null) {
			updatePropertiesAssociatedWithPlant(tagGroup, plant);
		}
	}

	/**
	 * 
	 * This method get the Plant Object from the PM side
	 * 
	 * @param tagGroup
	 * @return
	 * @throws Exception
	 */

	private Plant getPlantObjectFromPMSide(TagGroup tagGroup) throws Exception {
		Plant plant = new Plant();
		// The passed group is changed here: its type ID is set to the plant category's ID before
		// the ERP lookup.
		tagGroup.setTagGroupTypeId(CategoryManager.getCategoryId(SAP_PLANT));
		String factoryName = ETCDAO.getJRANameForGroup(tagGroup.getNamespace());
		// Plant ID stored in the group's catalog properties; it must equal an ERP plant ID exactly
		// (case-sensitive equals) for that plant's data to be copied.
		String plantID = ETCDAO.getPlantID(tagGroup.getNamespace());
		// The ERP plant list is read only once per instance; see the field.
		if (listofplants == null) {
			listofplants = ERPIntegrationManager.getPlants(factoryName);
		}

		// Stops at the first plant whose ID matches and copies only ID, name, address and country
		// into a fresh Plant. For example, a stored ID "1000" against ERP plants "1100" and "1200"
		// copies nothing.
		for (Iterator<Plant> plants = listofplants.iterator(); plants.hasNext();) {

			Plant p = plants.next();
			if (!plantID.equals(p.getId())) {
				continue;
			}
			plant.setId(p.getId());
			plant.setName(p.getName());
			plant.setAddress(p.getAddress());
			plant.setCountry(p.getCountry());
			break;
		}

		return plant;
	}

	/**
	 * 
	 * This method update the Property set for Plant
	 * 
	 * @param tagGroup
	 * @param plant
	 * @throws Exception
	 */
	private void updatePropertiesAssociatedWithPlant(TagGroup tagGroup, Plant plant) throws Exception {
		// A refused permission throws instead of skipping the node, so it ends the whole run; in
		// Update mode the current node's transaction is rolled back first.
		if (ETCManager.isAuthCheckRequired(tagGroup.getId())) {
			if (!ETCManager.checkPermissionAtNode(tagGroup.getId(), "write")) {
				throw new ETCValidationException("PERMISSION_DENIED");
			}
		}

		// Stays null if the category has no property set named like the category. If several sets
		// match, each one starts a new list, so only the last list reaches updateProperties.
		List<CatalogObjectProperty> updatedProperties = null;

		// The category definition is read again on every call, and the Property objects it returns
		// have their values overwritten below.
		Category plantCategory = CategoryManager.getTagGroupTypeDetails(PreShippedCategory.SAP_PLANT.getName(), 0L);
		for (PropertySet propertySet : plantCategory.getPropertySets()) {
			if (propertySet.getName().equals(PreShippedCategory.SAP_PLANT.getName())) {
				updatedProperties = new ArrayList<CatalogObjectProperty>();
				// Every property of the set is written, not only the four matched by name
				// (case-insensitive); unmatched properties keep whatever value the category
				// definition gives them.
				for (Property property : propertySet.getPropertiesList()) {
					if (property.getName().equalsIgnoreCase("ID")) {
						property.setValue(plant.getId());
					} else if (property.getName().equalsIgnoreCase("Name")) {
						property.setValue(plant.getName());
					} else if (property.getName().equalsIgnoreCase("Country")) {
						property.setValue(plant.getCountry());
					} else if (property.getName().equalsIgnoreCase("Address")) {
						property.setValue(plant.getAddress());
					}

					// Each copy is bound to this group's ID and typed as a standard property.
					CatalogObjectProperty catalogObjectProperty = new CatalogObjectProperty(property);
					catalogObjectProperty.setObjectId(tagGroup.getId());
					catalogObjectProperty.setPropType(ETCTagPropertyType.STANDARD.getName());
					updatedProperties.add(catalogObjectProperty);
				}
			}
		}
		// Group properties go in the second argument of updateProperties. Only when the write
		// reports success is the group locked for Edit in the user's change list and editNodeCount
		// increased.
		if (ETCDAO.updateProperties(null, updatedProperties)) {
			ETCDAO.lockTagGroupWithChangeListID(tagGroup.getId(), "Edit", userName,
					tagGroup.getChangeListObj().getChangeListId());
			editNodeCount = editNodeCount + 1;
		}

	}

	/**
	 * Fetches the functional location from the PM side and updates its properties
	 * 
	 * @param tagGroup
	 * @throws Exception
	 */
	private void updatePropertiesForFunctionalLocation(TagGroup tagGroup) throws Exception {
		FunctionalLocation functionalLocation = new FunctionalLocation();
		functionalLocation = getFunctionalLocationObjectFromPMSide(tagGroup);
		if (functionalLocation.getId() != null) {
			updatePropertiesAssociatedWithFunctionalLocation(tagGroup, functionalLocation);
		}
	}

	/**
	 * Sets the group type to the functional-location category, then asks the ERP side for the
	 * location whose name and maintenance plant are stored in the group's properties. The result
	 * is returned as is; the Modify branch of pmHierarchySynchronize tests it for null.
	 */
	private FunctionalLocation getFunctionalLocationObjectFromPMSide(TagGroup tagGroup) throws Exception {

		FunctionalLocation functionalLocation = new FunctionalLocation();
		tagGroup.setTagGroupTypeId(CategoryManager.getCategoryId(SAP_FUNCTIONAL_LOCATION));
		String factoryName = ETCDAO.getJRANameForGroup(tagGroup.getNamespace());
		Map<String, String> plantIDAndFunctionalLocation = ETCDAO.getPlantIDAndFunctionalLocation(tagGroup.getNamespace());
		String plantID = plantIDAndFunctionalLocation.get(MAINTENANCE_PLANT);
		String funcLocationName = plantIDAndFunctionalLocation.get(FUNCTIONAL_LOCATION);
		functionalLocation = ERPIntegrationManager.getFunctionalLocation(plantID, funcLocationName, factoryName);
		return functionalLocation;

	}

	/**
	 * Follows the same steps as the plant update: a permission check, then every property of the
	 * functional-location set is filled by case-insensitive name from the ERP object, then the
	 * write, and finally the lock and count on success.
	 */
	private void updatePropertiesAssociatedWithFunctionalLocation(TagGroup tagGroup, FunctionalLocation functionalLocation)
			throws Exception {
		if (ETCManager.isAuthCheckRequired(tagGroup.getId())) {
			if (!ETCManager.checkPermissionAtNode(tagGroup.getId(), "write")) {
				throw new ETCValidationException("PERMISSION_DENIED");
			}
		}

		List<CatalogObjectProperty> updatedProperties = null;

		Category funcLocationCategory = CategoryManager.getTagGroupTypeDetails(PreShippedCategory.SAP_FUNCTIONALLOCATION
				.getName(), 0L);
		for (PropertySet propertySet : funcLocationCategory.getPropertySets()) {
			if (propertySet.getName().equals(PreShippedCategory.SAP_FUNCTIONALLOCATION.getName())) {
				updatedProperties = new ArrayList<CatalogObjectProperty>();
				// Each name below is matched ignoring case; a property of the set with any other
				// name is still written with its existing value.
				for (Property property : propertySet.getPropertiesList()) {
					if (property.getName().equalsIgnoreCase("Functional Location")) {
						property.setValue(functionalLocation.getName());
					} else if (property.getName().equalsIgnoreCase("Functional Location Label")) {
						property.setValue(functionalLocation.getFuncLocationLabel());
					} else if (property.getName().equalsIgnoreCase("Description")) {
						property.setValue(functionalLocation.getDescription());
					} else if (property.getName().equalsIgnoreCase("Category")) {
						property.setValue(functionalLocation.getCategory());
					} else if (property.getName().equalsIgnoreCase("Labeling System")) {
						property.setValue(functionalLocation.getLabelingSystem());
					} else if (property.getName().equalsIgnoreCase("Structure Indicator")) {
						property.setValue(functionalLocation.getStructureIndicator());
					} else if (property.getName().equalsIgnoreCase("Maintenance Plant")) {
						property.setValue(functionalLocation.getMaintenancePlant());
					} else if (property.getName().equalsIgnoreCase("Planning Plant")) {
						property.setValue(functionalLocation.getPlanningPlant());
					} else if (property.getName().equalsIgnoreCase("Planner Group")) {
						property.setValue(functionalLocation.getPlannerGroup());
					} else if (property.getName().equalsIgnoreCase("Sort Field")) {
						property.setValue(functionalLocation.getSortField());
					} else if (property.getName().equalsIgnoreCase("Superior Functional Location")) {
						property.setValue(functionalLocation.getSuperiorFuncLocation());
					} else if (property.getName().equalsIgnoreCase("Asset Location")) {
						property.setValue(functionalLocation.getAssetLocation());
					} else if (property.getName().equalsIgnoreCase("Room")) {
						property.setValue(functionalLocation.getRoom());
					} else if (property.getName().equalsIgnoreCase("Plant Section")) {
						property.setValue(functionalLocation.getPlantSection());
					} else if (property.getName().equalsIgnoreCase("ABC Indicator")) {
						property.setValue(functionalLocation.getAbcIndicator());
					} else if (property.getName().equalsIgnoreCase("Asset Number")) {
						property.setValue(functionalLocation.getAssetNumber());
					} else if (property.getName().equalsIgnoreCase("Asset Sub Number")) {
						property.setValue(functionalLocation.getAssetSubNumber());
					} else if (property.getName().equalsIgnoreCase("Cost Center")) {
						property.setValue(functionalLocation.getCostcenter());
					} else if (property.getName().equalsIgnoreCase("Work Center")) {
						property.setValue(functionalLocation.getWorkcenter());
					} else if (property.getName().equalsIgnoreCase("Object Type")) {
						property.setValue(functionalLocation.getObjectType());
					} else if (property.getName().equalsIgnoreCase("Manufacturer")) {
						property.setValue(functionalLocation.getManufacturer());
					} else if (property.getName().equalsIgnoreCase("Manufacturer Model")) {
						property.setValue(functionalLocation.getManufacturerModel());
					} else if (property.getName().equalsIgnoreCase("Manufacturer Country")) {
						property.setValue(functionalLocation.getManufacturerCountry());
					} else if (property.getName().equalsIgnoreCase("Manufacturer Part Number")) {
						property.setValue(functionalLocation.getManufacturerPartNumber());
					} else if (property.getName().equalsIgnoreCase("Manufacturer Serial Number")) {
						property.setValue(functionalLocation.getManufacturerSerialNumber());
					} else if (property.getName().equalsIgnoreCase("Construction Year")) {
						property.setValue(functionalLocation.getConstructionYear());
					} else if (property.getName().equalsIgnoreCase("Construction Month")) {
						property.setValue(functionalLocation.getConstructionMonth());
					} else if (property.getName().equalsIgnoreCase("Construction Type Material")) {
						property.setValue(functionalLocation.getConstructionTypeMaterial());
					} else if (property.getName().equalsIgnoreCase("Construction Type Description")) {
						property.setValue(functionalLocation.getConstructionTypeDescription());
					}

					CatalogObjectProperty catalogObjectProperty = new CatalogObjectProperty(property);
					catalogObjectProperty.setObjectId(tagGroup.getId());
					catalogObjectProperty.setPropType(ETCTagPropertyType.STANDARD.getName());
					updatedProperties.add(catalogObjectProperty);
				}
			}
		}

		// Writes the group's properties; a successful write locks the group for Edit with this
		// user's change list and counts one edit.
		if (ETCDAO.updateProperties(null, updatedProperties)) {
			ETCDAO.lockTagGroupWithChangeListID(tagGroup.getId(), "Edit", userName,
					tagGroup.getChangeListObj().getChangeListId());
			editNodeCount = editNodeCount + 1;
		}

	}

	/**
	 * Fetches the equipment from the PM side and updates its properties
	 * 
	 * @param tagGroup
	 * @throws Exception
	 */
	private void updatePropertiesForEquipment(TagGroup tagGroup) throws Exception {
		Equipment equipment = new Equipment();
		equipment = getEquipmentObjectFromPMSide(tagGroup);
		// Equipment whose ERP record has a null ID leaves the group unchanged and uncounted.
		if (equipment.getId() != null) {
			updatePropertiesAssociatedWithEquipment(tagGroup, equipment);
		}
	}

	/**
	 * 
	 * This method return the Equipment object from the PM side
	 * 
	 * @param tagGroup
	 * @return
	 * @throws Exception
	 */
	private Equipment getEquipmentObjectFromPMSide(TagGroup tagGroup) throws Exception {
		Equipment equipment = new Equipment();
		// Sets the group type to the equipment category, then reads the stored maintenance plant
		// and equipment number from the group's properties to query the ERP side.
		tagGroup.setTagGroupTypeId(CategoryManager.getCategoryId(SAP_EQUIPMENT));
		String factoryName = ETCDAO.getJRANameForGroup(tagGroup.getNamespace());
		Map<String, String> plantIdForEquipementNumber = ETCDAO.getPlantIdForEquipementNumber(tagGroup.getNamespace());
		String plantID = plantIdForEquipementNumber.get(MAINTENANCE_PLANT);
		String equipementNumber = plantIdForEquipementNumber.get(EQUIPMENT_NUMBER);
		equipment = ERPIntegrationManager.getEquipment(plantID, equipementNumber, factoryName);
		return equipment;

	}

	/**
	 * 
	 * This method update the Equipment property set
	 * 
	 * @param tagGroup
	 * @param equipment
	 * @throws Exception
	 */
	private void updatePropertiesAssociatedWithEquipment(TagGroup tagGroup, Equipment equipment) throws Exception {
		// Like the other updaters, a missing write permission throws and ends the run instead of
		// skipping this group.
		if (ETCManager.isAuthCheckRequired(tagGroup.getId())) {
			if (!ETCManager.checkPermissionAtNode(tagGroup.getId(), "write")) {
				throw new ETCValidationException("PERMISSION_DENIED");
			}
		}

		List<CatalogObjectProperty> updatedProperties = null;

		// Only the property set named like the equipment category is copied; the other sets of the
		// category are ignored.
		Category equipmentCategory = CategoryManager.getTagGroupTypeDetails(PreShippedCategory.SAP_EQUIPMENT.getName(), 0L);
		for (PropertySet propertySet : equipmentCategory.getPropertySets()) {
			if (propertySet.getName().equals(PreShippedCategory.SAP_EQUIPMENT.getName())) {
				updatedProperties = new ArrayList<CatalogObjectProperty>();
				// Names are matched ignoring case; "Equipment Number" takes the ERP equipment ID,
				// and "Batch" takes the batch number.
				for (Property property : propertySet.getPropertiesList()) {
					if (property.getName().equalsIgnoreCase("Equipment Number")) {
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
					} else if (property.getName().equalsIgnoreCase("Construction Month")) {
						property.setValue(equipment.getConstructionMonth());
					} else if (property.getName().equalsIgnoreCase("Vendor")) {
						property.setValue(equipment.getVendor());
					} else if (property.getName().equalsIgnoreCase("Configurable Material")) {
						property.setValue(equipment.getConfigurableMaterial());
					} else if (property.getName().equalsIgnoreCase("Storage Location")) {
						property.setValue(equipment.getStorageLocation());
					} else if (property.getName().equalsIgnoreCase("Batch")) {
						property.setValue(equipment.getBatchNumber());
					} else if (property.getName().equalsIgnoreCase("Construction Type Description")) {
						property.setValue(equipment.getConstructionTypeDescription());
					}

					// Every property of the set is added, matched or not, bound to the group's ID
					// as a standard property.
					CatalogObjectProperty catalogObjectProperty = new CatalogObjectProperty(property);
					catalogObjectProperty.setObjectId(tagGroup.getId());
					catalogObjectProperty.setPropType(ETCTagPropertyType.STANDARD.getName());
					updatedProperties.add(catalogObjectProperty);
				}
			}
		}
		if (ETCDAO.updateProperties(null, updatedProperties)) {
			ETCDAO.lockTagGroupWithChangeListID(tagGroup.getId(), "Edit", userName,
					tagGroup.getChangeListObj().getChangeListId());
			editNodeCount = editNodeCount + 1;
		}

	}

	/**
	 * As with the group updaters, the properties are written only when the measurement point is
	 * found on the PM side.
	 */
	private void updatePropertiesForMeasurmentPoint(Tag tag) throws Exception {

		MeasurementPoint measurmentpoint = new MeasurementPoint();
		measurmentpoint = getMeasurmentPointFromPMSide(tag);
		// Unlike the group updaters, this one also checks that the ERP lookup did not return null
		// before reading the ID.
		if (measurmentpoint != null && measurmentpoint.getId() != null) {
			updatePropertiesAssociatedWithMeasurmentPoint(tag, measurmentpoint);
		}
	}

	/**
	 * The measuring point key comes from the tag's stored properties and the factory from the
	 * tag's namespace; unlike the group getters, no category type is set on the tag.
	 */
	private MeasurementPoint getMeasurmentPointFromPMSide(Tag tag) throws Exception {
		MeasurementPoint measurmentpoint = new MeasurementPoint();
		String factoryName = ETCDAO.getJRANameForTag(tag.getNamespace());
		String measurmentPoint = ETCDAO.getMeasurmentPoints(tag.getNamespace());
		measurmentpoint = ERPIntegrationManager.getMeasurementPoints(measurmentPoint, factoryName);
		return measurmentpoint;

	}

	private void updatePropertiesAssociatedWithMeasurmentPoint(Tag tag, MeasurementPoint measurmentpoint) throws Exception {

		// Permission is checked on the tag's parent group ID, not on the tag itself.
		if (ETCManager.isAuthCheckRequired(tag.getTagGroupId())) {
			if (!ETCManager.checkPermissionAtNode(tag.getTagGroupId(), "write")) {
				throw new ETCValidationException("PERMISSION_DENIED");
			}
		}

		List<CatalogObjectProperty> updatedProperties = null;
		// The category and its property set are both looked up by the measurement-point type name;
		// this lookup passes -1L as the second argument, where the group updaters pass 0L.
		Category category = CategoryManager.getTagGroupTypeDetails(SAP_MEASUREMENT_POINT, -1L);
		for (PropertySet propertySet : category.getPropertySets()) {
			if (propertySet.getName().equals(SAP_MEASUREMENT_POINT)) {

				updatedProperties = new ArrayList<CatalogObjectProperty>();
				for (Property property : propertySet.getPropertiesList()) {
					if (property.getName().equalsIgnoreCase("Measuring Point")) {
						property.setValue(measurmentpoint.getId());
					} else if (property.getName().equalsIgnoreCase("Position Number")) {
						property.setValue(measurmentpoint.getPositionNumber());
					} else if (property.getName().equalsIgnoreCase("Description")) {
						property.setValue(measurmentpoint.getDescription());
					} else if (property.getName().equalsIgnoreCase("Characteristic Name")) {
						property.setValue(measurmentpoint.getCharacteristicName());
					} else if (property.getName().equalsIgnoreCase("Is Counter")) {
						// The ERP flag "X", in any case, becomes "True"; any other value, null
						// included, becomes "False".
						if ("X".equalsIgnoreCase(measurmentpoint.getIsCounter())) {
							property.setValue("True");
						} else {
							property.setValue("False");
						}
					} else if (property.getName().equalsIgnoreCase("Unit of Measure")) {
						property.setValue(measurmentpoint.getUnitOfMeasure());
					} else if (property.getName().equalsIgnoreCase("Lower Limit")) {
						property.setValue(measurmentpoint.getLowerLimit());
					} else if (property.getName().equalsIgnoreCase("Upper Limit")) {
						property.setValue(measurmentpoint.getUpperLimit());
					} else if (property.getName().equalsIgnoreCase("Range")) {
						property.setValue(measurmentpoint.getRange());
					} else if (property.getName().equalsIgnoreCase("Data Type")) {
						property.setValue(measurmentpoint.getDataType());
					} else if (property.getName().equalsIgnoreCase("Language Key")) {
						property.setValue(measurmentpoint.getLanguageKey());
					}

					CatalogObjectProperty catalogObjectProperty = new CatalogObjectProperty(property);
					// The properties are bound to the tag's own ID, while the permission check
					// above used its group.
					catalogObjectProperty.setObjectId(tag.getId());
					catalogObjectProperty.setPropType(ETCTagPropertyType.STANDARD.getName());
					updatedProperties.add(catalogObjectProperty);
				}
			}
		}

		// Tag properties travel in the first argument of updateProperties and group properties in
		// the second. A successful write locks the tag for Edit and counts one edit.
		if (ETCDAO.updateProperties(updatedProperties, null)) {
			ETCDAO.lockTagWithChangeListID(tag.getId(), "Edit", userName, tag.getChangeListObj()
					.getChangeListId());
			editNodeCount = editNodeCount + 1;
		}

	}

	/**
	 * Both modes fetch this before changing any node, so a user without a default change list gets
	 * an ETCValidationException that ends the run with zero counts.
	 */
	private ChangeList getChangeList() throws SQLException, ETCValidationException {
		ChangeList changeList = null;
		changeList = ETCChangeListManager.getDefaultChangeList(userName);
		if (changeList == null) {
			throw new ETCValidationException("XMSG_NO_OPEN_CHANGELIST", userName);
		}
		return changeList;
	}

	/**
	 * Creates one node under the parent namespace by wrapping the object in a single-element list
	 * for addERPSysObjects, recorded in the given change list under this user with the LANGAUGE
	 * key.
	 */
	private void addERPNodeTOPICHierarchy(ERPObject erpObject, String parentNameSpace, String factoryName,
			ChangeList changeList, ERPSystem erpSystem) throws ETCValidationException, Exception {
		List<ERPObject> erpObjectList = new ArrayList<ERPObject>();
		erpObjectList.add(erpObject);
		ERPIntegrationManager.addERPSysObjects(parentNameSpace, erpObjectList, null, changeList.getChangeListId(), userName,
				LANGAUGE, erpSystem);
	}

	/**
	 * Looks up the ERP object among the mapped PIC nodes; when found, its properties are refreshed
	 * if the current user may edit it. Matches the user may not edit are skipped and the search goes on.
	 * 
	 * @return boolean isChildERPObjectExistinPICHierarchy
	 * @throws Exception
	 */
	private boolean isChildERPObjectisexistinPICHierarchy(ERPObject erpObject, List<PICMapNodeInfo> picNodeInformation,
			String nodeType, ChangeList changeList, List<String> uniqueIdentifier) throws Exception {
		// A match requires the same node type and a catalog unique identifier equal
		// (case-sensitive) to the ERP object's ID.
		Iterator<PICMapNodeInfo> picMapNodeInfoIterator = picNodeInformation.iterator();
		PICMapNodeInfo picMapNode;
		// Set on the first match even when the node is then refused, so the caller does not create
		// a second node for an object that is mapped but not editable.
		boolean isChildERPObjectExistinPICHierarchy = false;
		while (picMapNodeInfoIterator.hasNext()) {
			picMapNode = picMapNodeInfoIterator.next();
			if (picMapNode.getNodeType().equals(nodeType) && picMapNode.getUniqueIdentifier().equals(erpObject.getId())) {
				isChildERPObjectExistinPICHierarchy = true;
				// Removing "type/ID" keeps markForDelete away from this node; for example,
				// matching equipment 10 removes "SAP_Equipment/10". List.remove drops only the
				// first equal entry.
				uniqueIdentifier.remove(nodeType + "/" + erpObject.getId());
				String nameSpace = picMapNode.getNameSpace();
				if (!SAP_MEASUREMENT_POINT.equalsIgnoreCase(nodeType)) {
					// The group name is the last namespace segment, so "root/area/P100" gives
					// "P100".
					String grpName = nameSpace.substring(nameSpace.lastIndexOf("/") + 1);
					TagGroup tagGroup = ETCManager.getTagGroupDetails(grpName, nameSpace);
					// The change list is attached before the update so that the lock taken after a
					// successful write uses its ID.
					tagGroup.setChangeListObj(changeList);

					// checkUserIdentifier is evaluated only in the branch whose type matches, so
					// at most one refusal is counted per matched entry.
					if (SAP_PLANT.equalsIgnoreCase(nodeType) && checkUserIdentifier(tagGroup, null)) {
						updatePropertySetForPlant(tagGroup);
					} else if (SAP_FUNCTIONAL_LOCATION.equalsIgnoreCase(nodeType) && checkUserIdentifier(tagGroup, null)) {
						updatePropertiesForFunctionalLocation(tagGroup);
					} else if (SAP_EQUIPMENT.equalsIgnoreCase(nodeType) && checkUserIdentifier(tagGroup, null)) {
						updatePropertiesForEquipment(tagGroup);
					} else {
						// A refused node does not end the scan; a later entry with the same type
						// and ID can still be updated.
						continue;
					}
				} else {
					// Measurement points are tags, so the tag is loaded by its full namespace
					// rather than by a group name.
					Tag tag = ETCManager.getTagDetails(nameSpace);
					tag.setChangeListObj(changeList);
					if (SAP_MEASUREMENT_POINT.equalsIgnoreCase(nodeType) && checkUserIdentifier(null, tag)) {
						updatePropertiesForMeasurmentPoint(tag);
					} else {
						continue;
					}
				}
				// The scan stops after the first entry that was updated.
				break;
			}
		}

		return isChildERPObjectExistinPICHierarchy;
	}

	/**
	 * A null or empty child list does nothing; children that are not a plant, functional location,
	 * equipment or measurement point are ignored.
	 */
	private void verifyAndUpdateChildERPObjectInPICHierarchy(String parentNamespace, String factoryName,
			List<ERPObject> childERPObjects, List<PICMapNodeInfo> picNodeInformation, List<String> uniqueIdentifier,
			ChangeList changeList, ERPSystem erpSystem) throws Exception, SQLException, Exception {
		if ((childERPObjects != null) && childERPObjects.size() > 0) {
			for (ERPObject childERPObject : childERPObjects) {
				if (childERPObject instanceof Plant) {
					if (!isChildERPObjectisexistinPICHierarchy(childERPObject, picNodeInformation, SAP_PLANT, changeList,
							uniqueIdentifier)) {
						// After the node is created, its map entry is read back and appended to
						// picNodeInformation. getAllChildObjectsForPMNode needs that entry to find
						// the new node's namespace when it recurses into this child, and a
						// repeated ERP ID later in the list is then matched instead of added
						// again.
						addERPNodeTOPICHierarchy(childERPObject, parentNamespace, factoryName, changeList, erpSystem);
						newNodeCount++;
						PICMapNodeInfo picMapNodeInfo = new PICMapNodeInfo();
						picMapNodeInfo = ETCDAO.getNameSpaceForNodeTypeAndUniqueIdentifier(parentNamespace, SAP_PLANT,
								childERPObject.getId());
						picNodeInformation.add(picMapNodeInfo);
					}
				} else if (childERPObject instanceof FunctionalLocation) {
					if (!isChildERPObjectisexistinPICHierarchy(childERPObject, picNodeInformation,
							SAP_FUNCTIONAL_LOCATION, changeList, uniqueIdentifier)) {
						addERPNodeTOPICHierarchy(childERPObject, parentNamespace, factoryName, changeList, erpSystem);
						newNodeCount++;
						PICMapNodeInfo picMapNodeInfo = new PICMapNodeInfo();
						picMapNodeInfo = ETCDAO.getNameSpaceForNodeTypeAndUniqueIdentifier(parentNamespace,
								SAP_FUNCTIONAL_LOCATION, childERPObject.getId());
						picNodeInformation.add(picMapNodeInfo);
					}
				} else if (childERPObject instanceof Equipment) {
					if (!isChildERPObjectisexistinPICHierarchy(childERPObject, picNodeInformation, SAP_EQUIPMENT, changeList,
							uniqueIdentifier)) {
						addERPNodeTOPICHierarchy(childERPObject, parentNamespace, factoryName, changeList, erpSystem);
						newNodeCount++;
						PICMapNodeInfo picMapNodeInfo = new PICMapNodeInfo();
						picMapNodeInfo = ETCDAO.getNameSpaceForNodeTypeAndUniqueIdentifier(parentNamespace, SAP_EQUIPMENT,
								childERPObject.getId());
						picNodeInformation.add(picMapNodeInfo);
					}
				} else if (childERPObject instanceof MeasurementPoint) {
					if (!isChildERPObjectisexistinPICHierarchy(childERPObject, picNodeInformation,
							SAP_MEASUREMENT_POINT, changeList, uniqueIdentifier)) {
						addERPNodeTOPICHierarchy(childERPObject, parentNamespace, factoryName, changeList, erpSystem);
						newNodeCount++;
						PICMapNodeInfo picMapNodeInfo = new PICMapNodeInfo();
						// Measurement points are tags, so their new entry is read with the tag
						// variant of the lookup.
						picMapNodeInfo = ETCDAO.getNameSpaceForNodeTypeAndUniqueIdentifierForTag(parentNamespace,
								SAP_MEASUREMENT_POINT, childERPObject.getId());
						picNodeInformation.add(picMapNodeInfo);
					}
				}
			}
		}
	}

	/**
	 * 
	 * This method marks for deletion the nodes in the PIC Hierarchy that are no longer present on the PM side.
	 * 
	 * @param uniqueIdentifier
	 * @param parentNameSpace
	 * @param changeList
	 * @throws Exception
	 */
	private void markForDelete(List<String> uniqueIdentifier, String parentNameSpace, ChangeList changeList) throws Exception {

		// Each entry is "type/identifier" split at the first '/', so an identifier may itself
		// contain slashes: "SAP_Equipment/10/A" gives type "SAP_Equipment" and identifier "10/A".
		Iterator<String> uniqueIdentifieriterator = uniqueIdentifier.iterator();
		while (uniqueIdentifieriterator.hasNext()) {
			String identifier = uniqueIdentifieriterator.next();
			PICMapNodeInfo picMapNodeInfo = new PICMapNodeInfo();
			String nodeType = identifier.substring(0, identifier.indexOf('/'));
			String uniquIdentifier = identifier.substring(identifier.indexOf('/') + 1);
			// Only entries whose type equals the measurement-point constant exactly are handled as
			// tags; every other type is resolved as a group below the parent namespace.
			if (!SAP_MEASUREMENT_POINT.equals(nodeType)) {
				picMapNodeInfo = ETCDAO.getNameSpaceForNodeTypeAndUniqueIdentifier(parentNameSpace, nodeType, uniquIdentifier);
				String nameSpace = picMapNodeInfo.getNameSpace();
				String grpName = nameSpace.substring(nameSpace.lastIndexOf("/") + 1);
				TagGroup tagGroup = ETCManager.getTagGroupDetails(grpName, nameSpace);
				// A group that checkUserIdentifier refuses is skipped here and counted there as
				// untouched.
				if (checkUserIdentifier(tagGroup, null)) {
					tagGroup.setChangeListObj(changeList);
					ArrayList<TagGroup> selectedtagGroupsList = new ArrayList<TagGroup>();

					selectedtagGroupsList.add(tagGroup);
					ArrayList<Tag> selectedtagList = new ArrayList<Tag>();
					// Adds the node count that ETCManager reports for the marking, which can be
					// more than one per identifier.
					deleteNodeCount += ETCManager.markForDeleteWithNodeCount(selectedtagList, selectedtagGroupsList, userName);
				}
			} else {
				picMapNodeInfo = ETCDAO.getNameSpaceForNodeTypeAndUniqueIdentifierForTag(parentNameSpace, nodeType,
						uniquIdentifier);
				String nameSpace = picMapNodeInfo.getNameSpace();
				Tag tag = ETCManager.getTagDetails(nameSpace);
				// Tags are marked the same way, in a single-element tag list with an empty group
				// list.
				if (checkUserIdentifier(null, tag)) {
					tag.setChangeListObj(changeList);
					ArrayList<Tag> selectedTagList = new ArrayList<Tag>();
					selectedTagList.add(tag);
					ArrayList<TagGroup> selectedTagGroupList = new ArrayList<TagGroup>();
					deleteNodeCount += ETCManager.markForDeleteWithNodeCount(selectedTagList, selectedTagGroupList, userName);
				}
			}
		}

	}

	/**
	 * 
	 * This method check that erpObject is existed in PIC Hierarchy or not. If it exist then return name space,
	 * otherwise an empty string
	 * 
	 * @param nodeType
	 * @param childERPObject
	 * @param picNodeInformation
	 * @return
	 */
	private String getNameSpaceforERPObjectinPICHierarchy(String nodeType, ERPObject childERPObject,
			List<PICMapNodeInfo> picNodeInformation) {
		Iterator<PICMapNodeInfo> picNodeInfoIterator = picNodeInformation.iterator();
		String nameSpace = "";
		while (picNodeInfoIterator.hasNext()) {
			PICMapNodeInfo picMapNodeObject = picNodeInfoIterator.next();
			// Both nodeType and identifier are compared, so a child of another type with the
			// same ID is not used. An empty string comes back when nothing matches.
			if (nodeType.equals(picMapNodeObject.getNodeType())
					&& picMapNodeObject.getUniqueIdentifier().equals(childERPObject.getId())) {
				nameSpace = picMapNodeObject.getNameSpace();
				break;
			}
		}
		return nameSpace;
	}

	/**
	 * Synchronizes the children of the given PM node with the PIC hierarchy and recurses into every
	 * child that is not a measurement point.
	 */
	private void getAllChildObjectsForPMNode(ERPObject erpObject, String parentNamespace, String language, String factoryName,
			ChangeList changeList, ERPSystem erpSystem) throws Exception {

		// Only plants, functional locations and equipment have children to synchronize; a
		// measurement point ends the recursion.
		if (erpObject instanceof Plant || erpObject instanceof FunctionalLocation || (erpObject instanceof Equipment)) {

			List<ERPObject> childERPObjects = new ArrayList<ERPObject>();
			// Passed empty to the DAO call below and afterwards read as the "type/identifier"
			// strings of the nodes mapped under parentNamespace. The entries left after
			// verification are marked for deletion.
			List<String> uniqueIdentifier = new ArrayList<String>();
			List<PICMapNodeInfo> picNodeInformation = ETCDAO.getUniqueIdentifierNameSpaceNodetype(parentNamespace,
					uniqueIdentifier);
			if (erpObject instanceof Plant) {

				// The argument pattern selects the level: a plant ID with true for a plant, the
				// location ID in the third slot for a functional location, and the equipment ID in
				// the fourth slot for equipment, with "" in the other slots.
				childERPObjects.addAll(ERPIntegrationManager.getERPObjectsForPlantMaintenanceHierarchy(erpObject.getId(), true,
						"", "", language, factoryName));
				verifyAndUpdateChildERPObjectInPICHierarchy(parentNamespace, factoryName, childERPObjects, picNodeInformation,
						uniqueIdentifier, changeList, erpSystem);
				// Runs only after every child has been verified, so the list now holds just the
				// mapped nodes without an ERP counterpart.
				if (!uniqueIdentifier.isEmpty()) {
					markForDelete(uniqueIdentifier, parentNamespace, changeList);
				}

			} else if (erpObject instanceof FunctionalLocation) {
				childERPObjects.addAll(ERPIntegrationManager.getERPObjectsForPlantMaintenanceHierarchy("", false,
						erpObject.getId(), "", language, factoryName));
				verifyAndUpdateChildERPObjectInPICHierarchy(parentNamespace, factoryName, childERPObjects, picNodeInformation,
						uniqueIdentifier, changeList, erpSystem);
				if (!uniqueIdentifier.isEmpty()) {
					markForDelete(uniqueIdentifier, parentNamespace, changeList);
				}

			} else if (erpObject instanceof Equipment) {
				childERPObjects.addAll(ERPIntegrationManager.getERPObjectsForPlantMaintenanceHierarchy("", false, "",
						erpObject.getId(), language, factoryName));
				verifyAndUpdateChildERPObjectInPICHierarchy(parentNamespace, factoryName, childERPObjects, picNodeInformation,
						uniqueIdentifier, changeList, erpSystem);
				if (!uniqueIdentifier.isEmpty()) {
					markForDelete(uniqueIdentifier, parentNamespace, changeList);
				}
			}

			// The recursion starts only after this whole level has been added, updated or marked,
			// so picNodeInformation already holds the entries of nodes created above.
			if ((childERPObjects != null) && (childERPObjects.size() > 0)) {

				// If a child has no entry, getNameSpaceforERPObjectinPICHierarchy returns "" and
				// that becomes the parent namespace of the recursive call.
				String nameSpaceInPICHierarchy = "";
				for (ERPObject childERPObject : childERPObjects) {
					if (childERPObject instanceof Plant) {
						nameSpaceInPICHierarchy = getNameSpaceforERPObjectinPICHierarchy(SAP_PLANT, childERPObject,
								picNodeInformation);
					} else if (childERPObject instanceof FunctionalLocation) {
						nameSpaceInPICHierarchy = getNameSpaceforERPObjectinPICHierarchy(SAP_FUNCTIONAL_LOCATION,
								childERPObject, picNodeInformation);
					} else if (childERPObject instanceof Equipment) {
						nameSpaceInPICHierarchy = getNameSpaceforERPObjectinPICHierarchy(SAP_EQUIPMENT, childERPObject,
								picNodeInformation);
					}
					// Measurement-point children were handled by the verification above and are
					// not descended into.
					if (!(childERPObject instanceof MeasurementPoint)) {
						getAllChildObjectsForPMNode(childERPObject, nameSpaceInPICHierarchy, language, factoryName, changeList,
								erpSystem);
					}
				}
			}

		} else if (erpObject instanceof MeasurementPoint) {

		}

	}

	/**
	 * Checks whether the current user may operate on the node: nodes marked for deletion or locked
	 * by another user are counted as untouched and rejected.
	 * 
	 * @param tagGroup
	 * @param tag
	 * @return
	 * @throws SQLException
	 */

	public boolean checkUserIdentifier(TagGroup tagGroup, Tag tag) throws SQLException {

		if (tagGroup != null) {
			// A group already marked Delete counts as one untouched node in Update mode. In any
			// other mode it adds the DAO's node count for its hierarchy; for example, a count of 5
			// adds 5.
			if ("Delete".equalsIgnoreCase(tagGroup.getTagGroupOperation())) {
				if (mode.equalsIgnoreCase("Update")) {
					untouchedNodeCount = untouchedNodeCount + 1;
				} else {
					untouchedNodeCount = untouchedNodeCount + ETCDAO.getCountOfNodesInHierachy(tagGroup.getNamespace());
				}
				return false;
			}
			// A pending operation other than Delete means the node is locked, and only the user
			// holding the lock may continue; a node with no pending operation is accepted.
			if (tagGroup.getTagGroupOperation() != null) {
				if (!userName.equals(tagGroup.getLockedBy())) {
					untouchedNodeCount = untouchedNodeCount + 1;
					return false;
				}
			}
		}
		// Tags use the same rules, except that a deleted tag always counts as one untouched node
		// whatever the mode. When both a group and a tag are passed, both must pass.
		if (tag != null) {
			if ("Delete".equalsIgnoreCase(tag.getTagOperation())) {
				untouchedNodeCount = untouchedNodeCount + 1;
				return false;
			}
			if (tag.getTagOperation() != null) {
				if (!userName.equals(tag.getLockedBy())) {
					untouchedNodeCount = untouchedNodeCount + 1;
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Every exception is caught below, including those rethrown after a rollback. The returned map
	 * then carries the counts reached so far plus the message under "errorMessage", so callers
	 * must check that key.
	 */
	public Map<String, String> pmHierarchySynchronize() throws Exception {
		try {
			// The mapped group and tag namespaces are read before the change list is fetched; no
			// node is touched until a change list exists.
			if (mode != null && mode.equalsIgnoreCase("Update")) {
				List<String> nameSpacesOfMapChildGroups = ETCDAO.getListOfnameSpacesOfMappedChildGroups(nameSpaceofTargetGrouporTag);
				List<String> nameSpacesOfMapChildTags = ETCDAO.getListOfnameSpacesOfMappedChildTags(nameSpaceofTargetGrouporTag);
				Iterator<String> mappedChildTagNodes = nameSpacesOfMapChildTags.iterator();
				Iterator<String> mappedChildGroupNodes = nameSpacesOfMapChildGroups.iterator();
				ChangeList changeList = getChangeList();
				while (mappedChildGroupNodes.hasNext()) {
					String namespace = mappedChildGroupNodes.next();
					String nodeType = ETCDAO.getTypeOfNodeForGroup(namespace);
					String groupName = namespace.substring(namespace.lastIndexOf("/") + 1);
					TagGroup tagGroup = ETCManager.getTagGroupDetails(groupName, namespace);
					// Each node gets its own transaction, so nodes updated before a failure stay
					// committed. An exception rolls back the current node's transaction and ends
					// the sync.
					JTAHandler trans = new JTAHandler();
					// A transaction is begun per node, so nodes committed before a later failure
					// keep their updates.
					trans.begin();
					try {
						// A namespace whose details come back null is skipped, but its transaction
						// is still begun and committed.
						if (null != tagGroup) {
							tagGroup.setChangeListObj(changeList);
							// Groups of other node types are left alone; for the matching type, a
							// refusal is counted inside checkUserIdentifier.
							if (SAP_PLANT.equalsIgnoreCase(nodeType) && checkUserIdentifier(tagGroup, null)) {
								updatePropertySetForPlant(tagGroup);
							} else if (SAP_FUNCTIONAL_LOCATION.equalsIgnoreCase(nodeType) && checkUserIdentifier(tagGroup, null)) {
								updatePropertiesForFunctionalLocation(tagGroup);
							} else if (SAP_EQUIPMENT.equalsIgnoreCase(nodeType) && checkUserIdentifier(tagGroup, null)) {
								updatePropertiesForEquipment(tagGroup);
							}
						}
						trans.commit();
					} catch (Exception e) {
						trans.rollback();
						throw e;
					}
				}
				// Tags are processed after all groups, each in its own transaction, and only
				// measurement-point tags are refreshed.
				while (mappedChildTagNodes.hasNext()) {
					String namespace = mappedChildTagNodes.next();
					String nodeType = ETCDAO.getTypeOfNodeForTag(namespace);
					Tag tag = ETCManager.getTagDetails(namespace);
					JTAHandler trans = new JTAHandler();
					trans.begin();
					try {
						if (null != tag) {
							tag.setChangeListObj(changeList);
							if (SAP_MEASUREMENT_POINT.equalsIgnoreCase(nodeType) && checkUserIdentifier(null, tag)) {
								updatePropertiesForMeasurmentPoint(tag);
							}
						}
						trans.commit();
					} catch (Exception e) {
						trans.rollback();
						throw e;
					}
				}
			}

			// Runs only when the target group is itself mapped; a mode cannot equal both "Update"
			// and "Modify", so at most one branch runs.
			if (mode != null && mode.equalsIgnoreCase("Modify")
					&& ETCDAO.isTagGroupMapped(nameSpaceofTargetGrouporTag)) {
				String nodeType = ETCDAO.getTypeOfNodeForGroup(nameSpaceofTargetGrouporTag);
				String groupName = nameSpaceofTargetGrouporTag.substring(nameSpaceofTargetGrouporTag.lastIndexOf("/") + 1);
				String factoryName = ETCDAO.getJRANameForGroup(nameSpaceofTargetGrouporTag);
				// The ERP system is looked up by factory name and given that name as its resource
				// adapter before it is handed to node creation.
				ERPSystem erpSystem = ERPIntegrationManager.getERPSystemByFactoryName(factoryName);
				erpSystem.setResourceAdaptername(factoryName);
				ChangeList changeList = getChangeList();
				// The change list is attached to the target group so that its edit lock, or its
				// deletion mark, is recorded in it.
				TagGroup tagGroup = ETCManager.getTagGroupDetails(groupName, nameSpaceofTargetGrouporTag);
				tagGroup.setChangeListObj(changeList);

				// A plant is kept when the stored plant ID equals, ignoring case, the ID of the
				// plant read from the ERP side; otherwise deleteNode marks the group.
				if (SAP_PLANT.equalsIgnoreCase(nodeType)) {
					Plant plant = new Plant();
					ERPObject erpObject = new Plant();
					plant = getPlantObjectFromPMSide(tagGroup);
					String plantID = ETCDAO.getPlantID(tagGroup.getNamespace());
					if (plantID.equalsIgnoreCase(plant.getId())) {
						// A refused edit does not stop the walk below: the children are still
						// synchronized unless the group itself is marked Delete.
						if (checkUserIdentifier(tagGroup, null)) {
							updatePropertiesAssociatedWithPlant(tagGroup, plant);
						}
						erpObject = plant;
						if (!"Delete".equalsIgnoreCase(tagGroup.getTagGroupOperation())) {
							getAllChildObjectsForPMNode(erpObject, nameSpaceofTargetGrouporTag, LANGAUGE, factoryName,
									changeList, erpSystem);
						}
					} else {
						deleteNode(tagGroup);
					}
				} else if (SAP_FUNCTIONAL_LOCATION.equalsIgnoreCase(nodeType)) {
					FunctionalLocation functionalLocation = new FunctionalLocation();
					ERPObject erpObject = new FunctionalLocation();
					functionalLocation = getFunctionalLocationObjectFromPMSide(tagGroup);
					Map<String, String> plantIDAndFunctionalLocation = ETCDAO.getPlantIDAndFunctionalLocation(tagGroup
							.getNamespace());
					String funcLocationName = plantIDAndFunctionalLocation.get(FUNCTIONAL_LOCATION);
					// An absent stored superior location is compared as "", so the ERP location's
					// superior must then also equal "" ignoring case. A changed name or a
					// different superior both lead to deletion.
					String superior_funcloc = plantIDAndFunctionalLocation.get("Superior Functional Location");
					if (superior_funcloc == null) {
						superior_funcloc = "";
					}
					// A null ERP result or any mismatch sends the group to deleteNode.
					if (null != functionalLocation) {
						if (funcLocationName.equalsIgnoreCase(functionalLocation.getId())
								&& superior_funcloc.equalsIgnoreCase(functionalLocation.getSuperiorFuncLocation())) {
							if (checkUserIdentifier(tagGroup, null)) {
								updatePropertiesAssociatedWithFunctionalLocation(tagGroup, functionalLocation);
							}
							erpObject = functionalLocation;
							if (!"Delete".equalsIgnoreCase(tagGroup.getTagGroupOperation())) {
								getAllChildObjectsForPMNode(erpObject, nameSpaceofTargetGrouporTag, LANGAUGE, factoryName,
										changeList, erpSystem);
							}
						} else {
							deleteNode(tagGroup);
						}
					} else {
						deleteNode(tagGroup);
					}

				} else if (SAP_EQUIPMENT.equalsIgnoreCase(nodeType)) {
					Equipment equipment = new Equipment();
					ERPObject erpObject = new Equipment();
					equipment = getEquipmentObjectFromPMSide(tagGroup);
					Map<String, String> plantIDAndEquipment = ETCDAO.getPlantIdForEquipementNumber(tagGroup.getNamespace());
					String equipementNumber = plantIDAndEquipment.get(EQUIPMENT_NUMBER);
					String suprior_funcLoc = plantIDAndEquipment.get("Superior Functional Location");
					String subOrdinate_Equipement = plantIDAndEquipment.get("Superordinate Equipment");
					// Both parent references default to "". The equipment is kept only if its
					// number, superior location and superordinate equipment all match the ERP
					// record ignoring case, so equipment moved to another parent has its old group
					// marked for deletion.
					if (suprior_funcLoc == null) {
						suprior_funcLoc = "";
					}
					if (subOrdinate_Equipement == null) {
						subOrdinate_Equipement = "";
					}
					if (null != equipment) {
						if (equipementNumber.equalsIgnoreCase(equipment.getId())
								&& equipment.getSuperiorFuncLocation().equalsIgnoreCase(suprior_funcLoc)
								&& equipment.getSuperordinateEquipment().equalsIgnoreCase(subOrdinate_Equipement)) {
							if (checkUserIdentifier(tagGroup, null)) {
								updatePropertiesAssociatedWithEquipment(tagGroup, equipment);
							}
							erpObject = equipment;

							if (!"Delete".equalsIgnoreCase(tagGroup.getTagGroupOperation())) {
								getAllChildObjectsForPMNode(erpObject, nameSpaceofTargetGrouporTag, LANGAUGE, factoryName,
										changeList, erpSystem);
							}
						} else {
							deleteNode(tagGroup);
						}

					} else {
						deleteNode(tagGroup);
					}
				}
			}
			// Runs on both the success and the error path, so counts reached before a failure are
			// still reported.
			setOperationStatus();
		} catch (Exception exe) {
			// The message is kept for the result map and the full exception goes to the log.
			errorMessage = exe.getLocalizedMessage();
			LOG.error("Error in PICSynchronizationForPM Class", exe);
			setOperationStatus();
		}
		return operationStatus;
	}

	/**
	 * The user is checked first, so a group already marked Delete or locked by someone else is
	 * counted as untouched instead. The group is marked with a null tag list, while markForDelete
	 * passes empty lists.
	 */
	private void deleteNode(TagGroup tagGroup) throws SQLException, ETCValidationException {
		ArrayList<TagGroup> selectedTagGroupList = new ArrayList<TagGroup>();
		selectedTagGroupList.add(tagGroup);
		if (checkUserIdentifier(tagGroup, null)) {
			deleteNodeCount = deleteNodeCount + ETCManager.markForDeleteWithNodeCount(null, selectedTagGroupList, userName);
		}
	}

	/**
	 * The counts are stored as decimal strings, and errorMessage is put even when it is null.
	 */
	private void setOperationStatus() {
		operationStatus.put("Edit", String.valueOf(editNodeCount));
		operationStatus.put("New", String.valueOf(newNodeCount));
		operationStatus.put("Delete", String.valueOf(deleteNodeCount));
		operationStatus.put("NonOperated", String.valueOf(untouchedNodeCount));
		operationStatus.put("errorMessage", errorMessage);

	}
}
