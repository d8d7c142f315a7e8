package com.sap.lhcommon.util;

import java.lang.reflect.Type;
import java.util.Date;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

/**
 * Reads a Date for Gson from the JSON date form "/Date(milliseconds)/" (an offset such as
 * "/Date(1300000000000+0100)/" may follow the milliseconds, which alone fix the instant), or from a
 * plain number of milliseconds.
 */
public class JSONDateDeserializer implements JsonDeserializer<Date>
{
    public Date deserialize(JsonElement json, Type type, JsonDeserializationContext context)
    {
        String text = json.getAsString().trim();
        if (text.startsWith("/Date(") && text.endsWith(")/"))
        {
            text = text.substring(6, text.length() - 2);
            int sign = Math.max(text.lastIndexOf('+'), text.lastIndexOf('-'));
            if (sign > 0)
            {
                text = text.substring(0, sign);
            }
        }
        try
        {
            return new Date(Long.parseLong(text));
        }
        catch (NumberFormatException e)
        {
            throw new JsonParseException("Invalid JSON date: " + json, e);
        }
    }
}
