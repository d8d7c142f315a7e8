/*
 * Pairs each template alias with the source template path of the same index and loads a
 * MappedTemplate for each pair for the given user.
 */
package com.sap.xmii.Illuminator.connectors.AggregateQuery;

import com.sap.xmii.Illuminator.security.User;

import java.util.ArrayList;

public class MappedTemplates
{

    private MappedTemplate[] params;
    
    public MappedTemplates(TemplateAlias[] names, SourceTemplate[] paths, User user)
    {
        params = parse(names, paths, user);
    }
    
    public MappedTemplate[] getTemplates()
    {
        return params;
    }
    
    private MappedTemplate[] parse(TemplateAlias[] names, SourceTemplate[] paths, User user)
    {
        ArrayList maps = new ArrayList();
        if(names != null && paths != null)
        {
            String path = null;
            for(int i = 0; i < names.length; i++)
            {
                for(int x = 0; x < paths.length; x++)
                {
                    // The search stops at the first path with a matching index even when that path
                    // is null or empty, so such an alias gets no template.
                    if( names[i].MappedIndex() == paths[x].MappedIndex())
                    {
                        path = paths[x].Path();
                        if( path != null)
                        {
                            if( path.length() > 0)
                                maps.add(new MappedTemplate(path, names[i].getAlias(), user));
                        }
                        break;
                    }
                }
            }
        }
        
        // Returns an empty array, never null, when nothing was paired.
        return (MappedTemplate[]) maps.toArray(new MappedTemplate[0]);
    }
}
