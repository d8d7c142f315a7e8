package com.sap.xmii.protocol;

/**
 * Thrown when a protocol stream cannot be written.
 */
public class ProtocolWriterException extends Exception
{
	/**
	 * This mirrors ProtocolReaderException on the write side.
	 */
	static final long serialVersionUID = 0L;

	public ProtocolWriterException()
	{
		super();
	}

	/**
	 * @param message
	 */
	public ProtocolWriterException(String message)
	{
		super(message);
	}

	/**
	 * @param cause
	 */
	public ProtocolWriterException(Throwable cause)
	{
		super(cause);
	}

	/**
	 * @param message
	 * @param cause
	 */
	public ProtocolWriterException(String message, Throwable cause)
	{
		super(message, cause);
	}
}
