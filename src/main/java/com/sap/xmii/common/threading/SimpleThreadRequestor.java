/*
 * Runs each request on a new daemon thread one priority step below the caller and waits for it
 * with Thread.join up to the timeout. A RequestRunner carries the result back. A runner still
 * running means a timeout, a stored exception is rethrown, and otherwise its output is returned.
 * No pool or shared state is kept, so destroy has nothing to release.
 */
package com.sap.xmii.common.threading;

import com.sap.xmii.system.Logger;

import java.util.concurrent.Future;

import javax.servlet.http.HttpServletRequest;

public class SimpleThreadRequestor implements Requestor {

	private static final Logger LOG = new Logger(SimpleThreadRequestor.class);

	@Override
	public byte[] execute(final HttpServletRequest request,
			final String servletName, final String parameters,
			final String contentType, int responseTimeout) throws Exception {
		if (LOG.isDebugEnabled()) {
			LOG.debug("Running request via servlet runner with timeout " + responseTimeout + " milliseconds");
		}
		RequestRunner runner = new RequestRunner(request, servletName, parameters);
		
		Thread thread = new Thread(runner);
		// The priority never drops below MIN_PRIORITY.
		thread.setPriority(Math.max(Thread.MIN_PRIORITY, Thread.currentThread().getPriority() -1));
		// Daemon status keeps an abandoned, timed-out worker from holding the JVM open at exit.
		thread.setDaemon(true);
		thread.start();

		// join(0) waits without limit, so a timeout of 0 disables the limit; a negative timeout
		// makes join throw IllegalArgumentException.
		thread.join(responseTimeout);
		if(runner.isRunning()){
			// Interrupting only asks the worker to stop; it keeps running if the servlet code
			// ignores the interrupt.
			thread.interrupt();
			thread = null;
			LOG.error("Response timed out, request terminated");
			throw new Exception("Response timed out, request terminated");
		} else if (runner.getError() != null) {
			LOG.error("Error while processing request", runner.getError());
			throw runner.getError();
		} else {
			return runner.getOutput();
		}
	}
	
	@Override
	public void destroy() {
		//Nothing to do here		
	}

	@Override
	public Future<?> execute(final Runnable runner, int responseTimeout)
			throws Exception {
		Thread thread = new Thread(runner);
		thread.setPriority(Math.max(Thread.MIN_PRIORITY, Thread.currentThread().getPriority() -1));
		thread.setDaemon(true);
		thread.start();

		// a plain Runnable gives no running state to check, so only wait up to the timeout
		thread.join(responseTimeout);		
		
		// Callers get no Future handle, and the thread may still be running after the wait.
		return null;
	}
}
