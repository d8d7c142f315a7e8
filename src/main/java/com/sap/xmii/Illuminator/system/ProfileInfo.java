/*
 * Carries one stored profile: its type and name, the profile XML as UTF-8 bytes, and who created
 * and last modified it and when. getDocument parses the bytes into a new DOM Document on every
 * call, and setDocument serializes a Document back into the bytes, so the byte array is the only
 * XML state that the document getter and setter share.
 */
package com.sap.xmii.Illuminator.system;

import com.sap.lhcommon.xml.XMLHandler;
import com.sap.xmii.system.Logger;

import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;

import org.w3c.dom.Document;

public class ProfileInfo
{
    private static final Logger LOG = new Logger(ProfileInfo.class);

    private String type;
    private String name;
    private Document doc;
    private String createdBy;
    private String modifiedBy;
    private Timestamp created;
    private Timestamp modified;
    private byte[] bytes = null;

    /**
     * A null byte array is only logged; bytes then stays null until setDocument is called, and
     * getDocument needs it set first.
     */
    public ProfileInfo(String type, String name, byte[] bytes)
    {
        this.name = name;
        this.type = type;
        if (bytes != null)
            this.bytes = bytes;
        else
            LOG.warn("ProfileInfo:: xml document bytes were empty or null for type " + type + " and name " + name);
        if (LOG.isDebugEnabled())
            LOG.debug("ProfileInfo:: created new profile info object with type " + type + " and name " + name);
    }

    public String getType()
    {
        return type;
    }

    public void setStype(String type)
    {
        this.type = type;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    /**
     * Builds a fresh Document on each call, so changes made to a returned Document are kept only
     * if passed back through setDocument.
     */
    public Document getDocument() throws Exception
    {
        Document doc = null;
        try
        {
            doc = XMLHandler.createDocument(new String(bytes, "UTF-8"));
        }
        catch (UnsupportedEncodingException e)
        {
            LOG.error("Unable to create profile document for encoding UTF-8", e);
            throw e;
        }
        return doc;
    }

    public void setDocument(Document doc) throws Exception
    {
        try
        {
            this.bytes = XMLHandler.outputXMLDoc(doc).getBytes("UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            LOG.error("Unable to create bytes from profile document for encoding UTF-8", e);
            throw e;
        }
    }

    public Timestamp getCreated()
    {
        return created;
    }

    /**
     * Time and user are stored together as one pair; setModified keeps the same pairing for the
     * last change.
     */
    public void setCreated(Timestamp time, String user)
    {
        created = time;
        createdBy = user;
    }

    public String getCreatedBy()
    {
        return createdBy;
    }

    public Timestamp getModified()
    {
        return modified;
    }

    public void setModified(Timestamp time, String user)
    {
        modified = time;
        modifiedBy = user;
    }

    public String getModifiedBy()
    {
        return modifiedBy;
    }
}
