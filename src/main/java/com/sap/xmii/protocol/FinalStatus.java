package com.sap.xmii.protocol;

/**
 * Final status of a protocol exchange.
 */
public enum FinalStatus
{
    /**
     * Declaration order matches the wire values 0, 1 and 2 used by valueOf(int) and toInt. Keep
     * both switches in step when adding a constant.
     */
    SUCCESS,
    FAILED,
    WRITESUCCESS;

    /**
     * @param value
     *            the wire value of the status
     * @return the matching <code>FinalStatus</code>
     * @throws ProtocolException
     *             if the value is unknown
     */
    public static FinalStatus valueOf(int value) throws ProtocolException
    {
        FinalStatus status = null;
        // This overloads the built-in valueOf(String). Any int outside 0 to 2 fails here instead
        // of returning null.
        switch (value)
        {
            case (0):
                status = SUCCESS;
                break;
            case (1):
                status = FAILED;
                break;
            case (2):
                status = WRITESUCCESS;
                break;
            default:
                throw new ProtocolException("Unknown Status: " + value);
        }
        return status;
    }

    /**
     * @param value
     *            the status
     * @return the wire value of the status
     * @throws ProtocolException
     *             if the status is unknown
     */
    public static int toInt(FinalStatus value) throws ProtocolException
    {
        int status = -1;
        // A null argument throws NullPointerException at this switch before any case is tried.
        switch (value)
        {
            case SUCCESS:
                status = 0;
                break;
            case FAILED:
                status = 1;
                break;
            case WRITESUCCESS:
                status = 2;
                break;
            default:
                throw new ProtocolException("Unknown FinalStatus:  " + value);
        }
        return status;
    }
}
