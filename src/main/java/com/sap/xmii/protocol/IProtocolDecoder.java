package com.sap.xmii.protocol;

import java.io.DataInputStream;

/**
 * Interface class for decoders.
 */
public interface IProtocolDecoder
{

    /**
     * @param protocolStream
     *            <code>DataInputStream</code>
     * @param model
     *            <code>DataModel</code>
     * @throws ProtocolException
     *             protocol exception
     */
    void decode(DataInputStream protocolStream, DataModel model)
                                                                throws ProtocolException;

}
