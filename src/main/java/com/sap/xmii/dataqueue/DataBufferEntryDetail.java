package com.sap.xmii.dataqueue;

import com.sap.xmii.dataqueue.data.BufferData;
import com.sap.xmii.dataqueue.enums.DataBufferEntryStatus;
import com.sap.xmii.dataqueue.enums.DataBufferEntryType;

/**
 * <h1>DataBufferEntryDetail</h1>
 */
public class DataBufferEntryDetail {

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
	public DataBufferEntryDetail(String user, DataBufferEntryType type,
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
	public DataBufferEntryDetail(long id, String user,
			DataBufferEntryType type, long initialDate, long retryDate,
			int retryCount, BufferData data, String comments,
			DataBufferEntryStatus status, String filter) {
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
		// Stamps the loaded row id onto the attached data so both share it; a null data is
		// skipped.
		this.setChildDataID(id);
	}

	/**
	 * Keeps the data's id in step with this detail's id; does nothing when no data is attached.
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
		// Changing the id also updates the attached data's id.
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
	 * Unlike the plain entry, the data payload is included; the label still reads DataBufferEntry.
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
		buffer.append(", data = ").append(data);
		buffer.append(", comment = ").append(comment);
		buffer.append(", status = ").append(status);
		buffer.append(", filter = ").append(filter);
		buffer.append("]");
		return buffer.toString();
	}

	/**
	 * Equality rests on the id alone; two unsaved details both have id -1 and compare equal.
	 */
	public boolean equals(Object obj) {
		if (!(obj instanceof DataBufferEntryDetail))
			return false;
		DataBufferEntryDetail entry = (DataBufferEntryDetail) obj;
		return this.id == entry.getID();
	}

	/**
	 * Narrows the long id to int; ids that differ only above the low 32 bits share a hash, which
	 * still agrees with equals.
	 */
	public int hashCode() {
		return (int) (this.id);
	}

	/**
	 * Declared although this class does not implement Serializable.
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
		this.initialDate = System.currentTimeMillis();
		this.status = DataBufferEntryStatus.INITIAL;
	}
}
