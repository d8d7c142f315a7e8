package com.sap.xmii.common.threading;

import java.util.concurrent.Future;

import javax.servlet.http.HttpServletRequest;

/**
 * Describes request execution service.
 *
 */
public interface Requestor {
	   /**
	    * Executes a servlet request with timeout.
	    * 
	    * @param request the request instance
	    * @param servletName id of servlet to be executed
	    * @param parameters servlet parameters
	    * @param contentType the content type of the servlet output
	    * @param responseTimeout maximum allowed time for the servlet to finish 
	    * @return the servlet output
	    * @exception Exception
	    */
	byte[] execute(final HttpServletRequest request, final String servletName, final String parameters, final String contentType, int responseTimeout) throws Exception ;
	
	
	/**
	 * Perform some cleanup logic.
	 */
	void destroy();
	
	/**
	 * Executes a runnable with timeout
	 * @param runner
	 * @param responseTimeout
	 * 
	 * @return
	 * @throws Exception
	 */
	Future<?> execute(final Runnable runner, int responseTimeout) throws Exception ;
}
