/*
 * Supplies a transport exporter with the parts of one export: the content file itself, its
 * transport attributes, a time-stamped resource ID and an iterator over the configuration files
 * packed inside it. getObjectlistEntities opens the outer archive, lets EntityIterator extract the
 * nested ZIP named zipName, and keeps the extracted ZipFile in tempZip. objectPersisted later
 * deletes the temp SDA file named sdaName and closes tempZip. Wherever the content is read, the
 * object passed in must be a File.
 */
package com.sap.xmii.contentmanagement.cts;

import com.sap.lhcommon.util.StringUtil;
import com.sap.lhcommon.util.TimeUtil;
import com.sap.tc.ts.common.ResourceId;
import com.sap.tc.ts.es.common.TransportAttributes;
import com.sap.tc.ts.es.epi.FileEntityProvider;
import com.sap.tc.ts.es.epi.ObjectlistEntity;
import com.sap.tc.ts.es.epi.ObjectlistIteratorProvider;
import com.sap.tc.ts.es.epi.StreamEntityProvider;
import com.sap.xmii.system.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.zip.ZipException;
import java.util.zip.ZipFile;

public class EntityProviderImpl implements
        FileEntityProvider, StreamEntityProvider, ObjectlistIteratorProvider {
    private static final Logger LOG = new Logger(EntityProviderImpl.class);
    private String userName;
    private String description;
    private ZipFile tempZip;
	private String zipName;
	private String sdaName;
    public EntityProviderImpl() {
        super();
    }

    public EntityProviderImpl(String userName,
            String description,String zipName,String sdaName) {
        this.userName = userName;
        this.description = description;
		this.zipName = zipName;
		this.sdaName = sdaName;
	}

    /**
     * Any object other than a File is rejected with ClassCastException, which writeContent and
     * getObjectlistEntities pass on to their callers.
     */
    public File getContentFile(Object object) {
        if (object instanceof File) {
            return (File) object;
        } else {
            throw new ClassCastException("Did not receive file object " + object);
        }
    }

    public Iterator getAttributes(Object object) {
        TransportAttributes attrs = new TransportAttributes();
        attrs.setAttribute(TransportAttributes.APPLICATION_TYPE,
                CTSConstants.CTS_APP_TYPE);
        attrs.setAttribute(TransportAttributes.TYPE,
                CTSConstants.CTS_OBJECT_TYPE);
        attrs.setAttribute(TransportAttributes.DESCRIPTION, this.description);
        attrs.setAttribute(TransportAttributes.ATTACH_USER, this.userName);
        return attrs.iterator();
    }

    public ResourceId getEntityId(Object object) {
        // The pattern yyMMddHHmmss yields twelve digits, so the ID reads "backup", then twelve
        // digits, then ".sda"; two calls within the same second produce the same ID.
        String fileName = CTSConstants.CTS_RESOURCE_ID + TimeUtil.timeToFormattedString(System.currentTimeMillis(), "yyMMddHHmmss");
        return ResourceId.create(CTSConstants.CTS_APP_TYPE, fileName + "." + CTSConstants.CTS_OBJECT_TYPE);
    }

    /**
     * Cleanup step: removes the SDA file from the temp folder and closes the extracted nested ZIP
     * held since getObjectlistEntities.
     */
    public void objectPersisted(Object object) {
        String foldername = System.getProperty(CTSConstants.TEMP_FOLDER_PROPERTY);
        File sdaFile = new File(foldername, this.sdaName);

         //Delete temp SDA file
        if (sdaFile.exists()) {
            sdaFile.delete();
        }
		
         //Close ZIP file
        if (tempZip != null) {
            try {
                tempZip.close();
            } catch (IOException e) {
                LOG.error(e);
            }
        }
    }

    public Iterator getObjectlistEntities(Object object) {
        File file = getContentFile(object);
        ZipFile zip = null;
        try {
            // The outer archive is closed in finally once EntityIterator has copied the nested ZIP
            // out; the iterator reads only its own extracted ZipFile. On any ZIP or I/O error,
            // null is returned instead of an iterator.
            zip = new ZipFile(file);
            EntityIterator<ObjectlistEntity> entityIter = new EntityIterator<ObjectlistEntity>(zip,this.zipName);
            tempZip = entityIter.getZipFile();
            return entityIter;

        } catch (ZipException e) {
            LOG.error(e);
            return null;
        } catch (IOException e) {
            LOG.error(e);
            return null;
        } finally {
            StringUtil.closeStream(zip);
        }
    }

    public void writeContent(Object object, OutputStream os) throws IOException {
        FileInputStream in = new FileInputStream(getContentFile(object));
        try {
            // Copies the content in 102400-byte chunks; read returns at least one byte or -1 for a
            // non-empty buffer, so the > 0 test stops at end of file.
            byte[] buf = new byte[102400];
            int count = 0;
            while ((count = in.read(buf)) > 0) {
                os.write(buf, 0, count);
            }
            os.flush();
        } finally {
            if (null != in) {
                in.close();
            }
        }
    }
}
