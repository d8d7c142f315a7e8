/*
 * Runs servlet requests on a lazily created, process-wide cached thread pool and waits a bounded
 * time for each result. The pool and a JVM shutdown hook live in static fields shared by all
 * instances. checkExecutorService recreates whichever is missing before each use. The request path
 * submits a RequestCaller and waits up to the timeout. It then rethrows a returned exception or
 * returns returned bytes, and always cancels the task.
 */
package com.sap.xmii.common.threading;

import com.sap.lhcommon.common.NamedThreadFactory;
import com.sap.xmii.system.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import javax.servlet.http.HttpServletRequest;

public class CachedThreadRequestor implements Requestor{
	private static final Logger LOG = new Logger(CachedThreadRequestor.class);
	/**
	 * Shared by every instance. ShutdownThread sets it to null once the pool terminates, and the
	 * next checkExecutorService then builds a new pool.
	 */
	private static ExecutorService threadService = null;
	/**
	 * Registered as a JVM shutdown hook. It is null after destroyService has started it, so a
	 * later checkExecutorService registers a fresh hook.
	 */
	private static Thread shutdownThread = null;
	
	public CachedThreadRequestor() {
		checkExecutorService();
	}
	
	private static void checkExecutorService() {
		if (threadService == null) {
			if (LOG.isDebugEnabled()) {
				LOG.debug("instantiating thread pool");
			}
			threadService = Executors.newCachedThreadPool(new NamedThreadFactory("mii-illum"));			
		}
		
		if (shutdownThread == null) {
			shutdownThread = new ShutdownThread();	
		    Runtime.getRuntime().addShutdownHook(shutdownThread);
		}
	}
	
	/**
	 * The hook is deregistered so the JVM will not run it again at exit, then started on its own
	 * thread. The caller therefore returns at once while the pool drains, which can take up to two
	 * 60-second waits.
	 */
	public static void destroyService(){
		if (shutdownThread != null) {
			Runtime.getRuntime().removeShutdownHook(shutdownThread);
			// A Thread can start only once, so shutdownThread is reset after starting it.
			shutdownThread.start();
			shutdownThread = null;
		}
	}
	
	@Override
	public void destroy() {
		destroyService();
	}
	
	@Override
	public byte[] execute(final HttpServletRequest request, final String servletName, final String parameters, final String contentType, int responseTimeout) throws Exception {
		if (LOG.isDebugEnabled()) {
			LOG.debug("Running request via cached thread pool with timeout " + responseTimeout + " milliseconds");
			writeDebugInfo();
		}
		byte[] data = null;
		
		checkExecutorService();
		RequestCaller caller = new RequestCaller(request, servletName, parameters);
		 
		// The code below treats the future's value as either an Exception to rethrow or a byte
		// array to return; any other value, including null, yields a null result.
		Future<Object> task = threadService.submit(caller);
		try {
			// The timeout is in milliseconds. A value of zero or less makes get throw
			// TimeoutException at once unless the task has already finished.
			Object returned = task.get(responseTimeout, TimeUnit.MILLISECONDS);
			if (returned instanceof Exception) {
				LOG.error("Error while processing request", (Exception)returned);
				throw (Exception)returned;
			} else if(returned instanceof byte[]){
				data = (byte[])returned;
			}
		}catch (TimeoutException ex) {
			LOG.error("Response timed out, request terminated");
			throw new Exception("Response timed out, request terminated");
		} catch (InterruptedException ex) {
			LOG.error("Response interrupted, request terminated");
			throw new Exception("Response interrupted, request terminated");
		} finally {
			// In finally, cancellation interrupts a worker still running after a timeout or
			// interrupt; on a finished task it has no effect.
			task.cancel(true);
		}

		return data;
	}
	
	@Override
	public Future<?> execute(final Runnable runnable, int responseTimeout) throws Exception {
		checkExecutorService();
		// The timeout argument is not used here; the returned future lets the caller wait on or
		// cancel the task.
		return threadService.submit(runnable);
	}
	
	private void writeDebugInfo() {
		if (LOG.isDebugEnabled()) {
			LOG.debug("Thread Executor Service Info: isShutdown " + threadService.isShutdown() + ", isTerminated" + threadService.isTerminated());
			if (threadService != null && threadService instanceof ThreadPoolExecutor) {
				ThreadPoolExecutor poolExecutor = (ThreadPoolExecutor) threadService;
				LOG.debug("Thread Executor Service Info: ThreadPoolExecutor, , activeCount " + poolExecutor.getActiveCount() + ", corePoolSize " + poolExecutor.getCorePoolSize() +
						  ", poolSize " + poolExecutor.getPoolSize() + ", largestPoolSize " + poolExecutor.getLargestPoolSize() + ", maximumPoolSize " + poolExecutor.getMaximumPoolSize() +
						  ", taskCount " + poolExecutor.getTaskCount() + ", completedTaskCount" + poolExecutor.getCompletedTaskCount() + ", keepAliveTime " +
						  poolExecutor.getKeepAliveTime(TimeUnit.MILLISECONDS) + "ms");
			}
			
		}
	}
	
	private static class ShutdownThread extends Thread{
		@Override
		public void run(){
			if (threadService == null) {
				return;
			}
			threadService.shutdown();
			try {
				// Gives queued and running tasks up to 60 seconds after shutdown, then interrupts
				// whatever remains.
				if (threadService != null && !threadService.awaitTermination(60, TimeUnit.SECONDS)) {
					threadService.shutdownNow();					
				}
				// The field is cleared only if the pool ends within a second 60-second wait, so a
				// pool that never terminates stays referenced.
				if (threadService != null && threadService.awaitTermination(60, TimeUnit.SECONDS)) {
					threadService = null;					
				}
			} catch (InterruptedException e) {
				LOG.error("Error during cached thread pool shutdown", e);
			}
		}
	}

}
