package com.sap.xmii.protocol;

/**
 * Thrown when data cannot be put into, or taken out of, the binary protocol.
 */
public class ProtocolException extends Exception
{
	static final long serialVersionUID = 0L;

	/**
	 * @param message
	 */
	public ProtocolException(String message)
	{
		super(message);
	}

	/**
	 * @param cause
	 */
	public ProtocolException(Throwable cause)
	{
		super(cause);
	}
}
