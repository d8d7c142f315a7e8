package com.sap.xmii.Illuminator.qualityPortal;

import java.sql.Timestamp;

/**
 * One comment on an SPC chart or on one of its points (a row of XMII_QPCOMMENTS). Chart comments
 * are read with their chart name and type; point comments only with the creator, the creation time
 * and the text. A new comment is not deleted: DELETED holds "F" until it is marked "T".
 */
public class QPCommentsData {

    private String chartName  = null;
    private String chartType  = null;
    private String elementKey = null;
    private String createdBy  = null;
    private Timestamp created;
    private String modifiedBy = null;
    private Timestamp modified;
    private String comments   = null;
    private String deleted    = "F";

    public QPCommentsData(String chart_name, String chart_type, String created_by, Timestamp created)
    {
        this.chartName = chart_name;
        this.chartType = chart_type;
        this.createdBy = created_by;
        this.created = created;
    }

    public QPCommentsData(String created_by, Timestamp created, String comments)
    {
        this.createdBy = created_by;
        this.created = created;
        this.comments = comments;
    }

	public String getChartName() {
		return chartName;
	}

	public String getChartType() {
		return chartType;
	}

	public String getElementKey() {
		return elementKey;
	}

	public void setElementKey(String elementkey) {
		this.elementKey = elementkey;
	}

	public String getCreatedBy() {
		return createdBy;
	}

	public Timestamp getCreated() {
		return created;
	}

	public String getModifiedBy() {
		return modifiedBy;
	}

	public void setModifiedBy(String modifiedby) {
		this.modifiedBy = modifiedby;
	}

	public Timestamp getModified() {
		return modified;
	}

	public void setModified(Timestamp modified) {
		this.modified = modified;
	}

	public String getComments() {
		return comments;
	}

	public void setComments(String comments) {
		this.comments = comments;
	}

	public String getDeleted() {
		return deleted;
	}

	public void setDeleted(String deleted) {
		this.deleted = deleted;
	}
}
