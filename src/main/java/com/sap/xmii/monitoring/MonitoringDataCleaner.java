package com.sap.xmii.monitoring;

import com.sap.lhcommon.scheduler.Work;
import com.sap.xmii.Illuminator.system.SystemProperties;
import com.sap.xmii.Illuminator.system.SystemPropertyManager;

import java.util.HashMap;

/**
 * This class cleans up the monitoring statistics data, that is older than the retention period specified by system property.
 */
public class MonitoringDataCleaner extends Work {

	public static final long serialVersionUID = 0;

	public void init(HashMap parameters) throws Exception {
	}

	public void preExecute() throws Exception {
	}

	/**
	 * Retention is read on every run, so a change to ExpireUsageStatistics applies at the next
	 * scheduled run without a restart.
	 */
	public void execute() throws Exception {
		SystemProperties props = SystemPropertyManager.getSystemProperties();
		int retentionDays = props.getIntProperty("ExpireUsageStatistics");
		MonitoringDataManager.cleanup(retentionDays);
	}

	public void postExecute() throws Exception {
	}

}
