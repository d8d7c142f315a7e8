package com.sap.xmii.system;

import com.sap.lhcommon.cache.GenericCache;
import com.sap.security.api.IRole;
import com.sap.xmii.Illuminator.common.ServiceUpdateMessageSender;
import com.sap.xmii.Illuminator.security.Role;

import java.util.List;
import java.util.Map;

/** Singleton class cache for user information
 *  role names, attribute  names, and a list of roles by priority
 * @see GenericCache
 *
 */
public enum UMECache implements MIICache
{
	/**
	 * Enum singleton; the three caches are built once when the class loads.
	 */
	INSTANCE;

	private static final Logger LOG = new Logger(UMECache.class);
	private GenericCache roleInfoCache;
	private GenericCache attributesCache;
	private GenericCache attrsByPriorityCache;

	private UMECache()
	{
		// Each cache holds up to 100 entries, with 1800000 ms, i.e. 30 minutes, as the last
		// argument.
		roleInfoCache = new GenericCache("RoleInfoCache", 100, 1800000, false);
		attributesCache = new GenericCache("AttributesCache", 100, 1800000, false);
		attrsByPriorityCache = new GenericCache("AttrsByPriorityCache", 100, 1800000, false);
	}

	/** checks whether UMECache contains cached values for a given role name
	 *
	 * @param String key The role key
	 * @return  <code>true</code>if the role is cached.
	 */
	public boolean containsRole(String key)
	{
		return roleInfoCache.contains(key);
	}

	/** checks whether the cache contains a given attribute name
	 *
	 * @param String key the attribute key name
	 * @return a <code>boolean</code> value that determines whether
	 * the UMECache instance contains the attribute key
	 */
	public boolean containsAttr(String key)
	{
		return attributesCache.contains(key);
	}

	/** checks whether the cache contains a list of Roles(of type <code>Role</code>) for a
	 * given key
	 *
	 * @param String key The object key
	 * @return a <code>boolean</code> value that indicates whether the list of Role objects
	 * were found to be cached within the UMECache instance.
	 */
	public boolean containsAttrByPriority(String key)
	{
		return attrsByPriorityCache.contains(key);
	}

	/** returns a map of role names to IRole UME role objects
	 *
	 * @param String name the object id
	 * @return a <code>Map</code> containing role names keyed to their UME role objects.
	 */
	public Map<String, IRole> getRoleInfo(String name)
	{
		return (Map<String, IRole>)roleInfoCache.getObject(name);
	}

	/** caches a map of role names to IRole UME role objects
	 * 
	 * @param String name
	 * @param Map<String,IRole> def
	 * @see GenericCache
	 */
	public void putRoleInfo(String name, Map<String, IRole> def)
	{
		roleInfoCache.putObject(name, def);
	}

	/** returns a list of Role objects, sorted by priority, for a given key.
	 *
	 * @param String name object identifier 
	 * @return a list of roles sorted by priority
	 */
	public List<Role> getAttrsByPriority(String name)
	{
		return (List<Role>)attrsByPriorityCache.getObject(name);
	}

	/** caches a list of roles sorted by priority
	 * @see GenericCache
	 * @param String name object identifier
	 * @param List<Roles> def
	 */
	public void putAttrsByPriority(String name, List<Role> def)
	{
		attrsByPriorityCache.putObject(name, def);
	}

	/** returns a map of UME user attributes
	 *
	 * @param String name The object key
	 * @return Map A map of user attribute values
	 */
	public Map getAttributes(String name)
	{
		return (Map)attributesCache.getObject(name);
	}

	/** Puts a map of user attributes into a cache
	 *
	 * @param String name Key value
	 * @param def Map The user attribute map
	 */
	public void putAttributes(String name, Map def)
	{
		attributesCache.putObject(name, def);
	}

	public void performCacheCheck()  
	{
		roleInfoCache.performCacheCheck();
		attributesCache.performCacheCheck();
		attrsByPriorityCache.performCacheCheck();
	}

	/**
	 * After shutDown every field is null, so any other method except startUp throws a
	 * NullPointerException until startUp runs.
	 */
	public synchronized void shutDown()
	{
		roleInfoCache.clear();
		attributesCache.clear();
		attrsByPriorityCache.clear();

		roleInfoCache = null;
		attributesCache = null;
		attrsByPriorityCache = null;
	}

	public synchronized void startUp()
	{
		// After a restart the role cache is named "UMECache" with 50 entries, unlike the 100-entry
		// "RoleInfoCache" built at class load.
		if (roleInfoCache == null) roleInfoCache = new GenericCache("UMECache", 50, 1800000, false);
		if (attributesCache == null) attributesCache = new GenericCache("AttributesCache", 100, 1800000, false);
		if (attrsByPriorityCache == null) attrsByPriorityCache = new GenericCache("AttrsByPriorityCache", 100, 1800000, false);
	}

	public void clear()
	{
		roleInfoCache.clear();
		attributesCache.clear();
		attrsByPriorityCache.clear();
	}

	/**
	 * The same key is removed from all three caches, whichever one holds it.
	 */
	public void remove(String obj)
	{
		roleInfoCache.removeObject(obj);
		attributesCache.removeObject(obj);
		attrsByPriorityCache.removeObject(obj);
	}

	public void clearInstanceCaches()
	{
		clearInstanceCaches(null);
	}

	/**
	 * Does not clear locally; it sends a clearUME message through the service update sender, with
	 * null meaning no specific file. Send failures are only logged.
	 */
	public void clearInstanceCaches(String file)
	{
		try
		{
			ServiceUpdateMessageSender.getInstance().sendMessage("CACHE_MANAGER", "clearUME", file);
		}catch(Exception e){LOG.error(e);}		
	}

	/**
	 * Throws a NullPointerException while the caches are shut down.
	 */
	public String currentState()
	{
		StringBuilder builder = new StringBuilder();
		builder.append("roleInfoCache="+roleInfoCache.toString());
		builder.append("attributesCache=" + attributesCache.toString());
		builder.append("attrsByPriorityCache=" + attrsByPriorityCache.toString());
		return builder.toString();
	}

}
