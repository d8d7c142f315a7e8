/*
 * Splits a MAPPEDPARAMTARGET.n value into template alias and property name at the first dot,
 * keeping n for pairing with the source of the same index.
 */
package com.sap.xmii.Illuminator.connectors.AggregateQuery;

public class MappedParamTarget
{
    private int index;
    private String sTAlias;
    private String sVal;
    
    public MappedParamTarget(int i, String input)
    {
        index = i;
        parseInput(input);
    }
    
    private void parseInput(String input)
    {

        if(input != null)
        {
            int dotloc = input.indexOf(".");
            // A dot at position 0 counts as no alias: ".X" gives name ".X" with a null alias,
            // while "T1.Param.1" gives alias T1 and name Param.1.
            if(dotloc > 0)
            {

                    sTAlias = input.substring(0, dotloc);

                    sVal = input.substring(dotloc + 1);
            }
            else
            {
                //no template alias given
                sVal = input;
            }
        }

    }
    
    public String getTemplateAlias()
    {
        return sTAlias;
    }
    
    public int MappedIndex()
    {
        return index;
    }
    
    public String getParamName()
    {
        return sVal;
    }

}
