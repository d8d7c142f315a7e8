/*
 * Scheduled job that asks the query servlet to run a query template with auto-caching switched on,
 * so that its fresh result is saved to the query cache. init keeps the scheduler's parameter map,
 * and execute reads that map and posts the built request through ServletRunner, so init must run
 * first.
 */
package com.sap.xmii.Illuminator.services.queryCaching;

import com.sap.lhcommon.util.StringUtil;
import com.sap.xmii.common.FileConstants;
import com.sap.xmii.scheduler.Worker;
import com.sap.xmii.servlet.ServletRunner;

import java.util.Map;

public class AutoQueryCachingWorker implements Worker {
	Map<String, String> parameterMap = null;
	
	@Override
	public void execute() throws Exception {
		// Both keys are removed from the shared map. QueryTemplate is read only when filepath is
		// null or empty.
		String filePath = parameterMap.remove("filepath");
		if (StringUtil.isNullOrEmpty(filePath)) {
			filePath = parameterMap.remove("QueryTemplate");
		}
		
		if (StringUtil.isNullOrEmpty(filePath))
			throw new Exception("No associated query template file defined");
		filePath = FileConstants.getFileName(filePath);
		StringBuffer launchURL = new StringBuffer();
		
		launchURL.append("QueryTemplate=" + filePath + "&Content-Type=" + "text/xml");
		
		// ObjectCacheHandler takes AllowAutoCaching=TRUE as a request to run and save without
		// looking for an existing entry.
		launchURL.append("&IsCachable=TRUE&AllowAutoCaching=TRUE");
		
		for (Map.Entry<String,String> entry : parameterMap.entrySet()){
			String key = entry.getKey();
			// Only keys starting with Param are copied, e.g. Param.1=5 becomes &Param.1=5.
			if((!StringUtil.isNullOrEmpty(key)) && (key.startsWith("Param"))) {
				launchURL.append("&").append(key).append("=").append(entry.getValue());
			}
		}

		ServletRunner.run(null, "Illuminator", launchURL.toString());
	}

	@Override
	public void init(Map parameters) throws Exception {
		this.parameterMap = parameters;
	}

	@Override
	public void postExecute() throws Exception {
		// Does Nothing
	}

	@Override
	public void preExecute() throws Exception {
		// Does Nothing
	}

}
