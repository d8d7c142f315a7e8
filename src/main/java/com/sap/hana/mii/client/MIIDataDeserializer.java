/*
 * Turns one JSON data object from an MII query response into an MIIRow for the context's current
 * tag; MIIClient uses it when not in parallel mode. Virtual columns from the shared MIIContext
 * fill the first slots, then each JSON field except "__metadata" follows in entry order, its key
 * rewritten by the name mappings and cut after the first underscore.
 */
package com.sap.hana.mii.client;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.sap.hana.mii.protocol.handler.MIIConfig.Column;
import com.sap.hana.mii.protocol.handler.MIIContext;
import com.sap.hana.mii.protocol.handler.MIINameMapping;
import com.sap.xmii.system.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

/**
 * Custom deserializer class to parse MII JSON data string 
 *
 * A generic data row looks like this:
 * { "__metadata": { "type": "row" }, "0_TAG1": "Zumsel", "1_TAG1": "Zumsel", "2_TAG1": "Zumsel" }
 * 
 */
public class MIIDataDeserializer implements JsonDeserializer<MIIRow> {
	private static final Logger LOG_LOC = new Logger(MIIDataDeserializer.class);
	
	MIIContext context;
	ArrayList<MIINameMapping> nameMappings;

	public MIIDataDeserializer(MIIContext context) {
		this.context = context;
		nameMappings = context.getNameMappings();
	}

	public MIIRow deserialize(JsonElement json, Type typeOfT,
			JsonDeserializationContext context) throws JsonParseException {

		// Input that is not a JSON object yields a null row.
		MIIRow row = null;
		if (json.isJsonObject()) {
			JsonObject obj = (JsonObject) json;
			Set<Entry<String, JsonElement>> entrySet = obj.entrySet();
			Iterator<Entry<String, JsonElement>> iter = entrySet.iterator();
			
			//create the virtual Columns
			Collection<Column> vcols = this.context.getVirtualColumns();

			// Sized for every entry plus virtual columns; when "__metadata" is present and
			// skipped, the last slot stays null.
			row = new MIIRow(entrySet.size() + vcols.size());
			int col = 0;

			// First set all "virtual columns" into the row
			Iterator<Column> vcIter = vcols.iterator();
			while (vcIter.hasNext()) {
				Column vc = vcIter.next();

				// populate TagName
				if (vc.name.equals("TagName")) {
					// The "TagName" virtual column takes the current tag name; any other takes the
					// context value stored under its name.
					row.results[col++] = new MIIProperty(vc.name,
							this.context.getCurrentTagName());
				} else {
					row.results[col++] = new MIIProperty(vc.name,
							this.context.getValue(vc.name));
				}
			}

			while (iter.hasNext()) {
				Entry<String, JsonElement> e = iter.next();
				String key = e.getKey();

				if (key.equals("__metadata")) {
					continue;
				}

				Iterator<MIINameMapping> mappingIter = nameMappings.iterator();
				while (mappingIter.hasNext()) {
					MIINameMapping mapping = mappingIter.next();
					// replaceAll reads the search text as a regex, and mappings apply in list
					// order, each to the previous result.
					key = key.replaceAll(mapping.search, mapping.replace);
				}
				// A JSON null stays a Java null instead of the string "null".
				String value = e.getValue().isJsonNull() ? null : e.getValue().getAsString();
				if (LOG_LOC.isDebugEnabled()) LOG_LOC.debug("col name mapping (data): " + e.getKey()+ " : "+key+" .. value .. "+value);
				// Example: "0_TAG1" becomes "TAG1"; a key without "_" gives indexOf -1, so
				// substring(0) keeps it whole.
				key = key.substring(key.indexOf("_") + 1);

				MIIProperty prop = null;

				prop = new MIIProperty(key, value);
				row.results[col++] = prop;
			}
		}
		return row;
	}
}
