/*
 * Pairs a zip entry's name with a byte copy of the stream's contents, taken once in the
 * constructor so later writes to the stream do not change it.
 */
package com.sap.xmii.bls.executables.actions.file;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;

public class ZipHolder {
    private final String entryName;
    private final byte[] content;

    public ZipHolder(ZipEntry existingEntry, ByteArrayOutputStream stream) {
        this.entryName = existingEntry.getName();
        this.content = stream.toByteArray();
    }

    public String getEntryName() {
        return entryName;
    }

    public byte[] getContent() {
        return content;
    }
}
