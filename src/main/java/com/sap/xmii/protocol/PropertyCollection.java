package com.sap.xmii.protocol;

import com.sap.lhcommon.common.VariantData;
import com.sap.lhcommon.exceptions.DataConversionException;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.sql.Timestamp;
import java.util.Calendar;
import java.util.HashMap;

/**
 * The PropertyCollection represents a list of {@link Property} items.
 * 
 * @see Property
 */
public class PropertyCollection extends HashMap<String, Property>
{

    private static final long serialVersionUID = 1L;

    public static final String STARTDATE = "STARTDATE";
    public static final String ENDDATE = "ENDDATE";

    /**
     * @return the start date property, or <code>null</code> if not set
     */
    public Property getStartDateProperty()
    {
        Property p = null;

        if (super.containsKey(STARTDATE))
        {
            p = super.get(STARTDATE);
        }
        return p;
    }

    /**
     * @param startDate
     * @throws DataConversionException
     */
    public void setStartDateProperty(long startDate)
                                                    throws DataConversionException
    {
        super.put(STARTDATE, new Property(STARTDATE, new VariantData(
                new Timestamp(startDate))));
    }

    /**
     * @return the end date property, or <code>null</code> if not set
     */
    public Property getEndDateProperty()
    {
        Property p = null;

        if (super.containsKey(ENDDATE))
        {
            p = super.get(ENDDATE);
        }
        return p;
    }

    /**
     * @param endDate
     * @throws DataConversionException
     */
    public void setEndDateProperty(long endDate) throws DataConversionException
    {
        super.put(ENDDATE, new Property(ENDDATE, new VariantData(new Timestamp(
                endDate))));
    }

    /**
     * Transforms this object into a <code>byte[]</code> to be serialized.
     * 
     * @return The serialized <code>byte[]</code> that represents this object
     * @throws IOException
     *             An output stream could not be opened for output from the
     *             front server.
     * @throws DataConversionException
     *             If date string read could not be parsed per the protocol
     *             rules or if protocol specifies an unknown data type.
     * @throws ProtocolException
     *             If byte read from the stream do not match the protocol
     *             definition.
     */
    public byte[] toByteArray() throws IOException, DataConversionException,
            ProtocolException
    {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);

        dos.writeByte(1); // version
        for (Property p : this.values())
        {
            // == compares references, so this matches only when the name is the same String object
            // as STARTDATE. A name that is equal but built elsewhere falls to the custom branch.
            if (p.getName() == STARTDATE)
            {
                // An internal entry is a marker byte of 1, then a slot byte (0 for start, 1 for
                // end), then epoch milliseconds as a long.
                dos.writeByte(1); // internal data
                dos.writeByte(0);
                // The value is re-read by key rather than taken from p. Both point at the same
                // entry here.
                Calendar startDate = this.getStartDateProperty().getValue()
                        .calendarValue();
                dos.writeLong(startDate.getTimeInMillis());
            }
            else if (p.getName() == ENDDATE)
            {
                dos.writeByte(1); // internal data
                dos.writeByte(1);
                Calendar endDate = this.getEndDateProperty().getValue()
                        .calendarValue();
                dos.writeLong(endDate.getTimeInMillis());
            }
            else
            {
                // A custom entry is a marker byte of 2, then the name, the SQL type int and the
                // value written by XMIIProtocol.writeValue. A null value fails here.
                dos.writeByte(2); // custom data
                dos.writeUTF(p.getName());
                dos.writeInt(p.getValue().getType().getSqlType());
                XMIIProtocol.writeValue(dos, p.getValue());
            }
        }
        // A 0 byte ends the entry list, so 0 must never be used as a marker. An empty collection
        // writes the bytes 1 then 0.
        dos.writeByte(0); // end of loop

        return bos.toByteArray();
    }

    /**
     * @param timestamp
     * @throws DataConversionException
     */
    public void setCachedTime(long timestamp) throws DataConversionException
    {
        // Stored as a Long, not a Timestamp. toByteArray writes this entry as custom data.
        super.put("CACHEDTIME", new Property("CACHEDTIME", new VariantData(
                new Long(timestamp))));
    }

    /**
     * @return the cached time property, or <code>null</code> if not set
     */
    public Property getCachedTimeProperty()
    {
        Property p = null;

        if (super.containsKey("CACHEDTIME"))
        {
            p = super.get("CACHEDTIME");
        }
        return p;
    }
}
