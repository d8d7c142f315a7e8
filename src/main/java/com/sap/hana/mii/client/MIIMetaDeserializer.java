/*
 * Gson deserializer that builds an MIIColumn from one JSON column object, renaming the column
 * through the configured name mappings and normalising some SQL type codes. Unhandled keys,
 * including __metadata, are ignored, and a non-object element yields an empty MIIColumn.
 */
package com.sap.hana.mii.client;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sap.hana.mii.protocol.handler.MIINameMapping;
import com.sap.xmii.system.Logger;

import java.lang.reflect.Type;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MIIMetaDeserializer implements JsonDeserializer<MIIColumn> {
	private static final Logger LOG_LOC = new Logger(
			MIIMetaDeserializer.class);

	/**
	 * Applied to every Name value; must not be null when a column carries a Name key.
	 */
	ArrayList<MIINameMapping> nameMappings;
	
	public MIIMetaDeserializer(ArrayList<MIINameMapping> nameMappings) {
		this.nameMappings = nameMappings;
	}
	
	@Override
	public MIIColumn deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {
		MIIColumn column = new MIIColumn(); 
		if (json.isJsonObject()) {
			JsonObject obj = (JsonObject) json;
			Set<Map.Entry<String, JsonElement>> entrySet = obj.entrySet();
			Iterator<Map.Entry<String, JsonElement>> iter = entrySet.iterator();
			while (iter.hasNext()) {
				Map.Entry<String, JsonElement> e = iter.next();
				String key = e.getKey();
				if (key.equals("__metadata")) {
					continue;
				} else if (key.equals("Name")) {
					String value = e.getValue().getAsString();
					// Mappings run in list order with replaceAll, so search is a regular
					// expression and each mapping sees the output of the ones before it; a mapping
					// from a space to an underscore turns Batch No into Batch_No.
					Iterator<MIINameMapping> mappingIter = nameMappings.iterator();
	                while(mappingIter.hasNext()) {
	                	MIINameMapping mapping = mappingIter.next();
	                	value = value.replaceAll(mapping.search, mapping.replace);
	                }
	                if(LOG_LOC.isDebugEnabled()) {
	                	LOG_LOC.debug("col name mapping (meta): " + e.getValue().getAsString() + " : " + value);
	                }
	                column.Name = value;
				} else if (key.equals("Description")) {
					column.Description = e.getValue().getAsString();
				} else if (key.equals("MinRange")) {
					// Range and type values must be numbers or numeric strings, since getAsInt
					// throws otherwise.
					column.MinRange = e.getValue().getAsInt();
				} else if (key.equals("MaxRange")) {
					column.MaxRange = e.getValue().getAsInt();
				} else if (key.equals("SQLDataType")) {
					column.SQLDataType = e.getValue().getAsInt();
					
					// SQL types 0 and 1 are treated as VARCHAR
					if(column.SQLDataType == 0) column.SQLDataType = Types.VARCHAR; 
					// In java.sql.Types, 0 is NULL and 1 is CHAR.
					if(column.SQLDataType == 1) column.SQLDataType = Types.VARCHAR;
					
				} else if (key.equals("SourceColumn")) {
					column.SourceColumn = e.getValue().getAsString();
				}
			}
		}
		return column;
	}
}
