/*
 * Collects the numbered mapping parameters of an aggregate-query request into four lists:
 * parameter sources, parameter targets, template paths and template aliases. The constructor runs
 * the whole parse, so the getters only copy those lists into typed arrays, empty rather than null
 * when nothing was found. Each entry keeps the number from its key; MappedParams and
 * MappedTemplates later pair entries by that number, not by list position.
 */
package com.sap.xmii.Illuminator.connectors.AggregateQuery;

import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.templates.Template;
import com.sap.xmii.Illuminator.templates.TemplateManager;
import com.sap.xmii.system.SessionHandler;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class TemplateParser
{
    private ArrayList paramNames = new ArrayList();
    private ArrayList paramValues = new ArrayList();
    private ArrayList templates = new ArrayList();
    private ArrayList templateAliases = new ArrayList();
    /**
     * Groups the four lists so clear can empty them in one loop.
     */
    private ArrayList[] lists = {paramNames, paramValues, templates, templateAliases};
    
    /** Creates a new instance of TemplateParser */
    public TemplateParser(String sTemplateName, QueryData data)
    {
        // Empties the lists before parsing; the constructor is the only caller of either method.
        clear();
        parse(sTemplateName, data);
    }
    
    private void clear()
    {
        for(int i = 0; i < lists.length; i++)
        {
            lists[i].clear();
        }
    }
    
    /**
     * Copies into a new array on each call, in the order the entries were found, index 1 upward.
     */
    public MappedParamSource[] getParamNames()
    {
        int size = paramNames.size();
        MappedParamSource[] aliases = new MappedParamSource[size];
        for(int i = 0; i < size; i++)
        {
            aliases[i] = (MappedParamSource)paramNames.get(i);
        }
        return aliases;
    }
    
    public MappedParamTarget[] getParamValues()
    {
        int size = paramValues.size();
        MappedParamTarget[] aliases = new MappedParamTarget[size];
        for(int i = 0; i < size; i++)
        {
            aliases[i] = (MappedParamTarget)paramValues.get(i);
        }
        return aliases;
    }
    
    public SourceTemplate[] getTemplates()
    {
        int size = templates.size();
        SourceTemplate[] aliases = new SourceTemplate[size];
        for(int i = 0; i < size; i++)
        {
            aliases[i] = (SourceTemplate)templates.get(i);
        }
        return aliases;
    }
    
    public TemplateAlias[] getTemplateAliases()
    {
        int size = templateAliases.size();
        TemplateAlias[] aliases = new TemplateAlias[size];
        for(int i = 0; i < size; i++)
        {
            aliases[i] = (TemplateAlias)templateAliases.get(i);
        }
        return aliases;
    }
    
    private void parse(String sTemplateName, QueryData data)
    {
        //get the templates user property map
        User user = SessionHandler.getUser(data.getRequest());
        Template template = null;
        Map originalmap = null;
        
        template = TemplateManager.get(sTemplateName, user);
        
        if(template != null)
        {
            originalmap = template.getMap();
        }

        // Only indexes 1 through 32 are read, with upper-case keys. Example:
        // MAPPEDPARAMSOURCE.3=Line with Line=L7 and MAPPEDPARAMTARGET.3=T1.Param.1 give source (3,
        // Line, L7) and target (3, alias T1, name Param.1).
        for(int i = 1; i <= 32; i++)
        {
            String sCurKey = "MappedParamSource".toUpperCase(Locale.ENGLISH) + "." + i;
            String sCurVal = data.getParameters().getParameter(sCurKey);
            // The source value is that of the request parameter the entry names, looked up
            // indirectly; it is null when that parameter is absent.
            if(sCurVal != null)
                addMappedParamSource(sCurKey, sCurVal, data.getParameters().getParameter(sCurVal));
            
            sCurKey = "MappedParamTarget".toUpperCase(Locale.ENGLISH) + "." + i;
            sCurVal = data.getParameters().getParameter(sCurKey);
            if(sCurVal != null)
                addMappedParamTarget(sCurKey, sCurVal);

        }
        
        // Template paths and aliases use the same 1 to 32 range: SOURCETEMPLATE.2 holds a path and
        // SOURCENAME.2 the alias that targets such as T1.Param.1 refer to.
        for(int i = 1; i <= 32; i++)
        {
            String sCurKey = "SourceTemplate".toUpperCase(Locale.ENGLISH) + "." + i;
            String sCurVal = data.getParameters().getParameter( sCurKey );
            if( sCurVal != null )
                addSourceTemplate( sCurKey, sCurVal );
            sCurKey = "SourceName".toUpperCase(Locale.ENGLISH) + "." + i;
            sCurVal = data.getParameters().getParameter( sCurKey );
            if( sCurVal != null )
                addSourceTemplateAlias( sCurKey, sCurVal );
        }
    }
    
        
    /**
     * Reads the number after the first dot: "SOURCETEMPLATE.12" gives 12, while no dot, a leading
     * dot or a non-numeric suffix gives -1.
     */
    private int parseIndex(String name)
    {
        int index = -1;

        if(name != null)
        {
            int dotloc = name.indexOf(".");
            if(dotloc > 0)
            {
                try
                {
                    index = Integer.parseInt( name.substring(dotloc + 1, name.length()) );
                }
                catch(Exception e)
                {}
            }
        }

        return index;
    }

    /**
     * Returns the text before the first dot, or the whole string when there is no dot or it comes
     * first; null gives null.
     */
    private String parseName(String name)
    {
        String result = null;

        if(name != null)
        {
            int dotloc = name.indexOf(".");
            if(dotloc > 0)
            {
                try
                {
                    result = name.substring(0, dotloc);
                }
                catch(Exception e)
                {}
            }
            else
            {
                result = name;
            }
        }

        return result;
    }
  
    /**
     * Looks up a key ignoring case and returns the value of the first match in the map's iteration
     * order, or null when none matches.
     */
    private String getSourceValue(String name, Map map)
    {
        String result = null;
        Set keys = map.keySet();

        Iterator keyIt = keys.iterator();
        String sCurKey = null;
        while( keyIt.hasNext() )
        {
            sCurKey = (String)keyIt.next();
            if( sCurKey.equalsIgnoreCase(name) )
            {
                result = (String) map.get(sCurKey);
                break;
            }
            sCurKey = null;
        }
        return result;
    }
    
    private void addMappedParamSource(String input, String name, String value)
    {
        // Each add helper takes the index from the key, not the value, so the loop number becomes
        // the pairing index.
        int index = parseIndex(input);
        paramNames.add(new MappedParamSource(index, name, value));
    }
    
    private void addMappedParamTarget(String name, String value)
    {
        int index = parseIndex(name);
        paramValues.add(new MappedParamTarget(index, value));
    }
    
    private void addSourceTemplate(String name, String value)
    {
        int index = parseIndex(name);
        templates.add(new SourceTemplate(index, value));
    }
    
    private void addSourceTemplateAlias(String name, String value)
    {
        int index = parseIndex(name);
        templateAliases.add(new TemplateAlias(index, value));
    }
}
