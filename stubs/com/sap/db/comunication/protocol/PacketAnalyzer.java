// Stands in for a piece of the HANA JDBC driver (com.sap.db), written from the Smart Data Access adapter
// under com.sap.hana.dbprovider, which encodes and decodes its packets with it.
package com.sap.db.comunication.protocol;

import com.sap.db.util.FullswapMem;

/**
 * Walks a packet segment by segment and part by part, describing headers and data for a trace.
 */
public class PacketAnalyzer {

    private FullswapMem packet;
    private int segmentCount;
    private int segment;
    private int segmentOffset;
    private int partCount;
    private int part;
    private int partOffset;

    /** Starts on a packet; the first getNextSegment moves to its first segment. */
    public void parse(byte[] data) {
        packet = new FullswapMem(data);
        segmentCount = packet.getInt2(20);
        segment = 0;
        segmentOffset = -1;
    }

    public String getPacketHeader() {
        return "sessionID=" + packet.getInt8(0) + " messageID=" + packet.getInt4(8) + " length=" + packet.getInt4(12)
                + " segments=" + segmentCount;
    }

    /** Moves to the next segment; false when there is none. */
    public boolean getNextSegment() {
        int next = segmentOffset < 0 ? Packet.HEADER_SIZE : segmentOffset + packet.getInt4(segmentOffset);
        if (segment >= segmentCount || next + Packet.SEGMENT_HEADER_SIZE > packet.size()) {
            return false;
        }
        segment++;
        segmentOffset = next;
        partCount = packet.getInt2(segmentOffset + 8);
        part = 0;
        partOffset = -1;
        return true;
    }

    public String getSegmentHeader() {
        return "length=" + packet.getInt4(segmentOffset) + " parts=" + partCount + " number=" + packet.getInt2(segmentOffset + 10)
                + " kind=" + packet.getInt1(segmentOffset + 12) + " type=" + packet.getInt1(segmentOffset + 13);
    }

    /** Moves to the next part of the segment; false when there is none. Part data is padded to 8 bytes. */
    public boolean getNextPart() {
        int next;
        if (partOffset < 0) {
            next = segmentOffset + Packet.SEGMENT_HEADER_SIZE;
        } else {
            int length = packet.getInt4(partOffset + 8);
            next = partOffset + Packet.PART_HEADER_SIZE + (length + 7) / 8 * 8;
        }
        if (part >= partCount || next + Packet.PART_HEADER_SIZE > packet.size()) {
            return false;
        }
        part++;
        partOffset = next;
        return true;
    }

    public String getPartHeader() {
        return "kind=" + packet.getInt1(partOffset) + " attributes=" + packet.getInt1(partOffset + 1) + " arguments="
                + packet.getInt2(partOffset + 2) + " length=" + packet.getInt4(partOffset + 8) + " size=" + packet.getInt4(partOffset + 12);
    }

    /** The part's data as hexadecimal digits. */
    public String getPartAsBinaryString() {
        byte[] data = partData();
        StringBuilder hex = new StringBuilder(data.length * 2);
        for (int i = 0; i < data.length; i++) {
            hex.append(Character.forDigit((data[i] >> 4) & 0xF, 16)).append(Character.forDigit(data[i] & 0xF, 16));
        }
        return hex.toString();
    }

    /** The part's data as characters, with a dot for each byte that is not printable ASCII. */
    public String getPartBuffer() {
        byte[] data = partData();
        StringBuilder text = new StringBuilder(data.length);
        for (int i = 0; i < data.length; i++) {
            text.append(data[i] >= 0x20 && data[i] < 0x7F ? (char) data[i] : '.');
        }
        return text.toString();
    }

    private byte[] partData() {
        int start = partOffset + Packet.PART_HEADER_SIZE;
        return packet.getBytes(start, Math.max(0, Math.min(packet.getInt4(partOffset + 8), packet.size() - start)));
    }
}
