/*
 * Scheduled job whose only work is to purge expired cache entries. Its init, pre and post hooks do
 * nothing.
 */
package com.sap.xmii.Illuminator.services.queryCaching;

import com.sap.lhcommon.scheduler.Work;

import java.util.HashMap;

public class QueryCacheCleaner extends Work {

	public QueryCacheCleaner() {
		super();
	}
	public void init(HashMap parameters) throws Exception {
	}
	public void preExecute() throws Exception { 
	}
	public void execute() throws Exception { 
		CacheCatalog.clearExpired();
	}
	public void postExecute() throws Exception { 
	}
}
