package com.sap.xmii.Illuminator.connectors.IDBC;

import com.sap.lhcommon.cache.GenericCache;
import com.sap.xmii.Illuminator.common.ServiceUpdateMessageSender;
import com.sap.xmii.system.Logger;
import com.sap.xmii.system.MIICache;

/**
 * 
 * @exclude
 *
 * The DataSourceCache is used to provide a caching facility for DataSourceConnectors
 * DataSource objects are stored by name with putDataSource, and the IDBC objects can
 * call getDataSource to create a new physical DB connection through this cache
 * 
 *
 */

public enum DataSourceCache implements MIICache 
{
	INSTANCE;
	private final static Logger LOG = new Logger(DataSourceCache.class);
	
	private GenericCache cache;
	
	private DataSourceCache()
	{
		cache = new GenericCache("DataSourceCache", 50, 30 * 60 * 1000L, false);
	}
	
	public javax.sql.DataSource getDataSource(String name)
	{
		return (javax.sql.DataSource) cache.getObject(name);
	}
	
	public void putDataSource(String name, javax.sql.DataSource def)
	{
		cache.putObject(name, def);
	}
	
	@Override
	public void performCacheCheck() 
	{			
		cache.performCacheCheck();
	}
	
	@Override
	public synchronized void shutDown() 
	{
		cache.clear();
		cache = null;
	}

	@Override
	public synchronized void startUp() 
	{
		if (cache == null)
		{
			cache = new GenericCache("DataSourceCache", 50, 30 * 60 * 1000L, false);
		}
	}

	@Override
	public void clear() {
		cache.clear();		
	}

	@Override
	public void remove(String source) {
		cache.removeObject(source);		
	}

	@Override
	public void clearInstanceCaches() 
	{
		clearInstanceCaches(null);
	}

	@Override
	public void clearInstanceCaches(String file) {
		try
		{
			ServiceUpdateMessageSender.getInstance().sendMessage("CACHE_MANAGER",
					"clearDataSource", file);
		}
		catch (Exception e)
		{
			LOG.error(e);
		}
	}	
	
	@Override
	public String currentState() {
		return cache.toString();
	}

}
