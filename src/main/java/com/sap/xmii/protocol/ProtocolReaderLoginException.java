package com.sap.xmii.protocol;

/**
 * Thrown when the server asks for authentication instead of sending data.
 */
public class ProtocolReaderLoginException extends ProtocolReaderException
{

    /**
     * Callers can catch this type ahead of ProtocolReaderException to handle a login request
     * separately from corrupt data.
     */
    private static final long serialVersionUID = 1L;

    public ProtocolReaderLoginException()
    {
        super();
    }

    /**
     * @param msg
     */
    public ProtocolReaderLoginException(String msg)
    {
        super(msg);
    }

    /**
     * @param x
     */
    public ProtocolReaderLoginException(Throwable x)
    {
        super(x);
    }

    /**
     * @param message
     * @param cause
     */
    public ProtocolReaderLoginException(String message, Throwable cause)
    {
        super(message, cause);
    }

}
