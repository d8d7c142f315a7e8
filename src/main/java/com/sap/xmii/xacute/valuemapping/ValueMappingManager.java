package com.sap.xmii.xacute.valuemapping;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.Illuminator.common.ServiceUpdateMessageSender;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.security.User;
import com.sap.xmii.contentmanagement.versionmanagement.ContentResourceInfo;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.Path;
import com.sap.xmii.system.TempFileManager;
import com.sap.xmii.xacute.common.CatalogUtilities;
import com.sap.xmii.xacute.valuemapping.exception.ValueMappingException;
import com.sap.xmii.xacute.valuemapping.info.MappingInfo;
import com.sap.xmii.xacute.valuemapping.info.RuleInfo;
import com.sap.xmii.xacute.valuemapping.info.SourceInfo;
import com.sap.xmii.xacute.valuemapping.info.ValueMapInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.w3c.dom.Document;

/**
 * Manager class to handle Value Mapping Objects
 *         
 */
public class ValueMappingManager {

	private static final Logger LOG = new Logger(ValueMappingManager.class);
	/**
	 * Cache of parsed value maps keyed by project name; every change to it goes through
	 * synchronized methods of this singleton.
	 */
	private HashMap<String, ValueMapInfo> valueMapChache = new HashMap<String, ValueMapInfo>();
	private static ValueMappingManager instance = null;
	public static final String VALUE_ELEMENT = "ValueMap";
	private static final String valueMappingFilePath = "META-INF/ValueMap.vmap";
	/**
	 * Content of an empty value map: just the root element with no rules.
	 */
	public static final String defaultFile = "<" + VALUE_ELEMENT + "/>";
	public static final char ROW_SEPARATOR = '\n';
	//chache expiration in milliseconds
	public static final long DEFAULT_CHACHE_EXPIRATION = 86400000L;
	
	
	private ValueMappingManager()
	{
	}
	
	/**
	 * Get an instance of a Value Mapping Manager
	 * @return Manager instance
	 */
	public static synchronized ValueMappingManager getInstance()
	{
		// Lazy creation is guarded by the synchronized method, so only one instance is ever made.
		if (instance == null) {
			instance = new ValueMappingManager();
		}
		return instance;
	}
	
	/**
	 * Reload the value map of a project if it is already cached
	 * @param projectName -Project Name
	 */
	public synchronized void load(String projectName){
		// Only projects already in the cache are reloaded; an uncached project stays unloaded
		// until it is first read.
		if(valueMapChache.containsKey(projectName)){
			reload(projectName);
		}
	}

	/**
	 * On any failure the error is logged and the cache is left as it was, so a project that never
	 * loaded stays absent from the cache.
	 */
	private synchronized void reload(String projectName){
		try {
			DBFile file = FileManager.select(valueMapFilePath(projectName));
			Document valueMapDoc = XMLHandler.createDocument(file.getContent());
			List<RuleInfo> ruleList = ValueMappingUtilities.fromXML(valueMapDoc);
			ValueMapInfo info = new ValueMapInfo(ruleList);
			// Replaces any earlier entry, which restarts that project's expiry from the new
			// ValueMapInfo.
			valueMapChache.put(projectName, info);
		} catch (Exception exe) {
			LOG.error("Error while Loading Value Mapping Object for project "+projectName,exe);
		}
	}

	
	
	/**
	 * Save a Value Map definition.
	 * @param objectName -Path of the workbench
	 * @param content -Content of definition
	 * @param user -User saving the definition
	 * @param isTemporaryFile -Boolean indicating if the file should be saved on a temp area or in the DB
	 * @param info -ContentResourceInfo
	 */
	public synchronized void save(String objectName,String content, User user, boolean isTemporaryFile,ContentResourceInfo info)
	throws ValueMappingException {
		try {
			String username = user.getName();
			if (isTemporaryFile) {
				TempFileManager.create(objectName, content.getBytes("UTF-8"),
						ValueMappingManager.VALUE_ELEMENT);
			} else {
				// The project is the text before the first slash, or the whole object name when
				// there is none, e.g. "Proj/META-INF/x.vmap" gives "Proj".
				String project = null;
				int projectIdx = objectName.indexOf("/");
				if (projectIdx > -1) {
					project = objectName.substring(0, projectIdx);
				} else {
					project = objectName;
				}
				Path path = CatalogUtilities.getPathForFile(objectName, username,
						true);
				if (path == null) {
					throw new LHException("OBJECT_PATH_NOT_FOUND");
				}
				String fileName = CatalogUtilities.getFinalName(objectName);
				//Validating file loading
				ValueMappingUtilities.fromXML(XMLHandler.createDocument(content));
				
				FileManager.save(path, fileName, content.getBytes("UTF-8"), username, info);
				// Only projects already cached are told to reload, matching load, which ignores
				// uncached projects.
				if(valueMapChache.get(project)!=null){
					ServiceUpdateMessageSender.getInstance().sendMessage("VALUE_MAPPING", "load", project);
				}
			}
		} catch (Exception exe) {
			LOG.error("Error while Saving Value Mapping Object "+objectName,exe);
			// Every failure, including a missing path, reaches the caller as a
			// ValueMappingException after being logged.
			throw new ValueMappingException(exe);
		}
	}
	
	
	/**
	 * Get a Value Map definition.
	 * @param projectName -Project Name
	 * @return The Value Map Definition in XML format
	 */
	public String getValueMap(String projectName) throws ValueMappingException{
		// Same path that valueMapFilePath builds.
		String fullpath = projectName + "/"
				+ valueMappingFilePath;
		try {
			DBFile file = FileManager.select(fullpath);
			return  file.getContent();
			
		} catch (SQLException e) {
			LOG.error("Error while reading Value Map file for path "+fullpath, e);
			throw new ValueMappingException(e);
		}
	}
	
	/**
	 * Synchronized, so it never reads the cache while another thread changes it.
	 */
	public synchronized List<RuleInfo> getRuleList(String projectName){
		if(!valueMapChache.containsKey(projectName)){
			// If reload fails the project stays absent, and the get below then returns null, so
			// an empty list is returned.
			reload(projectName);
		}
		ValueMapInfo info = valueMapChache.get(projectName);
		if(info == null){
			return new ArrayList<RuleInfo>();
		}
		return info.getRuleList();
	}
	

	
	/**
	 * Get a List of Rule Names for a specified Project
	 * @param projectName -Project Path
	 * @return Array of Rule Names
	 */
	public String[] getRuleNames(String projectName) {
		List<RuleInfo> ruleList = getRuleList(projectName);
		List<String> ruleNames = new ArrayList<String>();
		for(RuleInfo info: ruleList){
			ruleNames.add(info.getRuleName());
		}
		// Names keep the rule order of the stored value map.
		return ruleNames.toArray(new String[ruleNames.size()]);
	}
	

	private String valueMapFilePath(String projectName) {
		return projectName + "/" + valueMappingFilePath;
	}
	
	/**
	 * Get a List of Source Paths for a specified Project and Rule Name
	 * @param projectName -Project Path
	 * @param ruleName -Rule Name
	 * @return List of Sources, empty if the rule is not found
	 */
	public List<SourceInfo> getSourceList(String projectName,String ruleName){
		RuleInfo rule = getRuleInfo( ruleName, projectName);
		if(rule!=null){
			return rule.getSourceList();
		}
		return new ArrayList<SourceInfo>();
	}
	/**
	 * Get a List of Mapping for a specified Project, Rule Name and Source Path.
	 * If no Source Path is given, the mappings of all sources are returned.
	 * @param projectName -Project Path
	 * @param ruleName -Rule Name
	 * @param sourcePath -Source Path
	 * @return List of Mappings 
	 */
	public List<MappingInfo> getMappingList(String projectName,String ruleName,String sourcePath){
		RuleInfo rule = getRuleInfo( ruleName, projectName);
		if(rule!=null){
			List<SourceInfo> sourceList = rule.getSourceList();
			if(!StringUtil.isNullOrEmpty(sourcePath)){
				// A probe object for indexOf; this relies on SourceInfo equality matching on the
				// source path alone.
				SourceInfo source = new SourceInfo(null, sourcePath);
				int sourceIndex = sourceList.indexOf(source);
				if(sourceIndex>-1){
					return sourceList.get(sourceIndex).getMappingList();
				}
				// A source path that is given but not found yields an empty list, not the mappings
				// of all sources.
				return new ArrayList<MappingInfo>();
			}
			// With no source path, the mappings of all sources are joined in source order,
			// duplicates kept.
			ArrayList<MappingInfo> mappingList = new ArrayList<MappingInfo>();
			for(SourceInfo source:sourceList){
				mappingList.addAll(source.getMappingList());
			}
			return mappingList;
		}
		return new ArrayList<MappingInfo>();
	}

	/**
	 * Returns null when the rule is absent; lookup relies on RuleInfo equality by rule name.
	 */
	public RuleInfo getRuleInfo(String ruleName,String projectName){		
		List<RuleInfo> ruleList = getRuleList(projectName);
		int index = ruleList.indexOf(new RuleInfo(ruleName));
		if(index>-1)
			return ruleList.get(index);
		return null;
	}
	
	/**
	 * Removes Value Map Objects from the cache. 
	 * If projectName is null or empty and removeAll is true: The whole cache is cleared
	 * If projectName is null or empty and removeAll is false: Expired projects are removed from the cache
	 * If projectName has a value: the project specified is removed from the cache
	 * @param projectName -Project Name
	 * @param removeAll -True if you want to clear the whole cache
	 */
	public synchronized void clearCache(String projectName,boolean removeAll) {
		
		// A named project always takes the second branch, whatever removeAll is.
		if(StringUtil.isNullOrEmpty(projectName) && removeAll){
			LOG.debug("Removing the whole Value Map Cache");
			valueMapChache.clear();
		}
		else if(!StringUtil.isNullOrEmpty(projectName)){
			LOG.debug("Removing "+projectName+" from the Value Map Cache");
			valueMapChache.remove(projectName);			
		}
		else{
			LOG.debug("Removing Expired Rules from Cache");
			Iterator<String> cacheIter = valueMapChache.keySet().iterator();
			String project = null;
			// Keys are gathered first and removed afterwards, because removing from the map during
			// key iteration would throw ConcurrentModificationException.
			List<String> removeList = new ArrayList<String>();
			while(cacheIter.hasNext()){
				project = cacheIter.next();
				if(valueMapChache.get(project).hasExpired()){
					removeList.add(project);
				}
			}
			for(String key: removeList){
				valueMapChache.remove(key);
			}
		}
		LOG.debug("Finnished cleaning cache.");
	}
	
}
