/*
 * Holds one MAPPEDPARAMSOURCE.n entry: its index n, the request parameter name it names, and that
 * parameter's value, which may be null.
 */
package com.sap.xmii.Illuminator.connectors.AggregateQuery;

public class MappedParamSource
{
    private int index;
    private String mapname;
    private String sValue;
    
    public MappedParamSource(int i, String input, String value)
    {
        mapname = input;
        index = i;
        sValue = value;
    }
    
    public int MappedIndex()
    {
        return index;
    }
    
    public String Name()
    {
        return mapname;
    }
    
    public String Value()
    {
        return sValue;
    }
   
}
