/*
 * Message severity levels from DEBUG to FATAL, with conversions to and from the integer codes 0 to
 * 4, which follow the declaration order.
 */
package com.sap.xmii.protocol;

public enum UserMessageSeverity
{
    DEBUG, INFORMATION, WARNING, ERROR, FATAL;

    /**
     * Maps 0 to DEBUG through 4 to FATAL; any other code, such as 5 or -1, throws
     * ProtocolException. This overload sits beside the enum's generated valueOf(String).
     */
    public static UserMessageSeverity valueOf(int value) throws ProtocolException
    {
        UserMessageSeverity severity = null;
        switch (value)
        {
            case 0:
                severity = DEBUG;
                break;
            case 1:
                severity = INFORMATION;
                break;
            case 2:
                severity = WARNING;
                break;
            case 3:
                severity = ERROR;
                break;
            case 4:
                severity = FATAL;
                break;
            default:
                throw new ProtocolException("Unknown Severity: " + value);
        }
        return severity;
    }
    
    /**
     * Inverse of valueOf(int), so FATAL gives 4. A null argument makes the enum switch throw
     * NullPointerException before any case is reached.
     */
    public static int toInt(UserMessageSeverity value) throws ProtocolException
    {
        int severity = -1;
        switch (value)
        {
            case DEBUG:
                severity = 0;
                break;
            case INFORMATION:
                severity = 1;
                break;
            case WARNING:
                severity = 2;
                break;
            case ERROR:
                severity = 3;
                break;
            case FATAL:
                severity = 4;
                break;
            default:
                throw new ProtocolException("Unknown UserMessageStatus:  " + value);
        }
        return severity;
    }
}
