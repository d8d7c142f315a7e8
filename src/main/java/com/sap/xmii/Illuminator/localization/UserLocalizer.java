package com.sap.xmii.Illuminator.localization;

import com.sap.xmii.Illuminator.system.SystemPropertyManager;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;

/**
 * This class encapsulates the logic in referring to user preferred string resources
 */
public class UserLocalizer {

	/**
	 * The resources searched in order:
	 * 1) resources for the user's language
	 * 2) resources for the system language
	 * 3) default resources (English)
	 */
	private StringResources[] resources = new StringResources[3];

	/**
	 * The user's locale.
	 */
	private Locale locale;

	/**
	 * Creates a localizer for the given locale
	 */
	public UserLocalizer(Locale locale) {
		this.locale = locale;

		// 1) user language
		ResourceCollection userResourceCollection =
			LocalizationManager.getResourceCollection("UserStringResources");
		// Each slot may be null when that language has no resources; lookups skip null slots.
		resources[0] = userResourceCollection.getSpecificLanguageResource(locale.getLanguage());
		
		// 2) system language
		resources[1] = userResourceCollection.getSystemLanguageResource();

		// 3) default language is English
		resources[2] = userResourceCollection.getDefaultLanguageResource();		
	}

	public UserLocalizer(String language) {
		// Only the language is set; country and variant stay empty.
		this(new Locale(language));
	}

	/**
	 * Creates a localizer for the locale of the given request.
	 * 
	 * @param request
	 */
	public UserLocalizer(HttpServletRequest request) {
		this(request.getLocale());

	}

	/**
	 * Returns the value of the key in the bundle
	 * Searches the user, system and default resources for the key
	 * Returns the first non-null value.
	 * 
	 * @param key
	 * @return
	 */
	public String getLocalizedString(String key) {
		String value = null;
		
		// Index order is the search priority: user, system, English.
		for (int i = 0; i < resources.length; i++) {
			if (resources[i] != null) {
				value = resources[i].getProperty(key);
				if (value != null) {
					return value;
				}
			}
		}
		return value;
	}
	
	/**
	 * This method picks up the value for the given key in the bundle associated with the project
	 * @param project
	 * @param key
	 * @return
	 */
	public String getLocalizedString(String project, String key) {
		ResourceBundleManager manager = ResourceBundleManager.getInstance();
		// Order: user language, system language, the project's default bundle, then the global
		// resources from the constructor. A null from every step returns null.
		String value = manager.getLocalizedString(project, locale.getLanguage(), key);

		if (value == null) {
			value = manager.getLocalizedString(project, SystemPropertyManager.getSystemProperties().getLanguage(), key);
			if (value == null) {
				//Pick the Default bundle
				value = manager.getLocalizedString(project, null, key);
				//If not available from there as well then get from the the global base resource file
				if (value == null) {
					//Returning values from the base resource file
					value = getLocalizedString(key);
				}
			}
		}
		
		return value;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {

		StringBuffer buf = new StringBuffer();

		buf.append("USERLOCALIZER ");
		buf.append(
			"[locale="
			+ locale
			+ ",userResource = "
			+ (resources[0] != null)
			+ ",systemResource = "
			+ (resources[1] != null)
			+ ",defaultResource = "
			+ (resources[2] != null)
			+ "]");

		return buf.toString();
	}
}
