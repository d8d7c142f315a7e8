/*
 * Lets a RemoteConnection travel as named accompaniment data, so the holder can release it through
 * dispose. The unique ID comes from the connection's type, so every wrapper of the same type
 * reports the same ID. dispose switches on that type to call the matching disconnect.
 */
package com.sap.xmii.storage.connections;

import com.sap.lhcommon.common.Named;
import com.sap.xmii.bls.sdk.IAccompanimentData;
import com.sap.xmii.system.Logger;

public class ConnectionAccompanimentData implements IAccompanimentData
{
	private static final Logger LOG = new Logger(ConnectionAccompanimentData.class);
	
	private String name;
	private RemoteConnection conn;

	public ConnectionAccompanimentData(String name, RemoteConnection conn)
	{
		this.name = name;
		this.conn = conn;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.xmii.bls.sdk.IAccompanimentData#getName()
	 */
	@Override
	public String getName()
	{
		return name;
	}
	
	public RemoteConnection getConnection()
	{
		return conn;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.xmii.bls.sdk.IAccompanimentData#getUniqueId()
	 */
	@Override
	public String getUniqueId()
	{
		return conn.getConnectionType().getUniqueID();
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.xmii.bls.sdk.IAccompanimentData#dispose()
	 */
	@Override
	public void dispose()
	{
		// Disconnect the wrapped connection according to its type
		try
		{
			// The type decides the cast, so each connection's getConnectionType must match its
			// class or the cast fails.
			switch (conn.getConnectionType())
			{
				case BC:
					((BCConnection) conn).disconnect();
					break;
				case JCO:
		            ((JCOConnection) conn).disconnect();
		            break;
				case JRA:
					((JRAConnection) conn).disconnect();
					break;
				case FTP:
					((FTPConnection) conn).disconnect();
					break;		
				// Other connection types are left open here.
				default:
					break;			
			}
		}
		catch (Exception e)
		{
			// Disconnect errors are logged and not rethrown, so dispose itself never fails on
			// them.
			LOG.error("Unable to disconnect from " + conn, e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.sap.lhcommon.common.Named#cloneNamed()
	 */
	@Override
	public Named cloneNamed()
	{
		// The copy gets the same connection object, so disposing either one disconnects both.
		return new ConnectionAccompanimentData(this.name, this.conn);
	}

}
