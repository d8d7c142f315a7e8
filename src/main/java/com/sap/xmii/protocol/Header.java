package com.sap.xmii.protocol;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.rmi.server.UID;

/**
 * The <code>Header</code> class contains information that can be used to
 * identify the source and serialization used.
 */
public class Header
{

    /**
     * The Identifier representing the XMII protocol. Its bytes are
     * "xMII".getBytes("US-ASCII")
     */
    public static final int XMIIPROTOCOLID = 0x784d4949;

    /**
     * The byte size of the object.
     */
    public static final int BYTE_SIZE = 24;
    /**
     * The int representation of the protocol that serialized the supplied data.
     */
    private int protocolIdentifier;

    /**
     * The protocol version supported by the underlying serialization protocol.
     */
    private int protocolVersion = 1;

    /**
     * The <code>ProtocolModelType</code> that was serialized.
     */
    private ProtocolModelType modelType;

    /**
     * The version of the <code>ProtocolModelType</code> that was serialized.
     */
    private int modelVersion = 0;

    /** Unique identifier for this Object */
    private UID id;

    /**
     * Creates a new instance of a <code>Header</code> object.
     * 
     * @param protocolIdentifier
     *            The identifier of the protocol.
     * @param protocolVersion
     *            The version of the protocol.
     * @param modelType
     *            The <code>ProtocolModelType</code>.
     * @param modelVersion
     *            The version of the model.
     */
    public Header(int protocolIdentifier, int protocolVersion,
            ProtocolModelType modelType, int modelVersion)
    {
        // Each header built this way gets a fresh UID. fromBytes then overwrites it with the UID
        // read from the stream.
        initHeader(protocolIdentifier, protocolVersion, modelType,
                modelVersion, new UID());
    }

    /**
     * Create a header with the specified UID number as the Object id.
     * 
     * @param protocolIdentifier
     *            Identifies the protocol used to create this object.
     * @param protocolVersion
     *            The protocol version.
     * @param modelType
     *            The model type for this object.
     * @param modelVersion
     *            The version of the model type of this object
     * @param num
     *            The UID.
     */
    public Header(int protocolIdentifier, int protocolVersion,
            ProtocolModelType modelType, int modelVersion, short num)
    {
        initHeader(protocolIdentifier, protocolVersion, modelType,
                modelVersion, new UID(num));
    }

    /**
     * Returns the protocol identifier for the protocol that serialized the
     * supplied data.
     * 
     * @return An int representing the protocol identifier.
     */
    public int getProtocolIdentifier()
    {
        return protocolIdentifier;
    }

    /**
     * Returns the protocol version supported by the underlying serialization
     * protocol.
     * 
     * @return An int representing the protocol version.
     */
    public int getProtocolVersion()
    {
        return protocolVersion;
    }

    /**
     * Returns the model type that was serialized.
     * 
     * @return The <code>ProtocolModelType</code>.
     */
    public ProtocolModelType getModelType()
    {
        return modelType;
    }

    /**
     * Returns the version of the model type that was serialized.
     * 
     * @return An int representing the version of the model type.
     */
    public int getModelVersion()
    {
        return modelVersion;
    }

    /**
     * Returns the identifier that serves as a unique key identifying this
     * Object.
     * 
     * @return Contains the unique identifier of this <code>Object</code>.
     */
    public UID getID()
    {
        return id;
    }

    /**
     * Creates a Header object from the byte array passed in
     * 
     * @param header
     *            The byte array for the header
     * @throws IOException
     *             If a stream can't be opened to read the header.
     * @throws ProtocolException
     *             If bytes read from the stream do not match the protocol
     *             definition.
     * @return The Header object read.
     */
    public static Header fromBytes(byte[] header) throws IOException,
            ProtocolException
    {
        Header h = null;

        ByteArrayInputStream is = new ByteArrayInputStream(header);
        DataInputStream dis = new DataInputStream(is);

        // The layout is a 4-byte id, a 1-byte protocol version, a 2-byte model type, a 1-byte
        // model version and 2 reserved bytes. That is 10 bytes, followed by the UID, and BYTE_SIZE
        // of 24 assumes the UID takes 14 of them.
        int protocolIdentifier = dis.readInt();
        // readByte is signed, so wire values from 128 to 255 come back negative.
        int protocolVersion = dis.readByte();
        // An unknown model type throws ProtocolException from valueOf below, after the whole block
        // has been read.
        int modelType = dis.readShort();
        int modelVersion = dis.readByte();
        byte tempByte = dis.readByte(); // reserved
        tempByte = dis.readByte(); // reserved

        UID uid = UID.read(dis);

        h = new Header(protocolIdentifier, protocolVersion,
                ProtocolModelType.valueOf(modelType), modelVersion);
        // Replaces the throwaway UID made by the constructor, so the identity survives a round
        // trip.
        h.id = uid;

        return h;
    }

    /**
     * Returns the byte array representing this Header object
     * 
     * @return The byte array for this Header object
     * @throws IOException
     *             If an attempt to write the stream fails
     * @throws ProtocolException
     *             If the model type is unknown.
     */
    public byte[] toByteArray() throws IOException, ProtocolException
    {
        // The field order must mirror fromBytes exactly. Each writeByte keeps only the low 8 bits,
        // so a version above 255 is truncated on the wire.
        ByteArrayOutputStream bos = new ByteArrayOutputStream(BYTE_SIZE);
        // stream onto which binary output is written, stream requires
        // an underlying stream on which it can write
        DataOutputStream dos = new DataOutputStream(bos);

        dos.writeInt(this.protocolIdentifier);
        dos.writeByte(this.protocolVersion);
        dos.writeShort(ProtocolModelType.toInt(this.modelType));
        dos.writeByte(this.modelVersion);
        dos.writeByte(0); // reserved
        dos.writeByte(0); // reserved

        this.id.write(dos);

        // Closing a ByteArrayOutputStream has no effect on its contents. The close flushes the
        // DataOutputStream before the bytes are taken.
        dos.close();
        return bos.toByteArray();
    }

    /**
     * Sets initial values for Header attributes.
     * 
     * @param protocolIdentifier
     *            The identifier of the protocol.
     * @param protocolVersion
     *            The version of the protocol.
     * @param modelType
     *            The <code>ProtocolModelType</code>.
     * @param modelVersion
     *            The version of the model.
     * @param id
     *            The <code>UID</code>.
     */
    private void initHeader(int protocolIdentifier, int protocolVersion,
            ProtocolModelType modelType, int modelVersion, UID id)
    {

        this.protocolIdentifier = protocolIdentifier;
        this.protocolVersion = protocolVersion;
        this.modelType = modelType;
        this.modelVersion = modelVersion;
        this.id = id;
    }
}
