/*
 * Turns a JSON object into an MIIRow whose results array holds one MIIProperty per member, in
 * member order. A JSON null stays null, and any other value is read with getAsString.
 */
package com.sap.hana.mii.client;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class MIIRowDeserializer implements JsonDeserializer<MIIRow> {

    @Override
	public MIIRow deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
    	MIIRow row = null;
    	// Input that is not an object, such as an array, a primitive or a JSON null, is not read,
    	// and the method returns a null row.
    	if(json.isJsonObject()) {
    		JsonObject obj = (JsonObject)json;
    		Set<Map.Entry<String, JsonElement>> entrySet = obj.entrySet();
    		Iterator<Map.Entry<String, JsonElement>> iter = entrySet.iterator();
    		// The array is sized to the member count, so col stays below its length.
    		row = new MIIRow(entrySet.size());
    		int col = 0;
    		while(iter.hasNext()) {
    			Map.Entry<String, JsonElement> e = iter.next();
    			String key = e.getKey();
    			// A nested object has no string form, so getAsString throws here for such a
    			// member.
    			MIIProperty prop = new MIIProperty(key, e.getValue().isJsonNull() ? null : e.getValue().getAsString());
    			row.results[col++] = prop;
    		}
    	}
    	return row;
    }
}
