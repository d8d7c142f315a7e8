/*
 * Holds one history record linked to a parent entry by that entry's id, with an error text, a
 * status, a retry timestamp and a system name. The two constructors differ only in whether the
 * record's own id is supplied; without it the id keeps the long default of 0. Equality compares
 * only that own id, so two records with the same id but different parents count as equal.
 */
package com.sap.xmii.dataqueue;

import com.sap.xmii.dataqueue.enums.DataBufferEntryStatus;

import java.io.Serializable;

/**
 * <h1>DataBufferHistoryEntry</h1>
 */
public class DataBufferHistoryEntry implements Serializable
{

    /**
     * Leaves the own id at 0, so until setID is called every record built this way equals every
     * other one built this way.
     */
    public DataBufferHistoryEntry(long parent_id, String error, DataBufferEntryStatus status, long retryDate, String system)
    {

        this.parent_id = parent_id;
        this.error = error;
        this.status = status;
        this.retryDate = retryDate;
        this.system = system;
    }

    public DataBufferHistoryEntry(long id, long parent_id, String error, DataBufferEntryStatus status, long retryDate, String system)
    {

        this.id = id;
        this.parent_id = parent_id;
        this.error = error;
        this.status = status;
        this.retryDate = retryDate;
        this.system = system;
    }

    /**
     * @return the id
     */
    public long getID()
    {
        return this.id;
    }

    /**
     * @param id
     *            the id to set
     */
    public void setID(long id)
    {
        this.id = id;
    }

    /**
     * @return the error
     */
    public String getError()
    {
        return this.error;
    }

    /**
     * @param error
     *            the error to set
     */
    public void setError(String error)
    {
        this.error = error;
    }

    /**
     * @return the parentID
     */
    public long getParentID()
    {
        return this.parent_id;
    }

    /**
     * @param parent_id
     *            the parentID to set
     */
    public void setParentID(long parent_id)
    {
        this.parent_id = parent_id;
    }

    /**
     * @return the retryDate
     */
    public long getRetryDate()
    {
        return this.retryDate;
    }

    /**
     * @param retryDate
     *            the retryDate to set
     */
    public void setRetryDate(long retryDate)
    {
        this.retryDate = retryDate;
    }

    /**
     * @return the status
     */
    public DataBufferEntryStatus getStatus()
    {
        return this.status;
    }

    /**
     * @param status
     *            the status to set
     */
    public void setStatus(DataBufferEntryStatus status)
    {
        this.status = status;
    }

    /**
     * Returns false for null or any other type, since instanceof fails for both; parent id, error,
     * status, date and system play no part.
     */
    public boolean equals(Object obj)
    {
        if (!(obj instanceof DataBufferHistoryEntry)) return false;
        DataBufferHistoryEntry entry = (DataBufferHistoryEntry) obj;
        return this.id == entry.getID();
    }

    public String toString()
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("DataBufferHistoryEntry[");
        // Prints the static serial version constant first, so every string starts with the same
        // value 1.
        buffer.append("serialVersionUID = ").append(serialVersionUID);
        buffer.append(", id = ").append(this.id);
        buffer.append(", parent_id = ").append(this.parent_id);
        buffer.append(", error = ").append(this.error);
        buffer.append(", status = ").append(this.status);
        buffer.append(", retryDate = ").append(this.retryDate);
        buffer.append(", system = ").append(this.system);
        buffer.append("]");
        return buffer.toString();
    }

    /**
     * @return the system
     */
    public String getSystem()
    {
        return this.system;
    }

    /**
     * @param system
     *            the system to set
     */
    public void setSystem(String system)
    {
        this.system = system;
    }

    private static final long serialVersionUID = 1L;

    /**
     * Own row id; it is 0 unless the six-argument constructor or setID supplies one.
     */
    private long id;

    private long parent_id;
    private String error;
    private DataBufferEntryStatus status;
    private long retryDate;
    /**
     * Target system name; toString shows it but equals ignores it.
     */
    private String system;
}
