/*
 * Result data part that sends its part bookkeeping to its own ReplyPacket field, not the base
 * class's. It passes null as the packet to DataPartNGDB and overrides the attribute, array-close
 * and null-writing methods to go through m_reply.
 */
package com.sap.hana.dbprovider.protocol.parser;

import com.sap.db.jdbc.packet.DataPartNGDB;
import com.sap.db.util.StructuredMem;

import java.sql.SQLException;

public class ResultDataPart extends DataPartNGDB
{
    ReplyPacket m_reply;

    public ResultDataPart(StructuredMem rawMem, ReplyPacket reply) throws SQLException
    {
        // The base class gets no packet; packet calls are made through m_reply in the overrides
        // below.
        super(rawMem, null);
        m_reply = reply;
    }

    public void setFirstPart()
    {
        m_reply.addPartAttribute(0x04);
    }

    public void setLastPart()
    {
        m_reply.addPartAttribute(0x01);
        // Unlike the base version, the last part gets two attribute bits.
        m_reply.addPartAttribute(0x10);
    }

    public void setRowNotFound()
    {
        m_reply.addPartAttribute(0x08);
    }

    // This is necessary to close an array part
    // For an array part, the argCount has to be set to the number of rows explicitly.
    public void closeArrayPart(int rows)
    {
        // Reports all bytes written with rows as the argument count.
        m_reply.closePart(massExtent + extent, rows);
    }

    /**
     * Writes a fixed per-type null marker at extent, records it with addArg and returns the put
     * call's result; code 6, for example, writes the 4-byte int -1.
     */
    public int putNull(int pos, int len, int datatypecode)
    {
        byte[] d;
        int erg;
        switch (datatypecode) {
            case 10:
            case 11:
            case 12:
            case 13:
                erg = super.putInt1(-1, extent);
                addArg(pos, len);
                return(erg);

            case 4:
            case 1:
            case 2:
                erg = super.putInt1(0, extent);
                addArg(pos, len);
                return(erg);

            case 7:
                erg = super.putInt8(-1L, extent);
                addArg(pos, len);
                return(erg);

            case 6:
                erg = super.putInt4(-1, extent);
                addArg(pos, len);
                return(erg);

            case 5:
                // Sixteen-byte pattern, all zero but the last byte, which is 112.
                d = new byte[]{(byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0,
                        (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 0, (byte) 112};
                erg = super.putBytes(d, extent);
                addArg(pos, len);
                return(erg);

            case 64:
                erg = super.putInt4(86402, extent);
                addArg(pos, len);
                return(erg);

            case 63:
                erg = super.putInt4(3652062, extent);
                addArg(pos, len);
                return(erg);

            case 61:
                erg = super.putInt8(3155380704000000001L, extent);
                addArg(pos, len);
                return(erg);

            default: // try setting all other types of this size to 00
                // Any type code not listed gets one zero byte.
                erg = super.putInt1(0, extent);
                addArg(pos, len);
                return(erg);
        }
    }

}
