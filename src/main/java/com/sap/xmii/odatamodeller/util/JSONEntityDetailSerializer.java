/*
 * Converts an EntityDetail into a Gson JsonObject: plain properties first, then the creation time
 * as text, then a columnList array and an associations array. Each column is delegated to a
 * JSONColumnInfoSerializer. Each association carries a navigations array of column links whose SQL
 * types are resolved to Java type names. The columnList and associations keys are left out when
 * their source is null or empty, while every association gets a navigations key, even an empty
 * one.
 */
package com.sap.xmii.odatamodeller.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.odatamodeller.core.EntityAssociation;
import com.sap.xmii.odatamodeller.core.EntityAssociationLinks;
import com.sap.xmii.odatamodeller.core.EntityColumnInfo;
import com.sap.xmii.odatamodeller.core.EntityDetail;
import com.sap.xmii.servlet.MIIOdataModeller;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class JSONEntityDetailSerializer implements JsonSerializer<EntityDetail>{
	/**
	 * Used only to log SQL type lookups that fail while building navigation links.
	 */
	private static Logger LOGGER = new Logger(MIIOdataModeller.class,
			LogCategory.OLINGOODATA);
	/**
	 * One column serializer per instance, reused for every column of every entity.
	 */
	private JsonSerializer<EntityColumnInfo> columnInfoSerializer = new JSONColumnInfoSerializer();

	@Override
	public JsonElement serialize(EntityDetail entityDetail, Type type, JsonSerializationContext context) {
		// Built per call because SimpleDateFormat keeps mutable state; HH gives a 24-hour clock,
		// so half past two in the afternoon renders as 14:30:00.
		SimpleDateFormat formatter  = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		JsonObject jsonObject = new JsonObject();
		jsonObject.addProperty("id", entityDetail.getId());
		jsonObject.addProperty("entityName", entityDetail.getEntityName());
		jsonObject.addProperty("filePath", entityDetail.getFilePath());
		jsonObject.addProperty("referenceObject", entityDetail.getReferenceObject());
		jsonObject.addProperty("createdBy", entityDetail.getCreatedBy());
		// The key is omitted entirely rather than written as null when no creation date is set.
		if(entityDetail.getCreatedDate() != null){
			Date date  = entityDetail.getCreatedDate().getTime();
			jsonObject.add("createdDate", new JsonPrimitive(formatter.format(date)));
		}
		populateColumnsArray(entityDetail, jsonObject, context);
		populateAssociationsArray(entityDetail, jsonObject);
		return jsonObject;
	}

	private void populateAssociationsArray(EntityDetail entityDetail, JsonObject jsonObject) {
		List<EntityAssociation> associations = entityDetail.getAssociations();
		if(associations != null && associations.size() >0){
			JsonArray jsonArray = new JsonArray();
			for(EntityAssociation info : associations){
				JsonObject object = new JsonObject();
				object.addProperty("associationName", info.getAssociationName());
				// relationType below is optional and its key is skipped when null.
				object.addProperty("multiplicity", info.getMultiplicity().getName());
				object.addProperty("navigationName", info.getNavigationName());
				object.addProperty("toEntityName", info.getToEntityName());
				if(info.getRelationType() != null){
					object.addProperty("relationType", info.getRelationType().getName());
				}
				populateNavigationsArray(info, object);
				jsonArray.add(object);
			}
			jsonObject.add("associations", jsonArray);
		}
	}

	private void populateNavigationsArray(EntityAssociation info, JsonObject object) {
		JsonArray navArray = new JsonArray();
		// Each link is added even if type lookup fails, so navigations keeps one entry per link.
		for(EntityAssociationLinks link : info.getAssociationlinks()){
			JsonObject linkObject = new JsonObject();
			linkObject.addProperty("fromColumnName", link.getFromColumnName());
			linkObject.addProperty("toColumnName", link.getToColumnName());
			// If the from-type lookup throws, neither type key is written; if only the to-type
			// lookup throws, fromColJavaType is kept.
			try {
				linkObject.addProperty("fromColJavaType", VariantDataTypes.getTypeFromSqlType(link.getFromColType()).getName());
				linkObject.addProperty("toColJavaType", VariantDataTypes.getTypeFromSqlType(link.getToColType()).getName());
			} catch (DataConversionException ex) {
				LOGGER.error("Error while getting sql datatype for column",ex);
			}
			navArray.add(linkObject);
		}
		object.add("navigations", navArray);
	}

	private void populateColumnsArray(EntityDetail entityDetail, JsonObject jsonObject, JsonSerializationContext context) {
		Map<String, EntityColumnInfo> columnInfo = entityDetail.getColumnsInfo();
		if(columnInfo != null && columnInfo.size() >0 ){
			// Array order follows the iteration order of the map returned by getColumnsInfo.
			List<EntityColumnInfo> columnList = new ArrayList(columnInfo.values());
			JsonArray jsonArray = new JsonArray();
			for(EntityColumnInfo info : columnList){
				// The outer context is passed on so the column serializer can delegate nested
				// values back to Gson.
				jsonArray.add(columnInfoSerializer.serialize(info, EntityColumnInfo.class,context));
			}
			jsonObject.add("columnList", jsonArray);
		}
		
	}
	
}
