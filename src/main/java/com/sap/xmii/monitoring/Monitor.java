/*
 * Implements the JMX monitoring interface by passing statistics and license audit requests on to
 * MonitoringManager, and it reads two runtime values itself. Those two reads log any failure and
 * return a default value instead of throwing to the JMX caller.
 */
package com.sap.xmii.monitoring;

import com.sap.jmx.monitoring.api.ConfigurationList;
import com.sap.xmii.dataqueue.DataBufferManager;
import com.sap.xmii.dataqueue.exceptions.DataBufferManagerException;
import com.sap.xmii.scheduler.CronManager;
import com.sap.xmii.system.Logger;

import java.util.Map;

public class Monitor implements MonitorMBean {

    private static final Logger LOG = new Logger(Monitor.class);

    @Override
    public ConfigurationList getUserMBeanStats(){
        return MonitoringManager.getUserMBeanStats();
    }
 
    @Override
    public ConfigurationList getServerMBeanStats(){
        return MonitoringManager.getServerMBeanStats();
    }
    
    @Override
    public ConfigurationList getMessageMBeanStats() {
        return MonitoringManager.getMessageMBeanStats();
    } 
    
	@Override
	public long getExpiredEntryCount() {
		long count = 0;
		try {
			// On DataBufferManagerException the failure is logged and 0 is returned, which callers
			// cannot tell apart from a real count of zero.
			count = DataBufferManager.getInstance().getExpiredEntryCount(null);
		} catch (DataBufferManagerException e) {
			LOG.error("Couldn't get expired count", e);
		}
		return count;
	}

	@Override
	public boolean getSchedulerNodeStatus() {
		try {
			// Any exception, not only a checked one, is logged and reported as false, the same
			// value returned for a node that is not running the scheduler.
			return CronManager.getInstance().isRunningOnNode();
		} catch (Exception e) {
			LOG.error("could not get scheduler node status", e);
		}
		return false;
	}


    @Override
    public LicenseAuditObject[] retrieveLicenseAuditData(String dayFrom, String dayTo) {
        // The day strings are passed on unchanged, and the array comes back as MonitoringManager
        // returns it.
        return MonitoringManager.getLicenseAuditData(dayFrom, dayTo);
    }
    
    @Override
    public Map<String, String>[] retrieveLicenseAuditDataMap(String dayFrom, String dayTo) {
        return MonitoringManager.getLicenseAuditDataMap(dayFrom, dayTo);
    }
}
