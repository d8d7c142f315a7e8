package com.sap.xmii.Illuminator.localization;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.system.DBFile;
import com.sap.xmii.system.FileManager;
import com.sap.xmii.system.Logger;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.Set;

/**
 * This class manages the resource bundles for different projects and different languages
 */
public class ResourceBundleManager {

	private static final Logger LOG = new Logger(ResourceBundleManager.class);
	
	private HashMap projectResources = new HashMap();
	private static ResourceBundleManager instance = null;
	private final String resourceFolder = "META-INF/Bundles";
	public static final String DEFAULT_FILE_LOCALE = "default";		//Default file name if no locale is passed
	public static final String RESOURCE_BUNDLE_LOAD = "Load";
	public static final String RESOURCE_BUNDLE_UNLOAD = "Unload";
	public static final String RESOURCE_BUNDLE_UNLOAD_ALL = "Unload_All";
	
	/**
	 * Constructor for ResourceBundleManager.
	 */
	private ResourceBundleManager() {
		super();
	}

	/**
	 * This method returns the one instance of the class.
	 * @return
	 */
	public static synchronized ResourceBundleManager getInstance() {
		if (instance == null) {
			instance = new ResourceBundleManager();
		}
		return instance;
	}
	
	/**
	 * This method loads the bundle for the given project and language from the database
	 * @param project
	 * @param language
	 * @return
	 */
	private synchronized Properties load(String project, String language) {
		Properties prop = null;
		
		// The key lookup is case-sensitive, but the default check below ignores case, so
		// "DEFAULT", "default", null and "" can each hold their own entry for the same default
		// file.
		if (!projectResources.containsKey(new ResourceKey(project, language))) {
			DBFile file = null;
			try {
				// Example: project "P" with language "fr" selects
				// "P/META-INF/Bundles/P_fr.properties"; null, empty or "default" selects
				// "P/META-INF/Bundles/P.properties".
				if (!StringUtil.isNullOrEmpty(language) && !language.equalsIgnoreCase(DEFAULT_FILE_LOCALE)) {
					file = FileManager.select(project + "/" + resourceFolder + "/" + project + "_" + language + "." + "properties");
				}
				else {
					file = FileManager.select(project + "/" + resourceFolder + "/" + project + "." + "properties");
				}
				
				if (file != null) {
					prop = parseLocaleFiles(file.getContent());
				}
					
				// A missing file still stores a null entry, so containsKey is true afterwards and
				// later calls skip the database; getLocalizedString sees null and calls load
				// again, which returns null without retrying.
				projectResources.put(new ResourceKey(project, language), prop);
			} catch (Exception e) {
				LOG.error("Cannot load the resource bundle " + project + "_" + language + " from the database", e);
			}
		}
		// Returns null when the bundle was already cached, even if the cached Properties is
		// non-null; callers must read the map first and only fall back to this.
		return prop;
	}
	
	/**
	 * This method picks up the definition for the given key in the given project and language
	 * @param project
	 * @param language
	 * @param key
	 * @return
	 */
	public synchronized String getLocalizedString(String project, String language, String key) {
		Properties prop = (Properties)projectResources.get(new ResourceKey(project, language));
		if (prop == null) {
			prop = load(project, language);
		}
		if (prop != null) {
			String value = prop.getProperty(key);
			return value;
		}
		return null;
	}

	/**
	 * This method unloads the resource bundle from memory
	 * @param key
	 */
	private synchronized void unload(ResourceKey key) {
		projectResources.remove(key);
	}

	/**
	 * This method unloads the resource bundle from memory for all languages
	 * @param project
	 */
	private synchronized void unloadAll(String project) {
		//Remove all keys of the project from memory
		Set tempSet = projectResources.keySet();
		Iterator itr = tempSet.iterator();
		while (itr.hasNext()) {
			ResourceKey tempKey = (ResourceKey)itr.next();
			// Project names match here ignoring case, while ResourceKey equality is
			// case-sensitive, so this can remove entries that unload(key) would not.
			if (project.equalsIgnoreCase(tempKey.getProject())) {
				itr.remove();
			}
		}
	}

	/**
	 * This method flushes the older copy of the resource bundle from memory and gets the latest copy of from database
	 * @param function
	 * @param params
	 */
	public synchronized void updatePropertyCache(String function, Object params) {
		
		String project = null;
		String language = null;
		
		try {
			// Any params that is not a ResourceKey is ignored without logging.
			if (params instanceof ResourceKey) {
				project = ((ResourceKey)params).getProject();
				language = ((ResourceKey)params).getLanguage();
			
				if (function.equalsIgnoreCase(RESOURCE_BUNDLE_LOAD)) {
					// Only reloads a bundle that is already cached; a Load for an uncached key
					// does nothing and the bundle is read lazily on first lookup.
					if (projectResources.containsKey((ResourceKey) params)) {
						unload((ResourceKey)params);
						load(project, language);
					}
				}
				else if (function.equalsIgnoreCase(RESOURCE_BUNDLE_UNLOAD)) {
					unload((ResourceKey)params);
				}
				else if (function.equalsIgnoreCase(RESOURCE_BUNDLE_UNLOAD_ALL)) {
					unloadAll(project);
				}
			}
		} catch (Exception e) {
			LOG.error("Cannot update the cache for resource bundle " + project + "_" + language + ". Reason : ", e);
		}
	}
	
	/**
	 * This method parses the content of the properties file and returns the Properties
	 * @param fileContent
	 * @return
	 * @throws IOException
	 */
	private Properties parseLocaleFiles(String fileContent) throws IOException {
		Properties props = new Properties();
		if (!StringUtil.isNullOrEmpty(fileContent)) {
			BufferedReader reader = new BufferedReader(new StringReader(fileContent));
			for (String line = reader.readLine(); line != null; line = reader.readLine()) {
				// no comments
				if (!line.startsWith("#")) {
					// Split is at the first '=', so "a=b=c" gives key "a" and value "b=c"; lines
					// without '=' are dropped. Escapes, ':' separators and continuation lines are
					// not handled as Properties.load would.
					int separator = line.indexOf('=');
					if (separator != -1) {
						String key = line.substring(0, separator).trim();
						String value = "";
						// A trailing '=' leaves the value as the empty string rather than null.
						if (separator != line.length() - 1) {
							value = line.substring(separator + 1, line.length()).trim();
						}
						props.put(key, value);
					}
				}
			}
		}
		return props;
	}
}
