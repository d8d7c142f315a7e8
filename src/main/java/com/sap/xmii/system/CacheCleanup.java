/*
 * Scheduled work whose execute runs the registered cache checks and then clears the value mapping
 * cache; init, preExecute and postExecute do nothing.
 */
package com.sap.xmii.system;

import com.sap.lhcommon.scheduler.Work;
import com.sap.xmii.scheduler.SchedulerChecker;
import com.sap.xmii.xacute.valuemapping.ValueMappingManager;

import java.util.HashMap;

/**
 * Callback method and details of work to perform for the "CacheCleanup"
 * scheduled work object. 
 */
public class CacheCleanup extends Work 
{
	private static final Logger LOG = new Logger( SchedulerChecker.class );
	
	public void init( HashMap parameters ) throws Exception 
	{}
	
	public void preExecute() throws Exception 
	{}
	
	public void execute() throws Exception {
		try
		{
			CacheManager.INSTANCE.performCacheChecks();
		}
		catch ( Exception ex )
		{
			LOG.error( "could not manage cache checks", ex );
		}
		
		// A separate try block means a failed cache check does not stop this cleanup, and neither
		// failure reaches the scheduler.
		try
        {
            ValueMappingManager.getInstance().clearCache( "", false );
        }
	    catch ( Exception ex )
	    {
	        LOG.error( "could not clean up value mapping cache", ex);
	    }
	}

	public void postExecute() throws Exception 
	{}
}
