/*
 * Copies a zip stored as an entry of an outer archive into the folder named by a system property.
 * It then opens that copy as a ZipFile and iterates over its entries. Each call to next wraps the
 * next entry in a ConfigurationListEntity. getZipFile exposes the opened copy so callers can read
 * entry contents. The constructor's cleanup deletes the temporary file once it has been opened.
 */
package com.sap.xmii.contentmanagement.cts;

import com.sap.xmii.system.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class EntityIterator<Object> implements Iterator<Object> {

    private Enumeration<? extends ZipEntry> entries = null;
    private static final Logger LOG = new Logger(EntityIterator.class);
    private ZipFile tempZipFile = null;

    public EntityIterator(ZipFile file, String zipFileName) throws IOException {
        InputStream inXMIIBackUpZip = null;
        OutputStream out = null;
        File tempFile = null;
        try {
            // The inner zip is written into this folder under its own entry name.
            String foldername = System.getProperty(CTSConstants.TEMP_FOLDER_PROPERTY);
            ZipEntry XMIIBackUpZip =  file.getEntry(zipFileName);
            inXMIIBackUpZip = file.getInputStream(XMIIBackUpZip);
			out = new FileOutputStream(new File(foldername, zipFileName));
            int read = 0;
            byte[] bytes = new byte[1024];
            // Copies in 1024-byte blocks until read returns -1 at the end of the stream.
            while ((read = inXMIIBackUpZip.read(bytes)) != -1) {
                out.write(bytes, 0, read);
            }
            out.flush();

            tempFile = new File(foldername, zipFileName);
            tempZipFile = new ZipFile(tempFile);
            entries = tempZipFile.entries();
        } catch (IOException e) {
            LOG.error(e);
            // The error is logged and rethrown, so a failed construction never leaves an iterator
            // with null entries.
            throw e;
        } finally {
            try {
                if (inXMIIBackUpZip != null) {
                    inXMIIBackUpZip.close();
                }

                if (out != null) {
                    out.close();
                }
                // This runs in finally, on success and on failure, after both streams are closed.
                if (tempFile != null && tempFile.exists()) {
                    tempFile.delete();
                }
            } catch (IOException e) {
                LOG.error(e);
            }
        }
    }

    public boolean hasNext() {
        return entries.hasMoreElements();
    }

    public Object next() {
		// When no entries remain, the enumeration throws NoSuchElementException, so call hasNext
		// first.
		Object entity =(Object) new ConfigurationListEntity(entries.nextElement());
		return entity;
    }

    public void remove() {
        throw new UnsupportedOperationException("Cannot remove elements");
    }

    public ZipFile getZipFile() {
        return tempZipFile;
    }
}
