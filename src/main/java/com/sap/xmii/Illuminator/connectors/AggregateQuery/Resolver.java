/*
 * Applies mapped parameters to the loaded templates: each parameter whose template alias equals
 * the template's alias, ignoring case, or is "*" is written into that template's properties, and
 * StartDate or EndDate sources set flags that Engine later reads.
 */
package com.sap.xmii.Illuminator.connectors.AggregateQuery;

import com.sap.xmii.system.Logger;

public class Resolver
{
    private static final Logger LOG = new Logger(Resolver.class);
    
    /** Creates a new instance of Resolver */
    public Resolver()
    {
    }
    
    public static void Evaluate(MappedTemplates mTemplates, MappedParams mParams)
    {
        MappedTemplate[] templates = mTemplates.getTemplates();
        MappedParam[] params = mParams.getParameters();

        int y = templates.length;

        for(int x = 0; x < y; x++)
        {
            // Unloaded templates are skipped; params is never null, as MappedParams builds it.
            if(templates[x] == null) continue;
            if(templates[x].getTemplate() != null)
            {
                int k = params.length;
                for(int i = 0; i< k; i++)
                {
                    String pTemplateAlias = params[i].getTemplateAlias();
                    // Example: a parameter with template alias "*" is applied to T1 and T2 alike,
                    // while one with alias "t1" goes only to T1.
                    if( templates[x].getAlias().equalsIgnoreCase(pTemplateAlias) || (pTemplateAlias != null && pTemplateAlias.equals(String.valueOf('*'))) )
                    {
                        handleMapping(templates[x], params[i]);
                    }
                }
            }
        }
    }
    
    private static void handleMapping(MappedTemplate template, MappedParam param)
    {
        if(template == null || template.getTemplate() == null)
        {
            LOG.warn("handleMapping() - template was null");
            return;
        }

        if(param == null)
        {
            LOG.warn("handleMapping() - param was null");
            return;
        }
        
        String qname = param.getAlias();
        String value = param.getValue();
        String name = param.getName();

        // The property is set only when both name and value are present; a missing source value
        // leaves it untouched.
        if(qname != null && value != null)
            template.getTemplate().setProperty(qname, value);
        
        // The date flags are set even when no value was copied, since Engine fills these dates
        // from the query times.
        if(name.equalsIgnoreCase("StartDate"))
            template.StartDateMapped();

        if(name.equalsIgnoreCase("EndDate"))
            template.EndDateMapped();
         
    }
}
