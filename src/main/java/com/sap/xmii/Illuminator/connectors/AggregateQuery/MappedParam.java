/*
 * Holds one resolved mapping: a source name and value, the target property name, and the alias of
 * the template it applies to, or "*" for every template as Resolver reads it.
 */
package com.sap.xmii.Illuminator.connectors.AggregateQuery;

import java.util.Locale;

public class MappedParam
{
    private String sName;
    private String sValue;
    private String sPAlias;
    private String sTAlias;
    
    public MappedParam(String name, String value, String alias, String templateAlias)
    {
        sName = name;
        sPAlias = alias;
        sTAlias = templateAlias;
        sValue = value;
    }
    
    public String getName()
    {
        return sName;
    }
    
    public void setValue(String s)
    {
        sValue = s;
    }
    
    public String getValue()
    {
        return sValue;
    }
    
    /**
     * Upper-cased with the English locale so the property key does not depend on the default
     * locale; null stays null.
     */
    public String getAlias()
    {
        if(sPAlias != null)
            return sPAlias.toUpperCase(Locale.ENGLISH);
        return sPAlias;
    }
    
    public String getTemplateAlias()
    {
        return sTAlias;
    }
}
