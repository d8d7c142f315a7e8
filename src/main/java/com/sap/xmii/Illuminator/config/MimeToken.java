package com.sap.xmii.Illuminator.config;

/**
 *
 * The MimeToken class contains data needed to specify Http request header fields
 * an associated value in order to determine the device type which initiated the
 * request.
 *
 */

public class MimeToken 
{
    /**
     * All fields start as null and have plain setters, so any of them may be null when a token is
     * built with the no-argument constructor or filled partially.
     */
    private String   device          = null;
    private String   mimetype        = null;
    private String   token           = null;
    private String   headerField     = null;
    private String   headerFieldValue= null;
    
    
    public MimeToken()
    {
        ;
    }
    
    /**
     * The argument order is device, token, mimetype, which differs from the field order. The last
     * argument is stored as headerFieldValue.
     */
    public MimeToken(String device, String token, String mimetype, String headerField, String headerValue)
    {
        this.device = device;
        this.mimetype = mimetype;
        this.token = token;
        this.headerField = headerField;
        this.headerFieldValue = headerValue;
    }
    /**
     * Get the device ID.
     * @return Device.
     */
    public String getDevice() 
    {
        return device;
    }

    /**
     * Sets the device ID.
     * @param device Device ID
     */
    public void setDevice(String device) 
    {
        this.device = device;
    }

    /**
     * Gets mime type.
     * 
     * @return MimeType.
     */
    public String getMimeType() 
    {
        return mimetype;
    }

    /**
     * Sets mime type.
     * 
     * @param mimetype The mime type to set.
     */
    public void setMimeType(String mimetype) 
    {
        this.mimetype = mimetype;
    }

    /**
     * Gets Token.
     * 
     * @return Token
     */
    public String getToken() 
    {
        return token;
    }

    /**
     * Sets Token.
     *
     * @param token The token to set.
     */
    public void setToken(String token) 
    {
        this.token = token;
    }

    /**
     * @return Returns the headerFieldValue.
     */
    public String getHeaderFieldValue() 
    {
        // getDevice in ClientProperties uses this as a substring to search for inside the header
        // named by getHeaderField.
        return headerFieldValue;
    }
    /**
     * @param headerFieldValue The headerFieldValue to set.
     */
    public void setHeaderFieldValue(String headerFieldValue) 
    {
        this.headerFieldValue = headerFieldValue;
    }
    /**
     * @return Returns the headerField.
     */
    public String getHeaderField() 
    {
        return headerField;
    }
    /**
     * @param headerField The headerField to set.
     */
    public void setHeaderField(String headerField) 
    {
        this.headerField = headerField;
    }


    
    @Override
    public String toString() 
    {
        StringBuffer buf = new StringBuffer();
        buf.append("MimeToken ");
        buf.append("[device=").append(this.device);
        buf.append(",mimetype=").append(this.mimetype);
        buf.append(",token=").append(this.token);
        buf.append(",header=").append(this.headerField);
        buf.append(",value=").append(this.headerFieldValue);
        buf.append(']');
        return buf.toString();
    }

}
