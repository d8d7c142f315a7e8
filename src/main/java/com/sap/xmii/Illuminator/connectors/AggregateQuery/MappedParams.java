/*
 * Pairs each parameter source with the target of the same index and keeps the pairs as MappedParam
 * objects for Resolver.
 */
package com.sap.xmii.Illuminator.connectors.AggregateQuery;

import java.util.ArrayList;

public class MappedParams
{
    private MappedParam[] params;
    
    /** Creates a new instance of MappedParams */
    public MappedParams(MappedParamSource[] names, MappedParamTarget[] values)
    {
        params = parse(names, values);
    }

    private MappedParam[] parse(MappedParamSource[] names, MappedParamTarget[] values)
    {

        ArrayList maps = new ArrayList();
        MappedParam[] params = null;

        if(names != null && values != null)
        {
            for(int i = 0; i < names.length; i++)
            {
                for(int x = 0; x < values.length; x++)
                {
                    // Only the first target with a matching index is used; a source with no
                    // matching target is dropped, and either array being null gives an empty
                    // result.
                    if(names[i].MappedIndex() == values[x].MappedIndex())
                    {
                        maps.add(new MappedParam(names[i].Name(),
                            names[i].Value(),
                            values[x].getParamName(),
                            values[x].getTemplateAlias()));
                        break;
                    }
                }
            }
        }
        // The result is never null, so Resolver can take its length directly.
        int size = maps.size();
        params = new MappedParam[size];
        for(int i = 0; i < size; i++)
        {
            params[i] = (MappedParam)maps.get(i);
        }
        return params;
    }
    
    public MappedParam[] getParameters()
    {
        return params;
    }
}
