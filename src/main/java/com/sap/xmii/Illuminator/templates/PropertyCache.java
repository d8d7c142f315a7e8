package com.sap.xmii.Illuminator.templates;

import java.util.Vector;

/**
 * Class that provides an extremely simple caching of settings calculated
 * for each connection.
 */
public class PropertyCache
{
    /**
     * Maximum number of settings to remember per connection 
     */
	private static final int SETTINGS_CACHE_SIZE = 64;
	
    /**
     * Cache of settings set for this connection
     */
    private PropertyCacheItem [] pCachedSettings;

    /**
     * Index in which to insert the next cached property item
     */
    private int nInsertPosition = 0;

    /**
      * Default Constructor
      */
	public PropertyCache()
	{
		// Starts with 64 empty slots and the insert position at 0.
		clearCache();
	}

   /**
    * Method to clear the settings cache.
    */
   public synchronized void clearCache()
	{
       // create the array that will cache all of the connections settings
    	pCachedSettings = new PropertyCacheItem[SETTINGS_CACHE_SIZE];    
    	
    	nInsertPosition = 0;
	}


	/**
	 * Method to check for a settings set in the current cache.  This
	 * method is thread-safe as long as the Vector's passed in
	 * are not accessed by the calling method until this method exits.
	 *
	 * @param strWebServer Web Server
	 * @param strName Name of identify with the cached settings
	 * @param vNames The current list of names that should be appended to.
	 * @param vValues The current list of values that should be appended to.
	 *
	 * @return The DocType as recorded in the cache or null if no item was found in the cache.
	 */
	public synchronized String checkSettingsCache( String strWebServer, String strName, Vector vNames, Vector vValues )
	{	
		// Exit early
		if( strName == null || strName.equals( "" ) || strWebServer == null )
			return null;

		// A linear scan over all 64 slots. The first match wins.
		for( int i = 0; i < SETTINGS_CACHE_SIZE; i++ )
		{
			PropertyCacheItem p = pCachedSettings[i];
			if( p != null && p.match( strWebServer, strName ) )
			{
				// Copy the names and values
				int nItems = p.getLocalNames().size();
				for( int j = 0; j < nItems; j++ )
				{
					vNames.addElement( p.getLocalNames().elementAt( j ) );
					vValues.addElement( p.getLocalValues().elementAt( j ) );
				}

				// Return the doctype like how we would have come from the XML
				return p.getDocType();
			}
		}

		return null;
	}


	/**
	 * Method to add an item to the cache.
	 *
	 * @param strWebServer Web Server
	 * @param strName Name of identify with the cached settings
	 * @param strDocType The DocType that we wish to bind to such a request
	 * @param vNames The current list of names that should be appended to.
	 * @param vValues The current list of values that should be appended to.
	 */
	public synchronized void updateSettingsCache( String strWebServer, String strName, String strDocType, Vector vNames, Vector vValues )
	{	
		// Exit early, a lookup without a web server never hits the cache
		if( strWebServer == null )
			return;

		// An existing key is replaced in place, and the insert position does not move.
		for( int i = 0; i < SETTINGS_CACHE_SIZE; i++ )
		{
			PropertyCacheItem p = pCachedSettings[i];
			if( p != null && p.match( strWebServer, strName ) )
			{
				// matching item, completely replace the item
				pCachedSettings[i] =
					new PropertyCacheItem( strWebServer, strName, strDocType, vNames, vValues );
				return;
			}
		}

		// Place this object in the cache, overwriting the oldest entry when full
		pCachedSettings[nInsertPosition] =
			new PropertyCacheItem( strWebServer, strName, strDocType, vNames, vValues );

		// Insertion is round-robin. The 65th distinct key overwrites slot 0, which is the oldest
		// insertion, whether or not it was recently used.
		nInsertPosition = (nInsertPosition + 1)%SETTINGS_CACHE_SIZE;
	}
}
