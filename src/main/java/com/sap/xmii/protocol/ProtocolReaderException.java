package com.sap.xmii.protocol;

/**
 * Thrown when a protocol stream cannot be read.
 */
public class ProtocolReaderException extends Exception
{
	/**
	 * Subclasses are told apart by type. ProtocolReaderLoginException is the only subclass here.
	 */
	static final long serialVersionUID = 0L;

    public ProtocolReaderException()
    {
        super();
    }

    /**
     * @param message
     */
    public ProtocolReaderException(String message)
    {
        super(message);
    }

    /**
     * @param cause
     */
    public ProtocolReaderException(Throwable cause)
    {
        super(cause);
    }

    /**
     * @param message
     * @param cause
     */
    public ProtocolReaderException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
