/*
 * Deletes tag catalog logs older than a retention period read from the ETCLogsCleanUp system
 * property. It runs as a scheduled job whose other lifecycle hooks are empty.
 */
package com.sap.xmii.tagcatalog.scheduler;

import com.sap.lhcommon.logging.LHCLogCategory;
import com.sap.lhcommon.logging.LHCLogger;
import com.sap.lhcommon.scheduler.Work;
import com.sap.xmii.Illuminator.system.SystemPropertyManager;
import com.sap.xmii.tagcatalog.manager.ETCManager;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;

public class ETCLogsScanner extends Work {

	private static final LHCLogger LOG = new LHCLogger(ETCLogsScanner.class, LHCLogCategory.SCHEDULER);

	@Override
	public void execute() throws Exception {
		LOG.debug("Starting job - ETCOldLogsScanner");
		try {

			int value = SystemPropertyManager.getSystemProperties().getIntProperty("ETCLogsCleanUp");
			Timestamp timestamp = new Timestamp(new Date().getTime());
			// The property counts days: 30 gives 30 × 86,400,000 = 2,592,000,000 ms back from now.
			// The 24L makes the product a long, because in int arithmetic it would overflow from
			// 25 days on.
			timestamp.setTime(timestamp.getTime() - (value * 24L * 60 * 60 * 1000));
			ETCManager.deleteOldLogs(timestamp);

		} catch (Exception e) {
			LOG.error("Caught exception while running job ETCOldLogsScanner", e);
		}

		LOG.debug("Ending job - ETCOldLogsScanner");
		
	}

	@Override
	@SuppressWarnings("unchecked")
	public void init(HashMap parameters) throws Exception {
	}

	@Override
	public void postExecute() throws Exception {
	}

	@Override
	public void preExecute() throws Exception {
	}

}
