/*
 * Lists a runtime MDO definition's attributes as a columnList array. Each entry uses the same
 * name, javaType, isKey and isNull keys as the column serializer. A null definition or an empty
 * attribute list yields an empty object.
 */
package com.sap.xmii.odatamodeller.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.sap.xmii.mdo.core.MDOAttribute;
import com.sap.xmii.mdo.core.RuntimeMDODefinition;

import java.lang.reflect.Type;
import java.util.List;

public class JSONMDOAttributeSerializer implements JsonSerializer<RuntimeMDODefinition> {

	@Override
	public JsonElement serialize(RuntimeMDODefinition defn, Type type, JsonSerializationContext context) {
		JsonObject jsonObject = new JsonObject();
		if (defn != null) {
			List<MDOAttribute> attributs = defn.getAttributes();
			if (attributs != null && attributs.size() > 0) {
				JsonArray jsonArray = new JsonArray();
				for (MDOAttribute info : attributs) {
					JsonObject infoObj = new JsonObject();
					infoObj.addProperty("name", info.getName());
					infoObj.addProperty("javaType", info.getType().getName());
					infoObj.addProperty("isKey", info.isKey());
					// isNull is derived as the negation of isKey, so key attributes are reported
					// as non-nullable and all others as nullable.
					infoObj.addProperty("isNull", !info.isKey());
					jsonArray.add(infoObj);
				}
				jsonObject.add("columnList", jsonArray);
			}
		}
		return jsonObject;
	}

}
