/*
 * A static front end for localized text. Key lists and translation queries pass straight through
 * to LocalizationDAO. Error text is looked up through one shared Localizer, and named resource
 * sets are handed out on request. User-edited strings are held in a single in-memory
 * ResourceCollection. set and delete keep that collection in step with the database by writing
 * through the DAO first and then patching the cached copy. Any resource set can be streamed into a
 * two-column dataset or converted to and from a StringResources XML document.
 */
package com.sap.xmii.Illuminator.localization;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.xml.XMLHandler;
import com.sap.lhcommon.xml.XPathEvaluator;
import com.sap.xmii.Illuminator.common.IDataConsumer;
import com.sap.xmii.Illuminator.common.MetaData;
import com.sap.xmii.Illuminator.sqlj.LocalizationDAO;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.Illuminator.util.MetaDataGenerator;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.VersionInfo;

import java.sql.SQLException;
import java.sql.Types;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class LocalizationManager
{
	private static final Logger LOG = new Logger(LocalizationManager.class);
	public static final String USER_RESOURCES = "UserStringResources";
	public static final String SYSTEM_RESOURCES = "Messages";
	public static final String ERROR_RESOURCES = "ErrorMessages";
	public static final String APPLET_RESOURCES = "Applet";
	/**
	 * One cache of user strings, keyed by language. getResource and getResourceCollection both
	 * hand out this same object, so edits made through set and delete are seen by every caller.
	 */
	private static final ResourceCollection  userResourceCollection = new ResourceCollection();
	/**
	 * This Localizer is built once, from the JVM default locale, when the class loads. Every
	 * getErrorMessage call therefore answers in that locale, whatever language the caller uses.
	 */
	private static final Localizer localizer = new Localizer(Locale.getDefault());
	
	private LocalizationManager()
	{}

    //------------------------------------------------------------------------------------------------------------------
    // Methods to Access LocalizationMgr.
    //------------------------------------------------------------------------------------------------------------------
	public static Locale[] getLocales()
	{
		return LocalizationDAO.getLocales();
	}
	
    public static List getKeyNames()
    {
        return LocalizationDAO.getKeyNames();
    }

    public static Map<String, String> getTranslationsForKey(String keyName) throws SQLException
    {
        return LocalizationDAO.getTranslationsForKey(keyName);
    }
    
    public static final String getErrorMessage(String key) 
    {
        return localizer.getError(key);
    }

    public static final String getErrorMessage(String key, Object arg) 
    {
        return localizer.getError(key, arg);
    }

    public static final String getErrorMessage(String key, Object[] args) 
    {
        return localizer.getError(key, args);
    }

	
	/**
	 * resourceName is matched exactly against the four constants. User resources come from the
	 * shared cache. System, error and applet resources are read from a Localizer created fresh for
	 * the given language, so those bundles are copied again on each call. An unknown name logs a
	 * warning and returns null, and a null resourceName throws NullPointerException.
	 */
	public static StringResources getResource( String resourceName, String language )
	{
		if( LOG.isDebugEnabled() )
			LOG.debug("getResource("+resourceName+","+language+")");
			
		StringResources resources = null;

		if( resourceName.equals( USER_RESOURCES ) )
		{
			if( LOG.isDebugEnabled() )
				LOG.debug("Retrieved instance of the user resources");
			resources = userResourceCollection.getResource( language );
		}
        else if( resourceName.equals( SYSTEM_RESOURCES ) )
        {
            if( LOG.isDebugEnabled() )
                LOG.debug("Retrieved instance of the system resources");
            resources = new Localizer(new Locale(language)).getMessageResources();
        }
        else if( resourceName.equals( ERROR_RESOURCES ) )
        {
            if( LOG.isDebugEnabled() )
                LOG.debug("Retrieved instance of the error resources");
            resources = new Localizer(new Locale(language)).getErrorResources();
        }
        else if( resourceName.equals( APPLET_RESOURCES ) )
        {
            if( LOG.isDebugEnabled() )
                LOG.debug("Retrieved instance of the applet resources");
            resources = new Localizer(new Locale(language)).getAppletResources();
        }
		else
		{
			LOG.warn("Unknown resource "+resourceName+" requested");
		}		

		return resources;
	}

	/**
	 * Only USER_RESOURCES is recognised. Any other name logs a warning and returns null.
	 */
	public static ResourceCollection getResourceCollection( String resourceName )
	{
		if( LOG.isDebugEnabled() )
			LOG.debug("getResourceCollection("+resourceName+")");
			
		ResourceCollection collection = null;

		if( resourceName.equals( USER_RESOURCES ) )
		{
			if( LOG.isDebugEnabled() )
				LOG.debug("Retrieved instance of the user resources");
			collection = userResourceCollection;
		}
		else
		{
			LOG.warn("Unknown resource collection "+resourceName+" requested");
		}		

		return collection;
	}

	/**
	 * A null or empty value means delete. For example, set("en", "Title", "") removes the ("en",
	 * "Title") row and drops the key from the cached English set. The database is written before
	 * the cache, so if the DAO throws SQLException the cache is left unchanged. When the cache
	 * returns null for the language, only the database is written.
	 */
	public static void set( String lang, String name, String value ) throws SQLException
	{
		StringResources resource = userResourceCollection.getResource( lang );

		if( StringUtil.isNullOrEmpty( value ))
		{
			LocalizationDAO.delete(lang, name);
			if( resource != null )
				resource.remove( name );
		}
		else
		{
			LocalizationDAO.update(lang, name, value);
			if( resource != null )
				resource.put( name, value );
		}
	}
	
	/**
	 * Deletes by key name alone in the DAO, then removes the key from the shared collection. The
	 * cache is touched only if the DAO call returns without throwing.
	 */
	public static void delete(String name) throws SQLException 
	{
	    LocalizationDAO.delete(name);
	    userResourceCollection.removeKey(name);
	}

	/**
	 * Calls set once per key, using the resource's own language. Keys whose value is null or empty
	 * are therefore deleted rather than stored. An SQLException partway through leaves the keys
	 * before it already written.
	 */
	public static void save( StringResources resource ) throws SQLException
	{
		String[] names = resource.getKeys();

		for( int i = 0; i < names.length; i++ )
		{
			set( resource.getLanguage(), names[i], resource.getProperty( names[i] ));
		}
	}

	/**
	 * Builder calls run in a fixed bracket: QueryBegin, DatasetStart, ProcessMetaData, then one
	 * DataBegin/DataEnd row per key, then DatasetEnd and QueryComplete. Each row holds the key as
	 * PropertyName and its value as PropertyValue, both declared CHAR. An empty resource still
	 * produces the metadata, with no rows.
	 */
	public static void generateDataset( QueryData data, StringResources resource )
	{
        IDataConsumer  builder = data.getBuilder();
        MetaData[] myMetaData = MetaDataGenerator.generate(
                new String[] {
                    "PropertyName",
                    "PropertyValue"
                },
                new int[] {
                    Types.CHAR,
                    Types.CHAR
                });

        builder.QueryBegin();
        builder.DatasetStart();
        builder.ProcessMetaData(myMetaData);

		String[] names = resource.getKeys();

		for( int i = 0; i < names.length; ++i )
		{ 
			builder.DataBegin();
			builder.PrintString(names[i]);
			builder.PrintString(resource.getProperty(names[i]));
			builder.DataEnd();
		}
		builder.DatasetEnd();
		builder.QueryComplete();		
	}

    /**
     * The language comes from the root element's "language" attribute, and each
     * /StringResources/StringResource element adds one key/value pair. The XPath is absolute, so a
     * document whose root is not named StringResources yields a resource with its language set but
     * no keys.
     */
    public static StringResources fromXML( Document doc ) throws Exception
    {
        StringResources resource = new StringResources();
        Element rootElement = (Element)doc.getFirstChild();
        String language = rootElement.getAttribute("language");
        resource.setLanguage(language);

        XPathEvaluator eval = new XPathEvaluator(doc);
        NodeList list = eval.selectList("/StringResources/StringResource");

        for( int i = 0; i < list.getLength(); ++i )
        {
            Element element = (Element)list.item(i);
            resource.setProperty(element.getAttribute("key"), element.getAttribute("value"));
        }

        return resource;
    }

    /**
     * The inverse of fromXML. It writes a StringResources root carrying Version and language
     * attributes, plus one StringResource child per key. fromXML reads only language, key and
     * value, so Version is ignored when the document is read back.
     */
    public static Document toXML( StringResources resource ) throws Exception
    {
        Document doc = XMLHandler.createDocument();
        Element rootElement = doc.createElement("StringResources");
        rootElement.setAttribute("Version", VersionInfo.getXMLVersion());
        rootElement.setAttribute("language", resource.getLanguage());
        doc.appendChild(rootElement);

        String[] names = resource.getKeys();

        for( int i = 0; i < names.length; i++ )
        {
            Element element = doc.createElement("StringResource");

            element.setAttribute("key", names[i]);
            element.setAttribute("value", resource.getProperty(names[i]));
            rootElement.appendChild(element);
        }

        return doc;
    }

    public static void saveTranslations(String newDesc, String oldDesc, Map<String, String> translateMap)
        throws SQLException
    {
        LocalizationDAO.saveTranslations(newDesc, oldDesc, translateMap);
    }

    public static void saveTranslations(String keyName, Map<String, String> translateMap) throws SQLException
    {
        LocalizationDAO.saveTranslations(keyName, translateMap);
    }

    public static Map<String, String> getTranslations(String keyName) throws SQLException
    {
        return LocalizationDAO.getTranslations(keyName);
    }

    public static StringResources getAllTranslations() throws SQLException
    {
        return LocalizationDAO.getAllTranslations();
    }
}
