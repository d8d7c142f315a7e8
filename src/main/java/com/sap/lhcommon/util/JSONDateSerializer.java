package com.sap.lhcommon.util;

import java.lang.reflect.Type;
import java.util.Date;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

/**
 * Writes a Date for Gson in the JSON date form that .NET and UI5 read: "/Date(milliseconds)/".
 */
public class JSONDateSerializer implements JsonSerializer<Date>
{
    public JsonElement serialize(Date date, Type type, JsonSerializationContext context)
    {
        return new JsonPrimitive("/Date(" + date.getTime() + ")/");
    }
}
