/*
 * Base for the request processors, holding the connector whose per-request parameters they read.
 */
package com.sap.xmii.Illuminator.connectors.OLEDB;

import com.sap.xmii.Illuminator.common.IRequestProcessor;

public abstract class Processor implements IRequestProcessor
{
	protected OLEDB connector;
	
	public Processor(OLEDB connector)
	{
		this.connector = connector;
	}
}
