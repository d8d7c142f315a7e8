package com.sap.xmii.servlet;

/**
 * A request that WSDLGen refuses, with the HTTP status to answer it with.
 */
public class WSDLGenException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final int status;

	public WSDLGenException(int status, String message)
	{
		super(message);
		this.status = status;
	}

	public int getStatus()
	{
		return status;
	}
}
