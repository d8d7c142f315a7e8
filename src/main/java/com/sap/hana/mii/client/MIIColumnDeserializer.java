/*
 * Builds an MIIColumn from one JSON column object by matching each known key and copying its value
 * into the matching field. MIIClient.runPCoQueryByMode registers it with Gson for MIIColumn.
 */
package com.sap.hana.mii.client;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.sql.Types;
import java.util.Iterator;
import java.util.Map.Entry;
import java.util.Set;

/**
 * 
 * This class used to deserialize MIIColumn from JSON.
 * 
 */
public class MIIColumnDeserializer implements JsonDeserializer<MIIColumn> {
    public MIIColumn deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        
        MIIColumn column = new MIIColumn();
        // An array or primitive element gives an empty column rather than an error.
        if (json.isJsonObject()){
            JsonObject obj = (JsonObject) json;
            Set<Entry<String,JsonElement>> entrySet = obj.entrySet();
            Iterator<Entry<String, JsonElement>> iter = entrySet.iterator();
            while( iter.hasNext() ){
                Entry<String, JsonElement> e = iter.next();
                String key = e.getKey();
                // Keys are matched case-sensitively. Unknown keys, Length among them, are ignored.
                // The getAs calls throw if a value is JSON null or cannot be converted.
                if (key.equals("Name")){
                    String value = e.getValue().getAsString();
                    column.Name = value; 
                }else if (key.equals("Description")){
                    column.Description = e.getValue().getAsString();
                }else if (key.equals("MinRange")){
                    column.MinRange= e.getValue().getAsFloat();
                }else if (key.equals("MaxRange")){
                    column.MaxRange= e.getValue().getAsFloat();
                }else if (key.equals("SQLDataType")){
                    column.SQLDataType= e.getValue().getAsInt();
                    // Codes 0 and 1 both become Types.VARCHAR (12). For example, 1, which is
                    // Types.CHAR, is read as VARCHAR, while 4 (INTEGER) passes through unchanged.
                    if(column.SQLDataType == 0){//map type 0 to varchar
                    	column.SQLDataType = Types.VARCHAR;
                    }
                    if(column.SQLDataType == 1){//map type 1 to varchar
                    	column.SQLDataType = Types.VARCHAR;
                    }
                }else if (key.equals("SourceColumn")){
                	column.SourceColumn = e.getValue().getAsString();
                }
            }
            
        }//end if
        return column;
    }
}
