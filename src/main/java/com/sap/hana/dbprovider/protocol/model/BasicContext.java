/*
 * Base for protocol contexts. It keeps the client info and autocommit flag read from a request,
 * and packs byte chunks into the counted, length-prefixed binary that subclasses send in replies.
 */
package com.sap.hana.dbprovider.protocol.model;

import com.sap.db.util.FullswapMem;
import com.sap.db.util.StructuredBytes;
import com.sap.hana.dbprovider.exception.DBProviderException;
import com.sap.hana.dbprovider.protocol.parser.RequestPacket;

import java.util.Properties;

public class BasicContext {

    protected Properties m_clientInfo;
    protected boolean    m_autocommit = true;

    public BasicContext() {
        m_clientInfo = new Properties();
    }

    /**
     * Output is a 2-byte chunk count, then for each chunk either a 1-byte length (up to 250) or
     * the byte 255 plus a 2-byte length, followed by the bytes. Chunks of 32 and 48 bytes give
     * 2+33+49 = 84 bytes, and one 300-byte chunk gives 2+3+300 = 305. The first loop sizes the
     * buffer exactly for the second loop.
     */
    protected byte [] pack(byte [][] chunks) {

        int length_pos = 2;
        for(int i = 0 ; i < chunks.length; i++) {
            int chunkLen = chunks[i].length;
            length_pos += chunkLen ;
            length_pos += chunkLen <= 250 ? 1: 3;
        }
        StructuredBytes part = new FullswapMem(length_pos);

        part.putInt2(chunks.length, 0);
        length_pos = 2;
        for(int i = 0 ; i < chunks.length; i++) {
            int chunkLen = chunks[i].length;
            if (chunkLen <= 250) {
                part.putInt1(chunkLen, length_pos++);
            }
            else {
                part.putInt1(255, length_pos++);
                part.putInt2(chunkLen, length_pos);
                length_pos += 2;
            }
            part.putBytes(chunks[i], length_pos);
            length_pos += chunkLen;
        }
        return part.bytes();
    }

	public Properties getClientInfo() {
		return m_clientInfo;
	}

	public void handleRequest(RequestPacket requestPacket)
            throws DBProviderException {
	    requestPacket.getClientInfo(m_clientInfo);
	    m_autocommit = requestPacket.isAutoCommitOn();
    }

}
