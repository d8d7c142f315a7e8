package com.sap.xmii.Illuminator.localization;

import com.sap.xmii.Illuminator.sqlj.LocalizationDAO;
import com.sap.xmii.Illuminator.system.SystemPropertyManager;
import com.sap.xmii.system.Logger;

import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;

/**
 * 
 * This class helps in loading / unloading / getting a resource collection.
 *
 */
public class ResourceCollection {

	private static final Logger LOG = new Logger(ResourceCollection.class);
	private Hashtable resourceTable = new Hashtable();

	/**
	 * Returns the default language resource
	 * @return
	 */
	public StringResources getDefaultLanguageResource() {
		// English is the last fallback in getResource.
		return load(Locale.ENGLISH.getLanguage());
	}

	/**
	 * Returns the system language resource
	 * @return
	 */
	public StringResources getSystemLanguageResource() {
		return load(SystemPropertyManager.getSystemProperties().getLanguage());
	}

	/**
	 * Returns the specific language resource
	 * @return
	 */
	public StringResources getSpecificLanguageResource(String lang) {
		return load(lang);
	}
	
	/**
	 * Gets the resources for a specific language, or if the resources are not available for that language, 
	 * then it gets the resources for system language, or even if these resources are not available then get the 
	 * default English resources. The process stops when an instance of StringResources is found.
	 *
	 * @param lang Name of the language E.g. "en" for English, "fr" for French etc
	 * @return Instance of StringResources with all language strings
	 */
	public StringResources getResource(String lang) {
		StringResources resource = getSpecificLanguageResource(lang);
		if (resource == null) {
			resource = getSystemLanguageResource();
		}
		if (resource == null) {
			resource = getDefaultLanguageResource();
		}
		return resource;
	}

	/**
	 * Removes the given key from all loaded language resources.
	 * @param name
	 */
	public void removeKey(String name) {

		// Only languages already cached are changed; resources loaded later still hold the key.
		Iterator i = resourceTable.values().iterator();
		StringResources resource;
			
		while (i.hasNext()) {
			resource = (StringResources) i.next();
			resource.remove(name);
		}
	}

	/**
	 * Get the Localized String Resource for the given language.
	 * @param lang
	 * @return
	 */
	protected StringResources load(String lang) {
		
		if (LOG.isDebugEnabled()) {
			LOG.debug("get(" + lang + ") called");
		}
		
		// Null or empty language returns null without touching the cache or the database.
		if (lang == null || lang.length() < 1) {
			return null;
		}

		StringResources resource = (StringResources) resourceTable.get(lang);

		if (resource == null) { // resource for the language not loaded, so, load from DB
			try {
				resource = LocalizationDAO.select(lang);
			} catch (Exception ex) {
				// A failed select only logs, so getResource can still fall back to another
				// language.
				LOG.warn(ex); // need not necessarily stop, because default is also available
			}
			if (resource != null) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("put(" + resource.getLanguage() + ")");
				}
				// Stored under the language the resource reports, not the requested one; if they
				// differ, the requested one misses the cache and reaches the database every time.
				resourceTable.put(resource.getLanguage(), resource);
			}
		}
		return resource;
	}

	/**
	 * Unload the  Localized String Resource for the given language from the cache.
	 * @param lang
	 */
	protected void unload(String lang) {
		resourceTable.remove(lang);
	}
}
