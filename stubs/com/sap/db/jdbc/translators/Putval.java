// Stands in for a piece of the HANA JDBC driver (com.sap.db), written from the Smart Data Access adapter
// under com.sap.hana.dbprovider, which encodes and decodes its packets with it.
package com.sap.db.jdbc.translators;

import com.sap.db.util.StructuredMem;

/**
 * A stream value that goes into a packet chunk by chunk; it remembers the chunk that was put last.
 */
public class Putval {

    private StructuredMem chunk;
    private int chunkLength;

    /** Records the memory and length of the chunk just written into a part. */
    public void markRequestedChunk(StructuredMem chunk, int length) {
        this.chunk = chunk;
        this.chunkLength = length;
    }
}
