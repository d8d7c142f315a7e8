package com.sap.xmii.storage.connections;

import com.sap.xmii.bls.executables.actions.illuminator.SQLConnectionInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * This class tracks the SQL transactions executed from the SQL BLS commands. 
 */
public class SQLTransactionManager {

	/**
	 * All access goes through synchronized methods on the single instance.
	 */
	private List<SQLConnectionInfo> connectionList = new ArrayList<SQLConnectionInfo>();
	private static SQLTransactionManager instance = null;
	
	private SQLTransactionManager() {
	}
	/**
	 * Returns an instance of this class 
	 * @return instance of this class
	 */
	public synchronized static SQLTransactionManager getInstance() {
		// Lazy creation is guarded by the synchronized getInstance, so only one instance is ever
		// created.
		if (instance == null) {
			instance = new SQLTransactionManager();
		}
		return instance;
	}
	/**
	 * Adds a connection to the list of managed connections
	 * @param conn connection to be added to the list
	 */
	public synchronized void addConnection(SQLConnectionInfo conn) {
		connectionList.add(conn);
	}
	/**
	 * Retrieves the list of connections managed by this class
	 * @return List to store the list of managed connections
	 */
	public synchronized List<SQLConnectionInfo> getConnections() {
		// This returns the live list, not a copy; callers that iterate it outside this lock must
		// take a snapshot first, as the monitor does.
		return connectionList;
	}
	/**
	 * Removes a connection from the list of managed connections
	 * @param conn connection to be removed from the list of managed connections
	 */
	public synchronized void removeConnection(SQLConnectionInfo conn) {
		// A null entry is ignored rather than searched for.
		if(conn == null) {
			return;
		}
		// List.remove uses equals and removes only the first matching entry if the same info was
		// added twice.
		connectionList.remove(conn);
		conn = null;
	}
	
}
