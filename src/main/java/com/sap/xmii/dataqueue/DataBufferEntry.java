package com.sap.xmii.dataqueue;

import com.sap.xmii.dataqueue.data.BufferData;
import com.sap.xmii.dataqueue.enums.DataBufferEntryStatus;
import com.sap.xmii.dataqueue.enums.DataBufferEntryType;

import java.io.Serializable;

/**
 * <h1>DataBufferEntry</h1>
 */
public class DataBufferEntry implements Serializable {

	/**
	 * Constructor with parameters for a new entry.
	 * 
	 * @param user
	 *            the user who is responsible for this entry, this can be the
	 *            system user for automatically added entries, or a logon name
	 *            of the manual added entries<br>
	 *            <b>Mandatory Parameter</b>
	 * @param type
	 *            the type of the entry, INBOUND or OUTBOUND<br>
	 *            <b>Mandatory Parameter</b>
	 * @param data
	 *            the complete data of the entry<br>
	 *            <b>Mandatory Parameter</b>
	 * @param comments
	 *            an optional comment description in this entry<br>
	 *            <b>Optional Parameter, may be null</b>
	 * @param filter
	 *            this can be any string value, this is used to group entries
	 *            together to create DataBufferJobs
	 */
	public DataBufferEntry(String user, DataBufferEntryType type,
			BufferData data, String comments, String filter) {
		this.user = user;
		this.type = type;
		this.data = data;
		this.comment = comments;
		this.filter = filter;
	}

	/**
	 * Constructor with all parameters of an existing entry.
	 * 
	 * @param id
	 *            the unique id of the table row within the database<br>
	 *            <b>Mandatory Parameter</b>
	 * @param user
	 *            the user who is responsible for this entry, this can be the
	 *            system user for automatically added entries, or a logon name
	 *            of the manual added entries<br>
	 *            <b>Mandatory Parameter</b>
	 * @param type
	 *            the type of the entry, INBOUND or OUTBOUND<br>
	 *            <b>Mandatory Parameter</b>
	 * @param initialDate
	 *            the initial timestamp when this entry was added to the buffer
	 *            table<br>
	 *            <b>Mandatory Parameter</b>
	 * @param retryDate
	 *            the timestamp of the last retry<br>
	 *            <b>Mandatory Parameter</b>
	 * @param retryCount
	 *            a numerical value how often this entry has been retried to be
	 *            sent<br>
	 *            <b>Mandatory Parameter</b>
	 * @param data
	 *            the complete data of the entry<br>
	 *            <b>Mandatory Parameter</b>
	 * @param comments
	 *            an optional comment description in this entry<br>
	 *            <b>Optional Parameter, may be null</b>
	 * @param status
	 *            the current status of this entry
	 * @param filter
	 *            this can be any string value, this is used to group entries
	 *            together to create DataBufferJobs
	 * 
	 * @see DataBufferEntryStatus
	 */
	public DataBufferEntry(long id, String user, DataBufferEntryType type,
			long initialDate, long retryDate, int retryCount,
			BufferData data, String comments, DataBufferEntryStatus status,
			String filter) {
		this.id = id;
		this.user = user;
		this.type = type;
		this.initialDate = initialDate;
		this.retryDate = retryDate;
		this.retryCount = retryCount;
		this.data = data;
		this.comment = comments;
		this.status = status;
		this.filter = filter;
		// Stamps the loaded row id onto the attached data so both carry the same id; a null data
		// is skipped.
		this.setChildDataID(id);
	}

	/**
	 * Keeps the data's id in step with the entry id; does nothing when no data is attached.
	 */
	private void setChildDataID(long id) {
		if (this.data != null) {
			this.data.setID(id);
		}
	}

	/**
	 * Sets the unique ID of the entry in the database
	 * 
	 * @param id
	 *            the id to set
	 */
	public void setID(long id) {
		this.id = id;
		// The data id is updated as well, so the entry and its data never disagree after an id
		// change.
		this.setChildDataID(id);
	}

	/**
	 * Returns the unique ID of the entry.
	 * 
	 * @return the ID
	 */
	public long getID() {
		return this.id;
	}

	/**
	 * Returns the buffer data with the complete content of this entry.
	 * 
	 * @return the actual data
	 * @see BufferData
	 */
	public BufferData getData() {
		return this.data;
	}

	/**
	 * Returns an optional comment of this entry if available.
	 * 
	 * @return the comment (may be null)
	 */
	public String getComment() {
		return this.comment;
	}

	/**
	 * Returns the initial timestap when this entry was added to the buffer
	 * table.
	 * 
	 * @return the initial date and time
	 */
	public long getInitialDate() {
		return this.initialDate;
	}

	/**
	 * Returns the number of times this entry has been retried to be sent to the
	 * target system.
	 * 
	 * @return the number of times this entry was retried
	 */
	public int getRetryCount() {
		return this.retryCount;
	}

	/**
	 * Returns the timestamp of the last retry of this entry.
	 * 
	 * @return the date and time when this entry was last retried
	 */
	public long getRetryDate() {
		return this.retryDate;
	}

	/**
	 * Returns the current status of this entry.
	 * 
	 * @return the actual status value
	 * @see DataBufferEntryStatus
	 */
	public DataBufferEntryStatus getStatus() {
		return this.status;
	}

	/**
	 * Returns the type of this entry (INBOUND or OUTBOUND).
	 * 
	 * @return the type of this entry
	 * @see DataBufferEntryType
	 */
	public DataBufferEntryType getType() {
		return this.type;
	}

	/**
	 * Returns the responsible user for this entry (either the username of the
	 * manually added entries or the system user for the automatically added
	 * entries).
	 * 
	 * @return the responsible user
	 */
	public String getUser() {
		return this.user;
	}

	/**
	 * Sets an optional comment for this entry.
	 * 
	 * @param comments
	 *            a string value containing the comment of this entry
	 */
	public void setComment(String comments) {
		this.comment = comments;
	}

	/**
	 * Increments the retry counter of the entry by one.
	 */
	public void incrementRetryCount() {
		// No upper bound is applied here; the count simply grows by one per call.
		this.retryCount++;
	}

	/**
	 * Sets the date and time of the last retry of this entry.
	 * 
	 * @param retryDate
	 *            the timestamp of the last retry
	 */
	public void setRetryDate(long retryDate) {
		this.retryDate = retryDate;
	}

	/**
	 * Sets the status of this entry.
	 * 
	 * @param status
	 *            the new status of the entry
	 */
	public void setStatus(DataBufferEntryStatus status) {
		this.status = status;
	}

	/**
	 * @return the filter
	 */
	public String getFilter() {
		return filter;
	}

	/**
	 * @param filter
	 *            the filter to set
	 */
	public void setFilter(String filter) {
		this.filter = filter;
	}

	/**
	 * Omits the data payload; only the scalar fields and the comment appear.
	 */
	public String toString() {
		StringBuffer buffer = new StringBuffer();
		buffer.append("DataBufferEntry[");
		buffer.append("id = ").append(id);
		buffer.append(", user = ").append(user);
		buffer.append(", type = ").append(type);
		buffer.append(", initialDate = ").append(initialDate);
		buffer.append(", retryDate = ").append(retryDate);
		buffer.append(", retryCount = ").append(retryCount);
		buffer.append(", comment = ").append(comment);
		buffer.append(", status = ").append(status);
		buffer.append(", filter = ").append(filter);
		buffer.append("]");
		return buffer.toString();
	}

	/**
	 * Two entries are equal when their ids match, whatever their other fields hold; two unsaved
	 * entries both have id -1 and so compare equal.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof DataBufferEntry))
			return false;
		DataBufferEntry entry = (DataBufferEntry) obj;
		// Compares only the id; user, type, data and status are ignored.
		return this.id == entry.getID();
	}

	/**
	 * Hash code derived from the id only, consistent with equals.
	 */
	public int hashCode() {
		return (int) (this.id ^ (this.id >>> 32));
	}

	/**
	 * Fixed serialization version for this class.
	 */
	private static final long serialVersionUID = 1L;

	private long id;

	private String user;

	private DataBufferEntryType type;

	private long initialDate;

	private long retryDate;

	private int retryCount;

	private BufferData data;

	private String comment;

	private DataBufferEntryStatus status;

	private String filter;

	{
		this.id = -1;
		// Creation time in milliseconds since the epoch, taken when the object is built.
		this.initialDate = System.currentTimeMillis();
		this.status = DataBufferEntryStatus.INITIAL;
	}
}
