/*
 * Writes an MIIRow back as a flat JSON object, with each property as a string member. A null value
 * becomes a JSON null, and a repeated name keeps only its last value.
 */
package com.sap.hana.mii.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

public class MIIRowSerializer implements JsonSerializer<MIIRow> {

    @Override
	public JsonElement serialize(MIIRow src, Type typeOfSrc, JsonSerializationContext context) {
    	MIIProperty[] row = src.results;
    	JsonObject obj = new JsonObject();
    	JsonElement ret = obj;
    	for(MIIProperty prop : row) {
    		obj.addProperty(prop.name, prop.value);
    	}
    	return ret;
    }
}
