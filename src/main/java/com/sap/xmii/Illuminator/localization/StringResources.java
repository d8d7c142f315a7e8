package com.sap.xmii.Illuminator.localization;

import com.sap.xmii.common.ServiceConnection;
import com.sap.xmii.common.ui.CommonLocalizer;

import java.awt.Component;
import java.io.Serializable;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;

import javax.swing.JLabel;

/**
 * This class represents localized strings for one locale (language).
 * 
 * This StringResources class subclasses java.util.Properties, so the strings
 * are held as key/value pairs.
 */
public class StringResources extends Properties implements Serializable, CommonLocalizer {

	/**
	 * Static, so one reverse map is shared by every language and instance; a later lookup of the
	 * same text overwrites the key stored for it.
	 */
	private static Map reverseLookupMap = null;
	private String language = "";
	private Locale locale = Locale.ENGLISH;
	private ServiceConnection conn = null;

	static {
		reverseLookupMap = Collections.synchronizedMap(new HashMap());
	}

	public StringResources() {
	}

	public StringResources(Properties props, Locale locale) {
		super.putAll(props);
		this.locale = locale;
	}

	/**
	 * Null keys are ignored here, where Hashtable.remove would throw.
	 */
	public void remove(String key) {
		if (key != null) {
			super.remove(key);
		}
	}

	/**
	 * Null keys or values are silently skipped, where Hashtable.put would throw.
	 */
	public void put(String key, String value) {
		if (key != null && value != null) {
			super.put(key, value);
		}
	}

	/**
	 * Sets the language.
	 * 
	 * @param lang The language to set
	 */
	public void setLanguage(String lang) {
		language = lang;
	}

	/**
	 * Returns the language.
	 * @return String
	 */
	public String getLanguage() {
		return language;
	}

	/**
	 * Get all the keys in this ResourceBundle
	 */
	public String[] getKeys() {

		// initialize a string array with one string element for each key
		String[] keys = new String[size()];
		int i = 0;

		// Step through all the keys and get them
		Enumeration e = this.keys();
		while (e.hasMoreElements()) {
			// The array is sized before enumeration; a concurrent put or remove can overflow it or
			// leave trailing nulls.
			keys[i++] = (String) e.nextElement();
		}
		return keys;
	}

	/**
	 * @see java.util.Dictionary#toString()
	 */
	public String toString() {
		StringBuffer buf = new StringBuffer("STRINGRESOURCES [lang=");
		buf.append(language);
		buf.append("]");
		return buf.toString();
	}

	/**
	 * @see com.sap.xmii.common.ui.CommonLocalizer#getError(java.lang.String)
	 */
	public String getError(String key) {
		return getProperty(key);
	}

	/**
	 * @see com.sap.xmii.common.ui.CommonLocalizer#getLabel(java.lang.String)
	 */
	public String getLabel(String key) {
		String val = getProperty(key);
		// Records the raw property value, so a missing key stores a null value mapped to the key.
		reverseLookupMap.put(val, key);
		// fail safe
		if (val == null) {
			// A missing label falls back to the key itself, unlike getMessage and getError, which
			// return null.
			return key;
		} // just return the input
		
		return val;
	}

	/**
	 * @see com.sap.xmii.common.ui.CommonLocalizer#getMessage(java.lang.String)
	 */
	public String getMessage(String key) {
		String value = getProperty(key);
		reverseLookupMap.put(value, key);
		return value;
	}
	
	/**
	 * Get a JLabel.
	 */
	public JLabel getJLabel(String key, Component component) {
		return getJLabel(key, component, -1);
	}
	
	/**
	 * Get a JLabel with shortcut key.
	 */
	public JLabel getJLabel(String key, Component component, int suggestedMnemonic) {
		JLabel label = new JLabel(getLabel(key));
		label.setLabelFor(component);
		// -1, the default from the two-argument overload, means no mnemonic is set.
		if (suggestedMnemonic > -1) {
			label.setDisplayedMnemonic(suggestedMnemonic);
		}
		return label;
	}

	/**
	 * Returns the key that was last looked up for the given value
	 * @return
	 */
	public String getKey(String value) {
		return (String) reverseLookupMap.get(value);
	}

	/**
	 * @return
	 */
	public Locale getLocale() {
		return locale;
	}

	/**
	 * @param locale
	 */
	public void setLocale(Locale locale) {
		this.locale = locale;
	}

	/**
	 * Method to get the ServiceConnection.
	 * @return
	 */
	public ServiceConnection getServiceConnection() {
		return this.conn;
	}

	/**
	 * Method to set the ServiceConnection.
	 * @param conn
	 */
	public void setServiceConnection(ServiceConnection conn) {
		this.conn = conn;
	}

}
