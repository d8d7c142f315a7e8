package com.sap.xmii.tagcatalog.manager;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.kpi.core.KPIMonitorRuntimeException;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.ServiceLocatorException;
import com.sap.xmii.tagcatalog.dao.ETCDAO;
import com.sap.xmii.tagcatalog.dao.PropertySetDAO;
import com.sap.xmii.tagcatalog.exceptions.ETCValidationException;
import com.sap.xmii.tagcatalog.objects.CatalogObjectProperty;
import com.sap.xmii.tagcatalog.objects.CatalogObjectPropertySet;
import com.sap.xmii.tagcatalog.objects.Category;
import com.sap.xmii.tagcatalog.objects.ETCKpiDimension;
import com.sap.xmii.tagcatalog.objects.PICObject;
import com.sap.xmii.tagcatalog.objects.Property;
import com.sap.xmii.tagcatalog.objects.PropertySet;
import com.sap.xmii.tagcatalog.objects.Tag;
import com.sap.xmii.tagcatalog.objects.TagGroup;
import com.sap.xmii.tagcatalog.util.ETCTagPropertyType;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class ETCManager {

	private static Logger LOG = new Logger(ETCManager.class);
	private static void synchronizePropertySets(
			List<CatalogObjectPropertySet> setsToUpdate, boolean isTag,
			long objectId) throws SQLException {
		List<CatalogObjectProperty> propertiesToAdd = new ArrayList<CatalogObjectProperty>();
		List<CatalogObjectProperty> propertiesToDelete = new ArrayList<CatalogObjectProperty>();
		List<CatalogObjectPropertySet> setsOutOfSync = null;
		CatalogObjectPropertySet propertySet = null;

		// A null or empty input does nothing; only sets whose isSynchronized() is false are
		// processed.
		if (setsToUpdate != null && setsToUpdate.isEmpty() == false) {
			setsOutOfSync = new ArrayList<CatalogObjectPropertySet>();
			for (int i = 0; i < setsToUpdate.size(); i++) {
				if (setsToUpdate.get(i).isSynchronized() == false) {
					setsOutOfSync.add(setsToUpdate.get(i));
				}
			}

			if (setsOutOfSync != null && setsOutOfSync.isEmpty() == false) {

				if (isTag) {
					for (int i = 0; i < setsOutOfSync.size(); i++) {
						propertySet = setsOutOfSync.get(i);
						// The two output lists are reused across sets and must be cleared so one
						// set's changes are not applied to the next.
						propertiesToAdd.clear();
						propertiesToDelete.clear();

						compareProperties(PropertySetManager
								.getProperties(propertySet.getName()),
								(List) propertySet.getPropertiesList(), propertiesToAdd,
								propertiesToDelete, isTag);
						// Deletes run before inserts so a property that is dropped and re-added
						// under the same name, because its type changed, does not collide with the
						// old row.
						ETCDAO.deleteTagProperties(objectId, propertiesToDelete);
						ETCDAO.insertTagProperties(objectId, propertiesToAdd);
						// The set is flagged synchronized in memory first so that
						// updateTagSyncStatus writes the new status.
						propertySet.setSynchronized(true);
						ETCDAO.updateTagSyncStatus(objectId, propertySet);
					}
				} else {

					for (int i = 0; i < setsOutOfSync.size(); i++) {
						propertySet = setsOutOfSync.get(i);
						propertiesToAdd.clear();
						propertiesToDelete.clear();

						compareProperties(PropertySetManager
								.getProperties(propertySet.getName()),
								(List) propertySet.getPropertiesList(), propertiesToAdd,
								propertiesToDelete, isTag);
						ETCDAO.deleteGroupProperties(objectId, propertiesToDelete);
						ETCDAO.insertTagGroupProperties(objectId, propertiesToAdd);
						propertySet.setSynchronized(true);
						ETCDAO.updateTagGroupSyncStatus(objectId, propertySet);
					}
				}
			}
		}
	}
	
	private static void synchronizeCategory(TagGroup group)throws SQLException {
		List<CatalogObjectPropertySet> setsToAdd =null;
		List<CatalogObjectPropertySet> setsToUpdate =  new ArrayList<CatalogObjectPropertySet>();
		List<CatalogObjectPropertySet> associatedSets = new ArrayList<CatalogObjectPropertySet>();
		List<PropertySet> categorySets = new ArrayList<PropertySet>();
		List<CatalogObjectPropertySet> commonElementsInObject = new ArrayList<CatalogObjectPropertySet>();
		List<PropertySet> commonElementsInCategory = new ArrayList<PropertySet>();
		ArrayList<Object> setsAdded = new ArrayList<Object>();
		
		associatedSets = group.getStandardPropSetList();
		categorySets = CategoryManager.getTagGroupTypeDetails(null, group.getTagGroupTypeId()).getPropertySets();
		
		for(int i=0;i<associatedSets.size();i++)
		{
			for(int j=0; j<categorySets.size() ; j++)	
			{
				// Sets are matched to the category by name, case-insensitively; a match is kept
				// for synchronization, and unmatched leftovers on each side drive the add and
				// detach steps below.
				if(associatedSets.get(i).getName().equalsIgnoreCase(categorySets.get(j).getName()))
				{
					setsToUpdate.add(associatedSets.get(i));
					commonElementsInObject.add(associatedSets.get(i));
					commonElementsInCategory.add(categorySets.get(j));
				}
				
			}
		}
		
		// After this, associatedSets holds sets the group has but the category lacks, and
		// categorySets holds sets the category has but the group lacks; both lists are modified in
		// place.
		associatedSets.removeAll(commonElementsInObject);
		categorySets.removeAll(commonElementsInCategory);

		if(categorySets.isEmpty() == false)
		{
			CatalogObjectPropertySet objectPropertySet = null;
			setsToAdd= new ArrayList<CatalogObjectPropertySet>();
			for(int i=0; i< categorySets.size(); i++) {
				objectPropertySet = new CatalogObjectPropertySet(categorySets.get(i));
		        objectPropertySet.setAssociatedCategoryId(group.getTagGroupTypeId());
		        objectPropertySet.setObjectType("Tag");
		        // Sets newly copied from the category start synchronized, since their properties
		        // are taken directly from the category definition.
		        objectPropertySet.setSynchronized(true); 
		        setsToAdd.add(objectPropertySet);
			}
		}
		
		if(associatedSets.isEmpty() == false)
		{
			for(int i=0;i<associatedSets.size();i++)
			{
				// Only sets that were attached through a category, with an id above zero, are
				// detached; the -1 clears their category link.
				if(associatedSets.get(i).getAssociatedCategoryId() >0)
				{
					ETCDAO.updateCategoryForPropertySet(group.getId(), associatedSets.get(i).getSetid() ,false , -1l);
				}
			}
		}
		
		if(setsToAdd!=null) {
		 for (int i = 0; i < setsToAdd.size(); i++) {
		 ETCDAO.insertTagGroupPropSet(group.getId(), setsToAdd.get(i));
		 ETCDAO.insertTagGroupProperties(group.getId(),
		 convertPropertyType(
		 setsToAdd.get(i).getPropertiesList(), false,
		 setsToAdd.get(i).getSetid()));
		 }
		 }
		getObjectList(setsToAdd,setsAdded);
		
		setLogsForTagGroup(group, setsAdded, null);
		
		ETCDAO.insertLogsForGroup(group.getId(), group.getLogsList(),
				getAdministrationUser().getName()); 
		
		
		for(int i=0;i<setsToUpdate.size();i++)
		{
			// The inner loop already covers every set in setsToUpdate, so each outer pass repeats
			// the same category updates and re-runs synchronizePropertySets once per element; sets
			// already marked synchronized are skipped by that method on later passes.
			for (CatalogObjectPropertySet set : setsToUpdate) {
				// A common set with no category id yet gets linked to the group's category here,
				// before its properties are synchronized.
				if(set.getAssociatedCategoryId()<=0){
					ETCDAO.updateCategoryForPropertySet(group.getId(), set.getSetid() ,false , group.getTagGroupTypeId());  // marking it as added
				}
			}
			
			synchronizePropertySets(setsToUpdate, false, group.getId());
		}
		
	}
	public static void compareProperties(List<Property> masterProperties,
			List<CatalogObjectProperty> catalogProperties,
			List<CatalogObjectProperty> propsToBeAdded,
			List<CatalogObjectProperty> propsToBeDeleted, boolean isTag)
			throws SQLException {
		CatalogObjectProperty catalogproperty = null;
		List<CatalogObjectProperty> commonPropertiesInCatalog = null;
		List<Property> commonPropertiesInMaster = null;
		// Outcomes: both empty adds nothing; only master empty deletes every catalog property;
		// only catalog empty adds every master property as a STANDARD property; otherwise the two
		// lists are diffed.
		if (masterProperties.isEmpty() && catalogProperties.isEmpty()) {
			return;
		} else if (masterProperties.isEmpty()) {
			propsToBeDeleted.addAll(catalogProperties);
		} else if (catalogProperties.isEmpty()) {
			for (Property prop : masterProperties) {
				catalogproperty = new CatalogObjectProperty(prop);
				if (isTag) {
					catalogproperty.setObjectType("Tag");
				} else {
					catalogproperty.setObjectType("TagGroup");
				}
				catalogproperty.setPropType(ETCTagPropertyType.STANDARD
						.getName());
				catalogproperty.setPropSetName(PropertySetManager
						.getPropertySet(prop.getSetid()).getName());
				propsToBeAdded.add(catalogproperty);
			}
		} else {
			commonPropertiesInCatalog = new ArrayList<CatalogObjectProperty>();
			commonPropertiesInMaster = new ArrayList<Property>();

			// A property counts as common only when both name and type name match,
			// case-insensitively; a same-named property whose type changed ends up both deleted
			// and re-added.
			for (Property property : masterProperties) {
				for (CatalogObjectProperty catalogprop : catalogProperties) {
					if (property.getName().equalsIgnoreCase(
							catalogprop.getName())
							&& property.getType()
									.getName()
									.equalsIgnoreCase(
											catalogprop.getType().getName())) {
						commonPropertiesInCatalog.add(catalogprop);
						commonPropertiesInMaster.add(property);
					}
				}
			}

			// removeAll drops every element equal to a matched one, and it mutates the caller's
			// lists; masterProperties comes straight from PropertySetManager.getProperties and
			// catalogProperties from the set's own property list.
			masterProperties.removeAll(commonPropertiesInMaster);
			catalogProperties.removeAll(commonPropertiesInCatalog);

			for (int i = 0; i < masterProperties.size(); i++) {
				catalogproperty = new CatalogObjectProperty(
						masterProperties.get(i));
				if (isTag) {
					catalogproperty.setObjectType("Tag");
				} else {
					catalogproperty.setObjectType("TagGroup");
				}

				catalogproperty.setPropType(ETCTagPropertyType.STANDARD
						.getName());
				catalogproperty.setPropSetName(PropertySetManager
						.getPropertySet(masterProperties.get(i).getSetid())
						.getName());
				// New properties from the diff start with an empty value, unlike the catalog-empty
				// branch above, which keeps whatever value the copy carries.
				catalogproperty.setValue("");
				propsToBeAdded.add(catalogproperty);
			}

			for (int i = 0; i < catalogProperties.size(); i++) {
				catalogproperty = catalogProperties.get(i);
				propsToBeDeleted.add(catalogproperty);
			}
		}
	}

	public static List<CatalogObjectProperty> convertPropertyType(
			List<? extends Property> sourceList, boolean isTag, long setId)
			throws SQLException {
		List<CatalogObjectProperty> targetList = new ArrayList<CatalogObjectProperty>();
		CatalogObjectProperty property = null;

		for (Property prop : sourceList) {
			property = new CatalogObjectProperty(prop);
			if (isTag) {
				property.setObjectType("Tag");
			} else {
				property.setObjectType("TagGroup");
			}

			property.setPropType(ETCTagPropertyType.STANDARD.getName());
			property.setPropSetName(PropertySetManager.getPropertySet(setId)
					.getName());

			if (property.getValue() == null) {
				property.setValue("");
			}

			targetList.add(property);
		}
		return targetList;
	}
	private static void validateCategoryAndPSForTagGroup(TagGroup group )
			throws ETCValidationException, SQLException,
			ServiceLocatorException {
		String categoryName = group.getTagGroupTypeName();
		if (StringUtil.isNullOrEmpty(categoryName)) {
			// An empty category name means no category, stored as -1; a non-empty name must
			// resolve to an existing category or validation fails.
			group.setTagGroupTypeId(-1l); // default
			
		}
		else {

			long categoryId = CategoryManager.getCategoryId(categoryName);
			if (categoryId == -1l) {
				throw new ETCValidationException("XMSG_CAT_DOESNT_EXIST",
						categoryName);
			}
			group.setTagGroupTypeId(categoryId);
			
		}

		List<? extends PropertySet> propsetforGrp = group
				.getStandardPropSetList();
		List<PropertySet> propsetinDB = PropertySetDAO.getAllPropertySets();
		for (PropertySet ps : propsetforGrp) 
		{

			// check property set existence on DB
			if (!propsetinDB.contains(ps)) {
				throw new ETCValidationException("XMSG_PS_DOESNT_EXIST",
						ps.getName());
			}
			String psName = ps.getName();
			long psId = PropertySetManager.getPropertySetId(psName);
			// set property set ID
			ps.setSetid(psId);

			List<? extends Property> grpproplist = ps.getPropertiesList();

			List<String> propsForAnalysis = PropertySetManager
					.getPropsMarkedForAnalysis(psId);

			// Only properties marked for analysis are length-checked: a trimmed value over 50
			// characters is rejected.
			for (String propName : propsForAnalysis) {
				Property property = ps.getProperty(propName);
				if (property != null && property.getValue() != null
						&& property.getValue().toString().trim().length() > 50) 
				{
					throw new ETCValidationException(
							"XMSG_INVALID_PROPVAL_LENGTH", new String[] {
									property.getName(), ps.getName() });
				}
			}

			// Every property takes its set's database id so later lookups by set id resolve to
			// this set.
			for (Property p : grpproplist) {
				p.setSetid(psId);
			}
			
		}
	}

	private static void UpdateSyncForTagGroup(TagGroup group) throws ETCValidationException,
			SQLException, ServiceLocatorException {
		updateCategoryOOSForGroup(group);
		updatePropSetOOSForGroup(group);		
	}
	
	public static boolean isETCInOpenOrMarkedForDeleteState()
			throws SQLException, ServiceLocatorException {
		return ETCDAO.isETCInOpenOrMarkedForDeleteState();
	}
	private static void validateCustomPropertiesForPICNode(PICObject picObject) throws ETCValidationException
	{
		
		List<CatalogObjectProperty> customProps = new ArrayList<CatalogObjectProperty>();

		// Anything that is not a Tag is cast to TagGroup, so any other PICObject type throws
		// ClassCastException here.
		if(picObject instanceof Tag) 
		{
			customProps = ((Tag) picObject).getCustomPropertiesList();
		} 
		else 
		{
			customProps = ((TagGroup) picObject).getCustomPropertiesList();
		}
		String propName = null;
		for (CatalogObjectProperty cs : customProps) 
		{
			propName = cs.getName();
		if (StringUtil.isNullOrEmpty(propName)) // check1 - blank name
				{
					throw new ETCValidationException(
							"XMSG_PROP_NAME_CANNOT_BE_BLANK");
				}
		// Names containing "/", "[", "]" or "->" are rejected; this runs after the blank check, so
		// propName is non-null.
		if (propName.contains("/") || propName.contains("[") // check2 - unsupported characters
					|| propName.contains("]") || propName.contains("->")) 
				{

					throw new ETCValidationException(
							"XMSG_PROPERTY_NAME_CONTAINS_UNSUPPORTED_CHARACTERS");
				}
			
		}

	}

	private static void validateCategoryAndPSForTag(Tag tag)
			throws ETCValidationException, SQLException,
			ServiceLocatorException {

		String categoryName = tag.getCategoryName();
		if (StringUtil.isNullOrEmpty(categoryName)) {
			tag.setCategoryId(-1l); // default
		}
		else {

		long categoryId = CategoryManager.getCategoryId(categoryName);
		if (categoryId == -1l) {
			throw new ETCValidationException("XMSG_CAT_DOESNT_EXIST",
					categoryName);
		}

		tag.setCategoryId(categoryId);
		
		}
		List<? extends PropertySet> propsetforGrp = tag
				.getStandardPropSetList();
		List<PropertySet> propsetinDB = PropertySetDAO.getAllPropertySets();

		for (PropertySet ps : propsetforGrp) {

			// check property set existence on DB
			if (!propsetinDB.contains(ps)) {
				throw new ETCValidationException("XMSG_PS_DOESNT_EXIST",
						ps.getName());
			}
			String psName = ps.getName();
			long psId = PropertySetManager.getPropertySetId(psName);
			// set property set ID
			ps.setSetid(psId);

			List<? extends Property> grpproplist = ps.getPropertiesList();

			List<String> propsForAnalysis = PropertySetManager
					.getPropsMarkedForAnalysis(psId);

			for (String propName : propsForAnalysis) {
				CatalogObjectProperty property = ps.getProperty(propName);
				if ( property != null && property.getValue() != null
						&& property.getValue().toString().trim().length() > 50) 
				{
					Boolean flag = true;
					// The one exception: in the "SAP_PCo Metadata" set, a property with a PCo
					// metadata name has its trimmed value cut to the first 50 characters instead
					// of raising an error.
					if(ps.getName().equalsIgnoreCase("SAP_PCo Metadata"))
					{
						if (!StringUtil.isNullOrEmpty(property.getPcoMetaDataName()))
						{
							((CatalogObjectProperty)property).setValue(property.getValue().toString().trim().substring(0,50));;
							flag = false;
						}
					}
					
					if(flag)
					{ 
					throw new ETCValidationException(
							"XMSG_INVALID_PROPVAL_LENGTH", new String[] {
									property.getName(), ps.getName() });
					}
				}
			}

			for (Property p : grpproplist) {
				p.setSetid(psId);
			}
		}
	}

	private static void validateKpiAndDimForTag(Tag tag)
			throws ETCValidationException, SQLException {

		// A dimension with no KPI is an error only if the first dimension has a name or value;
		// blank placeholder rows are allowed.
		if (StringUtil.isNullOrEmpty(tag.getKpiPath())
				&& tag.getKpiDimensions().size() > 0) {
			ETCKpiDimension firstDim = tag.getKpiDimensions().get(0);
			if (!StringUtil.isNullOrEmpty(firstDim.getName())
					|| !StringUtil.isNullOrEmpty(firstDim.getValue())) {
				throw new ETCValidationException("XMSG_NO_KPI_SELECTED");
			}
		} else if (!StringUtil.isNullOrEmpty(tag.getKpiPath())) {

			// A tag that names a KPI must also have a category.
			if (StringUtil.isNullOrEmpty(tag.getCategoryName())) {
				throw new ETCValidationException("XMSG_CATEGORY_CANNOT_BLANK");
			}

			boolean isKpiExist = false;
			String kpiPath = tag.getKpiPath();
			try {
				
				isKpiExist = isTagKpiExisted(kpiPath);
				if (isKpiExist) {
					for (ETCKpiDimension dim : tag.getKpiDimensions()) {
						String dimensionName = dim.getName();
						String dimensionValue = dim.getValue();
						// A named dimension needs a value, and each dimension must exist on the
						// selected KPI.
						if (!(StringUtil.isNullOrEmpty(dimensionName))
								&& StringUtil.isNullOrEmpty(dimensionValue)) {
							throw new ETCValidationException("NO_VALUE_SPECIFIED");
						}

						boolean isKpiDimExist = false;
						isKpiDimExist = isImportedTagKpiDimensionExisited(
								dimensionName, kpiPath);

						if (!isKpiDimExist) {
							throw new ETCValidationException(
									"INVALID_SELECTED_DIMENSIONS", dimensionName);

						}
					}
				} else if (!isKpiExist) {
					throw new ETCValidationException("XMSG_TAG_KPI_NOT_EXIST");
				}
			} catch (SQLException e) {
				LOG.error(e);
			} catch (KPIMonitorRuntimeException e) {
				LOG.error(e);
			}
		}
	}

	private static void UpdateSyncForTag(Tag tag) throws ETCValidationException,
			SQLException, ServiceLocatorException {
		updateCategoryOOSForTag(tag);
		updatePropSetOOSForTag(tag);
	}
	/**
	 * Unlike validateCategoryAndPSForTag, this checks only that the category and sets exist,
	 * without assigning set ids or checking value lengths, and then records out-of-sync flags.
	 */
	private static void validateAndUpdateSyncForTag(Tag tag) throws ETCValidationException,
			SQLException, ServiceLocatorException {

		String categoryName = tag.getCategoryName();
		if (StringUtil.isNullOrEmpty(categoryName)) {
			tag.setCategoryId(-1l); // default
		}
		else {

		long categoryId = CategoryManager.getCategoryId(categoryName);
		if (categoryId == -1l) {
			throw new ETCValidationException("XMSG_CAT_DOESNT_EXIST",
					categoryName);
		}
		tag.setCategoryId(categoryId);		
	}
		List<? extends PropertySet> propsetforGrp = tag
				.getStandardPropSetList();
		List<PropertySet> propsetinDB = PropertySetDAO.getAllPropertySets();

		for (PropertySet ps : propsetforGrp) {

			// check property set existence on DB
			if (!propsetinDB.contains(ps)) {
				throw new ETCValidationException("XMSG_PS_DOESNT_EXIST",
						ps.getName());
			}
		}

		updateCategoryOOSForTag(tag);
		updatePropSetOOSForTag(tag);

	}

	private static void updateCategoryOOSForGroup(TagGroup group)
			throws SQLException {
		String categoryName = group.getTagGroupTypeName();
		long categoryId = group.getTagGroupTypeId();
		Category category = CategoryManager.getTagGroupTypeDetails(categoryName,
				categoryId);

		if (category != null) {
			List<PropertySet> propsetforcatinDB = category.getPropertySets();
			List<CatalogObjectPropertySet> propsetforGrp = group
					.getStandardPropSetList();

			for (PropertySet ps : propsetforcatinDB) {

				// check property set existence in object
				if (!propsetforGrp.contains(ps)) {
					group.setCategorySynchronized(false);
					updateTagGroupCategorySyncStatus(group);
					break;
				}

			}
		}
	}

	private static void updateCategoryOOSForTag(Tag tag) throws SQLException {

		String categoryName = tag.getCategoryName();
		long categoryId = tag.getCategoryId();
		Category category = CategoryManager.getTagGroupTypeDetails(categoryName,
				categoryId);
		if (category != null) {
			List<PropertySet> propsetforcatinDB = category.getPropertySets();
			List<CatalogObjectPropertySet> propsetforGrp = tag
					.getStandardPropSetList();

			for (PropertySet ps : propsetforcatinDB) {

				// check property set existence in object
				if (!propsetforGrp.contains(ps)) {
					tag.setCategorySynchronized(false);
					updateTagCategorySyncStatus(tag);
					break;
				}
			}
		}

	}

	private static void updatePropSetOOSForGroup(TagGroup group)
			throws SQLException,
		ETCValidationException {
		List<CatalogObjectPropertySet> propsetforGrp = group
				.getStandardPropSetList();
		List<PropertySet> propsetinDB = PropertySetDAO.getAllPropertySets();

		// Every property set in the database is checked against the group's set of the same name;
		// sets the group lacks are skipped.
		for (PropertySet ps : propsetinDB) {
			CatalogObjectPropertySet catPS = new CatalogObjectPropertySet(ps);
			long psId = catPS.getSetid();;
			List<? extends Property> proplist = PropertySetManager
					.getProperties(psId);
			CatalogObjectPropertySet psGrp = getPropertySet(propsetforGrp,
					catPS.getName());
		
			if (psGrp != null) {
				List<? extends Property> grpproplist = psGrp.getPropertiesList();
				// A set goes out of sync when a master property is missing from the group or has a
				// different type name; extra group properties do not count, and the first mismatch
				// ends the check for that set.
				for (Property p : proplist) {
					String propname = p.getName();
					Property prop = getProperty(grpproplist, propname);
					if (prop != null) {
						String datatypeDB = p.getType().getName();
						String datatypeGrp = prop.getType().getName();
						if (!datatypeDB.equalsIgnoreCase(datatypeGrp)) {
							catPS.setSynchronized(false);
							updateTagGroupSyncStatus(group.getId(), catPS);
							break;
						}
					} else {
						catPS.setSynchronized(false);
						updateTagGroupSyncStatus(group.getId(), catPS);
						break;
					}
				}
			}
		}
	}

}
