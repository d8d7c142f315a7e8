/*
 * Rebuilds an entity definition from the same JSON shape that the matching serializer writes.
 * deserialize reads the header fields, then populateColumnInfo and populateAssociationsInfo fill
 * the column map and the association list from the same object. Column type names are turned back
 * into SQL type codes by getSQLType. An element that is not an object yields an empty EntityDetail
 * rather than an error.
 */
package com.sap.xmii.odatamodeller.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.xmii.odatamodeller.core.EntityAssociation;
import com.sap.xmii.odatamodeller.core.EntityAssociationLinks;
import com.sap.xmii.odatamodeller.core.EntityColumnInfo;
import com.sap.xmii.odatamodeller.core.EntityDetail;
import com.sap.xmii.odatamodeller.core.MultiplicityTypes;
import com.sap.xmii.odatamodeller.core.RelationTypes;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class JSONEntityDetailDeSerializer implements JsonDeserializer<EntityDetail> {
	private static Logger LOGGER = new Logger(JSONEntityDetailDeSerializer.class, LogCategory.OLINGOODATA);
	@Override
	public EntityDetail deserialize(JsonElement element, Type type, JsonDeserializationContext context)
			throws JsonParseException {
		EntityDetail entityDetail = new EntityDetail();
		if (element.isJsonObject()) {
			JsonObject obj = element.getAsJsonObject();
			// entityName and createdBy are read without a has() check, so both must be present; if
			// either is missing, get() returns null and the call fails.
			entityDetail.setEntityName(obj.get("entityName").getAsString());
			entityDetail.setCreatedBy(obj.get("createdBy").getAsString());
			if (obj.has("filePath")) {
				entityDetail.setFilePath(obj.get("filePath").getAsString());
			}
			if(obj.has("id")){
				entityDetail.setId(obj.get("id").getAsLong());
			}
			
			if (obj.has("dataServer")) {
				entityDetail.setDataServer(obj.get("dataServer").getAsString());
			}
			else{
				// When dataServer is absent, the entity falls back to a fixed default server name.
				entityDetail.setDataServer("MDOConnector");
			}
			populateColumnInfo(entityDetail, obj);
			populateAssociationsInfo(entityDetail, obj);
		}
		
		return entityDetail;
	}

	private void populateAssociationsInfo(EntityDetail entityDetail, JsonObject obj) {
		if(obj.has("associations")){
			List<EntityAssociation> associations = new ArrayList();
			JsonArray associationsArray = obj.get("associations").getAsJsonArray();
			int j = associationsArray.size();
			for (int i = 0; i < j; i++) {
				// Each array entry must be an object, or the cast fails. Unlike the column fields,
				// every association field and the navigations array are read without a has() check
				// and must be present.
				JsonObject associationObject = (JsonObject)associationsArray.get(i);
				JsonArray navigationArray = associationObject.get("navigations").getAsJsonArray();
				EntityAssociation association = new EntityAssociation();
				association.setAssociationName(associationObject.get("associationName").getAsString());
				association.setNavigationName(associationObject.get("navigationName").getAsString());
				association.setMultiplicity(MultiplicityTypes.getMultiplicityForName(associationObject.get("multiplicity").getAsString()));
				association.setToEntityName(associationObject.get("toEntityName").getAsString());
				association.setRelationType(RelationTypes.getRelationTypeForName(associationObject.get("relationType").getAsString()));
				// Each navigation entry becomes one from/to column pair. An empty navigations
				// array gives an association with an empty link list.
				List<EntityAssociationLinks> links = new ArrayList();
				int l = navigationArray.size();
				for(int k = 0; k < l; k++){
					JsonObject navigationObject = (JsonObject)navigationArray.get(k);
					EntityAssociationLinks link = new EntityAssociationLinks();
					link.setFromColumnName(navigationObject.get("fromColumnName").getAsString());
					link.setToColumnName(navigationObject.get("toColumnName").getAsString());
					links.add(link);
				}
				association.setAssociationlinks(links);
				associations.add(association);
			}
			entityDetail.setAssociations(associations);
		}
	}

	private void populateColumnInfo(EntityDetail entityDetail, JsonObject obj) {
		// The TreeMap is keyed by column name, so columns come out sorted by name. A later column
		// with the same name replaces an earlier one, and columns without a name all share one
		// key, so only the last of them survives.
		Map<String, EntityColumnInfo> columnList = new TreeMap<>();
		if (obj.has("columnList")) {
			JsonArray columnArray = obj.get("columnList").getAsJsonArray();
			int j = columnArray.size();
			for (int i = 0; i < j; i++) {
				JsonObject column = (JsonObject) columnArray.get(i);
				EntityColumnInfo info = new EntityColumnInfo();
				info.setName(column.has("name") ? column.get("name").getAsString() : "");
				info.setNull(column.has("isNull") ? column.get("isNull").getAsString() : "");
				// isKey is taken from the element's JSON text rather than getAsString. A boolean
				// true therefore becomes "true", while a JSON string value keeps its quote marks.
				info.setKey(column.has("isKey") ? column.get("isKey").toString() : "");
				String sqlType = column.has("javaType") ? column.get("javaType").getAsString() : "";
				info.setSqlType(getSQLType(sqlType));
				columnList.put(info.getName(), info);
			}
		}
		// The map is set even when columnList is absent, so an object input always gets a
		// non-null, possibly empty, column map.
		entityDetail.setColumnsInfo(columnList);
	}

	/**
	 * Maps a type name back to its SQL type code by resolving the name with getTypeFromName and
	 * returning that type's getSqlType. Any exception from the lookup is logged, and 0 is returned
	 * instead.
	 */
	private int getSQLType(String sqlType) {
		try {
			VariantDataTypes dataType = VariantDataTypes.getTypeFromName(sqlType);
			return dataType.getSqlType();
		} catch (Exception ex) {
			LOGGER.error("Error occured during sqlType convertsion", ex);
		}
		return 0;
		
	}

}
