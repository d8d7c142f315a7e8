package com.sap.xmii.storage.connections;

import com.sap.lhcommon.scheduler.Work;
import com.sap.xmii.Illuminator.server.Server;
import com.sap.xmii.Illuminator.server.ServerManager;
import com.sap.xmii.bls.executables.actions.illuminator.SQLConnectionInfo;
import com.sap.xmii.system.Logger;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.HashMap;

/**
 * This Work object checks the list of connections created by BLS, and closes any which have timed out.
 */
public class SQLConnectionTimeoutMonitor extends Work {
	private static final long serialVersionUID = 1843192635312832518L;
	private static final Logger LOG = new Logger(SQLConnectionTimeoutMonitor.class);
	/** 
	 * this variable is used to determine whether a call to {@link Connection#isValid(int)} will be performed or not. 
	 * it will be immediately set to false if it is found that the call fails with an {@link AbstractMethodError}, indicating
	 * that the JDBC driver being used does not implement it.
	 */
	private static boolean performValidityCheck = true;
	
	/**
	 * Constructor
	 */
	public SQLConnectionTimeoutMonitor() {
	}

	public void init(HashMap parameters) throws Exception {		
	}
	
	/**
	 * This method is used to execute the Work.
	 */
	public void execute() {
		try {
			
			// The live list is copied to an array first so that clearConnection can remove entries
			// from the manager's list while this loop walks the snapshot.
			SQLConnectionInfo[] connections = SQLTransactionManager.getInstance().getConnections().toArray( new SQLConnectionInfo[0] );
			if (connections.length > 0) {
				if (LOG.isDebugEnabled()) {
					LOG.debug("managed connection collection is of " + connections.length + " size");
				}
				int n = connections.length;
				for (int i=0; i<n; i++) {
					SQLConnectionInfo info = connections[i];
					// Passing false is the same flag clearConnection uses when it fetches the
					// connection it is about to release or close.
					Connection conn = info.getConnection(false);
					try {
						if (conn == null) {
							
							if (LOG.isInfoEnabled()) {
								LOG.info("connection was null.  will be removed." + info);
							}
							if (clearConnection(info)) {
								// Nulling the slot only marks it handled in the local snapshot;
								// the manager's list was already changed by clearConnection.
								connections[i] = null;
							}
							
						} else if (conn.isClosed()) {
							
							if (LOG.isInfoEnabled()) {
								LOG.info("connection was not null and was closed.  will be removed. " + info);
							}
							if (clearConnection(info)) {
								connections[i] = null;
							}

						} else {
							
							if (LOG.isInfoEnabled()) {
								LOG.info("connection was not null and not closed.  will be checked for activity " + info);
							}

							boolean isValid = true;
							if (performValidityCheck) {
								try {
									// The connection's own timeout is cast to int and passed as
									// the isValid timeout; a value above Integer.MAX_VALUE wraps
									// on the cast.
									isValid = conn.isValid((int)info.getTimeout());
								} catch(AbstractMethodError ex) {
									LOG.info("could not check SQL connection for validity, connector does not support this call. assuming it is valid", ex);
									isValid = true;
									// The flag is static, so one driver lacking isValid turns the
									// check off for every later run and every connection, whatever
									// its driver.
									performValidityCheck = false;
								} catch(Exception ex) {
									LOG.info("could not check SQL connection for validity, assuming it is valid", ex);
									// Any other failure of the check is treated as valid, so the
									// connection falls through to the age check below instead of
									// being dropped.
									isValid = true;
								}
							}
							
							if (!isValid) {
								if (LOG.isInfoEnabled()) {
									LOG.info("connection was not found to be valid, but it is also not closed.  will be removed. " + info);
								}
								if (clearConnection(info)) {
									connections[i] = null;
								}
							}
							else if (checkAndClearConnection(info)) {
								connections[i] = null;
							}
						}
						
					} catch (SQLException ex) {
						// A failure on one connection is logged and the loop goes on with the next
						// one.
						LOG.error("Unable to close connection/access connection object", ex);
					}
				}
			}
		} catch (Exception e) {
			// Catching everything keeps a single failed run from escaping execute; the next
			// scheduled run starts again from a fresh snapshot.
			LOG.error("Unable to complete SQL connection timeout monitor task", e);
		}
	}
	
	/**
	 * This method is used to perform any processing prior to the Work being executed.
	 * @throws Exception if an error occurs
	 */
	public void preExecute() throws Exception {}
	
	/**
	 * This method is used to perform any processing after the Work has been executed.
	 * @throws Exception if an error occurs
	 */
	public void postExecute() throws Exception {}
	
	/**
	 * default value of the maximum allowed "lifetime" of a connection, in milliseconds.
	 */
	public static int MAX_LIFETIME = 10*60*1000;
	/**
	 * When true, a connection is cleared based on the time elapsed since it was last touched.
	 * When false, it is cleared based on the time elapsed since its start time.
	 */
	public static boolean clearBasedOnMaxLifetime = true;
	    
	/**
	 * checks whether the connection is considered too young to be cleared by the Monitor.  If so, this method
	 * will allow the connection to remain.  Otherwise, it will call {@link #clearConnection(SQLConnectionInfo)}.
	 * @param info the connection to check
	 * @return true if the connection was cleared
	 * @throws SQLException thrown if an error occurs when closing the connection
	 */
	private boolean checkAndClearConnection(SQLConnectionInfo info) throws SQLException{
		
		// Both ages are measured from the same moment; for example, a start time 700000 ms ago
		// gives a lifetime of 700000, past the 600000 default.
		long lifetime = System.currentTimeMillis() - info.getStartTime();
		long sinceLastTouched = System.currentTimeMillis() - info.getLastTouched();
		if (LOG.isDebugEnabled()) {
			LOG.debug("Connection start time was " + info.getStartTime() +", timeout is " + info.getTimeout() + ", time since last touched is " + sinceLastTouched +", current lifetime is " + lifetime + " " + info);
		}
		
		//allow connections which are still being used to remain open, based on the time since last touched
		if (clearBasedOnMaxLifetime) {

			// A lastTouched of zero or less means never touched, and such a connection is never
			// cleared on this branch.
			if (info.getLastTouched() > 0 && sinceLastTouched > MAX_LIFETIME) {
				if (LOG.isInfoEnabled()) {
					LOG.info("connection has an older lastTouched value than the max lifetime ("+MAX_LIFETIME+").  closing. " + info);
				}
				return clearConnection(info);
			} else {
				if (LOG.isInfoEnabled()) {
					LOG.info("connection has a younger lastTouched value than the max lifetime ("+MAX_LIFETIME+").  it may still be used. leaving alone" + info);
				}
			}
		} else {//checks connection "lifetime", which is the amount of time which has elapsed since the connection was started
			
			// A start time of zero or less is never cleared here, however old the connection is.
			if (info.getStartTime() > 0 && lifetime > MAX_LIFETIME) {
				if (LOG.isInfoEnabled()) {
					LOG.info("found connection has an older lifetime than the max lifetime (" + MAX_LIFETIME + ") than timeout.  closing " + info);
				}
				return clearConnection(info);
			} else {
				if (LOG.isInfoEnabled()) {
					LOG.info("connection has a younger lifetime value than the max lifetime ("+MAX_LIFETIME+").  it may still be used. leaving alone " + info);
				}
			}
		}
		return false;
	}
	
	/**
	 * Releases or closes the connection, and removes it from {@link SQLTransactionManager}'s connection list.
	 * @param info the connection to close, release, and remove from the internal list of connections
	 * @return always true
	 * @throws SQLException thrown if an error occurs when closing the connection
	 */
	private boolean clearConnection(SQLConnectionInfo info) throws SQLException {

		// A null info counts as cleared, so the caller still marks its slot as handled.
		if (info == null) {
			return true;
		}
		
		if (LOG.isDebugEnabled()) {
			LOG.debug("closing and clearing " + info);
		}
		
		Connection conn = info.getConnection(false);
		if (conn != null) {
			// release to the server if it is enabled, otherwise close the connection directly
			Server dbServer = ServerManager.getInstance().getEnabled(info.getServer());
		
			// With no enabled server for this connection, the monitor closes it itself; otherwise
			// the connection goes back to that server.
			if(dbServer == null) {
				// if the connection has already been closed, we don't need to do anything.
				if(!conn.isClosed()) {
					conn.close();
					conn = null;
				}
			}
			else {
				dbServer.releaseConnection(conn);
			}
		}
		// Removal happens whether the connection was closed, released, or already gone.
		SQLTransactionManager.getInstance().removeConnection(info);
		// The result is always true; any failure to close shows up as an SQLException instead.
		return true;
	}


}
