/*
 * Keeps one process-wide executor for transaction work and lets it be rebuilt with new settings.
 * construct() builds either a cached pool or a bounded ThreadPoolExecutor from the configuration
 * fields. submit() reads the current service under the instance lock and hands the callable to it.
 * configurePool() and the private setters change fields and, on a change, call updatePool(), which
 * runs shutDown(), pauses, then startUp(), which calls construct() again when no live pool is
 * held. The statistics getters return -1, or false, when no pool is held.
 */
package com.sap.xmii.bls.engine;

import com.sap.lhcommon.common.NamedThreadFactory;
import com.sap.lhcommon.network.http.HTTPConnection;
import com.sap.xmii.system.Logger;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The single INSTANCE owns both the executor and its mutable configuration, so every caller shares
 * one pool.
 */
public enum TransactionThreadManager {

	INSTANCE;

	private static final Logger LOG = new Logger( TransactionThreadManager.class );

	private ExecutorService service;
	private Thread shutdownThread;

	/**
	 * These defaults feed the first construct(); later values take effect only when the pool is
	 * rebuilt.
	 */
	private int coreThreads = 20;
	private int maxThreads = 400;
	private int keepAliveInMinutes = 1;
	private boolean directHandoff = true;
	private int blockingQueueSize = 100;

	/**
	 * construct() reads this flag only while building, so assigning it directly changes nothing
	 * until the next rebuild.
	 */
	public boolean basicThreading = false;
	/**
	 * Neither construct() nor submit() reads this flag; setActionThreading() also passes it to
	 * HTTPConnection.
	 */
	public boolean actionThreading = true;
	
	/**
	 * Instance field initializers have already run, so construct() sees the defaults (20, 400, 1
	 * minute, direct handoff), but the static LOG is not yet assigned.
	 */
	private TransactionThreadManager() {
		construct();
	}

	private void construct(){
		// LOG is still null when called from the enum constructor
		if( LOG!=null && LOG.isDebugEnabled() ) {
			LOG.debug( "construct thread manager" );
			traceStack( LOG );
		}
		// Executors.newCachedThreadPool also returns a ThreadPoolExecutor, so the getters still
		// report on it. Its core size is 0, so prestartAllCoreThreads() starts nothing, and this
		// branch registers no shutdown hook.
		if( basicThreading ) {
			service = Executors.newCachedThreadPool( new NamedThreadFactory( "mii-trx" ));
		} else {
			BlockingQueue<Runnable> block = new SynchronousQueue<Runnable>();
			// A SynchronousQueue holds no tasks, so each submit either reaches an idle thread or
			// starts a new one up to maxThreads; beyond that the rejection handler runs. With the
			// array queue and defaults 20/100/400, tasks 21 to 120 wait in the queue while 20 core
			// threads are busy, and task 121 starts thread 21.
			if( directHandoff ) {
				block = new SynchronousQueue<Runnable>();
			} else {
				block = new ArrayBlockingQueue<Runnable>(blockingQueueSize);
			}
			ThreadPoolExecutor executor = new ThreadPoolExecutor( coreThreads, 
					maxThreads,
					keepAliveInMinutes, 
					TimeUnit.MINUTES, 
					block, 
					new NamedThreadFactory( "mii-trx"), 
					new ThreadPoolExecutor.CallerRunsPolicy() {
						// On a shut-down pool this throws instead of deferring to
						// CallerRunsPolicy, which would drop the task silently. Otherwise the task
						// runs on the submitting thread, so submit() blocks its caller until the
						// task finishes.
						public void rejectedExecution( Runnable r, ThreadPoolExecutor e ) {
							if( e.isShutdown() ) {
								throw new RejectedExecutionException( "transaction thread pool is shut down" );
							}
							super.rejectedExecution( r, e );
						}
					} ) {
				// Runs on the worker just before each task and dumps pool statistics when debug is
				// on.
				protected void beforeExecute( Thread t, Runnable r ) {
					if( LOG!=null && LOG.isInfoEnabled() ) {
						LOG.info( "beforeExecute on thread "+t.getName()+" for runnable "+r );
					}
					writeDebugInfo();
				}

				protected void afterExecute( Runnable r, Throwable t ) {
					if( LOG!=null && LOG.isInfoEnabled() ) {
						LOG.info( "afterExecute on thread "+t+" for runnable "+r );
					}
				}
			};
			// Core threads never time out, so keepAliveInMinutes only retires threads above
			// coreThreads.
			executor.allowCoreThreadTimeOut( false );
			// shutdownThread survives rebuilds, so the hook is added once per JVM; adding the same
			// thread again would throw IllegalArgumentException.
			if( shutdownThread == null ) {
				shutdownThread = new ShutdownThread();
				java.lang.Runtime.getRuntime().addShutdownHook( shutdownThread );
			}
			service = executor;
		}
	}
	private void traceStack( Logger log ){
		if( log!=null && log.isDebugEnabled() ) {
			StackTraceElement[] trace = Thread.currentThread().getStackTrace();
			if( trace!=null && trace.length>0 ) {
				StringBuilder str = new StringBuilder();
				for( StackTraceElement elem : trace ) {
					str.append( elem+"\n\r" );
				}
				log.debug( str.toString() );
			}
		}
	}
	/**
	 * Returns "" when there is no trace, so callers can concatenate the result into messages
	 * unconditionally.
	 */
	private String traceStack(){
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		if( trace!=null && trace.length>0 ) {
			StringBuilder str = new StringBuilder();
			for( StackTraceElement elem : trace ) {
				str.append( elem+"\n\r" );
			}
			return str.toString();
		}
		return "";
	}

	/**
	 * Synchronized with shutDown() and updatePool() so a rebuild and a teardown never interleave.
	 * A pool that is still running is kept; construct() runs only when the service is null or
	 * already shut down.
	 */
	public synchronized void startUp(){
		if( LOG!=null && LOG.isDebugEnabled() ) {
			LOG.debug( "starting up" );
			traceStack( LOG );
		}		
		if( service ==null || service.isShutdown() ){
			LOG.warn( "transaction thread manager is stopped, recreating" );
			construct();
		} 
		if( service!=null && service instanceof ThreadPoolExecutor ){
			((ThreadPoolExecutor)service).prestartAllCoreThreads();
		}
	}

	/**
	 * purge() drops cancelled queued tasks, then shutdown() refuses new work. If 60 s pass,
	 * shutdownNow() interrupts running tasks, and a second 60 s wait follows. The worst case holds
	 * the monitor about 120 s, and service is cleared only when termination is confirmed.
	 */
	public synchronized void shutDown(){
		if( LOG!=null && LOG.isDebugEnabled() ) {
			LOG.debug( "shutting down "+traceStack());
		}		
		if( service ==null ){
			if( LOG!=null && LOG.isDebugEnabled() ) {
				LOG.debug( "service is already stopped" );
			}
			return;
		}
		try {
			if( service!=null && service instanceof ThreadPoolExecutor ){
				if( LOG!=null && LOG.isWarnEnabled() ) {
					LOG.warn( "purging tasks from thread pool "+traceStack() );
				}
				((ThreadPoolExecutor)service).purge();
			}
			if( LOG!=null && LOG.isWarnEnabled() ) {
				LOG.warn( "calling shutdown on thread pool "+traceStack());
			}
			service.shutdown();
			// If termination is never confirmed, service stays set but shut down, and startUp()
			// treats that as a reason to rebuild.
			if( service!=null && !service.awaitTermination( 60, TimeUnit.SECONDS ) ) {
				if( LOG!=null && LOG.isWarnEnabled() ) {
					LOG.warn( "calling shutdownNow on thread pool" );
				}
				service.shutdownNow();
			}
			if( service!=null && service.awaitTermination( 60, TimeUnit.SECONDS ) ) {
				service = null;
			}
		} catch( InterruptedException e ) {
			LOG.error( "Error during TransactionThreadManager shutdown", e );
		}
	}

	/**
	 * Waits while the pool is rebuilt or shut down; throws RejectedExecutionException if called
	 * after a shutdown that cleared the service and before startUp.
	 */
	public Future<Object> submit( TransactionInstance instance, Callable<Object> caller ) {
		if( LOG.isDebugEnabled() ) {
			LOG.debug( instance.getPrefix()+": Submitting execution request for transaction id "+instance.getTransactionId() );
		}
		long start = System.currentTimeMillis();
		ExecutorService current;
		// Only the read is locked, so a task run on the caller by CallerRunsPolicy does not hold
		// the monitor while it executes.
		synchronized( this ) {
			current = service;
		}
		if( current == null ) {
			throw new RejectedExecutionException( "transaction thread pool is shut down" );
		}
		// If the pool shuts down after the reference was captured, the rejection handler throws
		// RejectedExecutionException from here.
		Future<Object> obj = current.submit( caller );
		if( LOG.isDebugEnabled() ) {
			LOG.debug( "time task for submit was "+(System.currentTimeMillis()-start) );
		}
		return obj;
	}

	public void writeDebugInfo() {
		if( LOG!=null && LOG.isDebugEnabled() ) {
			LOG.debug( getDebugInfo() );
		}
	}
	/**
	 * The second block is appended only when service is a ThreadPoolExecutor; keepAliveTime is
	 * reported in milliseconds.
	 */
	public String getDebugInfo() {
		StringBuilder builder = new StringBuilder();
		builder.append( "Thread Executor Service Info: "+
				"isShutdown "+service.isShutdown()+
				", isTerminated"+service.isTerminated() );
		if( service!=null && service instanceof ThreadPoolExecutor ){
			ThreadPoolExecutor poolExecutor = (ThreadPoolExecutor)service;
			builder.append( "\\r\\n" );
			builder.append( "Thread Executor Service Info: "+
					"ThreadPoolExecutor, "+
					"activeCount "+poolExecutor.getActiveCount() +
					", corePoolSize "+poolExecutor.getCorePoolSize() +
					", poolSize "+poolExecutor.getPoolSize() +
					", largestPoolSize "+poolExecutor.getLargestPoolSize() +
					", maximumPoolSize "+poolExecutor.getMaximumPoolSize() +
					", taskCount "+poolExecutor.getTaskCount() +
					", completedTaskCount "+poolExecutor.getCompletedTaskCount()  +
					", keepAliveTime "+poolExecutor.getKeepAliveTime(TimeUnit.MILLISECONDS)  +
					"ms" );
		}
		return builder.toString();
	}
	
	/**
	 * Waits one second between stopping the old pool and building the new one. Tasks submitted
	 * during this window wait for the new pool.
	 */
	private synchronized void updatePool(){
		if( LOG.isDebugEnabled() ) {
			LOG.debug( "updating pool with "+basicThreading+", "+coreThreads+", "+maxThreads+", "+
					keepAliveInMinutes+", "+directHandoff+", "+blockingQueueSize );
			traceStack( LOG );
		}
		// shutDown() and startUp() are synchronized on this same instance, so the monitor held
		// here is simply re-entered.
		shutDown();
		try {
			Thread.currentThread().sleep( 1000 );
		} catch (InterruptedException e) {
			LOG.error( e );
		}
		startUp();
		writeDebugInfo();
	}

	/**
	 * Each argument is compared with its field before being stored. Once any differs, callUpdate
	 * stays true, so there is at most one rebuild; for example, changing only maxThreads from 400
	 * to 500 triggers exactly one updatePool(). All fields are stored even when nothing changed.
	 */
	public void configurePool(boolean basicThreading, int coreThreads,
			int maxThreads, int keepAlive, boolean directHandoff,
			int blockingQueueSize) {
		if( LOG.isDebugEnabled() ) {
			LOG.debug( "configuring pool with "+basicThreading+", "+coreThreads+", "+maxThreads+", "+
					keepAlive+", "+directHandoff+", "+blockingQueueSize );
			traceStack( LOG );
		}
		boolean callUpdate = false;
		if( this.basicThreading != basicThreading ){ callUpdate = true; }
		this.basicThreading = basicThreading;
		if( !callUpdate && this.coreThreads != coreThreads ){ callUpdate = true; }
		this.coreThreads = coreThreads;
		if( !callUpdate && this.maxThreads != maxThreads ){ callUpdate = true; }
		this.maxThreads = maxThreads;			
		if( !callUpdate && this.keepAliveInMinutes != keepAlive ){ callUpdate = true; }
		this.keepAliveInMinutes = keepAlive;			
		if( !callUpdate && this.directHandoff != directHandoff ){ callUpdate = true; }
		this.directHandoff = directHandoff;
		if( !callUpdate && this.blockingQueueSize != blockingQueueSize ){ callUpdate = true; }
		this.blockingQueueSize = blockingQueueSize;			
		if( callUpdate ){
			updatePool();
		} else {
			if( LOG.isDebugEnabled() ) {
				LOG.debug( "pool not updated as configuration is unchanged" );
			}
		}
	}

	public int getCoreThreads() {
		return coreThreads;
	}

	/**
	 * Each private setter stores its value and rebuilds the pool only when the value actually
	 * differs.
	 */
	private void setCoreThreads(int coreThreads) {
		boolean callUpdate = coreThreads != this.coreThreads; 
		this.coreThreads = coreThreads;
		if( callUpdate ){
			updatePool();
		}
	}

	public int getMaxThreads() {
		return maxThreads;
	}

	private void setMaxThreads(int maxThreads) {
		boolean callUpdate = maxThreads != this.maxThreads;
		this.maxThreads = maxThreads;
		if( callUpdate ){
			updatePool();
		}
	}

	public int getKeepAliveInMinutes() {
		return keepAliveInMinutes;
	}

	private void setKeepAliveInMinutes(int keepAliveInMinutes) {
		boolean callUpdate = keepAliveInMinutes != this.keepAliveInMinutes;
		this.keepAliveInMinutes = keepAliveInMinutes;
		if( callUpdate ){
			updatePool();
		}
	}

	public boolean isDirectHandoff() {
		return directHandoff;
	}

	private void setDirectHandoff(boolean directHandoff) {
		boolean callUpdate = directHandoff != this.directHandoff;
		this.directHandoff = directHandoff;
		if( callUpdate ){
			updatePool();
		}
	}

	private int getBlockingQueueSize() {
		return blockingQueueSize;
	}

	private void setBlockingQueueSize(int blockingQueueSize) {
		boolean callUpdate = true;
		this.blockingQueueSize = blockingQueueSize;
		if( callUpdate ){
			updatePool();
		}
	}

	/**
	 * Runs at JVM exit and takes the same monitor as other shutDown() callers, so exit can wait up
	 * to the 120 s shutdown sequence.
	 */
	private class ShutdownThread extends Thread {
		public void run() {
			shutDown(); 
		}
	}

	public boolean isShutdown() {
		return service.isShutdown();
	}

	public boolean isTerminated() {
		return service.isTerminated();
	}


	/**
	 * -1 means no pool is held, for example after shutDown() has confirmed termination.
	 */
	public int getActiveCount() {
		if( service!=null && service instanceof ThreadPoolExecutor ){
			return ((ThreadPoolExecutor)service).getActiveCount();
		} else {
			return -1;
		}
	}

	public int getCorePoolSize() {
		if( service!=null && service instanceof ThreadPoolExecutor ){
			return ((ThreadPoolExecutor)service).getCorePoolSize();
		} else {
			return -1;
		}
	}

	public int getPoolSize() {
		if( service!=null && service instanceof ThreadPoolExecutor ){
			return ((ThreadPoolExecutor)service).getPoolSize();
		} else {
			return -1;
		}
	}

	public int getLargestPoolSize() {
		if( service!=null && service instanceof ThreadPoolExecutor ){
			return ((ThreadPoolExecutor)service).getLargestPoolSize();
		} else {
			return -1;
		}
	}

	public long getTaskCount() {
		if( service!=null && service instanceof ThreadPoolExecutor ){
			return ((ThreadPoolExecutor)service).getTaskCount();
		} else {
			return -1;
		}
	}

	public int getMaximumPoolSize() {
		if( service!=null && service instanceof ThreadPoolExecutor ){
			return ((ThreadPoolExecutor)service).getMaximumPoolSize();
		} else {
			return -1;
		}
	}

	public long getCompletedTaskCount() {
		if( service!=null && service instanceof ThreadPoolExecutor ){
			return ((ThreadPoolExecutor)service).getCompletedTaskCount();
		} else {
			return -1;
		}
	}

	public long getKeepAliveTime() {
		if( service!=null && service instanceof ThreadPoolExecutor ){
			return ((ThreadPoolExecutor)service).getKeepAliveTime(TimeUnit.MILLISECONDS);
		} else {
			return -1;
		}
	}

	/**
	 * false means no pool is held; while one exists this is false, since construct() disables core
	 * timeout.
	 */
	public boolean allowsCoreThreadTimeOut() {
		if( service!=null && service instanceof ThreadPoolExecutor ){
			return ((ThreadPoolExecutor)service).allowsCoreThreadTimeOut();
		} else {
			return false;
		}
	}

	public boolean actionThreading() {
		return actionThreading;
	}

	/**
	 * Changes only the stored flag and HTTPConnection's state; the current pool is not rebuilt.
	 */
	public void setActionThreading(boolean value) {
		actionThreading = value;
		HTTPConnection.setThreadingState( value );
	}
}
