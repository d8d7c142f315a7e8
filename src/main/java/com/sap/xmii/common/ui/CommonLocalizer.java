package com.sap.xmii.common.ui;

import java.awt.Component;
import java.util.Locale;

import javax.swing.JLabel;

/**
 * Interface encapsulating functionality for retrieving localized information.
 */
public interface CommonLocalizer {
	
	/**
	 * Get a localized label for a key.
	 * 
	 * @param key The key to look up.
	 * @return The localized string.
	 */
	public String getLabel(String key);
	
	/**
	 * Get a localized message (tooltip/description) for a key.
	 * 
	 * @param key The key to look up.
	 * @return The localized string.
	 */
	public String getMessage(String key);
	
	/**
	 * Get a localized error for a key.
	 * 
	 * @param key The key to look up.
	 * @return The localized string.
	 */
	public String getError(String key);
	
	/**
	 * Get a localized label/mnemonic for a key.
	 * 
	 * @param key The key to look up.
	 * @param forComponent The JLabel will be sensitive and follow this component to which it is bound.
	 * @return The label.
	 */
	public JLabel getJLabel(String key, Component forComponent);

	/**
	 * Get a localized label/mnemonic for a key.
	 * 
	 * @param key The key to look up.
	 * @param forComponent The JLabel will be sensitive and follow this component to which it is bound.
	 * @param horizontalAlignment the horizontal alignment of the label
	 * @return The label.
	 */
	public JLabel getJLabel(String key, Component forComponent, 
     	final int horizontalAlignment);

	/**
	 * Get the translated key.
	 * 
	 * @param key - the key
	 * @return String the key
	 */
	public String getKey(String key);	
	/**
	 * Get the current locale
	 * @return Locale
	 */
	public Locale getLocale();		
}
