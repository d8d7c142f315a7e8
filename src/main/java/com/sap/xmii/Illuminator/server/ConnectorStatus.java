/*
 * Captures a one-time snapshot of a connector's name, type and connection counts for status
 * reporting. The holder-based constructor reads pool figures. The boolean constructors only mark
 * the connector as available (1) or not (0), and an error message is kept only for an unavailable
 * connector.
 */
package com.sap.xmii.Illuminator.server;

import com.sap.xmii.Illuminator.tools.database.ConnectionHolder;
import com.sap.xmii.Illuminator.tools.database.ConnectionPool;
import com.sap.lhcommon.util.StringUtil;

import java.sql.Connection;

public class ConnectorStatus
{
	private String name = null;
	private String type = null;
	private int inuse = 0;
	private int available = 0;
	private int maxUsed = 0;
	private double maxWaitTime = 0;
	private String errorMessage = null;

	public ConnectorStatus(String name, String type, ConnectionHolder holder)
	{
		this.name = name;
		this.type = type;
		this.inuse = 0;
		this.available = 0;
		this.maxUsed = 0;
		this.maxWaitTime = 0;

		if (holder != null)
		{
			// acquire and release one connection before reading the pool statistics; failures are ignored
			try
			{
				Connection connection = holder.getConnection();
				holder.releaseConnection(connection);
			}
			catch (Throwable egnore)
			{
			}

			// Without a pool the counts stay 0; with one, available is the pool size minus the
			// in-use count, so 10 and 3 give 7.
			ConnectionPool pool = holder.getPool();
			if (pool != null)
			{
				this.inuse = pool.getInUseConnections();
				this.available = pool.getPoolSize() - pool.getInUseConnections();
				this.maxUsed = pool.getHighestNumberConnections();
			}

			// Divides the holder's maximum waited time by 1000 and stores it as a double.
			this.maxWaitTime = holder.getMaxWaitedTime() / 1000;
		}
		else
		{
			// no connection holder: report as available
			this.available = 1;
		}
	}

	/**
	 * The in-use, max-used and wait figures stay at their defaults of 0.
	 */
	public ConnectorStatus(String name, String type, boolean connected)
	{
		this.name = name;
		this.type = type;
		this.available = connected ? 1 : 0;
	}

	public ConnectorStatus(String name, String type, boolean connected, String errorMessage)
	{
		this(name, type, connected);
		// A message given with connected true, or an empty one, is dropped, and getErrorMessage
		// then returns null.
		if (this.available == 0 && !StringUtil.isNullOrEmpty(errorMessage))
		{
			this.errorMessage = errorMessage;
		}
	}

	public String getName()
	{
		return name;
	}

	public String getType()
	{
		return type;
	}

	public int getInuse()
	{
		return inuse;
	}

	public int getAvailable()
	{
		return available;
	}

	public int getMaxUsed()
	{
		return maxUsed;
	}

	public double getMaxWaitTime()
	{
		return maxWaitTime;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	/**
	 * @see java.lang.Object#toString()
	 */
	public String toString()
	{
		// errorMessage is not part of this text.
		StringBuffer buf = new StringBuffer();
		buf.append("ConnectorStatus ");
		buf.append("[name=").append(name);
		buf.append(",type=").append(type);
		buf.append(",inuse=").append(inuse);
		buf.append(",available=").append(available);
		buf.append(",maxUsed=").append(maxUsed);
		buf.append(",maxWaitTime=").append(maxWaitTime);
		buf.append(']');
		return buf.toString();
	}
}
