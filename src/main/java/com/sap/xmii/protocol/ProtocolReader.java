/*
 * Reads a fixed-size header from the stream, builds an empty ResultModel or QueryModel according
 * to the header's model type, then passes the rest of the stream to an XMIIProtocol decoder that
 * fills that model. All reading happens in the constructor, so getDataModel only returns what
 * construction produced. Failures reach the caller as ProtocolReaderException, and a header block
 * that begins with a script tag raises the ProtocolReaderLoginException subclass instead.
 */
package com.sap.xmii.protocol;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

/**
 * Reads a header and a data model from a protocol stream.
 */
public class ProtocolReader
{
    private DataModel model;

    /**
     * @param protocolStream
     *            input stream
     * @throws ProtocolReaderException
     *             reader exception
     */
    public ProtocolReader(
            DataInputStream protocolStream) throws ProtocolReaderException
    {
        // The header must be read first: it consumes exactly Header.BYTE_SIZE bytes, leaving the
        // stream positioned at the body the decoder expects.
        Header header = readHeader(protocolStream);

        switch (header.getModelType())
        {
            case DATARESULT:
                model = new ResultModel(header);
                break;
            case DATAQUERY:
                model = new QueryModel(header);
                break;
            default:
                throw new ProtocolReaderException(
                        "Unknown DataModel type." + model.getClass().toString());
        }

        IProtocolDecoder decoder = null;

        // Only the XMII protocol identifier is accepted; any other value rejects the stream after
        // the model has already been created.
        switch (header.getProtocolIdentifier())
        {
            case (Header.XMIIPROTOCOLID):
                decoder = new XMIIProtocol();
                try
                {
                    // ProtocolException from decoding is wrapped so callers deal with a single
                    // checked exception type.
                    decoder.decode(protocolStream, model);
                }
                catch (ProtocolException x)
                {
                    throw new ProtocolReaderException("Error during decode.", x);
                }
                break;
            default:
                throw new ProtocolReaderException(
                        "Protocol: " + header.getProtocolIdentifier()
                                + " is not a valid protocol.");
        }
    }

    /**
     * @param protocolStream
     *            input stream
     * @return the header read from the stream
     * @throws ProtocolReaderException
     *             reader exception
     */
    private Header readHeader(
            DataInputStream protocolStream) throws ProtocolReaderException
    {
        // readFully fills all 24 bytes or throws EOFException, an IOException, if the stream ends
        // early.
        byte[] headerBlock = new byte[Header.BYTE_SIZE];

        try
        {
            // Read the protocol header block
            protocolStream.readFully(headerBlock);

            return Header.fromBytes(headerBlock);
        }
        catch (IOException x)
        {
            throw new ProtocolReaderException("Error reading Header.", x);
        }
        catch (Exception x)
        {
            // Non-IO failures, such as a ProtocolException for an unknown model type code, arrive
            // here; a login exception thrown below escapes, since the inner catch handles only
            // UnsupportedEncodingException.
            try
            {
                // a login page instead of protocol data means authentication is needed
                if (new String(headerBlock, "UTF-8").startsWith("<script>"))
                    throw new ProtocolReaderLoginException(
                        "Authentication is requested",
                            x);
            }
            catch (UnsupportedEncodingException ex)
            {
                throw new ProtocolReaderException
                        ("Error reading Header, could not encode header string",
                                ex);
            }
            throw new ProtocolReaderException(
                        "Error reading Header.",
                        x);
        }
    }

    /**
     * @return the data model read from the stream
     */
    public DataModel getDataModel()
    {
        return model;
    }
}
