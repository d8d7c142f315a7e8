package com.sap.xmii.Illuminator.connectors.AggregateQuery;

import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.Illuminator.templates.Template;
import com.sap.xmii.Illuminator.templates.TemplateManager;

import java.util.Map;

/**
 * A loaded template plus its alias, along with flags showing whether StartDate or EndDate was
 * mapped onto it.
 */
public class MappedTemplate
{
    private Template template;
    private String alias;
    private boolean isStartUpdated = false;
    private boolean isEndUpdated = false;
    
    public MappedTemplate(String fullpath, String alias, User user)
    {
        // The template may be null if the manager cannot load it for this user; getName, getPath
        // and getMap then throw. The mappings set properties on it, so it is a copy of the cached
        // template, which stays as it was saved.
        Template cached = TemplateManager.get(fullpath, user);
        template = cached == null ? null : cached.clone();
        this.alias = alias;
    }
    
    public Template getTemplate()
    {
        return template;
    }
    
    public String getName()
    {
        return template.getName();
    }
    
    public String getPath()
    {
        return template.getPath();
    }
    
    public Map getMap()
    {
        return template.getMap();
    }
    
    public boolean isStartDateMapped()
    {
        return isStartUpdated;
    }
    
    public void StartDateMapped()
    {
        isStartUpdated = true;
    }
    
    public boolean isEndDateMapped()
    {
        return isEndUpdated;
    }
    
    public void EndDateMapped()
    {
        isEndUpdated = true;
    }
    
    public String getAlias()
    {
        return alias;
    }
    
    public void setAlias(String string)
    {
        alias = string;
    }

}
