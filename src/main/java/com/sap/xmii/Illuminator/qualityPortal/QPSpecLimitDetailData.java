package com.sap.xmii.Illuminator.qualityPortal;

import java.sql.Timestamp;

/**
 * Holds one set of spec limits for a chart; its fields and constructors match
 * QPControlLimitDetailData, but the two types are not related, so a change to one must be made in
 * the other by hand.
 */
public class QPSpecLimitDetailData {
    
    // Constructor overload 1 variables
    private String chartName = null;
    private String chartType = null;
    /**
     * No initializer, so startDate stays null until a constructor or setter sets it.
     */
    private Timestamp startDate;
    
    // Constructor overload 2 variables
    private float   lowerLimit = 0.0F;
    private float   upperLimit = 0.0F;
    private float   centerLine = 0.0F;
    private String  editedBy   = null;
    private Timestamp editDate; 
    private String  comments   = null;
    
    /**
     * Constructor overload 1
     * @param chart_name
     * @param chart_type
     * @param start_date
    */
    public QPSpecLimitDetailData(String chart_name, String chart_type, Timestamp start_date)
    {
        // Values are kept as given, with no null checks; the limits keep their 0.0F defaults under
        // this overload.
        chartName = chart_name;
        chartType = chart_type;
        startDate = start_date;
    }
    
    /**
     * Constructor overload 2
     * @param chart_name
     * @param chart_type
     * @param start_date
     * @param lower_limit
     * @param center_line
     * @param upper_limit
     * @param edited_by
     * @param edit_date
     * @param comm
    */
    public QPSpecLimitDetailData(String chart_name, String chart_type, Timestamp start_date, float lower_limit,
			       				 float center_line, float upper_limit, String edited_by, Timestamp edit_date, 
			       				 String comm) 
    {
        // Calling other constructor to set first 3 parameters
        this(chart_name, chart_type, start_date);
        
        // Setting other parameters
        lowerLimit = lower_limit;
        // Arguments arrive as lower, center, upper, unlike the field order lower, upper, center;
        // swapping two floats would still compile.
        centerLine = center_line;
        upperLimit = upper_limit;
        editedBy   = edited_by;
        // The caller's Timestamp reference is kept, not a copy.
        editDate   = edit_date;
        comments   = comm;
    }
    
    /**
     * Only the start date and three limits are set here; chartName, chartType, editedBy, editDate
     * and comments stay null.
     */
    public QPSpecLimitDetailData(Timestamp start_date, float lower_limit, float center_line, 
    							  float upper_limit) 
    {
        // Setting other parameters
        startDate  = start_date;
        lowerLimit = lower_limit;
        centerLine = center_line;
        upperLimit = upper_limit;
    }

    //Public Interface Methods
	/**
	 * @return Returns the chartName.
	 */
	public String getChartName() {
		return chartName;
	}

	/**
	 * @param chartName The chartName to set.
	 */
	public void setChartName(String chartName) {
		this.chartName = chartName;
	}

	/**
	 * @return Returns the chartType.
	 */
	public String getChartType() {
		return chartType;
	}

	/**
	 * @param chartType The chartType to set.
	 */
	public void setChartType(String chartType) {
		this.chartType = chartType;
	}

	/**
	 * @return Returns the startDate.
	 */
	public Timestamp getStartDate() {
		return startDate;
	}

	/**
	 * @param startDate The startDate to set.
	 */
	public void setStartDate(Timestamp startDate) {
		// Null is accepted and stored as is.
		this.startDate = startDate;
	}

	/**
	 * @return Returns the lowerLimit.
	 */
	public float getLowerLimit() {
		return lowerLimit;
	}

	/**
	 * @param lowerLimit The lowerLimit to set.
	 */
	public void setLowerLimit(float lowerLimit) {
		this.lowerLimit = lowerLimit;
	}

	/**
	 * @return Returns the upperLimit.
	 */
	public float getUpperLimit() {
		return upperLimit;
	}

	/**
	 * @param upperLimit The upperLimit to set.
	 */
	public void setUpperLimit(float upperLimit) {
		this.upperLimit = upperLimit;
	}

	/**
	 * @return Returns the centerLine.
	 */
	public float getCenterLine() {
		return centerLine;
	}

	/**
	 * @param centerLine The centerLine to set.
	 */
	public void setCenterLine(float centerLine) {
		this.centerLine = centerLine;
	}

	/**
	 * @return Returns the editedBy.
	 */
	public String getEditedBy() {
		return editedBy;
	}

	/**
	 * @param editedBy The editedBy to set.
	 */
	public void setEditedBy(String editedBy) {
		this.editedBy = editedBy;
	}

	/**
	 * @return Returns the editDate.
	 */
	public Timestamp getEditDate() {
		return editDate;
	}

	/**
	 * @param editDate The editDate to set.
	 */
	public void setEditDate(Timestamp editDate) {
		this.editDate = editDate;
	}

	/**
	 * @return Returns the comments.
	 */
	public String getComments() {
		return comments;
	}

	/**
	 * @param comments The comments to set.
	 */
	public void setComments(String comments) {
		this.comments = comments;
	}
}
