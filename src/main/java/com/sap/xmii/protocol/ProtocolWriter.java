/*
 * Writes a data model onto the stream supplied at construction: the header first through
 * XMIIProtocol.writeHeader, then the body through an encoder chosen by the header's protocol
 * identifier.
 */
package com.sap.xmii.protocol;

import java.io.DataOutputStream;

/**
 * Writes a data model to a protocol stream.
 */
public class ProtocolWriter
{
    private DataOutputStream protocolStream;

    /**
     * @param stream
     */
    public ProtocolWriter(
            DataOutputStream stream)
    {
        this.protocolStream = stream;

    }

    /**
     * @param model
     * @throws ProtocolWriterException
     */
    public void writeData(DataModel model) throws ProtocolWriterException
    {
        if (protocolStream == null)
            throw new ProtocolWriterException("The stream can not be null.");

        // Encode the model based on protocol
        try
        {
            // The header is written before the identifier is checked, so an unknown protocol fails
            // after header bytes are already on the stream.
            XMIIProtocol.writeHeader(protocolStream, model.getHeader());

            IProtocolEncoder encoder = null;

            switch (model.getHeader().getProtocolIdentifier())
            {
                case (Header.XMIIPROTOCOLID):
                    encoder = new XMIIProtocol();
                    encoder.encode(protocolStream, model);
                    break;
                default:
                    throw new ProtocolWriterException("Protocol: "
                            + model.getHeader().getProtocolIdentifier()
                            + " is not a valid protocol.");
            }
        }
        catch (ProtocolException x)
        {
            // ProtocolException is kept as the cause.
            throw new ProtocolWriterException(x);
        }
    }
}
