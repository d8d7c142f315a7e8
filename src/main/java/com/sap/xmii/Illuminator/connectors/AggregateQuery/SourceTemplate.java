/*
 * Holds one SOURCETEMPLATE.n entry: its index n and the template path given for it, which may be
 * empty.
 */
package com.sap.xmii.Illuminator.connectors.AggregateQuery;

public class SourceTemplate
{
    private int index;
    private String mappedpath;
    
    public SourceTemplate(int i, String input)
    {
        mappedpath = input;
        index = i;
    }
    
    public int MappedIndex()
    {
        return index;
    }
    
    public String Path()
    {
        return mappedpath;
    }
}
