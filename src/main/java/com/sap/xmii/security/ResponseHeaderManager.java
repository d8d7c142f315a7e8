/*
 * Decides whether a response content type may be used by checking it against a whitelist that is
 * held in the database and cached in memory. setContentType calls checkForValidContentType, which
 * reads the cache through getContentTypeList; that method fills the static list from
 * ResourceHeaderDAO when it is empty. Adding or removing an entry writes through the DAO and then
 * resets the cache, so the next check sees the change. The cache is one static field shared by
 * every caller.
 */
package com.sap.xmii.security;

import com.sap.xmii.Illuminator.security.User;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

public class ResponseHeaderManager 
{
    private final static Logger LOG = new Logger(ResponseHeaderManager.class, LogCategory.XACUTE);
    
    /**
     * Null or empty input counts as valid. Matching ignores case but compares the whole string:
     * with "application/json" whitelisted, "Application/JSON" passes while "application/json;
     * charset=UTF-8" does not.
     */
    public static boolean checkForValidContentType(String contentType)
    {
        if(StringUtil.isNullOrEmpty(contentType))
            return true;
        
        //the default content type is always accepted, whether or not it is in the whitelist.
        if("text/xml; charset=UTF-8".equalsIgnoreCase(contentType))
        	return true;
        
        String[] contentTypes = ResponseHeaderManager.getContentTypeList();
        if(contentTypes != null && contentTypes.length > 0)
        {
            for(String ct : contentTypes)
                if(ct.equalsIgnoreCase(contentType))
                    return true;
        }
        
        // Also reached when the whitelist could not be loaded, because getContentTypeList then
        // returns an empty array.
        return false;
    }
    
    public static void setContentType(HttpServletResponse response, String sContentType)
    {
        boolean validContentType = checkForValidContentType(sContentType);
        
        // A rejected type is replaced by the default and logged rather than thrown, so the
        // response still gets a content type.
        if(validContentType)
        {
            response.setContentType(sContentType);
        }
        else
        {
            String warnMsg = "content-type defined did not match any whitelist entries.  will be ignored and the default used, see note 2423159 for more details.  specified content-type was " + sContentType;
            LOG.error(warnMsg);
            
            response.setContentType("text/xml; charset=UTF-8");
        }
    }
    
    /**
     * The user argument is not consulted; the call just delegates.
     */
    public static void addValidContentType(String element, User user)
    {
        addValidContentType(element);
    }
    
    private static void addValidContentType(String element) 
    {
        try 
        {
            // The cache is reset only after the insert succeeds. On SQLException the error is
            // logged and the cache keeps its old entries.
            ResourceHeaderDAO.addContentType(element);            
            ResponseHeaderManager.resetContentTypeCache();        	
        } 
        catch (SQLException e) 
        {
        	LOG.error(e);
        } 
    }
    
    public static void removeValidContentType(String element, User user)
    {
        removeValidContentType(element);
    }
    
    private static void removeValidContentType(String element)
    {
        try 
        {
        	ResourceHeaderDAO.deleteContentType(element);
            ResponseHeaderManager.resetContentTypeCache();        	
        } 
        catch (SQLException e) 
        {
            LOG.error(e);
        } 
    }
    
    /**
     * Does nothing when the cache has never been filled. Otherwise it drops the list and at once
     * reloads it from the database.
     */
    public static void resetContentTypeCache()
    {
        if(ResponseHeaderManager.contentTypeWhiteList !=  null)
        {
            ResponseHeaderManager.contentTypeWhiteList.clear();
            ResponseHeaderManager.contentTypeWhiteList = null;
            
            //reinitialize the internal cache for future use.
            ResponseHeaderManager.getContentTypeList();
        }
    }
    
    /**
     * null means not yet loaded, and an empty list is treated the same way. So with no whitelist
     * rows, every lookup queries the database again.
     */
    private static List<String> contentTypeWhiteList = null;
    public static String[] getContentTypeList()
    {
        //lazy load the cached whitelist entries so we don't have to continuously hit the DB
        //for known whitelist permissions.
        if(ResponseHeaderManager.contentTypeWhiteList != null && ResponseHeaderManager.contentTypeWhiteList.size() > 0)
            return ResponseHeaderManager.contentTypeWhiteList.toArray(new String[0]);
        
        try
        {
            List<String> contentTypes = ResourceHeaderDAO.getContentTypes();
            if(contentTypes == null)
            	return null;
            
            if(ResponseHeaderManager.contentTypeWhiteList == null)
                ResponseHeaderManager.contentTypeWhiteList = new ArrayList<String>();
            
            // This line is reached only when the list is null or empty, so a reload never
            // duplicates entries.
            ResponseHeaderManager.contentTypeWhiteList.addAll(contentTypes);
            return ResponseHeaderManager.contentTypeWhiteList.toArray(new String[0]);
        }
        catch (SQLException e)
        {
            LOG.error(e);
            // Returns an empty array on a database error without storing anything, so the next
            // call retries the query.
            return new String[0];
        }
    }
}
