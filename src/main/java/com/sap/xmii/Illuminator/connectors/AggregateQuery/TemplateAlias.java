/*
 * Holds one SOURCENAME.n entry: its index n and the alias that parameter targets use to name this
 * template.
 */
package com.sap.xmii.Illuminator.connectors.AggregateQuery;

public class TemplateAlias
{
    private int index;
    private String sName;
    
    public TemplateAlias(int i, String alias)
    {
        sName = alias;
        index = i;
    }
    
    public int MappedIndex()
    {
        return index;
    }
    
    public String getAlias()
    {
        return sName;
    }
}
