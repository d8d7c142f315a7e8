package com.sap.xmii.protocol;

/**
 * Kinds of data model carried by the protocol.
 */
public enum ProtocolModelType
{
    DATARESULT,
    DATAQUERY;

    /**
     * @param typeIn
     *            the wire value of the model type
     * @return the matching <code>ProtocolModelType</code>
     * @throws ProtocolException
     *             if the value is unknown
     */
    public static ProtocolModelType valueOf(int typeIn)
                                                       throws ProtocolException
    {
        ProtocolModelType modelType = null;
        // The wire values 0 and 1 must match toInt below and the 2-byte field in Header.
        switch (typeIn)
        {
            case (0):
                modelType = DATARESULT;
                break;
            case (1):
                modelType = DATAQUERY;
                break;
            default:
                throw new ProtocolException("Unknown Model Type: " + typeIn);
        }
        return modelType;
    }

    /**
     * @param modelType
     *            the model type
     * @return the wire value of the model type
     * @throws ProtocolException
     *             if the model type is unknown
     */
    public static int toInt(ProtocolModelType modelType) throws ProtocolException
    {
        int type = -1;
        switch (modelType)
        {
            case DATARESULT:
                type = 0;
                break;
            case DATAQUERY:
                type = 1;
                break;
            default:
                throw new ProtocolException(
                        "Unknown ProtocolModelType:  " + modelType);
        }
        return type;
    }
}
