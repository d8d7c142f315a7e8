/*
 * Connects to an SAP system through a JCOCallHandler, using the host settings from
 * JCOConnProperties and the user name and password from a Credential, and runs remote functions
 * and queues over that link. executeFunction packs its arguments into a JCORunnable, which
 * connects if needed, reuses or creates the function on the handler, executes it, and stores
 * either the response or the error. The runnable runs on a new thread when
 * TransactionThreadManager enables action threading, and on the caller's thread otherwise. The
 * timeout, creation-time, last-used and in-use fields hold bookkeeping that
 * JCOConnectionTimeoutMonitor reads to decide which idle connections to drop.
 */
package com.sap.xmii.storage.connections;

import com.sap.lhcommon.common.ILogWriter;
import com.sap.lhcommon.common.LogLevel;
import com.sap.lhcommon.common.NamedThreadFactory;
import com.sap.lhcommon.common.ThreadNameListener;
import com.sap.lhcommon.util.StringUtil;
import com.sap.mw.jco.JCO;
import com.sap.xmii.Illuminator.system.CommunicationException;
import com.sap.xmii.bls.engine.TransactionThreadManager;
import com.sap.xmii.storage.credentials.Credential;
import com.sap.xmii.system.DualLogger;
import com.sap.xmii.system.Logger;

import java.util.concurrent.ThreadFactory;

import org.w3c.dom.Document;

public class JCOConnection implements RemoteConnection
{
	private static final Logger CLASSLOG = new Logger(JCOConnection.class);
	/**
	 * Static and shared by every instance: each four-argument construction replaces it, so all
	 * connections log through the writer of the most recent one. Until the first such construction
	 * it stays null and writeLog falls back to CLASSLOG.
	 */
	private static transient DualLogger LOG = null;
	
	private static final long serialVersionUID = 1L;
	private static ThreadFactory JCO_THREAD_FACTORY = new NamedThreadFactory("mii-jco");

	private JCOConnProperties properties = null;
	private JCOCallHandler handler = null;
	private Credential credential = null;
	private long timeOut;
	private long creationTime;
	private long lastUsed;
	private boolean inUse;
	private boolean hasTimedOut;

	/**
	 * Leaves the handler and credential null, so the connect, query and execute methods, which all
	 * go through the handler, cannot be used on an instance built this way.
	 */
	public JCOConnection(JCOConnProperties properties)
	{
		this.properties = properties;
	}

	/**
	 * The handler is created and its pooling mode set here, before any connect call reads them.
	 */
	public JCOConnection(JCOConnProperties properties, ILogWriter writer, Credential credential, boolean usePooling)
	{
		this.properties = properties;
		this.credential = credential;
		LOG = new DualLogger(CLASSLOG, writer);
		handler = new JCOCallHandler();
		handler.setUsePooling(usePooling);
	}
	
	/**
	 * Writes a message to the log
	 * @param level The importance of the message
	 * @param message The message to write to the log
	 */
	protected void writeLog(LogLevel level, String message)
	{
		if(LOG == null)
		{
			if(CLASSLOG != null)
			{
				// A level that matches none of these five branches is silently dropped.
				if(level == LogLevel.FATAL)
					CLASSLOG.fatal(message);
				else if(level == LogLevel.ERROR)
					CLASSLOG.error(message);
				else if(level == LogLevel.WARN)
					CLASSLOG.warn(message);
				else if(level == LogLevel.INFO)
					CLASSLOG.info(message);
				else if(level == LogLevel.DEBUG)
					CLASSLOG.debug(message);
			}
		}
		else
			LOG.log(level, message);
	}

	@Override
	public RemoteConnectionType getConnectionType()
	{
		return RemoteConnectionType.JCO;
	}

	public JCOConnProperties getProperties()
	{
		return this.properties;
	}

	/**
	 * Connect to SAP.
	 * @throws CommunicationException A communication exception will be thrown
	 * if there is a problem with the JCO connector.
	 */
	public void connect()
		throws CommunicationException
	{
		try
		{
			// Clearing the flag lets an instance that the monitor marked as timed out be
			// reconnected and used again.
			setHasTimedOut(false);
			long lStart = System.currentTimeMillis();
			// The arguments are positional: server, client, system, user, password, language, pool
			// size, logon group, R3 name. Reordering them would pass values to the wrong
			// parameters without any type error, since most are strings.
			handler.doConnection(properties.getServer(),
					properties.getClient(), properties.getSystem(),
					credential.getUsername(), credential.getPassword(),
					properties.getLanguage(), properties.getPoolSize(),
					properties.getLogonGroup(), properties.getR3Name() );
			
			writeLog(LogLevel.DEBUG, "Connection took " + (System.currentTimeMillis() - lStart) + " ms");
			
			// The monitor measures idle time from this stamp when lastUsed is still 0.
			setCreationTime(System.currentTimeMillis());
			return;
		}
		catch (Throwable t)
		{
			// Any Throwable, Errors included, is rethrown as a CommunicationException with the
			// original message and stack trace; the original is not attached as the cause.
			CommunicationException ce = new CommunicationException(t.getMessage());
			ce.setStackTrace(t.getStackTrace());
			throw ce;
		}
	}
	

	public boolean isConnected()
	{
		// The connection counts as open only when the handler holds both a client and a
		// repository.
		return ((this.handler.getClient() != null))
				&& (this.handler.getRepository() != null );
	}

	public void commit() throws Throwable
	{
		if (!isConnected())
		{
			throw new Exception("No connection was established");
		}
		this.handler.doBAPICommit();
	}

	public void rollback() throws Throwable
	{
		if (!isConnected())
		{
			throw new Exception("No connection was established");
		}
		this.handler.doBAPIRollback();
	}

	public void disconnect()
	{
		if (isConnected())
		{
			try
			{
				// Failures are logged rather than thrown, so callers can invoke disconnect during
				// cleanup without guarding it.
				this.handler.doDisconnect();
			}
			catch (Throwable t)
			{
				writeLog(LogLevel.ERROR, "Unable to disconnect JCO session, " + t.getMessage());
			}
		}
	}

	public Document executeFunction(String name, Document docInput,
			RFCTypes rfcType, String queueName, String alias, boolean autoCommit, boolean recreateFunction, boolean allowMultipleRows)
			throws Throwable
	{	
		if (handler == null)
		{
			throw new Exception("No connection was established or the connection has timed out");
		}
		
		// The runnable owns both the inputs and the outputs, so the same result-reading code below
		// serves the threaded path and the inline path.
		JCORunnable called = new JCORunnable(name, docInput, rfcType, queueName, alias, autoCommit, recreateFunction, allowMultipleRows);
		
		if (TransactionThreadManager.INSTANCE.actionThreading()){
			Thread th = null;
			try
			{
				th = JCO_THREAD_FACTORY.newThread(called);
				th.start();
				// Busy-waits without sleeping. If the calling thread is interrupted,
				// Thread.interrupted clears its flag, the worker is interrupted, and the session
				// is dropped. If only the worker is interrupted, the session is dropped. Otherwise
				// the loop ends once the worker finishes.
				while (true)
				{
					if (Thread.interrupted())
					{
						th.interrupt();
						this.disconnect();
						break;
					}
					else if (th.isInterrupted())
					{
						this.disconnect();
						break;
					}
					else
					{
						if (!th.isAlive())
						{
							break;
						}
					}
				}
				// The join waits for the worker to end even after a disconnect. It also makes the
				// worker's writes to response and error visible to this thread before they are
				// read.
				th.join();
				
				Throwable ex = called.error;
				// An error takes precedence over any response, and it is rethrown as the original
				// Throwable.
				if (ex != null)
				{
					throw ex;
				}
				return called.response;
			}
			catch (InterruptedException e2)
			{
				// Reached when the join itself is interrupted: the session is dropped before the
				// exception propagates.
				this.disconnect();
			
				throw e2;
			}
		}
		else
		{
			called.run();
			Throwable ex = called.error;
			if (ex != null)
			{
				throw ex;
			}
			return called.response;
		}
	}

	
	/**
	 * As an inner class, it shares the enclosing connection's handler, so every call made through
	 * one JCOConnection works on the same client and cached function. Any failure is captured in
	 * error instead of escaping run, so a worker thread never ends with an uncaught exception.
	 */
	class JCORunnable implements Runnable{
		
		// input attributes.
		String name;
		Document docInput;
		RFCTypes rfcType;
		String queueName;
		String alias;
		boolean autoCommit;
		boolean recreateFunction;
		boolean allowMultipleRows;
			
		// output attributes.
		Document response;
		Throwable error;
		
		public JCORunnable(String name, Document docInput,
			RFCTypes rfcType, String queueName, String alias, boolean autoCommit, boolean recreateFunction,
			boolean allowMultipleRows )
		{
			this.name = name;
			this.docInput = docInput;
			this.rfcType = rfcType;
			this.queueName = queueName;
			this.alias = alias;
			this.autoCommit = autoCommit;
			this.recreateFunction = recreateFunction;
			this.allowMultipleRows = allowMultipleRows;
		}
		
		@Override
		public void run()
		{
			try
			{
				if (threadNameListener != null)
				{
					threadNameListener.fireSubThreadNameChanged(Thread.currentThread().getName());
				}
				// Opens the connection on first use, then reconnects the JCo client if it has
				// become invalid since.
				if (!JCOConnection.this.isConnected())
			    {   
					JCOConnection.this.connect();
			    }
				if (!JCOConnection.this.handler.getClient().isValid())
			    {
					JCOConnection.this.handler.getClient().connect();
			    }		
				
				long lStart = System.currentTimeMillis();
				
				// A cached function is reused only when its name matches the request, ignoring
				// case. For example, a cached "BAPI_X" serves a call for "bapi_x", while a missing
				// function or a different name forces createFunction.
				if(!recreateFunction)
				{
					JCO.Function function = JCOConnection.this.handler.getFunction();
					
					if(function == null)
						recreateFunction = true;
					else
					{
						String oldFuncName = function.getName();
						
						if(StringUtil.isNullOrEmpty(oldFuncName) || !oldFuncName.equalsIgnoreCase(name))
							recreateFunction = true;
					}
				}
				
				if(recreateFunction)
				{
					JCOConnection.this.handler.createFunction(this.name);
					
					writeLog(LogLevel.DEBUG, "Function [" + name + "] creation took " + (System.currentTimeMillis() - lStart) + " ms");
					// Restarting the timer makes the next log line report execution time alone,
					// without creation time.
					lStart = System.currentTimeMillis();
				}
				
				Document doc = JCOConnection.this.handler.executeFunction(this.docInput, this.autoCommit, this.rfcType, 
						this.queueName, this.alias, this.allowMultipleRows);
				
				writeLog(LogLevel.DEBUG, "Function [" + name + "] execution took " + (System.currentTimeMillis() - lStart) + " ms");
				
				this.response = doc;
			}
			catch (CommunicationException e)
			{
				this.error = e;
			}
			catch (Throwable e)
			{
				this.error = e;
			}
			finally
			{
				// Runs on success and on failure alike, so the sub-thread name reported to the
				// listener is always cleared.
				if (threadNameListener != null)
				{
					threadNameListener.fireSubThreadNameChanged(null);
				}
			}
		}
	}
	
	/**
	 * Executes a server queue
	 */
	public void executeQueue(String queueName, long maxTime, String alias)
		throws Throwable
	{	
		// Runs on the caller's thread, with the same connect-then-revalidate steps as
		// JCORunnable.run.
		if (!isConnected())
		{   
			connect();
		}
		if (!handler.getClient().isValid())
		{
			handler.getClient().connect();
		}
		
		long lStart = System.currentTimeMillis();
		this.handler.executeQueue(queueName, maxTime, alias, false); 
		
		writeLog(LogLevel.DEBUG, "Execute queue [" + queueName + "] took " + (System.currentTimeMillis() - lStart) + " ms");
	}
	
	public long getTimeOut()
	{
		return this.timeOut;
	}

	public void setTimeOut(long timeOut)
	{
	    this.timeOut = timeOut;
	}

	public long getCreationTime()
	{
	    return this.creationTime;
	}

	public void setCreationTime(long creationTime)
	{
	    this.creationTime = creationTime;
	}

	public long getLastUsed()
	{
	    return this.lastUsed;
	}

	public void setLastUsed(long lastUsed)
	{
	    this.lastUsed = lastUsed;
	}

	public boolean isInUse()
	{
	    return this.inUse;
	}

	public void setInUse(boolean inUse)
	{
	    this.inUse = inUse;
	}
	
	public JCOCallHandler getHandler()
	{
	    return this.handler;
	}
	
	public boolean hasTimedOut()
	{
		return hasTimedOut;
	}

	public void setHasTimedOut(boolean hasTimedOut)
	{
		this.hasTimedOut = hasTimedOut;
	}
	
	/**
	 * Set after construction and read by JCORunnable, possibly on a worker thread; while it is
	 * null, thread-name notifications are skipped.
	 */
	private ThreadNameListener threadNameListener = null;
	
	public void setThreadNameListener(ThreadNameListener l)
	{
		threadNameListener = l;
	}
}
