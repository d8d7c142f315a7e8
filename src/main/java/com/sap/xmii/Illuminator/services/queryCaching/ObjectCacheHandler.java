/*
 * Routes a query request through the query cache. ClearCache mode empties the whole catalog, and
 * an auto-caching request always reruns the query and stores it. Any other request replays a
 * matching unexpired entry when it can be read, and otherwise runs and saves the query. A Service
 * of QueryCaching without ClearCache mode is only logged.
 */
package com.sap.xmii.Illuminator.services.queryCaching;

import com.sap.lhcommon.util.WebUtil;
import com.sap.xmii.Illuminator.logging.LHException;
import com.sap.xmii.Illuminator.system.InputParams;
import com.sap.xmii.Illuminator.system.QueryData;
import com.sap.xmii.system.LogCategory;
import com.sap.xmii.system.Logger;

public class ObjectCacheHandler implements ICacheHandler {
	private final static Logger LOG = new Logger(ObjectCacheHandler.class, LogCategory.SERVICE);

	/**
	 * Handles interpretation of request made for operations within query caching
	 * @param data the query data to work with
	 */
	public void processRequest(QueryData data) {
		
		// determine inputs
		InputParams input = data.getParameters();
		String sService = input.getParameter("Service");
		// Null Service and Mode become empty strings so the equalsIgnoreCase calls below cannot
		// throw.
		if (sService == null) sService = "";
		String sMode = input.getParameter("Mode");
		if (sMode == null) sMode = "";
		String autoCachingMode = input.getParameter("AllowAutoCaching");
		LOG.debug("Parameters [service="+sService+",mode="+sMode+"]");
		if (sMode.equalsIgnoreCase("ClearCache")) {
			// fired the clear cache button
			try {
				CacheCatalog.clear();
				data.getMessageStore().addMessage("Successful");
			} catch (Exception e) {
				data.getMessageStore().addFatalMessage("Unable to clear cache, "+e.toString());
			}
			
			// An empty begin and complete pair still sends the caller a response that carries the
			// success or fatal message.
			data.getBuilder().QueryBegin(); 
			data.getBuilder().QueryComplete();
			
		} else if (!sService.equalsIgnoreCase("QueryCaching")) {
			try {
				// Automatic caching request
				if (autoCachingMode != null && !autoCachingMode.equalsIgnoreCase("") && autoCachingMode.equalsIgnoreCase("true")) {
					// The flags are dropped before save stores the parameters, so the stored set
					// can equal later lookups, which drop IsCachable too.
					data.getParameters().removeParameter("AllowAutoCaching");
					data.getParameters().removeParameter("IsCachable");
					CacheCatalog.save(data);
				} else {
					data.getParameters().removeParameter("IsCachable");
					CacheItem item = CacheCatalog.find(input);
					if (item != null) {
						LOG.debug("Found cache item for specified inputs");
						if (item.isExpired()) {
							// report expiration
							LOG.debug("Cache item was expired, running query");
							CacheCatalog.save(data);
						} else {
							LOG.debug("Retrieving cached query information for specified inputs");
							// A false result means the cache file is missing, empty or could not
							// be read, so the query is rerun and stored again.
							if (!CacheCatalog.retrieve(item, data)) {
								// must refresh the cached object
								LOG.debug("Unable to read from query, running query");
								CacheCatalog.save(data);
							}
						}
					} else {
						LOG.debug("No cache item found, running query");
						CacheCatalog.save(data);
					}
				}
			} catch (Exception ex) {
				LOG.error("Unable to process cache request " + WebUtil.getParameter(data.getRequest(), "QueryTemplate"), ex);
				// Any failure, including one from save, reaches the caller as CACHE_ERROR with the
				// original message.
				throw new LHException("CACHE_ERROR", ex.getMessage());
			}
		
		} else {
			LOG.warn("Invalid service ["+sService+"] or mode ["+sMode+"] recieved");
		}
	}
}
