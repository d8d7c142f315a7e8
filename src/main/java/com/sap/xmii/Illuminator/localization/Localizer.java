/*
 * Resolves localized text for one locale from five bundles under "bundles/": labels, images,
 * messages, errors and applet strings. Each bundle's MessageCatalog is created on first use and
 * then kept in the instance. The get...Resources methods copy a whole bundle into a
 * StringResources once and then return that copy. A lookup that throws anything logs a warning and
 * returns the key itself, so callers always get a string back. Label, single-key message and
 * single-key error results are recorded in a static reverse map, shared by all instances, so
 * getKey can map displayed text back to its key.
 */
package com.sap.xmii.Illuminator.localization;

import com.sap.lhcommon.localization.MessageCatalog;
import com.sap.lhcommon.logging.ConsoleLogger;
import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.common.ui.CommonLocalizer;

import java.awt.Component;
import java.awt.ComponentOrientation;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.ResourceBundle;

import javax.servlet.http.HttpServletRequest;
import javax.swing.JCheckBox;
import javax.swing.JLabel;

public class Localizer implements CommonLocalizer
{
    public static final String BASE_BUNDLE_DIR     = "bundles/";
	public static final String APPLET_BUNDLE_NAME  = BASE_BUNDLE_DIR + "Applet";
	public static final String MESSAGE_BUNDLE_NAME = BASE_BUNDLE_DIR + "Messages";
	public static final String ERROR_BUNDLE_NAME = BASE_BUNDLE_DIR + "ErrorMessages";
	public static final String LABEL_BUNDLE_NAME = BASE_BUNDLE_DIR + "Labels";
	public static final String IMAGE_BUNDLE_NAME = BASE_BUNDLE_DIR + "Images";

    /**
     * Each catalog stays null until its matching get...Catalog method first runs, and is reused
     * after that.
     */
    private MessageCatalog applet = null;
    private MessageCatalog labels = null;
    private MessageCatalog images = null;
	private MessageCatalog messages = null;
	private MessageCatalog errors = null;

	/**
	 * Whole-bundle snapshots. Each is filled once by its get...Resources method, and the same
	 * object is returned on every later call.
	 */
	private StringResources appletResources = null;
	private StringResources messageResources = null;
	private StringResources errorResources = null;
	private StringResources labelResources = null;

	private Locale locale;
	
	/**
	 * Maps displayed text back to the key that produced it. The map is static and synchronized, so
	 * every Localizer shares it whatever its locale. When two keys yield the same text, the later
	 * lookup overwrites the earlier key. Only getLabel, getMessage(String) and getError(String)
	 * add entries.
	 */
	private static Map reverseLookupMap = null;
	
	static 
	{
		reverseLookupMap = Collections.synchronizedMap(new HashMap());
	}

	public Localizer( Locale locale )
	{
		this.locale = locale;
	}

	/**
	 * Uses the locale the servlet container reports as the request's preferred locale, which it
	 * takes from the Accept-Language header.
	 */
	public Localizer( HttpServletRequest request )
	{
		this( request.getLocale() );
	}

    public Locale getLocale()
    {
        return locale;
    }

	/**
	 * Maps the legacy Java language codes to their current ISO 639 codes, so "iw_IL" becomes
	 * "he_IL". The parameter hides the locale field, and only the string passed in is examined.
	 */
	public String getISO639Locale(String locale)
	{
		if (locale.startsWith("iw"))
			return  locale.replace("iw", "he");
		else if (locale.startsWith("in"))
			return  locale.replace("in", "id");
		else if (locale.startsWith("ji"))
			return  locale.replace("ji", "yi");
		else
			return locale;
	}

	public String getLanguage()
	{
		return locale.getLanguage();
	}
	
	/**
	 * Loads the label, image, message and error catalogs up front. The applet catalog is not
	 * loaded here and still loads on first use.
	 */
	public void forceCatalogLoad()
	{
		getLabelCatalog();
		getImageCatalog();
		getMessageCatalog();
		getErrorCatalog();
	}

	/**
	 * Falls back to the applet catalog when the label catalog returns null, empty text, or the key
	 * unchanged. For example, if Labels gives "Save" back for key "Save", Applet is consulted
	 * instead. Whatever text results is recorded in the reverse map, even if it is just the key.
	 */
	public String getLabel(String key)
	{
		try
		{
			String label = getLabelCatalog().format(key);
	
			if (StringUtil.isNullOrEmpty(label) || label.equals(key))
			{
				label = getAppletCatalog().format(key);
			}
			
			reverseLookupMap.put(label, key);
	
			return label;
		}
		catch (Throwable t)
		{
			ConsoleLogger.warn("Unable to localize label '"  + key + "', " + t.getMessage());
			return key;
		}
	}

	public MessageCatalog getLabelCatalog()
	{
		if (labels == null)
		{
			labels = new MessageCatalog(locale, LABEL_BUNDLE_NAME);
		}
		return labels;
	}

	public String getImage(String key)
	{
		try
		{
			return getImageCatalog().format(key);
		}
		catch (Throwable t)
		{
			ConsoleLogger.warn("Unable to localize image '"  + key + "', " + t.getMessage());
			return key;
		}
	}

	public MessageCatalog getImageCatalog()
	{
		if (images == null)
		{
			images = new MessageCatalog(locale, IMAGE_BUNDLE_NAME);
		}
		return images;
	}
	
	
    /**
     * This overload is the only getMessage form that records into the reverse map; the overloads
     * with arguments do not.
     */
    public String getMessage(String key)
    {
		try
		{
			String value = getMessageCatalog().format(key);
			reverseLookupMap.put(value, key);
			return value;
			
		}
		catch (Throwable t)
		{
			ConsoleLogger.warn("Unable to localize message '"  + key + "', " + t.getMessage());
			return key;
		}
    }

    public String getMessage(String key, Object arg1, Object arg2)
    {
         Object[] args = {arg1, arg2};
         return (getMessage(key, args));
    }

    public String getMessage(String key, Object arg1, Object arg2, Object arg3)
    {
        Object[] args = {arg1, arg2, arg3};
        return (getMessage(key, args));
    }

	/**
	 * formatMessage fills the catalog pattern's placeholders from args. On any failure the raw key
	 * is returned without formatting.
	 */
	public String getMessage(String key, Object[] args)
	{
		try
		{
			String value = getMessageCatalog().formatMessage(key, args);
			return value;
		}
		catch (Throwable t)
		{
			ConsoleLogger.warn("Unable to localize message '"  + key + "', " + t.getMessage());
			return key;
		}
	}

	public MessageCatalog getMessageCatalog()
	{
		if (messages == null)
		{
			messages = new MessageCatalog(locale, MESSAGE_BUNDLE_NAME);
		}
		return messages;
	}

	/**
	 * On the first call, copies every key the Messages bundle reports, including keys inherited
	 * from parent bundles, into a new StringResources tagged with the locale's language. Later
	 * calls return that same object, so changes a caller makes to it are visible to the next
	 * caller.
	 */
	public StringResources getMessageResources()
	{
		if (messageResources == null)
		{       
			messageResources = new StringResources();
			messageResources.setLanguage(locale.getLanguage());

			ResourceBundle bundle = getMessageCatalog().getResourceBundle();
			Enumeration e = bundle.getKeys();
			while (e.hasMoreElements())
			{
				String key = (String)e.nextElement();
				messageResources.put(key, bundle.getString(key));
			}
		}

		return messageResources;
	}

	/**
	 * The same one-time copy as getMessageResources, taken from the Labels bundle.
	 */
	public StringResources getLabelResources()
	{
		if (labelResources == null)
		{       
			labelResources = new StringResources();
			labelResources.setLanguage(locale.getLanguage());

			ResourceBundle bundle = getLabelCatalog().getResourceBundle();
			Enumeration e = bundle.getKeys();
			while (e.hasMoreElements())
			{
				String key = (String)e.nextElement();
				labelResources.put(key, bundle.getString(key));
			}
		}

		return labelResources;
	}

	
	/**
	 * Falls back to the applet catalog only when the error catalog returns null. getLabel, by
	 * contrast, also falls back on empty text or on the key coming back unchanged.
	 */
	@Override
	public String getError(String key)
	{
		try
		{
			String error = getErrorCatalog().format(key);
		
			if (error == null)
			{
				error = getAppletCatalog().format(key);
			}
			
			reverseLookupMap.put(error, key);
			
			return error;
		}
		catch (Throwable t)
		{
			ConsoleLogger.warn("Unable to localize error '"  + key + "', " + t.getMessage());
			return key;
		}
	}
        
	/**
	 * Wraps the single argument in an array, so this call goes through formatMessage and adds
	 * nothing to the reverse map.
	 */
	public String getError(String key, Object arg)
	{
		Object[] args = {arg};
		return(getError(key, args));
	}
	
    public String getError(String key, Object arg1, Object arg2)
    {
		Object[] args = {arg1, arg2};
		return(getError(key, args));
    }
    
	public String getError(String key, Object[] args)
	{
		try
		{
			String error = getErrorCatalog().formatMessage(key, args);
			return error;
		}
		catch (Throwable t)
		{
			ConsoleLogger.warn("Unable to localize error '"  + key + "', " + t.getMessage());
			return key;
		}
	}

	public MessageCatalog getErrorCatalog()
	{
		if (errors == null)
		{
			errors = new MessageCatalog(locale, ERROR_BUNDLE_NAME);
		}
		return errors;
	}

	/**
	 * The same one-time copy as getMessageResources, taken from the ErrorMessages bundle.
	 */
	public StringResources getErrorResources()
	{
		if (errorResources == null)
		{
			errorResources = new StringResources();
			errorResources.setLanguage(locale.getLanguage());

			ResourceBundle bundle = getErrorCatalog().getResourceBundle();
			Enumeration e = bundle.getKeys();
			while (e.hasMoreElements())
			{
				String key = (String)e.nextElement();
				errorResources.put(key, bundle.getString(key));
			}
		}

		return errorResources;
	}

	public MessageCatalog getAppletCatalog()
	{
		if (applet == null)
		{
			applet = new MessageCatalog(locale, APPLET_BUNDLE_NAME);
		}
		return applet;
	}

    /**
     * The same one-time copy as getMessageResources, taken from the Applet bundle.
     */
    public StringResources getAppletResources()
    {
        if (appletResources == null)
        {
            appletResources = new StringResources();
            appletResources.setLanguage(locale.getLanguage());

            ResourceBundle bundle = getAppletCatalog().getResourceBundle();
            Enumeration e = bundle.getKeys();
            while (e.hasMoreElements())
            {
                String key = (String)e.nextElement();
                appletResources.put(key, bundle.getString(key));
            }
        }

        return appletResources;
    }

	public String toString()
	{
		return "LOCALIZER [" + locale + "]";
	}

	public JLabel getJLabel(String key) {
		JLabel label = new JLabel(getLabel(key));
		return label;
	}
	
	/**
	 * When the target is a JCheckBox, its accessible name is also set to the localized label text,
	 * so assistive technology announces the translated text.
	 */
	public JLabel getJLabel(String key, Component componentFor){
		JLabel label = new JLabel(getLabel(key));
		label.setLabelFor(componentFor);
		
		if(componentFor instanceof JCheckBox) {
			((JCheckBox)componentFor).getAccessibleContext().setAccessibleName(label.getText());
		}
		
		return label;
	}
	
	public JLabel getJLabel(String key, Component componentFor, int mnemonic){
		JLabel label = new JLabel(getLabel(key));
		label.setLabelFor(componentFor);
		
		if(componentFor instanceof JCheckBox) {
			((JCheckBox)componentFor).getAccessibleContext().setAccessibleName(label.getText());
		}
		
		// A negative mnemonic such as -1 means none is set. Zero or higher is passed to
		// setDisplayedMnemonic as a key code.
		if (mnemonic > -1) {
			label.setDisplayedMnemonic(mnemonic);
		}
		return label;
	}

	/**
	 * Orientation is derived from the locale, so a Hebrew locale gives right-to-left and this
	 * returns false.
	 */
	public boolean isTextLefttoRight(){
		ComponentOrientation co = ComponentOrientation.getOrientation(getLocale());
		
		return co.isLeftToRight();
	}
	
	public String getLocalizedString(String key){
		return getLabel(key);
	}
	
	/**
	 * Returns null for text that no lookup has recorded yet. Because the map is shared, the key
	 * returned may have been recorded by a Localizer for another locale.
	 */
	public String getKey(String value){
		return (String)reverseLookupMap.get(value);
	}

	// Looks up a message key in the message bundle of the given locale
	public static String getMessageForLocale(Locale locale, String key) {
		// Builds a new, uncached catalog on every call, independent of any Localizer instance.
		MessageCatalog tempMessages = new MessageCatalog(locale, MESSAGE_BUNDLE_NAME);
		return tempMessages.format(key);
	}
	
}
