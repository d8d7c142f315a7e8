package com.sap.xmii.protocol;

import java.io.DataOutputStream;

/**
 * Interface class for encoders.
 */
public interface IProtocolEncoder
{
    /**
     * @param protocolStream
     *            <code>DataOutputStream</code>
     * @param model
     *            <code>DataModel</code>
     * @throws ProtocolException
     *             protocol exception
     */
    void encode(DataOutputStream protocolStream, DataModel model)
                                                                 throws ProtocolException;
}
