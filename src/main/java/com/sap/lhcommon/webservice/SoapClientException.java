package com.sap.lhcommon.webservice;

/**
 * A SOAP call by {@link SoapClient} that failed after the request was sent: it carries the HTTP status of
 * the reply (-1 when no HTTP reply was received) and the reply envelope as text.
 */
public class SoapClientException extends SoapException
{
    private static final long serialVersionUID = 1L;

    private final int statusCode;
    private final String statusMessage;
    private final String envelope;

    public SoapClientException(String message, int statusCode, String statusMessage, String envelope)
    {
        super(message);
        this.statusCode = statusCode;
        this.statusMessage = statusMessage;
        this.envelope = envelope;
    }

    /**
     * @return the HTTP status code of the reply, or -1 when none was received
     */
    public int getStatusCode()
    {
        return statusCode;
    }

    public String getStatusMessage()
    {
        return statusMessage;
    }

    /**
     * @return the reply as text, or "" when there was none
     */
    public String getEnvelope()
    {
        return envelope;
    }
}
