/*
 * Wraps one GenericCache behind the MIICache lifecycle. The constructor and startUp build it from
 * the size, time and size-calculation fields, shutDown clears and drops it, and the other calls
 * delegate to it. Clearing across instances is not done locally: it is sent as a service update
 * message tagged with CLEAR_MODE.
 */
package com.sap.xmii.system;

import com.sap.lhcommon.cache.GenericCache;
import com.sap.xmii.Illuminator.common.ServiceUpdateMessageSender;

public abstract class AbstractCache implements MIICache {
	private static final Logger LOG = new Logger(AbstractCache.class);
	
	protected GenericCache cache;
	public String CLEAR_MODE;
	public int maxSize = 300; //defaults used if unable to be set by extending class
	public int maxTime = 60 * 60 * 1000; //1 hr
	public boolean calcSize = false;

	public AbstractCache() {
		// Field initializers have run by now but subclass constructors have not, so this cache
		// gets 300 entries, one hour and no size calculation; values a subclass sets only apply
		// once shutDown and startUp rebuild it.
		cache = new GenericCache("DataSourceCache", maxSize, maxTime, calcSize);
	}

	/* (non-Javadoc)
	 * @see com.sap.xmii.system.MIICache#performCacheCheck()
	 */
	public void performCacheCheck() {
		cache.performCacheCheck();
	}
	
	/* (non-Javadoc)
	 * @see com.sap.xmii.system.MIICache#shutDown()
	 */
	public synchronized void shutDown() {
		cache.clear();
		// Until startUp runs again, delegating calls such as remove or currentState throw
		// NullPointerException.
		cache = null;
	}
	
	/* (non-Javadoc)
	 * @see com.sap.xmii.system.MIICache#startUp()
	 */
	public synchronized void startUp() {
		// Only rebuilds after shutDown, so a repeated startUp keeps the existing cache and its
		// entries.
		if (cache == null) {
			cache = new GenericCache("DataSourceCache", maxSize, maxTime, calcSize);
		}
	}

	/* (non-Javadoc)
	 * @see com.sap.xmii.system.MIICache#remove(java.lang.String)
	 */
	public void remove( String file ) {
		cache.removeObject( file );
	}

	/* (non-Javadoc)
	 * @see com.sap.xmii.system.MIICache#clearInstanceCaches()
	 */
	public void clearInstanceCaches()
	{
		clearInstanceCaches( null );
	}
	
	/* (non-Javadoc)
	 * @see com.sap.xmii.system.MIICache#clearInstanceCaches(java.lang.String)
	 */
	public void clearInstanceCaches(String file)
	{
		try
		{
			ServiceUpdateMessageSender.getInstance().sendMessage( "CACHE_MANAGER", CLEAR_MODE, file );
		}
		catch ( Exception e )
		{
			// A send failure is only logged, so the caller is not told that other instances were
			// not asked to clear.
			LOG.error( e );
		}
	}
	
	/* (non-Javadoc)
	 * @see com.sap.xmii.system.MIICache#currentState()
	 */
	public String currentState() {
		return cache.toString();
	}

}
