/*
 * Connects OData V2 requests to MDO-backed storage by resolving an entity set to its modelled
 * entity and MDO definition for the logged-in user. It packs the table name, key values and column
 * mappings into an MDODetails, which every read, write and delete path here builds first.
 * Related-entity reads join two such details through a navigation mapping, and inserts and updates
 * pass straight to OdataProcessorManager. Deletion gathers key data for the entity and,
 * recursively, for every entity depending on it through associations, then deletes them all in one
 * call. Mapped column names are qualified as table.column, and the delete recursion strips that
 * prefix to read rows returned by queries.
 */
package com.sap.xmii.odatamodeller.processor.impl;

import com.sap.lhcommon.util.StringUtil;
import com.sap.security.api.IUser;
import com.sap.security.api.UMFactory;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.mdo.core.MDOAttribute;
import com.sap.xmii.mdo.core.MDOManager;
import com.sap.xmii.mdo.core.RuntimeMDODefinition;
import com.sap.xmii.odatamodeller.core.EntityAssociation;
import com.sap.xmii.odatamodeller.core.EntityAssociationLinks;
import com.sap.xmii.odatamodeller.core.EntityColumnInfo;
import com.sap.xmii.odatamodeller.core.EntityDetail;
import com.sap.xmii.odatamodeller.core.OdataModellerManager;
import com.sap.xmii.odatamodeller.processor.core.FeedData;
import com.sap.xmii.odatamodeller.processor.core.MDODetails;
import com.sap.xmii.odatamodeller.processor.core.MDOKeyData;
import com.sap.xmii.odatamodeller.processor.core.OdataProcessorManager;
import com.sap.xmii.odatamodeller.processor.core.OdataV2CallBack;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.UMEManager;

import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.olingo.odata2.api.ODataCallback;
import org.apache.olingo.odata2.api.edm.EdmEntitySet;
import org.apache.olingo.odata2.api.edm.EdmEntityType;
import org.apache.olingo.odata2.api.edm.EdmException;
import org.apache.olingo.odata2.api.exception.ODataNotFoundException;

public class OdataV2DataProvider {

	/**
	 * Shared by all instances; the class keeps no other state, so callbacks that hold this
	 * provider see no per-request fields.
	 */
	private static Logger LOG = new Logger(OdataV2DataProvider.class, LogCategory.OLINGOODATA);

	/**
	 * Builds the MDO description of one entity set; keys are stored unchanged and may be null when
	 * the entity is only a join or delete target. Any failure, including a missing entity or
	 * logged-in user, is logged and rethrown.
	 */
	public MDODetails getMDODetails(String entityName, Map<String, Object> keys, String operationType)
			throws Exception {

		try {
			EntityDetail entityDetail = populateEntityDetails(entityName);

			if (entityDetail == null) {
				throw new ODataNotFoundException(ODataNotFoundException.ENTITY);
			}

			IUser iUsr = UMFactory.getLogonAuthenticator().getLoggedInUser();

			if (iUsr == null) {
				throw new IllegalStateException("No logged in user");
			}
			User user = new UMEManager().convert(iUsr);

			// Loading the definition needs the converted user, so the user check must come first.
			RuntimeMDODefinition mdoDefinition = getMDODefinition(entityDetail, user);

			// Write permission is checked only when operationType equals this exact string,
			// trailing space included, which is the value the delete path passes; "Read" skips the
			// check.
			if (StringUtil.equals("Write ", operationType)) {
				MDOManager.checkWritePermissions(mdoDefinition, user);
			}

			MDODetails mdoDetails = new MDODetails();

			List<MDOAttribute> mdoAttributes = mdoDefinition.getAttributes();
			Map<String, String> columnMapping = new HashMap<String, String>(mdoAttributes.size());
			Map<String, String> attributeMapping = new HashMap<String, String>(mdoAttributes.size());
			// Fills both maps in one pass: attribute name to mapped field, and mapped field back
			// to attribute name.
			mapMDOFields(mdoAttributes, columnMapping, attributeMapping);
			
			mdoDetails.setEntityId(entityDetail.getId());
			mdoDetails.setTableName(mdoDefinition.getDatabaseTableName());
			mdoDetails.setKeyValueMapping(keys);
			// The attribute-to-field map feeds the qualified entity column mapping, while the
			// reverse map is stored as the field mapping.
			mdoDetails.setColumnMapping(
					getColumnMapping(entityDetail, columnMapping, mdoDefinition.getDatabaseTableName()));
			mdoDetails.setFieldMapping(attributeMapping);
			mdoDetails.setEntityName(entityName);

			return mdoDetails;
		} catch (Exception e) {
			LOG.error("Error during entity population",e);
			throw e;
		}
	}

	/**
	 * This method creates the mapping between the respective entity's column
	 * name and the column name in the MDO table.
	 * 
	 *
	 * @param entityDetail
	 * @param mappedFields
	 * @param tableName
	 * @return
	 */
	private Map<String, String> getColumnMapping(EntityDetail entityDetail, Map<String, String> mappedFields,
			String tableName) {

		Map<String, EntityColumnInfo> columnInfo = entityDetail.getColumnsInfo();
		Map<String, String> mappedColumns = new HashMap<String, String>(columnInfo.size());
		for (Map.Entry<String, EntityColumnInfo> column : columnInfo.entrySet()) {
			EntityColumnInfo col = column.getValue();
			// Entity columns are matched to MDO attributes by name, e.g. column "Qty" whose
			// attribute maps to field QTY_COL in table T1 becomes "Qty" -> "T1.QTY_COL".
			mappedColumns.put(col.getName(), formColumnName(mappedFields.get(col.getName()), tableName));
		}
		return mappedColumns;
	}

	private String formColumnName(String columnName, String tableName) {
		return tableName + "." + columnName;
	}

	/**
	 * Fetches the entity details for the given entity set name.
	 * 
	 *
	 * @return
	 * @throws EdmException
	 * @throws Exception
	 */
	private EntityDetail populateEntityDetails(String entitySetName) throws EdmException, Exception {

		return OdataModellerManager.getEntityDetails(entitySetName);
	}

	private RuntimeMDODefinition getMDODefinition(EntityDetail entityDetail, User user) throws Exception {
		// The entity's reference object holds the numeric MDO id; a non-numeric value makes
		// parseLong throw NumberFormatException.
		RuntimeMDODefinition mdoDefinition = MDOManager.loadDefinition(Long.parseLong(entityDetail.getReferenceObject()),
				user);
		return mdoDefinition;
	}

	/**
	 * Extracts the attribute name and its respective mapped column name from
	 * MDO.
	 * 
	 *
	 * @param mdoAttributes
	 * @param columnMap
	 * @param fieldMap
	 */
	private void mapMDOFields(List<MDOAttribute> mdoAttributes, Map<String, String> columnMap,
			Map<String, String> fieldMap) {

		for (MDOAttribute mdoAttribute : mdoAttributes) {
			// A repeated attribute name or mapped field overwrites the earlier entry, so the last
			// attribute wins.
			columnMap.put(mdoAttribute.getName(), mdoAttribute.getMappedFieldName());
			fieldMap.put(mdoAttribute.getMappedFieldName(), mdoAttribute.getName());
		}
	}

	/**
	 * Loads the source entity with the request keys and the navigation target with no keys, links
	 * them by the navigation mapping, and reads every matching row. The list order, source then
	 * target, is what the MDO query receives.
	 */
	public List<Map<String, Object>> getRelatedData(Map<String, Object> keys, EdmEntitySet sourceEntity,
			EdmEntitySet navigationEntity) throws Exception {
		List<Map<String, Object>> dataList = new ArrayList<Map<String, Object>>();
		List<MDODetails> mdoDetailsList = new ArrayList<MDODetails>();
		MDODetails mdoDetails = getMDODetails(sourceEntity.getName(), keys, "Read");
		mdoDetailsList.add(mdoDetails);
		EntityDetail entityDetail = OdataModellerManager
				.getNavigationFromSourceToTarget(mdoDetails.getEntityName(), navigationEntity.getName());
		MDODetails navigationMDODetails = getMDODetails(navigationEntity.getName(), null, "Read");
		mdoDetails.setNavigationMapping(getNavigationMapping(entityDetail, mdoDetails, navigationMDODetails));
		mdoDetailsList.add(navigationMDODetails);

		// rowCount -1, no inline count, top Integer.MAX_VALUE and offset 0 ask for all rows
		// without paging; the returned count is ignored.
		getEntityData(mdoDetailsList, -1, false, Integer.MAX_VALUE, 0, dataList);

		return dataList;
	}

	/*
	 * Returns the data of the given MDOs
	 */
	public int getEntityData(List<MDODetails> mdoDetailsList, int rowCount, boolean isInlineCount, int top, int offset,
			List<Map<String, Object>> dataList) throws Exception {
		return OdataProcessorManager.getMDOData(mdoDetailsList, rowCount, isInlineCount, top, offset, dataList);

	}

	/*
	 * Provides the navigation mapping for the navigation properties between 2
	 * entities
	 */
	public Map<String, String> getNavigationMapping(EntityDetail entityDetail, MDODetails mdoDetails,
			MDODetails navigationMDODetails) {

		Map<String, String> mdoColumnMapping = mdoDetails.getColumnMapping();
		Map<String, String> navigateTableColumnMapping = navigationMDODetails.getColumnMapping();
		Map<String, String> processedMapping = new HashMap<String, String>();

		if (entityDetail != null) {
			List<EntityAssociation> associations = entityDetail.getAssociations();

			for (EntityAssociation association : associations) {

				for (EntityAssociationLinks link : association.getAssociationlinks()) {

					processedMapping.put(mdoColumnMapping.get(link.getFromColumnName()),
							navigateTableColumnMapping.get(link.getToColumnName()));
				}

			}
		}

		return processedMapping;
	}

	/**
	 * Returns null, not an empty map, when the type has no navigation properties. Otherwise each
	 * navigation name is bound to one shared callback that calls back into this provider.
	 */
	public Map<String, ODataCallback> createCallBacks(URI serviceRoot, EdmEntityType edmEntityType)
			throws EdmException {
		List<String> navigationPropntyNames = edmEntityType.getNavigationPropertyNames();
		if (navigationPropntyNames.isEmpty()) {
			return null;
		}
		Map<String, ODataCallback> callbacks = new HashMap<String, ODataCallback>(navigationPropntyNames.size());
		OdataV2CallBack callBack = new OdataV2CallBack(serviceRoot, this);
		for (String navigationName : navigationPropntyNames) {
			callbacks.put(navigationName, callBack);
		}
		return callbacks;
	}

	public void insertEntityData(Map<String, FeedData> tableNameEntryMap) throws Exception {
		OdataProcessorManager.insertMDOData(tableNameEntryMap);
	}

	public void updateEntityData(MDODetails mdoDetails, Map<String, Object> columnValuesToUpdate, boolean merge)
			throws Exception {
		OdataProcessorManager.updateEntityData(mdoDetails, columnValuesToUpdate, merge);
	}

	/**
	 * Collects key data for the entity and, recursively, for all dependents into mdoDetailsMap,
	 * then deletes everything the map holds. Every entity is loaded with a write check, so missing
	 * permission on any dependent aborts before deletion.
	 */
	public void getAssociationTobeDeleted(String entityName, Map<String, Object> keyMap,
			Map<String, MDOKeyData> mdoDetailsMap) throws Exception {

		MDODetails mdoDetailsAdded = getMDODetails(entityName, keyMap, "Write ");
		Map<String, Object> mapOfKeyValue = mdoDetailsAdded.getKeyValueMapping();
		MDOKeyData mdoKeyData = new MDOKeyData();
		mdoKeyData.addKeyValue(mapOfKeyValue);
		mdoKeyData.setTableName(mdoDetailsAdded.getTableName());
		mdoKeyData.setColumnNameMapping(mdoDetailsAdded.getColumnMapping());
		// The root entity's keys are stored before any association entries are added.
		mdoDetailsMap.put("", mdoKeyData);

		List<EntityAssociation> dependentAssociations = OdataModellerManager
				.getDependentAssociations(mdoDetailsAdded.getEntityId());

		if (dependentAssociations != null && !dependentAssociations.isEmpty()) {

			for (EntityAssociation association : dependentAssociations) {
				Map<String, Object> newKeyMap = new HashMap<String, Object>();
				MDODetails mdoDetailsTo = getMDODetails(association.getToEntityName(), null, "Write ");
				for (EntityAssociationLinks link : association.getAssociationlinks()) {
					// First-level dependents take their keys straight from the request keys: each
					// link copies the value of the source column into the target column name.
					newKeyMap.put(link.getToColumnName(), mapOfKeyValue.get(link.getFromColumnName()));
				}
				mdoKeyData = new MDOKeyData();
				mdoKeyData.addKeyValue(newKeyMap);
				mdoKeyData.setTableName(mdoDetailsTo.getTableName());
				mdoKeyData.setColumnNameMapping(mdoDetailsTo.getColumnMapping());
				mdoDetailsMap.put(association.getAssociationName(), mdoKeyData);
				// Recursion starts from this association's key data to reach deeper dependents.
				getDependentAssociations(mdoDetailsTo, mdoDetailsMap, mdoKeyData);
			}
		}

		OdataProcessorManager.deleteDataFromMDO(mdoDetailsMap);

	}

	/**
	 * Finds rows of the parent table matching each parent key, then derives child keys from those
	 * rows for every dependent association and recurses with one row's key at a time. Entries for
	 * the same association name accumulate keys across rows and levels in the shared map.
	 */
	private void getDependentAssociations(MDODetails mdoDetails, Map<String, MDOKeyData> mdoDetailsMap,
			MDOKeyData mdoDetail) throws Exception {
		List<EntityAssociation> dependentAssociations = OdataModellerManager
				.getDependentAssociations(mdoDetails.getEntityId());
		if (dependentAssociations != null && !dependentAssociations.isEmpty()) {
			MDOKeyData mdoKeyData = null;
			Map<String, String> fromColumnMapping = mdoDetail.getColumnNameMapping();
			// Iterates over a snapshot of the key list, so keys added to this same object later in
			// the recursion are not visited by this loop.
			List<Map<String, Object>> listofKeyValue = new ArrayList<Map<String, Object>>(mdoDetail.getKeyValueList());
			for (Map<String, Object> fromColumnKeyValue : listofKeyValue) {

				List<Map<String, Object>> dependentTableKeyValue = OdataProcessorManager
						.getDependentAssociations(mdoDetail.getTableName(), fromColumnKeyValue,
								mdoDetail.getColumnNameMapping());
				for (Map<String, Object> row : dependentTableKeyValue) {
					for (EntityAssociation association : dependentAssociations) {
						Map<String, Object> newKeyMap = new HashMap<String, Object>();
						MDODetails mdoDetailsTo = getMDODetails(association.getToEntityName(), null, "Write ");
						// Reuses an existing entry so rows reached through several parents add to
						// one key list per association.
						if (!mdoDetailsMap.containsKey(association.getAssociationName())) {
							mdoKeyData = new MDOKeyData();
							mdoKeyData.setTableName(mdoDetailsTo.getTableName());
							mdoKeyData.setColumnNameMapping(mdoDetailsTo.getColumnMapping());
							mdoDetailsMap.put(association.getAssociationName(), mdoKeyData);
						} else {
							mdoKeyData = mdoDetailsMap.get(association.getAssociationName());
						}
						for (EntityAssociationLinks link : association.getAssociationlinks()) {
							// The mapping holds "TABLE.COL", but query rows are read by the bare
							// column name, so the prefix is stripped.
							String columnName = removeTableName(fromColumnMapping.get(link.getFromColumnName()));
							newKeyMap.put(link.getToColumnName(), row.get(columnName));
						}
						mdoKeyData.addKeyValue(newKeyMap);
						// The child carries only this row's key, so the next level queries the
						// dependent table just for it.
						MDOKeyData childKeyData = new MDOKeyData();
						childKeyData.addKeyValue(newKeyMap);
						childKeyData.setTableName(mdoDetailsTo.getTableName());
						childKeyData.setColumnNameMapping(mdoDetailsTo.getColumnMapping());
						getDependentAssociations(mdoDetailsTo, mdoDetailsMap, childKeyData);
					}
				}

			}
		}
	}

	private static String removeTableName(String columnWithTableName) {

		// Drops everything up to and including the first dot, e.g. "T1.QTY_COL" becomes "QTY_COL".
		// With no dot, indexOf returns -1 and the whole string is kept.
		return columnWithTableName.substring(columnWithTableName.indexOf(".") + 1, columnWithTableName.length());

	}

}
