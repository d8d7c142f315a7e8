/*
 * Holds the request state for one table query. It carries the shared table config, the tag names
 * collected from the WHERE clause, the current tag, and the parameters kept both by URL name and
 * by column name. MIIConfig fills it through setParameter. setCurrentTag then makes one copy per
 * tag, which builds the URI through getUri and fills {key} templates in name mappings from its
 * values or the column defaults.
 */
package com.sap.hana.mii.protocol.handler;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.xml.ws.http.HTTPException;

public class MIIContext {
    MIIConfig.TableConfig tableConfig;
    String tableName;
    ArrayList<String> tagNames;
    HashMap<String, String> uriParameter;
    HashMap<String, String> colParameter;

    String tagName;

	private boolean bBulkMode;

    
    // clone
    public MIIContext(MIIContext copy) {
        tableConfig = copy.tableConfig;
        tableName = copy.tableName;
        tagNames = copy.tagNames;
        uriParameter = copy.uriParameter;
        colParameter = copy.colParameter;
        
        tagName = copy.tagName;
    }
    
    public MIIContext(String tableName) {
        uriParameter = new HashMap<String, String>();
        colParameter = new HashMap<String, String>();
        tagNames = new ArrayList<String>();
        this.tableName = tableName;
    }
    
    /**
     * The result starts with "&".
     */
    public String getUri() {
        // The tag and the parameter values are URL-encoded, a %20 that MIIConfig wrote for a space
        // included; the other parameters follow in HashMap order.
        String uri = "&DateFormat=yyyy-MM-dd%27%20%27HH:mm:ss&SelectedTags=" + encodeValue(tagName) + "&SelectedTagsDisplayName=" + encodeValue(tagName);

        Iterator<String> iter = uriParameter.keySet().iterator();

        while (iter.hasNext()) {
            String key = iter.next();
            uri += "&" + key + "=" + encodeValue(uriParameter.get(key));
        }
        return uri;
    }

    /**
     * %20 is turned back into a space before form encoding, so both "a b" and "a%20b" become
     * "a+b". UTF-8 is always supported, so the exception is only wrapped.
     */
    private static String encodeValue(String value) {
        if (value == null)
            return null;
        try {
            return URLEncoder.encode(value.replace("%20", " "), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * TagName gives the current tag rather than the collected list. Columns that were never set
     * give null.
     */
    public String getValue(String key) {
        if(key.equals("TagName"))
            return this.tagName;
        
        if(colParameter.containsKey(key))
            return colParameter.get(key);
        
        return null;
    }

    /**
     * Every character of a tag that is not a letter or a digit gets a backslash in front of it, so
     * "A-1.X" becomes "A\-1\.X". Unset columns fall back to the configured default, and an
     * HTTPException during the lookup yields the empty string.
     */
    public String getValueOrDefault(String key) {
        try {
            if (key.equals("TagName")) {
                return (null != tagName) ? tagName.replaceAll("([^a-zA-Z0-9])", "\\\\$1") : getDefaultValue(key);
            }
    
            if (colParameter.containsKey(key)) {
                return colParameter.get(key);
            }
    
            return getDefaultValue(key);
        }catch(HTTPException e) {
            return "";
        }
    }

    /**
     * Tag values are appended, duplicates included. Any other column keeps only its latest value
     * under both its URL name and its column name.
     */
    public void setParameter(String colName, String name, String value) {
        if (colName.equals("TagName"))
            tagNames.add(value);
        else {
            uriParameter.put(name, value);
            colParameter.put(colName,value);
        }
        
    }
    
    /**
     * offset must be a valid index into tagNames; otherwise get throws.
     */
    public MIIContext setCurrentTag(int offset) {
        MIIContext newContext = new MIIContext(this);
        newContext.tagName = tagNames.get(offset);
        return newContext;
    }

    public String getTableName() { return tableName;}
    public String getCurrentTagName() { return tagName;}
	public ArrayList<String> getTagNames() {return tagNames;}
    

    /**
     * Takes the first "{" and the first "}" anywhere in the text. For "a{X}b" it returns "X", and
     * it returns null when either brace is missing.
     */
    private String serchForKey(String nameMapping) {
       int start = nameMapping.indexOf("{");
       int end = nameMapping.indexOf("}");
       
       if(start >= 0 && end >= 0)
           return nameMapping.substring(start+1, end);
       
        return null;
    }

    /**
     * For "T_{TagName}_v" with tag "A.B", start is 2, so "T_" plus "A\.B" is appended. The rest
     * becomes substring(2 + 7 + 2), which is "_v", and the result is "T_A\.B_v".
     */
    private String expandTemplates(String text) {
        StringBuilder out = new StringBuilder();
        String rest = text;
        String key = serchForKey(rest);
        while (key != null) {
            int start = rest.indexOf("{");
            out.append(rest, 0, start).append(getValueOrDefault(key));
            rest = rest.substring(start + key.length() + 2);
            key = serchForKey(rest);
        }
        return out.append(rest).toString();
    }
    
    /**
     * replace all the {...} templates within name-mapping names
     */
    public ArrayList<MIINameMapping> getNameMappings() {
        // New MIIName Mapping objects are filled, so the shared config keeps its templates for the
        // next tag. An HTTPException gives null instead of a list.
        ArrayList<MIINameMapping> newNMList = new ArrayList<MIINameMapping>();
        try {
            Iterator<MIINameMapping> nmIter = tableConfig.nameMappings.iterator();
            
            while (nmIter.hasNext()) {
                MIINameMapping nm = nmIter.next();
                MIINameMapping newNM = new MIINameMapping();
                newNM.search = nm.search;
                newNM.replace = nm.replace;
                
                // Replaces every {key} with its value or default; a value that itself holds
                // "{...}" is not expanded again, and a "}" before the "{" makes substring throw.
                newNM.search = expandTemplates(newNM.search);
                
                newNM.replace = expandTemplates(newNM.replace);
                newNMList.add(newNM);
            }
        }catch(HTTPException e) {
            return null;
        }
        return newNMList;
    }
    
    public Collection<MIIConfig.Column> getVirtualColumns() {
        return  this.tableConfig.columns;
    }
    
    /**
     * The lookup is an exact, case-sensitive match on the column name.
     */
    public boolean isVirtualColumn(String name) {
        if(this.tableConfig.virtualColumns.containsKey(name))
            return true;
        return false;
    }
    
    /**
     * Unknown keys give "", while a known column without a default gives null.
     */
    public String getDefaultValue(String key) {
        if (this.tableConfig.virtualColumns.containsKey(key)) {
            return this.tableConfig.virtualColumns.get(key).defaultValue;
        }
        
        return "";
    }

    /**
     * This returns the live map, not a copy.
     */
    public HashMap<String, String> getUriParameter() {
        return uriParameter;
    }

	public boolean isbBulkMode() {
		return bBulkMode;
	}

	public void setbBulkMode(boolean bBulkMode) {
		this.bBulkMode = bBulkMode;
	}
    
    
}
