package com.sap.xmii.servlet.cecatalog;

import com.google.gson.JsonObject;

/**
 * One kind of content that can be created in the composition environment: a template type, or
 * one of the MDO and KPI kinds, with its id, name, kind ("Display", "Query", "MDO", "KPI") and
 * file extension.
 */
public class ContentType
{
    private long id;
    private String name;
    private String type;
    private String extn;

    public void setId(long id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public void setType(String type)
    {
        this.type = type;
    }

    public void setExtn(String extn)
    {
        this.extn = extn;
    }

    /**
     * The content type as a JSON object with the members id, name, type and extn; text is
     * escaped, and a missing text is written as null.
     */
    public String toJSON()
    {
        JsonObject json = new JsonObject();
        json.addProperty("id", Long.valueOf(id));
        json.addProperty("name", name);
        json.addProperty("type", type);
        json.addProperty("extn", extn);
        return json.toString();
    }
}
