package com.sap.xmii.Illuminator.localization;

import com.sap.xmii.Illuminator.common.IllumWebUtil;
import com.sap.xmii.Illuminator.system.SystemPropertyManager;

import java.util.Locale;

/**
 * This class is a wrapper for the Localizer which encodes the returned labels,
 * messages and errors for safe use in HTML or JavaScript.
 */
public class WebLocalizer {

	/**
	 * The wrapped localizer.
	 */
	private Localizer localizer = null;
	
	/**
	 * Constructor for WebLocalizer.
	 */
	public WebLocalizer(Localizer localizer) {
		this.localizer = localizer;
	}

	/**
	 * Method getLocalizer.
	 * @return Localizer
	 */
	public Localizer getLocalizer() {
		return localizer;
	}

	/**
	 * Method getLocale.
	 * @return Locale
	 */
	public Locale getLocale() {
		return localizer.getLocale();
	}

	/**
	 * Method getLanguage.
	 * @return String
	 */
	public String getLanguage() {
		return localizer.getLanguage();
	}

	/**
	 * Return the label value for the given key.
	 * In this case, the label is HTML-encoded before returning.
	 * @param key
	 * @return String
	 */
	public String getLabel(String key) {
		// HTML encoding for markup contexts; getLabelJS is for script contexts.
		return IllumWebUtil.sapEncodeHTML(localizer.getLabel(key));
	}

	/**
	 * Return the label value for the given key, encoded for JavaScript.
	 * @param key
	 * @return String
	 */
	public String getLabelJS(String key) {
		return IllumWebUtil.sapEncodeJavaScript(localizer.getLabel(key));
	}
	
	/**
	 * Get the formatted message.
	 * In this case, the message is JavaScript-encoded before returning.
	 * @param key
	 */
	public String getMessage(String key) {
		// Messages and errors are JavaScript-encoded, not HTML-encoded, so they are meant for
		// script contexts.
		return IllumWebUtil.sapEncodeJavaScript(localizer.getMessage(key));
	}
	
	/**
	 * Get the formatted message.
	 * In this case, the message is JavaScript-encoded before returning.
	 * Variant with two arguments.
	 * @param key
	 * @param obj1
	 * @param obj2
	 */
	public String getMessage(String key, Object obj1, Object obj2) {
		// The two- and three-argument forms just wrap their arguments into an array for the array
		// overload of the wrapped localizer.
		Object[] objs = {obj1, obj2};
		return IllumWebUtil.sapEncodeJavaScript(localizer.getMessage(key, objs));
	}
	
	/**
	 * Get the formatted message.
	 * In this case, the message is JavaScript-encoded before returning.
	 * Variant with three arguments.
	 * @param key
	 * @param obj1
	 * @param obj2
	 * @param obj3
	 */
	public String getMessage(String key, Object obj1, Object obj2, Object obj3) {
		Object[] objs = {obj1, obj2, obj3};
		return IllumWebUtil.sapEncodeJavaScript(localizer.getMessage(key, objs));
	}
	
	/**
	 * Get the formatted message.
	 * In this case, the message is JavaScript-encoded before returning.
	 * @param key
	 * @param objects
	 */
	public String getMessage(String key, Object[] objects) {
		return IllumWebUtil.sapEncodeJavaScript(localizer.getMessage(key, objects));
	}
	
	/**
	 * Formats the string with Error parameters and returns the string
	 * @param key The error key, for which the string has to be returned
	 * @return String
	 */
	public String getError(String key) {
		return IllumWebUtil.sapEncodeJavaScript(localizer.getError(key));
	}

	/**
	 * Formats the string with Error parameters and returns the string
	 * @param key The error key, for which the string has to be returned
	 * @param param1 The error parameter
	 * @return String
	 */
	public String getError(String key, Object param1) {
		return IllumWebUtil.sapEncodeJavaScript(localizer.getError(key, param1));
	}

	/**
	 * Formats the string with Error parameters and returns the string
	 * @param key The error key, for which the string has to be returned
	 * @param param1 The error parameter
	 * @param param2 The error parameter
	 * @return String
	 */
	public String getError(String key, Object param1, Object param2) {
		Object args[] = { param1, param2 };
		return IllumWebUtil.sapEncodeJavaScript(localizer.getError(key, args));
	}

	/**
	 * Formats the string with Error parameters and returns the string
	 * @param key The error key, for which the string has to be returned
	 * @param args The error parameters
	 * @return String
	 */
	public String getError(String key, Object[] args) {
		return IllumWebUtil.sapEncodeJavaScript(localizer.getError(key, args));
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return localizer.toString();
	}

	/**
	 * Returns whether the text is written left to right.
	 */
	public boolean isTextLefttoRight() {
		return localizer.isTextLefttoRight();
	}
	
	/**
	 * This method picks up the value for the given key in the bundle associated with the project
	 * @param project
	 * @param language
	 * @param key
	 * @return
	 */
	public static String getLocalizedString(String project, String language, String key) {
		ResourceBundleManager manager = ResourceBundleManager.getInstance();
		// Same fallback as UserLocalizer.getLocalizedString, except the last resort is the key
		// itself, so this never returns null.
		String value = manager.getLocalizedString(project, language, key);

		if (value == null) {
			value = manager.getLocalizedString(project, SystemPropertyManager.getSystemProperties().getLanguage(), key);
			if (value == null) {
				//Pick the Default bundle
				value = manager.getLocalizedString(project, null, key);
				if (value == null) {
					//If not available from anywhere return the key itself
					value = key;
				}
			}
		}
		
		return value;
	}
}
