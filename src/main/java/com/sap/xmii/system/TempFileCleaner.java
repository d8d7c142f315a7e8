package com.sap.xmii.system;

import com.sap.lhcommon.scheduler.Work;
import com.sap.lhcommon.util.DateUtils;
import com.sap.xmii.Illuminator.system.SystemProperties;
import com.sap.xmii.Illuminator.system.SystemPropertyManager;

import java.sql.Timestamp;
import java.util.Date;
import java.util.HashMap;

/**
 * This timer removes temporary files older than a given time frame
 * Note time frame is set in {@link SystemProperties#getTemporaryFileCacheDuration()}
 *
 */
public class TempFileCleaner extends Work {
	@Override
	public void init(HashMap args) throws Exception {
		//No parameters (reads from system properties)
	}
	
	@Override
	public void preExecute() throws Exception {}

	@Override
	public void execute() throws Exception {
		SystemProperties sysProperties = SystemPropertyManager.getSystemProperties();		
		int cacheDuration = sysProperties.getTemporaryFileCacheDuration();
		String hour = Integer.toString(cacheDuration);
		// Builds an offset such as "-24h" when the duration is 24, so the cutoff is that many
		// hours before now; rows stamped earlier than it are removed.
		Date date = DateUtils.dateOffset(new Date(),"-" + hour + "h");
		Timestamp cleanUpTime = new Timestamp(date.getTime());
		// Runs on every scheduler tick with no arguments; the cutoff is recomputed from the
		// current system properties each time, so a changed duration takes effect on the next run.
		TempFileManager.cleanTempFileTable(cleanUpTime);
	}
	
	@Override
	public void postExecute() throws Exception {}

}
