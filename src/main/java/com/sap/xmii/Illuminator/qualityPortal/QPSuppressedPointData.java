package com.sap.xmii.Illuminator.qualityPortal;

import java.sql.Timestamp;

/**
 * Marks one point, identified by chartName and elementKey, as suppressed; createdBy and created
 * are set only through setters.
 */
public class QPSuppressedPointData {

    private String elementKey = null;
    private String chartName  = null;
    /**
     * Stays null until setCreatedBy is called, because the constructor does not take it.
     */
    private String createdBy  = null;
    private Timestamp created;
    
    /**
     * Constructor
     * @param chart_name
     * @param element_key
    */
    public QPSuppressedPointData(String chart_name, String element_key)
    {
        // Both keys are stored without null or empty checks, and the setters can replace them
        // later.
        chartName  = chart_name;
        elementKey = element_key;
    }
    
    //Public Interface Methods
	/**
	 * @return Returns the elementKey.
	 */
	public String getElementKey() {
		return elementKey;
	}

	/**
	 * @param elementkey The elementKey to set.
	 */
	public void setElementKey(String elementkey) {
		this.elementKey = elementkey;
	}

	/**
	 * @return Returns the chartName.
	 */
	public String getChartName() {
		return chartName;
	}

	/**
	 * @param chartname The chartName to set.
	 */
	public void setChartName(String chartname) {
		this.chartName = chartname;
	}
	
	/**
	 * @return Returns the created By field value.
	 */
	public String getCreatedBy() {
		return createdBy;
	}

	/**
	 * @param createdby The createdBy field value.
	 */
	public void setCreatedBy(String createdby) {
		this.createdBy = createdby;
	}

	/**
	 * @return Returns the created.
	 */
	public Timestamp getCreated() {
		return created;
	}

	/**
	 * @param created The created timestamp.
	 */
	public void setCreated(Timestamp created) {
		// Stores the Timestamp reference, not a copy.
		this.created = created;
	}   
}
