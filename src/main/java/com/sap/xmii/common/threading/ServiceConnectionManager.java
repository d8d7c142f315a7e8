package com.sap.xmii.common.threading;

import com.sap.xmii.Illuminator.common.ServiceUpdateMessageSender;

import java.util.concurrent.Future;

import javax.servlet.http.HttpServletRequest;

/**
 * Static entry point that picks a Requestor for the current threading mode on every call.
 */
public class ServiceConnectionManager {
	/**
	 * Mode shared by the whole process; setThreadingMode changes it for all callers.
	 */
	private static short mode = ServiceConnectionManager.CACHED_THREAD_POOL;
	
	public static final short SIMPLE_THREADING  = 0,
	                        	CACHED_THREAD_POOL = 1;

	public static final String SIMPLE_THREADING_FUNCTION = "simple",
	                           CACHED_THREADPOOL_FUNCTION = "cachedPooling";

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
    public static byte[] execute(final HttpServletRequest request, final String servletName, final String parameters, final String contentType, int responseTimeout) throws Exception {
    	// A new Requestor for every call; cached ones share the static pool.
    	Requestor requestor = getRequestor(mode);
    	
    	if(requestor==null)
    		throw new Exception("Could not build servlet request object");

    	return requestor.execute(request, servletName, parameters, contentType, responseTimeout);
    }


	/**
	   * Executes a runnable with timeout
	 * @param runnable
	 * @param responseTimeout
	 *
	 * @return
	 * @throws Exception
	 */
  public static Future<?> execute(final Runnable runnable, int responseTimeout) throws Exception {
    	Requestor requestor = getRequestor(mode);

    	if(requestor==null) {
      throw new Exception("Could not build servlet request object");
    }

    	return requestor.execute(runnable, responseTimeout);
    }


    /**
     * Only 0 and 1 are valid; any other mode throws.
     */
    public static Requestor getRequestor(short mode) throws Exception{
    	switch(mode){
    	case SIMPLE_THREADING:
    		return new SimpleThreadRequestor();
    	case CACHED_THREAD_POOL:
    		return new CachedThreadRequestor();
    	default:
    		throw new Exception("Could not build servlet request object, invalid mode");
    	}
    }
    
    /**
     * Runtime change of operation mode
     * @param newMode
     */
    public static void setThreadingMode(short newMode){
    	mode = newMode;
    }
    
    public static short getThreadingMode(){
    	return mode;
    }

	/**
	 * Broadcasts a mode change as a CHANGE_THREADING_MODE message.
	 */
	public static final void sendThreadingMode(String mode) throws Exception {
		ServiceUpdateMessageSender.getInstance().sendMessage("CHANGE_THREADING_MODE", mode, null);
	}

	/**
	 * Only the cached pool has anything to stop; simple threading needs no cleanup.
	 */
	public static void stopRequestor() {
		switch(mode){
    	case CACHED_THREAD_POOL:
    		CachedThreadRequestor.destroyService();
    		break;
		default:
			break;    			
    	}
	}
}
