/*
 * Turns one column description into a flat JSON object for Gson. The object holds the name, the
 * resolved type name, nullability, the key flag, a create flag that is always false, and an
 * inverted key flag.
 */
package com.sap.xmii.odatamodeller.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.sap.lhcommon.common.VariantDataTypes;
import com.sap.lhcommon.exceptions.DataConversionException;
import com.sap.xmii.odatamodeller.core.EntityColumnInfo;
import com.sap.xmii.servlet.MIIOdataModeller;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.lang.reflect.Type;

public class JSONColumnInfoSerializer implements JsonSerializer<EntityColumnInfo>{
	private static Logger LOGGER = new Logger(MIIOdataModeller.class,
			LogCategory.OLINGOODATA);
	@Override
	public JsonElement serialize(EntityColumnInfo columnInfo, Type type, JsonSerializationContext context) {
		JsonObject jsonObject = new JsonObject();
		String dataType;
		try {
			// The SQL type code is resolved before any property is added. If it cannot be
			// converted, nothing has been written yet, so the caught exception leads to an empty
			// object being returned.
			dataType = VariantDataTypes.getTypeFromSqlType(columnInfo.getSqlType()).getName();
			jsonObject.addProperty("name", columnInfo.getName());
			jsonObject.addProperty("javaType", dataType);
			jsonObject.addProperty("isNull", columnInfo.isNull());
			jsonObject.addProperty("isKey", columnInfo.isKey());
			jsonObject.addProperty("isCreate", false);
			// "key" carries the inverse of isKey
			jsonObject.addProperty("key", !columnInfo.isKey());
		} catch (DataConversionException e) {
			LOGGER.error("Error while serializing Column info data",e);
		}
		
		return jsonObject;
	}

}
