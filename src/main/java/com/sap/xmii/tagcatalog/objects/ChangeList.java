package com.sap.xmii.tagcatalog.objects;

import java.sql.Timestamp;

/**
 * Represents the Changelist object
 */

public class ChangeList {
	/** Unique identifier of the ChangeList */
	long changeListId = -1;
	/** Name of the change list given by User */
	String name;
	/** Description of the change list given by User */
	String description;
	/** Status of the change list */
	String status;
	/** If current viewing */
	boolean currentChangeList;
	/** Created by User.. */
	String userId;
	/** Created by User.. */
	String createdby;
	/** Approved by User*/
	String approvedBy;
	/** Remarks by User during Approval or Declining*/
	byte[] remarks;
	/** Date of creation */
	Timestamp createdOn;
	/** Date of last change */
	Timestamp lastChangedOn;
	/** Date of Closure */
	Timestamp closedOn;
	/** Date of Reset */
	Timestamp resetOn;
	/** Date of Applying of the changes*/
	Timestamp changesAppliedOn;
	/** Date when approved */
	Timestamp approvedOn;
	/** Date when submitted for approval */
	Timestamp submittedOn;

	/**
	 * Plain accessors; the change list carries no state checks of its own, so status and dates can
	 * be set in any order.
	 */
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public String getStatus() {
		return status;
	}
	public void setStatus(String status) {
		this.status = status;
	}
	public boolean isCurrentChangeList() {
		return currentChangeList;
	}
	public void setCurrentChangeList(boolean currentChangeList) {
		this.currentChangeList = currentChangeList;
	}
	public String getUserId() {
		return userId;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	public String getCreatedby() {
		return createdby;
	}
	public void setCreatedby(String createdby) {
		this.createdby = createdby;
	}
    /**
     * @return the approvedBy
     */
    public String getApprovedBy() {
        return approvedBy;
    }
    /**
     * @param approvedBy the approvedBy to set
     */
    public void setApprovedBy(String approvedBy) {
        this.approvedBy = approvedBy;
    }
    public Timestamp getCreatedOn() {
		return createdOn;
	}
	public void setCreatedOn(Timestamp createdOn) {
		this.createdOn = createdOn;
	}
	public Timestamp getLastChangedOn() {
		return lastChangedOn;
	}
	public void setLastChangedOn(Timestamp lastChangedOn) {
		this.lastChangedOn = lastChangedOn;
	}
	public Timestamp getClosedOn() {
		return closedOn;
	}
	public void setClosedOn(Timestamp closedOn) {
		this.closedOn = closedOn;
	}
	public Timestamp getResetOn() {
		return resetOn;
	}
	public void setResetOn(Timestamp resetOn) {
		this.resetOn = resetOn;
	}
	public Timestamp getChangesAppliedOn() {
		return changesAppliedOn;
	}
	public void setChangesAppliedOn(Timestamp changesAppliedOn) {
		this.changesAppliedOn = changesAppliedOn;
	}
	public Timestamp getApprovedOn() {
		return approvedOn;
	}
	public void setApprovedOn(Timestamp approvedOn) {
		this.approvedOn = approvedOn;
	}
	public Timestamp getSubmittedOn() {
		return submittedOn;
	}
	public void setSubmittedOn(Timestamp submittedOn) {
		this.submittedOn = submittedOn;
	}
    public byte[] getRemarks() {
        return remarks;
    }
    public void setRemarks(byte[] remarks) {
        this.remarks = remarks;
    }
	/**
	 * -1 marks a change list that has no identifier yet.
	 */
	public long getChangeListId() {
		return changeListId;
	}
	public void setChangeListId(long changeListId) {
		this.changeListId = changeListId;
	}
	
    /**
     * Debug text; remarks and approvedBy are not included.
     */
    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append("ChangeList ");
        buffer.append("[changeListId=").append(changeListId);
        buffer.append(",name=").append(name);
        buffer.append(",description=").append(description);
        buffer.append(",status=").append(status);
        buffer.append(",currentChangeList=").append(currentChangeList);
        buffer.append(",userId=").append(userId);
        buffer.append(",createdby=").append(createdby);
        buffer.append(",createdby=").append(createdby);
        buffer.append(",createdOn=").append(createdOn);
        buffer.append(",lastChangedOn=").append(lastChangedOn);
        buffer.append(",closedOn=").append(closedOn);
        buffer.append(",resetOn=").append(resetOn);
        buffer.append(",changesAppliedOn=").append(changesAppliedOn);
        buffer.append(",approvedOn=").append(approvedOn);
        buffer.append(",submittedOn=").append(submittedOn);
        buffer.append("]");
        return buffer.toString();
    }

	
}
